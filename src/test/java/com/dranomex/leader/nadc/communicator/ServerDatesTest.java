/*
 * Checks how server date strings turn into millisecond timestamps and back. The first test parses
 * in the device's default time zone; the second parses programme dates in Moscow time.
 */
package com.dranomex.leader.nadc.communicator;

import com.dranomex.leader.nadc.providers.Broadcast;
import com.dranomex.leader.nadc.system.SystemUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ServerDatesTest {

    @Test
    public void serverDatesBecomeLocalMillisAndFormatBack() {
        RawGetBroadcasts.BroadcastRecordItem item = new RawGetBroadcasts.BroadcastRecordItem();
        item.dt_start = "2024-05-01 10:30:00";
        // An end date that cannot be parsed becomes 0, as the second assertion below shows.
        item.dt_end = "soon";
        Broadcast broadcast = item.toBroadcast();

        // The expected value is built with the default-zone Calendar, so the test holds in any
        // time zone the JVM runs in.
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the milliseconds, which set() alone would leave at the current value.
        calendar.clear();
        calendar.set(2024, Calendar.MAY, 1, 10, 30, 0);
        assertEquals(calendar.getTimeInMillis(), broadcast.getDateStart());
        assertEquals(0, broadcast.getDateEnd());
        // The same pattern goes back to the server (set_meet_status, add_meet_ext).
        assertEquals("2024-05-01 10:30:00",
                SystemUtils.dateLongToString(broadcast.getDateStart(), "yyyy-MM-dd HH:mm:ss"));
    }

    @Test
    public void programmeDatesAreMoscowTime() {
        // 10:30 at UTC+3 is 07:30 UTC. Midnight UTC on that day is 1714521600 s, and adding 27000
        // s gives 1714548600 s, which is the expected value in milliseconds.
        assertEquals(1714548600000L, SystemUtils.StringToDateLongMoscow("2024-05-01 10:30:00"));
    }
}
