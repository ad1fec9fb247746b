/*
 * Helpers that build and place AdMob ads. The banner loaders create an AdView of a given size,
 * attach a listener and start loading with a plain AdRequest. addAdView moves a view into a
 * container, subject to AppConfig.adsEnabled. Several public methods are thin aliases that
 * delegate to these.
 */
package com.garbelix.weather.channel.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garbelix.weather.channel.AppConfig;
import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.weather.AdConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdsUtils {

    /**
     * Each call builds a fresh request with no extra targeting.
     */
    public static AdRequest buildAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }

    /**
     * Only creates the interstitial with the open-app unit id. The caller must attach a listener
     * and call loadAd.
     */
    public static InterstitialAd createInterstitial(Context context) {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.interstitial_open_app));
        return interstitialAd;
    }

    /**
     * The listener is attached before loadAd, so the load's own callbacks reach it.
     */
    public static InterstitialAd loadInterstitial(Context context, String adUnitId, AdListener listener) {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(listener);
        interstitialAd.loadAd(buildAdRequest(context));
        return interstitialAd;
    }

    /**
     * Size and unit id are set before loadAd, as AdView requires both before it loads.
     */
    private static AdView loadAdView(Context context, String adUnitId, AdSize size, AdListener listener) {
        AdView adView = new AdView(context);
        adView.setAdSize(size);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(listener);
        adView.loadAd(buildAdRequest(context));
        return adView;
    }

    public static AdView loadBanner(Context context, String adUnitId, AdListener listener) {
        // SMART_BANNER fits the banner width to the screen.
        return loadAdView(context, adUnitId, AdSize.SMART_BANNER, listener);
    }

    public static AdView loadMediumBanner(Context context, String adUnitId, AdListener listener) {
        return loadAdView(context, adUnitId, AdSize.MEDIUM_RECTANGLE, listener);
    }

    public static AdView createBannerAd(Context context, AdListener listener) {
        return loadBanner(context, AdConfig.bannerAdUnitId, listener);
    }

    /**
     * When ads are off or there is no view, it returns without changing the container's contents
     * or visibility.
     */
    public static void addAdView(ViewGroup container, AdView adView) {
        if (!AppConfig.adsEnabled || adView == null) {
            return;
        }
        // A view can have only one parent, and addView would throw if the ad were still attached
        // elsewhere.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // Clears old content so the container holds only this ad.
        container.removeAllViews();
        container.addView(adView);
        container.setVisibility(View.VISIBLE);
    }

    public static void loadBanner(ViewGroup container, AdView adView) {
        addAdView(container, adView);
    }

    /**
     * The view is placed while it is still loading, so the container becomes visible at once and
     * is hidden again only if the load fails.
     */
    public static void loadBanner(final ViewGroup container, String adUnitId) {
        addAdView(container, loadBanner(container.getContext(), adUnitId, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                container.setVisibility(View.GONE);
            }
        }));
    }

    public static void showBanner(LinearLayout container, String adUnitId) {
        loadBanner(container, adUnitId);
    }

    public static void loadAd(LinearLayout container, AdView adView) {
        addAdView(container, adView);
    }
}
