/*
 * Turns a scheduled broadcast into a single program notification. It reads the ids, title, text
 * and time from the intent's extras and strips HTML markup from the title and text. It then
 * derives one notification id from the program id and uses that id for the channel name, the tap
 * intent's request code and the posted notification, so a repeat broadcast for the same program
 * replaces its earlier notification instead of adding another. Tapping the notification opens
 * MainActivity with both ids.
 */
package com.dranomex.leader.nadc.broadcastReceivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.Html;

import com.dranomex.leader.nadc.MainActivity;
import com.dranomex.leader.nadc.R;

public class DailyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing ids fall back to -1, so a missing program id gives notification id 7579.
        long exposition_id = intent.getLongExtra("expositionId", -1L);
        long expo_program_id = intent.getLongExtra("expoProgramId", -1L);
        String ExpositionContentTitle = intent.getStringExtra("notificationTitle");
        String ExpositionContentText = intent.getStringExtra("notificationDesc");
        // Only the display text is converted; if a conversion throws, any value not yet converted
        // is shown as it arrived.
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                ExpositionContentTitle = Html.fromHtml(ExpositionContentTitle, Html.FROM_HTML_MODE_LEGACY).toString();
                ExpositionContentText = Html.fromHtml(ExpositionContentText, Html.FROM_HTML_MODE_LEGACY).toString();
            } else {
                ExpositionContentTitle = Html.fromHtml(ExpositionContentTitle).toString();
                ExpositionContentText = Html.fromHtml(ExpositionContentText).toString();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        long ExpositionContentWhen = intent.getLongExtra("notificationWhen", 0L);
        // Offsets the program id, e.g. program 12 gives 7592 and channel "notification_7592";
        // intValue keeps only the low 32 bits of larger ids.
        int notificationID = 7580 + Long.valueOf(expo_program_id).intValue();
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Android O and later require a channel, so one high-importance channel is created per
        // notification id and the builder is bound to it; older versions rely on the builder's own
        // settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String ChannelId = "notification_" + notificationID;
            NotificationChannel mChannel = new NotificationChannel(ChannelId, context.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);

            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            // Pattern in milliseconds: no delay, vibrate 1000, pause 500, vibrate 1000.
            mChannel.setVibrationPattern(new long[]{0,1000,500,1000});

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            mChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);

            nManager.createNotificationChannel(mChannel);

            builder = new Notification.Builder(context, ChannelId);
        } else {
            builder = new Notification.Builder(context);
        }

        Intent activityIntent = new Intent(context, MainActivity.class);
        // The activity receives the ids under underscore keys, not the camel-case keys this
        // receiver reads.
        activityIntent.putExtra("exposition_id", exposition_id);
        activityIntent.putExtra("expo_program_id", expo_program_id);
        PendingIntent contentIntent;
        // FLAG_IMMUTABLE is only passed where the platform defines it. The request code is the
        // notification id, so each program's notification opens its own program.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentIntent = PendingIntent.getActivity(context, notificationID, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = PendingIntent.getActivity(context, notificationID, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        builder.setAutoCancel(true);
        builder.setContentTitle(ExpositionContentTitle);
        builder.setContentText(ExpositionContentText);
        // A missing "notificationWhen" extra yields 0, the start of the epoch, as the shown time.
        builder.setWhen(ExpositionContentWhen);
        builder.setSmallIcon(R.drawable.ic_stat_logo_symbol);
        builder.setContentIntent(contentIntent);
        // Below Android O this sound plays; from O on, the channel's sound is used.
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setShowWhen(true);
        nManager.notify(notificationID, builder.build());
    }
}
