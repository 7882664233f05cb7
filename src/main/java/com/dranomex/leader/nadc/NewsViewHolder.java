/*
 * Holds the views of one news cell, which the adapter fills through the public fields. A tap on
 * the cell reports the holder's adapter position to the listener. The optional more button toggles
 * the description between 3 lines and its full line count, animating maxLines over 300 ms and
 * switching the button label.
 */
package com.dranomex.leader.nadc;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class NewsViewHolder extends RecyclerView.ViewHolder {

    private NewsCallbackListener mNewsCallbackListener;

    public TextView mTitleTextView;
    public TextView mDescriptionTextView;
    public ImageView mImageView;
    public TextView mDateTextView;

    private Button mMoreImageButton;

    private String mExpand;
    private String mCollapse;

    /**
     * Receives the adapter position of the tapped cell, which is RecyclerView.NO_POSITION when the
     * holder is not bound to a current position.
     */
    public interface NewsCallbackListener {
        void onClicked(int position);
    }

    public NewsViewHolder(View view, NewsCallbackListener newsCallbackListener, String expand, String collapse) {

        super(view);

        mExpand = expand;
        mCollapse = collapse;

        mNewsCallbackListener = newsCallbackListener;

        mTitleTextView = view.findViewById(R.id.titleTextView);
        mDescriptionTextView = view.findViewById(R.id.descriptionTextView);
        mImageView = view.findViewById(R.id.imageView);
        mDateTextView = view.findViewById(R.id.dateTextView);
        mMoreImageButton = view.findViewById(R.id.moreImageButton);


        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener is allowed, and then taps are ignored.
                if(mNewsCallbackListener != null) {
                    mNewsCallbackListener.onClicked(NewsViewHolder.this.getAdapterPosition());
                }
            }
        });
        itemView.forceLayout();


        // If the layout has no moreImageButton, the toggle is not wired and the description is
        // never animated.
        if(mMoreImageButton != null){
            mMoreImageButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // maxLines of 3 or less counts as collapsed, so the state lives in the text
                    // view and not in the holder; expanding animates up to the current line count,
                    // say from 3 to 12 lines.
                    if (mDescriptionTextView.getMaxLines()<=3) {
                        ObjectAnimator.ofInt(mDescriptionTextView, "maxLines", mDescriptionTextView.getLineCount()).setDuration(300).start();

                        mMoreImageButton.setText(mCollapse);
                    } else {
                        ObjectAnimator.ofInt(mDescriptionTextView, "maxLines", 3).setDuration(300).start();
                        mMoreImageButton.setText(mExpand);
                    }
                }
            });
        }
    }
}
