/*
 * Answer with meet_ext_id preset to -1 and file empty; the avatar upload reuses it.
 */
package com.dranomex.leader.nadc.communicator;

public class RawAddMeetExt extends RawApiAnswer {
    public int meet_ext_id = -1;
    public String file = "";
}
