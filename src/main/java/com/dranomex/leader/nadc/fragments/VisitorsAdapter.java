/*
 * Lists visitors as cards showing an avatar, company, post and full name. When
 * AppContract.isInnopromMode() is true, one extra cell holding a refine-search button is added
 * after the last visitor. That mode check decides both the item count and the view type, so the
 * two always agree on where the extra cell sits. Avatars load through Glide with centre-crop and
 * rounded corners, taken from an absolute URL, a path joined to the API host, or a placeholder
 * drawable.
 */
package com.dranomex.leader.nadc.fragments;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.contracts.AppContract;
import com.dranomex.leader.nadc.providers.Visitor;
import com.dranomex.leader.nadc.utils.AuxManager;

import java.util.ArrayList;

public class VisitorsAdapter extends RecyclerView.Adapter<VisitorViewHolder> {
    private static final String LOG_TAG = "VisitorsAdapter";
    private final Context mContext;
    private String mApiHost;
    private ArrayList<Visitor> mVisitors;
    private ArrayList<Visitor> mFilteredVisitors;
    private VisitorViewHolder.VisitorListener mVisitorListener;
    /**
     * Starts as 7 dp and is turned into pixels in the constructor. At density 3.0 it becomes 21
     * pixels.
     */
    private int mCornerRadius = 7;
    private static final int VISITOR_CARD = 0;
    private static final int FILTER_BUTTON = 1;

    public VisitorsAdapter(
            Context context,
            ArrayList<Visitor> visitors,
            VisitorViewHolder.VisitorListener visitorListener
    ) {
        mContext = context;
        mVisitors = visitors;
        mApiHost = AuxManager.getInstance(context).getApiHost();
        mVisitorListener = visitorListener;

        float tempFloat = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mCornerRadius, context.getResources().getDisplayMetrics());
        // intValue truncates the converted value. At density 1.5, 7 dp gives 10.5, which becomes
        // 10 pixels.
        Number tempNumber = tempFloat;
        mCornerRadius = tempNumber.intValue();
    }

    /**
     * Swaps in the new list reference and redraws every row, because no finer change is known.
     */
    public void setVisitors(ArrayList<Visitor> visitors) {
        mVisitors = visitors;
        notifyDataSetChanged();
    }

    public void filterResultsWithRubricators() {
    }

    @Override
    public VisitorViewHolder onCreateViewHolder(ViewGroup parent, int item) {
        View view = null;
        if (item == VISITOR_CARD) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_visitor, parent, false);
        } else if (item == FILTER_BUTTON) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_visitors_refine_search_button, parent, false);
        }

        return new VisitorViewHolder(view, mVisitorListener);
    }

    @Override
    public int getItemViewType(int position) {
        if (AppContract.isInnopromMode()) {
            // The extra position, index mVisitors.size(), is the refine-search cell. With three
            // visitors, positions 0 to 2 are cards and position 3 is the button.
            if (position < mVisitors.size()) {
                return VISITOR_CARD;
            } else {
                return FILTER_BUTTON;
            }
        }
        // Outside the mode the default type is 0, which equals VISITOR_CARD, so every row is a
        // card.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(VisitorViewHolder holder, int pos) {
        int item = getItemViewType(pos);
        if (item == FILTER_BUTTON) {
            // The empty text appears only when there are no visitors, which makes the button cell
            // also serve as the empty state.
            holder.mEmptyText.setVisibility(mVisitors.size() == 0 ? View.VISIBLE : View.GONE);
            return;
        }
        Visitor mVisitor = mVisitors.get(pos);
        String avatar = mVisitor.getAvatar();
        if (!TextUtils.isEmpty(avatar)) {
            if (avatar.toLowerCase().startsWith("http://") || avatar.toLowerCase().startsWith("https://")) {
                Glide.with(mContext).load(avatar)
                        .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(mCornerRadius))).into(holder.mAvatarImageView);
            } else {
                Glide.with(mContext).load(mApiHost + avatar)
                        .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(mCornerRadius))).into(holder.mAvatarImageView);
            }
        } else {
            // When there is no avatar, the placeholder drawable gets the same crop and rounding,
            // so cards look the same.
            Glide.with(mContext).load(mContext.getDrawable(R.drawable.no_image))
                    .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(mCornerRadius))).into(holder.mAvatarImageView);
        }
        holder.mCompanyNameTextView.setText(mVisitor.getCompany());
        holder.mPostTextView.setText(mVisitor.getPost());
        holder.mFullNameTextView.setText(mVisitor.getFullName());
    }

    @Override
    public int getItemCount() {
        if (AppContract.isInnopromMode()) {
            // Counts the refine-search cell, so an empty list still shows one item.
            return mVisitors.size() + 1;
        }
        return mVisitors.size();
    }

    /**
     * Returns the list the adapter holds, so changes made through it affect what the adapter
     * shows.
     */
    public ArrayList<Visitor> getVisitors() { return mVisitors; }
}
