/*
 * Binds a list of DataDay records into rows inflated from item_daily, each showing a short weekday
 * name, a summary icon, a precipitation icon and a rain percentage. RecyclerView creates holders
 * through onCreateViewHolder and fills them in onBindViewHolder, which reads the day at the bound
 * position from the list given to the constructor. A tap on the weekday text reports that position
 * to the ItemClickListener, if one was given.
 */
package com.garbelix.weather.channel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.models.weather.DataDay;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.garbelix.weather.channel.weather.listener.ItemClickListener;

import java.util.ArrayList;

public class DailyAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Held by reference as passed in; getItemCount and binding read it directly, so changes to it
     * need a notify call on the adapter before rows reflect them.
     */
    private ArrayList<DataDay> days;
    private String dateFormat;
    private ItemClickListener listener;

    public DailyAdapter(Context context, ArrayList<DataDay> days, String dateFormat, ItemClickListener listener) {
        this.context = context;
        this.days = days;
        this.dateFormat = dateFormat;
        this.listener = listener;
    }

    @Override
    public DailyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_daily, parent, false);
        return new DailyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        DailyViewHolder dailyViewHolder = (DailyViewHolder) holder;
        DataDay day = days.get(position);
        // The stored time is multiplied by 1000, so it is treated as seconds and handed to
        // formatDate in milliseconds, together with dateFormat and the pattern "EEE".
        String dayTitle = WeatherFormatter.formatDate(day.getTime() * 1000L, dateFormat, "EEE");
        dailyViewHolder.dayOfWeek.setText(dayTitle);


        dailyViewHolder.summaryIcon.setImageResource(WeatherFormatter.getIconResource(day.getSummary(), day.getIcon(), true));
        StringBuilder probabilityString = new StringBuilder();

        try {

            // A null probability reads as "0"; the parsed fraction is scaled to a percent and
            // truncated by the cast, so "0.5" gives 50 and "0.999" gives 99.
            int percentage = (int) (Float.parseFloat(day.getPrecipProbability() != null ? day.getPrecipProbability() : "0") * 100);
            probabilityString.append(percentage);

        } catch (NumberFormatException e) {
            probabilityString.append("0");
        }
        probabilityString.append("%");

        dailyViewHolder.rainIcon.setImageResource(WeatherFormatter.getPrecipIcon(day.getPrecipType()));
        dailyViewHolder.rainText.setText(probabilityString.toString());

        dailyViewHolder.dayOfWeek.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // position is the value captured when this row was bound; the false flag is
                    // passed to the listener unchanged.
                    listener.onItemClick(v, position, false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public class DailyViewHolder extends RecyclerView.ViewHolder {

        public TextView dayOfWeek;
        public ImageView summaryIcon;
        public TextView rainText;
        public ImageView rainIcon;

        public DailyViewHolder(View view) {
            super(view);

            dayOfWeek = (TextView) view.findViewById(R.id.tv_day_of_week);
            summaryIcon = (ImageView) view.findViewById(R.id.iv_summary);
            rainText = (TextView) view.findViewById(R.id.tv_hourly_rain_probability);
            rainIcon = (ImageView) view.findViewById(R.id.iv_hourly_rain_probability);
        }
    }

}
