/*
 * Gallery entry tied to a company; Clear also resets the company id to -1.
 */
package com.dranomex.leader.nadc.providers;

public class CompGallery extends Gallery {

    private long mCompanyId;

    public void Clear() {
        super.Clear();
        mCompanyId = -1;
    }

    public long getCompanyId() {
        return mCompanyId;
    }

    public void setCompanyId(long mCompanyId) {
        this.mCompanyId = mCompanyId;
    }
}
