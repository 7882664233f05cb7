package com.dranomex.leader.nadc.broadcastReceivers;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dranomex.leader.nadc.AppHarness;
import com.dranomex.leader.nadc.fragments.ExpoProgramFragment;
import com.dranomex.leader.nadc.providers.ExpoProgramItem;
import com.dranomex.leader.nadc.providers.ExpoProgramItemProvider;
import com.dranomex.leader.nadc.userProfile.UserProfile;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.dranomex.leader.nadc.utils.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager mAlarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));

    /**
     * Job 47: after a reboot the starred item's reminder is set again; when it goes off, it shows
     * the item and opens it on a tap.
     */
    @Test
    public void rebootRearmsTheReminderWhichShowsTheItem() throws IOException {
        AppHarness.start();
        AppHarness.signIn("visitor@company.example", "visitor1");
        AppHarness.stop();

        new WakeUpAlarmReceiver().onReceive(mApp, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ExpoProgramItem item = new ExpoProgramItemProvider(DatabaseManager.getInstance(mApp, UserProfile.getInstance().getUserGuid()).getDb(),
                AuxManager.getInstance(mApp).getDesiredLanguage()).selectByExpoProgramId(1, 301);
        ShadowAlarmManager.ScheduledAlarm alarm = mAlarms.getNextScheduledAlarm();
        assertEquals(item.getDateStart() - 10 * 60 * 1000, alarm.triggerAtTime);

        new DailyReceiver().onReceive(mApp, shadowOf(alarm.operation).getSavedIntent());
        Notification notification = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(item.getNameLocalized(), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(301, shadowOf(notification.contentIntent).getSavedIntent().getLongExtra("expo_program_id", -1));
    }

    /**
     * The reminder goes off ten minutes before the start, an item already over gets none, and
     * un-starring cancels it.
     */
    @Test
    public void reminderTime() {
        ExpoProgramItem item = new ExpoProgramItem("en");
        item.setId(7);
        item.setExpositionId(1);
        item.setName("Talk");
        long start = System.currentTimeMillis() + 3600000;
        item.setDateStart(start);
        item.setDateEnd(start + 3600000);

        ExpoProgramFragment.setupAlarms(mApp, null, item, true, false);
        assertEquals(start - 10 * 60 * 1000, mAlarms.getNextScheduledAlarm().triggerAtTime);
        ExpoProgramFragment.setupAlarms(mApp, null, item, false, false);
        assertNull(mAlarms.getNextScheduledAlarm());

        item.setDateStart(start - 3 * 3600000);
        item.setDateEnd(start - 2 * 3600000);
        ExpoProgramFragment.setupAlarms(mApp, null, item, true, false);
        assertNull(mAlarms.getNextScheduledAlarm());
    }
}
