/*
 * Holds one row of the visitor filter list, either the search field or one rubricator group. Views
 * are looked up by id, so each row type simply leaves the fields it lacks as null. Only the search
 * row gets a text watcher, and it forwards every edit to RubricatorListener. The chip fields are
 * public for the adapter to fill and wire; onRubricatorChanged is the listener method meant for
 * selection changes.
 */
package com.dranomex.leader.nadc.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

/**
 * Row holder of the visitor filters: the search cell (only mSearchEditText) or one rubricator
 * group (title, selected-value chips and an "add" chip). Views missing from the row are null.
 */
public class VisitorsRubricatorViewHolder extends RecyclerView.ViewHolder {
    public Chip mAddChip;
    public TextView mTitleTextView;
    public ChipGroup mChipGroup;
    public EditText mSearchEditText;

    /**
     * Supplied by the adapter's owner; in VisitorsFragment its methods store the search text and
     * re-query the list.
     */
    private RubricatorListener mCallbackListener;

    public VisitorsRubricatorViewHolder(View view, RubricatorListener callbackListener) {
        super(view);
        mCallbackListener = callbackListener;

        mChipGroup = view.findViewById(R.id.chipGroup);
        mTitleTextView = view.findViewById(R.id.titleTextView);
        mAddChip = view.findViewById(R.id.addChip);
        mSearchEditText = view.findViewById(R.id.searchEditText);

        // Only the search row has this view, so only that row registers a watcher.
        if (mSearchEditText != null) {
            mSearchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Fires after every edit with the full current text, not the changed part, so
                    // each keystroke reports a new search string.
                    mCallbackListener.onSearchStringChanged(s.toString());
                }
            });
        }
    }

    public interface RubricatorListener {
        void onSearchStringChanged(String newSearchString);

        void onRubricatorChanged();
    }
}
