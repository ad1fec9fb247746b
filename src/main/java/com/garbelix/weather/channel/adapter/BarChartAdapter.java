/*
 * RecyclerView adapter that draws one vertical bar per BarChartItem, labelled with the item's max
 * and min temperatures, with bar height scaled inside a fixed area. The list is used as passed, so
 * each item's min and progressMax must be set before binding.
 */
package com.garbelix.weather.channel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.models.BarChartItem;
import com.utility.UtilsLib;

import java.util.ArrayList;

public class BarChartAdapter extends RecyclerView.Adapter<BarChartAdapter.BarChartHolder> {
    /**
     * Height in dp that a bar fills when its scaled value equals progressMax.
     */
    private static final int BAR_AREA_DP = 90;

    private Context context;
    private ArrayList<BarChartItem> items;

    public BarChartAdapter(Context context, ArrayList<BarChartItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public BarChartHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_daily_bar_chart, parent, false);
        return new BarChartHolder(view);
    }

    @Override
    public void onBindViewHolder(BarChartHolder holder, int position) {
        BarChartItem item = items.get(position);
        holder.maxText.setText(item.tempMax + "\u00B0");
        holder.minText.setText(item.tempMin + "\u00B0");
        ViewGroup.LayoutParams params = holder.bar.getLayoutParams();
        // Integer math, multiplying first. If 90dp is 270px, tempMax 25, min 10 and progressMax
        // 20, the height is 270*16/20 = 216px. A progressMax of zero throws ArithmeticException.
        params.height = UtilsLib.convertDPtoPixel(context, BAR_AREA_DP) * (item.tempMax - item.min + 1) / item.progressMax;
        holder.bar.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class BarChartHolder extends RecyclerView.ViewHolder {
        TextView maxText;
        TextView minText;
        View bar;

        public BarChartHolder(View itemView) {
            super(itemView);
            maxText = (TextView) itemView.findViewById(R.id.tv_bar_chart_max);
            minText = (TextView) itemView.findViewById(R.id.tv_bar_chart_min);
            bar = itemView.findViewById(R.id.view_bar_chart);
        }
    }
}
