/*
 * Holds a company's contact persons from one answer and serialises them with org.json. Each person
 * writes its fields into a JSONObject, and getPersonsJSONString collects those objects in list
 * order into one array string.
 */
package com.dranomex.leader.nadc.communicator;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RawGetCompanyContacts extends RawApiAnswer {

    public static final String PERSONS_JSON_KEY = "persons";

    /**
     * Company-level contact fields with a nested persons list of the same person type used for
     * RECORDITEMS.
     */
    public static class CompanyContactsRecordItem {

        public String company_name;
        public String company_shortdesc;
        public String company_logo;
        public String company_contacts;
        public String company_website;
        public String company_email;
        public String contacts_en;
        public String shortname_en;
        public String shortdesc_en;

        public List<CompanyPersonRecordItem> persons;
    }

    public List<CompanyPersonRecordItem> RECORDITEMS;

    /**
     * RECORDITEMS must be non-null; an empty list yields "[]".
     */
    public String getPersonsJSONString() {
        JSONArray array = new JSONArray();
        for (CompanyPersonRecordItem person : RECORDITEMS) {
            JSONObject obj = person.toJSONObject();
            array.put(obj);
        }
        return array.toString();
    }

    public static class CompanyPersonRecordItem {
        public Long company_id;
        public Long user_id;
        public String firstname;
        public String lastname;
        public String secondname;
        public String avatar;
        public String post;
        public String email;
        public String phone;
        public String mobilephone;
        public String whatsapp;
        public String telegram;
        public String trash;

        /**
         * In org.json, putting a null value removes the key, so any person field absent from the
         * answer is left out of the object rather than written as null.
         */
        public JSONObject toJSONObject() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("user_id", user_id);
                obj.put("lastname", this.lastname);
                obj.put("firstname", this.firstname);
                obj.put("secondname", this.secondname);
                obj.put("avatar", avatar);
                obj.put("post", post);
                obj.put("email", email);
                obj.put("phone", phone);
                obj.put("mobilephone", mobilephone);
                obj.put("whatsapp", whatsapp);
                obj.put("telegram", telegram);
                // trash becomes a JSON boolean that is true only for the exact string "1"; "0",
                // any other text or null give false.
                obj.put("trash", "1".equals(trash));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj;
        }
    }
}
