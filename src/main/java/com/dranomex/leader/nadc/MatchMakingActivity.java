/*
 * Screen listing matchmaking entries for one exposition, with visitor and staff values passed as
 * extras. onCreate checks the exposition, builds the bottom bar and places a
 * MatchMakingListFragment that then fades in. The interface methods below give the fragment
 * interface the user's guid, id and name and the exposition's settings.
 */
package com.dranomex.leader.nadc;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.dranomex.leader.nadc.fragments.ExpositionFragment;
import com.dranomex.leader.nadc.fragments.MatchMakingListFragment;
import com.dranomex.leader.nadc.menu.InterfaceSettings;
import com.dranomex.leader.nadc.menu.MainMenuItemType;
import com.dranomex.leader.nadc.providers.Directory;
import com.dranomex.leader.nadc.providers.Exposition;
import com.dranomex.leader.nadc.providers.ExpositionProvider;
import com.dranomex.leader.nadc.utils.DatabaseManager;

import java.util.ArrayList;

public class MatchMakingActivity extends BottomNavBarActivity implements ExpositionFragment.MainFragmentInterface {
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expoId";
    private FrameLayout mFragmentContainerFrameLayout;
    private Long mExpositionId;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_matchmaking_list);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar);

        getSupportActionBar();
        // These stay -1 and null when there is no intent, and getLongExtra also yields -1 for any
        // key that is absent.
        long visitorId = -1;
        long staffId = -1;
        String staffName = null;

        final Intent intent = getIntent();
        if (intent != null) {
            mExpositionId = intent.getLongExtra("expositionId", -1);
            visitorId = intent.getLongExtra("visitorId", -1);
            staffId = intent.getLongExtra("staffId", -1);
            staffName = intent.getStringExtra("staffName");
        }

        // A missing expositionId extra reads as -1 and closes the screen.
        if (mExpositionId < 0) {
            finish();
            return;
        }

        final DatabaseManager db = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());
        final ExpositionProvider expositionProvider = new ExpositionProvider(db.getDb(), mDesiredLanguage);
        final Exposition exposition = expositionProvider.select(mExpositionId);

        // An exposition not found in the user's database also closes the screen before the bottom
        // bar is built.
        if (exposition == null) {
            finish();
            return;
        }

        setupBottomNavBar(exposition, db, findViewById(R.id.bottomNavigationView), findViewById(R.id.floatingActionButton), exposition.getInterfaceSettings(this).getBottomItemIndex(MainMenuItemType.MENU), MainMenuItemType.MENU);

        mFragmentContainerFrameLayout = findViewById(R.id.fragmentContainerFrameLayout);

        MeetExtActivity.replaceFragment(getSupportFragmentManager(), mFragmentContainerFrameLayout, MatchMakingListFragment.newInstance(mExpositionId, visitorId, staffId, staffName, false), false);
        // Once the fragment is placed, the container is animated to full opacity over 300 ms.
        mFragmentContainerFrameLayout.animate().alpha(1.0f).setDuration(300);
    }

    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();
        return true;
    }

    /**
     * The answer comes from the profile about the inherited mExposition field, not about the local
     * exposition loaded in onCreate.
     */
    @Override
    public boolean isDemoMode() {
        return mUserProfile.isDemoMode(mExposition);
    }

    @Override
    public String getUserGUID() {
        // Without a profile the screen finishes and a placeholder is returned: an empty string
        // here and in getCurrentUsername, and -1 in getCurrentUserId.
        if (mUserProfile == null) {
            finish();
            return "";
        }
        return mUserProfile.getUserGuid();
    }

    @Override
    public long getCurrentUserId() {
        if (mUserProfile == null) {
            finish();
            return -1;
        }
        return mUserProfile.getId();
    }

    @Override
    public String getCurrentUsername() {
        if (mUserProfile == null) {
            finish();
            return "";
        }
        return mUserProfile.getFullName();
    }

    /**
     * This screen does not keep the search string, sync flag, search visibility or bottom-item
     * selection: these setters do nothing and getVisitorSearchString returns null.
     */
    @Override
    public void setVisitorSearchString(String visitorSearchString) {

    }

    @Override
    public String getVisitorSearchString() {
        return null;
    }

    @Override
    public void setSyncOnResume(boolean isSyncOnResume) {
    }

    /**
     * The settings are read from the inherited mExposition on each call, with this activity as the
     * context.
     */
    @Override
    public InterfaceSettings getInterfaceSettings() {
        return mExposition.getInterfaceSettings(this);
    }

    /**
     * This returns null, so callers must handle a missing category list.
     */
    public ArrayList<Directory> getVisitorCategories() {
        return null;
    }

    @Override
    public void setSearchVisibility(boolean visible) {

    }

    @Override
    public void selectBottomMenuItem(MainMenuItemType itemType) {

    }
}
