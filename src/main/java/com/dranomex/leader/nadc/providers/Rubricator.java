/*
 * Value object for one Rubricators row, built from a cursor by RubricatorProvider and written back
 * with its id as _id. Its rows are grouped by company id in RubricatorsContainer, or by
 * directory_pid per category in selectByCompanyAndExpoId.
 */
package com.dranomex.leader.nadc.providers;

/**
 * A rubric value chosen by a company at an exposition: directory_id is the chosen directory entry
 * and directory_pid the rubricator category it belongs to.
 */
public class Rubricator {

    /**
     * The row key: set only by the constructor and written as _id, so storing a Rubricator with an
     * existing id replaces that row.
     */
    private long mId;
    private long mExpositionId;
    private long mCompanyId;
    private long mDirectoryId;
    private long mDirectoryPid;
    /**
     * mValue and mValueEn are stored in the value and value_en columns.
     */
    private String mValue;
    private String mValueEn;

    public Rubricator(long id) {
        mId = id;
    }

    public long getId() {
        return mId;
    }

    public long getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(long expositionId) {
        mExpositionId = expositionId;
    }

    public long getCompanyId() {
        return mCompanyId;
    }

    public void setCompanyId(long companyId) {
        mCompanyId = companyId;
    }

    public long getDirectoryId() {
        return mDirectoryId;
    }

    public void setDirectoryId(long directoryId) {
        mDirectoryId = directoryId;
    }

    public long getDirectoryPid() {
        return mDirectoryPid;
    }

    public void setDirectoryPid(long directoryPid) {
        mDirectoryPid = directoryPid;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public String getValueEn() {
        return mValueEn;
    }

    public void setValueEn(String valueEn) {
        mValueEn = valueEn;
    }
}
