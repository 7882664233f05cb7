/*
 * Shows the exhibitors of one exposition from the local database as a vertical list, with a
 * horizontal strip of rubricator filters above it. The host activity must implement
 * ExpositionFragment.MainFragmentInterface. onAttach takes the context and a per-user
 * DatabaseManager from the host. onActivityCreated reads the exposition id from the arguments,
 * loads the exposition and calls bindViews, which builds both adapters; onSyncCompleted calls
 * bindViews again to reload. Filter changes, search text, favorite toggles, map requests and
 * detail results all act on the exhibitors adapter's filtered list, so every position passed
 * around indexes that list.
 */
package com.dranomex.leader.nadc.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.CompanyDetailsActivity;
import com.dranomex.leader.nadc.MainActivity;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.contracts.AppContract;
import com.dranomex.leader.nadc.dialogs.CompanyDetailsDialog;
import com.dranomex.leader.nadc.menu.InterfaceLanguage;
import com.dranomex.leader.nadc.menu.InterfaceSettings;
import com.dranomex.leader.nadc.menu.InterfaceString;
import com.dranomex.leader.nadc.menu.MainMenuItemType;
import com.dranomex.leader.nadc.providers.Company;
import com.dranomex.leader.nadc.providers.CompanyProvider;
import com.dranomex.leader.nadc.providers.Directory;
import com.dranomex.leader.nadc.providers.DirectoryProvider;
import com.dranomex.leader.nadc.providers.Exhibitor;
import com.dranomex.leader.nadc.providers.ExhibitorProvider;
import com.dranomex.leader.nadc.providers.Exposition;
import com.dranomex.leader.nadc.providers.ExpositionProvider;
import com.dranomex.leader.nadc.providers.FavComp;
import com.dranomex.leader.nadc.providers.FavCompProvider;
import com.dranomex.leader.nadc.providers.Rubricator;
import com.dranomex.leader.nadc.providers.RubricatorProvider;
import com.dranomex.leader.nadc.providers.RubricatorsContainer;
import com.dranomex.leader.nadc.service.ServiceDranomexApi;
import com.dranomex.leader.nadc.system.SystemUtils;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;
import com.dranomex.leader.nadc.utils.DranomexHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ExhibitorsFragment extends Fragment {
    private static final String LOG_TAG = "ExhibitorsFragment";
    /**
     * Key under which newInstance stores the exposition id and onActivityCreated reads it back; if
     * the arguments exist but lack the key, getLong yields 0.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";

    /**
     * Request code used when starting CompanyDetailsActivity from the host activity.
     * onActivityResult acts only on this code paired with CompanyDetailsActivity.COMPANY_CHANGED_RESULT_CODE.
     */
    public static final int COMPANY_DETAILS_ACTIVITY_CODE = 900;

    //fields
    private Context mContext;
    /**
     * Set in onAttach from the host's user GUID; every provider in this fragment is built on its
     * database.
     */
    private DatabaseManager mDatabaseManager;
    /**
     * Null until bindViews gets far enough to build it; onActionSearch checks for null, while
     * onActivityResult relies on its catch block.
     */
    private ExhibitorsAdapter mExhibitorsAdapter;
    private RubricatorsAdapter mRubricatorsAdapter;
    /**
     * The host activity cast in onAttach and cleared in onDetach; supplies demo mode, sync, search
     * visibility and interface settings.
     */
    private ExpositionFragment.MainFragmentInterface mCallbackListener;
    /**
     * Loaded in onActivityCreated; its id scopes rubricator and exhibitor queries and favorite
     * records.
     */
    private Exposition mExposition;
    private RecyclerView mRecyclerView;
    private RecyclerView mFiltersRecyclerView;

    //views
    private View mView;
    /**
     * Made visible when the exhibitors adapter reports an empty data set and hidden otherwise.
     */
    private View mEmptyView;
    /**
     * Set in onCreateOptionsMenu, which can run before or after bindViews, so both places update
     * its visibility.
     */
    MenuItem mFilterMenuItem;

    /**
     * Kept so that an open dialog can be closed before a new one is shown and when the fragment
     * pauses.
     */
    private CompanyDetailsDialog mCompanyDetailsDialog;

    @Override
    public void onPause() {
        dismissDialog();

        super.onPause();
    }

    /**
     * Any exception thrown by dismiss is printed and ignored, so pausing or showing a new dialog
     * still goes ahead.
     */
    private void dismissDialog(){
        if(mCompanyDetailsDialog != null){
            try {
                mCompanyDetailsDialog.dismiss();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes any previous dialog first, so only one details dialog is tracked in
     * mCompanyDetailsDialog at a time.
     */
    private void showCartDetailsDialog(long companyId){
        dismissDialog();

        // Create a new instance of CompanyDetailsDialog, then show it
        Bundle args = new Bundle();
        args.putLong("company_id", companyId);

        mCompanyDetailsDialog = CompanyDetailsDialog.newInstance(args);
        mCompanyDetailsDialog.show(getChildFragmentManager(), "company_details_dialog");
    }

    public ExhibitorsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ExhibitorsFragment.
     */
    public static ExhibitorsFragment newInstance(long expositionId) {
        Bundle arguments = new Bundle();
        arguments.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);

        ExhibitorsFragment fragment = new ExhibitorsFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated once and reused when the fragment's view is recreated, so the
        // recycler views keep their adapters and decorations.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_exhibitors, container, false);
        }

        mEmptyView = mView.findViewById(R.id.empty);
        mRecyclerView = mView.findViewById(R.id.recyclerView);
        mFiltersRecyclerView = mView.findViewById(R.id.filtersRecyclerView);

        // Decorations are added only when none exist, because the reused view would otherwise
        // stack a new set of offsets on every onCreateView.
        if(mFiltersRecyclerView.getItemDecorationCount() == 0){
            // Offsets for the filter strip: the first item gets an 8dp top only in Cemat mode,
            // every item but the last gets an 8dp bottom, the last gets 0, and sides are 0. With 3
            // filters, positions 0 and 1 get the margin and position 2 does not.
            mFiltersRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    int position = parent.getChildAdapterPosition(view);
                    SystemUtils.getDisplayColumns(mContext);

                    if(parent.getAdapter() == null) return;

                    int cnt = parent.getAdapter().getItemCount();
                    // 8dp converted to pixels and truncated by intValue; at density 2.625 this is
                    // 21 px, at 1.5 it is 12 px.
                    int marginValue = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics())).intValue();
                    Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, getResources().getDisplayMetrics())).intValue();

                    if (position == 0) {
                        if(AppContract.isCematMode()){
                            outRect.top = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, mContext.getResources().getDisplayMetrics())).intValue();
                        } else {
                            outRect.top = 0;
                        }
                    }

                    // getChildAdapterPosition returns -1 for a view without a position, and -1 is
                    // below cnt - 1, so such a view also gets the bottom margin.
                    if(position < cnt - 1){
                        outRect.bottom = marginValue;
                    } else {
                        outRect.bottom = 0;
                    }

                    outRect.right = 0;
                    outRect.left = 0;
                }
            });
        }

        if(mRecyclerView.getItemDecorationCount() == 0){
            // Same offsets as the filter strip except for the last row, which gets an 8dp bottom
            // instead of 0 so the final card is not flush with the list's edge.
            mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    int position = parent.getChildAdapterPosition(view);
                    SystemUtils.getDisplayColumns(mContext);

                    if(parent.getAdapter() == null) return;

                    int cnt = parent.getAdapter().getItemCount();
                    int marginValue = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics())).intValue();
                    int sideOffsetValue = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, getResources().getDisplayMetrics())).intValue();

                    if (position == 0) {
                        if(AppContract.isCematMode()){
                            outRect.top = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, mContext.getResources().getDisplayMetrics())).intValue();
                        } else {
                            outRect.top = 0;
                        }
                    }

                    if(position < cnt - 1){
                        outRect.bottom = marginValue;
                    } else {
                        outRect.bottom = sideOffsetValue;
                    }

                    outRect.right = 0;
                    outRect.left = 0;
                }
            });
        }

        return mView;
    }

    /**
     * Any exception inside is printed and swallowed, so a failure partway through leaves whatever
     * was already set, such as a new layout manager with the old adapter.
     */
    private void bindViews() {
        try {
            ExhibitorProvider provider = new ExhibitorProvider(
                    mDatabaseManager.getDb(),
                    AuxManager.getInstance(mContext).getDesiredLanguage());

            new CompanyProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());

            RubricatorProvider rubricatorProvider = new RubricatorProvider(
                    mDatabaseManager.getDb(),
                    AuxManager.getInstance(mContext).getDesiredLanguage());

            DirectoryProvider directoryProvider = new DirectoryProvider(
                    mDatabaseManager.getDb(),
                    AuxManager.getInstance(mContext).getDesiredLanguage());

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext,
                    LinearLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(layoutManager);

            // The container feeds both queries: its filter map limits the exhibitor selection, and
            // its values limit the child items of each rubricator directory.
            RubricatorsContainer rubricatorsContainer = rubricatorProvider.selectByExpositionId(mExposition.getId());
            HashMap<Long, ArrayList<Rubricator>> filters = rubricatorsContainer.getRubricators();

            //get companies
            ArrayList<Exhibitor> exhibitors = provider.selectByExpoId(mExposition.getId(), filters);

            // Hides the filter action when the exposition has no rubricator filters; if the menu
            // is not built yet, onCreateOptionsMenu sets visibility later from the adapter count.
            if(mFilterMenuItem != null) {
                mFilterMenuItem.setVisible(filters.size() > 0);
            }

            //get rubricators
            ArrayList<Directory> rubricators = new ArrayList<>();

            // The exposition stores rubricator ids as one comma-separated string; "3,7" yields ids
            // 3 and 7, while an empty string yields one empty token that parseLong rejects.
            String [] rubricatorIds = mExposition.getRubricators().split(",");

            // create rubricators:
            for(int i = 0; i < rubricatorIds.length; i++){
                // The try sits inside the loop, so an unparsable id or a failed directory lookup
                // drops only that rubricator.
                try {
                    Directory rubricator = directoryProvider.select(Long.parseLong(rubricatorIds[i]));

                    rubricator.setChildItems(directoryProvider.selectAllFromCategory(Long.parseLong(rubricatorIds[i]), "_id",
                            rubricatorsContainer.getRubricatorValues()));

                    rubricators.add(rubricator);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            // The listener reads mExhibitorsAdapter when a filter changes, so it uses the adapter
            // assigned further down in this method.
            mRubricatorsAdapter = new RubricatorsAdapter(mContext, rubricators, new RubricatorViewHolder.RubricatorListener() {
                @Override
                public void onRubricatorChanged() {
                    mExhibitorsAdapter.filterResultsWithRubricators();
                }
            });

            // One span with horizontal orientation lays the filters out as a single row that
            // scrolls sideways.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 1, GridLayoutManager.HORIZONTAL, false);

            mFiltersRecyclerView.setLayoutManager(gridLayoutManager);
            mFiltersRecyclerView.setAdapter(mRubricatorsAdapter);

            // Only ever hidden here; the strip becomes visible again only through the filter menu
            // action.
            if(rubricators.size() == 0){
                mFiltersRecyclerView.setVisibility(View.GONE);
            }

            // The rubricators are passed in so the adapter can filter exhibitors by the selected
            // values; each position its listener reports indexes getFilteredExhibitors.
            mExhibitorsAdapter = new ExhibitorsAdapter(mContext, exhibitors, rubricators, new ExhibitorViewHolder.ExhibitorListener() {
                @Override
                public void onShowOnMapClicked(int position) {
                    FragmentActivity activity = getActivity();

                    // The map is shown only when the host is MainActivity; any other host ignores
                    // the click.
                    if(activity != null) {
                        if(activity instanceof MainActivity){
                            Exhibitor exhibitor = (Exhibitor) mExhibitorsAdapter.getFilteredExhibitors().get(position);
                            ((MainActivity) activity).showMapFragment(true, exhibitor.getCompanyId());
                        }
                    }
                }

                @Override
                public void onClick(int position) {
                    // Turns off the sync on resume, so returning from the details screen does not
                    // reload this list. The activity starts the screen for a result, so the host
                    // must pass the result on for onActivityResult here to see it.
                    mCallbackListener.setSyncOnResume(false);
                    Intent intentToStartDetail = new Intent(mContext, CompanyDetailsActivity.class);

                    Exhibitor exhibitor = (Exhibitor) mExhibitorsAdapter.getFilteredExhibitors().get(position);
                    intentToStartDetail.putExtra("company_id", exhibitor.getCompanyId());
                    intentToStartDetail.putExtra("space_number", exhibitor.getSpaceNumber());
                    // The position is sent along so the returned result can find the same row in
                    // the filtered list.
                    intentToStartDetail.putExtra("company_position", position);

                    if(mExposition != null){
                        intentToStartDetail.putExtra("exposition_id", mExposition.getId());
                    }

                    Activity activity = getActivity();

                    if(activity != null){
                        activity.startActivityForResult(intentToStartDetail, COMPANY_DETAILS_ACTIVITY_CODE);
                    }

                    MainActivity.setForwardTransition(getActivity());
                }

                @Override
                public void onCheckedChange(int position, boolean isChecked) {
                    // In demo mode nothing is stored; redrawing the row sets its checkbox back to
                    // the unchanged model state.
                    if (mCallbackListener.isDemoMode()) {
                        mCallbackListener.showNotAuthorizedAlert();
                        // Posting delays notifyItemChanged until RecyclerView is outside a layout
                        // pass, during which change notifications are not allowed.
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                mExhibitorsAdapter.notifyItemChanged(position);
                            }
                        });
                        return;
                    }

                    Exhibitor exhibitor = (Exhibitor) mExhibitorsAdapter.getFilteredExhibitors().get(position);
                    Company company = exhibitor.getCompany();

                    // Updates the in-memory company first, then persists the change. replace adds
                    // the favorite row for this exposition and company, and deleteByCompanyId
                    // removes it.
                    company.setFavorite(mExposition.getId(), isChecked);

                    FavCompProvider favCompProvider = new FavCompProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());

                    if (isChecked) {
                        favCompProvider.replace(new FavComp(mExposition.getId(), company.getId()));
                    } else {
                        favCompProvider.deleteByCompanyId(mExposition.getId(), company.getId());
                    }

                    mRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            mExhibitorsAdapter.notifyItemChanged(position);
                        }
                    });

                    try {
                        // Asks ServiceDranomexApi to upload local data so the favorite change is
                        // sent; if starting the service fails, the error is printed and the local
                        // change stays.
                        mContext.startService(new Intent(mContext, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDataSetChanged(boolean isEmpty) {
                    if(isEmpty){
                        mEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        mEmptyView.setVisibility(View.GONE);
                    }
                }
            });

            // The adapter is cast to the raw RecyclerView.Adapter type before it is set.
            mRecyclerView.setAdapter((RecyclerView.Adapter)mExhibitorsAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DranomexHelper.logVerbose(LOG_TAG, "onActivityCreated");
        Bundle args = getArguments();
        // Without arguments no options menu is enabled and no data is loaded, so the lists stay
        // empty.
        if (args == null) return;

        // handle arguments
        long expositionId = args.getLong(EXPOSITION_ID_BUNDLE_KEY);

        // Needed for onCreateOptionsMenu to be called, which installs the filter action.
        setHasOptionsMenu(true);

        ExpositionProvider expositionProvider = new ExpositionProvider(
                mDatabaseManager.getDb(),
                AuxManager.getInstance(mContext).getDesiredLanguage());
        // Must run before bindViews, which reads mExposition's id and rubricator string.
        mExposition = expositionProvider.select(expositionId);

        bindViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_filter, menu);

        mFilterMenuItem = menu.findItem(R.id.action_filter);

        try {
            // Visibility is set only when bindViews has already built the rubricators adapter;
            // otherwise bindViews sets it from the filter map.
            if(mRubricatorsAdapter != null) mFilterMenuItem.setVisible(mRubricatorsAdapter.getItemCount() > 0);
        } catch (Exception e){
            e.printStackTrace();
        }

        mFilterMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if(mFiltersRecyclerView.getVisibility() == View.VISIBLE){
                    mFiltersRecyclerView.setVisibility(View.GONE);
                } else {
                    mFiltersRecyclerView.setVisibility(View.VISIBLE);
                }
                // Returning false leaves the click unconsumed, so normal options-item handling
                // still runs after the strip is toggled.
                return false;
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.mContext = context;
        DranomexHelper.logVerbose(LOG_TAG, "onAttach");

        try {
            // The host must implement the interface; otherwise the ClassCastException is rethrown
            // with a message naming the context.
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) mContext;
            mDatabaseManager = DatabaseManager.getInstance(mContext, mCallbackListener.getUserGUID());
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext.toString()
                    + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DranomexHelper.logVerbose(LOG_TAG, "onDetach");

        // Dropped on detach so the fragment keeps no reference to the departed activity.
        mContext = null;
        mCallbackListener = null;
    }

    public void onActionSearch(String query){
        // Queries reach the adapter only while this fragment is visible and its adapter exists;
        // otherwise they are ignored.
        if(isVisible() && mExhibitorsAdapter != null) {
            mExhibitorsAdapter.setSearchString(query);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == COMPANY_DETAILS_ACTIVITY_CODE) {
            if (resultCode == CompanyDetailsActivity.COMPANY_CHANGED_RESULT_CODE) {
                try {
                    // Defaults of -1 make a result without these extras skip the update; a null
                    // data Intent throws and is caught below.
                    int companyPosition = data.getIntExtra("company_position", -1);
                    boolean isFavorite = data.getBooleanExtra("is_favorite", false);
                    long companyId = data.getLongExtra("company_id", -1);

                    if (companyPosition >= 0 && companyId >= 0) {
                        // The update uses the filtered list, the same list the position sent came
                        // from. The id comparison below stops an update to the wrong company if
                        // the filtered list changed meanwhile.
                        Exhibitor exhibitor = (Exhibitor) mExhibitorsAdapter.getFilteredExhibitors().get(companyPosition);
                        Company company = exhibitor.getCompany();
                        if(company.getId() == companyId){
                            company.setFavorite(mExposition.getId(), isFavorite);
                            mExhibitorsAdapter.notifyItemChanged(companyPosition);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onSyncCompleted(){
        // Ignored when the fragment is not attached, because bindViews needs mContext and the
        // database manager set in onAttach.
        if(!isAdded()) return;

        bindViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The host is cast to MainActivity unchecked, and the action bar's custom view is hidden
        // while this list shows.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            if (actionBar.getCustomView() != null) {
                actionBar.getCustomView().setVisibility(View.GONE);
            }
        }

        InterfaceSettings interfaceSettings = mCallbackListener.getInterfaceSettings();
        if (interfaceSettings != null) {
            // The title comes from the host's interface strings for EXHIBITORS in the current
            // interface language, with the bundled string resource used when no settings are
            // loaded.
            InterfaceString strings = (InterfaceString) interfaceSettings.getInterfaceStrings().get(MainMenuItemType.EXHIBITORS);

            actionBar.setTitle(strings.get(InterfaceLanguage.initFromContext(mContext), mContext));
        } else {
            actionBar.setTitle(getResources().getString(R.string.bottom_menu_exhibitors));
        }

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        if(mCallbackListener != null){
            mCallbackListener.setSearchVisibility(true);
        }
    }
}
