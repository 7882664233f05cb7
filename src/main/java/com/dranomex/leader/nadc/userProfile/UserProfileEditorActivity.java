/*
 * Shows and edits the signed-in user's profile. After binding the form, onCreate calls
 * loadFromServer, which fetches the profile and retries any pending avatar upload on a background
 * task, then saves it locally and fills the form through loadData on the main thread. Submitting
 * copies the form into the shared profile with updateProfile and sends it to the backend in
 * SaveUserProfileTask; the result appears in a reused message dialog. A new avatar comes from the
 * camera or the gallery through onActivityResult into processCapturedImage, which keeps the local
 * path as pending and uploads it on a single-thread executor. In every spinner, position 0 is the
 * "not selected" entry, and the directory entry at list index i sits at position i + 1.
 */
package com.dranomex.leader.nadc.userProfile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dranomex.leader.nadc.LocalizedActivity;
import com.dranomex.leader.nadc.MainActivity;
import com.dranomex.leader.nadc.MeetExtActivity;
import com.dranomex.leader.nadc.QrCodeActivity;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.communicator.BackendCommunicator;
import com.dranomex.leader.nadc.communicator.CommunicatorFactory;
import com.dranomex.leader.nadc.communicator.RawAddMeetExt;
import com.dranomex.leader.nadc.contracts.AppContract;
import com.dranomex.leader.nadc.providers.Directory;
import com.dranomex.leader.nadc.providers.DirectoryProvider;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;
import com.dranomex.leader.nadc.utils.DranomexHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserProfileEditorActivity extends LocalizedActivity {

    /**
     * Intent extra key. When present, fillFields adds a manager label to the login, and
     * EXPOSITION_ID is read for the toolbar background.
     */
    public static final String IS_MANAGER = "is_manager";
    /**
     * Read only when IS_MANAGER is also present. Otherwise the exposition id stays -1.
     */
    public static final String EXPOSITION_ID = "expo_id";
    /**
     * The two request codes let onActivityResult tell a camera result from a gallery result.
     */
    private static final int TAKE_PHOTO_REQUEST_CODE = 2048;
    private static final int SELECT_PICTURE = 0x199;

    private EditText mFirstName;
    private EditText mSecondName;
    private EditText mLastName;
    private EditText mEmail;
    private EditText mMobilePhone;
    private EditText mCompany;
    private EditText mWebsite;
    private EditText mPost;
    private EditText mPhone;
    private EditText mWhatsAppEditText;
    private EditText mTelegramEditText;
    private Switch mWhatsAppSwitch;
    private Switch mTelegramSwitch;
    private Switch mEmailSwitch;
    private Switch mPhoneSwitch;
    private Switch mMobileSwitch;
    private EditText mCityEditText;
    private EditText mLoginEditText;
    private ImageView mAvatarImageView;
    private Button mChangeAvatarButton;

    private EditText mAboutMyselfEditText;
    private EditText mAboutCompanyEditText;

    private Spinner mSpinnerCountries;
    private Spinner mSpinnerGenders;
    private Spinner mSpinnerRegions;
    private Spinner mSpinnerStaffCounts;
    private Spinner mSpinnerInfluences;

    private TextView mLabelCountries;
    private TextView mLabelGenders;
    private TextView mLabelRegions;
    private TextView mLabelStaffCounts;
    private TextView mLabelInfluences;


    /**
     * Built once in onCreate and reused by showMessage. Its title changes only when a non-empty
     * title is passed, so otherwise it keeps the last title shown.
     */
    private MaterialDialog mMessageDialog;
    /**
     * Set on each showMessage call. The dialog's positive button finishes the activity only when
     * this is true.
     */
    private boolean mAutoExit;
    private View mSubmit;
    /**
     * Stays null when the intent has no IS_MANAGER extra. fillFields treats null the same as
     * false.
     */
    private Boolean mIsManager = null;
    private ProgressBar mProgressBar;

    /**
     * Has one thread, so avatar uploads submitted by processCapturedImage run one at a time, in
     * the order they were submitted.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    private AlertDialog mAlertDialog;
    /**
     * Filled by initSpinners. The entry at index i is shown at spinner position i + 1, after the
     * placeholder.
     */
    private ArrayList<Directory> mDirectoryCountries;
    private ArrayList<Directory> mDirectoryGender;
    private ArrayList<Directory> mDirectoryRegion;
    private ArrayList<Directory> mDirectoryStaffCount;
    private ArrayList<Directory> mDirectoryInfluence;
    /**
     * Absolute path of the file the camera writes to. takePhoto sets it, onSaveInstanceState keeps
     * it, and the camera branch of onActivityResult reads it and then clears it.
     */
    String mCurrentPhotoPath = null;

    private MaterialDialog mProgressDialog;

    /**
     * Shows the progress bar, then runs the fetch and the pending-avatar retry off the main
     * thread. The second runnable saves the profile, hides the bar and refills the form on the
     * main thread.
     */
    private void loadFromServer() {
        mProgressBar.setVisibility(View.VISIBLE);
        SyncProfileTask task = new SyncProfileTask(this,
                new Runnable() {
                    @Override
                    public void run() {
                        BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
                        communicator.initialize(UserProfileEditorActivity.this);
                        communicator.getUserProfile(mUserProfile.getEmail());
                        // The answer is stored under both languages and leaves the profile on RU;
                        // the form shows and saves the interface language, as LocalizedActivity set it.
                        mUserProfile.setLang(mDesiredLanguage);
                        // uploadAvatar runs synchronously here on the task's background thread. On
                        // success it also posts its own loadData, so the form can be refilled
                        // twice.
                        if (!TextUtils.isEmpty(mUserProfile.getNewAvatarPath())) {
                            uploadAvatar();
                        }
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        // SyncProfileTask catches exceptions from the background step. This save
                        // and refill therefore run even when the fetch failed, and the form then
                        // shows the locally held profile.
                        UserProfileManager profileManager = new UserProfileManager(UserProfileEditorActivity.this);
                        profileManager.save();
                        mProgressBar.setVisibility(View.GONE);
                        loadData();
                    }
                }
        );
        task.execute();
    }

    /**
     * Spinners must be built before fillFields, because fillFields looks up selections in the
     * directory lists that initSpinners assigns. Any exception is printed, and the form stays open
     * as far as it was filled.
     */
    private void loadData() {
        try {
            initSpinners();
            fillFields();

            // In this mode the form is read-only. The submit view and the avatar button are
            // hidden, and every input, the submit view included, is disabled.
            if (AppContract.isInnopromMode()) {
                mSubmit.setVisibility(View.GONE);
                mChangeAvatarButton.setVisibility(View.GONE);
                View[] deactiveElements = {mSubmit, mFirstName, mSecondName, mLastName, mEmail, mMobilePhone, mCompany, mWebsite,
                        mPost, mWhatsAppEditText, mTelegramEditText, mPhone, mLoginEditText, mCityEditText, mAboutMyselfEditText, mAboutCompanyEditText,
                        mSpinnerCountries, mSpinnerGenders, mSpinnerRegions, mSpinnerStaffCounts, mSpinnerInfluences, mWhatsAppSwitch, mTelegramSwitch,
                        mEmailSwitch, mPhoneSwitch, mMobileSwitch};
                for (View view : deactiveElements) {
                    view.setEnabled(false);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera output path, so a photo result that arrives after the activity was
        // recreated still finds its file.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("current_photo_path");
        }
        setContentView(R.layout.activity_user_profile_editor);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Tapping anywhere on the toolbar acts like the back key.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        long expoId = -1L;
        // Both extras are read only when IS_MANAGER is present. Without it, mIsManager stays null
        // and expoId stays -1.
        if (intent != null && intent.hasExtra(IS_MANAGER)) {
            mIsManager = intent.getBooleanExtra(IS_MANAGER, false);
            expoId = intent.getLongExtra(EXPOSITION_ID, -1);
        }

        setToolbarBackground(expoId, toolbar);

        mWhatsAppEditText = (EditText) findViewById(R.id.editWhatsapp);
        mTelegramEditText = (EditText) findViewById(R.id.editTelegram);
        mAvatarImageView = (ImageView) findViewById(R.id.avatarImageView);
        mChangeAvatarButton = (Button) findViewById(R.id.changeAvatarButton);
        mChangeAvatarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatarDialog();
            }
        });

        findViewById(R.id.qrCodeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserProfileEditorActivity.this, QrCodeActivity.class));
            }
        });

        Button logoutButton = (Button) findViewById(R.id.logoutButton);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(UserProfileEditorActivity.this);
                dialog.setTitle(R.string.drawer_item_exit);
                dialog.setMessage(R.string.logout_message);
                dialog.setNegativeButton(R.string.no, null);
                // Only the positive button logs out. The negative button just closes the dialog.
                dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        logout(UserProfileEditorActivity.this);
                    }
                });

                dialog.show();
            }
        });

        mWhatsAppSwitch = (Switch) findViewById(R.id.whatsappSwitch);
        mTelegramSwitch = (Switch) findViewById(R.id.telegramSwitch);
        mEmailSwitch = (Switch) findViewById(R.id.emailSwitch);
        mPhoneSwitch = (Switch) findViewById(R.id.phoneSwitch);
        mMobileSwitch = (Switch) findViewById(R.id.mobileSwitch);

        mLoginEditText = (EditText) findViewById(R.id.loginEditText);
        mCityEditText = (EditText) findViewById(R.id.editCity);
        mFirstName = (EditText) findViewById(R.id.editFirstName);
        mSecondName = (EditText) findViewById(R.id.editSecondName);
        mLastName = (EditText) findViewById(R.id.editLastName);
        mEmail = (EditText) findViewById(R.id.editEmail);
        mMobilePhone = (EditText) findViewById(R.id.editMobilePhone);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        mCompany = (EditText) findViewById(R.id.editCompany);
        mWebsite = (EditText) findViewById(R.id.editWebsite);
        mPost = (EditText) findViewById(R.id.editPost);
        mPhone = (EditText) findViewById(R.id.editPhone);

        mLabelCountries = (TextView) findViewById(R.id.labelCountries);
        mLabelGenders = (TextView) findViewById(R.id.labelGenders);
        mLabelRegions = (TextView) findViewById(R.id.labelRegions);
        mLabelStaffCounts = (TextView) findViewById(R.id.labelStaffCounts);
        mLabelInfluences = (TextView) findViewById(R.id.labelInfluences);

        mSpinnerCountries = (Spinner) findViewById(R.id.spinnerCountries);
        mSpinnerGenders = (Spinner) findViewById(R.id.spinnerGenders);
        mSpinnerRegions = (Spinner) findViewById(R.id.spinnerRegions);
        mSpinnerStaffCounts = (Spinner) findViewById(R.id.spinnerStaffCounts);
        mSpinnerInfluences = (Spinner) findViewById(R.id.spinnerInfluences);

        mAboutMyselfEditText = (EditText) findViewById(R.id.aboutMyselfEditText);
        mAboutCompanyEditText = (EditText) findViewById(R.id.aboutCompanyEditText);

        mSubmit = findViewById(R.id.view_submit);
        // Email cannot be edited. It identifies the profile in getUserProfile, and onSubmit also
        // requires it.
        mEmail.setEnabled(false);

        actionBar.setTitle(R.string.title_activity_user_profile_editor);

        // The positive button closes the dialog and, when mAutoExit is set, finishes the activity
        // as well.
        mMessageDialog = new MaterialDialog.Builder(this)
                .title(R.string.edit_user_error_title)
                .positiveText(R.string.agree)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (mAutoExit) {
                            finish();
                        }
                    }
                }).build();

        // Cannot be cancelled by the user. onSubmit opens it, and
        // SaveUserProfileTask.onPostExecute closes it.
        mProgressDialog = new MaterialDialog.Builder(this)
                .content(getString(R.string.singin_process_message))
                .progress(true, 0)
                .cancelable(false)
                .build();
        // Called last, because the task's main-thread step fills every view bound above.
        loadFromServer();
    }

    /**
     * Starts the camera only if some app handles the capture intent and the output file could be
     * created. In any other case the method does nothing visible.
     */
    private void takePhoto() {
        // Create an implicit intent, for image capture.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Continue only if there is a camera app to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = MainActivity.createImageFile(this);
                // The path is stored before the camera starts, because the camera writes into this
                // file and onActivityResult reads the path from this field.
                mCurrentPhotoPath = photoFile.getAbsolutePath();
            } catch (IOException ex) {
                // Error occurred while creating the File
                DranomexHelper.logError("LOG_TAG", "Error creating image file", ex);
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // For Android N version
                    photoURI = FileProvider.getUriForFile(this,
                            "com.dranomex.leader.nadc.provider",
                            photoFile);
                } else {
                    photoURI = Uri.fromFile(photoFile);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, TAKE_PHOTO_REQUEST_CODE);
            }
        }
    }

    /**
     * Stores the compressed path as the pending avatar and saves it before uploading. If the
     * upload fails, the path survives and loadFromServer retries it on the next open. The image is
     * shown from the local path right away, and the upload runs on the single-thread executor. The
     * form's unsaved edits are taken into the profile first, so that loadData shows them again.
     */
    private void processCapturedImage(String path) {
        updateProfile();
        MainActivity.compressFile4KPix(path);
        mUserProfile.setNewAvatarPath(path);
        mUserProfileManager.save();
        loadData();
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                uploadAvatar();
            }
        });
    }

    /**
     * Offers gallery or camera. The camera path starts only when MainActivity.checkPermissions
     * returns true; otherwise the tap does nothing here.
     */
    private void showAvatarDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(UserProfileEditorActivity.this);
        dialog = new AlertDialog.Builder(UserProfileEditorActivity.this);
        dialog.setMessage(R.string.profile_change_avatar);
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setNeutralButton(R.string.avatar_select_from_gallery, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openImageChooser();
            }
        });
        dialog.setPositiveButton(R.string.avatar_take_a_photo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (MainActivity.checkPermissions(UserProfileEditorActivity.this)) {
                    takePhoto();
                }
            }
        });

        mAlertDialog = dialog.show();
    }

    /**
     * Makes a blocking backend call, so it is called only from background threads: the executor
     * and SyncProfileTask. On RES "OK" it stores the returned server file as the avatar, clears
     * the pending path, saves, and posts loadData to the main looper, since views may only be
     * touched there. Any other RES, or any exception, leaves the pending path in place for the
     * next loadFromServer.
     */
    private void uploadAvatar() {
        try {
            BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
            communicator.initialize(this);
            RawAddMeetExt avatarChangeResult = communicator.updUserAvatar(mUserProfile.getNewAvatarPath(), "");
            // The comparison ignores case, so "ok" and "Ok" also count as success.
            if (avatarChangeResult.RES.equalsIgnoreCase("OK")) {
                mUserProfile.setAvatar(avatarChangeResult.file);
                mUserProfile.setNewAvatarPath("");
                mUserProfileManager.save();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                    }
                });
            }
        } catch (Exception e) {

        } finally {

        }
    }

    /**
     * Builds the five directory spinners the same way. For each category it loads the category row
     * and its entries, puts the placeholder first and then the entry titles in list order, and
     * labels the spinner with the category title. The resulting +1 offset is what getPositionById
     * and getIdByPosition rely on.
     */
    private void initSpinners() {
        DatabaseManager dbManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());
        DirectoryProvider provider = new DirectoryProvider(dbManager.getDb(), mDesiredLanguage);
        AuxManager auxManager = AuxManager.getInstance(this);

        String direction = "title";
        // Only the desired language "RU", in any case, uses the "title" column. Every other
        // language uses "title_en".
        if (!auxManager.getDesiredLanguage().equalsIgnoreCase("RU")) {
            direction = "title_en";
        }
        // Placeholder at position 0 of every spinner, written as the localized "not selected" text
        // inside angle brackets.
        String not_selected = "< " + getString(R.string.not_selected) + " >";
        Directory countryCategory = provider.selectCaregory("country");
        mDirectoryCountries = provider.selectAllFromCategory(countryCategory.getId(), direction);
        ArrayList<String> spinnerItemsCountries = new ArrayList<>();
        spinnerItemsCountries.add(not_selected);
        for (int i = 0; i < mDirectoryCountries.size(); i++) {
            spinnerItemsCountries.add(mDirectoryCountries.get(i).getTitle());
        }

        Directory genderCategory = provider.selectCaregory("gender");
        mDirectoryGender = provider.selectAllFromCategory(genderCategory.getId(), direction);
        ArrayList<String> spinnerItemsGender = new ArrayList<>();
        spinnerItemsGender.add(not_selected);
        for (int i = 0; i < mDirectoryGender.size(); i++) {
            spinnerItemsGender.add(mDirectoryGender.get(i).getTitle());
        }

        Directory regionCategory = provider.selectCaregory("region");
        mDirectoryRegion = provider.selectAllFromCategory(regionCategory.getId(), direction);
        ArrayList<String> spinnerItemsRegion = new ArrayList<>();
        spinnerItemsRegion.add(not_selected);
        for (int i = 0; i < mDirectoryRegion.size(); i++) {
            spinnerItemsRegion.add(mDirectoryRegion.get(i).getTitle());
        }

        Directory staffCountCategory = provider.selectCaregory("staffcount");
        mDirectoryStaffCount = provider.selectAllFromCategory(staffCountCategory.getId(), direction);
        ArrayList<String> spinnerItemsStaffCount = new ArrayList<>();
        spinnerItemsStaffCount.add(not_selected);
        for (int i = 0; i < mDirectoryStaffCount.size(); i++) {
            spinnerItemsStaffCount.add(mDirectoryStaffCount.get(i).getTitle());
        }

        Directory influenceCategory = provider.selectCaregory("influence");
        mDirectoryInfluence = provider.selectAllFromCategory(influenceCategory.getId(), direction);
        ArrayList<String> spinnerItemsInfluence = new ArrayList<>();
        spinnerItemsInfluence.add(not_selected);
        for (int i = 0; i < mDirectoryInfluence.size(); i++) {
            spinnerItemsInfluence.add(mDirectoryInfluence.get(i).getTitle());
        }

        // Application of the Array to the Spinner
        ArrayAdapter<String> spinnerCountryAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, spinnerItemsCountries);
        mSpinnerCountries.setAdapter(spinnerCountryAdapter);
        spinnerCountryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLabelCountries.setText(countryCategory.getTitle());

        ArrayAdapter<String> spinnerGenderAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, spinnerItemsGender);
        mSpinnerGenders.setAdapter(spinnerGenderAdapter);
        spinnerGenderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLabelGenders.setText(genderCategory.getTitle());

        ArrayAdapter<String> spinnerRegionAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, spinnerItemsRegion);
        mSpinnerRegions.setAdapter(spinnerRegionAdapter);
        spinnerRegionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLabelRegions.setText(regionCategory.getTitle());

        ArrayAdapter<String> spinnerStaffCountAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, spinnerItemsStaffCount);
        mSpinnerStaffCounts.setAdapter(spinnerStaffCountAdapter);
        spinnerStaffCountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLabelStaffCounts.setText(staffCountCategory.getTitle());

        ArrayAdapter<String> spinnerInfluenceAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, spinnerItemsInfluence);
        mSpinnerInfluences.setAdapter(spinnerInfluenceAdapter);
        spinnerInfluenceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLabelInfluences.setText(influenceCategory.getTitle());
    }

    /**
     * Copies the profile into the form. For a manager, the login field shows the login followed by
     * the localized manager label in parentheses, for example "jdoe (Manager)".
     */
    private void fillFields() {
        if (mIsManager != null && mIsManager) {
            mLoginEditText.setText(String.format(Locale.US,
                    "%s (%s)",
                    mUserProfile.getLogin(),
                    this.getResources().getString(R.string.visitor_status_manager)));
        } else {
            mLoginEditText.setText(mUserProfile.getLogin());
        }
        mFirstName.setText(mUserProfile.getFirstName());
        mSecondName.setText(mUserProfile.getSecondName());
        mLastName.setText(mUserProfile.getLastName());
        mEmail.setText(mUserProfile.getEmail());
        mMobilePhone.setText(mUserProfile.getMobilePhone());

        mCompany.setText(mUserProfile.getCompany());
        mWebsite.setText(mUserProfile.getWebsite());
        mPost.setText(mUserProfile.getPost());
        mPhone.setText(mUserProfile.getPhone());
        mCityEditText.setText(mUserProfile.getCity());

        mAboutMyselfEditText.setText(mUserProfile.getAboutMyself());
        mAboutCompanyEditText.setText(mUserProfile.getAboutCompany());

        // An empty WhatsApp value falls back to the mobile number. Because updateProfile copies
        // this field back, saving without changes stores the mobile number as the WhatsApp value.
        // The same applies to Telegram below.
        if (!TextUtils.isEmpty(mUserProfile.getWhatsapp())) {
            mWhatsAppEditText.setText(mUserProfile.getWhatsapp());
        } else {
            mWhatsAppEditText.setText(mUserProfile.getMobilePhone());
        }

        if (!TextUtils.isEmpty(mUserProfile.getTelegram())) {
            mTelegramEditText.setText(mUserProfile.getTelegram());
        } else {
            mTelegramEditText.setText(mUserProfile.getMobilePhone());
        }

        // The visibility string is matched by case-insensitive substring. For example,
        // "WhatsApp,email" turns on only the WhatsApp and email switches, and an empty or null
        // value turns all five off.
        String viewContacts = mUserProfile.getViewContacts();
        if (TextUtils.isEmpty(viewContacts)) {
            mWhatsAppSwitch.setChecked(false);
            mTelegramSwitch.setChecked(false);
            mEmailSwitch.setChecked(false);
            mPhoneSwitch.setChecked(false);
            mMobileSwitch.setChecked(false);
        } else {
            mWhatsAppSwitch.setChecked(viewContacts.toLowerCase().contains("whatsapp"));
            mTelegramSwitch.setChecked(viewContacts.toLowerCase().contains("telegram"));
            mEmailSwitch.setChecked(viewContacts.toLowerCase().contains("email"));
            mPhoneSwitch.setChecked(viewContacts.toLowerCase().contains("phone"));
            mMobileSwitch.setChecked(viewContacts.toLowerCase().contains("mobile"));
        }

        // An id that is missing from the directory maps to position 0, so the spinner shows the
        // placeholder.
        mSpinnerCountries.setSelection(getPositionById(mDirectoryCountries, mUserProfile.getCountryId()));
        mSpinnerGenders.setSelection(getPositionById(mDirectoryGender, mUserProfile.getGenderId()));
        mSpinnerRegions.setSelection(getPositionById(mDirectoryRegion, mUserProfile.getRegionId()));
        mSpinnerStaffCounts.setSelection(getPositionById(mDirectoryStaffCount, mUserProfile.getStaffCountId()));
        mSpinnerInfluences.setSelection(getPositionById(mDirectoryInfluence, mUserProfile.getInfluenceId()));

        String serverName = AuxManager.getInstance(this).getApiHost();
        String imageLink = mUserProfile.getAvatar();
        String imageLocalPath = mUserProfile.getNewAvatarPath();
        // No avatar is drawn while the server link is null, even if a local path exists. When both
        // exist, the pending local file wins. A link starting with "/" is prefixed with the API
        // host, so "/a.jpg" becomes host + "/a.jpg"; any other link is loaded as it is.
        if (imageLink != null) {
            // 7dp is converted to pixels and truncated. At a density of 2.0 this gives a corner
            // radius of 14.
            int radius = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    7.0f,
                    getResources().getDisplayMetrics())).intValue();
            if (!TextUtils.isEmpty(imageLocalPath)) {
                Glide
                        .with(UserProfileEditorActivity.this)
                        .load(imageLocalPath)
                        .placeholder(R.drawable.no_image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(radius)))
                        .into(mAvatarImageView);
            } else {
                if (imageLink.startsWith("/")) {
                    Glide
                            .with(UserProfileEditorActivity.this)
                            .load(serverName + imageLink)
                            .placeholder(R.drawable.no_image)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(radius)))
                            .into(mAvatarImageView);
                } else {
                    Glide
                            .with(UserProfileEditorActivity.this)
                            .load(imageLink)
                            .placeholder(R.drawable.no_image)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(radius)))
                            .into(mAvatarImageView);
                }
            }
        }
    }

    /**
     * Copies the form back into the shared profile; email and login are not copied. Visibility
     * flags are joined in a fixed order: with Telegram and mobile checked the result is
     * "telegram,mobile", and with nothing checked it is "". A spinner left on the placeholder
     * stores id 0.
     */
    private void updateProfile() {
        mUserProfile.setFirstName(mFirstName.getText().toString());
        mUserProfile.setSecondName(mSecondName.getText().toString());
        mUserProfile.setLastName(mLastName.getText().toString());
        mUserProfile.setMobilePhone(mMobilePhone.getText().toString());
        mUserProfile.setCompany(mCompany.getText().toString());
        mUserProfile.setWebsite(mWebsite.getText().toString());
        mUserProfile.setPost(mPost.getText().toString());
        mUserProfile.setPhone(mPhone.getText().toString());
        mUserProfile.setCity(mCityEditText.getText().toString());
        mUserProfile.setWhatsapp(mWhatsAppEditText.getText().toString());
        mUserProfile.setTelegram(mTelegramEditText.getText().toString());
        mUserProfile.setAboutMyself(mAboutMyselfEditText.getText().toString());
        mUserProfile.setAboutCompany(mAboutCompanyEditText.getText().toString());

        ArrayList<String> viewContacts = new ArrayList<>();

        if (mWhatsAppSwitch.isChecked()) {
            viewContacts.add("whatsapp");
        }
        if (mTelegramSwitch.isChecked()) {
            viewContacts.add("telegram");
        }
        if (mEmailSwitch.isChecked()) {
            viewContacts.add("email");
        }
        if (mPhoneSwitch.isChecked()) {
            viewContacts.add("phone");
        }
        if (mMobileSwitch.isChecked()) {
            viewContacts.add("mobile");
        }
        mUserProfile.setViewContacts(TextUtils.join(",", viewContacts));

        mUserProfile.setCountryId(getIdByPosition(mDirectoryCountries, mSpinnerCountries.getSelectedItemPosition()));
        mUserProfile.setGenderId(getIdByPosition(mDirectoryGender, mSpinnerGenders.getSelectedItemPosition()));
        mUserProfile.setRegionId(getIdByPosition(mDirectoryRegion, mSpinnerRegions.getSelectedItemPosition()));
        mUserProfile.setStaffCountId(getIdByPosition(mDirectoryStaffCount, mSpinnerStaffCounts.getSelectedItemPosition()));
        mUserProfile.setInfluenceId(getIdByPosition(mDirectoryInfluence, mSpinnerInfluences.getSelectedItemPosition()));
    }

    /**
     * Returns the spinner position of the first entry with this id, counted from 1. It returns 0
     * when the id is absent or the list is empty. For example, with ids [5, 9], id 9 gives
     * position 2.
     */
    private int getPositionById(ArrayList<Directory> listForSearch, long id) {
        int result = 0;
        for (int i = 0; i < listForSearch.size(); i++) {
            if (listForSearch.get(i).getId() == id) {
                result = i + 1;
                break;
            }
        }
        return result;
    }

    /**
     * The inverse of getPositionById. With ids [5, 9], position 2 reads index 1 and returns 9.
     * Position 0, the placeholder, or any position past the list returns 0.
     */
    private long getIdByPosition(ArrayList<Directory> listForSearch, int position) {
        long result = 0;
        if (position > 0 && position <= listForSearch.size()) {
            result = listForSearch.get(position - 1).getId();
        }
        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The path may be null when no photo is in progress. onCreate then restores null.
        outState.putString("current_photo_path", mCurrentPhotoPath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both dialogs are built in onCreate, so they are always non-null here and are dismissed
        // with the activity.
        mMessageDialog.dismiss();
        mProgressDialog.dismiss();
    }

    private void showMessage(String title, String content, boolean autoExit) {
        mAutoExit = autoExit;
        // An empty title keeps whatever title the dialog already has.
        if (!title.isEmpty()) {
            mMessageDialog.setTitle(title);
        }
        mMessageDialog.setContent(content);
        mMessageDialog.show();
    }

    private void showProgress(boolean visibility) {
        if (visibility) {
            mProgressDialog.show();
        } else {
            // Closes the dialog that onSubmit opened.
            mProgressDialog.cancel();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item returns true, so each selection counts as handled, but only home has an
        // action.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Every exit goes through here, including home and the message dialog's auto-exit, so each one
     * gets the fade-out animation.
     */
    @Override
    public void finish() {
        super.finish();
        MeetExtActivity.setFadeOutAnimation(this);
    }

    /**
     * First name, last name and email must be non-blank after trimming. Otherwise only a warning
     * is shown and nothing is saved. The form values are copied into the profile inside the task's
     * background step, not here.
     */
    public void onSubmit(View view) {
        if (mEmail.getText().toString().trim().isEmpty() || mFirstName.getText().toString().trim().isEmpty() || mLastName.getText().toString().trim().isEmpty()) {
            showMessage(getString(R.string.attention), getString(R.string.error_reqfields), false);
            return;
        }
        SaveUserProfileTask task = new SaveUserProfileTask(this, mUserProfile);
        task.execute();
        // The task's onPostExecute runs later on the main thread, so opening the progress dialog
        // after execute still happens before it closes.
        showProgress(true);
    }

    void openImageChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The gallery result comes back under SELECT_PICTURE.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // mCurrentPhotoPath is cleared after use. It is kept in the saved instance state, so it
        // survives recreation while the camera is open.
        if (resultCode == RESULT_OK && requestCode == TAKE_PHOTO_REQUEST_CODE) {
            processCapturedImage(mCurrentPhotoPath);
            mCurrentPhotoPath = null;
        } else if (resultCode == RESULT_OK && requestCode == SELECT_PICTURE && data != null) {
            String path = getPathFromURI(data.getData());
            if (path != null) {
                processCapturedImage(path);
            }
        }
    }

    // this function is used to get the file path of Image from the URI
    public String getPathFromURI(Uri contentUri) {
        // Returns null when the query finds no row. It also returns null when there is no cursor
        // or no data column.
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index >= 0 && cursor.moveToFirst()) {
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }

    /**
     * Saves the form locally and sends it to the backend off the main thread, then reports the
     * outcome. Its profile is the one passed in, which is the same object that updateProfile
     * fills.
     */
    private class SaveUserProfileTask extends AsyncTask<Void, Void, Void> {

        private Context mContext;
        private String mErrorMessage;
        private UserProfile mUserProfile;

        public SaveUserProfileTask(Context context, UserProfile userProfile) {
            mContext = context;
            mUserProfile = userProfile;
            // Starts empty, so the save counts as a success unless the backend call throws.
            mErrorMessage = "";
        }

        @Override
        protected Void doInBackground(Void... params) {

            updateProfile();
            UserProfileManager profileManager = new UserProfileManager(mContext);
            // The local save happens before the backend call, so the edits are kept on the device
            // even when sending fails.
            profileManager.save();

            BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
            communicator.initialize(mContext);

            try {
                communicator.updateUserProfile(mUserProfile);
                mErrorMessage = "";
            } catch (Exception e) {
                e.printStackTrace();
                // onPostExecute decides success only by whether this string is empty, so an empty
                // error message from the communicator is reported as success.
                mErrorMessage = communicator.getLastErrorMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The result dialog is shown with autoExit false, so the activity stays open on both
            // success and failure.
            showProgress(false);

            String content;
            String title;
            if (mErrorMessage.isEmpty()) {
                content = getString(R.string.edit_user_ok);
                title = getString(R.string.edit_user_ok_title);
            } else {
                content = mErrorMessage;
                title = getString(R.string.edit_user_error_title);
            }

            showMessage(title, content, false);
        }
    }


    /**
     * Runs one runnable on the background thread and the other on the main thread afterwards.
     * Exceptions from each are printed and not passed on, so the second runnable runs even when
     * the first failed.
     */
    private class SyncProfileTask extends AsyncTask<Void, Void, Void> {

        private Context mContext;
        private Runnable backgroundRunnable;
        private Runnable onPostExecuteRunnable;

        public SyncProfileTask(Context context, Runnable backgroundRunnableParam, Runnable onPostExecuteRunnableParam) {
            mContext = context;
            backgroundRunnable = backgroundRunnableParam;
            onPostExecuteRunnable = onPostExecuteRunnableParam;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                backgroundRunnable.run();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                onPostExecuteRunnable.run();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
