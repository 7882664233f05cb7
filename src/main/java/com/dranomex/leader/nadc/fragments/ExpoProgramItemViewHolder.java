/*
 * Looks up the views of one programme cell once, so the adapter can fill them through public
 * fields. The root view must be a CardView. The card and broadcast-button listeners are set once
 * in the constructor and report the position at the moment of the tap. The checkbox listener is
 * set by the adapter at each bind instead.
 */
package com.dranomex.leader.nadc.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.R;

/**
 * Holds the views of one programme item cell and passes taps on the cell and on its broadcast
 * button to the listener as adapter positions.
 */
public class ExpoProgramItemViewHolder extends RecyclerView.ViewHolder {

    public interface ExpoProgramItemListener {

        /**
         * Called for a tap anywhere on the card outside its own buttons.
         */
        void onClick(int position);

        /**
         * Receives the position and new state when the favourite checkbox is toggled.
         */
        void onCheckedChange(int position, boolean isChecked);

        /**
         * Called when the broadcast button is tapped.
         */
        void onBroadcastClicked(int position);

        /**
         * Called after every filtering, with true when no item is left to show.
         */
        void onReloadResult(boolean isEmpty);
    }

    public CardView mCardView;
    public TextView mDateTextView;
    public TextView mDurationTextView;
    public TextView mHallNameTextView;
    public TextView mPrenameTextView;
    public TextView mNameTextView;
    public TextView mLabelsTextView;
    public LinearLayout mSpeakersLinearLayout;
    public ImageButton mBroadcastImageButton;
    public CheckBox mCheckBox;

    public ExpoProgramItemViewHolder(View itemView, final ExpoProgramItemListener listener) {
        super(itemView);

        // The layout's root is cast directly, so a layout whose root is not a CardView throws
        // here.
        mCardView = (CardView) itemView;
        mDateTextView = itemView.findViewById(R.id.dateTextView);
        mDurationTextView = itemView.findViewById(R.id.durationTextView);
        mHallNameTextView = itemView.findViewById(R.id.hallNameTextView);
        mPrenameTextView = itemView.findViewById(R.id.prenameTextView);
        mNameTextView = itemView.findViewById(R.id.nameTextView);
        mLabelsTextView = itemView.findViewById(R.id.labelsTextView);
        mSpeakersLinearLayout = itemView.findViewById(R.id.speakersLinearLayout);
        mBroadcastImageButton = itemView.findViewById(R.id.broadcastImageButton);
        mCheckBox = itemView.findViewById(R.id.checkBox);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position can be RecyclerView.NO_POSITION (-1) while the list is being
                // rebuilt, so the listener has to check it.
                listener.onClick(getAdapterPosition());
            }
        });

        mBroadcastImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBroadcastClicked(getAdapterPosition());
            }
        });
    }
}
