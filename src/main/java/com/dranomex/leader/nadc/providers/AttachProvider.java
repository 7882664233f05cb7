/*
 * Maps Attach objects to and from rows of the SQLite table Attaches, using the database handle and
 * language passed to the constructor. Every write builds its column values through
 * buildContentValuesFromAttach. Every read goes through buildAttachFromCursor, which stamps each
 * object with the provider's language and calls activate. Each query closes its cursor before
 * returning, so callers receive only plain objects.
 */
package com.dranomex.leader.nadc.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class AttachProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public AttachProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * SQLiteDatabase.replace logs an SQL error and returns -1. insertOrReplace below uses the same
     * replace-on-conflict rule but lets the exception propagate. Both return the new row id on
     * success.
     */
    public long replace(Attach o) {
        ContentValues values = buildContentValuesFromAttach(o);
        long ret = mDataBase.replace("Attaches",
                null,
                values);
        return ret;
    }
    public long insertOrReplace(Attach o) {
        ContentValues values = buildContentValuesFromAttach(o);
        long ret = mDataBase.insertWithOnConflict("Attaches",
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE);
        return ret;
    }


    /**
     * Passing null as the where clause removes every row; the return value is the number of rows
     * deleted.
     */
    public int deleteAll() {
        int ret = mDataBase.delete("Attaches",
                null,
                null);
        return ret;
    }

    public void deleteByInternalId(int id) {
        mDataBase.delete("Attaches",
                "_id = ?",
                new String[] { String.valueOf(id) });
    }

    /**
     * Returns the item's attachments with the highest _id first. An item with no rows gives an
     * empty list, never null.
     */
    public ArrayList<Attach> selectByItemId(long itemId) {
        Cursor c = mDataBase.query("Attaches",
                null, // columns
                "item_id = ?",  // selection
                new String[] { String.valueOf(itemId) },  // selection args
                null, // group by
                null, // having
                "_id DESC");  // sort order

        ArrayList<Attach> ret = new ArrayList<Attach>();
        if (c.moveToFirst()) {
            do {
                ret.add(buildAttachFromCursor(c));
            } while (c.moveToNext());
        }
        c.close();

        return ret;
    }

    /**
     * Returns null when no row matches; otherwise only the first row of the cursor is turned into
     * an object.
     */
    public Attach selectByInternal(long id) {
        Cursor c = mDataBase.query("Attaches",
                null, // columns
                "_id = ?",  // selection
                new String[] { String.valueOf(id) },  // selection args
                null, // group by
                null, // having
                "_id");  // sort order
        if (!c.moveToFirst())
        {
            c.close();
            return null;
        }
        Attach ret = buildAttachFromCursor(c);
        c.close();
        return ret;
    }

    private Attach buildAttachFromCursor(Cursor c) {
        int id = c.getInt(c.getColumnIndex("_id"));
        long item_id = c.getLong(c.getColumnIndex("item_id"));
        String filename = c.getString(c.getColumnIndex("filename"));
        String link = c.getString(c.getColumnIndex("link"));
        String title = c.getString(c.getColumnIndex("title"));
        String title_en = c.getString(c.getColumnIndex("title_en"));
        int hits = c.getInt(c.getColumnIndex("hits"));
        int size_kb = c.getInt(c.getColumnIndex("size_kb"));

        // The provider's language, not anything stored in the row, decides which title
        // getTitleLocalized returns.
        Attach o = new Attach(mLang,id);
        o.setItemId(item_id);
        o.setFilename(filename);
        o.setLink(link);
        o.setTitle(title);
        o.setTitleEn(title_en);
        o.setHits(hits);
        o.setSizeKb(size_kb);
        // activate runs after both titles are set, so a row whose title_en is empty or NULL gets
        // an English title derived from title.
        o.activate();

        return o;
    }

    private ContentValues buildContentValuesFromAttach(Attach o) {
        ContentValues values = new ContentValues();
        // _id is sent only when positive. A new Attach still holds -1 from Clear, so the database
        // picks the id. A known positive id lets a conflict on that id replace the stored row.
        if (o.getId()>0)
         values.put("_id", o.getId());
        values.put("item_id", o.getItemId());
        values.put("filename", o.getFilename());
        values.put("link", o.getLink());
        values.put("title", o.getTitle());
        values.put("title_en", o.getTitleEn());
        values.put("hits", o.getHits());
        values.put("size_kb", o.getSizeKb());
        return values;
    }

}
