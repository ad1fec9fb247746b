/*
 * Builds a two-page lock-screen weather pager inside a Service context. Page 0 inflates the banner
 * layout and fills it through bindLeftPanel with the clock, date, current conditions, an hourly
 * strip, the unlock bar and the settings and camera buttons. Page 1 inflates the home layout and
 * fills it through bindBanner with detailed conditions, hourly and daily lists, and share and rate
 * buttons. Both pages read the same WeatherEntity, address and timeOffset, and they read unit and
 * time-format preferences at bind time. The constructor registers a minute-tick receiver and
 * subscribes to three AdConfig caches; the owner must call unregisterTimeReceiver, and destroyItem
 * drops the cache subscriptions.
 */
package com.garbelix.weather.channel.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.database.PreferenceHelper;
import com.garbelix.weather.channel.util.DateFormatter;
import com.garbelix.weather.channel.util.NotificationPermission;
import com.garbelix.weather.channel.util.NotificationScheduler;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.garbelix.weather.channel.models.Precipitation;
import com.garbelix.weather.channel.models.Pressure;
import com.garbelix.weather.channel.models.weather.Currently;
import com.garbelix.weather.channel.models.weather.DataDay;
import com.garbelix.weather.channel.models.weather.DataHour;
import com.garbelix.weather.channel.models.weather.WeatherEntity;
import com.garbelix.weather.channel.service.LockScreenService;
import com.garbelix.weather.channel.weather.AdConfig;
import com.garbelix.weather.channel.weather.customview.UnlockBar;
import com.garbelix.weather.channel.weather.event.alert.AlertListener;
import com.garbelix.weather.channel.weather.event.forecast.ForecastListener;
import com.garbelix.weather.channel.weather.event.location.LocationListener;
import com.garbelix.weather.channel.weather.listener.ActionListener;
import com.garbelix.weather.channel.weather.listener.DayOfWeekListener;
import com.garbelix.weather.channel.weather.listener.ForecastClickListener;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Implements four listener interfaces, but the bodies of onStart, onStop, onShow and onHide are
 * empty. Of the listener methods, only updateTimeText does work, and the minute-tick receiver also
 * calls it.
 */
public class LockScreenPagerAdapter extends PagerAdapter implements DayOfWeekListener,
        LocationListener, ForecastListener, AlertListener {
    /**
     * Holds the Service passed in. It is used for inflation, preferences, broadcasts and the
     * settings dialog, which is why that dialog needs an overlay window type.
     */
    private Context context;
    /**
     * May be null. When it is, bindBanner binds nothing, and bindLeftPanel wires only the
     * listeners and clock labels.
     */
    private WeatherEntity weather;
    /**
     * Is told of every button click. The second argument is true for share, rate, settings and
     * camera, and false for the dialog's Done.
     */
    private ForecastClickListener controller;
    private Callback callback;
    /**
     * Receives unlock, unlock-bar touch and list-touch events. onUnlock and both list-touch
     * handlers check it for null; onUnlockTouch and onSettingsDone call it directly.
     */
    private ActionListener homeListener;
    /**
     * Holds the location label shown on both pages. showAddress replaces it, so a page bound later
     * also shows the new text.
     */
    private String address;
    /**
     * Queried each time the settings dialog is shown and again on Done, to decide whether
     * notification choices can be changed or applied.
     */
    private NotificationPermission permissionChecker;
    /**
     * Holds the location's offset in milliseconds, derived from the weather offset string in the
     * constructor. It stays 0 when weather is null or the string is not numeric.
     */
    private int timeOffset = 0;
    private ViewPager pager;
    /**
     * ACTION_TIME_TICK is sent by the system once a minute, so page 0's clock refreshes without
     * polling.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTimeText();
        }
    };
    /**
     * Root of page 1, set when the pager creates position 1. showAddress looks up the name label
     * in it.
     */
    View homeView;
    /**
     * Root of page 0, set when the pager creates position 0. showAddress looks up the address
     * label in it.
     */
    View bannerView;
    /**
     * Aliases of page 0's clock labels, captured in bindLeftPanel so updateTimeText can run from
     * the receiver without a holder. They stay null until page 0 is bound.
     */
    private TextView hourText;
    private TextView ampmText;
    /**
     * Holders are null until their page is instantiated, which is why showAddress and
     * hideRateButton check them first.
     */
    LockViews homeHolder;
    LockViews bannerHolder;

    public LockScreenPagerAdapter(Service context, WeatherEntity weather, String address,
                                  ForecastClickListener controller,
                                  Callback callback,
                                  ActionListener homeListener,
                                  NotificationPermission permissionChecker,
                                  ViewPager pager) {
        this.context = context;
        this.weather = weather;
        this.controller = controller;
        this.callback = callback;
        this.homeListener = homeListener;
        this.address = address;
        // These subscriptions last until destroyItem runs. destroyItem removes all three,
        // whichever page it is destroying.
        AdConfig.LocationCache.addListener(this);
        AdConfig.ForecastCache.addListener(this);
        AdConfig.AlertCache.addListener(this);
        this.permissionChecker = permissionChecker;
        this.pager = pager;
        // The receiver is registered for the adapter's whole life. Only unregisterTimeReceiver
        // removes it, so the owner must call it before the service goes away.
        this.context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        if (weather != null) {
            try {
                // Converts hours to milliseconds. Example: "5.5" gives 5.5 * 60 * 60 * 1000 =
                // 19,800,000. A non-numeric string is ignored and leaves the offset at 0.
                this.timeOffset = (int) (Float.parseFloat(this.weather.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException ignored) {
            }
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
     * Catching it means a second call only prints a stack trace.
     */
    public void unregisterTimeReceiver() {
        try {
            context.unregisterReceiver(timeTickReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (position) {
            case 0:
                assert inflater != null;
                bannerView = inflater.inflate(R.layout.fragment_lock_screen_banner, null);
                container.addView(bannerView, 0);
                bannerHolder = new LockViews();
                bindLeftPanel(bannerView, bannerHolder);
                return bannerView;
            case 1:
                assert inflater != null;
                homeView = inflater.inflate(R.layout.fragment_lock_screen_home, null);
                container.addView(homeView, 1);
                homeHolder = new LockViews();
                bindBanner(homeView, homeHolder);
                return homeView;
            default:
                // Unreachable through the pager, because getCount is 2.
                return null;
        }
    }

    /**
     * Stores the text first so pages bound later use it, then updates whichever pages exist. A
     * label is looked up only if the holder has none, and any exception is logged instead of
     * thrown.
     */
    public void showAddress(String text) {
        this.address = text;
        try {
            DebugLog.loge(text);
            if (bannerHolder != null) {
                if (bannerHolder.addressText == null) {
                    bannerHolder.addressText = (TextView) bannerView.findViewById(R.id.tv_address_lock);
                }
                bannerHolder.addressText.setText(text);
            }
            if (homeHolder != null) {
                if (homeHolder.nameText == null) {
                    homeHolder.nameText = (TextView) homeView.findViewById(R.id.tv_name_lock);
                }
                homeHolder.nameText.setText(text);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Only page 1 has the rate button, so this does nothing before that page is bound.
     */
    public void hideRateButton() {
        try {
            if (homeHolder != null) {
                homeHolder.rateButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @SuppressLint({"DefaultLocale", "ClickableViewAccessibility"})
    private void bindBanner(View viewGroup, LockViews views) {
        if (weather != null) {
            int icon = WeatherFormatter.getWeatherIcon(weather.getCurrently().getIcon());
            // A summary containing "Humid" replaces the condition icon with the humidity drawable
            // for both image views on this page.
            if (weather.getCurrently().getSummary().contains("Humid"))
                icon = R.drawable.humidity;
            // Flags are stored as strings. Any value other than "true" (case ignored), including a
            // missing key, parses as false, which selects Celsius and 24-hour time.
            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean is12H = Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_FORMAT_TIME_12H", context));
            // instantiate banner layout
            views.adBannerContainer = viewGroup.findViewById(R.id.ll_ads_banner_lock_screen);
            views.topAdContainer = viewGroup.findViewById(R.id.ll_native_adview_lock_top);
            views.bottomAdContainer = viewGroup.findViewById(R.id.ll_native_adview_lock_botton);
            views.detailTemperatureText = viewGroup.findViewById(R.id.tv_temperature_lock_details);
            views.detailTempUnitText = viewGroup.findViewById(R.id.tv_type_temperature_details);
            views.detailMaxTempText = viewGroup.findViewById(R.id.tv_temperature_max_lock_details);
            views.detailMinTempText = viewGroup.findViewById(R.id.tv_temperature_min_lock_details);
            views.detailWindText = viewGroup.findViewById(R.id.tv_wind_details);
            views.detailWindSpeedText = viewGroup.findViewById(R.id.tv_wind_speed_details);
            views.detailSummaryText = viewGroup.findViewById(R.id.tv_summary_details);
            views.precipTypeIcon = viewGroup.findViewById(R.id.iv_precip_type_lock_details);
            views.dayList = viewGroup.findViewById(R.id.rv_day_lock_details);
            views.bannerHourList = viewGroup.findViewById(R.id.rv_hour_lock_details);
            views.nameText = viewGroup.findViewById(R.id.tv_name_lock);
            views.humidityText = viewGroup.findViewById(R.id.tvHumidity);
            views.precipitationText = viewGroup.findViewById(R.id.tvPrecipitation);
            views.willHomeText = viewGroup.findViewById(R.id.tvWillHome);
            views.sunriseText = viewGroup.findViewById(R.id.tvSunrise);
            views.dewPointText = viewGroup.findViewById(R.id.tvDewPoint);
            views.cloudCoverText = viewGroup.findViewById(R.id.tvCloudCover);
            views.pressureText = viewGroup.findViewById(R.id.tvPressure);
            views.sunsetText = viewGroup.findViewById(R.id.tvSunset);
            views.chanceOfRainText = viewGroup.findViewById(R.id.tv_chance_of_rain);
            views.uvIndexText = viewGroup.findViewById(R.id.tv_uv_index);
            views.moonPhaseText = viewGroup.findViewById(R.id.tv_moon_phases);
            views.moonPhaseIcon = viewGroup.findViewById(R.id.iv_moon_phases);
            views.weatherIcon = viewGroup.findViewById(R.id.ivWeatherHome);
            views.shareButton = viewGroup.findViewById(R.id.iv_share_details_lock);
            views.rateButton = viewGroup.findViewById(R.id.iv_rate_details_lock);
            // The rate button starts hidden when offline; hideRateButton can also hide it later.
            if (!UtilsLib.isNetworkConnect(context)) views.rateButton.setVisibility(View.GONE);

            // get properties
            Currently currently = weather.getCurrently();
            ArrayList<DataDay> listData = weather.getDaily().getData();
            ArrayList<DataHour> hourData = weather.getHourly().getData();
            // Requires at least one daily entry. With an empty list, get(0) throws and the rest of
            // the page stays unbound.
            DataDay dataDay = weather.getDaily().getData().get(0);
            String timeZone = weather.getTimezone();
            // change properties text
            views.nameText.setText(address);
            // Selecting the label is what lets a marquee-ellipsized TextView scroll long
            // addresses.
            views.nameText.setSelected(true);

            views.shareButton.setOnClickListener(this::onShareClick);
            views.rateButton.setOnClickListener(this::onRateClick);
            // Cloud cover and humidity are fractions. For example, 0.47 becomes Math.round(47.0) =
            // 47 and is shown as "47 %".
            views.cloudCoverText.setText(String.format("%s %%", String.valueOf(Math.round(currently.getCloudCover() * 100.0))));
            views.precipTypeIcon.setImageResource(icon);
            views.weatherIcon.setImageResource(icon);
            views.humidityText.setText(String.format("%s %%", String.valueOf(Math.round(currently.getHumidity() * 100.0))));
            views.detailSummaryText.setText(WeatherFormatter.translateSummary(currently.getSummary(),context));
            views.detailWindText.setText(WeatherFormatter.getWindDirection(currently.getWindBearing(),context));
            views.uvIndexText.setText(WeatherFormatter.getUvIndexLevel(context,currently.getUvIndex()));
            // The moon phase comes as a string and is parsed twice, once for the name and once for
            // the icon. A non-numeric value throws NumberFormatException.
            views.moonPhaseText.setText(WeatherFormatter.getMoonPhaseName(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase()),context));
            views.moonPhaseIcon.setImageResource(WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase())));

            // Percent Rain
            StringBuilder chanceOfRain = new StringBuilder();
            // Produces text such as "(Rain) 50%": a probability of "0.5" gives (int)(0.5 * 100) =
            // 50. The cast truncates, a null probability counts as "0", and an unparseable one
            // appends 0.
            chanceOfRain.append("(").append(WeatherFormatter.getPrecipTypeName(context,currently.getPrecipType())).append(")");
            try {
                chanceOfRain.append(" ").append((int) (Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                chanceOfRain.append(" ").append("0");
            }
            chanceOfRain.append("%");
            views.chanceOfRainText.setText(chanceOfRain.toString().trim());
            // Format Time
            if(!is12H){
                // Sun times are Unix seconds. Multiplying by 1000L does the arithmetic in long,
                // and timeOffset is passed along so the times match the location rather than the
                // device.
                views.sunriseText.setText(DateFormatter.format(weather.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "HH:mm"));
                views.sunsetText.setText(DateFormatter.format(weather.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "HH:mm"));
            }else {
                views.sunriseText.setText(DateFormatter.format(weather.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "hh:mm a"));
                views.sunsetText.setText(DateFormatter.format(weather.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "hh:mm a"));
            }

            // Measurement Unit
            if(SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())){
                views.pressureText.setText(String.valueOf(Math.round(WeatherFormatter.mbarToMmHg(currently.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
            }else if(SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())){
                views.pressureText.setText(WeatherFormatter.formatPressure(context, currently.getPressure()));
            }else if(SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())){
                views.pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + context.getString(R.string.unit_hPa));
            }else {
                views.pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + context.getString(R.string.unit_mbar));
            }
            // The pattern prints at least one integer digit and up to six decimals with no
            // trailing zeros, so 0.25 prints "0.25" and 2.0 prints "2".
            DecimalFormat decimalFormat = new DecimalFormat("#0.######");
            views.detailWindSpeedText.setText(WeatherFormatter.formatWindSpeed(context,currently.getWindSpeed()));
            // Intensity is in inches. Only the mm setting converts it; any other stored value
            // prints inches.
            if(SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString()))
            {
                views.precipitationText.setText(decimalFormat.format(WeatherFormatter.inchToMm(currently.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm));
            }else {
                views.precipitationText.setText(String.format("%s %s", decimalFormat.format(currently.getPrecipIntensity()), context.getString(R.string.unit_in)));
            }

            // Fahrenheit shows the raw values rounded, with dew point and feels-like temperature
            // included.
            if (isFahrenheit) {
                views.willHomeText.setText(String.format("%d", Math.round(currently.getApparentTemperature())));
                views.detailTempUnitText.setText("f");
                views.detailTemperatureText.setText(String.format("%d", Math.round(currently.getTemperature())));
                views.detailMinTempText.setText(String.format("%d", Math.round(dataDay.getTemperatureMin())));
                views.detailMaxTempText.setText(String.format("%d", Math.round(dataDay.getTemperatureMax())));
                views.dewPointText.setText(String.valueOf(Math.round(currently.getDewPoint())));
            } else {
                views.willHomeText.setText(String.format("%d",Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getApparentTemperature()))));
                views.detailTempUnitText.setText("c");
                // Rounded Celsius values from 1 to 9 get a leading zero: a converted 5 shows as
                // "05". Zero and negative values are not padded.
                if(((Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())) < 10) & (Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())) > 0)))
                {
                    views.detailTemperatureText.setText(String.format("0%d",Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature()))));
                }else {
                    views.detailTemperatureText.setText(String.format("%d",Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature()))));
                }
                views.detailMinTempText.setText(String.format("%d",Math.round(WeatherFormatter.fahrenheitToCelsius(dataDay.getTemperatureMin()))));
                views.detailMaxTempText.setText(String.format("%d",Math.round(WeatherFormatter.fahrenheitToCelsius(dataDay.getTemperatureMax()))));
                views.dewPointText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getDewPoint()))));
            }

            // The hour list gets the same offset and unit flags as this page, so its labels match,
            // and this adapter is passed in as the listener.
            HourlyForecastAdapter hourlyForecastAdapter = new HourlyForecastAdapter(context, hourData, timeOffset, isFahrenheit, is12H, null, this);
            LinearLayoutManager hourLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            views.bannerHourList.setLayoutManager(hourLayoutManager);
            views.bannerHourList.setItemAnimator(new DefaultItemAnimator());
            views.bannerHourList.setAdapter(hourlyForecastAdapter);
            hourlyForecastAdapter.notifyDataSetChanged();

            // list Day for Adapter
            DayListAdapter dayAdapter = new DayListAdapter(context, listData, timeZone, isFahrenheit,
                    null, null);
            LinearLayoutManager dayLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            views.dayList.setLayoutManager(dayLayoutManager);
            views.dayList.setItemAnimator(new DefaultItemAnimator());
            views.dayList.setNestedScrollingEnabled(false);
            // From API 23 the day list gets a minimum height of 600 pixels. Nested scrolling is
            // off, so the list moves with its scrolling parent instead of scrolling on its own.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                views.dayList.setMinimumHeight(600);
            }
            views.dayList.setAdapter(dayAdapter);
            dayAdapter.notifyDataSetChanged();

            // Touches on the hour strip notify homeListener before the list handles them.
            views.bannerHourList.setOnTouchListener((v, event) -> onBannerHourTouch(views, v, event));
        }
    }

    /**
     * Share and rate send the same call, so the controller tells them apart only by the view it is
     * given.
     */
    private void onShareClick(View view) {
        controller.onViewClick(view, true);
    }

    private void onRateClick(View view) {
        controller.onViewClick(view, true);
    }

    /**
     * Calls the list's onTouchEvent directly and returns its result. When the list consumes the
     * event, the framework does not deliver it again, so scrolling keeps working after
     * onListTouch.
     */
    private boolean onBannerHourTouch(LockViews views, View v, MotionEvent event) {
        if (homeListener != null) {
            homeListener.onListTouch();
        }
        return views.bannerHourList.onTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindLeftPanel(View view, LockViews views) {
        try {
            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean is12H = Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_FORMAT_TIME_12H", context));
            // instantiate left layout
            views.leftContainer = view.findViewById(R.id.ll_native_lock_left);
            views.summaryText = view.findViewById(R.id.tv_summary_lock);
            views.tempUnitText = view.findViewById(R.id.tv_type_temperate_lock);
            views.hourTimeText = view.findViewById(R.id.tv_time_hour_lock);
            views.ampmLabelText = view.findViewById(R.id.tv_type_time_lock_home);
            views.dateText = view.findViewById(R.id.tv_time_day_lock);
            views.temperatureText = view.findViewById(R.id.tv_temperature_lock);
            views.maxTempText = view.findViewById(R.id.tv_temperature_max_lock);
            views.minTempText = view.findViewById(R.id.tv_temperature_min_lock);
            views.windSpeedText = view.findViewById(R.id.tv_wind_speed);
            views.thumbnailIcon = view.findViewById(R.id.iv_thumbnail_weather);
            views.hourlyList = view.findViewById(R.id.rv_hour_weather);
            views.settingsButton = view.findViewById(R.id.iv_setting_lock);
            views.cameraButton = view.findViewById(R.id.iv_camera_lock);
            views.addressText = view.findViewById(R.id.tv_address_lock);
            views.unlockBar = view.findViewById(R.id.iv_unlock);

            // Captured before the weather check, so later minute ticks update the clock even
            // without weather.
            hourText = views.hourTimeText;
            ampmText = views.ampmLabelText;

            views.unlockBar.reset();

            // Unlocking and touches on the unlock bar both go to homeListener, through onUnlock
            // and onUnlockTouch.
            views.unlockBar.setOnUnlockListener(this::onUnlock);
            views.unlockBar.setOnTouchListener(this::onUnlockTouch);
            views.settingsButton.setOnClickListener(v -> onSettingsClick(views, v));
            views.cameraButton.setOnClickListener(this::onCameraClick);
            views.hourlyList.setOnTouchListener((v, event) -> onLeftHourTouch(views, v, event));

            if (weather != null) {
                Currently currently = weather.getCurrently();
                // Requires a non-empty daily list. Otherwise get(0) throws, and the catch leaves
                // the weather fields unfilled.
                DataDay dataDay = weather.getDaily().getData().get(0);
                int icon = WeatherFormatter.getWeatherIcon(currently.getIcon());
                if (currently.getSummary().contains("Humid"))
                    icon = R.drawable.humidity;
                // change properties text
                views.unlockBar.setContentDescription("Gif");
                views.addressText.setText(address);
                // The date uses the device clock without timeOffset, unlike the sun times on page
                // 1.
                views.dateText.setText(WeatherFormatter.formatDate(context,System.currentTimeMillis()));
                views.summaryText.setText(WeatherFormatter.translateSummary(currently.getSummary(),context));
                views.thumbnailIcon.setImageResource(icon);
                updateTimeText();
                views.windSpeedText.setText(WeatherFormatter.formatWindSpeed(context,currently.getWindSpeed()));

                if (isFahrenheit) {
                    views.temperatureText.setText("" + Math.round(currently.getTemperature()));
                    views.minTempText.setText(String.valueOf(Math.round(dataDay.getTemperatureMin())));
                    views.maxTempText.setText(String.valueOf(Math.round(dataDay.getTemperatureMax())));
                    views.tempUnitText.setText("f");
                } else {
                    views.tempUnitText.setText("c");
                    // Applies the same leading-zero rule as page 1: a converted 5 shows as "05",
                    // while 0 and negative values are not padded.
                    if((Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())) < 10) & (Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())) > 0))
                    {
                        views.temperatureText.setText("0" + Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())));
                    }else {
                        views.temperatureText.setText("" + Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())));
                    }
                    views.minTempText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(dataDay.getTemperatureMin()))));
                    views.maxTempText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(dataDay.getTemperatureMax()))));
                }
                // list Hour Forecast for adapter
                ArrayList<DataHour> startHours = weather.getHourly().getData();
                HourlyForecastAdapter hourlyForecastAdapter = new HourlyForecastAdapter(context, startHours, timeOffset, isFahrenheit, is12H, null, this);
                LinearLayoutManager hourLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                views.hourlyList.setLayoutManager(hourLayoutManager);
                views.hourlyList.setItemAnimator(new DefaultItemAnimator());
                views.hourlyList.setAdapter(hourlyForecastAdapter);
                hourlyForecastAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Cache listeners are removed whichever position is destroyed. The time-tick receiver is
        // left alone and must be removed through unregisterTimeReceiver.
        container.removeView((View) object);
        AdConfig.LocationCache.removeListener(this);
        AdConfig.ForecastCache.removeListener(this);
        AdConfig.AlertCache.removeListener(this);
    }

    @Override
    public int getCount() {
        // Fixed at two pages, matching the two cases in instantiateItem.
        return 2;
    }

    private void onUnlock() {
        if (homeListener != null) {
            homeListener.onUnlock();
        }
    }

    /**
     * Returning false lets the unlock bar go on handling the touch itself after homeListener is
     * told.
     */
    private boolean onUnlockTouch(View v, MotionEvent event) {
        homeListener.onUnlockBarTouch();
        return false;
    }

    /**
     * Reports the click first, then shows the settings dialog for that page's holder.
     */
    private void onSettingsClick(LockViews views, View v) {
        controller.onViewClick(v, true);
        showSettingsDialog(views, v);
    }

    private void onCameraClick(View v) {
        controller.onViewClick(v, true);
    }

    /**
     * Works like onBannerHourTouch, but for the hourly list on page 0.
     */
    private boolean onLeftHourTouch(LockViews views, View v, MotionEvent event) {
        if (homeListener != null) {
            homeListener.onListTouch();
        }
        return views.hourlyList.onTouchEvent(event);
    }

    /**
     * Builds the dialog once per holder and reuses it. The toggles are reset from preferences
     * every time it is shown, so changes dismissed without Done are discarded.
     */
    private void showSettingsDialog(LockViews views, View view) {
        if (views.settingsDialog == null) {
            views.settingsDialog = new Dialog(context);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            Objects.requireNonNull(views.settingsDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            assert inflater != null;
            @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.dialog_lock_screen_settings, null);
            // requestFeature must come before setContentView, or the framework throws
            // AndroidRuntimeException.
            views.settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // A Service has no activity window token, so the dialog needs an overlay window type.
            // From API 26, apps must use TYPE_APPLICATION_OVERLAY instead of TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                views.settingsDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                views.settingsDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
            }
            views.settingsDialog.setContentView(v);
            views.settingsDialog.setCancelable(true);
            WeatherFormatter.setDialogSize(context, v, 90, -1);
        }

        ToggleButton toggleLockScreen = views.settingsDialog.findViewById(R.id.tg_lock_screen_menu);
        ToggleButton toggleNotification = views.settingsDialog.findViewById(R.id.tg_notifi_screen_menu);
        TextView txtDoneMenu = views.settingsDialog.findViewById(R.id.tvDoneLock);
        // The daily-notification flag is stored as a string and the lock-screen flag as a boolean,
        // so they are read with different helpers.
        toggleNotification.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_DAILY_NOTIFICATION", context)));
        toggleLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));

        // With notifications disabled, the toggle still shows its saved state but cannot be
        // switched.
        if (permissionChecker.areNotificationsEnabled()) {
            toggleNotification.setClickable(true);
        } else {
            toggleNotification.setClickable(false);
        }
        txtDoneMenu.setOnClickListener(v2 ->
                onSettingsDone(views, toggleNotification, toggleLockScreen, v2));
        views.settingsDialog.show();
    }

    /**
     * Runs in a fixed order: report the click, dismiss the dialog, broadcast the unlock action,
     * apply the notification choice, then handle the lock-screen toggle.
     */
    private void onSettingsDone(LockViews views, ToggleButton toggleNotification, ToggleButton toggleLockScreen, View v2) {
        controller.onViewClick(v2, false);
        views.settingsDialog.dismiss();
        sendUnlockBroadcast();
        // The notification choice is applied only if notifications are still enabled at Done.
        // Otherwise a toast is shown and the stored flag and alarms are left unchanged.
        if (permissionChecker.areNotificationsEnabled()) {
            if (toggleNotification.isChecked()) {
                NotificationScheduler.scheduleDailyNotifications(context);
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", context);
            } else {
                NotificationScheduler.cancelDailyAlarms(context);
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", context);
            }
        } else {
            Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }
        // Only switching the lock screen off is saved. It stores false, stops the service and
        // unlocks, while a checked toggle writes nothing.
        if (!toggleLockScreen.isChecked()) {
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
            stopLockService();
            homeListener.onUnlock();
        }
    }

    private void stopLockService() {
        // An explicit intent for LockScreenService; stopping it does not unregister this adapter's
        // receiver.
        Intent serviceIntent = new Intent(context, LockScreenService.class);
        context.stopService(serviceIntent);
    }

    private void sendUnlockBroadcast() {
        // An implicit broadcast with a custom action string, received by whatever receivers are
        // registered for that action.
        Intent unlock = new Intent("com.garbelix.weather.channel.weather.unlock");
        context.sendBroadcast(unlock);
    }

    @Override
    public void updateTimeText() {
        if (hourText != null && ampmText != null) {
            try {
                if (!Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_FORMAT_TIME_12H", context))) {
                    hourText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    ampmText.setText("");
                } else {
                    String hour = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm");
                    String ampm = UtilsLib.getDateTime(System.currentTimeMillis(), "a");
                    hourText.setText(hour);
                    ampmText.setText(ampm);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    /**
     * Declares no methods; the adapter only stores the instance it is given.
     */
    public interface Callback {
    }

    /**
     * Holds one page's views. bindLeftPanel fills the first group of fields for page 0 and
     * bindBanner the second group for page 1, so each instance leaves the other group null.
     */
    private class LockViews {
        /**
         * Created lazily by showSettingsDialog on page 0's holder and reused by later calls on
         * that holder.
         */
        private Dialog settingsDialog;
        TextView hourTimeText, ampmLabelText;
        TextView summaryText;
        TextView tempUnitText;
        TextView windSpeedText;
        TextView dateText;
        TextView temperatureText;
        TextView maxTempText;
        TextView minTempText;
        TextView addressText;
        UnlockBar unlockBar;
        ImageView thumbnailIcon;
        ImageView settingsButton;
        ImageView cameraButton;
        RecyclerView hourlyList;
        LinearLayout leftContainer;

        LinearLayout topAdContainer;
        LinearLayout bottomAdContainer;
        LinearLayout adBannerContainer;
        TextView detailTemperatureText;
        TextView detailTempUnitText;
        TextView detailMaxTempText;
        TextView detailMinTempText;
        TextView detailWindText;
        TextView detailWindSpeedText;
        TextView detailSummaryText;
        RecyclerView bannerHourList;
        RecyclerView dayList;
        TextView nameText;
        ImageView precipTypeIcon;
        ImageView shareButton;
        ImageView weatherIcon;
        ImageView rateButton;
        TextView humidityText;
        TextView willHomeText;
        TextView sunriseText;
        TextView dewPointText;
        TextView cloudCoverText;
        TextView pressureText;
        TextView sunsetText;
        TextView precipitationText;
        TextView chanceOfRainText;
        TextView uvIndexText;
        TextView moonPhaseText;
        ImageView moonPhaseIcon;
    }
}
