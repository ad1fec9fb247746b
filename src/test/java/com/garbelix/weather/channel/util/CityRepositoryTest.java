/*
 * Checks the local city search under Robolectric: cities loaded from the Famous_Cities asset and a
 * saved search must both be found again by searchLocal. Each test swaps RxJava's io and
 * main-thread schedulers for trampoline, so the work runs on the test thread and the callbacks
 * fill the lists before the asserts. @After resets both plugins.
 */
package com.garbelix.weather.channel.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.garbelix.weather.channel.database.ApplicationModules;
import com.garbelix.weather.channel.models.location.Address;
import com.garbelix.weather.channel.models.search.SearchAddress;
import com.garbelix.weather.channel.models.search.SearchAddressEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class CityRepositoryTest {

    @After
    public void tearDown() {
        // Reset after every test, so the trampoline hooks don't reach other test classes run in
        // the same JVM.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void famousCitiesFromTheAssetAreFoundByAPartlyTypedName() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        Context context = RuntimeEnvironment.getApplication();
        // Reads the asset text and stores its cities, which searchLocal then matches against.
        CityRepository.insertFamousCities(context, WeatherFormatter.readAsset(context, "Famous_Cities"));
        List<Address> found = new ArrayList<>();
        // "SAO pa" must match "São Paulo, Brazil" despite the case, the missing accent and the
        // partial word, and it must match nothing else.
        ApplicationModules.getInstance().searchLocal(context, "SAO pa", (key, addresses) -> found.addAll(addresses));
        assertEquals(1, found.size());
        assertEquals("São Paulo, Brazil", found.get(0).getFormatted_address());
        assertEquals(-23.55, found.get(0).getGeometry().getLocation().getLat(), 0.01);
    }

    @Test
    public void aSavedSearchFindsEachOfItsResultsAgain() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        Context context = RuntimeEnvironment.getApplication();
        SearchAddress search = new SearchAddress();
        // The key is built from the mixed-case phrase while the search below types it in lower
        // case, so lookup must not depend on case.
        search.key = WeatherFormatter.buildSearchKey("Big Apple");
        search.results = new ArrayList<>();
        for (String name : new String[]{"New York, NY, USA", "Manhattan, New York, USA"}) {
            SearchAddressEntity result = new SearchAddressEntity();
            result.address_name = name;
            // Adds the list size, giving 40.7 for the first result and 41.7 for the second.
            result.latitude = 40.7 + search.results.size();
            result.longitude = -74.0;
            search.results.add(result);
        }
        // blockingSubscribe waits for the save to finish before the search runs.
        ApplicationModules.getInstance().saveAddressSearched(context, search).blockingSubscribe();
        Set<String> found = new HashSet<>();
        ApplicationModules.getInstance().searchLocal(context, "big apple", (key, addresses) -> {
            for (Address address : addresses) found.add(address.getFormatted_address());
        });
        // Compared as sets, since the order of results is not checked.
        assertEquals(new HashSet<>(Arrays.asList("New York, NY, USA", "Manhattan, New York, USA")), found);
    }
}
