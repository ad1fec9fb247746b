/*
 * Turns a scheduled job's tag into the job object that runs it, and the three daily tags all share
 * one job class.
 */
package com.garbelix.weather.channel.job;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class AppJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        switch (tag) {
            case "DailyNotificationJob_1":
            case "DailyNotificationJob_2":
            case "DailyNotificationJob_3":
                return new DailyNotificationJob();

            case OngoingNotificationJob.JOB_ONGOING_NOTIFICATION_TAG:
                return new OngoingNotificationJob();
            default:
                // Unknown tags return null, so no job is created for them.
                return null;
        }
    }
}
