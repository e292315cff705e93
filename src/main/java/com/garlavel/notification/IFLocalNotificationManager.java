/*
 * Schedules local notifications as exact-time alarm broadcasts to IFAlarmReceiver, asks the user
 * to turn notifications on through a rate-limited dialog, and keeps setup and launch timestamps in
 * IFUserDefault. init must run first, because it stores the Context that the other methods read
 * and registers this object with ActivityLifecycleManager. The lifecycle hooks close two loops.
 * onResume reports the outcome after the user returns from the settings screen that the dialog
 * opened. onNewIntent picks up the groupName extra that IFAlarmReceiver puts on the launch intent,
 * records the launch time and tells notificationTriggeredListener.
 */
package com.garlavel.notification;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.garlavel.alert.IFAlertDialog;
import com.garlavel.alert.IFAlertDialogListener;
import com.garlavel.base.R;
import com.garlavel.config.IFUserDefault;
import com.garlavel.lifecycle.ActivityLifecycleAdapter;
import com.garlavel.lifecycle.ActivityLifecycleManager;
import com.safedk.android.utils.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class IFLocalNotificationManager extends ActivityLifecycleAdapter {
    protected static IFLocalNotificationManager instance = null;

    protected Context context = null;
    protected int notificationSmallIconId = 0;
    protected int notificationLargeIconId = 0;

    public interface NotificationAuthorizationListener {
        void onAuthorizationComplete(boolean granted);
    }
    public interface NotificationTriggeredListener {
        void onNotificationTriggered(String groupName);
    }
    /**
     * Holds a listener only between the user confirming the dialog and the next onResume, which
     * reports to it and clears it.
     */
    protected NotificationAuthorizationListener authorizationListener = null;
    protected NotificationTriggeredListener notificationTriggeredListener = null;

    private static String KEY_SETUP_TIMESTAMP = "KEY_SETUP_TIMESTAMP";
    private static String KEY_NOTIFICATION_LAUNCH_TIMESTAMP = "KEY_NOTIFICATION_LAUNCH_TIMESTAMP";
    private static String KEY_NOTIFICATION_GROUP = "KEY_NOTIFICATION_GROUP";
    private static String KEY_SHOW_AUTHORIZATION_TIMESTAMP = "KEY_SHOW_AUTHORIZATION_TIMESTAMP";
    private static String KEY_SHOW_AUTHORIZATION_SHOW_COUNT = "KEY_SHOW_AUTHORIZATION_SHOW_COUNT";
    /**
     * In seconds, to match currentTimeStamp: 86,400 seconds is one day between prompts.
     */
    private static long AuthorizationAlertShowInterval = 24*3600;
    private static long AuthorizationAlertShowMaxCount = 4;

    public static IFLocalNotificationManager getInstance()
    {
        if (instance == null) {
            instance = new IFLocalNotificationManager();
        }
        return instance;
    }

    /**
     * Registering with ActivityLifecycleManager is what makes onResume and onNewIntent fire.
     * Calling init again adds no duplicate listener, but it does register another receiver.
     */
    public void init(Context context, int smallIconId, int largeIconId ) {
        this.context = context;
        this.notificationSmallIconId = smallIconId;
        this.notificationLargeIconId = largeIconId;

        ActivityLifecycleManager.getInstance().addActivityLifecycleListener(this);

        //1. Create a BroadcastReceiver
        IFAlarmReceiver receiver = new IFAlarmReceiver();
        //2. Create filters
        IntentFilter filter = new IntentFilter();
        filter.addAction("toIFAlarmReceiver");

        //3. Register BroadcastReceiver
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        
    }

    /**
     * The triggered listener is stored in every case. If notifications are already on, the
     * listener is told true at once. Otherwise the dialog appears only if more than
     * AuthorizationAlertShowInterval seconds have passed since it was last shown and it has been
     * shown fewer than four times. For example, with a last showing at 1,000,000 and a count of 2,
     * a call at 1,086,401 shows the dialog and stores a count of 3, while a call at 1,086,400
     * answers false. Confirm defers the answer to onResume; Cancel answers false.
     */
    public void requestNotificationAuthorization(final NotificationTriggeredListener notificationTriggeredListener, final NotificationAuthorizationListener listener) {
        this.notificationTriggeredListener = notificationTriggeredListener;
        if (this.isNotificationEnabled()) {
            listener.onAuthorizationComplete(true);
        }
        else {
            long now = currentTimeStamp();
            long showedTimeStamp = IFUserDefault.getInstance(context).getLongForKey(KEY_SHOW_AUTHORIZATION_TIMESTAMP, 0);
            int showAlertCount = IFUserDefault.getInstance(context).getIntForKey(KEY_SHOW_AUTHORIZATION_SHOW_COUNT, 0);
            if (now - showedTimeStamp > AuthorizationAlertShowInterval && showAlertCount < AuthorizationAlertShowMaxCount) {
                String title = getAppName();
                String message = context.getString(R.string.notification_permission_tips);
                String okLabel = context.getString(R.string.setting);
                String cancelLabel = context.getString(R.string.cancle);
                IFAlertDialog.showAlert(context, title, message, okLabel, cancelLabel, new IFAlertDialogListener() {
                    @Override
                    public void onConfirm() {
                        authorizationListener = listener;
                        openNotificationSettingsForApp();
                    }

                    @Override
                    public void onCancel() {
                        listener.onAuthorizationComplete(false);
                    }
                });
                // The showing is recorded when the dialog appears, not when the user answers, so a
                // cancelled dialog still uses up one of the four allowed showings.
                IFUserDefault.getInstance(context).setLongForKey(KEY_SHOW_AUTHORIZATION_TIMESTAMP, now);
                IFUserDefault.getInstance(context).setIntForKey(KEY_SHOW_AUTHORIZATION_SHOW_COUNT, showAlertCount + 1);
            }
            else {
                listener.onAuthorizationComplete(false);
            }
        }
    }
    
    /**
     * Returns the app label from the package manager, or an empty string if the lookup throws.
     */
    private String getAppName() {
        String appName = "";
        try {
            ApplicationInfo context_info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            appName = "" + context_info.loadLabel(context.getPackageManager());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * Each identifier gets its own action string, and PendingIntents with different actions are
     * distinct even with the same request code 0, so alarms for different identifiers coexist.
     * Scheduling the same identifier again cancels and replaces the earlier alarm through
     * FLAG_CANCEL_CURRENT. The trigger time is wall-clock milliseconds plus the interval, so 3600
     * fires one hour from now, and setAndAllowWhileIdle lets the alarm fire in Doze.
     */
    public void addNotification(String identifier, String title, String body, String groupName, long secondsInterval, boolean repeats) {
        long now = currentTimeStamp();
        IFUserDefault.getInstance(context).setStringForKey(KEY_SETUP_TIMESTAMP, String.valueOf(now));

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent("toAlarmReceiver" + identifier);
        // The action is remembered so that removeAllPendingNotifications can rebuild an equal
        // PendingIntent. The list grows by one entry per call, duplicates included.
        _alarmRecords.add("toAlarmReceiver" + identifier);
        intent.setComponent(new ComponentName(context.getPackageName(), "com.garlavel.notification.IFAlarmReceiver"));
        intent.putExtra("smallIconId", this.notificationSmallIconId);
        intent.putExtra("largeIconId", this.notificationLargeIconId);
        intent.putExtra("identifier", identifier);
        intent.putExtra("title", title);
        intent.putExtra("body", body);
        intent.putExtra("groupName", groupName);
        intent.putExtra("interval", secondsInterval);
        intent.putExtra("repeats", repeats);

        int flag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,0,intent, flag);

        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + secondsInterval * 1000, pendingIntent);
    }
    /**
     * Cancels each recorded alarm by recreating a PendingIntent equal to the scheduled one (same
     * action, component and request code 0) and passing it to AlarmManager.cancel, then empties
     * the list. Only alarms added through this instance since it was created are in the list.
     */
    public void removeAllPendingNotifications() {
        for (String record : _alarmRecords) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(record);
            intent.setComponent(new ComponentName(context.getPackageName(), "com.garlavel.notification.IFAlarmReceiver"));
            int flag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,0,intent, flag);
            alarmManager.cancel(pendingIntent);
        }
        _alarmRecords.clear();
    }
    public void removePendingNotificationWithIdentifier(String identifier) {
    }
    


    public String getNotificationSetupTime() {
        // Returns the stored setup time, in seconds, as a string, or "0" if addNotification has
        // never run.
        String setupTime = IFUserDefault.getInstance(context).getStringForKey(KEY_SETUP_TIMESTAMP, "0");
        return setupTime;
    }

    public String getTimeToLaunchViaNotification(String notificationGroup) {
        // Keys are kept per group by appending the group name to the prefix, so the group "daily"
        // uses the key KEY_NOTIFICATION_LAUNCH_TIMESTAMPdaily.
        String key = KEY_NOTIFICATION_LAUNCH_TIMESTAMP + notificationGroup;
        String launchTime = IFUserDefault.getInstance(context).getStringForKey(key, "0");
        return launchTime;
    }

    public void updateTimeToLaunchViaNotification(String notificationGroup) {
        String key = KEY_NOTIFICATION_LAUNCH_TIMESTAMP + notificationGroup;

        long now = currentTimeStamp();
        IFUserDefault.getInstance(context).setStringForKey(key, String.valueOf(now));
    }

    private List<String> _alarmRecords = new ArrayList<String>();

    /**
     * Seconds since the epoch, shifted by the default zone's raw offset, which leaves out daylight
     * saving. In a UTC+8 zone the raw offset is 28,800,000 ms, so the result is 28,800 more than
     * UTC seconds. The setup, launch and authorization timestamps all use this clock, so they can
     * be compared with one another.
     */
    private long currentTimeStamp()
    {
        TimeZone tz = TimeZone.getDefault();
        int offset = tz.getRawOffset();
        long now = (System.currentTimeMillis() + offset)/1000;
        return now;
    }

    /**
     * Always false below API 23.
     */
    public boolean isIgnoringBatteryOptimizations() {
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
        }
        return isIgnoring;
    }

    /**
     * Returns without prompting if the app is already exempt. A failure to open the system request
     * screen is printed and ignored.
     */
    public void requestIgnoreBatteryOptimizations() {
        if (isIgnoringBatteryOptimizations()) {
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(context, intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Below API 19, notifications count as enabled. From API 19 on, the answer comes from
     * NotificationManagerCompat.areNotificationsEnabled.
     */
    public boolean isNotificationEnabled(){

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }

        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class<?> appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
                    String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            int value = (Integer)opPostNotificationValue.get(Integer.class);
            return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return  false;
    }

    /**
     * Picks the settings screen by API level. From API 26 it opens the app's notification settings
     * with the official extra, from API 21 the same action with the older app_package and app_uid
     * extras, and before that the general app details page. NEW_TASK is needed because the stored
     * context need not be an Activity.
     */
    private void openNotificationSettingsForApp() {
        // Links to this app's notification settings.
        Intent intent = new Intent();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(context, intent);
    }

    /**
     * Activity Life cycle
     */
    @Override
    public void onResume() {
        super.onResume();

        // Runs when the user comes back from the settings screen. The listener is cleared after
        // one report so that later resumes do not report again.
        if (authorizationListener != null) {
            boolean granted = this.isNotificationEnabled();
            authorizationListener.onAuthorizationComplete(granted);
            authorizationListener = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent without groupName leaves the launch time and the listener untouched.
        String groupName = intent.getStringExtra("groupName");
        if (groupName != null) {
            updateTimeToLaunchViaNotification(groupName);
            if (notificationTriggeredListener != null) {
                notificationTriggeredListener.onNotificationTriggered(groupName);
            }
        }
    }

    /**
     * A null intent is ignored; otherwise any exception from Context.startActivity propagates to
     * the caller.
     */
    public static void startActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
