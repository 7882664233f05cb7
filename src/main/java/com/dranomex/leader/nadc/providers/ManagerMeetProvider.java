/*
 * Maps ManagerMeet objects to and from the ManagerMeets table of the given SQLiteDatabase. Writes
 * share buildContentValuesFromManagerMeet. Single-row reads use selectOne and list reads use
 * selectCreatedLocal; both convert rows with buildManagerMeetFromCursor. The created_local flag
 * splits the meets into those still waiting for upload and those that came from or reached the
 * server; deleteAllUploaded removes only the latter, so a later sync can refill them.
 */
package com.dranomex.leader.nadc.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Provide access to db table {@code ManagerMeets}. A meet created on the device has created_local
 * 1 and meet_id -1 until add_meet gives it a server id.
 */
public class ManagerMeetProvider {

    private SQLiteDatabase mDataBase;

    public ManagerMeetProvider(SQLiteDatabase dataBase) {
        mDataBase = dataBase;
    }

    /**
     * Returns the new internal id (_id), or -1 on failure.
     */
    public long insert(ManagerMeet managerMeet) {
        return mDataBase.insert("ManagerMeets", null, buildContentValuesFromManagerMeet(managerMeet));
    }

    /**
     * Rewrites the row with the meet's internal id, or inserts it when it has none.
     */
    public long replace(ManagerMeet managerMeet) {
        ContentValues values = buildContentValuesFromManagerMeet(managerMeet);
        // Example: internal id 5 puts _id 5, and SQLite's REPLACE deletes the old row 5 and writes
        // the new values under the same id. An id of 0 or -1 leaves _id out, so a new row is
        // added. Either way the row id is returned, or -1 on failure.
        if (managerMeet.getInternalId() > 0) {
            values.put("_id", managerMeet.getInternalId());
        }
        return mDataBase.replace("ManagerMeets", null, values);
    }

    public int updateByInternalMeetId(ManagerMeet managerMeet) {
        // Matches by _id, so exactly one row or none is changed; the return value is that count.
        return mDataBase.update("ManagerMeets", buildContentValuesFromManagerMeet(managerMeet), "_id = ?",
                new String[]{String.valueOf(managerMeet.getInternalId())});
    }

    public void deleteByMeetId(long meetId) {
        // Local meets still at meet_id -1 all share that value, so passing -1 removes all of them.
        mDataBase.delete("ManagerMeets", "meet_id = ?", new String[]{String.valueOf(meetId)});
    }

    /**
     * Keeps the meets created on the device and not uploaded yet.
     */
    public int deleteAllUploaded() {
        // Trashed rows are deleted too when created_local is 0.
        return mDataBase.delete("ManagerMeets", "created_local = ?", new String[]{"0"});
    }

    public ManagerMeet selectByInternalId(long internalId) {
        return selectOne("_id = ?", internalId);
    }

    public ManagerMeet selectByApiMeetId(long meetId) {
        return selectOne("meet_id = ?", meetId);
    }

    /**
     * The meets waiting for add_meet, oldest first.
     */
    public ArrayList<ManagerMeet> selectCreatedLocal() {
        // No trash filter here: a local meet that was trashed before upload is still returned.
        Cursor cursor = mDataBase.query("ManagerMeets", null, "created_local = ?", new String[]{"1"},
                null, null, "_id");
        ArrayList<ManagerMeet> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                list.add(buildManagerMeetFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * The id is bound as text for the placeholder. Among several matches the lowest _id wins; the
     * result is null when nothing matches.
     */
    private ManagerMeet selectOne(String selection, long id) {
        Cursor cursor = mDataBase.query("ManagerMeets", null, selection, new String[]{String.valueOf(id)},
                null, null, "_id");
        ManagerMeet managerMeet = null;
        if (cursor.moveToFirst()) {
            managerMeet = buildManagerMeetFromCursor(cursor);
        }
        cursor.close();
        return managerMeet;
    }

    private ManagerMeet buildManagerMeetFromCursor(Cursor cursor) {
        ManagerMeet managerMeet = new ManagerMeet();
        managerMeet.setInternalId(cursor.getLong(cursor.getColumnIndex("_id")));
        managerMeet.setId(cursor.getLong(cursor.getColumnIndex("meet_id")));
        // Flags are stored as 1 or 0, and any other stored value reads back as false.
        managerMeet.setInUpdate(cursor.getInt(cursor.getColumnIndex("in_update")) == 1);
        managerMeet.setExpositionId(cursor.getLong(cursor.getColumnIndex("exposition_id")));
        managerMeet.setDate(cursor.getLong(cursor.getColumnIndex("date")));
        managerMeet.setStatus(cursor.getString(cursor.getColumnIndex("status")));
        managerMeet.setCartGuid(cursor.getString(cursor.getColumnIndex("cart_guid")));
        managerMeet.setCompanyId(cursor.getLong(cursor.getColumnIndex("company_id")));
        managerMeet.setMeetNum(cursor.getString(cursor.getColumnIndex("meet_num")));
        managerMeet.setOtherManager(cursor.getString(cursor.getColumnIndex("other_manager")));
        managerMeet.setIsArchived(cursor.getInt(cursor.getColumnIndex("is_archived")) == 1);
        managerMeet.setCreatedLocal(cursor.getInt(cursor.getColumnIndex("created_local")) == 1);
        managerMeet.setTrash(cursor.getLong(cursor.getColumnIndex("trash")));
        // Called after every field is set from the row.
        managerMeet.activate();
        return managerMeet;
    }

    /**
     * _id is left out, so insert lets SQLite assign it and update never changes it.
     */
    private ContentValues buildContentValuesFromManagerMeet(ManagerMeet managerMeet) {
        ContentValues values = new ContentValues();
        // Written as is, including -1 for a meet that has no server id yet.
        values.put("meet_id", managerMeet.getId());
        values.put("in_update", managerMeet.getInUpdate() ? 1 : 0);
        values.put("exposition_id", managerMeet.getExpositionId());
        values.put("date", managerMeet.getDate());
        values.put("status", managerMeet.getStatus());
        values.put("cart_guid", managerMeet.getCartGuid());
        values.put("company_id", managerMeet.getCompanyId());
        values.put("meet_num", managerMeet.getMeetNum());
        values.put("other_manager", managerMeet.getOtherManager());
        values.put("search_text", managerMeet.createSearchText());
        values.put("order_by_title", managerMeet.createOrderByTitle());
        values.put("is_archived", managerMeet.getIsArchived() ? 1 : 0);
        // Booleans become 1 or 0 here, which matches the "== 1" checks in
        // buildManagerMeetFromCursor.
        values.put("created_local", managerMeet.isCreatedLocal() ? 1 : 0);
        values.put("trash", managerMeet.getTrash());
        return values;
    }
}
