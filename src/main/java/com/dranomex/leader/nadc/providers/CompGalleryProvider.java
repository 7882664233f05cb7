/*
 * Reads and writes CompGallery objects in the CompGallery SQLite table, on a database supplied by
 * the caller. buildContentValuesFromCompGallery and buildCompGalleryFromCursor convert between an
 * object and its columns. The query methods return a single item, a company's whole gallery with
 * the highest ids first, or a row count per company.
 */
package com.dranomex.leader.nadc.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class CompGalleryProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    /**
     * The SQL is built by concatenating the id, so a null comp_id gives "comp_id = null", which
     * matches no row and returns 0. The alias cnt names the table, not the count, so the result is
     * read by position 0.
     */
    public int selectCompGalleryCount(Long comp_id) {
        int count = 0;
        String selectQuery = "select count(*) from CompGallery as cnt where comp_id = " + comp_id;

        Cursor cursor = mDataBase.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
           count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public CompGalleryProvider(SQLiteDatabase db, String _lang) {
        mDataBase = db;
        mLang = _lang;
    }

    public long replace(CompGallery item) {
        ContentValues cv = buildContentValuesFromCompGallery(item);
        return mDataBase.replace("CompGallery", null, cv);
    }

    /**
     * Unlike insert below, a row that collides on _id or another unique key is deleted and
     * rewritten; replace does the same.
     */
    public long insertOrReplace(CompGallery item) {
        ContentValues cv = buildContentValuesFromCompGallery(item);
        return mDataBase.insertWithOnConflict("CompGallery", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * CONFLICT_IGNORE leaves any existing row untouched, and the call then returns -1 instead of a
     * row id.
     */
    public long insert(CompGallery item) {
        ContentValues cv = buildContentValuesFromCompGallery(item);
        return mDataBase.insertWithOnConflict("CompGallery", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public int deleteAll() {
        return mDataBase.delete("CompGallery", null, null);
    }

    public void deleteById(int id) {
        mDataBase.delete("CompGallery", "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Returns the row as its Gallery supertype, or null when no row has that id; the cursor is
     * closed on both paths.
     */
    public Gallery selectById(long id) {
        Cursor cursor = mDataBase.query("CompGallery", null, "_id = ?", new String[]{String.valueOf(id)},
                null, null, "_id");

        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        CompGallery result = buildCompGalleryFromCursor(cursor);
        cursor.close();
        return result;
    }

    /**
     * Returns an empty list, never null, when the company has no rows. The list is ordered by
     * descending _id.
     */
    public ArrayList<Gallery> selectByCompId(long compId) {

        Cursor cursor = mDataBase.query("CompGallery", null, "comp_id = ?", new String[]{String.valueOf(compId)},
                null, null, "_id DESC");

        ArrayList<Gallery> result = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                Gallery gallery = buildCompGalleryFromCursor(cursor);
                result.add(gallery);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    private CompGallery buildCompGalleryFromCursor(Cursor cursor) {
        int _id = cursor.getInt(cursor.getColumnIndex("_id"));
        long _comp_id = cursor.getLong(cursor.getColumnIndex("comp_id"));
        String _url = cursor.getString(cursor.getColumnIndex("url"));
        String _status = cursor.getString(cursor.getColumnIndex("status"));
        String _title = cursor.getString(cursor.getColumnIndex("title"));
        String _title_en = cursor.getString(cursor.getColumnIndex("title_en"));
        String _modified = cursor.getString(cursor.getColumnIndex("modified"));

        CompGallery compCompGallery = new CompGallery();
        compCompGallery.setId(_id);
        compCompGallery.setCompanyId(_comp_id);
        compCompGallery.setUrl(_url);
        compCompGallery.setStatus(_status);
        compCompGallery.setTitle(_title);
        compCompGallery.setTitleEn(_title_en);
        compCompGallery.setModified(_modified);

        return compCompGallery;
    }

    private ContentValues buildContentValuesFromCompGallery(CompGallery item) {
        ContentValues cv = new ContentValues();
        // _id is always written, unlike in CodeUserProfileProvider, so the item's id decides which
        // row replace and insertOrReplace overwrite.
        cv.put("_id", item.getId());
        cv.put("comp_id", item.getCompanyId());
        cv.put("url", item.getUrl());
        cv.put("status", item.getStatus());
        cv.put("title", item.getTitle());
        cv.put("title_en", item.getTitleEn());
        cv.put("modified", item.getModified());
        return cv;
    }


}
