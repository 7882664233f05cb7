/*
 * Builds raw appointment records by hand, turns them into the per-day map the calendar uses, and
 * checks which slots remain and which state each one reports. The records differ only in start
 * time and in their pair of statuses. User 10 and staff member 20 are the same throughout, which
 * is what the creator and reader checks rely on.
 */
package com.dranomex.leader.nadc.providers;

import com.dranomex.leader.nadc.communicator.RawAppointments;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The appointment states the matchmaking calendar colours its slots by.
 */
public class AppointmentTest {

    /**
     * One record on a fixed day with user 10 and staff 20; only the start time and the user and
     * staff statuses vary.
     */
    private static RawAppointments.AppointmentRecordItem item(String sTime, int statusUser, int statusStaff) {
        RawAppointments.AppointmentRecordItem item = new RawAppointments.AppointmentRecordItem();
        item.appointmentDate = "2024-05-14";
        item.sTime = sTime;
        item.user = 10;
        item.staff = 20;
        item.status_user = statusUser;
        item.status_staff = statusStaff;
        return item;
    }

    @Test
    public void appointmentsAreKeyedByDayAndTimeWithTheirState() throws Exception {
        // No JSON is parsed here: the record list is filled in directly.
        RawAppointments raw = new RawAppointments();
        raw.RECORDITEMS = new ArrayList<>();
        raw.RECORDITEMS.add(item("10:00:00", Appointment.STATUS_CONFIRMED, Appointment.STATUS_NEW));
        raw.RECORDITEMS.add(item("10:30:00", Appointment.STATUS_CONFIRMED, Appointment.STATUS_CONFIRMED));
        raw.RECORDITEMS.add(item("11:00:00", Appointment.STATUS_CONFIRMED, Appointment.STATUS_COMPLETED));
        raw.RECORDITEMS.add(item("11:30:00", Appointment.STATUS_CONFIRMED, Appointment.STATUS_CANCELED));
        raw.RECORDITEMS.add(item("12:00:00", Appointment.STATUS_CANCELED, Appointment.STATUS_CONFIRMED));

        Date day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2024-05-14");
        // The outer map is keyed by the day parsed to a Date and the inner one by start time
        // without seconds, so 10:00:00 becomes 10:00.
        HashMap<String, Appointment> slots = raw.toAppointmentsHashMap().get(day);
        // Five records give three slots, because a cancellation by either side, at 11:30 or 12:00,
        // drops that slot.
        assertEquals(3, slots.size());
        assertNull(slots.get("11:30"));
        assertNull(slots.get("12:00"));

        Appointment asked = slots.get("10:00");
        // With the user confirmed and the staff member still new, the appointment reads as new and
        // not confirmed.
        assertTrue(asked.isNew());
        assertFalse(asked.isConfirmed());
        // Creator checks match user 10; reader checks match staff 20, and an unrelated id such as
        // 30 is not a reader.
        assertTrue(asked.isCreatedByUser(10));
        assertFalse(asked.isCreatedByUser(20));
        assertTrue(asked.isReadableByUser(20));
        assertFalse(asked.isReadableByUser(30));

        Appointment confirmed = slots.get("10:30");
        // Both sides confirmed gives confirmed, and neither new nor completed.
        assertTrue(confirmed.isConfirmed());
        assertFalse(confirmed.isNew());
        assertFalse(confirmed.isCompleted());

        // A completed staff status makes the slot completed rather than new.
        assertTrue(slots.get("11:00").isCompleted());
        assertFalse(slots.get("11:00").isNew());
    }
}
