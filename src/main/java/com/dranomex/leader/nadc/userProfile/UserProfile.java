/*
 * One instance made when the class loads, and returned to every caller. The fields are
 * package-private, so other classes in this package can read and write them directly. Because each
 * bilingual setter checks mLang when it runs, setLang must come before the setters for the
 * language it applies to.
 */
package com.dranomex.leader.nadc.userProfile;

import android.text.TextUtils;

import com.dranomex.leader.nadc.providers.Exposition;
import com.dranomex.leader.nadc.utils.DranomexHelper;

/**
 * The signed-in user, shared by the whole app. Names, company and post are kept in Russian and
 * English: setters write the language set by setLang, getters read it and fall back to Russian
 * when the English text is empty. UserProfileManager persists it.
 */
public class UserProfile {

    /**
     * The demo account LoginActivity signs in with.
     */
    private static final String DEMO_LOGIN = "demo@company.example";

    private static final UserProfile sInstance = new UserProfile();

    /**
     * Defaults to "RU". Any value other than "RU" in any case makes the bilingual setters write
     * the English fields.
     */
    String mLang = "RU";
    long mId;
    long mUserId;
    String mCartGuid;
    String mLogin;
    String mPassword;
    String mFirstName;
    String mFirstNameEn;
    String mSecondName;
    String mSecondNameEn;
    String mLastName;
    String mLastNameEn;
    String mCompany;
    String mCompanyEn;
    String mPost;
    String mPostEn;
    String mEmail;
    String mPhone;
    String mMobilePhone;
    String mWebsite;
    String mWhatsapp;
    String mTelegram;
    String mViewContacts;
    String mCity;
    String mAvatar;
    String mNewAvatarPath;
    String mAboutCompany;
    String mAboutMyself;
    long mGenderId;
    long mCountryId;
    long mRegionId;
    long mStaffCountId;
    long mInfluenceId;

    private UserProfile() {
    }

    public static UserProfile getInstance() {
        return sInstance;
    }

    /**
     * The comparison ignores case, so "ru" also counts as Russian.
     */
    private boolean isRu() {
        return "RU".equalsIgnoreCase(mLang);
    }

    /**
     * Demo mode holds in every exposition while the demo account is signed in.
     */
    public boolean isDemoMode(Exposition exposition) {
        // The login is compared ignoring case; a null login gives false.
        return DEMO_LOGIN.equalsIgnoreCase(mLogin);
    }

    /**
     * Names the user's own database: the server's cart GUID, or the user id when there is none.
     */
    public String getUserGuid() {
        // A null or empty GUID falls back to the user id, so user id 42 without a GUID gives "42".
        return TextUtils.isEmpty(mCartGuid) ? String.valueOf(mUserId) : mCartGuid;
    }

    /**
     * First, second and last name joined with single spaces, empty parts skipped.
     */
    public String getFullName() {
        // Each part comes through its own localized getter, so the language is chosen separately
        // for each part.
        return DranomexHelper.joinNameParts(getFirstName(), getSecondName(), getLastName());
    }

    public void setLang(String lang) {
        // Only changes which fields later getters and setters use; text already stored is not
        // moved between the Russian and English fields.
        mLang = lang;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setUserId(long userId) {
        mUserId = userId;
    }

    public void setCartGuid(String cartGuid) {
        mCartGuid = cartGuid;
    }

    public String getLogin() {
        return mLogin;
    }

    public void setLogin(String login) {
        mLogin = login;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getFirstName() {
        return DranomexHelper.getLocalizedString(mFirstName, mFirstNameEn, mLang);
    }

    public void setFirstName(String firstName) {
        // With mLang other than RU the English field is written, so a name set while the language
        // is English does not change the Russian field.
        if (isRu()) {
            mFirstName = firstName;
        } else {
            mFirstNameEn = firstName;
        }
    }

    public String getSecondName() {
        return DranomexHelper.getLocalizedString(mSecondName, mSecondNameEn, mLang);
    }

    public void setSecondName(String secondName) {
        if (isRu()) {
            mSecondName = secondName;
        } else {
            mSecondNameEn = secondName;
        }
    }

    public String getLastName() {
        return DranomexHelper.getLocalizedString(mLastName, mLastNameEn, mLang);
    }

    public void setLastName(String lastName) {
        if (isRu()) {
            mLastName = lastName;
        } else {
            mLastNameEn = lastName;
        }
    }

    public String getCompany() {
        return DranomexHelper.getLocalizedString(mCompany, mCompanyEn, mLang);
    }

    public void setCompany(String company) {
        if (isRu()) {
            mCompany = company;
        } else {
            mCompanyEn = company;
        }
    }

    public String getPost() {
        return DranomexHelper.getLocalizedString(mPost, mPostEn, mLang);
    }

    public void setPost(String post) {
        if (isRu()) {
            mPost = post;
        } else {
            mPostEn = post;
        }
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getMobilePhone() {
        return mMobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        mMobilePhone = mobilePhone;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public void setWebsite(String website) {
        mWebsite = website;
    }

    public String getWhatsapp() {
        return mWhatsapp;
    }

    public void setWhatsapp(String whatsapp) {
        mWhatsapp = whatsapp;
    }

    public String getTelegram() {
        return mTelegram;
    }

    public void setTelegram(String telegram) {
        mTelegram = telegram;
    }

    /**
     * Comma-joined contact kinds the user shows to others, such as "email,mobile".
     */
    public String getViewContacts() {
        return mViewContacts;
    }

    public void setViewContacts(String viewContacts) {
        mViewContacts = viewContacts;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    /**
     * Local path of a photo not uploaded yet as the avatar; empty when there is none.
     */
    public String getNewAvatarPath() {
        return mNewAvatarPath;
    }

    public void setNewAvatarPath(String newAvatarPath) {
        mNewAvatarPath = newAvatarPath;
    }

    public String getAboutCompany() {
        return mAboutCompany;
    }

    public void setAboutCompany(String aboutCompany) {
        mAboutCompany = aboutCompany;
    }

    public String getAboutMyself() {
        return mAboutMyself;
    }

    public void setAboutMyself(String aboutMyself) {
        mAboutMyself = aboutMyself;
    }

    public long getGenderId() {
        return mGenderId;
    }

    public void setGenderId(long genderId) {
        mGenderId = genderId;
    }

    public long getCountryId() {
        return mCountryId;
    }

    public void setCountryId(long countryId) {
        mCountryId = countryId;
    }

    public long getRegionId() {
        return mRegionId;
    }

    public void setRegionId(long regionId) {
        mRegionId = regionId;
    }

    public long getStaffCountId() {
        return mStaffCountId;
    }

    public void setStaffCountId(long staffCountId) {
        mStaffCountId = staffCountId;
    }

    public long getInfluenceId() {
        return mInfluenceId;
    }

    public void setInfluenceId(long influenceId) {
        mInfluenceId = influenceId;
    }
}
