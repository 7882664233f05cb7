/*
 * Holds one attachment record: its row id, owning item id, Russian and English titles, file name,
 * link, hit and size counters, and the language that decides which title is shown. Each
 * constructor first resets every field through Clear and then applies the given language and id.
 * Callers then fill fields through setters. activate should run once the Russian title is set, so
 * that an empty English title gets a value derived from it.
 */
package com.dranomex.leader.nadc.providers;

import android.text.TextUtils;

import com.dranomex.leader.nadc.system.SystemUtils;

public class Attach {
    private long mId;
    private long mItemId;
    private String mTitle;
    private String mTitleEn;
    private String mFilename;
    private String mLink;
    private int mHits;
    private int mSizeKb;
    private String mLang;  //RU,EN,..

    /**
     * Resets all fields to defaults. Ids and counters become -1 to mark them unset, strings become
     * empty and the language becomes "RU". A -1 id also keeps _id out of the values that
     * AttachProvider writes.
     */
    public void Clear() {
        mId = -1L;
        mItemId = -1L;
        mTitle = "";
        mTitleEn = "";
        mFilename = "";
        mLink = "";
        mHits = -1;
        mSizeKb = -1;
        mLang = "RU";
    }

    public void activate() {
        // Only an empty English title is replaced, so a value set through setTitleEn survives.
        // TextUtils.isEmpty also treats null as empty.
        if (TextUtils.isEmpty(mTitleEn)) {
            mTitleEn = SystemUtils.rusToTranslit(mTitle);
        }
    }

    public Attach(String lang, long id) {
        Clear();
        mId = id;
        mLang = lang;
    }

    public Attach(String lang) {
        Clear();
        mLang = lang;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    /**
     * There is no fallback here: for any language other than RU (case-insensitive) it returns
     * mTitleEn as it is.
     */
    public String getTitleLocalized() {
        if (mLang.equalsIgnoreCase("RU"))
            return mTitle;
        else
            return mTitleEn;
    }

    public String getFilename() {
        return mFilename;
    }

    public void setFilename(String filename) {
        mFilename = filename;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        mLink = link;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitleEn() {
        return mTitleEn;
    }

    public void setTitleEn(String titleEn) {
        mTitleEn = titleEn;
    }

    public int getHits() {
        return mHits;
    }

    public void setHits(int hits) {
        mHits = hits;
    }

    public int getSizeKb() {
        return mSizeKb;
    }

    public void setSizeKb(int sizeKb) {
        mSizeKb = sizeKb;
    }

    public String getLang() {
        return mLang;
    }

    public void setLang(String lang) {
        mLang = lang;
    }

    public long getItemId() {
        return mItemId;
    }

    public void setItemId(long itemId) {
        mItemId = itemId;
    }

    /**
     * Returns the text after the last dot, so "doc.v2.pdf" gives "pdf". With no dot, pos becomes
     * length-1 and substring starts at length, returning "". An empty name gives pos -1 and also
     * "".
     */
    public String getFileExt(){
      int pos = mFilename.lastIndexOf(".");
      if (pos<0)  pos = mFilename.length()-1;
      return mFilename.substring(pos + 1);
    }
}
