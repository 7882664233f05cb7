package com.dranomex.leader.nadc.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Provide access to db table {@code FavCompanies}
 */
public class FavCompProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public FavCompProvider(SQLiteDatabase db, String lang) {
        mDataBase = db;
        mLang = lang;
    }

    /**
     * Inserts or replaces a row.<br/>
     */
    public long replace(FavComp fc) {
        ContentValues values = buildContentValuesFromFavComp(fc);
        // SQLiteDatabase.replace runs INSERT OR REPLACE, so a conflicting unique or primary key
        // row is deleted and re-inserted, getting a new rowid unless _id was supplied.
        return mDataBase.replace("FavCompanies", null, values);
    }

    /**
     * Inserts or replaces a row if a row with the specified values for each of the columns already exists<br/>
     */
    public long insertOrReplace(FavComp fc) {
        ContentValues values = buildContentValuesFromFavComp(fc);
        // Same effect as replace(); returns the new rowid, or -1 on error.
        return mDataBase.insertWithOnConflict("FavCompanies", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Inserts a row if a row with the specified values for each of the columns does not already exist<br/>
     */
    public long insert(FavComp fc) {
        ContentValues values = buildContentValuesFromFavComp(fc);
        // With CONFLICT_IGNORE a clashing row is left untouched and the call returns -1 rather
        // than throwing.
        return mDataBase.insertWithOnConflict("FavCompanies", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Delete all rows
     */
    public int deleteAll() {
        // Passing a null where clause deletes every row; the return value is the count removed.
        return mDataBase.delete("FavCompanies", null, null);
    }

    /**
     * Delete row asserted ExpoId and CompanyId to match what is stored in the database.
     */
    public void deleteByCompanyId(long expoId, long companyId) {
        mDataBase.delete("FavCompanies", "expo_id = ? AND company_id = ?",
                new String[]{String.valueOf(expoId), String.valueOf(companyId)});
    }

    /**
     * Delete row asserted internal id to match what is stored in the database.
     *
     * @param localId Internal id to match
     */
    public void deleteByLocalId(int localId) {
        mDataBase.delete("FavCompanies", "_id = ?", new String[]{String.valueOf(localId)});
    }

    /**
     * Get list of all rows
     */
    public ArrayList<FavComp> selectAll() {
        // Rows come back ordered by the server-side "id" column, newest first, not by the local
        // _id.
        Cursor cursor = mDataBase.query("FavCompanies", null, null, null, null, null, "id DESC");
        ArrayList<FavComp> list = new ArrayList<FavComp>();
        // An empty table yields an empty list, never null; the cursor is closed on both paths.
        if (cursor.moveToFirst()) {
            do {
                FavComp fc = buildFavCompFromCursor(cursor);
                list.add(fc);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Get list of all rows for the ExpoId passed
     */
    public ArrayList<FavComp> selectByExpoId(long expoId) {
        Cursor cursor = mDataBase.query("FavCompanies", null, "expo_id = ?",
                new String[]{String.valueOf(expoId)}, null, null, "id DESC");
        ArrayList<FavComp> list = new ArrayList<FavComp>();
        if (cursor.moveToFirst()) {
            do {
                FavComp fc = buildFavCompFromCursor(cursor);
                list.add(fc);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Get a FavComp from the database by internal id column.
     *
     * @param localId The internal id
     * @return The item with the asserted id or null if not found
     */
    public FavComp selectByInternal(long localId) {
        Cursor cursor = mDataBase.query("FavCompanies", null, "_id = ?",
                new String[]{String.valueOf(localId)}, null, null, "_id");
        if (cursor.moveToFirst()) {
            FavComp fc = buildFavCompFromCursor(cursor);
            cursor.close();
            return fc;
        }
        cursor.close();
        return null;
    }

    /**
     * generates a FavComp from a set of db table fields.
     */
    private FavComp buildFavCompFromCursor(Cursor cursor) {
        // Read as int although the columns are stored as integers; values beyond int range would
        // be truncated here.
        int localId = cursor.getInt(cursor.getColumnIndex("_id"));
        int fcId = cursor.getInt(cursor.getColumnIndex("id"));
        long expoId = cursor.getLong(cursor.getColumnIndex("expo_id"));
        long coId = cursor.getLong(cursor.getColumnIndex("company_id"));
        int iInt = cursor.getInt(cursor.getColumnIndex("trash"));

        FavComp fc = new FavComp();
        fc.setLocalId(localId);
        fc.setApiId(fcId);
        fc.setExpositionId(expoId);
        fc.setCompanyId(coId);
        // Only a stored value of exactly 1 counts as trashed; any other number reads as false.
        fc.setTrash(iInt == 1);
        return fc;
    }

    /**
     * Prepare the record for the database
     */
    private ContentValues buildContentValuesFromFavComp(FavComp fc) {
        ContentValues values = new ContentValues();
        // A local id of 0 or below is omitted so SQLite assigns a fresh _id; a positive one
        // targets that existing row.
        if (fc.getLocalId() > 0) {
            values.put("_id", fc.getLocalId());
        }
        values.put("id", fc.getApiId());
        values.put("expo_id", fc.getExpositionId());
        values.put("company_id", fc.getCompanyId());
        values.put("trash", fc.isTrash() ? 1 : 0);
        return values;
    }

}
