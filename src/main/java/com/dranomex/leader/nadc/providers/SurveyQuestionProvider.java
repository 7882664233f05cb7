/*
 * Stores survey questions in the Survey_questions table and reads them back. A question becomes
 * one row through buildContentValuesFromSurveyQuestion, and each read row becomes a question again
 * through buildSurveyQuestionFromCursor. Value lists are kept as ';'-joined text. All reads go
 * through the private select or selectIds, which run one query on the shared database handle and
 * close the cursor once they have read it. selectBySurveyId then nests a survey's questions under
 * the form rows they point to.
 */
package com.dranomex.leader.nadc.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dranomex.leader.nadc.surveys.entities.MappingRule;
import com.dranomex.leader.nadc.surveys.entities.QuestionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Provide access to db table {@code Survey_questions}. is_passed is local: it records that the
 * user answered the question (quiz questions) on this device.
 */
public class SurveyQuestionProvider {

    /**
     * The database handle that every query and write runs on; this provider never opens or closes
     * it.
     */
    private SQLiteDatabase mDataBase;
    private String mLang;

    public SurveyQuestionProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    public long insertOrReplace(SurveyQuestion surveyQuestion) {
        ContentValues values = buildContentValuesFromSurveyQuestion(surveyQuestion);
        // With CONFLICT_REPLACE, a row that clashes with an existing one on a unique constraint
        // replaces it instead of failing. The return value is the new row id, or -1 when the
        // insert fails.
        return mDataBase.insertWithOnConflict("Survey_questions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteByQuestionId(int surveyId, Integer questionId) {
        mDataBase.delete("Survey_questions", "survey_id = ? AND question_id = ?",
                new String[]{String.valueOf(surveyId), String.valueOf(questionId)});
    }

    public void deleteBySurveyId(Integer surveyId) {
        mDataBase.delete("Survey_questions", "survey_id = ?", new String[]{String.valueOf(surveyId)});
    }

    public void setPassedState(SurveyQuestion surveyQuestion, boolean passed) {
        ContentValues values = new ContentValues();
        values.put("is_passed", passed ? 1 : 0);
        // The row is matched by question_id alone, so every row with that id is updated, whatever
        // survey it belongs to.
        mDataBase.update("Survey_questions", values, "question_id = ?",
                new String[]{String.valueOf(surveyQuestion.getId())});
    }

    public HashSet<Integer> getQuestionsIdsBySurveyId(int surveyId) {
        // The ids come back as a set, so an id stored in several rows appears once.
        return selectIds("survey_id = ?", String.valueOf(surveyId));
    }

    public HashSet<Integer> selectCompletedSurveyQuestionIds() {
        return selectIds("is_passed = ?", "1");
    }

    /**
     * The questions of a survey in their order; the questions of a form are given only as its
     * sub-questions.
     */
    public ArrayList<SurveyQuestion> selectBySurveyId(int surveyId) {
        // Rows arrive sorted by ordering and then question_id, so both the top-level list and each
        // form's sub-question list keep that order.
        ArrayList<SurveyQuestion> questions = select("survey_id = ?", new String[]{String.valueOf(surveyId)});
        // First pass: find every form and give it a fresh empty sub-question list. This must
        // finish before the second pass, so a question sorted ahead of its form still finds that
        // form.
        HashMap<Integer, SurveyQuestion> forms = new HashMap<>();
        for (SurveyQuestion question : questions) {
            if (question.getQuestionType() == QuestionType.formname) {
                question.setSubQuestions(new ArrayList<SurveyQuestion>());
                forms.put(question.getId(), question);
            }
        }
        ArrayList<SurveyQuestion> result = new ArrayList<>();
        for (SurveyQuestion question : questions) {
            // sr_formid links a question to a form in this survey. A value that names no such
            // form, such as 0, leaves the question at the top level. For example, form 10 and
            // questions 11 and 12 with sr_formid 10 give a result holding only form 10, whose
            // sub-questions are 11 and 12.
            SurveyQuestion form = forms.get(question.getSrFormId());
            // The check form != question keeps a form whose sr_formid is its own id from being
            // added to its own sub-questions; such a form stays at the top level.
            if (form != null && form != question) {
                form.getSubQuestions().add(question);
            } else {
                result.add(question);
            }
        }
        return result;
    }

    /**
     * The questions whose ids are in a comma-separated list such as "12,15"; an empty or null
     * list gives none.
     */
    public ArrayList<SurveyQuestion> select(String questionsList) {
        ArrayList<String> ids = new ArrayList<>();
        if (!TextUtils.isEmpty(questionsList)) {
            // Each piece is trimmed and blank pieces are dropped, so " 12, ,15 " gives the ids
            // "12" and "15".
            for (String id : questionsList.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        // With no ids left, the method returns an empty list without running any query.
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        // One "?" per id, so two ids give "question_id IN (?,?)". The ids are bound as arguments,
        // never pasted into the SQL.
        String placeholders = TextUtils.join(",", Collections.nCopies(ids.size(), "?"));
        return select("question_id IN (" + placeholders + ")", ids.toArray(new String[0]));
    }

    private ArrayList<SurveyQuestion> select(String selection, String[] selectionArgs) {
        Cursor cursor = mDataBase.query("Survey_questions", null, selection, selectionArgs, null, null,
                "ordering, question_id");
        ArrayList<SurveyQuestion> list = new ArrayList<>();
        // moveToFirst returns false on an empty result, which leaves the list empty.
        if (cursor.moveToFirst()) {
            do {
                list.add(buildSurveyQuestionFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    private HashSet<Integer> selectIds(String selection, String arg) {
        Cursor cursor = mDataBase.query("Survey_questions", new String[]{"question_id"}, selection,
                new String[]{arg}, null, null, null);
        HashSet<Integer> ids = new HashSet<>();
        if (cursor.moveToFirst()) {
            do {
                ids.add(cursor.getInt(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ids;
    }

    private SurveyQuestion buildSurveyQuestionFromCursor(Cursor cursor) {
        // Columns are looked up by name, so the table's column order does not matter here.
        SurveyQuestion question = new SurveyQuestion(cursor.getInt(cursor.getColumnIndex("question_id")));
        question.setSurveyId(cursor.getInt(cursor.getColumnIndex("survey_id")));
        question.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        question.setTitleEn(cursor.getString(cursor.getColumnIndex("title_en")));
        question.setValues(splitValues(cursor.getString(cursor.getColumnIndex("question_values"))));
        question.setValuesEn(splitValues(cursor.getString(cursor.getColumnIndex("question_values_en"))));
        // Flags are stored as 1 or 0; any other stored number reads as false.
        question.setIsOther(cursor.getInt(cursor.getColumnIndex("answer_other")) == 1);
        question.setOrdering(cursor.getInt(cursor.getColumnIndex("ordering")));
        question.setIsRequired(cursor.getInt(cursor.getColumnIndex("required")) == 1);
        String mappingRule = cursor.getString(cursor.getColumnIndex("mapping_rules"));
        // A null or empty mapping_rules leaves the question without a mapping rule.
        if (!TextUtils.isEmpty(mappingRule)) {
            question.setMappingRule(new MappingRule(mappingRule));
        }
        // The column must hold the exact name of a QuestionType constant. valueOf throws
        // IllegalArgumentException for any other text and NullPointerException for null.
        question.setQuestionType(QuestionType.valueOf(cursor.getString(cursor.getColumnIndex("type"))));
        question.setIsAutoNext(cursor.getInt(cursor.getColumnIndex("auto_next")) == 1);
        question.setIsPassed(cursor.getInt(cursor.getColumnIndex("is_passed")) == 1);
        question.setSrFormId(cursor.getInt(cursor.getColumnIndex("sr_formid")));
        question.activate();
        return question;
    }

    /**
     * The values are kept ';'-separated, as the server sends them.
     */
    private ArrayList<String> splitValues(String values) {
        // The limit -1 keeps trailing empty values, so "a;;b;" gives "a", "", "b", "". An empty
        // string gives one empty value, and null gives an empty list.
        return values == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(values.split(";", -1)));
    }

    /**
     * type holds the QuestionType name, and mapping_rules the rule in the server's form.
     */
    private ContentValues buildContentValuesFromSurveyQuestion(SurveyQuestion question) {
        ContentValues values = new ContentValues();
        values.put("question_id", question.getId());
        values.put("survey_id", question.getSurveyId());
        values.put("title", question.getTitle());
        values.put("title_en", question.getTitleEn());
        // The values are joined with ';', so a value that itself contains ';' would be read back
        // as two values.
        values.put("question_values", TextUtils.join(";", question.getValues()));
        // An empty English list is stored as null because splitValues turns null back into an
        // empty list; an empty string would come back as one empty value.
        values.put("question_values_en", question.getValuesEn().isEmpty() ? null : TextUtils.join(";", question.getValuesEn()));
        values.put("answer_other", question.getIsOther() ? 1 : 0);
        values.put("ordering", question.getOrdering());
        values.put("required", question.getIsRequired() ? 1 : 0);
        values.put("mapping_rules", question.getMappingRule() == null ? null : question.getMappingRule().toString());
        // name() writes the same text that QuestionType.valueOf reads back in
        // buildSurveyQuestionFromCursor.
        values.put("type", question.getQuestionType().name());
        values.put("auto_next", question.getIsAutoNext() ? 1 : 0);
        values.put("is_passed", question.getIsPassed() ? 1 : 0);
        values.put("sr_formid", question.getSrFormId());
        return values;
    }
}
