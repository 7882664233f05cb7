/*
 * Shows one of an exposition's additional-info HTML pages in a WebView and gives the action bar a
 * matching title. The page is chosen by an exposition id and an index from 1 to 6, both stored in
 * the fragment arguments. The same index picks the title string in onResume and the HTML in
 * bindWebView. The host activity must implement ExpositionFragment.MainFragmentInterface, which
 * supplies the user GUID for the database and the interface settings for titles. Content loads in
 * onActivityCreated, and again whenever onSyncCompleted is called while the fragment is added.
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

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.dranomex.leader.nadc.MainActivity;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.menu.InterfaceLanguage;
import com.dranomex.leader.nadc.menu.InterfaceSettings;
import com.dranomex.leader.nadc.menu.InterfaceString;
import com.dranomex.leader.nadc.menu.MainMenuItemType;
import com.dranomex.leader.nadc.providers.Exposition;
import com.dranomex.leader.nadc.providers.ExpositionProvider;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;

public class AdditionalInfoFragment extends Fragment {

    /**
     * Argument keys read back by onResume and bindWebView. Missing values read as 0, and index 0
     * falls into the same default branch as index 1.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";
    public static final String INDEX_BUNDLE_KEY = "index";

    private static final String LOG_TAG = "AdditionalInfoFragment";

    private Context mContext;
    private View mView;
    private WebView mWebView;
    private ExpositionFragment.MainFragmentInterface mCallbackListener;
    private DatabaseManager mDatabaseManager;
    /**
     * Set by bindWebView and read by onPause for the fallback title, so it stays null until the
     * first bind.
     */
    private Exposition mExposition;

    /**
     * Keeps the id and index in the arguments bundle rather than in fields, so the framework
     * restores them if the fragment is recreated.
     */
    public static AdditionalInfoFragment newInstance(long expositionId, int index) {
        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);
        args.putInt(INDEX_BUNDLE_KEY, index);
        AdditionalInfoFragment additionalInfoFragment = new AdditionalInfoFragment();
        additionalInfoFragment.setArguments(args);
        return additionalInfoFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, so a fragment coming back from the back stack
        // keeps the same WebView. attachToRoot is false because the fragment manager adds the view
        // itself.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_additional_info, container, false);
            mWebView = (WebView) mView.findViewById(R.id.webView);
        }

        return mView;
    }

    @Override
    public void onPause(){
        super.onPause();

        // Undoes onResume by showing again the custom action-bar view hidden there. When the bar
        // has no custom view, the exposition's short name in the desired language becomes the
        // title instead.
        ActionBar ab = ((MainActivity)getActivity()).getSupportActionBar();
        if(ab == null)
            return;
        ab.setTitle(null);
        if (ab != null && ab.getCustomView() != null)
            ab.getCustomView().setVisibility(View.VISIBLE);
        else
            ab.setTitle(mExposition.getShortName(AuxManager.getInstance(mContext).getDesiredLanguage()));
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar ab = ((MainActivity)getActivity()).getSupportActionBar();
        if(ab == null)
            return;
        // Hides the custom view so the plain title set below is visible while this page is shown;
        // onPause makes it visible again.
        if(ab != null && ab.getCustomView() != null)
            ab.getCustomView().setVisibility(View.GONE);

        InterfaceSettings interfaceSettings = mCallbackListener.getInterfaceSettings();

        Bundle args = getArguments();

        // Without interface settings or arguments, the title falls back to the novelties menu
        // string.
        if(interfaceSettings == null || args == null)
            ab.setTitle(getResources().getString(R.string.main_menu_item_novelties));
        else {
            int index = args.getInt(INDEX_BUNDLE_KEY);

            // Each index from 1 to 6 maps to its PAGEINFO menu item, in the language taken from
            // the context. For example, index 3 uses PAGEINFO_3, and any other index, including 0,
            // uses PAGEINFO.
            switch(index){
                case 1:
                    ab.setTitle(interfaceSettings.getInterfaceStrings().get(MainMenuItemType.PAGEINFO).get(InterfaceLanguage.initFromContext(mContext), mContext));
                    break;
                case 2:
                    ab.setTitle(interfaceSettings.getInterfaceStrings().get(MainMenuItemType.PAGEINFO_2).get(InterfaceLanguage.initFromContext(mContext), mContext));
                    break;
                case 3:
                    ab.setTitle(interfaceSettings.getInterfaceStrings().get(MainMenuItemType.PAGEINFO_3).get(InterfaceLanguage.initFromContext(mContext), mContext));
                    break;
                case 4:
                    ab.setTitle(interfaceSettings.getInterfaceStrings().get(MainMenuItemType.PAGEINFO_4).get(InterfaceLanguage.initFromContext(mContext), mContext));
                    break;
                case 5:
                    ab.setTitle(interfaceSettings.getInterfaceStrings().get(MainMenuItemType.PAGEINFO_5).get(InterfaceLanguage.initFromContext(mContext), mContext));
                    break;
                case 6:
                    ab.setTitle(interfaceSettings.getInterfaceStrings().get(MainMenuItemType.PAGEINFO_6).get(InterfaceLanguage.initFromContext(mContext), mContext));
                    break;
                default:
                    ab.setTitle(interfaceSettings.getInterfaceStrings().get(MainMenuItemType.PAGEINFO).get(InterfaceLanguage.initFromContext(mContext), mContext));
                    break;
            }
        }
        ab.setDisplayHomeAsUpEnabled(true);
    }

        /**
         * Looks up the exposition in the user's database for the desired language and renders the
         * page chosen by the index. Any exception along the way is printed, and no new content is
         * loaded.
         */
        private void bindWebView(){
        try {
            Bundle args = getArguments();

            if(args == null)
                return;

            long expositionId = args.getLong(EXPOSITION_ID_BUNDLE_KEY);
            int index = args.getInt(INDEX_BUNDLE_KEY);

            ExpositionProvider expositionProvider = new ExpositionProvider(mDatabaseManager.getDb(),
                    AuxManager.getInstance(mContext).getDesiredLanguage());
            mExposition = expositionProvider.select(expositionId);

            WebSettings settings = mWebView.getSettings();
            // JavaScript is enabled so scripts inside the stored HTML run.
            settings.setJavaScriptEnabled(true);
            settings.setLoadsImagesAutomatically(true);

            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Web links open in an external app through ACTION_VIEW, and returning true
                    // stops the WebView from loading them itself. If no app can handle the link,
                    // the error is only printed.
                    if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                        Context c = view.getContext();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            c.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    else if(url != null && (url.startsWith("tel:")||url.startsWith("mailto:"))){
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    return false;
                }
            });

            String content;
            // Uses the same index-to-page mapping as the title in onResume, so page and title
            // agree. For example, index 2 loads getAdditionalInfo2, and anything outside 1 to 6
            // loads the first page.
            switch (index){
                case 1: content = mExposition.getAdditionalInfo(AuxManager.getInstance(mContext).getDesiredLanguage());
                    break;
                case 2: content = mExposition.getAdditionalInfo2(AuxManager.getInstance(mContext).getDesiredLanguage());
                    break;
                case 3: content = mExposition.getAdditionalInfo3(AuxManager.getInstance(mContext).getDesiredLanguage());
                    break;
                case 4: content = mExposition.getAdditionalInfo4(AuxManager.getInstance(mContext).getDesiredLanguage());
                    break;
                case 5: content = mExposition.getAdditionalInfo5(AuxManager.getInstance(mContext).getDesiredLanguage());
                    break;
                case 6: content = mExposition.getAdditionalInfo6(AuxManager.getInstance(mContext).getDesiredLanguage());
                    break;
                default: content = mExposition.getAdditionalInfo(AuxManager.getInstance(mContext).getDesiredLanguage());
                    break;
            }

            // Stored content has quotes as &quot; entities, which are turned back into real quotes
            // first. The HTML is then passed as base64 UTF-8 bytes, so characters such as '#' or
            // '%' and non-ASCII text reach loadData intact.
            String data = Base64.encodeToString(content
                    .replaceAll("&quot;", "\"")
                    .getBytes("UTF-8"), Base64.DEFAULT);
            mWebView.loadData(data, "text/html; charset=utf-8", "base64");

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onAttach and onCreateView, so mDatabaseManager, mContext and mWebView are
        // already set when bindWebView uses them.
        bindSelectedMode();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;

        try {
            // The host context must implement MainFragmentInterface. Otherwise the cast fails and
            // is rethrown with a message naming the context.
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) context;
            mDatabaseManager = DatabaseManager.getInstance(context, mCallbackListener.getUserGUID());
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // After detach, mContext and mCallbackListener are null, which is why onSyncCompleted
        // checks isAdded first.
        mContext = null;
        mCallbackListener = null;
    }

    public void onSyncCompleted() {
        // Sync results that arrive while the fragment is not added are ignored. Otherwise the page
        // is rebuilt from the freshly synced database.
        if (!isAdded()) {
            return;
        }

        bindSelectedMode();
    }

    /**
     * Single rebinding entry point, used by onActivityCreated and onSyncCompleted.
     */
    private void bindSelectedMode(){
        bindWebView();
    }
}
