/*
 * Holds one appointment and derives its state from the two status fields. A cancel on either side
 * overrides everything else; isNew and isConfirmed look only at the staff side, while isCompleted
 * accepts either side. Two id checks decide whether a given user booked the appointment or takes
 * part in it. Most fields are write-only here and are filled by the code that reads appointments.
 */
package com.dranomex.leader.nadc.providers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A matchmaking appointment booked by a user (mUserId) with an exhibitor's staff member
 * (mStaffId). Each side has its own status: 0 new (not answered yet), 1 confirmed, 2 completed,
 * -1 canceled or rejected.
 */
public class Appointment {

    public static final int STATUS_CANCELED = -1;
    public static final int STATUS_NEW = 0;
    public static final int STATUS_CONFIRMED = 1;
    public static final int STATUS_COMPLETED = 2;

    private long mId;
    private long mUserId;
    private long mStaffId;
    private Date mAppointmentDateStart;
    private int mStartingTime;
    private int mEndingTime;
    private String mSTime;
    private String mETime;
    private String mName;
    private String mKeyring;
    private boolean mIsPublished;
    private boolean mIsCheckedOut;
    private int mStatusStaff;
    private int mStatusUser;
    private int mExpoId;
    private int mTargetId;
    private String mSysMsg;
    private String mSysMsgEn;
    private String mComments;
    private String mAddress;
    private int mPlaceId;

    public void activate() {
    }

    /**
     * Either side canceling or rejecting ends the appointment.
     */
    public boolean isCanceledOrRejected() {
        // Example: staff 1 with user -1 gives true, so isConfirmed is false even though the staff
        // side confirmed.
        return mStatusUser == STATUS_CANCELED || mStatusStaff == STATUS_CANCELED;
    }

    /**
     * Waiting for the staff member's answer.
     */
    public boolean isNew() {
        // Example: staff 0 with user 1 counts as new; the user's own status matters only when it
        // is -1.
        return !isCanceledOrRejected() && mStatusStaff == STATUS_NEW;
    }

    public boolean isConfirmed() {
        // A staff status of 2 is not 1, so an appointment the staff side completed reports
        // isConfirmed false.
        return !isCanceledOrRejected() && mStatusStaff == STATUS_CONFIRMED;
    }

    public boolean isCompleted() {
        // Either side alone can mark it complete. Example: staff 1 with user 2 gives true, and
        // isConfirmed is true for it as well.
        return !isCanceledOrRejected() && (mStatusStaff == STATUS_COMPLETED || mStatusUser == STATUS_COMPLETED);
    }

    public boolean isCreatedByUser(long userId) {
        // Only the booking side counts. The staff member of the same appointment gets false here,
        // though isReadableByUser is true for them.
        return mUserId == userId;
    }

    /**
     * Only the two participants may see the appointment's details.
     */
    public boolean isReadableByUser(long userId) {
        return mUserId == userId || mStaffId == userId;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setUserId(long userId) {
        mUserId = userId;
    }

    public void setStaffId(long staffId) {
        mStaffId = staffId;
    }

    /**
     * The day is read from a "yyyy-MM-dd" prefix and kept at local midnight, the same key the
     * calendar screens use for a selected day.
     */
    public void setAppointmentDateStart(String appointmentDate) throws ParseException {
        // A fresh formatter on each call means no SimpleDateFormat, which is not thread-safe, is
        // shared between calls. Locale.US keeps the parse independent of the device locale. Text
        // that does not start with such a date throws ParseException and leaves the old value in
        // place.
        mAppointmentDateStart = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(appointmentDate);
    }

    /**
     * Returns the stored Date itself, so a caller that changes it also changes this appointment.
     */
    public Date getAppointmentDateStart() {
        return mAppointmentDateStart;
    }

    public void setStartingTime(int startingTime) {
        mStartingTime = startingTime;
    }

    public void setEndingTime(int endingTime) {
        mEndingTime = endingTime;
    }

    public String getSTime() {
        return mSTime;
    }

    public void setSTime(String sTime) {
        mSTime = sTime;
    }

    public void setETime(String eTime) {
        mETime = eTime;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setKeyring(String keyring) {
        mKeyring = keyring;
    }

    public void setIsPublished(boolean isPublished) {
        mIsPublished = isPublished;
    }

    public void setIsCheckedOut(boolean isCheckedOut) {
        mIsCheckedOut = isCheckedOut;
    }

    /**
     * Expected values are the STATUS_ constants. Any other number makes isNew and isConfirmed
     * false, and isCompleted false unless the user side is 2.
     */
    public void setStatusStaff(int statusStaff) {
        mStatusStaff = statusStaff;
    }

    public void setStatusUser(int statusUser) {
        mStatusUser = statusUser;
    }

    public void setExpoId(int expoId) {
        mExpoId = expoId;
    }

    public void setTargetId(int targetId) {
        mTargetId = targetId;
    }

    public void setSysMsg(String sysMsg) {
        mSysMsg = sysMsg;
    }

    public void setSysMsgEn(String sysMsgEn) {
        mSysMsgEn = sysMsgEn;
    }

    public String getComments() {
        return mComments;
    }

    public void setComments(String comments) {
        mComments = comments;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public void setPlaceId(int placeId) {
        mPlaceId = placeId;
    }
}
