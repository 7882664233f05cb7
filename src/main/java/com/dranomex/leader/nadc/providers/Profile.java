/*
 * Carries one visitor card's fields as plain properties with getters and setters and no logic.
 * Every field starts null or 0 and is set only through setters. No field is validated, so empty or
 * null values pass through unchanged. The name is kept in three parts, and there are separate
 * personal and business email fields and separate mobile and other phone fields.
 */
package com.dranomex.leader.nadc.providers;

/**
 * A visitor card collected on the device and waiting in the Profiles table for upload (add_cart).
 */
public class Profile {

    /**
     * 0 until setId is called.
     */
    private long mId;
    private String mCardKey;
    /**
     * Held as text, not as the long timestamps used by the meet classes, so any format conversion
     * happens outside this class.
     */
    private String mDatecheck;
    private String mFirstName;
    private String mSecondName;
    private String mLastName;
    private String mEmail;
    /**
     * An int, while the other classes here use long exposition ids, so a long id must be narrowed
     * before setExpositionId.
     */
    private int mExpositionId;
    private String mMobilePhone;
    private String mCity;
    private String mCompany;
    private String mPhone;
    private String mPost;
    private String mEmailBiz;
    private String mWebsite;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getCardKey() {
        return mCardKey;
    }

    public void setCardKey(String cardKey) {
        mCardKey = cardKey;
    }

    public String getDatecheck() {
        return mDatecheck;
    }

    public void setDatecheck(String datecheck) {
        mDatecheck = datecheck;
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

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public int getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(int expositionId) {
        mExpositionId = expositionId;
    }

    public String getMobilePhone() {
        return mMobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        mMobilePhone = mobilePhone;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getCompany() {
        return mCompany;
    }

    public void setCompany(String company) {
        mCompany = company;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getPost() {
        return mPost;
    }

    public void setPost(String post) {
        mPost = post;
    }

    public String getEmailBiz() {
        return mEmailBiz;
    }

    public void setEmailBiz(String emailBiz) {
        mEmailBiz = emailBiz;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public void setWebsite(String website) {
        mWebsite = website;
    }
}
