/*
 * Keeps exposition rows in SQLite and turns them into Exposition objects. Every read goes through
 * the private select, which orders by date_start then _id and builds each row with
 * buildExpositionFromCursor. The public lists then filter or reshape that one ordered result in
 * memory, using Exposition.isEnded, the visitor status or the id. buildExpositionFromCursor and
 * buildContentValuesFromExposition mirror each other over the same columns, so adding a field
 * means changing both. Each Exposition is created with the provider's language code.
 */
package com.dranomex.leader.nadc.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Provide access to db table {@code Expositions}. "Available" expositions are the ones not ended
 * yet (Exposition.isEnded), whether or not the user has access to them; "activated" ones are those
 * the user may use, as a visitor (is_visitor = 1) or as an exhibitor's manager (manager_comp_id > 0).
 */
public class ExpositionProvider {

    private SQLiteDatabase mDataBase;
    /**
     * Passed to every Exposition built here; names, short names and descriptions are still read
     * for both RU and EN.
     */
    private String mLang;

    public ExpositionProvider(SQLiteDatabase db, String lang) {
        mDataBase = db;
        mLang = lang;
    }

    public long insertOrReplace(Exposition exposition) {
        ContentValues values = buildContentValuesFromExposition(exposition);
        // Writes the full row with its own _id, so a stored row it conflicts with is replaced.
        // Returns the row id, or -1.
        return mDataBase.insertWithOnConflict("Expositions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int update(Exposition exposition) {
        ContentValues values = buildContentValuesFromExposition(exposition);
        // Unlike insertOrReplace, this never adds a row. It returns how many rows matched the id,
        // which is 0 when none is stored.
        return mDataBase.update("Expositions", values, "_id = ?", new String[]{String.valueOf(exposition.getId())});
    }

    public void delete(long id) {
        // Removes only the exposition row; exhibitor and gallery rows keyed by this id are not
        // touched here.
        mDataBase.delete("Expositions", "_id = ?", new String[]{String.valueOf(id)});
    }

    public int deleteAll() {
        return mDataBase.delete("Expositions", null, null);
    }

    /**
     * @return The exposition with this id, or null if there is none
     */
    public Exposition select(long id) {
        ArrayList<Exposition> expositions = select("_id = ?", new String[]{String.valueOf(id)});
        // The private select always returns a list, so an empty one maps to null here.
        return expositions.isEmpty() ? null : expositions.get(0);
    }

    /**
     * Expositions not ended yet, soonest first.
     */
    public ArrayList<Exposition> selectAvailableExpositions() {
        ArrayList<Exposition> result = new ArrayList<>();
        // Whether an exposition has ended is decided in memory by Exposition.isEnded, not in SQL,
        // so every row is loaded. The date_start order from select is kept.
        for (Exposition exposition : select(null, null)) {
            if (!exposition.isEnded()) {
                result.add(exposition);
            }
        }
        return result;
    }

    /**
     * Ended expositions, the latest first.
     */
    public ArrayList<Exposition> selectPastExpositions() {
        ArrayList<Exposition> result = new ArrayList<>();
        for (Exposition exposition : select(null, null)) {
            if (exposition.isEnded()) {
                // Inserting at index 0 reverses select's ascending date_start order. Example:
                // ended expositions starting on days 1, 2 and 3 come out as 3, 2, 1.
                result.add(0, exposition);
            }
        }
        return result;
    }

    public int selectAvailableExpositionsCount() {
        // Builds the whole available list just to count it, so it costs as much as
        // selectAvailableExpositions.
        return selectAvailableExpositions().size();
    }

    public HashSet<Integer> selectAvailableExpositionIds() {
        HashSet<Integer> ids = new HashSet<>();
        for (Exposition exposition : selectAvailableExpositions()) {
            // Ids are cast from long to int to fit the set's element type.
            ids.add((int) exposition.getId());
        }
        return ids;
    }

    /**
     * True when more than one exposition, ended or not, is stored, so there is a list to choose
     * from.
     */
    public boolean hasManyExpositions() {
        Cursor cursor = mDataBase.rawQuery("select count(*) from Expositions as cnt", null);
        // Example: 1 stored row gives false and 2 give true; an empty table gives false too.
        boolean result = cursor.moveToFirst() && cursor.getInt(0) > 1;
        cursor.close();
        return result;
    }

    public ArrayList<Exposition> selectActivatedExpositionsAsManagerOrVisitor() {
        // Either condition alone qualifies a row, ended expositions included; the list keeps
        // select's date_start order.
        return select("is_visitor = ? OR manager_comp_id > ?", new String[]{"1", "0"});
    }

    public HashMap<Integer, Exposition> selectAllExpositionsHashMap() {
        HashMap<Integer, Exposition> expositions = new HashMap<>();
        for (Exposition exposition : select(null, null)) {
            // Keyed by the id cast to int; the map does not keep select's order.
            expositions.put((int) exposition.getId(), exposition);
        }
        return expositions;
    }

    /**
     * Exposition id to whether the user takes part in it as a visitor (is_visitor = 1).
     */
    public HashMap<Long, Boolean> selectAllExpositionsVisitorStatus() {
        HashMap<Long, Boolean> statuses = new HashMap<>();
        for (Exposition exposition : select(null, null)) {
            // The value comes from Exposition.isAvailableAsForUser, and every stored exposition
            // gets an entry, ended or not.
            statuses.put(exposition.getId(), exposition.isAvailableAsForUser());
        }
        return statuses;
    }

    /**
     * Rows ordered by start date, each activated so its search string is filled.
     */
    private ArrayList<Exposition> select(String selection, String[] selectionArgs) {
        // A null selection and null arguments read every row. _id breaks ties between expositions
        // with the same start, so the order is the same on each call.
        Cursor cursor = mDataBase.query("Expositions", null, selection, selectionArgs, null, null, "date_start, _id");
        ArrayList<Exposition> expositions = new ArrayList<>();
        // An empty table gives an empty list, never null.
        if (cursor.moveToFirst()) {
            do {
                expositions.add(buildExpositionFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return expositions;
    }

    private Exposition buildExpositionFromCursor(Cursor cursor) {
        Exposition exposition = new Exposition(mLang);
        exposition.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        // Only the value 1 reads as true; 0, any other number and NULL read as false.
        exposition.setInUpdate(cursor.getInt(cursor.getColumnIndex("in_update")) == 1);
        // Each localised text is stored under a language tag, and the RU and EN columns are both
        // loaded whatever mLang is.
        exposition.setName(cursor.getString(cursor.getColumnIndex("name")), "RU");
        exposition.setName(cursor.getString(cursor.getColumnIndex("name_en")), "EN");
        exposition.setShortName(cursor.getString(cursor.getColumnIndex("short_name")), "RU");
        exposition.setShortName(cursor.getString(cursor.getColumnIndex("short_name_en")), "EN");
        exposition.setDescription(cursor.getString(cursor.getColumnIndex("description")), "RU");
        exposition.setDescription(cursor.getString(cursor.getColumnIndex("description_en")), "EN");
        exposition.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
        exposition.setImageEnUrl(cursor.getString(cursor.getColumnIndex("image_en_url")));
        exposition.setLogoUrl(cursor.getString(cursor.getColumnIndex("logo_url")));
        exposition.setDateStart(cursor.getLong(cursor.getColumnIndex("date_start")));
        exposition.setDateFinish(cursor.getLong(cursor.getColumnIndex("date_finish")));
        exposition.setManagerCompId(cursor.getInt(cursor.getColumnIndex("manager_comp_id")));
        exposition.setCity(cursor.getString(cursor.getColumnIndex("city")));
        exposition.setAddress(cursor.getString(cursor.getColumnIndex("address")));
        exposition.setContacts(cursor.getString(cursor.getColumnIndex("contacts")));
        exposition.setContactsEn(cursor.getString(cursor.getColumnIndex("contacts_en")));
        exposition.setDopLink(cursor.getString(cursor.getColumnIndex("dop_link")));
        exposition.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
        exposition.setCompanyId(cursor.getLong(cursor.getColumnIndex("company_id")));
        // is_visitor is read as an int, not a boolean, so values other than 0 and 1 pass through
        // unchanged.
        exposition.setIsVisitor(cursor.getInt(cursor.getColumnIndex("is_visitor")));
        exposition.setLayoutExpo(cursor.getString(cursor.getColumnIndex("layout_expo")));
        exposition.setVisitorCode(cursor.getString(cursor.getColumnIndex("visitor_code")));
        exposition.setDrivingDirections(cursor.getString(cursor.getColumnIndex("driving_directions")));
        exposition.setRubricators(cursor.getString(cursor.getColumnIndex("rubricators")));
        exposition.setLayoutRegions(cursor.getString(cursor.getColumnIndex("layout_regions")));
        // The Russian HTML description is in desc_ru and the English one in desc_html.
        // buildContentValuesFromExposition writes them back to the same two columns, so a rename
        // must touch both places.
        exposition.setDescHtmlRu(cursor.getString(cursor.getColumnIndex("desc_ru")));
        exposition.setDescHtmlEn(cursor.getString(cursor.getColumnIndex("desc_html")));
        exposition.setChatVisitor(cursor.getString(cursor.getColumnIndex("chat_visitor")));
        exposition.setChatExhibitor(cursor.getString(cursor.getColumnIndex("chat_exhibitor")));
        exposition.setContactInfo(cursor.getString(cursor.getColumnIndex("contact_info")));
        exposition.setContactInfoEn(cursor.getString(cursor.getColumnIndex("contact_info_en")));
        exposition.setLanguageParams(cursor.getString(cursor.getColumnIndex("language_params")));
        // app_life_status is an int copied as it is; its values are not interpreted here.
        exposition.setAppLifeStatus(cursor.getInt(cursor.getColumnIndex("app_life_status")));
        exposition.setMenuParams(cursor.getString(cursor.getColumnIndex("menu_params")));
        exposition.setAdditionalInfo(cursor.getString(cursor.getColumnIndex("additional_info")));
        exposition.setAdditionalInfoEn(cursor.getString(cursor.getColumnIndex("additional_info_en")));
        exposition.setAdditionalInfo2(cursor.getString(cursor.getColumnIndex("additional_info_2")));
        exposition.setAdditionalInfo2En(cursor.getString(cursor.getColumnIndex("additional_info_2_en")));
        exposition.setAdditionalInfo3(cursor.getString(cursor.getColumnIndex("additional_info_3")));
        exposition.setAdditionalInfo3En(cursor.getString(cursor.getColumnIndex("additional_info_3_en")));
        exposition.setAdditionalInfo4(cursor.getString(cursor.getColumnIndex("additional_info_4")));
        exposition.setAdditionalInfo4En(cursor.getString(cursor.getColumnIndex("additional_info_4_en")));
        exposition.setAdditionalInfo5(cursor.getString(cursor.getColumnIndex("additional_info_5")));
        exposition.setAdditionalInfo5En(cursor.getString(cursor.getColumnIndex("additional_info_5_en")));
        exposition.setAdditionalInfo6(cursor.getString(cursor.getColumnIndex("additional_info_6")));
        exposition.setAdditionalInfo6En(cursor.getString(cursor.getColumnIndex("additional_info_6_en")));
        // is_next is copied as an int; no query in this provider filters on it.
        exposition.setIsNext(cursor.getInt(cursor.getColumnIndex("is_next")));
        // Called after every setter so that it sees the complete object.
        exposition.activate();
        return exposition;
    }

    private ContentValues buildContentValuesFromExposition(Exposition exposition) {
        ContentValues values = new ContentValues();
        // _id is the exposition's own id, so update and insertOrReplace keep the id the row was
        // read with.
        values.put("_id", exposition.getId());
        // Stored as 1 or 0, which matches the == 1 test on reading.
        values.put("in_update", exposition.getInUpdate() ? 1 : 0);
        values.put("name", exposition.getName("RU"));
        values.put("name_en", exposition.getName("EN"));
        values.put("short_name", exposition.getShortName("RU"));
        values.put("short_name_en", exposition.getShortName("EN"));
        values.put("description", exposition.getDescription("RU"));
        values.put("description_en", exposition.getDescription("EN"));
        values.put("image_url", exposition.getImageUrl());
        values.put("image_en_url", exposition.getImageEnUrl());
        values.put("logo_url", exposition.getLogoUrl());
        values.put("date_start", exposition.getDateStart());
        values.put("date_finish", exposition.getDateFinish());
        // A value above 0 here is what selectActivatedExpositionsAsManagerOrVisitor treats as
        // manager access.
        values.put("manager_comp_id", exposition.getManagerCompId());
        values.put("city", exposition.getCity());
        values.put("address", exposition.getAddress());
        values.put("contacts", exposition.getContacts());
        values.put("contacts_en", exposition.getContactsEn());
        values.put("dop_link", exposition.getDopLink());
        values.put("website", exposition.getWebsite());
        values.put("company_id", exposition.getCompanyId());
        values.put("is_visitor", exposition.getIsVisitor());
        values.put("layout_expo", exposition.getLayoutExpo());
        values.put("visitor_code", exposition.getVisitorCode());
        values.put("driving_directions", exposition.getDrivingDirections());
        values.put("rubricators", exposition.getRubricators());
        values.put("layout_regions", exposition.getLayoutRegions());
        values.put("desc_ru", exposition.getDescHtmlRu());
        values.put("desc_html", exposition.getDescHtmlEn());
        values.put("chat_visitor", exposition.getChatVisitor());
        values.put("chat_exhibitor", exposition.getChatExhibitor());
        values.put("contact_info", exposition.getContactInfo());
        values.put("contact_info_en", exposition.getContactInfoEn());
        values.put("language_params", exposition.getLanguageParams());
        values.put("app_life_status", exposition.getAppLifeStatus());
        values.put("menu_params", exposition.getMenuParams());
        values.put("additional_info", exposition.getAdditionalInfo());
        values.put("additional_info_en", exposition.getAdditionalInfoEn());
        values.put("additional_info_2", exposition.getAdditionalInfo2());
        values.put("additional_info_2_en", exposition.getAdditionalInfo2En());
        values.put("additional_info_3", exposition.getAdditionalInfo3());
        values.put("additional_info_3_en", exposition.getAdditionalInfo3En());
        values.put("additional_info_4", exposition.getAdditionalInfo4());
        values.put("additional_info_4_en", exposition.getAdditionalInfo4En());
        values.put("additional_info_5", exposition.getAdditionalInfo5());
        values.put("additional_info_5_en", exposition.getAdditionalInfo5En());
        values.put("additional_info_6", exposition.getAdditionalInfo6());
        values.put("additional_info_6_en", exposition.getAdditionalInfo6En());
        // Column names here must match the getColumnIndex names in buildExpositionFromCursor, or a
        // value is written and never read back.
        values.put("is_next", exposition.getIsNext());
        return values;
    }
}
