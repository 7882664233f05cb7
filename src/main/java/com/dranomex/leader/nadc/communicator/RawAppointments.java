/*
 * Holds the appointment and work-time rows of one answer and regroups them into maps keyed by day.
 * toWorkTimeHashMap parses each work-time row through WorkTimeRecordItem and keys it by its start
 * day at midnight. toAppointmentsHashMap converts each row through AppointmentRecordItem, skips
 * cancelled or rejected ones, and nests the rest by start date, then by an HH:mm time string.
 * Parse failures print a stack trace instead of aborting the build.
 */
package com.dranomex.leader.nadc.communicator;

import com.dranomex.leader.nadc.providers.Appointment;
import com.dranomex.leader.nadc.providers.WorkTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class RawAppointments extends RawApiAnswer {
    public int RECORDCOUNT;
    public List<AppointmentRecordItem> RECORDITEMS;

    public List<WorkTimeRecordItem> WORKTIME;

    public HashMap<Date, WorkTime> toWorkTimeHashMap() {
        HashMap<Date, WorkTime> hashMap = new HashMap<>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        Calendar cal = Calendar.getInstance();
        // WORKTIME must be non-null, because the loop reads it directly; an empty list gives an
        // empty map.
        for (WorkTimeRecordItem item : WORKTIME) {
            WorkTime workTime = item.toWorkTime(dateFormat);
            if (workTime == null)
                continue;
            // Zeroing hour, minute and second of the start gives the day key, and milliseconds are
            // already zero because the parse pattern stops at minutes. Example: start 09:30
            // becomes 00:00 of the same day, and the formatter and the Calendar both use the
            // default time zone.
            cal.setTime(workTime.getStart());
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            Date dateKey = cal.getTime();
            // A second row on the same day replaces the earlier one, so each day keeps only its
            // last work time.
            hashMap.put(dateKey, workTime);
        }
        return hashMap;
    }

    /**
     * Rows are grouped first by the exact Date from getAppointmentDateStart, matched through
     * Date.equals. Two rows share a day map only if those Dates are equal to the millisecond.
     * RECORDITEMS must be non-null.
     */
    public HashMap<Date, HashMap<String, Appointment>> toAppointmentsHashMap() {
        HashMap<Date, HashMap<String, Appointment>> hashMap = new HashMap<>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("HH:mm", Locale.US);

        for (AppointmentRecordItem item : RECORDITEMS) {
            Appointment appointment = item.toAppointment();
            if (appointment.isCanceledOrRejected())
                continue;
            Date date = appointment.getAppointmentDateStart();
            HashMap<String, Appointment> appointmentHashMap = null;
            // The day map is created before the time is parsed, so a row whose time fails to parse
            // still leaves its day present.
            if (hashMap.containsKey(date))
                appointmentHashMap = hashMap.get(date);
            else {
                appointmentHashMap = new HashMap<>();
                hashMap.put(date, appointmentHashMap);
            }
            try {
                // sTime is read with seconds and rewritten without them, so 14:30:00 becomes the
                // key 14:30; two rows in the same minute on one day keep only the later one.
                date = dateFormat.parse(appointment.getSTime());
                String timeKey = dateTimeFormat.format(date);
                appointmentHashMap.put(timeKey, appointment);
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return hashMap;
    }

    public static class WorkTimeRecordItem {
        public String date;
        public String timestart;
        public String timeend;

        /**
         * Joins date and time with a space to match the caller's yyyy-MM-dd HH:mm pattern.
         * DateFormat.parse stops where the pattern ends, so a trailing :ss would be ignored rather
         * than rejected. Any failure returns null.
         */
        public WorkTime toWorkTime(SimpleDateFormat dateFormat) {
            try {
                Date start = dateFormat.parse(date + " " + timestart);
                Date end = dateFormat.parse(date + " " + timeend);
                return new WorkTime(start, end);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public static class AppointmentRecordItem {
        public int exposition_id;
        public String comments;
        public long id;
        public String keyring;
        public String appointmentDate;
        public String sTime, eTime;
        public int startingTime, endingTime;
        public int status_staff;
        public String sysmsg;
        public int checked_out;
        public long staff;
        public String created;
        public int place_id;
        public long user;
        public String name;
        public String address;
        public int target;
        public String sysmsg_en;
        public int published;
        public int status_user;

        public Appointment toAppointment() {
            Appointment appointment = new Appointment();
            appointment.setId(id);
            appointment.setUserId(user);
            appointment.setStaffId(staff);
            // A bad appointmentDate is only printed, and the appointment is still built and
            // returned.
            try {
                appointment.setAppointmentDateStart(appointmentDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            appointment.setStartingTime(startingTime);
            appointment.setEndingTime(endingTime);
            appointment.setSTime(sTime);
            appointment.setETime(eTime);
            appointment.setName(name);
            appointment.setKeyring(keyring);
            // Only a value of exactly 1 counts as published.
            appointment.setIsPublished(published == 1);
            appointment.setIsCheckedOut(checked_out == 0); // если 0, значит проверено
            appointment.setStatusStaff(status_staff);
            appointment.setStatusUser(status_user);
            appointment.setExpoId(exposition_id);
            appointment.setTargetId(target);
            appointment.setSysMsg(sysmsg);
            appointment.setSysMsgEn(sysmsg_en);
            appointment.setComments(comments);
            appointment.setAddress(address);
            appointment.setPlaceId(place_id);
            appointment.activate();
            return appointment;
        }
    }
}
