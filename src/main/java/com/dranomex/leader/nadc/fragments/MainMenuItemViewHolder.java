/*
 * Holds the title and icon views of one main menu cell and reports taps to a MainMenuItemListener.
 * The same holder class serves both section cells and item cells.
 */
package com.dranomex.leader.nadc.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.R;

public class MainMenuItemViewHolder extends RecyclerView.ViewHolder
{
    private MainMenuItemListener mCallbackListener;

    public TextView mTitleTextView;
    public ImageView mIconImageView;



    public MainMenuItemViewHolder (View mainMenuItemCell, MainMenuItemListener listener)
    {
        super(mainMenuItemCell);

        mCallbackListener = listener;

        mTitleTextView = mainMenuItemCell.findViewById(R.id.titleTextView);
        mIconImageView = mainMenuItemCell.findViewById(R.id.iconImageView);

        // The position is read when the tap happens, so it follows moves. It can be
        // RecyclerView.NO_POSITION while a layout change is pending.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View itemView) {
                if (mCallbackListener != null)
                    mCallbackListener.onClick(getAdapterPosition());
            }
        });
    }



    // Listener for touch events on the grid's cells
    public interface MainMenuItemListener
    {
        public void onClick (int gridIndex);
    }
}
