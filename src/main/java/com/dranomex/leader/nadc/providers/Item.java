/*
 * Holds one content item with Russian and English title and text, an image, expo and company ids,
 * a check date, a rating and archive and trash flags. Both constructors reset every field through
 * Clear before applying the language and id. After the texts are set, activate fills missing
 * English text by transliterating the Russian and rebuilds the lower-case search string, which
 * stays empty or stale until then. The localized getters choose Russian or English by mLang.
 */
package com.dranomex.leader.nadc.providers;

import android.text.TextUtils;

import com.dranomex.leader.nadc.system.SystemUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Item {

    private Date mDateCheck;
    private Integer mRating;
    private Long mExpoId;
    private Long mCompanyId;
    private boolean mArchive;
    private boolean mTrash;
    private long mId;
    private String mLang;
    private String mTitle;
    private String mTitleEn;
    private String mFullText;
    private String mFullTextEn;
    private String mImage;
    private Company mCompany;
    private String mSearchString;

    /**
     * Sets the defaults: -1 for the id, expo id, company id and rating, empty strings for text,
     * the current time for the check date and "RU" for the language.
     */
    public void Clear() {
        mId = -1;
        mTitle = "";
        mTitleEn = "";
        mFullText = "";
        mFullTextEn = "";
        mImage = "";
        mExpoId = Long.valueOf(-1);
        mCompanyId = Long.valueOf(-1);
        mDateCheck = new Date();
        mTrash = false;
        mArchive = false;
        mRating = Integer.valueOf(-1);
        mLang = "RU";
        mSearchString = "";
    }

    /**
     * The English fields are filled first so the transliteration is part of the search string. The
     * four texts are joined with no separator, so a search substring can match across the end of
     * one field and the start of the next.
     */
    public void activate() {
        if (TextUtils.isEmpty(mTitleEn)) {
            mTitleEn = SystemUtils.rusToTranslit(mTitle);
        }
        if (TextUtils.isEmpty(mFullTextEn)) {
            mFullTextEn = SystemUtils.rusToTranslit(mFullText);
        }
        mSearchString = (mTitle + mTitleEn + mFullText + mFullTextEn).toLowerCase();
    }

    /**
     * Clear runs first, so its "RU" default is replaced by the argument.
     */
    public Item(String lang) {
        super();
        Clear();
        mLang = lang;
    }

    /**
     * Same as the other constructor, except that the id is set after Clear resets it to -1.
     */
    public Item(String lang, long id) {
        super();
        Clear();
        mId = id;
        mLang = lang;
    }

    public long getId() {
        return mId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    /**
     * Any language but "RU" (ignoring case) gets mTitleEn, which stays empty when no English title
     * is set and activate has not run.
     */
    public String getTitleLocalized() {
        if (mLang.equalsIgnoreCase("RU")) {
            return mTitle;
        } else {
            return mTitleEn;
        }
    }

    /**
     * Chooses like getTitleLocalized, so without activate the English text may be empty.
     */
    public String getFullTextLocalized() {
        if (mLang.equalsIgnoreCase("RU")) {
            return mFullText;
        } else {
            return mFullTextEn;
        }
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getTitleEn() {
        return mTitleEn;
    }

    public void setTitleEn(String mTitleEn) {
        this.mTitleEn = mTitleEn;
    }

    public String getFullText() {
        return mFullText;
    }

    public void setFullText(String mFullText) {
        this.mFullText = mFullText;
    }

    public String getFullTextEn() {
        return mFullTextEn;
    }

    public void setFullTextEn(String mFullTextEn) {
        this.mFullTextEn = mFullTextEn;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        this.mImage = image;
    }

    public Long getExpoId() {
        return mExpoId;
    }

    public void setExpoId(Long mExpoId) {
        this.mExpoId = mExpoId;
    }

    public Long getCompanyId() {
        return mCompanyId;
    }

    public void setCompanyId(Long mCompanyId) {
        this.mCompanyId = mCompanyId;
    }

    public Date getDateCheck() {
        return mDateCheck;
    }

    /**
     * Uses Locale.US so the digits are ASCII on any device, and the pattern is the one
     * setDateCheck(String) parses, so a value round-trips to the second and loses its
     * milliseconds.
     */
    public String getDateCheckString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(mDateCheck);
    }

    /**
     * Text that does not match the pattern is logged and replaced by the current time, so the item
     * still gets a date instead of the call failing.
     */
    public void setDateCheck(String dateString) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date date = sdf.parse(dateString);
            this.mDateCheck = date;
        } catch (ParseException e) {
            e.printStackTrace();
            this.mDateCheck = new Date();
        }
    }

    public void setDateCheck(Date mDateCheck) {
        this.mDateCheck = mDateCheck;
    }

    public boolean isTrash() {
        return mTrash;
    }

    public void setTrash(boolean mTrash) {
        this.mTrash = mTrash;
    }

    public boolean isArchive() {
        return mArchive;
    }

    public void setArchive(boolean mArchive) {
        this.mArchive = mArchive;
    }

    public Integer getRating() {
        return mRating;
    }

    public void setRating(Integer mRating) {
        this.mRating = mRating;
    }

    public String getLang() {
        return mLang;
    }

    public void setLang(String mLang) {
        this.mLang = mLang;
    }

    public String getSearchString() {
        return mSearchString;
    }

    public void setSearchString(String mSearchString) {
        this.mSearchString = mSearchString;
    }

}
