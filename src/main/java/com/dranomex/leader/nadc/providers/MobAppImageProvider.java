/*
 * Stores and reads MobAppImage rows in MobAppImages using ids that come with the objects rather
 * than ones generated by SQLite. insertOrReplace both adds and refreshes a row. select orders
 * every list by order_id, then _id, and buildMobAppImageFromCursor turns each row back into an
 * object.
 */
package com.dranomex.leader.nadc.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Provide access to db table {@code MobAppImages}
 */
public class MobAppImageProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public MobAppImageProvider(SQLiteDatabase db, String lang) {
        mDataBase = db;
        mLang = lang;
    }

    /**
     * Because _id comes from the object, a row with the same id is replaced rather than
     * duplicated. Returns the row id, or -1 on failure.
     */
    public long insertOrReplace(MobAppImage image) {
        ContentValues values = buildContentValuesFromMobAppImage(image);
        return mDataBase.insertWithOnConflict("MobAppImages", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteById(long id) {
        mDataBase.delete("MobAppImages", "_id = ?", new String[]{String.valueOf(id)});
    }

    public boolean hasImages(long expoId, long typeId) {
        Cursor cursor = mDataBase.rawQuery("select count(*) from MobAppImages as cnt where exposition_id = ? AND type_id = ?",
                new String[]{String.valueOf(expoId), String.valueOf(typeId)});
        // count(*) always yields one row, so moveToFirst fails only on an empty cursor and the
        // result is then false.
        boolean result = cursor.moveToFirst() && cursor.getInt(0) > 0;
        cursor.close();
        return result;
    }

    public ArrayList<MobAppImage> selectAll() {
        return select(null, null);
    }

    /**
     * Images of one type for the exposition, in their order_id order.
     */
    public ArrayList<MobAppImage> selectByExpositionId(long expoId, long typeId) {
        return select("exposition_id = ? AND type_id = ?", new String[]{String.valueOf(expoId), String.valueOf(typeId)});
    }

    private ArrayList<MobAppImage> select(String selection, String[] selectionArgs) {
        // _id breaks ties: rows (order 1, id 9), (order 1, id 4) and (order 0, id 12) come out as
        // 12, 4, 9.
        Cursor cursor = mDataBase.query("MobAppImages", null, selection, selectionArgs, null, null, "order_id, _id");
        ArrayList<MobAppImage> images = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                images.add(buildMobAppImageFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return images;
    }

    private MobAppImage buildMobAppImageFromCursor(Cursor cursor) {
        // The id goes into the constructor because MobAppImage has no setter for it.
        MobAppImage image = new MobAppImage(cursor.getLong(cursor.getColumnIndex("_id")));
        image.setExpositionId(cursor.getLong(cursor.getColumnIndex("exposition_id")));
        image.setTypeId(cursor.getInt(cursor.getColumnIndex("type_id")));
        image.setOrderId(cursor.getInt(cursor.getColumnIndex("order_id")));
        image.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        image.setTitleEn(cursor.getString(cursor.getColumnIndex("title_en")));
        image.setImage(cursor.getString(cursor.getColumnIndex("image")));
        image.setImageEn(cursor.getString(cursor.getColumnIndex("image_en")));
        return image;
    }

    private ContentValues buildContentValuesFromMobAppImage(MobAppImage image) {
        ContentValues values = new ContentValues();
        // Unlike the meet providers, the key is written explicitly so the row keeps the object's
        // id.
        values.put("_id", image.getId());
        values.put("exposition_id", image.getExpositionId());
        values.put("type_id", image.getTypeId());
        values.put("order_id", image.getOrderId());
        values.put("title", image.getTitle());
        values.put("title_en", image.getTitleEn());
        values.put("image", image.getImage());
        values.put("image_en", image.getImageEn());
        return values;
    }
}
