/*
 * Schedules daily runs that need a network, keyed by tag, and on each run starts the notification
 * service with an hour chosen from the tag.
 */
package com.garbelix.weather.channel.job;

import android.content.Intent;

import com.evernote.android.job.DailyJob;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.garbelix.weather.channel.service.DailyNotificationService;

import java.util.concurrent.TimeUnit;

public class DailyNotificationJob extends DailyJob {

    /**
     * Schedules a daily run between the given hour and five minutes after it.
     */
    public static void scheduleDailyNotification(final String tag, final int hourOfDay) {
        // The window is counted from midnight, so hourOfDay 6 gives 6:00 to 6:05, and enforced
        // requirements make the run wait for a connected network.
        DailyJob.schedule(new JobRequest.Builder(tag)
                        .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                        .setRequirementsEnforced(true),
                TimeUnit.HOURS.toMillis(hourOfDay),
                TimeUnit.HOURS.toMillis(hourOfDay) + TimeUnit.MINUTES.toMillis(5));
    }

    @Override
    protected DailyJobResult onRunDailyJob(Job.Params params) {
        Intent intent = new Intent(getContext(), DailyNotificationService.class);
        // The default label shares the first case, so an unrecognised tag falls through to hour 6,
        // while tags _2 and _3 map to 12 and 18.
        switch (params.getTag()){
            default:
            case "DailyNotificationJob_1":
                intent.putExtra("HOUR_OF_DAY", 6);
                break;
            case "DailyNotificationJob_2":
                intent.putExtra("HOUR_OF_DAY", 12);
                break;
            case "DailyNotificationJob_3":
                intent.putExtra("HOUR_OF_DAY", 18);
                break;
        }
        getContext().startService(intent);
        return DailyJobResult.SUCCESS;
    }
}
