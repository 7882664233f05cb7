/*
 * Stores and reads SetMeetStatus records in the SetMeetStatuses table of a SQLiteDatabase handed
 * in by the caller. Writes go through one helper that turns a record into ContentValues. Reads go
 * through one helper that turns the current cursor row back into a record, so the two helpers must
 * agree on column names. Every query closes its cursor before returning.
 */
package com.dranomex.leader.nadc.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class SetMeetStatusProvider {

    /**
     * Owned by the caller; no method here opens or closes it.
     */
    private SQLiteDatabase mDataBase;
    private String mLang;

    public SetMeetStatusProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * Returns the new row ID, or -1 when the insert fails. The values carry no _id, so the row ID
     * is not taken from the record.
     */
    public long insert(SetMeetStatus setMeetStatus){
        ContentValues contentValues = buildContentValuesFromSetMeetStatus(setMeetStatus);
        return mDataBase.insert("SetMeetStatuses", null, contentValues);
    }

    /**
     * Matches on the record's getId and writes all four data columns; returns how many rows
     * changed, 0 when no row has that _id.
     */
    public int update(SetMeetStatus setMeetStatus){
        ContentValues contentValues = buildContentValuesFromSetMeetStatus(setMeetStatus);
        return mDataBase.update("SetMeetStatuses", contentValues,
                "_id = ?", new String[]{String.valueOf(setMeetStatus.getId())});
    }

    /**
     * A null where clause removes every row; the return value is the number removed.
     */
    public int deleteAll() {
        return mDataBase.delete("SetMeetStatuses", null, null);
    }

    public void delete(long id) {
       mDataBase.delete("SetMeetStatuses", "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Returns null when no row has the given _id; otherwise builds the record from the first row.
     */
    public SetMeetStatus select(long id) {
        Cursor cursor = mDataBase.query("SetMeetStatuses", null, "_id = ?", new String[]{String.valueOf(id)}, null, null, "_id");
        SetMeetStatus result = null;
        if (cursor.moveToFirst())
            result = buildSetMeetStatusFromCursor(cursor);
        cursor.close();
        return result;
    }

    /**
     * Rows come back ordered by _id; an empty table yields an empty list.
     */
    public ArrayList<SetMeetStatus> selectAll() {
        Cursor cursor = mDataBase.query("SetMeetStatuses", null, null, null, null, null, "_id");
        cursor.moveToFirst();
        ArrayList<SetMeetStatus> result = buildSetMeetStatusArrayListFromCursor(cursor);
        cursor.close();
        return result;
    }

    /**
     * Visits every row starting from the first; when moveToFirst is false the loop is skipped and
     * the list stays empty.
     */
    private ArrayList<SetMeetStatus> buildSetMeetStatusArrayListFromCursor(Cursor cursor){
        ArrayList<SetMeetStatus> result = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                SetMeetStatus currSetMeetStatus = buildSetMeetStatusFromCursor(cursor);
                result.add(currSetMeetStatus);
            } while (cursor.moveToNext());
        }
        return result;
    }

    /**
     * Columns are looked up by name, so the query must select all columns, as the null projection
     * in select and selectAll does.
     */
    private SetMeetStatus buildSetMeetStatusFromCursor(Cursor cursor){
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        long internalMeetId = cursor.getLong(cursor.getColumnIndex("internal_meet_id"));
        long status = cursor.getLong(cursor.getColumnIndex("status_id"));
        long datecheck = cursor.getLong(cursor.getColumnIndex("datecheck"));
        String message = cursor.getString(cursor.getColumnIndex("message"));

        SetMeetStatus setMeetStatus = new SetMeetStatus();
        setMeetStatus.setId(id);
        setMeetStatus.setInternalMeetId(internalMeetId);
        setMeetStatus.setStatus(status);
        setMeetStatus.setDateCheck(datecheck);
        setMeetStatus.setMessage(message);

        return setMeetStatus;
    }

    /**
     * _id is left out so the same values serve both insert and update, where the row is chosen by
     * the where clause instead.
     */
    private ContentValues buildContentValuesFromSetMeetStatus(SetMeetStatus setMeetStatus){
        ContentValues contentValues = new ContentValues();
        contentValues.put("internal_meet_id", setMeetStatus.getInternalMeetId());
        contentValues.put("status_id", setMeetStatus.getStatus());
        contentValues.put("message", setMeetStatus.getMessage());
        contentValues.put("datecheck", setMeetStatus.getDateCheck());
        return contentValues;
    }
}
