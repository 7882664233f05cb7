/*
 * Shows one exposition's speakers as a vertical list, with optional category tabs and a search
 * filter. onAttach takes the host as MainFragmentInterface and opens the DatabaseManager for the
 * host's user GUID. onActivityCreated then reads the exposition and start speaker ids from the
 * arguments, loads the exposition and calls bindViews. bindViews builds tabs from category entries
 * (type 1) and the list from speaker entries (type 0), filtered by the selected category and the
 * stored search string. Tab selection, onActionSearch and onSyncCompleted each query
 * SpeakerProvider again and swap the adapter's list. onResume and onPause set up and restore the
 * action bar.
 */
package com.dranomex.leader.nadc.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.MainActivity;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.contracts.AppContract;
import com.dranomex.leader.nadc.menu.InterfaceLanguage;
import com.dranomex.leader.nadc.menu.InterfaceSettings;
import com.dranomex.leader.nadc.menu.InterfaceString;
import com.dranomex.leader.nadc.menu.MainMenuItemType;
import com.dranomex.leader.nadc.providers.Exposition;
import com.dranomex.leader.nadc.providers.ExpositionProvider;
import com.dranomex.leader.nadc.providers.Speaker;
import com.dranomex.leader.nadc.providers.SpeakerProvider;
import com.dranomex.leader.nadc.system.SystemUtils;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;
import com.dranomex.leader.nadc.utils.DranomexHelper;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class SpeakersFragment extends Fragment {

    private static final String LOG_TAG = "SpeakersFragment";
    private Context mContext;
    private View mView;
    /**
     * The host activity, cast in onAttach. It supplies the user GUID and search visibility, and
     * onDetach clears it.
     */
    private ExpositionFragment.MainFragmentInterface mCallbackListener;


    private DatabaseManager mDatabaseManager;
    private Exposition mExposition;

    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";
    /**
     * Argument key for the id of a speaker to scroll to after binding; 0 means no scroll.
     */
    public static final String START_VISITOR_ID_POSITION = "start_visitor_id_position";


    /**
     * Stays null until onActionSearch sets it, and is passed to every speaker query after that.
     */
    private String mSearchString = null;
    /**
     * Holds a speaker id, not a list index; bindViews compares it with each speaker's id.
     */
    private long mStartPosition = 0;

    private RecyclerView mRecyclerView;
    private InterfaceSettings mInterfaceSettings;
    private SpeakersAdapter mSpeakersAdapter;
    private SpeakerProvider mSpeakerProvider;
    private TabLayout mCategoryTabLayout;
    /**
     * Category id used in speaker queries. It stays 0 until a category tab is added.
     */
    private Integer mSelectedCategoryId = 0;
    MenuItem mFilterMenuItem;
    private View mEmptyView;

    /**
     * Type codes for selectAllByExpoId: speakers and categories both come back as Speaker rows.
     */
    public static final Integer SPEAKER_TYPE_ID = 0;
    public static final Integer CATEGORY_TYPE_ID = 1;

    /**
     * mInterfaceSettings is set on the instance, not in the arguments. A fragment recreated by the
     * system therefore has it null, and onResume falls back to the string resource.
     */
    public static SpeakersFragment newInstance(long expositionId,  long startVisitorIdPosition, InterfaceSettings interfaceSettings) {
        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);
        args.putLong(START_VISITOR_ID_POSITION, startVisitorIdPosition);

        SpeakersFragment fragment = new SpeakersFragment();
        fragment.setArguments(args);
        fragment.mInterfaceSettings = interfaceSettings;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated only once and reused on later onCreateView calls, so tabs and the
        // adapter built earlier are kept.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_speakers, container, false);
        }

        mCategoryTabLayout =  mView.findViewById(R.id.categoryTabLayout);

        mRecyclerView =  mView.findViewById(R.id.recyclerView);

        // Keeps a reused mView from collecting one more decoration on each onCreateView.
        if (mRecyclerView.getItemDecorationCount() == 0) {
            mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int pos = parent.getChildAdapterPosition(view);
                    SystemUtils.getDisplayColumns(mContext);

                    // Offsets asked for before an adapter is attached are left unchanged.
                    if(parent.getAdapter() == null) return;
                    int numItems = parent.getAdapter().getItemCount();

                    int gridHPadding = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics())).intValue();
                    int gridBottomPadding = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics())).intValue();

                    // Only the first row gets a top offset: 8 dp in Cemat mode, otherwise 0.
                    if (pos == 0) {
                        if (AppContract.isCematMode()) {
                            outRect.top = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mContext.getResources().getDisplayMetrics())).intValue();
                        } else {
                            outRect.top = 0;
                        }
                    }
                    // Both branches use 8 dp, so every row gets the same bottom gap. With 3 items,
                    // rows 0 and 1 take the first branch and row 2 the second, each 8 dp.
                    if (pos < (numItems  - 1)) {
                        outRect.bottom = gridHPadding;
                    } else {
                        outRect.bottom = gridBottomPadding;
                    }

                    outRect.right = 0;
                    outRect.left = 0;
                }
            });
        }

        return mView;
    }

    /**
     * Rebuilds the provider, the category tabs and the adapter from the database. It needs
     * mExposition, so it runs only after onActivityCreated has loaded it, and again from
     * onSyncCompleted. Any exception is printed, and whatever was built before the failure stays
     * in place.
     */
    private void bindViews() {
        try {


            mSpeakerProvider = new SpeakerProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());

            String locale = AuxManager.getInstance(mContext).getDesiredLanguage();
            // Categories are queried with no search string and category 0.
            ArrayList<Speaker> categoryList = mSpeakerProvider.selectAllByExpoId(mExposition.getId(), null, CATEGORY_TYPE_ID, 0);

            // Clears the tabs first, so a rebind after sync does not duplicate them.
            mCategoryTabLayout.removeAllTabs();

            mCategoryTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try {
                        // The tag is the category id set when the tab was created, and it becomes
                        // the filter for this and later speaker queries.
                        mSelectedCategoryId = (Integer) tab.getTag();

                        ArrayList<Speaker> catList = mSpeakerProvider.selectAllByExpoId(mExposition.getId(), mSearchString, SPEAKER_TYPE_ID, mSelectedCategoryId);
                        mSpeakersAdapter.setSpeakers(catList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    // no action
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // no  action
                }
            });

            // The tab strip is hidden when there are no categories, and mSelectedCategoryId keeps
            // its current value.
            if (categoryList.isEmpty()) {
                mCategoryTabLayout.setVisibility(View.GONE);
            } else {
                mCategoryTabLayout.setVisibility(View.VISIBLE);
            }

            int index = 0;

            for (Speaker category : categoryList) {

                String categoryLabel = category.getLocalizedName(locale);
                TabLayout.Tab newTab = mCategoryTabLayout.newTab().setText(categoryLabel).setTag(category.getId());
                mCategoryTabLayout.addTab(newTab);


                // The first tab added is selected. Its id is also stored directly, so the initial
                // speaker query below filters by it.
                if (mCategoryTabLayout.getTabCount() == 1) {

                    mCategoryTabLayout.selectTab(newTab);
                    mSelectedCategoryId = category.getId();
                }

                try {
                    // Only the first tab gets a 20 px left margin, in raw pixels not dp. A failed
                    // cast is caught per tab, so the remaining tabs are still added.
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) newTab.view.getLayoutParams();
                    if (index == 0) {
                        p.setMargins(20, 0,  0, 0);
                        newTab.view.requestLayout();
                    } else {
                        p.setMargins(0, 0, 0, 0);
                        newTab.view.requestLayout();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                index = index + 1;
            }

            // index is reused here to count list positions for the start scroll.
            index = 0;

            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));

            ArrayList<Speaker> speakers = mSpeakerProvider.selectAllByExpoId(mExposition.getId(), mSearchString, SPEAKER_TYPE_ID, mSelectedCategoryId);
            mSpeakersAdapter = new SpeakersAdapter(mContext, speakers, new SpeakerViewHolder.SpeakerListener() {
                @Override
                public void onSpeakerClick(int position) {

                    FragmentActivity activity = getActivity();
                    // The position is looked up in the adapter's current list, so it follows any
                    // filtering applied through setSpeakers.
                    Speaker speaker = mSpeakersAdapter.getSpeakers().get(position);
                    // Only a MainActivity host opens details, and the speaker id is narrowed to
                    // int for that call.
                    if (activity != null && activity instanceof MainActivity && speaker != null) {
                        ((MainActivity)activity).showSpeakerDetailsFragment(speaker.getId().intValue());
                    }

                }
            });

            mRecyclerView.setAdapter(mSpeakersAdapter);
            // Scrolls to the row whose id equals mStartPosition. If id 42 is the third speaker,
            // this calls scrollToPosition(2). The loop does not stop at a match, so with repeated
            // ids the last one wins. mStartPosition is kept, so a rebind after sync scrolls again.
            if (mStartPosition > 0) {
                for (Speaker speaker : speakers) {
                    if (speaker.getId().intValue() == mStartPosition) {
                        mRecyclerView.scrollToPosition(index);
                    }
                    index++;
                }
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without arguments it returns early, leaving mExposition null and no list bound. The database
     * manager it uses was opened in onAttach.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DranomexHelper.logVerbose(LOG_TAG, "onActivityCreated");

        Bundle bundle = this.getArguments();
        if (bundle == null) {
            return;
        }

        setHasOptionsMenu(true);

        long expositionId = bundle.getLong(EXPOSITION_ID_BUNDLE_KEY);
        mStartPosition = bundle.getLong(START_VISITOR_ID_POSITION);

        ExpositionProvider expositionProvider = new ExpositionProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
        mExposition = expositionProvider.select(expositionId);

        bindViews();
    }

    /**
     * The host must implement MainFragmentInterface, otherwise a ClassCastException naming the
     * host is thrown. The database is opened per user GUID from the host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;

        DranomexHelper.logVerbose(LOG_TAG, "onAttach");

        try {
            mCallbackListener = (ExpositionFragment.MainFragmentInterface)mContext;
            String userGuid = mCallbackListener.getUserGUID();
            mDatabaseManager = DatabaseManager.getInstance(mContext, userGuid);
        } catch(ClassCastException e) {
            throw new ClassCastException(mContext.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DranomexHelper.logVerbose(LOG_TAG, "onDetach");

        // After detach, mContext and the listener are null; onResume checks the listener before
        // use.
        mContext = null;
        mCallbackListener = null;
    }


    /**
     * Ignored while the fragment is hidden. The search string is stored, so a later tab change
     * or sync keeps the same filter.
     */
    public void onActionSearch(String searchString) {
        // The adapter check covers a search that arrives before bindViews has built the adapter.
        if (this.isVisible()) {
            mSearchString = searchString;
            try {

                if (mSpeakersAdapter != null) {
                    mSpeakersAdapter.setSpeakers(mSpeakerProvider.selectAllByExpoId(mExposition.getId(), searchString, SPEAKER_TYPE_ID, mSelectedCategoryId));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rebinds from the database after a sync. The search string is kept, but the selected category
     * goes back to the first tab.
     */
    public void onSyncCompleted() {
        // stop if view is not added
        if (!isAdded()) return;
        bindViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mCallbackListener != null) {
            mCallbackListener.setSearchVisibility(true);
        }

        // Needs a MainActivity host. The custom action bar view is hidden while this list shows,
        // and onPause shows it again.
        ActionBar actionBar  = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null && actionBar.getCustomView() != null) {
            actionBar.getCustomView().setVisibility(View.GONE);
        }

        // Uses the localized SPEAKERS string from the interface settings when present, otherwise
        // the app's string resource.
        if (mInterfaceSettings != null) {
            InterfaceString interfaceString = (InterfaceString) mInterfaceSettings.getInterfaceStrings().get(MainMenuItemType.SPEAKERS);
            actionBar.setTitle(interfaceString.get(InterfaceLanguage.initFromContext(mContext), mContext));
        } else {
            actionBar.setTitle(getResources().getString(R.string.speaker_button_title));
        }

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Restores the custom view if there is one. Without it, the title becomes the exposition's
        // short name in the current language. Up navigation, which onResume turned on, is turned
        // off again.
        ActionBar actionBar  = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(null);
            if (actionBar.getCustomView() != null) {
                actionBar.getCustomView().setVisibility(View.VISIBLE);
            } else {
                String shortName = mExposition.getShortName( AuxManager.getInstance(mContext).getDesiredLanguage());
                actionBar.setTitle( shortName );
            }
        }

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
    }
}
