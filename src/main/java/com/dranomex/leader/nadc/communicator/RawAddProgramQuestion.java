/*
 * Program-question answer whose ID is preset to -1 before the reply is read.
 */
package com.dranomex.leader.nadc.communicator;

public class RawAddProgramQuestion extends RawApiAnswer {
    public long ID = -1;
}
