/*
 * Base for secondary screens that show the bottom navigation bar but leave the actual navigation
 * to the activity that started them. setupBottomNavBar stores the exposition, builds the menu
 * items through MainActivity and wires the centre button. After that, tapping another item,
 * tapping the current item again or pressing the button sets an OK result and finishes. The result
 * carries either the tapped item id or a create flag. In demo mode some item types are refused
 * with an alert instead.
 */
package com.dranomex.leader.nadc;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.dranomex.leader.nadc.menu.MainMenuItem;
import com.dranomex.leader.nadc.menu.MainMenuItemType;
import com.dranomex.leader.nadc.providers.Exposition;
import com.dranomex.leader.nadc.ui.GradientImageButton;
import com.dranomex.leader.nadc.utils.DatabaseManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;

public class BottomNavBarActivity extends LocalizedActivity
        implements NavigationBarView.OnItemSelectedListener, NavigationBarView.OnItemReselectedListener {

    int lastSelectedMenuItemId = -1;
    /**
     * Set by setupBottomNavBar; while it is null, isBlockedInDemoMode never blocks anything.
     */
    protected Exposition mExposition;

    /**
     * In demo mode these item types are blocked: the not-authorized alert shows and true is
     * returned.
     */
    protected boolean isBlockedInDemoMode(MenuItem item) {
        // Applies only when an exposition is set and the user profile reports demo mode for it;
        // the menu item is looked up by its item id in the exposition's bottom menu settings.
        if (mExposition != null && mUserProfile.isDemoMode(mExposition)) {
            MainMenuItem mainMenuItem = mExposition.getInterfaceSettings(this).getBottomMenuItems().get(item.getItemId());
            // Types not listed here fall through to return false, so those items are handled
            // normally.
            switch (mainMenuItem.getMainMenuItemType()) {
                case VISITORS:
                case SCAN:
                case FAVORITES:
                case PROFILE:
                case MATCHMAKING:
                    showNotAuthorizedAlert();
                    return true;
            }
        }
        return false;
    }

    /**
     * Called when an item in the bottom navigation menu is selected. Closes current activity, opens/refreshes fragment of
     * tapped menu item on the main activity
     **/
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returning false keeps the tapped item unselected and this activity stays open.
        if (isBlockedInDemoMode(item)) {
            return false;
        }

        // Only a change of tab finishes the activity and reports the id under "bottom_item_id"; if
        // the tapped id already equals the selected id, nothing is returned and true simply keeps
        // the selection.
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavigationView);
        if (bottomNavigationView != null && bottomNavigationView.getSelectedItemId() != item.getItemId()) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("bottom_item_id", item.getItemId());
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
        return true;
    }

    /**
     * Called when tapped on already active menu item. Closes the current activity, and opens/refreshes the current
     * fragment on the main activity (like when an item is selected)
     **/
    @Override
    public void onNavigationItemReselected(@NonNull MenuItem item) {
        // Unlike selection, reselecting always reports the id and finishes, as long as the layout
        // contains the bar.
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavigationView);
        if (bottomNavigationView != null) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("bottom_item_id", item.getItemId());
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    /**
     * Does nothing when the layout has no bottom navigation bar.
     */
    public void setSelectedBottomMenuItemId(int itemId) {
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavigationView);
        if (bottomNavigationView != null) bottomNavigationView.setSelectedItemId(itemId);
    }

    protected void setupBottomNavBar(Exposition exposition,
                                     DatabaseManager databaseManager,
                                     BottomNavigationView bottomNavigationView,
                                     FloatingActionButton mFloatingActionButton,
                                     @IdRes Integer currentSelectedItemId,
                                     MainMenuItemType prevMainMenuItemType) {
        // Stored first so that later taps can run the demo-mode check against this exposition.
        mExposition = exposition;
        final GradientImageButton fabImageButton = findViewById(R.id.fabImageButton);

        fabImageButton.setDisabled(exposition.getInterfaceSettings(this));

        // This activity is passed as the context and as both the selection and the reselection
        // listener, so taps on the bar reach the two handlers above.
        MainActivity.setupBottomNavigationItems(fabImageButton,
                exposition,
                databaseManager,
                BottomNavBarActivity.this,
                bottomNavigationView,
                BottomNavBarActivity.this,
                BottomNavBarActivity.this,
                prevMainMenuItemType);

        // A null id keeps whatever selection the setup left; otherwise the Integer is unboxed and
        // the selection is changed only when it differs.
        if (currentSelectedItemId != null && currentSelectedItemId != bottomNavigationView.getSelectedItemId()) {
            bottomNavigationView.setSelectedItemId(currentSelectedItemId);
        }

        // The button opens nothing here: it returns "create_new_meet" as true with RESULT_OK and
        // finishes, leaving the caller to act.
        fabImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("create_new_meet", true);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });
    }
}
