/*
 * Exercises the visitors screen. A text search and a directory question narrow the list, and
 * tapping the remaining visitor starts the details screen, which is then built from the recorded
 * intent and checked. The filters sit in their own list: row 0 holds the search box and row 1 the
 * question with its add chip.
 */
package com.dranomex.leader.nadc.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.AppHarness;
import com.dranomex.leader.nadc.MainActivity;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.VisitorDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VisitorsFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.start();
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /**
     * Lays the list out at screen width with a height of at most 1920 so holders exist, then
     * returns the row view. A position outside that area has no holder and would throw.
     */
    private static View row(RecyclerView recyclerView, int position) {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        recyclerView.layout(0, 0, 1080, 1920);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void visitorsAreFoundByNameAndFormAnswerAndShowTheirDetails() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                AppHarness.signIn("visitor@company.example", "visitor1")).setup().get();
        activity.showVisitorsFragment();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView filters = activity.findViewById(R.id.filtersRecyclerView);
        RecyclerView visitors = activity.findViewById(R.id.recyclerView);
        // Both seeded visitors are listed before any filter.
        assertEquals(2, visitors.getAdapter().getItemCount());

        EditText search = row(filters, 0).findViewById(R.id.searchEditText);
        // The list follows the text as it changes, with no submit step; clearing the text restores
        // both visitors.
        search.setText("Соколова");
        assertEquals(1, visitors.getAdapter().getItemCount());
        search.setText("");
        assertEquals(2, visitors.getAdapter().getItemCount());

        // The branch question: Engineering, Medicine, Textiles; ticking Engineering and cancelling
        // leaves the filter as it was, then Medicine is chosen
        row(filters, 1).findViewById(R.id.addChip).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 0 ticks the first answer, Engineering.
        dialog.getListView().performItemClick(null, 0, 0);
        // The negative button discards the tick, so the next dialog opens from the unchanged
        // filter.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        row(filters, 1).findViewById(R.id.addChip).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 ticks Medicine, which the positive button then applies.
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The filter is applied through the main looper, so the looper is idled before counting.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, visitors.getAdapter().getItemCount());

        row(visitors, 0).performClick();
        // Robolectric does not launch the started activity. Its intent is read back here and fed
        // to a new controller below.
        Intent details = shadowOf(activity).getNextStartedActivity();
        // The intent must carry the visitor's user id; -1 is only the default returned when the
        // extra is missing.
        assertEquals(1004, details.getLongExtra(VisitorDetailsActivity.USER_ID_JSON_KEY, -1));
        VisitorDetailsActivity detailsActivity = Robolectric.buildActivity(VisitorDetailsActivity.class, details).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Elena Sokolova", ((TextView) detailsActivity.findViewById(R.id.fullNameTextView)).getText().toString());
        assertTrue(((TextView) detailsActivity.findViewById(R.id.contactsTextView)).getText().toString().contains("sokolova@medtech.example"));
        // The answer's directory entry in the app's language
        assertEquals("Branch: Medicine", ((TextView) detailsActivity.findViewById(R.id.descriptionTextView)).getText().toString());
    }
}
