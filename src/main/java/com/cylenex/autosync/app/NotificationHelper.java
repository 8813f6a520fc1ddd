/*
 * Builds and posts the app's Android notifications, each time getting its context from
 * AppContext.get(). createNotificationChannels registers the five channel ids ("default",
 * "synced_changes", "sync_error", "monitor", "sync") that the builders pass to
 * NotificationCompat.Builder, so on Android 8 and later it has to run before anything is posted or
 * the notifications have no channel to appear in. The ongoing monitor and sync notifications are
 * only built and returned for a caller to show. postNotification, notifySyncedChanges and
 * notifySyncError post directly, under either a fixed id or one the caller gives. Where a builder
 * branches on version, below Android 7 the app name is the title and the message is the text, and
 * from Android 7 on the message becomes the title.
 */
package com.cylenex.autosync.app;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.cylenex.autosync.R;
import com.cylenex.autosync.sync.SyncSettings;
import com.cylenex.autosync.util.AppContext;

public class NotificationHelper {
    /**
     * Because these ids are fixed, notifySyncedChanges and notifySyncError replace their own
     * earlier notification instead of adding another, and cancelSyncNotifications can remove both.
     */
    public static final int SYNCED_CHANGES_NOTIFICATION_ID = 202;
    public static final int SYNC_ERRORS_NOTIFICATION_ID = 203;

    /**
     * Takes the same id that was passed to notify, for example one of the constants above or an id
     * the caller gave to postNotification.
     */
    public static void cancelNotification(int id) {
        Context context = AppContext.get();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    /**
     * Reads the app-wide notification switch, not the state of any single channel.
     */
    public static boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(AppContext.get()).areNotificationsEnabled();
    }

    /**
     * Clears only the two sync result notifications and leaves the ongoing monitor and sync
     * notifications alone, since those have no id in this class.
     */
    static void cancelSyncNotifications() {
        Context context = AppContext.get();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(SYNCED_CHANGES_NOTIFICATION_ID);
        notificationManager.cancel(SYNC_ERRORS_NOTIFICATION_ID);
    }

    /**
     * Returns the notification without posting it. Tapping it opens MainActivity in a fresh task,
     * because NEW_TASK together with CLEAR_TASK drops any activities already in that task.
     * FLAG_IMMUTABLE stops whoever fires the PendingIntent from changing its intent.
     */
    public static Notification buildMonitorNotification() {
        Context context = AppContext.get();
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK),
                PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(context, "monitor")
                .setContentTitle(context.getString(R.string.notification_file_monitoring_is_on))
                .setSmallIcon(R.drawable.notification_icon)
                .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                .setOngoing(true)
                .setPriority(-2)
                .setContentIntent(pendingIntent)
                .build();
    }

    @TargetApi(Build.VERSION_CODES.O)
    static void createNotificationChannels() {
        // @TargetApi only silences lint, so this runtime check is what keeps the
        // NotificationChannel calls off versions below 26, where that class does not exist.
        if (Build.VERSION.SDK_INT < 26) return;
        Context ctx = AppContext.get();
        NotificationManager notificationManager =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not reset the user's settings for it, so
        // this method can be called repeatedly.
        NotificationChannel channel = new NotificationChannel(
                "default",
                ctx.getString(R.string.channel_default),
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);

        channel = new NotificationChannel(
                "synced_changes",
                ctx.getString(R.string.channel_synched_changes),
                NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(channel);

        channel = new NotificationChannel(
                "sync_error",
                ctx.getString(R.string.channel_sync_error),
                NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(channel);

        // The monitor and sync channels get the lowest importance, to match the quiet ongoing
        // notifications that are built on them.
        channel = new NotificationChannel(
                "monitor",
                ctx.getString(R.string.channel_monitor),
                NotificationManager.IMPORTANCE_MIN);
        notificationManager.createNotificationChannel(channel);

        channel = new NotificationChannel(
                "sync",
                ctx.getString(R.string.channel_synching),
                NotificationManager.IMPORTANCE_MIN);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Returns null when SyncSettings says progress should not be shown, so the caller has to
     * handle null before showing it. Otherwise it builds an ongoing notification on the "sync"
     * channel with the sync icon, which opens MainActivity the same way the monitor notification
     * does.
     */
    static Notification buildSyncNotification() {
        if (!SyncSettings.getInstance().shouldNotifyProgress()) {
            return null;
        }

        Context context = AppContext.get();
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "sync")
                        .setSmallIcon(R.drawable.notification_icon_sync)
                        .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                        .setOngoing(true)
                        .setContentIntent(pendingIntent);

        // From Android 7 on, the system already shows the app name in the notification header, so
        // only the status line is set as the title.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            builder.setContentTitle(context.getString(R.string.app_name))
                    .setContentText(context.getString(R.string.service_sync_is_running));
        } else {
            builder.setContentTitle(context.getString(R.string.service_sync_is_running));
        }
        return builder.build();
    }

    /**
     * Shared by notifySyncedChanges and notifySyncError. It builds a dismissable notification on
     * the given channel that opens MainActivity; auto-cancel removes it once tapped. The message
     * is placed by the same version rule as the sync notification.
     */
    private static Notification buildNotification(String channelId, String message) {
        Context context = AppContext.get();
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent =
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            builder.setContentTitle(context.getString(R.string.app_name))
                    .setContentText(message);
        } else {
            builder.setContentTitle(message);
        }

        return builder.build();
    }

    /**
     * Posts a notification with a title only. Because details is null, no text line is added on
     * Android 7 and later.
     */
    static void postActivityNotification(int id, String message, Class activityClass) {
        postNotification(id, message, null, activityClass);
    }

    /**
     * Posts on the "default" channel under the caller's id, so a second call with the same id
     * replaces the first. Tapping it starts activityClass with a plain intent, without the task
     * flags that the other builders add.
     */
    public static void postNotification(int id, String title, String details, Class activityClass) {
        Context context = AppContext.get();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent contentIntent =
                PendingIntent.getActivity(context, 0, new Intent(context, activityClass), PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "default")
                        .setSmallIcon(R.drawable.notification_icon)
                        .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent);

        // Below Android 7, details is dropped and title appears as the text under the app name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            builder.setContentTitle(context.getString(R.string.app_name))
                    .setContentText(title);
        } else {
            builder.setContentTitle(title);
            if (details != null) {
                builder.setContentText(details);
            }
        }

        notificationManager.notify(id, builder.build());
    }

    /**
     * The message is the same string as the channel's name. Posting under the fixed id keeps a
     * single synced-changes notification however many syncs report changes.
     */
    static void notifySyncedChanges() {
        Context ctx = AppContext.get();
        NotificationManager notificationManager =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = buildNotification("synced_changes",
                ctx.getString(R.string.channel_synched_changes));
        notificationManager.notify(SYNCED_CHANGES_NOTIFICATION_ID, notification);
    }

    /**
     * Works like notifySyncedChanges but uses the "sync_error" channel, so one error notification
     * is shown and later errors replace it.
     */
    static void notifySyncError() {
        Context ctx = AppContext.get();
        NotificationManager notificationManager =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = buildNotification("sync_error",
                ctx.getString(R.string.channel_sync_error));
        notificationManager.notify(SYNC_ERRORS_NOTIFICATION_ID, notification);
    }

}
