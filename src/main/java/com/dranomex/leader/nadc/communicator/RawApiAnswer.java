/*
 * Base class of each Raw answer type shown; its four strings start empty, not null.
 */
package com.dranomex.leader.nadc.communicator;

public class RawApiAnswer {
    public String RES = "";
    public String MESSAGE = "";

    public String ERR_CODE = "";

    public String TIME = "";
}
