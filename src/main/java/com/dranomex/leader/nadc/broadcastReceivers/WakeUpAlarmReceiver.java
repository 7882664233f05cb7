/*
 * After the device boots, drops all queued WorkManager work and then sets up alarms again for
 * every program item the user has marked as a favorite, reading them from the user's database in
 * the desired language. Broadcasts with any other action are ignored.
 */
package com.dranomex.leader.nadc.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.WorkManager;

import com.dranomex.leader.nadc.fragments.ExpoProgramFragment;
import com.dranomex.leader.nadc.providers.ExpoProgramItem;
import com.dranomex.leader.nadc.providers.ExpoProgramItemProvider;
import com.dranomex.leader.nadc.userProfile.UserProfile;
import com.dranomex.leader.nadc.userProfile.UserProfileManager;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;

import java.util.Map;

public class WakeUpAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .setRequiredNetworkType(NetworkType.NOT_ROAMING)
                    .build();
            // Runs before the favorites are read, so work queued earlier is gone before the alarms
            // are set up again.
            WorkManager.getInstance(context).cancelAllWork();

            // Re-register alarms for favorite program items after reboot
            try {
                String languageCode = AuxManager.getInstance(context).getDesiredLanguage();

                // The profile is loaded first, and its user guid then selects the database the
                // favorites come from.
                UserProfileManager upm = new UserProfileManager(context);
                upm.load();
                DatabaseManager dbm = DatabaseManager.getInstance(context, UserProfile.getInstance().getUserGuid());
                ExpoProgramItemProvider epip = new ExpoProgramItemProvider(dbm.getDb(), languageCode);
                // Keyed by id; an empty map sets up no alarms.
                Map<Long, ExpoProgramItem> selectFavoriteResult = epip.selectFavorite();
                for(ExpoProgramItem expoProgramItem : selectFavoriteResult.values()) {
                    ExpoProgramFragment.setupAlarms(context, epip, expoProgramItem, true, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
