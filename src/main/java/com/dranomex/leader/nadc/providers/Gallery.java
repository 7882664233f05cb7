/*
 * Holds one gallery entry with a Russian and an English title, a url that may be relative, a
 * status and a modification time kept as text. The getters pick a title by language and resolve
 * relative urls against the API host that AuxManager supplies.
 */
package com.dranomex.leader.nadc.providers;

import android.content.Context;
import android.text.TextUtils;

import com.dranomex.leader.nadc.utils.AuxManager;

import java.util.Date;

public class Gallery {

    protected long mId;
    protected String mUrl;
    protected String mStatus;
    protected String mTitle;
    protected String mTitleEn;
    protected String mModified;
    protected Date mModifiedDate;

    /**
     * Parses mModified with the deprecated Date(String) constructor on the first call and caches
     * the result; a Date already set through setModifiedDate is returned as is, and text Date
     * cannot parse throws IllegalArgumentException.
     */
    public Date getSentDate() {
        if (mModifiedDate == null) {
            mModifiedDate = new Date(mModified);
        }
        return mModifiedDate;
    }

    /**
     * Text fields become empty strings rather than null, so after Clear getTitle(lang) falls back
     * to mTitle and getFullUrl returns the empty url.
     */
    public void Clear() {
        mId = -1;
        mUrl = "";
        mStatus = "";
        mTitle = "";
        mTitleEn = "";
        mModified = "";
        mModifiedDate = null;
    }

    /**
     * "RU" in any case returns mTitle, and so does any other language while mTitleEn is empty; for
     * example "en" with mTitleEn "" gives mTitle.
     */
    public String getTitle(String lang) {
        if (lang.equalsIgnoreCase("RU") || TextUtils.isEmpty(mTitleEn)) {
            return mTitle;
        } else {
            return mTitleEn;
        }
    }

    public long getId() {
        return mId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    /**
     * A null or empty url comes back unchanged and http or https urls pass through; anything else
     * is joined to the API host with one slash, so "img/a.jpg" becomes host + "/img/a.jpg".
     */
    public String getFullUrl(Context ctx) {
        if (TextUtils.isEmpty(mUrl)) {
            return mUrl;
        }
        if (mUrl.startsWith("http://") || mUrl.startsWith("https://")) {
            return mUrl;
        }
        AuxManager am = AuxManager.getInstance(ctx);
        return am.getApiHost() + "/" + mUrl;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getTitleEn() {
        return mTitleEn;
    }

    public void setTitleEn(String titleEn) {
        this.mTitleEn = titleEn;
    }

    public String getModified() {
        return mModified;
    }

    public void setModified(String modified) {
        this.mModified = modified;
    }

    public Date getModifiedDate() {
        return mModifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.mModifiedDate = modifiedDate;
    }
}
