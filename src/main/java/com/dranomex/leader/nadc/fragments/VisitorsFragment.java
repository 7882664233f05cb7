/*
 * Lists the visitors of one exposition, filtered by a search string and by chosen answers to
 * directory-backed form questions. The filter state is owned by the host through
 * MainFragmentInterface. The fragment fills the host's category list once, edits the selections
 * inside those shared objects, and re-queries through reloadVisitors whenever the search text or a
 * selection changes. The filter panel's visibility is toggled from the options menu or shown from
 * the list's "refine search" action. Tapping a visitor opens VisitorDetailsActivity with that
 * visitor's user id.
 */
package com.dranomex.leader.nadc.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.MainActivity;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.VisitorDetailsActivity;
import com.dranomex.leader.nadc.providers.Anket;
import com.dranomex.leader.nadc.providers.AnketProvider;
import com.dranomex.leader.nadc.providers.Directory;
import com.dranomex.leader.nadc.providers.DirectoryProvider;
import com.dranomex.leader.nadc.providers.VisitorProvider;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;

import java.util.ArrayList;

/**
 * The visitors directory of an exposition. The filters are a search string and, per visitor form
 * question that has a directory, the chosen answers; both are kept by the host, so they survive
 * leaving the screen.
 */
public class VisitorsFragment extends Fragment {
    /**
     * Argument key read into mExpositionId in onCreateView.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";

    private Context mContext;
    private ExpositionFragment.MainFragmentInterface mCallbackListener;
    private DatabaseManager mDatabaseManager;
    /**
     * Read from the arguments in onCreateView before loadCategories and reloadVisitors use it.
     */
    private long mExpositionId;

    private RecyclerView mFiltersRecyclerView;
    private View mEmptyView;
    private VisitorsAdapter mVisitorsAdapter;

    public static VisitorsFragment newInstance(long expositionId) {
        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);
        VisitorsFragment fragment = new VisitorsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mCallbackListener = (ExpositionFragment.MainFragmentInterface) context;
        mDatabaseManager = DatabaseManager.getInstance(mContext, mCallbackListener.getUserGUID());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The host references are dropped on detach; they are set again by the next onAttach.
        mContext = null;
        mCallbackListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visitors, container, false);
        mFiltersRecyclerView = view.findViewById(R.id.filtersRecyclerView);
        mEmptyView = view.findViewById(R.id.empty);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        mExpositionId = requireArguments().getLong(EXPOSITION_ID_BUNDLE_KEY);

        // The list returned is the host's own object, so filling it here stores the categories in
        // the host. Selections made later persist there across visits to this screen.
        ArrayList<Directory> categories = mCallbackListener.getVisitorCategories();
        // An empty list is taken to mean "not loaded yet". An exposition with no directory
        // questions is therefore queried again on each view creation.
        if (categories.isEmpty()) {
            loadCategories(categories);
        }
        mFiltersRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter receives the stored search string, so the search field is refilled when the
        // screen returns.
        mFiltersRecyclerView.setAdapter(new VisitorRubricatorAdapter(mContext, categories, mCallbackListener.getVisitorSearchString(),
                new VisitorsRubricatorViewHolder.RubricatorListener() {
                    @Override
                    public void onSearchStringChanged(String newSearchString) {
                        // The string is stored before reloading because reloadVisitors reads the
                        // search text from the host, not from this argument.
                        mCallbackListener.setVisitorSearchString(newSearchString);
                        reloadVisitors();
                    }

                    @Override
                    public void onRubricatorChanged() {
                        // Selections live in the shared category objects, so reloading is all that
                        // is needed.
                        reloadVisitors();
                    }
                }));

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The list starts empty; reloadVisitors fills it once the adapter is attached.
        mVisitorsAdapter = new VisitorsAdapter(mContext, new ArrayList<>(), new VisitorViewHolder.VisitorListener() {
            @Override
            public void onRefineSearchClicked() {
                mFiltersRecyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onVisitorClick(int position) {
                // A negative position, such as -1, is ignored.
                if (position < 0) return;
                startActivity(new Intent(mContext, VisitorDetailsActivity.class)
                        .putExtra(VisitorDetailsActivity.USER_ID_JSON_KEY, (long) mVisitorsAdapter.getVisitors().get(position).getUserId()));
            }
        });
        recyclerView.setAdapter(mVisitorsAdapter);
        reloadVisitors();
        // Without this the options menu, and so the filter toggle, is never shown.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_filter, menu);
        menu.findItem(R.id.action_filter).setOnMenuItemClickListener(menuItem -> {
            // Flips the filter panel between visible and gone.
            mFiltersRecyclerView.setVisibility(mFiltersRecyclerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return true;
        });
    }

    /**
     * One filter per form question of the exposition that takes its answers from a directory.
     */
    private void loadCategories(ArrayList<Directory> categories) {
        String language = AuxManager.getInstance(mContext).getDesiredLanguage();
        DirectoryProvider directoryProvider = new DirectoryProvider(mDatabaseManager.getDb(), language);
        for (Anket anket : new AnketProvider(mDatabaseManager.getDb(), language).selectByExpoId(mExpositionId)) {
            // A question without a directory, or whose directory entry is not found, produces no
            // filter.
            Directory category = anket.getDirectoryId() > 0 ? directoryProvider.select(anket.getDirectoryId()) : null;
            if (category != null) {
                // Child entries are the selectable answers, ordered by "_id".
                category.setChildItems(directoryProvider.selectAllFromCategory(category.getId(), "_id"));
                categories.add(category);
            }
        }
    }

    /**
     * Visitors that gave any of the chosen answers (all visitors when none is chosen) and match
     * the search string (the stored search text is lower case).
     */
    private void reloadVisitors() {
        String search = mCallbackListener.getVisitorSearchString();
        StringBuilder avals = new StringBuilder();
        // Builds a comma-separated list of all chosen answer ids across the categories. For
        // example, 3 and 7 in one category and 12 in another give "3,7,12"; no choices give "".
        for (Directory category : mCallbackListener.getVisitorCategories()) {
            for (Directory child : category.getSelectedChildItems()) {
                avals.append(avals.length() > 0 ? "," : "").append(child.getId());
            }
        }
        VisitorProvider visitorProvider = new VisitorProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
        mVisitorsAdapter.setVisitors(visitorProvider.selectAvals(mExpositionId, avals.toString(),
                search == null ? null : search.toLowerCase()));
        // The empty view shows only when the query returns no visitors.
        mEmptyView.setVisibility(mVisitorsAdapter.getVisitors().isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.showScreenTitle(getActivity(), getString(R.string.main_menu_item_visitors));
    }

    @Override
    public void onPause() {
        super.onPause();
        MainActivity.showScreenTitle(getActivity(), null);
    }
}
