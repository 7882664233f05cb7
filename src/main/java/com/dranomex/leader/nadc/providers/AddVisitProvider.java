/*
 * A queue over the AddVisits table: insert stores an AddVisit, selectAll returns every row as
 * AddVisit objects in _id order, and deleteById removes one row. Reading and writing map the same
 * columns, except standId, which is written but never read back.
 */
package com.dranomex.leader.nadc.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Provide access to db table {@code AddVisits}, the queue of stand visits to upload.
 */
public class AddVisitProvider {

    private SQLiteDatabase mDataBase;

    public AddVisitProvider(SQLiteDatabase dataBase) {
        mDataBase = dataBase;
    }

    /**
     * Queues a visit for add_vizit; the stand is always 0.
     */
    public long insert(AddVisit addVisit) {
        // The AddVisit id is not written, so the table assigns the row key. The returned value is
        // that new key, or -1.
        ContentValues values = new ContentValues();
        values.put("cardkey", addVisit.getCardKey());
        values.put("datecheck", addVisit.getDateCheck());
        values.put("expoId", addVisit.getExpositionId());
        values.put("compId", addVisit.getCompId());
        values.put("standId", 0);
        values.put("items", addVisit.getItems());
        return mDataBase.insert("AddVisits", null, values);
    }

    public void deleteById(long id) {
        // Keyed by _id, the same value that buildAddVisitFromCursor stores with setId.
        mDataBase.delete("AddVisits", "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Every queued visit, oldest first.
     */
    public ArrayList<AddVisit> selectAll() {
        Cursor cursor = mDataBase.query("AddVisits", null, null, null, null, null, "_id");
        ArrayList<AddVisit> list = new ArrayList<>();
        // An empty table yields an empty list.
        if (cursor.moveToFirst()) {
            do {
                list.add(buildAddVisitFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Each column is looked up by name, so the column order in the table does not matter. standId
     * is left out because AddVisit has no field for it.
     */
    private AddVisit buildAddVisitFromCursor(Cursor cursor) {
        AddVisit addVisit = new AddVisit();
        addVisit.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        addVisit.setCardKey(cursor.getString(cursor.getColumnIndex("cardkey")));
        addVisit.setDateCheck(cursor.getString(cursor.getColumnIndex("datecheck")));
        addVisit.setExpositionId(cursor.getLong(cursor.getColumnIndex("expoId")));
        addVisit.setCompId(cursor.getLong(cursor.getColumnIndex("compId")));
        addVisit.setItems(cursor.getString(cursor.getColumnIndex("items")));
        return addVisit;
    }
}
