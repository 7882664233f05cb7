/*
 * Wraps the support_request table as a queue: insert appends a message, selectAll reads the
 * messages in id order, and deleteById removes one by its id. The database handle belongs to the
 * caller and is never closed here.
 */
package com.dranomex.leader.nadc.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Provide access to db table {@code support_request}, the queue of support messages to upload.
 */
public class AddMessageProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public AddMessageProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * Queues a message for the upload (add_message); returns the new row id, or -1 on failure.
     */
    public long insert(String message) {
        ContentValues values = new ContentValues();
        values.put("message", message);
        return mDataBase.insert("support_request", null, values);
    }

    public void deleteById(long id) {
        // Deleting an id that is no longer present changes no row and raises no error.
        mDataBase.delete("support_request", "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Every queued message, oldest first.
     */
    public ArrayList<AddMessage> selectAll() {
        Cursor cursor = mDataBase.query("support_request", null, null, null, null, null, "id");
        ArrayList<AddMessage> list = new ArrayList<>();
        // On an empty table moveToFirst is false, so the result is an empty list rather than null.
        if (cursor.moveToFirst()) {
            do {
                list.add(new AddMessage(cursor.getLong(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("message"))));
            } while (cursor.moveToNext());
        }
        // The cursor is closed only after every row has been copied into plain AddMessage values.
        cursor.close();
        return list;
    }
}
