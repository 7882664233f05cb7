/*
 * A plain holder for one queued visit. AddVisitProvider fills it from a row, _id included, while
 * callers set the other fields before AddVisitProvider.insert, which ignores the id. Numbers
 * default to 0 and strings to null until they are set.
 */
package com.dranomex.leader.nadc.providers;

/**
 * A visit to a company stand waiting in the AddVisits table for upload.
 */
public class AddVisit {

    /**
     * The row _id in AddVisits; it is meaningful only on objects read back by selectAll.
     */
    private long mId;
    private String mCardKey;
    private String mDateCheck;
    private long mCompId;
    private long mExpositionId;
    private String mItems;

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

    public String getDateCheck() {
        return mDateCheck;
    }

    public void setDateCheck(String dateCheck) {
        mDateCheck = dateCheck;
    }

    public long getCompId() {
        return mCompId;
    }

    public void setCompId(long compId) {
        mCompId = compId;
    }

    public long getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(long expositionId) {
        mExpositionId = expositionId;
    }

    public String getItems() {
        return mItems;
    }

    public void setItems(String items) {
        mItems = items;
    }
}
