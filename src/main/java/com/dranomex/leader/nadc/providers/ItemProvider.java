/*
 * Reads and writes rows of the Items table through a SQLiteDatabase supplied by the caller,
 * converting between Item or ItemCard objects and ContentValues or cursor rows. Every write builds
 * its values with buildContentValuesFromItem, and selectById turns one Items row into an Item.
 * filtered and search turn their int and boolean options into SQL fragments for the filter, the
 * sort column and the sort direction. customSelect then joins each item with its company row and
 * builds ItemCard objects from the result. The language code given at construction picks the title
 * column used for sorting and is passed into every Item and ItemCard built here.
 */
package com.dranomex.leader.nadc.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.nadc.utils.DranomexHelper;

import java.util.ArrayList;

public class ItemProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;
    /**
     * Aliases for the company columns: customSelect writes them into the SELECT, and
     * buildItemCardFromCursor reads by the same names, so both sides must change together or
     * getColumnIndex returns -1.
     */
    private static final String companyIdKey = "companyId";
    private static final String companyLogoKey = "companyLogo";
    private static final String companyNameEnKey = "companyNameEn";
    private static final String companyNameKey = "companyName";

    /**
     * The database is neither opened nor closed here; its lifetime belongs to the caller.
     */
    public ItemProvider(SQLiteDatabase database, String lang) {
        mDataBase = database;
        mLang = lang;
    }

    /**
     * Both write methods replace a row that conflicts on a unique key with the new values and
     * return the new row ID, or -1 on error.
     */
    public long replace(Item source) {
        ContentValues cv = buildContentValuesFromItem(source);
        return mDataBase.replace("Items", null, cv);
    }

    public long insertOrReplace(Item source) {
        ContentValues cv = buildContentValuesFromItem(source);
        return mDataBase.insertWithOnConflict("Items", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Removes every row of the Items table, for all expositions.
     */
    public int deleteAll() {
        return mDataBase.delete("Items", null, null);
    }

    public void deleteByInternalId(int internalId) {
        mDataBase.delete("Items", "_id = ?", new String[]{String.valueOf(internalId)});
    }

    /**
     * Also false when the count query yields no row at all.
     */
    public boolean hasItemsForExposition(long expo) {
        Cursor cursor = mDataBase.rawQuery("select count(*) from Items as cnt where expo_id=" + expo, null);
        boolean hasItems = cursor.moveToFirst() && cursor.getInt(0) > 0;
        cursor.close();
        return hasItems;
    }

    /**
     * Returns null when no row has this id.
     */
    public Item selectById(long internalId) {
        Item item = null;
        Cursor cursor = mDataBase.query("Items", null, "_id = ?", new String[]{String.valueOf(internalId)}, null, null, "_id");
        if (cursor.moveToFirst()) {
            item = buildItemFromCursor(cursor);
        }
        cursor.close();
        return item;
    }

    /**
     * 0 sorts by check date; any other value sorts by title, using the title column only when the
     * language is exactly "RU" (case-sensitive). For example, sortBy 2 with language "ru" sorts by
     * title_en.
     */
    private String prepareSortByField(int sortBy) {
        if (sortBy == 0) {
            return "datecheck";
        } else {
            return mLang.equals("RU") ? "title" : "title_en";
        }
    }

    /**
     * Returns an empty string for an empty query and for any exception, such as a null query, so
     * the caller adds no search filter.
     */
    private String prepareSearchQuery(String query) {
        String searchQb = "";
        try {
            if (!query.isEmpty()) {
                // quotes are doubled so the text stays inside the SQL literal
                String q = String.format("%%%s%%", query.toLowerCase().replace("'", "''"));
                String searchField = "i.search_string";
                searchQb = String.format("%s LIKE '%s'", searchField, q);
            }
        } catch (Exception e) {
        }
        return searchQb;
    }

    /**
     * archived is passed straight through: 0 or 1 selects by the archive flag, and any negative
     * value drops that filter so both kinds are returned. sortDirection 0 means descending.
     */
    public ArrayList<ItemCard> filtered(int archived, int sortBy, int sortDirection, boolean withImageOnly, int offset, int count, long expoId) {
        String sortDir = prepareSortInDirection(sortDirection);
        String sort = prepareSortByField(sortBy);
        String imageWhereQuery = prepareImageOnlyFilter(withImageOnly);
        return customSelect(sort, sortDir, imageWhereQuery, archived, offset, count, expoId);
    }

    /**
     * Unlike filtered, this always restricts by the archive flag, to 1 when searchInArchived is
     * true and to 0 otherwise.
     */
    public ArrayList<ItemCard> search(boolean searchInArchived, String searchQuery, int sortBy, int sortDirection, boolean withImageOnly, int offset, int count, long expoId) {
        int searchInArhived = 0;
        String sortDir = prepareSortInDirection(sortDirection);
        String sort = prepareSortByField(sortBy);
        String imageWhereQuery = prepareImageOnlyFilter(withImageOnly);
        String searchQb = prepareSearchQuery(searchQuery);

        // With both filters on, this yields " ( i.image NOT LIKE ... AND i.search_string LIKE ...
        // ) "; with one filter on, it is that filter alone; with neither, it stays empty.
        String totalQuery = imageWhereQuery;
        totalQuery += !imageWhereQuery.isEmpty() & !searchQb.isEmpty() ? " AND " : "";
        totalQuery += searchQb;

        if (!totalQuery.isEmpty()) {
            totalQuery = " ( " + totalQuery + " ) ";
        }

        searchInArhived = searchInArchived ? 1 : 0;

        return customSelect(sort, sortDir, totalQuery, searchInArhived, offset, count, expoId);
    }

    /**
     * The comma join plus the company_id = c._id condition acts as an inner join, so an item with
     * no matching Companies row is left out of the result.
     */
    private ArrayList<ItemCard> customSelect(String sort, String sortDir, String whereQuery, int archived, int offset, int count, long expoId) {
        // The trailing comma joins this list to the company columns. The item's _id keeps its
        // plain name while the company _id is aliased, so reading "_id" later gets the item id.
        String itemFields = String.format("i.%s, i.%s, i.%s, i.%s, i.%s, i.%s, i.%s, i.%s, i.%s, i.%s, i.%s, i.%s, ",
                "_id", "title", "title_en", "fulltext", "fulltext_en", "image", "expo_id",
                "company_id", "datecheck", "trash", "archive", "rating");

        String forSelect = String.format("c.%s AS %s, c.%s AS %s, c.%s AS %s, c.%s AS %s ",
                "_id", companyIdKey,
                "name", companyNameKey,
                "name_en", companyNameEnKey,
                "logo", companyLogoKey);
        String itemFormat = String.format("FROM %s AS i, %s AS c ", "Items", "Companies");
        String joinItemCompany = String.format("WHERE i.%s = c.%s AND i.%s = %s", "company_id", "_id", "expo_id", String.valueOf(expoId));

        String itemSelectQuery = "SELECT " + itemFields + forSelect + itemFormat + joinItemCompany;

        // A negative archived value adds no archive condition.
        if (archived >= 0) {
            itemSelectQuery += String.format(" AND i.%s=%d ", "archive", archived);
        }

        if (!whereQuery.isEmpty()) {
            itemSelectQuery += String.format(" AND (%s) ", whereQuery);
        }

        // Falls back to newest-first by check date when either part is empty.
        sort = sort.isEmpty() ? "datecheck" : sort;
        sortDir = sortDir.isEmpty() ? "DESC" : sortDir;

        itemSelectQuery += String.format(" ORDER BY %s %s ", sort, sortDir);
        // LIMIT takes the offset first, then the row count: offset 20 and count 10 give "LIMIT 20,
        // 10", rows 21 to 30. With count 0 or below, no LIMIT is added and the offset is ignored.
        if (count > 0) {
            itemSelectQuery += String.format("LIMIT %d, %d", offset, count);
        }

        DranomexHelper.logVerbose("ItemProvider", itemSelectQuery);

        Cursor cursor = mDataBase.rawQuery(itemSelectQuery, null);

        ArrayList<ItemCard> items = new ArrayList<>();
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                ItemCard card = buildItemCardFromCursor(cursor);
                items.add(card);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return items;
    }

    /**
     * Needs the columns produced by customSelect, including the aliased company fields. Only a
     * stored value of 1 sets trash or archive to true. activate runs after every setter.
     */
    private ItemCard buildItemCardFromCursor(Cursor cursor) {
        ItemCard itemCard = null;

        int id = cursor.getInt(cursor.getColumnIndex("_id"));

        String title = cursor.getString(cursor.getColumnIndex("title"));
        String titleEn = cursor.getString(cursor.getColumnIndex("title_en"));
        String fullText = cursor.getString(cursor.getColumnIndex("fulltext"));
        String fullTextEn = cursor.getString(cursor.getColumnIndex("fulltext_en"));
        String image = cursor.getString(cursor.getColumnIndex("image"));
        long expo_id = cursor.getLong(cursor.getColumnIndex("expo_id"));
        long company_id = cursor.getLong(cursor.getColumnIndex("company_id"));
        String datecheck = cursor.getString(cursor.getColumnIndex("datecheck"));
        int trash = cursor.getInt(cursor.getColumnIndex("trash"));
        int archive = cursor.getInt(cursor.getColumnIndex("archive"));
        int rating = cursor.getInt(cursor.getColumnIndex("rating"));

        String companyName = cursor.getString(cursor.getColumnIndex(companyNameKey));
        String companyNameEn = cursor.getString(cursor.getColumnIndex(companyNameEnKey));
        String companyLogo = cursor.getString(cursor.getColumnIndex(companyLogoKey));

        itemCard = new ItemCard(mLang, id);
        itemCard.setTitle(title);
        itemCard.setTitleEn(titleEn);
        itemCard.setFullText(fullText);
        itemCard.setFullTextEn(fullTextEn);
        itemCard.setImage(image);
        itemCard.setExpoId(expo_id);
        itemCard.setCompanyId(company_id);
        itemCard.setDateCheck(datecheck);
        itemCard.setTrash(trash == 1);
        itemCard.setArchive(archive == 1);
        itemCard.setRating(rating);

        itemCard.setCompanyLogo(companyLogo);
        itemCard.setCompanyName(companyName);
        itemCard.setCompanyNameEn(companyNameEn);

        itemCard.activate();

        return itemCard;
    }

    /**
     * Same mapping as buildItemCardFromCursor, but reads the Items columns alone, with no company
     * fields.
     */
    private Item buildItemFromCursor(Cursor cursor) {
        Item item = null;

        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String titleEn = cursor.getString(cursor.getColumnIndex("title_en"));
        String fullText = cursor.getString(cursor.getColumnIndex("fulltext"));
        String fullTextEn = cursor.getString(cursor.getColumnIndex("fulltext_en"));
        String image = cursor.getString(cursor.getColumnIndex("image"));
        long expo_id = cursor.getLong(cursor.getColumnIndex("expo_id"));
        long company_id = cursor.getLong(cursor.getColumnIndex("company_id"));
        String datecheck = cursor.getString(cursor.getColumnIndex("datecheck"));
        int trash = cursor.getInt(cursor.getColumnIndex("trash"));
        int archive = cursor.getInt(cursor.getColumnIndex("archive"));
        int rating = cursor.getInt(cursor.getColumnIndex("rating"));

        item = new Item(mLang, id);
        item.setTitle(title);
        item.setTitleEn(titleEn);
        item.setFullText(fullText);
        item.setFullTextEn(fullTextEn);
        item.setImage(image);
        item.setExpoId(expo_id);
        item.setCompanyId(company_id);
        item.setDateCheck(datecheck);
        item.setTrash(trash == 1);
        item.setArchive(archive == 1);
        item.setRating(rating);
        item.activate();
        return item;
    }

    private ContentValues buildContentValuesFromItem(Item source) {
        ContentValues cv = new ContentValues();
        // A non-positive id is left out of the values, so _id is not written for such items.
        if(source.getId() > 0) cv.put("_id", source.getId());
        cv.put("title", source.getTitle());
        cv.put("title_en", source.getTitleEn());
        cv.put("fulltext", source.getFullText());
        cv.put("fulltext_en", source.getFullTextEn());
        cv.put("image", source.getImage());
        cv.put("expo_id", source.getExpoId());
        cv.put("company_id", source.getCompanyId());
        cv.put("datecheck", source.getDateCheckString());
        cv.put("trash", source.isTrash() ? 1 : 0);
        cv.put("archive", source.isArchive() ? 1 : 0);
        cv.put("rating", source.getRating());
        // This is the column that prepareSearchQuery matches against.
        cv.put("search_string", source.getSearchString());
        return cv;
    }

    private String prepareImageOnlyFilter(boolean filter) {
        // Keeps only items whose image path does not end with the placeholder path.
        return (filter ? "i.image NOT LIKE '%/images/no-image.jpg'" : "");
    }

    private String prepareSortInDirection(int direction) {
        // 0 gives descending; every other value gives ascending.
        return direction == 0 ? "DESC" : "ASC";
    }
}
