/*
 * Shows exhibitors in a RecyclerView, filtered by a text query and by the rubric selections held
 * in the Directory categories. The full list stays in mExhibitors, and the rows shown come from
 * mFilteredExhibitors. filterResultsWithRubricators rebuilds that list, then tells the listener
 * whether it is empty. Callers change the query with setSearchString, or call
 * rubricatorsWasUpdated after changing selections on the shared category objects. Each bind loads
 * the logo through Glide, fills the text fields, and collapses long descriptions behind a More
 * button, remembering expanded rows by position.
 */
package com.dranomex.leader.nadc.fragments;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.providers.Directory;
import com.dranomex.leader.nadc.providers.Exhibitor;
import com.dranomex.leader.nadc.utils.AuxManager;

import java.util.ArrayList;
import java.util.HashSet;

public class ExhibitorsAdapter extends RecyclerView.Adapter<ExhibitorViewHolder> {

    private static final String LOG_TAG = "recyclerViewAdapter";
    private final Context mContext;
    /**
     * The full, unfiltered list; this adapter only reads it when rebuilding the filtered list.
     */
    private ArrayList<Exhibitor> mExhibitors;
    /**
     * The rows actually shown: positions in binding, in the callbacks and in mExpandedPositions
     * all index this list.
     */
    private ArrayList<Exhibitor> mFilteredExhibitors = new ArrayList<>();
    /**
     * Kept by reference, so selections made on these Directory objects elsewhere take effect at
     * the next filtering pass.
     */
    private ArrayList<Directory> mCategories = new ArrayList<>();
    private String mSearchString = null;
    private ExhibitorViewHolder.ExhibitorListener mExhibitorListener;
    private String mApiHost;
    /**
     * Positions whose description was expanded with More; later binds leave those rows at full
     * length.
     */
    private HashSet<Integer> mExpandedPositions = new HashSet<>();

    public ExhibitorsAdapter(Context _context, ArrayList<Exhibitor> exhibitors, ArrayList<Directory> categories,
                             ExhibitorViewHolder.ExhibitorListener exhibitorListener) {

        mContext = _context;
        mCategories = categories;
        mExhibitors = exhibitors;
        mExhibitorListener = exhibitorListener;
        this.mApiHost = AuxManager.getInstance(_context).getApiHost();
        // The adapter starts unfiltered and shows all exhibitors until the first filtering pass.
        mFilteredExhibitors.addAll(mExhibitors);
    }

    public ArrayList<Exhibitor> getFilteredExhibitors(){

        return mFilteredExhibitors;
    }

    public ArrayList<Exhibitor> getExhibitors(){

        return mExhibitors;
    }

    // Adds the exhibitor when no rubric is selected, or when it matches at least one selected
    // rubric and no other selected rubric it has values for rules it out.
    private static void filterOut(Exhibitor exhibitor, ArrayList<Directory> categories, ArrayList<Exhibitor> destination) {

        // Example: category A selects child 5 and category B selects child 7. An exhibitor with A
        // values {5, 9} and no B values is added. One with A values {5} and B values {8} returns
        // early. One with values for neither is left out, since only itsSelectedRubric becomes
        // true.
        boolean itsSelectedRubric = false;
        boolean itsSelectedChildRubric = false;

        for (Directory category : categories){

            ArrayList<Directory> childs = category.getSelectedChildItems();
            if (childs == null || childs.size() == 0){

                continue;
            }

            itsSelectedRubric = true;

            // getRubricators() is read without a null check, so every exhibitor needs a non-null
            // map here.
            HashSet<Long> rubricValues = exhibitor.getRubricators().get(category.getId());
            if (rubricValues == null || rubricValues.size() == 0){

                continue;
            }

            boolean passThrough = false;
            for (Directory child : childs){

                if (rubricValues.contains(child.getId())){

                    passThrough = true;
                    break;
                }
            }

            if (!passThrough){

                return;
            }

            itsSelectedChildRubric = true;
        }

        if (!itsSelectedRubric || itsSelectedChildRubric){

            destination.add(exhibitor);
        }
    }

    public void filterResultsWithRubricators(){

        mFilteredExhibitors.clear();
        for (Exhibitor exhibitor : mExhibitors) {
            // A non-empty query, lower-cased, must occur as a substring of the company's search
            // string. Exhibitors that don't match are skipped before rubric filtering.
            if (!TextUtils.isEmpty(mSearchString) ) {

                if (exhibitor.getCompany().getSearchString().contains(mSearchString.toLowerCase())) {
                    // With no categories this shortcut gives the same result as filterOut, which
                    // adds any exhibitor when no rubric is selected.
                    if (mCategories.size() == 0) {

                        mFilteredExhibitors.add(exhibitor);
                        continue;
                    }
                } else {

                    continue;
                }
            }
            filterOut(exhibitor, mCategories, mFilteredExhibitors);
        }
        // The whole list is reported as changed, then the listener learns whether any row matched.
        notifyDataSetChanged();
        mExhibitorListener.onDataSetChanged(mFilteredExhibitors.isEmpty());
    }

    public void setSearchString(String pattern){

        mSearchString = pattern;
        filterResultsWithRubricators();
    }

    public void rubricatorsWasUpdated(){

        // Re-runs the filter with the current query, picking up rubric selections changed on the
        // shared category objects.
        setSearchString(mSearchString);
    }

    @Override
    public ExhibitorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.grid_cell_exhibitor, parent, false);
        ExhibitorViewHolder cv = new ExhibitorViewHolder(itemView, mExhibitorListener);
        return cv;
    }

    @Override
    public void onBindViewHolder(final ExhibitorViewHolder holder, final int position) {
        // Any exception during binding is printed, and the row keeps whatever had been set up to
        // that point.
        try {
            Exhibitor exhibitor = mFilteredExhibitors.get(position);
            // Exhibitors without a company return before any view is set.
            if (exhibitor.getCompany() == null) {

                return;
            }

            holder.mShowOnMapButton.setVisibility(View.GONE);

            String logoLink = exhibitor.getCompany().getLogo();

            if (!TextUtils.isEmpty(logoLink)) {
                if (logoLink.toLowerCase().startsWith("http://") || logoLink.toLowerCase().startsWith("https://")) {
                    Glide.with(mContext).load(logoLink).fitCenter().into(holder.mLogoImageView);
                } else {
                    Glide.with(mContext).load(mApiHost + logoLink).fitCenter().into(holder.mLogoImageView);
                }
                holder.mLogoImageView.setVisibility(View.VISIBLE);
            } else {
                Glide.with(mContext).load(R.drawable.no_image).fitCenter().into(holder.mLogoImageView);
                holder.mLogoImageView.setVisibility(View.VISIBLE);
            }

            String description = exhibitor.getCompany().getDescriptionForExhibitorCell();
            // Only non-empty descriptions are parsed as HTML; empty or null text is set as it is.
            if (!TextUtils.isEmpty(description)) {
                holder.mCompanyDescriptionTextView.setText(Html.fromHtml(description));
            } else {
                holder.mCompanyDescriptionTextView.setText(description);
            }

            String name = exhibitor.getCompany().getNameLocalized();
            holder.mCompanyNameTextView.setText(Html.fromHtml(name));

            if (!TextUtils.isEmpty(exhibitor.getSpaceNumber())) {

                holder.mSpaceNumberTextView.setText(exhibitor.getSpaceNumber());
                holder.mSpaceNumberTextView.setVisibility(View.VISIBLE);
            } else {

                holder.mSpaceNumberTextView.setVisibility(View.GONE);
            }

            // The old listener is removed first, so setting the state of a recycled checkbox does
            // not report a change for the previous row.
            holder.mCheckBox.setOnCheckedChangeListener(null);
            holder.mCheckBox.setChecked(exhibitor.getCompany().isFavorite(exhibitor.getExpositionId()));
            holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Reports the position captured at bind time, not the holder's current adapter
                    // position.
                    mExhibitorListener.onCheckedChange(position, isChecked);
                }
            });

            // Posted so it runs after layout, when getLineCount is valid. An unexpanded 8-line
            // description is cut to 3 lines, while a 4-line one or an expanded one keeps all its
            // lines.
            holder.mCompanyDescriptionTextView.post(new Runnable() {
                @Override
                public void run() {

                    if (!mExpandedPositions.contains(position) && holder.mCompanyDescriptionTextView.getLineCount() > 5) {

                        holder.mCompanyDescriptionTextView.setMaxLines(3);
                    } else {

                        holder.mCompanyDescriptionTextView.setMaxLines(holder.mCompanyDescriptionTextView.getLineCount());
                    }
                }
            });

            holder.mCompanyDescriptionTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // Removed on its first call, so each listener added by a bind runs once.
                    holder.mCompanyDescriptionTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    holder.mCompanyDescriptionTextView.post(new Runnable() {
                        @Override
                        public void run() {

                            // More shows only when text is cut, for example 8 lines against a
                            // limit of 3.
                            if (holder.mCompanyDescriptionTextView.getLineCount() > holder.mCompanyDescriptionTextView.getMaxLines()) {

                                holder.mMoreButton.setVisibility(View.VISIBLE);
                            } else {

                                holder.mMoreButton.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });

            holder.mCompanyDescriptionTextView.forceLayout();
            holder.mMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Animates the maxLines property up to the full line count over 300 ms. It
                    // then records the position so later binds keep the row expanded, and hides
                    // the button.
                    ObjectAnimator animation = ObjectAnimator.ofInt(holder.mCompanyDescriptionTextView, "maxLines",
                            holder.mCompanyDescriptionTextView.getLineCount());
                    animation.setDuration(300).start();
                    ExhibitorsAdapter.this.mExpandedPositions.add(position);
                    v.setVisibility(View.GONE);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {

        return mFilteredExhibitors.size();
    }
}
