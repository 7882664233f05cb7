/*
 * Holds the views of one item card row and reports a tap on the whole row to a listener, as the
 * row's adapter position. ItemsAdapter creates each holder with the listener it was given, and
 * ItemsActivity's listener uses that position to look up the tapped card.
 */
package com.dranomex.leader.nadc;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ItemViewHolder extends RecyclerView.ViewHolder {
  public TextView mItemTitleTextView;
  public ImageView mItemImageView;
  public ImageView mCompanyLogoImageView;
  public TextView mItemDateCheckTextView;
  public TextView mExpoNameTextView;
  public TextView mItemFullTextTextView;

  private ItemCallbackListener mItemCallbackListener;

  public ItemViewHolder(@NonNull View itemView, ItemCallbackListener itemCallbackListener) {
    super(itemView);
    mItemCallbackListener = itemCallbackListener;

    mItemTitleTextView = itemView.findViewById(R.id.itemTitleTextView);
    mItemImageView = itemView.findViewById(R.id.itemImageView);
    mCompanyLogoImageView = itemView.findViewById(R.id.companyLogoImageView);
    mItemDateCheckTextView = itemView.findViewById(R.id.itemDateCheckTextView);
    mExpoNameTextView = itemView.findViewById(R.id.expoNameTextView);
    mItemFullTextTextView = itemView.findViewById(R.id.itemFullTextTextView);

    itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // With no listener, taps on the row are ignored.
        if (mItemCallbackListener != null) {
          // The position is read at tap time, so it reflects the row's current place in the
          // adapter. It can be RecyclerView.NO_POSITION (-1) while a layout change is pending.
          mItemCallbackListener.onClicked(getAdapterPosition());
        }
      }
    });
  }

  /**
   * The callback receives the adapter position, not an item id; the receiver must map it to its
   * data.
   */
  public interface ItemCallbackListener {
    void onClicked(int position);
  }
}
