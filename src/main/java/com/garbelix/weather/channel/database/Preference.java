/*
 * Keeps the user's saved addresses as one Gson JSON array in a shared preferences file opened with
 * mode 0 (private). WeatherFormatter is notified through saveDataBase after each save. Every
 * change reads the whole list, edits it in memory and writes it back with a synchronous commit.
 */
package com.garbelix.weather.channel.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.garbelix.weather.channel.models.location.Address;
import com.garbelix.weather.channel.util.WeatherFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Preference {
    public static final String WEATHER_LIST = "WEATHER_LIST";
    public static final String PREFS_NAME = "com.droidteam.weather.WEATHER_APP";

    public static void saveDataBase(Context context, List<Address> addresses) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();

        //Set the values
        String jsonFavorites = gson.toJson(addresses);
        editor.putString(WEATHER_LIST, jsonFavorites);

        editor.commit();
        WeatherFormatter.onAddressListChanged(context);
    }

    /**
     * Appends without checking for duplicates. onAddressListChanged runs twice per call, once
     * inside saveDataBase and once here.
     */
    public static void saveAddress(Context context, Address address) {
        ArrayList<Address> mAddressList = getAddressList(context);
        if (mAddressList == null)
            mAddressList = new ArrayList<>();

        mAddressList.add(address);
        saveDataBase(context, mAddressList);
        WeatherFormatter.onAddressListChanged(context);
    }

    /**
     * pos must lie between 0 and size-1; otherwise remove throws, and nothing is saved or
     * notified.
     */
    public static void removeDataBase(Context context, int pos) {
        List<Address> mAddresses = getAddressList(context);
        if (mAddresses != null) {
            mAddresses.remove(pos);
            saveDataBase(context, mAddresses);
        }
        WeatherFormatter.onAddressListChanged(context);
    }

    /**
     * Removes only the first address whose formatted address equals the argument exactly, and
     * saves even when none matched.
     */
    public static void removeAddressInDB(Context context, String address) {
        List<Address> mAddresses = getAddressList(context);
        if (mAddresses != null) {

            for (int i = 0; i < mAddresses.size(); i++) {
                if (mAddresses.get(i).getFormatted_address().equals(address)) {
                    mAddresses.remove(i);
                    break;
                }
            }
            saveDataBase(context, mAddresses);
        }
    }


    /**
     * Arrays.asList is fixed-size, so it is copied into an ArrayList that callers can add to and
     * remove from. With no stored list, an empty list is returned.
     */
    public static ArrayList<Address> getAddressList(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        if (settings.contains(WEATHER_LIST)) {
            String jsonFavorites = settings.getString(WEATHER_LIST, null);
            Gson gson = new Gson();
            Address[] addressItems = gson.fromJson(jsonFavorites, Address[].class);
            List<Address> list = Arrays.asList(addressItems);
            return new ArrayList<>(list);
        }
        return new ArrayList<>();
    }

}
