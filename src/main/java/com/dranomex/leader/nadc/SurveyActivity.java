/*
 * Runs a survey or a quiz one question at a time: the questions come from the local database, each
 * is shown in a SurveyQuestionFragment, and the answers are saved once the last question that
 * should be shown is passed. onCreate reads ids from the launching Intent and then from saved
 * state. It switches to meetings mode when a meet id is given, then loads either a stored survey
 * or a quiz built from a question list string. The back button, the next button and the side list
 * all move the shared index mQuestionNumber, and back and next skip questions whose MappingRule
 * says they should not appear given earlier answers. On finish, one row per answer goes into
 * survey_answers and an upload command is sent to ServiceDranomexApi. Then either a meeting note
 * is written or the survey is marked passed.
 */
package com.dranomex.leader.nadc;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.Fade;
import androidx.transition.Slide;

import com.dranomex.leader.nadc.fragments.SurveyQuestionFragment;
import com.dranomex.leader.nadc.providers.ManagerMeet;
import com.dranomex.leader.nadc.providers.ManagerMeetExt;
import com.dranomex.leader.nadc.providers.ManagerMeetExtProvider;
import com.dranomex.leader.nadc.providers.ManagerMeetProvider;
import com.dranomex.leader.nadc.providers.Survey;
import com.dranomex.leader.nadc.providers.SurveyProvider;
import com.dranomex.leader.nadc.providers.SurveyQuestion;
import com.dranomex.leader.nadc.providers.SurveyQuestionProvider;
import com.dranomex.leader.nadc.service.ServiceDranomexApi;
import com.dranomex.leader.nadc.surveys.entities.MappingRule;
import com.dranomex.leader.nadc.surveys.entities.QuestionDirection;
import com.dranomex.leader.nadc.surveys.entities.QuestionType;
import com.dranomex.leader.nadc.utils.DatabaseManager;
import com.dranomex.leader.nadc.utils.DranomexHelper;
import com.dranomex.leader.nadc.utils.MeetViewPagerAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Implements SurveyQuestionFragment.SurveyQuestionInterface, so a hosted fragment can ask for the
 * current question through getSurveyQuestion and for the quiz flag through isQuizMode.
 */
public class SurveyActivity extends LocalizedActivity implements SurveyQuestionFragment.SurveyQuestionInterface
{
    /**
     * These keys serve both as Intent extras and as saved-state keys. The meet id and survey id
     * are read from both, and saved state wins because it is read second.
     */
    public static final String INTERNAL_MEET_ID_BUNDLE_KEY = "internal_meet_id";
    public static final String SURVEY_ID_BUNDLE_KEY = "survey_id";
    public static final String EXPOSITION_ID_BUNDLE_KEY = "exposition_id";
    /**
     * Extra holding the question list string passed to SurveyQuestionProvider.select when no
     * survey id is given.
     */
    public static final String QUIZ_QUESTIONS_LIST_BUNDLE_KEY = "quiz_questions_list";
    public static final String QUESITONS_BUNDLE_KEY = "questions";
    public static final String QUESITON_NUMBER_BUNDLE_KEY = "question_number";
    private AlertDialog mAlertDialog;
    /**
     * Guards onLastQuestionAnswered so answers are written and the upload is started at most once
     * per activity instance, even if next is pressed again while the finish dialog is open.
     */
    private boolean mAnswersSubmitted = false;
    /**
     * Set once a ManagerMeet with a cart guid is loaded. It decides the toolbar title, the card
     * and company values written with each answer, the finish path, and whether a meeting note is
     * stored instead of the survey's passed flag.
     */
    private boolean isMeetingsMode = false;
    private Survey mSurvey;
    private ManagerMeet mManagerMeet;
    /**
     * Ordered questions for this run, holding the user's selections. The list is parceled into
     * saved state, and onCreate reuses a restored non-empty list instead of reloading it for a
     * stored survey.
     */
    private ArrayList<SurveyQuestion> mSurveyQuestions;
    private TextView mQuestionTitleTextView;
    private TextView mQuestionNumberTextView;
    private TextView mQuestionsCountTextView;
    private ListView mSurveyQuestionsListView;
    private FrameLayout mFragmentContainerFrameLayout;
    /**
     * Zero-based index into mSurveyQuestions of the question on screen. It stays null until
     * restored from saved state or set to 0 in showRelevantQuestion. The header counter, the back
     * button and the list highlight all read it.
     */
    private Integer mQuestionNumber;
    private DatabaseManager mDatabaseManager;
    private MeetViewPagerAdapter mAdapter;
    private Button mBackButton;
    private Button mNextButton;
    private FloatingActionButton mListFloatingActionButton;
    private TextView mQuestionNumberDividerTextView;

    /**
     * Gives the hosted fragment the question at the current index; null is returned only when the
     * index is greater than the list size.
     */
    @Override
    public SurveyQuestion getSurveyQuestion()
    {
        if (mSurveyQuestions.size() >= mQuestionNumber)
        {
            return mSurveyQuestions.get(mQuestionNumber);
        }

        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks a MappingRule against the answers so far. Each map entry pairs a question id with a
     * set of answer ids, and the method returns true as soon as one selected or other answer is
     * found in a set. An empty map gives false.
     */
    public boolean processMappingRule(MappingRule mappingRule)
    {
        for (Map.Entry<Integer, HashSet<String>> rule : mappingRule.getRules().entrySet())
        {
            Iterator<SurveyQuestion> iterator = mSurveyQuestions.iterator();

            Integer targetQuestionId = rule.getKey();
            HashSet<String> answerIds = rule.getValue();

            // This test does not depend on the entry, so a hidden rule returns false on the first
            // pass before any question is looked at.
            if (mappingRule.getAction() == MappingRule.Action.hidden)
            {
                return false;
            }

            while (iterator.hasNext())
            {
                SurveyQuestion question = iterator.next();

                // On the target question, the other-answer text and each selected answer id are
                // looked up in the set. With no hit, break ends the scan for this entry and the
                // outer loop moves to the next entry.
                if (question.getId().equals(targetQuestionId))
                {
                    if ((question.getSelectedOtherAnswer() != null) && answerIds.contains(question.getSelectedOtherAnswer()))
                        return true;

                    for (String answerId : question.getSelectedAnswers())
                    {
                        if (answerIds.contains(String.valueOf(answerId)))
                            return true;
                    }

                    break;
                }
                else
                {
                    // A question that is not the target still has its sub-questions checked
                    // against the same set. So a matching sub-answer in any question before the
                    // target also returns true, and so does one anywhere in the list when the
                    // target id is absent.
                    if (question.getSubQuestions() == null)
                    {
                        continue;
                    }

                    Iterator<SurveyQuestion> subQuestionIterator = question.getSubQuestions().iterator();

                    while (subQuestionIterator.hasNext())
                    {
                        SurveyQuestion subQuestion = subQuestionIterator.next();

                        if ((subQuestion.getSelectedOtherAnswer() != null) && answerIds.contains(subQuestion.getSelectedOtherAnswer()))
                            return true;

                        for (String answerId : subQuestion.getSelectedAnswers())
                        {
                            if (answerIds.contains(String.valueOf(answerId)))
                                return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate and setContentView so the layout is inflated with
        // it.
        setTheme(R.style.AppThemeNonDrawer);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);

        mQuestionTitleTextView = findViewById(R.id.questionTitleTextView);
        mBackButton = findViewById(R.id.backButton);
        mNextButton = findViewById(R.id.nextButton);
        mQuestionNumberTextView = findViewById(R.id.questionNumberTextView);
        mQuestionsCountTextView = findViewById(R.id.questionsCountTextView);
        mListFloatingActionButton = findViewById(R.id.listFloatingActionButton);
        mQuestionNumberDividerTextView = findViewById(R.id.questionNumberDividerTextView);

        mBackButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                routeQuestion(QuestionDirection.backward);
            }
        });

        mNextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Next only moves on when canMoveToNext says the current question may be left.
                // Otherwise a toast asks for a selection and the index stays where it is.
                if (mSurveyQuestions.get(mQuestionNumber).canMoveToNext(SurveyActivity.this))
                {
                    routeQuestion(QuestionDirection.forward);
                }
                else
                {
                    Toast.makeText(SurveyActivity.this, getResources().getString(R.string.fragment_anket_question_select_something), Toast.LENGTH_SHORT).show();
                }
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);

        // -1 marks an id as not given. The later checks use >= 0, so any id of 0 or more counts as
        // present.
        long internalMeetId = -1;
        long surveyId = -1;
        long expositionId = -1;
        String quizQuestionsList = null;

        final Intent intent = getIntent();

        if (intent != null)
        {
            if (intent.hasExtra(INTERNAL_MEET_ID_BUNDLE_KEY))
            {
                internalMeetId = intent.getLongExtra(INTERNAL_MEET_ID_BUNDLE_KEY, -1);
            }

            if (intent.hasExtra(SURVEY_ID_BUNDLE_KEY))
            {
                surveyId = intent.getLongExtra(SURVEY_ID_BUNDLE_KEY, -1);
            }

            if (intent.hasExtra(QUIZ_QUESTIONS_LIST_BUNDLE_KEY))
            {
                quizQuestionsList = intent.getStringExtra(QUIZ_QUESTIONS_LIST_BUNDLE_KEY);
            }

            if (intent.hasExtra(EXPOSITION_ID_BUNDLE_KEY))
            {
                expositionId = intent.getLongExtra(EXPOSITION_ID_BUNDLE_KEY, -1);
            }
        }

        // Saved state is read after the Intent, so restored ids replace the launch ids. The
        // restored question list and index let the run resume at the same question.
        if (savedInstanceState != null)
        {
            if (savedInstanceState.containsKey(INTERNAL_MEET_ID_BUNDLE_KEY))
            {
                internalMeetId = savedInstanceState.getLong(INTERNAL_MEET_ID_BUNDLE_KEY);
            }

            if (savedInstanceState.containsKey(SURVEY_ID_BUNDLE_KEY))
            {
                surveyId = savedInstanceState.getLong(SURVEY_ID_BUNDLE_KEY);
            }

            if (savedInstanceState.containsKey(QUESITON_NUMBER_BUNDLE_KEY))
            {
                mQuestionNumber = savedInstanceState.getInt(QUESITON_NUMBER_BUNDLE_KEY);
            }

            if (savedInstanceState.containsKey(QUESITONS_BUNDLE_KEY))
            {
                mSurveyQuestions = savedInstanceState.getParcelableArrayList(QUESITONS_BUNDLE_KEY);
            }
        }

        // The database handle is opened per user through the profile's guid and is shared by every
        // provider created below.
        mDatabaseManager = DatabaseManager.getInstance(this, mUserProfile.getUserGuid());

        // A meet id switches on meetings mode. When the meet row is missing or has no cart guid,
        // the activity closes before any question is shown, since fillAnswers writes that guid as
        // card_key.
        if (internalMeetId >= 0)
        {
            isMeetingsMode = true;
            ManagerMeetProvider managerMeetProvider = new ManagerMeetProvider(mDatabaseManager.getDb());
            mManagerMeet = managerMeetProvider.selectByInternalId(internalMeetId);

            if ((mManagerMeet == null) || (mManagerMeet.getCartGuid() == null))
            {
                finish();
                return;
            }
        }

        SurveyQuestionProvider surveyQuestionProvider = new SurveyQuestionProvider(mDatabaseManager.getDb(), mDesiredLanguage);

        if (surveyId >= 0)
        {
            SurveyProvider surveyProvider = new SurveyProvider(mDatabaseManager.getDb(), mDesiredLanguage);
            mSurvey = surveyProvider.select(Long.valueOf(surveyId).intValue());

            // Questions are loaded from the database only when none were restored, so a recreated
            // activity keeps the answers held in the restored list.
            if ((mSurveyQuestions == null) || (mSurveyQuestions.size() == 0))
            {
                mSurveyQuestions = surveyQuestionProvider.selectBySurveyId(Long.valueOf(surveyId).intValue());
            }
        }
        else
        {
            // With no survey id, a non-empty quiz list builds an in-memory quiz Survey tied to the
            // exposition id. In this branch the questions are always loaded from the list, even if
            // some were restored.
            if (!TextUtils.isEmpty(quizQuestionsList))
            {
                mSurvey = new Survey("RU");
                mSurvey.setExpositionId(expositionId);
                mSurvey.setIsQuiz(true);
                mSurveyQuestions = surveyQuestionProvider.select(quizQuestionsList);
            }
        }

        // The list view and the container must be set up before showRelevantQuestion, because
        // showQuestion notifies the list adapter and replaceFragment uses the container's id.
        setupQuestionsListView();
        setupFragmentContainerFrameLayout();

        mQuestionsCountTextView.setText(String.valueOf(mSurveyQuestions.size()));

        showRelevantQuestion();

        if (isMeetingsMode == true)
        {
            supportActionBar.setTitle(R.string.title_activity_meet_ext);
        }
        else
        {
            if (isQuizMode())
            {
                supportActionBar.setTitle(R.string.quiz_mode);
            }
            else
            {
                supportActionBar.setTitle(R.string.main_menu_item_surveys);
            }
        }
    }

    /**
     * Walks back from the given index to the nearest earlier question that should be shown,
     * recursing past questions whose rule hides them. For example, from 3: if question 2 has a
     * show rule whose answer is not selected and question 1 has no rule, the result is 1. At index
     * 0 the index is returned unchanged, so the walk stops at 0 whatever rule that question has.
     */
    private int getBackwardQuestionNumber(int currentQuestionNumber)
    {
        int newQuestionNumber = currentQuestionNumber - 1;

        if (currentQuestionNumber > 0)
        {
            if (mSurveyQuestions.get(newQuestionNumber).getMappingRule() == null)
            {
                return newQuestionNumber;
            }
            else
            {
                // The rule names one target question and one answer id. answerExists becomes true
                // when that question's selected answers contain the id, or when its other answer
                // equals the id ignoring case.
                MappingRule mappingRule = mSurveyQuestions.get(newQuestionNumber).getMappingRule();
                Integer targetQuestionId = mappingRule.getQuestionId();
                String answerId = mappingRule.getQuestionAnswer();
                Iterator<SurveyQuestion> iterator = mSurveyQuestions.iterator();
                boolean answerExists = false;

                while (iterator.hasNext())
                {
                    SurveyQuestion question = iterator.next();

                    if (question.getId().equals(targetQuestionId))
                    {
                        if (question.getSelectedAnswers().contains(answerId) || ((question.getSelectedOtherAnswer() != null) && question.getSelectedOtherAnswer().equalsIgnoreCase(answerId)))
                        {
                            answerExists = true;
                        }

                        break;
                    }
                }

                // A show rule keeps the question only when the answer exists. Any other action
                // keeps it only when the answer is absent.
                if (mappingRule.getAction() == MappingRule.Action.show)
                {
                    if (answerExists)
                    {
                        return newQuestionNumber;
                    }
                    else
                    {
                        return getBackwardQuestionNumber(newQuestionNumber);
                    }
                }
                else
                {
                    if (answerExists)
                    {
                        return getBackwardQuestionNumber(newQuestionNumber);
                    }
                    else
                    {
                        return newQuestionNumber;
                    }
                }
            }
        }

        return currentQuestionNumber;
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (mAlertDialog != null)
        {
            mAlertDialog.dismiss();
        }
    }

    /**
     * Forward counterpart of getBackwardQuestionNumber. It returns the next index to show, or -1
     * when every later question is skipped by its rule. For example, with five questions and a
     * start at 2: if question 3 has an unmet show rule and question 4 has no rule, the result is
     * 4. If question 4 also has an unmet show rule, 4 is not below 4 and the result is -1. From
     * the last index the index is returned unchanged.
     */
    private int getForwardQuestionNumber(int currentQuestionNumber)
    {
        int newQuestionNumber = currentQuestionNumber + 1;

        if (currentQuestionNumber < mSurveyQuestions.size() - 1)
        {
            if (mSurveyQuestions.get(newQuestionNumber).getMappingRule() == null)
            {
                return newQuestionNumber;
            }
            else
            {
                MappingRule mappingRule = mSurveyQuestions.get(newQuestionNumber).getMappingRule();
                Integer targetQuestionId = mappingRule.getQuestionId();
                String answerId = mappingRule.getQuestionAnswer();
                Iterator<SurveyQuestion> iterator = mSurveyQuestions.iterator();
                boolean answerExists = false;

                while (iterator.hasNext())
                {
                    SurveyQuestion question = iterator.next();

                    if (question.getId().equals(targetQuestionId))
                    {
                        if (question.getSelectedAnswers().contains(answerId) || ((question.getSelectedOtherAnswer() != null) && question.getSelectedOtherAnswer().equalsIgnoreCase(answerId)))
                        {
                            answerExists = true;
                        }

                        break;
                    }
                }

                if (mappingRule.getAction() == MappingRule.Action.show)
                {
                    if (answerExists)
                    {
                        return newQuestionNumber;
                    }
                    else
                    {
                        // Recursion continues only while a later question exists. When the skipped
                        // question is the last one, -1 tells getForwardQuestion that nothing
                        // remains.
                        if (newQuestionNumber < mSurveyQuestions.size() - 1)
                        {
                            return getForwardQuestionNumber(newQuestionNumber);
                        }
                        else
                        {
                            return -1;
                        }
                    }
                }
                else
                {
                    if (answerExists)
                    {
                        if (newQuestionNumber < mSurveyQuestions.size() - 1)
                        {
                            return getForwardQuestionNumber(newQuestionNumber);
                        }
                        else
                        {
                            return -1;
                        }
                    }
                    else
                    {
                        return newQuestionNumber;
                    }
                }
            }
        }

        return currentQuestionNumber;
    }

    /**
     * Moves mQuestionNumber to the previous question that should be shown and returns that
     * question. The field is updated first, so showQuestion then reads the new index for the
     * counter and the back button.
     */
    private SurveyQuestion getBackwardQuestion()
    {
        mQuestionNumber = getBackwardQuestionNumber(mQuestionNumber);
        return mSurveyQuestions.get(mQuestionNumber);
    }

    /**
     * Stores the new index before returning. After a -1 result, mQuestionNumber keeps its current
     * value.
     */
    private SurveyQuestion getForwardQuestion()
    {
        int forwardQuestionNumber = getForwardQuestionNumber(mQuestionNumber);

        if (forwardQuestionNumber != -1)
        {
            mQuestionNumber = forwardQuestionNumber;
            return mSurveyQuestions.get(mQuestionNumber);
        }

        return null;
    }

    /**
     * Backward does nothing on the first question. Forward ends the run when the current question
     * is already the last one, or when getForwardQuestion finds every later question skipped.
     * Either way onLastQuestionAnswered is reached from next on the last visible question.
     */
    private void routeQuestion(QuestionDirection direction)
    {
        if (direction == QuestionDirection.backward)
        {
            if (mQuestionNumber >= 1)
            {
                SurveyQuestion surveyQuestion = getBackwardQuestion();
                showQuestion(surveyQuestion, QuestionDirection.backward);
            }
        }
        else if (direction == QuestionDirection.forward)
        {
            if (mQuestionNumber < mSurveyQuestions.size() - 1)
            {
                SurveyQuestion surveyQuestion = getForwardQuestion();

                if (surveyQuestion != null)
                {
                    showQuestion(surveyQuestion, QuestionDirection.forward);
                }
                else
                {
                    onLastQuestionAnswered();
                }
            }
            else
            {
                onLastQuestionAnswered();
            }
        }
    }

    /**
     * Answers are stored and the upload is started only on the first call. Later calls still set
     * RESULT_OK and then show the finish dialog again or close.
     */
    private void onLastQuestionAnswered()
    {
        if (!mAnswersSubmitted)
        {
            mAnswersSubmitted = true;
            addAnswersToDb();
            // Called after addAnswersToDb returns, so every row of this submit is already inserted
            // when the upload command is issued.
            startService(new Intent(this, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));
        }

        setResult(RESULT_OK);

        if (!isMeetingsMode)
        {
            if (mNotRegisteredDialog != null)
            {
                mNotRegisteredDialog.dismiss();
            }

            // Outside meetings mode a dialog keeps the user on screen until they agree. Any dialog
            // already held in mNotRegisteredDialog is dismissed first so two are not stacked.
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.survey_finish_message);
            builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(final DialogInterface dialog, final int which)
                {
                    SurveyActivity.this.setResult(RESULT_OK);
                    SurveyActivity.this.finish();
                }
            });

            mNotRegisteredDialog = builder.show();
        }
        else
        {
            finish();
        }
    }

    /**
     * Writes one survey_answers row per plain question, and one per sub-question of each formname
     * question. It also builds an HTML summary of titles and answers, which is stored only in
     * meetings mode.
     */
    private void addAnswersToDb()
    {
        SurveyQuestionProvider surveyQuestionProvider = new SurveyQuestionProvider(mDatabaseManager.getDb(), mDesiredLanguage);
        Iterator<SurveyQuestion> iterator = mSurveyQuestions.iterator();

        // One timestamp in seconds is taken for the whole batch, so every row from this submit
        // carries the same value.
        long mTimeInSeconds = System.currentTimeMillis() / 1000L;

        // Numbering of the summary: for questions A, a form B with two sub-questions, and C, the
        // lines read 1. A, 2. B, 2.1, 2.2, then 2. C.
        int cnt = 1;

        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append(String.format(Locale.US, "<h4>%s</h4><br/>", mSurvey.getLocalizedTitle()));

        while (iterator.hasNext())
        {
            // An exception on one question is printed and skipped so the remaining answers are
            // still written. cnt still advances after such a question, because the increment sits
            // after the catch.
            try
            {
                SurveyQuestion question = iterator.next();

                String concatenatedSelectedAnserwersTitles = TextUtils.join("; ", question.getSelectedAnswers());

                if ((question.getSelectedOtherAnswer() != null) && (question.getSelectedOtherAnswer().length() > 0))
                {
                    concatenatedSelectedAnserwersTitles += " " + question.getSelectedOtherAnswer();
                }

                messageBuilder.append(String.format(Locale.US, "%d. %s<br/><b>%s</b><br/><br/>", cnt, question.getLocalizedTitle(mDesiredLanguage), concatenatedSelectedAnserwersTitles));

                // A formname question gets no row of its own; only its sub-questions are passed to
                // fillAnswers.
                if (question.getQuestionType().name().equalsIgnoreCase("formname"))
                {
                    Iterator<SurveyQuestion> subQuestionSurveyQuestionIterator = question.getSubQuestions().iterator();
                    int subQuestionCount = 1;

                    while (subQuestionSurveyQuestionIterator.hasNext())
                    {
                        SurveyQuestion subQuestion = subQuestionSurveyQuestionIterator.next();

                        String concatenatedSubQuestionSelectedAnserwersTitles = TextUtils.join("; ", subQuestion.getSelectedAnswers());

                        if ((subQuestion.getSelectedOtherAnswer() != null) && (subQuestion.getSelectedOtherAnswer().length() > 0))
                        {
                            concatenatedSubQuestionSelectedAnserwersTitles += " " + subQuestion.getSelectedOtherAnswer();
                        }

                        messageBuilder.append(String.format(Locale.US, "%d.%d %s<br/><b>%s</b><br/><br/>", cnt, subQuestionCount, subQuestion.getLocalizedTitle(mDesiredLanguage), concatenatedSubQuestionSelectedAnserwersTitles));

                        fillAnswers(mDatabaseManager.getDb(), surveyQuestionProvider, subQuestion, mTimeInSeconds);

                        subQuestionCount++;
                    }

                    // the question counter is not advanced after a form question
                    continue;
                }
                else
                {
                    fillAnswers(mDatabaseManager.getDb(), surveyQuestionProvider, question, mTimeInSeconds);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            cnt++;
        }

        // Meetings mode stores the HTML summary as an extension record on the meet, with the check
        // date in milliseconds. A non-quiz survey is instead flagged passed. A quiz gets neither,
        // since fillAnswers flags its questions one by one.
        if (isMeetingsMode == true)
        {
            ManagerMeetExtProvider managerMeetExtProvider = new ManagerMeetExtProvider(mDatabaseManager.getDb(), mDesiredLanguage);
            ManagerMeetExt managerMeetExt = new ManagerMeetExt();
            managerMeetExt.setMsg(messageBuilder.toString());
            managerMeetExt.setDateCheck(new Date().getTime());
            managerMeetExt.setDateCreated(0);
            managerMeetExt.setInternalMeetId(mManagerMeet.getInternalId());
            managerMeetExt.setType(5);

            managerMeetExtProvider.insert(managerMeetExt);
        }
        else
        {
            if (!isQuizMode())
            {
                SurveyProvider surveyProvider = new SurveyProvider(mDatabaseManager.getDb(), mDesiredLanguage);
                mSurvey.setPassed(true);
                surveyProvider.setPassedState(mSurvey, true);
            }
        }
    }

    /**
     * Reads the flag from mSurvey, so mSurvey must be loaded first. onCreate sets it true for the
     * quiz built from a question list.
     */
    @Override
    public boolean isQuizMode()
    {
        return mSurvey.isQuiz();
    }

    /**
     * Builds and inserts one survey_answers row for a question. A null answer, or the text null in
     * any case, becomes an empty string, so neither answer column is ever written as null.
     */
    private void fillAnswers(SQLiteDatabase sqLiteDatabase, SurveyQuestionProvider surveyQuestionProvider, SurveyQuestion surveyQuestion, long mTimeInSeconds)
    {
        ContentValues contentValues = new ContentValues();

        String answersString = surveyQuestion.getSelectedAnswersString();
        String otherAnswer = surveyQuestion.getSelectedOtherAnswer();

        if ((answersString == null) || answersString.equalsIgnoreCase("null"))
        {
            answersString = "";
        }

        if ((otherAnswer == null) || otherAnswer.equalsIgnoreCase("null"))
        {
            otherAnswer = "";
        }

        contentValues.clear();

        // In meetings mode the card key is the meet's cart guid. Otherwise it is the profile id, a
        // dash and the exposition id, for example 42-7 for profile 42 and exposition 7.
        if (isMeetingsMode == true)
        {
            contentValues.put("card_key", mManagerMeet.getCartGuid());
            contentValues.put("expo_id", mManagerMeet.getExpositionId());
            contentValues.put("company_id", mManagerMeet.getCompanyId());
        }
        else
        {
            String cardKey = mUserProfile.getId() + "-" + mSurvey.getExpositionId();

            contentValues.put("expo_id", mSurvey.getExpositionId());
            contentValues.put("company_id", mSurvey.getCompanyId());
            contentValues.put("card_key", cardKey);
        }

        contentValues.put("manager_id", (Integer) null);
        contentValues.put("meet_num", (String) null);

        // In a quiz, each question keeps its own survey id and counts as passed once it has any
        // selected or other answer. In a survey, every row carries the survey's id.
        if (mSurvey.isQuiz())
        {
            contentValues.put("survey_id", surveyQuestion.getSurveyId());

            if (!TextUtils.isEmpty(answersString) || !TextUtils.isEmpty(otherAnswer))
            {
                surveyQuestion.setIsPassed(true);
                surveyQuestionProvider.setPassedState(surveyQuestion, true);
            }
        }
        else
        {
            contentValues.put("survey_id", Integer.valueOf(mSurvey.getSurveyId()));
        }

        contentValues.put("question_id", surveyQuestion.getId());
        contentValues.put("answer_values", answersString);
        contentValues.put("answer_value_other", otherAnswer);

        contentValues.put("timestamp", mTimeInSeconds);
        contentValues.put("transferred", 0);
        contentValues.put("lang", mDesiredLanguage);

        long rowId = sqLiteDatabase.insert("survey_answers", null, contentValues);

        // SQLiteDatabase.insert returns -1 on failure. The failure is shown and logged, but the
        // caller goes on with the remaining questions.
        if (rowId == -1)
        {
            Toast.makeText(this, "Failed to insert answers into database!", Toast.LENGTH_LONG).show();
            DranomexHelper.logVerbose("LOG_TAG", "Ошибка добавления ответа в базу");
        }
    }

    /**
     * Shows the question at the restored index, or at 0 on a fresh start. With an empty list
     * nothing is shown, but the index has already been set to 0 so later code never reads null.
     */
    private void showRelevantQuestion()
    {
        if (mQuestionNumber == null)
        {
            mQuestionNumber = 0;
        }

        if (mSurveyQuestions.size() == 0)
        {
            return;
        }

        showQuestion(mSurveyQuestions.get(mQuestionNumber), null);
    }

    /**
     * Forward slides the new fragment in from the right, backward from the left, and a first show
     * or a jump from the list fades it in. A fragment already registered under its class name is
     * attached again instead of replaced. commitAllowingStateLoss lets the swap run even after
     * state has been saved, and that change may be lost if the activity is then destroyed.
     */
    private void replaceFragment(Fragment fragment, QuestionDirection direction)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (direction != null)
        {
            if (direction == QuestionDirection.forward)
            {
                fragment.setEnterTransition(new Slide(Gravity.RIGHT));
                fragment.setExitTransition(new Fade());
            }
            else
            {
                fragment.setEnterTransition(new Slide(Gravity.LEFT));
                fragment.setExitTransition(new Fade());
            }
        }
        else
        {
            fragment.setEnterTransition(new Fade());
        }

        if (fragmentManager.findFragmentByTag(fragment.getClass().getName()) != fragment)
        {
            transaction.replace(mFragmentContainerFrameLayout.getId(), fragment, fragment.getClass().getName());
            transaction.commitAllowingStateLoss();
        }
        else
        {
            transaction.attach(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Updates the title, the back button, the counter and the list highlight, then swaps in a new
     * SurveyQuestionFragment. The back button is disabled only at index 0, the counter shows the
     * index plus one, and the number display is hidden in quiz mode.
     */
    private void showQuestion(SurveyQuestion surveyQuestion, QuestionDirection direction)
    {
        mQuestionTitleTextView.setText(surveyQuestion.getLocalizedTitle(mDesiredLanguage));
        mBackButton.setEnabled(mQuestionNumber != 0);

        if (isQuizMode())
        {
            mQuestionNumberTextView.setVisibility(View.GONE);
            mQuestionsCountTextView.setVisibility(View.GONE);
            mQuestionNumberDividerTextView.setVisibility(View.GONE);
        }
        else
        {
            mQuestionNumberTextView.setVisibility(View.VISIBLE);
            mQuestionsCountTextView.setVisibility(View.VISIBLE);
            mQuestionNumberDividerTextView.setVisibility(View.VISIBLE);

        }

        mQuestionNumberTextView.setText(String.valueOf(mQuestionNumber + 1));

        ((BaseAdapter) mSurveyQuestionsListView.getAdapter()).notifyDataSetChanged();

        // formname and every other type except selectSearch get a fresh fragment. For selectSearch
        // the container is left as it is.
        if (surveyQuestion.getQuestionType() == QuestionType.formname)
        {
            replaceFragment(SurveyQuestionFragment.newInstance(surveyQuestion), direction);
        }
        else if (surveyQuestion.getQuestionType() != QuestionType.selectSearch)
        {
            replaceFragment(SurveyQuestionFragment.newInstance(surveyQuestion), direction);
        }
    }

    /**
     * The up arrow closes the activity without calling addAnswersToDb. true is returned for every
     * item, so no item falls through to default handling.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }

        return true;
    }

    /**
     * Saves the parceled question list, the index, and the two ids that onCreate reads back. The
     * meet id is saved only when a meet was loaded, so a restored activity enters meetings mode
     * only if it was in it before.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putParcelableArrayList(QUESITONS_BUNDLE_KEY, mSurveyQuestions);

        if (mQuestionNumber != null)
        {
            outState.putInt(QUESITON_NUMBER_BUNDLE_KEY, mQuestionNumber);
        }

        if (mManagerMeet != null)
        {
            outState.putLong(INTERNAL_MEET_ID_BUNDLE_KEY, mManagerMeet.getInternalId());
        }

        if (mSurvey != null)
        {
            outState.putLong(SURVEY_ID_BUNDLE_KEY, mSurvey.getSurveyId());
        }

        super.onSaveInstanceState(outState);
    }

    private void setupFragmentContainerFrameLayout()
    {
        mFragmentContainerFrameLayout = findViewById(R.id.fragmentContainerFrameLayout);
    }

    /**
     * The side list shows every question numbered from 1, for example "1. title" at position 0.
     * The current index is drawn in white semibold and the rest in light grey regular. Tapping an
     * item jumps there directly, bypassing canMoveToNext and the mapping rules.
     */
    private void setupQuestionsListView()
    {
        mSurveyQuestionsListView = findViewById(R.id.surveyQuestionsListView);

        mSurveyQuestionsListView.setAdapter(new BaseAdapter()
        {

            @Override
            public int getCount()
            {
                return mSurveyQuestions.size();
            }

            @Override
            public Object getItem(int position)
            {
                return mSurveyQuestions.get(position);
            }

            @Override
            public long getItemId(int position)
            {
                // The row id is the question's own id, not its position.
                return mSurveyQuestions.get(position).getId();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                if (convertView == null)
                {
                    LayoutInflater layoutInflater = LayoutInflater.from(SurveyActivity.this);
                    convertView = layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                }

                // The highlight follows mQuestionNumber, so the list must be notified whenever the
                // index changes for the highlight to move.
                if (mQuestionNumber == position)
                {
                    Typeface myCustomFont = ResourcesCompat.getFont(SurveyActivity.this, R.font.montserrat_semibold);
                    ((TextView) convertView.findViewById(android.R.id.text1)).setTypeface(myCustomFont);
                    ((TextView) convertView.findViewById(android.R.id.text1)).setTextColor(Color.parseColor("#FFFFFF"));
                }
                else
                {
                    Typeface myCustomFont = ResourcesCompat.getFont(SurveyActivity.this, R.font.montserrat_regular);
                    ((TextView) convertView.findViewById(android.R.id.text1)).setTypeface(myCustomFont);
                    ((TextView) convertView.findViewById(android.R.id.text1)).setTextColor(Color.parseColor("#cccccc"));
                }

                ((TextView) convertView.findViewById(android.R.id.text1)).setPadding(0, Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics())).intValue(), 0, Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics())).intValue());
                ((TextView) convertView.findViewById(android.R.id.text1)).setText(String.format(Locale.US, "%d. %s", position + 1, ((SurveyQuestion) getItem(position)).getLocalizedTitle(mDesiredLanguage)));

                return convertView;
            }
        });

        // The divider is a 1 px horizontal gradient that starts dark grey at the right edge and
        // fades to white toward the left.
        int[] colors = {0xFF333333, Color.WHITE, Color.WHITE};

        GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);

        mSurveyQuestionsListView.setDivider(grad);
        mSurveyQuestionsListView.setDividerHeight(1);

        mSurveyQuestionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {
                // The index is set before showQuestion so the counter, the back button and the
                // highlight all use the tapped position.
                mQuestionNumber = position;
                showQuestion(mSurveyQuestions.get(position), null);
                ((BaseAdapter) mSurveyQuestionsListView.getAdapter()).notifyDataSetChanged();
            }
        });
    }

    /**
     * Plain holder pairing an int id with a title.
     */
    public static class Status
    {
        public int id;
        public String title;

        public Status(int id, String title)
        {
            this.id = id;
            this.title = title;
        }
    }
}
