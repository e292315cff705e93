/*
 * Exercises IFLocalNotificationManager against Robolectric's alarm, notification, activity and
 * power services. addNotification schedules an alarm whose PendingIntent targets IFAlarmReceiver.
 * The receiver posts a notification only when the process looks backgrounded, and tapping it
 * relaunches the activity, which reports the notification's group. request() registers two
 * callbacks that both write to heard: the first gets the group of a notification launch, the
 * second "auth" plus the permission outcome.
 */
package com.garlavel.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;

import com.garlavel.alert.IFAlertDialog;
import com.garlavel.base.R;
import com.garlavel.config.IFUserDefault;
import com.ixnorel.cooking.diner.home.restaurant.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

/** Alarms, posting in the background, the permission alert, launches via a notification. */
public class IFLocalNotificationManagerTest extends AppTestBase {
    private final List<String> heard = new ArrayList<>();

    private IFLocalNotificationManager init() {
        IFLocalNotificationManager m = IFLocalNotificationManager.getInstance();
        m.init(activity, android.R.drawable.ic_dialog_info, 0);
        return m;
    }

    private void request() {
        IFLocalNotificationManager.getInstance().requestNotificationAuthorization(heard::add, ok -> heard.add("auth " + ok));
    }

    /**
     * The cast is unchecked, so the caller's variable type decides the service type.
     */
    private <T> T service(String name) {
        return (T) activity.getSystemService(name);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((android.app.NotificationManager) service(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Replaces the process list with this app at cached importance, which the receiver treats as
     * being in the background.
     */
    private void background() {
        RunningAppProcessInfo process = new RunningAppProcessInfo(activity.getPackageName(), 1, null);
        process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) service(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
    }

    @Test
    public void alarmPostsInBackgroundAndTapRecordsTheLaunch() throws Exception {
        IFLocalNotificationManager m = init();
        request();
        // The setup time reads "0" until a notification is added.
        assertEquals("0", m.getNotificationSetupTime());
        m.addNotification("n1", "Lunch", "Come back", "daily", 3600, false);
        assertNotEquals("0", m.getNotificationSetupTime());
        ScheduledAlarm alarm = shadowOf((AlarmManager) service(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // A delay of 3600 seconds becomes an alarm 3,600,000 ms ahead of now, allowing 2000 ms for
        // the test's own running time.
        assertEquals(System.currentTimeMillis() + 3_600_000, alarm.triggerAtTime, 2000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(IFAlarmReceiver.class.getName(), fired.getComponent().getClassName());

        // With the process still in the foreground, the receiver posts nothing.
        new IFAlarmReceiver().onReceive(activity, fired);
        assertTrue(notifications().getAllNotifications().isEmpty());
        background();
        new IFAlarmReceiver().onReceive(activity, fired);
        Notification posted = notifications().getAllNotifications().get(0);
        assertEquals("Lunch", posted.extras.getString(Notification.EXTRA_TITLE));

        // Sending the content intent starts the activity. Handing that intent to newIntent lets
        // the manager read the group and record a launch time for daily only.
        posted.contentIntent.send();
        controller.newIntent(shadowOf(activity).getNextStartedActivity());
        assertNotEquals("0", m.getTimeToLaunchViaNotification("daily"));
        assertEquals("0", m.getTimeToLaunchViaNotification("weekly"));
        // The single authorization answer, then the group of the tapped notification.
        assertEquals(List.of("auth true", "daily"), heard);
    }

    @Test
    public void tappingAnOlderNotificationReportsItsOwnGroup() throws Exception {
        IFLocalNotificationManager m = init();
        request();
        // Two notifications in different groups and with different delays; every scheduled alarm
        // is then fired by hand while backgrounded.
        m.addNotification("n1", "Lunch", "Come back", "lunch", 60, false);
        m.addNotification("n2", "Gifts", "Open them", "gifts", 120, false);
        background();
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) service(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            new IFAlarmReceiver().onReceive(activity, shadowOf(alarm.operation).getSavedIntent());
        }
        // The notification under id 1000 is the Lunch one, and tapping it reports lunch although a
        // gifts notification is also posted.
        Notification lunch = notifications().getNotification(1000);
        assertEquals("Lunch", lunch.extras.getString(Notification.EXTRA_TITLE));
        lunch.contentIntent.send();
        controller.newIntent(shadowOf(activity).getNextStartedActivity());
        assertEquals(List.of("auth true", "lunch"), heard);
        assertNotEquals("0", m.getTimeToLaunchViaNotification("lunch"));
    }

    @Test
    public void removeAllCancelsAlarmsAndBatteryRequestOnlyWhenNeeded() {
        IFLocalNotificationManager m = init();
        m.addNotification("a", "t", "b", "g", 60, false);
        m.addNotification("b", "t", "b", "g", 60, false);
        // Reusing id a replaces its alarm rather than adding one, so three adds leave two alarms.
        m.addNotification("a", "t", "b", "g", 90, false);
        AlarmManager alarms = service(Context.ALARM_SERVICE);
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        m.removeAllPendingNotifications();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        // While the app is not exempt from battery optimization, the request opens the system
        // screen for this package.
        m.requestIgnoreBatteryOptimizations();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started.getAction());
        assertEquals("package:" + activity.getPackageName(), started.getDataString());
        shadowOf((PowerManager) service(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        // Once the power manager reports the exemption, no activity is started.
        m.requestIgnoreBatteryOptimizations();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void permissionAlertAtMostFourTimesADayApartAndAnsweredOnResume() {
        // With notifications off, request shows IFAlertDialog. Its confirm button opens the app's
        // notification settings and reports nothing until the app resumes with notifications on.
        notifications().setNotificationsEnabled(false);
        init();
        request();
        assertTrue(ShadowDialog.getLatestDialog() instanceof IFAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.garlavel_alert_confirm).performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(heard.isEmpty());
        notifications().setNotificationsEnabled(true);
        // Two pause-resume rounds still yield only one auth true.
        controller.pause().resume().pause().resume();
        assertEquals(List.of("auth true"), heard);

        notifications().setNotificationsEnabled(false);
        IFUserDefault prefs = IFUserDefault.getInstance(activity);
        // The dialog count starts at one, from the alert above. In each round the first request
        // comes too soon after the last alert and shows nothing. Moving the stored timestamp back
        // by 86_401 lets the second request show one, which is then cancelled. In round four the
        // total has reached four, so that request shows nothing either.
        for (int shown = 1; shown <= 4; shown++) {
            request();
            assertEquals(shown, ShadowDialog.getShownDialogs().size());
            long last = prefs.getLongForKey("KEY_SHOW_AUTHORIZATION_TIMESTAMP", 0);
            prefs.setLongForKey("KEY_SHOW_AUTHORIZATION_TIMESTAMP", last - 86_401);
            request();
            if (shown < 4) {
                ShadowDialog.getLatestDialog().findViewById(R.id.garlavel_alert_cancel).performClick();
            }
        }
        // All eight requests in the loop answer auth false, whether their alert was shown and
        // cancelled or never shown.
        assertEquals(4, ShadowDialog.getShownDialogs().size());
        assertEquals(9, heard.size());
        assertTrue(heard.subList(1, 9).stream().allMatch("auth false"::equals));
    }
}
