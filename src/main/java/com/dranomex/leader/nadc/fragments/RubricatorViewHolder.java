/*
 * Holds the views of one rubricator row: a title, a chip group for the selected values and an add
 * chip. It also stores the listener passed in at creation, which it does not call itself.
 */
package com.dranomex.leader.nadc.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

public class RubricatorViewHolder extends RecyclerView.ViewHolder {
    public Chip mAddChip;
    public TextView mTitleTextView;
    public ChipGroup mChipGroup;

    private RubricatorListener mCallbackListener;

    public RubricatorViewHolder(View view, RubricatorListener callbackListener) {
        super(view);

        mCallbackListener = callbackListener;

        mChipGroup = (ChipGroup) view.findViewById(R.id.chipGroup);
        mTitleTextView = (TextView) view.findViewById(R.id.titleTextView);
        mAddChip = (Chip) view.findViewById(R.id.addChip);

    }

    public interface RubricatorListener {
        void onRubricatorChanged();
    }

}
