/*
 * Binds DataDay records into rows inflated from item_day, each with a formatted day name, a
 * summary icon and rounded maximum and minimum temperatures. onBindViewHolder reads the day at the
 * bound position from the list given to the constructor, formats its date with timeFormat, and
 * shows temperatures either as stored or converted through fahrenheitToCelsius depending on
 * isFahrenheit. Single-digit non-negative values are padded to two digits. When an
 * ItemClickListener is present, the day name is underlined and taps on it report the row position
 * through onDayClicked.
 */
package com.garbelix.weather.channel.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.models.weather.DataDay;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.garbelix.weather.channel.weather.listener.ForecastClickListener;
import com.garbelix.weather.channel.weather.listener.ItemClickListener;

import java.util.ArrayList;

public class DayListAdapter extends RecyclerView.Adapter {

    protected Context context;
    private ArrayList<DataDay> days;
    private String timeFormat;
    private ForecastClickListener forecastListener;
    private ItemClickListener itemListener;
    /**
     * Chooses whether the temperature columns show the stored values as they are or passed through
     * fahrenheitToCelsius.
     */
    private boolean isFahrenheit;

    public DayListAdapter(Context context, ArrayList<DataDay> days, String timeFormat, boolean isFahrenheit,
            ForecastClickListener forecastListener, ItemClickListener itemListener) {
        this.context = context;
        this.timeFormat = timeFormat;
        this.days = days;
        this.isFahrenheit = isFahrenheit;
        this.forecastListener = forecastListener;
        this.itemListener = itemListener;
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View dayView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_day, viewGroup, false);
        return new DayViewHolder(dayView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        DayViewHolder dayViewHolder = (DayViewHolder) viewHolder;
        DataDay day = days.get(position);
        // The raw stored time and the Context go to formatDate together with timeFormat.
        String text = WeatherFormatter.formatDate(day.getTime(), timeFormat, context);

        // The day name is underlined only when a click listener exists, matching the listener
        // attached at the end of this method.
        if (itemListener != null) {
            // From API 24 the two-argument fromHtml with FROM_HTML_MODE_LEGACY is used; older
            // releases only offer the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dayViewHolder.dayName.setText(Html.fromHtml("<u>" + text + "</u>", Html.FROM_HTML_MODE_LEGACY));
            }
            else {
                dayViewHolder.dayName.setText(Html.fromHtml("<u>" + text + "</u>"));
            }
        }
        else {
            dayViewHolder.dayName.setText(text);
        }

        int iconRes = WeatherFormatter.getIconResource(day.getSummary(), day.getIcon(), true);
        dayViewHolder.icon.setImageResource(iconRes);

        // The Fahrenheit branch decides padding from these rounded stored values, while the
        // Celsius branch tests the rounded converted values, so padding follows the number
        // actually shown.
        long maxTempInPref = Math.round(day.getTemperatureMax());
        long minTempInPref = Math.round(day.getTemperatureMin());

        long maxTempInConverted = Math.round(WeatherFormatter.fahrenheitToCelsius(day.getTemperatureMax()));
        long minTempInConverted = Math.round(WeatherFormatter.fahrenheitToCelsius(day.getTemperatureMin()));
        if(isFahrenheit){
            // Values from 0 to 9 get a leading zero: a minimum of 7.4 rounds to 7 and shows "07",
            // while 12 shows "12" and -3 shows "-3" without padding.
            if(minTempInPref < 10 && minTempInPref >= 0){
                dayViewHolder.minTemperature.setText("0" + Math.round(day.getTemperatureMin()));
            }else{
                dayViewHolder.minTemperature.setText("" + Math.round(day.getTemperatureMin()));
            }

            if(maxTempInPref < 10 && maxTempInPref >= 0){

                dayViewHolder.maxTemperature.setText("0" + Math.round(day.getTemperatureMax()));
            }else{
                dayViewHolder.maxTemperature.setText("" + Math.round(day.getTemperatureMax()));
            }
        }else{
            // Same padding rule on the Celsius figure, recomputed here so it equals
            // maxTempInConverted; a converted 4.6 rounds to 5 and shows "05".
            if(maxTempInConverted < 10 && maxTempInConverted >= 0){
                dayViewHolder.maxTemperature.setText("0" + Math.round(WeatherFormatter.fahrenheitToCelsius(day.getTemperatureMax())));
            }else{
                dayViewHolder.maxTemperature.setText("" + Math.round(WeatherFormatter.fahrenheitToCelsius(day.getTemperatureMax())));
            }

            if(minTempInConverted < 10 && minTempInConverted >= 0){
                dayViewHolder.minTemperature.setText("0" + Math.round(WeatherFormatter.fahrenheitToCelsius(day.getTemperatureMin())));
            }else{
                dayViewHolder.minTemperature.setText( "" + Math.round(WeatherFormatter.fahrenheitToCelsius(day.getTemperatureMin())));
            }
        }

        if (itemListener != null) {
            // The lambda captures the bound position, so a row reports a new index only after it
            // has been rebound.
            dayViewHolder.dayName.setOnClickListener(v -> onDayClicked(position, v));
        }

    }

    private void onDayClicked(int position, View v) {
        // Rechecks the listener before forwarding; the false flag is passed through unchanged.
        if (itemListener != null) {
            itemListener.onItemClick(v, position, false);
        }
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public class DayViewHolder extends RecyclerView.ViewHolder {

        public TextView dayName;
        public ImageView icon;
        public TextView maxTemperature;
        public TextView minTemperature;
        public RelativeLayout container;

        public DayViewHolder(View view) {
            super(view);
            dayName = (TextView) view.findViewById(R.id.tvDayItem);
            minTemperature = (TextView) view.findViewById(R.id.tvMinTemperature);
            maxTemperature = (TextView) view.findViewById(R.id.tvMaxTemperature);
            icon = (ImageView) view.findViewById(R.id.ivIconDay);
            container = (RelativeLayout) view.findViewById(R.id.rl_day);
        }
    }
}
