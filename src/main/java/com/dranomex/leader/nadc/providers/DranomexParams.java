/*
 * Keeps the rows of the Params table as an in-memory name-to-value map. The constructor loads the
 * map, and callers read and change it through getParam and setParam. saveParams writes the whole
 * map back to the table, while update throws away unsaved changes by reloading.
 */
package com.dranomex.leader.nadc.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class DranomexParams {

    private static final String TAG = "DRANOMEX_PARAMS";

    /**
     * Param names offered to callers; nothing in this class refers to them.
     */
    public static final String GET_MSG_LAST_UPDATE = "GET_MSG_LAST_UPDATE";
    public static final String GET_EXPOSITIONS_LAST_UPDATE = "GET_EXPOSITIONS_LAST_UPDATE";
    public static final String DATE_LAST_UPDATE = "DATE_LAST_UPDATE";
    public static final String SERVER_DT = "SERVER_DT";


    private SQLiteDatabase mDataBase;

    private HashMap<String, String> mParams;

    public DranomexParams(SQLiteDatabase mDataBase) {
        this.mDataBase = mDataBase;
        mParams = new HashMap<>();
        loadParams();
    }

    public void update(){
        mParams.clear();
        loadParams();
    }

    public void loadParams(){

        // Rows come in _id order, so if two rows share a name, the later row wins because setParam
        // overwrites the earlier value.
        Cursor cursor = mDataBase.query("Params", null, null, null, null, null, "_id");
        cursor.moveToFirst();
        if(!cursor.isAfterLast()){
            do{
                setParam(cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("value")));
            }while (cursor.moveToNext());

        }
        cursor.close();
    }

    public void saveParams(){
        // Clearing the table first leaves exactly one row per map key and drops any duplicate
        // names the table held.
        mDataBase.delete("Params", null, null);
        for(String key : mParams.keySet()){
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", key);
            contentValues.put("value", mParams.get(key));
            mDataBase.insert("Params", null, contentValues);
        }
    }

    /**
     * The stored value and the default both come back trimmed; a null default gives null.
     */
    public String getParam(String name, String defValue){

        if(mParams.containsKey(name)){

            String rv = mParams.get(name);
            return (rv != null) ? rv.trim() : null;

        }else{
            return (defValue != null) ? defValue.trim() : null;
        }

    }

    public void setParam(String name, String value){
        mParams.put(name, value.trim());
    }

    public int count(){
        return mParams.size();
    }
}
