/*
 * Binds DataHour records into item_hour_view cells with a time label, summary icon, temperature,
 * precipitation icon and rain percentage. onBindViewHolder casts each holder and delegates to
 * bindViewHolder, which reads the hour at that position, shows the temperature as stored or
 * converted depending on isFahrenheit, and formats the time with the constructor's offset in
 * 24-hour or 12-hour style. No click handling is attached to these cells.
 */
package com.garbelix.weather.channel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.models.weather.DataHour;
import com.garbelix.weather.channel.util.DateFormatter;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.garbelix.weather.channel.weather.listener.DayOfWeekListener;
import com.garbelix.weather.channel.weather.listener.ForecastClickListener;

import java.util.ArrayList;

public class HourlyForecastAdapter extends RecyclerView.Adapter {

    /**
     * Passed as given to DateFormatter.format along with each hour's time.
     */
    private int timeOffset = 0;
    protected Context context;
    private ArrayList<DataHour> hours;
    private boolean isFahrenheit;
    private boolean use12Hour;
    private ForecastClickListener forecastListener;
    private DayOfWeekListener hourListener;

    public HourlyForecastAdapter(Context context, ArrayList<DataHour> hours, int timeOffset, boolean isFahrenheit,
            boolean use12Hour, ForecastClickListener forecastListener, DayOfWeekListener hourListener) {
        this.context = context;
        this.timeOffset = timeOffset;
        this.hours = hours;
        this.isFahrenheit = isFahrenheit;
        this.use12Hour = use12Hour;
        this.forecastListener = forecastListener;
        this.hourListener = hourListener;
    }

    public HourlyForecastHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hour_view, parent, false);
        return new HourlyForecastHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindViewHolder((HourlyForecastHolder) holder, position);
    }

    public void bindViewHolder(HourlyForecastHolder holder, int position) {
        final DataHour hour = hours.get(position);

        int iconRes = WeatherFormatter.getIconResource(hour.getSummary(), hour.getIcon(), true);
        holder.icon.setImageResource(iconRes);
        // In Fahrenheit mode the stored temperature is shown rounded as it is; otherwise it goes
        // through fahrenheitToCelsius first. No zero padding is applied, so 7.4 shows "7".
        if (isFahrenheit) {
            holder.temperature.setText(String.valueOf(Math.round(hour.getTemperature())));
        }
        else {
            holder.temperature.setText(String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(hour.getTemperature()))));
        }

        // The time is treated as seconds and scaled to milliseconds; this overload takes no
        // Context, and the 12-hour output is shown without any change to case or periods.
        if (!use12Hour) {
            holder.time.setText(DateFormatter.format(hour.getTime() * 1000L, timeOffset, "HH:mm"));
        }
        else {
            holder.time.setText(DateFormatter.format(hour.getTime() * 1000L, timeOffset, "hh:mm a"));
        }

        StringBuilder probPercentBuilder = new StringBuilder();
        try {

            // A null probability reads as "0"; the fraction is scaled to a percent and truncated
            // by the cast, so "0.5" shows 50%, and text that is not a number shows 0%.
            int percentage = (int) (Float.parseFloat(hour.getPrecipProbability() != null ? hour.getPrecipProbability() : "0") * 100);
            probPercentBuilder.append(percentage);

        } catch (NumberFormatException e) {
            probPercentBuilder.append("0");
        }
        probPercentBuilder.append("%");

        // The precipitation icon is picked from the type alone, separately from the percentage
        // text.
        holder.rainIcon.setImageResource(WeatherFormatter.getPrecipIcon(hour.getPrecipType()));
        holder.rainText.setText(probPercentBuilder.toString());
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    public class HourlyForecastHolder extends RecyclerView.ViewHolder {

        public TextView time;
        public TextView temperature;
        public ImageView icon;
        public TextView rainText;
        public ImageView rainIcon;
        private LinearLayout container;

        public HourlyForecastHolder(View item) {
            super(item);
            time = (TextView) item.findViewById(R.id.tvHourItem);
            temperature = (TextView) item.findViewById(R.id.tvTemperature);
            icon = (ImageView) item.findViewById(R.id.iv_hourly_summary);
            rainText = (TextView) item.findViewById(R.id.tv_hourly_rain_probability);
            rainIcon = (ImageView) item.findViewById(R.id.iv_hourly_rain_probability);
            container = (LinearLayout) item.findViewById(R.id.ll_hour);
        }
    }
}
