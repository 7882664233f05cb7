/*
 * Shows one visitor's details. onCreate reads a user id from the intent, loads the matching
 * visitor from the current user's database, titles the toolbar with the visitor's name and puts a
 * VisitorDetailsFragment for that visitor into the container. The activity also acts as the
 * ExpositionFragment.MainFragmentInterface host. Only getUserGUID and getCurrentUserId return real
 * data, from the inherited mUserProfile, while the other members do nothing or return null or
 * false. The toolbar, navigation icon and home item all end in finish, which adds a fade-out
 * transition.
 */
package com.dranomex.leader.nadc;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.dranomex.leader.nadc.fragments.ExpositionFragment;
import com.dranomex.leader.nadc.fragments.VisitorDetailsFragment;
import com.dranomex.leader.nadc.menu.InterfaceSettings;
import com.dranomex.leader.nadc.menu.MainMenuItemType;
import com.dranomex.leader.nadc.providers.Directory;
import com.dranomex.leader.nadc.providers.Visitor;
import com.dranomex.leader.nadc.providers.VisitorProvider;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;

import java.util.ArrayList;

public class VisitorDetailsActivity extends LocalizedActivity implements ExpositionFragment.MainFragmentInterface {
    public static final String USER_ID_JSON_KEY = "user_id";
    private static final String LOG_TAG = VisitorDetailsActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOnClickListener(new View.OnClickListener() {  @Override public void onClick(View view) {   onBackPressed();  } });
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // -1 is kept when the extra is missing. The visitor is found by user id, but the fragment
        // receives the visitor's own id from getId.
        long userId = -1;
        if (getIntent()!=null) {
            userId = getIntent().getLongExtra(USER_ID_JSON_KEY, -1);
        }
        DatabaseManager databaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());
        VisitorProvider visitorProvider = new VisitorProvider(databaseManager.getDb(), AuxManager.getInstance(this).getDesiredLanguage());
        Visitor visitor = visitorProvider.selectByUserId(userId);
        // With no visitor the screen stays open with an empty container and no visitor title.
        if(visitor==null)return;
        try {
            getSupportActionBar().setTitle(visitor.getFullName());
            toolbar.setTitle(visitor.getFullName());
            FrameLayout fragmentContainerFrameLayout = findViewById(R.id.fragmentContainerFrameLayout);
            VisitorDetailsFragment visitorDetailsFragment = VisitorDetailsFragment.newInstance(visitor.getId());
            MeetExtActivity.replaceFragment(getSupportFragmentManager(), fragmentContainerFrameLayout, visitorDetailsFragment, false);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
        }

        return true;
    }

    /**
     * MeetExtActivity.setFadeOutAnimation runs right after super.finish, so the transition applies
     * to this closing. Callers include the navigation icon, the home item and both user getters
     * when no profile exists.
     */
    @Override
    public void finish() {
        super.finish();
        MeetExtActivity.setFadeOutAnimation(this);
    }

    /**
     * This and the interface members below that carry no data here do nothing (search, sync,
     * bottom menu) or return null (search string, username, categories, settings) or false (demo
     * mode).
     */
    @Override
    public void setVisitorSearchString(String visitorSearchString) {

    }

    @Override
    public String getVisitorSearchString() {
        return null;
    }

    @Override
    public void setSyncOnResume(boolean syncOnResume) {
    }

    @Override
    public boolean isDemoMode() {
        return false;
    }

    @Override
    public String getUserGUID() {
        // Without a profile the activity closes and "" is still returned to the caller;
        // getCurrentUserId does the same with -1.
        if(mUserProfile==null){
            finish();
            return "";
        }
        return mUserProfile.getUserGuid();
    }

    @Override
    public long getCurrentUserId() {
        if(mUserProfile==null){
            finish();
            return -1;
        }
        return mUserProfile.getId();
    }

    @Override
    public String getCurrentUsername() {
        return null;
    }


    @Override
    public ArrayList<Directory> getVisitorCategories() {
        return null;
    }

    @Override
    public InterfaceSettings getInterfaceSettings() {
        return null;
    }

    @Override
    public void selectBottomMenuItem(MainMenuItemType bottomMenuItemType) {

    }

    @Override
    public void setSearchVisibility(boolean searchVisibility) {

    }
}
