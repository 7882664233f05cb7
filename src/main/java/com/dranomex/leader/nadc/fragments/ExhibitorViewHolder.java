/*
 * Holds the views of one exhibitor grid cell, looked up by id once when the holder is created. It
 * forwards taps on the cell and on the Show on map button to an ExhibitorListener. The adapter
 * fills the public view fields on each bind, while the holder wires the two click handlers.
 */
package com.dranomex.leader.nadc.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.R;

public class ExhibitorViewHolder extends RecyclerView.ViewHolder {

    /**
     * Positions are adapter positions. The adapter calls onCheckedChange and onDataSetChanged, and
     * this holder calls the other two.
     */
    public interface ExhibitorListener{

        void onCheckedChange(int adapterPosition, boolean checked);

        void onDataSetChanged(boolean isEmpty);

        void onClick(int position);

        void onShowOnMapClicked(int adapterPosition);
    }

    public TextView mSpaceNumberTextView;
    public TextView mCompanyNameTextView;
    public TextView mCompanyDescriptionTextView;
    public Button mMoreButton;
    public CheckBox mCheckBox;
    public ImageView mLogoImageView;
    public Button mShowOnMapButton;
    private ExhibitorListener mCallbackListener;

    /**
     * A null callback is allowed: both click handlers check for it and then do nothing.
     */
    public ExhibitorViewHolder(View itemView, ExhibitorListener pressCallback) {
        super(itemView);

        mCallbackListener = pressCallback;

        mSpaceNumberTextView = (TextView) itemView.findViewById(R.id.spaceNumberTextView);
        mCompanyNameTextView = (TextView) itemView.findViewById(R.id.companyNameTextView);
        mCompanyDescriptionTextView = (TextView) itemView.findViewById(R.id.companyDescriptionTextView);
        mCheckBox = (CheckBox) itemView.findViewById(R.id.checkBox);
        mLogoImageView = (ImageView)itemView.findViewById(R.id.logoImageView);
        mMoreButton = (Button) itemView.findViewById(R.id.moreButton);

        mShowOnMapButton = (Button) itemView.findViewById(R.id.showOnMapButton);
        mShowOnMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mCallbackListener != null){

                    // The position is read at tap time, so it follows the row after moves. It is
                    // RecyclerView.NO_POSITION while the row is being removed or waiting for
                    // layout.
                    mCallbackListener.onShowOnMapClicked(getAdapterPosition());
                }
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mCallbackListener != null){

                    mCallbackListener.onClick(getAdapterPosition());
                }
            }
        });

        itemView.forceLayout();
    }
}
