/*
 * Shows a location's daily forecast as a list, built from the day data, offset, time zone and
 * address name passed in the fragment arguments. onCreateView calls initViews, which wires the
 * toolbar, loads the bottom banner, fills listItems from the arguments and attaches a
 * WeatherDetailsAdapter. The dark overlay follows a stored preference. onStart and onStop each
 * attach a new adapter over the same listItems, reading the current temperature unit and clock
 * format each time.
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
import com.garbelix.weather.channel.util.AdsUtils;
import com.garbelix.weather.channel.weather.AdConfig;
import com.garbelix.weather.channel.AppConfig;
import com.utility.SharedPreference;

import java.util.ArrayList;

public class DailyForecastFragment extends BaseFragment {

    /**
     * The same list instance is handed to every adapter built here, so refreshItems refills it in
     * place rather than replacing it.
     */
    private ArrayList<Object> listItems = new ArrayList<>();
    private WeatherDetailsAdapter adapter;
    private Toolbar toolbar;
    private TextView addressView;
    private ListView listView;
    private ImageView darkBackground;
    private int utcOffset = 0;
    private String timeZone;
    private String addressName;
    private LinearLayout bannerBottom;
    /**
     * Replaced by the list read from the arguments in initViews.
     */
    private ArrayList<DataDay> dayData = new ArrayList<>();
    private View rootView;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_day, container, false);
        // Static counter shared across screens; it goes up on every view creation, including
        // recreation of this fragment.
        AdConfig.detailScreenCount++;
        initViews();
        return rootView;
    }

    /**
     * Clearing first keeps repeated calls from duplicating days.
     */
    private void refreshItems() {
        listItems.clear();
        listItems.addAll(dayData);
        if (AppConfig.featureFlag == true) {

        }
    }

    /**
     * Views must be found before updateBanner uses bannerBottom, and listItems filled before the
     * adapter is built; the host must be an AppCompatActivity and the arguments must be present.
     */
    private void initViews() {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_daily);
        addressView = (TextView) rootView.findViewById(R.id.tv_address_name);
        listView = (ListView) rootView.findViewById(R.id.lvDay);
        bannerBottom = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        darkBackground = (ImageView) rootView.findViewById(R.id.iv_dark_background);
        ((android.support.v7.app.AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((android.support.v7.app.AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((android.support.v7.app.AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        updateBanner();
        Bundle args = getArguments();
        dayData = (ArrayList<DataDay>) args.getSerializable("KEY_DAY");
        // getInt yields 0 when the key is absent.
        utcOffset = args.getInt("KEY_OFFSET");
        timeZone = args.getString("KEY_TIMEZONE");
        addressName = args.getString("KEY_ADDRESS_NAME");
        addressView.setText(addressName);

        refreshItems();

        adapter = new WeatherDetailsAdapter(getActivity(), null, listItems, timeZone,
                utcOffset, AdConfig.dailyListAd, isFahrenheit(), is12HourFormat());
        listView.setAdapter(adapter);

        // With no days, for example an empty KEY_DAY list, the list is hidden and a
        // search-location background is shown instead.
        if (listItems.size() == 0) {
            listView.setVisibility(View.GONE);
            backgroundHost.setBackgroundRes(R.drawable.bg_search_location);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        updateDarkBackground();
    }

    public void updateDarkBackground() {
        // An unset preference counts as false, so the overlay stays hidden by default.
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
        // On first start this replaces the adapter made in initViews; later starts pick up unit or
        // clock-format changes made elsewhere.
        adapter = new WeatherDetailsAdapter(getActivity(), null, listItems, timeZone,
                utcOffset, AdConfig.dailyListAd, isFahrenheit(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Builds the adapter the same way as onStart, reading the current unit and format again.
        adapter = new WeatherDetailsAdapter(getActivity(), null, listItems, timeZone,
                utcOffset, AdConfig.dailyListAd, isFahrenheit(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
