/*
 * Shows the radar types as a two-column grid inside a frame layout and highlights the type saved
 * in preferences. The constructor inflates the layout, loads the types and the saved choice, and
 * then wires the RecyclerView, passing this view as the adapter's listener. When a type is tapped,
 * it is saved, the adapter's highlight moves, and the choice is forwarded to the hosting
 * RadarActivity. With no network, the tap only shows a toast.
 */
package com.garbelix.weather.channel.activities.radar.dropmenu;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.activities.radar.RadarActivity;
import com.garbelix.weather.channel.activities.radar.adapter.RadarTypeAdapter;
import com.garbelix.weather.channel.base.BaseFrameLayout;
import com.garbelix.weather.channel.database.PreferenceHelper;
import com.garbelix.weather.channel.models.radar.RadarType;
import com.garbelix.weather.channel.util.radar.RadarTypeProvider;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop Menu for Radar
 */

public class RadarDropMenuView extends BaseFrameLayout implements RadarTypeListener {

    private List<RadarType> radarTypes = new ArrayList<>();
    private RecyclerView dropMenuList;
    private RadarTypeAdapter adapter;
    private RadarActivity host;
    private Context context;
    /**
     * Type key of the current choice, kept equal to the value saved in preferences.
     */
    private String selectedType = "";
    private View rootView;

    public RadarDropMenuView(Context context, RadarActivity host) {
        super(context);
        this.host = host;
        this.context = context;

        initView();
    }

    /**
     * Initialize Views
     */
    public void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.subview_drop_menu, null);
        addView(rootView);

        // This must run before setupContent, because the adapter is built from radarTypes and
        // selectedType.
        loadRadarTypes();
        setupContent();
    }

    /**
     * Load radar types and the selected type
     */
    private void loadRadarTypes() {
        radarTypes.clear();
        radarTypes.addAll(RadarTypeProvider.getRadarTypes(context));

        selectedType = PreferenceHelper.getRadarType(context);

        // On first use, with nothing saved, the first provided type is chosen and persisted; this
        // needs the provider to return at least one type.
        if (selectedType.isEmpty()) {
            selectedType = radarTypes.get(0).type;
            PreferenceHelper.setRadarType(context, selectedType);
        }
    }

    /**
     * List content
     */
    @Override
    protected void setupContent() {
        adapter = new RadarTypeAdapter(context, radarTypes, this, selectedType);

        dropMenuList = (RecyclerView) rootView.findViewById(R.id.rv_drop_menu);
        // The second argument sets two columns.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);

        dropMenuList.setLayoutManager(layoutManager);
        dropMenuList.setItemAnimator(new DefaultItemAnimator());
        dropMenuList.setAdapter(adapter);
    }

    @Override
    public void onRadarTypeSelected(RadarType radarType) {
        // When offline, the selection, the preference and the highlight all stay unchanged.
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }
        selectedType = radarType.type;
        PreferenceHelper.setRadarType(context, selectedType);
        adapter.setSelectedType(selectedType);
        // The host is told only after the choice is persisted and the highlight updated.
        host.onRadarTypeSelected(radarType); // Publish
    }
}
