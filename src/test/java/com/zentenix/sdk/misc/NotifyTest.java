/*
 * Follows local notifications through SDKManager. addNotify schedules one alarm per id and starts
 * the permission screen; removeNotify cancels by id; a fired alarm posts the notification;
 * onResume clears what is shown. Robolectric's shadow AlarmManager and NotificationManager let the
 * test list alarms, fire one by hand and read the posted notification.
 */
package com.zentenix.sdk.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.zentenix.sdk.SdkTestBase;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.sdk.ui.activities.UGPermissionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Job 28: local notifications from addNotify to the shown notification, removeNotify and onResume. */
public class NotifyTest extends SdkTestBase {

    @Test
    public void notificationIsScheduledPostedAndCleared() {
        SDKManager sdk = SDKManager.getInstance();
        // The time is taken before scheduling so that the trigger can be checked within a
        // one-second tolerance.
        long before = System.currentTimeMillis();
        // A delay of 60 becomes a trigger 60000 ms later, so the delay is in seconds. The 7 is the
        // id that getNotification reads below.
        sdk.addNotify(game, "Energy full", "Come back and play", 60, 7, 0);
        sdk.addNotify(game, "Daily gift", "Claim it", 120, 8, 3600000);
        assertEquals(UGPermissionActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());
        // peekNextScheduledAlarm returns the earliest alarm, the 60-second one, since the other is
        // due after 120 seconds.
        ShadowAlarmManager.ScheduledAlarm once = alarms.peekNextScheduledAlarm();
        assertEquals(before + 60000, once.getTriggerAtMs(), 1000);
        // An interval of 0 means a one-shot alarm.
        assertEquals(0, once.getIntervalMs());
        sdk.removeNotify(game, 8);
        // Removing id 8 leaves only the alarm for id 7.
        assertEquals(1, alarms.getScheduledAlarms().size());

        alarms.fireAlarm(once);
        // The main looper is idled so the alarm's receiver runs and posts the notification.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowNotificationManager shown = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification notification = shown.getNotification(7);
        assertEquals("Energy full", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back and play", notification.extras.getString(Notification.EXTRA_TEXT));
        // A fired one-shot alarm is not rescheduled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        sdk.onResume(game);
        // onResume cancels every shown notification.
        assertEquals(0, shown.size());
    }
}
