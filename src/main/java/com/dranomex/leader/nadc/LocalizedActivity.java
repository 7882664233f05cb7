/*
 * Base activity that loads the user profile, forces the saved app language onto each screen and
 * handles sign-out. attachBaseContext passes one shared Configuration to
 * applyOverrideConfiguration, which fills it in place, and changeLanguage later reads that same
 * object to check whether a switch took effect. While the screen is resumed, a receiver watches
 * the API service broadcast and signs out when the status is not-authorized. logout stops
 * background work, clears session state and restarts at LoginActivity in a fresh task.
 */
package com.dranomex.leader.nadc;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.work.WorkManager;

import com.dranomex.leader.nadc.contracts.AppContract;
import com.dranomex.leader.nadc.login.LoginActivity;
import com.dranomex.leader.nadc.providers.Exposition;
import com.dranomex.leader.nadc.providers.ExpositionProvider;
import com.dranomex.leader.nadc.service.ServiceDranomexApi;
import com.dranomex.leader.nadc.userProfile.UserProfile;
import com.dranomex.leader.nadc.userProfile.UserProfileManager;
import com.dranomex.leader.nadc.userProfile.UserProfileManagerInterface;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;
import com.dranomex.leader.nadc.utils.DranomexHelper;

import java.util.ArrayList;
import java.util.Locale;

@SuppressWarnings("FieldCanBeLocal")
public class LocalizedActivity extends AppCompatActivity {

    protected UserProfileManagerInterface mUserProfileManager;
    protected UserProfile mUserProfile;
    protected BroadcastReceiver mLogoutBroadcastReceiver;

    public UserProfile getUserProfile() {
        return mUserProfile;
    }

    /**
     * The profile is loaded and given the saved language before super.onCreate, so code running
     * after that call finds it ready. The receiver is only created here; onResume registers it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mUserProfileManager = new UserProfileManager(this);
        mUserProfileManager.load();
        mUserProfile = UserProfile.getInstance();
        mUserProfile.setLang(AuxManager.getInstance(this).getDesiredLanguage());
        super.onCreate(savedInstanceState);
        mDesiredLanguage = AuxManager.getInstance(this).getDesiredLanguage();
        mLogoutBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing STATUS extra reads as 0 and is ignored; only -77 leads to logout, and
                // the broadcast's ERROR_TEXT is passed on to the login screen.
                final int status = intent.getIntExtra("STATUS", 0);
                switch (status) {
                    // not authorized
                    case -77:
                        String message =
                                intent.getStringExtra("ERROR_TEXT");
                        logout(LocalizedActivity.this, message);
                        break;
                }
            }
        };
    }

    protected AlertDialog mNotRegisteredDialog;

    /**
     * Any dialog left open by an earlier call is dismissed first, so repeated calls leave a single
     * dialog. The positive button signs out with no message; cancel only closes the dialog.
     */
    public void showNotAuthorizedAlert() {
        if (mNotRegisteredDialog != null)
            mNotRegisteredDialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_not_authorized_text);
        builder.setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout(LocalizedActivity.this);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        mNotRegisteredDialog = builder.show();
    }

    protected String mDesiredLanguage = "";

    /**
     * This acts only in that app mode and only for three exposition ids; any other id leaves the
     * toolbar and status bar as they are. A null id or a failed drawable lookup throws inside the
     * try, and the exception is only printed.
     */
    public void setToolbarBackground(Long expositionId, Toolbar toolbar) {
        if (AppContract.isInnopromMode()) {
            try {
                switch (expositionId.intValue()) {
                    case 4098:
                        toolbar.setBackground(getResources().getDrawable(R.drawable.top_menu_background_image_ca));
                        getWindow().setStatusBarColor(Color.parseColor("#1d812c"));
                        break;
                    case 4155:
                        getWindow().setStatusBarColor(Color.parseColor("#EC0974"));
                        toolbar.setBackground(getResources().getDrawable(R.drawable.top_menu_background_image_ekb));
                        break;
                    case 4197:
                        toolbar.setBackground(getResources().getDrawable(R.drawable.top_menu_background_image_kz));
                        getWindow().setStatusBarColor(Color.parseColor("#009bb0"));
                        break;
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered here and unregistered in onPause, so broadcasts are handled
        // only while this screen is in the foreground. Because it is not exported, apps other than
        // this one cannot reach it.
        ContextCompat.registerReceiver(this, mLogoutBroadcastReceiver, new IntentFilter("com.dranomex.leader.nadc.service.service-expodatapi-backbroadcast"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        if (mNotRegisteredDialog != null)
            mNotRegisteredDialog.dismiss();
        unregisterReceiver(mLogoutBroadcastReceiver);
        super.onPause();
    }

    /**
     * The same object is passed to applyOverrideConfiguration on every attach and is changed in
     * place there. That is how changeLanguage can read the locale that was actually applied.
     */
    private Configuration configuration = new Configuration();

    @Override
    protected void attachBaseContext(final Context context) {
        super.attachBaseContext(context);
        applyOverrideConfiguration(configuration);
    }

    @Override
    @SuppressLint("ObsoleteSdkInt")
    public void applyOverrideConfiguration(final Configuration overrideConfiguration) {
        // The incoming uiMode is saved before setTo copies every field from the base
        // configuration, then restored. The locale is then replaced with the saved language, e.g.
        // a saved code de becomes new Locale("de").
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
            mDesiredLanguage = AuxManager.getInstance(this).getDesiredLanguage();
            final Locale locale = new Locale(mDesiredLanguage);

            // From API 24 the list also becomes the process-wide default, so Locale.getDefault()
            // follows the chosen language; older levels only set the single locale.
            if (Build.VERSION.SDK_INT >= 24) {
                ApiCompatHelper.prepare();
                final LocaleList localeList = ApiCompatHelper.createLocaleList(locale);
                LocaleList.setDefault(localeList);
                overrideConfiguration.setLocales(localeList);
                overrideConfiguration.setLocale(locale);
            } else {
                overrideConfiguration.setLocale(locale);
            }

        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * The requested language is compared, ignoring case, with the first locale of the applied
     * configuration. If they differ, it saves the new language, counts the attempt and calls
     * recreate, which runs attachBaseContext again and so applies the saved language. If they
     * match, the counter is reset. Five or more unmatched attempts only add a verbose log line.
     */
    public void changeLanguage(Locale locale) {
        String currentLocaleLanguage;
        if (Build.VERSION.SDK_INT >= 24) {
            currentLocaleLanguage = configuration.getLocales().get(0).getLanguage();
        } else {
            currentLocaleLanguage = configuration.locale.getLanguage();
        }
        if (!locale.getLanguage().equalsIgnoreCase(currentLocaleLanguage)) {

            AuxManager.getInstance(this).increaseChangeLangTries();

            AuxManager.getInstance(this).saveDesiredLanguage(locale.getLanguage());
            if (AuxManager.getInstance(this).getChangeLangTries() >= 5)
                DranomexHelper.logVerbose("Lang", "Unable to change locale!" + AuxManager.getInstance(this).getChangeLangTries());
            recreate();
        } else {
            AuxManager.getInstance(this).resetChangeLangTries();
        }
    }

    public static void logout(LocalizedActivity activity) {
        logout(activity, null);
    }

    /**
     * The service and all WorkManager jobs are stopped first, then the saved start dates and
     * server token are cleared. The database is opened with the user's guid before the profile is
     * cleared. In that app mode, the first available exposition's extra link goes to the login
     * screen; otherwise, or when there are no expositions, dop_link is null.
     */
    public static void logout(LocalizedActivity activity, @Nullable String message) {
        activity.stopService(new Intent(activity, ServiceDranomexApi.class));
        WorkManager.getInstance(activity).cancelAllWork();
        AuxManager auxManager = AuxManager.getInstance(activity.getApplicationContext());
        auxManager.saveDateStart(null);
        auxManager.saveChatDateStart(null);
        auxManager.setFirstRun();
        auxManager.saveServerToken(null);
        String mDopLink = null;

        DatabaseManager db = DatabaseManager.getInstance(activity, activity.getUserProfile().getUserGuid());
        if (AppContract.isInnopromMode()) {
            ExpositionProvider expositionProvider = new ExpositionProvider(db.getDb(), AuxManager.getInstance(activity).getDesiredLanguage());
            ArrayList<Exposition> expositions = expositionProvider.selectAvailableExpositions();
            if (expositions.size() > 0)
                mDopLink = expositions.get(0).getDopLink();
        }
        db.closeDb();

        UserProfileManager userProfileManager = new UserProfileManager(activity);
        userProfileManager.clear();

        Intent intent = new Intent(activity, LoginActivity.class);
        // CLEAR_TASK on its own has no effect unless NEW_TASK is also set, so both are set to
        // remove the older activities.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // LOGOUT_FLAG and LOGOUT_MESSAGE are sent only when a message is given, such as the error
        // text of a not-authorized broadcast; SHOW_LOGIN_SCREEN is always sent.
        if (message != null) {
            intent.putExtra("LOGOUT_FLAG", true);
            intent.putExtra("LOGOUT_MESSAGE", message);
        }
        intent.putExtra("SHOW_LOGIN_SCREEN", true);
        intent.putExtra("dop_link", mDopLink);
        intent.putExtra("dop_link_en", "https://events.example/en/registration/");
        activity.startActivity(intent);
        activity.finish();
    }
}
