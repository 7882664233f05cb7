/*
 * Stores visitor cards in the Profiles table and reads them back for upload. insert flattens a
 * Profile into ContentValues, adds the provider's language, and returns the new row id.
 * selectAllProfiles rebuilds every row through buildProfileFromCursor. delete removes one row by
 * the _id that insert returned.
 */
package com.dranomex.leader.nadc.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Provide access to db table {@code Profiles}, the queue of collected visitor cards to upload.
 */
public class ProfileProvider {

    /**
     * The database is handed in by the caller; this class never opens or closes it.
     */
    private SQLiteDatabase mDataBase;
    /**
     * Written into the language column of every inserted card; buildProfileFromCursor does not
     * read that column back into the Profile.
     */
    private String mLang;

    public ProfileProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * Queues a card for add_cart. Every column is NOT NULL, so a missing value is stored as "".
     */
    public long insert(Profile profile) {
        ContentValues values = new ContentValues();
        // columns and texts are parallel arrays: texts[i] goes into columns[i], so a new field
        // must be added at the same position in both.
        String[] columns = {"card_key", "datecheck", "firstname", "secondname", "lastname", "email", "mobile_phone", "city",
                "company", "phone", "post", "email_biz", "website", "language"};
        String[] texts = {profile.getCardKey(), profile.getDatecheck(), profile.getFirstName(), profile.getSecondName(),
                profile.getLastName(), profile.getEmail(), profile.getMobilePhone(), profile.getCity(), profile.getCompany(),
                profile.getPhone(), profile.getPost(), profile.getEmailBiz(), profile.getWebsite(), mLang};
        for (int i = 0; i < columns.length; i++) {
            values.put(columns[i], texts[i] == null ? "" : texts[i]);
        }
        // exposition_id is numeric, so it is put outside the loop that turns null into "".
        values.put("exposition_id", profile.getExpositionId());
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return mDataBase.insert("Profiles", null, values);
    }

    public void delete(long id) {
        // Deleting an id that has no row changes nothing.
        mDataBase.delete("Profiles", "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Every queued card, oldest first.
     */
    public ArrayList<Profile> selectAllProfiles() {
        // Null columns fetch every column, which buildProfileFromCursor needs so it can find each
        // one by name.
        Cursor cursor = mDataBase.query("Profiles", null, null, null, null, null, "_id");
        ArrayList<Profile> list = new ArrayList<>();
        // moveToFirst is false on an empty table, so an empty list comes back; the cursor is
        // closed in both cases.
        if (cursor.moveToFirst()) {
            do {
                list.add(buildProfileFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    private Profile buildProfileFromCursor(Cursor cursor) {
        Profile profile = new Profile();
        // Columns are looked up by name, so the column order of the table does not matter.
        profile.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        profile.setCardKey(cursor.getString(cursor.getColumnIndex("card_key")));
        profile.setDatecheck(cursor.getString(cursor.getColumnIndex("datecheck")));
        profile.setFirstName(cursor.getString(cursor.getColumnIndex("firstname")));
        profile.setSecondName(cursor.getString(cursor.getColumnIndex("secondname")));
        profile.setLastName(cursor.getString(cursor.getColumnIndex("lastname")));
        profile.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        profile.setExpositionId(cursor.getInt(cursor.getColumnIndex("exposition_id")));
        profile.setMobilePhone(cursor.getString(cursor.getColumnIndex("mobile_phone")));
        profile.setCity(cursor.getString(cursor.getColumnIndex("city")));
        profile.setCompany(cursor.getString(cursor.getColumnIndex("company")));
        profile.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        profile.setPost(cursor.getString(cursor.getColumnIndex("post")));
        profile.setEmailBiz(cursor.getString(cursor.getColumnIndex("email_biz")));
        profile.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
        return profile;
    }
}
