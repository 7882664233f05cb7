/*
 * Holds one chat message: ids of the exposition and of both users, the text, the send time in
 * epoch milliseconds, a read flag, and the sender's name, company, post and avatar. The
 * constructor sets only the id; Clear resets everything to -1, 0 or empty strings. ChatMsgProvider
 * fills every field from a database row and uses the read flag to find unread messages.
 */
package com.dranomex.leader.nadc.providers;

import android.text.TextUtils;

import java.util.Date;

public class ChatMsg {
    private long mId;
    private long mExpoId;
    private long mFromUser;
    private long mToUser;
    private String mMessage;
    private long mSent;
    /**
     * ChatMsgProvider treats 1 as read and any other value as unread; Clear sets 0.
     */
    private long mRead;

    private String mLastname;
    private String mFirstname;
    private String mSecondname;
    private String mCompany;
    private String mPost;
    private String mAvatar;

    /**
     * Built from mSent on the first getSentDate call and reused afterwards.
     */
    private Date mSentDate;
    public Date getSentDate() {
        if (mSentDate==null)
            mSentDate = new Date(mSent);
        return mSentDate;
    }

    /**
     * Only the id is set here. The other fields keep Java defaults (0 and null) until Clear or the
     * setters run.
     */
    public ChatMsg(long id) {
        mId = id;
    }

    public int getNotificationId() {
        // The id is truncated to int and offset by a fixed constant. For example, id 5 gives
        // 7580763.
        return Long.valueOf(mId).intValue()+7580758;
    }

    /**
     * mRead becomes 0, not -1, so a cleared message counts as unread.
     */
    public void Clear() {
        mId = -1L;
        mFromUser = -1L;
        mToUser = -1L;
        mExpoId = -1L;
        mMessage = "";
        mSent = -1L;
        mRead = 0;

        mLastname = "";
        mFirstname = "";
        mSecondname = "";
        mCompany = "";
        mPost = "";
        mAvatar = "";
    }

    // Geters and Seters

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getFromUser(){
        return mFromUser;
    }

    public void setFromUser(long fromUser){
        mFromUser = fromUser;
    }

    public long  getToUser(){
        return mToUser;
    }

    public void setToUser(long toUser){
        mToUser = toUser;
    }

    public String getMessage(){
        return mMessage;
    }

    public void setMessage(String message){
        mMessage = message;
    }

    public long getSent(){
        return mSent;
    }

    public void setSent(long sent){
        mSent = sent;
    }

    public long getRead(){
        return mRead;
    }

    public void setRead(long read){
        mRead = read;
    }

    public String getFullName() {
        // Joins first name, second name and last name in that order with single spaces, skipping
        // null or empty parts. For example, "Ann", "" and "Lee" give "Ann Lee", and all-empty
        // parts give "".
        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(mFirstname)) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(mFirstname);
        }

        if (!TextUtils.isEmpty(mSecondname)) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(mSecondname);
        }

        if (!TextUtils.isEmpty(mLastname)) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(mLastname);
        }

        return sb.toString();



    }

    public String getLastname(){
        return mLastname;
    }

    public void setLastname(String lastname){
        mLastname = lastname;
    }

    public String getFirstname(){
        return mFirstname;
    }

    public void setFirstname(String firstname){
        mFirstname = firstname;
    }

    public String getSecondname(){
        return mSecondname;
    }

    public void setSecondname(String secondname){
        mSecondname = secondname;
    }

    public String getCompany(){
        return mCompany;
    }

    public void setCompany(String company){
        mCompany = company;
    }

    public String getPost(){
        return mPost;
    }

    public void setPost(String post){
        mPost = post;
    }

    public String getAvatar(){
        return mAvatar;
    }

    public void setAvatar(String avatar){
        mAvatar = avatar;
    }

    public long getExpoId(){
        return mExpoId;
    }

    public void setExpoId(long expoId){
        mExpoId = expoId;
    }
}
