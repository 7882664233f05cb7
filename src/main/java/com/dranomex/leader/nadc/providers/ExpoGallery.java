/*
 * Carries an exposition gallery item: the inherited Gallery fields plus the owning exposition id
 * (expo_id column) and a group name, filled and stored by ExpoGalleryProvider.
 */
package com.dranomex.leader.nadc.providers;

/**
 * Gallery entry of an exposition, with the name of the group it is shown under.
 */
public class ExpoGallery extends Gallery {

    private long mExpoId;
    private String mGroupName;

    public long getExpoId() {
        return mExpoId;
    }

    public void setExpoId(long expoId) {
        mExpoId = expoId;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public void setGroupName(String groupName) {
        mGroupName = groupName;
    }
}
