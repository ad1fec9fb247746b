/*
 * Keeps the device's current address up to date. Starting the service connects a Google Play
 * Services location client, which asks for one high-accuracy fix; each fix goes to
 * FetchAddressIntentService together with a ResultReceiver. If that lookup returns no text or a
 * non-zero code, the service falls back to an HTTP reverse-geocode request and parses the JSON off
 * the main thread. A successful lookup saves an Address under "KEY_OBJECT_ADDRESS", sends the
 * location-service broadcast and calls notifyAddressChanged. A handler timer reconnects every 180
 * seconds while the screen is on, and a provider-change receiver reconnects or re-fetches;
 * lastLocation and fetchingAddress are shared by all these callbacks.
 */
package com.garbelix.weather.channel.service;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.garbelix.weather.channel.database.PreferenceHelper;
import com.garbelix.weather.channel.network.HttpRequestTask;
import com.garbelix.weather.channel.network.RequestType;
import com.garbelix.weather.channel.network.UrlBuilder;
import com.garbelix.weather.channel.network.WeatherListener;
import com.garbelix.weather.channel.util.CityRepository;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.garbelix.weather.channel.models.Event;
import com.garbelix.weather.channel.models.GeoPlace;
import com.garbelix.weather.channel.models.address.AddressLocation;
import com.garbelix.weather.channel.models.address.Components;
import com.garbelix.weather.channel.models.address.CurrentLocation;
import com.garbelix.weather.channel.models.location.Address;
import com.garbelix.weather.channel.models.location.Geometry;
import com.utility.DebugLog;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements every callback interface itself, so the same instance is passed to the Google API
 * client builder, FusedLocationApi and HttpRequestTask.
 */
public class LocationService extends Service implements Response.ErrorListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, WeatherListener {
    //region Fields
    private GoogleApiClient googleApiClient;
    /**
     * Most recent fix, null until the first onLocationChanged; both result paths read their
     * coordinates from it.
     */
    protected Location lastLocation;
    /**
     * Set to the service itself in onCreate; onConnected returns early while it is null.
     */
    private Context context;
    /**
     * Built in onCreate with a Handler on the thread running onCreate, so address results are
     * delivered on that thread.
     */
    private LocationResultReceiver resultReceiver;
    private Handler handler = new Handler();
    /**
     * Kept as one field so removeCallbacks can cancel exactly the instance that postDelayed
     * queued.
     */
    private Runnable refreshRunnable = () -> {
        onRefreshInterval();
    };
    /**
     * Set true when an address fetch starts and cleared when the result receiver fires;
     * onConnected starts a new fetch while it is still true, so a fetch cut off by a reconnect is
     * retried.
     */
    protected boolean fetchingAddress = false;
    BroadcastReceiver providerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // When the GPS provider is on, a reconnect yields a fresh fix; otherwise the address
            // is fetched again for the last known location, if there is one.
            if (isGpsEnabled()) {
                connectGoogleApiClient();
            } else {
                refetchAddressIfLocated();
            }
        }
    };

    //endregion

    //region Constructors
    public LocationService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        resultReceiver = new LocationResultReceiver(new Handler());
        buildGoogleApiClient();

        // Unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    /**
     * Builds the client only when Play Services reports SUCCESS; otherwise googleApiClient stays
     * null and connectGoogleApiClient does nothing. An exception sends the location-service
     * broadcast without a DETECT_LOCATION extra.
     */
    protected synchronized void buildGoogleApiClient() {
        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS)
                googleApiClient = new GoogleApiClient.Builder(context)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();

        } catch (Exception ex) {
            Intent intentBroadcast = new Intent("com.garbelix.weather.channelBROADCAST_LOCATION_SERVICE_ACTION");
            sendBroadcast(intentBroadcast);
        }
    }

    private void connectGoogleApiClient() {
        // Disconnecting first makes each call a fresh connection, so onConnected runs again and
        // issues a new one-shot request.
        disconnectGoogleApiClient();

        // Retries the build in case Play Services was unavailable at onCreate.
        if (googleApiClient == null) {
            buildGoogleApiClient();
        }

        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    private void disconnectGoogleApiClient() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }
    //endregion

    //region override Service
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        connectGoogleApiClient();

        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand and reconnects.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {

        unregisterReceiver(providerReceiver);
        disconnectGoogleApiClient();

        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    //endregion

    //region override GoogleApiClient
    @Override
    public void onConnected(Bundle bundle) {
        if (context == null) {
            return;
        }

        try {
            // Both permissions are required; without them no request is made and the refresh timer
            // is not rearmed, so updates stop until the next start or provider change.
            if (hasLocationPermission(context)) {
                // Restart the periodic refresh timer
                scheduleRefresh();

                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // Because setNumUpdates(1) delivers one fix per connection, the 180000 ms interval
                // does not repeat anything here; repetition comes from scheduleRefresh
                // reconnecting every 3 minutes.
                locationRequest.setInterval(180000L);
                locationRequest.setFastestInterval(30000L);
                locationRequest.setNumUpdates(1);

                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            } else {
                DebugLog.loge("Location permission not granted");
            }

            // Resumes a fetch that was pending when the connection was rebuilt; this runs even
            // when permissions are missing.
            if (fetchingAddress) {
                startAddressFetch();
            }
        } catch (Exception ex) {
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context context) {
        int fineLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        return fineLocationPermission == PackageManager.PERMISSION_GRANTED && coarseLocationPermission == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects straight away after a suspension; this assumes the client was built.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failed connection is dropped and reported with the location-service broadcast, without
        // a DETECT_LOCATION extra.
        disconnectGoogleApiClient();
        Intent intentBroadcast = new Intent("com.garbelix.weather.channelBROADCAST_LOCATION_SERVICE_ACTION");
        sendBroadcast(intentBroadcast);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {

            DebugLog.logd("\n----\nlatitude: " + location.getLatitude() + "\n" + "longitude: " + location.getLongitude() + "\n----");

            lastLocation = location;
            // Every non-null fix triggers an address lookup for it.
            startAddressFetch();
        }
    }

    private void scheduleRefresh() {
        if (handler == null) {
            handler = new Handler();
        }

        // Removing before posting keeps at most one refresh pending, so repeated onConnected calls
        // do not stack timers.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 180000L);
    }

    private void onRefreshInterval() {
        // With the screen off it skips the reconnect but rearms the timer, so the check repeats
        // every 3 minutes until the screen is on.
        if (WeatherFormatter.isScreenOn(this)) {
            DebugLog.logd("Screen is ON -> update location");
            connectGoogleApiClient();
        } else {
            DebugLog.logd("Screen is OFF -> do nothing -> start interval delay");
            scheduleRefresh();
        }
    }

    private void refetchAddressIfLocated() {
        if (lastLocation != null) {
            startAddressFetch();
        }
    }

    public boolean isGpsEnabled() {
        try {
            // Any exception, for example a null context before onCreate, makes this report false.
            LocationManager locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {

            return false;
        }
    }
    //endregion

    //region Http
    private void fetchAddressFromCoordinates(double latitude, double longitude) {
        try {
            // Without a network the error path runs with code 0 and a null message, which
            // broadcasts DETECT_LOCATION false.
            if (WeatherFormatter.isNetworkAvailable(this)) {
                String url = UrlBuilder.buildReverseGeocodeUrl(latitude, longitude);
                new HttpRequestTask().execute(url, "GET_ADDRESS_FROM_LAT_LNG", true, this, RequestType.ADDRESS_DETAILS);
            } else {
                onWeatherError(RequestType.ADDRESS_DETAILS, 0, null);
            }
        } catch (Exception ex) {
            onWeatherError(RequestType.ADDRESS_DETAILS, 0, ex.getMessage());
        }
    }

    @Override
    public void onErrorResponse(VolleyError responseError) {

        Intent intentBroadcast = new Intent("com.garbelix.weather.channelBROADCAST_LOCATION_SERVICE_ACTION");
        intentBroadcast.putExtra("DETECT_LOCATION", false);
        sendBroadcast(intentBroadcast);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onWeatherSuccess(RequestType requestType, String jsonResult, String dataTag) {
        // Only non-empty ADDRESS_DETAILS responses are handled; anything else is ignored without a
        // broadcast.
        if (requestType == RequestType.ADDRESS_DETAILS && jsonResult != null && !jsonResult.isEmpty()) {
            // Parsing, preference writes and the city save run on the io scheduler; the subscriber
            // runs on the main thread.
            Observable.create(emitter -> {
                CurrentLocation currentLocation = parseCurrentLocation(jsonResult);
                if (currentLocation != null && !currentLocation.getResults().isEmpty()) {

                    try {
                        String formattedAddress = currentLocation.getResults().get(0).getFormatted_address();

                        // Short form, e.g. components "Ontario" (administrative_area_level_1) then
                        // "Canada" (country) give "Ontario, Canada".
                        String shortAddress = formatAddressComponents(currentLocation.getResults().get(0));

                        String displayAddress = formattedAddress;

                        // The full formatted address is stored unless the full-address setting is
                        // off, in which case the short form is stored.
                        if (!WeatherFormatter.isFullAddressEnabled(context)) {
                            displayAddress = shortAddress;
                        }

                        Address savedAddress = new Address();
                        // Coordinates come from lastLocation as it is when parsing runs, not from
                        // the values put in the request URL.
                        Geometry geometry = new Geometry(new com.garbelix.weather.channel.models.location.Location(lastLocation.getLatitude(), lastLocation.getLongitude()));
                        savedAddress.setFormatted_address(displayAddress);
                        savedAddress.setGeometry(geometry);
                        savedAddress.isCurrentAddress = true;
                        PreferenceHelper.saveObjectSPR(savedAddress, "KEY_OBJECT_ADDRESS", context);
                        notifyAddressChanged();

                        Intent intentBroadcast = new Intent("com.garbelix.weather.channelBROADCAST_LOCATION_SERVICE_ACTION");
                        sendBroadcast(intentBroadcast);
                        // "#.####" keeps at most four decimals, e.g. 43.653226 becomes "43.6532".
                        DecimalFormat df = new DecimalFormat("#.####");

                        final GeoPlace place = new GeoPlace();
                        place.latitude = df.format(lastLocation.getLatitude());
                        place.longitude = df.format(lastLocation.getLongitude());
                        place.full_address_name = displayAddress;
                        place.short_address_name = shortAddress;

                        // The place keeps both address forms, whichever one was chosen for
                        // display.
                        CityRepository.savePlace(this, place);

                        emitter.onNext(true);
                    } catch (Exception ex) {
                        DebugLog.loge(ex);
                        emitter.onError(ex);
                    }

                } else emitter.onError(new NullPointerException(""));
                emitter.onComplete();
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(value -> consumeResult(value), error -> {
                        Intent intentBroadcast = new Intent("com.garbelix.weather.channelBROADCAST_LOCATION_SERVICE_ACTION");
                        intentBroadcast.putExtra("DETECT_LOCATION", false);
                        sendBroadcast(intentBroadcast);
                    });
        }
    }

    /**
     * Appends the long names of state-level and country components in list order, with a comma
     * added only before a country when text already exists. A null argument gives "", and an
     * exception gives the full formatted address instead.
     */
    private String formatAddressComponents(AddressLocation addressLocation) {
        if (addressLocation == null) {
            return "";
        }

        try {
            StringBuilder shortAddress = new StringBuilder();

            ArrayList<Components> components = addressLocation.address_components;

            for (int i = 0; i < components.size(); i++) {
                if (components.get(i).types.contains("administrative_area_level_1")) {
                    shortAddress.append(components.get(i).long_name);
                }

                if (components.get(i).types.contains("country")) {
                    shortAddress.append(shortAddress.length() > 0 ? ", " : "").append(components.get(i).long_name);
                }
            }

            return shortAddress.toString().trim();
        } catch (Exception ex) {
            DebugLog.loge(ex);
            return addressLocation.getFormatted_address();
        }
    }

    /**
     * Consumes the success value and does nothing with it.
     */
    private static void consumeResult(Object result) {
    }

    @Override
    public void onWeatherError(RequestType requestType, int error, String errorMessage) {
        // Only address failures are reported; other request types are ignored here.
        if (requestType == RequestType.ADDRESS_DETAILS) {
            Intent intentBroadcast = new Intent("com.garbelix.weather.channelBROADCAST_LOCATION_SERVICE_ACTION");
            intentBroadcast.putExtra("DETECT_LOCATION", false);
            sendBroadcast(intentBroadcast);
        }
    }

    /**
     * Parses in two steps, string to JsonElement and then to CurrentLocation through a TypeToken;
     * any parse failure returns null, which onWeatherSuccess treats as no result.
     */
    private CurrentLocation parseCurrentLocation(String jsonString) {
        CurrentLocation currentLocation;
        try {
            Gson g = new Gson();
            JsonElement el = g.fromJson(jsonString, JsonElement.class);
            Type currentLocationType = new TypeToken<CurrentLocation>() {
            }.getType();
            currentLocation = g.fromJson(el, currentLocationType);
        } catch (Exception ex) {
            return null;
        }

        return currentLocation;
    }
    //endregion

    //region Address Fetch
    public void startAddressFetch() {
        // Marks the fetch as pending before starting it, so a reconnect in between repeats it.
        this.fetchingAddress = true;
        startFetchAddressService();
    }

    /**
     * Passes the receiver and lastLocation as extras; if starting the service throws, code 1 is
     * sent to the receiver directly, which leads to the HTTP fallback.
     */
    protected void startFetchAddressService() {
        try {
            Intent intent = new Intent(this, FetchAddressIntentService.class);
            intent.putExtra("com.garbelix.weather.channel.RECEIVER", resultReceiver);
            intent.putExtra("com.garbelix.weather.channel.LOCATION_DATA_EXTRA", this.lastLocation);
            context.startService(intent);

        } catch (Exception ex) {
            resultReceiver.send(1, new Bundle());
        }
    }

    /**
     * An inner, non-static class so it can read and clear the service's fields.
     */
    class LocationResultReceiver extends ResultReceiver {
        LocationResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Cleared first, so a later onConnected does not restart a finished fetch.
            fetchingAddress = false;
            String returnedResultString = resultData.getString("com.garbelix.weather.channel.RESULT_DATA_KEY");
            // Without a fix neither the save nor the fallback runs.
            if (lastLocation != null) {
                // Code 0 with non-empty text is saved directly; empty text or any non-zero code
                // falls back to the HTTP reverse-geocode request.
                if (resultCode == 0) {
                    if (returnedResultString != null && !returnedResultString.isEmpty()) {
                        Address savedAddress = new Address();
                        savedAddress.setFormatted_address(returnedResultString);
                        savedAddress.isCurrentAddress = true;
                        Geometry geometry = new Geometry(new com.garbelix.weather.channel.models.location.Location(lastLocation.getLatitude(), lastLocation.getLongitude()));
                        savedAddress.setGeometry(geometry);
                        PreferenceHelper.saveObjectSPR(savedAddress, "KEY_OBJECT_ADDRESS", context);

                        Intent intentBroadcast = new Intent("com.garbelix.weather.channelBROADCAST_LOCATION_SERVICE_ACTION");
                        sendBroadcast(intentBroadcast);
                        notifyAddressChanged();
                    } else {
                        fetchAddressFromCoordinates(lastLocation.getLatitude(), lastLocation.getLongitude());
                    }
                } else {
                    DebugLog.loge("ERROR: " + returnedResultString);
                    fetchAddressFromCoordinates(lastLocation.getLatitude(), lastLocation.getLongitude());
                }
            }
        }
    }
    //endregion

    //region Event Bus
    public void notifyAddressChanged() {
        // Calls the formatter hook, restarts the ongoing notification below Android O when it is
        // enabled, then posts CURRENT_ADDRESS_CHANGED on the default EventBus.
        WeatherFormatter.onCurrentAddressChanged(context);
        if (WeatherFormatter.isOngoingNotificationEnabled(this) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            OngoingNotificationService.start(context, new Intent());
        }

        EventBus.getDefault().post(Event.CURRENT_ADDRESS_CHANGED);
    }
    //endregion

}
