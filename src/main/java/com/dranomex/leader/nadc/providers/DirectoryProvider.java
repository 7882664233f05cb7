/*
 * Writes dictionary entries and reads them back in three ways: one by id, a category by alias, or
 * a whole subtree flattened into display order. The subtree read loads the entire table once and
 * groups rows by parent_id in a map. It then walks that map recursively from the requested parent,
 * so sibling order comes from the SQL ORDER BY. Each Directory built here carries both titles and
 * the provider's language.
 */
package com.dranomex.leader.nadc.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Provide access to db table {@code Directories}; entries are built in the provider's language.
 */
public class DirectoryProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public DirectoryProvider(SQLiteDatabase db, String lang) {
        mDataBase = db;
        mLang = lang;
    }

    public long insertOrReplace(Directory directory) {
        ContentValues values = buildContentValuesFromDirectory(directory);
        // Replaces any row with the same _id, so loading a dictionary again overwrites entries
        // instead of adding duplicates.
        return mDataBase.insertWithOnConflict("Directories", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * @return The entry with this id, or null if there is none
     */
    public Directory select(long id) {
        Cursor cursor = mDataBase.query("Directories", null, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        Directory directory = null;
        if (cursor.moveToFirst()) {
            directory = buildDirectoryFromCursor(cursor);
        }
        cursor.close();
        return directory;
    }

    /**
     * The category with this alias (for example "country"), or null if there is none.
     */
    public Directory selectCaregory(String alias) {
        // Ordered by _id, so if several rows share the alias, the one with the lowest id is
        // returned.
        Cursor cursor = mDataBase.query("Directories", null, "alias = ?", new String[]{alias}, null, null, "_id");
        Directory directory = null;
        if (cursor.moveToFirst()) {
            directory = buildDirectoryFromCursor(cursor);
        }
        cursor.close();
        return directory;
    }

    public ArrayList<Directory> selectAllFromCategory(long parentId, String orderBy) {
        // With no filter, every entry below the category is returned.
        return selectAllFromCategory(parentId, orderBy, null);
    }

    /**
     * Every entry below the category, depth first, each followed by its own children and ordered by
     * the column orderBy among its siblings; the direct children get level 0, theirs level 1, ....
     * With values, only entries whose id is in it are kept, with the entries above them.
     */
    public ArrayList<Directory> selectAllFromCategory(long parentId, String orderBy, HashSet<Long> values) {
        // orderBy goes straight into the SQL ORDER BY; null leaves the row order to SQLite. Every
        // row is read because the subtree may be of any depth.
        Cursor cursor = mDataBase.query("Directories", null, null, null, null, null, orderBy);
        HashMap<Long, ArrayList<Directory>> children = new HashMap<>();
        if (cursor.moveToFirst()) {
            do {
                Directory directory = buildDirectoryFromCursor(cursor);
                ArrayList<Directory> siblings = children.get(directory.getParentId());
                if (siblings == null) {
                    siblings = new ArrayList<>();
                    children.put(directory.getParentId(), siblings);
                }
                siblings.add(directory);
            } while (cursor.moveToNext());
        }
        cursor.close();
        ArrayList<Directory> result = new ArrayList<>();
        // A parentId with no children gives an empty list.
        addChildren(children, parentId, 0, values, result);
        return result;
    }

    private void addChildren(HashMap<Long, ArrayList<Directory>> children, long parentId, int level,
                             HashSet<Long> values, ArrayList<Directory> result) {
        ArrayList<Directory> siblings = children.get(parentId);
        if (siblings == null) {
            return;
        }
        for (Directory directory : siblings) {
            ArrayList<Directory> below = new ArrayList<>();
            // Children are collected first, so whether this entry is kept can depend on whether
            // any of its descendants survived the filter.
            addChildren(children, directory.getId(), level + 1, values, below);
            // Example: with values {C}, where A has child B and B has child C, the result keeps A
            // at level 0, B at level 1 and C at level 2. A sibling D of A with no match below it
            // is dropped.
            if (values == null || values.contains(directory.getId()) || !below.isEmpty()) {
                // Each selectAllFromCategory call builds new objects from the cursor, so levels
                // set here never carry over between queries.
                directory.setLevel(level);
                result.add(directory);
                result.addAll(below);
            }
        }
    }

    private Directory buildDirectoryFromCursor(Cursor cursor) {
        // The title is passed as null, and then both columns are set explicitly, because the
        // constructor stores a single title in the provider's language only.
        Directory directory = new Directory(mLang,
                cursor.getLong(cursor.getColumnIndex("_id")),
                cursor.getLong(cursor.getColumnIndex("parent_id")),
                cursor.getString(cursor.getColumnIndex("alias")),
                null);
        directory.setTitle(cursor.getString(cursor.getColumnIndex("title")), "RU");
        directory.setTitle(cursor.getString(cursor.getColumnIndex("title_en")), "EN");
        return directory;
    }

    private ContentValues buildContentValuesFromDirectory(Directory directory) {
        ContentValues values = new ContentValues();
        values.put("_id", directory.getId());
        values.put("parent_id", directory.getParentId());
        values.put("alias", directory.getAlias());
        values.put("title", directory.getTitleRu());
        values.put("title_en", directory.getTitleEn());
        return values;
    }
}
