/*
 * Sends a password reset request for the typed e-mail and reports the outcome in a dialog.
 * onCreate wires the views and the language spinner; onSubmit checks the input and hands a
 * ServerCall to submit. submit runs the call on the activity's single-thread executor, then
 * returns to the UI thread to enable the button again and show showMessage's dialog. submit,
 * ServerCall and showMessage are package-private statics, so other form screens of this package
 * can reuse the same flow.
 */
package com.dranomex.leader.nadc.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.dranomex.leader.nadc.MainActivity;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.SurveyActivity;
import com.dranomex.leader.nadc.providers.Survey;
import com.dranomex.leader.nadc.providers.SurveyProvider;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;

/**
 * The visitor surveys of an exposition; a tap opens the survey. Passed surveys are drawn like
 * passed quizzes, and are read again on every resume.
 */
public class SurveysFragment extends Fragment {

    /**
     * Argument key under which newInstance stores the exposition id; onResume reads it back on
     * every resume.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";

    private Context mContext;
    private DatabaseManager mDatabaseManager;
    private ListView mListView;

    /**
     * The id goes into the arguments bundle, so it is restored with the fragment when the system
     * recreates it.
     */
    public static SurveysFragment newInstance(long expositionId) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);

        SurveysFragment fragment = new SurveysFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast throws ClassCastException when the host does not implement
        // MainFragmentInterface; the database opened is the one for the user GUID the host
        // returns.
        mDatabaseManager = DatabaseManager.getInstance(context, ((ExpositionFragment.MainFragmentInterface) context).getUserGUID());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ListView is the whole screen; no layout is inflated. mContext must already be set by
        // onAttach.
        mListView = new ListView(mContext);
        // A divider height of zero means no divider is drawn between rows.
        mListView.setDividerHeight(0);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items come from the adapter built in onResume, so every item is a Survey.
                Survey survey = (Survey) parent.getItemAtPosition(position);
                // The id is widened to long, so the extra is stored as a long.
                startActivity(new Intent(mContext, SurveyActivity.class).putExtra(SurveyActivity.SURVEY_ID_BUNDLE_KEY, (long) survey.getSurveyId()));
            }
        });
        return mListView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.showScreenTitle(getActivity(), getString(R.string.main_menu_item_surveys));
        // The provider is rebuilt on each resume with the current desired language, so titles
        // follow a language change.
        SurveyProvider surveyProvider = new SurveyProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());

        // A new adapter replaces the old one on every resume instead of updating it in place, so
        // rows always reflect the latest query.
        mListView.setAdapter(new ArrayAdapter<Survey>(mContext, R.layout.grid_cell_quiz,
                surveyProvider.selectVisitorSurveysByExpositionId(getArguments().getLong(EXPOSITION_ID_BUNDLE_KEY))) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as is; only a missing row is inflated.
                if (convertView == null)
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_cell_quiz, parent, false);

                Survey survey = getItem(position);
                // Background and text colour are set for both states on every bind, because a
                // recycled row may still carry the other state's look.
                convertView.setBackground(ResourcesCompat.getDrawable(getResources(),
                        survey.isPassed() ? R.drawable.grid_cell_background_quiz_checked : R.drawable.grid_cell_background_quiz, null));
                TextView textView = convertView.findViewById(R.id.textView);
                textView.setTextColor(Color.parseColor(survey.isPassed() ? "#666666" : "#000000"));
                textView.setText(survey.getLocalizedTitle());
                return convertView;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null clears the title that onResume set.
        MainActivity.showScreenTitle(getActivity(), null);
    }
}
