/*
 * Robolectric tests that sign in as the seeded visitor against a new test backend before each
 * test, then drive MainActivity and the activities it starts. The private helpers show a screen
 * and return its list, read company ids from the adapter's filtered list so positions match what
 * is on screen, and build whichever activity was started last. Rows are picked by company id
 * because the tests do not fix the order of the two exhibitors. Texts are matched in either
 * language because the interface language is not set either.
 */
package com.dranomex.leader.nadc;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dranomex.leader.nadc.dialogs.GalleryImageFragment;
import com.dranomex.leader.nadc.fragments.ExhibitorsAdapter;
import com.dranomex.leader.nadc.providers.Item;
import com.dranomex.leader.nadc.providers.ItemProvider;
import com.dranomex.leader.nadc.userProfile.UserProfile;
import com.dranomex.leader.nadc.utils.DatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backendstub.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Exhibitors, company details, favourite companies, the galleries and the items of the seeded
 * visitor at exposition 1 (exhibitors 101 and 102).
 */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorsTest {

    private BackendServer mServer;
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        mServer = AppHarness.start();
        // MainActivity is built from the intent that signIn returned, so it gets the extras
        // LoginActivity put there.
        mMain = Robolectric.buildActivity(MainActivity.class, AppHarness.signIn("visitor@company.example", "visitor1")).setup().get();
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    private RecyclerView show(Runnable showScreen, int listId) {
        showScreen.run();
        // Idle lets the fragment transaction and the list's first layout run before the view is
        // looked up.
        shadowOf(getMainLooper()).idle();
        Fragment fragment = mMain.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerFrameLayout);
        return fragment.getView().findViewById(listId);
    }

    private static long companyAt(RecyclerView list, int position) {
        // Reading the filtered list keeps positions in step with what the RecyclerView shows after
        // a search or a filter.
        return ((ExhibitorsAdapter) list.getAdapter()).getFilteredExhibitors().get(position).getCompany().getId();
    }

    private static android.view.View rowOfAlpha(RecyclerView list) {
        // Assumes both rows are present: Alpha (101) is at position 0, or else at position 1.
        return list.findViewHolderForAdapterPosition(companyAt(list, 0) == 101 ? 0 : 1).itemView;
    }

    private static <T extends android.app.Activity> T startNext(android.app.Activity from, Class<T> type) {
        // The started intent is consumed here, so a second call needs another start. A different
        // target class fails the test.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void theExhibitorListShowsTheSyncedExhibitorsAndTheSearchNarrowsIt() {
        RecyclerView list = show(mMain::showExhibitors, R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());

        Toolbar toolbar = mMain.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("alpha", false);
        // The query "alpha" leaves only company 101. setQuery without submit still reports the
        // text change that filters the list.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(101, companyAt(list, 0));
    }

    @Test
    public void aRubricChosenInTheFilterBarNarrowsTheList() {
        RecyclerView list = show(mMain::showExhibitors, R.id.recyclerView);
        RecyclerView filters = mMain.findViewById(R.id.filtersRecyclerView);
        // The chip of the first filter in the bar opens the rubric choice dialog read below.
        filters.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.addChip).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        int textiles = -1;
        for (int i = 0; i < choices.getCount(); i++) {
            if (choices.getItemAtPosition(i).toString().matches("Textiles|Текстиль")) {
                textiles = i;
            }
        }
        // performItemClick on the row's view acts as a tap on that rubric, and the positive button
        // then applies the choice.
        choices.performItemClick(choices.getChildAt(textiles), textiles, textiles);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idle lets the filter result reach the list before counting.
        shadowOf(getMainLooper()).idle();

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(102, companyAt(list, 0));
    }

    @Test
    public void companyDetailsShowTheCompanysDataAndPersons() {
        RecyclerView list = show(mMain::showExhibitors, R.id.recyclerView);
        rowOfAlpha(list).performClick();
        CompanyDetailsActivity details = startNext(mMain, CompanyDetailsActivity.class);
        // Idle runs what the details screen posted to the main thread before its views are read.
        shadowOf(getMainLooper()).idle();

        assertTrue(((TextView) details.findViewById(R.id.companyNameTextView)).getText().toString().matches("Alpha Machines|Альфа Машины"));
        assertEquals("A12", ((TextView) details.findViewById(R.id.spaceNumberTextView)).getText().toString());
        assertEquals("sales@alpha.example", ((TextView) details.findViewById(R.id.emailTextView)).getText().toString());
        RecyclerView persons = details.findViewById(R.id.personsRecyclerView);
        // Alpha has one contact person, whose full name must contain the surname in either
        // spelling.
        assertEquals(1, persons.getAdapter().getItemCount());
        assertTrue(((TextView) persons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fullNameTextView))
                .getText().toString().matches(".*(Smirnova|Смирнова).*"));
    }

    @Test
    public void aFavouriteCompanyReachesTheServerWithTheUpload() {
        RecyclerView list = show(mMain::showExhibitors, R.id.recyclerView);
        ((CheckBox) rowOfAlpha(list).findViewById(R.id.checkBox)).performClick();
        // The tap must lead to an UPLOAD_DATA start request, or runStartedService below fails.
        shadowOf(getMainLooper()).idle();

        // Robolectric records service starts without running them, so the upload is run here by
        // hand.
        AppHarness.runStartedService("UPLOAD_DATA");
        // The upload finishes on another thread, so waitFor polls the server's FAV_COMP rows until
        // Alpha appears for user 1001 with trash 0.
        AppHarness.waitFor(() -> mServer.rows("FAV_COMP").stream().anyMatch(f -> f.get("company_id").getAsLong() == 101
                && f.get("user_id").getAsLong() == 1001 && f.get("trash").getAsLong() == 0));

        // Beta, a seeded favourite, shows the star set in its details too; one tap there removes it
        list.findViewHolderForAdapterPosition(companyAt(list, 0) == 102 ? 0 : 1).itemView.performClick();
        CheckBox star = startNext(mMain, CompanyDetailsActivity.class).findViewById(R.id.checkBox);
        assertTrue(star.isChecked());
        // The tap removes the favourite. The server is then expected to hold a Beta row with trash
        // 1, not to lose the row.
        star.performClick();
        // The first request was consumed by the earlier call, so this one runs an upload that
        // carries the removal.
        AppHarness.runStartedService("UPLOAD_DATA");
        AppHarness.waitFor(() -> mServer.rows("FAV_COMP").stream().anyMatch(f -> f.get("company_id").getAsLong() == 102
                && f.get("trash").getAsLong() == 1));
    }

    @Test
    public void aStarChangedInTheDetailsOfASearchedCompanyShowsInItsRow() {
        RecyclerView list = show(mMain::showExhibitors, R.id.recyclerView);
        Toolbar toolbar = mMain.findViewById(R.id.toolbar);
        // Beta, a seeded favourite, is the second of the whole list and the first of the search
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("beta", false);
        shadowOf(getMainLooper()).idle();
        assertEquals(102, companyAt(list, 0));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        CompanyDetailsActivity details = startNext(mMain, CompanyDetailsActivity.class);
        ((CheckBox) details.findViewById(R.id.checkBox)).performClick();

        // Robolectric does not pass a result between activities on its own. Here the details
        // screen's result code and intent are handed to MainActivity as if the details had
        // finished, with the intent that started them as the request.
        shadowOf(mMain).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        // Idle lets MainActivity handle the result and update the row before it is checked.
        shadowOf(getMainLooper()).idle();
        assertFalse("the row keeps the star removed in the details",
                ((CheckBox) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkBox)).isChecked());
    }

    @Test
    public void theGalleryOpensAtTheTappedImageAndPagesOn() {
        // The gallery fragment uses the same list id, so show returns its grid.
        RecyclerView grid = show(mMain::showGalleryFragment, R.id.recyclerView);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Taps the second image, so the viewer must open at index 1.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        ImageUrlActivity viewer = startNext(mMain, ImageUrlActivity.class);
        shadowOf(getMainLooper()).idle();

        ViewPager2 pager = viewer.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        // The gallery is newest first: 902, 901.
        assertEquals(901, shownGalleryId(viewer, 1));
        // false jumps straight to page 0 without a scroll animation, and idle then creates and
        // resumes that page.
        pager.setCurrentItem(0, false);
        shadowOf(getMainLooper()).idle();
        assertEquals(902, shownGalleryId(viewer, 0));
    }

    /** FragmentStateAdapter tags its pages "f" + item id, the position here. */
    private static long shownGalleryId(ImageUrlActivity viewer, int position) {
        Fragment page = viewer.getSupportFragmentManager().findFragmentByTag("f" + position);
        // FragmentStateAdapter lets only the current page reach the resumed state, so this also
        // checks that the page is the one on screen.
        assertTrue(page.isResumed());
        return page.getArguments().getLong(GalleryImageFragment.EXPO_GALLERY_ID_BUNDLE_KEY);
    }

    @Test
    public void anItemsDetailsListItsAttachments() {
        // ItemsActivity is started directly for exposition 1, not through MainActivity.
        ItemsActivity items = Robolectric.buildActivity(ItemsActivity.class,
                new Intent().putExtra(ItemsActivity.EXPOSITION_ID_BUNDLE_KEY, 1L)).setup().get();
        RecyclerView list = items.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ItemDetailsActivity details = startNext(items, ItemDetailsActivity.class);

        ListView files = details.findViewById(R.id.filesList);
        // The item has one attached file, whose name must match in either language.
        assertEquals(1, files.getCount());
        assertTrue(((TextView) files.getAdapter().getView(0, null, files).findViewById(R.id.fileName)).getText().toString()
                .matches("Leaflet|Буклет"));
    }

    @Test
    public void anItemWithNoFullTextOpensWithAnEmptyDescription() {
        // The application and GUID match the signed-in session, so getInstance returns the same
        // database the app itself reads.
        ItemProvider provider = new ItemProvider(DatabaseManager.getInstance(mMain, UserProfile.getInstance().getUserGuid()).getDb(), "en");
        // The seeded item loses its full text in both languages
        Item item = provider.selectById(501);
        item.setFullText(null);
        item.setFullTextEn(null);
        // replace writes the changed row back before ItemsActivity is built, so the activity loads
        // the item without its full text.
        provider.replace(item);

        ItemsActivity items = Robolectric.buildActivity(ItemsActivity.class,
                new Intent().putExtra(ItemsActivity.EXPOSITION_ID_BUNDLE_KEY, 1L)).setup().get();
        android.view.View row = ((RecyclerView) items.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView;
        // A null full text in both languages must come out as an empty string, both in the row and
        // in the details.
        assertEquals("", ((TextView) row.findViewById(R.id.itemFullTextTextView)).getText().toString());
        row.performClick();
        ItemDetailsActivity details = startNext(items, ItemDetailsActivity.class);
        assertEquals("", ((TextView) details.findViewById(R.id.itemDescriptionTextView)).getText().toString());
    }
}
