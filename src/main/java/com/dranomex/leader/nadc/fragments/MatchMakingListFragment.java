/*
 * Runs the matchmaking screen for one staff member at one exposition. onCreateView reads the
 * arguments and loads the exposition from the local database. In my-meetings mode it also loads
 * the favourite programme items. It then builds one tab per exposition day and calls
 * loadAppointments. loadAppointments and send run network calls on a single-thread executor and
 * post the results to the main thread. Each successful change reloads all appointments and builds
 * a new adapter. Switching tabs only hands that day's maps to the existing adapter.
 */
package com.dranomex.leader.nadc.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.MainActivity;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.communicator.BackendCommunicator;
import com.dranomex.leader.nadc.communicator.CommunicatorFactory;
import com.dranomex.leader.nadc.communicator.RawApiAnswer;
import com.dranomex.leader.nadc.communicator.RawAppointments;
import com.dranomex.leader.nadc.providers.Appointment;
import com.dranomex.leader.nadc.providers.ExpoProgramItem;
import com.dranomex.leader.nadc.providers.ExpoProgramItemProvider;
import com.dranomex.leader.nadc.providers.Exposition;
import com.dranomex.leader.nadc.providers.ExpositionProvider;
import com.dranomex.leader.nadc.system.SystemUtils;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The meeting time slots of one staff member at an exposition, a day at a time. A free slot inside
 * both work times is booked with add_appointment_user; a participant of a booked slot changes its
 * status with set_appointment_status. With the user as both visitor and staff member it lists the
 * user's own appointments among the favourite programme items.
 */
public class MatchMakingListFragment extends Fragment {
    private static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";
    private static final String VISITOR_ID_BUNDLE_KEY = "visitorId";
    private static final String STAFF_ID_BUNDLE_KEY = "staffId";
    private static final String STAFF_NAME_BUNDLE_KEY = "staffName";
    private static final String SALES_REPS_MODE_BUNDLE_KEY = "isSalesRepsMode";

    private Context mContext;
    private ExpositionFragment.MainFragmentInterface mCallbackListener;
    /**
     * One thread means a request and the reload it triggers never overlap, and requests run in the
     * order they were made.
     */
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Results are posted through this handler, so views are touched only on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private Exposition mExposition;
    private long mStaffId;
    private boolean mIsSalesRepsMode;
    /**
     * This is true when the visitor and staff ids in the arguments are equal.
     */
    private boolean mIsMyMeetingsMode;
    /**
     * This list is filled only in my-meetings mode and stays empty otherwise.
     */
    private ArrayList<ExpoProgramItem> mExpoProgramItems = new ArrayList<>();

    private RecyclerView mRecyclerView;
    private TabLayout mDateTabLayout;
    private ProgressBar mProgressBar;
    private MatchMakingListItemAdapter mAdapter;

    /**
     * Both by day, then by "HH:mm": the staff member's appointments and the user's own.
     */
    private HashMap<Date, HashMap<String, Appointment>> mAppointments = new HashMap<>();
    /**
     * HashMap.get returns null for a day with no entry, and that null goes to the adapter
     * unchanged.
     */
    private HashMap<Date, HashMap<String, Appointment>> mMyAppointments = new HashMap<>();

    public static MatchMakingListFragment newInstance(Long expositionId, long visitorId, long staffId, String staffName, boolean isSalesRepsMode) {
        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);
        args.putLong(VISITOR_ID_BUNDLE_KEY, visitorId);
        args.putLong(STAFF_ID_BUNDLE_KEY, staffId);
        args.putString(STAFF_NAME_BUNDLE_KEY, staffName);
        args.putBoolean(SALES_REPS_MODE_BUNDLE_KEY, isSalesRepsMode);
        MatchMakingListFragment fragment = new MatchMakingListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host activity must implement MainFragmentInterface, or this cast throws on attach.
        mCallbackListener = (ExpositionFragment.MainFragmentInterface) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
        mCallbackListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets queued work finish but refuses new tasks, so no request can be started
        // after this.
        mExecutorService.shutdown();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_matchmaking_list, container, false);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mDateTabLayout = view.findViewById(R.id.dateTabLayout);
        mProgressBar = view.findViewById(R.id.progressBar);

        Bundle args = requireArguments();
        mStaffId = args.getLong(STAFF_ID_BUNDLE_KEY);
        mIsSalesRepsMode = args.getBoolean(SALES_REPS_MODE_BUNDLE_KEY);
        // In this mode, loadAppointments makes one request that serves as both the staff's and the
        // user's appointments.
        mIsMyMeetingsMode = args.getLong(VISITOR_ID_BUNDLE_KEY) == mStaffId;
        TextView titleTextView = view.findViewById(R.id.titleTextView);
        titleTextView.setText(args.getString(STAFF_NAME_BUNDLE_KEY));
        titleTextView.setVisibility(TextUtils.isEmpty(titleTextView.getText()) ? View.GONE : View.VISIBLE);

        String language = AuxManager.getInstance(mContext).getDesiredLanguage();
        DatabaseManager databaseManager = DatabaseManager.getInstance(mContext, mCallbackListener.getUserGUID());
        mExposition = new ExpositionProvider(databaseManager.getDb(), language).select(args.getLong(EXPOSITION_ID_BUNDLE_KEY));
        if (mIsMyMeetingsMode) {
            mExpoProgramItems = new ExpoProgramItemProvider(databaseManager.getDb(), language).selectFavoritesByExpoId(mExposition.getId());
        }

        // Programme items need the whole row, slots fit several to a row.
        mRecyclerView.setLayoutManager(mIsMyMeetingsMode ? new LinearLayoutManager(mContext)
                : new GridLayoutManager(mContext, Math.max(1, SystemUtils.getDisplayColumns(mContext))));

        // Each tab shows its date in the device locale, for example "5 March", and carries the
        // Date itself. That Date is the key into both appointment maps, so a lookup finds a day
        // only if the keys match it exactly.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMMM", Locale.getDefault());
        for (Date date : mExposition.getDates()) {
            mDateTabLayout.addTab(mDateTabLayout.newTab().setText(simpleDateFormat.format(date)).setTag(date));
        }
        mDateTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Date date = (Date) tab.getTag();
                // A tab change before the first load finishes is ignored. The load then builds its
                // adapter for whichever tab is selected.
                if (mAdapter != null) {
                    mAdapter.setSelectedDate(date, mAppointments.get(date), mMyAppointments.get(date));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        loadAppointments();
        return view;
    }

    /**
     * Reads the appointments and work times of the staff member and, unless they are the same
     * person, of the user, then rebuilds the slots of the selected day.
     */
    private void loadAppointments() {
        mProgressBar.setVisibility(View.VISIBLE);
        final long expositionId = mExposition.getId();
        // The user id is read on the main thread, while the callback listener is known to be
        // attached.
        final long userId = mCallbackListener.getCurrentUserId();
        final Context context = mContext.getApplicationContext();
        mExecutorService.execute(() -> {
            BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
            communicator.initialize(context);
            RawAppointments staffAppointments = communicator.getAppointmentsUser(expositionId, mStaffId);
            // In my-meetings mode the staff reply is reused as the user's, which saves a second
            // request.
            RawAppointments myAppointments = mIsMyMeetingsMode ? staffAppointments : communicator.getAppointmentsUser(expositionId, userId);
            mHandler.post(() -> {
                // The fragment may have detached while the request ran; mContext would then be
                // null and the views gone.
                if (!isAdded()) return;
                mProgressBar.setVisibility(View.GONE);
                // The staff reply is picked if it failed, and otherwise the user's. If both are
                // OK, the picked reply is also OK, so the check below passes.
                RawApiAnswer failed = !"OK".equals(staffAppointments.RES) ? staffAppointments : myAppointments;
                if (!"OK".equals(failed.RES)) {
                    Toast.makeText(mContext, failed.MESSAGE, Toast.LENGTH_LONG).show();
                    return;
                }
                mAppointments = staffAppointments.toAppointmentsHashMap();
                mMyAppointments = myAppointments.toAppointmentsHashMap();
                // getSelectedTabPosition gives -1 when no tab is selected, so the first tab is
                // used. An exposition with no dates gives a null tab and no adapter.
                TabLayout.Tab tab = mDateTabLayout.getTabAt(Math.max(0, mDateTabLayout.getSelectedTabPosition()));
                if (tab == null) return;
                Date date = (Date) tab.getTag();
                // A new adapter is built on each load, with the user's work times first and then
                // the staff member's.
                mAdapter = new MatchMakingListItemAdapter(mContext, date, mExposition, myAppointments.toWorkTimeHashMap(),
                        staffAppointments.toWorkTimeHashMap(), mExpoProgramItems, mAppointments.get(date), mMyAppointments.get(date),
                        userId, mIsMyMeetingsMode, mIsSalesRepsMode, position -> onTimeSlotClick(position));
                mRecyclerView.setAdapter(mAdapter);
            });
        });
    }

    /**
     * A free slot (and not taken by another meeting of the user) is offered for booking. The
     * staff member answers a new appointment; either participant cancels it otherwise.
     */
    private void onTimeSlotClick(int position) {
        // A tap on a holder that is no longer bound reports -1.
        if (position < 0) return;
        MatchMakingListItemAdapter.TimeSlot timeSlot = mAdapter.getTimeSlots().get(position);
        // Dividers and programme item rows are not bookable slots.
        if (timeSlot.isDivider || timeSlot.expoProgramItem != null) return;
        // Appointments are keyed by the slot title in "HH:mm" form, for example "10:30".
        Appointment appointment = mAdapter.getAppointments() == null ? null : mAdapter.getAppointments().get(timeSlot.title);
        long userId = mCallbackListener.getCurrentUserId();
        if (appointment == null) {
            HashMap<String, Appointment> myAppointments = mAdapter.getMyConcurrentAppointments();
            // Booking is offered only outside my-meetings mode and when the user has no other
            // meeting at that time. Otherwise the tap is ignored.
            if (!mIsMyMeetingsMode && (myAppointments == null || myAppointments.get(timeSlot.title) == null)) {
                showBookingDialog(timeSlot.title);
            }
            return;
        }
        // A slot booked by other people that the user may not see does nothing when tapped.
        if (!appointment.isReadableByUser(userId)) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(timeSlot.title)
                .setMessage(appointment.getComments());
        // A new appointment that someone else created can be confirmed or rejected. Any other
        // visible appointment can only be cancelled.
        if (appointment.isNew() && !appointment.isCreatedByUser(userId)) {
            builder.setPositiveButton(R.string.matchmaking_confirm, (dialog, which) -> setAppointmentStatus(appointment, Appointment.STATUS_CONFIRMED));
            builder.setNegativeButton(R.string.matchmaking_reject, (dialog, which) -> setAppointmentStatus(appointment, Appointment.STATUS_CANCELED));
        } else {
            builder.setPositiveButton(R.string.matchmaking_cancel_meeting, (dialog, which) -> setAppointmentStatus(appointment, Appointment.STATUS_CANCELED));
            builder.setNegativeButton(R.string.cancel, null);
        }
        builder.show();
    }

    private void showBookingDialog(final String time) {
        // The comment field is built in code, and its text is read only when the book button is
        // pressed.
        final EditText commentEditText = new EditText(mContext);
        commentEditText.setHint(R.string.matchmaking_comment_hint);
        new AlertDialog.Builder(mContext)
                .setTitle(getString(R.string.matchmaking_book_title, time))
                .setView(commentEditText)
                .setPositiveButton(R.string.matchmaking_book, (dialog, which) -> bookTimeSlot(time, commentEditText.getText().toString()))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Asks for the slot from its start on the selected day, 10 minutes long for sales reps and 30
     * otherwise, as the slots are built.
     */
    private void bookTimeSlot(String time, final String comment) {
        // Locale.US keeps the pattern's digits the same on every device, so the start string
        // parses back reliably.
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        final String start = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(mAdapter.getSelectedDate()) + " " + time;
        final String end;
        try {
            // A 10:30 slot ends at 10:40 for sales reps and at 11:00 otherwise. A 23:50 slot of 30
            // minutes rolls over to 00:20 on the next day.
            end = dateTimeFormat.format(new Date(dateTimeFormat.parse(start).getTime() + (mIsSalesRepsMode ? 10 : 30) * 60000L));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        final long expositionId = mExposition.getId();
        send(communicator -> communicator.addAppointmentUser(expositionId, mStaffId, start, end, 0, 0, comment));
    }

    private void setAppointmentStatus(Appointment appointment, final int status) {
        final long expositionId = mExposition.getId();
        final long appointmentId = appointment.getId();
        send(communicator -> communicator.setAppointmentStatus(expositionId, appointmentId, status));
    }

    /**
     * Runs the request off the main thread; success reloads the slots, an error is shown.
     */
    private void send(final Request request) {
        // On success the progress bar stays up, because loadAppointments shows it again and hides
        // it when the reload ends.
        mProgressBar.setVisibility(View.VISIBLE);
        final Context context = mContext.getApplicationContext();
        mExecutorService.execute(() -> {
            BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
            communicator.initialize(context);
            RawApiAnswer answer = request.send(communicator);
            mHandler.post(() -> {
                if (!isAdded()) return;
                // After a change all appointments are fetched again, instead of the slot being
                // updated locally.
                if ("OK".equals(answer.RES)) {
                    loadAppointments();
                } else {
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(mContext, answer.MESSAGE, Toast.LENGTH_LONG).show();
                }
            });
        });
    }

    /**
     * Lets bookTimeSlot and setAppointmentStatus share send. Its send runs on the executor thread,
     * so an implementation must not touch views.
     */
    private interface Request {
        RawApiAnswer send(BackendCommunicator communicator);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set while the screen is in front and cleared in onPause, so the next screen
        // does not inherit it.
        MainActivity.showScreenTitle(getActivity(), getString(R.string.main_menu_item_matchmaking));
    }

    @Override
    public void onPause() {
        super.onPause();
        MainActivity.showScreenTitle(getActivity(), null);
    }
}
