/*
 * Reverse-geocodes one location on the IntentService worker thread, so the blocking Geocoder call
 * stays off the main thread. It reads a ResultReceiver and a Location from the intent extras and
 * asks for at most one address. It replies with code 0 and the address lines joined by ", ", or
 * with code 1 and "No address found".
 */
package com.garbelix.weather.channel.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("com.garbelix.weather.channel.RECEIVER");
        Location location = intent.getParcelableExtra("com.garbelix.weather.channel.LOCATION_DATA_EXTRA");
        List<Address> addresses = null;
        try {
            addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        Bundle bundle = new Bundle();
        if (addresses == null || addresses.isEmpty()) {
            bundle.putString("com.garbelix.weather.channel.RESULT_DATA_KEY", "No address found");
            receiver.send(1, bundle);
            return;
        }
        Address address = addresses.get(0);
        List<String> lines = new ArrayList<>();
        // getMaxAddressLineIndex is -1 when an address has no lines, so the loop is skipped and
        // code 0 is sent with an empty string. Lines "A" and "B" give "A, B".
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            lines.add(address.getAddressLine(i));
        }
        bundle.putString("com.garbelix.weather.channel.RESULT_DATA_KEY", TextUtils.join(", ", lines));
        receiver.send(0, bundle);
    }
}
