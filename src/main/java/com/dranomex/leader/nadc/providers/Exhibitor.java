/*
 * Models one exhibitor row and turns its stand JSON into map ids. A provider fills the fields
 * through the setters and then calls activate, which parses scheme_pos into mSchemeId and the set
 * mSchemeIds. shouldAddToMap only looks up that set, so a new scheme_pos has no effect on map
 * checks until activate runs again. mRubricators starts empty and is filled in place by whoever
 * holds the map that getRubricators returns.
 */
package com.dranomex.leader.nadc.providers;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;

/**
 * A company taking part in an exposition, with its stand. scheme_pos is the stand's JSON drawn by
 * helpers.SvgMap: "scheme_id" names the MobAppImage (hall map) it lies on, and "dop_island" holds
 * one or more extra parts, each with its own "scheme_id".
 */
public class Exhibitor {

    /**
     * Starts at -1 until setId gives it a row id.
     */
    private long mId = -1;
    private long mExpositionId;
    private long mCompanyId;
    private String mSpaceNumber;
    private String mSchemePos;
    private int mOrderLevel;
    private Company mCompany;
    /**
     * Maps a category id to the set of chosen directory ids. It is created empty and never
     * replaced, so callers add to this very map.
     */
    private HashMap<Long, HashSet<Long>> mRubricators = new HashMap<>();
    private long mSchemeId = -1;
    private HashSet<Long> mSchemeIds = new HashSet<>();

    /**
     * Reads the map ids out of scheme_pos; call it after setSchemePos. Without a valid JSON the
     * exhibitor lies on no map and getSchemeId is -1.
     */
    public void activate() {
        // Reset first so that a second call, after a new setSchemePos, does not keep ids from the
        // old JSON.
        mSchemeId = -1;
        mSchemeIds.clear();
        if (TextUtils.isEmpty(mSchemePos)) {
            return;
        }
        try {
            JSONObject scheme = new JSONObject(mSchemePos);
            // A missing scheme_id yields -1, and that -1 still goes into the set.
            mSchemeId = scheme.optLong("scheme_id", -1);
            mSchemeIds.add(mSchemeId);
            // dop_island may be one object or an array of objects; any other type, or no key, adds
            // nothing. Example: {"scheme_id":5,"dop_island":[{"scheme_id":7},{"scheme_id":9}]}
            // gives mSchemeId 5 and the set {5, 7, 9}.
            Object islands = scheme.opt("dop_island");
            if (islands instanceof JSONObject) {
                mSchemeIds.add(((JSONObject) islands).optLong("scheme_id", -1));
            } else if (islands instanceof JSONArray) {
                JSONArray islandsArray = (JSONArray) islands;
                for (int i = 0; i < islandsArray.length(); i++) {
                    mSchemeIds.add(islandsArray.getJSONObject(i).optLong("scheme_id", -1));
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged; ids added before the failure stay in place.
            e.printStackTrace();
        }
    }

    /**
     * True when the stand or one of its extra parts lies on the map image with this id.
     */
    public boolean shouldAddToMap(long mobAppImageId) {
        return mSchemeIds.contains(mobAppImageId);
    }

    public long getSchemeId() {
        return mSchemeId;
    }

    /**
     * Rubric values of the company: category (directory_pid) to the chosen directory ids.
     */
    public HashMap<Long, HashSet<Long>> getRubricators() {
        return mRubricators;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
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

    public String getSpaceNumber() {
        return mSpaceNumber;
    }

    public void setSpaceNumber(String spaceNumber) {
        mSpaceNumber = spaceNumber;
    }

    public String getSchemePos() {
        return mSchemePos;
    }

    public void setSchemePos(String schemePos) {
        mSchemePos = schemePos;
    }

    public int getOrderLevel() {
        return mOrderLevel;
    }

    public void setOrderLevel(int orderLevel) {
        mOrderLevel = orderLevel;
    }

    public Company getCompany() {
        return mCompany;
    }

    public void setCompany(Company company) {
        mCompany = company;
    }
}
