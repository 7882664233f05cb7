/*
 * Builds the list of meet cards for one exposition with raw SQL that joins ManagerMeets to
 * CodeUserProfiles. It returns lightweight MeetCard objects that carry only the fields a card
 * needs. It also offers a quick count check, so callers can test for meets without loading them.
 * Both queries skip trashed meets.
 */
package com.dranomex.leader.nadc.providers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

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
        // Counts only rows with trash 0, so an exposition whose meets are all deleted reports
        // false.
        Cursor cursor = mDataBase.rawQuery("select count(*) from ManagerMeets where exposition_id = ? and trash = ?",
                new String[]{String.valueOf(expoId), "0"});
        boolean res = false;
        if (cursor.moveToFirst()) {
            res = cursor.getInt(0) > 0;
        }
        cursor.close();
        return res;
    }

    /**
     * The exposition's meets that are not deleted, newest first, with the visitor of the badge
     * once its profile has been fetched.
     */
    public ArrayList<MeetCard> selectByExpoId(long expoId) {
        // The left join keeps meets whose badge has no profile yet; their three C columns are then
        // null. The join needs both the code and the exposition to match. A meet appears once for
        // each matching profile row.
        Cursor cursor = mDataBase.rawQuery("select M._id, M.date, M.meet_num, C.full_name, C.post, C.company from ManagerMeets as M"
                + " left join CodeUserProfiles as C on C.code = M.cart_guid and C.expo_id = M.exposition_id"
                + " where M.exposition_id = ? and M.trash = ? order by M.date desc", new String[]{String.valueOf(expoId), "0"});
        ArrayList<MeetCard> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                MeetCard meetCard = new MeetCard();
                // Column numbers follow the select list (0 is M._id, 5 is C.company). Only these
                // six values are set; all other ManagerMeet fields keep their defaults.
                meetCard.setInternalId(cursor.getLong(0));
                meetCard.setDate(cursor.getLong(1));
                meetCard.setMeetNum(cursor.getString(2));
                meetCard.mVisitorFullName = cursor.getString(3);
                meetCard.mVisitorPost = cursor.getString(4);
                meetCard.mVisitorCompany = cursor.getString(5);
                list.add(meetCard);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }
}
