/*
 * Drives SurveyActivity as the signed-in visitor and checks navigation, validation, and where
 * answers end up: the local survey_answers table, SurveyProvider's passed flag and the server's
 * SURVEY_ANSWERS rows. Screens are opened through open, which sets the activity up and idles the
 * main looper so the first question is on screen. cell lays the answers list out at a fixed size
 * before asking it for a holder. click and slide idle the looper after input, so posted moves
 * between questions have run before any assertion.
 */
package com.dranomex.leader.nadc;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.providers.SurveyProvider;
import com.dranomex.leader.nadc.providers.SurveyQuestionProvider;
import com.dranomex.leader.nadc.service.ServiceDranomexApi;
import com.dranomex.leader.nadc.utils.DatabaseManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import backendstub.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Answering the visitor survey 11 of the stand-in (111 select with auto-next, 112 check, 113 memo
 * shown only when 111 is "Да", 114 required rating).
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyActivityTest {

    private BackendServer mServer;
    /**
     * Intent returned by sign-in; the first test opens MainActivity with it.
     */
    private Intent mMainIntent;
    private SurveyActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = AppHarness.start();
        mMainIntent = AppHarness.signIn("visitor@company.example", "visitor1");
    }

    private void open(Intent intent) {
        mActivity = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    private void openSurvey11() {
        open(new Intent(RuntimeEnvironment.getApplication(), SurveyActivity.class)
                .putExtra(SurveyActivity.SURVEY_ID_BUNDLE_KEY, 11L));
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /**
     * A RecyclerView creates holders only during layout, so it is measured and laid out at 1080 by
     * 1500 first. findViewHolderForAdapterPosition gives null for a position not laid out at that
     * size.
     */
    private View cell(int position) {
        RecyclerView answers = mActivity.findViewById(R.id.answersRecyclerView);
        answers.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        answers.layout(0, 0, 1080, 1500);
        return answers.findViewHolderForAdapterPosition(position).itemView;
    }

    private void click(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** A finger put down at fromX, moved along the view to toX and lifted there. */
    private void slide(View view, float fromX, float toX) {
        // All three events share one down time, and the move and up events come 100 ms and 200 ms
        // later. y is the vertical middle, so the touch stays inside the view.
        long time = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    private String questionNumber() {
        // The number shown is 1-based: "1" is the first question.
        return ((TextView) mActivity.findViewById(R.id.questionNumberTextView)).getText().toString();
    }

    @Test
    public void answeredSurveyReachesTheStandIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mMainIntent).setup().get();
        main.showSurveysFragment();
        shadowOf(getMainLooper()).idle();
        ListView surveys = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerFrameLayout).getView();
        // The visitor has exactly one survey listed. Clicking it makes MainActivity start the
        // survey intent, which is opened here.
        assertEquals(1, surveys.getCount());
        surveys.performItemClick(null, 0, 0);
        open(shadowOf(main).getNextStartedActivity());

        // Position 0 of question 1 is the "Да" option. A select question moves on by itself, so
        // the counter reads 2 without Next.
        click(cell(0));
        assertEquals("2", questionNumber());
        // Question 2 is a check question: ticking position 1 does not move on, Next does. Its
        // stored value is expected to be "Программа".
        click(cell(1));
        click(mActivity.findViewById(R.id.nextButton));
        ((EditText) cell(0).findViewById(R.id.editText)).setText("From a friend");
        click(mActivity.findViewById(R.id.nextButton));
        RatingBar rating = cell(0).findViewById(R.id.ratingBar);
        // From the first star to the fifth: the rating stays where the finger is lifted.
        slide(rating, rating.getWidth() * 0.1f, rating.getWidth() * 0.9f);
        assertEquals(5f, rating.getRating(), 0f);
        // Next on the last question leads to the finish dialog.
        click(mActivity.findViewById(R.id.nextButton));
        // Back on the finish dialog, then Next again: the answers are still sent once.
        ShadowDialog.getLatestDialog().onBackPressed();
        click(mActivity.findViewById(R.id.nextButton));

        // The local database is per user and opened by the profile's user guid.
        SQLiteDatabase db = DatabaseManager.getInstance(mActivity, mActivity.getUserProfile().getUserGuid()).getDb();
        assertTrue(new SurveyProvider(db, "RU").select(11).isPassed());
        // The upload is a queued service start, and answers reach the server only when it is run
        // here.
        Intent upload = shadowOf(mActivity).getNextStartedService();
        assertEquals(ServiceDranomexApi.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildService(ServiceDranomexApi.class, upload).create().startCommand(0, 1);
        // Each answer sent is deleted from the local table.
        AppHarness.waitFor(() -> DatabaseUtils.queryNumEntries(db, "survey_answers") == 0);
        // One row each for questions 111 to 114; a second send would show up here as more rows.
        assertEquals(4, mServer.rows("SURVEY_ANSWERS").size());

        Map<Integer, String> values = new HashMap<>();
        for (JsonObject row : mServer.rows("SURVEY_ANSWERS")) {
            // cartkey is the profile id, a hyphen and 1; for example, an id of 1001 gives
            // "1001-1".
            assertEquals(mActivity.getUserProfile().getId() + "-1", row.get("cartkey").getAsString());
            // Keyed by question id, so the checks do not depend on row order.
            values.put(row.get("question_id").getAsInt(), row.get("values").getAsString());
        }
        assertEquals("Да", values.get(111));
        assertEquals("Программа", values.get(112));
        assertEquals("From a friend", values.get(113));
        assertEquals("5", values.get(114));
    }

    @Test
    public void requiredQuestionLeftEmptyIsRefused() {
        openSurvey11();
        // Next on question 1 with nothing chosen keeps question 1 and shows the select-something
        // toast.
        click(mActivity.findViewById(R.id.nextButton));

        assertEquals("1", questionNumber());
        assertEquals(mActivity.getString(R.string.fragment_anket_question_select_something), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mappingRuleGoesToTheQuestionItNames() {
        openSurvey11();
        // Position 1 is "Нет".
        click(cell(1));
        click(mActivity.findViewById(R.id.nextButton));

        // 113 asks to be shown only when 111 is "Да"; with "Нет" the survey goes on to 114.
        assertEquals("4", questionNumber());
    }

    @Test
    public void finishDialogComesBackWhenTheLastQuestionsAreSkipped() {
        // Quiz mode: the questions come as a comma-separated list of ids plus the exposition id,
        // instead of a survey id.
        open(new Intent(RuntimeEnvironment.getApplication(), SurveyActivity.class)
                .putExtra(SurveyActivity.QUIZ_QUESTIONS_LIST_BUNDLE_KEY, "111,113")
                .putExtra(SurveyActivity.EXPOSITION_ID_BUNDLE_KEY, 1L));
        // "Нет" hides 113, the only question after 111, so the quiz finishes at once.
        click(cell(1));
        ShadowDialog.getLatestDialog().onBackPressed();
        click(mActivity.findViewById(R.id.nextButton));

        // Whether the dialog is shown again or rebuilt, the newest one must be showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void quizAnswerIsKeptUnderItsQuestion() {
        open(new Intent(RuntimeEnvironment.getApplication(), SurveyActivity.class)
                .putExtra(SurveyActivity.QUIZ_QUESTIONS_LIST_BUNDLE_KEY, "111")
                .putExtra(SurveyActivity.EXPOSITION_ID_BUNDLE_KEY, 1L));
        // The only question moves on by itself, which finishes the quiz.
        click(cell(0));

        // Finishing the quiz sets RESULT_OK for the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        SQLiteDatabase db = DatabaseManager.getInstance(mActivity, mActivity.getUserProfile().getUserGuid()).getDb();
        // Question 111 counts as completed.
        assertTrue(new SurveyQuestionProvider(db, "RU").selectCompletedSurveyQuestionIds().contains(111));
        // The row carries survey 11 even though the quiz was opened by question ids, so the answer
        // is filed under the question's own survey.
        Cursor cursor = db.query("survey_answers", new String[]{"survey_id", "answer_values"}, "question_id = ?",
                new String[]{"111"}, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(11, cursor.getInt(0));
        assertEquals("Да", cursor.getString(1));
        cursor.close();
    }
}
