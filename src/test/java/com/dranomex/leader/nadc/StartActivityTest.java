/*
 * Checks where StartActivity sends the user. With nobody signed in it finishes and starts login;
 * once signed in, it starts the main screen with an exposition id.
 */
package com.dranomex.leader.nadc;

import android.content.Intent;

import com.dranomex.leader.nadc.login.LoginActivity;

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
public class StartActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.start();
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /**
     * Builds a fresh StartActivity each time, requires it to be finishing after setup, and returns
     * the intent it started.
     */
    private static Intent routeFromStart() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(start.isFinishing());
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void sendsASignedOutUserToLoginAndASignedInOneToTheirExposition() {
        // Before signIn there is no session, so the route goes to login.
        assertEquals(LoginActivity.class.getName(), routeFromStart().getComponent().getClassName());

        AppHarness.signIn("visitor@company.example", "visitor1");
        Intent next = routeFromStart();
        // The visitor's one available exposition is expo 1
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The exposition id travels as the exposition_id long extra; -1 would mean it is missing.
        assertEquals(1L, next.getLongExtra("exposition_id", -1));
    }
}
