/*
 * Holds one scanned code's profile record: the code, its exposition id, a raw JSON message and a
 * visitor status, plus a name, post, company and search text that calcValues derives from the
 * message. A caller sets the message and then calls calcValues to fill the derived fields.
 * CodeUserProfileProvider stores all of these fields as columns and reloads them. The status
 * checks compare mVisitorStatusId against the constants below.
 */
package com.dranomex.leader.nadc.providers;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeUserProfile {

    private long mId;
    private Integer mExpositionId;
    private String mCode;
    private String mMessage;
    private String mFullName;
    private String mPost;
    private String mCompany;
    private String mSearchText;
    private Integer mVisitorStatusId;
    /**
     * isExhibitor is true only when the status id equals this value exactly.
     */
    private static final int EXHIBITOR_STATUS_ID = 508;
    /**
     * Clear writes this value into both the status and the exposition id, so a cleared profile
     * reports an unknown status.
     */
    private static final int UNKNOWN_STATUS_ID = -1;

    public boolean isUnknownStatus() {
        return mVisitorStatusId <= 0;
    }

    public boolean isExhibitor() {
        // The null check comes first, so a profile with no status set reads as not an exhibitor
        // instead of failing on unboxing.
        return mVisitorStatusId != null && mVisitorStatusId.equals(EXHIBITOR_STATUS_ID);
    }


    public Integer getVisitorStatusId() {
        return mVisitorStatusId;
    }

    public void setVisitorStatusId(Integer mVisitorStatus) {
        this.mVisitorStatusId = mVisitorStatus;
    }

    /**
     * This constructor goes through Clear, so the id is -1 and the code and message are empty. The
     * id constructor below sets only mId and leaves every other field null.
     */
    public CodeUserProfile() {
        Clear();
    }

    public CodeUserProfile(long id) {
        mId = id;
    }


    public void Clear() {
        mId = -1;
        mExpositionId = UNKNOWN_STATUS_ID;
        mCode = "";
        mMessage = "";
        mVisitorStatusId = UNKNOWN_STATUS_ID;
    }


    public long getId() {
        return mId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public Integer getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(Integer mExpositionId) {
        this.mExpositionId = mExpositionId;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String mCode) {
        this.mCode = mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public String getFullName() {
        return mFullName;
    }

    public void setFullName(String mFullName) {
        this.mFullName = mFullName;
    }

    public String getPost() {
        return mPost;
    }

    public void setPost(String mPost) {
        this.mPost = mPost;
    }

    public String getCompany() {
        return mCompany;
    }

    public void setCompany(String mCompany) {
        this.mCompany = mCompany;
    }

    public String getSearchText() {
        return mSearchText;
    }

    public void setSearchText(String mSearchText) {
        this.mSearchText = mSearchText;
    }

    /**
     * Parses mMessage as a JSON object and works on its RECORDITEMS object, and does nothing when
     * the message is null. Company and post are overwritten only when their keys exist, so earlier
     * values survive otherwise. On a JSONException the trace is printed and any fields set before
     * the failure keep their new values. A missing RECORDITEMS object changes nothing.
     */
    public void calcValues() {
        try {
            if (mMessage != null) {
                JSONObject jsonResult = new JSONObject(mMessage);
                JSONObject jsonItem = jsonResult.getJSONObject("RECORDITEMS");

                if (jsonItem.has("company"))
                    mCompany = jsonItem.getString("company");

                if (jsonItem.has("post"))
                    mPost = jsonItem.getString("post");

                StringBuilder fullName = new StringBuilder();
                if (jsonItem.has("firstname"))
                    fullName.append(jsonItem.get("firstname"));

                if (jsonItem.has("secondname"))
                    fullName.append(" ").append(jsonItem.get("secondname"));

                if (jsonItem.has("lastname"))
                    fullName.append(" ").append(jsonItem.get("lastname"));

                // Each later part gets a leading space, and trim removes it when earlier parts are
                // missing. With only secondname "Ivanov" the builder holds " Ivanov" and the
                // result is "Ivanov". With firstname "Anna" and lastname "Lee" the result is "Anna
                // Lee".
                mFullName = fullName.toString().trim();

                StringBuilder complitedSearchText = new StringBuilder();
                Iterator<String> keys = jsonItem.keys();
                while (keys.hasNext()) {
                    // Every value in RECORDITEMS, not only the name fields, is appended with no
                    // separator, in the order the key iterator yields them.
                    complitedSearchText.append(jsonItem.get(keys.next()));
                }
                mSearchText = complitedSearchText.toString();
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

}
