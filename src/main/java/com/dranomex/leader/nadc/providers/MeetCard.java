/*
 * Adds three visitor fields to a ManagerMeet. MeetCardProvider assigns them directly through the
 * public fields, and they stay null when no visitor profile matched.
 */
package com.dranomex.leader.nadc.providers;

/**
 * A meet shown as a card: the ManagerMeets row together with the visitor it was held with (the
 * CodeUserProfiles row of its cart guid).
 */
public class MeetCard extends ManagerMeet {

    public String mVisitorFullName;
    public String mVisitorPost;
    public String mVisitorCompany;

    public String getVisitorFullName() {
        return mVisitorFullName;
    }

    public String getVisitorPost() {
        return mVisitorPost;
    }

    public String getVisitorCompany() {
        return mVisitorCompany;
    }
}
