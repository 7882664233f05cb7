/*
 * Shows one survey question's answers in a single-column grid. onAttach casts the host to
 * SurveyQuestionInterface. onActivityCreated runs setupRecyclerView after onCreateView has found
 * the list. setupRecyclerView asks the host for the question, then uses
 * FormQuestionAnswersViewAdapter for formname questions and QuestionAnswersViewAdapter for all
 * others. newInstance also stores the question in the arguments under QUESTION_BUNDLE_KEY, but the
 * list is built from the host's question.
 */
package com.dranomex.leader.nadc.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.providers.SurveyQuestion;
import com.dranomex.leader.nadc.surveys.entities.QuestionType;

public class SurveyQuestionFragment extends Fragment {

    private static final String TAG = "SurveyQuestionFragment";

    private Context mContext;
	protected static final String QUESTION_BUNDLE_KEY = "question";

    private RecyclerView mAnswersRecyclerView;
    private SurveyQuestionInterface mCallbackListener;

    /**
     * Host contract: getSurveyQuestion supplies the question this fragment renders.
     */
    public interface SurveyQuestionInterface{
        SurveyQuestion getSurveyQuestion();
        boolean isQuizMode();
    }

    public static SurveyQuestionFragment newInstance(SurveyQuestion question) {
        SurveyQuestionFragment fragment = new SurveyQuestionFragment();

        Bundle args = new Bundle();
        args.putParcelable(QUESTION_BUNDLE_KEY, question);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so any data must
     * come from the arguments or the host.
     */
    public SurveyQuestionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_survey_question, container, false);
        mAnswersRecyclerView = view.findViewById(R.id.answersRecyclerView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupRecyclerView();
    }

    /**
     * Throws a ClassCastException naming the host when it does not implement
     * SurveyQuestionInterface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;

        try {
            mCallbackListener = (SurveyQuestionInterface)mContext;
        } catch(ClassCastException e) {
            throw new ClassCastException(mContext.toString() + " must implement SettingsFragmentInterface");
        }
    }

    /**
     * Runs once per onActivityCreated and needs mAnswersRecyclerView from onCreateView and the
     * host from onAttach.
     */
    private void setupRecyclerView() {
        // Not fixed size, so the list may resize as the adapter's content changes.
        mAnswersRecyclerView.setHasFixedSize(false);

        int columns = 1;
        // With one column the grid lays out like a vertical list. The same manager is also handed
        // to the adapter below.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, columns);

        mAnswersRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);

                // The adapter is set further down, before any layout pass calls this method.
                int numItems = parent.getAdapter().getItemCount();

                // Each row gets an 8 dp bottom gap, and the first row also gets 8 dp on top. With
                // 3 rows: row 0 gets top 8 and bottom 8, rows 1 and 2 get bottom 8. The last-row
                // check sets the same value again.
                int verticalPadding = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mContext.getResources().getDisplayMetrics())).intValue();
                outRect.bottom = verticalPadding;
                if (pos == 0) { // first
                    outRect.top = verticalPadding;
                }
                if (pos == numItems  - 1) { // last
                    outRect.bottom = verticalPadding;
                }
            }
        });

        mAnswersRecyclerView.setLayoutManager(layoutManager);

        SurveyQuestion question = mCallbackListener.getSurveyQuestion();

        // The question type alone decides which adapter renders the answers.
        if (question.getQuestionType() == QuestionType.formname) {
            mAnswersRecyclerView.setAdapter(new FormQuestionAnswersViewAdapter(layoutManager, question, mContext));
        } else {
            mAnswersRecyclerView.setAdapter(new QuestionAnswersViewAdapter(layoutManager, question, mContext));
        }
    }
}
