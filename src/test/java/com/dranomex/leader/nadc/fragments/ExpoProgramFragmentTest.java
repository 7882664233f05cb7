/*
 * Robolectric tests of the business programme screen for the seeded visitor: hall tabs, grouping
 * by hall and day, label filters, favourites with reminders, and tour sign-up. showProgramme asks
 * MainActivity to show a programme type and returns the fragment it placed. shownIds reads the
 * adapter's filtered items, so every check reflects the hall, day and label filters rather than
 * only the rows on screen. Results are checked in the local database, the alarm manager and the
 * stub's tables.
 */
package com.dranomex.leader.nadc.fragments;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.AppHarness;
import com.dranomex.leader.nadc.MainActivity;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.dialogs.ExpoTourDialog;
import com.dranomex.leader.nadc.providers.ExpoProgramItem;
import com.dranomex.leader.nadc.providers.ExpoProgramItemProvider;
import com.dranomex.leader.nadc.providers.Exposition;
import com.dranomex.leader.nadc.providers.ExpositionProvider;
import com.dranomex.leader.nadc.providers.FavProgramProvider;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DranomexHelper;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import backendstub.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExpoProgramFragmentTest {

    /**
     * Backend stub whose FAV_PROGR and CONFIRMS tables the tests read.
     */
    private BackendServer mServer;
    /**
     * Main screen; reassigned in the recreation test so the helpers use the new controller's
     * activity.
     */
    private MainActivity mActivity;

    @Before
    public void setUp() throws IOException {
        mServer = AppHarness.start();
        mActivity = ProgrammeHarness.signInVisitor();
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /**
     * Type 0 lists the regular programme with items 301 and 302; type 1 lists the tour used by the
     * tour tests.
     */
    private ExpoProgramFragment showProgramme(int typeId) {
        mActivity.showBusinessProgram(typeId);
        return (ExpoProgramFragment) ProgrammeHarness.currentFragment(mActivity);
    }

    private static RecyclerView list(ExpoProgramFragment fragment) {
        return fragment.getView().findViewById(R.id.recyclerView);
    }

    /**
     * Reads the adapter's filtered list, so the returned ids already reflect the selected hall
     * tab, day and saved labels.
     */
    private static List<Long> shownIds(ExpoProgramFragment fragment) {
        return ((ExpoProgramItemAdapter) list(fragment).getAdapter()).getFilteredProgramItems().stream()
                .map(ExpoProgramItem::getId).collect(Collectors.toList());
    }

    private static TabLayout halls(ExpoProgramFragment fragment) {
        return fragment.getView().findViewById(R.id.hallTabLayout);
    }

    /**
     * Job 21: the programme shows the items of the hall picked in the hall tabs.
     */
    @Test
    public void programmeIsBrowsedByHall() {
        ExpoProgramFragment fragment = showProgramme(0);

        assertEquals(View.VISIBLE, halls(fragment).getVisibility());
        // The first hall tab shows item 301; selecting the second tab switches the list to 302.
        assertEquals(List.of(301L), shownIds(fragment));
        halls(fragment).getTabAt(1).select();
        assertEquals(List.of(302L), shownIds(fragment));

        // An exposition without menu settings still lists its programme.
        ExpositionProvider expositions = new ExpositionProvider(ProgrammeHarness.database().getDb(), "en");
        Exposition exposition = expositions.select(1);
        // An empty string stands for an exposition without menu settings.
        exposition.setMenuParams("");
        expositions.update(exposition);
        // The fragment is rebuilt so it reads the updated exposition.
        fragment = showProgramme(0);
        assertNotNull(list(fragment).getAdapter());
        assertEquals(List.of(301L), shownIds(fragment));
    }

    /**
     * Halls sort by their leading &lt;span&gt;N&lt;/span&gt;, a hall held on two days has one tab, and
     * the adapter's day narrows the hall's items to that day.
     */
    @Test
    public void programmeIsGroupedByHallAndDay() {
        ExpoProgramItemProvider provider = new ExpoProgramItemProvider(ProgrammeHarness.database().getDb(), "en");
        // Item 301 is reused as a template and saved twice under new ids.
        ExpoProgramItem item = provider.selectByExpoProgramId(1, 301);
        for (int day = 0; day < 2; day++) {
            item.setId(305 + day);
            // 86400000 ms is one day. Day 0 keeps the original times as item 305, and day 1 moves
            // them 24 hours later as item 306.
            item.setDateStart(item.getDateStart() + day * 86400000L);
            item.setDateEnd(item.getDateEnd() + day * 86400000L);
            // The span prefix sorts this hall first; the tab shows the name without it.
            item.setHallName("<span>1</span>Hall 3");
            item.setHallEnName("<span>1</span>Hall 3");
            provider.insertOrReplace(item);
        }
        ExpoProgramFragment fragment = showProgramme(0);

        // Three tabs: the two seeded halls plus one tab for Hall 3, even though it is held on two
        // days.
        assertEquals(3, halls(fragment).getTabCount());
        assertEquals("Hall 3", halls(fragment).getTabAt(0).getText().toString());
        assertEquals(List.of(305L, 306L), shownIds(fragment));
        ExpoProgramItemAdapter adapter = (ExpoProgramItemAdapter) list(fragment).getAdapter();
        // After the loop, item still holds the day-1 times, so the start of its local day narrows
        // the list to 306.
        adapter.setSelectedDayTimestamp(DranomexHelper.getStartOfDay(item.getLocalDateStart()).getTime());
        assertEquals(List.of(306L), shownIds(fragment));
    }

    /**
     * Saved labels narrow the programme, and an item with two of them is listed once.
     */
    @Test
    public void labelsFilterTheProgramme() {
        // Labels are stored as a comma-separated list. One label keeps only 302; two labels both
        // matching 301 still list it once.
        AuxManager.getInstance(mActivity).saveLabels("медицина");
        assertEquals(List.of(302L), shownIds(showProgramme(0)));

        AuxManager.getInstance(mActivity).saveLabels("технологии,инвестиции");
        assertEquals(List.of(301L), shownIds(showProgramme(0)));
    }

    /**
     * Job 22: a starred item is stored, sent with upd_fav_program, and reminded ten minutes before
     * it starts.
     */
    @Test
    public void favouriteIsSentAndReminded() {
        ExpoProgramFragment fragment = showProgramme(0);
        // The second hall tab is selected so that row 0 is item 302.
        halls(fragment).getTabAt(1).select();
        ((ExpoProgramItemViewHolder) ProgrammeHarness.holderAt(list(fragment), 0)).mCheckBox.performClick();

        assertTrue(new FavProgramProvider(ProgrammeHarness.database().getDb(), "en").getSelectedExpoProgramIdsByExpoId(1).contains(302L));
        // The upload is run until FAV_PROGR has a row for 302 with trash 0.
        ProgrammeHarness.upload(() -> mServer.rows("FAV_PROGR").stream().anyMatch(
                row -> row.get("program_id").getAsLong() == 302 && row.get("trash").getAsLong() == 0));
        ExpoProgramItem item = ((ExpoProgramItemAdapter) list(fragment).getAdapter()).getFilteredProgramItems().get(0);
        AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        // 10 * 60 * 1000 = 600000 ms, so the alarm fires ten minutes before the item starts.
        assertEquals(item.getDateStart() - 10 * 60 * 1000, shadowOf(alarmManager).getNextScheduledAlarm().triggerAtTime);
    }

    /**
     * Job 26: a tour shows whether places are left; signing up is confirmed by the server and stars
     * the tour.
     */
    @Test
    public void tourIsSignedUpFor() {
        ExpoProgramFragment fragment = showProgramme(1);
        // Opening the tour dialog involves asynchronous work, so the test polls for the dialog
        // fragment.
        ProgrammeHarness.holderAt(list(fragment), 0).itemView.performClick();
        AppHarness.waitFor(() -> mActivity.getSupportFragmentManager().findFragmentByTag("ExpoTourDialog") != null);
        ExpoTourDialog tourDialog = (ExpoTourDialog) mActivity.getSupportFragmentManager().findFragmentByTag("ExpoTourDialog");
        Button confirmButton = tourDialog.getDialog().findViewById(R.id.confirmButton);
        // The confirm button is shown only after the dialog has loaded.
        AppHarness.waitFor(() -> confirmButton.getVisibility() == View.VISIBLE);

        confirmButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog closes once sign-up completes.
        AppHarness.waitFor(() -> !tourDialog.isAdded());

        assertTrue(mServer.rows("CONFIRMS").stream().anyMatch(row -> row.get("program_id").getAsLong() == 303));
        // Signing up also stars the tour in the local favourites.
        assertTrue(new FavProgramProvider(ProgrammeHarness.database().getDb(), "en").getSelectedExpoProgramIdsByExpoId(1).contains(303L));
    }

    /**
     * A tour dialog that is open while the screen is recreated, as on a rotation, closes instead
     * of crashing the app.
     */
    @Test
    public void tourDialogClosesWhenTheScreenIsRecreated() {
        // A controller is kept so the activity can be recreated later. mActivity is reassigned so
        // showProgramme uses this instance.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, mActivity.getIntent()).setup();
        mActivity = controller.get();
        ExpoProgramFragment fragment = showProgramme(1);
        ProgrammeHarness.holderAt(list(fragment), 0).itemView.performClick();
        AppHarness.waitFor(() -> mActivity.getSupportFragmentManager().findFragmentByTag("ExpoTourDialog") != null);

        // recreate destroys and rebuilds the activity; the idle lets restored fragments finish
        // their work before the check.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("ExpoTourDialog"));
    }
}
