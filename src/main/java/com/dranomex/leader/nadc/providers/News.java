/*
 * Plain holder for one News row, filled by NewsProvider from the cursor and written back column by
 * column. Apart from getPublishUpDate, which wraps the stored time in a Date, it has only getters
 * and setters.
 */
package com.dranomex.leader.nadc.providers;

import java.util.Date;

/**
 * One news entry of an exposition; it is written in a single language, named by mLang.
 */
public class News {

    private long mId;
    private long mExpositionId;
    private String mTitle;
    private String mFulltext;
    private String mImage;
    private String mLang;
    /**
     * Read as milliseconds since the epoch, because getPublishUpDate hands it to Date(long).
     */
    private long mPublishUp;
    /**
     * Kept as the raw integer stored in the isorgnews column; no boolean conversion is done.
     */
    private int mIsOrgNews;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(long expositionId) {
        mExpositionId = expositionId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getFulltext() {
        return mFulltext;
    }

    public void setFulltext(String fulltext) {
        mFulltext = fulltext;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public String getLang() {
        return mLang;
    }

    public void setLang(String lang) {
        mLang = lang;
    }

    public long getPublishUp() {
        return mPublishUp;
    }

    public void setPublishUp(long publishUp) {
        mPublishUp = publishUp;
    }

    /**
     * A new Date is built on each call, so changing it does not affect mPublishUp.
     */
    public Date getPublishUpDate() {
        return new Date(mPublishUp);
    }

    public int getIsOrgNews() {
        return mIsOrgNews;
    }

    public void setIsOrgNews(int isOrgNews) {
        mIsOrgNews = isOrgNews;
    }
}
