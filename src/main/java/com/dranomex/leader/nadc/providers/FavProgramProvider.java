package com.dranomex.leader.nadc.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Provide access to db table {@code FavPrograms}
 */
public class FavProgramProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public FavProgramProvider(SQLiteDatabase db, String lang) {
        mDataBase = db;
        mLang = lang;
    }

    /**
     * Inserts or replaces a row.<br/>
     */
    public long replace(FavProgr fp) {
        ContentValues values = buildContentValuesFromFavProgr(fp);
        // INSERT OR REPLACE: a row clashing on a unique key is deleted and re-inserted, so it may
        // get a new rowid unless _id is set.
        return mDataBase.replace("FavPrograms", null, values);
    }

    /**
     * Inserts or replaces a row if a row with the specified values for each of the columns already exists<br/>
     */
    public long insertOrReplace(FavProgr fp) {
        ContentValues values = buildContentValuesFromFavProgr(fp);
        // Equivalent to replace(); returns the rowid, or -1 on failure.
        return mDataBase.insertWithOnConflict("FavPrograms", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Inserts a row if a row with the specified values for each of the columns does not already exist<br/>
     */
    public long insert(FavProgr fp) {
        ContentValues values = buildContentValuesFromFavProgr(fp);
        // A clash keeps the existing row and returns -1 instead of throwing.
        return mDataBase.insertWithOnConflict("FavPrograms", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Delete all rows
     */
    public int deleteAll() {
        // A null where clause removes every row and returns how many were deleted.
        return mDataBase.delete("FavPrograms", null, null);
    }

    /**
     * Delete row asserted ExpoId and ProgramId to match what is stored in the database.
     */
    public void deleteByExpoProgramId(long expoId, long eProgramId) {
        // Removes every row matching both ids, so duplicates for the same pair all go.
        mDataBase.delete("FavPrograms", "expo_id = ? AND expo_program_id = ?",
                new String[]{String.valueOf(expoId), String.valueOf(eProgramId)});
    }

    /**
     * Delete row asserted internal id to match what is stored in the database.
     *
     * @param localId Internal id to match
     */
    public void deleteByLocalId(int localId) {
        mDataBase.delete("FavPrograms", "_id = ?", new String[]{String.valueOf(localId)});
    }

    /**
     * Returns only the program ids favourited for this exposition; duplicates collapse in the set
     * and an empty result gives an empty set. The ordering has no effect on a HashSet.
     */
    public HashSet<Long> getSelectedExpoProgramIdsByExpoId(long expoId) {
        Cursor cursor = mDataBase.query("FavPrograms", new String[] {"expo_program_id"}, "expo_id = ?",
                new String[] {String.valueOf(expoId)}, null, null, "id DESC");
        HashSet<Long> epsIds = new HashSet<>();
        if (cursor.moveToFirst()) {
            do {
                long epId = cursor.getLong(cursor.getColumnIndex("expo_program_id"));
                epsIds.add(epId);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return epsIds;
    }

    /**
     * Get list of all rows<br/>
     */
    public ArrayList<FavProgr> selectAll() {
        // Ordered by the server "id", descending, not by local _id.
        Cursor cursor = mDataBase.query("FavPrograms", null, null, null, null,
                null, "id DESC");
        ArrayList<FavProgr> list = new ArrayList<FavProgr>();
        if (cursor.moveToFirst()) {
            do {
                FavProgr fp = buildFavProgrFromCursor(cursor);
                list.add(fp);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Get a FavProgr from the database by internal id column.
     *
     * @param localId The internal id
     * @return The item with the asserted id or null if not found
     */
    public FavProgr selectByInternal(long localId) {
        Cursor cursor = mDataBase.query("FavPrograms", null, "_id = ?",
                new String[]{String.valueOf(localId)}, null, null, "_id");
        if (cursor.moveToFirst()) {
            FavProgr fp = buildFavProgrFromCursor(cursor);
            cursor.close();
            return fp;
        }
        cursor.close();
        return null;
    }


    /**
     * generates a FavProgr from a set of db table fields.
     */
    private FavProgr buildFavProgrFromCursor(Cursor cursor) {
        // The ids are read as int, so values past int range would be truncated.
        int localId = cursor.getInt(cursor.getColumnIndex("_id"));
        int fpId = cursor.getInt(cursor.getColumnIndex("id"));
        long expoId = cursor.getLong(cursor.getColumnIndex("expo_id"));
        long epId = cursor.getLong(cursor.getColumnIndex("expo_program_id"));
        // Only 1 maps to trashed; mUserId and mCreated are not read from the row and keep their
        // defaults.
        int iInt = cursor.getInt(cursor.getColumnIndex("trash"));

        FavProgr fp = new FavProgr();
        fp.setLocalId(localId);
        fp.setApiId(fpId);
        fp.setExpositionId(expoId);
        fp.setProgramId(epId);
        fp.setTrash(iInt == 1);
        return fp;
    }

    /**
     * Prepare the record for the database
     */
    private ContentValues buildContentValuesFromFavProgr(FavProgr fp) {
        ContentValues values = new ContentValues();
        // Non-positive local ids are left out so SQLite assigns _id; a positive one replaces that
        // row.
        if (fp.getLocalId() > 0) {
            values.put("_id", fp.getLocalId());
        }
        values.put("id", fp.getApiId());
        values.put("expo_id", fp.getExpositionId());
        values.put("expo_program_id", fp.getProgramId());
        values.put("trash", fp.isTrash() ? 1 : 0);
        return values;
    }

}
