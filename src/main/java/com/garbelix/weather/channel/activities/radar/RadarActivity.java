/*
 * Shows a web weather map in a WebView centered on a chosen address, with an overlay-type drop
 * menu, previous and next address arrows, a navigation drawer and an optional banner ad.
 * LocationPresenter delivers addresses through onAddressSelected: the first one loads the whole
 * map page, and later ones only recenter it with JavaScript calls. One shared Handler runs the
 * 90-second load timeout and the delayed steps after the first page finishes, and onDestroy clears
 * it. Every way out of the screen goes through finishWithAddress, which hands the current address
 * text back to the caller.
 */
package com.garbelix.weather.channel.activities.radar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbelix.weather.channel.AppConfig;
import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.activities.MyLocationActivity;
import com.garbelix.weather.channel.activities.radar.dropmenu.RadarDropMenuView;
import com.garbelix.weather.channel.base.BaseActivity;
import com.garbelix.weather.channel.database.PreferenceHelper;
import com.garbelix.weather.channel.fragments.NavigationMenuRadar;
import com.garbelix.weather.channel.models.location.Address;
import com.garbelix.weather.channel.models.radar.RadarType;
import com.garbelix.weather.channel.util.AdsUtils;
import com.garbelix.weather.channel.util.DateFormats;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.garbelix.weather.channel.util.radar.WebRadarTypes;
import com.garbelix.weather.channel.weather.AdConfig;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class RadarActivity extends BaseActivity implements RadarView {

    @BindView(R.id.tv_address_radar)
    TextView tvAddressRadar;
    @BindView(R.id.tv_type_radar)
    TextView tvTypeRadar;
    @BindView(R.id.iv_drop_menu)
    ImageView ivDropMenu;
    @BindView(R.id.iv_close_radar)
    ImageView ivCloseRadar;
    @BindView(R.id.web_view_radar)
    WebView webViewRadar;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.rl_progress)
    RelativeLayout rlProgress;
    @BindView(R.id.fr_drop_menu_radar)
    FrameLayout frDropMenuRadar;
    @BindView(R.id.ll_ads_radar)
    LinearLayout llAdsRadar;
    @BindView(R.id.drawer_layout_radar)
    DrawerLayout drawerLayoutRadar;
    @BindView(R.id.iv_previous_radar)
    ImageView ivPreviousRadar;
    @BindView(R.id.iv_next_radar)
    ImageView ivNextRadar;

    /**
     * True while the overlay drop menu is shown; toggleDropMenu flips it, and reload and type
     * selection reset it to false before calling hideDropMenu.
     */
    private boolean dropMenuOpen = false;
    /**
     * Stays false until the first onPageFinished; it decides whether onAddressSelected loads the
     * full page or only recenters, and it limits the delayed overlay setup to one run.
     */
    private boolean initialPageLoaded = false;
    private Context activityContext;
    /**
     * Created lazily by resetLoadTimeout or onPageFinished and shared by the timeout task and the
     * delayed overlay steps, so onDestroy can cancel all of them with one call.
     */
    private Handler handler;
    private LocationPresenter radarPresenter;
    /**
     * Starts as the ADDRESS_ID extra, but onAddressSelected and the HOME item overwrite it with
     * address text; finishWithAddress returns it as ADDRESS_NAME.
     */
    private String addressId;
    private boolean hideRate = false;
    /**
     * Set once MyLocationActivity reports a changed address list, and kept until the screen closes
     * so finishWithAddress can pass that on.
     */
    private boolean addressListChanged = false;

    /**
     * Both stay 0 until an address arrives, so a reload pressed before then centers the map at
     * 0,0.
     */
    private double latitude = 0d;
    private double longitude = 0d;

    /**
     * Overlay key shared with PreferenceHelper; onCreate replaces this default with the stored
     * value, and onRadarTypeSelected updates it.
     */
    private String radarType = WebRadarTypes.defaultOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);
        ButterKnife.bind(this);
        activityContext = this;

        // Read before the presenter is set up, so any address delivered during restoreSelection
        // builds its page URL and layer from the stored overlay.
        radarType = PreferenceHelper.getRadarType(activityContext);

        // Must run before the presenter is created, because the presenter receives addressId from
        // the intent.
        readIntentExtras();
        radarPresenter = new LocationPresenter(activityContext, addressId);
        // The view is attached before restoreSelection so that any selection callback it triggers
        // reaches this activity.
        radarPresenter.attachView(this);
        radarPresenter.restoreSelection();

        //load ads
        loadAds();

        tvTypeRadar.setText(WebRadarTypes.getOverlayLabel(activityContext, radarType));

        final NavigationMenuRadar navigationMenu = NavigationMenuRadar.newInstance(hideRate);
        WeatherFormatter.addFragment(getSupportFragmentManager(), "TAG_NAVIGATION_MENU", navigationMenu, R.id.fr_navigation_menu_radar);
        // The listener is set after the fragment is added; drawer clicks come back to
        // onNavigationItemSelected.
        navigationMenu.setNavigationListener(this);
    }

    /**
     * read data passed when open this activity
     */
    private void readIntentExtras() {
        // With no extras, addressId stays null and hideRate stays false.
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("ADDRESS_ID")) {
                addressId = getIntent().getStringExtra("ADDRESS_ID");
            }
            if (bundle.containsKey("HIDE_RATE")) {
                hideRate = bundle.getBoolean("HIDE_RATE");
            }
        }
    }

    @OnClick(R.id.btn_menu_radar)
    void onMenuClicked() {
        drawerLayoutRadar.openDrawer(Gravity.START);
    }

    @OnClick(R.id.tv_address_radar)
    void onOpenMyLocation() {
        // Request code 110 is the one onActivityResult handles for the location manager result.
        startActivityForResult(new Intent(activityContext, MyLocationActivity.class), 110);
    }

    @OnClick(R.id.iv_next_radar)
    void onNextAddress() {
        // Offline, the arrows only show a toast and the presenter keeps its current address.
        if (!UtilsLib.isNetworkConnect(activityContext)) {
            UtilsLib.showToast(activityContext, activityContext.getString(R.string.network_not_found));
            return;
        }
        radarPresenter.next();
    }

    @OnClick(R.id.iv_previous_radar)
    void onPreviousAddress() {
        if (!UtilsLib.isNetworkConnect(activityContext)) {
            UtilsLib.showToast(activityContext, activityContext.getString(R.string.network_not_found));
            return;
        }
        radarPresenter.previous();
    }

    @OnClick(R.id.fab_weather_forecast)
    void onShowWeatherForecast() {
        if (!UtilsLib.isNetworkConnect(activityContext)) {
            UtilsLib.showToast(activityContext, activityContext.getString(R.string.network_not_found));
            return;
        }

        finishWithAddress();
    }

    @OnClick(R.id.btn_radar_reload)
    void onReload() {
        // Does not reload the page: it repeats the JavaScript recenter and overlay call at the
        // last known coordinates, then closes the drop menu.
        loadRadarAt(latitude, longitude);
        dropMenuOpen = false;
        hideDropMenu();
    }

    @OnClick({R.id.iv_drop_menu, R.id.iv_close_radar})
    void onShowMenuRadarOverlayType() {
        toggleDropMenu();
    }

    @Override
    public void onRadarTypeSelected(RadarType radarType) {
        //change overlay image layer
        dropMenuOpen = false;
        // The parameter shadows the field, so the field is updated through this.radarType and
        // later loadRadarAt calls reapply the new layer.
        tvTypeRadar.setText(radarType.title);
        hideDropMenu();
        this.radarType = radarType.type;
        WebRadarTypes.setOverlayLayer(activityContext, webViewRadar, radarType.type);
    }

    /**
     * Each refresh method reads the stored preference, not the radarType field, and sends the
     * metric only when that stored type is one of the overlays it handles.
     */
    public void refreshTemperatureOverlay() {
        if (PreferenceHelper.getRadarType(activityContext).equals(WebRadarTypes.OverlayType.TEMPERATURE.toString())) {
            WebRadarTypes.setOverlayMetric(activityContext, webViewRadar, WebRadarTypes.OverlayType.TEMPERATURE.toString());
        }
    }

    public void refreshWindOverlay() {
        // For example, a stored type of WIND, CLOUDS or WAVES is sent back unchanged as the
        // metric, while any other type sends nothing.
        if (PreferenceHelper.getRadarType(activityContext).equals(WebRadarTypes.OverlayType.WIND.toString())
                || PreferenceHelper.getRadarType(activityContext).equals(WebRadarTypes.OverlayType.CLOUDS.toString())
                || PreferenceHelper.getRadarType(activityContext).equals(WebRadarTypes.OverlayType.WAVES.toString())) {
            WebRadarTypes.setOverlayMetric(activityContext, webViewRadar, PreferenceHelper.getRadarType(activityContext));
        }
    }

    public void refreshPressureOverlay() {
        if (PreferenceHelper.getRadarType(activityContext).equals(WebRadarTypes.OverlayType.PRESSURE.toString())) {
            WebRadarTypes.setOverlayMetric(activityContext, webViewRadar, WebRadarTypes.OverlayType.PRESSURE.toString());
        }
    }

    public void refreshRainSnowOverlay() {
        if (PreferenceHelper.getRadarType(activityContext).equals(WebRadarTypes.OverlayType.RAIN_SNOW.toString())) {
            WebRadarTypes.setOverlayMetric(activityContext, webViewRadar, WebRadarTypes.OverlayType.RAIN_SNOW.toString());
        }
    }

    @Override
    public void onAddressSelected(Address address) {
        //load new location when select address
        addressId = address.getFormatted_address();
        tvAddressRadar.setText(address.getFormatted_address());
        tvTypeRadar.setText(WebRadarTypes.getOverlayLabel(activityContext, PreferenceHelper.getRadarType(activityContext)));
        latitude = address.getGeometry().getLocation().getLat();
        longitude = address.getGeometry().getLocation().getLng();

        // Before the first page finishes, every new address goes through loadRadarPage, which puts
        // the coordinates into the page URL; after that, only the map view moves.
        if (!initialPageLoaded) {
            loadRadarPage();
        } else {
            loadRadarAt(latitude, longitude);
        }
    }

    public void loadRadarAt(double latitude, double longitude) {
        try {
            this.latitude = latitude;
            this.longitude = longitude;
            // Latitude 51.5 and longitude -0.12 give "javascript:W.maps.setView([51.5,-0.12])";
            // doubles print through Double.toString, so the value 0 appears as 0.0.
            webViewRadar.loadUrl("javascript:" + "W.maps.setView([" + latitude + "," + longitude + "])");
            // The overlay layer is applied again after every recenter, using the current radarType
            // field.
            WebRadarTypes.setOverlayLayer(activityContext, webViewRadar, radarType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setArrowsVisible(boolean visible) {
        if (visible) {
            ivNextRadar.setVisibility(View.VISIBLE);
            ivPreviousRadar.setVisibility(View.VISIBLE);
        } else {
            ivNextRadar.setVisibility(View.GONE);
            ivPreviousRadar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNavigationItemSelected(final DateFormats.NavigationItem navigationItem) {
        if (drawerLayoutRadar.isDrawerOpen(Gravity.START)) {
            drawerLayoutRadar.closeDrawer(Gravity.START);
        }
        // A null item only closes the drawer.
        if (navigationItem == null) {
            return;
        }
        if (navigationItem == DateFormats.NavigationItem.HOME) {
            // HOME returns the presenter's default address text instead of the current one.
            addressId = radarPresenter.getDefaultAddressText();
            finishWithAddress();
        } else if (navigationItem == DateFormats.NavigationItem.MANAGER_LOCATION) {
            startActivityForResult(new Intent(activityContext, MyLocationActivity.class), 110);
        } else if (navigationItem == DateFormats.NavigationItem.WEATHER_FORECAST) {
            finishWithAddress();
        }
    }

    /**
     * return the current address to the caller and close this screen
     */
    public void finishWithAddress() {
        final Intent intent = new Intent();
        // Can be null when no address was passed in or selected.
        intent.putExtra("ADDRESS_NAME", addressId);
        if (addressListChanged) {
            // The value repeats the key; only its presence matters, the same way onActivityResult
            // tests this key.
            intent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadRadarPage() {
        // JavaScript has to be on before the page loads, because every later recenter and overlay
        // change is sent as a javascript: URL.
        webViewRadar.getSettings().setJavaScriptEnabled(true);
        // The page starts at the current coordinates, with radarType converted to its web layer
        // name.
        webViewRadar.loadUrl("http://radar.forecast.example/en/radar-mobile?lat=" + latitude + "&lng=" + longitude + "&overlay=" + WebRadarTypes.toWebLayerName(radarType));
        // A zero ARGB value makes the WebView background fully transparent.
        webViewRadar.setBackgroundColor(0x00000000);
        webViewRadar.getSettings().setGeolocationEnabled(true);
        webViewRadar.getSettings().setSupportZoom(true);
        webViewRadar.getSettings().setAllowContentAccess(true);
        try {
            // Resumes the WebView's timers and processing; any failure is printed and loading goes
            // on.
            webViewRadar.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
        webViewRadar.setWebChromeClient(new WebChromeClient() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                try {
                    // A progress of 42 is shown as "42%"; errors while setting the text are
                    // ignored.
                    tvProgress.setText(String.format("%d%%", newProgress));
                } catch (Exception e) {
                }
            }

            @Override
            public boolean onJsTimeout() {
                // On a script timeout the map is hidden and the no-network toast is shown, while
                // the default decision is still returned.
                if (webViewRadar != null) {
                    webViewRadar.setVisibility(View.GONE);
                    UtilsLib.showToast(getActivityContext(), R.string.network_not_found);
                }
                return super.onJsTimeout();
            }
        });

        webViewRadar.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The page stays hidden behind the progress overlay until it finishes, and every
                // page start restarts the 90-second timeout.
                webViewRadar.setVisibility(View.INVISIBLE);
                rlProgress.setVisibility(View.VISIBLE);
                resetLoadTimeout();
                DebugLog.loge("\n" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                DebugLog.loge("\n" + url);
                try {
                    // The handler is created here as well in case the page finishes before
                    // resetLoadTimeout has run; removing the timeout keeps it from stopping a page
                    // that has already loaded.
                    if (handler == null) {
                        handler = new Handler();
                    }
                    handler.removeCallbacks(loadTimeoutTask);
                } catch (Exception e) {
                }
                if (rlProgress != null) {
                    rlProgress.setVisibility(View.GONE);
                    webViewRadar.setVisibility(View.VISIBLE);
                }

                // Only the first finished load schedules the overlay setup, 2.5 seconds later, so
                // later loads do not repeat it.
                if (!initialPageLoaded) {
                    initialPageLoaded = true;
                    handler.postDelayed(this::applyInitialOverlay, 2500);
                }
            }

            private void applyInitialOverlay() {
                // switch the metric to temperature first, then apply the position and the selected layer,
                // and apply them once more after 1.5 seconds
                if (rlProgress != null) {
                     // When the chosen overlay is not temperature, the temperature metric is sent
                     // first; for example, with WIND selected, temperature is set and loadRadarAt
                     // then applies the wind layer.
                     if (!radarType.equalsIgnoreCase(WebRadarTypes.OverlayType.TEMPERATURE.toString())) {
                        WebRadarTypes.setOverlayMetric(activityContext, webViewRadar, WebRadarTypes.OverlayType.TEMPERATURE.toString());
                     }
                    loadRadarAt(latitude, longitude);
                    // Recenters and reapplies the layer once more 1.5 seconds later, using the
                    // same handler, so onDestroy also cancels this step.
                    handler.postDelayed(this::reloadRadarPosition, 1500);
                }
            }

            private void reloadRadarPosition() {
                loadRadarAt(latitude, longitude);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // the default implementation cancels the load on certificate errors
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Resource errors are logged with an empty message, and the default handling is
                // kept.
                super.onReceivedError(view, request, error);
                DebugLog.loge("");
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // HTTP errors are logged the same way, and the default handling is kept.
                super.onReceivedHttpError(view, request, errorResponse);
                DebugLog.loge("");
            }
        });
    }

    private void toggleDropMenu() {
        // Opening the menu requires a network connection; closing it does not.
        if (!dropMenuOpen && !UtilsLib.isNetworkConnect(activityContext)) {
            UtilsLib.showToast(activityContext, activityContext.getString(R.string.network_not_found));
            return;
        }
        dropMenuOpen = !dropMenuOpen;
        if (dropMenuOpen) {
            showDropMenu();
        } else {
            hideDropMenu();
        }
    }

    private void showDropMenu() {
        frDropMenuRadar.setVisibility(View.VISIBLE);
        ivCloseRadar.setVisibility(View.VISIBLE);
        ivDropMenu.setVisibility(View.GONE);

        if (frDropMenuRadar != null) {
            // Each opening adds a new menu view with this activity as its listener; hideDropMenu
            // removes all children, so menu views do not pile up.
            final RadarDropMenuView viewRadarDropMenu = new RadarDropMenuView(getActivityContext(), this);
            frDropMenuRadar.addView(viewRadarDropMenu);
        }
    }

    private void hideDropMenu() {
        frDropMenuRadar.removeAllViews();
        frDropMenuRadar.setVisibility(View.GONE);
        ivCloseRadar.setVisibility(View.GONE);
        ivDropMenu.setVisibility(View.VISIBLE);
    }

    private void resetLoadTimeout() {
        if (handler == null) {
            handler = new Handler();
        }
        // Any earlier timeout is removed first so that only one is ever pending; 90000 ms is the
        // 1.5 minutes in the comment below.
        handler.removeCallbacks(loadTimeoutTask);
        //timeout is 1.5 minutes, if the page hasn't finished by then,
        //loading is stopped and the progress overlay is hidden
        handler.postDelayed(loadTimeoutTask, 90000);
    }

    Runnable loadTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (webViewRadar != null) {
                // Stops the load and hides the progress overlay; the WebView keeps the visibility
                // onPageStarted gave it.
                webViewRadar.stopLoading();
                rlProgress.setVisibility(View.GONE);
            }
        }
    };

    public void loadAds() {
        // The banner is built only when ads are enabled and the device is online; it is kept in
        // the static AdConfig.bannerAdView, shown on load and hidden on failure.
        if (AppConfig.adsEnabled && UtilsLib.isNetworkConnect(activityContext)) {
            AdConfig.bannerAdView = AdsUtils.createBannerAd(getActivityContext(), new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (AdConfig.bannerAdView != null) {
                        AdConfig.bannerAdView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (AdConfig.bannerAdView != null) {
                        AdConfig.bannerAdView.setVisibility(View.VISIBLE);
                    }
                }
            });
            // The banner is added to the layout right away; the listener above then sets its
            // visibility.
            AdsUtils.addAdView(llAdsRadar, AdConfig.bannerAdView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, and a null data intent can only occur on the
        // OK path here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 110:
                    if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                        addressListChanged = true;
                        // When the list changed, the current address is selected again first; a
                        // formatted address in the same result then overrides that choice.
                        radarPresenter.selectByAddress(addressId);
                        WeatherFormatter.onAddressListChanged(this);
                    }
                    if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                        final String address = data.getStringExtra("KEY_FORMATTED_ADDRESS");
                        radarPresenter.selectByAddress(address);
                    }
                    break;
                default:
                    break;
            }
        }
        // The superclass is called for every result, whether or not it was handled.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayoutRadar.isDrawerOpen(Gravity.START)) {
            drawerLayoutRadar.closeDrawer(Gravity.START);
        } else {
            // Fragments on the back stack are popped first; otherwise back behaves like the
            // forecast button and returns the address.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                super.onBackPressed();
            } else {
                finishWithAddress();
            }
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Detaching first and clearing all handler callbacks keeps the timeout and delayed
            // overlay tasks from running after the view is gone; errors are ignored so that
            // super.onDestroy still runs.
            radarPresenter.detachView();
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            webViewRadar.stopLoading();
            webViewRadar.destroy();
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
