/*
 * Reads a contact person once, from JSON, in the constructor and afterwards only exposes the
 * values; nothing here writes them back. getFullName builds the display name from the three name
 * parts through DranomexHelper. The contact channels and the trash flag are returned exactly as
 * read.
 */
package com.dranomex.leader.nadc.providers;

import com.dranomex.leader.nadc.utils.DranomexHelper;

import org.json.JSONObject;

/**
 * Contact person of a company, read from one object of the company's persons_json array (the
 * keys written by RawGetCompanyContacts.CompanyPersonRecordItem.toJSONObject). Missing keys read
 * as "" and a missing user_id as -1.
 */
public class CompanyPerson {

    private long mUserId;
    private String mFirstname;
    private String mLastname;
    private String mSecondname;
    private String mAvatar;
    private String mPost;
    private String mEmail;
    private String mPhone;
    private String mMobilePhone;
    private String mWhatsApp;
    private String mTelegram;
    private boolean mTrash;

    public CompanyPerson(JSONObject json) {
        // -1 keeps a missing user_id apart from a real id of 0.
        mUserId = json.optLong("user_id", -1);
        mFirstname = json.optString("firstname");
        mLastname = json.optString("lastname");
        mSecondname = json.optString("secondname");
        mAvatar = json.optString("avatar");
        mPost = json.optString("post");
        mEmail = json.optString("email");
        mPhone = json.optString("phone");
        mMobilePhone = json.optString("mobilephone");
        mWhatsApp = json.optString("whatsapp");
        mTelegram = json.optString("telegram");
        // optBoolean accepts a JSON boolean or the strings "true" and "false". Anything else, or a
        // missing key, gives false.
        mTrash = json.optBoolean("trash");
    }

    /**
     * Joins first, second and last name with single spaces, skipping empty parts, as ChatMsg does.
     */
    public String getFullName() {
        return DranomexHelper.joinNameParts(mFirstname, mSecondname, mLastname);
    }

    public long getUserId() {
        return mUserId;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public String getPost() {
        return mPost;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getMobilePhone() {
        return mMobilePhone;
    }

    public String getWhatsApp() {
        return mWhatsApp;
    }

    public String getTelegram() {
        return mTelegram;
    }

    public boolean getTrash() {
        return mTrash;
    }
}
