/*
 * Builds and drives an exposition's main menu. It loads the exposition whose id is in the fragment
 * arguments, filters the configured menu sections and items against the local database and the
 * user's demo or manager status, and shows the result in a grid RecyclerView. onAttach must run
 * first, because it stores the context, the host callback and the per-user DatabaseManager that
 * every provider here is built from. onActivityCreated then reads demo mode, calls bindViews
 * (which calls initMenu) and sets up the grid columns and spacing. A tap goes through
 * processMenuItemClick, which mostly hands off to the host MainActivity or opens another activity
 * or dialog, and onSyncCompleted reruns bindViews so the menu reflects newly synced data.
 */
package com.dranomex.leader.nadc.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.HelpActivity;
import com.dranomex.leader.nadc.MainActivity;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.SupportActivity;
import com.dranomex.leader.nadc.TicketActivity;
import com.dranomex.leader.nadc.contracts.AppContract;
import com.dranomex.leader.nadc.dialogs.BroadcastsListDialogFragment;
import com.dranomex.leader.nadc.dialogs.ChatMsgListDialogFragment;
import com.dranomex.leader.nadc.menu.InterfaceLanguage;
import com.dranomex.leader.nadc.menu.InterfaceSettings;
import com.dranomex.leader.nadc.menu.InterfaceString;
import com.dranomex.leader.nadc.menu.MainMenuItem;
import com.dranomex.leader.nadc.menu.MainMenuItemType;
import com.dranomex.leader.nadc.menu.MainMenuSection;
import com.dranomex.leader.nadc.providers.Broadcast;
import com.dranomex.leader.nadc.providers.BroadcastProvider;
import com.dranomex.leader.nadc.providers.ChatMsgProvider;
import com.dranomex.leader.nadc.providers.ExhibitorProvider;
import com.dranomex.leader.nadc.providers.ExpoGalleryProvider;
import com.dranomex.leader.nadc.providers.ExpoProgramItemProvider;
import com.dranomex.leader.nadc.providers.Exposition;
import com.dranomex.leader.nadc.providers.ExpositionProvider;
import com.dranomex.leader.nadc.providers.FaqProvider;
import com.dranomex.leader.nadc.providers.MeetCardProvider;
import com.dranomex.leader.nadc.providers.MobAppImageProvider;
import com.dranomex.leader.nadc.providers.NewsProvider;
import com.dranomex.leader.nadc.providers.SpeakerProvider;
import com.dranomex.leader.nadc.providers.SurveyProvider;
import com.dranomex.leader.nadc.providers.VisitorProvider;
import com.dranomex.leader.nadc.userProfile.UserProfile;
import com.dranomex.leader.nadc.userProfile.UserProfileManager;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;
import com.google.android.material.badge.BadgeDrawable;

import java.util.ArrayList;

public class MainMenuFragment extends Fragment {
    private static final String LOG_TAG = "MenuFragment";

    /**
     * Argument key for the exposition id; the same key also names the id extra passed to
     * SupportActivity.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";

    private Context mContext;
    private View mView;
    /**
     * The host activity, cast in onAttach and cleared in onDetach, so code running after detach
     * cannot use it.
     */
    private ExpositionFragment.MainFragmentInterface mCallbackListener;
    private RecyclerView mRecyclerView;
    private MainMenuItemsAdapter mMainMenuItemsAdapter;
    /**
     * Loaded in bindViews from the argument id; every visibility check and most click handlers
     * read it, so it must be set before initMenu or any click.
     */
    private Exposition mExposition;
    private DatabaseManager mDatabaseManager;
    /**
     * Sections left visible after filtering; initMenu clears and refills this list, and the
     * adapter built in bindViews is handed this same list.
     */
    private ArrayList<MainMenuSection> mMenuSections = new ArrayList<>();
    /**
     * Set in onActivityCreated from the loaded user profile; it hides ticket and activation items
     * and makes several click handlers show the not-authorized alert instead.
     */
    private boolean mIsDemoMode = false;

    BadgeDrawable mBadgeDrawable;

    /**
     * Stores the id in the arguments bundle, which the framework keeps when it recreates the
     * fragment, so bindViews can read it back from getArguments.
     */
    public static MainMenuFragment newInstance(long expositionId) {
        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);
        MainMenuFragment fragment = new MainMenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (mView == null) {
            // The view is inflated only once and returned again on later calls, so the same
            // RecyclerView instance keeps its adapter and item decoration; onActivityCreated
            // relies on that when it checks the decoration count.
            mView = inflater.inflate(R.layout.fragment_menu, container, false);
        }
        mRecyclerView = mView.findViewById(R.id.menuRecyclerView);
        return mView;
    }

    /**
     * Decides whether an item whose configured visibility is AUTO should appear, mostly by asking
     * the matching provider whether the current exposition has any data of that kind. mExposition
     * must already be loaded. Any type without a case here reaches the final return false.
     */
    public boolean shouldDisplayMainMenuItem(MainMenuItemType mainMenuItemType,
                                             MobAppImageProvider mobAppImageProvider,
                                             ExpositionProvider expositionProvider,
                                             ExhibitorProvider exhibitorProvider,
                                             ExpoProgramItemProvider expoProgramItemProvider,
                                             SurveyProvider surveyProvider,
                                             VisitorProvider visitorProvider,
                                             SpeakerProvider speakerProvider,
                                             ExpoGalleryProvider expoGalleryProvider,
                                             BroadcastProvider broadcastProvider,
                                             NewsProvider newsProvider,
                                             ChatMsgProvider chatMsgProvider,
                                             FaqProvider faqProvider,
                                             MeetCardProvider meetCardProvider) {
        switch (mainMenuItemType) {
            // The vCard and both ticket items need a non-demo user and a non-empty visitor code on
            // the exposition.
            case VCARDEXT: {
                return !mIsDemoMode && !TextUtils.isEmpty(mExposition.getVisitorCode());
            }
            // Sales reps and guest tours depend only on the app-wide mode flag, not on this
            // exposition's data.
            case SALESREPS:
                return AppContract.isInnopromMode();
            case GUESTTOURS:
                return AppContract.isInnopromMode();
            case SURVEYS: {
                return surveyProvider.hasVisitorSurveysForExposition(mExposition.getId());
            }
            case VISITORS: {
                return visitorProvider.hasVisitorsForExposition(mExposition.getId());
            }
            case EXHIBITORS: {
                return exhibitorProvider.hasExhibitors(mExposition.getId());
            }
            // The second argument picks which of the six business programs to check, 0 through 5,
            // matching the index processMenuItemClick passes to showBusinessProgram.
            case PROGRAMS: {
                return expoProgramItemProvider.hasExpoProgramItems(mExposition.getId(), 0);
            }
            case PROGRAMS_1: {
                return expoProgramItemProvider.hasExpoProgramItems(mExposition.getId(), 1);
            }
            case PROGRAMS_2: {
                return expoProgramItemProvider.hasExpoProgramItems(mExposition.getId(), 2);
            }
            case PROGRAMS_3: {
                return expoProgramItemProvider.hasExpoProgramItems(mExposition.getId(), 3);
            }
            case PROGRAMS_4: {
                return expoProgramItemProvider.hasExpoProgramItems(mExposition.getId(), 4);
            }
            case PROGRAMS_5: {
                return expoProgramItemProvider.hasExpoProgramItems(mExposition.getId(), 5);
            }
            case TICKET: {
                return !mIsDemoMode && !TextUtils.isEmpty(mExposition.getVisitorCode());
            }
            case TICKETEXT: {
                return !mIsDemoMode && !TextUtils.isEmpty(mExposition.getVisitorCode());
            }
            case SPEAKERS: {
                return speakerProvider.hasSpeakers(mExposition.getId());
            }
            // The gallery item appears only when its count is above zero.
            case EXPO_GALLERY: {
                return (expoGalleryProvider.selectExpoGalleryCount(mExposition.getId()) > 0);
            }
            case BROADCASTS: {
                return broadcastProvider.hasBroadcasts(mExposition.getId());
            }
            case NEWS: {
                return newsProvider.hasNewsForExposition(mExposition.getId());
            }
            case CHATMSG: {
                return chatMsgProvider.hasChatMsgForExposition(mExposition.getId());
            }
            case FAQ: {
                // The same FAQ type the click handler opens HelpActivity with: 2 for managers,
                // 1 otherwise.
                return faqProvider.hasForTypeId(mExposition.isAvailableAsForManager() ? 2 : 1);
            }
            case FAVORITES: {
                return true;
            }
            // Shown only when the provider reports many expositions, since this item leads to the
            // list of expositions.
            case EVENTS: {
                return expositionProvider.hasManyExpositions();
            }
            // The scheme item appears when there are images in category 4 for this exposition or
            // an exhibitor has a scheme position; directions and education check categories 3 and
            // 2 the same way.
            case SCHEME: {
                return mobAppImageProvider.hasImages(mExposition.getId(), 4L) || exhibitorProvider.hasSchemePos(mExposition.getId());
            }
            case DIRECTIONS: {
                return mobAppImageProvider.hasImages(mExposition.getId(), 3L);
            }
            case SUPPORT: {
                return mExposition.hasSupportChats(mContext);
            }
            case EDUCATION: {
                return mobAppImageProvider.hasImages(mExposition.getId(), 2L);
            }
            case EXIT: {
                return true;
            }
            case PAGEINFO: {
                return mExposition.hasAdditionalInfo();
            }
            case PAGEINFO_2: {
                return mExposition.hasAdditionalInfo2();
            }
            case PAGEINFO_3: {
                return mExposition.hasAdditionalInfo3();
            }
            case PAGEINFO_4: {
                return mExposition.hasAdditionalInfo4();
            }
            case PAGEINFO_5: {
                return mExposition.hasAdditionalInfo5();
            }
            case PAGEINFO_6: {
                return mExposition.hasAdditionalInfo6();
            }
            case PAGECONTACTS: {
                return mExposition.hasContactInfo();
            }
            // Under AUTO, managers see contacts regardless of meet cards; other users only when
            // meet cards exist for this exposition.
            case CONTACTS: {
                return (mExposition.isAvailableAsForManager() || meetCardProvider.hasMeetsForExposition(mExposition.getId()));
            }
            case PAGEEXPO: {
                return (mExposition.isHtmlMode() || mExposition.hasDescription());
            }
            // Activation is offered only to users who are neither managers nor in demo mode.
            case ACTIVATION: {
                return (!mExposition.isAvailableAsForManager() && !mIsDemoMode);
            }
            case CHANGELANG: {
                return true;
            }
            case PROFILE: {
                return true;
            }
            case RELOAD: {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds mMenuSections from the exposition's interface settings. Each provider is created
     * once up front and shared by every shouldDisplayMainMenuItem call in the loop. Item
     * visibility is resolved for the desired language: TRUE keeps the item, FALSE drops it, AUTO
     * asks shouldDisplayMainMenuItem. For example, a section with FAVORITES (AUTO) and NEWS (AUTO)
     * and no news in the database keeps only FAVORITES.
     */
    public void initMenu() {
        // Clearing first keeps repeated calls, such as after a sync, from adding the same section
        // twice.
        mMenuSections.clear();
        String desiredLanguage = AuxManager.getInstance(mContext).getDesiredLanguage();
        // All providers read from the current user's database, in the desired language.
        MobAppImageProvider mobAppImageProvider = new MobAppImageProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
        ExpositionProvider expositionProvider = new ExpositionProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
        ExhibitorProvider exhibitorProvider = new ExhibitorProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
        ExpoProgramItemProvider expoProgramItemProvider = new ExpoProgramItemProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
        SurveyProvider surveyProvider = new SurveyProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
        VisitorProvider visitorProvider = new VisitorProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
        SpeakerProvider speakerProvider = new SpeakerProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
        ExpoGalleryProvider expoGalleryProvider = new ExpoGalleryProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
        BroadcastProvider broadcastProvider = new BroadcastProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
        NewsProvider newsProvider = new NewsProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
        ChatMsgProvider chatMsgProvider = new ChatMsgProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
        FaqProvider faqProvider = new FaqProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
        MeetCardProvider meetCardProvider = new MeetCardProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
        for (MainMenuSection section : mExposition.getInterfaceSettings(mContext).getMainMenuSections()) {
            ArrayList<MainMenuItem> itemList = new ArrayList<>();
            for (MainMenuItem item : section.getSectionItems()) {
                switch (item.getMainMenuItemVisibility(desiredLanguage)) {
                    case TRUE:
                        itemList.add(item);
                        break;
                    case FALSE:
                        break;
                    case AUTO:
                        if (shouldDisplayMainMenuItem(item.getMainMenuItemType(), mobAppImageProvider, expositionProvider, exhibitorProvider, expoProgramItemProvider, surveyProvider, visitorProvider, speakerProvider, expoGalleryProvider, broadcastProvider, newsProvider, chatMsgProvider, faqProvider, meetCardProvider))
                            itemList.add(item);
                        break;
                }
            }
            // The filtered list is stored on the section object itself and replaced on every
            // rebuild.
            section.setFilteredSectionItems(itemList);
            // A TRUE section is kept even if all its items were filtered out; an AUTO section is
            // kept only when at least one item survived.
            switch (section.getVisibility()) {
                case TRUE:
                    mMenuSections.add(section);
                    break;
                case FALSE:
                    break;
                case AUTO:
                    if (!section.getFilteredSectionItems().isEmpty())
                        mMenuSections.add(section);
                    break;
            }
        }
    }

    /**
     * Maps a tapped item type to its screen. Most cases delegate to the host MainActivity; FAQ and
     * support start an activity directly, the ticket and vCard items start TicketActivity, and
     * broadcasts and chat messages open a dialog.
     */
    public void processMenuItemClick(MainMenuItemType mainMenuItemType) {
        switch (mainMenuItemType) {
            case VCARDEXT: {
                showVcard();
                break;
            }
            // The external ticket opens TicketActivity with openPdf set to true, while plain
            // TICKET passes false.
            case TICKETEXT:
                showTicket(true);
                break;
            case SALESREPS:
                showSalesReps();
                break;
            case GUESTTOURS:
                showExpoTours();
                break;
            case SURVEYS:
                showSurveys();
                break;
            case VISITORS:
                showVisitors();
                break;
            case EXHIBITORS:
                showParticipants();
                break;
            case PROGRAMS:
                showBusinessProgram(0);
                break;
            case PROGRAMS_1:
                showBusinessProgram(1);
                break;
            case PROGRAMS_2:
                showBusinessProgram(2);
                break;
            case PROGRAMS_3:
                showBusinessProgram(3);
                break;
            case PROGRAMS_4:
                showBusinessProgram(4);
                break;
            case PROGRAMS_5:
                showBusinessProgram(5);
                break;
            case TICKET:
                showTicket();
                break;
            case SPEAKERS:
                showSpeakers();
                break;
            case EXPO_GALLERY:
                showPhotoGallery();
                break;
            case BROADCASTS:
                showBroadcasts();
                break;
            case NEWS:
                showNewsActivity();
                break;
            case CHATMSG:
                showNotifications();
                break;
            // Managers get FAQ type 2 and everyone else type 1, the same choice the visibility
            // check makes.
            case FAQ: {
                Intent intent = new Intent(mContext, HelpActivity.class);
                intent.putExtra("type_id", mExposition.isAvailableAsForManager() ? 2 : 1);
                startActivity(intent);
                break;
            }
            case FAVORITES:
                showFavorites();
                break;
            case EVENTS:
                showExpositions();
                break;
            case SCHEME:
                showLayout();
                break;
            case DIRECTIONS:
                showDrivingDirections();
                break;
            case SUPPORT:
                showSupport();
                break;
            case EDUCATION: {
                // This cast, like those in the helpers without try blocks, assumes the host is
                // MainActivity; a null activity, as when the fragment is detached, is skipped.
                final MainActivity mainActivity = (MainActivity)this.getActivity();
                if (mainActivity != null) {
                    mainActivity.showInstruction();
                }
                break;
            }
            case EXIT:
                showLogoutDialog();
                break;
            case PAGEINFO:
                showAdditionalInfo(1);
                break;
            case PAGEINFO_2:
                showAdditionalInfo(2);
                break;
            case PAGEINFO_3:
                showAdditionalInfo(3);
                break;
            case PAGEINFO_4:
                showAdditionalInfo(4);
                break;
            case PAGEINFO_5:
                showAdditionalInfo(5);
                break;
            case PAGEINFO_6:
                showAdditionalInfo(6);
                break;
            case PAGECONTACTS:
                showOrgContacts();
                break;
            case CONTACTS:
                showContacts();
                break;
            case PAGEEXPO:
                showDescription();
                break;
            case ACTIVATION:
                showActivationDialog();
                break;
            case CHANGELANG:
                showLanguageDialog();
                break;
            case PROFILE:
                showProfileActivity();
                break;
            case RELOAD:
                reloadData();
                break;
            // PROGRAMS_BADGE runs showMyMatchmaking and then continues into default, which only
            // breaks.
            case PROGRAMS_BADGE:
                showMyMatchmaking();
            default:
                break;
        }
    }

    private void showSurveys() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.showSurveysFragment();
        }
    }

    /**
     * additionalInfoId runs from 1 to 6, matching the PAGEINFO through PAGEINFO_6 items.
     */
    private void showAdditionalInfo(int additionalInfoId) {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.showAdditionalInfoFragment(additionalInfoId);
        }
    }

    /**
     * The instanceof check skips the call when the fragment is detached (null activity) or hosted
     * elsewhere, and any exception from the host is printed and swallowed; the next several
     * helpers follow the same pattern.
     */
    private void showPhotoGallery() {
        try {
            Activity activity = getActivity();
            if (activity instanceof MainActivity)
                ((MainActivity) activity).showGalleryFragment();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showExpositions() {
        try {
            Activity activity = getActivity();
            if (activity instanceof MainActivity)
                ((MainActivity) activity).showExpositionsActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the WebView cache, disk files included, before asking the host to reload data. A
     * throwaway WebView is created only to make this call, since the WebView cache is shared by
     * the whole app.
     */
    private void reloadData() {
        try {
            WebView webView = new WebView(mContext);
            webView.clearCache(true);
            Activity activity = getActivity();
            if (activity instanceof MainActivity)
                ((MainActivity) activity).reloadData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Demo users get the not-authorized alert instead of the profile screen; showSalesReps,
     * showMyMatchmaking and showVisitors gate the same way.
     */
    private void showProfileActivity() {
        try {
            if (mIsDemoMode) {
                mCallbackListener.showNotAuthorizedAlert();
                return;
            }
            Activity activity = getActivity();
            if (activity instanceof MainActivity)
                ((MainActivity) activity).showProfileActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLogoutDialog() {
        try {
            Activity activity = getActivity();
            if (activity instanceof MainActivity)
                ((MainActivity) activity).showLogoutDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLanguageDialog() {
        try {
            Activity activity = getActivity();
            if (activity instanceof MainActivity)
                ((MainActivity) activity).showLanguageDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNewsActivity() {
        try {
            Activity activity = getActivity();
            if (activity instanceof MainActivity)
                ((MainActivity) activity).showNewsActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showActivationDialog() {
        try {
            Activity activity = getActivity();
            if (activity instanceof MainActivity)
                ((MainActivity) activity).showOnlyPromocodeDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSupport() {
        Intent intent = new Intent(mContext, SupportActivity.class);
        intent.putExtra(EXPOSITION_ID_BUNDLE_KEY, mExposition.getId());
        startActivity(intent);
    }

    private void showTicket() {
        showTicket(false);
    }

    /**
     * Started from the host activity with request code 901, so the result goes to the activity's
     * onActivityResult rather than this fragment's; openPdf is passed through as an extra.
     */
    private void showTicket(boolean openPdf) {
        Intent intent = new Intent(mContext, TicketActivity.class);
        intent.putExtra("expoId", mExposition.getId());
        intent.putExtra("openPdf", openPdf);
        FragmentActivity activity = getActivity();
        if (activity != null)
            activity.startActivityForResult(intent, 901);
    }

    /**
     * Exactly one broadcast opens its stream directly, while zero or several open a list dialog
     * for the exposition instead. For example, two broadcasts give the dialog and a single one
     * goes straight to streaming.
     */
    private void showBroadcasts() {
        BroadcastProvider broadcastProvider = new BroadcastProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
        ArrayList<Broadcast> broadcasts = broadcastProvider.selectByExpositionId(mExposition.getId());
        if (broadcasts.size() == 1) {
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null)
                mainActivity.showStreamingActivity(broadcasts.get(0).getId());
        } else {
            // The dialog reads the exposition from EXPO_ID; as a child fragment it is tied to this
            // fragment's lifecycle.
            Bundle broadCastBundle = new Bundle();
            broadCastBundle.putLong("EXPO_ID", mExposition.getId());
            BroadcastsListDialogFragment broadcastsListDialogFragment = BroadcastsListDialogFragment.newInstance(broadCastBundle);
            broadcastsListDialogFragment.show(getChildFragmentManager(), "broadcastsListDialogFragment");
        }
    }

    /**
     * Loads the exposition named in the arguments, rebuilds the menu and installs a fresh adapter
     * with a click listener. It returns early when there are no arguments, and prints and swallows
     * any exception, in which case the RecyclerView keeps whatever adapter it had.
     */
    public void bindViews() {
        try {
            final Bundle args = getArguments();
            if (args == null)
                return;
            long expositionId = args.getLong(EXPOSITION_ID_BUNDLE_KEY);
            ExpositionProvider expositionProvider = new ExpositionProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
            // mExposition must be set here, before initMenu, which reads it throughout.
            mExposition = expositionProvider.select(expositionId);
            initMenu();
            mMainMenuItemsAdapter = new MainMenuItemsAdapter(mContext, mMenuSections, new MainMenuItemViewHolder.MainMenuItemListener() {
                @Override
                public void onClick(int position) {
                    // Positions can also hold rows that are not menu items, such as section
                    // titles; only MainMenuItem entries trigger an action.
                    Object o = mMainMenuItemsAdapter.getItem(position);
                    if (o instanceof MainMenuItem)
                        processMenuItemClick(((MainMenuItem) o).getMainMenuItemType());
                }
            });
            mMainMenuItemsAdapter.setExpositionId(expositionId);
            mRecyclerView.setAdapter(mMainMenuItemsAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFavorites() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            // Favorites has no fallback screen: it always goes through its bottom menu index from
            // the interface settings.
            Integer index = mExposition.getInterfaceSettings(mContext).getBottomItemIndex(MainMenuItemType.FAVORITES);
            mainActivity.setBottomMenuItem(index);
        }
    }

    private void showParticipants() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            // If exhibitors is not in the bottom menu (null index), the host opens the exhibitor
            // list directly instead.
            Integer index = mExposition.getInterfaceSettings(mContext).getBottomItemIndex(MainMenuItemType.EXHIBITORS);
            if (index != null)
                mainActivity.setBottomMenuItem(index);
            else
                mainActivity.showExhibitors();
        }
    }

    private void showContacts() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            // Unlike exhibitors, a negative index is also treated as absent here and falls back to
            // showContacts.
            Integer index = mExposition.getInterfaceSettings(mContext).getBottomItemIndex(MainMenuItemType.CONTACTS);
            if (index != null && index >= 0)
                mainActivity.setBottomMenuItem(index);
            else
                mainActivity.showContacts();
        }
    }

    private void showSpeakers() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.showSpeakersFragment();
        }
    }

    /**
     * Uses the same TicketActivity and request code as the ticket items, but sets the vcardPdf
     * extra instead of openPdf.
     */
    private void showVcard() {
        Intent intent = new Intent(mContext, TicketActivity.class);
        intent.putExtra("expoId", mExposition.getId());
        intent.putExtra("vcardPdf", true);
        FragmentActivity activity = getActivity();
        if (activity != null)
            activity.startActivityForResult(intent, 901);
    }

    private void showSalesReps() {
        if (mIsDemoMode) {
            mCallbackListener.showNotAuthorizedAlert();
            return;
        }
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.showSalesRepsListFragment();
        }
    }

    private void showMyMatchmaking() {
        if (mIsDemoMode) {
            mCallbackListener.showNotAuthorizedAlert();
            return;
        }
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.showMyMatchMakingListFragment(false, null);
        }
    }

    private void showVisitors() {
        if (mIsDemoMode) {
            mCallbackListener.showNotAuthorizedAlert();
            return;
        }
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.showVisitorsFragment();
        }
    }

    private void showDescription() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null)
            mainActivity.showInfoFragment();
    }

    private void showOrgContacts() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null)
            mainActivity.showOrgContactsFragment();
    }

    /**
     * The one map fragment serves both the scheme (true) and driving directions (false).
     */
    private void showLayout() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null)
            mainActivity.showMapFragment(true);
    }

    /**
     * Opens the chat message list dialog for this exposition; because it is public it can be
     * called outside the click path, but it still needs mExposition loaded.
     */
    public void showNotifications() {
        Bundle chatMsgBundle = new Bundle();
        chatMsgBundle.putLong("EXPO_ID", mExposition.getId());
        ChatMsgListDialogFragment chatMsgListDialogFragment = ChatMsgListDialogFragment.newInstance(chatMsgBundle);
        chatMsgListDialogFragment.show(getChildFragmentManager(), "chatMsgListDialogFragment");
    }

    private void showExpoTours() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null)
            mainActivity.showExpoTours();
    }

    /**
     * businessProgramIndex is 0 for PROGRAMS and 1 to 5 for PROGRAMS_1 to PROGRAMS_5.
     */
    private void showBusinessProgram(int businessProgramIndex) {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null)
            mainActivity.showBusinessProgram(businessProgramIndex);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Runs after onAttach, so mContext and mDatabaseManager are set. Loads the user profile to get
     * demo mode, binds the menu, then sets a grid whose column count fits 120dp cells across the
     * screen.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UserProfileManager userProfileManager = new UserProfileManager(mContext);
        // The profile is loaded before the demo-mode check reads UserProfile.getInstance().
        userProfileManager.load();
        mIsDemoMode = UserProfile.getInstance().isDemoMode(mExposition);
        // bindViews runs before the layout manager is set, so mMainMenuItemsAdapter exists when
        // the span lookup below is queried during layout.
        bindViews();
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        final float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        // For example, a 1080px wide screen at density 3 is 360dp wide, giving floor(360 / 120) =
        // 3 columns; at density 2.625 it is about 411dp, still 3 columns.
        final int columns = (int) Math.floor(dpWidth / 120);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, columns);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // section titles span the whole row
                if (mMainMenuItemsAdapter.getItemViewType(position) != 1) {
                    // Every other row takes one cell, so with 3 columns a title fills a row and
                    // the items under it fill rows three at a time.
                    return 1;
                }
                return columns;
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // Because the view is reused, adding the decoration unconditionally would stack one more
        // each time and multiply the spacing.
        if (mRecyclerView.getItemDecorationCount() == 0) {
            mRecyclerView.addItemDecoration(new ItemDecoration(gridLayoutManager.getSpanCount()));
        }
    }

    private void showDrivingDirections() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null)
            mainActivity.showMapFragment(false);
    }

    /**
     * Spaces grid cells: items get 10dp above and below, and title rows (view type 1) get 5dp
     * above and none below, with pixel sizes derived from the display density.
     */
    public class ItemDecoration extends RecyclerView.ItemDecoration {
        private int mSpanCount;

        public ItemDecoration(int spanCount) {
            mSpanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int itemViewPosition = parent.getChildAdapterPosition(view);
            // Remainder of item count over span count, which tells whether the last row is full.
            // With 7 items and 3 spans it is 1, so only position 6 matches the last-row test; with
            // 6 items it is 0 and positions 3 to 5 match.
            float counter = (float) parent.getAdapter().getItemCount() % mSpanCount;
            // applyDimension converts 10dp to pixels, for example 30px at density 3, and intValue
            // drops any fraction.
            Float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            int paddingInT = padding.intValue();
            Float paddingSmall = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
            int paddingInTSmall = paddingSmall.intValue();
            // last row
            if ((counter == 0 && parent.getAdapter().getItemCount() - (parent.getChildAdapterPosition(view) + 1) < mSpanCount) ||
                    (counter != 0 && parent.getAdapter().getItemCount() == itemViewPosition + 1)) {
                outRect.top = paddingInT;
                outRect.bottom = paddingInT;
            } else {
                // regular item
                outRect.top = paddingInT;
                outRect.bottom = paddingInT;
            }
            // title
            if (parent.getAdapter().getItemViewType(itemViewPosition) == 1) {
                // The title check runs last, so it overrides whichever row padding was set above.
                outRect.top = paddingInTSmall;
                outRect.bottom = 0;
            }
        }
    }

    public void updateBadge(int unreadCount) {
    }

    /**
     * Stores the context, requires the host to implement MainFragmentInterface and opens the
     * DatabaseManager for that host's user GUID; a host without the interface fails here with a
     * ClassCastException naming it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        try {
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) context;
            // The database is chosen per user GUID, so every provider built later in this fragment
            // reads that user's data.
            mDatabaseManager = DatabaseManager.getInstance(mContext, mCallbackListener.getUserGUID());
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach() {
        // After detach mContext and mCallbackListener are null; onSyncCompleted checks isAdded and
        // onResume checks the listener before using them.
        super.onDetach();
        mContext = null;
        mCallbackListener = null;
    }

    /**
     * Called after a sync and skipped while the fragment is not added, since bindViews needs the
     * context and database set in onAttach.
     */
    public void onSyncCompleted() {
        if (!isAdded()) {
            return;
        }
        bindViews();
    }

    /**
     * Marks MENU in the bottom navigation, hides the up arrow and sets the action bar title from
     * the MENU interface string in the current language, or from the main_menu_title resource when
     * there are no interface settings. Any exception in the block, such as a missing MENU string,
     * is printed and the rest of the block is skipped.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            mCallbackListener.selectBottomMenuItem(MainMenuItemType.MENU);
            ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(false);
            InterfaceSettings interfaceSettings = mCallbackListener.getInterfaceSettings();
            if (interfaceSettings != null) {
                InterfaceString interfaceString = interfaceSettings.getInterfaceStrings().get(MainMenuItemType.MENU);
                actionBar.setTitle(interfaceString.get(InterfaceLanguage.initFromContext(mContext), mContext));
            } else {
                actionBar.setTitle(getResources().getString(R.string.main_menu_title));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Search visibility is set outside the try, so it still runs when the title code throws.
        if (mCallbackListener != null)
            mCallbackListener.setSearchVisibility(false);
    }

}
