/*
 * Shows the user's favorites for one exposition in three tabs: program items, exhibitors and
 * materials. All three share one RecyclerView, and selecting a tab swaps which adapter it shows.
 * onAttach gets the host interface and the database manager. onActivityCreated loads the
 * exposition named in the arguments and calls bindViews, which fills the three adapters from the
 * database providers. Toggling a favorite writes to the favorites tables, refreshes the list and,
 * in most cases, starts the upload service. The options menu opens a server export of the current
 * tab. The calls must run in the order onAttach, onCreateView, onActivityCreated, because
 * bindViews needs mDatabaseManager, mTabLayout and mRecyclerView.
 */
package com.dranomex.leader.nadc.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.CompanyDetailsActivity;
import com.dranomex.leader.nadc.ItemDetailsActivity;
import com.dranomex.leader.nadc.ItemViewHolder;
import com.dranomex.leader.nadc.ItemsAdapter;
import com.dranomex.leader.nadc.MainActivity;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.communicator.RawApiAnswer;
import com.dranomex.leader.nadc.contracts.AppContract;
import com.dranomex.leader.nadc.dialogs.CompanyDetailsDialog;
import com.dranomex.leader.nadc.dialogs.ExpoTourDialog;
import com.dranomex.leader.nadc.menu.InterfaceLanguage;
import com.dranomex.leader.nadc.menu.InterfaceSettings;
import com.dranomex.leader.nadc.menu.InterfaceString;
import com.dranomex.leader.nadc.menu.MainMenuItemType;
import com.dranomex.leader.nadc.providers.Broadcast;
import com.dranomex.leader.nadc.providers.BroadcastProvider;
import com.dranomex.leader.nadc.providers.Company;
import com.dranomex.leader.nadc.providers.CompanyProvider;
import com.dranomex.leader.nadc.providers.Exhibitor;
import com.dranomex.leader.nadc.providers.ExhibitorProvider;
import com.dranomex.leader.nadc.providers.ExpoProgramItem;
import com.dranomex.leader.nadc.providers.ExpoProgramItemProvider;
import com.dranomex.leader.nadc.providers.Exposition;
import com.dranomex.leader.nadc.providers.ExpositionProvider;
import com.dranomex.leader.nadc.providers.FavComp;
import com.dranomex.leader.nadc.providers.FavCompProvider;
import com.dranomex.leader.nadc.providers.FavProgr;
import com.dranomex.leader.nadc.providers.FavProgramProvider;
import com.dranomex.leader.nadc.providers.ItemCard;
import com.dranomex.leader.nadc.providers.ItemProvider;
import com.dranomex.leader.nadc.service.ServiceDranomexApi;
import com.dranomex.leader.nadc.system.SystemUtils;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;
import com.dranomex.leader.nadc.utils.DranomexHelper;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The host context must implement ExpositionFragment.MainFragmentInterface, or onAttach throws.
 * Only one of the three tab adapters is attached to the list at a time.
 */
public class FavoritesFragment extends Fragment {

    /**
     * Set in onCreateOptionsMenu. It is made visible only when the view, and so the tab bar,
     * already exists.
     */
    MenuItem mActionPdfExportMenuItem;
    /**
     * Key under which newInstance stores the exposition id and onActivityCreated reads it back.
     */
    public static final String  EXPOSITION_ID_BUNDLE_KEY = "expositionId";

    /**
     * onActivityResult acts on this request code only when it comes with
     * CompanyDetailsActivity.COMPANY_CHANGED_RESULT_CODE.
     */
    public static final int     COMPANY_DETAILS_ACTIVITY_CODE   = 900;
    private static final String LOG_TAG                         = "FavoritesFragment";
    /**
     * Tab positions. They must match the tab order in both inflated layouts, because every switch
     * on the selected position maps these values to an adapter, an empty message and an export.
     */
    private static final int    PROGRAM_INDEX = 0;
    private static final int    PARTICIPANTS_INDEX = 1;
    private static final int    MATERIALS_INDEX = 2;

    /**
     * Assigned in onAttach and set to null in onDetach, so code that uses it is only valid while
     * the fragment is attached.
     */
    private Context             mContext;
    private RecyclerView        mRecyclerView;
    private TabLayout           mTabLayout;
    /**
     * mView outlives onCreateView calls, so the layout is inflated once per fragment instance.
     * mEmptyView covers the list when the current adapter has no rows.
     */
    private View                mView,  mEmptyView;
    private TextView            mEmptyTextView;
    private Exposition          mExposition;
    /**
     * Holds the confirmation dialog for type 1 program items so that onPause can close it.
     */
    private AlertDialog         mAlertDialog;

    /**
     * The host activity, reached through its interface. It supplies the user id, the demo mode
     * check, the sync flag, search visibility and bottom menu selection.
     */
    private ExpositionFragment.MainFragmentInterface mCallbackListener;
    private DatabaseManager mDatabaseManager;
    /**
     * One adapter per tab. Each is built on the first bindViews call and refilled in place on
     * later calls, so the tab listener can swap them without rebuilding anything.
     */
    private ExpoProgramItemAdapter mExpoProgramItemAdapter;
    private ExhibitorsAdapter mExhibitorsAdapter;
    private ItemsAdapter mItemsAdapter;
    private CompanyDetailsDialog mCompanyDetailsDialog;

    /**
     * Closes whichever dialogs are open. An exception from the company dialog is printed and does
     * not stop the alert dialog from being dismissed.
     */
    private void dismissDialog() {
        if (mCompanyDetailsDialog != null) {
            try {
                mCompanyDetailsDialog.dismiss();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        // Runs on every pause, so an open confirmation is gone when the user returns and the
        // toggle must be made again.
        dismissDialog();
        super.onPause();
    }

    /**
     * Puts the exposition id into the arguments bundle, so it is restored along with the fragment.
     * Without arguments, onActivityCreated binds nothing.
     */
    public static FavoritesFragment newInstance(long exposition_id) {

        Bundle bundle = new Bundle();
        bundle.putLong(EXPOSITION_ID_BUNDLE_KEY, exposition_id);
        FavoritesFragment favoritesFragment = new FavoritesFragment();
        favoritesFragment.setArguments(bundle);

        return favoritesFragment;
    }

    /**
     * Public no-argument constructor that the fragment framework needs to re-create the fragment.
     * Data reaches it only through the newInstance arguments.
     */
    public FavoritesFragment() {

    }

    /**
     * Shows the placeholder with a message for the selected tab when the attached adapter has zero
     * rows, and hides it otherwise. For example, the participants tab with no favorite exhibitors
     * shows text_empty_exhibitors. With no adapter attached it returns and leaves the placeholder
     * as it is. Exceptions, such as a call made before the view exists, are printed.
     */
    private void setEmptyViewStatus() {
        try {
            if (mRecyclerView.getAdapter() == null) {
                return;
            }
            
            // The switch is keyed on the selected tab, not on the adapter. The two agree because
            // onTabSelected sets the adapter before it calls this method.
            switch (mTabLayout.getSelectedTabPosition()) {
                case PROGRAM_INDEX: {
                    if (    mRecyclerView.getAdapter() != null &&
                            mRecyclerView.getAdapter().getItemCount() == 0)
                    {
                        mEmptyTextView.setText(mContext.getResources().getString(R.string.fragment_business_program_no_items));
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                    else {
                        mEmptyView.setVisibility(View.GONE);
                    }
                    break;
                }

                case PARTICIPANTS_INDEX: {
                    if (mRecyclerView.getAdapter().getItemCount() == 0)
                    {
                        mEmptyTextView.setText(mContext.getResources().getString(R.string.text_empty_exhibitors));
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                    else {
                        mEmptyView.setVisibility(View.GONE);
                    }
                    break;
                }

                case MATERIALS_INDEX: {
                    if (mRecyclerView.getAdapter().getItemCount() == 0)
                    {
                        mEmptyTextView.setText(mContext.getResources().getString(R.string.text_empty_items_list));
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                    else {
                        mEmptyView.setVisibility(View.GONE);
                    }
                    break;
                }

                default: {
                    break;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When the view is created again for the same instance, the earlier layout is returned
        // instead of being inflated again.
        if (mView == null) {
            // These three app modes use the program-first layout. Both layouts must contain the
            // ids empty, emptyText, recyclerView and tabLayout that are looked up below.
            if (AppContract.isRnMot() || AppContract.isLabmed() || AppContract.isNadc()) {
                mView = inflater.inflate(R.layout.fragment_favorites_program_first, container, false);
            }
            else {
                mView = inflater.inflate(R.layout.fragment_favorites, container, false);
            }
        }

        mEmptyView = mView.findViewById(R.id.empty);
        mEmptyTextView = mView.findViewById(R.id.emptyText);
        mRecyclerView = mView.findViewById(R.id.recyclerView);
        mTabLayout = mView.findViewById(R.id.tabLayout);
        
        // Moves the tab bar down 20dp, converted to pixels with the display density; at density
        // 3.0 that is 60px. The layout params are changed in place.
        if (AppContract.isCematMode()) {
            Float marginTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics());
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)mTabLayout.getLayoutParams();
            layoutParams.topMargin = marginTop.intValue();
        }

        // Selecting a tab is what changes the list content. The new adapter is attached first, and
        // the empty state is then worked out for it.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case PROGRAM_INDEX: {
                        mRecyclerView.setAdapter(mExpoProgramItemAdapter);
                        break;
                    }
                    case PARTICIPANTS_INDEX: {
                        mRecyclerView.setAdapter(mExhibitorsAdapter);
                        break;
                    }
                    case MATERIALS_INDEX: {
                        mRecyclerView.setAdapter(mItemsAdapter);
                        break;
                    }

                    default: {
                        break;
                    }
                }

                setEmptyViewStatus();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }

            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });

        // Because mView is reused, its RecyclerView keeps the decorations from earlier calls.
        // Adding one only when there are none keeps the row gaps from stacking up.
        if (mRecyclerView.getItemDecorationCount() == 0) {
            mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Every row gets a 6dp bottom gap, the last row included, because both
                    // branches use 6dp; at density 2.0 that is 12px. Top, left and right stay
                    // zero. With no adapter it returns before setting any offsets.
                    int pos = parent.getChildAdapterPosition(view);
                    SystemUtils.getDisplayColumns(mContext);

                    if (parent.getAdapter() == null) {
                        return;
                    }
                    
                    int childCount = parent.getAdapter().getItemCount();
                    Float cellMergin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            6, FavoritesFragment.this.getResources().getDisplayMetrics());
                    Float cellMerginBottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            6, FavoritesFragment.this.getResources().getDisplayMetrics());

                    outRect.top = 0;
                    outRect.bottom = (pos < childCount - 1) ? cellMergin.intValue() : cellMerginBottom.intValue();
                    outRect.right = 0;
                    outRect.left = 0;
                }
            });
        }

        return mView;
    }

    /**
     * Opens the exhibitor export in whatever app handles ACTION_VIEW for the URI. Demo users get
     * the not-authorized alert instead. The query carries the exposition id, the user id and cdr.
     * Any failure, such as no activity or no user profile, is printed.
     */
    private void exportStandsToPdf() {
        try {
            MainActivity activity = (MainActivity)getActivity();

            if (activity.isDemoMode()) {
                activity.showNotAuthorizedAlert();
                return;
            }

            long user_id = activity.getUserProfile().getId();
            // cdr is the 16 characters from index 2 to 18 of the md5 result for the user id, a
            // fixed string and the exposition id. The program and materials exports use other
            // fixed strings and the ranges 1 to 17 and 3 to 19.
            String cdr = DranomexHelper.md5(user_id + "<STANDS_EXPORT_SALT>" + mExposition.getId()).substring(2, 18);

            try {
                Uri uri = Uri.parse("https://api.exhibition-service.example/cronevents/export_favorite_stends.php" +
                        "?expo_id=" + mExposition.getId() +
                        "&user_id=" + user_id +
                        "&cdr=" + cdr
                );

                // If no app can handle the URI, startActivity throws ActivityNotFoundException,
                // which is caught and printed here.
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works the same way as exportStandsToPdf, but for the favorite program export, with its own
     * fixed string and range.
     */
    private void exportProgramsToPdf() {
        try {
            MainActivity activity = (MainActivity)getActivity();

            if (activity.isDemoMode()) {
                activity.showNotAuthorizedAlert();
                return;
            }

            long user_id = activity.getUserProfile().getId();
            String cdr = DranomexHelper.md5(user_id + "<PROGRAM_EXPORT_SALT>" + mExposition.getId()).substring(1, 17);

            try {
                Uri uri = Uri.parse("https://api.exhibition-service.example/cronevents/export_favorite_program.php" +
                        "?expo_id=" + mExposition.getId() +
                        "&user_id=" + user_id +
                        "&cdr=" + cdr
                );

                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works the same way as exportStandsToPdf, but for the favorite materials export, with its own
     * fixed string and range.
     */
    private void exportItemsToPdf() {
        try {
            MainActivity activity = (MainActivity)getActivity();

            if (activity.isDemoMode()) {
                activity.showNotAuthorizedAlert();
                return;
            }

            long user_id = activity.getUserProfile().getId();
            String cdr = DranomexHelper.md5(user_id + "<MATERIALS_EXPORT_SALT>" + mExposition.getId()).substring(3, 19);

            try {
                Uri uri = Uri.parse("https://api.exhibition-service.example/cronevents/export_favorite_materials.php" +
                        "?expo_id=" + mExposition.getId() +
                        "&user_id=" + user_id +
                        "&cdr=" + cdr
                );

                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads this exposition's favorites from the database in the preferred language and loads them
     * into the three adapters. The first call builds each adapter with its listener. Later calls
     * only replace the list contents and leave the refresh to the caller, onActivityCreated or
     * onSyncCompleted. It needs mExposition to be set. An exception stops it there and leaves the
     * remaining adapters as they were.
     */
    private void bindViews() {
        try {
            ExpoProgramItemProvider expoProgramItemProvider = new ExpoProgramItemProvider(
                    mDatabaseManager.getDb(),
                    AuxManager.getInstance(mContext).getDesiredLanguage());

            // In this mode the materials tab is hidden, but it stays in the layout, so the tab
            // indices do not change.
            if (AppContract.isInnopromMode()) {
                try {
                    mTabLayout.getTabAt(MATERIALS_INDEX).view.setVisibility(View.GONE);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The program tab is hidden when the exposition has no program items at all, not
            // merely no favorites. Its index stays 0.
            if (!expoProgramItemProvider.hasAnyExpoProgramItems(mExposition.getId()))
            {
                try {
                    mTabLayout.getTabAt(PROGRAM_INDEX).view.setVisibility(View.GONE);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ExhibitorProvider exhibitorProvider = new ExhibitorProvider(
                    mDatabaseManager.getDb(),
                    AuxManager.getInstance(mContext).getDesiredLanguage());
            CompanyProvider companyProvider = new CompanyProvider(
                    mDatabaseManager.getDb(),
                    AuxManager.getInstance(mContext).getDesiredLanguage());
            ItemProvider itemProvider = new ItemProvider(
                    mDatabaseManager.getDb(),
                    AuxManager.getInstance(mContext).getDesiredLanguage());

            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

            final ArrayList<Exhibitor> exhibitors = exhibitorProvider.selectFavoritesByExpoId(mExposition.getId());
            // Puts companies that are favorites for this exposition first, then orders them by
            // localized name, ignoring case. For example, favorite "beta" comes before
            // non-favorite "Alpha", and among favorites "alpha" comes before "Beta". If a
            // comparison throws, the pair counts as equal.
            Collections.sort(exhibitors, new Comparator<Exhibitor>() {
                @Override
                public int compare(Exhibitor cp1, Exhibitor cp2) {
                    try {
                        if (cp1.getCompany().isFavorite(mExposition.getId()) &&
                                !cp2.getCompany().isFavorite(mExposition.getId())) {
                            return -1;
                        }

                        if (!cp1.getCompany().isFavorite(mExposition.getId()) &&
                                cp2.getCompany().isFavorite(mExposition.getId())) {
                            return 1;
                        }

                        return cp1.getCompany().getNameLocalized().compareToIgnoreCase(cp2.getCompany().getNameLocalized());
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    return 0;
                }
            });

            // The adapter instance and its listener survive rebinds. Only the contents of its
            // filtered list are replaced.
            if (mExhibitorsAdapter == null) {
                mExhibitorsAdapter = new ExhibitorsAdapter(mContext, exhibitors, new ArrayList<>(), new ExhibitorViewHolder.ExhibitorListener() {
                    @Override
                    public void onShowOnMapClicked(int position) {
                        FragmentActivity mainActivity = getActivity();

                        if (mainActivity instanceof MainActivity) {
                            ((MainActivity) mainActivity).showMapFragment(true);
                        }
                    }

                    @Override
                    public void onDataSetChanged(boolean isEmpty) {
                        setEmptyViewStatus();
                    }

                    @Override
                    public void onCheckedChange(int position, boolean isChecked) {
                        // position indexes the filtered list, the one on screen, so the company is
                        // read from that list.
                        Company companyProfile = mExhibitorsAdapter.getFilteredExhibitors().get(position).getCompany();
                        companyProfile.setFavorite(mExposition.getId(), isChecked);
                        FavCompProvider provider = new FavCompProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());

                        // Checking writes a favorite row for this exposition and company.
                        // Unchecking deletes the row and also drops the exhibitor from the shown
                        // list, so it leaves the favorites at once.
                        if (isChecked) {
                            provider.replace(new FavComp(mExposition.getId(), companyProfile.getId()));
                        } else {
                            provider.deleteByCompanyId(mExposition.getId(), companyProfile.getId());
                            mExhibitorsAdapter.getFilteredExhibitors().remove(position);
                        }

                        // The refresh is posted to the RecyclerView's queue, so it runs after the
                        // current callback returns. The empty state is then worked out again, so
                        // removing the last exhibitor shows the placeholder.
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                mExhibitorsAdapter.notifyDataSetChanged();
                                setEmptyViewStatus();
                            }
                        });

                        try {
                            // Starts the service with the UPLOAD_DATA command. If the start fails,
                            // the error is printed and the local change stays.
                            mContext.startService(new Intent(mContext, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onClick(int position) {
                        // Sync on resume is turned off before the details screen opens.
                        mCallbackListener.setSyncOnResume(false);

                        Intent intent = new Intent(mContext, CompanyDetailsActivity.class);
                        Exhibitor  exhibitor = mExhibitorsAdapter.getFilteredExhibitors().get(position);
                        // company_position comes back in the result, and onActivityResult uses it
                        // to find the row to update.
                        intent.putExtra("company_id", mExhibitorsAdapter.getFilteredExhibitors().get(position).getCompanyId());
                        intent.putExtra("company_position", position);
                        intent.putExtra("space_number", exhibitor.getSpaceNumber());

                        if (mExposition != null) {
                            intent.putExtra("exposition_id", mExposition.getId());
                        }

                        // Opened for a result, so that onActivityResult can apply a favorite
                        // change made on the details screen.
                        startActivityForResult(intent, COMPANY_DETAILS_ACTIVITY_CODE);
                        MainActivity.setForwardTransition(getActivity());
                    }
                });
            } else {
                mExhibitorsAdapter.getFilteredExhibitors().clear();
                mExhibitorsAdapter.getFilteredExhibitors().addAll(exhibitors);
            }

            final ArrayList<ExpoProgramItem> programItems = expoProgramItemProvider.selectFavoritesByExpoId(mExposition.getId());

            if (mExpoProgramItemAdapter == null) {
                mExpoProgramItemAdapter = new ExpoProgramItemAdapter(mContext, programItems, new ExpoProgramItemViewHolder.ExpoProgramItemListener() {
                    @Override
                    public void onClick(final int position) {
                        // In demo mode the alert is shown and the row is rebound through a posted
                        // notifyItemChanged, so it is drawn from its item again.
                        if (mCallbackListener.isDemoMode()) {
                            mCallbackListener.showNotAuthorizedAlert();
                            mRecyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    mExpoProgramItemAdapter.notifyItemChanged(position);
                                }
                            });
                            return;
                        }

                        final ExpoProgramItem expoProgramItem = mExpoProgramItemAdapter.getFilteredProgramItems().get(position);

                        // Type 1 items are handled through the tour dialog
                        if (expoProgramItem.getTypeId() == 1) {
                            // getExpoProgramItem looks the item up by position each time it is
                            // called, while setFavorite updates the item taken when the click
                            // happened. updateRecyclerView redraws only that row.
                            ExpoTourDialog.newInstance(new ExpoTourDialog.ExpoTourDialogInterface() {

                                @Override
                                public ExpoProgramItem getExpoProgramItem() {
                                    return mExpoProgramItemAdapter.getFilteredProgramItems().get(position);
                                }

                                @Override
                                public long getCurrentUserId() {
                                    return mCallbackListener.getCurrentUserId();
                                }

                                @Override
                                public void setFavorite(boolean isFavorite) {
                                    // Only the item's flag and the favorites table change here.
                                    // This callback does not start the upload service.
                                    FavProgramProvider favProgramProvider = new FavProgramProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
                                    expoProgramItem.setFavorite(mExposition.getId(), isFavorite);

                                    if (isFavorite) {
                                        favProgramProvider.replace(new FavProgr(mExposition.getId(), expoProgramItem.getId()));
                                    } else {
                                        favProgramProvider.deleteByExpoProgramId(mExposition.getId(), expoProgramItem.getId());
                                    }
                                }

                                @Override
                                public void updateRecyclerView() {
                                    mExpoProgramItemAdapter.notifyItemChanged(position);
                                }
                            }).show(((FragmentActivity)mContext).getSupportFragmentManager(), "ExpoTourDialog");
                        } else {
                            // Items other than type 1 open a details fragment through MainActivity
                            // with the same interface. Here setFavorite looks the item up by
                            // position when it is called.
                            ExpoProgramItemDetailsFragment expoProgramItemDetailsFragment = ExpoProgramItemDetailsFragment.newInstance(new ExpoTourDialog.ExpoTourDialogInterface() {

                                @Override
                                public ExpoProgramItem getExpoProgramItem() {
                                    return mExpoProgramItemAdapter.getFilteredProgramItems().get(position);
                                }

                                @Override
                                public long getCurrentUserId() {
                                    return mCallbackListener.getCurrentUserId();
                                }

                                @Override
                                public void setFavorite(boolean isFavorite) {
                                    ExpoProgramItem expoProgramItem = mExpoProgramItemAdapter.getFilteredProgramItems().get(position);
                                    FavProgramProvider favProgramProvider = new FavProgramProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
                                    expoProgramItem.setFavorite(mExposition.getId(), isFavorite);

                                    if (isFavorite) {
                                        favProgramProvider.replace(new FavProgr(mExposition.getId(), expoProgramItem.getId()));
                                    } else {
                                        favProgramProvider.deleteByExpoProgramId(mExposition.getId(), expoProgramItem.getId());
                                    }
                                }

                                @Override
                                public void updateRecyclerView() {
                                    mExpoProgramItemAdapter.notifyItemChanged(position);
                                }
                            });

                            // If the host is not a MainActivity, the fragment is built but never
                            // shown.
                            FragmentActivity activity = getActivity();

                            if (activity instanceof MainActivity) {
                                ((MainActivity)activity).showExpoProgramItemDetailsFragment(expoProgramItemDetailsFragment);
                            }
                        }
                    }

                    @Override
                    public void onReloadResult(boolean isEmpty) {
                        setEmptyViewStatus();
                    }

                    @Override
                    public void onBroadcastClicked(final int position) {
                        try {
                            ExpoProgramItem expoProgramItem = mExpoProgramItemAdapter.getFilteredProgramItems().get(position);
                            BroadcastProvider broadcastProvider = new BroadcastProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
                            Broadcast broadcast = broadcastProvider.selectByPageLink(expoProgramItem.getLink());
                            final MainActivity activity = (MainActivity) getActivity();

                            if (activity != null) {
                                activity.showStreamingActivity(broadcast.getId());
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCheckedChange(final int position, final boolean isChecked) {
                        // Read from the filtered list, which matches what is on screen at this
                        // position.
                        final ExpoProgramItem expoProgramItem = mExpoProgramItemAdapter.getFilteredProgramItems().get(position);

                        // A type 1 change asks for confirmation and goes through a server call
                        // before local state changes. Other types are saved at once.
                        if (expoProgramItem.getTypeId() == 1) {
                            ExpoTourDialog.SetExpoProgramConfirmInterface confirmInterface = new ExpoTourDialog.SetExpoProgramConfirmInterface() {
                                @Override
                                public void onPreExecute() {
                                }

                                @Override
                                public void onAfterExecute(boolean success, RawApiAnswer result, int desired_state) {
                                    FavProgramProvider favProgramProvider = new FavProgramProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());

                                    if (desired_state == 1) {
                                        FavProgr favProgr = new FavProgr(mExposition.getId(), expoProgramItem.getId());
                                        expoProgramItem.setFavorite(mExposition.getId(), true);

                                        favProgramProvider.replace(favProgr);
                                    } else {
                                        expoProgramItem.setFavorite(mExposition.getId(), false);
                                        favProgramProvider.deleteByExpoProgramId(mExposition.getId(), expoProgramItem.getId());
                                    }

                                    mRecyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mExpoProgramItemAdapter.notifyItemChanged(position);
                                        }
                                    });
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                            // The message is picked by the new checked state, and the item's
                            // localized name is put into the string's format argument.
                            if (isChecked) {
                                builder.setMessage(String.format(mContext.getResources().getString(R.string.expo_tour_dialog_config), expoProgramItem.getNameLocalized()));
                            } else {
                                builder.setMessage(String.format(mContext.getResources().getString(R.string.expo_tour_dialog_cancel), expoProgramItem.getNameLocalized()));
                            }

                            // Going back only posts a rebind of the row. The item's favorite state
                            // has not changed, so the toggled control is drawn from that stored
                            // state again.
                            builder.setNeutralButton(R.string.survey_back_button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mRecyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mExpoProgramItemAdapter.notifyItemChanged(position);
                                        }
                                    });
                                }
                            });

                            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Sends 1 to add the item and -1 to remove it, and the result
                                    // arrives in confirmInterface.
                                    new ExpoTourDialog.SetExpoProgramConfirm(mContext, expoProgramItem, (isChecked) ? 1 : -1, confirmInterface).execute();
                                }
                            });

                            // Kept so that dismissDialog can close it when the fragment pauses.
                            mAlertDialog = builder.show();
                        }
                        else {
                            // The flag and the table are updated first. The whole favorites list
                            // is then reloaded in a posted runnable and the filters are applied
                            // again, so an unchecked item disappears while the current search
                            // stays in force.
                            expoProgramItem.setFavorite(mExposition.getId(), isChecked);
                            FavProgramProvider favProgramProvider = new FavProgramProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());

                            if (isChecked) {
                                FavProgr favProgr = new FavProgr(mExposition.getId(), expoProgramItem.getId());
                                favProgramProvider.replace(favProgr);
                            } else {
                                favProgramProvider.deleteByExpoProgramId(mExposition.getId(), expoProgramItem.getId());
                            }

                            mRecyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mExpoProgramItemAdapter != null) {
                                        mExpoProgramItemAdapter.getExpoProgramItems().clear();
                                        // Uses the provider created in this bindViews call, with
                                        // the database and language it had then.
                                        mExpoProgramItemAdapter.getExpoProgramItems().addAll(expoProgramItemProvider.selectFavoritesByExpoId(mExposition.getId()));
                                        mExpoProgramItemAdapter.applyFilters();
                                        mExpoProgramItemAdapter.notifyDataSetChanged();
                                    }
                                }
                            });

                            try {
                                mContext.startService(new Intent(mContext, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Alarms are set up or cleared to match the new state after the upload
                            // service has been started.
                            ExpoProgramFragment.setupAlarms(mContext, expoProgramItemProvider, expoProgramItem, isChecked, true);
                        }
                    }
                }, true, mExposition.isViewHallMenu(mContext));
            } else {
                // Only the filtered list is refilled here. The caller refreshes the adapter
                // afterward.
                mExpoProgramItemAdapter.getFilteredProgramItems().clear();
                mExpoProgramItemAdapter.getFilteredProgramItems().addAll(programItems);
            }

            // The same search call that onActionSearch makes for the materials tab, here with an
            // empty search string.
            ArrayList<ItemCard> cards = itemProvider.search(false, "", 0, 0, false, 0, 0, mExposition.getId());

            if (mItemsAdapter == null) {
                // The adapter gets the exposition name in the preferred language. A click opens
                // ItemDetailsActivity with the id of the card at that position.
                mItemsAdapter = new ItemsAdapter(mContext, cards, mExposition.getName(AuxManager.getInstance(mContext).getDesiredLanguage()), new ItemViewHolder.ItemCallbackListener() {
                    @Override
                    public void onClicked(int position) {
                        Intent intent = new Intent(mContext, ItemDetailsActivity.class);
                        intent.putExtra("itemId", mItemsAdapter.getItemCards().get(position).getId());
                        mContext.startActivity(intent);
                    }
                });
            } else {
                // Cards are replaced in place so the existing adapter stays attached.
                mItemsAdapter.getItemCards().clear();
                mItemsAdapter.getItemCards().addAll(cards);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_favorites, menu);

        mActionPdfExportMenuItem = menu.findItem(R.id.action_pdf_export);

        // The export item is shown only once the view exists, because its listener reads the
        // selected tab from mTabLayout.
        if (mTabLayout != null) {
            mActionPdfExportMenuItem.setVisible(true);
        }
        else {
            mActionPdfExportMenuItem.setVisible(false);
        }

        mActionPdfExportMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Runs the export for the selected tab. Returning false lets the menu event go on
                // to the normal menu handling.
                switch (mTabLayout.getSelectedTabPosition()) {
                    case PROGRAM_INDEX: {
                        exportProgramsToPdf();
                        break;
                    }
                    case PARTICIPANTS_INDEX: {
                        exportStandsToPdf();
                        break;
                    }
                    case MATERIALS_INDEX: {
                        exportItemsToPdf();
                        break;
                    }

                    default: {
                        break;
                    }
                }

                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DranomexHelper.logVerbose(LOG_TAG, "onActivityCreated");

        // Asks for onCreateOptionsMenu to be called, so the export item appears.
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();

        // Without arguments there is no exposition, so no adapters are built and the list stays
        // empty.
        if (bundle == null) {
            return;
        }

        long exposition_id = bundle.getLong(EXPOSITION_ID_BUNDLE_KEY);
        // mDatabaseManager comes from onAttach. The exposition has to be loaded before bindViews,
        // which uses mExposition throughout.
        ExpositionProvider expositionProvider = new ExpositionProvider(mDatabaseManager.getDb(),
                AuxManager.getInstance(mContext).getDesiredLanguage());
        mExposition = expositionProvider.select(exposition_id);

        bindViews();

        // The first time, the program tab is selected and its adapter attached directly. Selecting
        // a tab that is already selected triggers onTabReselected, which does nothing here, not
        // onTabSelected. When an adapter is already attached, it is only refreshed.
        if (mRecyclerView.getAdapter() == null) {
            mTabLayout.getTabAt(PROGRAM_INDEX).select();
            mRecyclerView.setAdapter(mExpoProgramItemAdapter);
            setEmptyViewStatus();
        }
        else {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

        DranomexHelper.logVerbose(LOG_TAG, "onAttach");

        try {
            // The host must implement the interface, or the cast failure is thrown again with a
            // message. The database manager is opened for the host's user GUID.
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) mContext;
            mDatabaseManager = DatabaseManager.getInstance(mContext, mCallbackListener.getUserGUID());
        }
        catch (ClassCastException e) {
            throw new ClassCastException(mContext.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();
        DranomexHelper.logVerbose(LOG_TAG, "onDetach");

        // Set to null after detaching. onSyncCompleted checks isAdded first so it does not use
        // them afterward.
        mContext = null;
        mCallbackListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The attached adapter is refreshed on every resume, so changes made on other screens
        // appear.
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        setEmptyViewStatus();

        // Highlights favorites in the bottom menu. The title comes from the interface settings
        // string for FAVORITES in the current language when settings exist, and from the default
        // resource otherwise.
        mCallbackListener.selectBottomMenuItem(MainMenuItemType.FAVORITES);
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        InterfaceSettings interfaceSettings = mCallbackListener.getInterfaceSettings();

        if (interfaceSettings != null) {
            InterfaceString interfaceString = interfaceSettings.getInterfaceStrings().get(MainMenuItemType.FAVORITES);
            actionBar.setTitle(interfaceString.get(InterfaceLanguage.initFromContext(mContext), mContext));
        } else {
            actionBar.setTitle(getResources().getString(R.string.bottom_menu_favorites));
        }

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Search is turned on for this screen, and queries come back through onActionSearch.
        if (mCallbackListener != null) {
            mCallbackListener.setSearchVisibility(true);
        }
    }

    /**
     * Applies a search to the selected tab only, and only while the fragment is visible. Program
     * items and exhibitors are filtered inside their adapters. Materials are queried again from
     * the database with the string, and the cards are replaced. The tabs that are not selected
     * keep their earlier filters.
     */
    public void onActionSearch(String searchString) {
        try {
            if (isVisible()) {
                switch (mTabLayout.getSelectedTabPosition()) {
                    case PROGRAM_INDEX: {
                        if (mExpoProgramItemAdapter != null) {
                            mExpoProgramItemAdapter.setSearchString(searchString);
                        }
                        break;
                    }
                    case PARTICIPANTS_INDEX: {
                        if (mExhibitorsAdapter != null) {
                            mExhibitorsAdapter.setSearchString(searchString);
                        }
                        break;
                    }
                    case MATERIALS_INDEX: {
                        try {
                            ItemProvider itemProvider = new ItemProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
                            ArrayList<ItemCard> resultList
                                    = itemProvider.search(false, searchString, 0, 0, false, 0, 0, mExposition.getId());

                            if (mItemsAdapter != null) {
                                mItemsAdapter.setItemCards(resultList);
                                mItemsAdapter.notifyDataSetChanged();
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == COMPANY_DETAILS_ACTIVITY_CODE && resultCode == CompanyDetailsActivity.COMPANY_CHANGED_RESULT_CODE) {
            try {
                // The -1 defaults mark missing extras, and in that case nothing is updated.
                int companyPosition = data.getIntExtra("company_position", -1);
                boolean isFavorite = data.getBooleanExtra("is_favorite", false);
                long company_id = data.getLongExtra("company_id", -1);

                if (companyPosition >= 0 && company_id >= 0) {
                    Company company = mExhibitorsAdapter.getFilteredExhibitors().get(companyPosition).getCompany();

                    // The id at that position is checked first, because the list may have changed
                    // while the details screen was open. A row that does not match is left alone.
                    if (company.getId() == company_id) {
                        company.setFavorite(mExposition.getId(), isFavorite);
                        mExhibitorsAdapter.notifyItemChanged(companyPosition);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called after a sync. It returns when the fragment is not added, since the context and
     * listener may be null then. Otherwise it rebuilds the lists from the database, refreshes the
     * attached adapter and works out the empty state again.
     */
    public void onSyncCompleted() {
        if (!isAdded()) {
            return;
        }

        bindViews();
        
        try {
            mRecyclerView.getAdapter().notifyDataSetChanged();
            setEmptyViewStatus();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
