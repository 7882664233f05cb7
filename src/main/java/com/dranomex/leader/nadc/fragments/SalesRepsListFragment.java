/*
 * Lists the sales reps of one exposition and opens a rep's match-making list when tapped. onAttach
 * takes the host as MainFragmentInterface and gets the per-user DatabaseManager. onActivityCreated
 * loads the exposition from the id in the arguments, then bindViews queries the reps and installs
 * a new adapter, and onSyncCompleted rebuilds the list the same way. onResume and onPause switch
 * the action bar between this page's title with an Up button and the host's custom view or the
 * exposition short name. The Up button returns to the menu fragment.
 */
package com.dranomex.leader.nadc.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.MainActivity;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.menu.InterfaceLanguage;
import com.dranomex.leader.nadc.menu.InterfaceSettings;
import com.dranomex.leader.nadc.menu.InterfaceString;
import com.dranomex.leader.nadc.menu.MainMenuItemType;
import com.dranomex.leader.nadc.providers.Exposition;
import com.dranomex.leader.nadc.providers.ExpositionProvider;
import com.dranomex.leader.nadc.providers.Visitor;
import com.dranomex.leader.nadc.providers.VisitorProvider;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;

import java.util.ArrayList;

public class SalesRepsListFragment extends Fragment {
    private static final String LOG_TAG = "SalesRepsListFragment";
    private Context mContext;
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";
    private DatabaseManager mDatabaseManager;
    private Exposition mExposition;
    private ExpositionFragment.MainFragmentInterface mCallbackListener;

    private View mView;

    private RecyclerView mRecyclerView;
    /**
     * Filter passed with the exposition id to selectSalesRepsByExpoId in bindViews.
     */
    private String mSearchString = null;

    private SalesRepsListAdapter mSalesRepsListAdapter;

    ArrayList<Visitor> mSalesReps = new ArrayList<>();

    public SalesRepsListFragment() {
    }

    public static SalesRepsListFragment newInstance(long expositionId) {
        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);
        SalesRepsListFragment fragment = new SalesRepsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is inflated once and reused, but the RecyclerView is looked up again on every
        // call.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_sales_reps, container, false);
        }
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recyclerView);
        return mView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Hides the host's custom action bar view and enables the Up button, which
        // onOptionsItemSelected handles.
        ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            if (actionBar.getCustomView() != null) {
                actionBar.getCustomView().setVisibility(View.GONE);
            }
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

        }
        // When no interface settings are available, the title falls back to the bundled string
        // resource.
        InterfaceSettings interfaceSettings = mCallbackListener.getInterfaceSettings();
        if (interfaceSettings != null) {
            InterfaceString interfaceString = interfaceSettings.getInterfaceStrings().get(MainMenuItemType.SALESREPS);
            actionBar.setTitle(interfaceString.get(InterfaceLanguage.initFromContext(mContext), mContext));
        } else {
            actionBar.setTitle(getResources().getString(R.string.main_menu_item_sales_reps));
        }
        if (mCallbackListener != null) {
            // Search is hidden while this page is shown.
            mCallbackListener.setSearchVisibility(false);
        }

        // Redraws the existing rows when the page returns to the foreground.
        if (mSalesRepsListAdapter != null)
            mSalesRepsListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Undoes onResume: clears the title, shows the custom view or else the exposition short
        // name, and disables Up.
        ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(null);
            if (actionBar.getCustomView() != null) {
                actionBar.getCustomView().setVisibility(View.VISIBLE);
            } else {
                actionBar.setTitle(mExposition.getShortName(AuxManager.getInstance(mContext).getDesiredLanguage()));
            }

            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);

        }
    }

    /**
     * Each call builds a new adapter from a fresh query; any exception is printed and swallowed,
     * leaving the list as it was.
     */
    private void bindViews() {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            int marginTop = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getResources().getDisplayMetrics())).intValue();

            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

            VisitorProvider visitorProvider = new VisitorProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
            // Needs mExposition, which onActivityCreated loads before its first call here.
            ArrayList<Visitor> salesReps = visitorProvider.selectSalesRepsByExpoId(mExposition.getId(), mSearchString);


            mSalesRepsListAdapter = new SalesRepsListAdapter(mContext, salesReps, new SalesRepsListItemViewHolder.Listener() {
                @Override
                public void onClick(int position) {
                    // Reads through the adapter's current list, so the position matches the rows
                    // on screen.
                    Visitor visitor = mSalesRepsListAdapter.getSalesReps().get(position);
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        ((MainActivity) activity).showMatchMakingListFragment(visitor.getId(), visitor.getUserId(), visitor.getCountry(), true);
                    }
                }
            });

            mRecyclerView.setAdapter(mSalesRepsListAdapter);
            // bindViews runs again after each sync, and RecyclerView adds up the offsets of every
            // decoration, so a second copy would double the margins to 16 dp.
            if (mRecyclerView.getItemDecorationCount() == 0) {
                mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        // Gives each row 8 dp on the left, right and bottom. Example: at density
                        // 2.0 that is 16 px.
                        int marginBase = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics())).intValue();
                        outRect.right = marginBase;
                        outRect.left = marginBase;
                        outRect.bottom = marginBase;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without arguments nothing is loaded and the list is never bound.
        final Bundle arguments = getArguments();
        if (arguments == null)
            return;
        long expositionId = arguments.getLong(EXPOSITION_ID_BUNDLE_KEY);
        ExpositionProvider expositionProvider = new ExpositionProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
        mExposition = expositionProvider.select(expositionId);
        // Enables option menu callbacks so the Up button reaches onOptionsItemSelected.
        setHasOptionsMenu(true);

        bindViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

        try {
            // A host without the interface fails here with a message naming the host.
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) context;
            mDatabaseManager = DatabaseManager.getInstance(mContext, mCallbackListener.getUserGUID());
        } catch (ClassCastException exception) {
            throw new ClassCastException(mContext.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
        mCallbackListener = null;
    }

    public void onActionSearch(String searchString) {
        boolean needRefresh = isVisible();
    }

    /**
     * Rebuilds the list after a sync, but only while the fragment is attached and can reach its
     * context and database.
     */
    public void onSyncCompleted() {
        if (!isAdded())
            return;
        bindViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Up shows the menu fragment. Returning false leaves the event unconsumed, so other
            // handlers can still process it.
            case android.R.id.home:
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).showMenuFragment(true);
                    }
                }
                return false;
        }

        return false;
    }
}
