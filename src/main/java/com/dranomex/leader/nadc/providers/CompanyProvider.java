/*
 * Maps Company objects to and from the Companies table. When a single company is loaded by id, it
 * is also marked favorite for each exposition that has an untrashed FavComp entry for it.
 * insertOrReplace and update write the same column set. buildCompanyFromCursor is package-visible
 * so that other providers can build companies from joined rows. The database and language come
 * from the caller, and the language is passed into each Company built here.
 */
package com.dranomex.leader.nadc.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;

/**
 * Provide access to db table {@code Companies}; companies are shared by all expositions, and a
 * company read here is activated so its search string is filled.
 */
public class CompanyProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public CompanyProvider(SQLiteDatabase db, String lang) {
        mDataBase = db;
        mLang = lang;
    }

    /**
     * Every column is written, persons_json included, so a company read, changed and written back
     * keeps its contact persons.
     */
    public long insertOrReplace(Company company) {
        ContentValues values = buildContentValuesFromCompany(company);
        // CONFLICT_REPLACE removes a row with the same _id before inserting. The result is the new
        // row id, or -1 on failure.
        return mDataBase.insertWithOnConflict("Companies", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Unlike insertOrReplace, this never adds a row: it returns 0 when no company has this id.
     */
    public int update(Company company) {
        ContentValues values = buildContentValuesFromCompany(company);
        return mDataBase.update("Companies", values, "_id = ?", new String[]{String.valueOf(company.getId())});
    }

    /**
     * @return The company with this id, or null if there is none
     */
    public Company select(long id) {
        Cursor cursor = mDataBase.query("Companies", null, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        Company company = null;
        if (cursor.moveToFirst()) {
            company = buildCompanyFromCursor(cursor);
            // A new FavCompProvider on the same database and language supplies the entries, which
            // are filtered here by company id. setFavorite is only ever called with true, and
            // trashed entries are skipped. Several entries for one exposition just set the same
            // flag again.
            for (FavComp favComp : new FavCompProvider(mDataBase, mLang).selectAll()) {
                if (favComp.getCompanyId() == id && !favComp.isTrash()) {
                    company.setFavorite(favComp.getExpositionId(), true);
                }
            }
        }
        cursor.close();
        return company;
    }

    public HashSet<Long> selectAllIds() {
        // Only the _id column is fetched, so getLong(0) reads it. A HashSet gives quick membership
        // tests and drops repeats.
        Cursor cursor = mDataBase.query("Companies", new String[]{"_id"}, null, null, null, null, null);
        HashSet<Long> ids = new HashSet<>();
        if (cursor.moveToFirst()) {
            do {
                ids.add(cursor.getLong(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ids;
    }

    /**
     * Reads the Companies columns by name, so ExhibitorProvider uses it on rows that join an
     * exhibitor to c.*; "_id" must be the company's id there.
     */
    Company buildCompanyFromCursor(Cursor cursor) {
        Company company = new Company(mLang, cursor.getLong(cursor.getColumnIndex("_id")));
        company.setNameRu(cursor.getString(cursor.getColumnIndex("name")));
        company.setNameEn(cursor.getString(cursor.getColumnIndex("name_en")));
        company.setShortNameRu(cursor.getString(cursor.getColumnIndex("short_name")));
        company.setShortNameEn(cursor.getString(cursor.getColumnIndex("short_name_en")));
        company.setDescriptionRu(cursor.getString(cursor.getColumnIndex("description")));
        company.setDescriptionEn(cursor.getString(cursor.getColumnIndex("description_en")));
        company.setShortDescRu(cursor.getString(cursor.getColumnIndex("short_desc")));
        company.setShortDescEn(cursor.getString(cursor.getColumnIndex("short_desc_en")));
        company.setImage(cursor.getString(cursor.getColumnIndex("image")));
        company.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
        company.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
        company.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        company.setContactsRu(cursor.getString(cursor.getColumnIndex("contacts")));
        company.setContactsEn(cursor.getString(cursor.getColumnIndex("contacts_en")));
        company.setLinkPres(cursor.getString(cursor.getColumnIndex("link_pres")));
        company.setLinkVideo(cursor.getString(cursor.getColumnIndex("link_video")));
        company.setPersonsJSON(cursor.getString(cursor.getColumnIndex("persons_json")));
        // Runs after every setter, so activate works on the fully loaded company.
        company.activate();
        return company;
    }

    private ContentValues buildContentValuesFromCompany(Company company) {
        ContentValues values = new ContentValues();
        // _id is written explicitly, so the key stays the company's own id rather than one chosen
        // by the table, and replace and update hit the same row.
        values.put("_id", company.getId());
        values.put("name", company.getNameRu());
        values.put("name_en", company.getNameEn());
        values.put("short_name", company.getShortNameRu());
        values.put("short_name_en", company.getShortNameEn());
        values.put("description", company.getDescriptionRu());
        values.put("description_en", company.getDescriptionEn());
        values.put("short_desc", company.getShortDescRu());
        values.put("short_desc_en", company.getShortDescEn());
        values.put("image", company.getImage());
        values.put("logo", company.getLogo());
        values.put("website", company.getWebsite());
        values.put("email", company.getEmail());
        values.put("contacts", company.getContactsRu());
        values.put("contacts_en", company.getContactsEn());
        values.put("link_pres", company.getLinkPres());
        values.put("link_video", company.getLinkVideo());
        values.put("persons_json", company.getPersonsJSON());
        return values;
    }
}
