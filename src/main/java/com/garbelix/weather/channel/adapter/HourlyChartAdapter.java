/*
 * Binds DataHour records into item_hourly cells showing a time label, a summary icon, a
 * precipitation icon and a rain percentage. onBindViewHolder casts each holder and passes it to
 * bindViewHolder, which formats the hour's time with the stored offset in 24-hour or 12-hour style
 * and sets the label width to match the chosen style. Taps on any cell go to the
 * ForecastClickListener's onViewClick.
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
import com.garbelix.weather.channel.fragments.WeatherHomeFragment;
import com.garbelix.weather.channel.models.weather.DataHour;
import com.garbelix.weather.channel.util.DateFormatter;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.garbelix.weather.channel.weather.listener.DayOfWeekListener;
import com.garbelix.weather.channel.weather.listener.ForecastClickListener;
import com.utility.UtilsLib;

import java.util.ArrayList;

public class HourlyChartAdapter extends RecyclerView.Adapter {

    /**
     * Passed as given to DateFormatter.format along with each hour's time.
     */
    private int timeOffset = 0;
    public int selectedIndex = 0;
    protected Context context;
    private ArrayList<DataHour> hours;
    private ForecastClickListener listener;
    private boolean use12Hour;
    private boolean isFahrenheit;
    private DayOfWeekListener hourListener;

    public HourlyChartAdapter(Context context, ArrayList<DataHour> hours, int timeOffset, boolean isFahrenheit,
            boolean use12Hour, ForecastClickListener listener, DayOfWeekListener hourListener) {
        this.context = context;
        this.timeOffset = timeOffset;
        this.hours = hours;
        this.use12Hour = use12Hour;
        this.isFahrenheit = isFahrenheit;
        this.listener = listener;
        this.hourListener = hourListener;
    }

    public HourlyChartHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hourly, parent, false);
        return new HourlyChartHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindViewHolder((HourlyChartHolder) holder, position);
    }

    /**
     * Public so a holder can be bound directly; onBindViewHolder only casts and delegates here.
     */
    public void bindViewHolder(HourlyChartHolder holder, int position) {
        final DataHour hour = hours.get(position);
        // The time label's LayoutParams are edited in place and set back below, so the width is
        // recomputed on every bind and a recycled holder does not keep the other style's width.
        LinearLayout.LayoutParams timeParams = (LinearLayout.LayoutParams) holder.time.getLayoutParams();

        int iconRes = WeatherFormatter.getIconResource(hour.getSummary(), hour.getIcon(), true);
        holder.icon.setImageResource(iconRes);

        if (!use12Hour) {
            // 24-hour labels get a fixed 50dp width; 12-hour labels use
            // WeatherHomeFragment.hourItemWidthDp, both converted to pixels for the current
            // display.
            timeParams.width = UtilsLib.convertDPtoPixel(context,50);
            holder.time.setText(DateFormatter.format(context, hour.getTime() * 1000L, timeOffset, "HH:mm"));
        }
        else {
            timeParams.width = UtilsLib.convertDPtoPixel(context,WeatherHomeFragment.hourItemWidthDp);
            // The 12-hour text is lowercased and every period removed, so a marker rendered as
            // "P.M." becomes "pm"; the escaped dot makes the regex match literal periods only.
            holder.time.setText(DateFormatter.format(context, hour.getTime() * 1000L, timeOffset, "hh:mm a").toLowerCase().replaceAll("\\.", ""));
        }

        // Setting the params again makes the view request a new layout with the changed width.
        holder.time.setLayoutParams(timeParams);

        StringBuilder probPercentBuilder = new StringBuilder();
        try {

            // A null probability reads as "0"; the fraction is scaled to a percent and truncated,
            // so "0.25" shows 25%, and text that is not a number shows 0%.
            int percentage = (int) (Float.parseFloat(hour.getPrecipProbability() != null ? hour.getPrecipProbability() : "0") * 100);
            probPercentBuilder.append(percentage);

        } catch (NumberFormatException e) {
            probPercentBuilder.append("0");
        }
        probPercentBuilder.append("%");

        holder.rainIcon.setImageResource(WeatherFormatter.getPrecipIcon(hour.getPrecipType()));
        holder.rainText.setText(probPercentBuilder.toString());
        // Every tap calls onViewClick with true, whatever the cell's position.
        holder.container.setOnClickListener(v -> listener.onViewClick(v, true));
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    public class HourlyChartHolder extends RecyclerView.ViewHolder {

        public TextView time;
        public ImageView icon;
        public TextView rainText;
        public ImageView rainIcon;
        private LinearLayout container;

        public HourlyChartHolder(View item) {
            super(item);
            time = (TextView) item.findViewById(R.id.tvHourItem);
            icon = (ImageView) item.findViewById(R.id.ivIconHourly);
            container = (LinearLayout) item.findViewById(R.id.ll_hour);
            rainText = (TextView) item.findViewById(R.id.tv_hourly_rain_probability);
            rainIcon = (ImageView) item.findViewById(R.id.iv_hourly_rain_probability);
        }
    }

}
