/*
 * Builds the matchmaking adapter directly from two parsed work-time answers, with no server and no
 * screen, and checks which slot titles it offers for a day. The exposition's start and finish
 * bound the days, and the two work-time maps from RawAppointments.toWorkTimeHashMap are combined
 * so only slots inside both remain. setSelectedDate then recomputes the slots for another day on
 * the same adapter.
 */
package com.dranomex.leader.nadc.fragments;

import com.dranomex.leader.nadc.communicator.RawAppointments;
import com.dranomex.leader.nadc.providers.Exposition;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/**
 * The free meeting slots of a day: every 30 minutes of the exposition's opening hours that starts
 * inside both work times, as the server sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchMakingSlotsTest {

    /**
     * Picks the pattern by length: text longer than ten characters, the length of yyyy-MM-dd, also
     * carries hours and minutes.
     */
    private static Date date(String text) throws Exception {
        return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd", Locale.US).parse(text);
    }

    /**
     * Wraps the given WORKTIME entries in an otherwise empty OK answer and parses it with Gson the
     * way a server reply would be. Gson's lenient reading accepts the single quotes and unquoted
     * names.
     */
    private static RawAppointments answer(String workTimes) {
        return new Gson().fromJson("{RES:'OK', RECORDCOUNT:0, RECORDITEMS:[], WORKTIME:[" + workTimes + "]}", RawAppointments.class);
    }

    private static List<String> titles(MatchMakingListItemAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (MatchMakingListItemAdapter.TimeSlot timeSlot : adapter.getTimeSlots()) {
            titles.add(timeSlot.title);
        }
        return titles;
    }

    @Test
    public void slotsStartInsideBothWorkTimesOfTheDay() throws Exception {
        Exposition exposition = new Exposition("RU");
        exposition.setDateStart(date("2030-05-14 09:00").getTime());
        exposition.setDateFinish(date("2030-05-16 18:00").getTime());
        // The staff member's day off comes without hours and is left out
        RawAppointments staff = answer("{date:'2030-05-14', timestart:'', timeend:''}, {date:'2030-05-15', timestart:'10:00', timeend:'12:00'}, {date:'2030-05-16', timestart:'09:00', timeend:'18:00'}");
        RawAppointments mine = answer("{date:'2030-05-15', timestart:'11:00', timeend:'13:00'}");

        // The user's map is passed before the staff map, and the middle day is shown. Hours
        // overlap from 11:00 to 12:00, giving the slots 11:00 and 11:30; a slot at 12:00 would
        // start outside the staff member's hours.
        MatchMakingListItemAdapter adapter = new MatchMakingListItemAdapter(RuntimeEnvironment.getApplication(), date("2030-05-15"),
                exposition, mine.toWorkTimeHashMap(), staff.toWorkTimeHashMap(), new ArrayList<>(), null, null, 1, false, false, null);
        assertEquals(Arrays.asList("11:00", "11:30"), titles(adapter));

        // The staff member works that day, the user does not: nothing can be booked
        adapter.setSelectedDate(date("2030-05-16"), null, null);
        // On the last day only the staff member has hours, so the overlap is empty and no slot is
        // offered.
        assertEquals(0, adapter.getItemCount());
    }
}
