package com.garbelix.weather.channel.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.garbelix.weather.channel.database.ApplicationModules;
import com.garbelix.weather.channel.models.location.Address;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class CityRepositoryTest {

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void famousCitiesFromTheAssetAreFoundByAPartlyTypedName() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        Context context = RuntimeEnvironment.getApplication();
        CityRepository.insertFamousCities(context, WeatherFormatter.readAsset(context, "Famous_Cities"));
        List<Address> found = new ArrayList<>();
        ApplicationModules.getInstants().searchLocal(context, "SAO pa", (key, addresses) -> found.addAll(addresses));
        assertEquals(1, found.size());
        assertEquals("São Paulo, Brazil", found.get(0).getFormatted_address());
        assertEquals(-23.55, found.get(0).getGeometry().getLocation().getLat(), 0.01);
    }
}
