/*
 * Binds a list of item cards to cell_item rows, with one ItemViewHolder per row it creates. Each
 * row's image and company logo are loaded by Glide from an API host read once in the constructor.
 * Every row shows the same exposition title passed in. The click listener given to the constructor
 * is handed to each new holder.
 */
package com.dranomex.leader.nadc;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dranomex.leader.nadc.providers.ItemCard;
import com.dranomex.leader.nadc.utils.AuxManager;

import java.util.ArrayList;

public class ItemsAdapter extends RecyclerView.Adapter<ItemViewHolder> {

  /**
   * Returns the live list, not a copy, so ItemsActivity's position lookups see exactly what the
   * adapter binds.
   */
  public ArrayList<ItemCard> getItemCards() {
    return mItemCards;
  }

  /**
   * Only swaps the list reference; rows already on screen are not rebound by this call.
   */
  public void setItemCards(ArrayList<ItemCard> itemCards) {
    this.mItemCards = itemCards;
  }

  @NonNull
  @Override
  public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater
        .from(parent.getContext())
        .inflate(R.layout.cell_item, parent, false);

    return new ItemViewHolder(view, mItemCallbackListener);
  }

  @Override
  public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
    // Glide targets the holder's views, so binding a recycled holder replaces any earlier request
    // into those views. Both images use centerInside and full disk caching.
    ItemCard item = mItemCards.get(position);
    Glide
        .with(mContext)
        .load(mApiHost + item.getImage())
        .placeholder(R.drawable.no_image)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .centerInside()
        .into(holder.mItemImageView);
    Glide
        .with(mContext)
        .load(mApiHost + item.getCompanyLogo())
        .placeholder(R.drawable.no_image)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .centerInside()
        .into(holder.mCompanyLogoImageView);
    holder.mItemTitleTextView.setText(Html.fromHtml(item.getTitleLocalized()));
    // A null full text is shown as an empty string rather than passed to Html.fromHtml.
    holder.mItemFullTextTextView.setText(Html.fromHtml(item.getFullTextLocalized() != null ? item.getFullTextLocalized() : ""));
    holder.mItemDateCheckTextView.setText(item.getDateCheckString());
    // Every row shows the same exposition title, since all cards belong to one exposition.
    holder.mExpoNameTextView.setText(mExpositionTitle);
  }

  @Override
  public int getItemCount() {
    return mItemCards.size();
  }

  private static final String LOG_TAG = ItemsAdapter.class.getSimpleName();

  private String mExpositionTitle;
  private ItemViewHolder.ItemCallbackListener mItemCallbackListener;
  private ArrayList<ItemCard> mItemCards;
  private final Context mContext;
  private String mApiHost;

  public ItemsAdapter(Context context, ArrayList<ItemCard> itemCards, String expositionTitle, ItemViewHolder.ItemCallbackListener itemCallbackListener) {
    this.mContext = context;
    this.mItemCards = itemCards;
    // The host is read once here, so a later change to it does not affect an adapter that already
    // exists.
    this.mApiHost = AuxManager.getInstance(context).getApiHost();
    this.mExpositionTitle = expositionTitle;
    this.mItemCallbackListener = itemCallbackListener;
  }
}
