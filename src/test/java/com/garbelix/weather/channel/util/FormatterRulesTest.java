/*
 * Checks WeatherFormatter, DateFormatter and LocaleHelper as pure rules under Robolectric. It
 * covers unit conversions, the strings built from them after a unit preference is set, time in a
 * place's own offset for 24-hour and 12-hour clocks, moon phase names, the stored language, and
 * weather icon lookups. Each preference is set just before the call that reads it.
 */
package com.garbelix.weather.channel.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.database.PreferenceHelper;
import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FormatterRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Sets the wind unit and formats 10 mph, expecting the number and the unit's label separated
     * by one space.
     */
    private void assertWind(String unit, String value, int label) {
        SharedPreference.setString(context, "WIND_SPEED_UNIT", unit);
        assertEquals(value + " " + context.getString(label), WeatherFormatter.formatWindSpeed(context, 10));
    }

    @Test
    public void darkSkyUnitsAreConvertedAndFormatted() {
        // 212°F is 100°C, rounded before formatting.
        assertEquals("100", WeatherFormatter.formatTemperature(Math.round(WeatherFormatter.fahrenheitToCelsius(212))));
        assertEquals(0, WeatherFormatter.fahrenheitToCelsius(32), 1e-9);
        assertEquals(25.4, WeatherFormatter.inchToMm(1), 1e-9);
        assertWind("Mph", "10", R.string.distance_mi);
        // 10 mph is 16.09 km/h, shown as 16. Likewise 4.47 m/s is shown as 4, 8.69 knots as 9, and
        // 14.67 ft/s as 15.
        assertWind("Kmh", "16", R.string.distance_km);
        assertWind("Ms", "4", R.string.distance_ms);
        assertWind("Knot", "9", R.string.distance_knot);
        assertWind("Fts", "15", R.string.distance_fts);
        SharedPreference.setString(context, "PRESSURE_UNIT", "mmHg");
        // 1013.25 mbar is standard air pressure, which is 760 mmHg or 29.92 inHg; in mbar it is
        // shown rounded to 1013.
        assertEquals("760 " + context.getString(R.string.unit_mmHg), WeatherFormatter.formatPressure(context, 1013.25));
        assertEquals(29.92, WeatherFormatter.mbarToInHg(1013.25), 0.01);
        SharedPreference.setString(context, "PRESSURE_UNIT", "inHg");
        assertEquals("29.92 " + context.getString(R.string.unit_inHg), WeatherFormatter.formatPressure(context, 1013.25));
        SharedPreference.setString(context, "PRESSURE_UNIT", "mbar");
        assertEquals("1013 " + context.getString(R.string.unit_mbar), WeatherFormatter.formatPressure(context, 1013.25));
    }

    @Test
    public void timeIsFormattedForThePlaceOffsetIn12And24Hours() {
        // A fixed instant at 22:13 UTC, shifted by each place's offset in milliseconds.
        long time = 1700000000000L;
        int tokyo = 9 * 3600 * 1000;
        int newYork = -5 * 3600 * 1000;
        // Tokyo at +9 hours gives 07:13 the next day, and New York at -5 hours gives 17:13.
        assertEquals("07:13", DateFormatter.format(time, tokyo, "HH:mm"));
        assertEquals("07:13 AM", DateFormatter.format(time, tokyo, "hh:mm a"));
        assertEquals("17:13", DateFormatter.formatTime(context, time, newYork, "HH:mm"));
        // After the 12-hour preference is set, the same New York time reads 05:13 PM without a
        // pattern, and that day is a Tuesday there.
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", context);
        assertEquals("05:13 PM", DateFormatter.formatTime(context, time, newYork));
        assertEquals("Tuesday", DateFormatter.formatDay(context, time, newYork));
    }

    @Test
    public void moonPhaseNames() {
        // The phase is a fraction of the cycle. 0.98 is close to 1 and still counts as a new moon,
        // 0.12 falls between new and first quarter, and 0.25, 0.5 and 0.75 are the quarters and
        // full.
        assertEquals("New Moon", WeatherFormatter.getMoonPhaseName(0.98, context));
        assertEquals("Waxing Crescent", WeatherFormatter.getMoonPhaseName(0.12, context));
        assertEquals("First Quarter", WeatherFormatter.getMoonPhaseName(0.25, context));
        assertEquals("Full Moon", WeatherFormatter.getMoonPhaseName(0.5, context));
        assertEquals("Last Quarter", WeatherFormatter.getMoonPhaseName(0.75, context));
    }

    @Test
    public void languageIsStoredAndReadBack() {
        // "auto" is the value before any choice; with it, the wrapped resources use the device
        // language, which is English under Robolectric.
        assertEquals("auto", LocaleHelper.getLanguage(context));
        LocaleHelper.setLanguage(context, "vi");
        assertEquals("vi", LocaleHelper.getLanguage(context));
        // wrap gives a context whose resources use the stored language.
        assertEquals("vi", LocaleHelper.getCurrentLocale(LocaleHelper.wrap(context).getResources()).getLanguage());
        LocaleHelper.setLanguage(context, "auto");
        assertEquals("auto", LocaleHelper.getLanguage(context));
        assertEquals("en", LocaleHelper.getCurrentLocale(LocaleHelper.wrap(context).getResources()).getLanguage());
    }

    @Test
    public void darkSkyIconsMapToDayAndNightDrawables() {
        assertEquals(R.drawable.ic_clear_day, WeatherFormatter.getWeatherIcon("clear-day"));
        assertEquals(R.drawable.ic_clear_night, WeatherFormatter.getWeatherIcon("clear-night"));
        assertEquals(R.drawable.ic_partly_cloudy_day, WeatherFormatter.getWeatherIcon("partly-cloudy-day"));
        assertEquals(R.drawable.ic_partly_cloudy_night, WeatherFormatter.getWeatherIcon("partly-cloudy-night"));
        assertEquals(R.drawable.ic_snow, WeatherFormatter.getWeatherIcon("snow"));
        // An empty icon name falls back to the cloudy drawable.
        assertEquals(R.drawable.ic_cloudy_max, WeatherFormatter.getWeatherIcon(""));
        // Summary, icon and flag together can pick a drawable other than the icon's own: a humid
        // summary gives the humidity drawable.
        assertEquals(R.drawable.humidity, WeatherFormatter.getIconResource("Humid and Overcast", "cloudy", true));
        assertEquals(R.drawable.ic_moon_full, WeatherFormatter.getMoonPhaseIcon(0.5));
    }
}
