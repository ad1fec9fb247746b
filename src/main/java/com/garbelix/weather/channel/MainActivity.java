/*
 * Drives the weather home screen: a splash period that waits for an opening interstitial, a pager
 * of saved addresses that ends in an advertisement page, a toolbar with drawer, location and
 * lock-screen controls, and the exit flow. onCreate registers five broadcast receivers and the
 * EventBus subscriber, builds the views and starts the splash timer. continueStartup runs only
 * after the splash ends or after the opening ad closes; it then starts location detection, the
 * lock service and the prompts. Location results arrive through addressReceiver or the
 * onWeatherSuccess/onWeatherError callbacks, and each one refills the shared addresses list,
 * re-appends the ad entry and refreshes or rebuilds the pager. The interstitialAd field serves the
 * opening ad, the periodic back-navigation ad and the exit ad, and the openAdPending and
 * exitDialogPending flags tell onAdClosed what to resume.
 */
package com.garbelix.weather.channel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.InterstitialAd;
import com.melnedor.lib.LibInitializer;
import com.melnedor.lib.LibManager;
import com.garbelix.weather.channel.activities.BaseActivity;
import com.garbelix.weather.channel.activities.MyLocationActivity;
import com.garbelix.weather.channel.activities.radar.RadarActivity;
import com.garbelix.weather.channel.adapter.WeatherPagerAdapter;
import com.garbelix.weather.channel.custom.CustomViewPager;
import com.garbelix.weather.channel.database.ApplicationModules;
import com.garbelix.weather.channel.database.Preference;
import com.garbelix.weather.channel.database.PreferenceHelper;
import com.garbelix.weather.channel.fragments.CachedHourlyFragment;
import com.garbelix.weather.channel.fragments.DailyForecastFragment;
import com.garbelix.weather.channel.fragments.HourlyForecastFragment;
import com.garbelix.weather.channel.fragments.NavigationDrawerFragment;
import com.garbelix.weather.channel.livebackground.LiveBackgroundPlayer;
import com.garbelix.weather.channel.models.Event;
import com.garbelix.weather.channel.models.FamousCity;
import com.garbelix.weather.channel.models.LiveBackgroundRes;
import com.garbelix.weather.channel.models.LocationNetwork;
import com.garbelix.weather.channel.models.location.Address;
import com.garbelix.weather.channel.models.location.Geometry;
import com.garbelix.weather.channel.models.location.Location;
import com.garbelix.weather.channel.network.LocationDetector;
import com.garbelix.weather.channel.network.RequestType;
import com.garbelix.weather.channel.news.WeatherNewsHelper;
import com.garbelix.weather.channel.service.LocationService;
import com.garbelix.weather.channel.service.OngoingNotificationService;
import com.garbelix.weather.channel.service.LockScreenService;
import com.garbelix.weather.channel.util.AdsUtils;
import com.garbelix.weather.channel.util.AppLinks;
import com.garbelix.weather.channel.util.AutoStartHelper;
import com.garbelix.weather.channel.util.CityRepository;
import com.garbelix.weather.channel.util.LocaleHelper;
import com.garbelix.weather.channel.util.NotificationScheduler;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.garbelix.weather.channel.weather.AdConfig;
import com.garbelix.weather.channel.weather.customview.AddressPageHandler;
import com.garbelix.weather.channel.weather.indicator.CirclePageIndicator;
import com.garbelix.weather.channel.weather.listener.LockEventListener;
import com.garbelix.weather.channel.weather.listener.SafeClickListener;
import com.garbelix.weather.channel.widget_guide.AppWidgetSettingActivity;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the drawer's item callback and as its LockEventListener, so lock changes made in the
 * drawer reach the home lock icon through onLockChanged.
 */
public class MainActivity extends BaseActivity implements android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback,
		NavigationDrawerFragment.NavigationDrawerCallbacks, LockEventListener {
	/**
	 * Static so the drawer fragment can be reached without an activity reference; initViews sets
	 * it from the fragment manager, and methods that can run earlier, such as
	 * updateAutoStartWarning, null-check it.
	 */
	public static NavigationDrawerFragment navigationDrawer;

	/**
	 * Minimum splash time in ms. startSplashTimer adds 5000 ms on top of it when
	 * AppConfig.isFullVersion is false, which gives the opening ad up to 7000 ms to load.
	 */
	private static int splashDelayMs = 2000;
	private CustomViewPager pager;
	private WeatherPagerAdapter pagerAdapter;
	private RelativeLayout videoLayout;
	private ProgressDialog progressDialog;
	/**
	 * Addresses shown by the pager, with one advertisement entry moved or added at the end by
	 * ensureAdEntry after each reload. Most reload paths clear and refill this same list so the
	 * adapter keeps its reference; reloadAddresses replaces the list and then rebuilds the pager.
	 */
	private ArrayList<Address> addresses = new ArrayList<Address>();
	private ImageView homeBackground;
	private ImageView giftIcon;
	private ImageView lockIcon;
	private LinearLayout lockLayout;
	private TextView lockText;
	private boolean lockScreenEnabled = false;
	private LinearLayout titleLayout;
	private LinearLayout locationLayout;
	private android.support.v7.app.AlertDialog exitDialog;
	private boolean firstSettings = false;
	private RelativeLayout optionLayout;
	public static MainActivity instance;
	private AddressPageHandler pageHandler;
	private CirclePageIndicator pageIndicator;
	private LockEventListener lockListener;
	private ImageView locationIcon;
	/**
	 * Read from KEY_CURRENT_LOCATION in initAddresses; it decides whether startup tries to detect
	 * the current address.
	 */
	private boolean currentLocationEnabled;
	/** Move to the current location page once the detection has finished **/
	private boolean selectNewAddress = false;
	private TextView titleText;
	private Toolbar toolbar;
	private LocationDetector locationDetector;
	private android.support.v7.app.AlertDialog networkDialog;
	private ConnectivityManager connectivityManager;
	private String title;
	private String widgetLocation;
	private boolean openedFromWidget;
	/**
	 * Per-slot retry counters. The opening, banner, page and exit loaders allow two retries with
	 * alternate unit ids before giving up and resetting to 0; the gift ad allows three reloads.
	 */
	private int giftAdRetries = 0;
	private int bannerAdRetries = 0;
	private int bannerPageAdRetries = 0;
	private int exitBannerAdRetries = 0;
	private int interstitialRetries = 0;
	/**
	 * Loaded by loadOpenAd and shared by the opening ad, the periodic ad in showInterstitialIfDue
	 * and the exit ad. It is set to null once loading finally fails, which lets the splash timer
	 * stop waiting on its next tick.
	 */
	private InterstitialAd interstitialAd;
	/** Counts the returns to the address pages, used to show the interstitial ***/
	private int interstitialShowCount = 0;
	/**
	 * Set by enterOfflineMode. When true, handleBack skips the library exit screen and uses the
	 * app's own exit dialog, and openRadar passes the value on as HIDE_RATE.
	 */
	public boolean hideRate = false;
	public boolean skipNewsOffConfirm = false;
	public android.content.ComponentName autoStartComponent;
	private View splashView;
	/** Flag to check for opening from Settings button on Widget **/
	public boolean openAppSettings = false;
	/** Flag to check for stopping activity by the called to onStop event **/
	public volatile boolean stopped = false;
	/**
	 * Flag to check if the application has been recreated for the Locale change
	 **/
	public volatile boolean localeChanged = false;
	/** Flag to check if the activity was destroyed **/
	public volatile boolean alive = true;
	/**
	 * Set when showInterstitialIfDue displays the shared interstitial; showExitAdOrDialog then
	 * skips the ad and goes straight to the exit dialog.
	 */
	public volatile boolean exitAdShown = false;
	/**
	 * True while the opening ad is on screen; onAdClosed uses it to hide the loading view and run
	 * the continueStartup that onSplashEnd deferred.
	 */
	private volatile boolean openAdPending = false;
	/**
	 * True while an exit ad is on screen; onAdClosed then shows the exit dialog. The two pending
	 * flags are independent, so one close event can serve either flow.
	 */
	private volatile boolean exitDialogPending = false;
	/**
	 * Used only by the exit-check polling; exitCheckTask sets it to null once the library requests
	 * a finish.
	 */
	private Handler handler = new Handler();
	/**
	 * Raw video resource of the current live background. It is kept so applyBackground and
	 * openNavigationMenu can restore the video after a fragment closes, and it stays 0 until
	 * setBackgroundKey applies a non-default code.
	 */
	private int videoRes = 0;
	private LiveBackgroundPlayer liveBackground;
	/**
	 * Holds a drawable resource id when live backgrounds are unsupported, but a color value when
	 * they are supported, as set by setBackgroundKey. applyBackground and openNavigationMenu both
	 * branch on isLiveBackgroundSupported the same way, so the two meanings must stay paired.
	 */
	private int backgroundRes;
	/**
	 * Created by startSplashTimer in onCreate; cancelled when onTick ends the wait early and again
	 * in onDestroy.
	 */
	private CountDownTimer splashTimer;
	/**
	 * Kept so showOverlayPermissionDialog does not stack a second dialog while one is showing.
	 */
	private com.afollestad.materialdialogs.MaterialDialog overlayDialog;
	/**
	 * Once built, this dialog makes later showProPrompt calls do nothing for the life of this
	 * activity instance.
	 */
	private com.afollestad.materialdialogs.MaterialDialog proDialog;

	/**
	 * These views are filled by ButterKnife.bind in onCreate, so they are null until
	 * setContentView and bind have run.
	 */
	@BindView(R.id.iv_dark_background)
	ImageView ivDarkBackground;
	@BindView(R.id.iv_warning_auto_start_manager)
	AppCompatImageView ivWarningAutoStartManager;
	@BindView(R.id.progress_loading)
	FrameLayout mProgressLoading;

	/**
	 * lockListener is called from onLockClicked, showLockOffDialog and the overlay branch of
	 * onActivityResult without a null check, so it has to be set before any of those run.
	 */
	public void setLockEventListener(LockEventListener eventListener) {
		this.lockListener = eventListener;
	}

	public static MainActivity getInstance() {
		if (instance == null) {
			instance = new MainActivity();
		}
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null instead of savedInstanceState makes the base class start without restoring
		// saved state, so fragments come from the layout again.
		super.onCreate(null);
		setContentView(R.layout.activity_home);
		ButterKnife.bind(this);

		// pass the app language to the library
		LibManager.language = LocaleHelper.getCurrentLocale(getResources()).getLanguage();

		// Reset to false in onDestroy.
		BaseApplication.mainActivityRunning = true;

		/* Prevent crash error when any exception */
		UtilsLib.preventCrashError(this);
		// Performs the IP-based lookup started by requestCurrentLocation; its isRequesting check
		// prevents overlapping lookups.
		locationDetector = new LocationDetector(this);
		// Stays true until continueStartup finds GPS off with permission granted. It is then
		// cleared and persisted, so that start is the only one that offers the GPS settings dialog
		// from this path.
		firstSettings = PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", this);

		/*** REGISTER BROADCAST RECEIVERS **/
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// All five receivers registered here are unregistered in onDestroy. The address and lock
		// receivers listen for custom app actions rather than system ones.
		registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
		registerReceiver(addressReceiver, new IntentFilter("com.garbelix.weather.channelBROADCAST_LOCATION_SERVICE_ACTION"));
		registerReceiver(lockReceiver, new IntentFilter("com.garbelix.weather.channel.weather.unlock"));
		registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
		// Published after the receivers are registered and before initViews, so static callers
		// reach this activity from here on.
		instance = this;

		// Used by openWifiSettingsIfOffline to read the active network.
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		/** Initiate the UI **/
		initViews();
		// initViews hides the warning icon first; this call then decides whether it should
		// reappear.
		updateAutoStartWarning();

		/* Load the opening ad before the splash timer starts */
		new Thread(this::loadOpeningAd).run();

		// The opening ad request was issued just above on this same thread, because Thread.run
		// does not start a new thread. When ads are enabled and a network exists, the timer's
		// first tick already sees a non-null interstitialAd.
		startSplashTimer();

		/** Handle the Widget intent **/
		handleWidgetIntent();

		/** Load famous cities in a background thread **/
		loadFamousCities();

		/** Show ads after splash **/
		new Handler().postDelayed(this::showAdsAfterSplash, 2000);

		/** Trigger old data cleanup **/
		scheduleOldDataCleanup();
		// Registered after the views exist, because onMessageEvent touches them; the matching
		// unregister is in onDestroy.
		org.greenrobot.eventbus.EventBus.getDefault().register(this);

		// Without a network at launch the activity goes straight to offline mode;
		// connectivityReceiver reloads addresses once a network returns.
		if (!UtilsLib.isNetworkConnect(this)) {
			enterOfflineMode();
		}

	}

	/**
	 * Load the opening ad shown when the splash screen ends.
	 */
	private void loadOpeningAd() {
		// Starts the first of up to three load attempts; loadOpenAd switches to the retry unit ids
		// on failure.
		loadOpenAd(getString(R.string.interstitial_open_app));
	}

	/**
	 * Initialise the ad library and load the banner and medium-rectangle ads.
	 */
	private void showAdsAfterSplash() {
		// Runs 2000 ms after onCreate through a Handler post, so the library is initialised before
		// the banners load.
		initLibrary();
		loadAds();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(Event event) {
		// EventBus delivers on the main thread, so each branch may touch views directly; other
		// events are ignored.
		if (event == Event.DARK_BACKGROUND_ENABLE) {
			updateDarkBackground();
		} else if (event == Event.RECREATE_APP) {
			/** Notify the change of the locale **/
			recreate();
		} else if (event == Event.OPEN_NAV_MENU) {
			openNavigationMenu();
		} else if (event == Event.CHECK_AUTO_START_MANAGER) {
			updateAutoStartWarning();
		}
	}

	public void updateAutoStartWarning() {

		// None of the four background features (ongoing notification, daily notification, weather
		// alert, lock screen) is on, so no auto-start prompt is needed: hide the icon and let the
		// drawer refresh its own entry.
		if (!WeatherFormatter.isOngoingNotificationEnabled(getActivityContext())
				&& !WeatherFormatter.isDailyNotificationEnabled(getActivityContext())
				&& !WeatherFormatter.isWeatherAlertEnabled(getActivityContext())
				&& !WeatherFormatter.isLockScreenEnabled(getActivityContext())) {
			DebugLog.loge("RETURN when do not any background running function have enabled");
			if (ivWarningAutoStartManager != null) {
				ivWarningAutoStartManager.setVisibility(View.GONE);
			}
			if (navigationDrawer != null) {
				navigationDrawer.updateAutoStartManagerVisibility();
			}
			return;
		}

		// An icon that is already visible stays as it is, so repeated CHECK_AUTO_START_MANAGER
		// events do not query the helper again.
		if (ivWarningAutoStartManager != null
				&& ivWarningAutoStartManager.getVisibility() == View.VISIBLE) {
			return;
		}

		// The helper decides whether a prompt is needed and whether the toolbar icon may carry it;
		// otherwise the drawer shows the entry.
		final boolean shouldShowEnableAutoStart = AutoStartHelper.shouldShowEnableAutoStart(getActivityContext());
		if (shouldShowEnableAutoStart) {
			DebugLog.loge("shouldShowEnableAutoStart");
			final boolean canShowWarningIcon = AutoStartHelper.canShowWarningIcon(getActivityContext());
			if (canShowWarningIcon) {
				ivWarningAutoStartManager.setVisibility(View.VISIBLE);
			} else if (navigationDrawer != null) {
				navigationDrawer.showAutoStartManager();
			}
		} else {
			ivWarningAutoStartManager.setVisibility(View.GONE);
			if (navigationDrawer != null) {
				navigationDrawer.updateAutoStartManagerVisibility();
			}
		}
	}

	/**
	 * Continue the normal startup flow after the splash screen (and optional opening ad) has ended.
	 */
	private void continueStartup() {
		// Location detection starts only when a network exists; without one, only the lock
		// service, the settings intent check and the prompts below run.
		if (WeatherFormatter.isNetworkAvailable(this)) {
			if (RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
				// With permission granted but GPS off, the GPS dialog is offered only while
				// firstSettings is true, and the flag is persisted as false first; otherwise
				// LocationService starts directly.
				if (!isGpsEnabled() && firstSettings) {
					firstSettings = false;
					PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getActivityContext());
					showGpsSettingsDialog();
				} else {
					startLocationService();
				}
			} else {
				// The answer comes back in onRequestPermissionsResult under REQUEST_CODE_LOCATION.
				RuntimePermissions.requestLocationPermission(getActivityContext());
			}
		}
		// These run whether or not detection started. checkAppSettingsIntent must come before
		// scheduleProPrompt, which reads the openAppSettings flag it sets.
		updateLockService();
		checkAppSettingsIntent();
		scheduleProPrompt();
		// Passing true applies the refusal count: after two refusals the news feature is switched
		// off instead of asking again.
		showOverlayPermissionDialog(true);
	}

	/**
	 * Called after the splash screen ends: if the opening ad loaded in time, show it; otherwise
	 * continue immediately with the normal app startup.
	 */
	private void onSplashEnd() {
		// stopped prevents the ad from showing after onStop; in that case a loaded ad is skipped
		// and startup continues in the else branch.
		if (!stopped && interstitialAd != null && interstitialAd.isLoaded()) {
			/*
			 * Show the opening ad now. Normal startup is deferred to the onAdClosed callback
			 * (openAdPending = true) so it doesn't overlap with the ad overlay.
			 */
			openAdPending = true;
			interstitialAd.show();
		} else {
			/* No ad ready: proceed with startup immediately */
			continueStartup();
			/* Hide the loading view shown during the splash */
			mProgressLoading.setVisibility(View.GONE);
		}
		// The splash art is hidden in both branches. The loading view stays up while the ad shows,
		// which also makes handleBack ignore back presses.
		splashView.setVisibility(View.GONE);
	}

	/** Show the splash and wait for the opening ad, at most for the timer's duration **/
	private void startSplashTimer() {
		// Both views are shown at once; onTick may hide the splash art early while the loading
		// view remains.
		splashView.setVisibility(View.VISIBLE);
		mProgressLoading.setVisibility(View.VISIBLE);

		// Example: a free build waits at most 2000 + 5000 = 7000 ms, and a full build waits 2000
		// ms.
		final long durationMs = splashDelayMs + (AppConfig.isFullVersion ? 0 : 5000);

		// Ticks every 100 ms, and CountDownTimer delivers the first tick right at start, so with
		// no ad object the splash ends at once.
		splashTimer = new CountDownTimer(durationMs, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Keep waiting while an ad object exists but is not loaded, or is loaded while the
				// app is not visible. After splashDelayMs only the splash art is hidden. Example:
				// in a 7000 ms timer with 4000 ms left, elapsed is 3000, which is at least 2000,
				// so the splash view goes.
				if (interstitialAd != null
						&& (!interstitialAd.isLoaded() || !BaseApplication.isActivityVisible())) {
					long elapsed = durationMs - millisUntilFinished;
					if (elapsed >= splashDelayMs) {
						splashView.setVisibility(View.GONE);
					}
					return;
				}
				/** stop timer when there is no ad or the ad has loaded **/
				splashTimer.cancel();
				// Reached when interstitialAd is null (ads off, no network, or all retries failed)
				// or when it is loaded while visible. The cancel just above stops later ticks and
				// onFinish from calling onSplashEnd a second time.
				onSplashEnd();
			}

			@Override
			public void onFinish() {
				// Timeout: the ad may still be unloaded, and onSplashEnd then continues startup
				// without it.
				onSplashEnd();
			}
		};

		splashTimer.start();
	}

	/**
	 * Handle the Widget intent
	 */
	public void handleWidgetIntent() {
		// The extra is removed after launching, so a later call with the same intent does not open
		// the widget settings again.
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("OPEN_WIDGET_SETTINGS")) {
			Intent intent = new Intent(getActivityContext(), AppWidgetSettingActivity.class);
			startActivity(intent);
			getIntent().removeExtra("OPEN_WIDGET_SETTINGS");
		}
	}

	/**
	 * Records whether the launch intent asked for app settings; 200 ms later
	 * openSettingsIfRequested opens the navigation drawer if so. The flag also makes
	 * scheduleProPrompt skip the pro prompt.
	 */
	public void checkAppSettingsIntent() {
		/* Check if opening app from settings button */
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("OPEN_APP_SETTINGS")) {
			openAppSettings = true;
		}

		/* Open app settings if requested */
		new Handler().postDelayed(this::openSettingsIfRequested, 200);
	}

	private void openSettingsIfRequested() {
		if (openAppSettings) {
			openNavigationMenu();
		}
	}

	/**
	 * The exit ad appears at most once here: if showInterstitialIfDue already showed the shared
	 * ad, exitAdShown sends the user straight to the dialog.
	 */
	public void showExitAdOrDialog() {
		if (interstitialAd != null && interstitialAd.isLoaded() && !exitAdShown) {
			/*
			 * Show interstitial and defer the exit dialog until the ad closes.
			 */
			exitDialogPending = true;
			interstitialAd.show();
		} else {
			/* Ad not available: show the standard exit dialog immediately */
			showExitDialog();
		}
	}

	// === OVERLAY PERMISSION DIALOG (shown when news is enabled) ===

	private static final String KEY_COUNT_CANCEL_OVERLAY_PERMISSION = "com.garbelix.weather.channelCOUNT_CANCEL_OVERLAY_PERMISSION";
	/**
	 * Refusal threshold: with the stored count at 2 or more, showOverlayPermissionDialog(true)
	 * disables the news feature instead of asking.
	 */
	private static final int COUNT_CANCEL_OVERLAY_LIMIT = 2;

	/**
	 * Counts Later answers across launches in shared preferences; this class never resets it.
	 */
	private void incrementOverlayCancelCount() {
		final int current = SharedPreference.getInt(this, KEY_COUNT_CANCEL_OVERLAY_PERMISSION, 0);
		SharedPreference.setInt(this, KEY_COUNT_CANCEL_OVERLAY_PERMISSION, current + 1);
	}

	private boolean isOverlayCancelLimitReached() {
		final int count = SharedPreference.getInt(this, KEY_COUNT_CANCEL_OVERLAY_PERMISSION, 0);
		return count >= COUNT_CANCEL_OVERLAY_LIMIT;
	}

	/**
	 * Asks only when weather news is on and overlay drawing is not yet allowed. Example: after two
	 * Later taps the count is 2, so a call with checkLaterCount true turns news off and returns,
	 * while a call with false still shows the dialog.
	 */
	public void showOverlayPermissionDialog(boolean checkLaterCount) {
		if (!WeatherNewsHelper.isWeatherNewsEnabled(getActivityContext()) || WeatherFormatter.canDrawOverlays(this)) {
			return;
		}
		if (overlayDialog != null && overlayDialog.isShowing()) {
			return;
		}
		if (isOverlayCancelLimitReached() && checkLaterCount) {
			/** disable the news when the permission has been refused too often **/
			WeatherNewsHelper.setWeatherNewsEnabled(getActivityContext(), false);
			return;
		}

		overlayDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivityContext())
				.title(R.string.lbl_today_weather_news)
				.content(R.string.lbl_description_today_weather_news_permission)
				.negativeText(R.string.button_cancel)
				.onNegative(this::onOverlayLater)
				.positiveText(R.string.lbl_grant)
				.onPositive(this::onOverlayGrant).build();
		overlayDialog.show();
	}

	/**
	 * The cancel button only counts the refusal.
	 */
	private void onOverlayLater(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
		incrementOverlayCancelCount();
	}

	/**
	 * Opens the system overlay permission request. The outcome is not read here, but the next
	 * showOverlayPermissionDialog call returns early once canDrawOverlays is true.
	 */
	private void onOverlayGrant(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
		RuntimePermissions.requestOverlayPermission(this);
	}

	// === OPEN AD ===

	private void loadOpenAd(final String adsId) {
		// With ads disabled or no network, interstitialAd stays null, and the splash timer ends on
		// its first tick.
		if (AppConfig.adsEnabled && UtilsLib.isNetworkConnect(getActivityContext())) {
			interstitialAd = AdsUtils.loadInterstitial(getActivityContext(), adsId, new com.google.android.gms.ads.AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					// With retries disabled, the first failure drops the ad at once.
					if (!WeatherFormatter.isAdRetryEnabled()) {
						interstitialAd = null;
						return;
					}

					DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadInterstitialOPA: "
							+ interstitialRetries + "\n---");
					// Trace: the primary unit fails, so the count becomes 1 and retry_1 loads;
					// that fails, so the count becomes 2 and retry_2 loads; that fails, so the ad
					// is nulled and the count reset to 0. Each retry replaces interstitialAd with
					// a new object.
					if (interstitialRetries < 2) {
						interstitialRetries++;
						if (interstitialRetries == 1)
							loadOpenAd(getString(R.string.interstitial_open_app_retry_1));
						else if (interstitialRetries == 2)
							loadOpenAd(getString(R.string.interstitial_open_app_retry_2));
					} else {
						interstitialAd = null;
						interstitialRetries = 0;
					}
				}

				@Override
				public void onAdClosed() {
					super.onAdClosed();
					// One ad object serves both flows, so a close runs whichever pending action is
					// set.
					if (exitDialogPending) {
						exitDialogPending = false;
						showExitDialog();
					}
					/* After the opening ad closes, release the normal startup flow */
					if (openAdPending) {
						openAdPending = false;
						// Hiding the loading view here also lets handleBack react to back presses
						// again.
						mProgressLoading.setVisibility(View.GONE);
						continueStartup();
					}
				}
			});
		}
	}

	/** Trigger old data cleanup (delayed to avoid blocking startup) **/
	private void scheduleOldDataCleanup() {
		new Handler().postDelayed(this::clearOldHourlyData, 3000);
	}

	private void clearOldHourlyData() {
		// Runs on the main thread, because the Handler that posts it was created there in
		// onCreate.
		ApplicationModules.getInstance().clearOldDataOfHourlyWeather(getActivityContext());
	}

	// === PRO APP VERSION PROMPT ===
	private void scheduleProPrompt() {
		// Skipped for the full version and when the launch opened app settings.
		if (AppConfig.isFullVersion || openAppSettings) {
			return;
		}
		new Handler().postDelayed(this::checkProPrompt, 500);
	}

	/**
	 * Counts launches that reach continueStartup. Trace: launches 1 and 2 store 1 and 2; launch 3
	 * shows the prompt and stores 5 instead of 3; launches 4 to 8 store 6 to 10, and 10 shows it
	 * again. After that it shows every fifth launch (15, 20, ...).
	 */
	private void checkProPrompt() {
		if (!SharedPreference.getBoolean(getActivityContext(),
				"GET_PRO_APP_VERSION_DISABLE", false)) {
			int currentCount = SharedPreference.getInt(getActivityContext(),
					"GET_PRO_APP_VERSION", 0);
			currentCount++;
			SharedPreference.setInt(getActivityContext(), "GET_PRO_APP_VERSION", currentCount);

			if (currentCount > 0 && (currentCount == 3 || currentCount % 5 == 0)) {
				if (currentCount == 3) {
					SharedPreference.setInt(getActivityContext(), "GET_PRO_APP_VERSION", 5);
				}
				showProPrompt();
			}
		}
	}

	public void showProPrompt() {
		// A non-null proDialog makes every later call do nothing in this activity instance, even
		// after the dialog was closed.
		if (proDialog != null) {
			return;
		}

		// The OK and neutral buttons both persist the disable flag, so checkProPrompt stops
		// counting. The negative Later button has no handler, so the counter keeps running.
		proDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
				.content(R.string.lbl_get_pro_version_title)
				.negativeText(getString(R.string.lbl_later))
				.positiveText(getString(R.string.lbl_ok))
				.onPositive(this::onProPromptOk)
				.neutralText(getString(R.string.lbl_no_thanks))
				.onNeutral(this::onProPromptLater).build();
		// show can throw when the window is no longer valid; the exception is printed and ignored.
		try {
			proDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onProPromptOk(com.afollestad.materialdialogs.MaterialDialog dialog,
							   com.afollestad.materialdialogs.DialogAction which) {
		SharedPreference.setBoolean(getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", true);
		AppLinks.openProVersion(getActivityContext());
	}

	private void onProPromptLater(com.afollestad.materialdialogs.MaterialDialog dialog,
								  com.afollestad.materialdialogs.DialogAction which) {
		SharedPreference.setBoolean(getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", true);
	}

	public boolean startLocationService() {
		// Warns only when GPS is on but the mode is not high accuracy, then starts LocationService
		// either way; the method returns true in every case.
		if (!isHighAccuracyLocationMode() && isGpsEnabled()) {
			showLowAccuracyDialog();
		}
		startService(new Intent(this, LocationService.class));

		return true;
	}

	/** GPS mode configuration check **/
	public boolean isHighAccuracyLocationMode() {
		// From API 19 the LOCATION_MODE setting is read. A missing setting leaves gpsMode at -1
		// and yields false, and only LOCATION_MODE_HIGH_ACCURACY returns true; battery-saving and
		// sensors-only modes do not.
		if (Build.VERSION.SDK_INT >= 19) {
			int gpsMode = -1;
			try {
				gpsMode = Settings.Secure.getInt(getActivityContext().getContentResolver(),
						Settings.Secure.LOCATION_MODE);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
			return gpsMode != android.provider.Settings.Secure.LOCATION_MODE_OFF
					&& gpsMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;

		} else {
			// Older versions expose only the allowed-providers list, so any non-empty list counts
			// as high accuracy.
			String locationProvider = Settings.Secure.getString(getActivityContext().getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			return !TextUtils.isEmpty(locationProvider);
		}
	}

	private void showLowAccuracyDialog() {
		// Not cancelable: the user must pick either settings (result 116) or cancel.
		new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivityContext())
				.content(R.string.lbl_alert_gps_low_accuracy_mode).cancelable(false)
				.negativeText(R.string.button_cancel)
				.onNegative(this::onLowAccuracyCancel)
				.positiveText(R.string.settings)
				.onPositive(this::onLowAccuracySettings).build().show();
	}

	private void onLowAccuracyCancel(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {

		// Cancelling also drops the pending move to the current-location page and closes the
		// detection progress dialog that onLocationClicked opened.
		selectNewAddress = false;
		dismissProgress();
	}

	private void onLowAccuracySettings(com.afollestad.materialdialogs.MaterialDialog dialog,
									   com.afollestad.materialdialogs.DialogAction which) {
		Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// Request code 116 makes onActivityResult check GPS again and restart detection.
		startActivityForResult(myIntent, 116);
	}

	private void refreshViews() {
		// Refreshes the current page, then the banner areas of whichever detail fragments are
		// still referenced; handleBack nulls those fields when it pops the back stack.
		if (pagerAdapter != null && pager != null) {
			this.pagerAdapter.refreshFragment(pager.getCurrentItem());
		}

		if (dailyFragment != null) {
			dailyFragment.updateBanner();
		}

		if (cachedHourlyFragment != null) {
			cachedHourlyFragment.updateBanner();
		}

		if (hourlyFragment != null) {
			hourlyFragment.updateBanners();
		}
	}

	/**
	 * Reset to null by handleBack; refreshViews updates only the fields that are not null.
	 */
	public DailyForecastFragment dailyFragment;
	public HourlyForecastFragment hourlyFragment;
	public CachedHourlyFragment cachedHourlyFragment;

	@Override
	protected void onResume() {
		super.onResume();

		// liveBackground exists only when live backgrounds are supported (see initViews), so the
		// same check guards it here and in onPause.
		if (WeatherFormatter.isLiveBackgroundSupported()) {
			liveBackground.resume();
		}

		// Set in onStop and cleared here; onSplashEnd reads it.
		stopped = false;

		// Pairs with activityPaused in onPause; the splash timer's isActivityVisible check depends
		// on these two calls.
		BaseApplication.activityResumed();

		/** Apply the status of the lock screen **/
		updateLockIcon();
		refreshViews();
		// Tells the current page which address it shows; the adapter exists only after setupPager
		// has attached it to the pager.
		if (pagerAdapter != null) {
			pagerAdapter.updateFragmentAddress(pager.getCurrentItem());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		BaseApplication.activityPaused();
		if (WeatherFormatter.isLiveBackgroundSupported()) {
			liveBackground.pause();
		}
	}

	@Override
	protected void onStop() {
		stopped = true;
		WeatherFormatter.showSoftKeyboard(this, false);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		alive = false;
		// The timer is cancelled first so a late tick cannot call onSplashEnd on a destroyed
		// activity; each receiver registered in onCreate is then removed.
		splashTimer.cancel();
		unregisterReceiver(addressReceiver);
		unregisterReceiver(localeReceiver);
		unregisterReceiver(connectivityReceiver);
		unregisterReceiver(lockReceiver);
		unregisterReceiver(timeTickReceiver);
		org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
		BaseApplication.mainActivityRunning = false;
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// After localeReceiver has seen a locale change, a fresh activity starts in a cleared task
		// and this one finishes, so views and strings are rebuilt for the new language.
		if (localeChanged) {
			final Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
	}

	private void loadAds() {
		if (AppConfig.adsEnabled) {
			// The three banners load one after another on the calling thread, since run() does not
			// start a new thread.
			new Thread(this::loadBannerAd).run();
			new Thread(this::loadBannerPageAd).run();
			new Thread(this::loadExitBannerAd).run();
		}
	}

	private void loadBannerAd() {
		loadBannerAd(getActivityContext().getResources().getString(R.string.banner_ads));
	}

	private void loadBannerPageAd() {
		loadBannerPageAd(getString(R.string.banner_medium_ads_page));
	}

	private void loadExitBannerAd() {
		loadExitBannerAd(getString(R.string.banner_medium_exit_dialog));
	}

	private void loadBannerAd(final String adsId) {
		// The banner view is kept in the shared AdConfig.bannerAd; each retry replaces it with a
		// new view.
		AdConfig.bannerAd = AdsUtils.loadBanner(getActivityContext(), adsId, new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				// GONE on failure, so the empty slot takes no layout space.
				if (AdConfig.bannerAd != null) {
					AdConfig.bannerAd.setVisibility(View.GONE);
				}
				if (!WeatherFormatter.isAdRetryEnabled()) {
					return;
				}

				DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadBannerAds: " + bannerAdRetries
						+ "\n---");
				if (bannerAdRetries < 2) {
					// The failed view is detached from its parent before a new view replaces it in
					// AdConfig.
					if (AdConfig.bannerAd != null) {
						if (AdConfig.bannerAd.getParent() != null) {
							((ViewGroup) AdConfig.bannerAd.getParent()).removeView(AdConfig.bannerAd);
						}
					}
					// Same trace as loadOpenAd: primary unit, then retry_1, then retry_2, after
					// which the counter resets without another load.
					bannerAdRetries++;
					if (bannerAdRetries == 1)
						loadBannerAd(getString(R.string.banner_ads_retry_1));
					else if (bannerAdRetries == 2)
						loadBannerAd(getString(R.string.banner_ads_retry_2));
				} else {
					bannerAdRetries = 0;
				}
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// A success resets the counter, so a later failure gets two fresh retries.
				bannerAdRetries = 0;
				AdConfig.bannerAd.setVisibility(View.VISIBLE);
				/** Refresh view to apply ads padding **/
				refreshViews();
			}
		});
	}

	private void loadBannerPageAd(final String adsId) {
		// Medium rectangle for the address pages, with the same two-retry scheme and a counter
		// reset on success.
		AdConfig.bannerPageAd = AdsUtils.loadMediumBanner(getActivityContext(), adsId,
				new com.google.android.gms.ads.AdListener() {
					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
						AdConfig.bannerPageAd.setVisibility(View.GONE);
						if (!WeatherFormatter.isAdRetryEnabled()) {
							return;
						}

						DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadBannerAdsPage: "
								+ bannerPageAdRetries + "\n---");
						if (bannerPageAdRetries < 2) {
							if (AdConfig.bannerPageAd != null) {
								if (AdConfig.bannerPageAd.getParent() != null) {
									((ViewGroup) AdConfig.bannerPageAd.getParent()).removeView(AdConfig.bannerPageAd);
								}
							}
							bannerPageAdRetries++;
							if (bannerPageAdRetries == 1)
								loadBannerPageAd(getString(R.string.banner_medium_ads_page_retry_1));
							else if (bannerPageAdRetries == 2)
								loadBannerPageAd(getString(R.string.banner_medium_ads_page_retry_2));
						} else {
							bannerPageAdRetries = 0;
						}
					}

					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						bannerPageAdRetries = 0;
						AdConfig.bannerPageAd.setVisibility(View.VISIBLE);
					}
				});
	}

	private void loadExitBannerAd(final String adsId) {
		if (AppConfig.adsEnabled) {
			// This medium banner is what showExitDialog puts into the exit dialog's ad container.
			AdConfig.exitBannerAd = AdsUtils.loadMediumBanner(this, adsId, new com.google.android.gms.ads.AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					if (AdConfig.exitBannerAd != null) {
						AdConfig.exitBannerAd.setVisibility(View.VISIBLE);
					}
					exitBannerAdRetries = 0;
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					if (AdConfig.exitBannerAd != null) {
						AdConfig.exitBannerAd.setVisibility(View.GONE);
					}
					if (!WeatherFormatter.isAdRetryEnabled()) {
						return;
					}

					DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadBannerDialogQuitApp: "
							+ exitBannerAdRetries + "\n---");
					if (exitBannerAdRetries < 2) {
						if (AdConfig.exitBannerAd != null) {
							if (AdConfig.exitBannerAd.getParent() != null) {
								((ViewGroup) AdConfig.exitBannerAd.getParent())
										.removeView(AdConfig.exitBannerAd);
							}
						}
						exitBannerAdRetries++;
						if (exitBannerAdRetries == 1)
							loadExitBannerAd(getString(R.string.banner_medium_exit_dialog_retry_1));
						else if (exitBannerAdRetries == 2)
							loadExitBannerAd(getString(R.string.banner_medium_exit_dialog_retry_2));
					} else {
						exitBannerAdRetries = 0;
					}
				}
			});
		}
	}

	private void loadGiftAd() {
		// The gift icon is visible only while a gift ad is loaded; it is hidden here until
		// onAdLoaded.
		giftIcon.setVisibility(View.GONE);

		if (AppConfig.adsEnabled && UtilsLib.isNetworkConnect(this)) {
			AdConfig.giftInterstitial = AdsUtils.createInterstitial(getActivityContext());
			AdConfig.giftInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {

				@Override
				public void onAdLoaded() {
					giftIcon.setVisibility(View.VISIBLE);
					super.onAdLoaded();
				}

				@Override
				public void onAdClosed() {
					giftIcon.setVisibility(View.GONE);
					giftAdRetries = 0;

					// After a close, a fresh request is made at once, so the icon reappears when
					// the next ad loads.
					AdConfig.giftInterstitial.loadAd(AdsUtils.buildAdRequest(getActivityContext()));
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					giftIcon.setVisibility(View.GONE);
					// retry to maximum 3 times
					if (giftAdRetries < 3) {
						AdConfig.giftInterstitial.loadAd(AdsUtils.buildAdRequest(getActivityContext()));
						giftAdRetries++;
					} else {
						giftAdRetries = 0;
					}
				}
			});
		}
	}

	public boolean isGpsEnabled() {
		// Checks only the GPS provider; network-based location does not count as enabled.
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	private void showGpsSettingsDialog() {

		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
		builder.setTitle(R.string.title_gps_settings);
		builder.setMessage(R.string.msg_gps_settings);
		builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				// Request code 116 sends the return from location settings to onActivityResult,
				// which restarts detection.
				startActivityForResult(myIntent, 116);
			}
		});

		builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// When the user wanted the current-location page, cancelling falls back to the IP
				// lookup; otherwise LocationService starts anyway.
				if (selectNewAddress) {
					/** Request location from the Web **/
					requestCurrentLocation(true);
				} else {
					startService(new Intent(MainActivity.this, LocationService.class));
				}
				dialog.dismiss();
			}
		});

		// Not cancelable, so back presses or outside taps cannot bypass both buttons.
		builder.setCancelable(false);

		builder.show();
	}

	/**
	 * Handles the results of the location and phone state permission requests.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		boolean granted;
		switch (requestCode) {
			case RuntimePermissions.REQUEST_CODE_LOCATION:
				// An empty result array, as returned when the request is interrupted, counts as
				// denied.
				granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
				if (granted) {
					if (!isGpsEnabled()) {
						showGpsSettingsDialog();
						// The preference is persisted as false, so continueStartup does not show
						// the GPS dialog again on later launches; the firstSettings field itself
						// is left unchanged.
						PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getActivityContext());
					} else {
						startLocationService();
					}
				} else {
					// Denied: the page move is dropped and the location comes from the IP lookup
					// instead.
					selectNewAddress = false;
					requestCurrentLocation(true);
				}

				break;
			// Request code 1010 is the phone-state request; a denial only raises a toast, and only
			// when the system would still show a rationale.
			case 1010:
				// only show toast and don't do anything else.
				granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
				if (!granted && android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
					UtilsLib.showToast(this, getString(R.string.lbl_alert_phone_state_permission_denied));
				}
				break;
		}
	}

	public boolean openWifiSettingsIfOffline() {
		// Returns false when a connected network exists. Otherwise it opens Wi-Fi settings with
		// code 115, whose result checks the network again in onActivityResult.
		NetworkInfo network = connectivityManager.getActiveNetworkInfo();
		if (network != null && network.isConnected()) {
			return false;
		} else {
			/** Show wifi settings **/
			Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			startActivityForResult(intent, 115);
			return true;
		}
	}

	/**
	 * Update lock screen service based on SharedPreference value.
	 */
	private void updateLockService() {
		// Keeps LockScreenService in line with KEY_LOCK_SCREEN on each startup.
		if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this)) {
			startLockService();
		} else {
			stopLockService();
		}
	}

	private void startLockService() {
		Intent intent = new Intent(this, LockScreenService.class);
		this.startService(intent);
	}

	private void stopLockService() {
		Intent intent = new Intent(this, LockScreenService.class);
		this.stopService(intent);
	}

	/**
	 * Initialise the library.
	 */
	private void initLibrary() {
		try {
			// Failures are printed and ignored; loadAds still runs afterwards.
			LibInitializer.init(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showProgress(String message) {
		try {
			// Any earlier dialog is dismissed first, so progressDialog tracks at most one dialog.
			dismissProgress();
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(message);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initAddresses() {
		// The list is refilled in place and the ad entry appended before the pager exists;
		// setupPager later wraps this same list.
		addresses.clear();
		addresses.addAll(ApplicationModules.getAddressList(getActivityContext()));
		ensureAdEntry(addresses);
		currentLocationEnabled = PreferenceHelper
				.getBooleanSPR("KEY_CURRENT_LOCATION", this);

		if (WeatherFormatter.isNetworkAvailable(this) && currentLocationEnabled) {
			Address currentAddress = ApplicationModules.getCurrentAddress(getActivityContext());

			// A missing current address, or one without coordinates, starts the IP lookup with a
			// progress dialog.
			if (currentAddress == null || currentAddress.getGeometry() == null) {
				requestCurrentLocation(true);
			}

		} else if (!WeatherFormatter.isNetworkAvailable(this)) {
			// No network at all: the user is offered Wi-Fi settings instead.
			showNoNetworkDialog();
		}
	}

	/**
	 * Request location from the Web
	 */
	private void requestCurrentLocation(boolean showProgress) {
		// Returns early while a lookup is running, so repeated triggers from receivers and dialogs
		// collapse into one. Results are handled in onWeatherSuccess and onWeatherError under
		// RequestType.CURRENT_LOCATION_IP.
		if (this.locationDetector.isRequesting()) {
			return;
		}
		// Does nothing when offline or when current location is off; the progress dialog appears
		// only if a lookup really starts.
		if (WeatherFormatter.isNetworkAvailable(this) && PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
			DebugLog.loge("requestLocationIP");
			if (showProgress) {
				showProgress(getString(R.string.alert_detecting_data));
			}
			this.locationDetector.requestLocation(getActivityContext());
		}
	}

	private void showNoNetworkDialog() {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
		builder.setTitle(R.string.network_not_found);
		builder.setMessage(R.string.msg_network_setttings);
		builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openWifiSettingsIfOffline();
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setCancelable(false);
		// Kept in networkDialog so connectivityReceiver and the Wi-Fi result can dismiss it once a
		// network appears.
		networkDialog = builder.create();
		networkDialog.show();
	}

	private void setupPager() {
		try {
			// Each call builds a new adapter over the current addresses list and replaces any
			// previous one.
			pagerAdapter = new WeatherPagerAdapter(getSupportFragmentManager(), addresses);

			pager.setAdapter(pagerAdapter);

			pageIndicator.setViewPager(pager);

			// Example: on a density-2 screen the indicator dot radius is 5 × 2 = 10 px.
			pageIndicator.setRadius(5 * getResources().getDisplayMetrics().density);

			/** Set the default pager selection **/
			pageHandler = new AddressPageHandler(pager, pagerAdapter, addresses);

			pageHandler.addPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {

				}

				@Override
				public void onPageScrolled(int pageNumber, float offset, int offsetPixels) {

				}

				@Override
				public void onPageSelected(int pageNumber) {
					if (pagerAdapter != null) {
						// Resumes the page that has just become selected.
						pagerAdapter.resumeFragment(pageNumber);
					}
				}
			});

			pageIndicator.setOnPageChangeListener(pageHandler);

			// Pager positions sit one above list indices (selectAddress moves to i + 1 for entry
			// i), so position 1 shows the first saved address.
			if (addresses.size() >= 2) {
				pager.setCurrentItem(1);
			}

			// ensureAdEntry leaves at least one entry in the list, so index 0 exists here.
			setTitle(addresses.get(0).getFormatted_address());
			if (addresses.size() == 1) {
				// With a single page no selection event fires, so its fragment is bound directly.
				pagerAdapter.bindFragment(0);
			}

			pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {

				}

				@Override
				public void onPageScrolled(int pageNumber, float offset, int offsetPixels) {

				}

				@Override
				public void onPageSelected(int pageNumber) {
					// Each page change resets the home background to the default partly-cloudy
					// color and hides the video layout.
					int color = android.support.v4.content.ContextCompat.getColor(MainActivity.this, R.color.color_bg_partly_cloudy_day);
					homeBackground.setBackgroundColor(color);
					videoLayout.clearAnimation();
					videoLayout.setVisibility(View.GONE);
				}
			});
		} catch (Exception e) {

		}
	}

	private void selectAddress(String formattedAddress) {
		if (pager == null) {
			return;
		}
		// Matches formatted addresses case-insensitively; the first match wins, and no match
		// leaves the page unchanged. Example: a match at index 2 moves the pager to position 3.
		for (int i = 0; i < addresses.size(); i++) {
			if (addresses.get(i).getFormatted_address().equalsIgnoreCase(formattedAddress)) {
				pager.setCurrentItem(i + 1);
				break;
			}
		}
	}

	public void reloadAddresses() {
		// Unlike reloadAddressList, this swaps in a new list object, so setupPager has to run for
		// the adapter to see it.
		ArrayList<Address> addressList = new ArrayList<Address>(
				ApplicationModules.getAddressList(getActivityContext()));

		ensureAdEntry(addressList);

		addresses = addressList;

		/** Setup the pager **/
		setupPager();

		/** Select the preferred widget address **/
		if (openedFromWidget) {
			// Reapplies the widget's address after the rebuild reset the page.
			selectAddress(widgetLocation);
		}
	}

	private void initViews() {
		// A local copy that shadows the field; initAddresses sets the field just after.
		boolean currentLocationEnabled = PreferenceHelper
				.getBooleanSPR("KEY_CURRENT_LOCATION", this);

		/** Initialise the address list **/
		initAddresses();

		// Widget launches carry the address to show. selectWidgetAddress applies it 1000 ms later,
		// after the pager below has its adapter.
		widgetLocation = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
		openedFromWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);

		this.pager = (CustomViewPager) findViewById(R.id.pager);
		this.pageIndicator = (CirclePageIndicator) findViewById(R.id.indicatorHome);

		/** Select the preferred widget address in the future **/
		new Handler().postDelayed(this::selectWidgetAddress, 1000);

		splashView = findViewById(R.id.rl_splash);
		locationLayout = (LinearLayout) findViewById(R.id.llLocation);
		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		View navigationDrawerView = findViewById(R.id.navigation_drawer);
		optionLayout = (RelativeLayout) findViewById(R.id.rl_option_home);
		titleLayout = (LinearLayout) findViewById(R.id.llTitleToolbar);
		/** Layout for background */
		homeBackground = (ImageView) findViewById(R.id.ivHome);
		locationIcon = (ImageView) findViewById(R.id.ivLocation);
		giftIcon = (ImageView) findViewById(R.id.iv_gift_home);
		lockIcon = (ImageView) findViewById(R.id.iv_lock_home);
		lockLayout = (LinearLayout) findViewById(R.id.ll_lock_home);
		lockText = (TextView) findViewById(R.id.tv_lock_home);

		/** Set up the toolbar and drawer **/
		this.toolbar = (Toolbar) findViewById(R.id.toolbar);
		assert toolbar != null;
		this.toolbar.setNavigationIcon(R.drawable.ic_menu);

		this.titleText = (TextView) toolbar.findViewById(R.id.tvTitle);
		// The title shows the advertisement label until setupPager sets it to the first address.
		titleText.setText(getString(R.string.txt_advertisement));
		titleText.setSelected(true);

		setupPager();

		// hide gift icon for now
		giftIcon.setVisibility(View.GONE);

		/** Init background video feature **/
		videoLayout = (RelativeLayout) findViewById(R.id.rll_video);
		// Live backgrounds create the player and show the video layout; otherwise a static image
		// is loaded and liveBackground stays null, which is why every use of it sits behind this
		// same check.
		if (WeatherFormatter.isLiveBackgroundSupported()) {
			VideoView videoView = (VideoView) findViewById(R.id.videoViewHome);
			this.liveBackground = new LiveBackgroundPlayer(videoView, getPackageName());
			this.liveBackground.start();

			final int backgroundColor = android.support.v4.content.ContextCompat.getColor(this,
					R.color.color_bg_partly_cloudy_day);
			homeBackground.setBackgroundColor(backgroundColor);
			videoLayout.setBackgroundColor(backgroundColor);

			videoLayout.setVisibility(View.VISIBLE);
		} else {
			/** Apply the default background **/
			WeatherFormatter.loadBackground(this, R.drawable.bg1, homeBackground);
		}

		// Hidden here; updateAutoStartWarning, called from onCreate right after initViews, decides
		// whether it returns.
		ivWarningAutoStartManager.setVisibility(View.GONE);

		// The drawer comes from the layout and must exist before setUp below and before the
		// listener is attached.
		navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);

		/** Listen for lock screen changes made in the drawer **/
		navigationDrawer.setLockEventListener(this);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		assert navigationDrawerView != null;
		// The drawer is 80% of the screen width; for example, a 1080 px wide screen gives 864 px.
		navigationDrawerView.getLayoutParams().width = screenWidth * 8 / 10;

		/** Configure the visibility of the location menu */
		if (currentLocationEnabled) {
			locationIcon.setVisibility(View.VISIBLE);
		} else {
			locationIcon.setVisibility(View.GONE);
		}

		/** Show the splash **/
		splashView.setVisibility(View.VISIBLE);

		/** Setup the navigation and add to the toolbar **/
		navigationDrawer.setUp(R.id.navigation_drawer, drawerLayout, toolbar);
		// The toolbar becomes the action bar after the drawer is set up with it; home and back
		// buttons are then turned off.
		setSupportActionBar(toolbar);
		assert getSupportActionBar() != null;
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);// disable the back arrow button on toolbar
		getSupportActionBar().setDisplayShowHomeEnabled(false);// disable home button of toolbar

		drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {

			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {

			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// Pager clicks are blocked while the drawer is open and restored when it closes.
				pager.setClickable(false);

			}

			@Override
			public void onDrawerClosed(View drawerView) {
				pager.setClickable(true);
			}
		});

		toolbar.setNavigationOnClickListener(this::onMenuClicked);

		/** Show the location selection screen **/
		titleLayout.setOnClickListener(new SafeClickListener() {
			@Override
			public void onSafeClick(View v) {
				// Ignored while the drawer is open, so taps behind it do nothing.
				if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
					return;
				}

				if (WeatherFormatter.isNetworkAvailable(MainActivity.this)) {
					/** Start the 'MyLocationActivity' to select location **/
					Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
					// The result, code 110, is handled in onActivityResult. The drawer stays
					// locked closed until handleBack or openNavigationMenu unlocks it.
					startActivityForResult(intent, 110);
					NavigationDrawerFragment.drawerLayout
							.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				} else {
					showNoNetworkDialog();
				}
			}
		});

		assert locationLayout != null;
		locationIcon.setOnClickListener(this::onLocationClicked);
		giftIcon.setOnClickListener(this::onGiftClicked);
		lockLayout.setOnClickListener(this::onLockClicked);

		/** Apply the status of the lock screen **/
		updateLockIcon();
		updateDarkBackground();
	}

	private void selectWidgetAddress() {
		if (openedFromWidget) {
			selectAddress(widgetLocation);
		}
	}

	private void onMenuClicked(View view) {
		/** Show the navigation (Fragment) **/
		openNavigationMenu();
	}

	private void onLocationClicked(View view) {
		// A manual tap overrides the widget's address, so later reloads do not jump back to it.
		openedFromWidget = false;

		/** Move to the current location page once it has been detected **/
		selectNewAddress = true;

		if (WeatherFormatter.isNetworkAvailable(this)) {
			if (RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
				// With permission and GPS, the service runs with a progress dialog; otherwise the
				// user is sent to the GPS dialog or the permission request, and their results
				// continue the flow.
				if (isGpsEnabled()) {
					showProgress(getString(R.string.alert_detecting_data));
					startLocationService();
				} else {
					showGpsSettingsDialog();
				}
			} else {
				RuntimePermissions.requestLocationPermission(getActivityContext());
			}
		} else {
			showNoNetworkDialog();
		}
	}

	private void onGiftClicked(View view) {
		// With a network the gift ad is shown or loaded; without one, Wi-Fi settings open.
		if (WeatherFormatter.isNetworkAvailable(getActivityContext())) {
			showGiftAd();
		} else {
			openWifiSettingsIfOffline();
		}
	}

	private void onLockClicked(View view) {
		// The stored state is read on each tap rather than relying on the field.
		lockScreenEnabled = PreferenceHelper
				.getBooleanSPR("KEY_LOCK_SCREEN", getActivityContext());

		AdConfig.lockAdAllowed = false;

		if (!lockScreenEnabled) {
			// Turning the lock on needs overlay permission; without it, the permission screen
			// opens and the REQUEST_CODE_OVERLAY branch of onActivityResult completes the switch.
			if (WeatherFormatter.canDrawOverlays(this)) {
				PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true,
						getActivityContext());
				lockIcon.setImageResource(R.drawable.ic_lock_home);
				lockListener.onLockChanged(true, "LOCK_HOME");
				Toast.makeText(getActivityContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG)
						.show();
				startLockService();
				updateAutoStartWarning();
			} else {
				/** Alert for settings in order to turn-on Overlay permission **/
				WeatherFormatter.requestOverlayPermission(this);
			}
		} else {
			// Turning the lock off asks for confirmation first.
			showLockOffDialog();
		}
	}

	public void updateDarkBackground() {
		// The overlay follows KEY_DARK_BACKGROUND_ENABLE; DARK_BACKGROUND_ENABLE events run this
		// again.
		if (!SharedPreference.getBoolean(getActivityContext(),
				"KEY_DARK_BACKGROUND_ENABLE", false)) {
			ivDarkBackground.setVisibility(View.GONE);
		} else {
			ivDarkBackground.setVisibility(View.VISIBLE);
		}
	}

	public TextView getLockLabel() {
		return lockText;
	}

	@OnClick(R.id.iv_warning_auto_start_manager)
	void showDialogAutoStartManager() {
		AutoStartHelper.showAutoStartDialog(getActivityContext(), autoStartListener);
	}

	/**
	 * Passed to the auto-start dialog; its button hides the toolbar warning and lets the drawer
	 * refresh its own entry.
	 */
	public com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback autoStartListener = new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
		@Override
		public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
			ivWarningAutoStartManager.setVisibility(View.GONE);
			if (navigationDrawer != null) {
				navigationDrawer.updateAutoStartManagerVisibility();
			}
		}
	};

	@Override
	public boolean onSupportNavigateUp() {
		handleBack();
		return super.onSupportNavigateUp();
	}

	private void showLockOffDialog() {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
		builder.setMessage(R.string.txt_off_lock_screen);
		builder.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirmation persists the off state, updates the icon and the drawer listener,
				// stops the service and re-checks the auto-start warning.
				PreferenceHelper
						.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivityContext());
				lockIcon.setImageResource(R.drawable.ic_unlock_home);
				lockListener.onLockChanged(false, "LOCK_HOME");
				stopLockService();
				updateAutoStartWarning();
			}
		});

		builder.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	// ===LOCK SCREEN===

	private void updateLockIcon() {
		// Reads the stored lock state so the icon matches it on creation and on each resume.
		lockScreenEnabled = PreferenceHelper
				.getBooleanSPR("KEY_LOCK_SCREEN", getActivityContext());

		if (lockScreenEnabled) {
			lockIcon.setImageResource(R.drawable.ic_lock_home);
		} else {
			lockIcon.setImageResource(R.drawable.ic_unlock_home);
		}
	}

	public void setNavigationEnabled(boolean enabled) {
		locationLayout.setClickable(enabled);
		titleLayout.setClickable(enabled);
	}

	public void setNavigationIcon(Drawable icon) {
		toolbar.setNavigationIcon(icon);
	}

	public void setTitle(String title) {
		// The title is also stored in the title field, which handleBack and openNavigationMenu
		// restore after a fragment closes.
		titleText.setText(title);
		startMarquee();
		/**Allow updating title when getting data successfully from Web**/
		this.title = title;
	}

	public void startMarquee() {
		// The title first shows truncated with an ellipsis; 3000 ms later marqueeTask switches it
		// to a marquee. removeCallbacks drops any earlier pending switch, so each title change
		// restarts the 3000 ms wait.
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		titleText.setSingleLine(true);
		titleText.setFocusable(true);

		if (titleHandler == null) {
			titleHandler = new Handler();
		}
		titleHandler.removeCallbacks(marqueeTask);
		titleHandler.postDelayed(marqueeTask, 3000);
	}

	Handler titleHandler;

	Runnable marqueeTask = new Runnable() {

		@Override
		public void run() {
			titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			// A repeat limit of -1 makes the marquee scroll forever.
			titleText.setMarqueeRepeatLimit(-1);
			titleText.setSingleLine(true);
			titleText.setFocusable(true);
		}
	};

	/**
	 * Last live-background code applied; a repeat of the same code keeps the running video instead
	 * of changing it.
	 */
	private String backgroundKey = null;

	/**
	 * Hides the pager, the location icon and the option bar along with setting the background.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setBackgroundRes(int resourceId) {
		homeBackground.setBackgroundResource(resourceId);
		locationIcon.setVisibility(View.GONE);
		pager.setVisibility(View.GONE);
		optionLayout.setVisibility(View.GONE);
	}

	/** Apply the appropriate background **/
	public void applyBackground(boolean goToSearch) {
		// Outside search mode the background last chosen by setBackgroundKey is restored, with bg1
		// as the fallback when none was chosen in static mode.
		if (!goToSearch) {
			if (!WeatherFormatter.isLiveBackgroundSupported()) {
				if (backgroundRes != 0) {
					homeBackground.setBackgroundResource(backgroundRes);
				} else {
					homeBackground.setBackgroundResource(R.drawable.bg1);
				}
			} else {
				// In this branch backgroundRes is a color value, not a resource id.
				this.liveBackground.showVideo(videoRes);
				videoLayout.setBackgroundColor(backgroundRes);
				homeBackground.setBackgroundColor(backgroundRes);
			}
		} else {
			// show the search background
			homeBackground.setBackgroundResource(R.drawable.bg_search_location);
		}
	}

	/**
	 * Change background on HomeActivity
	 */
	public void setBackgroundKey(String backgroundCode) {
		/** Apply the static background when live backgrounds are not supported **/
		if (!WeatherFormatter.isLiveBackgroundSupported()) {
			// Static mode: backgroundRes becomes a drawable id and is shown as the image.
			backgroundRes = WeatherFormatter.getBackgroundRes(backgroundCode);
			homeBackground.setImageResource(backgroundRes);
		} else {
			LiveBackgroundRes liveBackgroundRes = WeatherFormatter.getLiveBackground(backgroundCode, this);
			if (liveBackgroundRes != null) {
				if (!TextUtils.equals(this.backgroundKey, backgroundCode)) {
					this.backgroundKey = backgroundCode;
					// DEFAULT_BACKGROUND shows the color only and hides the video; any other code
					// also switches the video.
					if (TextUtils.equals(backgroundCode, "DEFAULT_BACKGROUND")) {
						backgroundRes = liveBackgroundRes.getColorBackgroundRes();
						homeBackground.setBackgroundColor(backgroundRes);
						videoLayout.setBackgroundColor(backgroundRes);
						videoLayout.setVisibility(View.GONE);
					} else {
						backgroundRes = liveBackgroundRes.getColorBackgroundRes();
						homeBackground.setBackgroundColor(backgroundRes);
						videoLayout.setBackgroundColor(backgroundRes);
						videoLayout.setVisibility(View.VISIBLE);
						videoRes = liveBackgroundRes.getVideoBackgroundRes();
						this.liveBackground.changeVideo(videoRes);
					}
				} else {
					// Same code as last time: only the layout and colors are re-applied, and the
					// running video is kept.
					videoLayout.setVisibility(View.VISIBLE);
					backgroundRes = liveBackgroundRes.getColorBackgroundRes();
					homeBackground.setBackgroundColor(backgroundRes);
					videoLayout.setBackgroundColor(backgroundRes);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 115 Wi-Fi settings, 110 MyLocationActivity, 116 location settings,
		// REQUEST_CODE_OVERLAY overlay permission, 888 radar. The blocks below are separate ifs,
		// each checking its own code.
		boolean currentLocationEnabled = PreferenceHelper
				.getBooleanSPR("KEY_CURRENT_LOCATION", this);
		// result for Wifi Settings
		if (requestCode == 115) {
			// check the configuration of current address
			Address currentAddress = ApplicationModules.getCurrentAddress(this);

			if (WeatherFormatter.isNetworkAvailable(this)) {
				if (networkDialog != null && networkDialog.isShowing()) {
					networkDialog.dismiss();
				}

				if (RuntimePermissions.checkAccessLocationPermission(getActivityContext()) && currentLocationEnabled) {
					// The GPS dialog is offered only while firstSettings is still true.
					if (!isGpsEnabled() && firstSettings) {
						showGpsSettingsDialog();
					}
				}

				// With a known current address, or with current location off, the current page
				// just binds its data; otherwise detection restarts through GPS or the IP lookup.
				if ((currentAddress != null && currentAddress.getGeometry() != null) || !currentLocationEnabled) {
					if (pagerAdapter != null) {
						pagerAdapter.bindFragment(pager.getCurrentItem());
					}
				} else {
					if (WeatherFormatter.isLocationEnabled(getActivityContext()) && RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
						startLocationService();
					} else {
						requestCurrentLocation(true);
					}
				}

			} else {
				showNoNetworkDialog();
			}
		}
		// result for Home Location
		if (resultCode == Activity.RESULT_OK && requestCode == 110) {
			// Only an OK result from MyLocationActivity is handled; the location buttons are
			// refreshed first.
			updateLocationButtons();

			/** There is a change in the address list **/
			if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
				// The list changed: refill it in place, rebuild the pager and notify the other
				// listeners.
				reloadAddressList();
				/** Re-setup the pager **/
				setupPager();

				WeatherFormatter.onAddressListChanged(getActivityContext());
			}
			/** There is an address from MyLocationActivity sent **/
			if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
				selectAddress(data.getStringExtra("KEY_FORMATTED_ADDRESS"));
			}
		}

		/** Update the ViewPager after enabling or disabling location **/
		if (requestCode == 116) {
			if (isGpsEnabled()) {
				showProgress(getString(R.string.alert_detecting_data));
				startLocationService();
			} else {
				requestCurrentLocation(true);
			}
		}

		/**
		 * Turn-on/Turn-off lock screen after requests user to grant "Can Draw on top" permission from
		 * device
		 */
		if (requestCode == RuntimePermissions.REQUEST_CODE_OVERLAY) {
			// Without the permission, the listener is told the lock stays off; with it, the lock
			// is turned on exactly as in onLockClicked. The icon is re-read from storage in either
			// case.
			if (!WeatherFormatter.canDrawOverlays(this)) {
				lockListener.onLockChanged(false, "LOCK_HOME");
			} else {
				PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true,
						getActivityContext());
				lockIcon.setImageResource(R.drawable.ic_lock_home);
				lockListener.onLockChanged(true, "LOCK_HOME");
				Toast.makeText(getActivityContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
				startLockService();
				updateAutoStartWarning();
			}
			updateLockIcon();
		}

		// result from the radar screen
		if (resultCode == RESULT_OK && requestCode == 888) {
			/** There is a change in the address list **/
			if (data.getExtras() != null && data.getExtras().containsKey("ADDRESS_NAME")) {
				// The radar screen can also report a changed list; the returned address is then
				// selected after the rebuild.
				if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
					reloadAddressList();

					setupPager();

					WeatherFormatter.onAddressListChanged(getActivityContext());
				}

				selectAddress(data.getExtras().getString("ADDRESS_NAME"));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void reloadAddressList() {
		// Refills the shared list in place and re-appends the ad entry; a current-address entry at
		// index 0 without coordinates starts the IP lookup.
		addresses.clear();
		addresses.addAll(ApplicationModules.getAddressList(getActivityContext()));
		ensureAdEntry(addresses);

		if (!addresses.isEmpty() && addresses.get(0).isCurrentAddress
				&& addresses.get(0).getGeometry() == null) {
			requestCurrentLocation(true);
		}

		/** Configure the visibility of the location navigation button */
		if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getActivityContext())) {
			locationIcon.setVisibility(View.VISIBLE);
		} else {
			locationIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * A broadcast receiver to listen for location events from the location service.
	 */
	private BroadcastReceiver addressReceiver;

	{
		addressReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Broadcasts without the DETECT_LOCATION extra are treated as new stored data,
				// which is reloaded and shown; with the extra, the IP lookup runs instead.
				if (intent == null || intent.getExtras() == null
						|| !intent.getExtras().containsKey("DETECT_LOCATION")) {
					dismissProgress();
					// load data from local
					List<Address> addressList = ApplicationModules.getAddressList(context);
					addresses.clear();
					addresses.addAll(addressList);
					ensureAdEntry(addresses);
					// The first delivery can arrive before any pager exists, so it is built then;
					// later deliveries only notify the adapter.
					if (pagerAdapter == null) {
						setupPager();
					} else {
						pagerAdapter.notifyDataSetChanged();
					}
					if (pager != null && addresses.size() >= 2 && selectNewAddress) {
						pager.setCurrentItem(1);
					}
					// When page 1 was already current, no selection event fires, so it is bound
					// here.
					if (pager.getCurrentItem() == 1) {
						pagerAdapter.bindFragment(1);
					}
				} else {
					requestCurrentLocation(true);
				}
			}
		};
	}

	/**
	 * Marks the activity for recreation when the locale changes.
	 */
	private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only raises the flag; the rebuild happens in onRestoreInstanceState.
			localeChanged = true;
		}
	};

	/**
	 * Reloads the addresses or detects the location when the network comes back.
	 */
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean connected = false;
			try {
				// Any failure while checking the network counts as disconnected.
				connected = WeatherFormatter.isNetworkAvailable(MainActivity.this);
			} catch (Exception e) {
			}
			try {
				if (connected) {
					if (networkDialog != null && networkDialog.isShowing()) {
						networkDialog.dismiss();
					}
					boolean currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION",
							MainActivity.this);
					// Back online: detect the current address if there is none yet, otherwise
					// reload and rebuild the pager.
					if (ApplicationModules.getCurrentAddress(getActivityContext()) == null && currentLocationEnabled) {
						requestCurrentLocation(true);
					} else {
						reloadAddresses();
					}
				} else {
					// Offline: close any detection progress and tell the user. Exceptions in
					// either branch are caught and ignored.
					dismissProgress();
					Toast.makeText(getActivityContext(),
							getActivityContext().getString(R.string.network_not_found), Toast.LENGTH_LONG)
							.show();
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Updates the lock icon when the lock screen is turned on or off elsewhere.
	 */
	private BroadcastReceiver lockReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the stored state, so the icon and the drawer agree with changes made outside
			// this screen.
			if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
				lockIcon.setImageResource(R.drawable.ic_lock_home);
			} else {
				lockIcon.setImageResource(R.drawable.ic_unlock_home);
			}
			if (navigationDrawer != null) {
				navigationDrawer.onLockChanged(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context), "LOCK_HOME");
			}
		}
	};

	public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// ACTION_TIME_TICK arrives once a minute while the receiver is registered; each one
			// drives AdConfig.Ticker.
			AdConfig.Ticker.onTimeTick();
		}
	};

	private void dismissProgress() {
		try {
			// Does nothing when no dialog exists; the field is cleared so showProgress starts
			// fresh.
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void restoreAddresses() {
		// Used when IP detection failed: rebuilds the pager from the list kept in Preference
		// rather than from ApplicationModules.
		try {
			dismissProgress();
			addresses.clear();
			if (Preference.getAddressList(this) != null) {
				addresses.addAll(Preference.getAddressList(this));
			}
			ensureAdEntry(addresses);
			/** Setup the pager **/
			setupPager();
		} catch (Exception e) {

		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		// A network error switches the drawer and pages to offline mode and closes any progress.
		enterOfflineMode();
		dismissProgress();
	}

	@Override
	public void onWeatherError(RequestType type, int errorCode, String description) {
		super.onWeatherError(type, errorCode, description);
		// Only the IP lookup is handled, and only while the activity is alive.
		if (type.equals(RequestType.CURRENT_LOCATION_IP) && alive) {
			enterOfflineMode();
			dismissProgress();
			/** Restore the addresses when the current address was not available **/
			Address currentAddress = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS",
					new com.google.gson.reflect.TypeToken<Address>() {
					}.getType(), getActivityContext());

			// The saved list is restored and the error shown only when no usable current address
			// was stored before.
			if (currentAddress == null || currentAddress.getGeometry() == null) {
				restoreAddresses();
				UtilsLib.showToast(this, description);
			}
		}
	}

	@Override
	public void onWeatherSuccess(RequestType type, String weatherInfo, String urlRequestInfo) {
		super.onWeatherSuccess(type, weatherInfo, urlRequestInfo);
		try {
			// Only the IP lookup is handled, only while alive, and only when the payload contains
			// a country_code field; anything else switches to offline mode.
			if (type.equals(RequestType.CURRENT_LOCATION_IP) && alive
					&& weatherInfo.contains("country_code")) {
				/** Enable the current location button **/
				locationIcon.setVisibility(View.VISIBLE);
				// May be null on malformed JSON; the inner and outer catch blocks handle that
				// case.
				LocationNetwork locationNetwork = parseLocationNetwork(weatherInfo);

				Address currentAddress = ApplicationModules.getCurrentAddress(getActivityContext());
				// First detection: a new address is marked as the current one.
				if (currentAddress == null) {
					currentAddress = new Address();
					currentAddress.isCurrentAddress = true;
				}

				// City and country are joined with a bare comma; for example, city Lyon and
				// country France give "Lyon,France". A null parse result throws here, and then
				// only the fallback label is set.
				try {
					/** Combine city and country **/
					currentAddress.setFormatted_address(locationNetwork.getCity()+","+locationNetwork.getCountry());
					currentAddress.setGeometry(new Geometry(
							new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude())));
					PreferenceHelper
							.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
				} catch (Exception e) {
					if (currentAddress.getFormatted_address() == null
							|| currentAddress.getFormatted_address().isEmpty()) {
						currentAddress.setFormatted_address(getString(R.string.txt_current_location));
					}
				}

				// Checked before the new address is saved below, so it reflects the state before
				// this lookup.
				if (WeatherFormatter.isOngoingNotificationEnabled(this)
						&& ApplicationModules.getCurrentAddress(this) == null) {
					/** Start Alarm if there is new current address **/
					NotificationScheduler.startOngoingNotification(this);
				}

				PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", getActivityContext());
				if (WeatherFormatter.isOngoingNotificationEnabled(getActivityContext())
						&& (!WeatherFormatter.isEmpty(addresses) || addresses.get(0).isAdView())) {
					OngoingNotificationService.start(getActivityContext(), new Intent());
				}

				// Refill the list from storage so it includes the address just saved.
				addresses.clear();
				addresses.addAll(ApplicationModules.getAddressList(getActivityContext()));
				ensureAdEntry(addresses);
				dismissProgress();
				if (pagerAdapter == null) {
					setupPager();
				} else {
					pagerAdapter.notifyDataSetChanged();
				}

				// The jump to page 1 happens once; selectNewAddress is cleared here.
				if (pager != null && addresses.size() >= 2 && selectNewAddress) {
					selectNewAddress = false;
					pager.setCurrentItem(1);
				}

				if (pager.getCurrentItem() == 1) {
					pagerAdapter.bindFragment(1);
				}

				// A widget launch keeps its chosen address after the refresh.
				if (openedFromWidget) {
					selectAddress(widgetLocation);
				}

				/** Cache the famous cities of the country **/
				CityRepository.ensureLocalCities(this, locationNetwork.country_code);

			} else {
				enterOfflineMode();
			}
		} catch (Exception e) {
			// Any failure while applying the result closes progress and switches to offline mode.
			dismissProgress();
			enterOfflineMode();
		}
	}

	/**
	 * Parse the JSON response of the IP location request into a LocationNetwork
	 */
	private LocationNetwork parseLocationNetwork(String jsonString) {
		LocationNetwork locationNetwork = null;
		// Parses into a JsonObject first, then maps it to LocationNetwork; malformed input is
		// printed and null is returned, which callers must handle.
		try {
			com.google.gson.Gson gson = new com.google.gson.Gson();
			com.google.gson.JsonObject locationObject = gson.fromJson(jsonString, com.google.gson.JsonObject.class);

			Type type = new com.google.gson.reflect.TypeToken<LocationNetwork>() {
			}.getType();
			locationNetwork = gson.fromJson(locationObject, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return locationNetwork;
	}

	/**
	 * Show a fragment on the MainActivity.
	 *
	 * @param addToCallStack true to add this fragment to the call-stack.
	 */
	public void showFragment(android.support.v4.app.Fragment fragment, boolean addToCallStack) {
		try {
			// Replaces the content of fragment_container. With addToCallStack the back stack
			// grows, which handleBack and openNavigationMenu use to choose between popping and
			// toggling the drawer. Exceptions are caught and ignored.
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fragment_container, fragment);
			if (addToCallStack) {
				transaction.addToBackStack(null);
			}

			transaction.commit();
		} catch (Exception e) {
		}
	}

	private void showInterstitialIfDue() {
		// Example: counts 0, 3, 6 and so on may show the ad if it is loaded; counts 1, 2, 4 and 5
		// never do. The count rises on every call, shown or not, so a missed ad waits for the next
		// multiple of 3.
		if (AppConfig.adsEnabled) {
			// Back button and Quit
			if (((interstitialShowCount == 0) || interstitialShowCount % 3 == 0)
					&& interstitialAd != null && interstitialAd.isLoaded()) {
				interstitialAd.show();
				exitAdShown = true;
			}
			interstitialShowCount++;
		}
	}

	@Override
	public synchronized void finishOnce() {
		// Routes the base class's finish request through the same back handling.
		handleBack();
	}

	/**
	 * Handle the back navigation
	 */
	public void handleBack() {
		try {
			// Back is ignored while the loading view is up, which covers the splash and the
			// opening ad.
			if (mProgressLoading != null && mProgressLoading.getVisibility() == View.VISIBLE)
				return;
			// A detail fragment is open: pop it, forget the fragment references, restore the home
			// page and its background, and count a possible interstitial.
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack();
				try {
					dailyFragment = null;
					cachedHourlyFragment = null;
					hourlyFragment = null;
				} catch (Exception e) {
					e.printStackTrace();
				}

				pager.setVisibility(View.VISIBLE);
				optionLayout.setVisibility(View.VISIBLE);
				WeatherFormatter.showSoftKeyboard(this, false);
				/** Increase count show inter-ads when come back addresses screen **/
				showInterstitialIfDue();
				/** Unlock the drawer layout when back to Addresses screen **/
				NavigationDrawerFragment.drawerLayout
						.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

				applyBackground(false);

				setTitle(title);

				setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));

				updateLocationButtons();

				optionLayout.setVisibility(View.VISIBLE);
				setNavigationLocked(false);
			} else {
				// On the home page: close the drawer if it is open. Otherwise, when offline or
				// when the library declines to show its exit screen, use the app's own exit flow
				// unless never-show-again was chosen, in which case finish at once.
				if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
					NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
				} else if (hideRate || !LibManager
						.showExitScreen(this, 1, AdConfig.exitAdId,
								getString(R.string.app_name))) {
					/** show exit confirm dialog **/
					final SharedPreferences prefs = getSharedPreferences("com.melnedor.weatherforecast.EXIT_APP_PREF", Context.MODE_PRIVATE);
					boolean neverShowAgain = prefs.getBoolean("EXIT_APP_SEL", false);
					if (!neverShowAgain) {
						showExitAdOrDialog();
					} else {
						/** exit stand here immediately **/
						finish();
					}
				} else {
					/** The library shows its exit screen; wait for it to request the finish **/
					scheduleExitCheck();
				}
			}

			// Runs after every branch, refreshing banners only for fragments still referenced.
			refreshViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Check every 100 ms whether the library requested the activity to finish
	 */
	private void scheduleExitCheck() {
		// Polls every 100 ms through exitCheckTask until the library's exit screen requests a
		// finish.
		handler.postDelayed(exitCheckTask, 100);
	}

	/**
	 * Update update location buttons status
	 */
	private void updateLocationButtons() {
		// The location icon follows KEY_CURRENT_LOCATION, and the title area is enabled again.
		titleLayout.setEnabled(true);
		if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
			locationIcon.setEnabled(true);
			locationIcon.setVisibility(View.VISIBLE);
		} else {
			locationIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows a dialog prompt to exit
	 */
	private void showExitDialog() {
		try {
			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
			builder.setTitle(R.string.msg_exit_app);
			View customView = getLayoutInflater().inflate(R.layout.dialog_exit_app, null);
			RelativeLayout adContainer = (RelativeLayout) customView.findViewById(R.id.ll_ads_container_exit);

			// The exit banner loaded by loadExitBannerAd is placed into this dialog's container.
			AdsUtils.addAdView(adContainer, AdConfig.exitBannerAd);

			CheckBox neverAgain = (CheckBox) customView.findViewById(R.id.cb_never_show_again);
			neverAgain
					.setOnCheckedChangeListener((buttonView, isChecked) -> onNeverShowAgainChanged(buttonView, isChecked));
			builder.setView(customView);
			builder.setPositiveButton(R.string.btn_yes,
					(dialog, which) -> onExitConfirmed(dialog, which));
			builder.setNegativeButton(R.string.btn_no, (dialog, which) -> onExitCancelled(dialog, which));
			// Stored so onExitConfirmed can dismiss it.
			exitDialog = builder.create();
			exitDialog.show();

		} catch (Exception e) {
			DebugLog.loge(e);
		}
	}

	/**
	 * change value of exit app pref as CheckBox
	 */
	private void onNeverShowAgainChanged(CompoundButton buttonView, boolean isChecked) {
		// Written on every change, so unchecking before leaving undoes the choice; handleBack
		// reads EXIT_APP_SEL from the same preferences file.
		SharedPreferences.Editor editor = getSharedPreferences("com.melnedor.weatherforecast.EXIT_APP_PREF", Context.MODE_PRIVATE).edit();
		editor.putBoolean("EXIT_APP_SEL", isChecked);
		editor.apply();
	}

	private void onExitConfirmed(DialogInterface dialog, int which) {
		// The activity finishes 150 ms later through delayFinish.
		exitDialog.dismiss();
		delayFinish();
	}

	/** Nothing happen , just cancel the dialog **/
	private static void onExitCancelled(DialogInterface dialog, int which) {
		// Only closes the dialog; the activity stays.
		dialog.cancel();
	}

	public void showGiftAd() {
		// A loaded gift ad is shown; otherwise a new one is requested and the icon stays hidden
		// until it loads.
		if (AdConfig.giftInterstitial != null && AdConfig.giftInterstitial.isLoaded()) {
			AdConfig.giftInterstitial.show();
		} else {
			// load a new gift ad
			loadGiftAd();
		}
	}

	/**
	 * Finish the activity after a short delay
	 */
	private void delayFinish() {
		new Handler().postDelayed(this::finishActivity, 150);
	}

	private Runnable exitCheckTask = new Runnable() {
		// Polls until LibManager reports a finish request, then clears that request, stops polling
		// and finishes the activity.
		@Override
		public void run() {
			if (LibManager.isFinishRequested()) {
				LibManager.setFinishRequested(false);
				handler.removeCallbacks(exitCheckTask);
				exitCheckTask = null;
				handler = null;
				finish();
			} else {
				handler.postDelayed(this, 100);
			}
		}
	};

	private void finishActivity() {
		finish();
	}

	/**
	 * Open navigation menu
	 */
	public void openNavigationMenu() {
		try {
			// With fragments stacked this acts as back: it pops one and restores the home
			// background. popBackStack is asynchronous, so the count checked below still includes
			// the popped entry; more than 1 means another fragment remains, and the back icon
			// stays.
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack();
				pager.setVisibility(View.VISIBLE);
				optionLayout.setVisibility(View.VISIBLE);
				if (!WeatherFormatter.isLiveBackgroundSupported()) {
					homeBackground.setBackgroundResource(backgroundRes);
				} else {
					this.liveBackground.showVideo(videoRes);
					homeBackground.setBackgroundColor(backgroundRes);
					videoLayout.setBackgroundColor(backgroundRes);
				}

				WeatherFormatter.showSoftKeyboard(this, false);

				if(getSupportFragmentManager().getBackStackEntryCount() > 1) {
					setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
				} else {
					NavigationDrawerFragment.drawerLayout
							.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
					applyBackground(false);
					setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
					updateLocationButtons();
					setTitle(title);
					setNavigationLocked(false);
					optionLayout.setVisibility(View.VISIBLE);
				}
			} else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
				// On the home page the menu button toggles the drawer.
				NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
			} else {
				NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.drawerView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {

		switch (position) {
			// Position 0 opens the location list with code 110 and locks the drawer; position 1
			// moves to the first saved address.
			case 0:// My Location
				if (WeatherFormatter.isNetworkAvailable(this)) {
					/** Start the MyLocationActivity **/
					Intent intent = new Intent(this, MyLocationActivity.class);
					startActivityForResult(intent, 110);
					NavigationDrawerFragment.drawerLayout
							.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				} else {
					showNoNetworkDialog();
				}
				break;
			case 1:// Back to list Address
				pager.setCurrentItem(1);
				break;
			default:
		}
	}

	public void openMyLocation() {
		// Same as drawer position 0, but without the network check.
		Intent intent = new Intent(this, MyLocationActivity.class);
		startActivityForResult(intent, 110);
		NavigationDrawerFragment.drawerLayout
				.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

	}

	/**
	 * lock all interactive view while querying from api
	 */
	public void setNavigationLocked(boolean locked) {
		if (locked) {
			// Only the location and title areas change; the pager is not affected.
			locationLayout.setClickable(false);
			titleLayout.setClickable(false);
		} else {
			locationLayout.setClickable(true);
			titleLayout.setClickable(true);
		}
	}

	/**
	 * Moves the advertisement entry to the end of the list, adding one if missing.
	 */
	private void ensureAdEntry(ArrayList<Address> addressList) {
		try {
			// Example: [A, Ad, B] becomes [A, B, Ad], [A] becomes [A, Ad], and an empty list
			// becomes [Ad]. Only the first ad entry is moved. A null argument is replaced by a
			// local list that the caller never sees.
			if (addressList == null) {
				addressList = new ArrayList<Address>();
			}
			boolean hasAdEntry = false;
			int pos = 0;
			Address adEntry = null;
			for (int i = 0; i < addressList.size(); i++) {
				Address address = addressList.get(i);
				if (address.isAdView()) {
					hasAdEntry = true;
					adEntry = address;
					pos = i;
					break;
				}
			}
			if (hasAdEntry) {
				addressList.remove(pos);
				addressList.add(adEntry);
			} else {
				Address ads = new Address(getString(R.string.txt_advertisement), true);
				addressList.add(ads);
			}
		} catch (Exception e) {
			DebugLog.loge(e);
		}
	}

	@Override
	public void onLockChanged(boolean lockEnabled, String source) {
		if (lockEnabled) {
			lockIcon.setImageResource(R.drawable.ic_lock_home);
		} else {
			lockIcon.setImageResource(R.drawable.ic_unlock_home);
		}
	}

	/**
	 * Load famous cities using a background thread
	 */
	@SuppressLint("CheckResult")
	public void loadFamousCities() {
		// Runs fetchFamousCities on the IO scheduler and delivers the result to the main thread;
		// the value is ignored and errors are only logged.
		Observable.create((ObservableOnSubscribe<Boolean>) emitter -> fetchFamousCities(emitter))
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe((io.reactivex.functions.Consumer<Boolean>) MainActivity::onCitiesReady, (io.reactivex.functions.Consumer<Throwable>) MainActivity::logError);
	}

	private void fetchFamousCities(ObservableEmitter<Boolean> emitter) {
		try {
			List<FamousCity> famousCities = ApplicationModules.getInstance().getFamousCities(this);
			// cache the famous cities from the assets when none are stored
			if (famousCities == null || famousCities.isEmpty()) {
				// Seeds the store from the Famous_Cities asset when no cities are stored yet.
				CityRepository.insertFamousCities(this, WeatherFormatter.readAsset(this, "Famous_Cities"));
			}
			emitter.onNext(true);
		} catch (Exception e) {
			e.printStackTrace();
			emitter.onError(e);
		}
		emitter.onComplete();
	}

	private static void onCitiesReady(Boolean ready) {

	}

	private static void logError(Throwable throwable) {
		DebugLog.loge(throwable.getMessage());
	}

	/**
	 * Consumes taps on these two views, so they do not reach the views beneath.
	 */
	@OnClick({R.id.tvMessage, R.id.tv_ads_title})
	void fakeClick() {
		//fake click to prevent previous event
	}

	//=====================
	// Switches the drawer and the pages to offline mode
	//====================
	public void enterOfflineMode() {
		// hideRate also changes handleBack and openRadar; this class never clears it again.
		hideRate = true;
		if (navigationDrawer != null) {
			navigationDrawer.setRateVisible(true);
		}
		if (pagerAdapter != null) {
			pagerAdapter.setEditMode(true);
		}
	}

	public void openRadar() {
		// Refuses without a network or without any saved address, with a toast in each case.
		if (!UtilsLib.isNetworkConnect(this)) {
			UtilsLib.showToast(this, getString(R.string.network_not_found));
			return;
		}
		/** Radar on this case cannot be opened if the list of addresses is empty **/
		if (WeatherFormatter.isEmpty(ApplicationModules.getAddressList(this))) {
			UtilsLib.showToast(this, R.string.lbl_location_not_found);
			return;
		}
		if (pagerAdapter != null) {
			try {
				// Maps the pager position to a list index; when the ad entry is current and real
				// addresses exist, the first address is used instead.
				int position = pagerAdapter.getRealPosition(pager.getCurrentItem());
				Address address = addresses.get(position);
				if (address.isAdView() && addresses.size() >= 2) {
					address = addresses.get(0);
				}
				// Missing coordinates fall back to (0, 0), so the radar still opens.
				if (address == null || address.getGeometry() == null
						|| address.getGeometry().getLocation() == null) {
					/** Radar map uses default location (0, 0) for case get failed. */
					if (address == null) {
						address = new Address();
					}
					address.setGeometry(new Geometry(new Location(0, 0)));
				}
				String addressId = ApplicationModules.getAddressId(address);

				Intent intent = new Intent(getActivityContext(), RadarActivity.class);
				intent.putExtra("ADDRESS_ID", addressId);
				intent.putExtra("HIDE_RATE", hideRate);
				/**
				 * This flag avoids creating multiple RadarActivity instances when user clicks radar icon
				 * simultaneously
				 */
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

				// Code 888 lets the radar return an address to select and a flag for a changed
				// list.
				startActivityForResult(intent, 888);
			} catch (Exception e) {
				DebugLog.loge(e);
			}
		}
	}
}
