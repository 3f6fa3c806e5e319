/*
 * Runs when an alarm fires: builds a notification from the extras that UGPushAlarmManager set and
 * posts it under the same id. A later alarm with that id therefore replaces the shown
 * notification. On Android 8 and later the channel is created first, since notifications can only
 * be posted to an existing channel.
 */
package com.zentenix.sdk.service.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.zentenix.sdk.common.log.Log;
import com.zentenix.sdk.common.utils.ResourceUtils;

/**
 * Posts the notification of an alarm set by UGPushAlarmManager; tapping it opens activityName.
 */
public class UGPushAlarmReceiver extends BroadcastReceiver {

    /**
     * One fixed channel for all these notifications. Creating it again on each alarm is allowed.
     */
    private static final String CHANNEL_ID = "ug_push";

    @Override
    public void onReceive(Context context, Intent intent) {
        // 0 when the extra is missing.
        int id = intent.getIntExtra("id", 0);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    ResourceUtils.getString(context, "R.string.ug_push_channel_name"), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Falls back to a system icon when the app has none, because a notification needs a small
        // icon.
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("text"))
                .setTicker(intent.getStringExtra("ticker"))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        Intent open = openIntent(context, intent.getStringExtra("activityName"));
        // Without an intent to open, the notification is posted with no tap action.
        if (open != null) {
            // Using the id as request code keeps each notification's tap intent separate.
            builder.setContentIntent(PendingIntent.getActivity(context, id, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        nm.notify(id, builder.build());
        Log.d("UGSDK", "notification " + id + " posted");
    }

    /**
     * activityName is Activity.getLocalClassName(): relative to the package when the class is in
     * it, else the full name. Without a name the app's launcher activity opens.
     */
    private Intent openIntent(Context context, String activityName) {
        String pkg = context.getPackageName();
        if (TextUtils.isEmpty(activityName)) {
            // This can be null when the app has no launcher activity, which leaves the
            // notification without a tap action.
            return context.getPackageManager().getLaunchIntentForPackage(pkg);
        }
        // Example: package "com.game" and name "ui.Main" give "com.game.ui.Main". For
        // "org.other.Main" the prefixed class is not found, so the name is used as given.
        String className = pkg + "." + activityName;
        try {
            // Loads without initialising, only to test that the class exists.
            Class.forName(className, false, context.getClassLoader());
        } catch (ClassNotFoundException e) {
            className = activityName;
        }
        // CLEAR_TOP removes the activities above an existing instance of the target in its task
        // instead of stacking a new copy.
        return new Intent().setClassName(pkg, className)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
