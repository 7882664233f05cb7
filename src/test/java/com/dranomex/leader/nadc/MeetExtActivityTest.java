/*
 * Drives the meet screen on Robolectric against the local BackendServer, signed in as the manager,
 * and checks the rows the server ends up holding. setUp opens MeetExtActivity for exposition 1 in
 * create-new mode and then empties the queue of service starts, so each later runService picks up
 * only the command the screen itself issued. Each step acts on views, runs the sync service by
 * hand once per command, and then polls the server tables through row. The first test follows one
 * meet from badge code to note, photo and status change. The second registers a visitor who has no
 * badge.
 */
package com.dranomex.leader.nadc;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.fragments.MeetExtRecyclerViewAdapter;
import com.dranomex.leader.nadc.service.ServiceDranomexApi;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import backendstub.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeetExtActivityTest {
    /**
     * Backend handle returned by AppHarness.start; row reads its tables.
     */
    private BackendServer mServer;
    private MeetExtActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = AppHarness.start();
        AppHarness.signIn("manager@company.example", "manager1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetExtActivity.class)
                .putExtra("expositionId", 1L).putExtra("create_new_meet", true);
        mActivity = Robolectric.buildActivity(MeetExtActivity.class, intent).setup().get();
        // getNextStartedService removes one queued start per call and returns null once the queue
        // is empty, so this loop leaves the queue empty for runService.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // commands of the sign-in, already run
        }
    }

    @After
    public void tearDown() {
        // Paired with AppHarness.start in setUp.
        AppHarness.stop();
    }

    /**
     * Runs the command the screen last gave the sync service, as the system would.
     */
    private static void runService() {
        // Takes the oldest queued start, so each call must follow exactly one action that starts
        // the service.
        Intent command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Creates the service and delivers the intent to onStartCommand with flags 0 and start id
        // 1. Callers then poll for its effect.
        Robolectric.buildService(ServiceDranomexApi.class, command).create().startCommand(0, 1);
    }

    /**
     * Linear scan over the server's rows for a table. It returns the first row whose key field,
     * read as a string, equals value, or null when no row matches or the field is absent. Numbers
     * compare by their string form, so a type of 1 matches "1".
     */
    private JsonObject row(String table, String key, String value) {
        for (JsonObject row : mServer.rows(table)) {
            if (row.has(key) && row.get(key).getAsString().equals(value)) return row;
        }
        return null;
    }

    /**
     * Clicks the positive button of the newest dialog, then idles the main looper so work posted
     * by the click has run before the caller asserts. The cast fails unless that dialog is an
     * androidx AlertDialog.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aTypedBadgeCodeMakesAMeetWithTheVisitorItsNotesAndItsStatus() throws Exception {
        // Confirming with the field still empty is refused, and the hint is set as the field's
        // error.
        mActivity.findViewById(R.id.confirmButton).performClick();
        assertEquals(mActivity.getString(R.string.meet_code_hint), String.valueOf(((EditText) mActivity.findViewById(R.id.editText)).getError()));
        // The EAN-13 of the seeded visitor's ticket code 200000000022
        ((EditText) mActivity.findViewById(R.id.editText)).setText("2000000000220");
        mActivity.findViewById(R.id.confirmButton).performClick();
        runService();
        AppHarness.waitFor(() -> mActivity.getTitle().toString().contains("Соколова"));
        // The meet is stored under the full 13 digits. The check digit is 0 because weights 1 and
        // 3 alternate from the left: 2·1 + 2·1 + 2·3 = 10, and 10 mod 10 leaves 0.
        JsonObject meet = row("MEETS", "cart_guid", "2000000000220");
        // The meet must be filed under company 101, the same company the second test expects on
        // the visit row.
        assertEquals(101, meet.get("company_id").getAsLong());

        ((EditText) mActivity.findViewById(R.id.noteEditText)).setText("Хочет каталог");
        // A note is stored in MEET_EXT and linked to the meet found above through meet_id.
        mActivity.findViewById(R.id.addNoteButton).performClick();
        runService();
        AppHarness.waitFor(() -> row("MEET_EXT", "msg", "Хочет каталог") != null);
        assertEquals(meet.get("id").getAsLong(), row("MEET_EXT", "msg", "Хочет каталог").get("meet_id").getAsLong());

        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted first so the tap reaches the capture request rather than a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        mActivity.findViewById(R.id.takePhotoButton).performClick();
        // The camera app writes the photo into the file the app made for it
        File photo = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()[0];
        // listFiles()[0] relies on the pictures directory holding only the file made by the tap.
        // The copy overwrites it with a real PNG.
        Files.copy(Paths.get("stubs/backend/files/a.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The capture request comes back with RESULT_OK and no data, as it does when a camera app
        // writes to a given output file.
        shadowOf(mActivity).receiveResult(shadowOf(mActivity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        runService();
        AppHarness.waitFor(() -> row("MEET_EXT", "type", "1") != null);
        // Once uploaded, the local photo file is removed.
        assertFalse(photo.exists());
        String serverFile = row("MEET_EXT", "type", "1").get("filepath").getAsString();
        // Adapter position 2 must end up showing the photo item with the server's file path.
        AppHarness.waitFor(() -> serverFile.equals(((MeetExtRecyclerViewAdapter) ((RecyclerView) mActivity.findViewById(R.id.meetExtRecyclerView)).getAdapter()).getItem(2).getFilePath()));

        // Menu item 1 asks for confirmation. Once confirmed, the list becomes visible and a
        // command is queued, after which the meet's status on the server is 0.
        shadowOf(mActivity).clickMenuItem(1);
        confirm();
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.recyclerView).getVisibility());
        runService();
        AppHarness.waitFor(() -> "0".equals(row("MEETS", "cart_guid", "2000000000220").get("status").getAsString()));
    }

    @Test
    public void aVisitorWithoutABadgeIsRegisteredAndTheirVisitRecorded() {
        // The register dialog's EditTexts are collected depth-first, so their index follows layout
        // order: surname, first name, email.
        mActivity.findViewById(R.id.registerButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<>();
        collectEditTexts(dialog.getWindow().getDecorView(), fields);
        fields.get(0).setText("Орлов");
        fields.get(1).setText("Пётр");
        fields.get(2).setText("orlov@example.example");
        confirm();
        runService();
        AppHarness.waitFor(() -> row("VISITORS", "email", "orlov@example.example") != null);
        // The new visitor's _guid is the key the meet and visit rows carry as cart_guid and
        // cartkey.
        String cartKey = row("VISITORS", "email", "orlov@example.example").get("_guid").getAsString();
        // add_vizit goes last of the three
        AppHarness.waitFor(() -> row("VIZITS", "cartkey", cartKey) != null);
        // visitor_name is the surname, a space, then the first name.
        assertEquals("Орлов Пётр", row("MEETS", "cart_guid", cartKey).get("visitor_name").getAsString());
        assertEquals(101, row("VIZITS", "cartkey", cartKey).get("comp_id").getAsLong());
    }

    /**
     * Depth-first walk with children in index order. An EditText is taken without searching inside
     * it, and a view that is neither an EditText nor a group is ignored.
     */
    private static void collectEditTexts(View view, List<EditText> fields) {
        if (view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectEditTexts(((ViewGroup) view).getChildAt(i), fields);
            }
        }
    }
}
