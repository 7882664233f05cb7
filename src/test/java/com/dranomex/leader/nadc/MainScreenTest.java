/*
 * Robolectric tests of a signed-in visitor's home flow: the expositions list with search and
 * picture loading, every main menu and bottom bar entry, promo code activation, the support form,
 * help entries and a full data reload. Each test starts the harness, keeping the returned
 * BackendServer so it can read the rows the app sent. It also signs in and keeps the returned
 * intent to launch MainActivity. Work handed to ServiceDranomexApi runs only on request through
 * runStartedService, which waits for that command's finish broadcast, so database and server
 * checks always follow a finished command.
 */
package com.dranomex.leader.nadc;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.dranomex.leader.nadc.fragments.ExhibitorsFragment;
import com.dranomex.leader.nadc.fragments.ExpoProgramFragment;
import com.dranomex.leader.nadc.fragments.FavoritesFragment;
import com.dranomex.leader.nadc.fragments.MainMenuFragment;
import com.dranomex.leader.nadc.fragments.MainMenuItemsAdapter;
import com.dranomex.leader.nadc.menu.MainMenuItem;
import com.dranomex.leader.nadc.menu.MainMenuItemType;
import com.dranomex.leader.nadc.providers.ExhibitorProvider;
import com.dranomex.leader.nadc.providers.ExpoProgramItemProvider;
import com.dranomex.leader.nadc.providers.Exposition;
import com.dranomex.leader.nadc.providers.ExpositionProvider;
import com.dranomex.leader.nadc.service.ServiceDranomexApi;
import com.dranomex.leader.nadc.userProfile.UserProfile;
import com.dranomex.leader.nadc.utils.DatabaseManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import backendstub.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private BackendServer mServer;
    private Application mApp;
    private Intent mHome;

    @Before
    public void setUp() throws Exception {
        mServer = AppHarness.start();
        mApp = RuntimeEnvironment.getApplication();
        mHome = AppHarness.signIn("visitor@company.example", "visitor1");
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /**
     * The manager is resolved on each call from the current user's guid, so it follows whoever is
     * signed in at that moment.
     */
    private DatabaseManager db() {
        return DatabaseManager.getInstance(mApp, UserProfile.getInstance().getUserGuid());
    }

    /**
     * Runs the service the way Android would for the last start request with this command, and
     * waits for its finish broadcast.
     */
    private void runStartedService(String command) {
        // A one-element array lets the anonymous receiver set a flag, because inner classes and
        // lambdas can only capture effectively final locals.
        final boolean[] finished = {false};
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent broadcast) {
                // Only a broadcast with this same command name and STATUS_FINISH counts. Other
                // commands and in-between statuses leave the flag as it was, and |= keeps it true
                // once set.
                finished[0] |= command.equals(broadcast.getStringExtra(ServiceDranomexApi.COMMAND_NAME))
                        && broadcast.getIntExtra(ServiceDranomexApi.PARAM_STATUS, 0) == ServiceDranomexApi.STATUS_FINISH;
            }
        };
        // The receiver is registered before the service runs, so the finish broadcast can't arrive
        // before anyone listens. It is not exported because only the app's own broadcasts matter.
        ContextCompat.registerReceiver(mApp, receiver, new IntentFilter(ServiceDranomexApi.BROADCAST_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
        AppHarness.runStartedService(command);
        AppHarness.waitFor(() -> finished[0]);
        // The receiver is removed after the wait, so receivers from earlier calls don't pile up on
        // the application.
        mApp.unregisterReceiver(receiver);
    }

    private static Fragment shown(MainActivity activity) {
        // Idling the main looper first lets pending fragment transactions commit. Without it,
        // findFragmentById could return the fragment shown before the last navigation.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerFrameLayout);
    }

    private static String messageOf(Dialog dialog) {
        // Reads an alert's body through the platform's message view id.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void pickingAnExpositionOpensItsHomeScreen() {
        ExpositionsActivity list = Robolectric.buildActivity(ExpositionsActivity.class).setup().get();
        RecyclerView recyclerView = list.findViewById(R.id.expositionsRecyclerView);
        // Robolectric doesn't size the list by itself. Measuring and laying it out by hand at 1000
        // by 2000 makes it bind rows that getChildAt can return.
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 1000, 2000);
        assertEquals("Industry Week", ((TextView) recyclerView.getChildAt(0).findViewById(R.id.nameTextView)).getText().toString());
        // The row loads the exposition's picture from the stand-in by its stored URL
        ImageView picture = recyclerView.getChildAt(0).findViewById(R.id.imageView);
        // Glide keeps its request on the ImageView, and the request's text names the model it
        // loads. That model must be the server's base URL plus /files/a.png.
        assertTrue(new DrawableImageViewTarget(picture).getRequest().toString().contains("[model=" + mServer.baseUrl() + "/files/a.png,"));
        // A search that matches nothing says so; clearing it brings the list back
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SearchView searchView = (SearchView) ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // Passing false only filters the list without submitting. "textile" matches no exposition,
        // so the adapter drops to zero and the empty-search text is set.
        searchView.setQuery("textile", false);
        assertEquals(0, recyclerView.getAdapter().getItemCount());
        assertEquals(list.getString(R.string.text_empty_search), ((TextView) list.findViewById(R.id.emptyText)).getText().toString());
        // The lowercase "week" still finds "Industry Week", and the list holds one item again.
        searchView.setQuery("week", false);
        assertEquals(1, recyclerView.getAdapter().getItemCount());
        // The rows are laid out again because filtering replaced them, and the click needs a child
        // bound to the filtered data.
        recyclerView.layout(0, 0, 1000, 2000);
        recyclerView.getChildAt(0).performClick();

        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The intent the row click started is fed to a new MainActivity, which must load
        // exposition 1 and open on the main menu.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(1L, home.mExposition.getId());
        assertTrue(shown(home) instanceof MainMenuFragment);
    }

    /**
     * What a tap opened: a started activity (or the action of an implicit intent), a dialog
     * fragment, an alert's title, the fragment now shown, or the command sent to the service.
     */
    private String opened(MainActivity home, MainMenuFragment menu, Dialog dialogBefore) {
        // This is read first because shown() idles the looper, which flushes the starts and
        // transactions the tap queued.
        Fragment fragment = shown(home);
        Intent started = shadowOf(home).getNextStartedActivity();
        // Explicit starts report the short class name, such as .TicketActivity. Implicit ones with
        // no component report their action instead.
        if (started != null) {
            return started.getComponent() != null ? started.getComponent().getShortClassName() : started.getAction();
        }
        // Dialog fragments can sit on the activity's manager or on the menu's child manager, so
        // both are gathered into a new list that can be added to.
        ArrayList<Fragment> dialogs = new ArrayList<>(home.getSupportFragmentManager().getFragments());
        // getChildFragmentManager throws for a fragment that isn't attached, so the menu is
        // checked first.
        if (menu.isAdded()) {
            dialogs.addAll(menu.getChildFragmentManager().getFragments());
        }
        for (Fragment f : dialogs) {
            // The first dialog fragment found is dismissed and reported by its class name, so the
            // next item starts with nothing covering the menu.
            if (f instanceof DialogFragment) {
                ((DialogFragment) f).dismissAllowingStateLoss();
                return f.getClass().getSimpleName();
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog keeps returning the last dialog ever shown. It counts only if it differs
        // from the one captured before the tap and is still showing.
        if (dialog != dialogBefore && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Alerts are reported by their title, for example "alert Log out", and closed before
            // the next item.
            return "alert " + ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText();
        }
        // A different fragment in the container means the tap navigated within the activity.
        if (fragment != menu) {
            return fragment.getClass().getSimpleName();
        }
        // Otherwise the tap could only have queued service work, reported by its command name such
        // as RELOAD_DATA, or "nothing" if no start is pending.
        Intent service = shadowOf(mApp).getNextStartedService();
        return service == null ? "nothing" : service.getStringExtra(ServiceDranomexApi.COMMAND_NAME);
    }

    @Test
    public void eachMenuItemAndBottomBarItemOpensItsScreen() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, mHome).setup().get();
        MainMenuFragment menu = (MainMenuFragment) shown(home);
        // The first start shows the exposition's instruction slides over the menu
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("instructionDialogFragment")).dismiss();
        // Drains every queued service start, so opened() later sees only a start that a menu tap
        // caused.
        while (shadowOf(mApp).getNextStartedService() != null) {
            // the sync that every return to the screen asks for
        }
        MainMenuItemsAdapter adapter = (MainMenuItemsAdapter) ((RecyclerView) menu.getView().findViewById(R.id.menuRecyclerView)).getAdapter();
        StringBuilder opened = new StringBuilder();
        // Entries that aren't MainMenuItem have no type to click and are skipped.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof MainMenuItem) {
                // The menu is fetched again on each pass because showMenuFragment may have put a
                // new instance in the container.
                menu = (MainMenuFragment) shown(home);
                // The latest dialog is captured before the tap so opened() can tell a dialog this
                // tap raised from an older one.
                Dialog before = ShadowDialog.getLatestDialog();
                MainMenuItemType type = ((MainMenuItem) adapter.getItem(i)).getMainMenuItemType();
                // Calling processMenuItemClick directly skips the row views, so items outside the
                // laid-out area are covered too.
                menu.processMenuItemClick(type);
                opened.append(type).append(": ").append(opened(home, menu, before)).append("\n");
                // Returns to the menu after each item, so every item is tapped from the same
                // screen.
                home.showMenuFragment(true);
            }
        }
        // The expected text has one line per item in adapter order. It therefore also fixes which
        // items the exposition has and their order.
        assertEquals("PAGEEXPO: ExpositionFragment\nTICKET: .TicketActivity\nSCHEME: .MapActivity\n"
                + "DIRECTIONS: .MapActivity\nEXHIBITORS: ExhibitorsFragment\nPROGRAMS: ExpoProgramFragment\n"
                + "PROGRAMS_1: ExpoProgramFragment\nSPEAKERS: SpeakersFragment\nVISITORS: VisitorsFragment\n"
                + "FAVORITES: FavoritesFragment\nNEWS: .NewsActivity\nEXPO_GALLERY: ExpoGalleryFragment\n"
                + "BROADCASTS: android.intent.action.VIEW\nCHATMSG: ChatMsgListDialogFragment\nSURVEYS: SurveysFragment\n"
                + "PAGEINFO: AdditionalInfoFragment\nPAGECONTACTS: OrgContactsFragment\nCHANGELANG: alert Language\n"
                + "ACTIVATION: alert Activation code\nPROFILE: .userProfile.UserProfileEditorActivity\nRELOAD: RELOAD_DATA\n"
                + "FAQ: .HelpActivity\nEDUCATION: InstructionDialogFragment\nSUPPORT: .SupportActivity\nEXIT: alert Log out\n",
                opened.toString());

        // The bottom bar holds the exposition's BOTTOMMENU items; a tap shows the item's screen,
        // and so does a screen of its own that returns an item
        BottomNavigationView bottomBar = home.findViewById(R.id.bottomNavigationView);
        // Positions 0, 1, 2 and 4 are tapped directly below, and position 3 is reached through an
        // activity result.
        assertEquals(5, bottomBar.getMenu().size());
        home.setBottomMenuItem(0);
        assertTrue(shown(home) instanceof ExhibitorsFragment);
        home.setBottomMenuItem(1);
        assertTrue(shown(home) instanceof ExpoProgramFragment);
        home.setBottomMenuItem(2);
        // Position 2 starts MeetExtActivity with create_new_meet set instead of showing a
        // fragment.
        Intent scan = shadowOf(home).getNextStartedActivity();
        assertEquals(MeetExtActivity.class.getName(), scan.getComponent().getClassName());
        assertTrue(scan.getBooleanExtra("create_new_meet", false));
        home.setBottomMenuItem(4);
        assertTrue(shown(home) instanceof MainMenuFragment);
        // The map screen started from home answers with RESULT_OK and bottom_item_id 3. Home must
        // then show favourites and select item 3 in the bar.
        home.showMapFragment(true);
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("bottom_item_id", 3));
        assertTrue(shown(home) instanceof FavoritesFragment);
        assertEquals(3, bottomBar.getSelectedItemId());
    }

    /**
     * Types the code into the latest alert's editText, presses its positive button and returns the
     * next AlertDialog to appear. It requires the activation dialog to be the latest dialog when
     * called.
     */
    private static Dialog enterPromocode(String code) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait needs both checks. The code dialog stays the latest until the reply is shown,
        // and a dialog that isn't an AlertDialog must not end the wait.
        AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != dialog);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aPromoCodeUnlocksAnExpositionAndAWrongOneShowsTheServersMessage() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, mHome).setup().get();
        MainMenuFragment menu = (MainMenuFragment) shown(home);
        // The provider reads the signed-in user's database in English. It is created once and
        // queried again after the refresh.
        ExpositionProvider expositionProvider = new ExpositionProvider(db().getDb(), "en");

        menu.processMenuItemClick(MainMenuItemType.ACTIVATION);
        Dialog message = enterPromocode("NOPE");
        assertEquals("Unknown promo code", messageOf(message));
        message.dismiss();
        // A rejected code leaves only one exposition available.
        assertEquals(1, expositionProvider.selectAvailableExpositions().size());

        menu.processMenuItemClick(MainMenuItemType.ACTIVATION);
        message = enterPromocode("EXPO2GO");
        assertEquals(home.getString(R.string.promocode_activated), messageOf(message));
        // Activation queued a refresh. Running it brings in the newly unlocked exposition, so the
        // same provider now returns two.
        runStartedService("REFRESH_NEXT_EXPOSITIONS_ONLY");
        ArrayList<Exposition> available = expositionProvider.selectAvailableExpositions();
        assertEquals(2, available.size());
        // Its exhibitors and programme come with the refresh, though older than the app's datestart
        assertTrue(new ExhibitorProvider(db().getDb(), "en").hasExhibitors(2));
        assertTrue(new ExpoProgramItemProvider(db().getDb(), "en").hasAnyExpoProgramItems(2));
        // Closing the message opens the list, where the unlocked exposition is now
        message.dismiss();
        // Idling lets the dismiss handling run and start the expositions list.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(ExpositionsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSupportMessageReachesTheServer() {
        // The exposition id extra selects whose hotline and links the screen shows.
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class,
                new Intent(mApp, SupportActivity.class).putExtra(MainMenuFragment.EXPOSITION_ID_BUNDLE_KEY, 1L)).setup().get();
        // The exposition's hotline and its visitors' chat link
        assertEquals("+7 495 000-00-00", ((TextView) support.findViewById(R.id.phoneTextView)).getText().toString());
        assertEquals("https://t.me/expo_example", ((TextView) ((LinearLayout) support.findViewById(R.id.linearLayout)).getChildAt(0)).getText().toString());

        ((EditText) support.findViewById(R.id.editText)).setText("Where is hall 2?");
        // Confirming closes the screen, but the text only reaches the server when the UPLOAD_DATA
        // command runs. The server rows are therefore read after runStartedService.
        support.findViewById(R.id.confirmButton).performClick();
        assertTrue(support.isFinishing());
        runStartedService("UPLOAD_DATA");
        // The first MESSAGES row on the server must carry the typed text in its msg field.
        assertEquals("Where is hall 2?", mServer.rows("MESSAGES").get(0).get("msg").getAsString());
    }

    @Test
    public void helpListsTheEntriesOfItsType() {
        // The help entries are filtered by the type passed in TYPE_ID_BUNDLE_KEY.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
                new Intent(mApp, HelpActivity.class).putExtra(HelpActivity.TYPE_ID_BUNDLE_KEY, 2)).setup().get();
        LinearLayout list = help.findViewById(R.id.linearLayout);
        // The hidden "no entries" text, then the one entry for exhibitor managers
        assertEquals(2, list.getChildCount());
        assertEquals("How do I add a meeting?", ((TextView) list.getChildAt(1).findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("Scan the visitor's badge.", ((TextView) list.getChildAt(1).findViewById(R.id.descriptionTextView)).getText().toString());
    }

    @Test
    public void reloadRefillsTheData() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, mHome).setup().get();
        // The rows are counted before deletion so the reload can be checked to restore exactly
        // that many.
        long exhibitors = DatabaseUtils.queryNumEntries(db().getDb(), "Exhibitors");
        assertTrue(exhibitors > 0);
        // The table is emptied only in the local database while the server keeps its data. Getting
        // the same count back shows that RELOAD_DATA fetched everything again.
        db().getDb().delete("Exhibitors", null, null);
        ((MainMenuFragment) shown(home)).processMenuItemClick(MainMenuItemType.RELOAD);
        runStartedService("RELOAD_DATA");
        assertEquals(exhibitors, DatabaseUtils.queryNumEntries(db().getDb(), "Exhibitors"));
        // After the reload, home stays on the main menu.
        assertTrue(shown(home) instanceof MainMenuFragment);
    }
}
