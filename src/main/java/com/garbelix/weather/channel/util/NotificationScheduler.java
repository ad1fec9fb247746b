/*
 * Starts, schedules and cancels the app's weather notifications. The ongoing notification is
 * started through OngoingNotificationService, and daily notifications are scheduled as three
 * tagged jobs. Cancelling clears both the posted notification and the alarm or job that would post
 * it again.
 */
package com.garbelix.weather.channel.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import com.evernote.android.job.JobManager;
import com.garbelix.weather.channel.job.DailyNotificationJob;
import com.garbelix.weather.channel.job.OngoingNotificationJob;
import com.garbelix.weather.channel.receiver.ClockReceiver;
import com.garbelix.weather.channel.service.DailyNotificationService;
import com.garbelix.weather.channel.service.OngoingNotificationService;

public class NotificationScheduler {
    public static void startOngoingNotification(Context context) {
        OngoingNotificationService.start(context, new Intent());
    }

    /**
     * Removes the posted notification with id 1122, cancels the ongoing-notification job, then
     * cancels the ClockReceiver alarm. The daily jobs are not touched here.
     */
    public static void cancelNotifications(Context mContext) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
        notificationManager.cancel(1122);
        OngoingNotificationJob.cancelOngoingNotification();
        cancelAlarmNotification(mContext);
    }

    private static void cancelAlarmNotification(Context mContext) {
        try {
            AlarmManager alarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            // Rebuilds the broadcast PendingIntent for ClockReceiver under request code 102 and
            // hands it to AlarmManager.cancel. Failures are only logged.
            PendingIntent displayWeather = PendingIntent.getBroadcast(mContext, 102, new Intent(mContext, ClockReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);
            assert alarm != null;
            alarm.cancel(displayWeather);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling first removes the service alarms and every job under the three tags before the
     * jobs are scheduled again, with 6, 12 and 18 as their second arguments.
     */
    public static void scheduleDailyNotifications(Context applicationContext) {
        cancelDailyAlarms(applicationContext);
        DailyNotificationJob.scheduleDailyNotification("DailyNotificationJob_1", 6);
        DailyNotificationJob.scheduleDailyNotification("DailyNotificationJob_2", 12);
        DailyNotificationJob.scheduleDailyNotification("DailyNotificationJob_3", 18);
    }

    /**
     * Cancels DailyNotificationService alarms under request codes 111, 112 and 113, then every job
     * under the three tags that scheduleDailyNotifications uses. The tag strings must stay the
     * same in both methods.
     */
    public static void cancelDailyAlarms(Context context) {
        /*Remove alarm*/
        Intent mServiceIntent = new Intent(context, DailyNotificationService.class);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent_6H = PendingIntent.getService(context, 111, mServiceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        assert am != null;
        am.cancel(alarmIntent_6H);
        PendingIntent alarmIntent_12H = PendingIntent.getService(context, 112, mServiceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(alarmIntent_12H);
        PendingIntent alarmIntent_18H = PendingIntent.getService(context, 113, mServiceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(alarmIntent_18H);
        /*Remove Job*/
        JobManager jobManager = JobManager.instance();
        jobManager.cancelAllForTag("DailyNotificationJob_1");
        jobManager.cancelAllForTag("DailyNotificationJob_2");
        jobManager.cancelAllForTag("DailyNotificationJob_3");
    }
}
