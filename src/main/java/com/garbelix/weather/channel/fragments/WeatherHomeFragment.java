/*
 * Shows the weather for one saved address: current conditions, an hourly temperature line chart
 * with list, a daily list with range bars, and an embedded radar page, or an ad page when the
 * address is flagged as an ad view. The host calls setAddress, which shows cached data from
 * ApplicationModules and calls loadWeather when that data is missing or stale. WeatherFetcher
 * answers through onRequestSuccess or onRequestError, and updateUI renders a WeatherEntity and
 * rebuilds the lists and charts. Fields such as weatherEntity, currently, today, hourlyData,
 * dailyData and timeOffsetMillis, plus the radar flags pageLoaded, pageLoading and isPaused, carry
 * state between these steps and the unit-change callbacks.
 */
package com.garbelix.weather.channel.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.garbelix.weather.channel.MainActivity;
import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.adapter.BarChartAdapter;
import com.garbelix.weather.channel.adapter.DailyAdapter;
import com.garbelix.weather.channel.adapter.HourlyChartAdapter;
import com.garbelix.weather.channel.custom.ChartValueFormatter;
import com.garbelix.weather.channel.database.ApplicationModules;
import com.garbelix.weather.channel.database.Preference;
import com.garbelix.weather.channel.database.PreferenceHelper;
import com.garbelix.weather.channel.network.RequestType;
import com.garbelix.weather.channel.network.WeatherFetcher;
import com.garbelix.weather.channel.util.AdsUtils;
import com.garbelix.weather.channel.util.AppLinks;
import com.garbelix.weather.channel.util.DateFormatter;
import com.garbelix.weather.channel.util.NotificationScheduler;
import com.garbelix.weather.channel.util.ScreenUtils;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.garbelix.weather.channel.util.radar.WebRadarTypes;
import com.garbelix.weather.channel.weather.AdConfig;
import com.garbelix.weather.channel.weather.listener.DayOfWeekListener;
import com.garbelix.weather.channel.weather.listener.ForecastClickListener;
import com.garbelix.weather.channel.weather.listener.ItemClickListener;
import com.garbelix.weather.channel.models.BarChartItem;
import com.garbelix.weather.channel.models.Precipitation;
import com.garbelix.weather.channel.models.location.Address;
import com.garbelix.weather.channel.models.weather.Currently;
import com.garbelix.weather.channel.models.weather.DataDay;
import com.garbelix.weather.channel.models.weather.DataHour;
import com.garbelix.weather.channel.models.weather.WeatherEntity;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Acts as its own listener for pull-to-refresh, view clicks and the adapters' item, forecast and
 * day-of-week callbacks; setupHourlyList and setupDailyList pass this instance to the adapters as
 * those listeners.
 */
public class WeatherHomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ItemClickListener, ForecastClickListener, DayOfWeekListener {

    /**
     * True when assertions are disabled for this class, so each AssertionError check below runs
     * only when assertions are enabled.
     */
    private static final boolean assertionsOff;
    private ProgressBar radarProgress;
    private WebView radarWebView;
    private ImageView fakeRadarMap;
    private ImageView weatherIcon, precipTypeIcon, moonPhaseIcon;
    /**
     * Static, so the value is shared by every instance and changes whenever any instance runs
     * onCreate; the initial 70 holds only until then. setupHourlyList uses it for item width in
     * 12-hour mode.
     */
    public static int hourItemWidthDp = 70;
    private SwipeRefreshLayout swipeRefresh;
    private LineChart hourlyChart;
    private RecyclerView hourlyRecycler, dailyRecycler, dailyChartRecycler;
    private LinearLayout weatherLayout, clickLocationLayout;
    private RelativeLayout adsLayout;
    private ScrollView adsScrollView, weatherScrollView;
    private LinearLayout currentlyDetailLayout, weatherDetailLayout;
    private LinearLayout nativeHomeAdLayout, secondAdLayout, bottomAdLayout, nativeAdLayout, nativeBottomAdLayout;
    /**
     * pageLoading is true from onPageStarted until the page finishes or fails; pageLoaded is true
     * from onPageFinished until an error or stopRadar. Together they choose the branch in
     * updateRadarView.
     */
    private volatile boolean pageLoaded;
    /**
     * isPaused is set in onDestroyView and cleared in onResume; loadRadarPage returns at once
     * while it is set, so a delayed load posted before the view was torn down does nothing.
     */
    private volatile boolean pageLoading, isPaused;
    /**
     * Created lazily in cancelRadarHide, so it stays null until that method first runs.
     */
    private Handler handler;
    private ImageView radarAddressButton, shareButton, rateButton;
    private TextView radarOverlayText, dateText, hourText, hourTypeText, windSpeedText,
            temperatureText, temperatureUnitText, maxTemperatureText, minTemperatureText, windText,
            summaryText, humidityText, precipitationText, apparentTemperatureText, sunriseText,
            dewPointText, cloudCoverText, uvIndexText, pressureText, sunsetText, currentlyDetailText,
            weatherDetailText, chanceOfRainText, moonPhaseText;

    private Address address;
    /**
     * isPremium comes from the host activity and toggles the rate button; saveToDatabase is set by
     * setAddress and makes updateUI also store the entity under a preference key.
     */
    private boolean isPremium, saveToDatabase;
    private DailyAdapter dailyAdapter;
    private String timeZoneId;
    private HourlyChartAdapter hourlyAdapter;
    private Currently currently;
    private View rootView, radarContainer;
    private WeatherEntity weatherEntity;
    private DataDay today;
    private ArrayList<DataHour> hourlyData;
    private ArrayList<DataDay> dailyData;
    /**
     * Offset from UTC, in milliseconds, applied to every displayed time. updateUI derives it from
     * the entity's offset in hours, for example "5.5" gives 5.5 × 3,600,000 = 19,800,000, and may
     * then replace it with the zone's daylight-time offset.
     */
    private int timeOffsetMillis;
    private WeatherFetcher weatherPresenter;
    private WeatherDetailDialogs currentDetailDialog;
    /**
     * Held as a single instance so updateUI can remove it and then add it again on every render
     * without registering the same listener twice.
     */
    private final ViewTreeObserver.OnScrollChangedListener scrollListener = this::updateSwipeOnScroll;

    static {
        assertionsOff = !WeatherHomeFragment.class.desiredAssertionStatus();
    }

    /**
     * Starts with empty model objects and lists, so callbacks that run before the first updateUI
     * read default values rather than null fields.
     */
    public WeatherHomeFragment() {
        address = new Address();
        currently = new Currently();
        today = new DataDay();
        hourlyData = new ArrayList<>();
        dailyData = new ArrayList<>();
        isPaused = false;
        pageLoading = false;
        isPremium = false;
        timeOffsetMillis = 0;
    }

    /**
     * The address goes into the arguments as a Serializable under "Address"; onCreateView reads it
     * back from there.
     */
    public static WeatherHomeFragment newInstance(Address address, boolean load) {
        WeatherHomeFragment fragment = new WeatherHomeFragment();
        Bundle args = new Bundle();
        args.putBoolean("Load", load);
        args.putSerializable("Address", address);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screens wider than 1080 pixels get 50 dp hourly items; all others, including the case
        // with no activity yet, get 65 dp.
        if (getActivity() != null && ScreenUtils.getScreenWidth(getActivity()) > 1080) {
            hourItemWidthDp = 50;
        } else {
            hourItemWidthDp = 65;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        try {
            // Any failure here, such as a null context or a host that is not MainActivity, is
            // swallowed and leaves isPremium false.
            isPremium = ((MainActivity) Objects.requireNonNull(getContext())).hideRate;
        } catch (Exception e) {
        }
        initViews();
        // The lock label is hidden only when more than three addresses are saved; a null list or
        // three or fewer shows it. setAddress repeats the same rule.
        if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3) {
            hostActivity.getLockLabel().setVisibility(View.GONE);
        } else {
            hostActivity.getLockLabel().setVisibility(View.VISIBLE);
        }
        if (!WeatherHomeFragment.assertionsOff && this.getArguments() == null) {
            throw new AssertionError();
        }
        // Replaces the empty constructor Address with the one passed to newInstance; the preceding
        // check guards missing arguments only when assertions are on.
        address = (Address) this.getArguments().getSerializable("Address");
        // The fetcher is given this fragment, and the request outcomes arrive through the
        // onRequestSuccess, onRequestError and onNetworkError overrides below.
        weatherPresenter = new WeatherFetcher(this);
        pageLoading = false;
        // Registration pairs with the unregister call in onDestroyView, so the two track the
        // view's lifetime.
        AdConfig.Ticker.register(this);
        return rootView;
    }

    /**
     * Main entry for switching the page to an address: it updates the lock label and title, then
     * shows either the ad page or the weather page. The save flag is kept for updateUI.
     */
    public void setAddress(Address address, boolean save) {
        this.address = address;
        saveToDatabase = save;
        boolean adView = address.isAdView();
        if (!WeatherHomeFragment.assertionsOff && this.hostActivity == null) {
            throw new AssertionError();
        }
        if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3) {
            hostActivity.getLockLabel().setVisibility(View.GONE);
        } else {
            hostActivity.getLockLabel().setVisibility(View.VISIBLE);
        }
        // A current-location address with no name gets the localized label before it is used as
        // the activity title.
        if ((address.getFormatted_address() == null || address.getFormatted_address().isEmpty()) && address.isCurrentAddress) {
            address.setFormatted_address(getString(R.string.txt_current_location));
        }
        this.hostActivity.setTitle(address.getFormatted_address());
        // Ad addresses hide the weather layout, show the ads layout scrolled to the top, and set a
        // fixed background key instead of a weather-based one.
        if (adView) {
            this.weatherLayout.setVisibility(View.GONE);
            this.adsLayout.setVisibility(View.VISIBLE);
            this.adsScrollView.fullScroll(ScrollView.FOCUS_UP);
            this.hostActivity.setBackgroundKey("ADD_LOCATION_BACKGROUND");
        } else {
            this.weatherLayout.setVisibility(View.VISIBLE);
            this.adsLayout.setVisibility(View.GONE);
            // Cached data is shown at once. If it is older than 30 minutes (1,800,000 ms),
            // loadWeather runs first; for example, data 40 minutes old always passes loadWeather's
            // own 15-minute check and starts a network request. With no cached entity the request
            // starts directly.
            if (address != null && address.getGeometry() != null) {
                WeatherEntity entity = ApplicationModules.getInstance().getWeatherData(this.getContext(), ApplicationModules.getAddressId(address));
                if (entity != null) {
                    this.hostActivity.setBackgroundKey(entity.getCurrently().getIcon());
                    if (System.currentTimeMillis() - entity.getUpdatedTime() > 30 * 60 * 1000) {
                        loadWeather();
                    }
                    updateUI(entity);
                } else {
                    loadWeather();
                }
            }
        }
    }

    /**
     * For ad addresses, fills the native slot and the second banner slot and scrolls to the top;
     * otherwise only the bottom banner slot is loaded.
     */
    public void refreshAdLayout() {
        if (address.isAdView()) {
            weatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            AdsUtils.loadAd(nativeHomeAdLayout, AdConfig.nativeAd);
            AdsUtils.loadAd(secondAdLayout, AdConfig.bannerAd);
            adsScrollView.fullScroll(ScrollView.FOCUS_UP);
        } else {
            AdsUtils.loadAd(bottomAdLayout, AdConfig.bannerAd);
        }
    }

    /**
     * Returns before storing the flag when the views do not exist yet, so a value passed before
     * initViews is not kept. initViews calls this again with the stored isPremium.
     */
    public void setPremiumState(boolean isPremium) {
        if (rateButton == null) return;
        this.isPremium = isPremium;
        if (isPremium) {
            rateButton.setVisibility(View.GONE);
        } else {
            rateButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs a context and full coordinates, otherwise returns silently. Cached data under 15
     * minutes old (900,000 ms) is reused; for example, data 10 minutes old gives 600,000 <
     * 900,000. Any exception in this block is ignored.
     */
    private void loadWeather() {
        if (getContext() == null) return;
        if (this.address == null || this.address.getGeometry() == null || this.address.getGeometry().getLocation() == null) return;
        final double lon = this.address.getGeometry().getLocation().getLng();
        final double lat = this.address.getGeometry().getLocation().getLat();
        DebugLog.logd("\nlatitude, longitude: " + lat + "," + lon);
        try {
            WeatherEntity entity = ApplicationModules.getInstance().getWeatherData(this.getContext(), ApplicationModules.getAddressId(this.address));
            if (entity != null && System.currentTimeMillis() - entity.getUpdatedTime() < 15 * 60 * 1000) {
                DebugLog.logd("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(entity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                // Cached data is rendered only when nothing has been rendered yet, so a refresh of
                // a page that is already shown just stops the spinner.
                if (this.weatherEntity == null) {
                    updateUI(entity);
                }
                this.swipeRefresh.setRefreshing(false);
                this.hostActivity.setNavigationEnabled(true);
            } else {
                // Offline, the page switches to the default background and shows a toast; when
                // online, the loading dialog stays up until a request callback dismisses it.
                if (WeatherFormatter.isNetworkAvailable(this.getContext())) {
                    WeatherFormatter.showLoadingDialog(this.getContext(), this.getContext().getString(R.string.alert_loading_data));
                    this.weatherPresenter.getWeatherData(lat, lon, 0L);
                } else {
                    this.hostActivity.setBackgroundKey("DEFAULT_BACKGROUND");
                    this.swipeRefresh.setRefreshing(false);
                    UtilsLib.showToast(getContext(), this.getContext().getString(R.string.network_not_found));
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Called by the swipe gesture. The spinner is cleared by loadWeather on the cache and offline
     * paths, and by the request callbacks after a fetch.
     */
    @Override
    public void onRefresh() {
        this.swipeRefresh.setRefreshing(true);
        this.loadWeather();
        this.hostActivity.setNavigationEnabled(true);
    }

    /**
     * Binds every view from rootView and wires the listeners, so it must run after inflation;
     * onCreateView calls it before the address is read from the arguments.
     */
    public void initViews() {
        radarContainer = this.rootView.findViewById(R.id.fl_container_radar);
        this.clickLocationLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_click_location);
        this.clickLocationLayout.setOnClickListener(v -> onLocationClick(v));

        this.nativeHomeAdLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_native_home_page);
        this.secondAdLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_ads_two);
        this.nativeAdLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_native_adview);
        this.bottomAdLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_AdView_Botton);
        this.nativeBottomAdLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_native_adview_bottom);
        this.weatherLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_home_weather);
        this.adsLayout = (RelativeLayout) this.rootView.findViewById(R.id.ll_adsview);
        this.weatherLayout.setVisibility(View.VISIBLE);
        this.radarWebView = (WebView) this.rootView.findViewById(R.id.web_radar_address);
        this.fakeRadarMap = (ImageView) this.rootView.findViewById(R.id.iv_fake_radar_map);
        this.radarProgress = (ProgressBar) this.rootView.findViewById(R.id.progress_bar_radar);
        this.radarAddressButton = (ImageView) this.rootView.findViewById(R.id.btn_radar_address);
        this.hourlyChart = (LineChart) this.rootView.findViewById(R.id.line_chart_hourly);
        this.dailyChartRecycler = (RecyclerView) this.rootView.findViewById(R.id.rvChartDaily);
        this.radarOverlayText = (TextView) this.rootView.findViewById(R.id.tv_overlay_web_radar);
        this.currentlyDetailLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_detail_currently);
        this.weatherDetailLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_detail_weather_detail);
        this.weatherLayout.setVisibility(View.VISIBLE);
        this.currentlyDetailLayout.setVisibility(View.GONE);
        this.weatherDetailLayout.setVisibility(View.VISIBLE);
        this.currentlyDetailText = (TextView) this.rootView.findViewById(R.id.tv_detail_currently);
        this.weatherDetailText = (TextView) this.rootView.findViewById(R.id.tv_detail_weather_detail);
        this.chanceOfRainText = (TextView) this.rootView.findViewById(R.id.tv_chance_of_rain);
        this.swipeRefresh = (SwipeRefreshLayout) this.rootView.findViewById(R.id.swipe_refresh_layout);
        this.swipeRefresh.setOnRefreshListener(this);
        this.swipeRefresh.setColorSchemeResources(R.color.red_strip);
        this.weatherScrollView = (ScrollView) this.rootView.findViewById(R.id.scrollWeather);
        this.adsScrollView = (ScrollView) this.rootView.findViewById(R.id.scroll_page_ads);
        if (!WeatherHomeFragment.assertionsOff && this.hostActivity == null) {
            throw new AssertionError();
        }
        this.hourTypeText = (TextView) this.rootView.findViewById(R.id.tvHourType);
        this.dateText = (TextView) this.rootView.findViewById(R.id.tvDate);
        this.hourText = (TextView) this.rootView.findViewById(R.id.tvHour);
        this.temperatureText = (TextView) this.rootView.findViewById(R.id.tvTemperature);
        this.temperatureUnitText = (TextView) this.rootView.findViewById(R.id.tvTypeTemperature);
        this.maxTemperatureText = (TextView) this.rootView.findViewById(R.id.tvMaxTemperature);
        this.minTemperatureText = (TextView) this.rootView.findViewById(R.id.tvMinTemperature);
        this.windText = (TextView) this.rootView.findViewById(R.id.tvWind);
        this.windSpeedText = (TextView) this.rootView.findViewById(R.id.tv_rain_probability);
        this.summaryText = (TextView) this.rootView.findViewById(R.id.tvSummary);
        this.precipTypeIcon = (ImageView) this.rootView.findViewById(R.id.ivPrecipType);
        this.rateButton = (ImageView) this.rootView.findViewById(R.id.iv_rate_home);
        this.shareButton = (ImageView) this.rootView.findViewById(R.id.iv_share_home);
        this.humidityText = (TextView) this.rootView.findViewById(R.id.tvHumidity);
        this.precipitationText = (TextView) this.rootView.findViewById(R.id.tvPrecipitation);
        this.apparentTemperatureText = (TextView) this.rootView.findViewById(R.id.tvWillHome);
        this.sunriseText = (TextView) this.rootView.findViewById(R.id.tvSunrise);
        this.dewPointText = (TextView) this.rootView.findViewById(R.id.tvDewPoint);
        this.cloudCoverText = (TextView) this.rootView.findViewById(R.id.tvCloudCover);
        this.uvIndexText = (TextView) this.rootView.findViewById(R.id.tv_uv_index);
        this.pressureText = (TextView) this.rootView.findViewById(R.id.tvPressure);
        this.sunsetText = (TextView) this.rootView.findViewById(R.id.tvSunset);
        this.weatherIcon = (ImageView) this.rootView.findViewById(R.id.ivWeatherHome);
        this.moonPhaseText = (TextView) this.rootView.findViewById(R.id.tv_moon_phases);
        this.moonPhaseIcon = (ImageView) this.rootView.findViewById(R.id.iv_moon_phases);
        this.dailyRecycler = (RecyclerView) this.rootView.findViewById(R.id.rvDay);
        this.hourlyRecycler = (RecyclerView) this.rootView.findViewById(R.id.rvHour);
        TextView moreHourlyText = (TextView) this.rootView.findViewById(R.id.llMoreHour);
        TextView moreDailyText = (TextView) this.rootView.findViewById(R.id.llMoreDay);
        this.nativeAdLayout.setVisibility(View.GONE);
        this.nativeBottomAdLayout.setVisibility(View.GONE);
        this.bottomAdLayout.setVisibility(View.GONE);
        this.radarProgress.setVisibility(View.GONE);
        this.radarWebView.setBackgroundColor(Color.TRANSPARENT);
        // When any of these conditions holds, the whole radar block is hidden; updateRadarView
        // checks the same conditions and returns before loading anything.
        if ("com.garbelix.weather.channel".startsWith("com.weather.forecast.hourlyweather") ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ||
                WeatherFormatter.isRadarDisabled()) {
            this.radarContainer.setVisibility(View.GONE);
        }
        moreHourlyText.setOnClickListener(this);
        moreDailyText.setOnClickListener(this);
        hourlyRecycler.setOnClickListener(this);
        dailyRecycler.setOnClickListener(this);
        radarAddressButton.setOnClickListener(this);
        radarOverlayText.setOnClickListener(this);
        currentlyDetailText.setOnClickListener(this);
        weatherDetailText.setOnClickListener(this);
        // Besides scrolling, this calls updateRadarView, which starts a radar load only if
        // weatherEntity is already set and the page is neither loaded nor loading.
        resetScrollPositions();
        // Pull-to-refresh is enabled only while the weather scroll view is at the top; updateUI
        // adds scrollListener, which applies the same rule.
        this.weatherScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> updateSwipeEnabled());
        shareButton.setOnClickListener(v -> onShareClick(v));
        rateButton.setOnClickListener(v -> onRateClick(v));
        // Applies the premium state read in onCreateView now that rateButton exists.
        setPremiumState(isPremium);
    }

    private void onLocationClick(View view) {
        hostActivity.openMyLocation();
    }

    /**
     * scrollY of 0 means the content is at its top edge; at any other position the swipe gesture
     * is disabled.
     */
    private void updateSwipeEnabled() {
        if (weatherScrollView.getScrollY() == 0) {
            swipeRefresh.setEnabled(true);
        } else {
            swipeRefresh.setEnabled(false);
        }
    }

    private void onShareClick(View view) {
        AppLinks.shareApp(getActivity());
    }

    private void onRateClick(View view) {
        WeatherFormatter.rateApp(getContext());
    }

    /**
     * Uses 16 dp side margins in 12-hour format and 7 dp in 24-hour format; setupHourlyChart calls
     * this before each chart update, so the margins follow the time-format setting.
     */
    public void updateChartMargins() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) hourlyChart.getLayoutParams();
        if (this.is12HourFormat()) {
            lp.leftMargin = UtilsLib.convertDPtoPixel(this.getContext(), 16);
            lp.rightMargin = UtilsLib.convertDPtoPixel(this.getContext(), 16);
        } else {
            lp.leftMargin = UtilsLib.convertDPtoPixel(this.getContext(), 7);
            lp.rightMargin = UtilsLib.convertDPtoPixel(this.getContext(), 7);
        }
        hourlyChart.setLayoutParams(lp);
    }

    /**
     * The loading dialog and spinner are cleared first, whatever the request type. Only weather
     * requests are parsed here, and the base class is notified afterwards in every case.
     */
    @Override
    public void onRequestSuccess(RequestType type, String result, String extra) {
        Log.e(this.getClass().getSimpleName(), "onSuccess: " + this.address.getFormatted_address());
        WeatherFormatter.dismissLoadingDialog();
        this.swipeRefresh.setRefreshing(false);
        if (type.equals(RequestType.WEATHER_REQUEST)) {
            this.weatherPresenter.setPending(false);
            // A null parse result skips rendering, caching and notifications, but still re-enables
            // navigation below.
            WeatherEntity entity = WeatherFormatter.parseWeatherEntity(result);
            if (entity != null) {
                entity.setAddressFormatted(this.address.getFormatted_address());
                // This timestamp drives the 15-minute and 30-minute freshness checks in
                // loadWeather and setAddress the next time the cache is read.
                entity.setUpdatedTime(System.currentTimeMillis());
                this.updateUI(entity);
                if (this.address != null) {
                    // The cache key is the address id, the same key setAddress and loadWeather
                    // read from.
                    ApplicationModules.getInstance().saveWeatherData(this.context, ApplicationModules.getAddressId(this.address), entity);
                    if (WeatherFormatter.isOngoingNotificationEnabled(this.context)) {
                        // The ongoing notification is restarted for the current-location address.
                        // For a saved address, it is restarted only when the notification shows
                        // the first saved address and this address's formatted name equals that
                        // first entry's name.
                        if (this.address.isCurrentAddress) {
                            NotificationScheduler.startOngoingNotification(this.context);
                        } else {
                            List<Address> addressList = ApplicationModules.getAddressList(this.context);
                            if (WeatherFormatter.showsFirstAddressInNotification(this.context) && !WeatherFormatter.isEmpty(addressList) && this.address.getFormatted_address().equals(addressList.get(0).getFormatted_address())) {
                                NotificationScheduler.startOngoingNotification(this.context);
                            }
                        }
                    }
                }
                WeatherFormatter.notifyWeatherUpdated(getContext());
            }
            this.swipeRefresh.setRefreshing(false);
            this.hostActivity.setNavigationEnabled(true);
            // Starts the radar once data exists, unless a page is already loaded or loading.
            if (!pageLoaded && !pageLoading) {
                updateRadarView();
            }
        }
        super.onRequestSuccess(type, result, extra);
    }

    /**
     * Does nothing before initViews. Scrolling is posted so it runs after the next layout pass and
     * takes the new content height into account.
     */
    public void resetScrollPositions() {
        if (weatherScrollView != null) {
            weatherScrollView.post(() -> scrollWeatherToTop());
            adsScrollView.post(() -> scrollAdsToTop());
            updateRadarView();
        }
    }

    private void scrollWeatherToTop() {
        weatherScrollView.fullScroll(ScrollView.FOCUS_UP);
    }
    private void scrollAdsToTop() {
        adsScrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Renders one entity. Preconditions: non-empty daily data, since day 0 is read directly, and
     * non-null current conditions and hourly and daily blocks. Values are stored in Fahrenheit and
     * inches and are converted only for display.
     */
    @SuppressLint("DefaultLocale")
    private void updateUI(WeatherEntity weatherEntity) {
        if (weatherEntity == null) return;
        DebugLog.logd("updateUI");
        // Stored first because updateRadarView, the chart observable and the click handlers read
        // this field.
        this.weatherEntity = weatherEntity;
        try {
            // The offset is given in hours, for example "-7" gives -25,200,000 ms. A value that
            // cannot be parsed keeps the previous offset, which is 0 on the first render.
            this.timeOffsetMillis = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
        } catch (NumberFormatException ignored) {
        }
        if (this.saveToDatabase) {
            PreferenceHelper.saveObjectSPR(weatherEntity, "KEY_ADD_DATABASE_WEATHER", this.getContext());
        }
        // While daylight saving time is in effect, the zone's current offset replaces the reported one
        if (this.address.isCurrentAddress) {
            // The current-location page uses the device's default zone; other pages use the
            // entity's zone id, where an id the platform does not know resolves to GMT, which has
            // no daylight time. Outside daylight time the reported offset is kept. Example: raw
            // +3,600,000 plus 3,600,000 daylight savings gives 7,200,000.
            int timeZoneOffsetInMillis = TimeZone.getDefault().getRawOffset();
            if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                timeZoneOffsetInMillis += TimeZone.getDefault().getDSTSavings();
                if (this.timeOffsetMillis != timeZoneOffsetInMillis) {
                    this.timeOffsetMillis = timeZoneOffsetInMillis;
                }
            }
        } else {
            TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
            int timeZoneOffsetInMillis = timeZone.getRawOffset();
            if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                timeZoneOffsetInMillis += timeZone.getDSTSavings();
                if (this.timeOffsetMillis != timeZoneOffsetInMillis) {
                    this.timeOffsetMillis = timeZoneOffsetInMillis;
                }
            }
        }
        this.currently = weatherEntity.getCurrently();
        this.timeZoneId = weatherEntity.getTimezone();
        // A summary containing "Humid" overrides the condition icon; the same icon is also used
        // for the precipitation-type image further down.
        int icon = WeatherFormatter.getWeatherIcon(this.currently.getIcon());
        if (this.currently.getSummary().contains("Humid")) {
            icon = R.drawable.humidity;
        }
        this.dateText.setText(DateFormatter.formatDate(getContext(), timeOffsetMillis));
        this.hourText.setText(DateFormatter.formatTime(getContext(), currently.getTime() * 1000L, timeOffsetMillis, "HH:mm"));

        this.summaryText.setText(WeatherFormatter.translateSummary(currently.getSummary(), getContext()));
        this.hourlyData = weatherEntity.getHourly().getData();
        this.dailyData = weatherEntity.getDaily().getData();
        // Day 0 is treated as today for the sunrise, sunset, min/max and moon-phase fields; get(0)
        // throws on an empty list.
        this.today = dailyData.get(0);
        if (!this.is12HourFormat()) {
            // Times are stored in seconds and multiplied by 1000 for milliseconds. In 12-hour
            // format, periods are removed from the marker, for example "a.m." becomes "am".
            this.sunriseText.setText(DateFormatter.formatTime(getContext(), weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffsetMillis, "HH:mm"));
            this.sunsetText.setText(DateFormatter.formatTime(getContext(), weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffsetMillis, "HH:mm"));
        } else {
            this.sunriseText.setText(DateFormatter.formatTime(getContext(), weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffsetMillis, "hh:mm a").replaceAll("\\.", ""));
            this.sunsetText.setText(DateFormatter.formatTime(getContext(), weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffsetMillis, "hh:mm a").replaceAll("\\.", ""));
        }
        // Replaces the hour text set above with the current clock, shifted by timeOffsetMillis,
        // and fills the AM/PM label.
        updateTimeText();
        if (this.isFahrenheit()) {
            this.temperatureText.setText(String.format("%d", Math.round(currently.getTemperature())));
            this.minTemperatureText.setText(String.format("%d", Math.round(today.getTemperatureMin())));
            this.maxTemperatureText.setText(String.format("%d", Math.round(today.getTemperatureMax())));
            this.temperatureUnitText.setText("F");
        } else {
            // Celsius readings from 1 to 9 get a leading zero, for example 5 becomes "05"; 0,
            // negative values and 10 or above are not padded. Fahrenheit readings are never
            // padded.
            if ((Math.round(WeatherFormatter.fahrenheitToCelsius(this.currently.getTemperature())) < 10) & (Math.round(WeatherFormatter.fahrenheitToCelsius(this.currently.getTemperature())) > 0)) {
                this.temperatureText.setText(String.format("0%d", Math.round(WeatherFormatter.fahrenheitToCelsius(this.currently.getTemperature()))));
            } else {
                this.temperatureText.setText(String.format("%d", Math.round(WeatherFormatter.fahrenheitToCelsius(this.currently.getTemperature()))));
            }
            this.minTemperatureText.setText(String.format("%d", Math.round(WeatherFormatter.fahrenheitToCelsius(this.today.getTemperatureMin()))));
            this.maxTemperatureText.setText(String.format("%d", Math.round(WeatherFormatter.fahrenheitToCelsius(this.today.getTemperatureMax()))));
            this.temperatureUnitText.setText("C");
        }
        this.weatherIcon.setImageResource(icon);
        // Cloud cover and humidity are fractions from 0 to 1, for example 0.734 becomes 73%.
        this.cloudCoverText.setText(String.format("%d%%", Math.round(this.currently.getCloudCover() * 100)));
        this.humidityText.setText(String.format("%d%%", Math.round(this.currently.getHumidity() * 100)));
        // The moon phase is a string parsed to a double; a parse failure throws, and nothing in
        // this method catches it.
        this.moonPhaseText.setText(WeatherFormatter.getMoonPhaseName(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase()), getContext()));
        this.moonPhaseIcon.setImageResource(WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));
        // The cast truncates the index, for example 6.8 is shown as "6 (label)", while the label
        // is computed from the unrounded value.
        int uvIndex = (int) this.currently.getUvIndex();
        String uvIndexLabel = WeatherFormatter.getUvIndexLevel(this.getContext(), this.currently.getUvIndex());
        this.uvIndexText.setText(uvIndex + " (" + uvIndexLabel + ")");
        // Builds "(type name) NN%". A null probability counts as "0" and an unparseable one
        // appends 0, for example "0.35" gives 35%.
        StringBuilder chanceOfRainBuilder = new StringBuilder();
        chanceOfRainBuilder.append("(").append(WeatherFormatter.getPrecipTypeName(getContext(), this.currently.getPrecipType())).append(")");
        try {
            chanceOfRainBuilder.append(" ").append((int) (100 * Float.parseFloat(this.currently.getPrecipProbability() == null ? "0" : this.currently.getPrecipProbability())));
        } catch (NumberFormatException e) {
            chanceOfRainBuilder.append(" ").append(0);
        }
        chanceOfRainBuilder.append("%");
        this.chanceOfRainText.setText(chanceOfRainBuilder.toString().trim());
        // The wind-speed view briefly gets the same rain text; updateWindSpeed below then replaces
        // it with the formatted wind speed.
        this.windSpeedText.setText(chanceOfRainBuilder.toString().trim());
        // Prints up to six fraction digits with no trailing zeros, for example 0.25 gives "0.25"
        // and 2.0 gives "2".
        DecimalFormat decimalFormat = new DecimalFormat("#0.######");
        if (this.isFahrenheit()) {
            this.dewPointText.setText(String.format("%d", Math.round(this.currently.getDewPoint())));
            this.apparentTemperatureText.setText(String.format("%d", Math.round(this.currently.getApparentTemperature())));
        } else {
            this.dewPointText.setText(String.format("%d", Math.round(WeatherFormatter.fahrenheitToCelsius(this.currently.getDewPoint()))));
            this.apparentTemperatureText.setText(String.format("%d", Math.round(WeatherFormatter.fahrenheitToCelsius(this.currently.getApparentTemperature()))));
        }
        updateWindSpeed();
        this.windText.setText(WeatherFormatter.getWindDirection(currently.getWindBearing(), getContext()));
        // The precipitation unit preference defaults to millimetres; the stored intensity is in
        // inches and is converted only for the mm display.
        if (SharedPreference.getString(this.getContext(), "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
            this.precipitationText.setText(decimalFormat.format(WeatherFormatter.inchToMm(this.currently.getPrecipIntensity())) + " " + this.getContext().getString(R.string.unit_mm));
        } else {
            this.precipitationText.setText(String.format("%s %s", decimalFormat.format(this.currently.getPrecipIntensity()), this.getContext().getString(R.string.unit_in)));
        }
        this.pressureText.setText(WeatherFormatter.formatPressure(this.getContext(), this.currently.getPressure()));
        // Rebuilds both lists and, through them, the hourly line chart and the daily range bars
        // from the newly stored data.
        setupHourlyList();
        setupDailyList();
        this.precipTypeIcon.setImageResource(icon);
        this.hostActivity.setBackgroundKey(this.currently.getIcon());
        // Removing before adding keeps exactly one scrollListener registered, no matter how many
        // times updateUI runs.
        weatherScrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        weatherScrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        updateRadarView();
        // Posted so the truncation check measures the new text after layout; the "detail" link
        // appears only when something no longer fits.
        this.summaryText.post(() -> updateCurrentlyVisibility());
        hideWeatherDetail();
    }

    /**
     * Same rule as updateSwipeEnabled: the swipe gesture works only at scroll position 0.
     */
    private void updateSwipeOnScroll() {
        if (weatherScrollView.getScrollY() == 0) {
            swipeRefresh.setEnabled(true);
        } else {
            swipeRefresh.setEnabled(false);
        }
    }

    /**
     * Shows the current-conditions detail link if the summary, wind direction or wind-speed text
     * is cut off, and hides it otherwise.
     */
    private void updateCurrentlyVisibility() {
        if (WeatherFormatter.isTextTruncated(summaryText) || WeatherFormatter.isTextTruncated(windText) || WeatherFormatter.isTextTruncated(windSpeedText)) {
            currentlyDetailLayout.setVisibility(View.VISIBLE);
        } else {
            currentlyDetailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hidden first on every render, then re-checked after the pending layout, so the link does not
     * stay visible from an earlier, longer text.
     */
    private void hideWeatherDetail() {
        weatherDetailLayout.setVisibility(View.GONE);
        new Handler().post(() -> showWeatherDetailIfNeeded());
    }

    /**
     * Only ever shows the layout; hideWeatherDetail is what resets it to hidden.
     */
    private void showWeatherDetailIfNeeded() {
        if (WeatherFormatter.isTextTruncated(humidityText) ||
                WeatherFormatter.isTextTruncated(chanceOfRainText) ||
                WeatherFormatter.isTextTruncated(moonPhaseText) ||
                WeatherFormatter.isTextTruncated(precipitationText) ||
                WeatherFormatter.isTextTruncated(apparentTemperatureText) ||
                WeatherFormatter.isTextTruncated(sunriseText) ||
                WeatherFormatter.isTextTruncated(dewPointText) ||
                WeatherFormatter.isTextTruncated(cloudCoverText) ||
                WeatherFormatter.isTextTruncated(uvIndexText) ||
                WeatherFormatter.isTextTruncated(pressureText) ||
                WeatherFormatter.isTextTruncated(sunsetText)) {
            weatherDetailLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The null guard lets the wind-unit callback run before any data; the constructor also
     * supplies an empty Currently.
     */
    private void updateWindSpeed() {
        if (currently == null) return;
        windSpeedText.setText(WeatherFormatter.formatWindSpeed(getContext(), currently.getWindSpeed()));
    }

    /**
     * Three states: neither loaded nor loading starts a load after a 2-second delay when online
     * and data exists, otherwise it just hides the spinner; loaded shows and resumes the WebView;
     * loading keeps the WebView hidden until onPageFinished shows it.
     */
    public void updateRadarView() {
        if (WeatherFormatter.isRadarDisabled()) return;
        if ("com.garbelix.weather.channel".startsWith("com.weather.forecast.hourlyweather") ||
                this.address.isAdView() ||
                WeatherFormatter.isRadarDisabled() ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        if (!pageLoaded && !pageLoading) {
            if (UtilsLib.isNetworkConnect(getContext()) && weatherEntity != null) {
                new Handler().postDelayed(() -> loadRadarPage(), 2000);
            } else {
                radarProgress.setVisibility(View.GONE);
            }
        } else if (pageLoaded) {
            radarWebView.setVisibility(View.VISIBLE);
            radarWebView.onResume();
        } else {
            radarWebView.setVisibility(View.GONE);
        }
    }

    /**
     * Checks isPaused before anything else, since this runs from a delayed post that can fire
     * after the view is gone. Coordinates come from the entity strings, and a parse failure is
     * printed and ends the method.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadRadarPage() {
        try {
            if (isPaused) return;
            double lat = Double.parseDouble(weatherEntity.getLatitude());
            double lon = Double.parseDouble(weatherEntity.getLongitude());
            radarWebView.getSettings().setJavaScriptEnabled(true);
            radarWebView.getSettings().setAppCacheEnabled(true);
            radarWebView.loadUrl("https://radar.forecast-host.example/en/radar-mobile?lat=" + lat + "&lng=" + lon);
            // A JavaScript timeout takes the same path as a load error: the radar is hidden and
            // both flags are reset.
            radarWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsTimeout() {
                    onRadarError();
                    return super.onJsTimeout();
                }
            });
            radarWebView.setWebViewClient(new WebViewClient() {
                // Marks the page as loading, so updateRadarView keeps the WebView hidden and does
                // not queue another load.
                @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    if (radarProgress != null) radarProgress.setVisibility(View.VISIBLE);
                    pageLoading = true;
                }

                // Marks the page as loaded and shows it, but hides it again when the network is
                // gone. The overlay layer is applied 2.5 seconds later.
                @Override public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    pageLoaded = true;
                    pageLoading = false;
                    if (radarProgress != null) radarProgress.setVisibility(View.GONE);
                    if (radarWebView != null) radarWebView.setVisibility(View.VISIBLE);
                    if (!UtilsLib.isNetworkConnect(getContext()) && radarWebView != null)
                        radarWebView.setVisibility(View.GONE);

                    new Handler().postDelayed(() -> applyOverlay(), 2500);
                }

                // Sets the default overlay layer on the loaded page through WebRadarTypes and
                // schedules reapplyOverlay.
                private void applyOverlay() {
                    WebRadarTypes.setOverlayLayer(context, radarWebView, WebRadarTypes.defaultOverlay);

                    // The overlay is applied a second time one second later
                    new Handler().postDelayed(() -> reapplyOverlay(), 1000);
                }

                private void reapplyOverlay() {
                    WebRadarTypes.setOverlayLayer(context, radarWebView, WebRadarTypes.defaultOverlay);
                }

                // These overloads are called for sub-resources as well as the main page, so a
                // single failing resource also hides the radar and clears both flags, which lets
                // the next updateRadarView start a fresh load.
                @Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    onRadarError();
                }

                @Override public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    onRadarError();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        // Resumes the WebView after the load is set up; a failure here is ignored.
        try {
            radarWebView.onResume();
        } catch (Exception ignored) {
        }
    }

    /**
     * Hides the radar and its spinner and clears both flags, putting updateRadarView back into the
     * state where it starts a new load.
     */
    private void onRadarError() {
        try {
            DebugLog.loge("");
            radarWebView.setVisibility(View.GONE);
            radarProgress.setVisibility(View.GONE);
            pageLoading = false;
            pageLoaded = false;
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Ad pages never load the radar, so they are skipped. After destroy this WebView cannot be
     * used again; the next onCreateView inflates a new one.
     */
    private void stopRadar() {
        try {
            if (address.isAdView()) return;
            DebugLog.loge("\naddress: " + address.getFormatted_address());
            pageLoaded = false;
            pageLoading = false;
            if (radarWebView != null) {
                radarWebView.stopLoading();
                radarWebView.destroy();
            }
            if (radarProgress != null) {
                radarProgress.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Removes any pending run of hideRadarRunnable from the lazily created handler.
     */
    private void cancelRadarHide() {
        if (handler == null) handler = new Handler();
        handler.removeCallbacks(hideRadarRunnable);
    }

    /**
     * Shows the static map image in place of the radar. If a load is still in progress and has not
     * finished, it clears the loading flag and destroys the WebView.
     */
    private Runnable hideRadarRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                fakeRadarMap.setVisibility(View.VISIBLE);
                radarProgress.setVisibility(View.GONE);
                if (!pageLoaded && pageLoading && radarWebView != null) {
                    pageLoading = false;
                    destroyWebView(radarWebView);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Tears down the WebView when the fragment leaves its activity, unless the radar feature is
     * disabled.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        if (!WeatherFormatter.isRadarDisabled()) {
            destroyWebView(radarWebView);
        }
    }

    /**
     * Blanks and stops the page, clears tag, history, child views and cache (true also clears disk
     * files), and calls destroy last, since the WebView cannot be used after it.
     */
    private void destroyWebView(WebView webView) {
        if (webView != null) {
            webView.loadUrl("");
            webView.stopLoading();
            webView.setTag(null);
            webView.clearHistory();
            webView.removeAllViews();
            webView.clearCache(true);
            webView.destroy();
        }
    }

    /**
     * For each day, rounds min and max in the display unit and tracks the highest and lowest daily
     * maximum, starting from day 0. Every item then gets the same scale: progressMax = range + 2,
     * min = lowest maximum, max = highest maximum. Example: maxima 20, 25, 18 give 25 − 18 + 2 =
     * 9.
     */
    public void buildDailyChart() {
        if (weatherEntity == null || weatherEntity.getDaily() == null || weatherEntity.getDaily().getData().isEmpty()) return;
        ArrayList<BarChartItem> barChartItems = new ArrayList<>();
        int lowestMax = 0;
        int highestMax = lowestMax;
        int dayCount = 0;
        int maxDiff = 0;
        for (DataDay day : weatherEntity.getDaily().getData()) {
            double maxTemp = day.getTemperatureMax();
            double minTemp = day.getTemperatureMin();
            if (!this.isFahrenheit()) {
                maxTemp = WeatherFormatter.fahrenheitToCelsius(maxTemp);
                minTemp = WeatherFormatter.fahrenheitToCelsius(minTemp);
            }
            int roundedMax = (int)Math.round(maxTemp);
            int roundedMin = (int)Math.round(minTemp);
            if (dayCount == 0) {
                highestMax = roundedMax;
                lowestMax = roundedMax;
            }
            int diff = Math.abs(roundedMax - roundedMin);
            if (maxDiff < diff) {
                maxDiff = diff;
            }
            if (highestMax < roundedMax) {
                highestMax = roundedMax;
            }
            if (lowestMax > roundedMax) {
                lowestMax = roundedMax;
            }
            barChartItems.add(new BarChartItem(diff, roundedMin, roundedMax));
            ++dayCount;
        }
        int tempRange = Math.abs(highestMax - lowestMax) + 2;
        for (int k = 0; k < barChartItems.size(); ++k) {
            barChartItems.get(k).progressMax = tempRange;
            barChartItems.get(k).min = lowestMax;
            barChartItems.get(k).max = highestMax;
        }
        setupDailyChart(barChartItems);
    }

    /**
     * Horizontal list of range bars. On API 24 and above its minimum width is days × 56 dp, for
     * example 8 days gives 448 dp.
     */
    public void setupDailyChart(ArrayList<BarChartItem> barChartItems) {
        BarChartAdapter dailyChartAdapter = new BarChartAdapter(this.getContext(), barChartItems);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false);
        dailyChartRecycler.setLayoutManager(linearLayoutManager);
        dailyChartRecycler.setItemAnimator(new DefaultItemAnimator());
        dailyChartRecycler.setAdapter(dailyChartAdapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) dailyChartRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(this.getContext(), 56));
    }

    /**
     * Converts the temperatures on an I/O thread and draws the chart on the main thread; the
     * subscription is not kept, so nothing cancels it.
     */
    public void loadHourlyChart() {
        this.createTemperatureObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this.createChartObserver());
    }

    /**
     * Sorts a copy so the caller's list, whose order maps to chart x positions, stays unchanged.
     * The axis spans the lowest − 5 to the highest + 2, for example 12 to 20 gives 7 to 22. An
     * empty list leaves the axis as it is.
     */
    private void setAxisRange(ArrayList<Integer> hourlyTemperatures, YAxis yAxis) {
        ArrayList<Integer> temperatures = new ArrayList<>(hourlyTemperatures);
        Collections.sort(temperatures);
        if (temperatures.isEmpty()) return;
        float max = (temperatures.get(temperatures.size() - 1)) + 2;
        float min = (temperatures.get(0)) - 5;
        yAxis.setAxisMaximum(max);
        yAxis.setAxisMinimum(min);
    }

    /**
     * An empty list, such as the one fillTemperatures emits with no data, leaves the chart as it
     * is. All touch, drag and zoom are turned off and the x axis is hidden, so the chart only
     * draws the curve.
     */
    public void setupHourlyChart(ArrayList<Integer> temperatures) {
        if (hourlyChart == null || temperatures.isEmpty()) return;
        updateChartMargins();
        hourlyChart.getDescription().setEnabled(false);
        hourlyChart.setDragEnabled(false);
        hourlyChart.setScaleEnabled(false);
        hourlyChart.setPinchZoom(false);
        hourlyChart.setTouchEnabled(false);
        hourlyChart.setDrawGridBackground(false);
        hourlyChart.setDragDecelerationEnabled(false);
        populateChart(temperatures);
        hourlyChart.getLegend().setEnabled(false);
        XAxis xAxis = hourlyChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setAxisLineColor(Color.TRANSPARENT);
        hourlyChart.getXAxis().setEnabled(false);
    }

    /**
     * Entry x is the list index. If the chart already has a data set, its values are replaced and
     * both change notifications are sent; otherwise one styled, filled data set with formatted
     * value labels is created. invalidate then redraws either way.
     */
    public void populateChart(ArrayList<Integer> temperatures) {
        YAxis leftAxis = hourlyChart.getAxisLeft();
        this.setAxisRange(temperatures, leftAxis);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setEnabled(false);
        hourlyChart.getAxisRight().setEnabled(false);
        ArrayList<Entry> entries = new ArrayList<>();
        for (int k = 0; k < temperatures.size(); ++k) entries.add(new Entry(k, temperatures.get(k), null));
        if (hourlyChart.getData() != null && hourlyChart.getData().getDataSetCount() > 0) {
            ((LineDataSet) hourlyChart.getData().getDataSetByIndex(0)).setValues(entries);
            hourlyChart.getData().notifyDataChanged();
            hourlyChart.notifyDataSetChanged();
        } else {
            LineDataSet dataSet = new LineDataSet(entries, "");
            dataSet.setDrawCircles(false);
            dataSet.setDrawFilled(true);
            dataSet.setColor(Color.parseColor("#e6424d"));
            dataSet.setLineWidth(2.0f);
            dataSet.setValueTextSize(14.0f);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueFormatter(new ChartValueFormatter(this.getContext()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                dataSet.setFillDrawable(android.support.v4.content.ContextCompat.getDrawable(this.getContext(), R.drawable.fade_white));
            } else {
                dataSet.setFillColor(Color.WHITE);
            }
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet);
            LineData data = new LineData(dataSets);
            data.setHighlightEnabled(false);
            hourlyChart.setData(data);
        }
        hourlyChart.invalidate();
    }

    /**
     * Observable.create defers the work until subscription, so fillTemperatures runs on the I/O
     * thread chosen in loadHourlyChart.
     */
    public Observable<ArrayList<Integer>> createTemperatureObservable() {
        return Observable.create(emitter -> fillTemperatures(emitter));
    }

    /**
     * Rounds each hourly temperature in the display unit, converting before rounding in Celsius;
     * in Fahrenheit, for example, 71.6 becomes 72. Without data it emits an empty list. Nothing is
     * emitted once the subscriber has disposed.
     */
    private void fillTemperatures(ObservableEmitter emitter) {
        ArrayList<Integer> items = new ArrayList<>();
        if (weatherEntity != null && !weatherEntity.getHourly().getData().isEmpty()) {
            for (DataHour hour : weatherEntity.getHourly().getData()) {
                int temperature = (int)Math.round(hour.getTemperature());
                if (!isFahrenheit()) {
                    temperature = (int)Math.round(WeatherFormatter.fahrenheitToCelsius(hour.getTemperature()));
                }
                items.add(temperature);
            }
        }

        if (!emitter.isDisposed()) {
            emitter.onNext(items);
            emitter.onComplete();
        }
    }

    /**
     * A raw Observer whose onNext casts the value and draws the chart; subscription, completion
     * and errors are ignored.
     */
    public Observer<ArrayList<Integer>> createChartObserver() {
        return new Observer() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(Object o) {
                onChartData((ArrayList<Integer>) o);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable throwable) {

            }

            public void onChartData(ArrayList<Integer> temperatures) {
                setupHourlyChart(temperatures);
            }
        };
    }

    /**
     * The hourly adapter gets the offset, unit and format flags, and this fragment as both
     * listeners. On API 24 and above the minimum width is items × item width: 12-hour format uses
     * hourItemWidthDp, for example 48 × 65 = 3120 dp; 24-hour format uses 50 dp. Failures are
     * logged, not thrown.
     */
    public void setupHourlyList() {
        try {
            this.hourlyAdapter = new HourlyChartAdapter(this.getContext(), hourlyData, timeOffsetMillis, this.isFahrenheit(), this.is12HourFormat(), this, this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false);
            hourlyRecycler.setLayoutManager(linearLayoutManager);
            hourlyRecycler.setItemAnimator(new DefaultItemAnimator());
            hourlyRecycler.setAdapter(hourlyAdapter);
            loadHourlyChart();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (this.is12HourFormat()) {
                    hourlyRecycler.setMinimumWidth(hourlyAdapter.getItemCount() * UtilsLib.convertDPtoPixel(this.getContext(), hourItemWidthDp));
                } else {
                    hourlyRecycler.setMinimumWidth(hourlyAdapter.getItemCount() * UtilsLib.convertDPtoPixel(this.getContext(), 50));
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * The daily adapter gets the zone id; buildDailyChart then rebuilds the range bars from
     * weatherEntity, not from dailyData.
     */
    public void setupDailyList() {
        try {
            this.dailyAdapter = new DailyAdapter(this.getContext(), dailyData, this.timeZoneId, this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false);
            dailyRecycler.setLayoutManager(linearLayoutManager);
            dailyRecycler.setItemAnimator(new DefaultItemAnimator());
            dailyRecycler.setAdapter(dailyAdapter);
            this.buildDailyChart();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dailyRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(this.getContext(), 56));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Re-renders the temperature fields from the stored currently and today values without a new
     * request, using the same 1-to-9 leading-zero rule as updateUI: both conditions become 1 or 0,
     * and the bitwise & is non-zero only when both hold. The lists are rebuilt, and a loaded radar
     * switches its overlay to temperature.
     */
    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        if (this.isFahrenheit()) {
            this.apparentTemperatureText.setText("" + Math.round(currently.getApparentTemperature()));
            this.temperatureText.setText("" + Math.round(currently.getTemperature()));
            this.minTemperatureText.setText("" + Math.round(today.getTemperatureMin()));
            this.maxTemperatureText.setText("" + Math.round(today.getTemperatureMax()));
            this.temperatureUnitText.setText("F");
            this.dewPointText.setText("" + Math.round(currently.getDewPoint()));
        } else {
            this.dewPointText.setText("" + Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getDewPoint())));
            this.apparentTemperatureText.setText("" + Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getApparentTemperature())));
            this.minTemperatureText.setText("" + Math.round(WeatherFormatter.fahrenheitToCelsius(today.getTemperatureMin())));
            this.maxTemperatureText.setText("" + Math.round(WeatherFormatter.fahrenheitToCelsius(today.getTemperatureMax())));
            this.temperatureUnitText.setText("C");
            int belowTen = Math.round(WeatherFormatter.fahrenheitToCelsius(this.currently.getTemperature())) < 10 ? 1 : 0;
            if ((belowTen & (Math.round(WeatherFormatter.fahrenheitToCelsius(this.currently.getTemperature())) > 0 ? 1 : 0)) != 0) {
                this.temperatureText.setText("0" + Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())));
            } else {
                this.temperatureText.setText("" + Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())));
            }
        }
        setupHourlyList();
        setupDailyList();
        if (radarWebView != null && pageLoaded) WebRadarTypes.setOverlayMetric(context, radarWebView, WebRadarTypes.OverlayType.TEMPERATURE.toString());
    }

    /**
     * Reformats wind speed from the stored data; a loaded radar switches its overlay to wind.
     */
    @Override
    public void onWindUnitChanged() {
        super.onWindUnitChanged();
        updateWindSpeed();
        if (radarWebView != null && pageLoaded) WebRadarTypes.setOverlayMetric(context, radarWebView, WebRadarTypes.OverlayType.WIND.toString());
    }

    /**
     * timeZoneId is set only by updateUI, so it works as a check that data has been rendered.
     * Rebuilding the hourly list also redraws the chart, which reapplies the chart margins for the
     * new format.
     */
    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        if (timeZoneId != null) {
            if (!this.is12HourFormat()) {
                sunriseText.setText(DateFormatter.formatTime(getContext(), weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffsetMillis, "HH:mm"));
                sunsetText.setText(DateFormatter.formatTime(getContext(), weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffsetMillis, "HH:mm"));
            } else {
                sunriseText.setText(DateFormatter.formatTime(getContext(), weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffsetMillis, "hh:mm a"));
                sunsetText.setText(DateFormatter.formatTime(getContext(), weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffsetMillis, "hh:mm a"));
            }
            updateTimeText();
            setupHourlyList();
        }
    }

    /**
     * Only the date line is refreshed, using the stored offset.
     */
    @Override
    public void onTimeZoneChanged()
    {
        super.onTimeZoneChanged();
        dateText.setText(DateFormatter.formatDate(getContext(), timeOffsetMillis));
    }

    /**
     * Same unit rule and number format as updateUI, applied to the stored intensity in inches.
     */
    @Override
    public void onPrecipUnitChanged() {
        super.onPrecipUnitChanged();
        DecimalFormat decimalFormat = new DecimalFormat("#0.######");
        if (SharedPreference.getString(this.getContext(), "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
            this.precipitationText.setText(decimalFormat.format(WeatherFormatter.inchToMm(this.currently.getPrecipIntensity())) + " " + this.getContext().getString(R.string.unit_mm));
        } else {
            this.precipitationText.setText(String.format("%s %s", decimalFormat.format(this.currently.getPrecipIntensity()), this.getContext().getString(R.string.unit_in)));
        }
    }

    /**
     * Reformats the stored pressure in the newly chosen unit.
     */
    @Override
    public void onPressureUnitChanged() {
        super.onPressureUnitChanged();
        pressureText.setText(WeatherFormatter.formatPressure(getContext(), currently.getPressure()));
    }

    /**
     * The dialog and spinner are cleared for any request type. For weather requests an
     * ERROR_PENDING error keeps the current background, and the message is shown only if it is not
     * empty.
     */
    @Override
    public void onRequestError(RequestType type, int errorId, String errorMessage) {
        WeatherFormatter.dismissLoadingDialog();
        this.swipeRefresh.setRefreshing(false);
        Log.e(this.getClass().getSimpleName(), "onError: " + this.address.getFormatted_address());
        if (type.equals(RequestType.WEATHER_REQUEST)) {
            this.weatherPresenter.setPending(false);
            this.hostActivity.setNavigationEnabled(true);
            if (errorId != WeatherFetcher.ERROR_PENDING) {
                this.hostActivity.setBackgroundKey("DEFAULT_BACKGROUND");
            }
            this.swipeRefresh.setRefreshing(false);
            if (!errorMessage.isEmpty()) this.showError(errorMessage);
        }
        super.onRequestError(type, errorId, errorMessage);
    }

    /**
     * A network failure resets the background and stops the spinner after the base class has
     * handled the error.
     */
    @Override
    public void onNetworkError(VolleyError error)
    {
        super.onNetworkError(error);
        hostActivity.setBackgroundKey("DEFAULT_BACKGROUND");
        swipeRefresh.setRefreshing(false);
    }

    /**
     * The radar button and the overlay text both open the radar screen. The two "more" links open
     * only when hourlyData is not empty; they pass the lists, zone id, offset and address name as
     * arguments and lock the drawer closed first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_radar_address:
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }
                break;
            case R.id.llMoreDay:
                if (hourlyData.size() != 0) {
                    hostActivity.dailyFragment = new DailyForecastFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_DAY", dailyData);
                    bundle.putString("KEY_TIMEZONE", timeZoneId);
                    bundle.putInt("KEY_OFFSET", timeOffsetMillis);
                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    hostActivity.dailyFragment.setArguments(bundle);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    hostActivity.showFragment(hostActivity.dailyFragment, true);
                }
                break;
            case R.id.llMoreHour:
                if (hourlyData.size() != 0) {
                    hostActivity.cachedHourlyFragment = new CachedHourlyFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_HOURLY", hourlyData);
                    bundle.putSerializable("KEY_DAY", dailyData);
                    bundle.putString("KEY_TIMEZONE", timeZoneId);
                    bundle.putInt("KEY_OFFSET", timeOffsetMillis);
                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    hostActivity.cachedHourlyFragment.setArguments(bundle);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    hostActivity.showFragment(hostActivity.cachedHourlyFragment, true);
                }
                break;
            // One dialog helper is created on first use and reused for both detail dialogs.
            case R.id.tv_detail_currently:
                if (currentDetailDialog == null) currentDetailDialog = new WeatherDetailDialogs();
                currentDetailDialog.showCurrentlyDialog(getContext(), currently, timeOffsetMillis, today);
                break;
            case R.id.tv_detail_weather_detail:
                if (currentDetailDialog == null) currentDetailDialog = new WeatherDetailDialogs();
                currentDetailDialog.showWeatherDetailDialog(getContext(), weatherEntity, currently, timeOffsetMillis);
                break;
            case R.id.tv_overlay_web_radar:
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }
                break;
        }
    }

    /**
     * Clears isPaused and either resumes a loaded radar or, when data exists, starts a fresh
     * delayed load.
     */
    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        if (radarWebView != null) updateRadarView();
    }

    /**
     * Setting isPaused makes any delayed radar load still queued return at once; the pending hide
     * task is cancelled and the WebView is stopped and destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AdConfig.Ticker.unregister(this);
        isPaused = true;
        if (!WeatherFormatter.isRadarDisabled()) {
            cancelRadarHide();
            stopRadar();
        }
    }

    /**
     * Adapter callback: a tap on a day row opens the daily screen and a tap on an hour row opens
     * the hourly screen, with the same arguments as the "more" links.
     */
    @Override
    public void onViewClick(View view, boolean isHourlyData) {
        switch (view.getId()) {
            case R.id.ll_day:
                hostActivity.dailyFragment = new DailyForecastFragment();
                Bundle dailyArgs = new Bundle();
                dailyArgs.putSerializable("KEY_DAY", dailyData);
                dailyArgs.putString("KEY_TIMEZONE", timeZoneId);
                dailyArgs.putInt("KEY_OFFSET", timeOffsetMillis);
                dailyArgs.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                hostActivity.dailyFragment.setArguments(dailyArgs);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                hostActivity.showFragment(hostActivity.dailyFragment, true);
                break;
            case R.id.ll_hour:
                hostActivity.cachedHourlyFragment = new CachedHourlyFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("KEY_HOURLY", hourlyData);
                bundle.putSerializable("KEY_DAY", dailyData);
                bundle.putString("KEY_TIMEZONE", timeZoneId);
                bundle.putInt("KEY_OFFSET", timeOffsetMillis);
                bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                hostActivity.cachedHourlyFragment.setArguments(bundle);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                hostActivity.showFragment(hostActivity.cachedHourlyFragment, true);
                break;
        }

    }

    /**
     * position indexes the daily data. The chosen day's time, its DataDay and the current-address
     * flag go to the new hourly screen; any failure, such as missing coordinates, is logged.
     */
    @Override
    public void onItemClick(View view, int position, boolean isHourlyData) {
        switch (view.getId()) {
            case R.id.tv_day_of_week:
                try {
                    if (weatherEntity != null) {
                        String addressName = address.getFormatted_address();
                        double lat = address.getGeometry().getLocation().getLat();
                        double lon = address.getGeometry().getLocation().getLng();
                        long timeInMillis = weatherEntity.getDaily().getData().get(position).getTime();
                        hostActivity.hourlyFragment = HourlyForecastFragment.newInstance(addressName, timeZoneId, lat, lon, timeInMillis);
                        hostActivity.hourlyFragment.setDayData(weatherEntity.getDaily().getData().get(position));
                        hostActivity.hourlyFragment.setUseCurrentAddress(address.isCurrentAddress);
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        hostActivity.showFragment(hostActivity.hourlyFragment, true);
                    }
                } catch (Exception e){
                    DebugLog.loge(e);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the current clock, not the observation time, shifted by timeOffsetMillis. In 24-hour
     * format the AM/PM label is cleared; in 12-hour format the hour and the marker go to separate
     * views.
     */
    @Override
    public void updateTimeText()
    {
        try {
            if (!this.is12HourFormat()) {
                hourText.setText(DateFormatter.formatCurrentTime(getContext(), timeOffsetMillis, "HH:mm"));
                hourTypeText.setText("");
            } else {
                hourText.setText(DateFormatter.formatCurrentTime(getContext(), timeOffsetMillis, "hh:mm"));
                hourTypeText.setText(DateFormatter.formatCurrentTime(getContext(), timeOffsetMillis, "a"));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
