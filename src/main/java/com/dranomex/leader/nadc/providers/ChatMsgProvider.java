/*
 * Maps ChatMsg objects to and from rows of the SQLite table ChatMsg. It offers replace,
 * insert-or-ignore, delete, per-exposition lookups and read-state tracking.
 * buildContentValuesFromChatMsg and buildChatMsgFromCursor are the only places where column names
 * meet ChatMsg fields. Both must stay in step with the table, including the avatar column named
 * avagar. Each query closes its cursor before returning.
 */
package com.dranomex.leader.nadc.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ChatMsgProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public ChatMsgProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * SQLiteDatabase.replace logs an SQL error and returns -1. insertOrReplace uses the same
     * conflict rule but throws. Both overwrite a conflicting row.
     */
    public long replace(ChatMsg o) {
        ContentValues values = buildContentValuesFromChatMsg(o);
        long ret = mDataBase.replace("ChatMsg",
                null,
                values);
        return ret;
    }
    public long insertOrReplace(ChatMsg o) {
        ContentValues values = buildContentValuesFromChatMsg(o);
        long ret = mDataBase.insertWithOnConflict("ChatMsg",
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE);
        return ret;
    }

    /**
     * CONFLICT_IGNORE keeps an existing conflicting row untouched instead of overwriting it. Use
     * this method when the first stored copy of a message must win.
     */
    public long insert(ChatMsg o) {
        ContentValues values = buildContentValuesFromChatMsg(o);
        long ret = mDataBase.insertWithOnConflict("ChatMsg",
                null,
                values,
                SQLiteDatabase.CONFLICT_IGNORE);
        return ret;
    }


    /**
     * A null where clause deletes every message; the number removed is returned.
     */
    public int deleteAll() {
        int ret = mDataBase.delete("ChatMsg",
                null,
                null);
        return ret;
    }

    public void deleteById(int id) {
        mDataBase.delete("ChatMsg",
                "_id = ?",
                new String[] { String.valueOf(id) });
    }

    public boolean hasChatMsgForExposition(long expId) {
        // Here cnt aliases the table. The count sits in column 0, and the method returns true only
        // when it is above zero.
        Cursor c = mDataBase.rawQuery("select count(*) from ChatMsg as cnt where expoId= ?",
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

    public ArrayList<ChatMsg> selectByExpoId(long expoId) {
        // Returns the exposition's messages with the highest _id first; no match gives an empty
        // list.
        Cursor c = mDataBase.query("ChatMsg",
                null, // columns
                "expoId = ?",  // selection
                new String[] { String.valueOf(expoId) },  // selection args
                null, // group by
                null, // having
                "_id DESC");  // sort order

        ArrayList<ChatMsg> ret = new ArrayList<ChatMsg>();
        if (c.moveToFirst()) {
            do {
                ret.add(buildChatMsgFromCursor(c));
            } while (c.moveToNext());
        }
        c.close();

        return ret;
    }

    /**
     * Marks every message of the exposition as read, whatever its current state, and returns the
     * number of rows updated.
     */
    public int setReadNotifications(Long expo_id) {
        ContentValues values = new ContentValues();
        values.put("read", "1");
        int answer = mDataBase.update("ChatMsg", values, "expoId = ?", new String[]{String.valueOf(expo_id)});
        return answer;
    }

    public int selectUnreadNotificationsCount(Long expo_id){
        // The id is joined into the SQL text. A null expo_id gives "expoId = null", which matches
        // no row and so returns 0. Rows whose read is NULL fail "read != 1" and are not counted.
        Cursor c = mDataBase.rawQuery("select count(*) from ChatMsg as cnt where expoId = "+expo_id+" AND read != 1", null);
        int unread = 0;
        if (c.moveToFirst())
        {
            unread = c.getInt(0);
        }
        c.close();

        return unread;

    }

    /**
     * Covers all expositions, oldest _id first, using the same "not 1" test as
     * selectUnreadNotificationsCount.
     */
    public ArrayList<ChatMsg> selectUnreadNotifications() {
        Cursor c = mDataBase.query("ChatMsg",
                null, // columns
                "read != ?",  // selection
                new String[] { String.valueOf(1) },  // selection args
                null, // group by
                null, // having
                "_id");  // sort order

        ArrayList<ChatMsg> ret = new ArrayList<ChatMsg>();
        if (c.moveToFirst()) {
            do {
                ret.add(buildChatMsgFromCursor(c));
            } while (c.moveToNext());
        }
        c.close();

        return ret;
    }

    public ChatMsg selectByInternal(long id) {
        Cursor c = mDataBase.query("ChatMsg",
                null, // columns
                "_id = ?",  // selection
                new String[] { String.valueOf(id) },  // selection args
                null, // group by
                null, // having
                "_id");  // sort order
        // No row with this _id gives null.
        if (!c.moveToFirst())
        {
            c.close();
            return null;
        }
        ChatMsg ret = buildChatMsgFromCursor(c);
        c.close();
        return ret;
    }

    private ChatMsg buildChatMsgFromCursor(Cursor c) {
        int id = c.getInt(c.getColumnIndex("_id"));
        long expo_id = c.getLong(c.getColumnIndex("expoId"));
        long from_user = c.getLong(c.getColumnIndex("fromUser"));
        long to_user = c.getLong(c.getColumnIndex("toUser"));
        String message = c.getString(c.getColumnIndex("message"));
        long sent = c.getLong(c.getColumnIndex("sent"));
        // Cursor.getLong returns 0 for a NULL read column, so such a row comes back as unread.
        long read = c.getLong(c.getColumnIndex("read"));

        String lastname = c.getString(c.getColumnIndex("lastname"));
        String firstname = c.getString(c.getColumnIndex("firstname"));
        String secondname = c.getString(c.getColumnIndex("secondname"));
        String company = c.getString(c.getColumnIndex("company"));
        String post = c.getString(c.getColumnIndex("post"));
        // The avatar is read from the column named avagar. buildContentValuesFromChatMsg writes
        // that same name, so the two must change together.
        String avatar = c.getString(c.getColumnIndex("avagar"));

        // Clear is not called, but every field is set below from the row, so no Java defaults
        // remain.
        ChatMsg o = new ChatMsg(id);
        o.setExpoId(expo_id);
        o.setFromUser(from_user);
        o.setToUser(to_user);
        o.setMessage(message);
        o.setSent(sent);
        o.setRead(read);

        o.setLastname(lastname);
        o.setFirstname(firstname);
        o.setSecondname(secondname);
        o.setCompany(company);
        o.setPost(post);
        o.setAvatar(avatar);

        return o;
    }

    private ContentValues buildContentValuesFromChatMsg(ChatMsg o) {
        ContentValues values = new ContentValues();
        // _id is sent only when positive. A message reset by Clear (-1) gets an id from the
        // database, while a known id lets replace and insertOrReplace overwrite that row.
        if (o.getId()>0)
            values.put("_id", o.getId());
        values.put("expoId", o.getExpoId());
        values.put("fromUser", o.getFromUser());
        values.put("toUser", o.getToUser());
        values.put("message", o.getMessage());
        values.put("sent", o.getSent());
        values.put("read", o.getRead());

        values.put("lastname", o.getLastname());
        values.put("firstname", o.getFirstname());
        values.put("secondname", o.getSecondname());
        values.put("company", o.getCompany());
        values.put("post", o.getPost());
        values.put("avagar", o.getAvatar());

        return values;

    }

}
