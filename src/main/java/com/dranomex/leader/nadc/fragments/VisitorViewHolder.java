/*
 * Holds the views for either a visitor card or the refine-search cell. Each field is looked up by
 * id and is null when the inflated layout lacks that view. Whether the refine button exists
 * decides how clicks are routed. A button cell reports onRefineSearchClicked from its button. A
 * card reports onVisitorClick with its position when the whole row is tapped.
 */
package com.dranomex.leader.nadc.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.R;

public class VisitorViewHolder extends RecyclerView.ViewHolder {
    public TextView mCompanyNameTextView;
    public TextView mPostTextView;
    public ImageView mAvatarImageView;
    public TextView mFullNameTextView;
    /**
     * Set only by the refine-search cell binding, where it is shown or hidden.
     */
    public TextView mEmptyText;
    private Button mRefineSearchButton;
    private VisitorListener mCallbackListener;

    public interface VisitorListener {
        void onRefineSearchClicked();
        void onVisitorClick(int position);
    }

    public VisitorViewHolder(View view, VisitorListener listener) {
        super(view);
        mCallbackListener = listener;
        mCompanyNameTextView = (TextView) view.findViewById(R.id.companyNameTextView);
        mPostTextView = (TextView) view.findViewById(R.id.postTextView);
        mAvatarImageView = (ImageView) view.findViewById(R.id.avatarImageView);
        mFullNameTextView = (TextView) view.findViewById(R.id.fullnameTextView);
        mEmptyText = (TextView) view.findViewById(R.id.emptyText);
        mRefineSearchButton = (Button) view.findViewById(R.id.refineSearchButton);

        // Only the refine-search layout has this button; card layouts skip this wiring.
        if (mRefineSearchButton != null) {
                mRefineSearchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mCallbackListener != null) {
                            mCallbackListener.onRefineSearchClicked();
                        }
                    }
                });
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the row itself is ignored in the button cell. getAdapterPosition can
                // return RecyclerView.NO_POSITION (-1) while the holder has no bound position, and
                // that value is passed on unchanged.
                if (mRefineSearchButton == null) {
                    if (mCallbackListener != null) {
                        mCallbackListener.onVisitorClick(getAdapterPosition());
                    }
                }
            }
        });
    }
}
