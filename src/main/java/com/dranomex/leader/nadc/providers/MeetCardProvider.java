package com.dranomex.leader.nadc.providers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reads the meet cards (ManagerMeets rows, see DatabaseContract.MeetCards) of an exposition.
 */
public class MeetCardProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public MeetCardProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * Counts the exposition's meets that are not trashed.
     */
    public boolean hasMeetsForExposition(long expoId) {
        Cursor cursor = mDataBase.rawQuery("select count(*) from ManagerMeets where exposition_id = ? and trash = ?",
                new String[]{String.valueOf(expoId), "0"});
        boolean res = false;
        if (cursor.moveToFirst()) {
            res = cursor.getInt(0) > 0;
        }
        cursor.close();
        return res;
    }
}
