/*
 * Shows the map fragment for one exposition, chosen by an id passed in the starting intent.
 * onCreate validates the id and loads the exposition from the user's database to set the toolbar
 * title. It finishes early when either check fails. The fragment itself is attached on each
 * resume, and every exit plays a fade-out animation.
 */
package com.dranomex.leader.nadc;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dranomex.leader.nadc.fragments.ExpositionMapFragment;
import com.dranomex.leader.nadc.providers.Exposition;
import com.dranomex.leader.nadc.providers.ExpositionProvider;
import com.dranomex.leader.nadc.utils.DatabaseManager;

public class ExpoProgramActivity extends LocalizedActivity {
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expoId";
    public static final String SHOW_LAYOUT_MAP_FIRST_BUNDLE_KEY = "showLayoutFirst";
    ExpositionMapFragment mExpositionMapFragment;
    private FrameLayout mFragmentContainerFrameLayout;
    private boolean mShowLayoutMapFirst;
    private Long mExpositionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        Intent intent = getIntent();
        if (intent != null) {
            // A missing id extra yields -1, which the next check treats as invalid; the
            // layout-first flag defaults to false.
            mExpositionId = intent.getLongExtra(EXPOSITION_ID_BUNDLE_KEY, -1);
            mShowLayoutMapFirst = intent.getBooleanExtra(SHOW_LAYOUT_MAP_FIRST_BUNDLE_KEY, false);
        }

        // Finishing inside onCreate means onResume does not run, so no fragment is created for a
        // bad id.
        if (mExpositionId < 0) {
            finish();
            return;
        }

        // The database is opened for the current user's guid, and the inherited desired language
        // also picks the title text.
        DatabaseManager databaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());
        ExpositionProvider expositionProvider = new ExpositionProvider(databaseManager.getDb(), mDesiredLanguage);
        Exposition exposition = expositionProvider.select(mExpositionId);

        if (exposition == null) {
            finish();
            return;
        }

        if (actionBar != null) {
            actionBar.setTitle(exposition.getName(mDesiredLanguage));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mFragmentContainerFrameLayout = findViewById(R.id.fragmentContainerFrameLayout);
    }

    private void showFragment() {
        // Created lazily once and reused, so later resumes re-insert the same instance rather than
        // a new one.
        if (mExpositionMapFragment == null) {
            mExpositionMapFragment = ExpositionMapFragment.newInstance(mExpositionId, mShowLayoutMapFirst, -1L, -1L);
        }
        MeetExtActivity.replaceFragment(getSupportFragmentManager(), mFragmentContainerFrameLayout, mExpositionMapFragment, false);
    }

    @Override
    public void finish() {
        // Every exit goes through here, including the early exits in onCreate and the up button,
        // so each one ends with the fade-out.
        super.finish();
        MeetExtActivity.setFadeOutAnimation(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showFragment();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so no menu item reaches the superclass handling.
        return true;
    }
}
