/*
 * Submits a password reset for the seeded visitor and checks both sides. The dialog must show the
 * success text formatted with the login, and the server's account row for that email must no
 * longer hold the seeded password.
 */
package com.dranomex.leader.nadc.login;

import android.widget.EditText;
import android.widget.TextView;

import com.dranomex.leader.nadc.AppHarness;
import com.dranomex.leader.nadc.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backendstub.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetActivityTest {

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    @Test
    public void aResetReachesTheServerAndTellsTheUser() throws Exception {
        // Started inside the test rather than in a setUp, so the server handle is at hand for the
        // row check below.
        BackendServer server = AppHarness.start();
        PasswordResetActivity activity = Robolectric.buildActivity(PasswordResetActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.view_username)).setText("visitor@company.example");
        activity.onSubmit(null);
        // The reply arrives asynchronously; the first dialog shown is taken as its result.
        AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null);

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.password_reset_ok, "visitor@company.example"),
                message.getText().toString());
        // Every account row with that email must have a password field different from the seeded
        // one.
        for (JsonObject account : server.rows("ACCOUNTS")) {
            if (account.get("email").getAsString().equals("visitor@company.example")) {
                assertNotEquals("visitor1", account.get("_pswd").getAsString());
            }
        }
    }
}
