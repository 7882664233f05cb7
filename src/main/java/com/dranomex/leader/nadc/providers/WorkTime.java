/*
 * Stores the start and end Date objects exactly as passed, with no setters; because Date is
 * mutable, a later change to either object changes this WorkTime too.
 */
package com.dranomex.leader.nadc.providers;

import java.util.Date;

/**
 * One day's working hours of a participant, from start (inclusive) to end (exclusive).
 */
public class WorkTime {

    private Date mStart;
    private Date mEnd;

    public WorkTime(Date start, Date end) {
        mStart = start;
        mEnd = end;
    }

    public Date getStart() {
        return mStart;
    }

    public Date getEnd() {
        return mEnd;
    }
}
