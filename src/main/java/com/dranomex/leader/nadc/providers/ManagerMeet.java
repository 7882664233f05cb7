/*
 * Holds the fields of one meeting, through getters and setters, with several fields also public.
 * Clear resets ids to -1, strings to empty, numbers to 0 and flags to false. createSearchText
 * builds upper-cased text from the status and the meeting number, with HTML tags removed by
 * SystemUtils.
 */
package com.dranomex.leader.nadc.providers;

import com.dranomex.leader.nadc.system.SystemUtils;

public class ManagerMeet {

    /**
     * -1 is the value used both here and by Clear when no internal id is set.
     */
    private long mInternalId = -1;
    private long mId;
    private boolean mInUpdate;
    public String mOtherManager;
    public String mStatus;
    public String mCartGuid;
    public long mCompanyId;
    public String mMeetNum;
    private long mExpositionId;
    private long mDate;
    public boolean mIsArchived = false;
    public boolean mCreatedLocal = false;
    public long mTrash = 0;

    public ManagerMeet() {
        Clear();
    }

    /**
     * Does not call Clear, so the string fields stay null and the other fields keep their declared
     * initial values.
     */
    public ManagerMeet(long id) {
        mId = id;
    }

    /**
     * Empty hook; it changes no state.
     */
    public void activate() {
    }

    public void Clear() {
        mInternalId = -1;
        mId = -1;
        mInUpdate = false;
        mOtherManager = "";
        mStatus = "";
        mCartGuid = "";
        mCompanyId = 0;
        mMeetNum = "";
        mExpositionId = 0;
        mDate = 0;
        mTrash = 0;
        mIsArchived = false;
        mCreatedLocal = false;
    }

    public long getTrash() {
        return mTrash;
    }

    public void setTrash(long trash) {
        this.mTrash = trash;
    }

    public long getInternalId() {
        return mInternalId;
    }

    public void setInternalId(long internalId) {
        this.mInternalId = internalId;
    }

    public boolean isCreatedLocal() {
        return mCreatedLocal;
    }

    public void setCreatedLocal(boolean createdLocal) {
        this.mCreatedLocal = createdLocal;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public boolean getInUpdate() {
        return mInUpdate;
    }

    public void setInUpdate(boolean inUpdate) {
        mInUpdate = inUpdate;
    }

    public long getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(long exposition_id) {
        this.mExpositionId = exposition_id;
    }

    public long getDate() {
        return mDate;
    }

    public void setDate(long date) {
        this.mDate = date;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public String getOtherManager() {
        return mOtherManager;
    }

    public void setOtherManager(String otherManager) {
        mOtherManager = otherManager;
    }

    /**
     * Worked out from the status text by a case-insensitive match against one fixed status, not
     * from mIsArchived, so setIsArchived has no effect on the result. A null status gives false.
     */
    public boolean getIsArchived() {
        return mStatus != null ? mStatus.equalsIgnoreCase("Завершена") : false;
    }

    public void setIsArchived(boolean isArchived) {
        mIsArchived = isArchived;
    }

    /**
     * A null status or meeting number appears as the text "null", because string concatenation
     * turns null into "null".
     */
    public String createSearchText() {
        String searchText = mStatus + " " + mMeetNum;
        searchText = SystemUtils.clearHtmlTags(searchText);
        searchText = searchText.toUpperCase();
        return searchText;
    }

    /**
     * Reads no field, so the result is the same for every instance.
     */
    public String createOrderByTitle() {
        String orderBy = "";
        orderBy = SystemUtils.clearHtmlTags(orderBy);
        orderBy = orderBy.toUpperCase();
        return orderBy;
    }

    public String getCartGuid() {
        return mCartGuid;
    }

    public void setCartGuid(String cartGuid) {
        this.mCartGuid = cartGuid;
    }

    public long getCompanyId() {
        return mCompanyId;
    }

    public void setCompanyId(long mCompanyId) {
        this.mCompanyId = mCompanyId;
    }

    public String getMeetNum() {
        return mMeetNum;
    }

    public void setMeetNum(String mMeetNum) {
        this.mMeetNum = mMeetNum;
    }
}
