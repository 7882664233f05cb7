/*
 * Robolectric tests that open the ticket, the ticket PDF, the QR contact card and the profile
 * editor for the seeded visitor and check what the user sees and what reaches the backend stub.
 * setUp empties FileProvider's static root cache, starts the stub, signs in and builds the main
 * screen. openFromMenu then launches each screen the way the menu does. decode reads the barcode
 * back out of an ImageView with ZXing, so the tests check the encoded content rather than the
 * pixels. visitorAccount reads the visitor's server row, and the editor tests wait for the profile
 * to load before they edit or submit the form.
 */
package com.dranomex.leader.nadc;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dranomex.leader.nadc.fragments.MainMenuFragment;
import com.dranomex.leader.nadc.menu.MainMenuItemType;
import com.dranomex.leader.nadc.userProfile.UserProfile;
import com.dranomex.leader.nadc.userProfile.UserProfileEditorActivity;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import backendstub.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 30 to 32: the ticket and its PDF, the QR contact card, and the profile editor, each opened
 * as the app opens it for the seeded visitor (ticket code 200000000011 at expo 1).
 */
@RunWith(RobolectricTestRunner.class)
public class TicketAndProfileTest {

    /**
     * Backend stub; visitorAccount reads its ACCOUNTS table.
     */
    private BackendServer mServer;
    /**
     * Signed-in main screen whose menu fragment openFromMenu drives.
     */
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots in a static cache, but each test has its own files dir
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        mServer = AppHarness.start();
        Intent next = AppHarness.signIn("visitor@company.example", "visitor1");
        mMain = Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /** Taps the main-menu item and returns the activity it starts, created and resumed. */
    private <T extends Activity> T openFromMenu(MainMenuItemType item, Class<T> screen) {
        ((MainMenuFragment) mMain.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerFrameLayout))
                .processMenuItemClick(item);
        // The next started intent is taken without idling the looper first, so the menu click must
        // start the screen directly.
        return Robolectric.buildActivity(screen, shadowOf(mMain).getNextStartedActivity()).setup().get();
    }

    /**
     * Copies the drawable's pixels as ARGB ints, builds a luminance source and decodes it with a
     * hybrid binarizer. The result joins the format name and the text, so one assertion checks
     * both. If no code is found, ZXing throws and the test fails.
     */
    private static String decode(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));
        return result.getBarcodeFormat() + " " + result.getText();
    }

    /**
     * Returns the first ACCOUNTS row with user_id 1001. get() throws if the row is missing.
     */
    private JsonObject visitorAccount() {
        return mServer.rows("ACCOUNTS").stream().filter(a -> a.get("user_id").getAsLong() == 1001).findFirst().get();
    }

    @Test
    public void ticketShowsTheVisitorCodeAsBarcode() throws Exception {
        TicketActivity ticket = openFromMenu(MainMenuItemType.TICKET, TicketActivity.class);

        // EAN-13: the 12-digit code and its check digit
        assertEquals(BarcodeFormat.EAN_13 + " 2000000000114", decode(ticket.findViewById(R.id.touchImageView)));
        // Nothing to open in plain ticket mode, so no button
        assertEquals(View.GONE, ticket.findViewById(R.id.ticketButton).getVisibility());
    }

    @Test
    public void downloadedTicketPdfOpensInAPdfViewer() throws Exception {
        // The sync fetches the PDF from tickets.example, which no stand-in serves: put it where it lands
        Application app = RuntimeEnvironment.getApplication();
        // The PDF is named after the ticket code and placed in the root of the external files
        // directory.
        Files.copy(Paths.get("stubs/backend/files/ticket.pdf"), new File(app.getExternalFilesDir(null), "200000000011.pdf").toPath());
        // TICKETEXT opens the ticket in the mode with a PDF to open, so the button is shown.
        TicketActivity ticket = openFromMenu(MainMenuItemType.TICKETEXT, TicketActivity.class);

        // A tap where the button is on screen, so a view lying over it would take it
        View button = ticket.findViewById(R.id.ticketButton);
        assertEquals(View.VISIBLE, button.getVisibility());
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // The centre of the button in window coordinates.
        float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
        // Down and up events are dispatched at the root, so whichever view is topmost at that
        // point receives the touch. performClick would skip that check.
        button.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        button.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(ticket).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The data URI uses the app's FileProvider authority, so the viewer receives a content URI
        // rather than a file path.
        assertEquals("com.dranomex.leader.nadc.provider", view.getData().getAuthority());
    }

    @Test
    public void qrCardCarriesTheProfileContact() throws Exception {
        UserProfileEditorActivity editor = openEditor();
        editor.findViewById(R.id.qrCodeButton).performClick();
        QrCodeActivity qr = Robolectric.buildActivity(QrCodeActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();

        // MECARD payload: fields end with ";", the record ends with ";;", and the colon inside the
        // URL is escaped with a backslash.
        assertEquals(BarcodeFormat.QR_CODE + " MECARD:N:Petrov,Ivan;TEL:+7 495 000-00-01;TEL:+7 900 000-00-01;"
                        + "EMAIL:visitor@company.example;URL:https\\://romashka.example;;",
                decode(qr.findViewById(R.id.imageView)));
    }

    private UserProfileEditorActivity openEditor() {
        UserProfileEditorActivity editor = openFromMenu(MainMenuItemType.PROFILE, UserProfileEditorActivity.class);
        // get_user_profile runs first, then the form is filled
        AppHarness.waitFor(() -> ((EditText) editor.findViewById(R.id.editCompany)).length() > 0);
        return editor;
    }

    @Test
    public void editedProfileFieldIsSavedAtTheServer() {
        UserProfileEditorActivity editor = openEditor();
        ((EditText) editor.findViewById(R.id.editCompany)).setText("Vasilek LLC");

        editor.findViewById(R.id.view_submit).performClick();
        // Polls the server until the account row shows the edited company.
        AppHarness.waitFor(() -> visitorAccount().get("company").getAsString().equals("Vasilek LLC"));
        // The local profile singleton is updated as well as the server row.
        assertEquals("Vasilek LLC", UserProfile.getInstance().getCompany());
    }

    @Test
    public void profileWithoutFirstNameIsRefused() {
        UserProfileEditorActivity editor = openEditor();
        ((EditText) editor.findViewById(R.id.editFirstName)).setText("  ");

        editor.findViewById(R.id.view_submit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.error_reqfields), ((MaterialDialog) dialog).getContentView().getText().toString());
        // The server still has the seeded first name, so nothing was submitted.
        assertEquals("Иван", visitorAccount().get("firstname").getAsString());
    }

    @Test
    public void cameraPhotoBecomesTheNewAvatar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting the camera permission and registering a handler for ACTION_IMAGE_CAPTURE lets
        // the editor find a camera app to launch.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        UserProfileEditorActivity editor = openEditor();
        // The current server avatar is remembered so that a change can be detected after upload.
        String oldAvatar = visitorAccount().get("avatar").getAsString();
        EditText company = editor.findViewById(R.id.editCompany);
        // This edit is made before the photo so the final check can show that it survives the
        // camera round trip.
        company.setText("Vasilek LLC");

        editor.findViewById(R.id.changeAvatarButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult capture = shadowOf(editor).getNextStartedActivityForResult();
        // The camera app writes the photo into the file the app made for it
        File[] photos = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        // photos[0] is the file the app created for the capture. The stub image replaces its
        // contents.
        Files.copy(Paths.get("stubs/backend/files/a.png"), photos[0].toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The result carries no data intent, so the photo must be read from the file the app
        // created.
        shadowOf(editor).receiveResult(capture.intent, Activity.RESULT_OK, null);

        AppHarness.waitFor(() -> !visitorAccount().get("avatar").getAsString().equals(oldAvatar));
        String avatar = visitorAccount().get("avatar").getAsString();
        // The server stores uploaded avatars under /files/up/.
        assertTrue(avatar, avatar.startsWith("/files/up/"));
        AppHarness.waitFor(() -> avatar.equals(UserProfile.getInstance().getAvatar()));
        // The pending avatar path is cleared once the upload is done.
        assertEquals("", UserProfile.getInstance().getNewAvatarPath());
        shadowOf(Looper.getMainLooper()).idle();
        // The edit made before the photo is still in the form
        assertEquals("Vasilek LLC", company.getText().toString());
    }
}
