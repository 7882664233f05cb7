/*
 * Drives the matchmaking screen end to end against the stub backend. A signed-in visitor opens a
 * staff member's slots, books the first free one and then cancels it. Each step is checked twice:
 * once in the server's APPOINTMENTS rows and once in the adapter the screen rebuilds after every
 * answer. setUp starts the server and signs in before each test, and tearDown stops it, so every
 * test begins from the seeded data.
 */
package com.dranomex.leader.nadc.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.AppHarness;
import com.dranomex.leader.nadc.MatchMakingActivity;
import com.dranomex.leader.nadc.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backendstub.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MatchMakingListFragmentTest {
    /**
     * Kept from setUp so the test can read the server's stored rows directly rather than through
     * the app.
     */
    private BackendServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppHarness.start();
        AppHarness.signIn("visitor@company.example", "visitor1");
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /**
     * Lays the list out and taps a slot; the answer dialog's positive button confirms.
     */
    static void tapAndConfirm(RecyclerView recyclerView, int position) {
        // RecyclerView creates view holders only during layout. Without measuring and laying it
        // out at a fixed 1080 by 1920, findViewHolderForAdapterPosition would return null and the
        // click would throw.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
        recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Finds the row for staff id 1002 at a start time in the server's format with seconds, such as
     * 10:00:00. Returns null when none exists, which is what the waits below poll on.
     */
    private JsonObject appointmentAt(String sTime) {
        List<JsonObject> rows = mServer.rows("APPOINTMENTS");
        for (JsonObject row : rows) {
            if (row.get("sTime").getAsString().equals(sTime) && row.get("staff").getAsLong() == 1002) return row;
        }
        return null;
    }

    @Test
    public void aVisitorBooksAFreeSlotWithAManagerAndCancelsIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchMakingActivity.class)
                .putExtra("expositionId", 1L).putExtra("visitorId", 1001L).putExtra("staffId", 1002L).putExtra("staffName", "Анна Смирнова");
        MatchMakingActivity activity = Robolectric.buildActivity(MatchMakingActivity.class, intent).setup().get();
        RecyclerView slots = activity.findViewById(R.id.recyclerView);
        // The adapter is only set once the slots have loaded, so the test waits for it before
        // touching the tabs.
        AppHarness.waitFor(() -> slots.getAdapter() != null);
        // Tomorrow both work 10:00 to 18:00; the seeded confirmed meeting is at 11:00
        ((TabLayout) activity.findViewById(R.id.dateTabLayout)).getTabAt(2).select();
        // Tab index 2 is the day the comment above describes. Its 16 slots follow from 10:00 to
        // 18:00 in 30-minute steps: 8 hours times 2.
        MatchMakingListItemAdapter adapter = (MatchMakingListItemAdapter) slots.getAdapter();
        assertEquals(16, adapter.getItemCount());
        assertEquals("10:00", adapter.getTimeSlots().get(0).title);
        assertTrue(adapter.getAppointments().get("11:00").isConfirmed());

        tapAndConfirm(slots, 0);
        // Booking replaces the adapter with a new one. A changed adapter and a stored row together
        // mark the reload as done; waiting on only one of them could read the old list, or a row
        // the screen has not yet shown.
        AppHarness.waitFor(() -> slots.getAdapter() != adapter && appointmentAt("10:00:00") != null);
        JsonObject booked = appointmentAt("10:00:00");
        assertEquals(1001, booked.get("user").getAsLong());
        // The booked row ends 30 minutes after it starts, so it is exactly one slot long.
        assertEquals("10:30:00", booked.get("eTime").getAsString());
        MatchMakingListItemAdapter reloaded = (MatchMakingListItemAdapter) slots.getAdapter();
        // A request the visitor has just made reads as new in the reloaded list.
        assertTrue(reloaded.getAppointments().get("10:00").isNew());

        // The visitor's own request can be cancelled; the slot is free again
        tapAndConfirm(slots, 0);
        AppHarness.waitFor(() -> slots.getAdapter() != reloaded);
        // Cancelling keeps the row on the server but sets the visitor's status to -1, while the
        // reloaded adapter no longer lists anything at 10:00.
        assertEquals(-1, appointmentAt("10:00:00").get("status_user").getAsInt());
        assertEquals(null, ((MatchMakingListItemAdapter) slots.getAdapter()).getAppointments().get("10:00"));
    }
}
