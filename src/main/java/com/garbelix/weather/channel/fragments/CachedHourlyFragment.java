/*
 * Shows an hourly weather list built only from data handed in through the fragment arguments, with
 * no network or cache lookup. onCreateView inflates the layout, bumps the shared
 * AdConfig.detailScreenCount and calls initViews. initViews reads the KEY_* arguments into fields,
 * copies the hours into hourlyItems and binds a WeatherDetailsAdapter. bindListAdapter reads those
 * fields each time it runs, so the rebinds in onStart, onPause and onStop depend on initViews
 * having filled them first.
 */
package com.garbelix.weather.channel.fragments;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.adapter.WeatherDetailsAdapter;
import com.garbelix.weather.channel.models.weather.DataDay;
import com.garbelix.weather.channel.models.weather.DataHour;
import com.garbelix.weather.channel.util.AdsUtils;
import com.garbelix.weather.channel.weather.AdConfig;
import com.utility.SharedPreference;

import java.util.ArrayList;

public class CachedHourlyFragment extends BaseFragment {
    private String timeZone;
    private String addressName;
    private Toolbar toolbar;
    private TextView addressView;
    private TextView timeView;
    private ListView listView;
    private ArrayList<Object> hourlyItems = new ArrayList<>();
    private ArrayList<Object> dayData = new ArrayList<>();
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private WeatherDetailsAdapter adapter;
    private int utcOffset = 0;
    private LinearLayout bannerBottom;
    private ImageView darkBackground;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
        // Static counter shared through AdConfig, raised once per view creation, so recreating the
        // view counts again.
        AdConfig.detailScreenCount++;
        initViews();
        return rootView;
    }

    /**
     * Copies into the list the adapter holds. A null source leaves hourlyItems as it was, so a
     * missing KEY_HOURLY leaves it empty and initViews takes the hidden-list branch.
     */
    private void refreshHourlyItems() {
        if (hourlyData == null) return;
        hourlyItems.clear();
        hourlyItems.addAll(hourlyData);
    }

    private void initViews() {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_hourly);
        addressView = (TextView) rootView.findViewById(R.id.tv_address_name);
        timeView = (TextView) rootView.findViewById(R.id.tv_hourly_time);
        listView = (ListView) rootView.findViewById(R.id.lvHour);
        bannerBottom = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        darkBackground = (ImageView) rootView.findViewById(R.id.iv_dark_background);
        ((android.support.v7.app.AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((android.support.v7.app.AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((android.support.v7.app.AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        updateBanner();
        Bundle args = getArguments();
        // Unchecked casts: the Serializable values stored under these keys must really be lists of
        // DataHour and of objects whose first element is a DataDay.
        hourlyData = (ArrayList<DataHour>) args.getSerializable("KEY_HOURLY");
        dayData = (ArrayList<Object>) args.getSerializable("KEY_DAY");

        refreshHourlyItems();

        timeZone = args.getString("KEY_TIMEZONE");
        utcOffset = args.getInt("KEY_OFFSET");
        addressName = args.getString("KEY_ADDRESS_NAME");

        addressView.setText(addressName);
        timeView.setText(getContext().getString(R.string.title_hourly_weather));

        // Must follow the reads of timeZone and utcOffset above, because the adapter is
        // constructed from the field values at call time; binding earlier would pass a null zone
        // and offset 0.
        bindListAdapter();
        // With no hours the list is hidden and the base fragment's background host shows the
        // search-location drawable instead.
        if (hourlyItems.size() == 0) {
            listView.setVisibility(View.GONE);
            backgroundHost.setBackgroundRes(R.drawable.bg_search_location);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
        updateDarkBackground();
    }

    /**
     * Builds a fresh adapter on every call rather than reusing one, so the unit and clock settings
     * from isFahrenheit and is12HourFormat are re-read each time. The moon phase comes from
     * element 0 of dayData, which must be non-empty and a DataDay.
     */
    private void bindListAdapter() {
        adapter = new WeatherDetailsAdapter(getActivity(), hourlyItems, dayData, timeZone,
                utcOffset, AdConfig.hourlyListAd, isFahrenheit(), is12HourFormat());
        adapter.setMoonPhase(((DataDay) dayData.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Image visibility follows the stored preference, which defaults to off (GONE) when never set.
     */
    public void updateDarkBackground() {
        if (!SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false)) {
            darkBackground.setVisibility(View.GONE);
        } else {
            darkBackground.setVisibility(View.VISIBLE);
        }
    }

    public void updateBanner() {
        AdsUtils.loadBanner(bannerBottom, AdConfig.bannerAd);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebinding here re-reads the display preferences after the fragment returns to the
        // foreground.
        bindListAdapter();
    }

    @Override
    public void onStop() {
        super.onStop();
        bindListAdapter();
    }

    @Override
    public void onPause() {
        super.onPause();
        bindListAdapter();
    }
}
