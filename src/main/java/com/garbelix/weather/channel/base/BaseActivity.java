/*
 * Gives activities a shared base: the locale-wrapped context, a loading dialog, keyboard hiding on
 * outside taps, and forwarding of activity results to fragments. In onCreate the activity
 * registers with four AdConfig caches to receive location, forecast, hourly and daily callbacks.
 * In onDestroy it unregisters from the same four, so each registration is undone when the activity
 * dies. The callbacks are empty here and subclasses override the ones they need.
 */
package com.garbelix.weather.channel.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garbelix.weather.channel.util.LocaleHelper;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.garbelix.weather.channel.weather.AdConfig;
import com.garbelix.weather.channel.weather.listener.daily.DailyListener;
import com.garbelix.weather.channel.weather.listener.forecast.ForecastListener;
import com.garbelix.weather.channel.weather.listener.hourly.HourlyListener;
import com.garbelix.weather.channel.weather.listener.location.LocationListener;

public abstract class BaseActivity extends AppCompatActivity
        implements ActivityView, LocationListener, ForecastListener, HourlyListener, DailyListener {

    /**
     * The progress dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Built in onCreate and set to null in onDestroy.
     */
    private MaterialDialog loadingDialog;

    @Override
    public void onLocationUpdated() {
    }

    @Override
    public void onHourlyUpdated() {

    }

    @Override
    public void onDailyUpdated() {

    }

    @Override
    public void onForecastUpdated() {

    }

    /**
     * Called when a BaseFrameLayout is constructed with this activity as its context. It does
     * nothing by default.
     */
    public void onViewReady() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleHelper.wrap(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so every resource lookup in the activity goes through the wrapped
        // context.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Returns the activity, which is useful from inner classes where this refers to something
     * else.
     */
    public Context getActivityContext() {
        return BaseActivity.this;
    }

    /**
     * Hides the soft keyboard when a touch ends outside the focused EditText.
     *
     * @param ev motion event
     * @return bool
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before dispatch because super may move focus to another view.
        View previousFocus = getCurrentFocus();
        boolean handled = super.dispatchTouchEvent(ev);
        if (previousFocus instanceof EditText && getCurrentFocus() != null) {
            View focusedView = getCurrentFocus();
            int screenCoords[] = new int[2];
            focusedView.getLocationOnScreen(screenCoords);
            // Converts the raw screen point into the view's parent coordinates. For example, a
            // view with left 20 drawn at screen x 120, touched at raw x 100, gives 100 + 20 - 120
            // = 0, which is below 20 and so outside the view.
            float x = ev.getRawX() + focusedView.getLeft() - screenCoords[0];
            float y = ev.getRawY() + focusedView.getTop() - screenCoords[1];
            // Only the finger lift counts, so a drag that starts inside the field does not close
            // the keyboard before it ends.
            if (ev.getAction() == MotionEvent.ACTION_UP &&
                    (x < focusedView.getLeft() || x >= focusedView.getRight() || y < focusedView.getTop() || y > focusedView.getBottom())) {
                // Any failure while hiding the keyboard is ignored, and the touch result is still
                // returned.
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus() .getWindowToken(), 0);
                } catch (Exception ex) {

                }
            }
        }
        // Hiding the keyboard does not consume the event; the result from super is passed back
        // unchanged.
        return handled;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        createLoadingDialog();

        // Each register here has a matching unregister in onDestroy.
        AdConfig.LocationCache.register(this);
        AdConfig.ForecastCache.register(this);
        AdConfig.HourlyCache.register(this);
        AdConfig.DailyCache.register(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every non-null fragment in the support manager receives the result before super runs.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loading Dialog
     */
    private void createLoadingDialog() {
        loadingDialog = WeatherFormatter.buildLoadingDialog(this);
    }

    /**
     * Dismiss the progress dialog.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Dismiss the loading dialog.
     */
    public void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // Any exception from dismiss is swallowed, so onDestroy still goes on to unregister
            // from the caches.
            try {
                loadingDialog.dismiss();
            } catch (Exception ex) {

            }
        }
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        dismissDialog();
        // With the fields nulled, later dismiss calls fail their null checks and do nothing.
        loadingDialog = null;
        progressDialog = null;

        // Unregistering stops the caches from calling back into a destroyed activity.
        AdConfig.LocationCache.unregister(this);
        AdConfig.ForecastCache.unregister(this);
        AdConfig.HourlyCache.unregister(this);
        AdConfig.DailyCache.unregister(this);

        super.onDestroy();
    }
}
