/*
 * Shows radar types as RecyclerView rows, draws the row whose type matches the selected type in an
 * active style, and passes row taps to a listener. The RecyclerView callbacks delegate to
 * createItemViewHolder and bindItem. A tap does not move the highlight by itself; the highlight
 * changes only when setSelectedType is called, which rebinds every row.
 */
package com.garbelix.weather.channel.activities.radar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.activities.radar.dropmenu.RadarTypeListener;
import com.garbelix.weather.channel.models.radar.RadarType;

import java.util.List;

/**
 * Adapter
 */

public class RadarTypeAdapter extends RecyclerView.Adapter {

    private List<RadarType> radarTypes;
    private RadarTypeListener listener;
    /**
     * Compared case-insensitively with each RadarType.type; if it is null, equalsIgnoreCase
     * returns false for every row, so all rows draw inactive.
     */
    private String selectedType;
    private Context context;

    public RadarTypeAdapter(Context context, List<RadarType> radarTypes, RadarTypeListener listener, String defaultType) {
        this.context = context;
        this.radarTypes = radarTypes;
        this.listener = listener;
        this.selectedType = defaultType;
    }

    public void setSelectedType(String type) {
        this.selectedType = type;

        // Rebinds all rows so that the old row loses its highlight and the new row gains it in one
        // pass.
        notifyDataSetChanged();
    }

    public RadarTypeViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches item views itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_drop, parent, false);
        return new RadarTypeViewHolder(itemView);
    }

    public void bindItem(RadarTypeViewHolder holder, int position) {
        final RadarType radarType = radarTypes.get(position);

        holder.titleView.setText(radarType.title);

        // Matching ignores case, so a type "Rain" is active when the selected type is "rain".
        if (radarType.type.equalsIgnoreCase(selectedType)) {
            holder.iconView.setImageResource(radarType.iconActive);
            holder.containerView.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.iconView.setImageResource(radarType.icon);
            holder.containerView.setBackgroundResource(R.drawable.bg_item_drop_radar);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
        }

        // A new click listener is set on every bind, so a recycled row reports the item it now
        // shows, not the one it showed before.
        holder.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRadarTypeSelected(radarType);
            }
        });
    }

    @Override
    public int getItemCount() {
        return radarTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one view type, so onCreateViewHolder can ignore viewType.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns RadarTypeViewHolder.
        bindItem((RadarTypeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public class RadarTypeViewHolder extends RecyclerView.ViewHolder {
        ViewGroup containerView;
        TextView titleView;
        ImageView iconView;

        public RadarTypeViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_type_map_radar);
            iconView = (ImageView) itemView.findViewById(R.id.iv_type_map_radar);
            containerView = (ViewGroup) itemView.findViewById(R.id.view_type_radar_item);
        }
    }
}
