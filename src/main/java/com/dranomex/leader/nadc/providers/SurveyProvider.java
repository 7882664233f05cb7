/*
 * Stores downloaded surveys and answers the lookups the survey screens need. insertOrReplace
 * writes a whole Survey keyed by id, including the passed flag it carries, and setPassedState
 * later changes only that flag. Reads rebuild Survey objects through buildSurveyFromCursor with
 * the provider's language, while the other queries return only ids, a count or a single id.
 * Booleans are stored as 1 and 0 and queried by those values.
 */
package com.dranomex.leader.nadc.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

/**
 * Provide access to db table {@code Surveys}. The passed column is local: it records that the
 * user finished the survey on this device, and the sync carries it over when a survey is
 * downloaded again.
 */
public class SurveyProvider {

    private SQLiteDatabase mDataBase;
    /**
     * Passed into every Survey built from a row.
     */
    private String mLang;

    public SurveyProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    public long insertOrReplace(Survey survey) {
        ContentValues values = buildContentValuesFromSurvey(survey);
        // id is the conflict key, so a repeated download replaces the row. Because passed is taken
        // from the Survey object, the caller has to set it to keep the local state.
        return mDataBase.insertWithOnConflict("Surveys", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(Integer surveyId) {
        // Deleting an id that has no row changes nothing.
        mDataBase.delete("Surveys", "id = ?", new String[]{String.valueOf(surveyId)});
    }

    public void setPassedState(Survey survey, boolean passed) {
        ContentValues values = new ContentValues();
        // Only the passed column changes; if the survey's id has no row, the update matches
        // nothing.
        values.put("passed", passed ? 1 : 0);
        mDataBase.update("Surveys", values, "id = ?", new String[]{String.valueOf(survey.getSurveyId())});
    }

    /**
     * Returns null when no survey has the id.
     */
    public Survey select(int surveyId) {
        Cursor cursor = mDataBase.query("Surveys", null, "id = ?", new String[]{String.valueOf(surveyId)},
                null, null, "id");
        Survey survey = null;
        if (cursor.moveToFirst()) {
            survey = buildSurveyFromCursor(cursor);
        }
        cursor.close();
        return survey;
    }

    public ArrayList<Integer> getSurveyIds() {
        // Returns all surveys, trashed and visitor ones included, in ascending id order.
        Cursor cursor = mDataBase.query("Surveys", new String[]{"id"}, null, null, null, null, "id");
        ArrayList<Integer> ids = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                ids.add(cursor.getInt(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ids;
    }

    public HashSet<Integer> selectCompletedSurveyIds() {
        // Example: rows id 3 with passed 1 and id 4 with passed 0 give {3}.
        Cursor cursor = mDataBase.query("Surveys", new String[]{"id"}, "passed = ?", new String[]{"1"},
                null, null, null);
        HashSet<Integer> ids = new HashSet<>();
        if (cursor.moveToFirst()) {
            do {
                ids.add(cursor.getInt(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ids;
    }

    /**
     * Visitor surveys of the exposition that are not trashed.
     */
    public boolean hasVisitorSurveysForExposition(long expoId) {
        // count(*) always returns exactly one row, so moveToFirst only guards the read.
        Cursor cursor = mDataBase.rawQuery("select count(*) from Surveys where exposition_id = ? and is_visitor_mode = ? and trash = ?",
                new String[]{String.valueOf(expoId), "1", "0"});
        boolean res = false;
        if (cursor.moveToFirst()) {
            res = cursor.getInt(0) > 0;
        }
        cursor.close();
        return res;
    }

    /**
     * The company's survey at the exposition that its managers fill in at meets, or -1 if it has
     * none.
     */
    public long selectCompanySurveyId(long expoId, long companyId) {
        // Unlike the visitor queries, this one does not filter on is_visitor_mode; when several
        // rows match, the lowest id is returned.
        Cursor cursor = mDataBase.query("Surveys", new String[]{"id"}, "exposition_id = ? and company_id = ? and trash = ?",
                new String[]{String.valueOf(expoId), String.valueOf(companyId), "0"}, null, null, "id");
        long id = cursor.moveToFirst() ? cursor.getLong(0) : -1;
        cursor.close();
        return id;
    }

    /**
     * Visitor surveys of the exposition that are not trashed, by id.
     */
    public ArrayList<Survey> selectVisitorSurveysByExpositionId(long expoId) {
        Cursor cursor = mDataBase.query("Surveys", null, "exposition_id = ? and is_visitor_mode = ? and trash = ?",
                new String[]{String.valueOf(expoId), "1", "0"}, null, null, "id");
        ArrayList<Survey> surveys = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                surveys.add(buildSurveyFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return surveys;
    }

    private Survey buildSurveyFromCursor(Cursor cursor) {
        // The id and mLang go to the constructor; every other column goes through a setter.
        Survey survey = new Survey(mLang, cursor.getInt(cursor.getColumnIndex("id")));
        survey.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        survey.setTitleEn(cursor.getString(cursor.getColumnIndex("title_en")));
        survey.setExpositionId(cursor.getLong(cursor.getColumnIndex("exposition_id")));
        survey.setDateStart(dateFromCursor(cursor, "dt_start"));
        survey.setDateEnd(dateFromCursor(cursor, "dt_end"));
        // Any value but 1 gives false, including a NULL column, which getInt reads as 0.
        survey.setPublished(cursor.getInt(cursor.getColumnIndex("published")) == 1);
        survey.setTrash(cursor.getInt(cursor.getColumnIndex("trash")) == 1);
        survey.setCompanyId(cursor.getLong(cursor.getColumnIndex("company_id")));
        survey.setLastMsg(cursor.getString(cursor.getColumnIndex("last_msg")));
        survey.setLastMsgEn(cursor.getString(cursor.getColumnIndex("last_msg_en")));
        survey.setPassed(cursor.getInt(cursor.getColumnIndex("passed")) == 1);
        survey.setVisitorSurvey(cursor.getInt(cursor.getColumnIndex("is_visitor_mode")) == 1);
        return survey;
    }

    /**
     * The dates are stored as milliseconds; an empty column gives null.
     */
    private Date dateFromCursor(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // isNull must be checked first, because getLong on NULL returns 0 and would produce an
        // epoch date instead of null.
        return cursor.isNull(index) ? null : new Date(cursor.getLong(index));
    }

    private ContentValues buildContentValuesFromSurvey(Survey survey) {
        ContentValues values = new ContentValues();
        values.put("id", survey.getSurveyId());
        values.put("title", survey.getTitle());
        values.put("title_en", survey.getTitleEn());
        values.put("exposition_id", survey.getExpositionId());
        // A null date is stored as NULL so that dateFromCursor returns null; any other date is
        // stored as getTime milliseconds.
        values.put("dt_start", survey.getDateStart() == null ? null : survey.getDateStart().getTime());
        values.put("dt_end", survey.getDateEnd() == null ? null : survey.getDateEnd().getTime());
        values.put("published", survey.isPublished() ? 1 : 0);
        values.put("trash", survey.isTrash() ? 1 : 0);
        values.put("company_id", survey.getCompanyId());
        values.put("last_msg", survey.getLastMsg());
        values.put("last_msg_en", survey.getLastMsgEn());
        values.put("passed", survey.isPassed() ? 1 : 0);
        values.put("is_visitor_mode", survey.isVisitorMode() ? 1 : 0);
        return values;
    }
}
