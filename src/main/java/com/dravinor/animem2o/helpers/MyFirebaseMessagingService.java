package com.dravinor.animem2o.helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dravinor.animem2o.R;
import com.dravinor.animem2o.activity.Episode;
import com.dravinor.animem2o.activity.Information;
import com.dravinor.animem2o.activity.Launcher;
import com.dravinor.animem2o.activity.News;
import com.dravinor.animem2o.activity.Version_Error;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = "MyFirebaseMsgService";
    public static final String TOPIC_GLOBAL = "global";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Without a notification payload the fields come from the data payload;
        // otherwise the notification's body and title are shown and the launcher is opened.
        if (remoteMessage.getNotification() == null) {
            // Data keys are case-sensitive; a key missing from the data map gives null for that
            // value.
            sendNotification(remoteMessage.getData().get("Body"), remoteMessage.getData().get("Title"), remoteMessage.getData().get("Type"), remoteMessage.getData().get("Custom"));
        } else {
            // "Normal" matches no case in sendNotification, so these messages open the launcher.
            sendNotification(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle(),"Normal", "normal");
        }
    }

    /**
     * Subscribes to the global topic whenever a new token is issued.
     */
    @Override
    public void onNewToken(String token) {
        // Subscribing to a topic already joined adds nothing, so running this on every new token
        // does not add duplicate subscriptions.
        FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_GLOBAL);
    }

    /**
     *
     * @param body FCM message body received.
     * @param title FCM message title received.
     * @param type FCM message type received.
     * @param custom extra value of the FCM message: a URL, a package name or an ID, depending on the type.
     */
    private void sendNotification(String body, String title, String type , String custom) {
        Intent intent = null ;
        // The type picks the screen to open; any type not listed, or none, falls back to the launcher.
        switch (String.valueOf(type)) {
            case "Url":
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(custom));
                break;
            case "Application":
                // The market scheme opens the Play Store app directly; without it the store page
                // opens in a browser.
                if (Version_Error.isPlayStoreInstalled(getApplicationContext()))
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + custom));
                else
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + custom));
                break;
            case "Episode" :
                intent = new Intent(getApplicationContext(), Episode.class);
                // The target screens read the value under the "ID" extra as a String.
                intent.putExtra("ID",custom);
                break;
            case "Information" :
                intent = new Intent(getApplicationContext(), Information.class);
                intent.putExtra("ID",custom);
                break;
            case "News" :
                intent = new Intent(getApplicationContext(), News.class);
                intent.putExtra("ID",custom);
                break;
            default:
                intent = new Intent(getApplicationContext(), Launcher.class);
                // If the launcher is already in the task, the activities above it are closed
                // instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
        }

        // FLAG_ONE_SHOT lets this PendingIntent fire only once; FLAG_IMMUTABLE is required from Android 12 on.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(getApplicationContext(), channelId)
                        .setSmallIcon(R.mipmap.ic_luncher_animem2o)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This name is what users see for the channel in system notification settings.
            String channelName = "جديد الحلقات الموسمية و الأنميات لتطبيق AnimeM2O";
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            if (notificationManager != null) {
                // This runs for every message; creating a channel whose ID already exists keeps
                // the user's settings for it.
                notificationManager.createNotificationChannel(channel);
            }
        }

        if (notificationManager != null) {
            // The fixed ID 0 means each new notification replaces the one already shown.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }
    }

}
