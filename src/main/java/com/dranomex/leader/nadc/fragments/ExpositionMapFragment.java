/*
 * Shows an exposition's floor plans as tabs over one WebView, drawing each plan either as a plain
 * image file or as an interactive HTML page with exhibitor positions. The arguments are read in
 * onActivityCreated, which calls init() to build the tabs from the stored images and show the
 * first or focused one. onMobAppImageSelected picks the mode: loadMap opens the local image file,
 * and drawHtmlMap loads generated HTML whose script calls back into JavaScriptInterface to center
 * a stand, hide the progress bar or open exhibitor details. Returning from the details screen goes
 * through someActivityResultLauncher, which may run init() again with a new exhibitor.
 */
package com.dranomex.leader.nadc.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranomex.leader.nadc.CompanyDetailsActivity;
import com.dranomex.leader.nadc.MapActivity;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.contracts.AppContract;
import com.dranomex.leader.nadc.helpers.SvgMap;
import com.dranomex.leader.nadc.providers.Exhibitor;
import com.dranomex.leader.nadc.providers.ExhibitorProvider;
import com.dranomex.leader.nadc.providers.Exposition;
import com.dranomex.leader.nadc.providers.ExpositionProvider;
import com.dranomex.leader.nadc.providers.MobAppImage;
import com.dranomex.leader.nadc.providers.MobAppImageProvider;
import com.dranomex.leader.nadc.userProfile.UserProfile;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;
import com.dranomex.leader.nadc.utils.DranomexHelper;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;

public class ExpositionMapFragment extends Fragment {

    public static final String EXPOSITION_ID_BUNDLE_KEY = "expoId";
    public static final String EXHIBITOR_ID_BUNDLE_KEY = "exhibitorId";
    public static final String MOB_APP_IMAGE_ID_BUNDLE_KEY = "mobAppImageId";

    private static final String LOG_TAG = "ExpositionMapFragment";

    /**
     * Set in onAttach and cleared in onDetach; onActivityCreated skips all setup while it is null.
     */
    private Context mContext;
    private UserProfile mUserProfile;
    private View mView;
    private ProgressBar mProgressBar;
    private WebView mWebView;
    private Long mExpositionId;
    private TabLayout mMapTabLayout;
    private ExhibitorProvider mExhibitorProvider;
    /**
     * Filled by init() and filtered per tab in onMobAppImageSelected so the HTML map only gets the
     * exhibitors placed on that image.
     */
    private ArrayList<Exhibitor> mExhibitorsWithSchemePos;
    private Exposition mExposition;
    /**
     * Chosen in init(): true only when the layout-first tabs are shown and at least one exhibitor
     * has a scheme position; it decides between drawHtmlMap and loadMap and whether page-finished
     * hides the progress bar.
     */
    private boolean mIsHtmlMode = false;
    /**
     * -1 means no exhibitor to focus; it also picks the initial WebView scale in drawHtmlMap.
     */
    private long mExhibitorId = -1;
    /**
     * Id of the image tab to open first; init() takes it from the focused exhibitor, or else from
     * mMobAppImageId.
     */
    private long mSchemeId = -1;
    private boolean mShowLayoutMapFirst = false;
    private long mMobAppImageId = -1;
    private Button mShowOnMapButton;

    /**
     * Receives the result of the details screen opened by linkClick, so data the user picks there
     * is applied here.
     */
    ActivityResultLauncher<Intent> someActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // There are no request codes
                        Intent data = result.getData();
                        if( data != null ){
                            // A missing extra resets the focus to -1, so the next init() shows the
                            // map unfocused.
                            mExhibitorId = data.getLongExtra("map_exhibitor_id", -1);
                            // When a bottom menu item is returned, the host MapActivity switches
                            // to it and the map is not rebuilt, hence the early return.
                            if( data.hasExtra("bottom_item_id") ) {
                                try {
                                    FragmentActivity activity = getActivity();
                                    if( activity != null && activity instanceof MapActivity){
                                        ((MapActivity)activity).setSelectedBottomMenuItemId(data.getIntExtra("bottom_item_id", 0));
                                    }
                                }
                                catch( Exception e ){
                                    e.printStackTrace();
                                }
                                return;
                            }
                        }
                        // Also reached when the result has no data, so any OK result without a
                        // bottom item rebuilds tabs and map.
                        init();
                    }
                }
            });

    public ExpositionMapFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the four values into the arguments bundle so they survive fragment re-creation;
     * onActivityCreated reads them back.
     */
    public static ExpositionMapFragment newInstance( long expoId, boolean showLayoutMapFirst, long exhibitorId, long mobAppImageId) {

        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID_BUNDLE_KEY, expoId);
        args.putLong(EXHIBITOR_ID_BUNDLE_KEY, exhibitorId);
        args.putBoolean("showLayoutFirst", showLayoutMapFirst );
        args.putLong(MOB_APP_IMAGE_ID_BUNDLE_KEY, mobAppImageId);

        ExpositionMapFragment fragment = new ExpositionMapFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept and reused when the view is created again, but child views are
        // looked up each time so the fields point into the view returned.
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_exposition_map, container, false);

        mProgressBar = (ProgressBar) mView.findViewById(R.id.progressBar);
        mMapTabLayout = (TabLayout) mView.findViewById(R.id.mapTabLayout);
        mWebView = (WebView) mView.findViewById(R.id.webView);
        mShowOnMapButton = (Button) mView.findViewById(R.id.showOnMapButton);

        return mView;
    }

    /**
     * Builds the HTML map for one image and loads it in the WebView. The progress bar is shown
     * here and stays visible until the page calls done(); if building the map throws, it is only
     * printed and the bar stays up.
     */
    private void drawHtmlMap( ArrayList<Exhibitor> exhibitors, MobAppImage mai, long expoId, long exhibitorId ) {

        mWebView = (WebView) mView.findViewById(R.id.webView);

        WebSettings webSettings = mWebView.getSettings();
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setLoadWithOverviewMode( false );
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // With no exhibitor to focus the page opens zoomed out at 25 percent to show the whole
        // plan; with one it opens at 100 percent so scrollTo can center the stand.
        if( mExhibitorId == -1 ) {
            mWebView.setInitialScale(25);
        }
        else {
            mWebView.setInitialScale(100 );
        }

        mProgressBar.setVisibility( View.VISIBLE);

        try {

            SvgMap svgMap = new SvgMap(mContext, mai, exhibitors, expoId, exhibitorId);
            // The page reaches this object through the name given here, which its script must use,
            // and gets the image data from getImageBase64Data instead of inside the HTML.
            mWebView.addJavascriptInterface(new JavaScriptInterface( mWebView, svgMap.getImageBase64()), "LeadER");
            String encodedHtml = "";
            // Base64 encoding the UTF-8 bytes keeps characters such as '#' and '%' in the HTML
            // from being read as URL syntax by loadData.
            encodedHtml = Base64.encodeToString(svgMap.getHtml().getBytes("UTF-8"), Base64.DEFAULT);

            mWebView.loadData(encodedHtml, "text/html; charset=utf-8", "base64");
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rebuilds the tabs, the outside-map button and WebView settings from the database, then shows
     * the chosen image. It needs mContext, mUserProfile and mExpositionId set, so it runs only
     * after onActivityCreated or the launcher callback.
     */
    public void init() {

        DatabaseManager dbManager = DatabaseManager.getInstance(mContext, mUserProfile.getUserGuid());
        String desiredLanguage = AuxManager.getInstance(mContext).getDesiredLanguage();

        MobAppImageProvider mobAppImageProvider = new MobAppImageProvider(
                dbManager.getDb(),
                AuxManager.getInstance(mContext).getDesiredLanguage());

        mExhibitorProvider = new ExhibitorProvider(
                dbManager.getDb(),
                AuxManager.getInstance(mContext).getDesiredLanguage());

        // A focused exhibitor decides which image tab opens, through its scheme id; an explicit
        // image id is used only when that gave nothing.
        if( mExhibitorId >= 0 ) {
            Exhibitor exhibitor = mExhibitorProvider.select(mExpositionId, mExhibitorId);
            mSchemeId = exhibitor.getSchemeId();
        }

        if( mMobAppImageId >= 0 && mSchemeId == -1 )
            mSchemeId = mMobAppImageId;

        mMapTabLayout.removeAllTabs();

        int tabToSelectIndex = 0;
        mExhibitorsWithSchemePos = mExhibitorProvider.selectExhibitorsWithSchemePos(mExpositionId);

        // Layout-first mode lists images of one category and may switch to HTML mode; the other
        // branch lists a different category and leaves mIsHtmlMode as it was.
        if( mShowLayoutMapFirst ) {

            mIsHtmlMode = mExhibitorsWithSchemePos.size() > 0;
            int tabIndex = 0;
            for (MobAppImage mobAppImage : mobAppImageProvider.selectByExpositionId(mExpositionId, 4L)) {

                // Images without a file for the current language get no tab, so tab indexes count
                // only the listed images.
                if (TextUtils.isEmpty(mobAppImage.getImageLocalized(desiredLanguage)))
                    continue;

                TabLayout.Tab tab = mMapTabLayout.newTab();
                tab.setTag(mobAppImage);
                tab.setText(mobAppImage.getTitleLocalized(desiredLanguage));
                mMapTabLayout.addTab(tab);

                // If several images match, the last match wins; with no match the first tab stays
                // selected.
                if( mSchemeId == mobAppImage.getId() )
                    tabToSelectIndex = tabIndex;

                ++tabIndex;
            }
        }
        else {

            for (MobAppImage mobAppImage : mobAppImageProvider.selectByExpositionId(mExpositionId, 3L)) {
                if (TextUtils.isEmpty(mobAppImage.getImageLocalized(desiredLanguage)))
                    continue;

                TabLayout.Tab tab = mMapTabLayout.newTab();
                tab.setTag(mobAppImage);
                tab.setText(mobAppImage.getTitleLocalized(desiredLanguage));
                mMapTabLayout.addTab(tab);
            }
        }

        // Gives the first tab a 20 pixel left margin and the last a 20 pixel right margin; with a
        // single tab only the left margin is set, since m is 0.
        for( int m = 0; m < mMapTabLayout.getTabCount(); m++ ) {
            try {
                TabLayout.Tab tab0 = mMapTabLayout.getTabAt(m);
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) tab0.view.getLayoutParams();

                if( m == 0) {
                    ( (ViewGroup.MarginLayoutParams)mlp ).setMargins(20, 0, 0, 0);
                    tab0.view.requestLayout();
                }
                else if(m == mMapTabLayout.getTabCount() - 1 ) {
                    ( (ViewGroup.MarginLayoutParams)mlp ).setMargins(0, 0, 20, 0);
                    tab0.view.requestLayout();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With one tab or none the tab row is hidden and the WebView moves up to the top.
        if( mMapTabLayout.getTabCount() <= 1 ) {

            mMapTabLayout.setVisibility( View.GONE );
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)mWebView.getLayoutParams();
            lp.topMargin = 0;
        }
        else {

            if( AppContract.isCematMode() ) {
                // Converts 20 dp to pixels for this screen; at a density of 2.0 the margin is 40
                // pixels.
                int dp_ = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics() );
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mMapTabLayout.getLayoutParams();
                lp.topMargin = dp_;
            }

            mMapTabLayout.setVisibility( View.VISIBLE );
        }

        // Each later tab choice shows its image through onMobAppImageSelected.
        mMapTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                onMobAppImageSelected( (MobAppImage) tab.getTag() );
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        ExpositionProvider ep = new ExpositionProvider(
                dbManager.getDb(),
                AuxManager.getInstance(mContext).getDesiredLanguage());

        Exposition exposition = ep.select( mExpositionId );

        // The outside-map button appears only outside layout-first mode and only when the
        // exposition has directions coordinates.
        if( exposition != null && !mShowLayoutMapFirst ) {

            Float[] coordinates = exposition.getDirectionsCoordinates( mContext );

            if( coordinates == null )
                mShowOnMapButton.setVisibility( View.GONE );
            else {

                mShowOnMapButton.setVisibility( View.VISIBLE );

                mShowOnMapButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {

                            // Index 1 goes first as latitude and index 0 as longitude, so {37.6,
                            // 55.7} gives "geo:55.7,37.6".
                            String capUri = "geo:" + String.valueOf(coordinates[1]) + "," + String.valueOf(coordinates[0]);
                            Uri uri = Uri.parse( capUri );
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.setPackage("com.google.android.apps.maps");
                            // If the maps app named in setPackage is not installed, a web maps URL
                            // is opened instead, with longitude first in "ll" and zoom level 17.
                            if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                                startActivity(intent);
                            } else {
                                capUri = "https://yandex.ru/maps/?ll=" + String.valueOf(coordinates[0]) + "," + String.valueOf(coordinates[1]) + "&z=17";
                                Intent intent_ = new Intent(Intent.ACTION_VIEW);
                                intent_.setData(Uri.parse(capUri));
                                startActivity(intent_);
                            }
                        }
                        catch ( Exception e ) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        else
            mShowOnMapButton.setVisibility( View.GONE );

        // In image mode the wide viewport is turned off here; loadMap turns it and overview mode
        // on again before each load.
        if( !mIsHtmlMode ) {

            mWebView = (WebView) mView.findViewById(R.id.webView);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setAllowFileAccess(true);
            mWebView.getSettings().setAllowContentAccess(true);
            mWebView.getSettings().setLoadWithOverviewMode(false);
            mWebView.getSettings().setUseWideViewPort(false);
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.getSettings().setDisplayZoomControls(false);
        }

        try {
            // TabLayout selects the first added tab itself, and selecting an already selected tab
            // only fires the empty reselect callback, so the image is shown by the explicit call
            // after select().
            if( mMapTabLayout.getTabCount() > 1 ) {

                TabLayout.Tab tab = null;
                // tabToSelectIndex stays 0 outside layout-first mode, so there the first tab
                // opens.
                if( mSchemeId >= 0 )
                    tab = mMapTabLayout.getTabAt(tabToSelectIndex);
                else
                    tab = mMapTabLayout.getTabAt(0);

                tab.select();
                onMobAppImageSelected((MobAppImage) tab.getTag());
            }
            else if( mMapTabLayout.getTabCount() > 0 ) {
                mMapTabLayout.getTabAt(0).select();
                onMobAppImageSelected((MobAppImage) mMapTabLayout.getTabAt(0).getTag());
            }
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Shown before any check so the user sees loading until a page finishes or done() is
        // called.
        mProgressBar.setVisibility(View.VISIBLE);

        if (mContext == null)
            return;

        Bundle args = getArguments();
        if (args == null)
            return;
        mExpositionId = args.getLong(EXPOSITION_ID_BUNDLE_KEY);
        // Bundle.getLong without a default gives 0, not -1, if the key is missing; newInstance
        // always sets it.
        mExhibitorId = args.getLong(EXHIBITOR_ID_BUNDLE_KEY);
        mUserProfile = UserProfile.getInstance();
        // A missing flag counts as layout-first.
        mShowLayoutMapFirst = args.getBoolean("showLayoutFirst", true );
        mMobAppImageId = args.getLong(MOB_APP_IMAGE_ID_BUNDLE_KEY, -1 );

        init();
    }

    /**
     * Shows one image: in image mode by loading its local file for the current language, in HTML
     * mode by drawing only the exhibitors placed on that image. A null tag is ignored.
     */
    private void onMobAppImageSelected( MobAppImage mobAppImage ) {

        if (mobAppImage == null)
            return;

        String desiredLanguage = AuxManager.getInstance(mContext).getDesiredLanguage();

        if( !mIsHtmlMode ) {
            mProgressBar.setVisibility(View.VISIBLE);
            loadMap(mobAppImage.getImageLocalFile(mContext, desiredLanguage).getAbsolutePath());
        }
        else {

            // The top margin is cleared on every HTML draw, also when tabs are visible.
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)mWebView.getLayoutParams();
            lp.topMargin = 0;

            ArrayList<Exhibitor> exhibitors = new ArrayList<>();
            for( Exhibitor ex : mExhibitorsWithSchemePos ) {
                if( ex.shouldAddToMap( mobAppImage.getId() ) )
                    exhibitors.add( ex );
            }

            drawHtmlMap( exhibitors, mobAppImage, mExpositionId, mExhibitorId );
        }
    }

    /**
     * isLocalFile true hides the progress bar as soon as a page starts; false shows it on start.
     * On finish it is hidden only in image mode, since in HTML mode the page's done() call hides
     * it. Returning false from shouldOverrideUrlLoading keeps navigations inside this WebView.
     */
    private void setWebViewClient( boolean isLocalFile ) {

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                if( isLocalFile )
                    mProgressBar.setVisibility(View.GONE);
                else
                    mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if( !mIsHtmlMode )
                    mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }
        });
    }

    private void loadMap(String filePath) {
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        Uri uri = Uri.fromFile( new File(filePath) );
        setWebViewClient( false );
        mWebView.loadUrl(uri.toString());
    }

    private void loadDrivingDirections() {

        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);

        File drivingDirectionsFile = mExposition.getDrivingDirectionsLocalFile( mContext );

        Uri uri = null;
        if( drivingDirectionsFile.exists() )
            uri = Uri.fromFile( drivingDirectionsFile );
        else
            uri = Uri.parse( mExposition.getDrivingDirections() );

        setWebViewClient( false );
        mWebView.loadUrl(uri.toString());
    }

    /**
     * Scales by densityDpi / 160, so 10 dp at 480 dpi is 30 pixels.
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * ( ( (float)(metrics.densityDpi) ) / 160.0f);
        return px;
    }

    /**
     * The inverse of convertDpToPixel: 30 pixels at 480 dpi is 10 dp.
     */
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = (float)px / ( ( (float)(metrics.densityDpi) ) / 160.0f);
        return dp;
    }

    private void loadLayout() {

        try {

            mWebView.getSettings().setLoadWithOverviewMode(false);
            mWebView.getSettings().setUseWideViewPort(false);

            if( TextUtils.isEmpty( mExposition.getLayoutRegions() ) ) {
                setWebViewClient( false );

                File drivingDirectionsFile = mExposition.getDrivingDirectionsLocalFile( mContext );
                Uri uri = null;
                if( drivingDirectionsFile.exists() )
                    uri = Uri.fromFile( drivingDirectionsFile );
                else
                    uri = Uri.parse( mExposition.getDrivingDirections() );

                setWebViewClient( false );
                mWebView.loadUrl(uri.toString());
            }
            else if( mExposition.getLayoutImageLocalFile( mContext ).exists() ) {
                setWebViewClient( true );

                mWebView.loadDataWithBaseURL( mExposition.getStorageDir( mContext ).getAbsolutePath(), "<html><img width='0' height='0' style='width: 0px !important; height: 0px !important;' src='file://" + mExposition.getStorageDir( mContext ).getAbsolutePath() + mExposition.getFilenameFromLayoutExpo() + "'></html>", "text/html", "utf-8", null);
            }
            else {
                setWebViewClient( false );

                mWebView.loadData(
                        "<html><img width='0' height='0' style='width: 0px !important; height: 0px !important;' src='" + mExposition.getLayoutExpo() + "'></html>",
                        "text/html",
                        "utf-8"
                );
            }
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    public class JavaScriptInterface {

        Context context;
        WebView webView;

        private String mImageData = null;

        JavaScriptInterface(Context context, WebView webView) {
            this.context = context;
            this.webView = webView;
        }

        /**
         * The page only needs the image data, kept for getImageBase64Data.
         */
        public JavaScriptInterface(WebView webView, String imageData) {

            mImageData = imageData;
        }

        @JavascriptInterface
        public void log( String result ) {
            DranomexHelper.logVerbose( "LOG_TAG", result );
        }

        @JavascriptInterface
        public void scrollTo( String top, String left, String height, String width ) {
            DranomexHelper.logVerbose( "LOG_TAG", top );

            Handler mainHandler = new Handler(Looper.getMainLooper());

            // The 300 ms delay gives the page time to lay out at its initial scale before the
            // scroll target is measured.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {


                        mWebView.computeScroll();

                        final float desiredScaleX = mWebView.getScaleX();
                        final float desiredScaleY = mWebView.getScaleY();

                        // The larger of laid out and measured size is used, so the value stays
                        // usable when one of them is still 0.
                        int displayHeight = Math.max( mWebView.getHeight(), mWebView.getMeasuredHeight() );
                        int displayWidth = Math.max( mWebView.getWidth(), mWebView.getMeasuredWidth() );

                        // Centers the element vertically: with top 1000, height 200, view height
                        // 800 and scale 1 the target is 1000 + 100 - 400 = 700. The halving of
                        // displayHeight is integer division.
                        final Float yCenterDesired = Float.parseFloat( top ) * desiredScaleY + Float.parseFloat( height ) / 2 * desiredScaleY - displayHeight / 2 * desiredScaleY;
                        final Float xCenterDesired = Float.parseFloat( left ) * desiredScaleX + Float.parseFloat( width ) / 2 * desiredScaleX - displayWidth / 2 * desiredScaleX;

                        int currentScrollYPos = mWebView.getScrollY();
                        // Both axes animate from the current scroll position over 300 ms, and
                        // start together.
                        ObjectAnimator animationY = ObjectAnimator.ofInt(mWebView, "scrollY", currentScrollYPos, Math.round(yCenterDesired));
                        animationY.setDuration(300);
                        animationY.start();

                        int currentScrollXPos = mWebView.getScrollX();
                        ObjectAnimator animationX = ObjectAnimator.ofInt(mWebView, "scrollX", currentScrollXPos, Math.round(xCenterDesired));
                        animationX.setDuration(300);
                        animationX.start();
                    }
                    catch ( Exception e ) {
                        e.printStackTrace();
                    }
                }
            }, 300);
        }

        @JavascriptInterface
        public String getImageBase64Data() {
            return mImageData;
        }

        @JavascriptInterface
        public void done() {
            DranomexHelper.logVerbose( "LOG_TAG", "done done done" );

            try {

                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            mProgressBar.setVisibility(View.GONE);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 300);
            }
            catch ( Exception e ) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void linkClick( String data, long exhibitorId ) {

            if( exhibitorId == -1 )
                return;

            try {
                Intent intent = new Intent( mContext, CompanyDetailsActivity.class);
                Exhibitor exhibitor = mExhibitorProvider.select(mExpositionId, exhibitorId);
                if (exhibitor == null)
                    return;

                intent.putExtra("company_id", exhibitor.getCompanyId());
                intent.putExtra("space_number", exhibitor.getSpaceNumber());
                intent.putExtra("company_position", -1);
                // -1 as the position and the hidden bottom bar are the values the details screen
                // gets when opened from the map.
                intent.putExtra("hide_bottom_bar", true);
                intent.putExtra("exposition_id", mExpositionId);
                someActivityResultLauncher.launch(intent);
            }
            catch ( Exception e ) {
                e.printStackTrace();
            }
        }
    }
}
