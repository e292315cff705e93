/*
 * Turns an alarm broadcast into a visible notification, unless the app's process is currently in
 * the foreground. The broadcast's extras supply the icons, text, group name, interval and repeat
 * flag. The text fields are copied onto the launch intent so that the opened activity can read
 * them, groupName in particular. Tapping the notification opens the app's main activity with
 * CLEAR_TOP and SINGLE_TOP, so an activity already on top gets the extras through onNewIntent.
 */
package com.garlavel.notification;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.List;

public class IFAlarmReceiver extends BroadcastReceiver {
    /**
     * Shared by every receiver instance in the process. Ids are index + 1000, so the first
     * notification is 1000 and the next 1001, and the count starts over when the process restarts.
     */
    private static int index = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        // No notification while the app is in the foreground
        if (isAppForeground(context)) {
            return;
        }


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must match the one passed to the builder below, because on API 26 and
            // above a notification posted to a channel that does not exist is not shown. Creating
            // a channel that already exists leaves it unchanged.
            NotificationChannel notificationChannel = new NotificationChannel("NotificationEventJobService", "NotificationEventJobService", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        int smallIconId = intent.getIntExtra("smallIconId", 0);
        int largeIconId = intent.getIntExtra("largeIconId", 0);

        String identifier = intent.getStringExtra("identifier");
        String title = intent.getStringExtra("title");
        String body = intent.getStringExtra("body");
        String groupName = intent.getStringExtra("groupName");
        long interval = intent.getLongExtra("interval", 0);
        boolean repeats = intent.getBooleanExtra("repeats", false);


        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), largeIconId);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NotificationEventJobService")
                .setAutoCancel(true)
                .setSmallIcon(smallIconId)
                .setLargeIcon(largeIcon)
                .setContentTitle(title)
                .setContentText(body);

        // Activity launched when the notification is opened
        Intent resultIntent;

        // When the process is running, the launch intent is rebuilt as an explicit intent to the
        // same activity class. If the class lookup throws, the exception is swallowed and the
        // launch intent is used as it is.
        if (isAppAlive(context, context.getPackageName())) {
            resultIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            try {
                String mainActivityClassName = resultIntent.getComponent().getClassName();
                Class<?> mainActivityClass = Class.forName(mainActivityClassName);
                resultIntent = new Intent(context, mainActivityClass);
            } catch (Exception e) {
            }
        } else {
            resultIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }

        // CLEAR_TOP together with SINGLE_TOP reuses an existing instance of the activity and
        // delivers this intent to its onNewIntent instead of creating a new instance.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.putExtra("identifier", identifier);
        resultIntent.putExtra("title", title);
        resultIntent.putExtra("body", body);
        resultIntent.putExtra("groupName", groupName);
        resultIntent.putExtra("interval", interval);
        resultIntent.putExtra("repeats", repeats);

        // The notification id is the request code, so each notification has its own
        // PendingIntent and keeps its own extras.
        int notificationId = index + 1000;
        // FLAG_UPDATE_CURRENT refreshes the extras when a PendingIntent with this request code
        // already exists, as happens after the counter restarts at 1000. FLAG_IMMUTABLE supplies
        // the mutability flag that API 31 and above require.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, notificationId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(resultPendingIntent);


        // Each notification gets its own id
        notificationManager.notify(notificationId, builder.build());
        index++;
    }
    /**
     * Reports whether any running process has exactly the package name as its process name. Unlike
     * isAppForeground, it ignores importance, so a process in the background still counts as
     * alive.
     */
    public static boolean isAppAlive(Context context, String packageName){
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        for(int i = 0; i < procInfos.size(); i++){
            if(procInfos.get(i).processName.equals(packageName)){
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the package's own process is listed with IMPORTANCE_FOREGROUND. A null
     * context or a missing ActivityManager gives false.
     */
    private static boolean isAppForeground(Context context) {
        if (context != null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    String packageName = context.getPackageName();
                    if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
