/*
 * Supplies speaker rows to a RecyclerView. Each holder is inflated from grid_cell_speaker_single
 * and gets the listener passed at construction. Binding loads the avatar through Glide and fills
 * the name and description in the language read from AuxManager. setSpeakers replaces the whole
 * list by reference and redraws every row. getSpeakers returns that same list, so the click
 * handler can map a position back to a speaker.
 */
package com.dranomex.leader.nadc.fragments;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.providers.Speaker;
import com.dranomex.leader.nadc.utils.AuxManager;

import java.util.ArrayList;

public class SpeakersAdapter  extends RecyclerView.Adapter<SpeakerViewHolder>{


    private static final String LOG_TAG = "SpeakersAdapter";
    private ArrayList<Speaker> mSpeakers;
    /**
     * Prefix for relative image paths. It is read once here, so a later host change does not reach
     * an existing adapter.
     */
    private String mApiHost;
    private final Context mContext;
    private SpeakerViewHolder.SpeakerListener mSpeakerListener;
    private int mCornerRadius =  7;

    public SpeakersAdapter(Context context, ArrayList<Speaker> speakers, SpeakerViewHolder.SpeakerListener speakerListener) {
        super();
        mContext = context;
        mSpeakers = speakers;
        mApiHost = AuxManager.getInstance(context).getApiHost();
        mSpeakerListener = speakerListener;
        // Converts 7 dp to whole pixels for the screen density, truncating the fraction: at
        // density 2.625 this gives 18.375, which becomes 18.
        mCornerRadius = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, context.getResources().getDisplayMetrics())).intValue();
    }

    /**
     * Keeps the caller's list without copying it. A null list would make getItemCount throw.
     */
    public void setSpeakers(ArrayList<Speaker> speakers) {
        mSpeakers = speakers;
        notifyDataSetChanged();
    }

    public ArrayList<Speaker> getSpeakers() {
        return mSpeakers;
    }

    @Override
    public SpeakerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_speaker_single, parent, false);
        return new SpeakerViewHolder(itemView, mSpeakerListener);
    }

    @Override
    public void onBindViewHolder(SpeakerViewHolder holder, int position) {

        // Read on every bind, so a language change shows up on the next redraw.
        String selectedLanguage = AuxManager.getInstance(mContext).getDesiredLanguage();

        Speaker speaker = mSpeakers.get(position);


        String imagePath = speaker.getImage();

        if (!TextUtils.isEmpty(imagePath)) {
            if(imagePath.toLowerCase().startsWith("http://") || imagePath.toLowerCase().startsWith("https://")) {
                Glide.with(mContext).load(imagePath).centerInside().circleCrop().into(holder.mAvatarImageView);
            } else {
                Glide.with(mContext).load(mApiHost + imagePath).centerInside().circleCrop().into(holder.mAvatarImageView);
            }
        }else {
            // A null or empty path shows the no_image drawable, still cropped to a circle.
            Glide.with(mContext).load(mContext.getDrawable(R.drawable.no_image)).centerInside().circleCrop().into(holder.mAvatarImageView);
        }

        try {
            // The HTML description is parsed and flattened to plain text, so tags are dropped. If
            // a localized getter throws, the error is printed and the views keep the text this
            // recycled holder last showed.
            holder.mPostTextView.setText(Html.fromHtml(speaker.getLocalizedDescription(selectedLanguage)).toString());
            holder.mFullNameTextView.setText(speaker.getLocalizedName(selectedLanguage));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mSpeakers.size();
    }
}
