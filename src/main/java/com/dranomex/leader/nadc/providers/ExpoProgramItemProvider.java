/*
 * Reads and writes exposition program items in the ExpoProgramItems table, converting between rows
 * and ExpoProgramItem objects through two private mappers that every read and write goes through.
 * The read methods that take an exposition id load all speakers from SpeakerProvider to fill each
 * item's speaker array. They also mark an item as a favorite by adding that exposition id to it,
 * and re-sort the result in memory. The language given at construction is passed to each built
 * item and to every helper provider created here.
 */
package com.dranomex.leader.nadc.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

public class ExpoProgramItemProvider {

    /**
     * Values of the type_id column; selectByExpoId treats any negative type as no type filter.
     */
    public static final int REGULAR = 0;
    public static final int EXPO_TOUR = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;

    private String mLang;

    private SQLiteDatabase mDataBase;

    public ExpoProgramItemProvider(SQLiteDatabase database, String lang){
        this.mDataBase = database;
        this.mLang = lang;
    }


    /**
     * Because the values include _id, a row with the same id is replaced; returns the new row id,
     * or -1 on failure.
     */
    public long insertOrReplace(ExpoProgramItem item){
        ContentValues contentValues = buildContentValuesFromExpoProgramItem(item);
        return mDataBase.insertWithOnConflict("ExpoProgramItems", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int update(ExpoProgramItem item){
        ContentValues contentValues = buildContentValuesFromExpoProgramItem(item);
        // Matches on the item's id and rewrites every mapped column; returns the number of rows
        // changed, which is 0 when no row has that id.
        return mDataBase.update("ExpoProgramItems", contentValues, "_id = ?", new String[]{String.valueOf(item.getId())});
    }

    public long replace(ExpoProgramItem item){
        ContentValues contentValues = buildContentValuesFromExpoProgramItem(item);
        // Like insertOrReplace, this swaps out a row with a conflicting key, but it returns -1 on
        // error instead of throwing.
        return mDataBase.replace("ExpoProgramItems", null, contentValues);
    }


    public int deleteAll(){
        return mDataBase.delete("ExpoProgramItems", null, null);
    }

    /**
     * Removes only the row with this id and reports nothing back.
     */
    public void delete(long id){
        mDataBase.delete("ExpoProgramItems", "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Removes every item of one exposition, whatever its type or published flag.
     */
    public void deleteByExpoId(long id){
        mDataBase.delete("ExpoProgramItems", "exposition_id = ?", new String[]{String.valueOf(id)});
    }

    public HashMap<Long, ExpoProgramItem> selectFavorite(){
        // Joins each favorite row to its item without an exposition or published filter, so each
        // item is marked as a favorite for its own exposition id.
        Cursor cursor = mDataBase.rawQuery("SELECT epi.* FROM FavPrograms AS fp LEFT JOIN ExpoProgramItems AS epi ON fp.expo_program_id = epi._id", null);
        HashMap<Long, ExpoProgramItem> items = new HashMap<>();

        if(cursor.moveToFirst()){
            do{
                ExpoProgramItem item = buildExpoProgramItemFromCursor(cursor);
                item.getFavoriteExpoIds().add(item.getExpositionId());
                // Keyed by item id, so two favorite rows for the same item collapse into one
                // entry.
                items.put(item.getId(), item);
            }while (cursor.moveToNext());
        }
        cursor.close();

        return items;
    }



    /**
     * The map is keyed by item _id with the exposition id as value; for example, the row (_id 12,
     * exposition_id 3) becomes 12 -> 3.
     */
    public HashMap<Long, Long> selectExpoIdMap(){
        String rows[] = new String[]{"exposition_id", "_id" };
        Cursor cursor = mDataBase.query("ExpoProgramItems", rows, null, null, null, null, null);
        HashMap<Long, Long> rv = new HashMap<>();
        long exposition_id, id;
        if(cursor.moveToFirst()){
            do{
                exposition_id = cursor.getLong(cursor.getColumnIndex("exposition_id"));
                id = cursor.getLong(cursor.getColumnIndex("_id"));
                rv.put(id, exposition_id);
            }while (cursor.moveToNext());
        }

        cursor.close();
        return rv;
    }



    /**
     * Returns every row, published or not, keyed by id, without speakers or favorite marks.
     */
    public HashMap<Long, ExpoProgramItem> selectAll(){
        Cursor cursor = mDataBase.query("ExpoProgramItems", null, null, null, null, null, null);
        HashMap<Long, ExpoProgramItem> items = new HashMap<>();

        if(cursor.moveToFirst()){
            do{
                ExpoProgramItem item = buildExpoProgramItemFromCursor(cursor);
                items.put(item.getId(), item);
            }while (cursor.moveToNext());
        }
        cursor.close();

        return items;
    }

    public ArrayList<ExpoProgramItem> selectFavoritesByExpoId(long expo_id){
        // Speakers are loaded once in full so that each item can resolve its speaker list from the
        // map instead of querying per row.
        SpeakerProvider speakerProvider = new SpeakerProvider(mDataBase, mLang);
        HashMap<Integer, Speaker> speakers = speakerProvider.selectAllMap();

        // Every row returned here is a favorite, so each item is marked for expo_id without asking
        // FavProgramProvider; unpublished items are not filtered out.
        Cursor cursor = mDataBase.rawQuery("SELECT epi.* FROM FavPrograms AS fp LEFT JOIN ExpoProgramItems AS epi ON fp.expo_program_id = epi._id WHERE epi.exposition_id = ?", new String[]{String.valueOf(expo_id) });
        ArrayList<ExpoProgramItem> items = new ArrayList<>();
        ExpoProgramItem item;

        if(cursor.moveToFirst()){
            do{
                item = buildExpoProgramItemFromCursor(cursor);
                item.generateSpeakersArray(speakers);
                item.getFavoriteExpoIds().add(expo_id);
                items.add(item);
            }while (cursor.moveToNext());
        }
        cursor.close();

        sortProgramItems(items, expo_id);
        return items;
    }


    private void sortProgramItems(ArrayList<ExpoProgramItem> items, final long expo_id){
        // Orders by start time ascending, then by localized name ignoring case, and any exception
        // from the getters makes the pair compare as equal. The SQL ordering uses the raw name
        // column, so this in-memory sort decides the final order; for example, two items starting
        // at the same time with localized names 'beta' and 'Alpha' end up as Alpha, beta.
        Collections.sort(items, new Comparator<ExpoProgramItem>() {
            @Override
            public int compare(ExpoProgramItem item1, ExpoProgramItem item2) {
                try{

                    if (item1.getDateStart() < item2.getDateStart()) {
                        return -1;
                    }

                    if (item1.getDateStart() > item2.getDateStart()) {
                        return 1;
                    }

                    return  item1.getNameLocalized().compareToIgnoreCase(item2.getNameLocalized());

                }catch (Exception e){
                    e.printStackTrace();
                }

                return 0;
            }
        });

    }


    public boolean hasExpoProgramItems(long expo_id, int type_id){
        Cursor cursor = mDataBase.rawQuery("select count(*) from ExpoProgramItems as cnt where exposition_id= ?  AND type_id = ? AND published = ?", new String[]{String.valueOf(expo_id), String.valueOf(type_id), "1"});
        // moveToFirst covers an empty cursor; only a count above zero of published items of that
        // type gives true.
        boolean rv = cursor.moveToFirst() && cursor.getInt(0) > 0;
        cursor.close();
        return rv;
    }

    /**
     * Same count as hasExpoProgramItems without the type condition.
     */
    public boolean hasAnyExpoProgramItems(long expo_id){
        Cursor cursor = mDataBase.rawQuery("select count(*) from ExpoProgramItems as cnt where exposition_id= ?  AND published = ?", new String[]{String.valueOf(expo_id), "1"});
        boolean rv = cursor.moveToFirst() && cursor.getInt(0) > 0;
        cursor.close();
        return rv;
    }

    /**
     * Returns null when no published row has that id; expo_id does not filter the row and only
     * decides whether the item is marked as a favorite.
     */
    public ExpoProgramItem selectByExpoProgramId(final long expo_id, final long expo_program_id){
        SpeakerProvider speakerProvider = new SpeakerProvider(mDataBase, mLang);
        HashMap<Integer, Speaker> speakers = speakerProvider.selectAllMap();

        Cursor cursor = mDataBase.query("ExpoProgramItems", null, "_id = ? AND published = ?", new String[]{String.valueOf(expo_program_id), "1" }, null, null, null);

        ExpoProgramItem item = null;

        FavProgramProvider favProgramProvider = new FavProgramProvider(mDataBase, mLang);
        HashSet<Long> favoriteExpoProgramIds = favProgramProvider.getSelectedExpoProgramIdsByExpoId(expo_id);


        if(cursor.moveToFirst()){
            item = buildExpoProgramItemFromCursor(cursor);
            item.generateSpeakersArray(speakers);


            // An item counts as a favorite only within expo_id; the item's own exposition id is
            // not consulted.
            if (favoriteExpoProgramIds.contains(item.getId())){
                item.getFavoriteExpoIds().add(expo_id);
            }
        }


        cursor.close();
        return item;
    }


    /**
     * Shorthand for the published items of type EXPO_TOUR.
     */
    public ArrayList<ExpoProgramItem> selectExpoTours(final long expo_id){
        return selectByExpoId(expo_id, EXPO_TOUR);
    }

    /**
     * -1 turns the type filter off.
     */
    public ArrayList<ExpoProgramItem> selectByExpoId(long expo_id){
        return selectByExpoId(expo_id, -1);
    }


    public ArrayList<ExpoProgramItem> selectBySpeakerId(final long expo_id,final long speaker_id){

        SpeakerProvider speakerProvider = new SpeakerProvider(mDataBase, mLang);
        // The pattern accepts speaker_id only as a whole word inside speakersList, so id 7 matches
        // '3,7,12' but not '3,17'. The query filters by neither exposition nor published flag, so
        // expo_id drives only the favorite marks.
        Cursor cursor = mDataBase.query("ExpoProgramItems", null, "speakersList REGEXP '(^|.*\\b)"+speaker_id+"(\\b.*|$)'", null, null, null, "date_start ASC, name ASC");

        HashMap<Integer, Speaker> speakers = speakerProvider.selectAllMap();
        ArrayList<ExpoProgramItem> items = new ArrayList<>();
        ExpoProgramItem item;

        FavProgramProvider favProgramProvider = new FavProgramProvider(mDataBase, mLang);
        HashSet<Long> favoriteExpoProgramIds = favProgramProvider.getSelectedExpoProgramIdsByExpoId(expo_id);

        if(cursor.moveToFirst()){
            do{
                 item = buildExpoProgramItemFromCursor(cursor);
                 item.generateSpeakersArray(speakers);

                 if (favoriteExpoProgramIds.contains(item.getId())){
                     item.getFavoriteExpoIds().add(expo_id);
                 }

                 items.add(item);
            }while (cursor.moveToNext());
        }

        cursor.close();
        sortProgramItems(items, expo_id);

        return items;
    }


    /**
     *
     * @param expo_id
     * @param type_id  item type, or -1 for all types
     * @return  published items of the exposition
     */
    public ArrayList<ExpoProgramItem> selectByExpoId(long expo_id, int type_id){
        SpeakerProvider speakerProvider = new SpeakerProvider(mDataBase, mLang);
        Cursor cursor ;
        HashMap<Integer, Speaker> speakers = speakerProvider.selectAllMap();

        // Both branches keep only the published rows of the exposition; the first also requires
        // the given type.
        if (type_id >= 0){
            cursor = mDataBase.query("ExpoProgramItems", null, "exposition_id = ? AND type_id = ? AND published = ?", new String[]{String.valueOf(expo_id), String.valueOf(type_id), "1" }, null, null, "date_start ASC, name ASC");
        }else{
            cursor = mDataBase.query("ExpoProgramItems", null, "exposition_id = ? AND published = ?", new String[]{String.valueOf(expo_id), "1" }, null, null, "date_start ASC, name ASC");
        }



        ArrayList<ExpoProgramItem> items = new ArrayList<>();
        ExpoProgramItem item;

        // Fetched once so that each row costs only a set lookup.
        FavProgramProvider favProgramProvider = new FavProgramProvider(mDataBase, mLang);
        HashSet<Long> favoriteExpoProgramIds = favProgramProvider.getSelectedExpoProgramIdsByExpoId(expo_id);

        if(cursor.moveToFirst()){
            do{
                item = buildExpoProgramItemFromCursor(cursor);
                item.generateSpeakersArray(speakers);

                if (favoriteExpoProgramIds.contains(item.getId())){
                    item.getFavoriteExpoIds().add(expo_id);
                }

                items.add(item);
            }while (cursor.moveToNext());
        }

        cursor.close();
        sortProgramItems(items, expo_id);

        return items;
    }


    /**
     * Reads each column by name, so the column order in the table does not matter. published is
     * true only for the stored value 1, so 0 or 2 both give false. activate runs last, after every
     * field has been set.
     */
    private ExpoProgramItem buildExpoProgramItemFromCursor(Cursor cursor){

        long id =  cursor.getLong(cursor.getColumnIndex("_id"));
        long expositionId = cursor.getLong(cursor.getColumnIndex("exposition_id"));
        long dateStart = cursor.getLong(cursor.getColumnIndex("date_start"));
        long dateEnd = cursor.getLong(cursor.getColumnIndex("date_end"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String nameEn = cursor.getString(cursor.getColumnIndex("name_en"));
        String prename = cursor.getString(cursor.getColumnIndex("prename"));
        String prenameEn = cursor.getString(cursor.getColumnIndex("prename_en"));
        String labels = cursor.getString(cursor.getColumnIndex("labels"));
        long company_id = cursor.getLong(cursor.getColumnIndex("company_id"));
        String description = cursor.getString(cursor.getColumnIndex("description"));
        String descriptionEn = cursor.getString(cursor.getColumnIndex("description_en"));
        String hallName = cursor.getString(cursor.getColumnIndex("hall_name"));
        String hallEnName = cursor.getString(cursor.getColumnIndex("hall_en_name"));
        String chatAlias = cursor.getString(cursor.getColumnIndex("chat_alias"));
        String link = cursor.getString(cursor.getColumnIndex("link"));
        String speakersList = cursor.getString(cursor.getColumnIndex("speakersList"));
        String questionsList = cursor.getString(cursor.getColumnIndex("questions_list"));
        boolean published = (cursor.getInt(cursor.getColumnIndex("published")) == 1);
        long cal_event_id = cursor.getLong(cursor.getColumnIndex("cal_event_id"));
        int typeId = cursor.getInt(cursor.getColumnIndex("type_id"));
        String image = cursor.getString(cursor.getColumnIndex("image"));
        String className = cursor.getString(cursor.getColumnIndex("className"));

        ExpoProgramItem item = new ExpoProgramItem(mLang, id);
        item.setExpositionId(expositionId);
        item.setDateStart(dateStart);
        item.setDateEnd(dateEnd);
        item.setName(name);
        item.setNameEn(nameEn);
        item.setPrename(prename);
        item.setPrenameEn(prenameEn);
        item.setLabels(labels);
        item.setCompanyId(company_id);
        item.setDescription(description);
        item.setDescriptionEn(descriptionEn);
        item.setHallName(hallName);
        item.setHallEnName(hallEnName);
        item.setChatAlias(chatAlias);
        item.setCalendarEventId(cal_event_id);
        item.setLink(link);
        item.setTypeId(typeId);
        item.setPublished(published);
        item.setSpeakersList(speakersList);
        item.setQuestionsList(questionsList);
        item.setImage(image);
        item.setClassName(className);
        item.activate();

        return item;
    }



    /**
     * Includes _id, which lets insertOrReplace and replace reach the existing row; published is
     * stored as 1 or 0 to match the reader's check for 1.
     */
    private ContentValues buildContentValuesFromExpoProgramItem(ExpoProgramItem item){
        ContentValues cv = new ContentValues();

        cv.put("_id", item.getId());
        cv.put("exposition_id", item.getExpositionId());
        cv.put("date_start", item.getDateStart());
        cv.put("date_end", item.getDateEnd());
        cv.put("name", item.getName());
        cv.put("name_en", item.getNameEn());
        cv.put("labels", item.getLabels());
        cv.put("company_id", item.getCompanyId());
        cv.put("description", item.getDescription());
        cv.put("description_en", item.getDescriptionEn());
        cv.put("hall_name", item.getHallName());
        cv.put("prename", item.getPrename());
        cv.put("prename_en", item.getPrenameEn());
        cv.put("hall_en_name", item.getHallEnName());
        cv.put("chat_alias", item.getChatAlias());
        cv.put("cal_event_id", item.getCalendarEventId());
        cv.put("link", item.getLink());
        cv.put("published", item.isPublished() ? 1 : 0);
        cv.put("speakersList", item.getSpeakersList());
        cv.put("questions_list", item.getQuestionsList());
        cv.put("type_id", item.getTypeId());
        cv.put("image", item.getImage());
        cv.put("className", item.getClassName());

        return cv;
    }
}
