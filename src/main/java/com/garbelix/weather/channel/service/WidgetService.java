/*
 * Refreshes the weather for one widget's address when queued with an intent that carries the
 * widget-refresh key and ADDRESS_ID. onHandleWork looks up the address, calls refresh, then keeps
 * the job alive while the volatile refreshing flag is true, for at most two minutes. refresh
 * either ends early through finishRefresh, resolves a current location through LocationDetector,
 * or asks WeatherFetcher for data. The network answers arrive in onWeatherSuccess, where they are
 * parsed and saved on an io thread. The result then posts finishRefresh, which clears the flag and
 * redraws the widgets.
 */
package com.garbelix.weather.channel.service;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.JobIntentService;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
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
    /**
     * Kept for the WidgetHelper update marks made after a refresh succeeds or fails.
     */
    private String addressId = "";
    private Handler handler = new Handler();

    private volatile boolean refreshing = false;
    /**
     * Start of the current refresh, set in onHandleWork and used for its two-minute timeout.
     */
    private long refreshStartTime = 0;

    public static void start(Context context, Intent intent) {
        // Queues the intent under job id 114.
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

        // Without extras nothing is refreshed and no waiting happens.
        if (intent.getExtras() != null) {
            try {
                refreshStartTime = System.currentTimeMillis();
                Bundle bundle = intent.getExtras();
                if (bundle.containsKey("com.garbelix.weather.channelWIDGET_REFRESH")) {
                    this.addressId = bundle.getString("ADDRESS_ID");
                    // If this lookup returns null, refresh still runs and ends through its delayed
                    // finishRefresh path.
                    this.address = ApplicationModules.getAddressByName(context, addressId);
                    if (addressId != null)
                        this.refresh(address);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            // Keep the work running until the refresh finishes or times out
            while (refreshing) {
                // 120000 ms is two minutes from refreshStartTime; finishRefresh clears the flag so
                // the loop exits.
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
            WeatherFormatter.updateWidgets(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refresh(Address address) {
        // Set first so that each early exit below clears it again through finishRefresh.
        refreshing = true;
        if (!UtilsLib.isNetworkConnect(context) || address == null) {
            handler.postDelayed(this::finishRefresh, 1500);
            return;
        }

        DebugLog.loge("WIDGET_REFRESH MANUAL: " + address.getFormatted_address());

        // Here finishRefresh runs at once, on the calling thread.
        if (!WeatherFormatter.canRefreshWidgets(context)) {
            finishRefresh();
            return;
        }


        // The location service is started separately from this refresh, and any failure to start
        // it is only logged.
        if (WeatherFormatter.isLocationEnabled(context) && WeatherFormatter.shouldUpdateLocation(context)) {
            try {
                Intent intent = new Intent(context, LocationService.class);
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A current-location entry without coordinates is resolved by IP; the CURRENT_LOCATION_IP
        // answer reaches loadCurrentLocation, which calls refresh again with a geometry filled in.
        if (address.isCurrentAddress && address.getGeometry() == null) {
            handler.post(this::refreshLocation);
        } else {
            // This branch requires a non-null geometry and location; a null here throws, which
            // onHandleWork catches, leaving refreshing set until the timeout.
            final double lat = address.getGeometry().getLocation().getLat();
            final double lng = address.getGeometry().getLocation().getLng();

            WeatherEntity weatherEntity = ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(address));
            // Coordinates that are both zero count as unknown, so the refresh ends without a
            // fetch.
            if (lat != 0 || lng != 0) {
                //	USING DATA IN DATABASE FOR REFRESHING WIDGET
                if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 3600000 / 2) {
                    // Data younger than 3600000 / 2 = 1800000 ms (30 minutes) is reused: data 20
                    // minutes old finishes after 3 s, while data 40 minutes old is fetched again.
                    handler.postDelayed(this::finishRefresh, 3000);
                } else {
                    weatherFetcher.setExtra(address.getFormatted_address());
                    handler.post(() -> fetchWeather(lat, lng));
                }
            } else {
                handler.postDelayed(this::finishRefresh, 1500);
            }
        }
    }

    private void refreshLocation() {
        locationDetector.requestLocation(context);
    }

    private void fetchWeather(double latitude, double longitude) {
        // The answer arrives in onWeatherSuccess as WEATHER_REQUEST.
        weatherFetcher.getWeatherDataIfStale(latitude, longitude, 0);
    }

    @SuppressLint("CheckResult")
    private void loadWeatherFromNetwork(final String json) {
        // Parsing and saving run on the io scheduler and the result is handled on the main thread;
        // true means data was parsed and saved.
        Observable.create(emitter -> fetchWeatherEntity(json, emitter))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onWeatherLoaded, this::onWeatherSaveError);
    }

    private void fetchWeatherEntity(final String json, ObservableEmitter emitter) {
        try {
            WeatherEntity weatherEntity = WeatherFormatter.parseWeatherEntity(json);
            if (weatherEntity != null) {
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                // save weather data to local storage
                ApplicationModules.getInstance().saveWeatherData(context, ApplicationModules.getAddressId(address), weatherEntity);
                emitter.onNext(true);
            } else {
                emitter.onNext(false);
            }

        } catch (Exception exception) {
            DebugLog.loge(exception);
            emitter.onError(exception);
        }
        emitter.onComplete();
    }

    private void onWeatherLoaded(Object result) {
        boolean isSuccess = (boolean) result;
        if (isSuccess) {
            // Either way finishRefresh follows one second later and clears the flag.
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
        Observable.create(emitter -> fetchCurrentLocation(json, emitter))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLocationLoaded, this::onLocationError);
    }

    private void fetchCurrentLocation(String json, ObservableEmitter emitter) {
        try {
            LocationNetwork locationNetwork = parseLocationNetwork(json);

            Address address = new Address();
            address.isCurrentAddress = true;

            try {
                // If parsing returned null, the calls here throw and the catch sets a generic
                // name, leaving geometry null so that onLocationLoaded shows the error; a null
                // city becomes an empty string, for example ",Country".
                address.setFormatted_address(String.format("%s,%s", locationNetwork.getCity() == null ? "" : locationNetwork.getCity(), locationNetwork.getCountry()));
                address.setGeometry(new Geometry(new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude())));
                // Stored as the current address object so later runs can read it.
                PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
            } catch (Exception e) {
                address.setFormatted_address(context.getString(R.string.txt_current_location));
            }
            emitter.onNext(address);
        } catch (Exception e) {
            DebugLog.loge(e);
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    private void onLocationLoaded(Object result) {
        Address address = (Address) result;
        if (address.getGeometry() == null) {
            showError();
            return;
        }
        // Widgets are redrawn before the second refresh call starts the weather fetch.
        WeatherFormatter.updateWidgets(context);
        refresh(address);
    }

    private void onLocationError(Throwable e) {
        showError();
    }

    private void showError() {
        // Marks the address as updated and ends the refresh one second later.
        WidgetHelper.markUpdated(addressId);
        handler.postDelayed(this::finishRefresh, 1000);
    }

    @Override
    @SuppressLint("CheckResult")
    public void onWeatherSuccess(RequestType requestType, String response, String extra) {
        // Answers that arrive after finishRefresh or the timeout has cleared the flag are dropped.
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
            Gson gson = new Gson();
            // Any malformed or unexpected JSON is caught and produces null.
            JsonObject jsonElement = gson.fromJson(response, JsonObject.class);
            Type type = new TypeToken<LocationNetwork>() {
            }.getType();
            return gson.fromJson(jsonElement, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onWeatherError(RequestType requestType, int errorCode, String extra) {
        DebugLog.loge("\nTAG: " + requestType + "\naddress_id: " + addressId);
        // Every request type ends the same way, through showError.
        showError();
    }

    @Override
    public void onDestroy() {
        DebugLog.loge("");
        super.onDestroy();
    }
}
