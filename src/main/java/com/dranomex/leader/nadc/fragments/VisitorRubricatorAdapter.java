/*
 * Shows a search field in the first row, followed by one row for each category. Each category row
 * shows its selected child items as removable chips, plus an add chip that opens a multi-choice
 * dialog over all of that category's children. Both removing a chip and confirming the dialog
 * change the category's selected children in place, then tell the outer listener and rebind only
 * that row. Search text reported by a holder is stored in this adapter before it is passed on, so
 * rebinding the first row shows the latest text.
 */
package com.dranomex.leader.nadc.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.providers.Directory;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.google.android.material.chip.Chip;

import java.util.ArrayList;

public class VisitorRubricatorAdapter extends RecyclerView.Adapter<VisitorsRubricatorViewHolder> {
    private static final String LOG_TAG = "recyclerViewAdapter";

    private final Context mContext;
    /**
     * Written by each holder's wrapper listener, so the search row shows the current text again
     * when it is recycled and rebound.
     */
    private String mSearchString;
    private ArrayList<Directory> mCategories;
    private VisitorsRubricatorViewHolder.RubricatorListener mRubricatorListener;
    /**
     * Read once in the constructor. Titles are built with this language for the adapter's whole
     * life.
     */
    private String mLang;

    public VisitorRubricatorAdapter(
            Context context,
            ArrayList<Directory> categories,
            String searchString,
            VisitorsRubricatorViewHolder.RubricatorListener rubricatorListener
    ) {
        this.mContext = context;
        this.mRubricatorListener = rubricatorListener;
        this.mCategories = categories;
        this.mLang = AuxManager.getInstance(context).getDesiredLanguage();
        mSearchString = searchString;
    }

    @Override
    public VisitorsRubricatorViewHolder onCreateViewHolder(ViewGroup parent, int item) {
        View view = null;
        // View type 0 comes only from position 0 (see getItemViewType), so only the first row gets
        // the search layout.
        if (item == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_rubricators_search, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_rubricators_group, parent, false);
        }
        // Each holder gets a wrapper rather than the outer listener. The wrapper records search
        // changes before forwarding them. It ignores onRubricatorChanged because the chip and
        // dialog handlers below notify the outer listener themselves.
        return new VisitorsRubricatorViewHolder(view, new VisitorsRubricatorViewHolder.RubricatorListener() {
            @Override
            public void onSearchStringChanged(String newSearchString) {
                mSearchString = newSearchString;
                mRubricatorListener.onSearchStringChanged(newSearchString);
            }

            @Override
            public void onRubricatorChanged() {

            }
        });
    }

    @Override
    public void onBindViewHolder(VisitorsRubricatorViewHolder holder, int pos) {
        // The search row binds only its text and skips all category binding.
        if (pos == 0) {
            holder.mSearchEditText.setText(mSearchString);
            return;
        }
        // Category rows are offset by one because of the search row, so position 3 binds
        // mCategories.get(2).
        int i = pos - 1;
        Directory category = mCategories.get(i);
        ArrayList<Directory> rubricatorItems = category.getChildItems();
        holder.mTitleTextView.setText(category.getLeveledTitle(mLang));
        // Chip ids start at 1000 times the category index, so index 2 gives 2000, 2001 and so on.
        // Ids stay distinct between rows while a category has fewer than 1000 selected children.
        int chipId = 1000 * i;
        // A recycled holder still holds chips from its previous row, so they are removed before
        // the selected children are added.
        holder.mChipGroup.removeAllViews();
        for (Directory child : category.getSelectedChildItems()) {
            Chip chip = new Chip(mContext);
            chip.setId(chipId);
            chip.setText(child.getLeveledTitle(mLang));
            chip.setChipBackgroundColorResource(R.color.readQrSecondaryButtonBackgroundColor);
            chip.setCloseIconVisible(false);
            chip.setTextColor(Color.parseColor("#000000"));
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            chip.setChipCornerRadius(mContext.getResources().getDimension(R.dimen.defaultCornerRadius));
            chip.setCloseIconVisible(true);
            // The close click removes the child from the category's selected list and rebinds the
            // row at pos, which rebuilds its chips. pos is the position captured when this row was
            // bound.
            chip.setOnCloseIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    category.getSelectedChildItems().remove(child);
                    mRubricatorListener.onRubricatorChanged();
                    notifyItemChanged(pos);
                }
            });
            holder.mChipGroup.addView(chip);
            ++chipId;
        }

        // The listener is replaced on every bind, so the add chip always opens the dialog for the
        // category this holder currently shows.
        holder.mAddChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(category.getTitle(mLang));
                // The dialog lists every child item, in getChildItems order. A child starts ticked
                // if it is already selected. The checked array is shared with the Agree handler.
                String[] items = new String[rubricatorItems.size()];
                final boolean[] checked = new boolean[rubricatorItems.size()];
                int j = 0;
                for (Directory rubricatorItem : rubricatorItems) {
                    items[j] = rubricatorItem.getLeveledTitle(mLang);
                    checked[j] = category.getSelectedChildItems().contains(rubricatorItem);
                    ++j;
                }
                builder.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int index, boolean b) {
                        // Ticks are only recorded; the selection is updated on Agree, so Cancel
                        // leaves it untouched.
                        checked[index] = b;
                    }
                });
                builder.setPositiveButton(mContext.getResources().getString(R.string.agree), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Handle positive response
                        category.selectChildItems(checked);
                        // Rebinding redraws this row's chips from the new selection.
                        notifyItemChanged(pos);
                        mRubricatorListener.onRubricatorChanged();
                    }
                });

                // With no listener, Cancel just dismisses the dialog and leaves the ticks unused.
                builder.setNegativeButton(mContext.getResources().getString(R.string.cancel), null);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra row for the search field. With no categories, the list still shows the search
        // row.
        return mCategories.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;

    }
}
