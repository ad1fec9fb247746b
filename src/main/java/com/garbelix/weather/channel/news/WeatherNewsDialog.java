/*
 * Shows today's weather for one address in a floating overlay dialog that the user cannot cancel
 * by touching outside it. show() inflates and binds the layout, builds the settings-link text,
 * sets up the overlay window and fills the views through bindWeatherData(). It then records this
 * display through WeatherNewsHelper, both the per-day flag and the turn-off hint counter.
 * showAds() and bindWeatherData() each schedule a delayed pass that stretches the background image
 * to the measured content height. The click handlers close the dialog, and some stop
 * LockScreenService and start MainActivity when no activity is visible; unbindViews() releases the
 * bindings when the caller is done.
 */
package com.garbelix.weather.channel.news;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.ads.AdView;
import com.html.text.builder.HtmlBuilder;
import com.garbelix.weather.channel.BaseApplication;
import com.garbelix.weather.channel.MainActivity;
import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.util.AdsUtils;
import com.garbelix.weather.channel.util.DateFormatter;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.garbelix.weather.channel.util.WidgetBackgrounds;
import com.garbelix.weather.channel.models.Event;
import com.garbelix.weather.channel.models.location.Address;
import com.garbelix.weather.channel.models.weather.Currently;
import com.garbelix.weather.channel.models.weather.DataDay;
import com.garbelix.weather.channel.models.weather.WeatherEntity;
import com.garbelix.weather.channel.service.LockScreenService;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class WeatherNewsDialog {

    @BindView(R.id.iv_background_weather_news)
    ImageView ivBackgroundWeatherNews;

    @BindView(R.id.tv_address_name)
    TextView tvAddressName;

    @BindView(R.id.tvDate)
    TextView tvDate;
    @BindView(R.id.tvHour)
    TextView tvHour;

    @BindView(R.id.tvHourType)
    TextView tvHourType;

    @BindView(R.id.tv_temp_min)
    TextView tvTempMin;
    @BindView(R.id.tv_temp_min_unit)
    TextView tvTempMinUnit;

    @BindView(R.id.tv_temp_max)
    TextView tvTempMax;

    @BindView(R.id.tv_temp_max_unit)
    TextView tvTempMaxUnit;

    @BindView(R.id.ivPrecipType)
    ImageView ivSummary;

    @BindView(R.id.tvSummary)
    TextView tvSummary;

    @BindView(R.id.tvWind)
    TextView tvWind;

    @BindView(R.id.tv_rain_probability)
    TextView tvRainProbability;

    @BindView(R.id.tvMaxTemperature)
    TextView tvMaxTemperature;

    @BindView(R.id.tvMinTemperature)
    TextView tvMinTemperature;

    @BindView(R.id.tv_link_app_settings)
    TextView tvLinkToAppSettings;

    @BindView(R.id.ll_ads_weather_news)
    LinearLayout llAdsWeatherNews;

    @BindView(R.id.ll_turn_off_feature)
    LinearLayout llTurnOffFeature;

    @BindView(R.id.ll_content_news)
    LinearLayout llContentNews;

    @BindView(R.id.container_weather_news)
    CardView containerWeatherNews;

    @BindView(R.id.rl_container)
    RelativeLayout rlContainer;

    private Unbinder unbinder;
    private Dialog dialog;
    private Address address;
    private WeatherEntity weatherEntity;
    /**
     * Counts taps on the background image; the first tap does nothing and the second opens the
     * main screen.
     */
    private int containerClickCount = 0;
    /**
     * Counts back-key events over the whole life of this instance, because nothing resets it.
     */
    private int exitPressCount = 0;
    private Context context;

    /**
     * Stores its arguments for the later handlers, and must run before any other method because it
     * binds the views and creates the dialog. Every exception is caught and logged, so a failure
     * partway leaves the dialog unshown and nothing recorded in WeatherNewsHelper.
     */
    public void show(final Context context,
                     final Address address,
                     final WeatherEntity weatherEntity,
                     DialogInterface.OnDismissListener onDismissListener) {
        try {
            this.context = context;
            this.address = address;
            this.weatherEntity = weatherEntity;
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.view_weather_news, null);
            unbinder = ButterKnife.bind(this, view);
            HtmlBuilder htmlJoiner = new HtmlBuilder();
            // Builds white description text, a space, then the settings label in blue; the whole
            // TextView is clickable through onOpenAppSettings.
            htmlJoiner.font().color(Color.WHITE).text(context.getString(R.string.lbl_turn_off_feature_description)).close().text(" ");
            htmlJoiner.close().font().color(Color.parseColor("#42A8D0")).text(context.getString(R.string.lbl_app_settings)).close();
            // On N and later the one-argument fromHtml is deprecated, and FROM_HTML_MODE_LEGACY
            // keeps the same parsing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvLinkToAppSettings.setText(Html.fromHtml(htmlJoiner.toString(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                tvLinkToAppSettings.setText(Html.fromHtml(htmlJoiner.toString()));
            }

            dialog = new Dialog(this.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // If the dialog has no window, requireNonNull throws and the outer catch ends show()
            // before anything is displayed.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            // With both cancel paths off, only the back-key counter or the buttons can close the
            // dialog.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(view);
            // Overlay window types let the dialog appear over other apps from a non-activity
            // context. TYPE_APPLICATION_OVERLAY is required from O, where TYPE_SYSTEM_ALERT is
            // deprecated, and both need the draw-over-other-apps permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            dialog.setOnDismissListener(onDismissListener);
            // Copying the current attributes first means only width, height and gravity change.
            final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(layoutParams);
            bindWeatherData(weatherEntity);
            // The listener returns false, so each back event still reaches default handling, which
            // cannot cancel this dialog.
            dialog.setOnKeyListener(((dialogInterface, keyCode, keyEvent) -> handleKeyPress(context, dialogInterface, keyCode, keyEvent)));
            dialog.show();
            // The hint is shown while the stored count is below 10, and the count rises at the end
            // of each show(). Example: a count of 9 shows the hint, becomes 10, and the next
            // display hides it.
            if (WeatherNewsHelper.shouldShowTurnOffDescription(this.context)) {
                llTurnOffFeature.setVisibility(View.VISIBLE);
            } else {
                llTurnOffFeature.setVisibility(View.GONE);
            }
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) containerWeatherNews.getLayoutParams();
            // The card gets a fixed 326 dp width, while the window itself spans the full width.
            params.width = UtilsLib.convertDPtoPixel(this.context, 326);
            containerWeatherNews.setLayoutParams(params);
            WeatherNewsHelper.incrementTurnOffDescriptionCount(this.context);
            // Marks today as done, so WeatherNewsHelper.shouldShowWeatherNews returns false for
            // the rest of the day.
            WeatherNewsHelper.saveWeatherNewsFlagToday(this.context);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    // Back key: a hint on the second press, the dialog closes on the fourth
    private boolean handleKeyPress(final Context context,
                                   final DialogInterface dialogInterface,
                                   final int keyCode,
                                   final KeyEvent keyEvent) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            exitPressCount++;
            // Each KeyEvent with the back key code counts, whatever its action, so a press and its
            // release are counted separately.
            if (exitPressCount == 2) {
                UtilsLib.showToast(context, R.string.msg_press_again_to_exit_dialog);
            }
            if (exitPressCount == 4) {
                closeDialog();
            }
        }
        return false;
    }

    /**
     * Removes the caller's dismiss listener before dismissing, so this dismissal does not notify
     * it; closeDialog() keeps the listener.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
    }

    /**
     * After unbinding, the bound view fields no longer refer to the views, which is why the
     * delayed layout pass checks rlContainer for null.
     */
    public void unbindViews() {
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * A null AdView is ignored; an added ad changes the content height, so the background is
     * measured again.
     */
    public void showAds(final AdView ads) {
        if (ads != null) {
            AdsUtils.addAdView(llAdsWeatherNews, ads);
            scheduleLayoutAdjust();
        }
    }

    /**
     * Fills every view from the entity's current conditions and from today's daily entry found by
     * findTodayDataDay(). Any exception, such as a null summary or a missing address, closes the
     * dialog instead of showing partial data.
     */
    @SuppressLint("DefaultLocale")
    public void bindWeatherData(final WeatherEntity weatherEntity) {
        DebugLog.loge("");
        this.weatherEntity = weatherEntity;
        try {
            Currently currently = weatherEntity.getCurrently();
            final DataDay dataDay = findTodayDataDay();
            containerWeatherNews.setVisibility(View.VISIBLE);
            int offsetMillis = WeatherFormatter.getUtcOffsetMillis(address, weatherEntity);

            int icon = WeatherFormatter.getWeatherIcon(currently.getIcon());
            // The check is case-sensitive: a summary containing "Humid" replaces the icon chosen
            // from the icon code.
            if (currently.getSummary().contains("Humid")) {
                icon = R.drawable.humidity;
            }
            int widgetBackground = WidgetBackgrounds.getWidgetBackground(currently.getIcon());
            // The dark-background preference overrides the background chosen from the weather
            // condition.
            if (SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false)) {
                widgetBackground = R.drawable.dark_widget_bg;
            }
            ivBackgroundWeatherNews.setImageResource(widgetBackground);
            ivSummary.setImageResource(icon);
            tvDate.setText(DateFormatter.formatDate(context, offsetMillis));
            tvHour.setText(DateFormatter.formatTime(offsetMillis, "HH:mm"));
            // By default the hour is shown as 24-hour with an empty suffix; in 12-hour mode it
            // becomes "hh:mm" with the AM/PM marker in tvHourType.
            tvHourType.setText("");
            if (WeatherFormatter.is12HourFormat(context)) {
                tvHour.setText(DateFormatter.formatTime(offsetMillis, "hh:mm"));
                tvHourType.setText(DateFormatter.formatTime(offsetMillis, "a"));
            }
            tvSummary.setText(WeatherFormatter.translateSummary(currently.getSummary(), context));
            tvAddressName.setText(address.getFormatted_address());
            boolean isFahrenheit = WeatherFormatter.isFahrenheit(context);
            if (isFahrenheit) {
                // A null dataDay makes the getters below throw, and the outer catch then closes
                // the dialog.
                assert dataDay != null;
                // Daily temperatures are shown as stored in Fahrenheit mode; Math.round rounds
                // half up, so 68.5 is shown as "69".
                tvTempMax.setText(String.format("%d", Math.round(dataDay.getTemperatureMax())));
                tvTempMin.setText(String.format("%d", Math.round(dataDay.getTemperatureMin())));
                tvMinTemperature.setText(String.format("%d", Math.round(dataDay.getTemperatureMin())));
                tvMaxTemperature.setText(String.format("%d", Math.round(dataDay.getTemperatureMax())));
                tvTempMinUnit.setText("F");
                tvTempMaxUnit.setText("F");
            } else {
                assert dataDay != null;
                // In Celsius mode each stored value goes through fahrenheitToCelsius before
                // rounding.
                tvTempMax.setText(WeatherFormatter.formatTemperature(Math.round(WeatherFormatter.fahrenheitToCelsius(dataDay.getTemperatureMax()))));
                tvTempMin.setText(WeatherFormatter.formatTemperature(Math.round(WeatherFormatter.fahrenheitToCelsius(dataDay.getTemperatureMin()))));
                tvMinTemperature.setText(String.format("%d", Math.round(WeatherFormatter.fahrenheitToCelsius(dataDay.getTemperatureMin()))));
                tvMaxTemperature.setText(String.format("%d", Math.round(WeatherFormatter.fahrenheitToCelsius(dataDay.getTemperatureMax()))));
                tvTempMinUnit.setText("C");
                tvTempMaxUnit.setText("C");
            }
            String windSpeedStr = WeatherFormatter.formatWindSpeed(context, currently.getWindSpeed());
            String windBearingStr = WeatherFormatter.getWindDirection(currently.getWindBearing(), context);
            tvWind.setText(windSpeedStr + ", " + windBearingStr);
            // Produces text such as "(Rain) 50%": the probability string "0.5" times 100 gives 50.
            // A null probability counts as "0", and an unparseable one appends " 0".
            StringBuilder rain = new StringBuilder();
            rain.append("(").append(WeatherFormatter.getPrecipTypeName(context, currently.getPrecipType())).append(")");
            try {
                rain.append(" ").append((int) (100 * Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability())));
            } catch (NumberFormatException e) {
                rain.append(" 0");
            }
            rain.append("%");
            tvRainProbability.setText(rain.toString().trim());
            scheduleLayoutAdjust();
        } catch (Exception e) {
            closeDialog();
            e.printStackTrace();
        }
    }

    /**
     * new Handler() uses the calling thread's Looper. The 250 ms delay plus the post onto
     * rlContainer let the layout be measured first.
     */
    void scheduleLayoutAdjust() {
        new Handler().postDelayed(() -> scheduleImageHeightAdjust(), 250);
    }

    private void scheduleImageHeightAdjust() {
        if (rlContainer != null) {
            rlContainer.post(() -> adjustImageHeight());
        }
    }

    // Stretches the background image to the measured content height
    private void adjustImageHeight() {
        try {
            int height = rlContainer.getMeasuredHeight();
            DebugLog.loge("height: " + height);
            // Before the first layout pass the measured height is 0, so 600 px is used instead.
            if (height <= 0) {
                height = 600;
            }
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivBackgroundWeatherNews.getLayoutParams();
            params.height = height;
            ivBackgroundWeatherNews.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats each daily entry's time (seconds, times 1000 for milliseconds) and the current time
     * as dd-MM-yyyy in the entity's timezone, and returns the first entry that matches. With no
     * match it returns the first entry. A null entity gives null, and so does an empty list or
     * missing daily data, because the exception is caught.
     */
    private DataDay findTodayDataDay() {
        if (this.weatherEntity == null) {
            return null;
        }
        try {
            List<DataDay> data = weatherEntity.getDaily().getData();
            for (int i = 0; i < data.size(); i++) {
                String dayToCheck = UtilsLib.getDateTimeByTimezone((data.get(i).getTime() * 1000L), weatherEntity.getTimezone(), "dd-MM-yyyy");
                String today = UtilsLib.getDateTimeByTimezone(System.currentTimeMillis(), weatherEntity.getTimezone(), "dd-MM-yyyy");
                if (dayToCheck.equals(today)) {
                    return data.get(i);
                }
            }
            return data.get(0);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return null;
    }

    private void stopLockScreenService() {
        // The service is stopped only if it is running; a failure while stopping is printed and
        // otherwise ignored.
        if (WeatherFormatter.isServiceRunning(context, LockScreenService.class)) {
            try {
                context.stopService(new Intent(context, LockScreenService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dismissing here still fires the listener set in show(). Clearing the reference makes later
     * calls do nothing.
     */
    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Starts MainActivity only when no app activity is visible. FLAG_ACTIVITY_NEW_TASK is needed
     * because the context may not be an Activity.
     */
    private void openMainScreen() {
        stopLockScreenService();
        if (!BaseApplication.isActivityVisible()) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    @OnClick(R.id.iv_background_weather_news)
    void onClickContainer() {
        containerClickCount += 1;
        if (containerClickCount >= 2) {
            openMainScreen();
            closeDialog();
        }
    }

    @OnClick(R.id.tv_link_app_settings)
    void onOpenAppSettings() {
        // The dialog closes before MainActivity starts with the extra that asks for app settings.
        stopLockScreenService();
        closeDialog();
        if (!BaseApplication.isActivityVisible()) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("OPEN_APP_SETTINGS", "OPEN_APP_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
        // Posted even when no activity is started, so a visible activity can open its navigation
        // menu.
        EventBus.getDefault().post(Event.OPEN_NAV_MENU);
    }

    @OnClick(R.id.btn_got_it)
    void onGotIt() {
        closeDialog();
    }

    @OnClick(R.id.btn_more_details)
    void onMoreDetails() {
        // Opens the main screen first, then closes the dialog, which notifies the dismiss listener
        // set in show().
        openMainScreen();
        closeDialog();
    }

}
