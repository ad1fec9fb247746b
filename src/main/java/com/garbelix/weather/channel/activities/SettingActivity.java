/*
 * First-run settings screen. On create it may hand control back to an existing task, marks the
 * first install, starts a background country-code lookup, and jumps straight to MainActivity if
 * the user has already completed this screen. Otherwise the toggles write into an in-memory
 * Settings object. The done button saves that object both whole and as separate keys, schedules or
 * cancels notification alarms, clears the caches and opens MainActivity. A location request starts
 * on every resume, and an IP-location response whose country code is in the imperial list switches
 * the temperature toggle to Fahrenheit.
 */
package com.garbelix.weather.channel.activities;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garbelix.weather.channel.MainActivity;
import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.database.PreferenceHelper;
import com.garbelix.weather.channel.models.LocationNetwork;
import com.garbelix.weather.channel.models.Settings;
import com.garbelix.weather.channel.models.WindSpeed;
import com.garbelix.weather.channel.network.UrlBuilder;
import com.garbelix.weather.channel.network.HttpClient;
import com.garbelix.weather.channel.network.LocationDetector;
import com.garbelix.weather.channel.network.RequestType;
import com.garbelix.weather.channel.news.WeatherNewsHelper;
import com.garbelix.weather.channel.service.DailyNotificationService;
import com.garbelix.weather.channel.service.OngoingNotificationService;
import com.garbelix.weather.channel.util.AppLinks;
import com.garbelix.weather.channel.util.CountryCodes;
import com.garbelix.weather.channel.util.DateFormats;
import com.garbelix.weather.channel.util.NotificationPermission;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.garbelix.weather.channel.weather.AdConfig;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class SettingActivity extends BaseActivity{
   // ---------- notifications setup ----------------:
    private Settings settings = new Settings();
    /**
     * Kept as a field because onActivityResult unchecks it when overlay permission is still
     * missing.
     */
    private ToggleButton lockScreenToggle;
    /**
     * Queried both when the notification toggles are set up and again when done is pressed, so a
     * change in system notification permission while the screen is open is seen at save time.
     */
    private NotificationPermission notificationChecker;

    //--------- Wind speed UI ------------:
    private TextView windSpeedText;
    private View windSpeedLayout;

    /**
     * A field because onWeatherSuccess may check it after an IP-location response arrives.
     */
    private ToggleButton temperatureToggle;
    /**
     * A field because detectTimeFormat checks it when the device uses a 12-hour clock.
     */
    private ToggleButton timeFormatToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launcher starts this activity into a task that already has activities,
        // finishing at once returns the user to that task instead of stacking a fresh settings
        // screen; the return skips all the setup below.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

            finish();
            return;
        }

        setContentView(R.layout.activity_setting);

        //reset referrer
        AppLinks.referrer = "";

        //first launch after install:
        if (PreferenceHelper.getBoolean(getActivityContext(), "KEY_FIRST_APP_INSTALLED", true)) {
            // A missing key counts as a first launch because the default is true; clearing it
            // afterwards means this block runs only once per install.
            WeatherNewsHelper.saveWeatherNewsFlagToday(getActivityContext());

            PreferenceHelper.saveBoolean(getActivityContext(), "KEY_FIRST_APP_INSTALLED", false);
        }

        // The lookup starts before the redirect check, so it also runs when the screen forwards
        // straight to MainActivity.
        detectCountryCode();


        // When the screen was already completed, the redirect starts MainActivity and finishes
        // this one; returning here skips binding the views.
        if(redirectIfRemembered()) return;

        notificationChecker = new NotificationPermission(getActivityContext());

        final TextView btnNext = (TextView) findViewById(R.id.tvDone);
        temperatureToggle = (ToggleButton) findViewById(R.id.tgTemperature_setting);
        timeFormatToggle = (ToggleButton) findViewById(R.id.tg_format_time_setting);
        lockScreenToggle = (ToggleButton) findViewById(R.id.tgLock_settings);
        windSpeedText = (TextView) findViewById(R.id.tv_wind_speed_format);
        windSpeedLayout = findViewById(R.id.rl_wind_speed_format);

        final ToggleButton dailyNotificationToggle = (ToggleButton) findViewById(R.id.tgNotifi_settings);// daily weather notification toggle button
        final ToggleButton ongoingNotificationToggle = (ToggleButton) findViewById(R.id.tg_notifi_second_settings);

        // detect time format
        detectTimeFormat();

        // Both detections run after the toggles are looked up, since detectTimeFormat may check
        // timeFormatToggle; the wind speed label then shows the stored unit, Kmh when none is
        // stored.
        detectDateFormat();

        // show wind speed unit
        windSpeedText.setText(WeatherFormatter.formatWindSpeed(getActivityContext(), WindSpeed.valueOf(SharedPreference.getString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()))));

        assert temperatureToggle != null;
        // Each toggle listener only changes the in-memory settings object; nothing is saved until
        // done is pressed.
        temperatureToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isTemperatureF = isChecked;
            }
        });
        assert timeFormatToggle != null;
        timeFormatToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isTimeFormat12= isChecked;
            }
        });

        lockScreenToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //check and request lock screen permission:
                if(isChecked && !WeatherFormatter.canDrawOverlays(SettingActivity.this)) {
                    // The flag is set even while permission is missing; onActivityResult later
                    // unchecks the toggle if permission was not granted, which calls this listener
                    // again and sets the flag back to false.
                    WeatherFormatter.requestLockScreenPermission(SettingActivity.this);
                }
                settings.isLockScreen = isChecked;
            }
        });

        dailyNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isDailyNotification = isChecked;
            }
        });

        ongoingNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isOngoingNotification = isChecked;
            }
        });

        // Without system notification permission the two notification toggles cannot be clicked,
        // so their settings stay unchanged.
        if(notificationChecker.areNotificationsEnabled()) {
            dailyNotificationToggle.setClickable(true);
            ongoingNotificationToggle.setClickable(true);
        } else {
            dailyNotificationToggle.setClickable(false);
            ongoingNotificationToggle.setClickable(false);
        }

        //----------- wind speed ----------------:
        windSpeedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWindSpeedDialog();
            }
        });

        assert btnNext != null;
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeIntent = new Intent(getActivityContext(), MainActivity.class);
                startActivity(homeIntent);
                overridePendingTransition(R.animator.slidein_left, R.animator.slideout_left);
                // KEY_REMEMBER set to "true" is what redirectIfRemembered reads on the next launch
                // to skip this screen; it is written through the instance recorded by
                // BaseActivity.
                PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, getActivityContext());
                PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", BaseActivity.getCurrentInstance());

                // The whole object goes under KEY_SETTINGS and each value also gets its own key;
                // some are written as strings ("true"/"false") and some as booleans, so readers
                // must use the matching getter.
                PreferenceHelper.saveObjectSPR(settings, "KEY_SETTINGS", getActivityContext());

                //also store each setting under its own key:
                PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", settings.isTimeFormat12+"", BaseActivity.getCurrentInstance());
                PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", settings.isTemperatureF+"", BaseActivity.getCurrentInstance());
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", settings.isLockScreen, getActivityContext());
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", settings.isDailyNotification + "", getActivityContext());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", settings.isOngoingNotification, getActivityContext());
                PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, getActivityContext());

                //Daily weather notification:
                if(notificationChecker.areNotificationsEnabled()) {
                    if(settings.isDailyNotification) {
                        //schedule repeating daily alarms for daily notifications:
                        scheduleDailyNotifications();
                    } else {
                        cancelDailyNotifications();
                    }
                } else {
                    Toast.makeText(SettingActivity.this.getActivityContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }


                //Ongoing weather notification:
                if(notificationChecker.areNotificationsEnabled()) {
                    if(settings.isOngoingNotification) {
                        //schedule repeating alarm for the ongoing notification:
                        startOngoingNotification();
                    } else {
                        cancelOngoingNotification();
                    }
                } else {
                    Toast.makeText(SettingActivity.this.getActivityContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }

                //clear cached:
                AdConfig.ForecastCache.clear();
                AdConfig.LocationCache.clear();
                AdConfig.AlertCache.clear();

                // Finishing right after MainActivity starts removes this screen from the back
                // stack.
                finish();
            }
        });
    }


    // look up the country code by IP in the background
    @SuppressLint("CheckResult")
    public void detectCountryCode() {
        // The fetch runs on the io scheduler and its result reaches the main thread, where the
        // subscriber ignores it; the only lasting effect is the preference written inside
        // fetchCountryCodeFromIp.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> fetchCountryCodeFromIp(emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<Object>) res -> {
                    //just noop
                });
    }

    /**
     * A non-empty response is stored under KEY_COUNTRY_CODE_BY_IP and emitted lowercased; any
     * exception emits an empty string. A null response reaches toLowerCase, throws, and is caught
     * the same way.
     */
    private void fetchCountryCodeFromIp(ObservableEmitter emitter){
        String countryCode = "";
        try {
            countryCode = new HttpClient().fetch(UrlBuilder.buildCountryCodeUrl());
            if(countryCode!=null && !countryCode.isEmpty()){
                SharedPreference.setString(getActivityContext(), "KEY_COUNTRY_CODE_BY_IP", countryCode);
            }
            emitter.onNext(countryCode.toLowerCase());
        } catch (Exception e){
            emitter.onNext("");
        }
        emitter.onComplete();
    }

    /**
     * detect default time format: 12h(AM PM) or 24h
     */
    public void detectTimeFormat() {
        // The current time is formatted with the system time format, and a space in the result is
        // taken as a 12-hour clock: "3:05 PM" has one, "15:05" does not. This only ever switches
        // to 12-hour and never resets to 24-hour; a null toggle would throw, be caught and logged.
        try {
            java.text.DateFormat timeFormat = DateFormat.getTimeFormat(getApplicationContext());
            String defaultTimeFormat = timeFormat.format(System.currentTimeMillis()).trim();

            if (defaultTimeFormat.contains(" ")) {
                settings.isTimeFormat12 = true;
                timeFormatToggle.setChecked(true);
            }
            DebugLog.loge("defaultTimeFormat: " + defaultTimeFormat);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /** detect default date format (MM/DD/YY,...)
     *
     */
    public void detectDateFormat() {
        try {
            // Uses the system DATE_FORMAT setting when one is set, otherwise the locale's medium
            // format. Today's date in that format is compared with today's date in each
            // DateFormats pattern, and the first exact match is saved as DATE_FORMAT; with no
            // match the preference is left as it was. On a day like the 5th of May, dd/MM and
            // MM/dd give the same text, so the earlier pattern in the array wins.
            String defaultDateFormat = android.provider.Settings.System.getString(getContentResolver(), android.provider.Settings.System.DATE_FORMAT);

            java.text.DateFormat dateFormat;

            if(TextUtils.isEmpty(defaultDateFormat)) {
                dateFormat = DateFormat.getMediumDateFormat(getApplicationContext());
            }
            else {
                dateFormat = new SimpleDateFormat(defaultDateFormat);
            }

            String currentTime = dateFormat.format(System.currentTimeMillis()).trim();
            DebugLog.loge("currentTime: " + currentTime);

            for (int i=0; i<DateFormats.patterns.length; i++) {
                String patternDate = UtilsLib.getDateTime(System.currentTimeMillis(), DateFormats.patterns[i]).trim();
                if(patternDate.equals(currentTime)) {
                    SharedPreference.setString(SettingActivity.this, "DATE_FORMAT", DateFormats.patterns[i]);
                    DebugLog.loge("Date pattern: " + DateFormats.patterns[i]);
                    break;
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private void showWindSpeedDialog() {
        // The stored unit name is matched against WindSpeed.values() to find the preselected
        // index, and that index is used into the options list; an unknown name leaves index 0.
        List<String> options = WindSpeed.getList(getActivityContext());

        String lastSelectedUnit = SharedPreference.getString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        int lastIndex = 0;
        for(int i=0; i<WindSpeed.values().length; i++) {
            if(lastSelectedUnit.equals(WindSpeed.values()[i].toString())){
                lastIndex = i;
            }
        }
        new MaterialDialog.Builder(getActivityContext())
                .title(R.string.lbl_choose_wind_speed_unit)
                .items(options)
                .itemsCallbackSingleChoice(lastIndex, (dialog, view, which, text) -> onWindSpeedSelected(dialog, view, which, text))
                .negativeText(R.string.button_cancel)
                .build()
                .show();
    }

    /**
     * Each position maps to a fixed unit: 0 Mph, 1 Kmh, 2 Ms, 3 Knot, 4 Fts, and any other
     * position changes nothing. Unlike the toggles, the choice is saved at once. Returning true
     * lets the dialog accept the selection.
     */
    private boolean onWindSpeedSelected(MaterialDialog dialog, View view, int which, CharSequence text) {
        if(which == 0) {
            SharedPreference.setString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Mph.toString());
            windSpeedText.setText(WeatherFormatter.formatWindSpeed(getActivityContext(), WindSpeed.Mph));
        }
        else if(which == 1) {
            SharedPreference.setString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
            windSpeedText.setText(WeatherFormatter.formatWindSpeed(getActivityContext(), WindSpeed.Kmh));
        }
        else if(which == 2) {
            SharedPreference.setString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Ms.toString());
            windSpeedText.setText(WeatherFormatter.formatWindSpeed(getActivityContext(), WindSpeed.Ms));
        }
        else if(which == 3) {
            SharedPreference.setString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Knot.toString());
            windSpeedText.setText(WeatherFormatter.formatWindSpeed(getActivityContext(), WindSpeed.Knot));
        }
        else if(which == 4) {
            SharedPreference.setString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Fts.toString());
            windSpeedText.setText(WeatherFormatter.formatWindSpeed(getActivityContext(), WindSpeed.Fts));
        }
        return true;
    }

    public boolean redirectIfRemembered() {
        // parseBoolean gives false for null or any text other than "true" (case ignored), so a
        // missing key keeps the user on this screen.
        boolean remember = Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_REMEMBER", this));

        if(remember) {
            Intent intent = new Intent(this, MainActivity.class);
            // The intent flags, FLAG_ACTIVITY_NO_ANIMATION and overridePendingTransition(0, 0)
            // together make the jump to MainActivity show no transition.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            //forward the location passed by a widget:
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("KEY_LOCATION_WIDGET")) {
                // A location passed in by a widget is copied onto the MainActivity intent, with
                // KEY_HAS_WIDGET set to true.
                intent.putExtra("KEY_LOCATION_WIDGET", getIntent().getExtras().getString("KEY_LOCATION_WIDGET"));
                intent.putExtra("KEY_HAS_WIDGET", true);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        } else {
            // When not remembered, openFirstScreen is called and false is returned, so onCreate
            // goes on to bind this screen.
            WeatherFormatter.openFirstScreen(getActivityContext());
        }
        return remember;
    }

    @Override
    public void onWeatherSuccess(RequestType requestType, String response, String url) {
        super.onWeatherSuccess(requestType, response, url);

        // Only CURRENT_LOCATION_IP responses containing the text country_code are parsed. A code
        // found in imperialCountryCodes sets Fahrenheit in settings and checks the toggle, which
        // fires its listener too. Parse errors are ignored.
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP)
                && response.contains("country_code")) {

            try {
                final Gson gson = new Gson();
                JsonObject json = gson.fromJson(response, JsonObject.class);

                LocationNetwork locationNetwork = gson.fromJson(json, new TypeToken<LocationNetwork>() {}.getType());

                String countryCode = locationNetwork.country_code;

                for (int i = 0; i < CountryCodes.imperialCountryCodes.length; i++) {
                    if (CountryCodes.imperialCountryCodes[i].equals(countryCode)) {
                        settings.isTemperatureF = true;
                        temperatureToggle.setChecked(true);
                        break;
                    }
                }

                for (int i = 0; i < CountryCodes.mixedUnitCountryCodes.length; i++) {
                    if (CountryCodes.mixedUnitCountryCodes[i].equals(countryCode)) {
                        break;
                    }
                }

            } catch (Exception e) {
                //do nothing
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new location request starts on every resume, with this activity passed to
        // requestLocation.
        LocationDetector locationDetector = new LocationDetector(this);
        locationDetector.requestLocation(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //--------------- Notification: Alarm manager from an activity:------------:
    //Start ongoing weather notification through alarm:
    private void startOngoingNotification() {
        // The alarm fires now and then every 1,800,000 ms (30 minutes). Request code 0 with
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent for this service.
        Intent intent = new Intent(getActivityContext(), OngoingNotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getActivityContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivityContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(),
                1800000L, pendingIntent);
    }

    /**
     * Builds the same service intent with request code 0 as startOngoingNotification, so
     * AlarmManager.cancel matches and removes that alarm.
     */
    private void cancelOngoingNotification() {
        Intent intent = new Intent(getActivityContext(), OngoingNotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getActivityContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivityContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        alarmManager.cancel(pendingIntent);
    }

    //Alarm to show notification daily:
    private void scheduleDailyNotifications() {
        // Three separate request codes give each daily alarm its own PendingIntent;
        // cancelDailyNotifications must cancel the same codes 111, 112 and 113.
        scheduleAlarm(111, 6, 0, 0); // to run service every day at 6:00
        scheduleAlarm(112, 12, 0, 0); // to run service every day at 12:00
        scheduleAlarm(113, 18, 0, 0); // to run service every day at 18:00
    }

    private void scheduleAlarm(int requestCode, int hour, int minute, int second) {
        // Construct an intent that will start the AlarmService
        Intent intent = new Intent(getActivityContext(), DailyNotificationService.class);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // Create a PendingIntent that will be triggered when the alarm goes off
        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The target is today at the given time, moved one day ahead if that time has already
        // passed: at 14:30 the 06:00 and 12:00 alarms first fire tomorrow and the 18:00 alarm
        // fires today, then each repeats daily.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Set the alarm to fire according to the device's system clock.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

    }

    private void cancelDailyNotifications() {
        Intent intent = new Intent(this, DailyNotificationService.class);
        AlarmManager alarm = (AlarmManager) getActivityContext().getSystemService(Context.ALARM_SERVICE);
        // Each code matches one scheduleAlarm call, so all three daily alarms are cancelled.
        PendingIntent alarmIntent = PendingIntent.getService(this, 111, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarm.cancel(alarmIntent);

        alarmIntent = PendingIntent.getService(this, 112, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarm.cancel(alarmIntent);

        alarmIntent = PendingIntent.getService(this, 113, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarm.cancel(alarmIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the overlay permission screen returns without permission granted, the lock-screen
        // toggle is unchecked, and its listener resets settings.isLockScreen; super then passes
        // the result to the fragments.
        if(requestCode== RuntimePermissions.REQUEST_CODE_OVERLAY) {
            if(!WeatherFormatter.canDrawOverlays(SettingActivity.this)) {
                lockScreenToggle.setChecked(false);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected synchronized void finishOnce() {
        // The base guard finishes at most once, but finish is then called again here, so every
        // back press reaches finish even when the base flag is already set.
        super.finishOnce();
        this.finish();
    }
}
