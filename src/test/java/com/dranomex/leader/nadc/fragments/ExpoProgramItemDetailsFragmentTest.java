/*
 * UI tests for the programme item details screen, run on the app harness with the stub backend and
 * a signed-in visitor. setUp reads the text of the seeded question from the stub before signing
 * in, so later checks can compare lists with the server's own data. openItem goes through the
 * programme list, so each test starts from the same item and navigation path. The questions,
 * answerDialog and serverHasQuestion helpers read the question list, fill and confirm the latest
 * text dialog, and search the stub's rows. Together they let each test act in the UI and then wait
 * for the upload to reach the server.
 */
package com.dranomex.leader.nadc.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.AppHarness;
import com.dranomex.leader.nadc.MainActivity;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.dialogs.SurveyResultsDialogFragment;
import com.dranomex.leader.nadc.providers.ExpoProgramItem;
import com.dranomex.leader.nadc.providers.ExpoProgramItemProvider;
import com.dranomex.leader.nadc.providers.ProgramQuestion;
import com.dranomex.leader.nadc.providers.ProgramQuestionsProvider;
import com.dranomex.leader.nadc.providers.Speaker;
import com.dranomex.leader.nadc.providers.SpeakerProvider;
import com.dranomex.leader.nadc.service.ServiceDranomexApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import backendstub.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExpoProgramItemDetailsFragmentTest {

    private BackendServer mServer;
    private MainActivity mActivity;
    private String mSeededQuestion;

    @Before
    public void setUp() throws IOException {
        mServer = AppHarness.start();
        // Row 0 of PROGRAM_QUESTIONS is the question seeded for item 301.
        mSeededQuestion = mServer.rows("PROGRAM_QUESTIONS").get(0).get("questiontext").getAsString();
        mActivity = ProgrammeHarness.signInVisitor();
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /**
     * Item 301 (the first of the first hall), opened from the programme.
     */
    private ExpoProgramItemDetailsFragment openItem() {
        mActivity.showBusinessProgram(0);
        RecyclerView list = ProgrammeHarness.currentFragment(mActivity).getView().findViewById(R.id.recyclerView);
        ProgrammeHarness.holderAt(list, 0).itemView.performClick();
        return (ExpoProgramItemDetailsFragment) ProgrammeHarness.currentFragment(mActivity);
    }

    private static ListView questionsList(ExpoProgramItemDetailsFragment fragment) {
        return fragment.getView().findViewById(R.id.programQuestionsListView);
    }

    private static List<String> questions(ExpoProgramItemDetailsFragment fragment) {
        // Texts are read from the adapter items in list order, so the assertions check ordering
        // too.
        List<String> texts = new ArrayList<>();
        ListView list = questionsList(fragment);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((ProgramQuestion) list.getAdapter().getItem(i)).getQuestionText());
        }
        return texts;
    }

    private static void answerDialog(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's only EditText is found by type and filled in.
        ProgrammeHarness.find(dialog, EditText.class).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the button handler before the test reads
        // the list.
        shadowOf(getMainLooper()).idle();
    }

    private boolean serverHasQuestion(String text, long parentId) {
        return mServer.rows("PROGRAM_QUESTIONS").stream().anyMatch(row ->
                row.get("questiontext").getAsString().equals(text) && row.get("pid_question").getAsLong() == parentId);
    }

    /**
     * Job 23: the details show the item's title in place of the exposition spinner, list the
     * item's speakers, a tap on one opens the speaker, and its questions are shown with the
     * server's time.
     */
    @Test
    public void detailsShowSpeakersAndQuestions() {
        ExpoProgramItemDetailsFragment fragment = openItem();
        // On the details screen the custom action-bar view (the exposition spinner) is hidden and
        // the item's title is shown instead.
        assertEquals(View.GONE, mActivity.getSupportActionBar().getCustomView().getVisibility());
        assertEquals("The future of industry", mActivity.getSupportActionBar().getTitle().toString());
        LinearLayout speakers = fragment.getView().findViewById(R.id.speakersLinearLayout);

        assertEquals(List.of(mSeededQuestion), questions(fragment));
        ListView list = questionsList(fragment);
        String date = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.dateTextView)).getText().toString();
        // Only the time part is checked, so the assertion does not depend on how the date is
        // formatted.
        assertTrue(date, date.endsWith(" 14:00"));
        assertEquals(2, speakers.getChildCount());
        speakers.getChildAt(0).performClick();
        // The first speaker view opens the speaker details in place of the item.
        assertTrue(ProgrammeHarness.currentFragment(mActivity) instanceof SpeakerDetailsFragment);
    }

    /**
     * Job 24: questions show as soon as they are asked (two unsent ones both), are sent with
     * add_program_question, and the user's own question is deleted with del_program_question.
     */
    @Test
    public void questionsAreAskedSentAndDeleted() {
        ExpoProgramItemDetailsFragment fragment = openItem();
        fragment.getView().findViewById(R.id.askAQuestionButton).performClick();
        answerDialog("First?");
        fragment.getView().findViewById(R.id.askAQuestionButton).performClick();
        answerDialog("Second?");

        // Both new questions are listed before either is uploaded, after the seeded one.
        assertEquals(List.of(mSeededQuestion, "First?", "Second?"), questions(fragment));
        // The upload wait ends only when the stub holds both questions as top-level ones.
        ProgrammeHarness.upload(() -> serverHasQuestion("First?", 0) && serverHasQuestion("Second?", 0));

        ListView list = questionsList(fragment);
        // Position 0 is the seeded question, which the delete button removes.
        list.getAdapter().getView(0, null, list).findViewById(R.id.deleteButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("First?", "Second?"), questions(fragment));
        // After the deletion is uploaded, the stub no longer has the seeded question.
        ProgrammeHarness.upload(() -> !serverHasQuestion(mSeededQuestion, 0));
    }

    /**
     * Job 24: a speaker's reply is listed right under its question, before later questions, and is
     * sent with that question's id.
     */
    @Test
    public void speakerRepliesUnderTheQuestion() {
        SpeakerProvider speakerProvider = new SpeakerProvider(ProgrammeHarness.database().getDb(), "en");
        Speaker speaker = speakerProvider.selectBySpeakerId(201);
        // Speaker 201 gets the signed-in user's id before the item is opened, so the screen treats
        // that user as the speaker.
        speaker.setUserId((int) mActivity.getCurrentUserId());
        speakerProvider.replace(speaker);
        ProgramQuestion later = new ProgramQuestion();
        // A question from another user (2001), created now, is stored so it comes after the seeded
        // one in the list.
        later.setProgramQuestionId(1700);
        later.setProgramId(301);
        later.setUserId(2001);
        later.setQuestionText("Later?");
        later.setCreated(System.currentTimeMillis());
        new ProgramQuestionsProvider(ProgrammeHarness.database().getDb(), "en").insertOrReplace(later);

        ExpoProgramItemDetailsFragment fragment = openItem();
        ListView list = questionsList(fragment);
        list.getAdapter().getView(0, null, list).findViewById(R.id.replyButton).performClick();
        answerDialog("Reply!");

        // The reply is placed right after its question, ahead of "Later?", even though it was
        // created later.
        assertEquals(List.of(mSeededQuestion, "Reply!", "Later?"), questions(fragment));
        // The reply must reach the stub with the stub's own id of the seeded question as its
        // parent.
        long questionId = mServer.rows("PROGRAM_QUESTIONS").get(0).get("id").getAsLong();
        ProgrammeHarness.upload(() -> serverHasQuestion("Reply!", questionId));
    }

    /**
     * Job 25: a quiz question opens the survey screen; once it is answered, its results come from
     * get_program_question_result.
     */
    @Test
    public void quizResultsAreShown() {
        ExpoProgramItemProvider itemProvider = new ExpoProgramItemProvider(ProgrammeHarness.database().getDb(), "en");
        ExpoProgramItem item = itemProvider.selectByExpoProgramId(1, 301);
        // Question id 111 is stored for item 301 before the screen opens, so the quiz list has one
        // entry.
        item.setQuestionsList("111");
        itemProvider.update(item);

        ExpoProgramItemDetailsFragment fragment = openItem();
        ListView quizzes = fragment.getView().findViewById(R.id.quizListView);
        quizzes.performItemClick(quizzes.getAdapter().getView(0, null, quizzes), 0, quizzes.getAdapter().getItemId(0));
        // The survey is started for a result; the intent is kept so the result can be sent back to
        // it below.
        Intent survey = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals("111", survey.getStringExtra("quiz_questions_list"));

        // What the survey screen stores for the answer before it starts the upload
        ContentValues answer = new ContentValues();
        answer.put("expo_id", 1);
        answer.put("company_id", 0);
        answer.put("survey_id", 11);
        // For example, user id 5 gives the card key "5-1".
        answer.put("card_key", mActivity.getCurrentUserId() + "-1");
        answer.put("question_id", 111);
        answer.put("answer_values", "Yes");
        answer.put("answer_value_other", "");
        // The timestamp is stored in seconds.
        answer.put("timestamp", System.currentTimeMillis() / 1000);
        // transferred 0 marks the row as not yet sent, so the UPLOAD_DATA command below uploads
        // it.
        answer.put("transferred", 0);
        answer.put("lang", "en");
        ProgrammeHarness.database().getDb().insert("survey_answers", null, answer);
        mActivity.startService(new Intent(mActivity, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));
        ProgrammeHarness.upload(() -> !mServer.rows("SURVEY_ANSWERS").isEmpty());

        // The answer is on the server before RESULT_OK arrives, so the results request has data to
        // return.
        shadowOf(mActivity).receiveResult(survey, Activity.RESULT_OK, null);
        AppHarness.waitFor(() -> fragment.getChildFragmentManager().findFragmentByTag("SurveyResultsDialogFragment") != null);
        SurveyResultsDialogFragment results = (SurveyResultsDialogFragment) fragment.getChildFragmentManager()
                .findFragmentByTag("SurveyResultsDialogFragment");
        LinearLayout rows = results.getDialog().findViewById(R.id.resultsLinearLayout);
        AppHarness.waitFor(() -> rows.getChildCount() == 1);
        assertEquals("Yes", ((TextView) rows.getChildAt(0).findViewById(R.id.textView)).getText().toString());
        // One answer out of one gives the count 1 and 100%.
        assertEquals("1 (100%)", ((TextView) rows.getChildAt(0).findViewById(R.id.countTextView)).getText().toString());
    }
}
