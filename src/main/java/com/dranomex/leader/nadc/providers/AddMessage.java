/*
 * An immutable pair of a queued row id and its text. The id is the value later passed to
 * AddMessageProvider.deleteById.
 */
package com.dranomex.leader.nadc.providers;

/**
 * A support message waiting in the support_request table for upload.
 */
public class AddMessage {

    private long mId;
    private String mMessage;

    public AddMessage(long id, String message) {
        mId = id;
        mMessage = message;
    }

    public long getId() {
        return mId;
    }

    public String getMessage() {
        return mMessage;
    }
}
