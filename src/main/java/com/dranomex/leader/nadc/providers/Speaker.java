/*
 * Holds one speaker as read from or written to the Speakers table, with paired default and English
 * name and description fields. The name and description getters pick the English text for the
 * language "en" when it is non-empty. A lowercase search text is built lazily from all four text
 * fields so the provider can store it for LIKE matching.
 */
package com.dranomex.leader.nadc.providers;

import android.text.TextUtils;

public class Speaker {

    /**
     * Integer ids use -1 to mean unset after Clear.
     */
    private Integer mId;
    private Integer mExpositionId;
    private String mName;
    private String mNameEn;
    private String mDescription;
    private String mDescriptionEn;
    private String mImage;
    private Integer mOrderId;
    /**
     * Cache filled by activate; an empty value means it has not been built yet.
     */
    private String mSearchText;
    private Integer mUserId;
    private Integer mTypeId;
    private boolean mPublished;
    private Integer mCategoryId;

    public Speaker() {
        Clear();
    }

    public Speaker(Integer id) {
        Clear();
        mId = id;
    }

    /**
     * Resets ids to -1, text to empty strings and published to true; the type and category ids are
     * not touched here.
     */
    public void Clear() {
        mId = -1;
        mExpositionId = -1;
        mUserId = -1;
        mName = "";
        mNameEn = "";
        mImage = "";
        mDescription = "";
        mDescriptionEn = "";
        mOrderId = -1;
        mSearchText = "";
        mPublished = true;
    }

    public boolean isPublished() {
        return mPublished;
    }

    public void setPublished(boolean published) {
        mPublished = published;
    }

    public Integer getUserId() {
        return mUserId;
    }

    public void setUserId(Integer userId) {
        this.mUserId = userId;
    }

    public Integer getId() {
        return mId;
    }

    public void setId(Integer id) {
        mId = id;
    }

    /**
     * Falls back to mName when lang is not "en" or mNameEn is null or empty; for example, lang
     * "EN" with mNameEn "" returns mName. lang must not be null, since equalsIgnoreCase is called
     * on it.
     */
    public String getLocalizedName(String lang) {
        if (lang.equalsIgnoreCase("en") && mNameEn != null && mNameEn.length() > 0)
            return mNameEn;
        else
            return mName;
    }

    public String getLocalizedDescription(String lang) {
        if (lang.equalsIgnoreCase("en") && mDescriptionEn != null && mDescriptionEn.length() > 0) {
            return mDescriptionEn;
        } else {
            return mDescription;
        }
    }

    public Integer getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(Integer expositionId) {
        mExpositionId = expositionId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getNameEn() {
        return mNameEn;
    }

    public void setNameEn(String nameEn) {
        mNameEn = nameEn;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getDescriptionEn() {
        return mDescriptionEn;
    }

    public void setDescriptionEn(String descriptionEn) {
        mDescriptionEn = descriptionEn;
    }

    public Integer getOrderId() {
        return mOrderId;
    }

    public void setOrderId(Integer orderId) {
        mOrderId = orderId;
    }

    /**
     * Builds the search text on first use, or whenever it is empty, so a name changed later is
     * reflected only after a fresh activate call.
     */
    public String getSearchString() {
        if (TextUtils.isEmpty(mSearchText)) {
            activate();
        }
        return mSearchText;
    }

    /**
     * Concatenates with no separator and then lowercases; for example, name "Ann" and nameEn "Ann"
     * with empty descriptions give "annann".
     */
    public void activate() {
        mSearchText = (mName + mNameEn + mDescription + mDescriptionEn).toLowerCase();
    }

    public Integer getTypeId() {
        return mTypeId;
    }

    public void setTypeId(Integer typeId) {
        mTypeId = typeId;
    }

    public Integer getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(Integer categoryId) {
        mCategoryId = categoryId;
    }
}
