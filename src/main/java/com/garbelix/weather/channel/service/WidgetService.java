package com.garbelix.weather.channel.service;

import a.a.d.d;
import a.a.g_2;
import a.a.h_2;
import a.a.i_2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.JobIntentService;

import com.google.a.m;
import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.database.ApplicationModules;
import com.garbelix.weather.channel.database.PreferenceHelper;
import com.garbelix.weather.channel.models.LocationNetwork;
import com.garbelix.weather.channel.models.location.Address;
import com.garbelix.weather.channel.models.location.Geometry;
import com.garbelix.weather.channel.models.location.Location;
import com.garbelix.weather.channel.models.weather.WeatherEntity;
import com.garbelix.weather.channel.network.LocationDetector;
import com.garbelix.weather.channel.network.RequestType;
import com.garbelix.weather.channel.network.WeatherFetcher;
import com.garbelix.weather.channel.network.WeatherListener;
import com.garbelix.weather.channel.util.LocationStateChecker;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.garbelix.weather.channel.widgets.WidgetHelper;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.lang.reflect.Type;

public class WidgetService extends JobIntentService implements WeatherListener {
    private LocationDetector locationDetector;
    private WeatherFetcher weatherFetcher;
    private Context context;
    private Address address;
    private String addressId = "";
    private Handler handler = new Handler();

    private volatile boolean refreshing = false;
    private long refreshStartTime = 0;

    public static void start(Context context, Intent intent) {
        enqueueWork(context, WidgetService.class, 114, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        locationDetector = new LocationDetector(this);
        weatherFetcher = new WeatherFetcher(this);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        if (intent.getExtras() != null) {
            try {
                refreshStartTime = System.currentTimeMillis();
                Bundle bundle = intent.getExtras();
                if (bundle.containsKey("com.garbelix.weather.channelWIDGET_REFRESH")) {
                    this.addressId = bundle.getString("ADDRESS_ID");
                    this.address = ApplicationModules.getAddressByName(context, addressId);
                    if (addressId != null)
                        this.refresh(address);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            // Keep the work running until the refresh finishes or times out
            while (refreshing) {
                if (System.currentTimeMillis() - refreshStartTime >= 120000) {
                    DebugLog.loge("TIME_OUT");
                    finishRefresh();
                }
            }
        }
    }

    private void finishRefresh() {
        try {
            DebugLog.loge("Address: " + ApplicationModules.getAddressId(address));
            refreshing = false;
            WidgetHelper.removeWidgetByAddress(ApplicationModules.getAddressId(address));
            WeatherFormatter.refreshWidgets(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refresh(Address address) {
        refreshing = true;
        if (!UtilsLib.isNetworkConnect(context) || address == null) {
            handler.postDelayed(this::finishRefresh, 1500);
            return;
        }

        DebugLog.loge("WIDGET_REFRESH MANUAL: " + address.getFormatted_address());

        if (!WeatherFormatter.canRefreshWidgets(context)) {
            finishRefresh();
            return;
        }


        if (LocationStateChecker.getInstance().isLocationEnabled(context) && WeatherFormatter.shouldUpdateLocation(context)) {
            try {
                Intent intent = new Intent(context, LocationService.class);
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (address.isCurrentAddress && address.getGeometry() == null) {
            handler.post(this::refreshLocation);
        } else {
            final double lat = address.getGeometry().getLocation().getLat();
            final double lng = address.getGeometry().getLocation().getLng();

            WeatherEntity weatherEntity = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));
            if (lat != 0 && lng != 0) {
                //	USING DATA IN DATABASE FOR REFRESHING WIDGET
                if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 3600000 / 2) {
                    handler.postDelayed(this::finishRefresh, 3000);
                } else {
                    weatherFetcher.setExtra(address.getFormatted_address());
                    handler.post(() -> fetchWeather(lat, lng));
                }
            }
        }
    }

    private void refreshLocation() {
        locationDetector.findLocation(context);
    }

    private void fetchWeather(double latitude, double longitude) {
        weatherFetcher.getWeatherDataIfStale(latitude, longitude, 0);
    }

    @SuppressLint("CheckResult")
    private void loadWeatherFromNetwork(final String json) {
        g_2.a((i_2<Object>) emitter -> fetchWeatherEntity(json, emitter))
                .b(a.a.i.a_2.b()).a(a.a.a.b.a_2.a())
                .a((d<Object>) this::onWeatherLoaded, (d<Throwable>) this::onWeatherSaveError);
    }

    private void fetchWeatherEntity(final String json, h_2 emitter) {
        try {
            WeatherEntity weatherEntity = WeatherFormatter.parseWeatherEntity(json);
            if (weatherEntity != null) {
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                // save weather data to local storage
                ApplicationModules.getInstants().saveWeatherData(context, ApplicationModules.getAddressId(address), weatherEntity);
                emitter.a(true);
            } else {
                emitter.a(false);
            }

        } catch (Exception exception) {
            DebugLog.loge(exception);
            emitter.a(exception);
        }
        emitter.I_();
    }

    private void onWeatherLoaded(Object o) {
        boolean isSuccess = (boolean) o;
        if (isSuccess) {
            WidgetHelper.clearUpdateTime(addressId);
        } else {
            WidgetHelper.markUpdated(addressId);
        }
        handler.postDelayed(this::finishRefresh, 1000);
    }

    private void onWeatherSaveError(Throwable t) {
        WidgetHelper.markUpdated(addressId);
        handler.postDelayed(this::finishRefresh, 1000);
    }

    @SuppressLint("CheckResult")
    private void loadCurrentLocation(final String json) {
        g_2.a((i_2<Object>) emitter -> fetchCurrentLocation(json, emitter))
                .b(a.a.i.a_2.b()).a(a.a.a.b.a_2.a())
                .a((d<Object>) this::onLocationLoaded, (d<Throwable>) this::onLocationError);
    }

    private void fetchCurrentLocation(String json, h_2 emitter) {
        try {
            LocationNetwork locationNetwork = parseLocationNetwork(json);

            Address address = new Address();
            address.isCurrentAddress = true;

            try {
                address.setFormatted_address(String.format("%s,%s", locationNetwork.getCity() == null ? "" : locationNetwork.getCity(), locationNetwork.getCountry()));
                address.setGeometry(new Geometry(new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude())));
                PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
            } catch (Exception e) {
                address.setFormatted_address(context.getString(R.string.txt_current_location));
            }
            emitter.a(address);
        } catch (Exception e) {
            DebugLog.loge(e);
            emitter.a(e);
        }
        emitter.I_();
    }

    private void onLocationLoaded(Object o) {
        Address address = (Address) o;
        if (address.getGeometry() == null) {
            showError();
            return;
        }
        WeatherFormatter.refreshWidgets(context);
        refresh(address);
    }

    private void onLocationError(Throwable e) {
        showError();
    }

    private void showError() {
        WidgetHelper.markUpdated(addressId);
        handler.postDelayed(this::finishRefresh, 1000);
    }

    @Override
    @SuppressLint("CheckResult")
    public void onWeatherSuccess(RequestType requestType, String response, String extra) {
        if (!refreshing)
            return;

        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            loadWeatherFromNetwork(response);
        } else if (requestType.equals(RequestType.CURRENT_LOCATION_IP)) {
            loadCurrentLocation(response);
        }
    }

    /**
     * Parse network location data
     */
    private LocationNetwork parseLocationNetwork(String response) {
        try {
            com.google.a.e gson = new com.google.a.e();
            m jsonElement = gson.a(response, m.class);
            Type type = new com.google.a.c.a_2<LocationNetwork>() {
            }.getType();
            return (LocationNetwork) gson.a(jsonElement, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onWeatherError(RequestType requestType, int errorCode, String extra) {
        DebugLog.loge("\nTAG: " + requestType + "\naddress_id: " + addressId);
        showError();
    }

    @Override
    public void onDestroy() {
        DebugLog.loge("");
        super.onDestroy();
    }
}
