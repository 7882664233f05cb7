/*
 * Builds and renders the list of time cells for one selected day of an exposition. The constructor
 * and setSelectedDate both call calculateTimeSlots, which clears mTimeSlots and fills it from
 * three possible sources: program items, a fixed list of titles when mIsSalesRepsMode is set, or
 * slots generated across the day. It then sorts the list by title and notifies the RecyclerView.
 * getItemViewType, onCreateViewHolder and onBindViewHolder read that same list by position.
 * onBindViewHolder colors each plain slot by looking up its "HH:mm" title in the appointment maps,
 * and every created MatchMakingListItemViewHolder receives mListener for clicks.
 */
package com.dranomex.leader.nadc.fragments;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.providers.Appointment;
import com.dranomex.leader.nadc.providers.ExpoProgramItem;
import com.dranomex.leader.nadc.providers.Exposition;
import com.dranomex.leader.nadc.providers.WorkTime;
import com.dranomex.leader.nadc.utils.AuxManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

public class MatchMakingListItemAdapter extends RecyclerView.Adapter<MatchMakingListItemViewHolder> {


    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    public static final int DIVIDER = 1;
    public static final int TIMESLOT = 2;
    public static final int EXPO_PROGRAM_ITEM = 3;
    private static final String LOG_TAG = "MatchMakingListItemAdapter";
    private final Context mContext;
    private Date mSelectedDate;
    private Exposition mExposition;

    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Rows in display order, rebuilt in place by calculateTimeSlots and read by position in every
     * adapter callback, so getItemCount is its size.
     */
    private ArrayList<TimeSlot> mTimeSlots;
    private boolean mIsSalesRepsMode;

    /**
     * Appointments keyed by a zero-padded "HH:mm" slot title such as "10:30". In my-meetings mode
     * a generated slot is listed only when this map has its key, and onBindViewHolder picks the
     * card color from it. May be null.
     */
    private HashMap<String, Appointment> mAppointments;

    /**
     * Also keyed by "HH:mm". Outside my-meetings mode, a match repaints the cell with the
     * my-appointment color after the normal coloring.
     */
    private HashMap<String, Appointment> mMyConcurrentAppointments;
    /**
     * Work-time windows keyed by day and looked up with mSelectedDate, so a key only matches when
     * it is the same instant as the selected date.
     */
    private HashMap<Date, WorkTime> mMyWorkTime;
    private HashMap<Date, WorkTime> mStaffWorkTime;

    private String mApiHost;
    private String mDesiredLanguage;

    private long mCurrentUserId;

    private MatchMakingListItemViewHolder.Listener mListener;

    private String mSearchString;

    private ArrayList<ExpoProgramItem> mExpoProgramItemArrayList;

    private Boolean mFavoritesOnlyMode;

    private boolean mIsMyMeetingsMode = false;

    private HashSet<Integer> mExpandedPositions = new HashSet<>();

    /**
     * Assigns every input that calculateTimeSlots reads before calling it at the end, so the rows
     * exist before the adapter is attached. The exposition must be non-null, and the program item
     * list must be non-null when isMyMeetingsMode is true because it is iterated. The API host and
     * language are read once from AuxManager.
     */
    public MatchMakingListItemAdapter(Context context, Date selectedDate,
                                      Exposition exposition,
                                            HashMap<Date, WorkTime> myWorkTime,
                                            HashMap<Date, WorkTime> staffWorkTime,
                                            ArrayList<ExpoProgramItem> expoProgramItemArrayList,
                                      HashMap<String, Appointment> appointments,
                                      HashMap<String, Appointment> myConcurrentAppointments,
                                      long currentUserId, boolean isMyMeetingsMode,
                                      boolean isSalesRepsMode,
                                      MatchMakingListItemViewHolder.Listener listener) {
        mTimeSlots = new ArrayList<>();
        mContext = context;
        mSelectedDate = selectedDate;
        mIsSalesRepsMode = isSalesRepsMode;
        mExposition = exposition;
        mAppointments = appointments;
        mListener = listener;
        AuxManager auxManager = AuxManager.getInstance(context);

        mApiHost = auxManager.getApiHost();
        mDesiredLanguage = auxManager.getDesiredLanguage();
        mCurrentUserId = currentUserId;
        mIsMyMeetingsMode = isMyMeetingsMode;
        mMyConcurrentAppointments = myConcurrentAppointments;
        mExpoProgramItemArrayList = expoProgramItemArrayList;
        mMyWorkTime = myWorkTime;
        mStaffWorkTime = staffWorkTime;
        calculateTimeSlots();
    }
    public Date getSelectedDate() {
        return mSelectedDate;
    }

    /**
     * Swaps the day and both appointment maps together, then rebuilds the rows and notifies. The
     * work-time maps and program items from the constructor are kept.
     */
    public void setSelectedDate(Date selectedDate, HashMap<String, Appointment> appointments, HashMap<String, Appointment> myconcurrentappointments) {
        mSelectedDate = selectedDate;
        mAppointments = appointments;
        mMyConcurrentAppointments = myconcurrentappointments;
        calculateTimeSlots();
    }
    /**
     * Returns the live list the adapter shows, not a copy, so edits made through it are not
     * announced to the RecyclerView.
     */
    public ArrayList<TimeSlot> getTimeSlots() {
        return mTimeSlots;
    }

    public HashMap<String, Appointment> getAppointments() {
        return mAppointments;
    }

    public HashMap<String, Appointment> getMyConcurrentAppointments() {
        return mMyConcurrentAppointments;
    }

    /**
     * Only the time of day is taken from the exposition's start and finish dates and moved onto
     * mSelectedDate. For example, a start of 09:00 on the first expo day and a finish of 18:00 on
     * the last give a 09:00 to 18:00 window on the selected day.
     */
    private void calculateTimeSlots() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mExposition.getStartDate());
        int expoStartHour = calendar.get(Calendar.HOUR_OF_DAY);
        int expoStartMinute = calendar.get(Calendar.MINUTE);
        calendar.setTime(mExposition.getFinishDate());
        int expoEndHour = calendar.get(Calendar.HOUR_OF_DAY);
        int expoEndMinute = calendar.get(Calendar.MINUTE);
        calendar.setTime(mSelectedDate);
        calendar.set(Calendar.HOUR_OF_DAY, expoEndHour);
        calendar.set(Calendar.MINUTE, expoEndMinute);
        Date expoEndDate = calendar.getTime();
        Calendar expoSelectedDayStartDate = Calendar.getInstance();
        expoSelectedDayStartDate.setTime(mSelectedDate);
        expoSelectedDayStartDate.set(Calendar.HOUR_OF_DAY, expoStartHour);
        expoSelectedDayStartDate.set(Calendar.MINUTE, expoStartMinute);

        // Cleared so that both the constructor call and any later call from setSelectedDate start
        // from an empty list.
        mTimeSlots.clear();

        // Program items are added independently of the branch below, and all rows are merged by
        // the final sort.
        if (mIsMyMeetingsMode) {
            for (ExpoProgramItem expoProgramItem : mExpoProgramItemArrayList) {
                // Item start and end hours and minutes are read as Europe/Moscow wall-clock time,
                // whatever the device zone is.
                TimeZone timeZone = TimeZone.getTimeZone("Europe/Moscow");
                calendar.setTimeZone(timeZone);
                calendar.setTimeInMillis(expoProgramItem.getDateEnd());
                int expoProgramItemEndHour = calendar.get(Calendar.HOUR_OF_DAY);
                int expoProgramItemEndMinute = calendar.get(Calendar.MINUTE);

                calendar.setTimeInMillis(expoProgramItem.getDateStart());
                int expoProgramItemStartHour = calendar.get(Calendar.HOUR_OF_DAY);
                int expoProgramItemStartMinute = calendar.get(Calendar.MINUTE);

                // Switching back to the device zone before zeroing hour, minute and second makes
                // the day comparison below use the local calendar day of the item's start.
                calendar.setTimeZone(TimeZone.getDefault());

                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);

                // An item is kept only when that local start of day equals mSelectedDate, so
                // mSelectedDate is expected to be a local midnight with zero seconds. Items on
                // other days are skipped.
                if (!calendar.getTime().equals(mSelectedDate)) {
                    continue;
                }
                // Equal start and end give a single "HH:mm" title. Otherwise start and end are
                // stacked, so 10:00 to 11:30 becomes "10:00\n11:30", and its start prefix still
                // drives the sort.
                if (expoProgramItemStartHour == expoProgramItemEndHour && expoProgramItemStartMinute == expoProgramItemEndMinute) {
                    mTimeSlots.add(new TimeSlot(String.format(Locale.US, "%02d:%02d", expoProgramItemStartHour, expoProgramItemStartMinute), expoProgramItem));
                } else {
                    mTimeSlots.add(new TimeSlot(String.format(Locale.US, "%02d:%02d\n%02d:%02d", expoProgramItemStartHour, expoProgramItemStartMinute, expoProgramItemEndHour, expoProgramItemEndMinute), expoProgramItem));
                }

            }
        }

        // In this mode the titles are a fixed list rather than derived from the exposition window.
        // They are added only when the selected day's day of month is 11, and on any other day
        // this branch adds nothing.
        if (mIsSalesRepsMode) {
            if (expoSelectedDayStartDate.get(Calendar.DAY_OF_MONTH) == 11) {
                mTimeSlots.add(new TimeSlot("10:30"));
                mTimeSlots.add(new TimeSlot("10:40"));
                mTimeSlots.add(new TimeSlot("10:50"));

                mTimeSlots.add(new TimeSlot("11:00"));
                mTimeSlots.add(new TimeSlot("11:10"));
                mTimeSlots.add(new TimeSlot("11:20"));
                mTimeSlots.add(new TimeSlot("11:30"));
                mTimeSlots.add(new TimeSlot("11:40"));
                mTimeSlots.add(new TimeSlot("11:50"));

                mTimeSlots.add(new TimeSlot("12:00"));
                mTimeSlots.add(new TimeSlot("12:10"));
                mTimeSlots.add(new TimeSlot("12:20"));
                mTimeSlots.add(new TimeSlot("12:30"));
                mTimeSlots.add(new TimeSlot("12:40"));
                mTimeSlots.add(new TimeSlot("12:50"));

                mTimeSlots.add(new TimeSlot("13:00"));
                mTimeSlots.add(new TimeSlot("13:10"));
                mTimeSlots.add(new TimeSlot("13:20"));
                // The divider cell: its title "13:31" sorts after "13:20" and before "14:30", so
                // after sorting it sits between those two blocks, and getItemViewType maps it to
                // DIVIDER.
                mTimeSlots.add(new TimeSlot("13:31", true));

                mTimeSlots.add(new TimeSlot("14:30"));
                mTimeSlots.add(new TimeSlot("14:40"));
                mTimeSlots.add(new TimeSlot("14:50"));

                mTimeSlots.add(new TimeSlot("15:00"));
                mTimeSlots.add(new TimeSlot("15:10"));
                mTimeSlots.add(new TimeSlot("15:20"));
                mTimeSlots.add(new TimeSlot("15:30"));
                mTimeSlots.add(new TimeSlot("15:40"));
                mTimeSlots.add(new TimeSlot("15:50"));

                mTimeSlots.add(new TimeSlot("16:00"));
                mTimeSlots.add(new TimeSlot("16:10"));
                mTimeSlots.add(new TimeSlot("16:20"));
                mTimeSlots.add(new TimeSlot("16:30"));
                mTimeSlots.add(new TimeSlot("16:40"));
                mTimeSlots.add(new TimeSlot("16:50"));

                mTimeSlots.add(new TimeSlot("17:00"));
                mTimeSlots.add(new TimeSlot("17:10"));
                mTimeSlots.add(new TimeSlot("17:20"));
                mTimeSlots.add(new TimeSlot("17:30"));
                mTimeSlots.add(new TimeSlot("17:40"));
                mTimeSlots.add(new TimeSlot("17:50"));
            }
        } else {
            // Either map, or its entry for this day, may be missing, and a null here means the
            // non-my-meetings branch adds no slots.
            WorkTime myWorkTime = (mMyWorkTime == null ? null : mMyWorkTime.get(mSelectedDate));
            WorkTime staffWorkTime = (mStaffWorkTime == null ? null : mStaffWorkTime.get(mSelectedDate));
            // Walks from the day's expo start up to, but not including, its end. For example,
            // 09:00 to 18:00 in 30-minute steps visits 09:00 through 17:30, 18 times.
            while (expoSelectedDayStartDate.getTime().before(expoEndDate)) {
                String timeSlotTitle = String.format(Locale.US, "%02d:%02d", expoSelectedDayStartDate.get(Calendar.HOUR_OF_DAY), expoSelectedDayStartDate.get(Calendar.MINUTE));

                // My-meetings mode steps every 10 minutes and lists only times that have an
                // appointment under that exact title. With a 09:00 start, an appointment keyed
                // "10:15" is never reached.
                if (mIsMyMeetingsMode) {
                    if (mAppointments != null && mAppointments.get(timeSlotTitle) != null) {
                        mTimeSlots.add(new TimeSlot(timeSlotTitle));
                    }
                    expoSelectedDayStartDate.add(Calendar.MINUTE, 10);
                } else{
                    // Otherwise a 30-minute slot is listed only when it lies inside both work-time
                    // windows, start inclusive and end exclusive. For example, staff 10:00 to
                    // 13:00 and own 11:00 to 14:00 give 11:00, 11:30, 12:00 and 12:30.
                    if (staffWorkTime != null && myWorkTime != null) {
                        Date date = expoSelectedDayStartDate.getTime();
                        if (date.compareTo(staffWorkTime.getStart()) >= 0 && date.compareTo(staffWorkTime.getEnd()) < 0
                                && date.compareTo(myWorkTime.getStart()) >= 0 && date.compareTo(myWorkTime.getEnd()) < 0) {
                            mTimeSlots.add(new TimeSlot(timeSlotTitle));
                        }
                    }
                    expoSelectedDayStartDate.add(Calendar.MINUTE, 30);
                }


            }
        }

        // Case-insensitive string order equals time order because every title starts with a
        // zero-padded 24-hour "HH:mm". Program items, generated slots and the divider therefore
        // end up interleaved by time.
        Collections.sort(mTimeSlots, new Comparator<TimeSlot>() {
            @Override
            public int compare(TimeSlot o1, TimeSlot o2) {
                return o1.title.compareToIgnoreCase(o2.title);
            }
        });

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MatchMakingListItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;

        // Each view type gets its own layout, and any unknown type falls back to the plain slot
        // layout.
        switch (viewType) {
            case EXPO_PROGRAM_ITEM:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_matchmaking_expo_program_item_date, parent, false);
                break;
            case TIMESLOT:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_matchmaking_date, parent, false);
                break;
            case DIVIDER:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_empty, parent, false);
                break;
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_matchmaking_date, parent, false);
                break;
        }

        return new MatchMakingListItemViewHolder(v, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull MatchMakingListItemViewHolder holder, int position) {
        // Dividers carry no bound data and keep their inflated empty layout.
        if (getItemViewType(position) == DIVIDER) return;

        TimeSlot timeSlot = mTimeSlots.get(position);
        String timeString = timeSlot.title;

        holder.mTimeTextView.setText(timeString);
        // Alpha is reset for every bound row, and the drawable and colors below for every plain
        // slot, because a recycled holder keeps the previous position's state.
        holder.mCardView.setAlpha(1);

        // Program items show only their time range and localized name and skip the appointment
        // coloring.
        if (getItemViewType(position) == EXPO_PROGRAM_ITEM) {
            holder.mDescriptionTextView.setText(timeSlot.expoProgramItem.getNameLocalized());
            return;
        }

        holder.mTimeTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        if (mAppointments != null) {
            // The lookup uses the displayed title, so the map keys must match the "HH:mm" format
            // exactly.
            Appointment appointment = mAppointments.get(timeString);
            if (appointment != null) {
                boolean isCreatedByMe = appointment.isCreatedByUser(mCurrentUserId);

                // Completed appointments are painted like confirmed ones, and the account icon
                // marks only those created by the current user.
                boolean isConfirmed = appointment.isConfirmed() || appointment.isCompleted();
                if (isConfirmed) {
                    if (isCreatedByMe) {
                        holder.mTimeTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_account_circle_white_18dp, 0, 0, 0);
                    }
                    holder.mTimeTextView.setTextColor(Color.parseColor("#ffffff"));
                    holder.mCardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.matchMakingConfirmedAppointment));
                } else {
                    // A new appointment gets white text and the my-appointment background whether
                    // or not it is readable by the current user.
                    if (appointment.isNew()) {
                        if (isCreatedByMe) {
                            holder.mTimeTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_account_circle_white_18dp, 0, 0, 0);
                        }
                        if (appointment.isReadableByUser(mCurrentUserId)) {
                            holder.mTimeTextView.setTextColor(Color.parseColor("#ffffff"));
                            holder.mCardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.matchMakingMyAppointment));
                        } else {
                            holder.mTimeTextView.setTextColor(Color.parseColor("#ffffff"));
                            holder.mCardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.matchMakingMyAppointment));
                        }
                    } else {
                        appointment.isCanceledOrRejected();
                        // Any other appointment state, as well as no appointment or no map at all,
                        // leaves a white card with dark grey text.
                        holder.mCardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.color_white));
                        holder.mTimeTextView.setTextColor(Color.parseColor("#444444"));
                    }
                }
            } else {
                holder.mCardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.color_white));
                holder.mTimeTextView.setTextColor(Color.parseColor("#444444"));
            }
        } else {
            holder.mCardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.color_white));
            holder.mTimeTextView.setTextColor(Color.parseColor("#444444"));
        }

        // Applied last, so a concurrent appointment at the same time overrides the coloring above
        // and removes the icon. In my-meetings mode this overlay is skipped.
        if (!mIsMyMeetingsMode) {
            if (mMyConcurrentAppointments != null && mMyConcurrentAppointments.get(timeString) != null) {
                holder.mTimeTextView.setTextColor(Color.parseColor("#ffffff"));
                holder.mCardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.matchMakingMyAppointment));
                holder.mTimeTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The divider flag is checked before the program item, and a slot with neither is a plain
        // TIMESLOT.
        if (mTimeSlots.get(position).isDivider) {
            return DIVIDER;
        } else {
            if(mTimeSlots.get(position).expoProgramItem != null) {
                return EXPO_PROGRAM_ITEM;
            } else {
                return TIMESLOT;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mTimeSlots.size();
    }

    /**
     * One row. Its title is the visible time text and the sort key, and for plain slots it is also
     * the key into the appointment maps.
     */
    public class TimeSlot {
        public String title;
        public ExpoProgramItem expoProgramItem;
        public boolean isDivider = false;

        public TimeSlot(String title) {
            this.title = title;
        }

        public TimeSlot(String title, ExpoProgramItem expoProgramItem) {
            this.expoProgramItem = expoProgramItem;
            this.title = title;
        }

        public TimeSlot(String title, boolean isDivider) {
            this.title = title;
            this.isDivider = isDivider;
        }
    }
}
