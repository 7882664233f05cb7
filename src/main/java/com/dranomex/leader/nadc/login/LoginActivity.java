/*
 * Drives the sign-in screen. onCreate picks a layout from the AppContract build checks, wires the
 * password toggle, the agreement link and the language spinner, and gets a LoginModel from a
 * headless LoginWorkerFragment found by tag, then observes it. Sign-in itself runs in that model,
 * and the results come back through onSignInStarted, onSignInSucceeded and onSignInFailed, which
 * drive the progress and message dialogs. On success, a single-thread executor either runs a first
 * data sync in place or hands it to ServiceDranomexApi. It then opens MainActivity or
 * ExpositionsActivity, depending on how many expositions are available. The message dialog's state
 * is saved and restored across recreation, and in isInnopromMode() builds the activity signs in
 * automatically with a demo account unless SHOW_LOGIN_SCREEN is set.
 */
package com.dranomex.leader.nadc.login;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dranomex.leader.nadc.ExpositionsActivity;
import com.dranomex.leader.nadc.HelpActivity;
import com.dranomex.leader.nadc.LocalizedActivity;
import com.dranomex.leader.nadc.MainActivity;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.communicator.BackendCommunicator;
import com.dranomex.leader.nadc.communicator.CommunicatorFactory;
import com.dranomex.leader.nadc.contracts.AppContract;
import com.dranomex.leader.nadc.providers.CodeUserProfileProvider;
import com.dranomex.leader.nadc.providers.DranomexParams;
import com.dranomex.leader.nadc.providers.Exposition;
import com.dranomex.leader.nadc.providers.ExpositionProvider;
import com.dranomex.leader.nadc.providers.ManagerMeetExtProvider;
import com.dranomex.leader.nadc.providers.ManagerMeetProvider;
import com.dranomex.leader.nadc.service.ServiceDranomexApi;
import com.dranomex.leader.nadc.service.SyncDataProcessor;
import com.dranomex.leader.nadc.system.SystemUtils;
import com.dranomex.leader.nadc.userProfile.UserProfile;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;
import com.dranomex.leader.nadc.utils.DranomexHelper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoginActivity extends LocalizedActivity implements LoginModel.Observer {

    /**
     * Intent extra read in onCreate: when true, LOGOUT_MESSAGE is shown in the message dialog, and
     * the flag is then written back as false into the activity's intent so the same intent does
     * not show it twice.
     */
    public static final String LOGOUT_FLAG = "LOGOUT_FLAG";
    /**
     * Intent extra checked only when isInnopromMode() is true: when set, the automatic demo
     * sign-in is skipped and the normal credential form stays visible.
     */
    public static final String SHOW_LOGIN_SCREEN = "SHOW_LOGIN_SCREEN";
    /**
     * Intent extras holding external registration URLs, read by onRegistration in isInnopromMode()
     * or isLabmed() builds; the _EN link replaces the default one when the desired language is not
     * RU and the link is non-empty.
     */
    public static final String REGISTRATION_DOP_LINK = "dop_link";
    public static final String REGISTRATION_DOP_LINK_EN = "dop_link_en";

    /**
     * Intent extra with the text shown in the message dialog when LOGOUT_FLAG is true.
     */
    public static final String LOGOUT_MESSAGE = "LOGOUT_MESSAGE";
    private static final String TAG = "SignInActivity";
    /**
     * Tag used to find the existing LoginWorkerFragment again after the activity is recreated, so
     * a sign-in in progress keeps the same LoginModel.
     */
    private static final String TAG_WORKER = "TAG_WORKER";
    private EditText mUserName;
    private EditText mPassword;
    private EditText mPasswordResetEmail;
    private EditText mPasswordResetCode;
    private View mSubmit;
    private View mPositiveAction;
    /**
     * Taken from the worker fragment rather than created here; this activity only registers and
     * unregisters itself as an observer.
     */
    private LoginModel mSignInModel;
    private MaterialDialog mProgressDialog;
    private MaterialDialog mMessageDialog;
    private Toast mToast;
    private ImageButton mShowPasswordImageButton;
    private CheckBox mAgreementCheckBox;

    /**
     * Runs the post-login sync and navigation off the UI thread; being single-threaded, repeated
     * successes queue their tasks one after another instead of running them in parallel.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    private TextView mSignInWelcome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DranomexHelper.logVerbose(TAG, "onCreate");

        // Each of the three layouts must provide every view ID looked up below, or the later casts
        // and calls fail.
        if (AppContract.isRnMot()) {
            setContentView(R.layout.activity_sign_in_rnmot);
        } else if (AppContract.isLabmed()) {
            setContentView(R.layout.activity_sign_in_labmed);
        } else {
            setContentView(R.layout.activity_sign_in);
        }
        // The dialogs are built before the logout message and the model callbacks below can call
        // showMessage or showProgress.
        createDialogs();
        mUserName = (EditText) findViewById(R.id.view_username);
        mPassword = (EditText) findViewById(R.id.view_password);
        mSubmit = findViewById(R.id.view_submit);
        mShowPasswordImageButton = (ImageButton) findViewById(R.id.showPasswordImageButton);

        mAgreementCheckBox = (CheckBox) findViewById(R.id.agreementCheckBox);
        TextView personalDataView = (TextView) findViewById(R.id.personalDataTextView);

        // The agreement checkbox and link appear only in isInnopromMode(); onSubmit likewise
        // enforces the checkbox only in that mode.
        if (AppContract.isInnopromMode()) {
            mAgreementCheckBox.setVisibility(View.VISIBLE);
            personalDataView.setVisibility(View.VISIBLE);
        } else {
            mAgreementCheckBox.setVisibility(View.GONE);
            personalDataView.setVisibility(View.GONE);
        }

        if (personalDataView != null) {
            // Underlines the whole agreement text so that it reads as a tappable link.
            SpannableString content = new SpannableString(getResources().getString(R.string.agreement));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            personalDataView.setText(content);
        }

        if (AppContract.isInnopromMode()) {
            TextView helloMessage = (TextView) findViewById(R.id.hello_text_view);
            helloMessage.setText(getResources().getString(R.string.innoprom_welcome_message));
            // Opening the agreement document marks it as accepted
            if (personalDataView != null) {
                personalDataView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = "https://company.example/repository/agreement.pdf";
                        try {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            // The box is ticked only after startActivity returns; if opening the
                            // URL throws, for example because no app can handle it, the catch
                            // skips the tick.
                            if (mAgreementCheckBox != null)
                                mAgreementCheckBox.setChecked(true);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        mShowPasswordImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPassword.getInputType() == 129) {
                    mShowPasswordImageButton.setImageDrawable(getResources().getDrawable(R.drawable.eye_off));
                    mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mShowPasswordImageButton.setImageDrawable(getResources().getDrawable(R.drawable.eye));
                }
            }
        });

        mSignInWelcome = (TextView) findViewById(R.id.email_text_view);

        if (mDesiredLanguage.equalsIgnoreCase("DE")) {
            mSignInWelcome.setText(String.format(Locale.ENGLISH, "%s\n%s",
                    getResources().getString(R.string.sign_in_welcome),
                    AuxManager.getInstance(this).getApiHost().replace("https://api.", "")));

        } else {
            mSignInWelcome.setText(String.format(Locale.ENGLISH, "%s",
                    getResources().getString(R.string.sign_in_welcome)));
        }

        Spinner languageSpinner = (Spinner) findViewById(R.id.languageSpinner);
        setupSpinner(this, languageSpinner);
        // Prefills the form from the stored profile held by the base activity, so a returning user
        // only has to tap submit.
        mUserName.setText(mUserProfile.getLogin());
        mPassword.setText(mUserProfile.getPassword());


        // After recreation the worker fragment already exists and its model is reused; otherwise a
        // new headless fragment is added. In both cases the model belongs to the fragment, not to
        // this activity instance.
        LoginWorkerFragment worker = (LoginWorkerFragment) getFragmentManager()
                .findFragmentByTag(TAG_WORKER);
        if (worker != null) {
            mSignInModel = worker.getSignInModel();
        } else {
            worker = new LoginWorkerFragment();
            getFragmentManager().beginTransaction().add(worker, TAG_WORKER).commit();
            mSignInModel = worker.getSignInModel();
        }
        // Paired with unregisterObserver in onDestroy, so each activity instance observes the
        // model only while it exists.
        mSignInModel.registerObserver(this);

        if (getIntent() != null) {
            if (getIntent().getBooleanExtra(LOGOUT_FLAG, false)) {
                showMessage(getResources().getString(R.string.error_other),
                        getIntent().getStringExtra(LOGOUT_MESSAGE));
                getIntent().putExtra(LOGOUT_FLAG, false);
            }
        }
        // In isInnopromMode() the activity signs in immediately with the fixed demo account and
        // hides the credential form; onSignInFailed makes the form visible again so the user can
        // sign in by hand.
        if (AppContract.isInnopromMode() &&
                (getIntent() == null || !getIntent().getBooleanExtra(SHOW_LOGIN_SCREEN, false))) {

            mSignInModel.signIn("demo@company.example", "DEMO_PASSWORD",
                    AuxManager.getInstance(this).getDeviceKey());

            mUserName.setVisibility(View.GONE);
            mPassword.setVisibility(View.GONE);
            mSubmit.setVisibility(View.GONE);

        } else {
            mUserName.setVisibility(View.VISIBLE);
            mPassword.setVisibility(View.VISIBLE);
            mSubmit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared by any LocalizedActivity: it fills the spinner with AuxManager's supported locales,
     * preselects the desired language and switches the activity's language when the user picks
     * another one.
     */
    public static void setupSpinner(LocalizedActivity localizedActivity, Spinner spinner) {

        // The adapter asks AuxManager for the locale list on every call instead of holding a copy,
        // and it ignores data-set observers, so the spinner is never told when that list changes.
        class LocalesSpinnerAdapter implements SpinnerAdapter {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                    convertView = inflater.inflate(R.layout.language_spinner_item_dropdown, parent, false);
                }
                // The dropdown rows show a flag and the language name, but unlike getView they
                // keep the layout's text color.
                Locale item = (Locale) getItem(position);

                ImageView flagImageView = (ImageView) convertView.findViewById(R.id.imageView);
                try {
                    // Only en, de, fr and ru have flags; for any other language the ImageView
                    // keeps the layout's image or the one left over in a reused convertView.
                    switch (item.getLanguage()) {
                        case "en": {
                            flagImageView.setImageDrawable(localizedActivity.getResources().getDrawable(R.drawable.en));
                            break;
                        }
                        case "de": {
                            flagImageView.setImageDrawable(localizedActivity.getResources().getDrawable(R.drawable.de));
                            break;
                        }
                        case "fr": {
                            flagImageView.setImageDrawable(localizedActivity.getResources().getDrawable(R.drawable.fr));
                            break;
                        }
                        case "ru": {
                            flagImageView.setImageDrawable(localizedActivity.getResources().getDrawable(R.drawable.ru));
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Shows each language in its own language; for example, Locale "de" gives
                // "Deutsch" and "fr" gives "français".
                String text = (((Locale) getItem(position)).getDisplayLanguage((Locale) getItem(position)));
                TextView textView = (TextView) convertView.findViewById(R.id.textView);
                textView.setText(text);

                return convertView;
            }

            @Override
            public void registerDataSetObserver(DataSetObserver observer) {

            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {

            }

            @Override
            public int getCount() {
                // The count follows the live list size, while isEmpty below returns false whatever
                // that size is.
                return AuxManager.getInstance(localizedActivity).getSupportedLocales().size();
            }

            @Override
            public Object getItem(int position) {
                return AuxManager.getInstance(localizedActivity).getSupportedLocales().get(position);
            }

            @Override
            public long getItemId(int position) {
                // The position doubles as the ID, which is why hasStableIds reports false: IDs
                // follow list order, not the locales themselves.
                return position;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            /**
             * Builds the closed spinner from the same row layout as the dropdown, but also sets
             * the text color to suit the screen's background.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                    convertView = inflater.inflate(R.layout.language_spinner_item_dropdown, parent, false);
                }
                Locale item = (Locale) getItem(position);
                ImageView flagImageView = (ImageView) convertView.findViewById(R.id.imageView);

                String text = (((Locale) getItem(position)).getDisplayLanguage((Locale) getItem(position)));
                TextView textView = (TextView) convertView.findViewById(R.id.textView);
                textView.setText(text);

                // Login-flow screens of these apps have a dark background
                if (AppContract.isTextileLegProm() || AppContract.isLabmed()) {
                    // Only the three login-flow screens get white text; any other screen in those
                    // apps that uses this spinner keeps black text.
                    if (localizedActivity instanceof LoginActivity
                            || localizedActivity instanceof PasswordResetActivity
                            || localizedActivity instanceof RegistrationActivity) {

                        textView.setTextColor(Color.WHITE);

                    } else {
                        textView.setTextColor(Color.BLACK);
                    }
                } else {
                    textView.setTextColor(Color.BLACK);
                }
                try {

                    switch (item.getLanguage()) {
                        case "en": {
                            flagImageView.setImageDrawable(localizedActivity.getResources().getDrawable(R.drawable.en));
                            break;
                        }
                        case "de": {
                            flagImageView.setImageDrawable(localizedActivity.getResources().getDrawable(R.drawable.de));
                            break;
                        }
                        case "fr": {
                            flagImageView.setImageDrawable(localizedActivity.getResources().getDrawable(R.drawable.fr));
                            break;
                        }
                        case "ru": {
                            flagImageView.setImageDrawable(localizedActivity.getResources().getDrawable(R.drawable.ru));
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return convertView;
            }

            @Override
            public int getItemViewType(int position) {
                return 0;
            }

            @Override
            public int getViewTypeCount() {
                return 1;
            }

            @Override
            public boolean isEmpty() {
                return false;
            }
        }


        spinner.setAdapter(new LocalesSpinnerAdapter());

        // The loop checks every locale, so if two share the same language the later one ends up
        // selected; with no match, the spinner stays at its default position.
        int locale_index = 0;
        for (Locale locale :
                AuxManager.getInstance(localizedActivity).getSupportedLocales()) {
            if (locale.getLanguage().equalsIgnoreCase(AuxManager.getInstance(localizedActivity)
                    .getDesiredLanguage())) {
                spinner.setSelection(locale_index);
            }
            locale_index++;
        }

        // The listener is attached only after the preselection above, so the preselection happens
        // before any changeLanguage handler is in place.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                       final int position, long id) {

                // The language change is posted to the main looper rather than run inside the
                // selection callback, so changeLanguage runs after the spinner has finished
                // dispatching the event; the item is read again from the adapter at that time.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Locale item = (Locale) spinner.getAdapter().getItem(position);
                        localizedActivity.changeLanguage(item);
                    }
                });

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The observer is always removed so the model cannot call back into a destroyed activity.
        // Sign-in is stopped only when the activity is really finishing, so a recreation such as a
        // rotation leaves the request running in the worker fragment.
        mSignInModel.unregisterObserver(this);
        if (isFinishing()) {
            mSignInModel.stopSignIn();
        }
        // Both dialogs are dismissed so that no dialog window stays attached to the destroyed
        // activity.
        mProgressDialog.dismiss();
        mMessageDialog.dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves whether the message dialog is showing, along with its current title and text;
        // onRestoreInstanceState reopens it with the same values after recreation.
        savedInstanceState.putBoolean("isShowMessage", mMessageDialog.isShowing());
        savedInstanceState.putString("messageTitle", mMessageDialog.getTitleView().getText().toString());
        savedInstanceState.putString("messageText", mMessageDialog.getContentView().getText().toString());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reopens the dialog only if it was showing when the state was saved; the saved title and
        // text go through showMessage, so the title must be non-null.
        if (savedInstanceState.getBoolean("isShowMessage")) {
            showMessage(savedInstanceState.getString("messageTitle"), savedInstanceState.getString("messageText"));
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSignInStarted(LoginModel m) {
        showProgress(true);
    }

    @Override
    public void onSignInSucceeded(LoginModel m) {
        // The profile is saved before the background task starts, so the sync and the next screen
        // see the signed-in user and GUID.
        mUserProfileManager.save();
        DatabaseManager.getInstance(this, UserProfile.getInstance().getUserGuid());

        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {


                // The worker fetches the database manager for the signed-in user's GUID again
                // instead of sharing a reference from the UI thread.
                DatabaseManager dbm = DatabaseManager.getInstance(LoginActivity.this,
                        UserProfile.getInstance().getUserGuid());
                ExpositionProvider expositionProvider = new ExpositionProvider(dbm.getDb(),
                        AuxManager.getInstance(LoginActivity.this).getDesiredLanguage());

                try {

                    // When a download is needed, the first sync runs synchronously in this worker.
                    // Otherwise it is handed to ServiceDranomexApi, and the screen can move on
                    // without waiting.
                    if (SystemUtils.needDownloadData(LoginActivity.this)) {

                        // The in-place path syncs expositions first, then manager meets, and
                        // stores the same current timestamp as both SERVER_DT and DATE_LAST_UPDATE
                        // before saving the params.
                        BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
                        communicator.initialize(LoginActivity.this);

                        SyncDataProcessor.getNextExpositionsForVisitorWithSurveysProgramExhibitorsAndCompanies(true,
                                LoginActivity.this,
                                AuxManager.getInstance(LoginActivity.this).getDesiredLanguage(),
                                new DranomexParams(dbm.getDb()), communicator, dbm.getDb());


                        CodeUserProfileProvider codeUserProfileProvider = new CodeUserProfileProvider(dbm.getDb(),
                                AuxManager.getInstance(LoginActivity.this).getDesiredLanguage());

                        ManagerMeetProvider managerMeetProvider = new ManagerMeetProvider(dbm.getDb());
                        ManagerMeetExtProvider managerMeetExtProvider = new ManagerMeetExtProvider(dbm.getDb(),
                                AuxManager.getInstance(LoginActivity.this).getDesiredLanguage());

                        SyncDataProcessor.updateManagerMeets(communicator, dbm.getDb(),
                                "", managerMeetProvider, managerMeetExtProvider,
                                codeUserProfileProvider, expositionProvider);

                        Long timestamp = SystemUtils.getDateTime();

                        DranomexParams dranomexParams = new DranomexParams(dbm.getDb());
                        dranomexParams.setParam("SERVER_DT", timestamp.toString());
                        dranomexParams.setParam("DATE_LAST_UPDATE", timestamp.toString());

                        dranomexParams.saveParams();

                    } else {
                        Intent serviceIntent = new Intent(LoginActivity.this, ServiceDranomexApi.class)
                                .putExtra("COMMAND_NAME", "SYNC_DATA");
                        startService(serviceIntent);
                    }
                } catch (Exception e) {

                    // Any exception in the in-place sync falls back to asking ServiceDranomexApi
                    // for a SYNC_DATA run, so sign-in still moves on.
                    Intent serviceIntent = new Intent(LoginActivity.this, ServiceDranomexApi.class)
                            .putExtra("COMMAND_NAME", "SYNC_DATA");
                    startService(serviceIntent);
                } finally {
                    // Navigation runs whether the sync succeeded, failed or was handed to the
                    // service. Exactly one available exposition opens MainActivity with its id;
                    // zero or two or more open the ExpositionsActivity list instead. For example,
                    // 3 expositions lead to the list screen.
                    ArrayList<Exposition> expositionList = expositionProvider.selectAvailableExpositions();

                    if (expositionList.size() != 1) {
                        startActivity(new Intent(LoginActivity.this, ExpositionsActivity.class));

                    } else {
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        intent.putExtra("exposition_id", expositionList.get(0).getId());
                        startActivity(intent);
                        finish();
                    }
                    finish();
                }
            }
        });
    }

    @Override
    public void onSignInFailed(LoginModel m, String errorMessage) {
        // Re-enables the inputs and shows the error. Passing an empty title keeps the dialog's
        // current title, which is the default sign-in error title unless an earlier message
        // replaced it.
        showProgress(false);

        showMessage("", errorMessage);
        // Makes the form visible again, which matters after the automatic demo sign-in in onCreate
        // had hidden it.
        mUserName.setVisibility(View.VISIBLE);
        mPassword.setVisibility(View.VISIBLE);
        mSubmit.setVisibility(View.VISIBLE);
    }

    void createDialogs() {
        // The progress dialog is indeterminate and cannot be cancelled by the user; only
        // showProgress(false) or onDestroy closes it.
        mProgressDialog = new MaterialDialog.Builder(this)
                .content(getString(R.string.singin_process_message))
                .progress(true, 0)
                .cancelable(false)
                .build();

        // The message dialog starts with the sign-in error title; showMessage replaces it only
        // when given a non-empty title, and that title then stays for later messages sent with an
        // empty one.
        mMessageDialog = new MaterialDialog.Builder(this)
                .title(R.string.sign_in_error_title)
                .positiveText(R.string.agree)
                .build();
    }

    /**
     * The title must be non-null. An empty title leaves the current one in place, while the
     * content is always replaced and the dialog is shown.
     */
    private void showMessage(String title, String message) {
        if (!title.isEmpty()) {
            mMessageDialog.setTitle(title);
        }
        mMessageDialog.setContent(message);
        mMessageDialog.show();
    }

    /**
     * True locks the form and shows the progress dialog; false unlocks the form and cancels the
     * dialog. The three controls and the dialog always change together.
     */
    private void showProgress(boolean b) {
        mUserName.setEnabled(!b);
        mPassword.setEnabled(!b);
        mSubmit.setEnabled(!b);
        if (b) {
            mProgressDialog.show();
        } else {
            mProgressDialog.cancel();
        }
    }

    /**
     * Cancels any toast still on screen before showing the new one, so messages replace each other
     * instead of piling up.
     */
    private void showToast(String text) {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        mToast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        mToast.show();
    }

    public void onButtonHelpClick(View view) {
        Intent i = new Intent(this, HelpActivity.class);
        startActivity(i);
    }

    /**
     * Both fields are trimmed and must be non-empty; for example, a password of only spaces counts
     * as empty and brings up the all-fields error. In isInnopromMode() the agreement box must also
     * be ticked before the model is asked to sign in with the device key.
     */
    public void onSubmit(View v) {
        String login = mUserName.getText().toString().trim();
        String pass = mPassword.getText().toString().trim();
        if (!login.isEmpty() && !pass.isEmpty()) {

            if (mAgreementCheckBox != null && AppContract.isInnopromMode() && !mAgreementCheckBox.isChecked()) {
                showMessage("", getString(R.string.agreement_error));
                return;
            }
            mSignInModel.signIn(login, pass, AuxManager.getInstance(this)
                    .getDeviceKey());
        } else {
            showMessage("", getString(R.string.error_allfields));
        }
    }

    public void onPasswordReset(View v) {
        Intent i = new Intent(this, PasswordResetActivity.class);
        startActivity(i);
    }

    /**
     * There are three routes. isNadc() builds open a fixed web registration form, builds that are
     * neither isInnopromMode() nor isLabmed() open RegistrationActivity, and the remaining builds
     * use the URL from the intent extras, falling back to RegistrationActivity when that URL is
     * empty.
     */
    public void onRegistration(View v) {

        DatabaseManager.getInstance(this, UserProfile.getInstance().getUserGuid());

        if (AppContract.isNadc()) {
            String url = "https://events.example/registerform?eid=82";

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        } else if (!AppContract.isInnopromMode() && !AppContract.isLabmed()) {
            Intent i = new Intent(this, RegistrationActivity.class);
            startActivity(i);
        } else {
            try {
                String url = null;
                if (getIntent() != null) {
                    url = getIntent().getStringExtra(REGISTRATION_DOP_LINK);
                    String urlEn = getIntent().getStringExtra(REGISTRATION_DOP_LINK_EN);

                    // If the language is "en" and both extras are set, the English link is used;
                    // if it is "ru", or the English extra is empty, the default link stays.
                    if (!AuxManager.getInstance(LoginActivity.this).getDesiredLanguage()
                            .equalsIgnoreCase("RU") && !TextUtils.isEmpty(urlEn)) {
                        url = urlEn;
                    }
                }

                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    Intent i = new Intent(this, RegistrationActivity.class);
                    startActivity(i);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Signs in with the same fixed demo account as the automatic sign-in in onCreate; the result
     * arrives through the observer callbacks like a normal sign-in.
     */
    public void onDemo(View v) {
        mSignInModel.signIn("demo@company.example", "DEMO_PASSWORD", AuxManager.getInstance(this)
                .getDeviceKey());
    }


}
