/*
 * Builds surveys and survey questions from raw server records and stores them on a fresh database.
 * The first test carries passed flags over a re-download by reading the completed ids before
 * replacing the rows. The second test reads a survey's questions in order, with form questions
 * holding their fields and mapping rules parsed. It then checks the required-answer rule and a
 * Parcel round trip that keeps the entered answers.
 */
package com.dranomex.leader.nadc.providers;

import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.dranomex.leader.nadc.communicator.RawGetSurveyQuestions;
import com.dranomex.leader.nadc.communicator.RawGetSurveys;
import com.dranomex.leader.nadc.helpers.DranomexDatabaseOpenHelper;
import com.dranomex.leader.nadc.surveys.entities.MappingRule;
import com.dranomex.leader.nadc.surveys.entities.QuestionType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SurveyProvidersTest {

    private SurveyProvider mSurveys;
    private SurveyQuestionProvider mQuestions;

    @Before
    public void setUp() {
        SQLiteDatabase db = new DranomexDatabaseOpenHelper(RuntimeEnvironment.getApplication(), "user")
                .getWritableDatabase();
        mSurveys = new SurveyProvider(db, "ru");
        mQuestions = new SurveyQuestionProvider(db, "ru");
    }

    /**
     * A survey record for exposition 7, turned into a Survey with toSurvey(true).
     */
    private static Survey survey(int id) {
        RawGetSurveys.SurveyRecordItem item = new RawGetSurveys.SurveyRecordItem();
        item.id = id;
        item.exposition_id = 7L;
        item.title = "Survey";
        return item.toSurvey(true);
    }

    /**
     * All fields are strings, as in a server record. values "yes;no" splits into the answers yes
     * and no. sr_formid 0 makes a question top-level, while a non-zero value makes it a field of
     * the form question with that id. Every question built here goes into survey 3.
     */
    private static SurveyQuestion question(int id, String type, int ordering, int formId, String mappingRule) {
        RawGetSurveyQuestions.SurveyQuestionRecordItem item = new RawGetSurveyQuestions.SurveyQuestionRecordItem();
        item.id = id;
        item.type = type;
        item.title = "Q" + id;
        item.values = "yes;no";
        item.answer_other = "0";
        item.required = "1";
        item.ordering = String.valueOf(ordering);
        item.sr_formid = String.valueOf(formId);
        item.mapping_rules = mappingRule;
        return item.toSurveyQuestion(3);
    }

    @Test
    public void passedStateOutlivesTheNextDownload() {
        mSurveys.insertOrReplace(survey(3));
        mQuestions.insertOrReplace(question(31, "select", 1, 0, null));
        // Survey 3 and its only question are marked as passed.
        mSurveys.setPassedState(mSurveys.select(3), true);
        mQuestions.setPassedState(mQuestions.selectBySurveyId(3).get(0), true);

        // As the sync does: the completed ids are read first, then the rows are replaced.
        HashSet<Integer> completedSurveys = mSurveys.selectCompletedSurveyIds();
        HashSet<Integer> completedQuestions = mQuestions.selectCompletedSurveyQuestionIds();
        Survey again = survey(3);
        // The flag on the fresh row is taken from the set read before the replace.
        again.setPassed(completedSurveys.contains(again.getSurveyId()));
        mSurveys.insertOrReplace(again);
        SurveyQuestion questionAgain = question(31, "select", 1, 0, null);
        questionAgain.setIsPassed(completedQuestions.contains(questionAgain.getId()));
        mQuestions.insertOrReplace(questionAgain);

        assertTrue(mSurveys.select(3).isPassed());
        // select takes ids as a string.
        assertTrue(mQuestions.select("31").get(0).getIsPassed());
        assertTrue(mSurveys.hasVisitorSurveysForExposition(7));
        assertFalse(mSurveys.hasVisitorSurveysForExposition(8));
    }

    @Test
    public void surveyIsReadInOrderWithFormsHoldingTheirFieldsAndAnswersKeptOverSavedState() {
        // Question 33 is inserted first but has ordering 3. Its rule shows it when question 31 is
        // answered yes.
        mQuestions.insertOrReplace(question(33, "text", 3, 0, "show;31;yes"));
        mQuestions.insertOrReplace(question(31, "select", 1, 0, null));
        mQuestions.insertOrReplace(question(32, "formname", 2, 0, null));
        // Question 41 has formId 32, so it becomes a field of form 32 and not a fourth top-level
        // question.
        mQuestions.insertOrReplace(question(41, "text", 1, 32, null));

        // The questions come back by ordering (31, 32, 33), not by insertion order.
        ArrayList<SurveyQuestion> questions = mQuestions.selectBySurveyId(3);
        assertEquals(3, questions.size());
        assertEquals(Integer.valueOf(31), questions.get(0).getId());
        assertEquals(Arrays.asList("yes", "no"), questions.get(0).getValues());
        SurveyQuestion form = questions.get(1);
        assertEquals(QuestionType.formname, form.getQuestionType());
        assertEquals(Integer.valueOf(41), form.getSubQuestions().get(0).getId());
        // "show;31;yes" is parsed into question 31 and the answer yes.
        MappingRule rule = questions.get(2).getMappingRule();
        assertEquals(Integer.valueOf(31), rule.getQuestionId());
        assertEquals("yes", rule.getQuestionAnswer());
        // The string holds a comma-separated list, and the form field 41 is found along with 33.
        assertEquals(2, mQuestions.select("33, 41").size());

        // A required question needs an answer; a form needs answers in its fields.
        assertFalse(questions.get(0).canMoveToNext(RuntimeEnvironment.getApplication()));
        // The selected answers are added straight to the question's own list.
        questions.get(0).getSelectedAnswers().add("no");
        assertTrue(questions.get(0).canMoveToNext(RuntimeEnvironment.getApplication()));
        assertFalse(form.canMoveToNext(RuntimeEnvironment.getApplication()));
        // The form field is filled through its other-answer text.
        form.getSubQuestions().get(0).setSelectedOtherAnswer("Ann");
        assertTrue(form.canMoveToNext(RuntimeEnvironment.getApplication()));

        // setDataPosition(0) is needed before reading, so the read starts at the beginning of the
        // written data.
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(questions);
        parcel.setDataPosition(0);
        ArrayList<SurveyQuestion> restored = parcel.createTypedArrayList(SurveyQuestion.CREATOR);
        parcel.recycle();
        // Answers entered after loading survive the round trip, including the form field's text
        // and the mapping rule.
        assertEquals("no", restored.get(0).getSelectedAnswersString());
        assertEquals("Ann", restored.get(1).getSubQuestions().get(0).getSelectedOtherAnswer());
        assertEquals("yes", restored.get(2).getMappingRule().getQuestionAnswer());
    }
}
