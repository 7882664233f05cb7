/*
 * Binds one exposition's news items to RecyclerView cells. reload asks NewsProvider for the items
 * matching the exposition id and search text, swaps them into mFilteredNews and refreshes the
 * list. The constructor calls reload, so the list is filled before the adapter is attached.
 * onBindViewHolder loads the item's image with Glide from the API host plus the item's path,
 * formats the publish date and renders the title and full text as HTML. Each new holder gets the
 * shared click listener and the expand and collapse labels.
 */
package com.dranomex.leader.nadc;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dranomex.leader.nadc.providers.News;
import com.dranomex.leader.nadc.providers.NewsProvider;
import com.dranomex.leader.nadc.utils.AuxManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter to drive the RecycleView containing NewsList.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsViewHolder> {

    private final static String LOG_TAG = "NewsAdapter";

    private final Context mContext;
    /**
     * Passed as the search filter on every reload; nothing in this class assigns it, so it stays
     * null.
     */
    private String mSearchText;
    private String mExpositionTitle;

    /**
     * Read once from AuxManager and put in front of each item's image path to build the Glide load
     * URL.
     */
    private String mApiHost;
    private Long mExpositionId;

    private NewsViewHolder.NewsCallbackListener mNewsCallbackListener;

    private ArrayList<News> mFilteredNews = new ArrayList<>();

    private NewsProvider mNewsProvider;

    /**
     * Gives a two-digit day, month and year and a 24-hour time; Locale.US keeps the digits and
     * separators the same on every device locale.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.US);

    /**
     * Set to 7 here, but the constructor replaces it with 7dp in pixels before any cell is bound.
     */
    int cornerRadius = 7;

    public NewsAdapter(Context context, Long idExposition, NewsProvider newsProvider, NewsViewHolder.NewsCallbackListener newsCallbackListener) {
        mContext = context;
        mNewsProvider = newsProvider;
        mApiHost = AuxManager.getInstance(context).getApiHost();
        mNewsCallbackListener = newsCallbackListener;
        mExpositionId = idExposition;

        cornerRadius = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, context.getResources().getDisplayMetrics())).intValue();

        // The load is done in the constructor, so getItemCount is already correct when the
        // activity calls setAdapter.
        reload();
    }

    public void reload() {
        // The list object is cleared and refilled rather than replaced, and notifyDataSetChanged
        // then rebinds every visible cell.
        mFilteredNews.clear();
        mFilteredNews.addAll(mNewsProvider.selectByExpositionId(mExpositionId, mSearchText));
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public NewsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_news, parent, false);
        // The expand and collapse labels are read from resources once for each holder and used by
        // its more button.
        return new NewsViewHolder(view, mNewsCallbackListener, mContext.getResources().getString(R.string.expand), mContext.getResources().getString(R.string.collapse));
    }

    @Override
    public void onBindViewHolder(@NonNull NewsViewHolder holder, int position) {

        News current = mFilteredNews.get(position);

        // A null or empty image path hides the image view; the VISIBLE call is needed because a
        // recycled holder may still be hidden from an earlier item.
        if(!TextUtils.isEmpty(current.getImage())) {
            holder.mImageView.setVisibility(View.VISIBLE);

            Glide.with(mContext)
                    .load(mApiHost + current.getImage())
                    .placeholder(R.drawable.no_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new MultiTransformation(new FitCenter(), new RoundedCorners(cornerRadius)))
                    .into(holder.mImageView);
        }
        else {
            holder.mImageView.setVisibility(View.GONE);
        }

        String dateStr = mSimpleDateFormat.format(current.getPublishUpDate());
        holder.mDateTextView.setText(dateStr);
        holder.mTitleTextView.setText(Html.fromHtml(current.getTitle()));
        // &quot; is turned into a plain quote before HTML parsing, and the movement method makes
        // links in the text tappable.
        holder.mDescriptionTextView.setText(Html.fromHtml(current.getFulltext().replaceAll("&quot;", "\"")));
        holder.mDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
        holder.itemView.invalidate();
    }

    @Override
    public int getItemCount() {
        return mFilteredNews.size();
    }
}
