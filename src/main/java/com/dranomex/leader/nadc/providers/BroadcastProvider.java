/*
 * Maps Broadcast objects to and from rows of the SQLite table Broadcasts, using the database
 * handle and language passed to the constructor. Writes convert an object with
 * buildContentValuesFromBroadcast. Reads turn each row into an object with
 * buildBroadcastFromCursor, which applies the provider's language and calls activate. Lookups
 * exist by exposition, page link and _id, and each closes its cursor before returning.
 */
package com.dranomex.leader.nadc.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class BroadcastProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public BroadcastProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * SQLiteDatabase.replace logs an SQL error and returns -1. insertOrReplace below uses the same
     * conflict rule but throws instead. Both return the row id on success.
     */
    public long replace(Broadcast o) {
        ContentValues values = buildContentValuesFromBroadcast(o);
        long ret = mDataBase.replace("Broadcasts",
                null,
                values);
        return ret;
    }
    public long insertOrReplace(Broadcast o) {
        ContentValues values = buildContentValuesFromBroadcast(o);
        long ret = mDataBase.insertWithOnConflict("Broadcasts",
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE);
        return ret;
    }


    /**
     * A null where clause deletes every row; the count of removed rows is returned.
     */
    public int deleteAll() {
        int ret = mDataBase.delete("Broadcasts",
                null,
                null);
        return ret;
    }

    public void deleteById(int id) {
        mDataBase.delete("Broadcasts",
                "_id = ?",
                new String[] { String.valueOf(id) });
    }

    public boolean hasBroadcasts(long expId) {
        // Here cnt aliases the table, not the count. The count is read by column position 0, and
        // the method returns true only when it is above zero.
        Cursor c = mDataBase.rawQuery("select count(*) from Broadcasts as cnt where exposition_id =?",
                new String[] { String.valueOf(expId) });
        boolean has = false;
        if (c.moveToFirst())
        {
            if (c.getInt(0)>0)
                has=true;
        }
        c.close();
        return has;
    }

    public ArrayList<Broadcast> selectByExpositionId(long expositionId)
    {
        // Rows come back by ordering ascending; rows with equal ordering show the highest _id
        // first. No match gives an empty list.
        Cursor c = mDataBase.query("Broadcasts",
                null, // columns
                "exposition_id = ?",  // selection
                new String[] { String.valueOf(expositionId) },  // selection args
                null, // group by
                null, // having
                "ordering ASC,_id DESC");  // sort order

        ArrayList<Broadcast> ret = new ArrayList<Broadcast>();
        if (c.moveToFirst()) {
            do {
                ret.add(buildBroadcastFromCursor(c));
            } while (c.moveToNext());
        }
        c.close();

        return ret;
    }

    public Broadcast selectByPageLink(String link) {
        // String.valueOf(null) yields the text "null", so a null link matches only rows storing
        // that text, never NULL columns. The lowest _id wins when several rows share a link.
        Cursor c = mDataBase.query("Broadcasts",
                null, // columns
                "page_link = ?",  // selection
                new String[] { String.valueOf(link) },  // selection args
                null, // group by
                null, // having
                "_id");  // sort order
        if (!c.moveToFirst())
        {
            c.close();
            return null;
        }
        Broadcast ret = buildBroadcastFromCursor(c);
        c.close();
        return ret;
    }

    public Broadcast selectByInternal(long id) {
        Cursor c = mDataBase.query("Broadcasts",
                null, // columns
                "_id = ?",  // selection
                new String[] { String.valueOf(id) },  // selection args
                null, // group by
                null, // having
                "_id");  // sort order
        // No row with this _id gives null rather than an empty object.
        if (!c.moveToFirst())
        {
            c.close();
            return null;
        }
        Broadcast ret = buildBroadcastFromCursor(c);
        c.close();
        return ret;
    }

    private Broadcast buildBroadcastFromCursor(Cursor c) {
        int id = c.getInt(c.getColumnIndex("_id"));
        long exposition_id = c.getLong(c.getColumnIndex("exposition_id"));
        String name = c.getString(c.getColumnIndex("name"));
        String name_en = c.getString(c.getColumnIndex("name_en"));
        String link = c.getString(c.getColumnIndex("link"));
        String link_en = c.getString(c.getColumnIndex("link_en"));
        long date_start = c.getLong(c.getColumnIndex("dt_start"));
        long date_end = c.getLong(c.getColumnIndex("dt_end"));
        int ordering = c.getInt(c.getColumnIndex("ordering"));
        String page_link = c.getString(c.getColumnIndex("page_link"));

        // The provider's language, not the row, decides which name and link the localized getters
        // return.
        Broadcast o = new Broadcast(mLang,id);
        o.setExpositionId(exposition_id);
        o.setName(name);
        o.setNameEn(name_en);
        o.setLink(link);
        o.setLinkEn(link_en);
        // The long from the cursor is boxed to fit setDateStart(Long). A NULL dt_start reads as 0
        // through getLong.
        o.setDateStart(date_start);
        o.setDateEnd(date_end);
        o.setOrder(ordering);
        o.setPageLink(page_link);
        // activate runs after both names are set, so an empty name_en is filled from name.
        o.activate();

        return o;
    }

    private ContentValues buildContentValuesFromBroadcast(Broadcast o) {
        ContentValues values = new ContentValues();
        // _id is included only when positive. An unsaved Broadcast keeps -1 from Clear and gets a
        // database-assigned id; a known id lets a conflict replace the stored row.
        if (o.getId()>0)
            values.put("_id", o.getId());
        values.put("exposition_id", o.getExpositionId());
        values.put("name", o.getName());
        values.put("name_en", o.getNameEn());
        values.put("link", o.getLink());
        values.put("link_en", o.getLinkEn());
        values.put("dt_start", o.getDateStart());
        values.put("dt_end", o.getDateEnd());
        values.put("ordering", o.getOrder());
        values.put("page_link", o.getPageLink());
        return values;
    }

}
