/*
 * Holds one speaker cell with views for company, post, avatar and full name, all looked up once
 * from the inflated item view. A tap anywhere on the cell is passed to the SpeakerListener as the
 * cell's current adapter position.
 */
package com.dranomex.leader.nadc.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.R;

public class SpeakerViewHolder extends RecyclerView.ViewHolder {

    /**
     * May be null, in which case cell taps do nothing.
     */
    private SpeakerListener mCallbackListener;

    public TextView mCompanyNameTextView;
    public TextView mPostTextView;
    public ImageView mAvatarImageView;
    public TextView mFullNameTextView;


    public SpeakerViewHolder(View itemView, SpeakerListener listener) {
        super(itemView);
        mCallbackListener = listener;

        mCompanyNameTextView = itemView.findViewById(R.id.companyNameTextView);
        mPostTextView = itemView.findViewById(R.id.postTextView);
        mAvatarImageView = itemView.findViewById(R.id.avatarImageView);
        mFullNameTextView = itemView.findViewById(R.id.fullnameTextView);
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCallbackListener != null) {
                    // The position is passed on unchecked, so it can be RecyclerView.NO_POSITION
                    // (-1) if the row is being removed. The listener resolves it against the
                    // adapter's list.
                    mCallbackListener.onSpeakerClick(getAdapterPosition());
                }
            }
        });
    }

    /**
     * Implemented by the owner of the adapter to learn which speaker position was tapped.
     */
    public interface SpeakerListener {

        public void onSpeakerClick(int position);
    }
}
