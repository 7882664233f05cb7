/*
 * Stores exposition gallery items in SQLite and reads them back as Gallery objects.
 * buildContentValuesFromExpoGallery and buildExpoGalleryFromCursor map the same eight columns in
 * both directions, so a new field means changing both; reads query all columns and find each one
 * by name. Lists and single lookups both return ExpoGallery instances typed as Gallery, so callers
 * can handle them like other gallery items.
 */
package com.dranomex.leader.nadc.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Provide access to db table {@code ExpoGallery}, the exposition counterpart of CompGalleryProvider.
 */
public class ExpoGalleryProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public ExpoGalleryProvider(SQLiteDatabase db, String lang) {
        mDataBase = db;
        mLang = lang;
    }

    public int selectExpoGalleryCount(long expoId) {
        // count(*) always yields one row; the 0 default only covers a cursor that has none.
        Cursor cursor = mDataBase.rawQuery("select count(*) from ExpoGallery as cnt where expo_id = ?", new String[]{String.valueOf(expoId)});
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public long insertOrReplace(ExpoGallery item) {
        ContentValues cv = buildContentValuesFromExpoGallery(item);
        // The item's own _id is written, so a stored row it conflicts with on a unique column is
        // replaced rather than a second copy added. Returns the row id, or -1 on failure.
        return mDataBase.insertWithOnConflict("ExpoGallery", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int deleteAll() {
        return mDataBase.delete("ExpoGallery", null, null);
    }

    /**
     * Returns the ExpoGallery subtype typed as Gallery, or null when no row has this id.
     */
    public Gallery selectById(long id) {
        // A null column list selects every column, which buildExpoGalleryFromCursor needs; only
        // the first matching row is used.
        Cursor cursor = mDataBase.query("ExpoGallery", null, "_id = ?", new String[]{String.valueOf(id)},
                null, null, null);
        ExpoGallery result = null;
        if (cursor.moveToFirst()) {
            result = buildExpoGalleryFromCursor(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * Newest first by _id, as for company galleries; empty, never null, when there are none.
     */
    public ArrayList<Gallery> selectByExpoId(long expoId) {
        Cursor cursor = mDataBase.query("ExpoGallery", null, "expo_id = ?", new String[]{String.valueOf(expoId)},
                null, null, "_id DESC");
        ArrayList<Gallery> result = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                result.add(buildExpoGalleryFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    private ExpoGallery buildExpoGalleryFromCursor(Cursor cursor) {
        // Fills the inherited Gallery fields through their setters, then the two ExpoGallery
        // fields. title and title_en are kept apart so the caller can pick one by language.
        ExpoGallery expoGallery = new ExpoGallery();
        expoGallery.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        expoGallery.setExpoId(cursor.getLong(cursor.getColumnIndex("expo_id")));
        expoGallery.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        expoGallery.setStatus(cursor.getString(cursor.getColumnIndex("status")));
        expoGallery.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        expoGallery.setTitleEn(cursor.getString(cursor.getColumnIndex("title_en")));
        expoGallery.setGroupName(cursor.getString(cursor.getColumnIndex("group_name")));
        expoGallery.setModified(cursor.getString(cursor.getColumnIndex("modified")));
        return expoGallery;
    }

    private ContentValues buildContentValuesFromExpoGallery(ExpoGallery item) {
        ContentValues cv = new ContentValues();
        // _id comes from the item rather than from SQLite, so stored ids match the ids the item
        // was built with.
        cv.put("_id", item.getId());
        cv.put("expo_id", item.getExpoId());
        cv.put("url", item.getUrl());
        cv.put("status", item.getStatus());
        cv.put("title", item.getTitle());
        cv.put("title_en", item.getTitleEn());
        cv.put("group_name", item.getGroupName());
        cv.put("modified", item.getModified());
        return cv;
    }
}
