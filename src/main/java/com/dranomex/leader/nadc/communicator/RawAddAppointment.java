/*
 * Appointment-creation answer whose MMID is preset to -1 before the reply is read.
 */
package com.dranomex.leader.nadc.communicator;

public class RawAddAppointment extends RawApiAnswer {
    public long MMID = -1;
}
