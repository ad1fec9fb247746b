/*
 * Keeps an ongoing notification refreshed through a periodic job that is scheduled and cancelled
 * by one shared tag, and each run starts the notification service only while the user setting
 * allows it.
 */
package com.garbelix.weather.channel.job;

import android.content.Intent;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.garbelix.weather.channel.service.OngoingNotificationService;
import com.garbelix.weather.channel.util.WeatherFormatter;

import java.util.concurrent.TimeUnit;

public class OngoingNotificationJob extends Job {
    public static final String JOB_ONGOING_NOTIFICATION_TAG = "job_ongoing_notification_tag";

    @Override
    protected Result onRunJob(Job.Params params) {
        // When the setting is off, the run reports failure and starts nothing, and this code
        // leaves the periodic schedule in place.
        if(WeatherFormatter.isOngoingNotificationEnabled(getContext())){
            OngoingNotificationService.start(getContext(), new Intent());
            return Result.SUCCESS;
        }
        return Result.FAILURE;
    }

    public static void scheduleOngoingNotification() {
        // Runs every 15 minutes with a 5-minute flex window, and only on a connected network.
        new JobRequest.Builder(JOB_ONGOING_NOTIFICATION_TAG)
                .setPeriodic(
                        TimeUnit.MINUTES.toMillis(15), TimeUnit.MINUTES
                        .toMillis(5))
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setRequirementsEnforced(true)
                .build()
                .schedule();
    }

    public static void cancelOngoingNotification() {
        JobManager.instance().cancelAllForTag(JOB_ONGOING_NOTIFICATION_TAG);
    }
}
