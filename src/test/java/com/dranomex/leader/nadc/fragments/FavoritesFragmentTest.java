/*
 * UI tests for the favourites screen, run on the app harness with the stub backend and a signed-in
 * visitor. Each test opens the screen from the main menu. The first checks the starred programme
 * item and exhibitor and the export link. The second removes the programme items of exposition 1
 * first and checks which tabs stay visible.
 */
package com.dranomex.leader.nadc.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.AppHarness;
import com.dranomex.leader.nadc.MainActivity;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.menu.MainMenuItemType;
import com.dranomex.leader.nadc.providers.ExpoProgramItem;
import com.dranomex.leader.nadc.providers.ExpoProgramItemProvider;
import com.dranomex.leader.nadc.utils.DranomexHelper;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesFragmentTest {

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /**
     * Job 29: the favourites list the starred programme items and exhibitors, and the export opens
     * the list's signed link.
     */
    @Test
    public void favouritesAreListedAndExported() throws IOException {
        AppHarness.start();
        MainActivity activity = ProgrammeHarness.signInVisitor();
        ((MainMenuFragment) ProgrammeHarness.currentFragment(activity)).processMenuItemClick(MainMenuItemType.FAVORITES);
        FavoritesFragment favorites = (FavoritesFragment) ProgrammeHarness.currentFragment(activity);
        RecyclerView list = favorites.getView().findViewById(R.id.recyclerView);

        List<Long> programIds = ((ExpoProgramItemAdapter) list.getAdapter()).getFilteredProgramItems().stream()
                .map(ExpoProgramItem::getId).collect(Collectors.toList());
        // 301 is the programme item the stub seeds as a favourite for the visitor.
        assertEquals(List.of(301L), programIds);
        ((TabLayout) favorites.getView().findViewById(R.id.tabLayout)).getTabAt(1).select();
        // The second tab swaps the same RecyclerView's adapter for an ExhibitorsAdapter, so the
        // list is cast again.
        assertEquals(102L, ((ExhibitorsAdapter) list.getAdapter()).getFilteredExhibitors().get(0).getCompanyId());

        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_pdf_export, 0);
        Intent export = shadowOf(activity).getNextStartedActivity();
        long userId = activity.getUserProfile().getId();
        Uri expected = Uri.parse("https://api.exhibition-service.example/cronevents/export_favorite_stends.php?expo_id=1&user_id="
                + userId + "&cdr=" + DranomexHelper.md5(userId + "<STANDS_EXPORT_SALT>" + 1).substring(2, 18));
        // Uri equality compares the whole string, so parameter order and the signature must match
        // exactly.
        assertEquals(expected, export.getData());
    }

    /**
     * An exposition without programme items hides the programme tab; the exhibitors' tab stays.
     */
    @Test
    public void withoutProgrammeItemsTheProgrammeTabIsHiddenAndTheExhibitorsTabStays() throws IOException {
        AppHarness.start();
        MainActivity activity = ProgrammeHarness.signInVisitor();
        // The items are deleted before the menu click, so the favourites screen is built without
        // any.
        new ExpoProgramItemProvider(ProgrammeHarness.database().getDb(), "en").deleteByExpoId(1);
        ((MainMenuFragment) ProgrammeHarness.currentFragment(activity)).processMenuItemClick(MainMenuItemType.FAVORITES);
        TabLayout tabs = ProgrammeHarness.currentFragment(activity).getView().findViewById(R.id.tabLayout);

        assertEquals("programme tab visibility", View.GONE, tabs.getTabAt(0).view.getVisibility());
        assertEquals("exhibitors tab visibility", View.VISIBLE, tabs.getTabAt(1).view.getVisibility());
    }
}
