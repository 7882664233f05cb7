/*
 * Maps ManagerMeetExt objects to and from rows of the ManagerMeetsExt table through the
 * SQLiteDatabase passed in. Reads go through one private select, which orders by _id and turns
 * each row into an object with buildManagerMeetExtFromCursor. Writes go through
 * buildContentValuesFromManagerMeetExt. The api_meet_ext_id and trash columns decide sync state:
 * the queries split rows into not uploaded, trashed and uploaded, and deleteAllUploaded clears
 * only the last group. A new extra is inserted first and gets its server id later through
 * updateApiMeetExtId, keyed by the _id that insert returned.
 */
package com.dranomex.leader.nadc.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Provide access to db table {@code ManagerMeetsExt}. An extra added on the device has
 * api_meet_ext_id -1 until add_meet_ext gives it a server id; one deleted on the device is marked
 * with trash 1 until del_meet_ext succeeds.
 */
public class ManagerMeetExtProvider {

    /**
     * Supplied and owned by the caller; no method here opens or closes it.
     */
    private SQLiteDatabase mDataBase;
    private String mLang;

    public ManagerMeetExtProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * Returns the new internal id (_id), or -1 on failure.
     */
    public long insert(ManagerMeetExt managerMeetExt) {
        return mDataBase.insert("ManagerMeetsExt", null, buildContentValuesFromManagerMeetExt(managerMeetExt));
    }

    /**
     * Every row whose api_meet_ext_id equals the object's is rewritten, and the count of matched
     * rows is returned (0 when none). Server ids are unique only once assigned: extras still at -1
     * all share that value and would all match.
     */
    public int updateByApiMeetExtId(ManagerMeetExt managerMeetExt) {
        return mDataBase.update("ManagerMeetsExt", buildContentValuesFromManagerMeetExt(managerMeetExt),
                "api_meet_ext_id = ?", new String[]{String.valueOf(managerMeetExt.getApiMeetExtId())});
    }

    /**
     * Stores the server id given by add_meet_ext.
     */
    public void updateApiMeetExtId(long internalMeetExtId, long apiMeetExtId) {
        // Only api_meet_ext_id is written, so the other columns of the row keep their values.
        ContentValues values = new ContentValues();
        values.put("api_meet_ext_id", apiMeetExtId);
        mDataBase.update("ManagerMeetsExt", values, "_id = ?", new String[]{String.valueOf(internalMeetExtId)});
    }

    public void deleteByInternalMeetExtId(long internalMeetExtId) {
        mDataBase.delete("ManagerMeetsExt", "_id = ?", new String[]{String.valueOf(internalMeetExtId)});
    }

    public void deleteByInternalMeetId(long internalMeetId) {
        // Removes every extra of the meet, trashed or not.
        mDataBase.delete("ManagerMeetsExt", "internal_meet_id = ?", new String[]{String.valueOf(internalMeetId)});
    }

    /**
     * Keeps the extras not uploaded yet and the deletions not sent yet.
     */
    public int deleteAllUploaded() {
        // Example: a row with api id 17 and trash 0 is deleted; a row with api id -1 is kept, and
        // so is a row with api id 17 and trash 1.
        return mDataBase.delete("ManagerMeetsExt", "api_meet_ext_id > ? AND trash = ?", new String[]{"0", "0"});
    }

    public ArrayList<ManagerMeetExt> selectAll() {
        return select(null, null);
    }

    public ArrayList<ManagerMeetExt> selectAllNotTransferred() {
        // "<= 0" catches both -1 and 0. Trashed rows are left out here and come only from
        // selectAllTrashed, which ignores the api id.
        return select("api_meet_ext_id <= ? AND trash = ?", new String[]{"0", "0"});
    }

    public ArrayList<ManagerMeetExt> selectAllTrashed() {
        return select("trash = ?", new String[]{"1"});
    }

    /**
     * The extras of one meet that are not deleted, oldest first.
     */
    public ArrayList<ManagerMeetExt> selectByInternalMeetId(long internalMeetId) {
        return select("internal_meet_id = ? AND trash = ?", new String[]{String.valueOf(internalMeetId), "0"});
    }

    public ManagerMeetExt selectByApiMeetExtId(long apiMeetExtId) {
        ArrayList<ManagerMeetExt> list = select("api_meet_ext_id = ?", new String[]{String.valueOf(apiMeetExtId)});
        // When several rows match, the one with the lowest _id is returned; null when none match.
        return list.isEmpty() ? null : list.get(0);
    }

    public ManagerMeetExt selectByInternalMeetExtId(long internalMeetExtId) {
        ArrayList<ManagerMeetExt> list = select("_id = ?", new String[]{String.valueOf(internalMeetExtId)});
        return list.isEmpty() ? null : list.get(0);
    }

    private ArrayList<ManagerMeetExt> select(String selection, String[] selectionArgs) {
        // A null column list reads every column, and ordering by _id gives rows in insertion
        // order. An empty result yields an empty list, never null.
        Cursor cursor = mDataBase.query("ManagerMeetsExt", null, selection, selectionArgs, null, null, "_id");
        ArrayList<ManagerMeetExt> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                list.add(buildManagerMeetExtFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    private ManagerMeetExt buildManagerMeetExtFromCursor(Cursor cursor) {
        // The server id is passed to the constructor; every other field is set afterwards, and
        // activate() is called only once all of them are filled.
        ManagerMeetExt managerMeetExt = new ManagerMeetExt(cursor.getLong(cursor.getColumnIndex("api_meet_ext_id")));
        managerMeetExt.setInternalMeetExtId(cursor.getLong(cursor.getColumnIndex("_id")));
        managerMeetExt.setInternalMeetId(cursor.getLong(cursor.getColumnIndex("internal_meet_id")));
        managerMeetExt.setType(cursor.getLong(cursor.getColumnIndex("type")));
        managerMeetExt.setDateCreated(cursor.getLong(cursor.getColumnIndex("date_created")));
        managerMeetExt.setDateCheck(cursor.getLong(cursor.getColumnIndex("date_check")));
        managerMeetExt.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
        managerMeetExt.setFilePath(cursor.getString(cursor.getColumnIndex("filepath")));
        managerMeetExt.setTrash(cursor.getLong(cursor.getColumnIndex("trash")));
        managerMeetExt.setAuthorId(cursor.getLong(cursor.getColumnIndex("author_id")));
        managerMeetExt.activate();
        return managerMeetExt;
    }

    /**
     * _id is left out, so insert lets SQLite assign it and updates never change it.
     */
    private ContentValues buildContentValuesFromManagerMeetExt(ManagerMeetExt managerMeetExt) {
        ContentValues values = new ContentValues();
        values.put("api_meet_ext_id", managerMeetExt.getApiMeetExtId());
        values.put("internal_meet_id", managerMeetExt.getInternalMeetId());
        values.put("type", managerMeetExt.getType());
        values.put("date_created", managerMeetExt.getDateCreated());
        values.put("date_check", managerMeetExt.getDateCheck());
        values.put("msg", managerMeetExt.getMsg());
        values.put("filepath", managerMeetExt.getFilePath());
        values.put("trash", managerMeetExt.getTrash());
        values.put("author_id", managerMeetExt.getAuthorId());
        // search_text and order_by_title are derived from the object on every insert and update.
        // buildManagerMeetExtFromCursor never reads them back.
        values.put("search_text", managerMeetExt.createSearchText());
        values.put("order_by_title", managerMeetExt.createOrderByTitle());
        return values;
    }
}
