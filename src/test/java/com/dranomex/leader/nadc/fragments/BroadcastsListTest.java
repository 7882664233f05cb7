/*
 * Robolectric tests of the broadcasts list, each starting the backend stub itself and signing in
 * the visitor through ProgrammeHarness. The first test adds a second broadcast to the local
 * database, opens the list dialog from the menu, checks the times shown and that tapping a row
 * opens its link. The second test checks that broadcasts inserted without an id are each stored.
 * tearDown stops the harness after each test.
 */
package com.dranomex.leader.nadc.fragments;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dranomex.leader.nadc.AppHarness;
import com.dranomex.leader.nadc.MainActivity;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.dialogs.BroadcastsListDialogFragment;
import com.dranomex.leader.nadc.menu.MainMenuItemType;
import com.dranomex.leader.nadc.providers.Broadcast;
import com.dranomex.leader.nadc.providers.BroadcastProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BroadcastsListTest {

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /**
     * Job 27: with several broadcasts the menu item lists them with the server's times, and a tap opens the chosen one.
     */
    @Test
    public void broadcastIsChosenFromTheList() throws IOException {
        AppHarness.start();
        MainActivity activity = ProgrammeHarness.signInVisitor();
        BroadcastProvider provider = new BroadcastProvider(ProgrammeHarness.database().getDb(), "en");
        // The seeded broadcast is taken as a template. Giving it id 702 makes insertOrReplace add
        // a new row instead of overwriting the original.
        Broadcast second = provider.selectByExpositionId(1).get(0);
        second.setId(702);
        second.setLink("https://video.expo.example/second");
        second.setLinkEn("https://video.expo.example/second-en");
        // Order 2 places this broadcast after the seeded one, which is why the tap on position 1
        // opens it.
        second.setOrder(2);
        provider.insertOrReplace(second);

        MainMenuFragment menu = (MainMenuFragment) ProgrammeHarness.currentFragment(activity);
        menu.processMenuItemClick(MainMenuItemType.BROADCASTS);
        ProgrammeHarness.currentFragment(activity);
        BroadcastsListDialogFragment dialog = (BroadcastsListDialogFragment) menu.getChildFragmentManager()
                .findFragmentByTag("broadcastsListDialogFragment");
        ListView list = dialog.getDialog().findViewById(R.id.broadcastsListView);
        assertEquals(2, list.getAdapter().getCount());
        String times = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textViewBottom)).getText().toString();
        // The last 13 characters are the time range: 5 for the start, 3 for the space, dash and
        // space, and 5 for the end.
        assertEquals("10:00 \u2014 18:00", times.substring(times.length() - 13));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
        Intent watch = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, watch.getAction());
        // The expected URL comes from the same object's localized link, so it follows the language
        // the provider was built with.
        assertEquals(second.getLinkLocalized(), watch.getData().toString());
    }

    /**
     * Broadcasts saved before they have an id get one each, and none replaces another.
     */
    @Test
    public void newBroadcastsWithoutAnIdAreEachKept() throws IOException {
        AppHarness.start();
        ProgrammeHarness.signInVisitor();
        BroadcastProvider provider = new BroadcastProvider(ProgrammeHarness.database().getDb(), "en");
        // The count before inserting is taken, so the check does not depend on how many broadcasts
        // were seeded.
        int before = provider.selectByExpositionId(1).size();
        for (String name : new String[]{"Hall 1", "Hall 2"}) {
            // No id is set on either broadcast.
            Broadcast broadcast = new Broadcast("en");
            broadcast.setExpositionId(1);
            broadcast.setName(name);
            provider.insertOrReplace(broadcast);
        }
        assertEquals(before + 2, provider.selectByExpositionId(1).size());
    }
}
