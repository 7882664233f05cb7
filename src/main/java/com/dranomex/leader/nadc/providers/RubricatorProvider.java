/*
 * Stores downloaded rubric rows and answers two queries over them. insertOrReplace keys each row
 * by its own id, so a repeated download overwrites rows in place, and deleteAll empties the table.
 * selectByExpositionId builds a RubricatorsContainer grouped by company. selectByCompanyAndExpoId
 * groups one company's rows by category, in an order the caller chooses.
 */
package com.dranomex.leader.nadc.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * Provide access to db table {@code Rubricators}
 */
public class RubricatorProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public RubricatorProvider(SQLiteDatabase db, String lang) {
        mDataBase = db;
        mLang = lang;
    }

    public long insertOrReplace(Rubricator rubricator) {
        ContentValues values = buildContentValuesFromRubricator(rubricator);
        // _id comes from the Rubricator, so a row with that id is replaced rather than doubled.
        return mDataBase.insertWithOnConflict("Rubricators", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int deleteAll() {
        // A null where clause deletes every row; the return value is the number of rows removed.
        return mDataBase.delete("Rubricators", null, null);
    }

    /**
     * Groups the exposition's rubric rows by company id and collects every directory id in use.
     */
    public RubricatorsContainer selectByExpositionId(long expoId) {
        Cursor cursor = mDataBase.query("Rubricators", null, "exposition_id = ?",
                new String[]{String.valueOf(expoId)}, null, null, "_id");
        RubricatorsContainer container = new RubricatorsContainer();
        if (cursor.moveToFirst()) {
            do {
                Rubricator rubricator = buildRubricatorFromCursor(cursor);
                // Each company's list is created on its first row; because rows come ordered by
                // _id, every list keeps that order.
                ArrayList<Rubricator> companyRubricators = container.getRubricators().get(rubricator.getCompanyId());
                if (companyRubricators == null) {
                    companyRubricators = new ArrayList<>();
                    container.getRubricators().put(rubricator.getCompanyId(), companyRubricators);
                }
                companyRubricators.add(rubricator);
                // The set drops duplicates, so a directory id chosen by several companies is held
                // only once.
                container.getRubricatorValues().add(rubricator.getDirectoryId());
            } while (cursor.moveToNext());
        }
        cursor.close();
        return container;
    }

    /**
     * Maps each category (directory_pid) to the directory ids the company chose in it. Categories
     * come first in the order of categoryIds, then any other category the rows name; categories
     * without a value are left out.
     */
    public HashMap<Long, HashSet<Long>> selectByCompanyAndExpoId(long expoId, long companyId, LinkedHashSet<Long> categoryIds) {
        // The returned order comes from LinkedHashMap keeping insertion order, even though the
        // declared return type is HashMap.
        LinkedHashMap<Long, HashSet<Long>> result = new LinkedHashMap<>();
        // Empty sets are put in first so the requested categories take their positions before any
        // row is read.
        for (Long categoryId : categoryIds) {
            result.put(categoryId, new HashSet<Long>());
        }
        Cursor cursor = mDataBase.query("Rubricators", null, "exposition_id = ? AND company_id = ?",
                new String[]{String.valueOf(expoId), String.valueOf(companyId)}, null, null, "_id");
        if (cursor.moveToFirst()) {
            do {
                Rubricator rubricator = buildRubricatorFromCursor(cursor);
                // Example: categoryIds {5, 7} and rows (pid 7, id 70), (pid 9, id 90), (pid 7, id
                // 71) give 5→{}, 7→{70, 71}, 9→{90}; the loop below then drops 5.
                HashSet<Long> values = result.get(rubricator.getDirectoryPid());
                if (values == null) {
                    values = new HashSet<>();
                    result.put(rubricator.getDirectoryPid(), values);
                }
                values.add(rubricator.getDirectoryId());
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Removing through the iterator is required here; removing from the map inside a for-each
        // loop would throw ConcurrentModificationException.
        for (Iterator<HashSet<Long>> it = result.values().iterator(); it.hasNext(); ) {
            if (it.next().isEmpty()) {
                it.remove();
            }
        }
        return result;
    }

    private Rubricator buildRubricatorFromCursor(Cursor cursor) {
        Rubricator rubricator = new Rubricator(cursor.getLong(cursor.getColumnIndex("_id")));
        rubricator.setExpositionId(cursor.getLong(cursor.getColumnIndex("exposition_id")));
        rubricator.setCompanyId(cursor.getLong(cursor.getColumnIndex("company_id")));
        rubricator.setDirectoryId(cursor.getLong(cursor.getColumnIndex("directory_id")));
        rubricator.setDirectoryPid(cursor.getLong(cursor.getColumnIndex("directory_pid")));
        rubricator.setValue(cursor.getString(cursor.getColumnIndex("value")));
        rubricator.setValueEn(cursor.getString(cursor.getColumnIndex("value_en")));
        return rubricator;
    }

    private ContentValues buildContentValuesFromRubricator(Rubricator rubricator) {
        ContentValues values = new ContentValues();
        values.put("_id", rubricator.getId());
        values.put("exposition_id", rubricator.getExpositionId());
        values.put("company_id", rubricator.getCompanyId());
        values.put("directory_id", rubricator.getDirectoryId());
        values.put("directory_pid", rubricator.getDirectoryPid());
        values.put("value", rubricator.getValue());
        values.put("value_en", rubricator.getValueEn());
        return values;
    }
}
