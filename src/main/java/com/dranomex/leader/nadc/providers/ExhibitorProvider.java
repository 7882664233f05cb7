/*
 * Reads and writes exhibitor rows in SQLite and builds Exhibitor objects from them. Every read
 * goes through buildExhibitorFromCursor, which calls Exhibitor.activate, so returned exhibitors
 * already know their map ids. The list queries share selectWithCompanies: it loads the
 * exposition's favourite company ids once, runs one join over Exhibitors and Companies, and lets
 * CompanyProvider build each Company from the same cursor row. selectByExpoId then adds rubric
 * values on top. select and selectExhibitorsWithSchemePos leave the company null.
 */
package com.dranomex.leader.nadc.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Provide access to db table {@code Exhibitors}; list queries join each exhibitor to its row in
 * Companies and mark the company favourite when FavCompanies holds it for the exposition.
 */
public class ExhibitorProvider {

    private SQLiteDatabase mDataBase;
    /**
     * Language code. "RU" in any case picks the Russian name column for sorting and any other
     * value picks the English one; it is also passed on to the company and favourite providers.
     */
    private String mLang;

    /**
     * The exhibitor's _id is read under an alias, so it does not clash with the company _id of a
     * join.
     */
    private static final String[] EXHIBITOR_COLUMNS = {"_id AS exhibitor_id", "exposition_id", "company_id",
            "space_number", "scheme_pos", "order_level"};

    public ExhibitorProvider(SQLiteDatabase db, String lang) {
        mDataBase = db;
        mLang = lang;
    }

    /**
     * A company appears once per exposition, so this replaces the row of the same pair.
     */
    public long insertOrReplace(Exhibitor exhibitor) {
        ContentValues values = buildContentValuesFromExhibitor(exhibitor);
        // Returns the new row id, or -1 if the insert fails.
        return mDataBase.insertWithOnConflict("Exhibitors", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int deleteAll() {
        return mDataBase.delete("Exhibitors", null, null);
    }

    public void deleteByExpoId(long expoId) {
        mDataBase.delete("Exhibitors", "exposition_id = ?", new String[]{String.valueOf(expoId)});
    }

    public boolean hasExhibitors(long expoId) {
        // The count comes back as the single column 0; a missing row and a count of 0 both give
        // false.
        Cursor cursor = mDataBase.rawQuery("select count(*) from Exhibitors as cnt where exposition_id = ?", new String[]{String.valueOf(expoId)});
        boolean result = cursor.moveToFirst() && cursor.getInt(0) > 0;
        cursor.close();
        return result;
    }

    public boolean hasSchemePos(long expoId) {
        // scheme_pos <> '' also rejects NULL, since a comparison with NULL is never true in SQL,
        // so only rows with some stand text count.
        Cursor cursor = mDataBase.rawQuery("select count(*) from Exhibitors as cnt where exposition_id = ? AND scheme_pos <> ?", new String[]{String.valueOf(expoId), ""});
        boolean result = cursor.moveToFirst() && cursor.getInt(0) > 0;
        cursor.close();
        return result;
    }

    /**
     * @return The exhibitor of this company at this exposition, without its company, or null
     */
    public Exhibitor select(long expoId, long companyId) {
        // Reads only the exhibitor columns; if several rows match, the first one is taken.
        Cursor cursor = mDataBase.query("Exhibitors", EXHIBITOR_COLUMNS, "exposition_id = ? AND company_id = ?",
                new String[]{String.valueOf(expoId), String.valueOf(companyId)}, null, null, null);
        Exhibitor exhibitor = null;
        if (cursor.moveToFirst()) {
            exhibitor = buildExhibitorFromCursor(cursor);
        }
        cursor.close();
        return exhibitor;
    }

    /**
     * Exhibitors that have a stand drawn on a map, without their companies.
     */
    public ArrayList<Exhibitor> selectExhibitorsWithSchemePos(Long expoId) {
        // Uses the same empty/NULL rule as hasSchemePos, and the rows come back ordered by their
        // row _id.
        Cursor cursor = mDataBase.query("Exhibitors", EXHIBITOR_COLUMNS, "exposition_id = ? AND scheme_pos <> ?",
                new String[]{String.valueOf(expoId), ""}, null, null, "_id");
        ArrayList<Exhibitor> exhibitors = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                exhibitors.add(buildExhibitorFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return exhibitors;
    }

    /**
     * Every exhibitor of the exposition with its company; each gets the rubric values its company
     * has in rubricators (keyed by company id, as RubricatorsContainer.getRubricators holds them).
     */
    public ArrayList<Exhibitor> selectByExpoId(long expoId, HashMap<Long, ArrayList<Rubricator>> rubricators) {
        ArrayList<Exhibitor> exhibitors = selectWithCompanies(expoId, false);
        for (Exhibitor exhibitor : exhibitors) {
            // Looked up by company id, not exhibitor id; a company with no entry keeps an empty
            // rubric map.
            ArrayList<Rubricator> companyRubricators = rubricators.get(exhibitor.getCompanyId());
            if (companyRubricators == null) {
                continue;
            }
            for (Rubricator rubricator : companyRubricators) {
                // Groups the company's rows by directory_pid. Example: rows (pid 3, id 30), (pid
                // 3, id 31) and (pid 4, id 40) give {3: {30, 31}, 4: {40}}. A repeated pair is
                // stored once because the values are a set.
                HashSet<Long> values = exhibitor.getRubricators().get(rubricator.getDirectoryPid());
                if (values == null) {
                    values = new HashSet<>();
                    exhibitor.getRubricators().put(rubricator.getDirectoryPid(), values);
                }
                values.add(rubricator.getDirectoryId());
            }
        }
        return exhibitors;
    }

    /**
     * Only the exhibitors whose company is a favourite at this exposition.
     */
    public ArrayList<Exhibitor> selectFavoritesByExpoId(long expoId) {
        // Uses the same join and order as selectByExpoId, but rubric values are not added here.
        return selectWithCompanies(expoId, true);
    }

    /**
     * Exhibitors without a Companies row are left out. Order: order_level from high to low, then
     * the company name in the provider's language.
     */
    private ArrayList<Exhibitor> selectWithCompanies(long expoId, boolean favoritesOnly) {
        HashSet<Long> favoriteCompanyIds = new HashSet<>();
        // Favourites are read once into a set, so the per-row check below is a lookup rather than
        // a query.
        for (FavComp favComp : new FavCompProvider(mDataBase, mLang).selectByExpoId(expoId)) {
            favoriteCompanyIds.add(favComp.getCompanyId());
        }
        CompanyProvider companyProvider = new CompanyProvider(mDataBase, mLang);
        String nameColumn = mLang.equalsIgnoreCase("RU") ? "c.name" : "c.name_en";
        // The exhibitor columns carry the names that buildExhibitorFromCursor reads, with e._id
        // under its alias. That lets the same cursor row also serve CompanyProvider through c.*.
        Cursor cursor = mDataBase.rawQuery("SELECT e._id AS exhibitor_id, e.exposition_id, e.company_id, e.space_number,"
                + " e.scheme_pos, e.order_level, c.* FROM Exhibitors AS e JOIN Companies AS c ON c._id = e.company_id"
                + " WHERE e.exposition_id = ? ORDER BY e.order_level DESC, " + nameColumn, new String[]{String.valueOf(expoId)});
        ArrayList<Exhibitor> exhibitors = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                Exhibitor exhibitor = buildExhibitorFromCursor(cursor);
                boolean favorite = favoriteCompanyIds.contains(exhibitor.getCompanyId());
                if (favoritesOnly && !favorite) {
                    // In a do-while, continue still runs the moveToNext condition, so skipping a
                    // row does not stop the loop.
                    continue;
                }
                Company company = companyProvider.buildCompanyFromCursor(cursor);
                // The flag is set for this exposition only, from the set built above.
                company.setFavorite(expoId, favorite);
                exhibitor.setCompany(company);
                exhibitors.add(exhibitor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return exhibitors;
    }

    private Exhibitor buildExhibitorFromCursor(Cursor cursor) {
        Exhibitor exhibitor = new Exhibitor();
        exhibitor.setId(cursor.getLong(cursor.getColumnIndex("exhibitor_id")));
        exhibitor.setExpositionId(cursor.getLong(cursor.getColumnIndex("exposition_id")));
        exhibitor.setCompanyId(cursor.getLong(cursor.getColumnIndex("company_id")));
        exhibitor.setSpaceNumber(cursor.getString(cursor.getColumnIndex("space_number")));
        exhibitor.setSchemePos(cursor.getString(cursor.getColumnIndex("scheme_pos")));
        exhibitor.setOrderLevel(cursor.getInt(cursor.getColumnIndex("order_level")));
        // Run here so that every exhibitor a query returns has its map ids parsed from scheme_pos.
        exhibitor.activate();
        return exhibitor;
    }

    /**
     * _id is left out, so SQLite assigns a new one; the (company_id, exposition_id) pair is the
     * real key.
     */
    private ContentValues buildContentValuesFromExhibitor(Exhibitor exhibitor) {
        ContentValues values = new ContentValues();
        values.put("exposition_id", exhibitor.getExpositionId());
        values.put("company_id", exhibitor.getCompanyId());
        values.put("space_number", exhibitor.getSpaceNumber());
        values.put("scheme_pos", exhibitor.getSchemePos());
        values.put("order_level", exhibitor.getOrderLevel());
        return values;
    }
}
