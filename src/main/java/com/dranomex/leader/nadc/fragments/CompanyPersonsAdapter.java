package com.dranomex.leader.nadc.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.contracts.AppContract;
import com.dranomex.leader.nadc.providers.CompanyPerson;
import com.dranomex.leader.nadc.utils.AuxManager;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class CompanyPersonsAdapter extends RecyclerView.Adapter<CompanyPersonViewHolder> {

    private static final String LOG_TAG = "CompanyPersonsAdapter";

    /**
     * Both callbacks receive the CompanyPerson of the tapped row, captured when that row was
     * bound.
     */
    public interface CompanyPersonListener {

        void onCompanyPersonAddToAddrBookClicked(CompanyPerson companyPerson);
        void onShowMatchMakingClicked(CompanyPerson companyPerson);
    }

    /**
     * The click handlers call this without a null check, so the constructor must receive a
     * non-null listener.
     */
    private CompanyPersonListener mCallbackListener;

    /**
     * Returns the same list object the adapter reads from, not a copy; changes to it show up only
     * after the adapter is notified.
     */
    public ArrayList<CompanyPerson> getCompanyPersons(){

        return mCompanyPersons;
    }

    private ArrayList<CompanyPerson> mCompanyPersons;
    private final Context mContext;
    /**
     * Prefix for avatar paths, read once at construction.
     */
    private String mApiHost;

    public CompanyPersonsAdapter(Context _context, ArrayList<CompanyPerson> mCompanyPersons, CompanyPersonListener callback) {

        mContext = _context;
        this.mCompanyPersons = mCompanyPersons;
        this.mApiHost = AuxManager.getInstance(_context).getApiHost();
        this.mCallbackListener = callback;
    }

    @Override
    public CompanyPersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.grid_cell_company_person, parent, false);
        CompanyPersonViewHolder cv = new CompanyPersonViewHolder(itemView);
        return cv;
    }

    @Override
    public void onBindViewHolder(CompanyPersonViewHolder holder, int position) {

        final CompanyPerson companyPerson = mCompanyPersons.get(position);

        // A non-empty avatar is appended to the API host, so "/a.png" loads host plus "/a.png".
        // Otherwise the bundled no_image drawable is shown. Both are cropped to a circle.
        String avtar = companyPerson.getAvatar();
        if (!TextUtils.isEmpty(avtar)) {
            Glide.with(mContext).load(mApiHost + avtar).fitCenter().circleCrop().into(holder.mAvatarImageView);
        } else {
            Glide.with(mContext).load(mContext.getResources().getDrawable(R.drawable.no_image)).fitCenter().circleCrop().into(holder.mAvatarImageView);
        }

        holder.mAddToContactsImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mCallbackListener.onCompanyPersonAddToAddrBookClicked(companyPerson);
            }
        });

        // The match-making button is only hidden here, when AppContract.isLabmed() returns true.
        if(AppContract.isLabmed()){
            holder.mMatchMakingButton.setVisibility(View.GONE);
        }

        holder.mMatchMakingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mCallbackListener.onShowMatchMakingClicked(companyPerson);
            }
        });

        holder.mFullNameTextView.setText(companyPerson.getFullName());
        holder.mPostTextView.setText(companyPerson.getPost());

        // Visibility is set in both branches because holders are recycled, and a cell must not
        // keep a field shown for a previous person.
        if(!TextUtils.isEmpty(companyPerson.getEmail())){

            holder.mEmailTextView.setVisibility(View.VISIBLE);
        }else{
            holder.mEmailTextView.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(companyPerson.getPhone())){

            holder.mPhoneTextView.setVisibility(View.VISIBLE);
        }else{
            holder.mPhoneTextView.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(companyPerson.getWhatsApp())){

            holder.mWhatsappTextView.setVisibility(View.VISIBLE);
            holder.mWhatsappTextView.setText(companyPerson.getWhatsApp());
            final String whatsApp = companyPerson.getWhatsApp();
            holder.mWhatsappTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String url = "https://api.whatsapp.com/send?phone=" + whatsApp;
                    // Any failure to start the activity, such as no app handling the link, is
                    // printed and the tap has no other effect.
                    try {

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        mContext.startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }else{
            holder.mWhatsappTextView.setVisibility(View.GONE);
        }


        if(!TextUtils.isEmpty(companyPerson.getTelegram())){

            holder.mTelegramTextView.setText(companyPerson.getTelegram());
            holder.mTelegramTextView.setVisibility(View.VISIBLE);
            final String telegram = companyPerson.getTelegram();
            holder.mTelegramTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String url = "https://t.me/" + telegram;
                    try {

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        mContext.startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }else{
            holder.mTelegramTextView.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(companyPerson.getMobilePhone())){

            holder.mMobilePhoneTextview.setText(companyPerson.getMobilePhone());
            holder.mMobilePhoneTextview.setVisibility(View.VISIBLE);
            Pattern pattern = Pattern.compile(".*", Pattern.CASE_INSENSITIVE);
            Linkify.addLinks(holder.mMobilePhoneTextview, pattern, "tel://");
        }else{

            holder.mMobilePhoneTextview.setVisibility(View.GONE);
        }

        holder.mEmailTextView.setText(companyPerson.getEmail());
        holder.mPhoneTextView.setText(companyPerson.getPhone());

        // This check reads the visibilities set earlier in this same bind, so those steps must
        // stay before it. The button shows when at least one of the phone or mobile phone fields
        // has a value.
        if(holder.mPhoneTextView.getVisibility() == View.GONE &&
                holder.mMobilePhoneTextview.getVisibility() == View.GONE){

            holder.mAddToContactsImageButton.setVisibility(View.GONE);
        }else{

            holder.mAddToContactsImageButton.setVisibility(View.VISIBLE);
        }

        // Linkify runs after the phone text is set, because setting the text afterwards would
        // replace the linked text.
        Pattern pattern = Pattern.compile(".*", Pattern.CASE_INSENSITIVE);
        Linkify.addLinks(holder.mPhoneTextView, pattern, "tel://");
    }

    @Override
    public int getItemCount() {

        return mCompanyPersons.size();
    }
}
