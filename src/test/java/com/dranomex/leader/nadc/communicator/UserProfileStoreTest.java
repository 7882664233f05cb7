/*
 * Checks that a signed-in user profile survives save, load and clear in UserProfileManager. The
 * profile built from the server answer is the same object the manager writes and reloads. That is
 * why edits made after save() are overwritten by load() and reset by clear().
 */
package com.dranomex.leader.nadc.communicator;

import android.app.Application;

import com.dranomex.leader.nadc.userProfile.UserProfile;
import com.dranomex.leader.nadc.userProfile.UserProfileManager;
import com.dranomex.leader.nadc.utils.AuxManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class UserProfileStoreTest {

    @Test
    public void signedInProfileIsSavedLoadedAndCleared() {
        Application app = RuntimeEnvironment.getApplication();
        // Creates the AuxManager instance for this application before the profile code uses it.
        AuxManager.getInstance(app);
        RawGetUserProfile answer = new RawGetUserProfile();
        answer.cart_guid = "c0ffee";
        answer.lastname = "Петрова";
        answer.lastname_en = "Petrova";
        UserProfile profile = answer.toUserProfile();
        profile.setLogin("anna@example.org");
        UserProfileManager manager = new UserProfileManager(app);
        manager.save();

        profile.setLogin("someone@example.org");
        profile.setLang("en");
        profile.setLastName("Other");
        // load() puts the saved values back into the same profile object, undoing the three edits
        // above.
        manager.load();
        assertEquals("anna@example.org", profile.getLogin());
        // With the language still "en", the English last name is returned.
        assertEquals("Petrova", profile.getLastName());
        profile.setLang("ru");
        // Switching to "ru" makes getLastName return the Russian name; both names were kept.
        assertEquals("Петрова", profile.getLastName());
        assertEquals("c0ffee", profile.getUserGuid());

        manager.clear();
        // A new manager reads the cleared store: the login is gone and the user guid falls back to
        // "0".
        new UserProfileManager(app).load();
        assertNull(profile.getLogin());
        assertEquals("0", profile.getUserGuid());
    }
}
