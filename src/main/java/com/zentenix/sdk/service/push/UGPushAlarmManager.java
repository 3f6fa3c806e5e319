/*
 * Schedules and cancels local notifications through AlarmManager. A notification's id serves as
 * the PendingIntent request code, so scheduling again with the same id replaces that alarm, and
 * cancelNotify(id) finds it. Parameters arrive as one JSON string.
 */
package com.zentenix.sdk.service.push;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zentenix.sdk.common.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local notifications: an alarm whose broadcast (UGPushAlarmReceiver) posts the notification.
 */
public class UGPushAlarmManager {

    /**
     * json: title, text, ticker, id, activityName, triggerOffset (seconds from now) and, for a
     * repeating one, intervalAtMillis.
     */
    public static void alarmNotify(Context context, String json) {
        try {
            JSONObject jo = new JSONObject(json);
            // The id is required. If it is missing or not an int, JSONException is thrown and
            // nothing is scheduled; the text fields default to "".
            int id = jo.getInt("id");
            Intent intent = new Intent(context, UGPushAlarmReceiver.class)
                    .putExtra("title", jo.optString("title"))
                    .putExtra("text", jo.optString("text"))
                    .putExtra("ticker", jo.optString("ticker"))
                    .putExtra("id", id)
                    .putExtra("activityName", jo.optString("activityName"));
            // Extras do not count when PendingIntents are matched, so the id request code alone
            // tells alarms apart. FLAG_UPDATE_CURRENT puts the new extras into an existing one.
            PendingIntent pi = PendingIntent.getBroadcast(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Example: triggerOffset 90 gives now + 90000 ms. A missing offset is 0, so the alarm
            // fires at once. Multiplying by 1000L keeps large offsets from overflowing int.
            long triggerAt = System.currentTimeMillis() + jo.optInt("triggerOffset") * 1000L;
            // The alarm repeats only for a positive interval. 0 or a missing value gives a
            // one-shot alarm.
            long interval = jo.optLong("intervalAtMillis", 0);
            if (interval > 0) {
                am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, interval, pi);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, triggerAt, pi);
            }
            Log.d("UGSDK", "notification " + id + " scheduled at " + triggerAt + " interval " + interval);
        } catch (JSONException e) {
            Log.e("UGSDK", "alarmNotify bad params", e);
        }
    }

    public static void cancelNotify(Context context, int id) {
        // Built with the same receiver and request code as in alarmNotify, so it matches that
        // PendingIntent. FLAG_NO_CREATE returns null when none exists, and then nothing happens.
        PendingIntent pi = PendingIntent.getBroadcast(context, id, new Intent(context, UGPushAlarmReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pi != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
            // Also cancels the PendingIntent itself, so a later lookup no longer finds it. A
            // notification already shown stays.
            pi.cancel();
        }
    }

    /** Clears the notifications shown. */
    public static void removeNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
