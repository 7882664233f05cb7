/*
 * Saves News rows keyed by their own ids and reads them back filtered by exposition and by the
 * language given to the constructor. LANG_CONDITION is pasted into each query, and its two
 * placeholders are always bound to mLang and "" in that order. buildNewsFromCursor and
 * buildContentValuesFromNews map the same eight columns in both directions.
 */
package com.dranomex.leader.nadc.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Provide access to db table {@code News}
 */
public class NewsProvider {

    /** News in the interface language or in none; takes mLang and "" as its two values. */
    private static final String LANG_CONDITION = "(lang = ? OR lang = ? OR lang IS NULL)";

    private SQLiteDatabase mDataBase;
    private String mLang;

    public NewsProvider(SQLiteDatabase db, String lang) {
        mDataBase = db;
        mLang = lang;
    }

    /**
     * An existing row with the same _id is replaced, so saving a downloaded entry again updates
     * it.
     */
    public long insertOrReplace(News news) {
        ContentValues values = buildContentValuesFromNews(news);
        return mDataBase.insertWithOnConflict("News", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Clears the news of every exposition, not just one.
     */
    public int deleteAll() {
        return mDataBase.delete("News", null, null);
    }

    public boolean hasNewsForExposition(long expoId) {
        // Binding order matches the placeholders: exposition id, then mLang and "" for
        // LANG_CONDITION.
        Cursor cursor = mDataBase.rawQuery("select count(*) from News as cnt where exposition_id = ? AND " + LANG_CONDITION, new String[]{String.valueOf(expoId), mLang, ""});
        boolean result = cursor.moveToFirst() && cursor.getInt(0) > 0;
        cursor.close();
        return result;
    }

    /**
     * News of the exposition, newest first. A non-empty search text keeps only entries whose title
     * or text contains it; LIKE ignores case for ASCII letters only.
     */
    public ArrayList<News> selectByExpositionId(Long expoId, String searchText) {
        Cursor cursor;
        if (!TextUtils.isEmpty(searchText)) {
            // searchText is not escaped, so % and _ typed by the user act as wildcards; "a_c"
            // matches "abc".
            String pattern = "%" + searchText + "%";
            cursor = mDataBase.query("News", null, "exposition_id = ? AND " + LANG_CONDITION + " AND (title like ? OR fulltext like ?)",
                    new String[]{String.valueOf(expoId), mLang, "", pattern, pattern}, null, null, "publish_up DESC");
        } else {
            // An empty or null search text applies only the exposition and language filters.
            cursor = mDataBase.query("News", null, "exposition_id = ? AND " + LANG_CONDITION,
                    new String[]{String.valueOf(expoId), mLang, ""}, null, null, "publish_up DESC");
        }
        ArrayList<News> result = new ArrayList<>();
        // No matches give an empty list, never null.
        if (cursor.moveToFirst()) {
            do {
                result.add(buildNewsFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    private News buildNewsFromCursor(Cursor cursor) {
        News news = new News();
        news.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        news.setExpositionId(cursor.getLong(cursor.getColumnIndex("exposition_id")));
        news.setPublishUp(cursor.getLong(cursor.getColumnIndex("publish_up")));
        news.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        news.setFulltext(cursor.getString(cursor.getColumnIndex("fulltext")));
        news.setImage(cursor.getString(cursor.getColumnIndex("image")));
        news.setIsOrgNews(cursor.getInt(cursor.getColumnIndex("isorgnews")));
        news.setLang(cursor.getString(cursor.getColumnIndex("lang")));
        return news;
    }

    private ContentValues buildContentValuesFromNews(News news) {
        ContentValues values = new ContentValues();
        values.put("_id", news.getId());
        values.put("exposition_id", news.getExpositionId());
        values.put("publish_up", news.getPublishUp());
        values.put("title", news.getTitle());
        values.put("fulltext", news.getFulltext());
        values.put("image", news.getImage());
        values.put("isorgnews", news.getIsOrgNews());
        values.put("lang", news.getLang());
        return values;
    }
}
