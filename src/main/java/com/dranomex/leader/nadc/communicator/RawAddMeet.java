/*
 * Meeting-creation answer whose MEET_ID is preset to -1 before the reply is read.
 */
package com.dranomex.leader.nadc.communicator;

public class RawAddMeet extends RawApiAnswer {
    public long MEET_ID = -1;
}
