/*
 * Two calls, load and save, that move the shared UserProfile between memory and storage.
 */
package com.dranomex.leader.nadc.userProfile;

/**
 * Loads the signed-in user's profile into UserProfile.getInstance() and saves it from there.
 */
public interface UserProfileManagerInterface {

    void load();

    void save();
}
