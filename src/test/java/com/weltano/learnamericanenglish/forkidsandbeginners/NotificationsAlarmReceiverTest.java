/*
 * Checks the alarm receiver's daily reminder by calling its onReceive directly with an alarm
 * intent for day 2, then reading back what the shadow NotificationManager holds. Before each test
 * the app's process is listed as cached and POST_NOTIFICATIONS is granted. Each test then sets the
 * local hour by swapping the JVM default time zone, which is put back afterwards. One case checks
 * the channel, texts, icon and tap intent of the posted reminder; the other checks that a night
 * hour, or the stored notificaciones value, leaves nothing posted.
 */
package com.weltano.learnamericanenglish.forkidsandbeginners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reminder that Topics_new's alarms fire: posted by day, not at night, not when switched off. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsAlarmReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void appInBackgroundWithPermission() {
        // A single cached process for the package makes the app count as being in the background
        // when the alarm arrives.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void restoreZone() {
        // localHour changes the JVM-wide default zone, so without this the later tests would run
        // with a shifted clock.
        TimeZone.setDefault(zone);
    }

    /** Puts the local clock at the given hour by choosing the time zone. */
    private static void localHour(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Takes the difference between the wanted hour and the UTC hour and folds it into -12..11.
        // Example: wanting 12 while UTC is at 20 gives floorMod(4, 24) - 12 = -8, so the zone is
        // GMT-08:00 and the local hour is 12.
        int offset = Math.floorMod(hour - utcHour + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    private List<Notification> fire() {
        Intent alarm = new Intent(app, Notifications_AlarmReceiver.class)
                .putExtra("day", 2)
                .putExtra("scheduledTime", System.currentTimeMillis());
        new Notifications_AlarmReceiver().onReceive(app, alarm);
        // The shadow keeps every notification posted during this test, so a second call also
        // returns what the first call posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void daytimeReminderIsPostedAndOpensTheLauncher() {
        localHour(12);
        List<Notification> posted = fire();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("default_channel_id", n.getChannelId());
        assertEquals(app.getString(R.string.app_name_theme), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.learn_menu_grammar), n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.notification_icon, n.getSmallIcon().getResId());
        // The saved intent is the one wrapped in the notification's PendingIntent; its day extra
        // must carry over the alarm's 2.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(CMP_new_consent.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("fromNotification", false));
        assertEquals(2, tap.getIntExtra("day", 0));
    }

    @Test
    public void nothingAtNightOrWhenSwitchedOff() {
        localHour(3);
        assertTrue(fire().isEmpty());

        localHour(12);
        // commit writes at once, so the receiver reads the new notificaciones value. Because fire
        // returns everything posted so far, the empty list covers both calls.
        app.getSharedPreferences("MisPreferencias", 0).edit().putInt("notificaciones", 2).commit();
        assertTrue(fire().isEmpty());
    }
}
