/*
 * Stores geocoded places and city lists for the weather app. Places go into one JSON object kept
 * under the GEO_PLACES preference and keyed by "latitude,longitude". Famous and local city lists
 * are parsed from delimited text and passed to ApplicationModules in one batch each. The three
 * public writers each wrap a private worker in an RxJava Observable that runs on the io scheduler
 * and reports to an empty main-thread callback, so callers return at once and never see the
 * outcome. getSavedPlace and ensureLocalCities run on the caller's thread, and ensureLocalCities
 * only starts the asynchronous local-city insert.
 */
package com.garbelix.weather.channel.util;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garbelix.weather.channel.database.ApplicationModules;
import com.garbelix.weather.channel.models.FamousCity;
import com.garbelix.weather.channel.models.GeoPlace;
import com.garbelix.weather.channel.models.LocalCity;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CityRepository {
    public static void savePlace(final Context context, final GeoPlace geoPlace) {
        // Subscribing starts the work. Only onNext is observed, so onPlaceSaved gets true after
        // the preference write has been attempted.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> doSavePlace(context, geoPlace, emitter)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<Object>) value -> {
            onPlaceSaved(value);
        });
    }

    private static void onPlaceSaved(Object value) {
    }

    /**
     * Reads, changes and writes back the whole GEO_PLACES map: the stored JSON, or "{}" when
     * nothing is saved, is parsed, the place is added and the full map is written back. An
     * existing key is left untouched, so the first place saved for a coordinate pair is kept. True
     * is still emitted in that case.
     */
    private static void doSavePlace(Context context, GeoPlace geoPlace, ObservableEmitter<Object> emitter) {
        String jsonPlaceData = SharedPreference.getString(context, "GEO_PLACES", "{}");
        try {
            JSONObject placesJson = new JSONObject(jsonPlaceData);

            StringBuilder key = new StringBuilder();
            // Example: latitude 48.85 and longitude 2.35 give the key "48.85,2.35", and
            // getSavedPlace must rebuild exactly this text to find the entry.
            key.append(geoPlace.latitude).append(",").append(geoPlace.longitude);

            if (!placesJson.has(key.toString().trim())) {
                Gson gson = new Gson();
                // The Gson output is parsed again into a JSONObject so the place is nested in the
                // map as an object, not as an escaped string, which is the form getSavedPlace
                // reads with getJSONObject.
                JSONObject itemJson = new JSONObject(gson.toJson(geoPlace));
                DebugLog.loge("Save Place:\n" + itemJson.toString());
                placesJson.put(key.toString().trim(), itemJson);
                SharedPreference.setString(context, "GEO_PLACES", placesJson.toString());
            }
            emitter.onNext(true);
        } catch (Exception ex) {
            DebugLog.loge(ex);
            emitter.onError(ex);

        }
        emitter.onComplete();
    }

    /**
     * Synchronous lookup by the same "latitude,longitude" key that doSavePlace writes. The strings
     * are joined as given, so "48.850" will not find an entry stored as "48.85". Returns null when
     * the key is missing or when parsing or deserializing fails.
     */
    public static GeoPlace getSavedPlace(Context context, String latitude, String longitude) {
        StringBuilder key = new StringBuilder();
        String jsonPlaceData = SharedPreference.getString(context, "GEO_PLACES", "{}");
        key.append(latitude).append(",").append(longitude);
        try {
            JSONObject placesJson = new JSONObject(jsonPlaceData);
            if (placesJson.has(key.toString().trim())) {
                Gson gson = new Gson();

                JSONObject itemJson = placesJson.getJSONObject(key.toString().trim());
                Type itemType = new TypeToken<GeoPlace>() {
                }.getType();
                GeoPlace geoPlace = gson.fromJson(String.valueOf(itemJson), itemType);
                DebugLog.loge("Get Place:\n" + itemJson);
                return geoPlace;
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
        return null;
    }

    /**
     * Returns at once for a null context or an empty code. It does nothing for countries missing
     * from CountryData.localCityCountries, which is compared ignoring case, and skips the insert
     * when any local city is already stored. Exceptions are logged and swallowed.
     */
    public static void ensureLocalCities(Context context, String country_code) {
        try {
            if (context == null || country_code == null || country_code.isEmpty()) {
                return;
            }
            boolean isLocalCityCountry = false;
            for (int i = 0; i < CountryData.localCityCountries.length; i++) {
                if (CountryData.localCityCountries[i].equalsIgnoreCase(country_code)) {
                    isLocalCityCountry = true;
                    break;
                }
            }

            if (isLocalCityCountry) {
                // Insert LocalCities
                List<LocalCity> locals = ApplicationModules.getInstance().getLocalCities(context);
                if (locals == null || locals.isEmpty()) {
                    String localCities = WeatherFormatter.getLocalCitiesData(context, country_code);
                    insertLocalCities(context, localCities);
                }

            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    public static void insertFamousCities(Context context, String famousCities) {
        // As in savePlace, the parse and the database insert run on the io scheduler, and the
        // caller returns before the cities are stored.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            doInsertFamousCities(famousCities, context, emitter);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<Object>) value -> {
            onFamousCitiesInserted(value);
        });
    }

    private static void onFamousCitiesInserted(Object value) {
    }


    /**
     * Input is a run of records separated by the literal "[dev]". Each record's fields are split
     * on ";" and stripped of double quotes. Field 0 is ignored, and fields 1 to 4 are country,
     * city, latitude and longitude. Null or empty input emits true and completes without touching
     * the database.
     */
    private static void doInsertFamousCities(String famousCities, Context context, ObservableEmitter<Object> emitter) {
        try {
            DebugLog.logd("insertFamousCities: \n" + famousCities);
            if (context == null || famousCities == null || famousCities.isEmpty()) {
                emitter.onNext(true);
                emitter.onComplete();
                return;
            }
            // Example record "x";"France";"Paris";"48.85";"2.35" gives city Paris, country France
            // and address "Paris, France" at 48.85, 2.35.
            String[] cities = famousCities.split("\\[dev\\]");
            List<FamousCity> famousCityList = new ArrayList<>();
            for (int i = 0; i < cities.length; i++) {
                try {
                    String[] details = cities[i].split("\\;");
                    String country_name = details[1].replaceAll("\"", "");
                    String city_name = details[2].replaceAll("\"", "");
                    String address_name = city_name + ", " + country_name;
                    double latitude = Double.parseDouble(details[3].replaceAll("\"", ""));
                    double longitude = Double.parseDouble(details[4].replaceAll("\"", ""));

                    // When city and country match, for example "Singapore" and "Singapore", the
                    // address is just "Singapore" rather than "Singapore, Singapore".
                    if (city_name.equals(country_name)) {
                        address_name = country_name;
                    }

                    // Instance city
                    FamousCity famousCity = new FamousCity();
                    famousCity.address_name = address_name;
                    famousCity.search_name = WeatherFormatter.toSearchName(address_name);
                    famousCity.city_name = city_name;
                    famousCity.country_name = country_name;
                    famousCity.latitude = latitude;
                    famousCity.longitude = longitude;
                    famousCityList.add(famousCity);
                } catch (NumberFormatException ex) {
                    DebugLog.loge(ex);
                }
            }
            ApplicationModules.getInstance().insertFamousCity(context, famousCityList);

            emitter.onNext(true);
        } catch (Exception ex) {
            DebugLog.loge(ex);
            emitter.onError(ex);

        }
        emitter.onComplete();
    }

    public static void insertLocalCities(Context context, String localCities) {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            doInsertLocalCities(context, localCities, emitter);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<Object>) value -> {
            onLocalCitiesInserted(value);
        });
    }

    private static void onLocalCitiesInserted(Object value) {
    }

    /**
     * Uses the same record format and error handling as doInsertFamousCities, except the address
     * is always "city, country", even when both names match, and the batch goes to
     * insertLocalCities.
     */
    private static void doInsertLocalCities(Context context, String localCities, ObservableEmitter<Object> emitter) {
        try {
            if (context == null || localCities == null || localCities.isEmpty()) {
                emitter.onNext(true);
                emitter.onComplete();
                return;
            }
            String[] cities = localCities.split("\\[dev\\]");
            List<LocalCity> cityList = new ArrayList<>();
            for (int i = 0; i < cities.length; i++) {
                try {
                    String[] details = cities[i].split("\\;");
                    String country_name = details[1].replaceAll("\"", "");
                    String city_name = details[2].replaceAll("\"", "");
                    String address_name = city_name + ", " + country_name;
                    double latitude = Double.parseDouble(details[3].replaceAll("\"", ""));
                    double longitude = Double.parseDouble(details[4].replaceAll("\"", ""));

                    // Instance city
                    LocalCity localCity = new LocalCity();
                    localCity.address_name = address_name;
                    localCity.search_name = WeatherFormatter.toSearchName(address_name);
                    localCity.city_name = city_name;
                    localCity.country_name = country_name;
                    localCity.latitude = latitude;
                    localCity.longitude = longitude;
                    cityList.add(localCity);
                } catch (NumberFormatException ex) {
                    DebugLog.loge(ex);
                }
            }
            ApplicationModules.getInstance().insertLocalCities(context, cityList);

            emitter.onNext(true);
        } catch (Exception ex) {
            DebugLog.loge(ex);
            emitter.onError(ex);

        }
        emitter.onComplete();
    }
}
