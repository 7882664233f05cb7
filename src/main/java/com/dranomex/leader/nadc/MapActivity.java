/*
 * Map screen for one exposition, opened with the exposition id plus optional flags and ids as
 * extras. onCreate checks the id, loads the exposition from the user's database, sets the title
 * and bottom bar and finds the fragment container. The map fragment is created on the first
 * onResume and put back on each later one. Every way of closing the screen goes through the
 * overridden finish.
 */
package com.dranomex.leader.nadc;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dranomex.leader.nadc.fragments.ExpositionMapFragment;
import com.dranomex.leader.nadc.menu.InterfaceLanguage;
import com.dranomex.leader.nadc.menu.InterfaceSettings;
import com.dranomex.leader.nadc.menu.InterfaceString;
import com.dranomex.leader.nadc.menu.MainMenuItemType;
import com.dranomex.leader.nadc.providers.Exposition;
import com.dranomex.leader.nadc.providers.ExpositionProvider;
import com.dranomex.leader.nadc.utils.DatabaseManager;

public class MapActivity extends BottomNavBarActivity {
    /**
     * These are the extra keys callers must use; the three ids default to -1 when absent and the
     * layout flag defaults to false.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expoId";
    public static final String SHOW_LAYOUT_MAP_FIRST_BUNDLE_KEY = "showLayoutFirst";
    public static final String EXHIBITOR_ID_BUNDLE_KEY = "exhibitorId";
    public static final String MOB_APP_IMAGE_ID_BUNDLE_KEY = "mobAppImageId";

    private Long mExpositionId;
    private Long mExhibitorId;
    private Long mMobAppImageId;
    private boolean mShowLayoutMapFirst;
    private FrameLayout mFragmentContainerFrameLayout;
    ExpositionMapFragment mExpositionMapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        Intent intent = getIntent();
        if (intent != null) {
            mExpositionId = intent.getLongExtra(EXPOSITION_ID_BUNDLE_KEY, -1);
            mShowLayoutMapFirst = intent.getBooleanExtra(SHOW_LAYOUT_MAP_FIRST_BUNDLE_KEY, false);
            mExhibitorId = intent.getLongExtra(EXHIBITOR_ID_BUNDLE_KEY, -1);
            mMobAppImageId = intent.getLongExtra(MOB_APP_IMAGE_ID_BUNDLE_KEY, -1);
        }
        // An absent or negative exposition id closes the screen before any database work.
        if (mExpositionId < 0) {
            finish();
            return;
        }

        DatabaseManager db = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());
        ExpositionProvider expositionProvider = new ExpositionProvider(db.getDb(), mDesiredLanguage);
        Exposition exposition = expositionProvider.select(mExpositionId);

        // An id with no row in the local database also closes the screen.
        if (exposition == null) {
            finish();
            return;
        }

        InterfaceSettings currentInterfaceSettings = exposition.getInterfaceSettings(this);
        InterfaceLanguage interfaceLanguage = InterfaceLanguage.initFromContext(this);

        // The title follows the flag: with the layout shown first it uses the SCHEME string,
        // otherwise the DIRECTIONS string. Each comes from the exposition's interface settings in
        // the current interface language, or from a built-in resource string when the exposition
        // has no settings.
        if (actionBar != null) {
            actionBar.setTitle(
                    mShowLayoutMapFirst ?
                            (currentInterfaceSettings != null ?
                                    ((InterfaceString) currentInterfaceSettings.getInterfaceStrings().get(MainMenuItemType.SCHEME)).get(interfaceLanguage, this) :
                                    getResources().getString(R.string.main_menu_item_layout)) :
                            (currentInterfaceSettings != null ?
                                    ((InterfaceString) currentInterfaceSettings.getInterfaceStrings().get(MainMenuItemType.DIRECTIONS)).get(interfaceLanguage, this) :
                                    getResources().getString(R.string.main_menu_item_driving_directions))
            );
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The bottom bar is built with the MENU item's index taken from the interface settings.
        setupBottomNavBar(exposition, db, findViewById(R.id.bottomNavigationView), findViewById(R.id.floatingActionButton), exposition.getInterfaceSettings(this).getBottomItemIndex(MainMenuItemType.MENU), MainMenuItemType.MENU);

        mFragmentContainerFrameLayout = findViewById(R.id.fragmentContainerFrameLayout);
    }

    /**
     * The fragment is created once from the extras and the same instance is reused, so each
     * onResume only puts it back into the container.
     */
    private void showFragment() {
        if (mExpositionMapFragment == null)
            mExpositionMapFragment = ExpositionMapFragment.newInstance(mExpositionId, mShowLayoutMapFirst, mExhibitorId, mMobAppImageId);
        MeetExtActivity.replaceFragment(getSupportFragmentManager(), mFragmentContainerFrameLayout, mExpositionMapFragment, false);
    }

    /**
     * MeetExtActivity.setFadeOutAnimation is called right after super.finish, so the toolbar, home
     * and back exits all go through it.
     */
    @Override
    public void finish() {
        super.finish();
        MeetExtActivity.setFadeOutAnimation(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showFragment();
    }

    /**
     * Every menu item is reported as handled, but only home closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();
        return true;
    }
}
