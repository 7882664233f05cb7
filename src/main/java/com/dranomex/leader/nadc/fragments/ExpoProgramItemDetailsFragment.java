/*
 * Shows the details of one expo program item, which it reads again on each use from the listener
 * set by newInstance: title, date and time, hall, speakers, description, labels, favourite
 * checkbox, a quiz list and a threaded list of audience questions. onAttach takes the host as
 * MainFragmentInterface and opens the per-user DatabaseManager. onViewCreated then calls
 * bindViews, which fills the views and calls setAdapters, which builds the quiz list and then
 * calls setProgramQuestionsAdapter. onResume and onSyncCompleted run these again so the screen
 * follows local database changes. Asking, replying and deleting write to the local database first,
 * then start ServiceDranomexApi with the UPLOAD_DATA command and rebuild the question list.
 * Quizzes open SurveyActivity through a launcher registered in the constructor, and an OK result
 * shows SurveyResultsDialogFragment for the last clicked quiz question.
 */
package com.dranomex.leader.nadc.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.dranomex.leader.nadc.MainActivity;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.SurveyActivity;
import com.dranomex.leader.nadc.dialogs.ExpoTourDialog;
import com.dranomex.leader.nadc.dialogs.SurveyResultsDialogFragment;
import com.dranomex.leader.nadc.providers.ExpoProgramItem;
import com.dranomex.leader.nadc.providers.ExpoProgramItemProvider;
import com.dranomex.leader.nadc.providers.ProgramQuestion;
import com.dranomex.leader.nadc.providers.ProgramQuestionsProvider;
import com.dranomex.leader.nadc.providers.Speaker;
import com.dranomex.leader.nadc.providers.SpeakerProvider;
import com.dranomex.leader.nadc.providers.SurveyQuestion;
import com.dranomex.leader.nadc.providers.SurveyQuestionProvider;
import com.dranomex.leader.nadc.service.ServiceDranomexApi;
import com.dranomex.leader.nadc.ui.CustomListView;
import com.dranomex.leader.nadc.ui.GradientButton;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;
import com.dranomex.leader.nadc.utils.DranomexHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Keeps no copy of the program item; each method asks mExhibitorListener for it, so the screen
 * always shows whatever item the listener returns at that moment.
 */
public class ExpoProgramItemDetailsFragment extends Fragment {
    private static final String LOG_TAG = "ExpoProgramItemDetailsFragment";
    private Context mContext;
    public static final String EXPOSITION_ID = "exposition_id";
    public static final String EXPO_PROGRAM_ITEM_ID = "expo_program_item_id";
    public ExpoTourDialog.ExpoTourDialogInterface getExhibitorListener() {
        return mExhibitorListener;
    }
    /**
     * newInstance calls this right after construction; bindViews, the question dialogs and
     * showQuizResults all read the item through the listener stored here.
     */
    public void setExhibitorListener(ExpoTourDialog.ExpoTourDialogInterface mExhibitorListener) {
        this.mExhibitorListener = mExhibitorListener;
    }

    /**
     * Source of the current ExpoProgramItem and the target of favourite changes; when it is null,
     * setAdapters and setProgramQuestionsAdapter return without building anything.
     */
    private ExpoTourDialog.ExpoTourDialogInterface mExhibitorListener;

    /**
     * Callbacks to the host activity, which must implement {@link ExpositionFragment.MainFragmentInterface}
     */
    private ExpositionFragment.MainFragmentInterface mCallbackListener;

    /**
     * UI references
     */
    MenuItem mFilterMenuItem;
    private ImageView mImageView;
    private TextView mPrenameTextView;
    private TextView mHallNameTextView;
    private TextView mNameTextView;
    private LinearLayout mSpeakersLinearLayout;
    private TextView mSpeakersTextView;
    private TextView mDescriptionTextView;

    /**
     * Expands the collapsed description; bindViews shows it only when the description wraps to
     * more than five lines.
     */
    private Button mMoreImageButton;
    /**
     * bindViews always hides this button, so quizzes are reached through the rows of
     * mQuizListView.
     */
    private Button mQizImageButton;
    private TextView mLabelsTextView;
    private TextView mDateTextView;
    private TextView mDurationTextView;
    private CheckBox mCheckBox;
    /**
     * Lists the survey questions named by the item's questions list; a click opens either the
     * survey or its results.
     */
    private CustomListView mQuizListView;
    private TextView mQuizTextView;
    /**
     * Shows top-level questions, each followed directly by its replies, in the order
     * setProgramQuestionsAdapter builds.
     */
    private CustomListView mProgramQuestionsListView;
    private TextView mProgramQuestionsTextView;
    private GradientButton mAskAQuestionButton;
    private EditText mQuestionEditText;

    /**
     * Cached instance of fragment's view
     */
    private View mView;

    /**
     * Interface for all database and application work
     */
    private DatabaseManager mDatabaseManager;

    /**
     * Holds the most recently shown dialog so that opening another one, or onPause, dismisses it
     * first; the delete confirmation is stored here too.
     */
    private AlertDialog mAlertDialog = null;
    /**
     * Set when a quiz row is clicked and read by showQuizResults, both on a direct click and when
     * SurveyActivity returns RESULT_OK; it stays 0 until a row is clicked.
     */
    private long mLastClickedQuizQuestionId;

    /**
     * The listener is only stored in a field and not in the arguments Bundle, so an instance made
     * by the no-argument constructor starts without one.
     */
    public static ExpoProgramItemDetailsFragment newInstance(ExpoTourDialog.ExpoTourDialogInterface exhibitorListener) {
        ExpoProgramItemDetailsFragment fragment = new ExpoProgramItemDetailsFragment();
        fragment.setExhibitorListener(exhibitorListener);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and cached; the lookups below run on every call, so the
        // references always point into that same cached view.
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_expo_program_item_details, container, false);
        mImageView = (ImageView) mView.findViewById(R.id.imageView);
        mPrenameTextView = (TextView) mView.findViewById(R.id.prenameTextView);
        mDateTextView = (TextView) mView.findViewById(R.id.dateTextView);
        mDurationTextView = (TextView) mView.findViewById(R.id.durationTextView);
        mHallNameTextView = (TextView) mView.findViewById(R.id.hallNameTextView);
        mNameTextView = (TextView) mView.findViewById(R.id.nameTextView);
        mSpeakersLinearLayout = (LinearLayout) mView.findViewById(R.id.speakersLinearLayout);
        mSpeakersTextView = (TextView) mView.findViewById(R.id.speakersTextView);
        mDescriptionTextView = (TextView) mView.findViewById(R.id.descriptionTextView);
        mMoreImageButton = (Button) mView.findViewById(R.id.moreImageButton);
        mQizImageButton = (Button) mView.findViewById(R.id.quizImageButton);
        mLabelsTextView = (TextView) mView.findViewById(R.id.labelsTextView);
        mCheckBox = (CheckBox) mView.findViewById(R.id.checkBox);
        mQuizListView = (CustomListView) mView.findViewById(R.id.quizListView);
        mQuizTextView = (TextView) mView.findViewById(R.id.quizTextView);
        mProgramQuestionsListView = (CustomListView) mView.findViewById(R.id.programQuestionsListView);
        mProgramQuestionsTextView = (TextView) mView.findViewById(R.id.programQuestionsTextView);
        mAskAQuestionButton = (GradientButton) mView.findViewById(R.id.askAQuestionButton);
        mQuestionEditText = (EditText) mView.findViewById(R.id.questionEditText);
        return mView;
    }

    /**
     * Fills every view from the listener's current item and wires the click handlers;
     * onViewCreated and onSyncCompleted call it. The whole body sits in one try, so any failure,
     * such as a host that is not MainActivity or a null listener, is printed and the views after
     * that point stay unbound.
     */
    private void bindViews() {
        try {
            ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
            final ExpoProgramItem expoProgramItem = mExhibitorListener.getExpoProgramItem();
            // Html.fromHtml(...).toString() drops the markup, so the title shows plain text only.
            MainActivity.showScreenTitle(getActivity(), Html.fromHtml(expoProgramItem.getNameLocalized()).toString());
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            // VARIABLES
            final ExpoProgramItemProvider expoProgramItemProvider =
                    new ExpoProgramItemProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
            // Month names follow the device locale, while the fixed time zone makes every date and
            // time appear in that zone whatever the device zone is.
            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("d MMMM", Locale.getDefault());
            mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
            SimpleDateFormat mSimpleTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            SimpleDateFormat mSimpleDateOnlyFormat = new SimpleDateFormat("d MMMM", Locale.getDefault());
            mSimpleTimeFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
            mSimpleDateOnlyFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));

            float size10 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, mContext.getResources().getDisplayMetrics());
            int imageSize = Float.valueOf(size10).intValue();
            // The API host and language are passed to the speaker view builder for each speaker.
            final String baseUrl = AuxManager.getInstance(mContext).getApiHost();
            String language = AuxManager.getInstance(mContext).getDesiredLanguage();

            // Clearing first matters because bindViews runs again after a sync; without it, every
            // speaker would be added once more on each run.
            mSpeakersLinearLayout.removeAllViews();
            if (expoProgramItem.getSpeakers().size() > 0) {
                mSpeakersLinearLayout.setVisibility(View.VISIBLE);
                mSpeakersTextView.setVisibility(View.VISIBLE);

                // Each speaker row comes from ExpoProgramItemAdapter.getSpeakerView; a speaker
                // whose view fails is printed and skipped, so the other speakers still appear.
                for (Speaker speaker : expoProgramItem.getSpeakers())
                    try {
                        View speakerView = ExpoProgramItemAdapter.getSpeakerView(mContext, baseUrl, language, speaker, Color.BLACK);
                        mSpeakersLinearLayout.addView(speakerView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            } else {
                mSpeakersLinearLayout.setVisibility(View.GONE);
                mSpeakersTextView.setVisibility(View.GONE);
            }

            // Kept hidden here; the quiz list below is the way into a survey.
            mQizImageButton.setVisibility(View.GONE);

            mNameTextView.setText(Html.fromHtml(expoProgramItem.getNameLocalized()));
            // A null or empty description hides the view, and its text is cleared so text from an
            // earlier bind does not remain.
            if (!TextUtils.isEmpty(expoProgramItem.getDescriptionLocalized())) {
                // trim removes leading and trailing whitespace, such as line breaks the HTML
                // conversion adds around paragraphs.
                String text = Html.fromHtml(expoProgramItem.getDescriptionLocalized()).toString().trim();
                mDescriptionTextView.setText(text);
                mDescriptionTextView.setVisibility(View.VISIBLE);
            } else {
                mDescriptionTextView.setText(null);
                mDescriptionTextView.setVisibility(View.GONE);
            }

            String labels = expoProgramItem.getLabels();
            // A value that is only a comma counts as no labels and hides the view.
            if (!TextUtils.isEmpty(labels) && !labels.trim().equalsIgnoreCase(",")) {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                SpannableString spannableString;

                // Example: labels "Cardio, Neuro" give two lines, a bullet then "Cardio" and a
                // bullet then "Neuro", each ending in a newline; only the bullet character (span 0
                // to 1) takes the colour that DranomexHelper.getColorForLabelLabMed picks for that
                // topic.
                String[] split = labels.split(",");
                for (String splitString : split) {
                    String topicName = splitString.trim();

                    spannableString = new SpannableString("\u2B24 ");
                    spannableString.setSpan(
                            new ForegroundColorSpan(DranomexHelper.getColorForLabelLabMed(topicName)),
                            0, 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.append(spannableString);
                    spannableStringBuilder.append(topicName);
                    spannableStringBuilder.append("\n");
                }
                mLabelsTextView.setText(spannableStringBuilder);
                mLabelsTextView.setVisibility(View.VISIBLE);
            } else
                mLabelsTextView.setVisibility(View.GONE);

            // Start and end are compared with equals: different values show a range such as "10:00
            // — 11:30", equal values show only the start time.
            if (!expoProgramItem.getLocalDateStart().equals(expoProgramItem.getLocalDateEnd()))
                mDurationTextView.setText(String.format(Locale.US, "%s — %s", mSimpleTimeFormat.format(expoProgramItem.getLocalDateStart()), mSimpleTimeFormat.format(expoProgramItem.getLocalDateEnd())));
            else
                mDurationTextView.setText(String.format(Locale.US, "%s", mSimpleTimeFormat.format(expoProgramItem.getLocalDateStart())));

            // Only the day and month name of the start are shown here; the times go to
            // mDurationTextView.
            mDateTextView.setText(mSimpleDateOnlyFormat.format(expoProgramItem.getLocalDateStart()));

            // The hall line is always made visible, even when the stripped hall name is empty.
            mHallNameTextView.setText(Html.fromHtml(expoProgramItem.getHallNameStrippedLocalized()));
            mHallNameTextView.setVisibility(View.VISIBLE);
            String prename = expoProgramItem.getPrenameLocalized();
            if (!TextUtils.isEmpty(prename)) {
                mPrenameTextView.setText(prename);
                mPrenameTextView.setVisibility(View.VISIBLE);
            } else
                mPrenameTextView.setVisibility(View.GONE);

            // CHECKBOX
            mCheckBox.setOnCheckedChangeListener(null);
            // The change listener is detached just before this call, so setting the saved
            // favourite state from code does not write it back or refresh the list.
            mCheckBox.setChecked(expoProgramItem.isFavorite(expoProgramItem.getExpositionId()));
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only a user toggle reaches here: the new state is handed to the listener,
                    // which then refreshes its list.
                    mExhibitorListener.setFavorite(isChecked);
                    mExhibitorListener.updateRecyclerView();
                }
            });

            // Hidden until the posted check below has measured the description.
            mMoreImageButton.setVisibility(View.GONE);
            // post runs after layout, when getLineCount reflects the wrapped text; before layout
            // it would still be 0. Five lines or fewer are shown whole; six or more are cut to
            // three and the More button appears, so four lines give maxLines 4 and eight lines
            // give maxLines 3.
            mDescriptionTextView.post(new Runnable() {
                public void run() {
                    if (mDescriptionTextView.getLineCount() <= 5) {
                        mDescriptionTextView.setMaxLines(mDescriptionTextView.getLineCount());
                        mMoreImageButton.setVisibility(View.GONE);
                    } else {
                        mDescriptionTextView.setMaxLines(3);
                        mMoreImageButton.setVisibility(View.VISIBLE);
                    }
                }
            });
            mMoreImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Animates maxLines up to the full line count over 300 ms, then hides the
                    // button; nothing collapses the text again.
                    ObjectAnimator.ofInt(mDescriptionTextView, "maxLines", mDescriptionTextView.getLineCount()).setDuration(300).start();
                    v.setVisibility(View.GONE);
                }
            });

            // Passes the item's whole questions list and exposition id to SurveyActivity; the
            // result goes to the launcher callback registered in the constructor.
            mQizImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("quiz_questions_list", expoProgramItem.getQuestionsList());
                    bundle.putLong("exposition_id", expoProgramItem.getExpositionId());

                    Intent intent = new Intent(mContext, SurveyActivity.class);
                    intent.putExtras(bundle);
                    someActivityResultLauncher.launch(intent);
                }
            });

            // Builds the quiz and question lists; onResume calls it again, so both lists are
            // refreshed whenever the fragment comes back into view.
            setAdapters();

            // The inline field stays hidden; questions are typed in the dialog opened by the
            // button below.
            mQuestionEditText.setVisibility(View.GONE);
            mAskAQuestionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showAskAQuestionDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a reply dialog for the question with server id questionId. The reply is saved with
     * that value as its parent id, which is how setProgramQuestionsAdapter places it under its
     * question. Any dialog already open is dismissed first.
     */
    private void showReplyAQuestionDialog(final long questionId) {
        if (mAlertDialog != null)
            mAlertDialog.dismiss();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Converts 8 dp to pixels by screen density and truncates to int; at density 2.0 this
        // gives 16 px of padding.
        int size8 = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mContext.getResources().getDisplayMetrics())).intValue();
        linearLayout.setPadding(size8, size8, size8, size8);

        final EditText edittext = new EditText(mContext);
        edittext.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        edittext.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.edit_text_rounded));
        edittext.setHint(mContext.getString(R.string.program_question_answer_hint));
        edittext.setSingleLine(false);
        edittext.setLines(2);
        edittext.setMinLines(3);
        edittext.setMaxLines(5);
        edittext.setGravity(Gravity.LEFT | Gravity.START);
        edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        alertDialogBuilder.setMessage(null);
        alertDialogBuilder.setTitle(mContext.getString(R.string.program_question_reply));

        linearLayout.addView(edittext);
        alertDialogBuilder.setView(linearLayout);

        // Blank text is ignored. Otherwise a ProgramQuestion is filled with the program id, the
        // current user's id and name, the text, the parent id and the creation time in
        // milliseconds, then stored with insertOrReplace.
        alertDialogBuilder.setPositiveButton(mContext.getResources().getString(R.string.program_question_reply), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Editable text = edittext.getText();
                if (text != null) {
                    ExpoProgramItem expoProgramItem = mExhibitorListener.getExpoProgramItem();
                    ProgramQuestionsProvider programQuestionsProvider =
                            new ProgramQuestionsProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
                    String s = text.toString();
                    if (!TextUtils.isEmpty(s)) {
                        ProgramQuestion programQuestion = new ProgramQuestion();
                        programQuestion.setProgramId(expoProgramItem.getId());
                        programQuestion.setAuthorName(mCallbackListener.getCurrentUsername());
                        programQuestion.setUserId(mCallbackListener.getCurrentUserId());
                        programQuestion.setQuestionText(s);
                        programQuestion.setPidQuestion(questionId);
                        programQuestion.setCreated(new Date().getTime());
                        // The row is stored locally with no server id set, so the list code keys
                        // it by its negated local id until it has one.
                        programQuestionsProvider.insertOrReplace(programQuestion);
                        // Starts ServiceDranomexApi with COMMAND_NAME UPLOAD_DATA after the local
                        // write, then rebuilds the list so the new row shows at once.
                        mContext.startService(new Intent(mContext, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));
                        setProgramQuestionsAdapter();
                    }
                }
            }
        });

        // Does nothing beyond the dialog closing on its own; no text is saved.
        alertDialogBuilder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // create an alert dialog
        mAlertDialog = alertDialogBuilder.show();
    }

    /**
     * Same dialog as the reply one, but the question is saved with parent id 0, which makes it a
     * top-level entry in the list.
     */
    private void showAskAQuestionDialog() {
        if (mAlertDialog != null)
            mAlertDialog.dismiss();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        int size8 = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mContext.getResources().getDisplayMetrics())).intValue();
        linearLayout.setPadding(size8, size8, size8, size8);

        final EditText edittext = new EditText(mContext);
        edittext.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        edittext.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.edit_text_rounded));
        edittext.setHint(mContext.getString(R.string.program_question_hint));
        edittext.setSingleLine(false);
        edittext.setLines(2);
        edittext.setMinLines(3);
        edittext.setMaxLines(5);
        edittext.setGravity(Gravity.LEFT | Gravity.START);
        edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        alertDialogBuilder.setMessage(null);
        alertDialogBuilder.setTitle(mContext.getString(R.string.ask_a_question));

        linearLayout.addView(edittext);
        alertDialogBuilder.setView(linearLayout);

        alertDialogBuilder.setPositiveButton(mContext.getResources().getString(R.string.ask_a_question), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Editable text = edittext.getText();
                if (text != null) {
                    ExpoProgramItem expoProgramItem = mExhibitorListener.getExpoProgramItem();
                    ProgramQuestionsProvider programQuestionsProvider =
                            new ProgramQuestionsProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
                    String s = text.toString();
                    if (!TextUtils.isEmpty(s)) {
                        ProgramQuestion programQuestion = new ProgramQuestion();
                        programQuestion.setProgramId(expoProgramItem.getId());
                        programQuestion.setQuestionText(s);
                        // A parent id of 0 marks a top-level question, since
                        // setProgramQuestionsAdapter treats any parent id <= 0 as a question and
                        // not a reply.
                        programQuestion.setPidQuestion(0);
                        programQuestion.setUserId(mCallbackListener.getCurrentUserId());
                        programQuestion.setAuthorName(mCallbackListener.getCurrentUsername());
                        programQuestion.setCreated(new Date().getTime());
                        programQuestionsProvider.insertOrReplace(programQuestion);
                        mContext.startService(new Intent(mContext, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));
                        setProgramQuestionsAdapter();
                    }
                }
            }
        });

        alertDialogBuilder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // create an alert dialog
        mAlertDialog = alertDialogBuilder.show();
    }

    /**
     * Clears the screen title that bindViews set and dismisses any open dialog, so none stays
     * attached to a screen that is going away.
     */
    @Override
    public void onPause() {
        super.onPause();
        MainActivity.showScreenTitle(getActivity(), null);
        if (mAlertDialog != null)
            mAlertDialog.dismiss();
    }

    /**
     * Reads every question stored for the current item, orders them into threads and binds them
     * with per-row reply and delete buttons; the dialogs and the delete action call it again after
     * each change.
     */
    private void setProgramQuestionsAdapter() {
        if (mExhibitorListener == null)
            return;

        final ExpoProgramItem expoProgramItem = mExhibitorListener.getExpoProgramItem();
        final ProgramQuestionsProvider programQuestionsProvider =
                new ProgramQuestionsProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
        final SpeakerProvider speakerProvider =
                new SpeakerProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());

        ArrayList<ProgramQuestion> list = programQuestionsProvider.selectByProgramId(expoProgramItem.getId());
        // An empty list is hidden, but the header stays visible in every case.
        mProgramQuestionsListView.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
        mProgramQuestionsTextView.setVisibility(View.VISIBLE);

        // Top-level questions in order, each followed by its replies
        final LinkedHashMap<Long, ProgramQuestion> questionsMap = new LinkedHashMap<>();
        final LinkedHashMap<Long, ArrayList<ProgramQuestion>> repliesMap = new LinkedHashMap<>();
        // Both maps keep the database order. For example, the list Q1, R(1), Q2, R(1) is shown as
        // Q1, R, R, Q2. A reply whose parent id is not among the top-level questions is never
        // shown. Questions not sent yet (id 0) are keyed by their negated local id.
        for (ProgramQuestion pq : list)
            if (pq.getPidQuestion() <= 0)
                questionsMap.put(pq.getProgramQuestionId() > 0 ? pq.getProgramQuestionId() : -pq.getInternalId(), pq);
            else {
                // The reply list for a parent is created the first time one of its replies
                // appears.
                if (repliesMap.get(pq.getPidQuestion()) == null)
                    repliesMap.put(pq.getPidQuestion(), new ArrayList<ProgramQuestion>());
                repliesMap.get(pq.getPidQuestion()).add(pq);
            }

        final ArrayList<ProgramQuestion> programQuestionsToDisplay = new ArrayList<>();
        // Walks the questions in map order and puts each question's replies right after it; with
        // questions A and B and replies a1 and a2 to A, the rows are A, a1, a2, B.
        for (Long questionId : questionsMap.keySet()) {
            programQuestionsToDisplay.add(questionsMap.get(questionId));
            ArrayList<ProgramQuestion> programReplies = repliesMap.get(questionId);
            if (programReplies != null)
                programQuestionsToDisplay.addAll(programReplies);
        }
        // Checked once per rebuild; each row uses it to decide the reply and delete buttons.
        final boolean isCurrentUserSpeaker = speakerProvider.isUserSpeaker(mCallbackListener.getCurrentUserId());
        mProgramQuestionsListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return programQuestionsToDisplay.size();
            }

            @Override
            public Object getItem(int position) {
                return programQuestionsToDisplay.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Uses the local internal id, which a row already has before it is uploaded.
                ProgramQuestion item = (ProgramQuestion) getItem(position);
                return item.getInternalId();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final ProgramQuestion programQuestion = (ProgramQuestion) getItem(position);
                // A row with a parent id above 0 is a reply and gets the reply layout.
                boolean isReply = programQuestion.getPidQuestion() > 0;
                if (convertView == null)
                    if (isReply)
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_cell_program_question_reply, parent, false);
                    else
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_cell_program_question, parent, false);

                TextView textView = (TextView) convertView.findViewById(R.id.textView);
                TextView nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
                TextView dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);
                Button replyButton = (Button) convertView.findViewById(R.id.replyButton);
                Button deleteButton = (Button) convertView.findViewById(R.id.deleteButton);

                // Speakers see delete on every row; other users see it only on rows whose user id
                // matches their own.
                deleteButton.setVisibility(isCurrentUserSpeaker || programQuestion.getUserId() == mCallbackListener.getCurrentUserId() ? View.VISIBLE : View.GONE);
                // Only speakers can reply, and only to top-level rows, so threads stay one level
                // deep.
                replyButton.setVisibility(isReply || !isCurrentUserSpeaker ? View.GONE : View.VISIBLE);

                nameTextView.setText(programQuestion.getAuthorName());
                // Shows the creation time as day.month.two-digit-year hours:minutes, in the same
                // fixed time zone as the rest of the screen.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d.MM.yy HH:mm", Locale.getDefault());
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
                dateTextView.setText(simpleDateFormat.format(new Date(programQuestion.getCreated())));
                textView.setText(programQuestion.getQuestionText());

                replyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showReplyAQuestionDialog(programQuestion.getProgramQuestionId());
                    }
                });
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
                        // Shows the confirmation text followed by the question text in quotes.
                        builder1.setMessage(mContext.getResources().getString(R.string.dialog_ask_for_delete) + "\n\n\"" + programQuestion.getQuestionText() + "\"");
                        // The agree action is on the negative button and cancel on the neutral
                        // one.
                        builder1.setNegativeButton(R.string.agree, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Marks the question as deleted through the provider, rebuilds the
                                // list, then starts the upload command.
                                programQuestionsProvider.markAsDeletedProgramQuestionId(programQuestion);
                                setProgramQuestionsAdapter();
                                mContext.startService(new Intent(mContext, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));
                            }
                        });
                        builder1.setNeutralButton(R.string.cancel, null);
                        // Stored in mAlertDialog so that onPause or the next dialog dismisses this
                        // confirmation.
                        mAlertDialog = builder1.show();
                    }
                });

                return convertView;
            }
        });

        // With RIGHT_LEFT the first colour sits at the right edge, so each 8 dp divider fades from
        // transparent on the right to white on the left.
        int[] colors = {0x00ffffff, 0xFFFFFFFF, 0xFFFFFFFF}; // transparent white white
        mProgramQuestionsListView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
        int size8 = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mContext.getResources().getDisplayMetrics())).intValue();
        mProgramQuestionsListView.setDividerHeight(size8);
    }

    /**
     * Rebuilds the question list, then the quiz list, from the current item; it does nothing while
     * no listener is set.
     */
    private void setAdapters() {
        if (mExhibitorListener == null)
            return;

        setProgramQuestionsAdapter();

        final SurveyQuestionProvider surveyQuestionProvider =
                new SurveyQuestionProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
        final ExpoProgramItem expoProgramItem = mExhibitorListener.getExpoProgramItem();
        final String language = AuxManager.getInstance(mContext).getDesiredLanguage();
        // Loads the survey questions named in the item's questions list; the quiz header and list
        // are hidden when there are none.
        final ArrayList<SurveyQuestion> questions = surveyQuestionProvider.select(expoProgramItem.getQuestionsList());
        mQuizTextView.setVisibility(questions.size() > 0 ? View.VISIBLE : View.GONE);
        mQuizListView.setVisibility(questions.size() > 0 ? View.VISIBLE : View.GONE);

        mQuizListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return questions.size();
            }

            @Override
            public Object getItem(int position) {
                return questions.get(position);
            }

            @Override
            public long getItemId(int position) {
                SurveyQuestion item = (SurveyQuestion) getItem(position);
                // The id returned here is also the id that the item click listener receives.
                return item.getId().intValue();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null)
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_cell_quiz, parent, false);

                SurveyQuestion item = (SurveyQuestion) getItem(position);

                // Passed questions get grey text and the checked background, others black text and
                // the plain one; both branches set the background because recycled rows may still
                // carry the other state.
                int textColor = Color.parseColor("#666666");
                if (item.getIsPassed())
                    ((ConstraintLayout) convertView.findViewById(R.id.parentConstraintLayout)).setBackground(
                            ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.grid_cell_background_quiz_checked, null));
                else {
                    textColor = Color.parseColor("#000000");
                    ((ConstraintLayout) convertView.findViewById(R.id.parentConstraintLayout)).setBackground(
                            ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.grid_cell_background_quiz, null));
                }

                TextView textView = (TextView) convertView.findViewById(R.id.textView);
                textView.setTextColor(textColor);
                textView.setText((item.getLocalizedTitle(language)));

                return convertView;
            }
        });

        int[] colors = {0x00ffffff, 0xFFFFFFFF, 0xFFFFFFFF}; // transparent white white
        mQuizListView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
        int size8 = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mContext.getResources().getDisplayMetrics())).intValue();
        mQuizListView.setDividerHeight(size8);

        // A passed question opens its results at once; otherwise SurveyActivity opens with only
        // this question, whose id comes from getItemId, and an OK result then shows the results
        // dialog.
        mQuizListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SurveyQuestion surveyQuestion = questions.get(position);
                // Stored before branching so showQuizResults finds the right question on both
                // paths, including the launcher callback that runs later.
                mLastClickedQuizQuestionId = surveyQuestion.getId().intValue();
                if (surveyQuestion.getIsPassed())
                    showQuizResults();
                else {
                    Bundle bundle = new Bundle();
                    bundle.putString("quiz_questions_list", String.valueOf(id));
                    bundle.putLong("exposition_id", expoProgramItem.getExpositionId());

                    Intent intent = new Intent(mContext, SurveyActivity.class);
                    intent.putExtras(bundle);
                    someActivityResultLauncher.launch(intent);
                }
            }
        });
    }

    /**
     * bindViews runs only once the view exists, since it writes straight into the cached view
     * references.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DranomexHelper.logVerbose(LOG_TAG, "onViewCreated");
        setHasOptionsMenu(true);
        bindViews();
    }

    /**
     * The host must implement MainFragmentInterface; otherwise the ClassCastException is rethrown
     * with a clearer message. The database is then opened for the host's user GUID.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        DranomexHelper.logVerbose(LOG_TAG, "onAttach");
        try {
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) mContext;
            mDatabaseManager = DatabaseManager.getInstance(mContext, mCallbackListener.getUserGUID());
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext.toString() + " must implement MainFragmentInterface");
        }
    }

    /**
     * Drops the context and callback references; onResume checks the callback for null before
     * using it.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        DranomexHelper.logVerbose(LOG_TAG, "onDetach");
        mContext = null;
        mCallbackListener = null;
    }

    /**
     * Opens SurveyActivity from the quiz list or the quiz button and reports its result.
     */
    ActivityResultLauncher<Intent> someActivityResultLauncher;

    /**
     * registerForActivityResult has to be called before the fragment is created, which is why it
     * runs in the constructor. Only RESULT_OK opens the results dialog; any other result code is
     * ignored.
     */
    public ExpoProgramItemDetailsFragment() {
        someActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK)
                            showQuizResults();
                    }
                });
    }

    /**
     * Does nothing; onResume hides the search field while this screen is shown.
     */
    public void onActionSearch(String query) {}

    /**
     * Opens SurveyResultsDialogFragment for the item's exposition and the last clicked quiz
     * question, using the child fragment manager so the dialog belongs to this fragment.
     */
    private void showQuizResults() {
        SurveyResultsDialogFragment.newInstance(null, mExhibitorListener.getExpoProgramItem().getExpositionId(), mLastClickedQuizQuestionId)
                .show(getChildFragmentManager(), "SurveyResultsDialogFragment");
    }

    /**
     * Called after a data sync; the isAdded check skips the rebind when the fragment is not
     * attached and has no context.
     */
    public void onSyncCompleted() {
        if (!isAdded())
            return;
        bindViews();
    }

    /**
     * Runs after onViewCreated, so the first display builds both lists twice. On later returns,
     * such as coming back from SurveyActivity, it refreshes which quiz questions show as passed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mCallbackListener != null)
            mCallbackListener.setSearchVisibility(false);
        setAdapters();
    }
}
