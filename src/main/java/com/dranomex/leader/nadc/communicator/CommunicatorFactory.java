/*
 * Each call creates a new BackendCommunicatorApi, the one implementation this factory returns.
 */
package com.dranomex.leader.nadc.communicator;

public class CommunicatorFactory {
    public static BackendCommunicator createBackendCommunicator() {
        return new BackendCommunicatorApi();
    }
}
