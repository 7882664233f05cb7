/*
 * Keeps at most one database helper per process, bound to one application context and one user
 * GUID. getInstance rebuilds the instance when either of these changes, closing the old helper
 * first. getDb opens the database through the helper on demand.
 */
package com.dranomex.leader.nadc.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.nadc.helpers.DranomexDatabaseOpenHelper;

/**
 * Access to the signed-in user's database: one database file per user GUID. Asking for another
 * GUID closes the current database and switches to that user's one.
 */
public class DatabaseManager {

    private static DatabaseManager sInstance;

    private final Context mContext;
    private final String mUserGuid;
    private final DranomexDatabaseOpenHelper mOpenHelper;

    private DatabaseManager(Context context, String userGuid) {
        mContext = context;
        mUserGuid = userGuid;
        mOpenHelper = new DranomexDatabaseOpenHelper(context, userGuid);
    }

    public static synchronized DatabaseManager getInstance(Context context, String userGuid) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext || !sInstance.mUserGuid.equals(userGuid)) {
            if (sInstance != null) {
                // Closing before replacing means the previous user's database is not left open
                // once another user's instance takes over.
                sInstance.closeDb();
            }
            sInstance = new DatabaseManager(appContext, userGuid);
        }
        return sInstance;
    }

    /**
     * Opens the database on first use, and again after closeDb.
     */
    public SQLiteDatabase getDb() {
        // getWritableDatabase returns the already open database when there is one, so repeated
        // calls do not reopen it.
        return mOpenHelper.getWritableDatabase();
    }

    public void closeDb() {
        mOpenHelper.close();
    }
}
