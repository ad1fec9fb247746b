/*
 * Binds a list of hourly or daily weather forecasts to rows of a list view, one forecast per row.
 * The constructor fixes which list the adapter shows through listType, and that same value picks
 * the data list in getCount, getItem, getView and openDetailDialog. getView fills a ViewHolder
 * cached on each row, turning the forecast values into the units stored in SharedPreference and
 * the Fahrenheit or Celsius flag. After each bind, refreshHolder posts a layout check that shows
 * the row's detail button only when some value does not fit its text view. Tapping that button
 * hands the row's forecast to a WeatherDetailDialogs instance that the adapter creates once and
 * reuses.
 */
package com.garbelix.weather.channel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.fragments.WeatherDetailDialogs;
import com.garbelix.weather.channel.models.Precipitation;
import com.garbelix.weather.channel.models.Pressure;
import com.garbelix.weather.channel.models.weather.DataDay;
import com.garbelix.weather.channel.models.weather.DataHour;
import com.garbelix.weather.channel.util.DateFormatter;
import com.garbelix.weather.channel.util.LocaleHelper;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.garbelix.weather.channel.weather.AdConfig;
import com.utility.SharedPreference;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class WeatherDetailsAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, read string resources and preferences, and show the detail dialog.
     */
    private Context context;
    /**
     * Holds DataHour objects; getView and openDetailDialog cast the entries to DataHour when
     * listType is hourly.
     */
    private ArrayList<Object> hourlyItems;
    /**
     * Holds DataDay objects; getView and openDetailDialog cast the entries to DataDay when
     * listType is daily.
     */
    private ArrayList<Object> dailyItems;
    /**
     * Offset passed to DateFormatter for the time and day labels, and to the detail dialog.
     */
    private int utcOffset = 0;
    /**
     * Moon phase used for every hourly row and passed to the dialog, kept as text and parsed with
     * Double.parseDouble when shown; daily rows use each DataDay's own phase instead.
     */
    private String moonPhase = "0";
    /**
     * Time zone used to format each daily row's date and passed on to the detail dialog.
     */
    private String timeZoneId = "";
    /**
     * When true, temperatures are shown as stored; when false, each one goes through
     * fahrenheitToCelsius, so the model values are treated as Fahrenheit.
     */
    private boolean fahrenheit;
    /**
     * Picks the "hh:mm a" pattern for hourly times; otherwise the 24-hour "HH:mm" pattern is used.
     */
    private boolean use12HourClock;
    /**
     * Set only in the constructor, so every row of one adapter is the same kind and recycled rows
     * never switch between hourly and daily layouts.
     */
    private String listType;
    private WeatherDetailDialogs detailDialogs;

    public WeatherDetailsAdapter(Context context, ArrayList<Object> hourlyItems, ArrayList<Object> dailyItems, String timeZoneId, int utcOffset, String listType, boolean fahrenheit, boolean use12HourClock) {
        this.context = context;
        this.hourlyItems = hourlyItems;
        this.dailyItems = dailyItems;
        this.utcOffset = utcOffset;
        this.timeZoneId = timeZoneId;
        this.listType = listType;
        this.fahrenheit = fahrenheit;
        this.use12HourClock = use12HourClock;
    }

    /**
     * Set this before the list is drawn or refreshed; rows bound earlier keep the old text until
     * they are bound again.
     */
    public void setMoonPhase(String moonPhase) {
        this.moonPhase = moonPhase;
    }

    @Override
    public int getCount() {
        // Any listType other than daily falls back to the hourly list, for both the count and
        // getItem.
        if (listType.equals(AdConfig.TYPE_DAILY))
            return dailyItems.size();
        return hourlyItems.size();
    }

    @Override
    public Object getItem(int position) {
        if (listType.equals(AdConfig.TYPE_DAILY))
            return dailyItems.get(position);
        return hourlyItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they are not stable if the lists are reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports type 0, so getView always takes the branch that inflates and
        // fills the weather row.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // ListView keeps a recycle pool for each declared type. getItemViewType only ever returns
        // 0, so only one pool is filled.
        return 2;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (getItemViewType(position) == 1) {
            if (convertView == null) {
                holder = new ViewHolder();
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.container.setBackgroundDrawable(null);

        } else {
            // A new row is inflated and its views are looked up once, then saved as the tag;
            // recycled rows get the holder back from the tag and skip the lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
                        R.layout.item_list_details_wethear, parent, false);

                holder.timeHour = convertView
                        .findViewById(R.id.tvTimeHour);
                holder.dateHourly = convertView
                        .findViewById(R.id.tvDateHourly);
                holder.humidity = convertView
                        .findViewById(R.id.tvHumidity);
                holder.chanceOfRain = convertView
                        .findViewById(R.id.tv_chance_of_rain);
                holder.precipitation = convertView
                        .findViewById(R.id.tvPrecipitation);
                holder.windSpeed = convertView
                        .findViewById(R.id.tvWidSpeed);
                holder.windChill = convertView
                        .findViewById(R.id.tvWillChill);
                holder.dewPoint = convertView
                        .findViewById(R.id.tvDewPoint);
                holder.cloudCover = convertView
                        .findViewById(R.id.tvCloudCover);
                holder.ozone = convertView
                        .findViewById(R.id.tv_ozone);
                holder.pressure = convertView
                        .findViewById(R.id.tvPressure);
                holder.weatherIcon = convertView
                        .findViewById(R.id.ivWeather);
                holder.temperature = convertView
                        .findViewById(R.id.tvTemperature);
                holder.minTemperature = convertView
                        .findViewById(R.id.tvMinTemperature);
                holder.maxTemperature = convertView
                        .findViewById(R.id.tvMaxTemperature);
                holder.windDirection = convertView
                        .findViewById(R.id.tvWindDrect);
                holder.day = convertView
                        .findViewById(R.id.tvDay);
                holder.summary = convertView.findViewById(R.id.tv_summary_item);
                holder.typeTemperature = convertView.findViewById(R.id.tvTypeTemperature);
                holder.temperatureLayout = convertView.findViewById(R.id.llTemperature);
                holder.minMaxLayout = convertView.findViewById(R.id.llMinMaxTemperature);
                holder.uvIndex = convertView.findViewById(R.id.tv_uv_index);
                holder.moonPhases = convertView.findViewById(R.id.tv_moon_phases);
                holder.background = convertView.findViewById(R.id.img_background);
                holder.blur = convertView.findViewById(R.id.img_blur);
                holder.detailLayout = convertView.findViewById(R.id.ll_detail_weather_item);
                holder.detailButton = convertView.findViewById(R.id.tv_detail_weather_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A recycled row may still show the blur or detail button from its last bind, so both
            // are hidden and the date is made visible again before filling.
            holder.blur.setVisibility(View.GONE);
            holder.detailLayout.setVisibility(View.GONE);
            holder.dateHourly.setVisibility(View.VISIBLE);
            // Shows up to three decimals and drops trailing zeros: 0.12345 gives "0.123" and 2.0
            // gives "2".
            @SuppressLint("DefaultLocale") DecimalFormat df = new DecimalFormat("#0.###");

            // The listener is set again on every bind so it captures this position; a recycled row
            // would otherwise open the forecast it showed before.
            holder.detailButton.setOnClickListener(view -> openDetailDialog(position, view));

            // Each builder starts with its label and a space. The trim at the end removes that
            // trailing space if no branch adds a value.
            StringBuilder detailWindDirection = new StringBuilder();
            detailWindDirection.append(context.getString(R.string.details_weather_wind_direct));
            detailWindDirection.append(" ");

            StringBuilder detailChance = new StringBuilder();
            detailChance.append(context.getString(R.string.lbl_rain_probability));
            detailChance.append(" ");

            StringBuilder detailMoonPhase = new StringBuilder();
            detailMoonPhase.append(context.getString(R.string.lbl_moon_phases));
            detailMoonPhase.append(" ");

            // The summary text is shown only when the current locale's language code starts with
            // "en" or "vi"; for any other language it is hidden.
            if (LocaleHelper.getCurrentLocale(context.getResources()).getLanguage().startsWith("en")
                    || LocaleHelper.getCurrentLocale(context.getResources()).getLanguage().startsWith("vi")) {
                holder.summary.setVisibility(View.VISIBLE);
            } else {
                holder.summary.setVisibility(View.GONE);
            }

            // Default icon, kept only if listType matches neither the hourly nor the daily branch.
            int icon = R.drawable.ic_cloudy_max;
            if (listType.equals(AdConfig.TYPE_HOURLY)) {
                DataHour item = (DataHour) hourlyItems.get(position);
                holder.day.setVisibility(View.GONE);
                holder.temperatureLayout.setVisibility(View.VISIBLE);
                holder.minMaxLayout.setVisibility(View.GONE);
                // Builds "label (type) N%". A probability of "0.5" becomes (int)(0.5f * 100) = 50,
                // giving "(type) 50%".
                detailChance.append("(");
                detailChance.append(WeatherFormatter.getPrecipTypeName(context, item.getPrecipType()));
                detailChance.append(")");
                try {
                    detailChance.append(" ");
                    String precipProbability = "";
                    // A missing probability counts as "0". Text that cannot be parsed is caught
                    // below, and " 0" is appended instead, so the row still ends in "0%".
                    if (item.getPrecipProbability() == null)
                        precipProbability = "0";
                    else
                        precipProbability = item.getPrecipProbability();
                    detailChance.append((int) (Float.parseFloat(precipProbability) * 100));
                } catch (NumberFormatException e) {
                    detailChance.append(" 0");
                }
                detailChance.append("%");

                holder.summary.setText(WeatherFormatter.translateSummary(item.getSummary(), context));
                if (fahrenheit) {
                    holder.dewPoint.setText(String.valueOf(Math.round(item.getDewPoint())));
                    holder.temperature.setText(String.valueOf(Math.round(item.getTemperature())));
                    holder.typeTemperature.setText("F");
                    holder.windChill.setText(String.valueOf(Math.round(item.getApparentTemperature())));
                } else {
                    holder.dewPoint.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(item.getDewPoint()))));
                    holder.temperature.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(item.getTemperature()))));
                    holder.typeTemperature.setText("C");
                    holder.windChill.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius((item.getApparentTemperature())))));
                }
                // The model's precipitation is in inches and is shown in millimetres unless the
                // stored unit is not mm; an unset preference defaults to mm.
                if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                    holder.precipitation.setText(df.format(WeatherFormatter.inchToMm(item.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm));
                } else {
                    holder.precipitation.setText(df.format(item.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
                }

                String windSpeedText = context.getString(R.string.details_weather_wind_speed)
                        + " "
                        + WeatherFormatter.formatWindSpeed(context,
                        item.getWindSpeed());
                holder.windSpeed.setText(windSpeedText);

                // The stored unit is read again for each test. mmHg and hPa are rounded, inHg is
                // formatted by WeatherFormatter, and any other value, mbar included, is shown
                // rounded in mbar.
                if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                    holder.pressure.setText(String.valueOf(Math.round(WeatherFormatter.mbarToMmHg(item.getPressure())) + " " + context.getString(R.string.unit_mmHg)));
                } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                    holder.pressure.setText(WeatherFormatter.formatPressure(context, item.getPressure()));
                } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                    holder.pressure.setText(String.valueOf(Math.round(item.getPressure())) + " " + context.getString(R.string.unit_hPa));
                } else {
                    holder.pressure.setText(String.valueOf(Math.round(item.getPressure())) + " " + context.getString(R.string.unit_mbar));
                }

                // The number is cut down to an int for display, but the level is looked up from
                // the full value, so 6.8 shows as "6" with the level for 6.8.
                int uvIndex = (int) item.getUvIndex();

                String uvLevel = WeatherFormatter.getUvIndexLevel(context, item.getUvIndex());

                holder.uvIndex.setText(uvIndex + " (" + uvLevel + ")");

                // type 0 means the 12-hour clock and 1 the 24-hour one; only the format pattern
                // below depends on it.
                int type = 0;
                if (!use12HourClock)
                    type = 1;
                // The forecast time is in seconds. Multiplying by 1000L gives milliseconds as a
                // long, so a large seconds value does not overflow int arithmetic.
                holder.timeHour.setText(DateFormatter.formatTime(context, item.getTime() * 1000L, utcOffset, type == 0 ? "hh:mm a" : "HH:mm"));
                holder.dateHourly.setText(WeatherFormatter.formatHourlyDate(context, item.getTime() * 1000L));
                // Cloud cover and humidity are fractions, so 0.42 becomes "42 %".
                holder.cloudCover.setText(Math.round(item.getCloudCover() * 100.0) + " %");
                holder.humidity.setText(Math.round(item.getHumidity() * 100.0) + " %");
                holder.ozone.setText(item.getOzone() + " " + context.getString(R.string.unit_dobson));
                icon = WeatherFormatter
                        .getIconResource(item.getSummary(),
                                item.getIcon(), true);
                detailWindDirection.append(WeatherFormatter.getWindDirection(item.getWindBearing(), context));

                // Hourly rows all share the adapter's moonPhase, which is "0" until setMoonPhase
                // is called.
                detailMoonPhase.append(WeatherFormatter.getMoonPhaseName(Double.parseDouble(moonPhase), context));
            }

            if (listType.equals(AdConfig.TYPE_DAILY)) {
                DataDay item = (DataDay) dailyItems.get(position);

                // Daily rows show the min/max pair instead of a single temperature, and they hide
                // the temperature view that hourly rows use.
                holder.day.setVisibility(View.VISIBLE);
                holder.temperatureLayout.setVisibility(View.GONE);
                holder.minMaxLayout.setVisibility(View.VISIBLE);
                detailChance.append("(");
                detailChance.append(WeatherFormatter.getPrecipTypeName(context, item.getPrecipType()));
                detailChance.append(")");
                try {
                    detailChance.append(" ");
                    String precipProbability = "";
                    if (item.getPrecipProbability() == null)
                        precipProbability = "0";
                    else
                        precipProbability = item.getPrecipProbability();
                    detailChance.append((int) (Float.parseFloat(precipProbability) * 100));
                } catch (NumberFormatException e) {
                    detailChance.append(" 0");
                }
                detailChance.append("%");

                holder.summary.setText(WeatherFormatter.translateSummary(item.getSummary(), context));
                if (fahrenheit) {
                    // For days, the wind chill field shows the maximum apparent temperature.
                    holder.windChill.setText(String.valueOf(Math.round(item.getApparentTemperatureMax())));
                    holder.dewPoint.setText(String.valueOf(Math.round(item.getDewPoint())));
                    holder.maxTemperature.setText(String.valueOf(Math.round(item.getTemperatureMax())));
                    holder.minTemperature.setText(String.valueOf(Math.round(item.getTemperatureMin())));
                } else {
                    holder.windChill.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius((item.getApparentTemperatureMax())))));
                    holder.dewPoint.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(item.getDewPoint()))));
                    holder.maxTemperature.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(item.getTemperatureMax()))));
                    holder.minTemperature.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(item.getTemperatureMin()))));
                }

                if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                    holder.precipitation.setText(df.format(WeatherFormatter.inchToMm(item.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm));
                } else {
                    holder.precipitation.setText(df.format(item.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
                }

                String windSpeedText = context.getString(R.string.details_weather_wind_speed)
                        + " "
                        + WeatherFormatter.formatWindSpeed(context,
                        item.getWindSpeed());
                holder.windSpeed.setText(windSpeedText);

                if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                    holder.pressure.setText(String.valueOf(Math.round(WeatherFormatter.mbarToMmHg(item.getPressure())) + " " + context.getString(R.string.unit_mmHg)));
                } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                    holder.pressure.setText(WeatherFormatter.formatPressure(context, item.getPressure()));
                } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                    holder.pressure.setText(String.valueOf(Math.round(item.getPressure())) + " " + context.getString(R.string.unit_hPa));
                } else {
                    holder.pressure.setText(String.valueOf(Math.round(item.getPressure())) + " " + context.getString(R.string.unit_mbar));
                }

                int uvIndex = (int) item.getUvIndex();

                String uvLevel = WeatherFormatter.getUvIndexLevel(context, item.getUvIndex());

                holder.uvIndex.setText(uvIndex + " (" + uvLevel + ")");
                holder.cloudCover.setText(Math.round(item.getCloudCover() * 100.0) + " %");
                // The date is formatted with the time zone id, while the label in timeHour uses
                // utcOffset through DateFormatter.formatDay; the day view itself is left empty.
                String date = WeatherFormatter.formatDayDate(item.getTime(), timeZoneId, context);
                holder.day.setText("");
                holder.dateHourly.setText(date);
                holder.timeHour.setText(DateFormatter.formatDay(context, item.getTime() * 1000L, utcOffset));
                holder.humidity.setText(Math.round(item.getHumidity() * 100.0) + " %");
                holder.temperature.setVisibility(View.GONE);
                holder.ozone.setText(item.getOzone() + " " + context.getString(R.string.unit_dobson));
                icon = WeatherFormatter
                        .getIconResource(item.getSummary(),
                                item.getIcon(), true);
                detailWindDirection.append(WeatherFormatter.getWindDirection(item.getWindBearing(), context));
                // Unlike the hourly branch, each day parses its own moon phase from the DataDay.
                detailMoonPhase.append(WeatherFormatter.getMoonPhaseName(Double.parseDouble(item.getMoonPhase()), context));
            }
            // The label builders are written to the views only here, after whichever branch ran
            // has appended its values.
            holder.weatherIcon.setImageResource(icon);
            holder.windDirection.setText(detailWindDirection.toString().trim());
            holder.chanceOfRain.setText(detailChance.toString().trim());
            holder.moonPhases.setText(detailMoonPhase.toString().trim());
        }
        // Every bind clears the detail button and schedules a new truncation check for this row.
        refreshHolder(holder);

        return convertView;
    }

    /**
     * Exactly one of item and itemDay is non-null, chosen by listType, and both go to
     * showHourlyDialog even for daily rows. If listType matches neither, both are null.
     */
    private void openDetailDialog(int position, View view) {
        DataHour item = null;
        DataDay itemDay = null;

        // The dialog helper is created on first use and reused for every later tap on this
        // adapter.
        if (detailDialogs == null)
            detailDialogs = new WeatherDetailDialogs();

        if (listType.equals(AdConfig.TYPE_HOURLY))
            item = (DataHour) hourlyItems.get(position);
        else if (listType.equals(AdConfig.TYPE_DAILY))
            itemDay = (DataDay) dailyItems.get(position);
        detailDialogs.showHourlyDialog(context,
                itemDay,
                item,
                utcOffset,
                timeZoneId, moonPhase);
    }

    /**
     * Public so a caller can re-run the check, for example after a size change. A null holder is
     * ignored.
     */
    public void refreshHolder(ViewHolder holder) {
        if (holder == null)
            return;
        // The button is hidden right away so a recycled row does not keep showing it until the
        // posted check runs.
        holder.detailLayout.setVisibility(View.GONE);
        // Posted so the text views are checked after they have been laid out
        new Handler().post(() -> showDetailIfNeeded(holder));
    }

    /**
     * Caches the row's views so a recycled row avoids findViewById. It is stored as the row's tag
     * in getView.
     */
    public class ViewHolder {
        TextView timeHour;
        TextView dateHourly;
        TextView humidity;
        TextView chanceOfRain;
        TextView precipitation;
        TextView windSpeed;
        TextView windChill;
        TextView dewPoint;
        TextView cloudCover;
        TextView ozone;
        TextView pressure;
        ImageView weatherIcon;
        TextView temperature, uvIndex, minTemperature, maxTemperature, windDirection, day, summary, typeTemperature, moonPhases;
        LinearLayout temperatureLayout, minMaxLayout;
        View blur;
        ViewGroup container;
        ImageView background;
        View detailLayout;
        View detailButton;
    }

    /**
     * Shows the detail button if at least one of the thirteen listed text views reports truncated
     * text. It never hides the button, because refreshHolder does that before posting this check.
     */
    private static void showDetailIfNeeded(ViewHolder holder) {
        if (WeatherFormatter.isTextTruncated(holder.humidity) ||
                WeatherFormatter.isTextTruncated(holder.chanceOfRain) ||
                WeatherFormatter.isTextTruncated(holder.precipitation) ||
                WeatherFormatter.isTextTruncated(holder.windSpeed) ||
                WeatherFormatter.isTextTruncated(holder.windChill) ||
                WeatherFormatter.isTextTruncated(holder.dewPoint) ||
                WeatherFormatter.isTextTruncated(holder.cloudCover) ||
                WeatherFormatter.isTextTruncated(holder.pressure) ||
                WeatherFormatter.isTextTruncated(holder.ozone) ||
                WeatherFormatter.isTextTruncated(holder.summary) ||
                WeatherFormatter.isTextTruncated(holder.uvIndex) ||
                WeatherFormatter.isTextTruncated(holder.moonPhases) ||
                WeatherFormatter.isTextTruncated(holder.windDirection)
        ) {
            holder.detailLayout.setVisibility(View.VISIBLE);
        }
    }
}
