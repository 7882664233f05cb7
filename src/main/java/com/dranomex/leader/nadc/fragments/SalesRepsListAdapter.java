/*
 * Shows sales reps as rows with a rounded avatar loaded through Glide and the visitor's country as
 * the text. Avatars that are absolute http(s) URLs load directly, other non-empty values are
 * prefixed with the API host, and empty ones show a placeholder drawable. Clicks reach the
 * listener passed to the constructor through each holder.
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
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.providers.Visitor;
import com.dranomex.leader.nadc.utils.AuxManager;

import java.util.ArrayList;

public class SalesRepsListAdapter extends RecyclerView.Adapter<SalesRepsListItemViewHolder> {
    private static final String LOG_TAG = "SalesRepsListAdapter";
    private final Context mContext;
    private SalesRepsListItemViewHolder.Listener mListener;
    private ArrayList<Visitor> mSalesReps;
    private String mApiHost;
    /**
     * Starts as 7 dp and is replaced by its pixel value in the constructor.
     */
    private int mCornerRadius = 7;

    public SalesRepsListAdapter(Context context, ArrayList<Visitor> salesReps, SalesRepsListItemViewHolder.Listener listener) {
        mContext = context;
        mListener = listener;
        mSalesReps = salesReps;

        // Converts dp to pixels, with intValue truncating. Example: at density 3.0, 7 dp gives 21
        // px; at 1.5 it gives 10.5, truncated to 10.
        mCornerRadius = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mCornerRadius, mContext.getResources().getDisplayMetrics())).intValue();
        mApiHost = AuxManager.getInstance(mContext).getApiHost();

    }

    public ArrayList<Visitor> getSalesReps() {
        return mSalesReps;
    }

    /**
     * Only swaps the list; the caller must notify the adapter for the rows to refresh.
     */
    public void setSalesReps(ArrayList<Visitor> salesReps) {
        mSalesReps = salesReps;
    }

    @Override
    public SalesRepsListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.grid_cell_sales_reps, parent, false);

        return new SalesRepsListItemViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(SalesRepsListItemViewHolder holder, final int position) {

        String avatar;
        Visitor visitor = mSalesReps.get(position);
        avatar = visitor.getAvatar();

        if (!TextUtils.isEmpty(avatar)) {
            if (avatar.toLowerCase().startsWith("http://") || avatar.toLowerCase().startsWith("https://")) {
                // MultiTransformation applies its steps in order: the image is first scaled to fit
                // inside the view without cropping, then its corners are rounded.
                Glide.with(mContext).load(avatar)
                        .transform(new MultiTransformation(
                                new CenterInside(),
                                new RoundedCorners(mCornerRadius)))
                        .into(holder.mAvatarImageView);
            } else {
                // Relative avatar path is resolved against the API host
                Glide.with(mContext).load(mApiHost + avatar)
                        .transform(new MultiTransformation(
                                new CenterInside(),
                                new RoundedCorners(mCornerRadius)))
                        .into(holder.mAvatarImageView);
            }
        } else {
            // The placeholder goes through the same transformations, so rows without an avatar
            // keep the same shape.
            Glide.with(mContext).load(mContext.getDrawable(R.drawable.no_image))
                    .transform(new MultiTransformation(
                            new CenterInside(),
                            new RoundedCorners(mCornerRadius)))
                    .into(holder.mAvatarImageView);
        }

        // The row's name text shows the visitor's country field.
        holder.mNameTextView.setText(visitor.getCountry());
    }

    @Override
    public int getItemCount() {
        return mSalesReps.size();
    }


}
