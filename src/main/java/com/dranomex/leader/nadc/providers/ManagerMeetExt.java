/*
 * Holds one entry attached to a meeting, identified by an API id and by internal ids for itself
 * and its meeting, along with its type, dates, message, file path, trash value and author. Clear
 * resets the ids to -1, the numbers to 0 and the strings to empty. The search text and the order
 * text are both the message with HTML tags removed, then upper-cased. The file path is joined to
 * the API host to form a URL, and for type 1 it is also used as a local path to delete.
 */
package com.dranomex.leader.nadc.providers;

import com.dranomex.leader.nadc.system.SystemUtils;
import com.dranomex.leader.nadc.utils.AuxManager;

import java.io.File;

public class ManagerMeetExt {

    private long mApiMeetExtId;
    private long mInternalMeetExtId;
    private long mInternalMeetId;
    private long mType;
    private long mDateCreated;
    private long mDateCheck;
    private String mMsg;
    private String mFilePath;
    private long mTrash;
    private long mAuthorId;

    public ManagerMeetExt() {
        Clear();
    }

    /**
     * Clear runs first, so every field other than the API id starts from its reset value.
     */
    public ManagerMeetExt(long apiId) {
        Clear();
        mApiMeetExtId = apiId;
    }

    public void activate() {
    }

    public void Clear() {
        mApiMeetExtId = -1;
        mInternalMeetExtId = -1;
        mInternalMeetId = -1;
        mType = 0;
        mDateCreated = 0;
        mDateCheck = 0;
        mMsg = "";
        mFilePath = "";
        mTrash = 0;
        mAuthorId = 0;
    }

    public long getApiMeetExtId() {
        return mApiMeetExtId;
    }

    public void setApiMeetExtId(long apiMeetExtId) {
        mApiMeetExtId = apiMeetExtId;
    }

    public long getInternalMeetExtId() {
        return mInternalMeetExtId;
    }

    public void setInternalMeetExtId(long internalMeetExtId) {
        mInternalMeetExtId = internalMeetExtId;
    }

    public long getInternalMeetId() {
        return mInternalMeetId;
    }

    public void setInternalMeetId(long internalMeetId) {
        mInternalMeetId = internalMeetId;
    }

    public long getType() {
        return mType;
    }

    public void setType(long mType) {
        this.mType = mType;
    }

    public long getDateCreated() {
        return mDateCreated;
    }

    public void setDateCreated(long dateCreated) {
        mDateCreated = dateCreated;
    }

    public long getDateCheck() {
        return mDateCheck;
    }

    public void setDateCheck(long dateCheck) {
        mDateCheck = dateCheck;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String msg) {
        mMsg = msg;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getFileUrl() {
        // Joins the host and the stored path with a single slash, without checking whether the
        // path already starts with one.
        return AuxManager.getInstance(null).getApiHost() + "/" + mFilePath;
    }

    public void setFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    public long getTrash() {
        return mTrash;
    }

    public void setTrash(long trash) {
        mTrash = trash;
    }

    public long getAuthorId() {
        return mAuthorId;
    }

    public void setAuthorId(long authorId) {
        mAuthorId = authorId;
    }

    /**
     * A null message returns null, not an empty string, so callers must handle null.
     */
    public String createSearchText() {
        String searchText = "";
        if(mMsg == null) {
            return mMsg;
        }
        String s = mMsg;
        searchText = SystemUtils.clearHtmlTags(s);
        searchText = searchText.toUpperCase();
        return searchText;
    }

    /**
     * Applies the same transformation as createSearchText, so both return the same text for the
     * same message.
     */
    public String createOrderByTitle() {
        String orderByTitle = "";
        if(mMsg == null) {
            return mMsg;
        }
        String s = mMsg;
        orderByTitle = SystemUtils.clearHtmlTags(s);
        orderByTitle = orderByTitle.toUpperCase();
        return orderByTitle;
    }

    public void deleteFile() throws Exception {
        // Only type 1 entries with a non-null path touch the file system. The path is taken as a
        // local file path, and the boolean result of delete is ignored, so a failed delete raises
        // nothing.
        if(this.mFilePath != null && this.mType == 1) {
            File file = new File(this.mFilePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
