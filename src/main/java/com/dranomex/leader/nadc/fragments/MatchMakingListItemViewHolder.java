/*
 * Holds the time, description and card views of one matchmaking cell, found by id in the inflated
 * view, and forwards a tap anywhere on the cell to the adapter's listener as an adapter position.
 */
package com.dranomex.leader.nadc.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.R;

public class MatchMakingListItemViewHolder extends RecyclerView.ViewHolder {
    public TextView mTimeTextView;
    public TextView mDescriptionTextView;

    private Listener mCallbackListener;
    public CardView mCardView;

    public interface Listener {
        void onClick(int adapterPosition);
    }
    public MatchMakingListItemViewHolder(View v, Listener listener) {
        super(v);

        mCallbackListener = listener;

        mTimeTextView = v.findViewById(R.id.timeTextView);
        mCardView = v.findViewById(R.id.card_view);
        mDescriptionTextView = v.findViewById(R.id.descriptionTextView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallbackListener != null) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the item
                    // is being removed or before layout, so the listener should check for it.
                    mCallbackListener.onClick(getAdapterPosition());
                }
            }
        });
    }
}
