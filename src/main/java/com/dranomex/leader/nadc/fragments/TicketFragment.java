/*
 * Shows a zoomable image view from the exposition map layout, holding the context from onAttach
 * until onDetach. newInstance sets no arguments, so onActivityCreated stops at the bundle check
 * for those instances. When arguments are present, it gets the UserProfile singleton and calls
 * DatabaseManager.getInstance for that user's GUID without keeping the returned manager.
 */
package com.dranomex.leader.nadc.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.ui.TouchImageView;
import com.dranomex.leader.nadc.userProfile.UserProfile;
import com.dranomex.leader.nadc.utils.DatabaseManager;

public class TicketFragment extends Fragment {

    private View mView;
    private static final String LOG_TAG = "TicketFragment";
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expoId";

    private Context mContext;
    private UserProfile mUserProfile;
    private TouchImageView mTouchImageView;

    public static TicketFragment newInstance() {
        TicketFragment fragment = new TicketFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated only once and reused when the fragment's view is recreated.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_exposition_map, container, false);
        }

        // binding views here
        mTouchImageView = mView.findViewById(R.id.touchImageView);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Skips setup if the fragment has already been detached.
        if (mContext == null) return;

        Bundle bundle = this.getArguments();
        if (bundle == null) {
            return;
        }

        mUserProfile = UserProfile.getInstance();
        DatabaseManager.getInstance(mContext, mUserProfile.getUserGuid());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so later lifecycle calls see no context and stop at the null check.
        mContext = null;
    }
}
