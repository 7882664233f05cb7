/*
 * Holds one list row with a name label and an avatar image. A tap anywhere on the row is passed on
 * as the row's adapter position to the Listener given at construction.
 */
package com.dranomex.leader.nadc.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.R;

public class SalesRepsListItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * May be null, in which case row taps do nothing.
     */
    private Listener mCallbackListener;
    public TextView mNameTextView;
    public ImageView mAvatarImageView;

    public SalesRepsListItemViewHolder(View itemView, Listener listener) {
        super(itemView);
        mCallbackListener = listener;

        mNameTextView = itemView.findViewById(R.id.nameTextView);
        mAvatarImageView = itemView.findViewById(R.id.avatarImageView);
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCallbackListener != null) {
                    // getAdapterPosition gives the row's current index in the adapter. It can be
                    // RecyclerView.NO_POSITION (-1) while the row is being removed, and it is
                    // passed on unchecked.
                    mCallbackListener.onClick(getAdapterPosition());
                }
            }
        });
    }

    /**
     * Receives the adapter position of a tapped row.
     */
    public interface Listener {

        public void onClick(int position);
    }
}
