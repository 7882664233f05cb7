/*
 * Reads and writes speakers in the Speakers table of a caller-supplied SQLiteDatabase. Writes turn
 * a Speaker into ContentValues, including its id and a lowercase search text, and replace any
 * conflicting row. Reads convert each row back through one cursor helper. The count,
 * single-speaker and expo listing queries also require published = 1. The language given at
 * construction only chooses which name column sorts the expo listing, and every query closes its
 * cursor before returning.
 */
package com.dranomex.leader.nadc.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SpeakerProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public SpeakerProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * With CONFLICT_REPLACE, a row that clashes on a unique or primary key is deleted and this one
     * is inserted; returns the row ID, or -1 on failure.
     */
    public long insertOrReplace(Speaker speaker){
        ContentValues contentValues = buildContentValuesFromSpeaker(speaker);
        return mDataBase.insertWithOnConflict("Speakers", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Same REPLACE conflict handling through the replace helper; returns the row ID, or -1 on
     * error.
     */
    public long replace(Speaker speaker){
        ContentValues contentValues = buildContentValuesFromSpeaker(speaker);
        return mDataBase.replace("Speakers", null, contentValues);
    }

    public int deleteAll() {
        return mDataBase.delete("Speakers", null, null);
    }

    /**
     * Counts only published speakers of the exposition. The count query returns a single row, so
     * the result is true only when that count is above 0.
     */
    public boolean hasSpeakers(long expId) {
        Cursor cursor = mDataBase.rawQuery("select count(*) from Speakers as cnt where exposition_id= ?  AND published= ? ", new String[]{String.valueOf(expId), String.valueOf(1)});
        boolean result = false;
        if (cursor.moveToFirst()) {
            if (cursor.getInt(0) > 0)
                result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Returns null when the speaker is missing or not published, since both conditions are in the
     * where clause.
     */
    public Speaker selectBySpeakerId(long speakerId) {
        Cursor cursor = mDataBase.query("Speakers", null, "id = ? AND published= ? ", new String[]{String.valueOf(speakerId), String.valueOf(1)}, null, null, "id ASC");
        Speaker result = null;
        if (cursor.moveToFirst()) {
            result = buildSpeakerFromCursor(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * Ignores the published flag; any row with this user id makes the result true.
     */
    public boolean isUserSpeaker(long userId) {
        Cursor cursor = mDataBase.query("Speakers", null, "user_id = ?", new String[]{String.valueOf(userId)}, null, null, "id ASC");
        boolean result = false;
        if (cursor.moveToFirst()) {
            int count = cursor.getCount();
            result = (count > 0);
        }
        cursor.close();
        return result;
    }

    /**
     * Both filters always include typeId and categoryId, so a speaker must match the exposition,
     * type and category and also be published. Results sort by order_id, then by the name column
     * for the provider's language.
     */
    public ArrayList<Speaker> selectAllByExpoId(long expId, String searchText, Integer typeId, Integer categoryId) {
        String orderBy;
        if (mLang.equalsIgnoreCase("en"))
            orderBy = "order_id ASC, name_en ASC";
        else
            orderBy = "order_id ASC, name ASC";
        Cursor cursor;
        // A search text adds a LIKE on search_text, with the term lowercased and wrapped in %; for
        // example, "Ivan" becomes "%ivan%", which matches the lowercase text stored by
        // getSearchString. A null or empty search text skips this condition.
        if (!TextUtils.isEmpty(searchText)) {
            //with search
            cursor = mDataBase.query("Speakers", null,
                    "exposition_id = ?  AND published= ?  AND type_id= ?  AND category_id= ?  AND search_text like ?",
                    new String[]{String.valueOf(expId), "1", String.valueOf(typeId), String.valueOf(categoryId), "%" + searchText.toLowerCase() + "%"}, null, null, orderBy);
        }
        else {
            //with no search
            cursor = mDataBase.query("Speakers", null,
                    "exposition_id = ? AND published= ?  AND type_id= ?  AND category_id= ? ",
                    new String[]{String.valueOf(expId), "1", String.valueOf(typeId), String.valueOf(categoryId)}, null, null, orderBy);
        }
        ArrayList<Speaker> result = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                Speaker currSpeaker = buildSpeakerFromCursor(cursor);
                result.add(currSpeaker);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Reads every row, published or not, keyed by speaker id. A repeated id keeps the last row
     * read, and the HashMap does not keep the order_id, name order of the query.
     */
    public HashMap<Integer, Speaker> selectAllMap() {
        Cursor cursor = mDataBase.query("Speakers", null, null, null, null, null, "order_id, name");
        HashMap<Integer, Speaker> result = new HashMap<>();
        if (cursor.moveToFirst()) {
            do {
                Speaker currSpeaker = buildSpeakerFromCursor(cursor);
                result.put(currSpeaker.getId(), currSpeaker);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }


    /**
     * Columns are read by name, so they need the full-row projection each query uses; published
     * becomes true only for the stored value 1.
     */
    private Speaker buildSpeakerFromCursor(Cursor cursor){
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        int expositionId = cursor.getInt(cursor.getColumnIndex("exposition_id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String nameEn = cursor.getString(cursor.getColumnIndex("name_en"));
        String desc = cursor.getString(cursor.getColumnIndex("description"));
        String descEn = cursor.getString(cursor.getColumnIndex("description_en"));
        String image = cursor.getString(cursor.getColumnIndex("image"));
        int orderId = cursor.getInt(cursor.getColumnIndex("order_id"));
        int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
        boolean published = cursor.getInt(cursor.getColumnIndex("published")) == 1;
        int typeId = cursor.getInt(cursor.getColumnIndex("type_id"));
        int categoryId = cursor.getInt(cursor.getColumnIndex("category_id"));

        Speaker speaker = new Speaker();
        speaker.setId(id);
        speaker.setExpositionId(expositionId);
        speaker.setName(name);
        speaker.setNameEn(nameEn);
        speaker.setDescription(desc);
        speaker.setDescriptionEn(descEn);
        speaker.setImage(image);
        speaker.setOrderId(orderId);
        speaker.setUserId(userId);
        speaker.setPublished(published);
        speaker.setTypeId(typeId);
        speaker.setCategoryId(categoryId);

        return speaker;
    }

    /**
     * Calling getSearchString here builds the speaker's search text if it is empty, so every write
     * stores a search_text for selectAllByExpoId to match against.
     */
    private ContentValues buildContentValuesFromSpeaker(Speaker speaker){
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", speaker.getId());
        contentValues.put("exposition_id", speaker.getExpositionId());
        contentValues.put("name", speaker.getName());
        contentValues.put("name_en", speaker.getNameEn());
        contentValues.put("description", speaker.getDescription());
        contentValues.put("description_en", speaker.getDescriptionEn());
        contentValues.put("image", speaker.getImage());
        contentValues.put("order_id", speaker.getOrderId());
        contentValues.put("search_text", speaker.getSearchString());
        contentValues.put("user_id", speaker.getUserId());
        contentValues.put("published", speaker.isPublished());
        contentValues.put("category_id", speaker.getCategoryId());
        contentValues.put("type_id", speaker.getTypeId());
        return contentValues;
    }


}
