/*
 * Shows a full-screen weather overlay above the lock screen from a started service, drawn as
 * windows added through the Android window manager. onCreate checks the lock-screen preference and
 * the overlay permission, adds a touch-blocker window and the inflated layout, wires the views,
 * then loads cached weather for the first saved address on an IO thread and handles the result on
 * the main thread. That result either shows the pager, starts a location request or fetches fresh
 * weather, and the network callbacks parse, store and redisplay what comes back. Errors stop the
 * service while no weather has been loaded, and onDestroy releases the windows, EventBus
 * registration, audio focus and the adapter's receiver.
 */
package com.garbelix.weather.channel.service;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.swipe.SwipeLayout;
import com.garbelix.weather.channel.BaseApplication;
import com.garbelix.weather.channel.MainActivity;
import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.adapter.LockScreenPagerAdapter;
import com.garbelix.weather.channel.database.ApplicationModules;
import com.garbelix.weather.channel.database.PreferenceHelper;
import com.garbelix.weather.channel.network.LocationDetector;
import com.garbelix.weather.channel.network.RequestType;
import com.garbelix.weather.channel.network.WeatherFetcher;
import com.garbelix.weather.channel.network.WeatherListener;
import com.garbelix.weather.channel.util.AppLinks;
import com.garbelix.weather.channel.util.AutoStartHelper;
import com.garbelix.weather.channel.util.LocaleHelper;
import com.garbelix.weather.channel.util.NotificationPermission;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.garbelix.weather.channel.models.Event;
import com.garbelix.weather.channel.models.location.Address;
import com.garbelix.weather.channel.models.weather.WeatherEntity;
import com.garbelix.weather.channel.weather.listener.ActionListener;
import com.garbelix.weather.channel.weather.listener.ForecastClickListener;
import com.garbelix.weather.channel.weather.indicator.CirclePageIndicatorLockScreen;
import com.garbelix.weather.channel.weather.kenburnsview.KenBurnsView;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LockScreenService extends Service
        implements Response.ErrorListener, LockScreenPagerAdapter.Callback,
        WeatherListener, ForecastClickListener, ActionListener {

    /**
     * Root of the inflated overlay layout. onDestroy returns early while it is null and sets it to
     * null after removal, so teardown runs at most once and is skipped when onCreate stopped
     * before inflating.
     */
    private View lockScreenView;
    private ViewPager viewPager;
    private LockScreenPagerAdapter pagerAdapter;
    private Context context;
    private CirclePageIndicatorLockScreen pageIndicator;
    private KenBurnsView backgroundView;
    private ImageView darkBackground;
    /**
     * Starts as an empty Address so handleLoadResult and refreshWeather can read it before any
     * load assigns it. It is replaced by the first saved address, or by a new current location
     * from events and location callbacks.
     */
    private Address currentAddress = new Address();
    /**
     * Weather currently on screen. Null means nothing has been shown yet, and the error callbacks
     * use that to decide whether to stop the service.
     */
    private WeatherEntity weatherEntity;
    private LinearLayout preparingLayout;
    private SwipeRefreshLayout refreshLayout;
    private SwipeLayout swipeLayout;
    private NotificationPermission permissionChecker;
    /**
     * Preference key whose value of 1 or more means the overlay settings screen has already been
     * opened once.
     */
    private final String flagKey = "FLAG_GRANT_OVERLAY_PERMISSION";
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusChangeListener;
    /**
     * Zero-size view added as its own overlay window before the lock layout and removed with it in
     * onDestroy.
     */
    private View touchBlocker;
    /**
     * Instance used for removal in onDestroy; addOverlayViews adds the windows through a
     * WindowManager it fetches itself.
     */
    private WindowManager windowManager;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Strings and layouts read through this service's context go through the context returned
        // by LocaleHelper.wrap.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    @SuppressLint({"InflateParams", "InlinedApi", "CheckResult"})
    public void onCreate() {
        super.onCreate();
        context = this;
        // Returning before EventBus registration and inflation leaves lockScreenView null, so the
        // onDestroy that follows stopSelf skips its teardown.
        if (!PreferenceHelper.isLockScreenEnable(context)) {
            stopSelf();
            return;
        }

        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        permissionChecker = new NotificationPermission(context);
        touchBlocker = new View(this);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        // No parent is given because the view becomes the root of its own window rather than part
        // of an existing hierarchy.
        lockScreenView = inflater.inflate(R.layout.view_lock_screen, null);

        // ensureOverlayPermission is true only once both overlay windows were added; views are
        // wired, audio focus requested and data loaded only in that case.
        if (ensureOverlayPermission()) {
            initViews();
            requestAudioFocus();
            // Stored addresses and weather are read on the io scheduler and the result is handled
            // on the main thread, where views may be touched. The stream emits a single Boolean:
            // true when cached weather is ready, false when it must be located or fetched first.
            Observable.create(this::loadWeatherData)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::handleLoadResult, this::handleLoadError);
        } else {
            stopSelf();
        }
    }

    /**
     * Reads the first saved address and its cached weather into the fields that handleLoadResult
     * later reads. It emits true with weatherEntity set, or false when a current-location entry
     * has no coordinates yet or no cached weather exists. A missing address list or a null first
     * entry becomes an error. finally calls onComplete on every path; after onError the emitter
     * ignores it.
     */
    private void loadWeatherData(ObservableEmitter emitter) {
        try {
            List<Address> addressList = ApplicationModules.getAddressList(context);
            if (addressList != null && !addressList.isEmpty()) {
                // Only the first entry is shown; for a list of a home and a work address, home is
                // displayed.
                currentAddress = addressList.get(0);
                if (currentAddress == null) {
                    emitter.onError(new NullPointerException(getString(R.string.lbl_location_not_found)));
                    return;
                }
                // A current-location entry without geometry cannot be looked up yet, so false is
                // emitted and handleLoadResult asks for a location.
                if (currentAddress.isCurrentAddress && currentAddress.getGeometry() == null) {
                    emitter.onNext(false);
                    return;
                }
                weatherEntity = ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(currentAddress));

                if (weatherEntity == null) {
                    emitter.onNext(false);
                    return;
                }
                // The cached entity carries the address text because showWeather reads it from the
                // entity for the pager.
                weatherEntity.setAddressFormatted(currentAddress.getFormatted_address());
                emitter.onNext(true);
            } else {
                emitter.onError(new NullPointerException(getString(R.string.lbl_location_not_found)));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
            emitter.onError(e);
        } finally {
            emitter.onComplete();
        }
    }

    /**
     * true shows the cached weather. false is split by re-checking the same address condition
     * loadWeatherData used, since the Boolean alone does not say which case applied. Missing
     * coordinates start a location request with this service passed as the listener; otherwise
     * refreshWeather(null) fetches without the 15-minute freshness check.
     */
    private void handleLoadResult(Object result) {
        DebugLog.loge("");
        if ((Boolean) result) {
            showWeather(weatherEntity);
        } else if (currentAddress.isCurrentAddress && currentAddress.getGeometry() == null) {
            new LocationDetector(this).requestLocation(context);
        } else {
            refreshWeather(null);
        }
    }

    /**
     * Any load error, including an empty address list, ends the service.
     */
    private void handleLoadError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
        stopSelf();
    }

    /**
     * True once ensureOverlayPermission has opened the overlay settings screen at least once.
     */
    private boolean hasOverlayFlag() {
        return SharedPreference.getInt(context, flagKey, 0) >= 1;
    }

    /**
     * Returns true only when the overlay windows were added. From M on, without the permission,
     * the first start opens the overlay settings page and records the flag. A later start that
     * finds the flag already set writes false to KEY_LOCK_SCREEN through saveBooleanSPR and
     * broadcasts the unlock action instead of asking again. Below M this check is skipped and
     * addOverlayViews runs its own check.
     */
    public boolean ensureOverlayPermission() {
        // The overlay permission is only checked from Marshmallow on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!RuntimePermissions.checkOverlayPermission(this)) {
                if (hasOverlayFlag()) {
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                    if (!AutoStartHelper.isAutoStartEnabled(context)) {
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                    }
                    sendBroadcast(new Intent("com.garbelix.weather.channel.weather.unlock"));
                    return false;
                } else {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    // NEW_TASK is required to start an activity from a service context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // The flag is recorded after launching, so the next start without the
                    // permission takes the disable path.
                    SharedPreference.setInt(context, flagKey, 1);
                    return false;
                }
            } else {
                return addOverlayViews();
            }
        }
        return addOverlayViews();
    }

    /**
     * Adds two windows: a 0x0 touchBlocker flagged not focusable and not touch-modal, then the
     * full-screen lock layout. From O on both windows use TYPE_APPLICATION_OVERLAY; below O the
     * blocker uses TYPE_SYSTEM_OVERLAY and the layout TYPE_SYSTEM_ALERT. An exception from addView
     * is printed and gives false, and onCreate then stops the service.
     */
    public boolean addOverlayViews() {
        if (RuntimePermissions.checkOverlayPermission(this)) {
            DebugLog.loge("");
            try {
                int overlayType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
                WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                WindowManager.LayoutParams touchBlockerParams = new WindowManager.LayoutParams(0, 0,
                        overlayType,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);
                assert mWindowManager != null;
                mWindowManager.addView(touchBlocker, touchBlockerParams);

                overlayType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                // With flags 0 the layout window is focusable and touch-modal, so it receives all
                // input over the full screen.
                final WindowManager.LayoutParams lockScreenParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        overlayType,
                        0,
                        PixelFormat.TRANSLUCENT);
                mWindowManager.addView(lockScreenView, lockScreenParams);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Requests permanent focus on the voice-call stream. The listener is kept in a field so that
     * onDestroy can abandon the same instance.
     */
    public void requestAudioFocus() {
        focusChangeListener = focusChange -> LockScreenService.this.onAudioFocusChanged(focusChange);
        audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Only a transient loss leads to action; a duck loss is logged and other values are ignored.
     */
    private void onAudioFocusChanged(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                DebugLog.loge("onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Check the audio mode again after 100ms, once it has settled
                ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
                // A single-thread executor runs one check: shutdown still lets the already
                // scheduled task run, after which the thread ends. stopIfInCall therefore runs on
                // that background thread, not the main thread.
                executor.schedule(LockScreenService.this::stopIfInCall, 100, TimeUnit.MILLISECONDS);
                executor.shutdown();
                break;
        }
    }

    /**
     * Stops the service only when the audio mode is ringtone or in-call; any other mode leaves the
     * overlay in place.
     */
    private void stopIfInCall() {
        DebugLog.loge("onAudioFocusChange defer mode = " + audioManager.getMode());
        switch (audioManager.getMode()) {
            case AudioManager.MODE_RINGTONE:
            case AudioManager.MODE_IN_CALL:
                stopSelf();
                break;
        }
    }

    /**
     * From O on, every start command puts the service in the foreground with a notification; the
     * return value of super is kept.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds an ongoing service notification on the weather_lock_screen channel. Creating the
     * channel again with the same id on later starts leaves the existing channel's importance
     * unchanged.
     */
    private void startForegroundNotification() {
        String channelId = "weather_lock_screen";
        Notification.Builder builder = new Notification.Builder(this, channelId);
        builder.setOngoing(true)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.txt_lock_screen))
                .setSmallIcon(R.drawable.ic_lock)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setTicker(channelId);

        NotificationChannel notificationChannel = new NotificationChannel(channelId,
                "Lock Screen Service", NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setDescription("Lock Screen Service");
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        assert manager != null;
        manager.createNotificationChannel(notificationChannel);

        startForeground(1338, builder.build());
    }

    /**
     * Looks up the views in the inflated layout, shows the preparing panel until showWeather hides
     * it, and sets up unlocking by left swipe. Pull-to-refresh is disabled, so the refresh
     * listener runs only if refreshing is started some other way.
     */
    @SuppressLint({"ClickableViewAccessibility", "InlinedApi"})
    private void initViews() {
        float scale = context.getResources().getDisplayMetrics().density;
        swipeLayout = lockScreenView.findViewById(R.id.view_main_lock_screen);
        refreshLayout = lockScreenView.findViewById(R.id.swipe_refresh_lock_screen);
        viewPager = lockScreenView.findViewById(R.id.viewpager_lock_screen);
        backgroundView = lockScreenView.findViewById(R.id.iv_bg_lock_screen);
        pageIndicator = lockScreenView.findViewById(R.id.indicator_lock);
        darkBackground = lockScreenView.findViewById(R.id.iv_dark_background);
        preparingLayout = lockScreenView.findViewById(R.id.ll_preparing_data);
        preparingLayout.setVisibility(View.VISIBLE);
        // A 5 dp radius converted to pixels; at a density of 3.0 this gives 15 px.
        pageIndicator.setRadius(5 * scale);
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(this::reloadWeather);
        // consumeTouch returns true for every event, so the indicator dots cannot be tapped or
        // dragged.
        pageIndicator.setOnTouchListener(LockScreenService::consumeTouch);
        enableLeftSwipe();
        updateDarkBackground();

        // These flags hide the navigation bar with sticky immersive mode and lay the content out
        // full screen behind the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            lockScreenView.setSystemUiVisibility(uiOptions);
        }

        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                // Dragging the layout fully open unlocks and tears down the overlay.
                onUnlock();
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float topOffset, float bottomOffset) {

            }

            @Override
            public void onStartOpen(SwipeLayout layout) {

            }

            @Override
            public void onClose(SwipeLayout layout) {
                // A drag released before opening restores the pager to full opacity.
                viewPager.setAlpha(1.0f);
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                int maxDest = 300;
                // Fades the pager with drag distance: an offset of 0 gives alpha 1, 150 gives 0.5
                // and 300 gives 0.
                float alpha = ((maxDest - Math.abs(leftOffset)) / 300f);
                viewPager.setAlpha(alpha);
            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }
        });

    }

    /**
     * Passes the current entity so refreshWeather skips the fetch while the data is less than 15
     * minutes old.
     */
    private void reloadWeather() {
        refreshWeather(weatherEntity);
    }

    /**
     * KEY_DARK_BACKGROUND_ENABLE defaults to false, so the dark layer stays hidden unless it has
     * been set.
     */
    public void updateDarkBackground() {
        boolean isDarkBackground = SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false);
        if (!isDarkBackground) {
            darkBackground.setVisibility(View.GONE);
        } else {
            darkBackground.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only a left-edge drag on img_background is allowed; enableRightSwipe mirrors this for page
     * 1.
     */
    private void enableLeftSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(true);
        swipeLayout.setRightSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
        swipeLayout.setTopSwipeEnabled(false);
    }

    private void enableRightSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(false);
        swipeLayout.setRightSwipeEnabled(true);
        swipeLayout.setTopSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
    }

    /**
     * Called by the adapter when a list is touched; it stops the swipe layout from intercepting,
     * so the gesture scrolls the list instead of unlocking.
     */
    @Override
    public void onListTouch() {
        if (swipeLayout != null) {
            DebugLog.loge("");
            swipeLayout.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Page 0 unlocks by a left swipe and page 1 by a right swipe; other positions keep the last
     * setting.
     */
    private void onPageChanged() {
        if (viewPager.getCurrentItem() == 0) {
            enableLeftSwipe();
        } else if (viewPager.getCurrentItem() == 1) {
            enableRightSwipe();
        }
    }

    /**
     * Does nothing unless the address has coordinates. An entity updated less than 15*60*1000 =
     * 900000 ms ago skips the fetch and stops the spinner: updated 10 minutes ago it is skipped,
     * 20 minutes ago it is fetched. Passing null always fetches. Results come back through this
     * service's WeatherListener methods.
     */
    private void refreshWeather(WeatherEntity weatherEntity) {
        if (currentAddress != null && currentAddress.getGeometry() != null && currentAddress.getGeometry().getLocation() != null) {
            double latitude = currentAddress.getGeometry().getLocation().getLat();
            double longitude = currentAddress.getGeometry().getLocation().getLng();
            if (weatherEntity != null) {
                if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 15 * 60 * 1000) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
            }
            new WeatherFetcher(RequestType.WEATHER_REQUEST, this).getWeatherDataIfStale(latitude, longitude, 0L);
        }
    }

    /**
     * Builds the adapter and attaches the indicator only on the first call. Later calls do not
     * hand the new entity to the adapter; they change the background and call
     * notifyDataSetChanged. A null entity creates an empty adapter and leaves the preparing panel
     * visible.
     */
    private void showWeather(WeatherEntity entity) {
        if (entity != null) {
            preparingLayout.setVisibility(View.GONE);
            // The background image is chosen from the icon of the entity's currently block.
            backgroundView.setImageResource(WeatherFormatter.getBackgroundRes(entity.getCurrently().getIcon()));
            String addressTxt = entity.getAddressFormatted();
            if (pagerAdapter == null) {
                pagerAdapter = new LockScreenPagerAdapter(this, entity, addressTxt,
                        this, this, this, permissionChecker, viewPager);
                viewPager.setAdapter(pagerAdapter);
                pageIndicator.setViewPager(viewPager);
            }
        } else {
            if (pagerAdapter == null) {
                pagerAdapter = new LockScreenPagerAdapter(this, null, null,
                        this, this, this, permissionChecker, viewPager);
                viewPager.setAdapter(pagerAdapter);
                pageIndicator.setViewPager(viewPager);
            }
        }

        pagerAdapter.notifyDataSetChanged();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageChanged();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Runs on the main thread, so the adapter is updated on the UI thread. Only
     * CURRENT_ADDRESS_CHANGED is handled, and only while current location is enabled: the address
     * and its displayed text change, but no new weather is fetched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event == Event.CURRENT_ADDRESS_CHANGED) {
            if (WeatherFormatter.isCurrentLocationEnabled(context)) {
                Address currentAddr = ApplicationModules.getCurrentAddress(context);
                if (currentAddr != null) {
                    currentAddress = currentAddr;
                    if (pagerAdapter != null) {
                        pagerAdapter.showAddress(currentAddress.getFormatted_address());
                    }
                }
            }
        }
    }

    /**
     * Dispatches button clicks from the adapter. Every case except tvDoneLock ends the service and
     * removes the windows at once by calling onDestroy directly after stopSelf. For the camera
     * icon, when isOwnPackage is false the named package is started through its launch intent;
     * otherwise MainActivity opens only if no activity is visible.
     */
    @Override
    public void onViewClick(View view, boolean isHourlyData) {
        switch (view.getId()) {
            case R.id.iv_camera_lock:
                if (!WeatherFormatter.isOwnPackage(context, "com.garbelix.weather.channel")) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.garbelix.weather.channel");
                    if (launchIntent != null) {
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(launchIntent);//null pointer check in case package name was not found
                    }
                } else {
                    if (!BaseApplication.isActivityVisible()) {
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }
                stopSelf();
                onDestroy();
                break;
            case R.id.iv_rate_details_lock:
                stopSelf();
                onDestroy();
                // Rating and sharing start after the overlay is removed, so their screens are not
                // covered.
                AppLinks.rateApp(context);
                break;
            case R.id.iv_share_details_lock:
                stopSelf();
                onDestroy();
                AppLinks.shareApp(context);
                break;
            case R.id.iv_unlock:
                stopSelf();
                onDestroy();
                break;
            case R.id.tvDoneLock:
                // Done unlocks only once KEY_LOCK_SCREEN reads false, then sends the same unlock
                // broadcast that ensureOverlayPermission sends.
                if (!PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                    stopSelf();
                    onDestroy();
                    sendBroadcast(new Intent("com.garbelix.weather.channel.weather.unlock"));
                }
                break;
        }
    }

    /**
     * lockScreenView acts as the teardown guard: null returns at once, and it is set to null after
     * the windows are removed, so a second call does nothing. Errors from removeView are printed
     * and teardown continues with the adapter and super.
     */
    @Override
    public void onDestroy() {
        DebugLog.loge("LockScreenService destroy");
        if (lockScreenView == null) {
            return;
        }
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        if (focusChangeListener != null) {
            audioManager.abandonAudioFocus(focusChangeListener);
        }
        try {
            if (lockScreenView != null && windowManager != null) {
                windowManager.removeView(lockScreenView);
                windowManager.removeView(touchBlocker);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        lockScreenView = null;
        if (pagerAdapter != null) {
            // Lets the adapter release its time receiver.
            pagerAdapter.unregisterTimeReceiver();
        }
        super.onDestroy();
    }

    /**
     * The service is only started, never bound, so binding returns null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @SuppressLint("CheckResult")
    public void onWeatherSuccess(RequestType requestType, String response, String additionalData) {
        DebugLog.loge(requestType);
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            refreshLayout.setRefreshing(false);
            Observable.create(emitter -> fetchWeatherEntity(response, emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onWeatherResult, this::onWeatherError);
        } else if (requestType.equals(RequestType.CURRENT_LOCATION_IP)) {
            currentAddress = ApplicationModules.getCurrentAddress(context);
            refreshWeather(weatherEntity);
        }
    }

    /**
     * Parses the response and stamps the update time with now, which starts refreshWeather's
     * 15-minute window. The entity is stored under the current address id only when an address is
     * set. onComplete is called after onError too, and the emitter ignores it there.
     */
    private void fetchWeatherEntity(String response, ObservableEmitter emitter) {
        try {
            WeatherEntity weatherEntity = WeatherFormatter.parseWeatherEntity(response);
            if (weatherEntity != null) {
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                if (currentAddress != null) {
                    weatherEntity.setAddressFormatted(currentAddress.getFormatted_address());
                    ApplicationModules.getInstance().saveWeatherData(this, ApplicationModules.getAddressId(currentAddress), weatherEntity);
                }
            }
            emitter.onNext(weatherEntity);
        } catch (Exception e) {
            DebugLog.loge(e);
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    /**
     * A new entity replaces the field and is drawn. Otherwise the service stops only when no
     * weather has been shown yet.
     */
    private void onWeatherResult(Object result) {
        if (result != null) {
            weatherEntity = (WeatherEntity) result;
            showWeather(weatherEntity);
        } else {
            if (weatherEntity == null) {
                stopSelf();
            }
        }
    }

    /**
     * A failed parse keeps the screen up while older weather is already displayed.
     */
    private void onWeatherError(Throwable throwable) {
        if (weatherEntity == null) {
            stopSelf();
        }
        DebugLog.loge(throwable.getMessage());
    }

    /**
     * A Volley error stops the service only when nothing is displayed; otherwise the shown weather
     * stays and the adapter's onStop is called.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        refreshLayout.setRefreshing(false);
        if (weatherEntity == null) {
            stopSelf();
        } else {
            if (pagerAdapter != null) {
                pagerAdapter.onStop();
            }
        }
    }

    /**
     * Fetcher errors follow the same rule as onErrorResponse.
     */
    @Override
    public void onWeatherError(RequestType requestType, int errorType, String errorMessage) {
        DebugLog.loge(requestType);
        refreshLayout.setRefreshing(false);
        if (weatherEntity == null) {
            stopSelf();
        } else {
            if (pagerAdapter != null) {
                pagerAdapter.onStop();
            }
        }
    }

    @Override
    public void onUnlockBarTouch() {
        // Keeps the pager from taking the drag, so the gesture goes to the unlock bar.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Adapter callback that stops the service and removes the overlay immediately.
     */
    @Override
    public void onUnlock() {
        stopSelf();
        onDestroy();
    }

    /**
     * Returning true consumes every touch on the view it is attached to.
     */
    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }
}
