/*
 * Login answer adding SID and EMAIL; it is visible only inside this package.
 */
package com.dranomex.leader.nadc.communicator;

class RawAuth extends RawApiAnswer{
    public String SID;
    public String EMAIL;
}
