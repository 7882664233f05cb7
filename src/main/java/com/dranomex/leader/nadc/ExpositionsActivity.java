/*
 * Shows the user's expositions from a per-user local database in a list, split by a tab bar into
 * available and past expositions, filtered by a search box in the toolbar. onCreate builds the
 * views and calls setupRecyclerView, whose call to loadData creates the list adapter; the tab
 * listener, the search listener and the broadcast receiver all reuse that adapter. The receiver
 * listens to ServiceDranomexApi status broadcasts: it switches the progress/empty stub and reloads
 * the list when a sync command finishes. The receiver is registered in onResume and unregistered
 * in onPause, so broadcasts sent while the activity is paused are not seen here;
 * setEmptyStubIfNecessary() reads the service's saved state from shared preferences to catch up.
 */
package com.dranomex.leader.nadc;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.contracts.AppContract;
import com.dranomex.leader.nadc.dialogs.AddExpoMeetDialog;
import com.dranomex.leader.nadc.providers.Exposition;
import com.dranomex.leader.nadc.providers.ExpositionProvider;
import com.dranomex.leader.nadc.service.ServiceDranomexApi;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class ExpositionsActivity extends LocalizedActivity {
    /**
     * Intent extra key read by setBackButtonState; only a positive id turns on the toolbar up
     * arrow.
     */
    public static final String LAST_SELECTED_EXPO_ID = "last_selected_expo_id";
    private static final String LOG_TAG = "ExpositionsActivity";
    /**
     * Bundle key under which the current search query is kept across activity recreation.
     */
    public static final String SEARCH_TEXT_KEY = "search_text";
    private BroadcastReceiver mServiceBroadcastReceiver;
    private RecyclerView mExpositionsRecyclerView;
    private TextView mEmptyTextView;
    private View mEmptyView;
    private ProgressBar mProgressBar;
    MenuItem mSearchItem;
    MenuItem mSupportMenuItem;
    MenuItem mExitMenuItem;
    private ExpositionsRecycleViewAdapter mExpositionsRecycleViewAdapter;
    private SearchView mSearchView;
    /**
     * Exposition id taken from the launching intent (-1 when absent); it is passed back to
     * MainActivity as "exposition_id" on back or up.
     */
    private long mBackExpositionId;
    private String mSearchText;
    /**
     * Set in the list item click callback and read by the broadcast receiver after a
     * REFRESH_NEXT_EXPOSITIONS_ONLY finishes.
     */
    private long mLastClickedExpositionId;
    private DatabaseManager mDatabaseManager;
    private TabLayout mExpositionsTabLayout;
    /**
     * Holds the activation dialog so that an older one is dismissed before a new one is shown, and
     * again in onDestroy.
     */
    private AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen title depends on the app mode reported by AppContract.
        if(AppContract.isExpoForum()) {
            setTitle(getResources().getString(R.string.famtrip_activity_expositions_title));
        }else {
            setTitle(getResources().getString(R.string.activity_expositions_title));
        }

        setContentView(R.layout.activity_expositions);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        // Runs after setSupportActionBar, because it needs the action bar to show the up arrow.
        setBackButtonState(intent);

        if(savedInstanceState != null) {
            // Restores the query typed before recreation; it is applied to the adapter only when
            // the search view reports a text change.
            mSearchText = savedInstanceState.getString(SEARCH_TEXT_KEY, null);
        }

        mDatabaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());
        // The provider reads in the desired language and is captured by the tab listener below,
        // which reuses it for every tab switch.
        final ExpositionProvider expositionProvider = new ExpositionProvider(mDatabaseManager.getDb(), AuxManager.getInstance(this).getDesiredLanguage());

        mExpositionsRecyclerView = findViewById(R.id.expositionsRecyclerView);
        mEmptyView = findViewById(R.id.empty);
        mEmptyTextView = findViewById(R.id.emptyText);
        mProgressBar = findViewById(R.id.progressBar);

        mExpositionsTabLayout = findViewById(R.id.expositionsTabLayout);
        mExpositionsTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 shows available expositions and any other tab shows past ones, the
                // same rule loadData applies through isSelected().
                if (tab.getPosition() == 0) {
                    mExpositionsRecycleViewAdapter.reloadExpositions(expositionProvider.selectAvailableExpositions());
                } else {
                    mExpositionsRecycleViewAdapter.reloadExpositions(expositionProvider.selectPastExpositions());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // setupRecyclerView ends in loadData, which creates the adapter; the tab listener and the
        // item count check below need that adapter to exist.
        setupRecyclerView();

        mExpositionsTabLayout.getTabAt(0).select();

        // Built here but only registered in onResume, so it reacts only while the activity is in
        // the foreground.
        mServiceBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    final String commandName = intent.getStringExtra("COMMAND_NAME");
                    final int responseCode = intent.getIntExtra("STATUS", -1);
                    final String errorText = intent.getStringExtra("ERROR_TEXT");

                    // Broadcasts without a command name carry nothing to act on and are ignored.
                    if(commandName == null) {
                        return;
                    }

                    // STATUS_START and STATUS_RELOAD mean the command is still running; any other
                    // status, including -1 when STATUS is missing, counts as done.
                    final boolean inProgress = responseCode == ServiceDranomexApi.STATUS_START || responseCode == ServiceDranomexApi.STATUS_RELOAD;
                    setEmptyStubIfNecessary(commandName, inProgress);

                    final int command;

                    // The four known commands map to 0–3 and are all handled the same way below;
                    // any other name gets -1 and only the stub update above applies to it.
                    switch (commandName) {
                        case "GET_NEXT_EXPOSITIONS":
                            command = 1;
                            break;
                        case "SYNC_DATA":
                            command = 2;
                            break;
                        case "RELOAD_DATA":
                            command = 3;
                            break;
                        case "REFRESH_NEXT_EXPOSITIONS_ONLY":
                            command = 0;
                            break;
                        default:
                            command = -1;
                            break;
                    }

                    switch (command) {
                        case 0:
                        case 1:
                        case 2:
                        case 3: {
                            switch (responseCode) {
                                case ServiceDranomexApi.STATUS_FINISH: {
                                    // A finished command has written new data to the database, so
                                    // the list for the selected tab is reloaded.
                                    loadData(true);

                                    // After a refresh, the exposition tapped last is looked up
                                    // again to check whether it is now available.
                                    if (commandName.equalsIgnoreCase("REFRESH_NEXT_EXPOSITIONS_ONLY")) {
                                        try {
                                            ExpositionProvider expositionProvider = new ExpositionProvider(mDatabaseManager.getDb(), AuxManager.getInstance(ExpositionsActivity.this).getDesiredLanguage());

                                            // mLastClickedExpositionId is set when an exposition
                                            // is tapped, and keeps its default of 0 until then.
                                            // A null result throws and is caught just
                                            // below.
                                            Exposition exposition = expositionProvider.select(mLastClickedExpositionId);

                                            if (exposition.isAvailableAsForManager() || exposition.isAvailableAsForUser()) {
                                                // This break leaves the status switch, so no dialog
                                                // is shown when the exposition is available to the
                                                // manager or to the user.
                                                break;
                                            }

                                            // The exposition is still not available after the
                                            // refresh, so the user is told and offered the support
                                            // screen.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(ExpositionsActivity.this);
                                            builder.setMessage(R.string.registration_refresh_failure);
                                            builder.setNegativeButton(R.string.cancel, null);
                                            builder.setPositiveButton(R.string.main_menu_item_support, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent(ExpositionsActivity.this, SupportActivity.class);
                                                    startActivity(intent);
                                                }
                                            });
                                            builder.show();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                    break;
                                }
                                case ServiceDranomexApi.STATUS_ERROR:
                                    // Errors are shown as a long toast only when the service sent
                                    // a text.
                                    if (!TextUtils.isEmpty(errorText)) {
                                        Toast.makeText(ExpositionsActivity.this, errorText, Toast.LENGTH_LONG).show();
                                    }
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Without any expositions, offer to activate one
        if (mExpositionsRecycleViewAdapter.getItemCount() == 0) {
            showActivationDialog();
        }

        // Counts available expositions once, at creation: with zero or one the tab bar is hidden,
        // so the list stays on the available tab.
        final boolean isMultiTab = expositionProvider.selectAvailableExpositionsCount() > 1;
        mExpositionsTabLayout.setVisibility(isMultiTab ? View.VISIBLE : View.GONE);
    }

    private void showActivationDialog() {
        // Dismissing first keeps at most one activation dialog on screen.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
        // Only the second callback does anything here: it reloads the list so that a newly added
        // exposition appears; the other two are empty.
        mAlertDialog = AddExpoMeetDialog.showPromocodeDialog(this, new Runnable() {
            @Override
            public void run() {
            }
        }, new Runnable() {
            @Override
            public void run() {
                loadData(true);
            }
        }, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not simply finish this activity; it starts MainActivity with the stored id,
        // which may be -1 when none was passed.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("exposition_id", mBackExpositionId);
        startActivity(intent);
    }

    private void setBackButtonState(Intent intent) {
        if(intent != null) {
            // With the default of -1, or any id of 0 or less, the up arrow is left as it was.
            mBackExpositionId = intent.getLongExtra(LAST_SELECTED_EXPO_ID, -1);

            if (mBackExpositionId > 0) {
                ActionBar actionBar = getSupportActionBar();

                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent can bring a different back id, and the list is reloaded for the selected
        // tab.
        setBackButtonState(intent);
        loadData(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A null query is not written, so a restore reads back null through the default in
        // onCreate.
        if(mSearchText != null)
        {
            outState.putString(SEARCH_TEXT_KEY, mSearchText);
        }

        super.onSaveInstanceState(outState);
    }

    private void reloadData() {
        // Asks the service to reload all data; the service's progress and finish broadcasts reach
        // the receiver above under the name RELOAD_DATA.
        Intent intent = new Intent(this, ServiceDranomexApi.class);
        intent.putExtra("COMMAND_NAME", "RELOAD_DATA");
        startService(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_expositions, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        mSearchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) mSearchItem.getActionView();
        // Search starts collapsed to an icon and has no submit button, because filtering happens
        // on each text change.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setIconifiedByDefault(true);
        mSearchView.setSubmitButtonEnabled(false);

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change is stored for onSaveInstanceState, pushed to the adapter as a
                // filter, and the stub is refreshed so that an empty result shows the search
                // message.
                mSearchText = newText;
                mExpositionsRecycleViewAdapter.setSearchString(mSearchText);
                setEmptyStubIfNecessary();
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView itself.
                return false;
            }
        });

        mSupportMenuItem = menu.findItem(R.id.nav_support);
        mExitMenuItem = menu.findItem(R.id.nav_exit);

        // Both menu listeners return false, so the click still reaches onOptionsItemSelected
        // afterwards.
        mSupportMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intentSupportActivity = new Intent(ExpositionsActivity.this, SupportActivity.class);
                startActivity(intentSupportActivity);
                return false;
            }
        });

        mExitMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ExpositionsActivity.this);
                builder.setTitle(R.string.drawer_item_exit);
                builder.setMessage(R.string.logout_message);
                builder.setNegativeButton(R.string.no, null);
                // Logout runs only after the user confirms with the positive button; the negative
                // button just closes the dialog.
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout(ExpositionsActivity.this);
                    }
                });

                builder.show();
                    return false;
            }
        });

        return true;
    }

    private void setupRecyclerView()
    {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mExpositionsRecyclerView.setLayoutManager(layoutManager);

        // The activity can set up the list more than once, and this guard keeps the spacing
        // decoration from being added twice.
        if(mExpositionsRecyclerView.getItemDecorationCount() == 0) {
            mExpositionsRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    // The adapter position of this child; used below to decide whether it is the
                    // first row or the last one.
                    int position = parent.getChildAdapterPosition(view);

                    if(parent.getAdapter() == null) {
                        return;
                    }

                    int itemCount = parent.getAdapter().getItemCount();

                    final int topOffset = 8;
                    final int bottomOffset = 8;

                    // Offsets are given in dp and converted to pixels; at a density of 2.0, 8 dp
                    // becomes 16 px.
                    final int intTopOffset = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topOffset, getResources().getDisplayMetrics())).intValue();
                    final int intBottomOffset = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottomOffset, getResources().getDisplayMetrics())).intValue();

                    // Only the first row gets a top gap, 8 dp in Cemat mode and none otherwise.
                    if (position == 0) {
                        if(AppContract.isCematMode()){
                            outRect.top = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics())).intValue();
                        } else {
                            outRect.top = 0;
                        }
                    }

                    // Both offsets are 8 dp, so in practice every row, the last included, gets the
                    // same bottom gap.
                    if(position < itemCount - 1) {
                        outRect.bottom = intTopOffset;
                    } else {
                        outRect.bottom = intBottomOffset;
                    }

                    // Rows keep no horizontal inset, so they span the list's full width.
                    outRect.right = 0;
                    outRect.left = 0;
                }
            });
        }

        loadData(true);

    }

    private void loadData(boolean reload) {
        // Nothing happens until the user's database is open; in that case the adapter is not
        // created on this call.
        if (mDatabaseManager != null && mDatabaseManager.getDb() != null && mDatabaseManager.getDb().isOpen()) {
            ArrayList<Exposition> expositions;
            String languageName = AuxManager.getInstance(this).getDesiredLanguage();
            ExpositionProvider expositionProvider = new ExpositionProvider(mDatabaseManager.getDb(), languageName);

            // The query follows the selected tab, so reloads triggered by the service keep the tab
            // the user is on.
            if (mExpositionsTabLayout.getTabAt(0).isSelected()) {
                expositions = expositionProvider.selectAvailableExpositions();
            } else {
                expositions = expositionProvider.selectPastExpositions();
            }

            if (mExpositionsRecycleViewAdapter == null) {
                // Created on the first successful call only; later calls swap the data when reload
                // is true, and reload false leaves existing data untouched.
                mExpositionsRecycleViewAdapter = new ExpositionsRecycleViewAdapter(this, expositions, new ExpositionsRecycleViewAdapter.CallbackListener() {
                    @Override
                    public void onClick(Exposition exposition) {

                        // Remembered before leaving, so the refresh check in the receiver knows
                        // which exposition to look up.
                        mLastClickedExpositionId = exposition.getId();
                        Intent intent = new Intent(ExpositionsActivity.this, MainActivity.class);
                        intent.putExtra("exposition_id", exposition.getId());
                        startActivity(intent);
                    }
                });

                mExpositionsRecyclerView.setAdapter(mExpositionsRecycleViewAdapter);
            } else if(reload) {
                mExpositionsRecycleViewAdapter.reloadExpositions(expositions);
            }

            // Runs after each load so the empty or progress stub matches the new item count.
            setEmptyStubIfNecessary();
        }
    }

    private void setEmptyStubIfNecessary() {
        // The service's last command name and its in-progress flag are read from the default
        // shared preferences, which covers broadcasts missed while paused.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean inProgress = prefs.getBoolean("ServiceDranomexApi.inProgress", false);
        setEmptyStubIfNecessary(prefs.getString("COMMAND_NAME", null), inProgress);
    }

    private void setEmptyStubIfNecessary(String commandName, boolean inProgress) {
        // While in progress, only RELOAD_DATA, REFRESH_NEXT_EXPOSITIONS_ONLY and
        // GET_NEXT_EXPOSITIONS hide the list behind the progress stub; for SYNC_DATA or any other
        // name the views stay as they are.
        if (inProgress) {
            switch (commandName) {
                case "RELOAD_DATA":
                case "REFRESH_NEXT_EXPOSITIONS_ONLY":
                case "GET_NEXT_EXPOSITIONS": {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.VISIBLE);
                    mEmptyTextView.setText(R.string.text_empty_ip_progress);
                    mExpositionsRecyclerView.setVisibility(View.GONE);
                    // The menu may not be created yet when this runs from onCreate, hence the null
                    // checks on the search item.
                    if (mSearchItem != null) {
                        mSearchItem.setVisible(false);
                    }
                    break;
                }
            }
        }
        else
        {
            // Once nothing is in progress, the list and the search item are shown again, and the
            // stub is kept only when there is nothing to show.
            mProgressBar.setVisibility(View.GONE);
            mExpositionsRecyclerView.setVisibility(View.VISIBLE);
            if (mSearchItem != null) {
                mSearchItem.setVisible(true);
            }

            if (mExpositionsRecycleViewAdapter.getItemCount() == 0) {
                // An empty result with a query shows the search message; without a query it shows
                // the no-expositions message.
                if (!TextUtils.isEmpty(mSearchText)) {
                    mEmptyTextView.setText(R.string.text_empty_search);
                } else {
                    mEmptyTextView.setText(R.string.text_empty_expositions);
                }

                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The receiver is not exported, so only broadcasts from this app reach it; the stub is
        // refreshed right away in case the service changed state while paused.
        ContextCompat.registerReceiver(this, mServiceBroadcastReceiver, new IntentFilter("com.dranomex.leader.nadc.service.service-expodatapi-backbroadcast"), ContextCompat.RECEIVER_NOT_EXPORTED);
        setEmptyStubIfNecessary();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registration in onResume; both run on each pause/resume cycle.
        unregisterReceiver(mServiceBroadcastReceiver);

        try {
            // Leaving the screen collapses the search and clears it; the empty query reaches
            // onQueryTextChange, which resets mSearchText and the adapter filter.
            if (mSearchView != null && mSearchView.isShown()) {
                mSearchItem.collapseActionView();
                mSearchView.setQuery("", false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow behaves like back: it opens MainActivity with the stored exposition
        // id.
        if(id == android.R.id.home) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("exposition_id", mBackExpositionId);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }
}
