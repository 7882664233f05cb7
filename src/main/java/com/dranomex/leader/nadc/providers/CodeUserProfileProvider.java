/*
 * Maps CodeUserProfile objects to rows of the CodeUserProfiles SQLite table and back. Writes turn
 * a profile into ContentValues through buildContentValuesFromCodeUserProfile. Reads turn the first
 * matching cursor row into a new profile through buildCodeUserProfileFromCursor. Rows are found
 * either by the internal _id or by the pair of code and exposition id. The database handle comes
 * from the caller and is never opened or closed here.
 */
package com.dranomex.leader.nadc.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CodeUserProfileProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public CodeUserProfileProvider(SQLiteDatabase dataBase, String _lang) {
        mDataBase = dataBase;
        mLang = _lang;
    }

    /**
     * Both write methods replace on conflict and return the new row id, or -1 when the database
     * reports an error.
     */
    public long replace(CodeUserProfile item) {
        ContentValues cv = buildContentValuesFromCodeUserProfile(item);
        return mDataBase.replace("CodeUserProfiles", null, cv);
    }

    public long insertOrReplace(CodeUserProfile item) {
        ContentValues cv = buildContentValuesFromCodeUserProfile(item);
        return mDataBase.insertWithOnConflict("CodeUserProfiles", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int deleteAll() {
        return mDataBase.delete("CodeUserProfiles", null, null);
    }

    public void deleteByInternalId(int id) {
        mDataBase.delete("CodeUserProfiles", "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * The code goes through String.valueOf, so a null code is bound as the text "null" rather than
     * SQL NULL.
     */
    public void delete(String code, int expositionId) {
        mDataBase.delete("CodeUserProfiles",
                "code = ? AND expo_id = ?",
                new String[]{String.valueOf(code), String.valueOf(expositionId)});
    }

    /**
     * Reads only the first row in _id order. Returns null when no row matches, and closes the
     * cursor on both paths.
     */
    public CodeUserProfile selectByInternal(long id) {
        Cursor cursor = mDataBase.query("CodeUserProfiles", null, "_id = ?", new String[]{String.valueOf(id)},
                null, null, "_id");

        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        CodeUserProfile result = buildCodeUserProfileFromCursor(cursor);
        cursor.close();
        return result;
    }

    /**
     * Same single-row read as selectByInternal, keyed on code and exposition id.
     */
    public CodeUserProfile select(String code, int expoId) {
        Cursor cursor = mDataBase.query("CodeUserProfiles", null,
                "code = ? AND expo_id = ?", new String[]{String.valueOf(code), String.valueOf(expoId)},
                null, null, "_id");

        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        CodeUserProfile result = buildCodeUserProfileFromCursor(cursor);
        cursor.close();
        return result;
    }

    /**
     * Column indexes are looked up by name on each call, so the query must return every column;
     * both callers pass null for the column list. calcValues is not run here: the derived fields
     * come straight from their stored columns.
     */
    private CodeUserProfile buildCodeUserProfileFromCursor(Cursor cursor) {
        int _id = cursor.getInt(cursor.getColumnIndex("_id"));
        int _expo_id = cursor.getInt(cursor.getColumnIndex("expo_id"));
        String _code = cursor.getString(cursor.getColumnIndex("code"));
        String _message = cursor.getString(cursor.getColumnIndex("message"));
        // getInt yields a primitive that is boxed here, so a profile built from a row never has a
        // null status.
        Integer _visitor_status = cursor.getInt(cursor.getColumnIndex("visitor_status_id"));

        CodeUserProfile codeUserProfile = new CodeUserProfile(_id);
        codeUserProfile.setExpositionId(_expo_id);
        codeUserProfile.setCode(_code);
        codeUserProfile.setMessage(_message);
        codeUserProfile.setFullName(cursor.getString(cursor.getColumnIndex("full_name")));
        codeUserProfile.setCompany(cursor.getString(cursor.getColumnIndex("company")));
        codeUserProfile.setPost(cursor.getString(cursor.getColumnIndex("post")));
        codeUserProfile.setSearchText(cursor.getString(cursor.getColumnIndex("search_text")));
        codeUserProfile.setVisitorStatusId(_visitor_status);

        return codeUserProfile;
    }


    private ContentValues buildContentValuesFromCodeUserProfile(CodeUserProfile item) {
        ContentValues cv = new ContentValues();
        // The id is written only when it is positive, so a profile still at -1 from Clear gets a
        // row id chosen by SQLite. A positive id lets replace overwrite that existing row.
        if (item.getId() > 0) {
            cv.put("_id", item.getId());
        }
        cv.put("expo_id", item.getExpositionId());
        cv.put("code", item.getCode());
        cv.put("message", item.getMessage());
        cv.put("search_text", item.getSearchText());
        cv.put("full_name", item.getFullName());
        cv.put("post", item.getPost());
        cv.put("company", item.getCompany());
        cv.put("search_text", item.getSearchText());
        cv.put("visitor_status_id", item.getVisitorStatusId());
        return cv;
    }
}
