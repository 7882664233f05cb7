package com.dranomex.leader.nadc.providers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Provide access to db table {@code Profiles}, the queue of collected visitor cards to upload.
 */
public class ProfileProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public ProfileProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    public void delete(long id) {
        mDataBase.delete("Profiles", "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Every queued card, oldest first.
     */
    public ArrayList<Profile> selectAllProfiles() {
        Cursor cursor = mDataBase.query("Profiles", null, null, null, null, null, "_id");
        ArrayList<Profile> list = new ArrayList<>();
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
