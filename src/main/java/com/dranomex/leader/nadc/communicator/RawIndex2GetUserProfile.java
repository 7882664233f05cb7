/*
 * Holds a decoded index2 user-profile reply in which RECORDITEMS and FIELDNAMES are flat string
 * maps rather than record lists. getVisitorCardId reads one numeric entry from RECORDITEMS.
 * getJSONString serializes both maps back into a single JSON object under the same top-level keys.
 */
package com.dranomex.leader.nadc.communicator;

import com.dranomex.leader.nadc.utils.DranomexHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RawIndex2GetUserProfile extends RawApiAnswer {

    public static final String FIELDNAMES_KEY = "FIELDNAMES";
    public static final String RECORDITEMS_KEY = "RECORDITEMS";
    public static final String KEY_PASS = "KeyPass";

    public static final String EMAIL_ALIAS_KEY = "email";
    public static final String PHONE_ALIAS_KEY = "phone";
    public static final String MOBILE_PHONE_ALIAS_KEY = "mobilephone";
    public static final String WEBSITE_ALIAS_KEY = "website";
    public static final String FIRSTNAME_ALIAS_KEY = "firstname";
    public static final String SECONDNAME_ALIAS_KEY = "secondname";
    public static final String LASTNAME_ALIAS_KEY = "lastname";
    public static final String COMPANY_ALIAS_KEY = "company";
    public static final String POST_ALIAS_KEY = "post";
    public static final String COUNTRY_ALIAS_KEY = "country";
    public static final String FIO_ALIAS_KEY = "FIO";
    public static final String VISITOR_STATUS_ID = "visitor_status_id";

    public int RECORDCOUNT;
    public Map<String, String> RECORDITEMS;
    public Map<String, String> FIELDNAMES;

    /**
     * Parses the visitor_status_id entry of RECORDITEMS, so "4" gives 4. Any failure, whether a
     * null map, a missing key or non-numeric text, is caught and logged, and -1 is returned.
     */
    public int getVisitorCardId() {
        int visitCardId = -1;
        try {
            visitCardId = Integer.valueOf(this.RECORDITEMS.get(VISITOR_STATUS_ID));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return visitCardId;
    }

    /**
     * Produces {"RECORDITEMS":{...},"FIELDNAMES":{...}}. The inner objects are attached before
     * they are filled, which works because the outer JSONObject keeps references to them. A
     * JSONException returns null, but a null map is not caught here and throws
     * NullPointerException.
     */
    public String getJSONString() {
        try {
            JSONObject jsonObject = new JSONObject();

            JSONObject jsonRECORDITEMS = new JSONObject();
            JSONObject jsonFIELDNAMES = new JSONObject();

            jsonObject.put(RECORDITEMS_KEY, jsonRECORDITEMS);
            jsonObject.put(FIELDNAMES_KEY, jsonFIELDNAMES);

            // toString is needed because the raw Map.Entry type yields Object keys.
            for (Map.Entry entry : this.RECORDITEMS.entrySet()) {
                jsonRECORDITEMS.put(entry.getKey().toString(), entry.getValue());
            }

            for (Map.Entry entry : this.FIELDNAMES.entrySet()) {
                jsonFIELDNAMES.put(entry.getKey().toString(), entry.getValue());
            }

            return jsonObject.toString();
        } catch (JSONException e) {
            DranomexHelper.logVerbose("getJSONString", e.toString());
        }

        return null;
    }
}
