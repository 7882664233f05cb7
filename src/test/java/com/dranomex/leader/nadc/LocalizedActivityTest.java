/*
 * Robolectric tests that a LocalizedActivity logs the user out, both through the static logout
 * call and when the server rejects the stored session. In either case the activity must finish and
 * start LoginActivity on its login screen with the right message, and the saved login must be gone
 * from the profile preferences. Each test starts the harness and signs in first, and stops it
 * afterwards, so every test begins with a signed-in visitor.
 */
package com.dranomex.leader.nadc;

import android.content.Intent;

import com.dranomex.leader.nadc.communicator.BackendCommunicator;
import com.dranomex.leader.nadc.communicator.CommunicatorFactory;
import com.dranomex.leader.nadc.login.LoginActivity;
import com.dranomex.leader.nadc.userProfile.UserProfileManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalizedActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.start();
        AppHarness.signIn("visitor@company.example", "visitor1");
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /**
     * Holds the checks both logout paths share. The message is null for a direct logout, where no
     * LOGOUT_MESSAGE extra is expected. The preferences are opened by
     * UserProfileManager.PREFS_NAME in mode 0, and the "login" key must be absent.
     */
    private static void assertLoggedOutTo(LocalizedActivity activity, String message) {
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(LoginActivity.SHOW_LOGIN_SCREEN, false));
        assertEquals(message, next.getStringExtra(LoginActivity.LOGOUT_MESSAGE));
        assertFalse(RuntimeEnvironment.getApplication()
                .getSharedPreferences(UserProfileManager.PREFS_NAME, 0).contains("login"));
    }

    @Test
    public void logoutForgetsTheUserAndOpensTheLoginScreen() {
        LocalizedActivity activity = Robolectric.buildActivity(LocalizedActivity.class).setup().get();
        LocalizedActivity.logout(activity);
        assertLoggedOutTo(activity, null);
    }

    @Test
    public void aSessionTheServerNoLongerAcceptsLogsOut() throws Exception {
        LocalizedActivity activity = Robolectric.buildActivity(LocalizedActivity.class).setup().get();
        BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
        // The communicator is initialized with the activity under test, because the later rejected
        // request is expected to finish that activity.
        communicator.initialize(activity);
        // A new password makes the stored one stale, so the server answers -77
        assertTrue(communicator.resetPassword("visitor@company.example"));
        communicator.getNextExpositions();
        // The test polls isFinishing because the logout can finish after getNextExpositions
        // returns.
        AppHarness.waitFor(activity::isFinishing);
        assertLoggedOutTo(activity, "Your session has expired, please sign in again");
    }
}
