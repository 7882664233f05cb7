/*
 * Covers the sign-in screen against the stub backend: a seeded account, the demo button, a wrong
 * password, a blank field, help before sign-in and a change of language. setUp starts the server
 * and builds a fresh LoginActivity controller for each test, and tearDown stops the server.
 * Messages are read from the latest MaterialDialog, which shows the progress text first and the
 * outcome after.
 */
package com.dranomex.leader.nadc.login;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dranomex.leader.nadc.AppHarness;
import com.dranomex.leader.nadc.HelpActivity;
import com.dranomex.leader.nadc.MainActivity;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.providers.ExpositionProvider;
import com.dranomex.leader.nadc.userProfile.UserProfile;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Kept so the language test can fetch the activity after recreation; get() then returns the
     * new instance.
     */
    private ActivityController<LoginActivity> mController;

    @Before
    public void setUp() throws Exception {
        AppHarness.start();
        mController = Robolectric.buildActivity(LoginActivity.class).setup();
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /**
     * Fills both fields and calls the submit handler directly with the submit view, in place of a
     * click.
     */
    private void submit(String login, String password) {
        LoginActivity activity = mController.get();
        ((EditText) activity.findViewById(R.id.view_username)).setText(login);
        ((EditText) activity.findViewById(R.id.view_password)).setText(password);
        activity.onSubmit(activity.findViewById(R.id.view_submit));
    }

    /**
     * Fails the test at once if the latest dialog is not showing; otherwise returns its content
     * text.
     */
    private static String shownMessage() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getContentView().getText().toString();
    }

    @Test
    public void aSeededAccountLandsOnItsExpositionWithItsDataDownloaded() {
        // The intent the sign-in ends with must target MainActivity and carry exposition id 1.
        Intent next = AppHarness.signIn("visitor@company.example", "visitor1");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1L, next.getLongExtra("exposition_id", -1));
        assertEquals("visitor@company.example", UserProfile.getInstance().getLogin());
        // The user's database, named by the GUID the sign-in stored, must already hold one
        // available exposition, so its data was downloaded during sign-in.
        DatabaseManager dbm = DatabaseManager.getInstance(mController.get(), UserProfile.getInstance().getUserGuid());
        assertEquals(1, new ExpositionProvider(dbm.getDb(), "en").selectAvailableExpositionsCount());
    }

    @Test
    public void theDemoButtonSignsInWithTheDemoAccount() {
        LoginActivity activity = mController.get();
        activity.onDemo(null);
        // The demo sign-in completes asynchronously; the login activity finishing marks it done.
        AppHarness.waitFor(activity::isFinishing);
        assertEquals("demo@company.example", UserProfile.getInstance().getLogin());
        // Only checks that the next screen is not the login screen again.
        assertFalse(LoginActivity.class.getName().equals(
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName()));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        submit("visitor@company.example", "wrong");
        // The dialog shows the progress text first. Waiting until that text changes catches the
        // server's answer instead of the progress message.
        String progress = mController.get().getString(R.string.singin_process_message);
        AppHarness.waitFor(() -> !progress.equals(shownMessage()));
        assertEquals("Wrong login or password", shownMessage());
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeAnythingIsSent() {
        // A password made only of spaces counts as empty. The error is asserted right away with no
        // wait, because it comes before any request.
        submit("visitor@company.example", "   ");
        assertEquals(mController.get().getString(R.string.error_allfields), shownMessage());
        // The screen stays open after the refusal.
        assertFalse(mController.get().isFinishing());
    }

    @Test
    public void helpBeforeSignInListsTheServersEntries() {
        LoginActivity activity = mController.get();
        activity.onButtonHelpClick(null);
        // The help screen is built from the intent the button recorded, since Robolectric does not
        // start it.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        LinearLayout list = help.findViewById(R.id.linearLayout);
        // The hidden "no entries" text, then the one entry for visitors
        AppHarness.waitFor(() -> list.getChildCount() == 2);
        assertEquals("How do I get a ticket?", ((TextView) list.getChildAt(1).findViewById(R.id.titleTextView)).getText().toString());
    }

    @Test
    public void choosingALanguageRecreatesTheScreenInIt() {
        LoginActivity before = mController.get();
        Spinner spinner = before.findViewById(R.id.languageSpinner);
        // The spinner position is looked up in the supported locales list rather than hard coded,
        // so a reordering of that list does not break the test.
        int ru = AuxManager.getInstance(before).getSupportedLocales().indexOf(new Locale("ru"));
        spinner.setSelection(ru);
        // Selecting a language recreates the activity through the main looper; after idling, the
        // controller holds the new instance.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        LoginActivity after = mController.get();
        assertNotSame(before, after);
        // Both the stored choice and the new resources' configuration must be Russian.
        assertEquals("ru", AuxManager.getInstance(after).getDesiredLanguage());
        assertEquals("ru", after.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The app's own texts follow
        assertEquals("Войти", ((Button) after.findViewById(R.id.view_submit)).getText().toString());
    }
}
