package com.dranomex.leader.nadc;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dranomex.leader.nadc.providers.Exposition;
import com.dranomex.leader.nadc.utils.AuxManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter to drive the RecycleView of ExpositionsActivity: one card per exposition, narrowed by
 * the search string.
 */
public class ExpositionsRecycleViewAdapter extends RecyclerView.Adapter<ExpositionsRecycleViewAdapter.ViewHolder> {

    private final Context mContext;
    private final String mApiHost;
    private final CallbackListener mCallbackListener;
    private ArrayList<Exposition> mExpositions = new ArrayList<>();
    private final ArrayList<Exposition> mFilteredExpositions = new ArrayList<>();
    private String mSearchString;
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);

    /**
     * Receives the exposition of the tapped card.
     */
    public interface CallbackListener {
        void onClick(Exposition exposition);
    }

    public ExpositionsRecycleViewAdapter(Context context, ArrayList<Exposition> expositions, CallbackListener callbackListener) {
        mContext = context;
        mApiHost = AuxManager.getInstance(context).getApiHost();
        mCallbackListener = callbackListener;
        reloadExpositions(expositions);
    }

    public void reloadExpositions(ArrayList<Exposition> expositions) {
        mExpositions = expositions;
        applyFilter();
    }

    /**
     * Case-insensitive match on the name, short name and city; an empty string shows every row.
     */
    public void setSearchString(String searchString) {
        mSearchString = searchString;
        applyFilter();
    }

    private void applyFilter() {
        mFilteredExpositions.clear();
        String query = TextUtils.isEmpty(mSearchString) ? null : mSearchString.toLowerCase();
        for (Exposition exposition : mExpositions) {
            String text = (exposition.getName() + " " + exposition.getShortName() + " " + exposition.getCity()).toLowerCase();
            if (query == null || text.contains(query)) {
                mFilteredExpositions.add(exposition);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_exposition, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Exposition exposition = mFilteredExpositions.get(position);
        holder.mNameTextView.setText(exposition.getName());
        holder.mDatesTextView.setText(mDateFormat.format(exposition.getStartDate()) + " - " + mDateFormat.format(exposition.getFinishDate()));
        holder.mLocationTextView.setText(TextUtils.isEmpty(exposition.getAddress()) ? exposition.getCity() : exposition.getCity() + ", " + exposition.getAddress());
        // The stored URL is absolute (RawGetNextExpositions); only a relative path gets the API host.
        String image = exposition.getImageUrlLocalized();
        if (!TextUtils.isEmpty(image)) {
            holder.mImageView.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .load(image.toLowerCase().startsWith("http://") || image.toLowerCase().startsWith("https://") ? image : mApiHost + image)
                    .placeholder(R.drawable.no_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.mImageView);
        } else {
            holder.mImageView.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(v -> mCallbackListener.onClick(exposition));
    }

    @Override
    public int getItemCount() {
        return mFilteredExpositions.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView mImageView;
        final TextView mNameTextView;
        final TextView mDatesTextView;
        final TextView mLocationTextView;

        ViewHolder(View view) {
            super(view);
            mImageView = view.findViewById(R.id.imageView);
            mNameTextView = view.findViewById(R.id.nameTextView);
            mDatesTextView = view.findViewById(R.id.datesTextView);
            mLocationTextView = view.findViewById(R.id.locationTextView);
        }
    }
}
