/*
 * Holds process-wide static ad state plus nested static listener registries. The fields hold ad
 * unit ids, which default to one shared unit string, along with slots for built ads, list-ad type
 * strings, a toggle and a counter. Each nested class keeps a static ArrayList: register and add
 * append, unregister and remove drop the first equal entry, and some classes have clear. Of these
 * registries, only Ticker calls its listeners here.
 */
package com.garbelix.weather.channel.weather;

import com.garbelix.weather.channel.weather.event.alert.AlertListener;
import com.garbelix.weather.channel.weather.listener.DayOfWeekListener;
import com.garbelix.weather.channel.weather.listener.daily.DailyListener;
import com.garbelix.weather.channel.weather.listener.forecast.ForecastListener;
import com.garbelix.weather.channel.weather.listener.hourly.HourlyListener;
import com.garbelix.weather.channel.weather.listener.location.LocationListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class AdConfig {
    /**
     * Shared starting value for the three ad unit id fields below until they are reassigned.
     */
    private static final String TEST_BANNER_UNIT = "ca-app-pub-3940256099942544/6300978111";

    public static final String TYPE_DAILY = "DAILY";
    public static final String TYPE_HOURLY = "HOURLY";
    /**
     * Mutable type strings that start equal to their own TYPE constants.
     */
    public static String dailyListAd = TYPE_DAILY;
    public static String hourlyListAd = TYPE_HOURLY;

    /**
     * Slots for already built ads, null until assigned. Being static, they outlive any single
     * screen.
     */
    public static AdView bannerAd;
    public static AdView bannerPageAd;
    public static AdView exitBannerAd;
    public static AdView bannerAdView;
    public static AdView nativeAd;
    public static InterstitialAd giftInterstitial;
    public static String bannerAdUnit = TEST_BANNER_UNIT;
    public static String bannerAdUnitId = TEST_BANNER_UNIT;
    public static String exitAdId = TEST_BANNER_UNIT;
    public static boolean lockAdAllowed = true;
    /**
     * Counter that starts at 0 and is changed only from outside this class.
     */
    public static int detailScreenCount = 0;

    /**
     * Two lists are needed because two different LocationListener types share a simple name, so
     * the event one is written fully qualified.
     */
    public static class LocationCache {
        private static final ArrayList<LocationListener> listeners = new ArrayList<>();
        private static final ArrayList<com.garbelix.weather.channel.weather.event.location.LocationListener> eventListeners = new ArrayList<>();

        public static void register(LocationListener listener) {
            // Duplicates are allowed: registering twice adds two entries, and each unregister
            // removes only one.
            listeners.add(listener);
        }

        public static void unregister(LocationListener listener) {
            listeners.remove(listener);
        }

        public static void addListener(com.garbelix.weather.channel.weather.event.location.LocationListener listener) {
            eventListeners.add(listener);
        }

        public static void removeListener(com.garbelix.weather.channel.weather.event.location.LocationListener listener) {
            eventListeners.remove(listener);
        }

        /**
         * Empties only the event-listener list, leaving the register list unchanged.
         */
        public static void clear() {
            eventListeners.clear();
        }
    }

    public static class ForecastCache {
        private static final ArrayList<ForecastListener> listeners = new ArrayList<>();
        private static final ArrayList<com.garbelix.weather.channel.weather.event.forecast.ForecastListener> eventListeners = new ArrayList<>();

        public static void register(ForecastListener listener) {
            listeners.add(listener);
        }

        public static void unregister(ForecastListener listener) {
            listeners.remove(listener);
        }

        public static void addListener(com.garbelix.weather.channel.weather.event.forecast.ForecastListener listener) {
            eventListeners.add(listener);
        }

        public static void removeListener(com.garbelix.weather.channel.weather.event.forecast.ForecastListener listener) {
            eventListeners.remove(listener);
        }

        public static void clear() {
            eventListeners.clear();
        }
    }

    public static class HourlyCache {
        private static final ArrayList<HourlyListener> listeners = new ArrayList<>();

        public static void register(HourlyListener listener) {
            listeners.add(listener);
        }

        public static void unregister(HourlyListener listener) {
            listeners.remove(listener);
        }
    }

    public static class DailyCache {
        private static final ArrayList<DailyListener> listeners = new ArrayList<>();

        public static void register(DailyListener listener) {
            listeners.add(listener);
        }

        public static void unregister(DailyListener listener) {
            listeners.remove(listener);
        }
    }

    public static class AlertCache {
        private static final ArrayList<AlertListener> listeners = new ArrayList<>();

        public static void addListener(AlertListener listener) {
            listeners.add(listener);
        }

        public static void removeListener(AlertListener listener) {
            listeners.remove(listener);
        }

        public static void clear() {
            listeners.clear();
        }
    }

    public static class Ticker {
        private static final ArrayList<DayOfWeekListener> listeners = new ArrayList<>();

        public static void register(DayOfWeekListener listener) {
            listeners.add(listener);
        }

        public static void unregister(DayOfWeekListener listener) {
            listeners.remove(listener);
        }

        public static void onTimeTick() {
            // Iterates over a copy, so a listener can unregister inside updateTimeText without a
            // ConcurrentModificationException.
            for (DayOfWeekListener l : new ArrayList<>(listeners)) l.updateTimeText();
        }
    }
}
