/*
 * Checks the sales reps list end to end. A visitor record marked as a sales rep is written
 * straight into the signed-in user's local database, the list is shown, and tapping its row must
 * open the matchmaking list for that rep in sales reps mode. AppHarness starts and stops the
 * backend around each test.
 */
package com.dranomex.leader.nadc.fragments;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.AppHarness;
import com.dranomex.leader.nadc.MainActivity;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.providers.Visitor;
import com.dranomex.leader.nadc.providers.VisitorProvider;
import com.dranomex.leader.nadc.utils.DatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SalesRepsListFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.start();
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    @Test
    public void aSalesRepOpensTheirMeetingSlots() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                AppHarness.signIn("visitor@company.example", "visitor1")).setup().get();
        // The record goes into the local provider rather than coming from the server, so the list
        // shows exactly this row. User id 1002 is what the opened fragment must receive as
        // staffId.
        Visitor salesRep = new Visitor("RU", 2101);
        salesRep.setUserId(1002);
        salesRep.setExpositionId(1);
        salesRep.setVisitorStatusId(VisitorProvider.VISITOR_STATUS_ID_SALES_REPS);
        salesRep.setCountry("Казахстан");
        salesRep.activate();
        new VisitorProvider(DatabaseManager.getInstance(activity, activity.getUserGUID()).getDb(), "ru").insertOrReplace(salesRep);

        activity.showSalesRepsListFragment();
        // Idling lets the fragment transaction run before any view is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Measuring with 0 for both specs is an unspecified size; the layout call after it is what
        // creates the row holders.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.nameTextView);
        // The row's name field shows the rep's country.
        assertEquals("Казахстан", name.getText().toString());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerFrameLayout);
        assertTrue(shown instanceof MatchMakingListFragment);
        assertEquals(1002, shown.requireArguments().getLong("staffId"));
        // The arguments must carry both the rep's user id and the sales reps mode flag.
        assertTrue(shown.requireArguments().getBoolean("isSalesRepsMode"));
    }
}
