/*
 * Plain holder for one queued meet status change, with no behaviour of its own.
 */
package com.dranomex.leader.nadc.providers;

/**
 * A meet status change waiting in SetMeetStatuses for upload; mInternalMeetId is the local
 * ManagerMeets _id of the meet it belongs to.
 */
public class SetMeetStatus {

    /**
     * Both ids start at -1 and keep that value until a setter gives them another one.
     */
    private long mId = -1;
    private long mInternalMeetId = -1;
    private long mStatus;
    /**
     * No default is set, so the message stays null until setMessage is called.
     */
    private String mMessage;
    private long mDateCheck;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getInternalMeetId() {
        return mInternalMeetId;
    }

    public void setInternalMeetId(long internalMeetId) {
        mInternalMeetId = internalMeetId;
    }

    public long getStatus() {
        return mStatus;
    }

    public void setStatus(long status) {
        mStatus = status;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public long getDateCheck() {
        return mDateCheck;
    }

    public void setDateCheck(long dateCheck) {
        mDateCheck = dateCheck;
    }
}
