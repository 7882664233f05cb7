/*
 * Saves FAQ entries to the Faq table and reads them back by type_id. Entries are keyed by their
 * own id column, which is written on insert, and reads come back sorted numerically by the text
 * column ordering.
 */
package com.dranomex.leader.nadc.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Provide access to db table {@code Faq}
 */
public class FaqProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public FaqProvider(SQLiteDatabase db, String lang) {
        mDataBase = db;
        mLang = lang;
    }

    public long insertOrReplace(Faq faq) {
        ContentValues values = buildContentValuesFromFaq(faq);
        // CONFLICT_REPLACE with the entry's own id means a conflicting stored entry is replaced.
        // Returns the row id, or -1.
        return mDataBase.insertWithOnConflict("Faq", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int deleteAll() {
        return mDataBase.delete("Faq", null, null);
    }

    /**
     * True when at least one entry has exactly this type_id.
     */
    public boolean hasForTypeId(int typeId) {
        Cursor cursor = mDataBase.rawQuery("select count(*) from Faq as cnt where type_id = ?", new String[]{String.valueOf(typeId)});
        boolean result = cursor.moveToFirst() && cursor.getInt(0) > 0;
        cursor.close();
        return result;
    }

    /**
     * Entries of one type_id in their server order.
     */
    public ArrayList<Faq> selectByTypeId(int typeId) {
        // The CAST makes the text ordering sort as numbers, so "10" comes after "9". A NULL
        // ordering sorts first, and id breaks ties.
        Cursor cursor = mDataBase.query("Faq", null, "type_id = ?", new String[]{String.valueOf(typeId)}, null, null, "CAST(ordering AS INTEGER), id");
        ArrayList<Faq> list = new ArrayList<>();
        // The cursor starts before the first row, so moveToNext alone walks it, and an empty
        // result gives an empty list.
        while (cursor.moveToNext()) {
            Faq faq = new Faq(cursor.getInt(cursor.getColumnIndex("id")));
            faq.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            faq.setTitleEn(cursor.getString(cursor.getColumnIndex("title_en")));
            faq.setFaq(cursor.getString(cursor.getColumnIndex("faq")));
            faq.setFaqEn(cursor.getString(cursor.getColumnIndex("faq_en")));
            // Every row matched the argument, so typeId is reused. app and ordering are not read,
            // so the returned entries have a null app and a null order.
            faq.setTypeId(typeId);
            list.add(faq);
        }
        cursor.close();
        return list;
    }

    private ContentValues buildContentValuesFromFaq(Faq faq) {
        ContentValues values = new ContentValues();
        values.put("id", faq.getId());
        values.put("title", faq.getTitle());
        values.put("title_en", faq.getTitleEn());
        values.put("faq", faq.getFaq());
        values.put("faq_en", faq.getFaqEn());
        values.put("type_id", faq.getTypeId());
        values.put("app", faq.getApp());
        // ordering is a text column; a null order is stored as NULL.
        values.put("ordering", faq.getOrder());
        return values;
    }
}
