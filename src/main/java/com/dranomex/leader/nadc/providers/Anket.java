/*
 * A plain holder for one Ankets row, filled field by field by AnketProvider.selectByExpoId and
 * read back by its insertOrReplace. Both the localized title and the English title are kept. The
 * type and directory id are stored as given, with no checks here.
 */
package com.dranomex.leader.nadc.providers;

/**
 * A question of an exposition's visitor form (anket), stored in the Ankets table.
 */
public class Anket {

    /**
     * The server id, written as the table's _id so that a replace targets the same row.
     */
    private long mId;
    private long mExpositionId;
    private String mName;
    private String mTitle;
    private String mTitleEn;
    private int mType;
    private int mDirectoryId;

    public void activate() {
    }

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

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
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

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getDirectoryId() {
        return mDirectoryId;
    }

    public void setDirectoryId(int directoryId) {
        mDirectoryId = directoryId;
    }
}
