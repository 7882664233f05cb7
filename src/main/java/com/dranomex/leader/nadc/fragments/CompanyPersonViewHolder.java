/*
 * Caches the views of one company-person row so an adapter can fill them without repeated lookups.
 * Every field is looked up once in the constructor and left public, so the binding code can set
 * text, images and click handlers. Any id missing from the inflated layout leaves its field null,
 * which the binding code must allow for.
 */
package com.dranomex.leader.nadc.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.R;

public class CompanyPersonViewHolder extends RecyclerView.ViewHolder{

    public TextView mFullNameTextView;
    public ImageView mAvatarImageView;
    public TextView mPostTextView;
    public TextView mEmailTextView;
    public TextView mPhoneTextView;
    public TextView mWhatsappTextView;
    public TextView mTelegramTextView;
    public TextView mMobilePhoneTextview;
    public ImageButton mAddToContactsImageButton;
    public Button mMatchMakingButton;

    public  CompanyPersonViewHolder(View view) {
        super(view);

        mFullNameTextView = (TextView)view.findViewById(R.id.fullNameTextView);
        mAvatarImageView = (ImageView)view.findViewById(R.id.avatarImageView);
        mPostTextView = (TextView)view.findViewById(R.id.postTextView);
        mEmailTextView = (TextView)view.findViewById(R.id.emailTextView);
        mPhoneTextView = (TextView)view.findViewById(R.id.phoneTextView);
        mWhatsappTextView = (TextView)view.findViewById(R.id.whatsappTextView);
        mTelegramTextView = (TextView)view.findViewById(R.id.telegramTextView);
        mMobilePhoneTextview = (TextView)view.findViewById(R.id.mobilephoneTextView);

        // No listeners are attached to the add-to-contacts and match-making buttons here; whatever
        // they do is set by the code that binds the row.
        mAddToContactsImageButton = (ImageButton)view.findViewById(R.id.addToContactsImageButton);
        mMatchMakingButton = (Button) view.findViewById(R.id.matchMakingButton);

    }

}
