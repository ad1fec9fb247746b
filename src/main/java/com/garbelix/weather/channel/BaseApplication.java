/*
 * Application subclass that, at process start, hooks a job creator into the job library and
 * registers two broadcast receivers. It also keeps static flags that activities set to report
 * whether they are running or visible.
 */
package com.garbelix.weather.channel;

import android.app.Application;

import com.evernote.android.job.JobManager;
import com.garbelix.weather.channel.job.AppJobCreator;
import com.garbelix.weather.channel.news.WeatherNewsHelper;
import com.garbelix.weather.channel.widgets.WidgetHelper;

public class BaseApplication extends Application {

    public static boolean mainActivityRunning = false;
    /**
     * Set by activityResumed and cleared by activityPaused, so it stays accurate only if
     * activities call both in pairs.
     */
    private static boolean activityVisible = false;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Doing this in onCreate ties the job creator and both receivers to the whole process
        // rather than to one activity.
        JobManager.create(this).addJobCreator(new AppJobCreator());
        WeatherNewsHelper.registerScreenStateReceiver(this);
        WidgetHelper.registerClockReceiver(this);
    }
}
