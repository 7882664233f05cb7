/*
 * Shows an exposition's program as a list of items, split into date tabs and hall tabs, with
 * optional label filtering, favourites, reminder alarms and device calendar events. onAttach takes
 * the host as the callback interface and opens the per-user database, onActivityCreated loads the
 * exposition from the arguments, and bindViews builds the filtered item list, adapter, label
 * button and date tabs. Selecting a date tab sets the adapter's day and rebuilds the hall tabs for
 * that day, and selecting a hall tab sets the adapter's hall. Marking an item as favourite writes
 * or deletes a FavProgr row and, for items not confirmed by the tour dialog, calls setupAlarms to
 * schedule or cancel a reminder broadcast and calendar event.
 */
package com.dranomex.leader.nadc.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.MainActivity;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.broadcastReceivers.DailyReceiver;
import com.dranomex.leader.nadc.communicator.RawApiAnswer;
import com.dranomex.leader.nadc.contracts.AppContract;
import com.dranomex.leader.nadc.dialogs.ExpoProgramLabelsDialogFragment;
import com.dranomex.leader.nadc.dialogs.ExpoTourDialog;
import com.dranomex.leader.nadc.menu.InterfaceLanguage;
import com.dranomex.leader.nadc.menu.InterfaceSettings;
import com.dranomex.leader.nadc.menu.InterfaceString;
import com.dranomex.leader.nadc.menu.MainMenuItemType;
import com.dranomex.leader.nadc.providers.Broadcast;
import com.dranomex.leader.nadc.providers.BroadcastProvider;
import com.dranomex.leader.nadc.providers.ExpoProgramItem;
import com.dranomex.leader.nadc.providers.ExpoProgramItemProvider;
import com.dranomex.leader.nadc.providers.Exposition;
import com.dranomex.leader.nadc.providers.ExpositionProvider;
import com.dranomex.leader.nadc.providers.FavProgr;
import com.dranomex.leader.nadc.providers.FavProgramProvider;
import com.dranomex.leader.nadc.service.ServiceDranomexApi;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;
import com.dranomex.leader.nadc.utils.DranomexHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpoProgramFragment extends Fragment {

    private static final String LOG_TAG = "ExpoProgramFragment";
    /**
     * This key and the three notification keys below name the extras that setupAlarms puts on the
     * reminder intent sent to DailyReceiver.
     */
    public static final String EXPOSITION_PROGRAM_ID = "expoProgramId";
    public static final String NOTIFICATION_TITLE = "notificationTitle";
    public static final String NOTIFICATION_DESCRIPTION = "notificationDesc";
    public static final String NOTIFICATION_WHEN = "notificationWhen";
    /**
     * Used both as the argument key in newInstance and as the exposition id extra on the reminder
     * intent.
     */
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";
    public static final String TYPE_ID = "typeId";
    private Exposition mExposition;
    private RecyclerView mRecyclerView;
    private ExpoProgramItemAdapter mExpoProgramItemAdapter;
    private TabLayout mDateTabLayout;
    private TabLayout mHallTabLayout;
    private ExpositionFragment.MainFragmentInterface mCallbackListener;
    private View mView;
    private DatabaseManager mDatabaseManager;
    private Context mContext;
    private ConstraintLayout mEmptyView;
    private AlertDialog mAlertDialog;
    /**
     * Read from the arguments in onActivityCreated; 0 turns on label filtering and the label
     * button, 1 routes clicks and checks through the tour dialog, and 0 to 5 pick the action bar
     * title.
     */
    private int mTypeId;
    /**
     * Formatted with the same "d MMMM" formatter as Hall.dateString, so the hall tabs can match
     * halls to the selected date tab by string.
     */
    private String mSelectedDay;
    /**
     * Distinct (title, day) pairs from the filtered items, rebuilt by bindViews and sorted by
     * order, then title; bindHallLayoutTabLayout reads it for every date change.
     */
    ArrayList<Hall> mAllHallArray = new ArrayList<>();

    // The sort order of a hall is taken from a leading <span>N</span> in its name.
    static class Hall {
        public String title;
        public String titleStripped;
        public String dateString;
        /**
         * The whole title must start with the span for a match; \d* also matches an empty span,
         * and Integer.valueOf("") then throws, which is caught and leaves order at its default.
         */
        public static Pattern orderPattern = Pattern.compile("^<span>(\\d*)</span>.*",
                Pattern.UNIX_LINES | Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.UNICODE_CASE);
        /**
         * Halls without a numeric span keep 9999, so they sort after numbered halls and fall back
         * to title order among themselves.
         */
        public int order = 9999;

        /**
         * Example: "<span>2</span>Hall A" gives order 2, title unchanged and titleStripped "Hall
         * A"; "Hall B" keeps order 9999 and the same text in both fields.
         */
        public Hall(String title, String dateString) {
            Matcher manager = orderPattern.matcher(title);
            if (manager.matches()) {
                try {
                    order = Integer.valueOf(manager.group(1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            this.title = title;
            // The span is removed wherever it appears, case-insensitively, so the tab text never
            // shows the sort number while the tag keeps the full title.
            this.titleStripped = title.replaceAll("(?i)<span>(\\d*)</span>", "");
            this.dateString = dateString;
        }

        /**
         * Two halls are equal when title and day match ignoring case, so the same hall on two days
         * stays as two entries and bindHallLayoutTabLayout picks by day.
         */
        @Override
        public boolean equals(@Nullable Object obj) {
            if (obj != null && obj instanceof Hall) {
                Hall otherHall = (Hall) obj;
                return this.title.equalsIgnoreCase(otherHall.title) && this.dateString.equalsIgnoreCase(otherHall.dateString);
            }
            return false;
        }
    }

    /**
     * Guards bindViews against rebuilding; it is set to true at the end of a successful build and
     * reset by the label dialog or setInitialized.
     */
    boolean isInitialized = false;

    /**
     * Lower-case labels chosen in the label dialog; the dialog gets this very set, so its edits
     * are seen here before onSelectedLabelsUpdate persists them as a comma-joined string.
     */
    private LinkedHashSet<String> mSelectedLabels = new LinkedHashSet<>();

    /**
     * Arguments survive re-creation of the fragment; onActivityCreated reads both values back
     * before anything is bound.
     */
    public static ExpoProgramFragment newInstance(long expositionId, int typeId) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);
        bundle.putInt(TYPE_ID, typeId);

        ExpoProgramFragment expoProgramFragment = new ExpoProgramFragment();
        expoProgramFragment.setArguments(bundle);

        return expoProgramFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, so the same tab layouts and recycler
        // view come back with their state; the lookups run each time anyway.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_business_program, container, false);
        }

        mRecyclerView = mView.findViewById(R.id.recyclerView);
        mDateTabLayout = mView.findViewById(R.id.dateTabLayout);
        mHallTabLayout = mView.findViewById(R.id.hallTabLayout);
        mEmptyView = mView.findViewById(R.id.empty);

        return mView;
    }

    /**
     * Hides the host's custom action bar view, shows a title for this program type and turns on
     * the up button and the host's search; onPause undoes these.
     */
    @Override
    public void onResume() {
        super.onResume();

        InterfaceSettings mainMenuItems;
        MainMenuItemType desiredMenu = MainMenuItemType.PROGRAMS;

        MainActivity mainActivity = ((MainActivity) getActivity());
        ActionBar actionBar = mainActivity.getSupportActionBar();
        if (actionBar != null && actionBar.getCustomView() != null) {
            actionBar.getCustomView().setVisibility(View.GONE);
        }
        mainMenuItems = mCallbackListener.getInterfaceSettings();

        // Any other type id keeps the PROGRAMS default set above.
        switch (mTypeId) {
            case 0:
                desiredMenu = MainMenuItemType.PROGRAMS;
                break;
            case 1:
                desiredMenu = MainMenuItemType.PROGRAMS_1;
                break;
            case 2:
                desiredMenu = MainMenuItemType.PROGRAMS_2;
                break;
            case 3:
                desiredMenu = MainMenuItemType.PROGRAMS_3;
                break;
            case 4:
                desiredMenu = MainMenuItemType.PROGRAMS_4;
                break;
            case 5:
                desiredMenu = MainMenuItemType.PROGRAMS_5;
                break;
        }

        InterfaceString interfaceString = null;
        // The title is only set when the host returns interface settings; the entry for the chosen
        // menu type is read in the language taken from the context.
        if (mainMenuItems != null && actionBar != null) {
            interfaceString = mainMenuItems.getInterfaceStrings().get(desiredMenu);
            actionBar.setTitle(interfaceString.get(InterfaceLanguage.initFromContext(mContext), mContext));
        }

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        if (mCallbackListener != null) {
            mCallbackListener.setSearchVisibility(true);
        }
    }

    /**
     * Restores the action bar for the host: the custom view comes back if there is one, otherwise
     * the exposition's short name in the desired language is shown as title.
     */
    @Override
    public void onPause() {
        super.onPause();

        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(null);
            if (actionBar.getCustomView() != null) {
                actionBar.getCustomView().setVisibility(View.VISIBLE);
            } else {
                actionBar.setTitle(mExposition.getShortName(AuxManager.getInstance(mContext).getDesiredLanguage()));
            }
        }

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);

        // The tour confirmation dialog is dismissed so it does not stay on screen after the
        // fragment leaves the foreground.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * bindViews returns at once while the flag is true, so a caller that wants onSyncCompleted to
     * rebuild the list must call this with false first.
     */
    public void setInitialized(boolean initialized) {
        isInitialized = initialized;
    }

    /**
     * Builds the whole screen from the database: it filters items by selected labels, creates the
     * adapter with its listeners, wires the label button, then builds date tabs and hall tabs
     * before attaching the adapter. Any exception aborts the build and leaves isInitialized false,
     * so a later call retries.
     */
    private void bindViews() {
        try {
            if (isInitialized()) {
                return;
            }

            // Saved labels are loaded only once per empty selection and only for type 0; "a,b"
            // becomes the set {a, b}, matching what onSelectedLabelsUpdate writes with
            // TextUtils.join.
            if (mSelectedLabels.isEmpty() && mTypeId == 0) {
                String getSavedLabels = AuxManager.getInstance(mContext).getLabelString();
                if (!TextUtils.isEmpty(getSavedLabels)) {
                    mSelectedLabels.addAll(Arrays.asList(getSavedLabels.split(",")));
                }
            }

            ArrayList<String> rawLabels = new ArrayList<>();
            ExpoProgramItemProvider expoProgramItemProvider = new ExpoProgramItemProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());

            // Day strings for tabs and hall keys come from this one formatter in a fixed named
            // zone, so the same item gives the same day string whatever the device zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMMM", Locale.getDefault());
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));

            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

            ArrayList<ExpoProgramItem> filteredItems = new ArrayList<>();
            // Each item either passes the label filter or, when no labels are selected or the type
            // is not 0, is added unconditionally at the end of the loop.
            for (ExpoProgramItem item : expoProgramItemProvider.selectByExpoId(mExposition.getId(), mTypeId)) {
                if (mTypeId == 0) {
                    String[] labels = item.getLabels().split(",");
                    for (String label : labels) {
                        String trimmedLabel = label.trim();
                        // Labels shorter than two characters after trimming are neither offered in
                        // the dialog nor matched; longer ones get their first letter upper-cased
                        // for display, for example " wood " becomes "Wood".
                        if (trimmedLabel.length() >= 2) {
                            trimmedLabel = trimmedLabel.substring(0, 1).toUpperCase() + trimmedLabel.substring(1);
                            rawLabels.add(trimmedLabel);

                            // The match needs the selected label in lower case. An item with
                            // several selected labels is added once.
                            if (!mSelectedLabels.isEmpty() && mSelectedLabels.contains(label.trim().toLowerCase())
                                    && !filteredItems.contains(item)) {
                                filteredItems.add(item);
                            }
                        }
                    }
                }

                // With labels selected for type 0, an item with no matching label is left out, so
                // the list can become empty.
                if (mSelectedLabels.isEmpty() || mTypeId != 0) {
                    filteredItems.add(item);
                }
            }

            LinkedHashSet<String> uniqueLabels = new LinkedHashSet<>();

            FloatingActionButton floatingActionButton = mView.findViewById(R.id.floatingActionButton);
            // Labels are sorted ignoring case before deduplication, so the dialog lists them
            // alphabetically; duplicates that differ only in later letters' case stay as separate
            // entries.
            if (mTypeId == 0) {
                Collections.sort(rawLabels, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return o1.compareToIgnoreCase(o2);
                    }
                });

                uniqueLabels.addAll(rawLabels);
            }

            // The label button is shown only when type 0 produced at least one label of two or
            // more characters.
            floatingActionButton.setVisibility(uniqueLabels.isEmpty() ? View.GONE : View.VISIBLE);

            // Items are fetched by position from the adapter's filtered list in every listener, so
            // positions always refer to what is currently shown after search, day and hall
            // filters.
            mExpoProgramItemAdapter = new ExpoProgramItemAdapter(mContext, filteredItems,
                    new ExpoProgramItemViewHolder.ExpoProgramItemListener() {
                        @Override
                        public void onReloadResult(boolean isNothingReloaded) {
                            mEmptyView.setVisibility(isNothingReloaded ? View.VISIBLE : View.GONE);
                        }

                        @Override
                        public void onCheckedChange(int position, boolean isChecked) {
                            // In demo mode the toggle is refused and the row is redrawn on the
                            // next frame, which puts the switch back to its stored state.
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
                            // Type 1 items are confirmed through a dialog and a network call;
                            // other items are stored locally at once and get a reminder.
                            if (expoProgramItem.getTypeId() == 1) {
                                ExpoTourDialog.SetExpoProgramConfirmInterface confirmInterface = new ExpoTourDialog.SetExpoProgramConfirmInterface() {
                                    @Override
                                    public void onAfterExecute(boolean success, RawApiAnswer rawApiAnswer, int isOn) {
                                        FavProgramProvider favProgramProvider = new FavProgramProvider(mDatabaseManager.getDb(),AuxManager.getInstance(mContext).getDesiredLanguage());

                                        // The favourite is stored only when the confirmation call
                                        // reports 1; any other value removes it, and the row is
                                        // redrawn either way so the switch shows the outcome.
                                        if (isOn == 1) {
                                            FavProgr favProgram = new FavProgr(mExposition.getId(), expoProgramItem.getId());
                                            expoProgramItem.setFavorite(mExposition.getId(), true);

                                            favProgramProvider.replace(favProgram);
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
                                    @Override
                                    public void onPreExecute() {

                                    }
                                };

                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                                // The message names the item and differs for booking and
                                // cancelling, each format string taking the localized name.
                                if (isChecked) {
                                    builder.setMessage(String.format(mContext.getResources().getString(R.string.expo_tour_dialog_config), expoProgramItem.getNameLocalized()));
                                } else {
                                    builder.setMessage(String.format(mContext.getResources().getString(R.string.expo_tour_dialog_cancel), expoProgramItem.getNameLocalized()));
                                }

                                // Going back makes no change, so the row is redrawn to undo the
                                // switch the user just flipped.
                                builder.setNeutralButton(R.string.survey_back_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        mRecyclerView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mExpoProgramItemAdapter.notifyItemChanged(position);
                                            }
                                        });
                                    }
                                });

                                // The request asks for 1 when turning on and -1 when turning off;
                                // the result arrives in onAfterExecute above.
                                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        new ExpoTourDialog.SetExpoProgramConfirm(mContext, expoProgramItem, isChecked ? 1 : -1, confirmInterface).execute();
                                    }
                                });

                                mAlertDialog = builder.show();
                            } else {
                                // The item's in-memory flag and the FavProgr row are changed
                                // together so the list and the database agree without a reload.
                                expoProgramItem.setFavorite(mExposition.getId(), isChecked);

                                FavProgramProvider favProgramProvider = new FavProgramProvider(mDatabaseManager.getDb(),
                                        AuxManager.getInstance(mContext).getDesiredLanguage());
                                if (isChecked) {
                                    favProgramProvider.replace(new FavProgr(mExposition.getId(), expoProgramItem.getId()));
                                } else {
                                    favProgramProvider.deleteByExpoProgramId(mExposition.getId(), expoProgramItem.getId());
                                }

                                mRecyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mExpoProgramItemAdapter != null) {
                                            mExpoProgramItemAdapter.notifyItemChanged(position);
                                        }
                                    }
                                });

                                // Asks the API service to upload data so the favourite change
                                // reaches the server; a failure to start the service is printed
                                // and the local change stays.
                                try {
                                    Intent serviceIntent = new Intent(mContext, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA");
                                    mContext.startService(serviceIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The checked state is passed as callSuccess, so checking
                                // schedules a reminder and calendar event and unchecking cancels
                                // the reminder and deletes a stored event.
                                setupAlarms(mContext, expoProgramItemProvider, expoProgramItem, isChecked, true);
                            }

                        }

                        @Override
                        public void onBroadcastClicked(int position) {
                            try {
                                // The broadcast is found by the item's page link; if none matches,
                                // the resulting exception is caught and the tap does nothing.
                                ExpoProgramItem expoProgramItem = mExpoProgramItemAdapter.getFilteredProgramItems().get(position);
                                String link = expoProgramItem.getLink();

                                BroadcastProvider broadcastProvider = new BroadcastProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
                                Broadcast broadcast = broadcastProvider.selectByPageLink(link);

                                MainActivity mainActivity = (MainActivity) getActivity();
                                if (mainActivity != null) {
                                    mainActivity.showStreamingActivity(broadcast.getId());
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onClick(final int position) {
                            // Demo mode blocks opening details in the same way as toggling,
                            // redrawing the row afterwards.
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

                            // For type 1 the tour dialog handles favourites itself through the
                            // callbacks given here, which write the FavProgr row without
                            // scheduling alarms.
                            if (mTypeId == 1) {
                                ExpoTourDialog expoTourDialog = ExpoTourDialog.newInstance(new ExpoTourDialog.ExpoTourDialogInterface() {
                                    @Override
                                    public ExpoProgramItem getExpoProgramItem() {
                                        return mExpoProgramItemAdapter.getFilteredProgramItems().get(position);
                                    }

                                    @Override
                                    public void setFavorite(boolean isOn) {
                                        ExpoProgramItem expoProgramItem = mExpoProgramItemAdapter.getFilteredProgramItems().get(position);
                                        FavProgramProvider favProgramProvider = new FavProgramProvider(mDatabaseManager.getDb(),
                                                AuxManager.getInstance(mContext).getDesiredLanguage());

                                        expoProgramItem.setFavorite(mExposition.getId(), isOn);

                                        if (isOn) {
                                            favProgramProvider.replace(new FavProgr(mExposition.getId(), expoProgramItem.getId()));
                                        } else {
                                            favProgramProvider.deleteByExpoProgramId(mExposition.getId(), expoProgramItem.getId());
                                        }
                                    }

                                    @Override
                                    public long getCurrentUserId() {
                                        return mCallbackListener.getCurrentUserId();
                                    }

                                    @Override
                                    public void updateRecyclerView() {
                                        mExpoProgramItemAdapter.notifyItemChanged(position);
                                    }
                                });

                                expoTourDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "ExpoTourDialog");
                            } else {
                                ExpoProgramItem expoProgramItem = mExpoProgramItemAdapter.getFilteredProgramItems().get(position);
                                // Other types open a details fragment with the same callback set;
                                // it is shown only when the host is MainActivity.
                                ExpoProgramItemDetailsFragment expoProgramItemDetailsFragment = ExpoProgramItemDetailsFragment.newInstance(new ExpoTourDialog.ExpoTourDialogInterface() {
                                    @Override
                                    public ExpoProgramItem getExpoProgramItem() {
                                        return mExpoProgramItemAdapter.getFilteredProgramItems().get(position);
                                    }

                                    @Override
                                    public void setFavorite(boolean isOn) {
                                        ExpoProgramItem expoProgramItem = mExpoProgramItemAdapter.getFilteredProgramItems().get(position);
                                        FavProgramProvider favProgramProvider = new FavProgramProvider(mDatabaseManager.getDb(),
                                                AuxManager.getInstance(mContext).getDesiredLanguage());

                                        expoProgramItem.setFavorite(mExposition.getId(), isOn);

                                        if (isOn) {
                                            favProgramProvider.replace(new FavProgr(mExposition.getId(), expoProgramItem.getId()));
                                        } else {
                                            favProgramProvider.deleteByExpoProgramId(mExposition.getId(), expoProgramItem.getId());
                                        }
                                    }

                                    @Override
                                    public long getCurrentUserId() {
                                        return mCallbackListener.getCurrentUserId();
                                    }

                                    @Override
                                    public void updateRecyclerView() {
                                        mExpoProgramItemAdapter.notifyItemChanged(position);
                                    }
                                });

                                FragmentActivity fragmentActivity = getActivity();
                                if (fragmentActivity instanceof MainActivity) {
                                    ((MainActivity) fragmentActivity).showExpoProgramItemDetailsFragment(expoProgramItemDetailsFragment);
                                }
                            }
                        }
                    }, false, mExposition.isViewHallMenu(mContext)
            );

            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog reads and edits the live selection and the current label set;
                    // after an update the selection is saved and the screen is rebuilt from
                    // scratch.
                    ExpoProgramLabelsDialogFragment expoProgramLabelsDialogFragment = ExpoProgramLabelsDialogFragment.newInstance(new ExpoProgramLabelsDialogFragment.ExpoProgramLabelsListener() {
                        @Override
                        public LinkedHashSet<String> getSelectedLabels() {
                            return mSelectedLabels;
                        }

                        @Override
                        public LinkedHashSet<String> getAllLabels() {
                            return uniqueLabels;
                        }

                        @Override
                        public void onSelectedLabelsUpdate() {
                            AuxManager.getInstance(mContext).saveLabels(TextUtils.join(",", mSelectedLabels));
                            // Resetting the flag is needed because bindViews returns at once while
                            // it is true.
                            isInitialized = false;
                            bindViews();
                        }
                    });

                    expoProgramLabelsDialogFragment.show(getChildFragmentManager(), "expoProgramLabelsDialogFragment");
                }
            });

            // One start-of-day date is collected per item, duplicates included; they are sorted
            // and deduplicated when the date tabs are made.
            ArrayList<Date> dates = new ArrayList<>();
            mAllHallArray.clear();

            for (ExpoProgramItem expoProgramItem : filteredItems) {
                Date startOfDayDate = DranomexHelper.getStartOfDay(expoProgramItem.getLocalDateStart());
                String dateString = simpleDateFormat.format(startOfDayDate);

                dates.add(startOfDayDate);

                Hall hall = new Hall(expoProgramItem.getHallNameLocalized(), dateString);
                // Hall.equals keeps one entry per title and day, so a hall on three days adds
                // three entries here.
                if (!mAllHallArray.contains(hall)) {
                    mAllHallArray.add(hall);
                }
            }

            Collections.sort(dates);

            // Example: orders 1, 3 and 9999 sort as 1, 3, 9999; two unnumbered halls "b" and "A"
            // sort as "A", "b".
            Collections.sort(mAllHallArray, new Comparator<Hall>() {
                @Override
                public int compare(Hall o1, Hall o2) {
                    if (o1.order != o2.order) {
                        return Integer.compare(o1.order, o2.order);
                    } else {
                        return o1.title.compareToIgnoreCase(o2.title);
                    }
                }
            });

            // Date tabs appear only when the app contract asks for dated programs and at least one
            // item exists; otherwise the bar is hidden and mSelectedDay stays unset.
            if (AppContract.isExpoProgramWithDate() && dates.size() > 0) {
                HashSet<Date> usedDates = new HashSet<>();

                mDateTabLayout.removeAllTabs();
                // The listener is attached before tabs are added, so selecting the first tab sets
                // the adapter's day and mSelectedDay and builds the hall tabs for that day.
                mDateTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        try {
                            Date date = (Date) tab.getTag();

                            mExpoProgramItemAdapter.setSelectedDayTimestamp(date.getTime());
                            mSelectedDay = simpleDateFormat.format(date);

                            bindHallLayoutTabLayout();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }
                });


                int index = 0;
                for (Date date : dates) {
                    String dateString = simpleDateFormat.format(date);

                    // Date equality is by milliseconds, so items of the same day share one tab
                    // because each was reduced to its start of day.
                    if (!usedDates.contains(date)) {
                        usedDates.add(date);

                        TabLayout.Tab tab = mDateTabLayout.newTab()
                                .setText(dateString)
                                .setTag(date);
                        mDateTabLayout.addTab(tab);

                        // Only the first tab added is selected, which after sorting is the
                        // earliest day.
                        if (mDateTabLayout.getTabCount() == 1) {
                            mDateTabLayout.selectTab(tab);
                        }

                        try {
                            ViewGroup.MarginLayoutParams marginLayoutParams =
                                    (ViewGroup.MarginLayoutParams) tab.view.getLayoutParams();
                            // The first tab gets a left margin of 20 raw pixels and all others
                            // none; a tab without margin layout params throws, which is caught and
                            // skips only the margin.
                            if (index == 0) {
                                marginLayoutParams.setMargins(20, 0, 0, 0);
                                tab.view.requestLayout();
                            } else {
                                marginLayoutParams.setMargins(0, 0, 0, 0);
                                tab.view.requestLayout();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        index++;
                    }
                }

                if (usedDates.isEmpty()) {
                    mDateTabLayout.setVisibility(View.GONE);
                } else {
                    mDateTabLayout.setVisibility(View.VISIBLE);
                }
            } else {
                mDateTabLayout.setVisibility(View.GONE);
            }

            // Builds hall tabs for the current day selection; in undated mode this is the only
            // call and it shows every hall.
            bindHallLayoutTabLayout();
            mRecyclerView.setAdapter(mExpoProgramItemAdapter);

            // The spacing decoration is added only once, since rebuilding calls this again on the
            // same recycler view.
            if (mRecyclerView.getItemDecorationCount() == 0) {
                mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        // Gives each row 6 dp of space below it and none above.
                        Float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                6, getResources().getDisplayMetrics());

                        outRect.top = 0;
                        outRect.bottom = padding.intValue();
                    }
                });
            }

            isInitialized = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the hall tabs from mAllHallArray for the selected day and selects the first one,
     * which passes the hall's full title to the adapter. Called on every date tab selection and
     * once at the end of bindViews.
     */
    public void bindHallLayoutTabLayout() {
        HashSet<String> usedNames = new HashSet<>();

        mHallTabLayout.removeAllTabs();
        // A tab's tag is the untouched title with its span, while its text is the stripped title
        // rendered as HTML.
        mHallTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                String selectedHallName = (String)tab.getTag();
                mExpoProgramItemAdapter.setSelectedHallName(selectedHallName);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        int index = 0;
        // In dated mode only halls whose day string equals mSelectedDay count; in both modes empty
        // titles are skipped and each title gives one tab.
        for (Hall hall : mAllHallArray) {
            // A hall held on several days gets one tab.
            if ((AppContract.isExpoProgramWithDate() && hall.dateString.equalsIgnoreCase(mSelectedDay) &&
                    !TextUtils.isEmpty(hall.title) && !usedNames.contains(hall.title)) ||
                    ( !AppContract.isExpoProgramWithDate() &&
                            !TextUtils.isEmpty(hall.title) && !usedNames.contains(hall.title))) {
                usedNames.add(hall.title);

                // Html.fromHtml renders markup left in the title after the sort span is removed.
                TabLayout.Tab tab = mHallTabLayout.newTab()
                        .setText(Html.fromHtml(hall.titleStripped))
                        .setTag(hall.title);

                mHallTabLayout.addTab(tab);

                // The first added tab is selected, so the adapter always gets a hall when any hall
                // exists, even if the bar stays hidden.
                if (mHallTabLayout.getTabCount() == 1) {
                    mHallTabLayout.selectTab(tab);
                }

                try {
                    ViewGroup.MarginLayoutParams marginLayoutParams =
                            (ViewGroup.MarginLayoutParams) tab.view.getLayoutParams();
                    if (index == 0) {
                        marginLayoutParams.setMargins(20, 0, 0, 0);
                        tab.view.requestLayout();
                    } else {
                        marginLayoutParams.setMargins(0, 0, 0, 0);
                        tab.view.requestLayout();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                index++;
            }
        }

        // The bar is shown only when the exposition enables the hall menu and the day has at least
        // two distinct halls.
        if (mExposition.isViewHallMenu(mContext) && !usedNames.isEmpty() && usedNames.size() != 1) {
            mHallTabLayout.setVisibility(View.VISIBLE);
        } else {
            mHallTabLayout.setVisibility(View.GONE);
        }

    }

    /**
     * With callSuccess true it schedules a reminder broadcast and, when set is true, inserts a
     * calendar event; with callSuccess false it cancels that reminder and, when set is true,
     * deletes the stored calendar event. Exceptions anywhere are printed and end the call.
     */
    public static void setupAlarms(Context context, ExpoProgramItemProvider expoProgramItemProvider, ExpoProgramItem expoProgramItem, boolean callSuccess, boolean set) {
        try {
            // The item id, narrowed to int, is the PendingIntent request code, which makes cancel
            // find the alarm for the same item; ids past the int range keep only their low 32
            // bits.
            int expoProgramId = Long.valueOf(expoProgramItem.getId()).intValue();

            // The cancel branch rebuilds the same intent so the PendingIntent matches; matching
            // ignores extras, so the extras built here do not affect which alarm is cancelled.
            if (!callSuccess) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                PendingIntent pendingIntent;

                Intent intent = new Intent(context, DailyReceiver.class);
                intent.putExtra(EXPOSITION_ID_BUNDLE_KEY, expoProgramItem.getExpositionId());
                intent.putExtra(EXPOSITION_PROGRAM_ID, expoProgramItem.getId());

                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM", Locale.getDefault());

                String localizedDescription = "";
                if (!TextUtils.isEmpty(expoProgramItem.getHallNameLocalized())) {
                    localizedDescription = String.format(Locale.US, "%s, %s, %s \u2014 %s", dateFormat.format(expoProgramItem.getLocalDateStart()),
                            Html.fromHtml(expoProgramItem.getHallNameLocalized()),
                            timeFormat.format(expoProgramItem.getLocalDateStart()),
                            timeFormat.format(expoProgramItem.getLocalDateEnd()));
                } else {
                    localizedDescription = String.format(Locale.US, "%s, %s \u2014 %s", dateFormat.format(expoProgramItem.getLocalDateStart()),
                            timeFormat.format(expoProgramItem.getLocalDateStart()),
                            timeFormat.format(expoProgramItem.getLocalDateEnd()));
                }

                intent.putExtra(NOTIFICATION_TITLE, expoProgramItem.getDescriptionLocalized());
                intent.putExtra(NOTIFICATION_DESCRIPTION, localizedDescription);
                intent.putExtra(NOTIFICATION_WHEN, expoProgramItem.getDateStart());

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // FLAG_CANCEL_CURRENT drops any existing PendingIntent for this code before
                    // creating one; FLAG_IMMUTABLE is added where the platform supports it.
                    pendingIntent = PendingIntent.getBroadcast(context, expoProgramId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(context, expoProgramId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                }

                // Cancels the alarm matching this PendingIntent, if one is scheduled.
                alarmManager.cancel(pendingIntent);

                // An event id of 0 or more means an event was stored earlier by the scheduling
                // branch; it is deleted from the device calendar by id.
                if (set && expoProgramItem.getCalendarEventId() >= 0) {
                    Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, expoProgramItem.getCalendarEventId());
                    context.getContentResolver().delete(deleteUri, null, null);
                }
            } else {
                Calendar calendar = Calendar.getInstance();
                Date dateStart = expoProgramItem.getLocalDateStart();
                Date dateEnd = expoProgramItem.getLocalDateEnd();

                // Items that have already ended get no reminder and no calendar event.
                if (new Date().getTime() > dateEnd.getTime()) {
                    return;
                }

                calendar.setTime(dateStart);

                if (AppContract.isInnopromMode()) {
                    calendar.add(Calendar.HOUR_OF_DAY, -2);
                }

                // The alarm fires 10 minutes before the start: a 14:00 start rings at 13:50, or at
                // 11:50 when the contract mode flag also subtracts two hours.
                calendar.add(Calendar.MINUTE, -10);

                Intent intent = new Intent(context, DailyReceiver.class);
                intent.putExtra(EXPOSITION_ID_BUNDLE_KEY, expoProgramItem.getExpositionId());
                intent.putExtra(EXPOSITION_PROGRAM_ID, expoProgramItem.getId());

                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM", Locale.getDefault());

                timeFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
                dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));

                String localizedDescription = "";
                if (!TextUtils.isEmpty(expoProgramItem.getHallNameLocalized())) {
                    localizedDescription = String.format(Locale.US, "%s, %s, %s \u2014 %s", dateFormat.format(expoProgramItem.getLocalDateStart()),
                            Html.fromHtml(expoProgramItem.getHallNameLocalized()),
                            timeFormat.format(expoProgramItem.getLocalDateStart()),
                            timeFormat.format(expoProgramItem.getLocalDateEnd()));
                } else {
                    localizedDescription = String.format(Locale.US, "%s, %s \u2014 %s", dateFormat.format(expoProgramItem.getLocalDateStart()),
                            timeFormat.format(expoProgramItem.getLocalDateStart()),
                            timeFormat.format(expoProgramItem.getLocalDateEnd()));
                }

                long whenDate = expoProgramItem.getDateStart();
                // The notification time moves back by 2 * 3600 * 1000 = 7,200,000 ms in that mode,
                // matching the two hours taken off the alarm time.
                if (AppContract.isInnopromMode()) {
                    whenDate = new Date(expoProgramItem.getDateStart() - 2 * 3600 * 1000).getTime();
                }

                intent.putExtra(NOTIFICATION_TITLE, expoProgramItem.getNameLocalized());
                intent.putExtra(NOTIFICATION_DESCRIPTION, localizedDescription);
                intent.putExtra(NOTIFICATION_WHEN, whenDate);

                PendingIntent pendingIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // FLAG_UPDATE_CURRENT keeps the existing PendingIntent for this code and
                    // replaces its extras, so rescheduling the same item overwrites its reminder.
                    pendingIntent = PendingIntent.getBroadcast(context, expoProgramId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(context, expoProgramId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // RTC_WAKEUP counts wall-clock time and wakes the device; set is inexact on newer
                // platform levels, so delivery may come somewhat later.
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

                // Calendar events are written only when scheduling with set true, the context is
                // an Activity and MainActivity reports calendar permissions.
                if (set && context instanceof Activity && MainActivity.checkCalendarPermissions((Activity) context)) {
                    Calendar tCalendar = Calendar.getInstance();

                    tCalendar.setTime(new Date());
                    tCalendar.add(Calendar.DATE, 1);

                    ContentResolver cr = context.getContentResolver();
                    ContentValues values = new ContentValues();
                    values.put(CalendarContract.Events.DTSTART, dateStart.getTime());
                    values.put(CalendarContract.Events.DTEND, dateEnd.getTime());
                    values.put(CalendarContract.Events.TITLE, expoProgramItem.getNameLocalized());
                    values.put(CalendarContract.Events.DESCRIPTION, expoProgramItem.getDescriptionLocalized());
                    values.put(CalendarContract.Events.EVENT_LOCATION, expoProgramItem.getHallNameLocalized());
                    // The event keeps the item's exact start and end and uses the device's default
                    // zone id.
                    values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

                    // The calendar id is looked up from the device's calendar list. Without a
                    // writable calendar no event is inserted.
                    long calendarId = findWritableCalendarId(cr);
                    if (calendarId < 0) {
                        return;
                    }
                    values.put(CalendarContract.Events.CALENDAR_ID, calendarId);

                    values.put(CalendarContract.Events.HAS_ALARM, 1);

                    // Without write permission the alarm stays scheduled but no event is inserted.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    // The last path segment of the returned URI is the new event id; it is saved
                    // on the item and in the database so the cancel branch can delete the event
                    // later.
                    Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
                    if (uri != null) {
                        long eventID = Long.parseLong(uri.getLastPathSegment());
                        expoProgramItem.setCalendarEventId(eventID);

                        expoProgramItemProvider.update(expoProgramItem);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the lowest-id visible calendar whose access level is at least contributor, or -1
     * when the query gives no cursor or no row.
     */
    private static long findWritableCalendarId(ContentResolver cr) {
        String selection = CalendarContract.Calendars.VISIBLE + " = 1 AND "
                + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= " + CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR;
        Cursor cursor = cr.query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID},
                selection, null, CalendarContract.Calendars._ID + " ASC");
        if (cursor == null) {
            return -1;
        }
        try {
            // The cursor is closed in every case, including when reading the row throws.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * Inserts a one-hour event starting at the given time into calendar 1; the end time argument
     * is not read.
     */
    private void addToDeviceCalendar(String beginTime, String endTime, String title, String description, String location) {
        int calID = 1;
        long startMillis;

        GregorianCalendar calDate = new GregorianCalendar();
        SimpleDateFormat s1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat s2 = new SimpleDateFormat("yyyy,MM,dd,HH,mm");

        // "2024-05-17 09:30" becomes "2024,05,17,09,30"; if parsing fails the string is split
        // unchanged and must already be in that comma form.
        try {
            Date date = s1.parse(beginTime);
            beginTime = s2.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        String[] tokens = beginTime.split(",");

        int y = Integer.parseInt(tokens[0]);
        int m = Integer.parseInt(tokens[1]);
        int d = Integer.parseInt(tokens[2]);
        int hh = Integer.parseInt(tokens[3]);
        int mm = Integer.parseInt(tokens[4]);

        // The month is stored zero-based in GregorianCalendar, hence m - 1.
        calDate.set(y, m - 1, d, hh, mm);

        startMillis = calDate.getTimeInMillis();

        try {
            ContentResolver cr = mContext.getContentResolver();
            ContentValues values = new ContentValues();

            values.put(CalendarContract.Events.DTSTART, startMillis);
            // The end is the start plus 60 * 60 * 1000 = 3,600,000 ms.
            values.put(CalendarContract.Events.DTEND, calDate.getTimeInMillis() + 60 * 60 * 1000);
            values.put(CalendarContract.Events.TITLE, title);
            values.put(CalendarContract.Events.DESCRIPTION, description);
            values.put(CalendarContract.Events.EVENT_LOCATION, location);
            values.put(CalendarContract.Events.HAS_ALARM, 1);
            values.put(CalendarContract.Events.CALENDAR_ID, calID);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, Calendar.getInstance().getTimeZone().getID());
            System.out.println(Calendar.getInstance().getTimeZone().getID());
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
            long eventID = Long.parseLong(uri.getLastPathSegment());

            Log.d("Calendar_Event_Id", String.valueOf(eventID));


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs after onAttach has set mContext and mDatabaseManager; without arguments nothing is
     * loaded or bound, and the exposition must be loaded before bindViews reads its id.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle == null) {
            return;
        }
        long expositionId = bundle.getLong(EXPOSITION_ID_BUNDLE_KEY);
        mTypeId = bundle.getInt(TYPE_ID);
        ExpositionProvider expositionProvider = new ExpositionProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());

        mExposition = expositionProvider.select(expositionId);

        bindViews();
    }

    /**
     * The host must implement MainFragmentInterface; it also supplies the user GUID that selects
     * this user's database.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        try {
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) context;
            mDatabaseManager = DatabaseManager.getInstance(mContext, mCallbackListener.getUserGUID());

        } catch (ClassCastException e) {
            throw new ClassCastException(mContext.toString() + " must implement MainFragmentInterface");
        }
    }

    /**
     * Clears the references to the host so the fragment does not hold it after detaching.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        mContext = null;
        mCallbackListener = null;
    }


    /**
     * Only the visible instance forwards the query, so several program fragments of the host do
     * not all filter at once.
     */
    public void onActionSearch(String query) {
        if (isVisible()) {
            if (mExpoProgramItemAdapter != null) {
                mExpoProgramItemAdapter.setSearchString(query);
            }
        }
    }

    /**
     * Rebuilds only while attached; bindViews still returns at once if the view was already
     * initialized.
     */
    public void onSyncCompleted() {
        if (!isAdded()) {
            return;
        }
        bindViews();
    }

}
