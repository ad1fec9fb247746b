/*
 * Robolectric tests of stored forecasts in ApplicationModules, empty reads from DataCache, and the
 * saved address list in Preference. weather() builds a small entity with Gson. tearDown resets the
 * Rx plugins, because the first test swaps their schedulers partway through.
 */
package com.garbelix.weather.channel.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.garbelix.weather.channel.models.location.Address;
import com.garbelix.weather.channel.models.weather.WeatherEntity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final ApplicationModules modules = ApplicationModules.getInstance();

    private WeatherEntity weather() {
        // The JSON holds only a timezone, an offset and a current temperature, which is enough for
        // the assertions below.
        return new Gson().fromJson("{\"timezone\":\"Europe/Paris\",\"offset\":\"1\",\"currently\":{\"temperature\":51.5}}", WeatherEntity.class);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void weatherIsSavedAndReadBackAndStaleHourlyDataIsDropped() {
        Context context = RuntimeEnvironment.getApplication();
        modules.saveWeatherData(context, "Paris, France", weather());
        WeatherEntity read = modules.getWeatherData(context, "Paris, France");
        assertEquals("Europe/Paris", read.getTimezone());
        assertEquals(51.5, read.getCurrently().getTemperature(), 0);
        // Saving stamps the current time, and a 5000 ms tolerance allows for the gap before this
        // check.
        assertEquals(System.currentTimeMillis(), read.getUpdatedTime(), 5000);

        // Trampoline schedulers run io and main-thread work on the calling thread at once, so the
        // saves and the clear finish before the asserts.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        // Times are in seconds, and 86400 is one day, so one entry is a day old and the other a
        // day ahead.
        long now = System.currentTimeMillis() / 1000;
        modules.saveHourlyWeatherData(context, now - 86400, "Paris, France", weather());
        modules.saveHourlyWeatherData(context, now + 86400, "Paris, France", weather());
        modules.clearOldDataOfHourlyWeather(context);
        // The clear removes only the day-old entry, and the future one stays.
        assertNull(modules.getHourlyWeatherData(context, now - 86400, "Paris, France"));
        assertNotNull(modules.getHourlyWeatherData(context, now + 86400, "Paris, France"));
    }

    @Test
    public void theCacheReadBeforeAnyPushFindsNothing() {
        // This checks three lookups on the singleton cache, by class, by int and by string, when
        // nothing has been pushed in this test.
        assertNull(DataCache.getInstance().pop(Address.class));
        assertNull(DataCache.getInstance().get(1));
        assertNull(DataCache.getInstance().pop("Paris, France"));
    }

    @Test
    public void removingOneOfTwoAddressesKeepsTheOther() {
        Context context = RuntimeEnvironment.getApplication();
        Preference.saveAddress(context, new Address("Paris, France", false));
        Preference.saveAddress(context, new Address("Tokyo, Japan", false));
        // Removal matches on the formatted address string, which leaves exactly Tokyo.
        Preference.removeAddressInDB(context, "Paris, France");
        assertEquals(1, Preference.getAddressList(context).size());
        assertEquals("Tokyo, Japan", Preference.getAddressList(context).get(0).getFormatted_address());
    }
}
