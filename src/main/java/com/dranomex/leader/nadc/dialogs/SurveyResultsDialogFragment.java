/*
 * Shows how many times each answer to one quiz question was given, with a bar and a percentage per
 * answer. newInstance stores the exposition and question ids in the arguments. onCreateDialog
 * reads them, takes the title from the local database and starts a background request. It then
 * returns the dialog at once, with the progress bar showing. When the request ends, showResults
 * swaps the progress bar for a message or for one row per answer. mContext is set only between
 * onAttach and onDetach, and a result that arrives after detaching is dropped.
 */
package com.dranomex.leader.nadc.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.communicator.BackendCommunicator;
import com.dranomex.leader.nadc.communicator.CommunicatorFactory;
import com.dranomex.leader.nadc.communicator.RawGetQuizResults;
import com.dranomex.leader.nadc.providers.SurveyQuestion;
import com.dranomex.leader.nadc.providers.SurveyQuestionProvider;
import com.dranomex.leader.nadc.userProfile.UserProfile;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Dialog with the answers given so far to one quiz question, each with its count and share; the
 * results are loaded from the server (get_program_question_result) when the dialog opens.
 */
public class SurveyResultsDialogFragment extends DialogFragment {

    public static final String EXPOSITION_ID = "exposition_id";
    public static final String QUESTION_ID = "question_id";

    private Context mContext;
    private ProgressBar mProgressBar;
    private TextView mEmptyTextView;
    private LinearLayout mResultsLinearLayout;

    /**
     * @param args further arguments, or null
     */
    public static SurveyResultsDialogFragment newInstance(Bundle args, long expositionId, long questionId) {
        // The caller's bundle is used as it is, not copied, so the two ids are added to it and
        // replace any values already stored under these keys.
        Bundle bundle = args != null ? args : new Bundle();
        bundle.putLong(EXPOSITION_ID, expositionId);
        bundle.putLong(QUESTION_ID, questionId);

        SurveyResultsDialogFragment fragment = new SurveyResultsDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both onCreateDialog and showResults inflate views with mContext, and onPostExecute
        // treats a null mContext as a sign that the fragment has gone.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments come only from newInstance, and getLong gives 0 for a key that was never
        // put.
        final long expositionId = getArguments().getLong(EXPOSITION_ID);
        final long questionId = getArguments().getLong(QUESTION_ID);
        String language = AuxManager.getInstance(mContext).getDesiredLanguage();

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_survey_results, null);
        mProgressBar = view.findViewById(R.id.progressBar);
        mEmptyTextView = view.findViewById(R.id.emptyText);
        mResultsLinearLayout = view.findViewById(R.id.resultsLinearLayout);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        // A null listener means the button does nothing but close the dialog.
        builder.setNeutralButton(R.string.survey_back_button, null);

        // The title is the question's own when it is stored on the device.
        DatabaseManager databaseManager = DatabaseManager.getInstance(mContext, UserProfile.getInstance().getUserGuid());
        // The question is looked up by its id as text, and an empty result falls back to the
        // generic quiz title.
        ArrayList<SurveyQuestion> questions = new SurveyQuestionProvider(databaseManager.getDb(), language).select(String.valueOf(questionId));
        builder.setTitle(questions.isEmpty() ? getString(R.string.quiz_mode) : questions.get(0).getLocalizedTitle(language));

        // The background task is given the application context, so it holds no reference to the
        // fragment's host while the request runs.
        final Context context = mContext.getApplicationContext();
        new AsyncTask<Void, Void, RawGetQuizResults>() {
            @Override
            protected RawGetQuizResults doInBackground(Void... voids) {
                try {
                    BackendCommunicator bc = CommunicatorFactory.createBackendCommunicator();
                    bc.initialize(context);
                    // Any exception here becomes null, which showResults reports as no internet
                    // connection.
                    return bc.getQuizResults(expositionId, questionId);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(RawGetQuizResults results) {
                // After onDetach the dialog's views are no longer shown, so the result is simply
                // dropped.
                if (mContext != null) {
                    showResults(results);
                }
            }
        }.execute();

        return builder.create();
    }

    /**
     * Each answer gets a bar filled by its share of all answers, e.g. 3 of 4 gives "3 (75%)".
     */
    private void showResults(RawGetQuizResults results) {
        mProgressBar.setVisibility(View.GONE);
        // Null means the request failed on the device. Any reply other than "OK" shows the
        // server's own MESSAGE.
        if (results == null || !"OK".equals(results.RES)) {
            mEmptyTextView.setText(results == null ? getString(R.string.error_no_inet_connection) : results.MESSAGE);
            mEmptyTextView.setVisibility(View.VISIBLE);
            return;
        }
        // A successful reply with no records shows the empty text instead of an empty list.
        if (results.RECORDITEMS == null || results.RECORDITEMS.isEmpty()) {
            mEmptyTextView.setText(R.string.survey_results_empty);
            mEmptyTextView.setVisibility(View.VISIBLE);
            return;
        }

        // The counts are summed in a first pass, because every bar needs the total as its maximum
        // before any row is built.
        int total = 0;
        for (RawGetQuizResults.QuizResultRecordItem item : results.RECORDITEMS) {
            total += Integer.parseInt(item.answer_count);
        }
        for (RawGetQuizResults.QuizResultRecordItem item : results.RECORDITEMS) {
            int count = Integer.parseInt(item.answer_count);
            View row = LayoutInflater.from(mContext).inflate(R.layout.cell_survey_result, mResultsLinearLayout, false);
            ((TextView) row.findViewById(R.id.textView)).setText(item.answer);
            // With counts 3 and 1, the total is 4 and the bars are 3/4 and 1/4 full, labelled "3
            // (75%)" and "1 (25%)". A share of 1 in 3 gives 33.33, which rounds to 33. If every
            // count is 0, the guard prints 0% instead of dividing by zero, and Locale.US keeps the
            // digits the same on every device.
            ProgressBar bar = row.findViewById(R.id.resultProgressBar);
            bar.setMax(total);
            bar.setProgress(count);
            ((TextView) row.findViewById(R.id.countTextView)).setText(
                    String.format(Locale.US, "%d (%d%%)", count, total > 0 ? Math.round(100f * count / total) : 0));
            mResultsLinearLayout.addView(row);
        }
    }
}
