/*
 * Shows one exposition's contact information as HTML in a WebView. newInstance stores the
 * exposition id in the arguments, and onAttach casts the host to MainFragmentInterface and opens
 * the per-user DatabaseManager. onActivityCreated and onSyncCompleted then call bindWebView, which
 * loads the exposition and renders its contact HTML. Web, tel and mailto links are handed to other
 * apps instead of loading in the page. onResume sets this page's action bar title, and onPause
 * restores the host's custom view or the exposition short name.
 */
package com.dranomex.leader.nadc.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.dranomex.leader.nadc.MainActivity;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.dialogs.ChatMsgListDialogFragment;
import com.dranomex.leader.nadc.menu.InterfaceLanguage;
import com.dranomex.leader.nadc.menu.InterfaceSettings;
import com.dranomex.leader.nadc.menu.InterfaceString;
import com.dranomex.leader.nadc.menu.MainMenuItemType;
import com.dranomex.leader.nadc.providers.Exposition;
import com.dranomex.leader.nadc.providers.ExpositionProvider;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;

/**
 * The host Activity must implement ExpositionFragment.MainFragmentInterface.
 */
public class OrgContactsFragment extends Fragment {
    private static final String LOG_TAG = "OrgContactsFragment";
    private Context mContext;
    /**
     * Key under which newInstance stores the exposition id; bindWebView reads it back.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";
    private DatabaseManager mDatabaseManager;
    private Exposition mExposition;
    /**
     * Host activity cast in onAttach; it supplies the user GUID and interface settings, and is
     * cleared in onDetach.
     */
    private ExpositionFragment.MainFragmentInterface mCallbackListener;

    /**
     * Inflated only once and returned again on later onCreateView calls, so the same WebView and
     * its loaded page are reused.
     */
    private View mView;

    private WebView mWebView;

    /**
     * The id goes into the arguments Bundle, which the framework restores when it recreates the
     * fragment.
     */
    public static OrgContactsFragment newInstance(long expositionId) {
        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);
        OrgContactsFragment fragment = new OrgContactsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public OrgContactsFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_org_contacts_webview, container, false);
            mWebView = (WebView) mView.findViewById(R.id.webView);
        }
        return mView;
    }

    /**
     * Opens the chat message list for this exposition under the key "EXPO_ID"; mExposition must
     * already be loaded by bindWebView.
     */
    public void showNotifications() {
        Bundle supportFragmentData = new Bundle();
        supportFragmentData.putLong("EXPO_ID", mExposition.getId());
        ChatMsgListDialogFragment messageListDialogFragment = ChatMsgListDialogFragment.newInstance(supportFragmentData);
        messageListDialogFragment.show(getChildFragmentManager(), "chatMsgListDialogFragment");

    }

    @Override
    public void onResume() {
        super.onResume();

        // The host's custom action bar view is hidden while this page shows, and onPause makes it
        // visible again.
        ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            if (actionBar.getCustomView() != null) {
                actionBar.getCustomView().setVisibility(View.GONE);
            }
        }

        // When no interface settings are available, the title falls back to the bundled string
        // resource.
        InterfaceSettings interfaceSettings = mCallbackListener.getInterfaceSettings();
        if (interfaceSettings != null) {
            InterfaceString interfaceString = interfaceSettings.getInterfaceStrings().get(MainMenuItemType.PAGECONTACTS);
            // The configured string is resolved for the interface language derived from the
            // current context.
            actionBar.setTitle(interfaceString.get(InterfaceLanguage.initFromContext(mContext), mContext));
        } else {
            actionBar.setTitle(getResources().getString(R.string.main_menu_item_org_contacts));
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clears this page's title, then shows either the host's custom view or, if there is none,
        // the exposition short name in the desired language.
        ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(null);
            if (actionBar.getCustomView() != null) {
                actionBar.getCustomView().setVisibility(View.VISIBLE);
            } else {
                actionBar.setTitle(mExposition.getShortName(AuxManager.getInstance(mContext).getDesiredLanguage()));
            }
        }
    }

    /**
     * Returns without loading anything when the fragment has no arguments; any exception is
     * printed and swallowed, so the page stays as it was.
     */
    private void bindWebView() {
        try {
            final Bundle arguments = getArguments();
            if (arguments == null)
                return;
            final long expositionId = arguments.getLong(EXPOSITION_ID_BUNDLE_KEY);
            ExpositionProvider expositionProvider = new ExpositionProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
            mExposition = expositionProvider.select(expositionId);

            WebSettings webSettings = mWebView.getSettings();
            // JavaScript is enabled so that scripts inside the contact HTML can run.
            webSettings.setJavaScriptEnabled(true);


            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                        try {
                            // If no installed app can open the link, ActivityNotFoundException is
                            // caught and the tap has no effect.
                            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return true;
                    } else if (url != null && (url.startsWith("tel:") || url.startsWith("mailto:"))) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return true;
                    } else {
                        return false;
                    }
                }

            });
            String contactInfo = mExposition.getContactInfo(AuxManager.getInstance(mContext).getDesiredLanguage());
            // Turns escaped &quot; entities back into literal double quotes, so href=&quot;x&quot;
            // becomes href="x" before rendering.
            contactInfo = contactInfo.replaceAll("&quot;", "\"");
            // Base64 keeps non-ASCII HTML intact when passed through loadData
            String temp = Base64.encodeToString(contactInfo.getBytes("UTF-8"), Base64.DEFAULT);

            // The "base64" encoding argument makes loadData decode the payload, and the charset in
            // the MIME type tells it to read the bytes as UTF-8.
            mWebView.loadData(temp, "text/html; charset=utf-8", "base64");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onAttach has already set the database manager and context that binding needs.
        bindSelectedMode();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

        try {
            // A host without the interface fails here with a message naming the host.
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) context;
            mDatabaseManager = DatabaseManager.getInstance(mContext, mCallbackListener.getUserGUID());
        } catch (ClassCastException exception) {
            throw new ClassCastException(mContext.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
        mCallbackListener = null;
    }


    /**
     * Reloads the exposition and page after a sync; skipped when the fragment is not added,
     * because binding needs the context and database.
     */
    public void onSyncCompleted() {
        if (!isAdded())
            return;
        bindSelectedMode();
    }

    /**
     * Shared entry point for the initial bind and the rebind after sync.
     */
    private void bindSelectedMode() {

        bindWebView();
    }
}
