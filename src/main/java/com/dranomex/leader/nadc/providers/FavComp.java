/*
 * Holds one FavCompanies row as plain mutable fields: the local row id, the server id, the company
 * and exposition ids, a creation time and a trash flag. The -1 defaults let callers tell an entry
 * not yet stored or not yet synced from one that has its ids.
 */
package com.dranomex.leader.nadc.providers;

/**
 * In-memory form of a FavCompanies row; -1 in an id field means unset.
 */
public class FavComp {

    private long mLocalId = -1;
    private long mApiId = -1;
    private long mCompanyId = -1;
    private long mExpositionId = -1;
    private long mCreated;
    /**
     * Starts false, so a new entry is not marked deleted until setTrash(true) is called.
     */
    private boolean mTrash;

    /**
     * Leaves all four ids at -1 until the setters fill them; mCreated stays 0 and mTrash false.
     */
    public FavComp() {
    }

    /**
     * Leaves local and API ids at -1 so an insert lets the database assign _id.
     */
    public FavComp(long expoId, long companyId) {
        mExpositionId = expoId;
        mCompanyId = companyId;
    }

    public long getLocalId() {
        return mLocalId;
    }

    public void setLocalId(long localId) {
        mLocalId = localId;
    }

    public long getApiId() {
        return mApiId;
    }

    public void setApiId(long apiId) {
        mApiId = apiId;
    }

    public long getCompanyId() {
        return mCompanyId;
    }

    public void setCompanyId(long companyId) {
        mCompanyId = companyId;
    }

    public long getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(long expositionId) {
        mExpositionId = expositionId;
    }

    public void setCreated(long created) {
        mCreated = created;
    }

    public boolean isTrash() {
        return mTrash;
    }

    public void setTrash(boolean trash) {
        mTrash = trash;
    }
}
