/*
 * Stores the fields of the process-wide UserProfile object in a private SharedPreferences file and
 * copies them back. load reads every key into UserProfile.getInstance(), and save writes every
 * field in a single editor transaction. clear empties the file and then reloads, which returns the
 * shared object to its defaults. load and save must use the same key string for each field; if one
 * side spelled a key differently, that field would come back empty after a restart.
 */
package com.dranomex.leader.nadc.userProfile;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the signed-in user's profile in the SharedPreferences file "user_profile", one key per
 * field named as in the server's get_user_profile answer ("_en" for the English texts).
 */
public class UserProfileManager implements UserProfileManagerInterface {

    public static final String PREFS_NAME = "user_profile";

    private final SharedPreferences mPreferences;

    public UserProfileManager(Context context) {
        // MODE_PRIVATE limits the file to this app, and every manager opened with the same name
        // shares one preferences object in the process, so a write by one manager is seen by the
        // others.
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Fills the shared UserProfile in place, so every holder of it sees the stored values; an
     * empty store gives an empty profile.
     */
    @Override
    public void load() {
        UserProfile p = UserProfile.getInstance();
        // A missing key falls back to 0 for ids and null for texts. For example, a store without
        // "id" loads mId as 0, and after clear every field ends up this way.
        p.mId = mPreferences.getLong("id", 0);
        p.mUserId = mPreferences.getLong("user_id", 0);
        p.mCartGuid = mPreferences.getString("cart_guid", null);
        p.mLogin = mPreferences.getString("login", null);
        p.mPassword = mPreferences.getString("password", null);
        p.mFirstName = mPreferences.getString("firstname", null);
        p.mFirstNameEn = mPreferences.getString("firstname_en", null);
        p.mSecondName = mPreferences.getString("secondname", null);
        p.mSecondNameEn = mPreferences.getString("secondname_en", null);
        p.mLastName = mPreferences.getString("lastname", null);
        p.mLastNameEn = mPreferences.getString("lastname_en", null);
        p.mCompany = mPreferences.getString("company", null);
        p.mCompanyEn = mPreferences.getString("company_en", null);
        p.mPost = mPreferences.getString("post", null);
        p.mPostEn = mPreferences.getString("post_en", null);
        p.mEmail = mPreferences.getString("email", null);
        p.mPhone = mPreferences.getString("phone", null);
        p.mMobilePhone = mPreferences.getString("mobilephone", null);
        p.mWebsite = mPreferences.getString("website", null);
        p.mWhatsapp = mPreferences.getString("whatsapp", null);
        p.mTelegram = mPreferences.getString("telegram", null);
        p.mViewContacts = mPreferences.getString("view_contacts", null);
        p.mCity = mPreferences.getString("city", null);
        p.mAvatar = mPreferences.getString("avatar", null);
        p.mNewAvatarPath = mPreferences.getString("new_avatar_path", null);
        // Here the key and field names differ: "company_info" holds mAboutCompany and "user_info"
        // holds mAboutMyself. save uses the same pairing.
        p.mAboutCompany = mPreferences.getString("company_info", null);
        p.mAboutMyself = mPreferences.getString("user_info", null);
        p.mGenderId = mPreferences.getLong("gender_id", 0);
        p.mCountryId = mPreferences.getLong("country_id", 0);
        p.mRegionId = mPreferences.getLong("region_id", 0);
        p.mStaffCountId = mPreferences.getLong("staffcount_id", 0);
        p.mInfluenceId = mPreferences.getLong("influence_id", 0);
    }

    /**
     * Writes every field through one editor and one apply, so the file never mixes old and new
     * fields from this call. A null text is passed to putString, which removes that key, so the
     * field loads back as null.
     */
    @Override
    public void save() {
        UserProfile p = UserProfile.getInstance();
        // apply updates the in-memory preferences at once and writes the file in the background,
        // so a load straight after save already sees the new values.
        mPreferences.edit()
                .putLong("id", p.mId)
                .putLong("user_id", p.mUserId)
                .putString("cart_guid", p.mCartGuid)
                .putString("login", p.mLogin)
                .putString("password", p.mPassword)
                .putString("firstname", p.mFirstName)
                .putString("firstname_en", p.mFirstNameEn)
                .putString("secondname", p.mSecondName)
                .putString("secondname_en", p.mSecondNameEn)
                .putString("lastname", p.mLastName)
                .putString("lastname_en", p.mLastNameEn)
                .putString("company", p.mCompany)
                .putString("company_en", p.mCompanyEn)
                .putString("post", p.mPost)
                .putString("post_en", p.mPostEn)
                .putString("email", p.mEmail)
                .putString("phone", p.mPhone)
                .putString("mobilephone", p.mMobilePhone)
                .putString("website", p.mWebsite)
                .putString("whatsapp", p.mWhatsapp)
                .putString("telegram", p.mTelegram)
                .putString("view_contacts", p.mViewContacts)
                .putString("city", p.mCity)
                .putString("avatar", p.mAvatar)
                .putString("new_avatar_path", p.mNewAvatarPath)
                .putString("company_info", p.mAboutCompany)
                .putString("user_info", p.mAboutMyself)
                .putLong("gender_id", p.mGenderId)
                .putLong("country_id", p.mCountryId)
                .putLong("region_id", p.mRegionId)
                .putLong("staffcount_id", p.mStaffCountId)
                .putLong("influence_id", p.mInfluenceId)
                .apply();
    }

    /**
     * Forgets the stored profile and empties the shared one (logout).
     */
    public void clear() {
        // The clear takes effect in memory before apply returns, so the load below already reads
        // an empty store.
        mPreferences.edit().clear().apply();
        // Reloading from the empty store resets the shared UserProfile: every id becomes 0 and
        // every text becomes null.
        load();
    }
}
