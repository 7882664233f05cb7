/*
 * Shows a list of MeetCard records, one row each, all inflated from the single layout id passed
 * in. onBindViewHolder fills a date line, visitor name, company and post, and hides empty fields.
 * It also stores the position and card on the holder, so a tap reports them to the listener set
 * through setOnItemTouchListener.
 */
package com.dranomex.leader.nadc.fragments;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.providers.MeetCard;
import com.dranomex.leader.nadc.system.SystemUtils;

import java.util.ArrayList;
import java.util.Locale;

public class MeetCardRecycleViewAdapter extends RecyclerView.Adapter<MeetCardRecycleViewAdapter.ViewHolder> {

    private static final String TAG = "recyclerViewAdapter";

    private static final boolean SHOW_DEBUG_INFO = false;

    private ArrayList<MeetCard> mItems;
    private int mItemLayout;

    private boolean mForSearch;

    private boolean mIsVisitorMode;

    private final Context mContext;

    private OnItemActionListener mOnItemActionListener;

    public ArrayList<MeetCard> getItems() {
        return mItems;
    }

    /**
     * Returns null when the list is null or the position is at or past its end, whereas
     * getItemCount needs a non-null list.
     */
    public MeetCard getMeetCardByPosition(int position) {
        if (mItems != null && mItems.size() > position) {
            return mItems.get(position);
        } else {
            return null;
        }
    }

    public MeetCardRecycleViewAdapter(Context context, ArrayList<MeetCard> items, int itemLayout,
                                      boolean forSearch, boolean isVisitorMode) {
        mContext = context;
        mItems = items;
        mItemLayout = itemLayout;
        mForSearch = forSearch;
        mIsVisitorMode = isVisitorMode;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mMeetDate;
        public TextView mVisitorName;
        public TextView mVisitorPost;
        public TextView mVisitorCompany;
        public int mIsArchived;
        /**
         * Set on every bind, so the click handler reports the row currently shown rather than the
         * one the holder was created for.
         */
        public int mIndex;
        public MeetCard mMeetCard;

        public ViewHolder(View v) {
            super(v);
            mVisitorName = v.findViewById(R.id.visitorName);
            mVisitorPost = v.findViewById(R.id.visitorPost);
            mVisitorCompany = v.findViewById(R.id.visitorCompany);
            mMeetDate = v.findViewById(R.id.meetDate);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is invoked directly, so setOnItemTouchListener must be called
                    // before rows can be tapped.
                    mOnItemActionListener.onActionTapCard(mIndex, mMeetCard);
                }
            });
        }
    }

    public void setOnItemTouchListener(OnItemActionListener listener) {
        mOnItemActionListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, and every row uses mItemLayout.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mItemLayout, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        MeetCard item = mItems.get(position);

        holder.mIndex = position;
        holder.mMeetCard = item;

        // Here we use the information in the list we created to define the views
        String meetNum = item.getMeetNum();
        // Without a meet number the date is relative, such as "5 minutes ago", with minute
        // resolution, and it switches to an absolute date and time once it is over three days old.
        // With a meet number, the number is prefixed to the date formatted by
        // R.string.date_format.
        if (meetNum == null || meetNum.length() == 0) {
            holder.mMeetDate.setText(String.format(Locale.US,"%s", DateUtils.getRelativeDateTimeString(mContext,  item.getDate(), DateUtils.MINUTE_IN_MILLIS, DateUtils.DAY_IN_MILLIS * 3, 0)));
        } else {
            holder.mMeetDate.setText(String.format(Locale.US,"%s %s", meetNum, SystemUtils.dateLongToString(item.getDate(), mContext.getString(R.string.date_format))));
        }

        String visitorName = item.getVisitorFullName();
        // A missing name is replaced by one of two resource strings, chosen by visitor mode.
        if (visitorName == null) {
            if(mIsVisitorMode) {
                visitorName = mContext.getResources().getString(R.string.dialog_cart_details_not_exhibitor);
            } else {
                visitorName = mContext.getResources().getString(R.string.barcode_not_recognized);
            }
        }
        // An empty or single-space name hides the view, and visibility is set on each bind because
        // recycled rows keep the previous row's state.
        if (visitorName != null && visitorName.length() != 0 && !visitorName.equals(" ")) {
            holder.mVisitorName.setVisibility(View.VISIBLE);
            holder.mVisitorName.setText(visitorName);
        } else {
            holder.mVisitorName.setVisibility(View.GONE);
        }

        // Company and post follow the same rule: each is shown only when non-null and non-empty.
        if (item.getVisitorCompany() != null && item.getVisitorCompany().length() > 0) {
            holder.mVisitorCompany.setVisibility(View.VISIBLE);
            holder.mVisitorCompany.setText(item.getVisitorCompany());
        } else {
            holder.mVisitorCompany.setVisibility(View.GONE);
        }

        if (item.getVisitorPost() != null && item.getVisitorPost().length() > 0) {
            holder.mVisitorPost.setVisibility(View.VISIBLE);
            holder.mVisitorPost.setText(item.getVisitorPost());
        } else {
            holder.mVisitorPost.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
