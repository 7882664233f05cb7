/*
 * Checks both ways to register. The login screen's registration button must start a view intent
 * for the web form. The in-app form, filled and submitted, must make the stub server add an
 * account with the same last name, first name, email and phone.
 */
package com.dranomex.leader.nadc.login;

import android.content.Intent;
import android.widget.EditText;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    @Test
    public void registrationOpensTheWebFormAndTheInAppFormAddsTheUser() throws Exception {
        BackendServer server = AppHarness.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Robolectric records the view intent instead of opening a browser, so its action and form
        // address are read back from the intent.
        login.onRegistration(null);
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://events.example/registerform?eid=82", web.getDataString());

        // Built on its own rather than reached from the login screen, so the two checks do not
        // depend on each other.
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editLastName)).setText("Sidorov");
        ((EditText) activity.findViewById(R.id.editFirstName)).setText("Oleg");
        ((EditText) activity.findViewById(R.id.editEmail)).setText("new@company.example");
        ((EditText) activity.findViewById(R.id.editMobilePhone)).setText("+7 900 000-00-09");
        activity.onSubmit(null);
        // Any dialog counts as the end of the request; the stored account row is what is actually
        // checked.
        AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null);

        // Set only when a matching account is found, so the test fails if the server added none.
        boolean added = false;
        for (JsonObject account : server.rows("ACCOUNTS")) {
            if (account.get("email").getAsString().equals("new@company.example")) {
                assertEquals("Sidorov", account.get("lastname").getAsString());
                assertEquals("Oleg", account.get("firstname").getAsString());
                assertEquals("+7 900 000-00-09", account.get("mobilephone").getAsString());
                added = true;
            }
        }
        assertTrue(added);
    }
}
