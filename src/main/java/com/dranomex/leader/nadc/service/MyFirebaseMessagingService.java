/*
 * Handles Firebase Cloud Messaging callbacks. onNewToken saves the new push token through
 * AuxManager and starts ServiceDranomexApi with ONLY_UPLOAD_NEW_DATA. onMessageReceived reads only
 * the data payload (click_action, url, expo_id, id, title, body) and posts a system notification
 * whose tap target depends on click_action: MainActivity with ids in its extras, a view of url for
 * OPEN_URL, or StartActivity when no action is given. Any exception in either callback is printed
 * and swallowed, so a message that fails partway shows no notification.
 */
package com.dranomex.leader.nadc.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dranomex.leader.nadc.MainActivity;
import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.StartActivity;
import com.dranomex.leader.nadc.utils.AuxManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);

        try {
            AuxManager.getInstance(getApplicationContext()).saveLocalPushToken(s);
            Intent intent = new Intent(this, ServiceDranomexApi.class);
            // ServiceDranomexApi hands this command to its SyncDataProcessor.
            intent.putExtra(ServiceDranomexApi.COMMAND_NAME, ServiceDranomexApi.ONLY_UPLOAD_NEW_DATA);
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        try {
            Map<String, String> data = remoteMessage.getData();

            // The id is derived from the message's hash, so separate messages normally get
            // separate ids and do not replace each other's notifications. The same id serves as
            // the pending-intent request code below.
            int notificationID = 7580 + remoteMessage.hashCode();

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;

            // On Android 8.0 and later a notification needs a channel, and the Builder constructor
            // that takes a channel id exists only from that level. IMPORTANCE_HIGH lets the
            // notification show as a heads-up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // All pushes share one channel; creating it again only updates its name.
                String NOTIFICATION_CHANNEL_ID = "notification_push";
                CharSequence channelName = getResources().getString(R.string.app_name);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{500});
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build();
                Uri queue = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                notificationChannel.setSound(queue, audioAttributes);
                manager.createNotificationChannel(notificationChannel);
                builder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
            } else {
                builder = new Notification.Builder(this);
            }

            // Every field comes from the data map; the message's notification payload is not read.
            String click_action = remoteMessage.getData().get("click_action");
            String click_action_url = remoteMessage.getData().get("url");

            String expo_id = remoteMessage.getData().get("expo_id");
            String object_id = remoteMessage.getData().get("id");

            if (!TextUtils.isEmpty(click_action)) {
                // This comparison is case-sensitive, while the branches below ignore case.
                // OPEN_URL sets a tap action only when url is present; otherwise the notification
                // opens nothing when tapped.
                if (!click_action.equals("OPEN_URL")) {
                    Intent resultIntent = new Intent(this, MainActivity.class);
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    // expo_id must be present and numeric for any action other than OPEN_URL; if
                    // it is not, Long.valueOf throws and the outer catch drops the notification.
                    resultIntent.putExtra("exposition_id", Long.valueOf(expo_id));
                    // The object id goes under a different extra for each action. For any other
                    // action, or when id is empty, only exposition_id and click_action are passed.
                    if (!TextUtils.isEmpty(object_id)) {
                        if (click_action.equalsIgnoreCase("OPEN_EXPO_PROGRAM")) {
                            resultIntent.putExtra("expo_program_id", Long.valueOf(object_id));
                        } else if (click_action.equalsIgnoreCase("OPEN_NEWS")) {
                            resultIntent.putExtra("news_id", Long.valueOf(object_id));
                        } else if (click_action.equalsIgnoreCase("OPEN_LAYOUT") || click_action.equalsIgnoreCase("OPEN_DRIVING_DIRECTIONS")) {
                            resultIntent.putExtra("mob_app_image", Long.valueOf(object_id));
                        }
                    }
                    resultIntent.putExtra("click_action", click_action);

                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                    // The stack is built from the parent activities declared for StartActivity and
                    // MainActivity, with MainActivity on top.
                    stackBuilder.addParentStack(StartActivity.class);
                    stackBuilder.addNextIntentWithParentStack(resultIntent);
                    PendingIntent resultPendingIntent;
                    // FLAG_IMMUTABLE exists only from API 23, hence the version check.
                    // FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent that
                    // matches.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The request code is the notification id, so a newer notification keeps
                        // the extras of older pending intents from this stack.
                        resultPendingIntent = stackBuilder.getPendingIntent(notificationID, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        resultPendingIntent = stackBuilder.getPendingIntent(notificationID, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    builder.setContentIntent(resultPendingIntent);
                } else if (!TextUtils.isEmpty(click_action_url)) {
                    Intent openUrlIntent = new Intent(android.content.Intent.ACTION_VIEW);
                    openUrlIntent.setData(Uri.parse(click_action_url));
                    PendingIntent pendingIntent;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // All URL notifications share request code 0, but the intent data takes
                        // part in matching, so a different url still yields a distinct pending
                        // intent.
                        pendingIntent = PendingIntent.getActivity(this, 0, openUrlIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        pendingIntent = PendingIntent.getActivity(this, 0, openUrlIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    builder.setContentIntent(pendingIntent);
                }
            } else {
                // With no click_action, a tap opens StartActivity, and every such notification
                // shares request code 0.
                Intent resultIntent = new Intent(this, StartActivity.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                stackBuilder.addParentStack(StartActivity.class);
                stackBuilder.addNextIntentWithParentStack(resultIntent);
                PendingIntent resultPendingIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                builder.setContentIntent(resultPendingIntent);
            }

            // Tapping the notification also dismisses it.
            builder.setAutoCancel(true);
            builder.setContentTitle(remoteMessage.getData().get("title"));
            try {
                // The body may contain HTML, so it is rendered to plain text; if that conversion
                // throws, the raw body string is used instead.
                builder.setContentText(Html.fromHtml(remoteMessage.getData().get("body")).toString());
            } catch (Exception e) {
                builder.setContentText(remoteMessage.getData().get("body"));
                e.printStackTrace();
            }
            builder.setSmallIcon(R.drawable.ic_stat_logo_symbol);
            // On Android 8.0 and later the channel's sound applies instead; this call matters only
            // on older versions.
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)); // This sets default ringtone
            builder.setShowWhen(true);

            manager.notify(notificationID, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
