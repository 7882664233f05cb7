/*
 * Binds a list of category Directory items to rows in which each selected child value is a
 * removable chip and an add chip opens a multi-choice dialog. The chip's close icon and the
 * dialog's Agree button both change the category's selection in place, notify the listener given
 * to the constructor, and rebind the row with notifyItemChanged. Titles use the language read once
 * from AuxManager at construction.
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

public class RubricatorsAdapter extends RecyclerView.Adapter<RubricatorViewHolder> {
    private static final String LOG_TAG = "recyclerViewAdapter";
    private final Context mContext;
    private RubricatorViewHolder.RubricatorListener mRubricatorListener;
    /**
     * Held by reference, so the selection changes made on its Directory elements are seen by
     * whoever owns the list.
     */
    private ArrayList<Directory> mCategories;

    private String mLang;

    public RubricatorsAdapter(Context context, ArrayList<Directory> categories, RubricatorViewHolder.RubricatorListener rubricatorListener) {
        mContext = context;
        mRubricatorListener = rubricatorListener;
        mCategories = categories;

        mLang = AuxManager.getInstance(mContext).getDesiredLanguage();
    }

    @Override
    public RubricatorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.grid_cell_rubricators_group, parent, false);

        // Each holder receives an empty listener; changes are reported through the adapter's own
        // mRubricatorListener instead.
        return new RubricatorViewHolder(view, new RubricatorViewHolder.RubricatorListener() {
            @Override
            public void onRubricatorChanged() {

            }
        });
    }

    @Override
    public void onBindViewHolder(RubricatorViewHolder holder, final int position) {
        final Directory category = mCategories.get(position);
        final ArrayList<Directory> rubricatorItems = category.getChildItems();

        holder.mTitleTextView.setText(category.getLeveledTitle(mLang));
        // Chip ids are unique per row: position * 1000 + index
        int chipIdStart = position * 1000;

        // Holders are recycled, so chips from the row bound earlier must be removed before the
        // current selection is added.
        holder.mChipGroup.removeAllViews();
        for (final Directory rubricatorValue : category.getSelectedChildItems()) {
            Chip chip = new Chip(mContext);
            chip.setId(chipIdStart);
            chip.setText(rubricatorValue.getLeveledTitle(mLang));
            chip.setChipBackgroundColorResource(R.color.readQrSecondaryButtonBackgroundColor);
            chip.setCloseIconVisible(false);
            chip.setTextColor(Color.parseColor("#000000"));
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            chip.setChipCornerRadius(mContext.getResources().getDimension(R.dimen.defaultCornerRadius));
            chip.setCloseIconVisible(true);
            chip.setOnCloseIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes this value from the category's selection, then rebinds the row at
                    // the position captured when it was bound.
                    category.getSelectedChildItems().remove(rubricatorValue);
                    mRubricatorListener.onRubricatorChanged();
                    notifyItemChanged(position);
                }
            });
            holder.mChipGroup.addView(chip);
            chipIdStart++;

        }

        holder.mAddChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(category.getTitle(mLang));
                // Parallel arrays in getChildItems order. Example: children A, B, C with only B
                // selected give the titles of A, B, C and checked flags false, true, false.
                String[] rubricatorValuesTitles = new String[rubricatorItems.size()];
                final boolean[] checkedItems = new boolean[rubricatorItems.size()];
                int n = 0;
                for (Directory rubricatorValue : rubricatorItems) {
                    rubricatorValuesTitles[n] = rubricatorValue.getLeveledTitle(mLang);
                    checkedItems[n] = category.getSelectedChildItems().contains(rubricatorValue);
                    n++;
                }
                builder.setMultiChoiceItems(rubricatorValuesTitles, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i, boolean isChecked) {
                        // Checking only records the choice; the selection is updated on Agree,
                        // so Cancel leaves it untouched.
                        checkedItems[i] = isChecked;
                    }
                });
                builder.setPositiveButton(mContext.getResources().getString(R.string.agree), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The flags are applied by index in the same order as getChildItems, then
                        // the row is redrawn and the listener notified.
                        category.selectChildItems(checkedItems);
                        notifyItemChanged(position);
                        mRubricatorListener.onRubricatorChanged();
                    }
                });
                builder.setNegativeButton(mContext.getResources().getString(R.string.cancel), null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });


    }

    @Override
    public int getItemCount() {
        return mCategories.size();
    }

    /**
     * Nested listener type separate from RubricatorViewHolder.RubricatorListener; the constructor
     * takes the holder's type.
     */
    public interface RubricatorListener {
        void onRubricatorChanged();
    }
}
