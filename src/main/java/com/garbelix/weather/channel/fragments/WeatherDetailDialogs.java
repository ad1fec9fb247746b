/*
 * Builds and shows three weather detail dialogs: current conditions, a fuller current-detail view,
 * and a single day or hour entry. Each show method inflates its layout once, keeps the root and
 * its child views in fields, fills them from the model objects passed in, then places that cached
 * root in a new Dialog sized to full width. Display units follow stored preferences: the
 * Fahrenheit and 12-hour flags come through isFahrenheit and is12HourFormat, and wind,
 * precipitation and pressure units are read by string key. Model values are shown raw for
 * Fahrenheit, miles-based wind, inches and millibars, and are converted through WeatherFormatter
 * for the other units. Because views are reused, one instance carries state from one dialog to the
 * next. All views are touched directly, so calls belong on the UI thread.
 */
package com.garbelix.weather.channel.fragments;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.database.PreferenceHelper;
import com.garbelix.weather.channel.util.DateFormatter;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.garbelix.weather.channel.models.Precipitation;
import com.garbelix.weather.channel.models.Pressure;
import com.garbelix.weather.channel.models.WindSpeed;
import com.garbelix.weather.channel.models.weather.Currently;
import com.garbelix.weather.channel.models.weather.DataDay;
import com.garbelix.weather.channel.models.weather.DataHour;
import com.garbelix.weather.channel.models.weather.WeatherEntity;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.text.DecimalFormat;

/**
 * Shows weather details inside dialogs.
 */
public class WeatherDetailDialogs {
    //  region Variable declarations
    private View currentlyDialogView;
    /**
     * Views of the current-conditions dialog. They are looked up once, when currentlyDialogView is
     * first inflated, and reused by every later showCurrentlyDialog call.
     */
    private TextView dateText;
    private TextView hourText;
    private TextView temperatureText;
    private TextView temperatureUnitText;
    private TextView maxTemperatureText;
    private TextView minTemperatureText;
    private TextView currentlyWindSpeedText;
    private TextView windText;
    private TextView summaryText;
    private ImageView summaryIcon;
    private ImageView closeIcon;
    private View dialogContainer;


    /**
     * Root of the weather detail dialog. It stays null until the first showWeatherDetailDialog
     * call inflates it; after that, it and the views below are reused.
     */
    private View detailDialogView;
    private TextView humidityText;
    private TextView chanceOfRainText;
    private TextView precipitationText;
    private TextView apparentTemperatureText;
    private TextView sunriseText;
    private TextView dewPointText;
    private TextView cloudCoverText;
    private TextView uvIndexText;
    private TextView pressureText;
    private TextView sunsetText;
    private TextView moonPhaseText;
    private ImageView weatherIcon;
    private ImageView moonPhaseIcon;
    private ImageView detailCloseIcon;

    /**
     * Root of the day/hour dialog, shared by both branches of showHourlyDialog. The
     * package-private views below are found once when it is inflated. Which of them are visible
     * depends on whether a day or an hour was passed.
     */
    private View hourlyDialogView;
    TextView hourlyTemperatureUnitText;
    TextView hourlySummaryText;
    TextView hourlyTimeText;
    TextView hourlyDateText;
    TextView hourlyHumidityText;
    TextView hourlyChanceOfRainText;
    TextView hourlyPrecipitationText;
    TextView windSpeedText;
    TextView windChillText;
    TextView hourlyDewPointText;
    TextView hourlyCloudCoverText;
    TextView hourlyPressureText;
    TextView hourlyTemperatureText;
    TextView hourlyMinTemperatureText;
    TextView hourlyMaxTemperatureText;
    TextView windDirectionText;
    TextView ozoneText;
    TextView dayText;
    TextView hourlyUvIndexText;
    TextView hourlyMoonPhaseText;
    ImageView hourlyWeatherIcon;
    LinearLayout temperatureLayout;
    LinearLayout minMaxTemperatureLayout;
    View hourlyCloseIcon;
//  endregion


    public void showCurrentlyDialog(Context context, final Currently mCurrently, int offset, DataDay mDataDay) {

        // Inflating with a null parent gives a detached view tree. Because of the null check, the
        // layout is inflated and its children looked up only on the first call, so these views
        // keep the context given to that first call.
        if (currentlyDialogView == null) {
            currentlyDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_detail_currently, null);
            dateText = (TextView) currentlyDialogView.findViewById(R.id.tvDate);
            hourText = (TextView) currentlyDialogView.findViewById(R.id.tvHour);
            temperatureText = (TextView) currentlyDialogView.findViewById(R.id.tvTemperature);
            temperatureUnitText = (TextView) currentlyDialogView.findViewById(R.id.tvTypeTemperature);
            maxTemperatureText = (TextView) currentlyDialogView.findViewById(R.id.tvMaxTemperature);
            minTemperatureText = (TextView) currentlyDialogView.findViewById(R.id.tvMinTemperature);
            currentlyWindSpeedText = (TextView) currentlyDialogView.findViewById(R.id.tv_rain_probability);
            windText = (TextView) currentlyDialogView.findViewById(R.id.tvWind);
            summaryText = (TextView) currentlyDialogView.findViewById(R.id.tvSummary);
            summaryIcon = (ImageView) currentlyDialogView.findViewById(R.id.iv_summary);
            closeIcon = (ImageView) currentlyDialogView.findViewById(R.id.iv_close_dialog);
            dialogContainer = currentlyDialogView.findViewById(R.id.rl_dialog_container);
        }

        try {
            // The cached view can still sit in the content container of a dialog shown earlier. A
            // view may have only one parent, so it is detached here; without this step,
            // setContentView would throw IllegalStateException.
            if (currentlyDialogView.getParent() != null) {
                ((ViewGroup) currentlyDialogView.getParent()).removeAllViews();
            }
            // The icon comes from the condition code, but a summary containing "Humid"
            // (case-sensitive) replaces it with the humidity drawable. A null summary throws here;
            // the exception is caught below and no dialog appears.
            int iconId = WeatherFormatter.getWeatherIcon(mCurrently.getIcon());

            if (mCurrently.getSummary().contains("Humid")) {
                iconId = R.drawable.humidity;
            }

            summaryIcon.setImageResource(iconId);

            // The same offset value is passed straight to DateFormatter for both the date text and
            // the time text.
            dateText.setText(DateFormatter.formatDate(context, offset));

            // A missing or non-"true" 12-hour setting selects the 24-hour pattern, giving text
            // like "14:05"; otherwise "hh:mm a" gives text like "02:05 PM".
            if (!is12HourFormat(context)) {
                hourText.setText(DateFormatter.formatTime(offset, "HH:mm"));
            } else {
                hourText.setText(DateFormatter.formatTime(offset, "hh:mm a"));
            }

            summaryText.setText(WeatherFormatter.translateSummary(mCurrently.getSummary(), context));
            // When the Fahrenheit flag is on, model temperatures are shown as-is with "F";
            // otherwise they are converted to Celsius. Math.round returns a long, which the
            // empty-string prefix turns into text.
            if (isFahrenheit(context)) {
                temperatureText.setText("" + Math.round(mCurrently.getTemperature()));
                minTemperatureText.setText("" + Math.round(mDataDay.getTemperatureMin()));
                maxTemperatureText.setText("" + Math.round(mDataDay.getTemperatureMax()));
                temperatureUnitText.setText("F");
            } else {
                // Only rounded Celsius values from 1 to 9 get a leading zero, so a converted value
                // rounding to 7 shows "07". Zero, negatives and two-digit values print unpadded,
                // and the min and max below are never padded.
                if ((Math.round(WeatherFormatter.fahrenheitToCelsius(mCurrently.getTemperature())) < 10) & (Math.round(WeatherFormatter.fahrenheitToCelsius(mCurrently.getTemperature())) > 0))
                    temperatureText.setText("0" + Math.round(WeatherFormatter.fahrenheitToCelsius(mCurrently.getTemperature())));
                else
                    temperatureText.setText("" + Math.round(WeatherFormatter.fahrenheitToCelsius(mCurrently.getTemperature())));
                minTemperatureText.setText("" + Math.round(WeatherFormatter.fahrenheitToCelsius(mDataDay.getTemperatureMin())));
                maxTemperatureText.setText("" + Math.round(WeatherFormatter.fahrenheitToCelsius(mDataDay.getTemperatureMax())));
                temperatureUnitText.setText("C");
            }


            int probability;
            // Precipitation text has the form "(type) N%": the type name from WeatherFormatter in
            // parentheses, then the probability parsed from a string fraction and scaled to a
            // whole percent.
            StringBuilder rainStringBuilder = new StringBuilder();
            rainStringBuilder.append("(")
                    .append(WeatherFormatter.getPrecipTypeName(context, mCurrently.getPrecipType()))
                    .append(")");
            try {
                // A null probability is treated as "0". A parsed fraction is multiplied by 100 and
                // truncated by the int cast, so "0.5" gives 50 and "0.999" gives 99.
                float val = Float.parseFloat(mCurrently.getPrecipProbability() != null ? mCurrently.getPrecipProbability() : "0");
                probability = (int) (val * 100);
            } catch (NumberFormatException e) {
                // An unparsable string yields 0 plus an extra space, so the text becomes "(type)
                // 0%" with two inner spaces. The trim call removes only outer whitespace.
                probability = 0;
                rainStringBuilder.append(" ");
            }
            rainStringBuilder.append(" ").append(probability).append("%");

            currentlyWindSpeedText.setText(rainStringBuilder.toString().trim());

            // The wind unit preference defaults to km/h when missing. The stored string is
            // compared against each WindSpeed name in turn. A value matching none of them shows
            // the raw model speed, rounded, with the distance_mi label.
            StringBuilder windStringBuilder = new StringBuilder();
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                windStringBuilder.append(String.valueOf(Math.round(WeatherFormatter.mphToKmh(mCurrently.getWindSpeed()))));
                windStringBuilder.append(" ");
                windStringBuilder.append(context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                windStringBuilder.append(String.valueOf(Math.round(WeatherFormatter.mphToMs(mCurrently.getWindSpeed()))));
                windStringBuilder.append(" ");
                windStringBuilder.append(context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                windStringBuilder.append(String.valueOf(Math.round(WeatherFormatter.mphToKnot(mCurrently.getWindSpeed()))));
                windStringBuilder.append(" ");
                windStringBuilder.append(context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                windStringBuilder.append(String.valueOf(Math.round(WeatherFormatter.mphToFts(mCurrently.getWindSpeed()))));
                windStringBuilder.append(" ");
                windStringBuilder.append(context.getString(R.string.distance_fts));
            } else {
                windStringBuilder.append(String.valueOf(Math.round(mCurrently.getWindSpeed())));
                windStringBuilder.append(" ");
                windStringBuilder.append(context.getString(R.string.distance_mi));
            }

            // WeatherFormatter turns the bearing into a direction label, using the context for its
            // resources.
            windText.setText(WeatherFormatter.getWindDirection(mCurrently.getWindBearing(), context));
            currentlyWindSpeedText.setText(windStringBuilder.toString());
            //Dialog instance
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(currentlyDialogView);
            dialog.show();
            // Attributes are copied from the shown window, so only width, height and gravity
            // change. The result is a full-width dialog, as tall as its content and centered on
            // screen.
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            wmlp.copyFrom(dialog.getWindow().getAttributes());
            wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(wmlp);
            // setOnClickListener replaces the listener from an earlier call. The close icon
            // therefore dismisses the dialog from the latest call that reached this point.
            closeIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Any exception from dismiss is logged and swallowed, so a tap on the close
                    // icon never throws.
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }

                }
            });

        } catch (Exception e) {
            // Any failure while filling views, such as a null model field or a null mDataDay, ends
            // here and is printed. If the failure comes before the Dialog is built, nothing is
            // shown.
            e.printStackTrace();
        }


    }


    /**
     * Fills the detail dialog from the current conditions plus the first daily entry of
     * mWeatherEntity, which supplies sunrise, sunset and moon phase. An exception before the
     * dialog is built leaves it unshown. Examples are an empty daily list or an unparsable
     * moon-phase string.
     */
    public void showWeatherDetailDialog(Context context, final WeatherEntity mWeatherEntity, final Currently mCurrently, int offset) {

        if (detailDialogView == null) {
            detailDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail, null);
            humidityText = (TextView) detailDialogView.findViewById(R.id.tvHumidity);
            chanceOfRainText = (TextView) detailDialogView.findViewById(R.id.tv_chance_of_rain);
            precipitationText = (TextView) detailDialogView.findViewById(R.id.tvPrecipitation);
            apparentTemperatureText = (TextView) detailDialogView.findViewById(R.id.tvWillHome);
            sunriseText = (TextView) detailDialogView.findViewById(R.id.tvSunrise);
            dewPointText = (TextView) detailDialogView.findViewById(R.id.tvDewPoint);
            cloudCoverText = (TextView) detailDialogView.findViewById(R.id.tvCloudCover);
            uvIndexText = (TextView) detailDialogView.findViewById(R.id.tv_uv_index);
            pressureText = (TextView) detailDialogView.findViewById(R.id.tvPressure);
            sunsetText = (TextView) detailDialogView.findViewById(R.id.tvSunset);
            moonPhaseText = (TextView) detailDialogView.findViewById(R.id.tv_moon_phases);
            weatherIcon = (ImageView) detailDialogView.findViewById(R.id.ivWeatherHome);
            moonPhaseIcon = (ImageView) detailDialogView.findViewById(R.id.iv_moon_phases);
            detailCloseIcon = (ImageView) detailDialogView.findViewById(R.id.iv_close_dialog);
        }
        try {

            if (detailDialogView.getParent() != null) {
                ((ViewGroup) detailDialogView.getParent()).removeAllViews();
            }
            int iconId = WeatherFormatter.getWeatherIcon(mCurrently.getIcon());
            if (mCurrently.getSummary().contains("Humid")) {
                iconId = R.drawable.humidity;
            }
            // Cloud cover and humidity are fractions scaled to a rounded whole percent, so 0.456
            // becomes "46%".
            cloudCoverText.setText(String.valueOf(Math.round(mCurrently.getCloudCover() * 100)) + "%");
            weatherIcon.setImageResource(iconId);
            humidityText.setText(String.valueOf(Math.round(mCurrently.getHumidity() * 100)) + "%");
            // Dew point and apparent temperature follow the same Fahrenheit/Celsius rule as the
            // other dialogs, but this dialog sets no unit letter for them.
            if (isFahrenheit(context)) {
                dewPointText.setText(String.valueOf(Math.round(mCurrently.getDewPoint())));
                apparentTemperatureText.setText(String.valueOf(Math.round(mCurrently.getApparentTemperature())));
            } else {
                dewPointText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(mCurrently.getDewPoint()))));
                apparentTemperatureText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(mCurrently.getApparentTemperature()))));
            }

            // The pattern prints at least one integer digit and up to six fraction digits,
            // dropping trailing zeros. For example, 0.0 prints "0" and 0.1234567 prints
            // "0.123457".
            DecimalFormat decimalFormat = new DecimalFormat("#0.######");

            // The precipitation preference defaults to mm, which converts through inchToMm. Any
            // other stored value shows the raw model intensity labelled in inches.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                precipitationText.setText(decimalFormat.format(WeatherFormatter.inchToMm(mCurrently.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm));
            } else {
                precipitationText.setText(decimalFormat.format(mCurrently.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }
            // The pressure preference defaults to mbar, which matches none of the first three
            // tests and falls to the final branch. hPa and mbar both print the raw rounded value
            // and differ only in label. inHg formatting is left entirely to
            // WeatherFormatter.formatPressure.
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                pressureText.setText(String.valueOf(Math.round(WeatherFormatter.mbarToMmHg(mCurrently.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                pressureText.setText(WeatherFormatter.formatPressure(context, mCurrently.getPressure()));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                pressureText.setText(String.valueOf(Math.round(mCurrently.getPressure())) + " " + context.getString(R.string.unit_hPa));
            } else {
                pressureText.setText(String.valueOf(Math.round(mCurrently.getPressure())) + " " + context.getString(R.string.unit_mbar));
            }
            // The int cast truncates the number shown, while the level is computed from the full
            // value. So 5.8 displays as "5" next to the level chosen for 5.8.
            int uvIndex = (int) mCurrently.getUvIndex();
            String uvLevel = WeatherFormatter.getUvIndexLevel(context, mCurrently.getUvIndex());
            uvIndexText.setText(uvIndex + " (" + uvLevel + ")");
            // Uses the same "(type) N%" construction as showCurrentlyDialog, including the 0%
            // fallback with a doubled space when the string does not parse.
            int probability;
            StringBuilder rainStringBuilder = new StringBuilder();
            rainStringBuilder.append("(")
                    .append(WeatherFormatter.getPrecipTypeName(context, mCurrently.getPrecipType()))
                    .append(")");
            try {
                float val = Float.parseFloat(mCurrently.getPrecipProbability() != null ? mCurrently.getPrecipProbability() : "0");
                probability = (int) (val * 100);
            } catch (NumberFormatException e) {
                probability = 0;
                rainStringBuilder.append(" ");
            }
            rainStringBuilder.append(" ").append(probability).append("%");

            chanceOfRainText.setText(rainStringBuilder.toString().trim());

            // The first daily entry's sunrise and sunset are multiplied by 1000 before formatting
            // with the offset. The L suffix forces long arithmetic, so a value like 1,700,000,000
            // becomes 1,700,000,000,000 without int overflow.
            if (!is12HourFormat(context)) {
                sunriseText.setText(DateFormatter.formatTime(context, mWeatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, offset, "HH:mm"));
                sunsetText.setText(DateFormatter.formatTime(context, mWeatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, offset, "HH:mm"));
            } else {
                sunriseText.setText(DateFormatter.formatTime(context, mWeatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, offset, "hh:mm a"));
                sunsetText.setText(DateFormatter.formatTime(context, mWeatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, offset, "hh:mm a"));
            }

            // The first daily entry's moon phase is a string parsed to double, once for the name
            // and once for the icon. A malformed value throws NumberFormatException, which the
            // outer handler catches.
            moonPhaseText.setText(WeatherFormatter.getMoonPhaseName(Double.parseDouble(mWeatherEntity.getDaily().getData().get(0).getMoonPhase()), context));
            moonPhaseIcon.setImageResource(WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(mWeatherEntity.getDaily().getData().get(0).getMoonPhase())));

            // Window setup and close handling match showCurrentlyDialog: a new Dialog around the
            // cached content, full width, centered, with the close listener rebound to this
            // dialog.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(detailDialogView);
            dialog.show();
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            wmlp.copyFrom(dialog.getWindow().getAttributes());
            wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(wmlp);
            detailCloseIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }

                }
            });

        } catch (Exception e) {
            // Failures in this method are logged through DebugLog, while showCurrentlyDialog only
            // prints the stack trace.
            DebugLog.loge(e);
        }


    }


    /**
     * Shows one forecast entry. A non-null mDataDay takes precedence and shows min/max instead of
     * the single temperature; otherwise mDataHour fills the single temperature. timeZoneId is used
     * only for a day and moonPhase only for an hour. No try block surrounds this method, so parse
     * and null failures reach the caller.
     */
    public void showHourlyDialog(Context context, DataDay mDataDay, DataHour mDataHour, int offset, String timeZoneId, String moonPhase) {

        // These views are inflated and looked up once, then reused by later calls. Any view a
        // branch does not set keeps the value from the previous call.
        if (hourlyDialogView == null) {
            hourlyDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail_item, null);
            hourlySummaryText = (TextView) hourlyDialogView.findViewById(R.id.tv_summary_item);
            hourlyTimeText = (TextView) hourlyDialogView.findViewById(R.id.tvTimeHour);
            hourlyDateText = (TextView) hourlyDialogView.findViewById(R.id.tvDateHourly);
            hourlyHumidityText = (TextView) hourlyDialogView.findViewById(R.id.tvHumidity);
            hourlyChanceOfRainText = (TextView) hourlyDialogView.findViewById(R.id.tv_chance_of_rain);
            hourlyPrecipitationText = (TextView) hourlyDialogView.findViewById(R.id.tvPrecipitation);
            windSpeedText = (TextView) hourlyDialogView.findViewById(R.id.tvWidSpeed);
            windChillText = (TextView) hourlyDialogView.findViewById(R.id.tvWillChill);
            hourlyDewPointText = (TextView) hourlyDialogView.findViewById(R.id.tvDewPoint);
            hourlyCloudCoverText = (TextView) hourlyDialogView.findViewById(R.id.tvCloudCover);
            hourlyPressureText = (TextView) hourlyDialogView.findViewById(R.id.tvPressure);
            hourlyWeatherIcon = (ImageView) hourlyDialogView.findViewById(R.id.ivWeather);
            hourlyTemperatureText = (TextView) hourlyDialogView.findViewById(R.id.tvTemperature);
            hourlyMinTemperatureText = (TextView) hourlyDialogView.findViewById(R.id.tvMinTemperature);
            hourlyMaxTemperatureText = (TextView) hourlyDialogView.findViewById(R.id.tvMaxTemperature);
            windDirectionText = (TextView) hourlyDialogView.findViewById(R.id.tvWindDrect);
            dayText = (TextView) hourlyDialogView.findViewById(R.id.tvDay);
            hourlyTemperatureUnitText = (TextView) hourlyDialogView.findViewById(R.id.tvTypeTemperature);
            temperatureLayout = (LinearLayout) hourlyDialogView.findViewById(R.id.llTemperature);
            minMaxTemperatureLayout = (LinearLayout) hourlyDialogView.findViewById(R.id.llMinMaxTemperature);
            ozoneText = (TextView) hourlyDialogView.findViewById(R.id.tv_ozone);
            hourlyUvIndexText = (TextView) hourlyDialogView.findViewById(R.id.tv_uv_index);
            hourlyMoonPhaseText = (TextView) hourlyDialogView.findViewById(R.id.tv_moon_phases);
            hourlyCloseIcon = hourlyDialogView.findViewById(R.id.iv_close_dialog);
        }

        // Default icon, used when both mDataDay and mDataHour are null. In that case no text is
        // updated, and only this icon is applied before the dialog shows.
        int iconId = R.drawable.ic_cloudy_max;

        // Allows five fraction digits, not the six used in the detail dialog, so 0.1234567 prints
        // "0.12346".
        DecimalFormat decimalFormat = new DecimalFormat("#0.#####");

        if (mDataDay != null) {

            // In day mode, dayText is made visible but later set to an empty string. The single
            // temperature layout is hidden and the min/max layout shown.
            dayText.setVisibility(View.VISIBLE);
            temperatureLayout.setVisibility(View.GONE);
            minMaxTemperatureLayout.setVisibility(View.VISIBLE);

            if (isFahrenheit(context)) {
                // For a day, the feels-like field uses the daily apparent maximum, converted to
                // Celsius when the Fahrenheit flag is off.
                windChillText.setText(String.valueOf(Math.round(mDataDay.getApparentTemperatureMax())));
                hourlyDewPointText.setText(String.valueOf(Math.round(mDataDay.getDewPoint())));
                hourlyMaxTemperatureText.setText(String.valueOf(Math.round(mDataDay.getTemperatureMax())));
                hourlyMinTemperatureText.setText(String.valueOf(Math.round(mDataDay.getTemperatureMin())));

            } else {
                windChillText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(mDataDay.getApparentTemperatureMax()))));
                hourlyDewPointText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(mDataDay.getDewPoint()))));
                hourlyMaxTemperatureText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(mDataDay.getTemperatureMax()))));
                hourlyMinTemperatureText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(mDataDay.getTemperatureMin()))));

            }

            // Precipitation, pressure and wind use the same preference keys, defaults and
            // conversions as the other dialogs, applied here to the daily values.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                hourlyPrecipitationText.setText(decimalFormat.format(WeatherFormatter.inchToMm(mDataDay.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm));
            } else {
                hourlyPrecipitationText.setText(decimalFormat.format(mDataDay.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }

            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                hourlyPressureText.setText(String.valueOf(Math.round(WeatherFormatter.mbarToMmHg(mDataDay.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                hourlyPressureText.setText(WeatherFormatter.formatPressure(context, mDataDay.getPressure()));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                hourlyPressureText.setText(String.valueOf(Math.round(mDataDay.getPressure())) + " " + context.getString(R.string.unit_hPa));
            } else {
                hourlyPressureText.setText(String.valueOf(Math.round(mDataDay.getPressure())) + " " + context.getString(R.string.unit_mbar));
            }


            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString()))
                windSpeedText.setText(Math.round(WeatherFormatter.mphToKmh(mDataDay.getWindSpeed())) + " " + context.getString(R.string.distance_km));
            else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString()))
                windSpeedText.setText(Math.round(WeatherFormatter.mphToMs(mDataDay.getWindSpeed())) + " " + context.getString(R.string.distance_ms));
            else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString()))
                windSpeedText.setText(Math.round(WeatherFormatter.mphToKnot(mDataDay.getWindSpeed())) + " " + context.getString(R.string.distance_knot));
            else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString()))
                windSpeedText.setText(Math.round(WeatherFormatter.mphToFts(mDataDay.getWindSpeed())) + " " + context.getString(R.string.distance_fts));
            else
                windSpeedText.setText(Math.round(mDataDay.getWindSpeed()) + " " + context.getString(R.string.distance_mi));

            // The UV number is truncated by the cast, while its level is computed from the full
            // value.
            int uvIndex = (int) mDataDay.getUvIndex();
            String uvLevel = WeatherFormatter.getUvIndexLevel(context, mDataDay.getUvIndex());
            hourlyUvIndexText.setText(uvIndex + " (" + uvLevel + ")");
            // In this dialog, cloud cover and humidity have a space before the percent sign, e.g.
            // "46 %".
            hourlyCloudCoverText.setText(Math.round(mDataDay.getCloudCover() * 100) + " %");

            // A day's date goes through WeatherFormatter.formatDate with the zone id. Its time
            // line uses the offset and the format from WeatherFormatter.getTimeFormat, not the
            // 12-hour flag checked in the other branches.
            String date = WeatherFormatter.formatDate(mDataDay.getTime(), timeZoneId, context);
            hourlySummaryText.setText(WeatherFormatter.translateSummary(mDataDay.getSummary(), context));
            dayText.setText("");
            hourlyDateText.setText(date);
            hourlyTimeText.setText(DateFormatter.formatTime(context, mDataDay.getTime() * 1000L, offset, WeatherFormatter.getTimeFormat(context)));
            hourlyHumidityText.setText(String.valueOf(Math.round(mDataDay.getHumidity() * 100)) + " %");
            hourlyTemperatureText.setVisibility(View.GONE);
            windDirectionText.setText(WeatherFormatter.getWindDirection(mDataDay.getWindBearing(), context));
            // The moon phase comes from the day entry itself. A non-numeric string throws
            // NumberFormatException out of this method.
            hourlyMoonPhaseText.setText(WeatherFormatter.getMoonPhaseName(Double.parseDouble(mDataDay.getMoonPhase()), context));

            // Probability parsing matches the other dialogs: null counts as 0, fractions truncate
            // to a whole percent, and unparsable strings give 0%.
            int probability;
            StringBuilder rainStringBuilder = new StringBuilder();
            rainStringBuilder.append("(")
                    .append(WeatherFormatter.getPrecipTypeName(context, mDataDay.getPrecipType()))
                    .append(")");
            try {
                float val = Float.parseFloat(mDataDay.getPrecipProbability() != null ? mDataDay.getPrecipProbability() : "0");
                probability = (int) (val * 100);
            } catch (NumberFormatException e) {
                probability = 0;
                rainStringBuilder.append(" ");
            }
            rainStringBuilder.append(" ").append(probability).append("%");

            hourlyChanceOfRainText.setText(rainStringBuilder.toString().trim());

            // Ozone is shown as the raw model value followed by the Dobson unit string, without
            // rounding.
            ozoneText.setText(mDataDay.getOzone() + " " + context.getString(R.string.unit_dobson));

            // The icon comes from the day's condition code and is replaced by the humidity
            // drawable when the summary contains "Humid". A null summary throws here.
            iconId = WeatherFormatter.getWeatherIcon(mDataDay.getIcon());
            if (mDataDay.getSummary().contains("Humid")) {
                iconId = R.drawable.humidity;
            }

        } else if (mDataHour != null) {

            // Hour mode reverses the visibilities: the day label and min/max layout are hidden and
            // the single temperature layout is shown. Within this method, only this branch sets
            // the temperature unit letter.
            dayText.setVisibility(View.GONE);
            temperatureLayout.setVisibility(View.VISIBLE);
            minMaxTemperatureLayout.setVisibility(View.GONE);
            if (isFahrenheit(context)) {
                hourlyDewPointText.setText(String.valueOf(Math.round(mDataHour.getDewPoint())));
                // For an hour, the feels-like field takes the hourly apparent temperature rather
                // than a maximum.
                windChillText.setText(String.valueOf(Math.round(mDataHour.getApparentTemperature())));
                hourlyTemperatureText.setText(String.valueOf(Math.round(mDataHour.getTemperature())));
                hourlyTemperatureUnitText.setText("F");
            } else {
                hourlyDewPointText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(mDataHour.getDewPoint()))));
                windChillText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(mDataHour.getApparentTemperature()))));
                hourlyTemperatureText.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(mDataHour.getTemperature()))));
                hourlyTemperatureUnitText.setText("C");

            }


            // Hourly pressure uses the same branches as the daily one; an unset preference is
            // labelled as mbar.
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString()))
                hourlyPressureText.setText(String.valueOf(Math.round(WeatherFormatter.mbarToMmHg(mDataHour.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
            else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString()))
                hourlyPressureText.setText(WeatherFormatter.formatPressure(context, mDataHour.getPressure()));
            else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString()))
                hourlyPressureText.setText(String.valueOf(Math.round(mDataHour.getPressure())) + " " + context.getString(R.string.unit_hPa));
            else
                hourlyPressureText.setText(String.valueOf(Math.round(mDataHour.getPressure())) + " " + context.getString(R.string.unit_mbar));


            // A missing precipitation preference means mm, converted from the raw model intensity.
            // Any other value shows that intensity raw, labelled in inches.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString()))
                hourlyPrecipitationText.setText(decimalFormat.format(WeatherFormatter.inchToMm(mDataHour.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm));
            else
                hourlyPrecipitationText.setText(decimalFormat.format(mDataHour.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));

            // The wind unit is read again for each comparison; a missing preference gives km/h,
            // and an unknown value gives the miles label.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString()))
                windSpeedText.setText(Math.round(WeatherFormatter.mphToKmh(mDataHour.getWindSpeed())) + " " + context.getString(R.string.distance_km));
            else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString()))
                windSpeedText.setText(Math.round(WeatherFormatter.mphToMs(mDataHour.getWindSpeed())) + " " + context.getString(R.string.distance_ms));
            else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString()))
                windSpeedText.setText(Math.round(WeatherFormatter.mphToKnot(mDataHour.getWindSpeed())) + " " + context.getString(R.string.distance_knot));
            else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString()))
                windSpeedText.setText(Math.round(WeatherFormatter.mphToFts(mDataHour.getWindSpeed())) + " " + context.getString(R.string.distance_fts));
            else
                windSpeedText.setText(Math.round(mDataHour.getWindSpeed()) + " " + context.getString(R.string.distance_mi));

            int uvIndex = (int) mDataHour.getUvIndex();
            String uvLevel = WeatherFormatter.getUvIndexLevel(context, mDataHour.getUvIndex());
            hourlyUvIndexText.setText(uvIndex + " (" + uvLevel + ")");

            // Hour times follow the 12-hour flag. The time is multiplied by 1000 as a long before
            // formatting with the offset.
            if (!is12HourFormat(context)) {
                hourlyTimeText.setText(DateFormatter.formatTime(context, mDataHour.getTime() * 1000L, offset, "HH:mm"));
            } else {
                hourlyTimeText.setText(DateFormatter.formatTime(context, mDataHour.getTime() * 1000L, offset, "hh:mm a"));
            }

            hourlySummaryText.setText(WeatherFormatter.translateSummary(mDataHour.getSummary(), context));
            // An hour's date is formatted by DateFormatter from the offset, not from the zone id
            // used for a day.
            hourlyDateText.setText(DateFormatter.formatDate(context, mDataHour.getTime() * 1000L, offset));
            hourlyCloudCoverText.setText(String.valueOf(Math.round(mDataHour.getCloudCover() * 100)) + " %");
            hourlyHumidityText.setText(String.valueOf(Math.round(mDataHour.getHumidity() * 100)) + " %");
            windDirectionText.setText(WeatherFormatter.getWindDirection(mDataHour.getWindBearing(), context));
            // An hour carries no moon phase of its own here, so the caller's moonPhase string is
            // parsed. Null or malformed text throws from this line.
            hourlyMoonPhaseText.setText(WeatherFormatter.getMoonPhaseName(Double.parseDouble(moonPhase), context));

            int probability;
            StringBuilder rainStringBuilder = new StringBuilder();
            rainStringBuilder.append("(")
                    .append(WeatherFormatter.getPrecipTypeName(context, mDataHour.getPrecipType()))
                    .append(")");
            try {
                float val = Float.parseFloat(mDataHour.getPrecipProbability() != null ? mDataHour.getPrecipProbability() : "0");
                probability = (int) (val * 100);
            } catch (NumberFormatException e) {
                probability = 0;
                rainStringBuilder.append(" ");
            }
            rainStringBuilder.append(" ").append(probability).append("%");

            hourlyChanceOfRainText.setText(rainStringBuilder.toString().trim());

            ozoneText.setText(mDataHour.getOzone() + " " + context.getString(R.string.unit_dobson));
            // The icon comes from the hour's condition code, then is replaced by the humidity
            // drawable for "Humid" summaries.
            iconId = WeatherFormatter.getWeatherIcon(mDataHour.getIcon());

            if (mDataHour.getSummary().contains("Humid")) {
                iconId = R.drawable.humidity;
            }

        }
        // Set after both branches so the default cloudy icon stays when neither model is given.
        hourlyWeatherIcon.setImageResource(iconId);

        // The cached view is detached from any earlier dialog's container here, after filling
        // rather than before. This works because the text and visibility updates above do not need
        // the view to be attached.
        if (hourlyDialogView.getParent() != null) {
            ((ViewGroup) hourlyDialogView.getParent()).removeAllViews();
        }
        // Window sizing matches the other dialogs: full width, height wrapped to content,
        // centered.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(hourlyDialogView);
        dialog.show();
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(wmlp);

        // The lambda captures this call's dialog. Rebinding replaces the previous listener, so the
        // icon closes only the newest dialog.
        hourlyCloseIcon.setOnClickListener(v -> dismissDialog(dialog, v));

    }

    /**
     * Dismiss helper used by the hourly dialog's close icon. Exceptions from dismiss are logged
     * through DebugLog and not rethrown.
     */
    private static void dismissDialog(final Dialog dialog, View v) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * The setting is stored as a string. Boolean.parseBoolean returns true only for "true" in any
     * letter case, so a missing value (null) or any other text means Celsius.
     */
    public boolean isFahrenheit(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    /**
     * Uses the same string-to-boolean rule: only "true", ignoring case, selects the 12-hour "hh:mm
     * a" pattern. Null or any other text keeps the 24-hour "HH:mm".
     */
    public boolean is12HourFormat(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_FORMAT_TIME_12H", context));
    }

}
