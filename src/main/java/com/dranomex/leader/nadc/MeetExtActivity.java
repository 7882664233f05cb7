/*
 * Runs one screen as three panels, the meet list, the badge scanner and a single meet, and only
 * one of them is visible at a time. showPanel switches between them, and mManagerMeet records
 * which meet is open; it is null on the list and scanner panels, and the menu, refresh and the
 * photo result all read it. Every change is first written as a row through a provider, and then
 * the service is started with SYNC_DATA or UPLOAD_DATA. The finish broadcast is received only
 * between onResume and onPause. It leads to refresh, which reads the open meet again from the
 * database.
 */
package com.dranomex.leader.nadc;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dranomex.leader.nadc.dialogs.ShowImageDialog;
import com.dranomex.leader.nadc.fragments.MeetCardRecycleViewAdapter;
import com.dranomex.leader.nadc.fragments.MeetExtRecyclerViewAdapter;
import com.dranomex.leader.nadc.fragments.OnItemActionListener;
import com.dranomex.leader.nadc.fragments.SpeakerDetailsFragment;
import com.dranomex.leader.nadc.providers.AddVisit;
import com.dranomex.leader.nadc.providers.AddVisitProvider;
import com.dranomex.leader.nadc.providers.CodeUserProfile;
import com.dranomex.leader.nadc.providers.CodeUserProfileProvider;
import com.dranomex.leader.nadc.providers.Exposition;
import com.dranomex.leader.nadc.providers.ExpositionProvider;
import com.dranomex.leader.nadc.providers.ManagerMeet;
import com.dranomex.leader.nadc.providers.ManagerMeetExt;
import com.dranomex.leader.nadc.providers.ManagerMeetExtProvider;
import com.dranomex.leader.nadc.providers.ManagerMeetProvider;
import com.dranomex.leader.nadc.providers.MeetCard;
import com.dranomex.leader.nadc.providers.MeetCardProvider;
import com.dranomex.leader.nadc.providers.Profile;
import com.dranomex.leader.nadc.providers.ProfileProvider;
import com.dranomex.leader.nadc.providers.SetMeetStatus;
import com.dranomex.leader.nadc.providers.SetMeetStatusProvider;
import com.dranomex.leader.nadc.providers.SurveyProvider;
import com.dranomex.leader.nadc.service.ServiceDranomexApi;
import com.dranomex.leader.nadc.system.SystemUtils;
import com.dranomex.leader.nadc.utils.DatabaseManager;
import com.journeyapps.barcodescanner.BarcodeView;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * The exhibitor manager's meets (contacts) at one exposition: their list; a new meet from a
 * scanned or typed badge code, or from the card of a visitor without a badge; and one meet with
 * its visitor, notes, photos and survey answers, where a note or photo is added, an extra deleted
 * by a swipe, and the meet deleted from the menu. Changes go to the local queues and the sync
 * service sends them; its broadcast of a finished sync refreshes the screen.
 * Extras: "expositionId", and "create_new_meet" to start with a new meet.
 */
public class MeetExtActivity extends LocalizedActivity implements OnItemActionListener, MeetExtRecyclerViewAdapter.CallbackListener {
    /**
     * Ties the camera result in onActivityResult to the request made in takePhoto.
     */
    private static final int TAKE_PHOTO_REQUEST_CODE = 907;
    /**
     * Item id of the delete entry that onCreateOptionsMenu adds only while a meet is open.
     */
    private static final int MENU_ITEM_DELETE = 1;
    /**
     * The set_meet_status value of a meet the manager deleted.
     */
    private static final long MEET_STATUS_DELETED = 0;

    /**
     * Per-user database opened in onCreate; every provider in this screen is built on its db.
     */
    private DatabaseManager mDatabaseManager;
    private Exposition mExposition;
    private ManagerMeet mManagerMeet;
    /**
     * Company survey of this exposition. A negative value hides the survey button in showMeet.
     */
    private long mSurveyId;
    /**
     * Target file of the running camera request, kept so onActivityResult can compress it and
     * attach it.
     */
    private String mPhotoPath;
    /**
     * Created once in onCreate, then registered in onResume and unregistered in onPause, always as
     * a pair.
     */
    private BroadcastReceiver mServiceBroadcastReceiver;

    private RecyclerView mMeetsRecyclerView;
    private View mEmptyView;
    private View mScanLinearLayout;
    private BarcodeView mBarcodeView;
    private EditText mCodeEditText;
    private View mMeetLinearLayout;
    private RecyclerView mMeetExtRecyclerView;
    private EditText mNoteEditText;

    /**
     * Shows the fragment in the container, on the back stack when addToBackStack is set.
     */
    public static void replaceFragment(FragmentManager fragmentManager, FrameLayout frameLayout, Fragment fragment, boolean addToBackStack) {
        // Replaces whatever fragment the container holds, using the container's view id.
        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(frameLayout.getId(), fragment);
        if (addToBackStack) {
            // A null name puts an unnamed entry on the back stack, so Back returns to the previous
            // fragment.
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * The transition out of a finishing screen: a fade.
     */
    public static void setFadeOutAnimation(Context context) {
        // Only an Activity can override its pending transition, so any other context is ignored.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_ext);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // mUserProfile and mDesiredLanguage are inherited fields, already set by the time this
        // runs.
        mDatabaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());
        // When the extra is missing the id is -1. A lookup that finds nothing finishes the screen
        // before any view is wired.
        mExposition = new ExpositionProvider(mDatabaseManager.getDb(), mDesiredLanguage).select(getIntent().getLongExtra("expositionId", -1));
        if (mExposition == null) {
            finish();
            return;
        }
        // Looked up once here, so a survey added to the company later is seen only when the screen
        // is opened again.
        mSurveyId = new SurveyProvider(mDatabaseManager.getDb(), mDesiredLanguage).selectCompanySurveyId(mExposition.getId(), mExposition.getManagerCompId());

        mMeetsRecyclerView = findViewById(R.id.recyclerView);
        mEmptyView = findViewById(R.id.empty);
        mScanLinearLayout = findViewById(R.id.scanLinearLayout);
        mBarcodeView = findViewById(R.id.barcodeView);
        mCodeEditText = findViewById(R.id.editText);
        mMeetLinearLayout = findViewById(R.id.meetLinearLayout);
        mMeetExtRecyclerView = findViewById(R.id.meetExtRecyclerView);
        mNoteEditText = findViewById(R.id.noteEditText);
        mMeetsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mMeetExtRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The floating button opens the scanner panel, where a code is scanned, typed or
        // registered.
        findViewById(R.id.floatingActionButton).setOnClickListener(v -> showNewMeet());
        // Typed codes are trimmed, so a code of only spaces is refused in createMeet.
        findViewById(R.id.confirmButton).setOnClickListener(v -> createMeet(mCodeEditText.getText().toString().trim()));
        findViewById(R.id.registerButton).setOnClickListener(v -> showRegisterDialog());
        findViewById(R.id.addNoteButton).setOnClickListener(v -> addNote());
        findViewById(R.id.takePhotoButton).setOnClickListener(v -> takePhoto());
        // mManagerMeet is read at click time. The button lives in the meet panel, where a meet is
        // always open.
        findViewById(R.id.surveyButton).setOnClickListener(v -> startActivity(new Intent(this, SurveyActivity.class)
                .putExtra(SurveyActivity.INTERNAL_MEET_ID_BUNDLE_KEY, mManagerMeet.getInternalId())
                .putExtra(SurveyActivity.SURVEY_ID_BUNDLE_KEY, mSurveyId)));

        // A swipe deletes an extra; the visitor's card at the top stays.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Position 0 holds the visitor's card, so it gets no swipe directions and cannot
                // be swiped away.
                return viewHolder.getAdapterPosition() > 0 ? super.getSwipeDirs(recyclerView, viewHolder) : 0;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // The position is always above 0 here, because getSwipeDirs blocks the card row.
                deleteMeetExt(((MeetExtRecyclerViewAdapter) mMeetExtRecyclerView.getAdapter()).getItem(viewHolder.getAdapterPosition()));
            }
        }).attachToRecyclerView(mMeetExtRecyclerView);

        // Built once and reused on every registration, so onPause can unregister exactly the same
        // instance.
        mServiceBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing STATUS reads as 0. Only a finished run refreshes the screen, not the
                // progress broadcasts.
                if (intent.getIntExtra("STATUS", 0) == ServiceDranomexApi.STATUS_FINISH) {
                    refresh();
                }
            }
        };

        // The list itself is shown by onResume.
        if (getIntent().getBooleanExtra("create_new_meet", false)) {
            // The extra skips the list and opens the scanner straight away when the screen starts.
            showNewMeet();
        }
    }

    @Override
    protected void onResume() {
        // Runs after every return to the screen, including a return from the camera, the survey or
        // the permission prompt.
        super.onResume();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
        ContextCompat.registerReceiver(this, mServiceBroadcastReceiver, new IntentFilter("com.dranomex.leader.nadc.service.service-expodatapi-backbroadcast"), ContextCompat.RECEIVER_NOT_EXPORTED);
        // A survey filled in for the meet has added its answers meanwhile.
        refresh();
        // The camera is released while the screen is away, and also after the permission request.
        if (mScanLinearLayout.getVisibility() == View.VISIBLE
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // Starting again from here re-arms the single decode, which onPause ended by pausing
            // the view.
            startScanning();
        }
    }

    @Override
    protected void onPause() {
        // Must stay paired with the register call in onResume. Unregistering a receiver that is
        // not registered throws.
        unregisterReceiver(mServiceBroadcastReceiver);
        // Frees the camera for other apps and for the photo intent while this screen is away.
        mBarcodeView.pause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only from the list. From the scanner or a meet it returns to the
        // list.
        if (mMeetsRecyclerView.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            showMeets();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mManagerMeet != null) {
            // The delete entry exists only while a meet is open, and invalidateOptionsMenu
            // rebuilds the menu on each panel change.
            menu.add(Menu.NONE, MENU_ITEM_DELETE, Menu.NONE, R.string.meet_delete);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow follows the same path as Back, so it also returns from a meet to
        // the list first.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == MENU_ITEM_DELETE) {
            // Deletion waits for a yes. Choosing no changes nothing.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.meet_delete_question)
                    .setPositiveButton(R.string.yes, (dialog, which) -> deleteMeet())
                    .setNegativeButton(R.string.no, null)
                    .show();
        }
        // Every item counts as handled, including ids this screen does not know.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no meet open any more, for example after Back was pressed while the camera was up,
        // the taken photo is not attached.
        if (requestCode == TAKE_PHOTO_REQUEST_CODE && resultCode == RESULT_OK && mManagerMeet != null) {
            MainActivity.compressFile4KPix(mPhotoPath);
            // A type 1 extra carries only the file path; its text is empty.
            addMeetExt(1, "", mPhotoPath);
        }
    }

    /**
     * Takes the panel to show and hides the other two. The floating button follows the list.
     */
    private void showPanel(View panel) {
        mMeetsRecyclerView.setVisibility(panel == mMeetsRecyclerView ? View.VISIBLE : View.GONE);
        findViewById(R.id.floatingActionButton).setVisibility(panel == mMeetsRecyclerView ? View.VISIBLE : View.GONE);
        // Always hidden here; showMeets shows it again once it knows the list is empty.
        mEmptyView.setVisibility(View.GONE);
        mScanLinearLayout.setVisibility(panel == mScanLinearLayout ? View.VISIBLE : View.GONE);
        mMeetLinearLayout.setVisibility(panel == mMeetLinearLayout ? View.VISIBLE : View.GONE);
        // The scanner stops on every switch, so startScanning must run after this call and never
        // before it.
        mBarcodeView.pause();
        // Rebuilds the menu so the delete item matches the new panel.
        invalidateOptionsMenu();
    }

    private void showMeets() {
        // Cleared first, so refresh and the menu treat the screen as the list.
        mManagerMeet = null;
        showPanel(mMeetsRecyclerView);
        setTitle(R.string.drawer_item_meets);
        MeetCardRecycleViewAdapter adapter = new MeetCardRecycleViewAdapter(this,
                new MeetCardProvider(mDatabaseManager.getDb(), mDesiredLanguage).selectByExpoId(mExposition.getId()), R.layout.cell_meet_card, false, false);
        adapter.setOnItemTouchListener(this);
        mMeetsRecyclerView.setAdapter(adapter);
        mEmptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void showNewMeet() {
        mManagerMeet = null;
        showPanel(mScanLinearLayout);
        setTitle(R.string.main_menu_scan);
        // Clears the code left from the last scan or typed entry.
        mCodeEditText.setText(null);
        // Without the camera allowed yet it is asked for, and onResume starts the camera after.
        if (MainActivity.checkPermissions(this)) {
            // When the permission is already granted the camera starts at once, and onResume does
            // nothing more.
            startScanning();
        }
    }

    private void startScanning() {
        // decodeSingle reports one result and then stops. After that a new scan needs another
        // startScanning.
        mBarcodeView.decodeSingle(result -> {
            mCodeEditText.setText(result.getText());
            // The scanned text goes straight to createMeet, which switches to the meet panel and
            // so stops the scanner.
            createMeet(result.getText());
        });
        mBarcodeView.resume();
    }

    /**
     * Shows the meet with its visitor (once the profile of the badge is fetched) and extras.
     */
    private void showMeet(ManagerMeet managerMeet) {
        // Runs before mManagerMeet is set, because showPanel's own menu rebuild still sees the old
        // value.
        showPanel(mMeetLinearLayout);
        mManagerMeet = managerMeet;
        // Called again now that mManagerMeet is set, so the menu is rebuilt with the delete item.
        invalidateOptionsMenu();
        // Empty until a sync has fetched the badge's profile. The exposition id is narrowed to int
        // for this provider.
        CodeUserProfile codeUserProfile = new CodeUserProfileProvider(mDatabaseManager.getDb(), mDesiredLanguage)
                .select(managerMeet.getCartGuid(), (int) managerMeet.getExpositionId());
        // The title is the visitor's full name. Until the profile arrives, or when the name is
        // empty, the raw badge code is shown instead.
        setTitle(codeUserProfile != null && !TextUtils.isEmpty(codeUserProfile.getFullName()) ? codeUserProfile.getFullName() : managerMeet.getCartGuid());
        findViewById(R.id.surveyButton).setVisibility(mSurveyId >= 0 ? View.VISIBLE : View.GONE);
        // A new adapter is built from a fresh query of the extras, so every added or deleted extra
        // shows up after a call here.
        mMeetExtRecyclerView.setAdapter(new MeetExtRecyclerViewAdapter(false, codeUserProfile,
                new ManagerMeetExtProvider(mDatabaseManager.getDb(), mDesiredLanguage).selectByInternalMeetId(managerMeet.getInternalId()),
                this, mDatabaseManager, managerMeet, this));
    }

    /**
     * Shows the open meet again, or the list when it is gone; the new meet screen is left as it is.
     */
    private void refresh() {
        if (mManagerMeet != null) {
            // Read again by internal id, because the sync may have changed or removed the row
            // since it was opened.
            ManagerMeet managerMeet = new ManagerMeetProvider(mDatabaseManager.getDb()).selectByInternalId(mManagerMeet.getInternalId());
            // A missing row or a row with trash set means the meet is gone, so the list is shown
            // instead.
            if (managerMeet != null && managerMeet.getTrash() == 0) {
                showMeet(managerMeet);
                return;
            }
            showMeets();
        } else if (mMeetsRecyclerView.getVisibility() == View.VISIBLE) {
            showMeets();
        }
    }

    /**
     * A meet with the visitor of the badge; the visit to the stand is recorded with it. The sync
     * sends both and brings back the visitor's profile.
     */
    private void createMeet(String cartGuid) {
        // Both the typed code and a scanned one arrive here. An empty one marks the field and
        // creates nothing.
        if (TextUtils.isEmpty(cartGuid)) {
            mCodeEditText.setError(getString(R.string.meet_code_hint));
            return;
        }
        ManagerMeet managerMeet = new ManagerMeet();
        // Marks the row as made on this device, not received from the server.
        managerMeet.setCreatedLocal(true);
        managerMeet.setExpositionId(mExposition.getId());
        managerMeet.setCompanyId(mExposition.getManagerCompId());
        managerMeet.setCartGuid(cartGuid);
        // The timestamp is taken once and reused below as the visit's date, so the meet and the
        // visit carry the same moment.
        managerMeet.setDate(System.currentTimeMillis());
        // The returned row id becomes the internal id, which links the extras, the survey and the
        // status rows to this meet.
        managerMeet.setInternalId(new ManagerMeetProvider(mDatabaseManager.getDb()).insert(managerMeet));

        AddVisit addVisit = new AddVisit();
        addVisit.setCardKey(cartGuid);
        addVisit.setDateCheck(SystemUtils.dateLongToString(managerMeet.getDate(), SystemUtils.SERVER_DATE_FORMAT));
        addVisit.setExpositionId(mExposition.getId());
        addVisit.setCompId(mExposition.getManagerCompId());
        // The visit carries no items; an empty string is stored rather than null.
        addVisit.setItems("");
        new AddVisitProvider(mDatabaseManager.getDb()).insert(addVisit);

        // Both rows are written before the service starts, so the same run finds them.
        startService("SYNC_DATA");
        showMeet(managerMeet);
    }

    /**
     * The card of a visitor without a badge: add_cart registers it under a new key, and the meet
     * is held with that key.
     */
    private void showRegisterDialog() {
        // The order of the hints fixes which field the positive button reads. Index 0 is the last
        // name, 5 the post.
        final int[] hints = {R.string.profile_last_name, R.string.profile_first_name, R.string.profile_email,
                R.string.profile_mobile_phone, R.string.profile_company, R.string.profile_post};
        final EditText[] fields = new EditText[hints.length];
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Sixteen density-independent pixels in device pixels; at density 2.0 this gives 32.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        linearLayout.setPadding(padding, 0, padding, 0);
        for (int i = 0; i < hints.length; i++) {
            fields[i] = new EditText(this);
            fields[i].setHint(hints[i]);
            linearLayout.addView(fields[i]);
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.meet_register)
                .setView(linearLayout)
                .setPositiveButton(R.string.meet_start, (dialog, which) -> {
                    Profile profile = new Profile();
                    // A random UUID serves as the card key. It cannot match any printed badge
                    // code.
                    profile.setCardKey(UUID.randomUUID().toString());
                    // The registration time is stored in the server's date format, like the visit
                    // date in createMeet.
                    profile.setDatecheck(SystemUtils.dateLongToString(System.currentTimeMillis(), SystemUtils.SERVER_DATE_FORMAT));
                    profile.setLastName(fields[0].getText().toString().trim());
                    profile.setFirstName(fields[1].getText().toString().trim());
                    profile.setEmail(fields[2].getText().toString().trim());
                    profile.setMobilePhone(fields[3].getText().toString().trim());
                    profile.setCompany(fields[4].getText().toString().trim());
                    profile.setPost(fields[5].getText().toString().trim());
                    profile.setExpositionId((int) mExposition.getId());
                    // The profile row is inserted before createMeet, so the meet and the visit
                    // carry the same new key.
                    new ProfileProvider(mDatabaseManager.getDb(), mDesiredLanguage).insert(profile);
                    createMeet(profile.getCardKey());
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void addNote() {
        String note = mNoteEditText.getText().toString().trim();
        // A blank note is ignored, and the field keeps what was typed.
        if (note.isEmpty()) return;
        // Cleared before the insert, so showMeet redraws the meet with an empty field.
        mNoteEditText.setText(null);
        addMeetExt(5, note, "");
    }

    private void takePhoto() {
        // Without the permission nothing happens here, and the button must be pressed again.
        if (!MainActivity.checkPermissions(this)) return;
        try {
            File file = MainActivity.createImageFile(this);
            // Saved before the camera opens, because the result arrives later in onActivityResult,
            // which only knows this field.
            mPhotoPath = file.getAbsolutePath();
            // The camera app writes into the file through the FileProvider URI. The authority
            // matches the one used for the PDF export.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.dranomex.leader.nadc.provider", file))
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
        } catch (Exception e) {
            // If the file cannot be created or the camera cannot be opened, the error is only
            // logged and no photo is taken.
            e.printStackTrace();
        }
    }

    /**
     * Type 5 is a text (sent without a file), type 1 a photo whose local file is uploaded.
     */
    private void addMeetExt(long type, String msg, String filePath) {
        ManagerMeetExt managerMeetExt = new ManagerMeetExt();
        // Expects an open meet. Both callers run only while mManagerMeet is set.
        managerMeetExt.setInternalMeetId(mManagerMeet.getInternalId());
        managerMeetExt.setType(type);
        managerMeetExt.setMsg(msg);
        managerMeetExt.setFilePath(filePath);
        // The two timestamps come from separate clock reads, so they can differ by a millisecond.
        managerMeetExt.setDateCheck(System.currentTimeMillis());
        managerMeetExt.setDateCreated(System.currentTimeMillis());
        managerMeetExt.setAuthorId(mUserProfile.getId());
        new ManagerMeetExtProvider(mDatabaseManager.getDb(), mDesiredLanguage).insert(managerMeetExt);
        // UPLOAD_DATA, not SYNC_DATA, sends the new extra and its file.
        startService("UPLOAD_DATA");
        // Rebuilds the meet panel, so the new extra appears at once.
        showMeet(mManagerMeet);
    }

    /**
     * An extra not sent yet is simply dropped; a sent one is marked for del_meet_ext.
     */
    private void deleteMeetExt(ManagerMeetExt managerMeetExt) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.meet_ext_delete_question)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    ManagerMeetExtProvider managerMeetExtProvider = new ManagerMeetExtProvider(mDatabaseManager.getDb(), mDesiredLanguage);
                    // A positive server id means the extra was already sent. The trash mark is
                    // kept so that the upload can delete it on the server.
                    if (managerMeetExt.getApiMeetExtId() > 0) {
                        managerMeetExt.setTrash(1);
                        managerMeetExtProvider.updateByApiMeetExtId(managerMeetExt);
                        startService("UPLOAD_DATA");
                    } else {
                        // Never sent, so no server call is needed; the local row is simply
                        // removed.
                        managerMeetExtProvider.deleteByInternalMeetExtId(managerMeetExt.getInternalMeetExtId());
                    }
                })
                .setOnDismissListener(dialog -> showMeet(mManagerMeet))
                .show();
    }

    /**
     * The meet leaves the list here, and set_meet_status tells the server.
     */
    private void deleteMeet() {
        SetMeetStatus setMeetStatus = new SetMeetStatus();
        setMeetStatus.setInternalMeetId(mManagerMeet.getInternalId());
        // Queued before the trash mark, and both are written before the upload starts, so one run
        // carries the status.
        setMeetStatus.setStatus(MEET_STATUS_DELETED);
        setMeetStatus.setMessage("");
        setMeetStatus.setDateCheck(System.currentTimeMillis());
        new SetMeetStatusProvider(mDatabaseManager.getDb(), mDesiredLanguage).insert(setMeetStatus);
        mManagerMeet.setTrash(1);
        // Trash set on the local row makes refresh treat the meet as gone, even before the upload
        // runs.
        new ManagerMeetProvider(mDatabaseManager.getDb()).updateByInternalMeetId(mManagerMeet);
        startService("UPLOAD_DATA");
        // Clears mManagerMeet and reloads the list.
        showMeets();
    }

    private void startService(String command) {
        // The command extra tells the service what to run. The queued rows are already written
        // when this is called.
        try {
            startService(new Intent(this, ServiceDranomexApi.class).putExtra("COMMAND_NAME", command));
        } catch (Exception e) {
            // Failures to start are only logged. The rows stay in their tables for a later run.
            e.printStackTrace();
        }
    }

    @Override
    public void onActionTapCard(int position, MeetCard meetCard) {
        // The card holds only the internal id, so the full meet row is loaded before it is shown.
        showMeet(new ManagerMeetProvider(mDatabaseManager.getDb()).selectByInternalId(meetCard.getInternalId()));
    }

    /**
     * The list is built without these card actions, so tapping contacts, tags, delete or archive
     * does nothing here.
     */
    @Override
    public void onActionTapContacts(int position, MeetCard meetCard) {
    }

    @Override
    public void onActionSelectTags(int position, MeetCard meetCard) {
    }

    @Override
    public void onActionDelete(int position, MeetCard meetCard) {
    }

    @Override
    public void onActionAddToArchive(int position, MeetCard meetCard) {
    }

    @Override
    public void onActionRemoveFromArchive(int position, MeetCard meetCard) {
    }

    @Override
    public void onAddToAddrBookClicked(String name, String number, String mailsText, String company, String post, String phone,
                                       Bitmap bitmap, boolean addNew, boolean overwriteMails, boolean overwritePhone) {
        // The adapter's contact button passes the visitor's fields straight through to the shared
        // address-book helper.
        SpeakerDetailsFragment.addToAddressBook(this, name, number, mailsText, company, post, phone, bitmap, addNew, overwriteMails, overwritePhone);
    }

    /**
     * Shares the local photo, or the uploaded one once it is loaded.
     */
    @Override
    public void onShareImageClicked(String imagePath, String fileUrl) {
        // A photo taken on this device still has its file. A photo that only came from the sync is
        // loaded from fileUrl instead.
        if (new File(imagePath).exists()) {
            ShowImageDialog.shareImageAndText(this, BitmapFactory.decodeFile(imagePath), null, null);
            return;
        }
        // The load runs asynchronously, and sharing waits in onResourceReady until the bitmap is
        // ready.
        Glide.with(this).asBitmap().load(fileUrl).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                ShowImageDialog.shareImageAndText(MeetExtActivity.this, resource, null, null);
            }

            // Nothing holds the bitmap after sharing, so there is nothing to release when the load
            // is cleared.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /**
     * Writes the visitor's card and the meet's date and notes to a one-page PDF in the shared
     * files folder, and opens it.
     */
    @Override
    public void onExportMeetPdfClicked() {
        try {
            // If the profile has not been fetched yet, the null leads to an exception here. It
            // ends in the catch, which shows the error toast.
            CodeUserProfile codeUserProfile = new CodeUserProfileProvider(mDatabaseManager.getDb(), mDesiredLanguage)
                    .select(mManagerMeet.getCartGuid(), (int) mManagerMeet.getExpositionId());
            // The contact fields come from the RECORDITEMS object inside the profile's stored JSON
            // message.
            JSONObject items = new JSONObject(codeUserProfile.getMessage()).getJSONObject("RECORDITEMS");
            StringBuilder text = new StringBuilder(codeUserProfile.getFullName());
            for (String key : new String[]{"company", "post", "mobilephone", "phone", "email"}) {
                // optString gives "" for a missing key, so each of the five fields always takes
                // one line, even when it is blank.
                text.append('\n').append(items.optString(key));
            }
            text.append('\n').append(DateUtils.formatDateTime(this, mManagerMeet.getDate(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
            for (ManagerMeetExt managerMeetExt : new ManagerMeetExtProvider(mDatabaseManager.getDb(), mDesiredLanguage).selectByInternalMeetId(mManagerMeet.getInternalId())) {
                // Only type 5 extras, the text notes, are written. Photos are left out.
                if (managerMeetExt.getType() == 5) text.append('\n').append(managerMeetExt.getMsg());
            }
            PdfDocument document = new PdfDocument();
            // 595 by 842 points is an A4 page, and this page is number 1.
            PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(595, 842, 1).create());
            Paint paint = new Paint();
            paint.setTextSize(12);
            // The first line's baseline is 58, because y grows by 18 before each draw. The third
            // line sits at 94.
            int y = 40;
            for (String line : text.toString().split("\n")) {
                page.getCanvas().drawText(line, 40, y += 18, paint);
            }
            document.finishPage(page);
            // The file is named after the internal id, so exporting the same meet again overwrites
            // the earlier PDF.
            File file = new File(getExternalFilesDir(null), "meet_" + mManagerMeet.getInternalId() + ".pdf");
            // The stream is closed by try-with-resources before the document itself is closed.
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                document.writeTo(outputStream);
            }
            document.close();
            // The read grant lets the viewer app open the file through the FileProvider URI.
            startActivity(new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(FileProvider.getUriForFile(this, "com.dranomex.leader.nadc.provider", file), "application/pdf")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, in the data, the file or a missing viewer, ends here with a short error
            // toast.
            Toast.makeText(this, R.string.error_other, Toast.LENGTH_SHORT).show();
        }
    }
}
