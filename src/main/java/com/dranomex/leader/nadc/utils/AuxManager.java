/*
 * Keeps app-wide settings in one private SharedPreferences file, behind a single process instance
 * bound to the application context. Each getter reads one key with a fallback default, and each
 * save method writes one key with apply. Nothing is cached in fields, so every read sees the
 * latest write. The file name and the API host key are public so other code can reach the same
 * file directly; the other keys are used only through these accessors.
 */
package com.dranomex.leader.nadc.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.dranomex.leader.nadc.system.Const;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * App settings kept in the SharedPreferences file "aux_manager": API host, interface language,
 * incremental sync start dates, push tokens, first-run flag and the selected programme labels.
 */
public class AuxManager {

    public static final String PREFS_NAME = "aux_manager";
    /**
     * AppHarness writes this key straight into the file named by PREFS_NAME, so both constants
     * must keep matching what getApiHost reads.
     */
    public static final String KEY_API_HOST = "api_host";
    public static final String DEFAULT_API_HOST = "https://api.exhibition-service.example";

    private static final String KEY_DESIRED_LANGUAGE = "desired_language";
    private static final String KEY_DATE_START = "date_start";
    private static final String KEY_CHAT_DATE_START = "chat_date_start";
    private static final String KEY_SERVER_TOKEN = "server_token";
    private static final String KEY_LOCAL_PUSH_TOKEN = "local_push_token";
    private static final String KEY_FIRST_RUN = "first_run";
    private static final String KEY_CHANGE_LANG_TRIES = "change_lang_tries";
    private static final String KEY_LABELS = "labels";

    /**
     * Interface languages offered in the language spinner, in the order of InterfaceLanguage.
     */
    private static final List<Locale> SUPPORTED_LOCALES = Arrays.asList(
            new Locale("ru"), new Locale("en"));

    /**
     * Replaced whenever getInstance gets a non-null context of a different Application. It stays
     * null until the first non-null context arrives, so a call with null before then returns null.
     */
    private static AuxManager sInstance;

    /**
     * Always an application context, so the instance never keeps an Activity alive.
     */
    private final Context mContext;
    private final SharedPreferences mPreferences;

    private AuxManager(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null context returns the instance made earlier; BackendCommunicatorApi asks for it before
     * it has a context.
     */
    public static synchronized AuxManager getInstance(Context context) {
        // Comparing with the application context keeps one instance per Application object. Calls
        // from different activities of the same app reuse it, while a new Application object gets
        // a new instance.
        if (context != null && (sInstance == null || sInstance.mContext != context.getApplicationContext())) {
            sInstance = new AuxManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Scheme and host of the backend, without a trailing slash; relative paths from the server are
     * appended to it.
     */
    public String getApiHost() {
        return mPreferences.getString(KEY_API_HOST, DEFAULT_API_HOST);
    }

    /**
     * Language code such as "ru" or "en". Until one is chosen it is the device language when that
     * is supported, else the default language.
     */
    public String getDesiredLanguage() {
        // A missing key and an empty saved string both count as no choice.
        String language = mPreferences.getString(KEY_DESIRED_LANGUAGE, null);
        if (TextUtils.isEmpty(language)) {
            // Locale.US keeps the lower-casing independent of the device language.
            language = Const.LANG_DEFAULT.toLowerCase(Locale.US);
            // The loop has no break, but the supported languages are distinct, so at most one
            // matches. For example, a device set to "en" gives "en", while a device set to "de"
            // matches nothing and keeps the lower-cased Const.LANG_DEFAULT.
            for (Locale locale : SUPPORTED_LOCALES) {
                if (locale.getLanguage().equals(Locale.getDefault().getLanguage())) {
                    language = locale.getLanguage();
                }
            }
        }
        return language;
    }

    public void saveDesiredLanguage(String language) {
        // The code is stored as given, without a check against SUPPORTED_LOCALES, and
        // getDesiredLanguage returns it unchanged.
        mPreferences.edit().putString(KEY_DESIRED_LANGUAGE, language).apply();
    }

    public ArrayList<Locale> getSupportedLocales() {
        // A new list on each call, so callers may add or remove entries without changing
        // SUPPORTED_LOCALES.
        return new ArrayList<>(SUPPORTED_LOCALES);
    }

    /**
     * The device's Android id, or "-1" when it has none.
     */
    @SuppressLint("HardwareIds")
    public String getDeviceKey() {
        String deviceKey = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // isEmpty covers both a null id and an empty one.
        return TextUtils.isEmpty(deviceKey) ? "-1" : deviceKey;
    }

    /**
     * SERVER_DT of the last full get_expositions_data answer; null until the first sync and after
     * a reload or logout.
     */
    public String getDateStart() {
        return mPreferences.getString(KEY_DATE_START, null);
    }

    public void saveDateStart(String dateStart) {
        mPreferences.edit().putString(KEY_DATE_START, dateStart).apply();
    }

    public String getChatDateStart() {
        return mPreferences.getString(KEY_CHAT_DATE_START, null);
    }

    public void saveChatDateStart(String chatDateStart) {
        mPreferences.edit().putString(KEY_CHAT_DATE_START, chatDateStart).apply();
    }

    /**
     * The push token the server last accepted.
     */
    public String getServerToken() {
        return mPreferences.getString(KEY_SERVER_TOKEN, null);
    }

    public void saveServerToken(String token) {
        mPreferences.edit().putString(KEY_SERVER_TOKEN, token).apply();
    }

    /**
     * The push token Firebase last gave this device.
     */
    public String getLocalPushToken() {
        return mPreferences.getString(KEY_LOCAL_PUSH_TOKEN, null);
    }

    public void saveLocalPushToken(String token) {
        mPreferences.edit().putString(KEY_LOCAL_PUSH_TOKEN, token).apply();
    }

    /**
     * True until the instruction has been shown once; logout sets it again.
     */
    public boolean isFirstRun() {
        return mPreferences.getBoolean(KEY_FIRST_RUN, true);
    }

    public void setFirstRun() {
        // Writes true explicitly; reads then behave as they do with the key absent, since the
        // default is also true.
        mPreferences.edit().putBoolean(KEY_FIRST_RUN, true).apply();
    }

    public void saveNotFirstRun() {
        mPreferences.edit().putBoolean(KEY_FIRST_RUN, false).apply();
    }

    public int getChangeLangTries() {
        return mPreferences.getInt(KEY_CHANGE_LANG_TRIES, 0);
    }

    public void increaseChangeLangTries() {
        // Reads the current count and stores one more, so from the default 0 the first call stores
        // 1.
        mPreferences.edit().putInt(KEY_CHANGE_LANG_TRIES, getChangeLangTries() + 1).apply();
    }

    public void resetChangeLangTries() {
        mPreferences.edit().putInt(KEY_CHANGE_LANG_TRIES, 0).apply();
    }

    /**
     * Comma-joined programme labels the user selected.
     */
    public String getLabelString() {
        // Returns an empty string rather than null when nothing has been saved.
        return mPreferences.getString(KEY_LABELS, "");
    }

    public void saveLabels(String labels) {
        mPreferences.edit().putString(KEY_LABELS, labels).apply();
    }
}
