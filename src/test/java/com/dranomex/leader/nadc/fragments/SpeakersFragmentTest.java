/*
 * Walks the speakers feature against the seeded backend. The list shows two speakers; tapping the
 * first opens its detail fragment with the English name; and the add-to-contacts button, once the
 * write permission is granted, must send operations to the contacts provider. The backend is
 * started inside the test and stopped in tearDown.
 */
package com.dranomex.leader.nadc.fragments;

import android.Manifest;
import android.provider.ContactsContract;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.AppHarness;
import com.dranomex.leader.nadc.MainActivity;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.providers.Speaker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeakersFragmentTest {

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /**
     * Job 28: the speakers of the exposition are listed; a tap shows the speaker, who can be added
     * to the address book.
     */
    @Test
    public void speakerIsShownAndAddedToContacts() throws IOException {
        AppHarness.start();
        MainActivity activity = ProgrammeHarness.signInVisitor();
        activity.showSpeakersFragment();
        RecyclerView list = ProgrammeHarness.currentFragment(activity).getView().findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // The expected speaker is read from the adapter itself, so the check does not depend on a
        // seeded order.
        Speaker speaker = ((SpeakersAdapter) list.getAdapter()).getSpeakers().get(0);

        ProgrammeHarness.holderAt(list, 0).itemView.performClick();
        SpeakerDetailsFragment details = (SpeakerDetailsFragment) ProgrammeHarness.currentFragment(activity);
        String name = ((TextView) details.getView().findViewById(R.id.fullnameTextView)).getText().toString();
        // The detail screen must show the English form of the name.
        assertEquals(speaker.getLocalizedName("en"), name);

        // Granted before the tap, so the button's write can reach the content resolver that the
        // wait below inspects.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        details.getView().findViewById(R.id.addToContactsButton).performClick();
        // Robolectric's content resolver records applied operations per authority, and the write
        // may finish later, so the test polls until the contacts authority has at least one.
        AppHarness.waitFor(() -> !shadowOf(activity.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).isEmpty());
    }
}
