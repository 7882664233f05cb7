/*
 * Holds one broadcast entry of an exposition. It carries Russian and English names and links,
 * start and end times as epoch milliseconds, a sort order, an optional page link, and the language
 * that steers the localized getters. Constructors reset everything through Clear, then apply the
 * language and id. Times are stored as longs and turned into Date objects only on request. Each
 * Date is cached until the matching setter replaces its long.
 */
package com.dranomex.leader.nadc.providers;

import android.text.TextUtils;

import com.dranomex.leader.nadc.system.SystemUtils;
import com.dranomex.leader.nadc.utils.DranomexHelper;

import java.util.Date;

public class Broadcast {
    private long mId;
    private long mExpositionId;
    private String mName;
    private String mNameEn;
    private String mLink;
    private String mLinkEn;
    private long mDateStart;
    private long mDateEnd;
    private int mOrder;
    private String mPageLink;
    private String mLang;

    /**
     * These are built lazily from mDateStart and mDateEnd; null means not built yet.
     */
    private Date mDateStartDate;
    private Date mDateEndDate;


    public void Clear() {
        mId = -1L;
        mExpositionId = -1L;
        mName = "";
        mNameEn = "";
        mLink = "";
        mLinkEn = "";
        // Unlike the other strings, the page link defaults to null, so an unset link is written as
        // NULL by BroadcastProvider.
        mPageLink = null;
        mDateStart = -1L;
        mDateEnd = -1L;
        mOrder = -1;
        mLang = "RU";
    }

    public String getPageLink() {
        return mPageLink;
    }
    public void setPageLink(String link) {
        mPageLink = link;
    }

    public void activate(){
        // Only an empty or null English name is filled, so an explicitly set one is kept.
        if (TextUtils.isEmpty(mNameEn)){
            mNameEn = SystemUtils.rusToTranslit(mName);
        }
    }

    public Broadcast(String lang, long id) {
        Clear();
        mId = id;
        mLang = lang;
    }

    public Broadcast(String lang) {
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
     * There is no fallback here: a non-RU language returns mNameEn as it is. That value is
     * non-empty only if activate ran or an English name was set.
     */
    public String getTitleLocalized() {
        if (mLang.equalsIgnoreCase("RU"))
            return mName;
        else
            return mNameEn;
    }

    /**
     * Non-RU languages prefer mLinkEn but fall back to mLink when it is empty. For example,
     * language "EN" with mLinkEn "" returns mLink.
     */
    public String getLinkLocalized() {
        if (mLang.equalsIgnoreCase("RU"))
            return mLink;
        else if (!TextUtils.isEmpty(mLinkEn))
            return mLinkEn;
        else
            return mLink;
    }

    public long getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(long expositionId) {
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

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        mLink = link;
    }

    public String getLinkEn() {
        return mLinkEn;
    }

    public void setLinkEn(String link_en) {
        mLinkEn = link_en;
    }

    public Date getDateStartDate() {
        // The Date is created on the first call and the same object is returned on later calls.
        if (mDateStartDate == null)
            mDateStartDate = new Date(mDateStart);
        return mDateStartDate;
    }

    public Date getDateEndDate() {
        if (mDateEndDate == null)
            mDateEndDate = new Date(mDateEnd);
        return mDateEndDate;
    }

    public long getDateStart() {
        return mDateStart;
    }

    public void setDateStart(Long dateStart) {
        mDateStart = dateStart;
        // Dropping the cached Date makes the next getDateStartDate rebuild it from the new value.
        mDateStartDate = null;
    }

    public long getDateEnd() {
        return mDateEnd;
    }

    public void setDateEnd(Long dateEnd) {
        mDateEnd = dateEnd;
        // Dropping the cached Date makes the next getDateEndDate rebuild it from the new value.
        mDateEndDate = null;
    }

    public int getOrder() {
        return mOrder;
    }

    public void setOrder(int order) {
        mOrder = order;
    }

    public String getLang() {
        return mLang;
    }

    public void setLang(String lang) {
        mLang = lang;
    }

    public String getLocalizedName() {
        // Passes both names and the current language to DranomexHelper, which picks the string to
        // return.
        return DranomexHelper.getLocalizedString(mName, mNameEn, mLang);
    }

}
