/*
 * Persists city lists, past address searches, cached weather and the saved-location list as JSON
 * strings in shared preferences, and serves them back through one lazily created instance and
 * static helpers. A local search runs on an IO thread. Previously searched addresses are found
 * through two lookup maps that point into the stored search results, then famous and local cities
 * are scanned with the same word-prefix match. The combined list reaches a listener on the main
 * thread. Weather is cached per address name and hourly weather per time id plus address name, and
 * stale hourly entries are pruned by their leading time. Each weather or search write reads the
 * whole JSON map under its key, changes it and writes all of it back.
 */
package com.garbelix.weather.channel.database;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.models.FamousCity;
import com.garbelix.weather.channel.models.LocalCity;
import com.garbelix.weather.channel.models.location.Address;
import com.garbelix.weather.channel.models.location.Geometry;
import com.garbelix.weather.channel.models.location.Location;
import com.garbelix.weather.channel.models.search.SearchAddress;
import com.garbelix.weather.channel.models.search.SearchAddressEntity;
import com.garbelix.weather.channel.models.weather.WeatherEntity;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.utility.DataUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationModules {

    /**
     * The two city lists are stored under these keys as Gson JSON arrays.
     */
    private static final String LOCAL_CITIES = "LOCAL_CITIES_DATA";
    private static final String FAMOUS_CITIES = "FAMOUS_CITIES_DATA";

    /**
     * ADDRESS_SEARCHED holds a JSON object from "<lat>ll<lng>" keys to search result entities.
     * ADDRESS_NAME_SEARCH maps a normalized address name to one such key, and ADDRESS_KEY_SEARCH
     * maps a normalized query to an array of such keys. saveAddressSearched writes all three
     * together.
     */
    private static final String ADDRESS_SEARCHED = "ADDRESS_SEARCHED";
    private static final String ADDRESS_NAME_SEARCH = "ADDRESS_NAME_SEARCH";
    private static final String ADDRESS_KEY_SEARCH = "ADDRESS_KEY_SEARCH";

    /**
     * Values are JSON objects keyed by address name (WEATHER_DATA) or by "<id>_<address name>"
     * (HOURLY_WEATHER_DATA_BY_TIME).
     */
    private static final String WEATHER_DATA = "com.garbelix.weather.channel" + "WEATHER_DATA";
    private static final String HOURLY_WEATHER_DATA_BY_TIME = "com.garbelix.weather.channel" + "HOURLY_WEATHER_DATA_BY_TIME";


    private static ApplicationModules applicationModules;

    /**
     * The instance has no fields, so all state it works with lives in shared preferences.
     */
    public static ApplicationModules getInstance() {
        if (applicationModules == null) {
            applicationModules = new ApplicationModules();
        }
        return applicationModules;
    }

    /**
     * Overwrites the whole stored list; a null context or list leaves the stored value untouched.
     */
    public void insertLocalCities(Context context, List<LocalCity> cities) {
        if (context == null || cities == null)
            return;
        String cityData = new Gson().toJson(cities);
        SharedPreference.setString(context, LOCAL_CITIES, cityData);
    }

    public void insertFamousCity(Context context, List<FamousCity> cities) {
        if (context == null || cities == null)
            return;
        String cityData = new Gson().toJson(cities);
        DebugLog.logd("cities: " + cities.size());
        SharedPreference.setString(context, FAMOUS_CITIES, cityData);
    }

    /**
     * Returns an empty list when context is null, nothing is stored, or the stored text is not
     * valid JSON for the list type.
     */
    public List<LocalCity> getLocalCities(Context context) {
        List<LocalCity> cities = new ArrayList<>();
        if (context == null)
            return cities;
        try {
            String cityData = SharedPreference.getString(context, LOCAL_CITIES, "");
            if (!cityData.isEmpty()) {

                Type listType = new TypeToken<List<LocalCity>>() {
                }.getType();
                return new Gson().fromJson(cityData, listType);
            }
        } catch (JsonSyntaxException e) {
        }
        return cities;

    }

    /**
     * Same as getLocalCities, except that any exception, not only a syntax error, is logged and
     * turns into an empty list.
     */
    public List<FamousCity> getFamousCities(Context context) {
        List<FamousCity> cities = new ArrayList<>();
        if (context == null)
            return cities;
        try {
            String cityData = SharedPreference.getString(context, FAMOUS_CITIES, "");
            if (!cityData.isEmpty()) {

                Type listType = new TypeToken<List<FamousCity>>() {
                }.getType();
                return new Gson().fromJson(cityData, listType);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return cities;

    }


    /**
     * The listener is called on the main thread with results in this order: past search results,
     * famous cities, local cities. Nothing is deduplicated across the three sources, so the same
     * place can appear more than once. Any failure reaches the listener as onSuccess with an empty
     * list, so callers cannot tell an error from no match. The subscription is not kept, so it
     * cannot be cancelled.
     */
    @SuppressLint("CheckResult")
    public void searchLocal(Context context, String searchKey, SearchLocalListener listener) {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            try {
                // Past searches go first and are filled into this list in place by the helper.
                List<Address> addresses = new ArrayList<Address>();
                searchAddressHaveBeenSearchedInLocal(context, searchKey, addresses);
                List<FamousCity> famousCities = getFamousCities(context);
                List<LocalCity> localCities = getLocalCities(context);
                for (int i = 0; i < famousCities.size(); i++) {
                    // Each city's search_name must be non-null, otherwise isMatch throws and the
                    // whole search ends as an empty list.
                    if (isMatch(famousCities.get(i).search_name, WeatherFormatter.normalizeSearchText(searchKey))) {
                        Address address = new Address();
                        // Only coordinates and formatted address are carried over; other Address
                        // fields keep their defaults.
                        Location location = new Location(famousCities.get(i).latitude, famousCities.get(i).longitude);
                        address.setFormatted_address(famousCities.get(i).address_name);
                        address.setGeometry(new Geometry(location));
                        addresses.add(address);
                    }
                }

                for (int i = 0; i < localCities.size(); i++) {
                    if (isMatch(localCities.get(i).search_name, WeatherFormatter.normalizeSearchText(searchKey))) {
                        Address address = new Address();
                        Location location = new Location(localCities.get(i).latitude, localCities.get(i).longitude);
                        address.setFormatted_address(localCities.get(i).address_name);
                        address.setGeometry(new Geometry(location));
                        addresses.add(address);
                    }
                }

                emitter.onNext(addresses);
            } catch (Exception e) {
                DebugLog.loge(e);
                emitter.onError(e);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<Object>) o -> {
            if (listener != null)
                listener.onSuccess(searchKey, (List<Address>) o);
        }, (Consumer<Throwable>) throwable -> {
            if (listener != null)
                listener.onSuccess(searchKey, new ArrayList<>());
        });
    }

    /**
     * Adds to addressList the stored search results whose address name or original query matches
     * keySearch. Coordinate keys from both maps go into a HashSet, so a result matched both by
     * name and by query is added once. Each key is then looked up in ADDRESS_SEARCHED, and a key
     * missing there throws JSONException and is skipped. Any other failure stops the helper and
     * keeps what was already added.
     */
    private void searchAddressHaveBeenSearchedInLocal(Context context, String keySearch, List<Address> addressList) {
        try {
            JSONObject addressSearched = getAddressSearched(context);

            HashSet<String> keys = new HashSet<>();
            String searchedMapAddressName = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");
            String searchedMapKeySearch = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");
            JSONObject mapAddressName = new JSONObject(searchedMapAddressName);
            JSONObject mapKeySearch = new JSONObject(searchedMapKeySearch);
            Iterator nameAddressKeys = mapAddressName.keys();
            Iterator keySearchKeys = mapKeySearch.keys();
            while (nameAddressKeys.hasNext()) {
                String key = (String) nameAddressKeys.next();
                if (isMatch(key, WeatherFormatter.normalizeSearchText(keySearch))) {
                    keys.add(mapAddressName.getString(key));
                }
            }

            // saveAddressSearched writes arrays here, but a plain string value is also accepted
            // and treated as a single key.
            while (keySearchKeys.hasNext()) {
                String key = (String) keySearchKeys.next();
                if (isMatch(key, WeatherFormatter.normalizeSearchText(keySearch))) {
                    JSONArray resultKeys = mapKeySearch.optJSONArray(key);
                    if (resultKeys == null) {
                        keys.add(mapKeySearch.getString(key));
                    } else {
                        for (int i = 0; i < resultKeys.length(); i++) {
                            keys.add(resultKeys.getString(i));
                        }
                    }
                }
            }
            DebugLog.loge("hashSet: " + keys);
            for (String key : keys) {
                try {
                    Type type = new TypeToken<SearchAddressEntity>() {
                    }.getType();
                    // String.valueOf gives the nested object's JSON text, which Gson then maps
                    // onto SearchAddressEntity.
                    SearchAddressEntity entity = new Gson().fromJson(String.valueOf(addressSearched.getJSONObject(key)), type);
                    Address address = new Address();
                    Location location = new Location(entity.latitude, entity.longitude);
                    address.setFormatted_address(entity.address_name);
                    address.setGeometry(new Geometry(location));
                    addressList.add(address);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches keySearch against the start of any space-separated word of name, ignoring case. Both
     * sides get a leading space. With name "New York", key "york" becomes " york", which is found
     * in " new york", so the result is true. Key "ork" becomes " ork", which is not found, so the
     * result is false. A blank key trims to "" and becomes " ", which every name contains. name
     * must be non-null.
     */
    private boolean isMatch(String name, String keySearch) {
        name = " " + name.toLowerCase();
        keySearch = " " + keySearch.toLowerCase().trim();
        return name.contains(keySearch);
    }


    /**
     * Returns null for a null context or searchAddress; otherwise returns a cold Observable, so
     * nothing is read or written until a caller subscribes, on the caller's chosen scheduler. It
     * emits true even when results is null and nothing is saved.
     */
    public Observable saveAddressSearched(Context context, SearchAddress searchAddress) {
        if (context == null || searchAddress == null)
            return null;
        return Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            try {
                if (searchAddress.results != null) {
                    String searchedAddress = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");
                    String searchedMapAddressName = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");
                    String searchedMapKeySearch = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");
                    JSONObject rootData = new JSONObject(searchedAddress);

                    JSONObject mapAddressName = new JSONObject(searchedMapAddressName);
                    JSONObject mapKeySearch = new JSONObject(searchedMapKeySearch);
                    JSONArray resultKeys = new JSONArray();

                    // Example: a query with results at 48.85,2.35 and 33.66,-95.55 stores both
                    // result objects under "48.85ll2.35" and "33.66ll-95.55". It maps each
                    // normalized address name to its own key and maps the normalized query to
                    // ["48.85ll2.35","33.66ll-95.55"].
                    for (int i = 0; i < searchAddress.results.size(); i++) {
                        String resultJson = new Gson().toJson(searchAddress.results.get(i));

                        // Entries are keyed by "<latitude>ll<longitude>"
                        StringBuilder keyBuilder = new StringBuilder();
                        keyBuilder.append(searchAddress.results.get(i).latitude).append("ll").append(searchAddress.results.get(i).longitude);
                        rootData.put(keyBuilder.toString().trim(), new JSONObject(resultJson));
                        mapAddressName.put(WeatherFormatter.normalizeSearchText(searchAddress.results.get(i).address_name), keyBuilder.toString().trim());
                        // put returns the same growing array, so the query's entry ends up listing
                        // every result key of this search and replaces any list stored earlier for
                        // that query. A repeated coordinate key overwrites the earlier result.
                        mapKeySearch.put(WeatherFormatter.normalizeSearchText(searchAddress.key), resultKeys.put(keyBuilder.toString().trim()));
                    }
                    DebugLog.logd("rootData: " + rootData);
                    DebugLog.logd("mapAddressName: " + mapAddressName);
                    DebugLog.logd("mapKeySearch: " + mapKeySearch);
                    // All three maps are written only after the loop, so an exception during the
                    // loop saves none of them.
                    SharedPreference.setString(context, ADDRESS_SEARCHED, rootData.toString());
                    SharedPreference.setString(context, ADDRESS_NAME_SEARCH, mapAddressName.toString());
                    SharedPreference.setString(context, ADDRESS_KEY_SEARCH, mapKeySearch.toString());
                }
                emitter.onNext(true);
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
            emitter.onComplete();
        });

    }


    /**
     * Returns an empty object for a null context or unparseable stored text, so callers never get
     * null.
     */
    private JSONObject getAddressSearched(Context context) {

        try {
            if (context != null) {
                return new JSONObject(SharedPreference.getString(context, ADDRESS_SEARCHED, "{}"));
            }
        } catch (Exception e) {
        }
        return new JSONObject();

    }

    /**
     * The entity gets the current time through setUpdatedTime before it is serialized. Its Gson
     * JSON is stored as a string value under address_name, replacing any previous entry.
     * OutOfMemoryError is caught along with exceptions, so a failed write is only logged.
     */
    public void saveWeatherData(Context context, String address_name, WeatherEntity weatherEntity) {
        if (context == null || weatherEntity == null)
            return;
        try {
            String weatherData = SharedPreference.getString(context, WEATHER_DATA, "{}");
            JSONObject root = new JSONObject(weatherData);
            DebugLog.loge("saveWeatherData: " + address_name);
            weatherEntity.setUpdatedTime(System.currentTimeMillis());
            root.put(address_name, new Gson().toJson(weatherEntity));
            SharedPreference.setString(context, WEATHER_DATA, root.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        } catch (OutOfMemoryError e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Returns null when context is null, no entry exists, or reading or parsing fails. The stored
     * string is handed to DataUtils.parserObject for WeatherEntity.
     */
    public WeatherEntity getWeatherData(Context context, String address_name) {
        try {
            if (context != null) {
                String weatherData = SharedPreference.getString(context, WEATHER_DATA, "{}");
                JSONObject root = new JSONObject(weatherData);
                if (root.has(address_name)) {
                    DebugLog.logd("Exist data for: " + address_name);
                    return DataUtils.parserObject(String.valueOf(root.get(address_name)), WeatherEntity.class);
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        } catch (OutOfMemoryError e) {
            DebugLog.loge(e);
        }
        return null;
    }

    /**
     * Removing an absent name leaves the map unchanged but still rewrites it; failures are only
     * logged.
     */
    public void removeWeatherData(Context context, String address_name) {
        try {
            JSONObject root = new JSONObject(SharedPreference.getString(context, WEATHER_DATA, "{}"));
            root.remove(address_name);
            SharedPreference.setString(context, WEATHER_DATA, root.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * The entry key is id's string form, "_", then address_name, so id 3600 with "Paris" gives
     * "3600_Paris". clearOldDataOfHourlyWeather drops any entry whose id part is not a time in
     * seconds. Unlike saveWeatherData, the entity is stored as a nested JSON object and its
     * updated time is not set.
     */
    public void saveHourlyWeatherData(Context context, Object id, String address_name, WeatherEntity weatherEntity) {
        if (context == null || weatherEntity == null)
            return;
        try {
            String weatherData = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
            JSONObject root = new JSONObject(weatherData);
            String dataId = id + "_" + address_name;
            DebugLog.logd("saveWeatherData: " + dataId);
            String data = new Gson().toJson(weatherEntity);
            root.put(dataId, new JSONObject(data));
            SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, root.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Rebuilds the same "<id>_<address_name>" key. Returns null on a missing entry, a null context
     * or any failure, and the failure is not logged.
     */
    public WeatherEntity getHourlyWeatherData(Context context, Object id, String address_name) {
        try {
            if (context != null) {
                String weatherData = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
                JSONObject root = new JSONObject(weatherData);
                String dataId = id + "_" + address_name;
                if (root.has(dataId)) {
                    DebugLog.logd("Exist data for: " + dataId);
                    Type type = new TypeToken<WeatherEntity>() {}.getType();
                    return new Gson().fromJson(String.valueOf(root.get(dataId)), type);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Rebuilds the hourly map on an IO thread, keeping only entries whose leading time has not
     * passed, and logs the outcome on the main thread.
     */
    @SuppressLint("CheckResult")
    public void clearOldDataOfHourlyWeather(Context context){
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            try {
                String weatherData = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
                JSONObject root = new JSONObject(weatherData);
                JSONObject rootNew = new JSONObject();
                Iterator iterator = root.keys();
                long currentTime = WeatherFormatter.getCurrentTimeMillis();
                while (iterator.hasNext()){
                    try {
                        // Keys start with a time in seconds, followed by "_"
                        String dataID = iterator.next().toString();
                        // Example: key "3600_Paris" gives 3600 seconds, which is compared as
                        // 3600000 ms with the current time and kept only if it is not earlier. A
                        // key whose prefix is not a number, or whose value is not a JSON object,
                        // throws here and is left out of the new map, so it is deleted too.
                        long time = Long.parseLong(dataID.split("\\_")[0]);
                        if(time * 1000 >= currentTime){
                            rootNew.put(dataID, root.getJSONObject(dataID));
                        }else {
                            DebugLog.loge("Remove old data: "+ dataID);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // The pruned map replaces the stored one only after every key is processed; an
                // earlier exception leaves storage unchanged.
                SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, rootNew.toString());
                emitter.onNext(true);
            } catch (Exception e) {
                DebugLog.loge(e);
                emitter.onError(e);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(b -> {
            DebugLog.loge("success: "+ b);
        }, throwable -> {
            DebugLog.loge(throwable.getMessage());
        });
    }

    /**
     * searchLocal also calls onSuccess, with an empty list, when the search fails.
     */
    public interface SearchLocalListener {
        void onSuccess(String key, List<Address> addresses);
    }



    /**
     * Current-location entries get the fixed id "CURRENT_ADDRESS"; other entries use their
     * formatted address, trimmed. A null address throws inside the try and yields "".
     */
    public static String getAddressId(Address address) {
        try {
            StringBuilder addressId = new StringBuilder();
            if (address.isCurrentAddress)
                addressId.append("CURRENT_ADDRESS");
            else
            addressId.append(address.getFormatted_address());
            return addressId.toString().trim();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return "";
    }

    /**
     * Builds the displayed list. When the KEY_CURRENT_LOCATION flag is on, the current address
     * comes first, followed by the saved addresses in stored order. A missing current address, or
     * one without geometry, is replaced by a placeholder that carries the localized
     * current-location label and is flagged as current. Any failure returns an empty list.
     */
    public static List<Address> getAddressList(Context context) {
        List<Address> mListAddress = new ArrayList<>();
        try {
            if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
                Address mLocationAddress = getCurrentAddress(context);
                if (mLocationAddress == null || mLocationAddress.getGeometry() == null) {
                    mLocationAddress = new Address();
                    mLocationAddress.setFormatted_address(context.getString(R.string.txt_current_location));
                    mLocationAddress.isCurrentAddress = true;
                }
                mListAddress.add(mLocationAddress);
            }
            mListAddress.addAll(Preference.getAddressList(context));
            DebugLog.logd("mListAddress: " + mListAddress.size());
            return mListAddress;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public static Address getAddressByName(Context context, String name) {
        if (context == null || name == null)
            return null;
        List<Address> addresses = getAddressList(context);
        if (addresses == null || addresses.isEmpty())
            return null;
        for (Address address : addresses) {
            try {
                // A null formatted address throws here, and that item is skipped. The
                // current-location entry matches its own formatted address first, and otherwise
                // matches the name "CURRENT_ADDRESS".
                if (address != null && address.getFormatted_address().equals(name)) {
                    return address;
                } else if (address != null && address.isCurrentAddress) {
                    if (!name.equals("CURRENT_ADDRESS"))
                        continue;
                    return address;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return null;
    }

    /**
     * "CURRENT_ADDRESS" in any letter case returns the stored current address, which may be null
     * and is never the placeholder from getAddressList. Other ids must equal a formatted address
     * exactly.
     */
    public static Address getAddressById(Context context, String id) {
        if (context == null || id == null)
            return null;
        List<Address> addresses = getAddressList(context);

        if(id.equalsIgnoreCase("CURRENT_ADDRESS")){
            return getCurrentAddress(context);
        }

        if (addresses == null || addresses.isEmpty())
            return null;
        for (Address address : addresses) {
            if (address.getFormatted_address().equals(id)) {
                return address;
            }
        }

        return null;
    }
    /**
     * Reads the Address saved under KEY_OBJECT_ADDRESS and sets its isCurrentAddress flag on every
     * read, so getAddressId and the lookups treat it as the current location. Returns null when
     * nothing is stored or reading fails.
     */
    public static Address getCurrentAddress(Context context) {
        try {
            Address mLocationAddress = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS",
                    new TypeToken<Address>() {
                    }.getType(), context);

            if (mLocationAddress != null) {
                mLocationAddress.isCurrentAddress = true;
            }

            return mLocationAddress;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
