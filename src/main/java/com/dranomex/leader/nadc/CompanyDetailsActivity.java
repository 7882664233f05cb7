/*
 * Shows one company's details for one exposition, read from the local database: logo, name, stand
 * number, expandable description, website, email, contacts, presentation and video links, staff
 * list, photo gallery and category chips. onCreate reads the company id, exposition id, list
 * position and space number from the launching intent and loads the company and exposition,
 * finishing at once if either is missing. It then binds views and calls loadData, which fills each
 * section and finally builds the staff list, gallery and category chips. Results reach the caller
 * only through setResult: toggling the favorite box returns COMPANY_CHANGED_RESULT_CODE, and the
 * map link and floating button return RESULT_OK with an extra before finishing. Adding a staff
 * member to the address book may first need the WRITE_CONTACTS permission, so the clicked person
 * is kept in a field until the permission result arrives.
 */
package com.dranomex.leader.nadc;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dranomex.leader.nadc.fragments.CompanyPersonsAdapter;
import com.dranomex.leader.nadc.fragments.SpeakerDetailsFragment;
import com.dranomex.leader.nadc.menu.MainMenuItemType;
import com.dranomex.leader.nadc.providers.CodeUserProfile;
import com.dranomex.leader.nadc.providers.CompGalleryProvider;
import com.dranomex.leader.nadc.providers.Company;
import com.dranomex.leader.nadc.providers.CompanyPerson;
import com.dranomex.leader.nadc.providers.CompanyProvider;
import com.dranomex.leader.nadc.providers.Directory;
import com.dranomex.leader.nadc.providers.DirectoryProvider;
import com.dranomex.leader.nadc.providers.Exhibitor;
import com.dranomex.leader.nadc.providers.ExhibitorProvider;
import com.dranomex.leader.nadc.providers.ExpositionProvider;
import com.dranomex.leader.nadc.providers.FavComp;
import com.dranomex.leader.nadc.providers.FavCompProvider;
import com.dranomex.leader.nadc.providers.Gallery;
import com.dranomex.leader.nadc.providers.RubricatorProvider;
import com.dranomex.leader.nadc.service.ServiceDranomexApi;
import com.dranomex.leader.nadc.ui.GradientImageButton;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;

public class CompanyDetailsActivity extends BottomNavBarActivity
{
    private static final String LOG_TAG = "CompanyDetailsDialog";
    /**
     * Result code set whenever the favorite box changes. The result intent carries the company id,
     * the new favorite flag and the list position, so the caller can update that one row.
     */
    public static final int COMPANY_CHANGED_RESULT_CODE = 901;
    public static final String HIDE_BOTTOM_BAR = "hide_bottom_bar";
    /**
     * Intent extra key for the company id. It is read in onCreate and written back into the
     * favorite result intent.
     */
    public static final String COMPANY_ID_JSON_KEY = "company_id";
    public static final String SPACE_NUMBER_BUNDLE_KEY = "space_number";
    /**
     * The list position is never used here. It is only echoed back in the favorite result so the
     * caller knows which row changed.
     */
    public static final String COMPANY_POSITION_JSON_KEY = "company_position";
    /**
     * Result extra holding the favorite state after the toggle, as reported by the company object.
     */
    public static final String IS_FAVORITE_STATE = "is_favorite";
    public static final String EXPOSITION_ID_JSON_KEY = "exposition_id";

    private TextView mContactsTextView;
    private TextView mCompanyDescriptionTextView;
    private TextView mCompanyNameTextView;
    private TextView mSpaceNumberTextView;
    private TextView mShowOnMapTextView;
    private TextView mWebsiteTextView;
    private TextView mEmailTextView;
    private Button mShowOnMapButton;
    private LinearLayout mRubricatorsLinearLayout;
    private RecyclerView mPersonsRecyclerView;
    private ImageView mLogoImageView;
    private ProgressBar mProgressBar;
    private View mEmailContainer;
    private View mWebsiteContainer;
    private Button mMoreButton;
    private CheckBox mFavoriteCheckBox;
    private Button mMatchmakingButton;
    private RecyclerView mCompGalleryRecyclerView;

    private View mShowOnMapContainer;
    private TextView mPresTextView;
    private TextView mVideoTextView;
    private View mPresContainer;
    private View mVideoContainer;

    /**
     * Stand number taken from the intent, not from the company record. Null or empty hides the
     * stand number view and leaves it off the show-on-map text.
     */
    private String mSpaceNumber;
    /**
     * Stays -1 when the intent has no exposition id. The exposition lookup then gets -1, and if it
     * finds nothing the activity finishes in onCreate.
     */
    private long mExpositionId = -1;
    private long mCompanyId = -1;
    private int mCompanyPosition;
    /**
     * Set before the permission check in the address-book callback. onRequestPermissionsResult
     * reads it later to finish adding that person once access is granted.
     */
    private CompanyPerson mLastClickedCompanyPerson;

    private DatabaseManager mDatabaseManager;
    private CodeUserProfile mCodeUserProfile;

    private Company mCompany;
    private Exhibitor mExhibitor;
    private CompanyProvider mCompanyProvider;

    /**
     * Order matters here. The intent extras are read first, then the company and exposition are
     * loaded, and the screen exits if either is missing. Only after that are the views bound and
     * filled, and listeners attached that rely on the loaded records.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_details);

        Toolbar toolbar = this.findViewById(R.id.toolbar);
        // A tap anywhere on the toolbar acts as back, while the navigation icon below calls finish
        // directly.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        this.setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The support action bar exists here because the toolbar was just installed as the action
        // bar.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Lets vector drawables be loaded from resources on older platform versions through
        // AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        mCompanyId = 0;
        if (this.getIntent() != null) {
            mCompanyId = getIntent().getLongExtra(COMPANY_ID_JSON_KEY, -1);
            mCompanyPosition = getIntent().getIntExtra(COMPANY_POSITION_JSON_KEY, -1);
            mExpositionId = getIntent().getLongExtra(EXPOSITION_ID_JSON_KEY, -1);
            mSpaceNumber = getIntent().getStringExtra(SPACE_NUMBER_BUNDLE_KEY);
        }

        // The database manager is obtained for the current user's GUID and shared by every
        // provider below.
        mDatabaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());

        mMatchmakingButton = findViewById(R.id.matchmakingButton);
        mMatchmakingButton.setVisibility(View.GONE);

        String desiredLanguage = AuxManager.getInstance(this).getDesiredLanguage();

        // Providers return localized fields in the language chosen in the app settings.
        mCompanyProvider = new CompanyProvider(mDatabaseManager.getDb(), desiredLanguage);
        mCompany = mCompanyProvider.select(mCompanyId);
        mExposition = new ExpositionProvider(mDatabaseManager.getDb(), desiredLanguage).select(mExpositionId);
        // Everything after this point dereferences mCompany and mExposition, so a failed lookup
        // must end the screen before any view is bound.
        if (mCompany == null || mExposition == null)
        {
            this.finish();
            return;
        }

        // The exhibitor row links this company to this exposition. loadData, setupRubricators and
        // showMap read it for the scheme position and ids.
        mExhibitor = new ExhibitorProvider(mDatabaseManager.getDb(), AuxManager.getInstance(this).getDesiredLanguage()).select(mExpositionId, mCompanyId);

        mWebsiteContainer = findViewById(R.id.websiteContainer);
        mEmailContainer = findViewById(R.id.emailContainer);
        mShowOnMapContainer = findViewById(R.id.showOnMapContainer);

        mPresContainer = findViewById(R.id.presContainer);
        mVideoContainer = findViewById(R.id.videoContainer);
        mPresTextView = findViewById(R.id.presTextView);
        mVideoTextView = findViewById(R.id.videoTextView);

        mSpaceNumberTextView = findViewById(R.id.spaceNumberTextView);
        mCompanyNameTextView = findViewById(R.id.companyNameTextView);
        mCompanyDescriptionTextView = findViewById(R.id.companyDescriptionTextView);
        mLogoImageView = findViewById(R.id.logoImageView);
        mMoreButton = findViewById(R.id.moreButton);

        mShowOnMapTextView = findViewById(R.id.showOnMapTextView);
        mWebsiteTextView = findViewById(R.id.websiteTextView);
        mEmailTextView = findViewById(R.id.emailTextView);
        mContactsTextView = findViewById(R.id.contactsTextView);
        mProgressBar = findViewById(R.id.progressBar);
        mPersonsRecyclerView = findViewById(R.id.personsRecyclerView);
        mShowOnMapButton = findViewById(R.id.showOnMapButton);
        mRubricatorsLinearLayout = findViewById(R.id.rubricatorsLinearLayout);
        mCompGalleryRecyclerView = findViewById(R.id.compGalleryRecyclerView);

        // The action bar title gets the raw name, and the toolbar then gets the HTML-parsed name
        // so that entities and tags in the stored name render as text.
        this.getSupportActionBar().setTitle(mCompany.getNameLocalized());
        toolbar.setTitle(Html.fromHtml(mCompany.getNameLocalized()));

        // loadData attaches callbacks that touch mFavoriteCheckBox. These fire only on user
        // clicks, after the box is bound below.
        loadData();

        mFavoriteCheckBox = this.findViewById(R.id.checkBox);
        // The initial state is set before the listener is attached, so restoring it does not count
        // as a toggle.
        mFavoriteCheckBox.setChecked(mCompany.isFavorite(mExpositionId));
        mFavoriteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // In demo mode a check is refused. Resetting the box changes its state, so the
                // listener runs again with isChecked false and goes through the unchecked branch.
                if (isChecked && mUserProfile.isDemoMode(mExposition)) {
                    showNotAuthorizedAlert();
                    mFavoriteCheckBox.setChecked(false);
                } else {
                    // The in-memory flag is toggled first, so the isFavorite call below already
                    // reports the new state.
                    mCompany.toggleFavorite(mExpositionId);
                    FavCompProvider provider = new FavCompProvider(mDatabaseManager.getDb(), AuxManager.getInstance(CompanyDetailsActivity.this).getDesiredLanguage());
                    if (isChecked) {
                        // A check stores a favorite row for this exposition and company with
                        // replace. An uncheck deletes the row by company id.
                        provider.replace(new FavComp(mExpositionId, mCompany.getId()));
                    } else {
                        provider.deleteByCompanyId(mExpositionId, mCompany.getId());
                    }

                    try {
                        // Asks the API service to upload local changes. A failure to start it is
                        // only printed, and the local favorite change stays.
                        startService(new Intent(CompanyDetailsActivity.this, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent();
                    intent.putExtra(COMPANY_ID_JSON_KEY, mCompany.getId());
                    intent.putExtra(IS_FAVORITE_STATE, mCompany.isFavorite(Long.valueOf(mExpositionId)));
                    intent.putExtra(COMPANY_POSITION_JSON_KEY, mCompanyPosition);
                    // setResult only records the result while the screen stays open. After several
                    // toggles the caller receives the last one.
                    setResult(COMPANY_CHANGED_RESULT_CODE, intent);
                }
            }
        });

        // The bottom bar marks the exhibitors entry as current, at the position given by the
        // exposition's interface settings.
        setupBottomNavBar(
                mExposition,
                mDatabaseManager,
                this.findViewById(R.id.bottomNavigationView),
                null,
                mExposition.getInterfaceSettings(this).getBottomItemIndex(MainMenuItemType.EXHIBITORS),
                MainMenuItemType.EXHIBITORS);

        GradientImageButton fab = this.findViewById(R.id.fabImageButton);
        fab.setDisabled(mExposition.getInterfaceSettings(this));

        // INVISIBLE rather than GONE keeps the button's space in the layout when the settings
        // disable it.
        fab.setVisibility(fab.isDisabled() ? View.INVISIBLE : View.VISIBLE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mUserProfile.isDemoMode(mExposition)) {
                    showNotAuthorizedAlert();
                } else {
                    // The screen does not create the meeting itself. It returns a create_new_meet
                    // flag and closes, leaving the rest to the caller.
                    Intent intent = new Intent();
                    intent.putExtra("create_new_meet", true);
                    CompanyDetailsActivity.this.setResult(RESULT_OK, intent);
                    CompanyDetailsActivity.this.finish();
                }
            }
        });
    }

    /**
     * Only request code 0 is ever used, so the code is not checked. If the request is cancelled,
     * grantResults is empty and reading index 0 throws, which the catch absorbs. When access is
     * granted, the re-check returns true without asking again and the remembered person is added.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        try
        {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && mLastClickedCompanyPerson != null && checkAddrBookPermissions(this))
            {
                addCompanyPersonToAddrBook(mLastClickedCompanyPerson);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when WRITE_CONTACTS is already held, or on platform versions below M where it
     * is granted at install. Otherwise it starts a runtime request with code 0 and returns false,
     * so the caller must wait for onRequestPermissionsResult.
     */
    public boolean checkAddrBookPermissions(final Activity activity) {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        boolean granted = true;
        final String permission = Manifest.permission.WRITE_CONTACTS;
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            if (currentAPIVersion >= android.os.Build.VERSION_CODES.M) {
                granted = false;
                if (shouldShowRequestPermissionRationale(permission)) {
                    requestPermissions(new String[]{permission}, 0);
                } else {
                    requestPermissions(new String[]{permission}, 0);
                }
            }
        }
        return granted;
    }

    /**
     * The whole body sits in one try block. Any exception is printed and skips every later
     * section, including the staff list, gallery and category setup at the end.
     */
    private void loadData()
    {
        try
        {
            String apiHost = AuxManager.getInstance(this).getApiHost();
            String companyImageUrl = mCompany.getImage();
            String companyLogoUrl = mCompany.getLogo();

            String linkVideo = mCompany.getLinkVideo();
            String linkPres = mCompany.getLinkPres();

            if (!TextUtils.isEmpty(linkPres) && !linkPres.toLowerCase().startsWith("http://") && !linkPres.toLowerCase().startsWith("https://"))
            {
                linkPres = apiHost + linkPres;
            }

            if (!TextUtils.isEmpty(linkVideo) && !linkVideo.toLowerCase().startsWith("http://") && !linkVideo.toLowerCase().startsWith("https://"))
            {
                linkVideo = apiHost + linkVideo;
            }

            if (companyImageUrl != null) {
                if (!companyImageUrl.toLowerCase().startsWith("http://") && !companyImageUrl.toLowerCase().startsWith("https://")) {
                }
            }

            if (companyLogoUrl != null) {
                if (!companyLogoUrl.toLowerCase().startsWith("http://") && !companyLogoUrl.toLowerCase().startsWith("https://")) {
                }
            }

            // An absolute logo URL is loaded directly, a relative one gets the API host prefix,
            // and an empty one shows the no_image drawable. The view is made visible in all three
            // cases.
            final String logoLink = mCompany.getLogo();
            if (!TextUtils.isEmpty(logoLink))
            {
                if (logoLink.toLowerCase().startsWith("http://") || logoLink.toLowerCase().startsWith("https://"))
                {
                    Glide.with(this).load(logoLink).fitCenter().into(mLogoImageView);
                }
                else
                {
                    Glide.with(this).load(apiHost + logoLink).fitCenter().into(mLogoImageView);
                }

                mLogoImageView.setVisibility(View.VISIBLE);
            }
            else
            {
                Glide.with(this).load(R.drawable.no_image).fitCenter().into(mLogoImageView);
                mLogoImageView.setVisibility(View.VISIBLE);
            }

            final String  description = mCompany.getDescriptionLocalized();
            if (!TextUtils.isEmpty(description)) {
                // Html.fromHtml treats raw line breaks as plain whitespace, so they become <br/>
                // to keep the description's paragraphs.
                String tmpDescr = description.replace("\n", "<br/>");
                mCompanyDescriptionTextView.setText(Html.fromHtml(tmpDescr));
                mCompanyDescriptionTextView.setVisibility(View.VISIBLE);
            } else {
                mCompanyDescriptionTextView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mCompany.getNameLocalized())) {
                mCompanyNameTextView.setText(Html.fromHtml(mCompany.getNameLocalized()));
                mCompanyNameTextView.setVisibility(View.VISIBLE);
            } else {
                mCompanyNameTextView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mSpaceNumber)) {
                mSpaceNumberTextView.setText(mSpaceNumber);
                mSpaceNumberTextView.setVisibility(View.VISIBLE);
            } else {
                mSpaceNumberTextView.setVisibility(View.GONE);
            }

            // This button is always hidden. The map is reached through the show-on-map row or the
            // stand number text when a scheme position exists.
            mShowOnMapButton.setVisibility(View.GONE);

            if (TextUtils.isEmpty(linkPres))
            {
                mPresContainer.setVisibility(View.GONE);
            }
            else
            {
                // Underlining is done with a span over the whole string, not with a text style
                // attribute.
                SpannableString content = new SpannableString(getResources().getString(R.string.link_pres));
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                mPresTextView.setText(content);

                // linkPres is reassigned above, so a final copy is needed for the click listener
                // to capture it.
                final String finalLinkPres = linkPres;
                mPresContainer.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            // ACTION_VIEW hands the link to whatever app handles it. With no such
                            // app, startActivity throws and the error is only printed.
                            Uri webpage = Uri.parse(finalLinkPres);
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
                            startActivity(myIntent);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });
                mPresContainer.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(linkVideo))
            {
                mVideoContainer.setVisibility(View.GONE);
            }
            else
            {
                SpannableString content = new SpannableString(getResources().getString(R.string.link_video));
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                mVideoTextView.setText(content);

                // Same capture rule as for the presentation link, since linkVideo is also
                // reassigned.
                final String finalLinkVideo = linkVideo;
                mVideoContainer.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            Uri webpage = Uri.parse(finalLinkVideo);
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
                            startActivity(myIntent);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });
                mVideoContainer.setVisibility(View.VISIBLE);
            }

            // A scheme position means the company can be shown on the hall map. Without one the
            // map row is hidden and the stand number text gets no click action.
            if (TextUtils.isEmpty(mExhibitor.getSchemePos())) {
                mShowOnMapContainer.setVisibility(View.GONE);
            } else {
                mSpaceNumberTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMap();
                    }
                });

                String showOnMapStr = getResources().getString(R.string.exhibitor_show_on_map);
                // The stand number is appended after a comma; for example, space number "B7" adds
                // ", B7" to the show-on-map text.
                if (!TextUtils.isEmpty(mSpaceNumber)) {
                    showOnMapStr += ", " + mSpaceNumber;
                }
                SpannableString content = new SpannableString(showOnMapStr);
                content.setSpan(new UnderlineSpan(), 0, showOnMapStr.length(), 0);
                mShowOnMapTextView.setText(content);

                mShowOnMapContainer.setVisibility(View.VISIBLE);
                mShowOnMapContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMap();
                    }
                });
            }

            // The description is clamped to 3 lines only when more than 5 lines are already
            // counted. The checks posted below decide the more button's visibility again once
            // layout has run.
            if (mCompanyDescriptionTextView.getLineCount() > 5) {
                mCompanyDescriptionTextView.setMaxLines(3);
            } else {
                mMoreButton.setVisibility(View.GONE);
            }

            mCompanyDescriptionTextView.post(new Runnable() {
                @Override
                public void run() {
                    // Runs after the pending layout work. When no line limit has been set here or
                    // in the layout, getMaxLines() is Integer.MAX_VALUE and the button stays
                    // hidden.
                    if (mCompanyDescriptionTextView.getLineCount() > mCompanyDescriptionTextView.getMaxLines()) {
                        mMoreButton.setVisibility(View.VISIBLE);
                    } else {
                        mMoreButton.setVisibility(View.GONE);
                    }
                }
            });

            mCompanyDescriptionTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so the check runs once, on the first
                    // layout pass, and not on every later layout.
                    mCompanyDescriptionTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mCompanyDescriptionTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCompanyDescriptionTextView.getLineCount() > mCompanyDescriptionTextView.getMaxLines()) {
                                mMoreButton.setVisibility(View.VISIBLE);
                            } else {
                                mMoreButton.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });

            mMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The animation sets the maxLines property from its current value up to the
                    // full line count over 300 ms. The button is then hidden, so the text expands
                    // once with no collapse.
                    ObjectAnimator animation = ObjectAnimator.ofInt(mCompanyDescriptionTextView, "maxLines", mCompanyDescriptionTextView.getLineCount());
                    animation.setDuration(300).start();
                    view.setVisibility(View.GONE);
                }
            });

            // Website and email are shown as plain text only; no click action is attached to
            // either here.
            if (!TextUtils.isEmpty(mCompany.getWebsite())) {
                mWebsiteTextView.setText(mCompany.getWebsite());
                mWebsiteContainer.setVisibility(View.VISIBLE);
            } else {
                mWebsiteContainer.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mCompany.getEmail())) {
                mEmailTextView.setText(mCompany.getEmail());
                mEmailContainer.setVisibility(View.VISIBLE);
            } else {
                mEmailContainer.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mCompany.getContactsLocalized())) {
                // Line breaks go through the same HTML conversion as the description, but toString
                // drops any formatting and trim removes edge whitespace. When non-empty, the view
                // keeps the visibility set in the layout.
                String tmpContacts = mCompany.getContactsLocalized().replace("\n", "<br/>");
                mContactsTextView.setText(Html.fromHtml(tmpContacts).toString().trim());
            } else {
                mContactsTextView.setVisibility(View.GONE);
            }

            // These three run last and only if nothing above threw.
            setupRecyclerView();
            setupCompGallery();
            setupRubricators();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Builds one bold header plus a chip group for each category that has values for this
     * exhibitor. Old views are removed first, so a second call does not duplicate groups.
     */
    private void setupRubricators ()
    {
        mRubricatorsLinearLayout.removeAllViews();

        String language = AuxManager.getInstance(this).getDesiredLanguage();
        RubricatorProvider rubProvider = new RubricatorProvider(mDatabaseManager.getDb(), language);
        // The exposition stores category ids as a comma-separated string. Empty pieces are
        // skipped, so "12,,40," yields {12, 40}; the set also drops repeats. A non-numeric piece
        // throws NumberFormatException, which ends up in loadData's catch.
        String[] idsStr = mExposition.getRubricators().split(",");
        LinkedHashSet<Long> ids = new LinkedHashSet<>();
        for (int i = 0; i < idsStr.length; i++) {
            String curStr = idsStr[i];
            if (!TextUtils.isEmpty(curStr)) {
                ids.add(Long.valueOf(curStr));
            }
        }
        // The result maps each category id to the element ids this exhibitor selected in that
        // category. HashMap iteration means groups may not appear in the order the exposition
        // lists them.
        HashMap<Long, HashSet<Long>> rubricators = rubProvider.selectByCompanyAndExpoId(mExhibitor.getExpositionId(), mExhibitor.getCompanyId(), ids);

        if (rubricators.size() == 0) {
            mRubricatorsLinearLayout.setVisibility(View.GONE);
            return;
        }

        mRubricatorsLinearLayout.setVisibility(View.VISIBLE);
        // View id given to each chip group, increasing by one per group shown.
        int rubricatorId = 13211;
        DirectoryProvider directoryProvider = new DirectoryProvider(mDatabaseManager.getDb(), language);
        for (Map.Entry<Long, HashSet<Long>> rubricator : rubricators.entrySet()) {
            // A zero category key is skipped and produces no group.
            if (rubricator.getKey() == 0) {
                continue;
            }

            Directory rubricatorDirectory = directoryProvider.select(rubricator.getKey());
            ArrayList<Directory> elements = directoryProvider.selectAllFromCategory(rubricator.getKey(), BaseColumns._ID, rubricator.getValue());
            // A category whose elements all fail to resolve gets no header, so no empty title is
            // shown.
            if (elements.size() == 0) {
                continue;
            }

            TextView rubricatorTextView = new TextView(this);
            rubricatorTextView.setText(rubricatorDirectory.getTitle(language));
            LinearLayout.LayoutParams rtvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams csParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // 8 dp converted to pixels; at density 2.0 that is 16 px. It is applied only as the
            // chip group's bottom margin, not to the header.
            int rtvMarginBottom = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics())).intValue();
            csParams.bottomMargin = rtvMarginBottom;
            rubricatorTextView.setLayoutParams(rtvParams);
            rubricatorTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            rubricatorTextView.setTextColor(Color.parseColor("#000000"));
            rubricatorTextView.setTypeface(ResourcesCompat.getFont(this, R.font.montserrat_semibold));
            mRubricatorsLinearLayout.addView(rubricatorTextView);
            ChipGroup chipGroup = new ChipGroup(this);
            chipGroup.setId(rubricatorId);
            chipGroup.setLayoutParams(csParams);
            // Chip ids start over for each rubricator group
            int rubricatorElId = 129830;
            for (Directory rubricatorElement : elements) {
                Chip chip = new Chip(this);
                chip.setId(rubricatorElId);
                chip.setText(rubricatorElement.getLeveledTitle(language));
                chip.setChipBackgroundColorResource(R.color.readQrSecondaryButtonBackgroundColor);
                chip.setCloseIconVisible(false);
                chip.setTextColor(Color.parseColor("#000000"));
                chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                chip.setChipCornerRadius(getResources().getDimension(R.dimen.defaultCornerRadius));
                chipGroup.addView(chip);
                rubricatorElId += 1;
            }
            mRubricatorsLinearLayout.addView(chipGroup);
            rubricatorId += 1;
        }
    }

    /**
     * The map itself is not opened here. The company id goes back under map_exhibitor_id with
     * RESULT_OK, and the screen closes.
     */
    private void showMap() {
        Intent intent = new Intent();
        intent.putExtra("map_exhibitor_id", mExhibitor.getCompanyId());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Shows the company's photos in a 3-column grid. Tapping one opens the full-screen viewer at
     * that position.
     */
    private void setupCompGallery ()
    {
        CompGalleryProvider galleryProvider = new CompGalleryProvider(mDatabaseManager.getDb(), AuxManager.getInstance(this).getDesiredLanguage());
        ArrayList<Gallery> galleryUrls = galleryProvider.selectByCompId(mCompanyId);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        mCompGalleryRecyclerView.setLayoutManager(gridLayoutManager);
        mCompGalleryRecyclerView.setHasFixedSize(true);
        // The decoration is added only while none exists, so calling this method again does not
        // stack the spacing.
        if (mCompGalleryRecyclerView.getItemDecorationCount() == 0) {
            mCompGalleryRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int itemPosition = parent.getChildAdapterPosition(view);
                    RecyclerView.Adapter adapter = parent.getAdapter();
                    // With no adapter attached, the item gets no offsets.
                    if (adapter == null)
                        return;

                    int totalCnt = parent.getAdapter().getItemCount();
                    int size = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics())).intValue();

                    // 8 dp on every side of every item makes gaps between neighbours 16 dp and
                    // gaps at the edges 8 dp.
                    outRect.left = size;
                    outRect.right = size;
                    outRect.top = size;
                    outRect.bottom = size;

                }
            });
        }
        mCompGalleryRecyclerView.setAdapter(new GalleryViewAdapter(this, galleryUrls, new GalleryViewAdapter.CallbackListener() {
            @Override
            public void onClick(int position) {
                // The viewer receives the tapped position plus the company id and user GUID, not
                // the image list itself.
                Intent intent = new Intent(CompanyDetailsActivity.this, ImageUrlActivity.class);
                intent.putExtra("title", mCompany.getNameLocalized());
                intent.putExtra("index", position);
                intent.putExtra("compId", mCompanyId);
                intent.putExtra("userGuid", mUserProfile.getUserGuid());
                startActivity(intent);
            }
        }));
    }

    /**
     * Lists the company's staff vertically. Each row can add the person to the device contacts or
     * open a matchmaking chat with them.
     */
    private void setupRecyclerView() {
        mPersonsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ArrayList<CompanyPerson> companyPersons = mCompany.getCompanyPersons();
        CompanyPersonsAdapter adapter = new CompanyPersonsAdapter(this, companyPersons, new CompanyPersonsAdapter.CompanyPersonListener() {
            @Override
            public void onCompanyPersonAddToAddrBookClicked(CompanyPerson companyPerson) {
                // The person is stored before the check, because when a permission request starts,
                // the add is completed later from onRequestPermissionsResult.
                mLastClickedCompanyPerson = companyPerson;
                if (checkAddrBookPermissions(CompanyDetailsActivity.this))
                {
                    addCompanyPersonToAddrBook(companyPerson);
                }
            }

            @Override
            public void onShowMatchMakingClicked(CompanyPerson companyPerson) {
                if (mUserProfile.isDemoMode(mExposition)) {
                    showNotAuthorizedAlert();
                    mFavoriteCheckBox.setChecked(false);
                } else {
                    // The exposition id, the current user's id and the staff member's user id and
                    // name identify the matchmaking conversation to open.
                    Intent intent = new Intent(CompanyDetailsActivity.this, MatchMakingActivity.class);
                    intent.putExtra("expositionId", mExposition.getId());
                    intent.putExtra("visitorId", mUserProfile.getId());
                    intent.putExtra("staffId", companyPerson.getUserId());
                    intent.putExtra("staffName", companyPerson.getFullName());
                    startActivity(intent);
                }
            }
        });
        mPersonsRecyclerView.setAdapter(adapter);
    }

    private void addCompanyPersonToAddrBook(final CompanyPerson companyPerson)
    {
        // The person's phone is passed in the notes position, while the mobile phone is passed as
        // the contact's phone number.
        String emailID = companyPerson.getEmail();
        String company = mCompany.getNameLocalized();
        String jobTitle = companyPerson.getPost();
        String notes = companyPerson.getPhone();

        final String avatar = companyPerson.getAvatar();
        // The avatar path is always prefixed with the API host, and the contact is written once
        // the bitmap load finishes, with no photo if the load fails. Without an avatar the contact
        // is written right away with no photo.
        if (!TextUtils.isEmpty(avatar))
        {
            CustomTarget<Bitmap> customTarget = new CustomTarget<Bitmap>()
            {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition)
                {
                    // Glide delivers the decoded bitmap here after the asynchronous load, and it
                    // becomes the contact photo.
                    SpeakerDetailsFragment.addToAddressBook(CompanyDetailsActivity.this, companyPerson.getFullName(), companyPerson.getMobilePhone(), emailID, company, jobTitle, notes, resource, true, true, true);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {}

                @Override
                public void onLoadFailed(Drawable errorDrawable)
                {
                    SpeakerDetailsFragment.addToAddressBook(CompanyDetailsActivity.this, companyPerson.getFullName(), companyPerson.getMobilePhone(), emailID, company, jobTitle, notes, null, true, true, true);
                }
            };
            Glide.with(this).asBitmap().load(AuxManager.getInstance(this).getApiHost() + avatar).into(customTarget);
        }
        else
        {
            SpeakerDetailsFragment.addToAddressBook(this, companyPerson.getFullName(), companyPerson.getMobilePhone(), emailID, company, jobTitle, notes, null, true, true, true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selection is consumed by returning true, but only the home item closes the screen.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return true;
    }

    /**
     * Each exit path goes through finish, including the map link, the floating button and the
     * toolbar, so all of them get the same fade-out transition.
     */
    @Override
    public void finish() {
        super.finish();
        MeetExtActivity.setFadeOutAnimation(this);
    }
}
