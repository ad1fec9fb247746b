/*
 * Shows the hourly forecast for one place and moment, taken from the local cache when possible and
 * from the network otherwise. newInstance packs the place and time into arguments. onCreate
 * unpacks them and creates the WeatherFetcher only when an address name is present, and
 * onCreateView then inflates the layout and runs initViews and loadWeather, or falls back to the
 * base view. loadWeather either shows a cached WeatherEntity or starts a request whose reply
 * arrives in onRequestSuccess. That reply is parsed, shown and saved back to the cache under the
 * same address key. The awaitingData flag decides whether the empty-state banner may load.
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
import com.garbelix.weather.channel.database.ApplicationModules;
import com.garbelix.weather.channel.network.RequestType;
import com.garbelix.weather.channel.network.WeatherFetcher;
import com.garbelix.weather.channel.util.AdsUtils;
import com.garbelix.weather.channel.util.DateFormatter;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.garbelix.weather.channel.models.weather.DataDay;
import com.garbelix.weather.channel.models.weather.DataHour;
import com.garbelix.weather.channel.models.weather.WeatherEntity;
import com.garbelix.weather.channel.weather.AdConfig;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class HourlyForecastFragment extends BaseFragment {
    private ArrayList<Object> hourlyItems = new ArrayList<>();
    private WeatherDetailsAdapter hourlyAdapter;
    private WeatherFetcher weatherRequester;
    private DataDay dayData;
    private View progressBar;
    private Toolbar toolbar;
    private TextView addressView;
    private TextView timeView;
    private ListView listView;
    private int utcOffset = 0;
    private String addressName;
    private String timeZone;
    private double latitude;
    private double longitude;
    private long timeMillis;
    private boolean useCurrentAddress = false;
    /**
     * Stays true until a cache hit, a successful reply or showWeather; while true, updateBanners
     * loads only the bottom banner.
     */
    private boolean awaitingData = true;
    private LinearLayout bannerBottom;
    private LinearLayout bannerEmpty;
    private ImageView darkBackground;
    private View rootView;

    /**
     * Must be set before onCreateView runs loadWeather so the cache lookup uses the fixed
     * current-location key; it is read again when saving a network reply.
     */
    public void setUseCurrentAddress(boolean useCurrentAddress) {
        this.useCurrentAddress = useCurrentAddress;
    }

    /**
     * Optional; when never set, showWeather builds the adapter without a moon phase.
     */
    public void setDayData(DataDay day) {
        dayData = day;
    }

    /**
     * The time argument is multiplied by 1000 wherever it is formatted, so callers pass it in
     * seconds despite the field name timeMillis.
     */
    public static HourlyForecastFragment newInstance(String addressName, String timezone, double latitude, double longitude, long time) {
        Bundle args = new Bundle();
        DebugLog.loge("address_name: " + addressName);
        args.putString("address_name", addressName);
        args.putString("timeZone", timezone);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putLong("time", time);
        HourlyForecastFragment fragment = new HourlyForecastFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without an address_name argument no fields are filled and no fetcher is made;
        // onCreateView then returns the base view, so loadWeather and the fetcher are never used.
        if (args != null) {
            if (args.containsKey("address_name")) {
                addressName = args.getString("address_name");
                timeZone = args.getString("timeZone");
                latitude = args.getDouble("latitude");
                longitude = args.getDouble("longitude");
                timeMillis = args.getLong("time");
                weatherRequester = new WeatherFetcher(this);
                DebugLog.loge("address_name: " + addressName);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        if (addressName != null) {
            rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
            initViews();
            loadWeather();
            return rootView;
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

    }

    private void initViews() {
        progressBar = rootView.findViewById(R.id.progressBar);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_hourly);
        addressView = (TextView) rootView.findViewById(R.id.tv_address_name);
        timeView = (TextView) rootView.findViewById(R.id.tv_hourly_time);
        listView = (ListView) rootView.findViewById(R.id.lvHour);
        bannerBottom = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        bannerEmpty = (LinearLayout) rootView.findViewById(R.id.ll_banner_empty);
        darkBackground = (ImageView) rootView.findViewById(R.id.iv_dark_background);
        // Runs while awaitingData is still true, so only the bottom banner loads here.
        updateBanners();
        progressBar.setVisibility(View.VISIBLE);
        addressView.setText(addressName);
        // At this point utcOffset is still 0 and zoneId comes from the base fragment; showWeather
        // later rewrites this title using the offset from the weather data.
        timeView.setText(getContext().getString(R.string.title_hourly_weather) +
                " " + DateFormatter.formatTimeWithFormat(zoneId, timeMillis * 1000, utcOffset, WeatherFormatter.getTimeFormat(getContext())));

        ((android.support.v7.app.AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((android.support.v7.app.AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((android.support.v7.app.AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        updateDarkBackground();
    }

    public void updateDarkBackground() {
        if (!SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false)) {
            darkBackground.setVisibility(View.GONE);
        } else {
            darkBackground.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The progress bar stays visible on the network path until onRequestSuccess or onRequestError
     * hides it.
     */
    public void loadWeather() {
        // Cached data of the current location is stored under a fixed key
        String addressName = this.addressName;
        // The local variable shadows the field, so the displayed address name is unchanged while
        // the cache key switches.
        if (useCurrentAddress) {
            addressName = "CURRENT_ADDRESS";
        }
        WeatherEntity weatherEntity = ApplicationModules.getInstance().getHourlyWeatherData(getContext(), timeMillis, addressName);
        if (weatherEntity != null) {
            awaitingData = false;
            progressBar.setVisibility(View.GONE);
            showWeather(weatherEntity);
            return;
        } else {
            // With no cache entry and no connection, only a toast is shown; awaitingData stays
            // true, so no empty-state banner is loaded.
            if (!UtilsLib.isNetworkConnect(getContext())) {
                UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
                progressBar.setVisibility(View.GONE);
                return;
            } else {
                weatherRequester.requestWeatherHourly(latitude, longitude, timeMillis);
            }
        }
    }

    public void updateBanners() {
        AdsUtils.loadBanner(bannerBottom, AdConfig.bannerAd);
        // The empty banner is shown only once loading has finished and produced no hours.
        if (!awaitingData) {
            if (hourlyItems.isEmpty()) {
                AdsUtils.loadBanner(bannerEmpty, AdConfig.bannerAd);
            }
        }
    }

    /**
     * A null list keeps the previous items instead of clearing them.
     */
    private void setHourlyItems(List<DataHour> hourlyData) {
        if (hourlyData != null) {
            hourlyItems.clear();
            hourlyItems.addAll(hourlyData);
        }
    }

    /**
     * Sets awaitingData even when the entity is null, although nothing else changes in that case.
     */
    public void showWeather(WeatherEntity weatherEntity) {
        awaitingData = false;
        if (weatherEntity != null) {
            // For example an offset of "5.5" becomes 5.5 × 3,600,000 = 19,800,000 ms; an
            // unparsable offset leaves the previous utcOffset, initially 0.
            try {
                // Offset is given in hours; convert it to milliseconds
                utcOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60f * 60f * 1000f);
            } catch (NumberFormatException e) {
            }
            timeView.setText(getContext().getString(R.string.title_hourly_weather) +
                    " " + DateFormatter.formatTime(getActivity(), timeMillis * 1000, utcOffset));
            setHourlyItems(weatherEntity.getHourly().getData());
            timeZone = weatherEntity.getTimezone();
            // No day list is passed here, unlike the cached variant; the moon phase is set
            // separately from dayData when available.
            hourlyAdapter = new WeatherDetailsAdapter(getActivity(), hourlyItems, null,
                    weatherEntity.getTimezone(), utcOffset, AdConfig.hourlyListAd,
                    isFahrenheit(), is12HourFormat());
            if (dayData != null) {
                hourlyAdapter.setMoonPhase(dayData.getMoonPhase());
            }
            listView.setAdapter(hourlyAdapter);
            hourlyAdapter.notifyDataSetChanged();
            // After a cached or fetched result with no hours, updateBanners now sees awaitingData
            // false and loads the empty-state banner.
            if (hourlyItems.size() == 0) {
                listView.setVisibility(View.GONE);
                backgroundHost.setBackgroundRes(R.drawable.bg_search_location);
                updateBanners();
            } else {
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The spinner is hidden and awaitingData cleared for every request type, but only hourly
     * replies are parsed. A reply is shown and cached only when it has a currently block, and the
     * save uses the time string from the callback as its key. Any exception while showing or
     * saving is logged and dropped, so a failed save does not undo what is already displayed.
     */
    @Override
    public void onRequestSuccess(RequestType type, String data, String time) {
        super.onRequestSuccess(type, data, time);
        progressBar.setVisibility(View.GONE);
        awaitingData = false;
        if (type.equals(RequestType.WEATHER_REQUEST_HOURLY)) {
            weatherRequester.setPending(false);
            WeatherEntity weatherEntity = WeatherFormatter.parseWeatherEntity(data);
            if (weatherEntity != null) {
                try {
                    if (weatherEntity.getCurrently() != null) {
                        showWeather(weatherEntity);
                        String addressName = this.addressName;
                        if (useCurrentAddress) {
                            addressName = "CURRENT_ADDRESS";
                        }
                        ApplicationModules.getInstance().saveHourlyWeatherData(getContext(), time, addressName, weatherEntity);
                    }
                } catch (Exception ex) {
                    DebugLog.loge(ex);
                }

            }
        }
    }

    /**
     * Only hides the spinner; awaitingData keeps its value, so a failed first load does not bring
     * up the empty-state banner.
     */
    @Override
    public void onRequestError(RequestType type, int error, String reason) {
        super.onRequestError(type, error, reason);
        progressBar.setVisibility(View.GONE);
    }
}
