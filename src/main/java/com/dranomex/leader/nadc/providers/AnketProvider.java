/*
 * Stores and reads anket questions in the Ankets table. insertOrReplace writes one question keyed
 * by its id, selectByExpoId loads the questions of one exposition, and deleteAll or deleteByExpoId
 * clear rows. Rows are mapped to and from Anket by column name in both directions, so the two
 * mappings must name the same columns.
 */
package com.dranomex.leader.nadc.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Provide access to db table {@code Ankets}
 */
public class AnketProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public AnketProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * The server id is the key, so a known anket is rewritten in place.
     */
    public long insertOrReplace(Anket anket) {
        ContentValues values = buildContentValuesFromAnket(anket);
        // CONFLICT_REPLACE deletes the clashing row and inserts the new one, so a replaced row
        // takes every field from the new object. The result is the row id, or -1 on failure.
        return mDataBase.insertWithOnConflict("Ankets", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int deleteAll() {
        // A null where clause deletes every row; the return value is the number of rows removed.
        return mDataBase.delete("Ankets", null, null);
    }

    public void deleteByExpoId(long expoId) {
        // Only the rows of that exposition are removed; questions of other expositions stay.
        mDataBase.delete("Ankets", "exposition_id = ?", new String[]{String.valueOf(expoId)});
    }

    /**
     * The questions of the visitors' form at one exposition, in id order.
     */
    public ArrayList<Anket> selectByExpoId(long expoId) {
        Cursor cursor = mDataBase.query("Ankets", null, "exposition_id = ?", new String[]{String.valueOf(expoId)}, null, null, "_id");
        ArrayList<Anket> list = new ArrayList<>();
        // An exposition with no rows yields an empty list, not null.
        if (cursor.moveToFirst()) {
            do {
                Anket anket = new Anket();
                anket.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                anket.setExpositionId(cursor.getLong(cursor.getColumnIndex("exposition_id")));
                anket.setName(cursor.getString(cursor.getColumnIndex("name")));
                anket.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                anket.setTitleEn(cursor.getString(cursor.getColumnIndex("title_en")));
                anket.setType(cursor.getInt(cursor.getColumnIndex("type")));
                anket.setDirectoryId(cursor.getInt(cursor.getColumnIndex("directory_id")));
                list.add(anket);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    private ContentValues buildContentValuesFromAnket(Anket anket) {
        ContentValues values = new ContentValues();
        values.put("_id", anket.getId());
        values.put("exposition_id", anket.getExpositionId());
        values.put("name", anket.getName());
        values.put("title", anket.getTitle());
        values.put("title_en", anket.getTitleEn());
        values.put("type", anket.getType());
        values.put("directory_id", anket.getDirectoryId());
        return values;
    }
}
