/*
 * Holds one favourite-program record: a local row id, a server id, user, program and exposition
 * ids, a creation time in milliseconds and a trash flag. FavProgramProvider fills it from a
 * FavPrograms row and turns it back into column values, mapping the program id to expo_program_id.
 */
package com.dranomex.leader.nadc.providers;

import java.util.Date;

public class FavProgr {

    /**
     * -1 means no local row yet; the provider writes _id only when this is above zero, so the
     * database assigns one.
     */
    public long mLocalId = -1;
    public long mApiId = -1;
    public long mUserId = -1;
    public long mProgramId = -1;
    public long mExpositionId = -1;
    public long mCreated;
    public boolean mTrash;
    private Date mCreatedDate;

    public FavProgr() {
    }

    /**
     * Sets only the two keys, so the other ids stay -1 and mCreated stays 0.
     */
    public FavProgr(long expoId, long expoProgramId) {
        mExpositionId = expoId;
        mProgramId = expoProgramId;
    }

    /**
     * Built from mCreated on the first call and cached, so later setCreated or Clear calls do not
     * change the returned Date.
     */
    public Date getCreatedDate() {
        if (mCreatedDate == null) {
            mCreatedDate = new Date(mCreated);
        }
        return mCreatedDate;
    }


    /**
     * Leaves the cached date in place and sets mCreated to -1, not the 0 a new object starts with.
     */
    public void Clear() {
        mLocalId = -1;
        mApiId = -1;
        mUserId = -1;
        mProgramId = -1;
        mExpositionId = -1;
        mCreated = -1;
        mTrash = false;
    }

    public long getLocalId() {
        return mLocalId;
    }

    public void setLocalId(long mLocalId) {
        this.mLocalId = mLocalId;
    }

    public long getApiId() {
        return mApiId;
    }

    public void setApiId(long mApiId) {
        this.mApiId = mApiId;
    }

    public long getUserId() {
        return mUserId;
    }

    public void setUserId(long mUserId) {
        this.mUserId = mUserId;
    }

    public long getProgramId() {
        return mProgramId;
    }

    public void setProgramId(long mProgramId) {
        this.mProgramId = mProgramId;
    }

    public long getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(long mExpositionId) {
        this.mExpositionId = mExpositionId;
    }

    public long getCreated() {
        return mCreated;
    }

    public void setCreated(long mCreated) {
        this.mCreated = mCreated;
    }

    public boolean isTrash() {
        return mTrash;
    }

    public void setTrash(boolean mTrash) {
        this.mTrash = mTrash;
    }

}
