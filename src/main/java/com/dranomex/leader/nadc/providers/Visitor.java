/*
 * Holds one visitor's fields and, when they are loaded, the visitor's answers. Callers fill the
 * fields through setters and then call activate, which derives the lower-case search text from
 * them. getFullName chooses Russian or English names using the language passed to the constructor
 * and whether English names are present. All other members only store and return their values.
 */
package com.dranomex.leader.nadc.providers;

import android.text.TextUtils;

import com.dranomex.leader.nadc.utils.DranomexHelper;

import java.util.ArrayList;

/**
 * A visitor of an exposition (Visitors row); mAvals holds the visitor's anket answers when they
 * were loaded with it.
 */
public class Visitor {

    /**
     * The language given at construction; only getFullName reads it, and no setter changes it.
     */
    private String mLang;
    private long mId;
    private int mUserId;
    private int mExpositionId;
    private int mVisitorStatusId;
    private String mLastName;
    private String mFirstName;
    private String mSecondName;
    private String mCompany;
    private String mPost;
    private String mLastNameEn;
    private String mFirstNameEn;
    private String mSecondNameEn;
    private String mCompanyEn;
    private String mPostEn;
    private String mEmail;
    private String mMobilePhone;
    private String mCountry;
    private String mCity;
    private String mAvatar;
    private String mWhatsApp;
    private String mTelegram;
    private String mPhone;
    private String mViewContacts;
    private int mOrderId;
    private boolean mTrash;
    private String mSearchString;
    /**
     * Starts as an empty list, so getAvals returns a list even when no answers were loaded, unless
     * setAvals was given null.
     */
    private ArrayList<VisitorAval> mAvals = new ArrayList<>();

    public Visitor(String lang, long id) {
        mLang = lang;
        mId = id;
    }

    /**
     * Builds the lower-case search text from the names, company, post and place in both
     * languages, so a search should be lower-cased too.
     */
    public void activate() {
        // Run this after the fields are set. Before the first call getSearchString returns null,
        // and later changes to the fields are not reflected until it runs again.
        StringBuilder sb = new StringBuilder();
        // Phones, messengers, avatar and contact settings are left out, so a search cannot match
        // them. The parts are added in the order listed here.
        for (String part : new String[]{mLastName, mFirstName, mSecondName, mLastNameEn, mFirstNameEn,
                mSecondNameEn, mCompany, mCompanyEn, mPost, mPostEn, mCountry, mCity, mEmail}) {
            if (!TextUtils.isEmpty(part)) {
                // Each non-empty part is followed by a space, and the trim below removes the last
                // one. For example, last name "Ivanov", first name "Ivan" and no other fields give
                // "ivanov ivan".
                sb.append(part).append(' ');
            }
        }
        // toLowerCase() uses the device's default locale.
        mSearchString = sb.toString().trim().toLowerCase();
    }

    public String getSearchString() {
        return mSearchString;
    }

    /**
     * First, second and last name joined by single spaces, skipping empty parts; the English names
     * are used for "EN" when the visitor has them.
     */
    public String getFullName() {
        // English is chosen only when mLastNameEn is non-empty. A visitor who has an English first
        // name but no English last name is shown with the Russian names.
        boolean en = "EN".equalsIgnoreCase(mLang) && !TextUtils.isEmpty(mLastNameEn);
        return en ? DranomexHelper.joinNameParts(mFirstNameEn, mSecondNameEn, mLastNameEn)
                : DranomexHelper.joinNameParts(mFirstName, mSecondName, mLastName);
    }

    /**
     * Returns the visitor's own list, so changes a caller makes to it change this visitor.
     */
    public ArrayList<VisitorAval> getAvals() {
        return mAvals;
    }

    public void setAvals(ArrayList<VisitorAval> avals) {
        // Stores the given list as it is; later changes to that list show through getAvals.
        mAvals = avals;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public int getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(int expositionId) {
        mExpositionId = expositionId;
    }

    public int getVisitorStatusId() {
        return mVisitorStatusId;
    }

    public void setVisitorStatusId(int visitorStatusId) {
        mVisitorStatusId = visitorStatusId;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public String getSecondName() {
        return mSecondName;
    }

    public void setSecondName(String secondName) {
        mSecondName = secondName;
    }

    public String getCompany() {
        return mCompany;
    }

    public void setCompany(String company) {
        mCompany = company;
    }

    public String getPost() {
        return mPost;
    }

    public void setPost(String post) {
        mPost = post;
    }

    public String getLastNameEn() {
        return mLastNameEn;
    }

    public void setLastNameEn(String lastNameEn) {
        mLastNameEn = lastNameEn;
    }

    public String getFirstNameEn() {
        return mFirstNameEn;
    }

    public void setFirstNameEn(String firstNameEn) {
        mFirstNameEn = firstNameEn;
    }

    public String getSecondNameEn() {
        return mSecondNameEn;
    }

    public void setSecondNameEn(String secondNameEn) {
        mSecondNameEn = secondNameEn;
    }

    public String getCompanyEn() {
        return mCompanyEn;
    }

    public void setCompanyEn(String companyEn) {
        mCompanyEn = companyEn;
    }

    public String getPostEn() {
        return mPostEn;
    }

    public void setPostEn(String postEn) {
        mPostEn = postEn;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getMobilePhone() {
        return mMobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        mMobilePhone = mobilePhone;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        mCountry = country;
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

    public String getWhatsApp() {
        return mWhatsApp;
    }

    public void setWhatsApp(String whatsApp) {
        mWhatsApp = whatsApp;
    }

    public String getTelegram() {
        return mTelegram;
    }

    public void setTelegram(String telegram) {
        mTelegram = telegram;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getViewContacts() {
        return mViewContacts;
    }

    public void setViewContacts(String viewContacts) {
        mViewContacts = viewContacts;
    }

    public int getOrderId() {
        return mOrderId;
    }

    public void setOrderId(int orderId) {
        mOrderId = orderId;
    }

    public boolean getTrash() {
        return mTrash;
    }

    public void setTrash(boolean trash) {
        mTrash = trash;
    }
}
