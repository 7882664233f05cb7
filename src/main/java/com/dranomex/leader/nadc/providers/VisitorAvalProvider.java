/*
 * Writes visitors' anket answers into the VisitorAvals table and reads one visitor's answers back
 * by cart id. It keeps no state of its own beyond the database handle it is given, and each method
 * is a single insert, delete or query on it.
 */
package com.dranomex.leader.nadc.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Provide access to db table {@code VisitorAvals}
 */
public class VisitorAvalProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public VisitorAvalProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * (cart_id, anket_id) is unique, so a new answer to the same question replaces the old one.
     */
    public long insertOrReplace(VisitorAval visitorAval) {
        ContentValues values = new ContentValues();
        values.put("cart_id", visitorAval.getCartId());
        values.put("anket_id", visitorAval.getAnketId());
        values.put("value", visitorAval.getValue());
        values.put("value_other", visitorAval.getValueOther());
        // Returns the id of the inserted row, or -1 when the insert fails.
        return mDataBase.insertWithOnConflict("VisitorAvals", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int deleteAll() {
        // With a null where clause, every row is deleted and the number of removed rows is
        // returned.
        return mDataBase.delete("VisitorAvals", null, null);
    }

    /**
     * The answers of one visitor, in anket order.
     */
    public ArrayList<VisitorAval> selectByCartId(long cartId) {
        // The long cart id is bound as text. Rows are sorted by anket_id in ascending order.
        Cursor cursor = mDataBase.query("VisitorAvals", null, "cart_id = ?",
                new String[]{String.valueOf(cartId)}, null, null, "anket_id");
        ArrayList<VisitorAval> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                VisitorAval visitorAval = new VisitorAval();
                // cart_id is read back as an int into VisitorAval.
                visitorAval.setCartId(cursor.getInt(cursor.getColumnIndex("cart_id")));
                visitorAval.setAnketId(cursor.getInt(cursor.getColumnIndex("anket_id")));
                visitorAval.setValue(cursor.getString(cursor.getColumnIndex("value")));
                visitorAval.setValueOther(cursor.getString(cursor.getColumnIndex("value_other")));
                list.add(visitorAval);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }
}
