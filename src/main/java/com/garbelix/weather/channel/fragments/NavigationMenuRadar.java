/*
 * Runs the app's navigation drawer. Its rows either report a destination through
 * NavigationListener or open links, dialogs and settings screens. Five toggles show and change
 * stored settings for the lock screen, daily notifications, the ongoing notification, daily news
 * and a dark background. initViews sets the toggle states before attaching their listeners, and
 * onResume and the unlock broadcast refresh them later. The suppressLockScreenToggle flag is
 * shared by the receiver, the lock-screen dialog and onActivityResult. The language picker first
 * resolves a country code from the SIM or an online lookup on a background thread, then shows the
 * list, stores the choice and restarts MainActivity.
 */
package com.garbelix.weather.channel.fragments;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garbelix.weather.channel.AppConfig;
import com.garbelix.weather.channel.MainActivity;
import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.database.PreferenceHelper;
import com.garbelix.weather.channel.job.OngoingNotificationJob;
import com.garbelix.weather.channel.models.Event;
import com.garbelix.weather.channel.models.Settings;
import com.garbelix.weather.channel.network.UrlBuilder;
import com.garbelix.weather.channel.network.HttpClient;
import com.garbelix.weather.channel.news.WeatherNewsHelper;
import com.garbelix.weather.channel.service.LockScreenService;
import com.garbelix.weather.channel.util.AppLinks;
import com.garbelix.weather.channel.util.AutoStartHelper;
import com.garbelix.weather.channel.util.DateFormats.NavigationItem;
import com.garbelix.weather.channel.util.LocaleHelper;
import com.garbelix.weather.channel.util.NotificationPermission;
import com.garbelix.weather.channel.util.NotificationScheduler;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.garbelix.weather.channel.widget_guide.AppWidgetsGuideActivity;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Handles every row click through the single onClick below, because initViews registers this
 * fragment as the listener on each row.
 */
public class NavigationMenuRadar extends BaseFragment implements View.OnClickListener{
    private View fullVersionLayout;
    /**
     * These are assigned in initViews from rootView, so they are null until onCreateView has run
     * and must not be touched earlier.
     */
    private ToggleButton lockScreenToggle, dailyNotificationToggle, ongoingNotificationToggle, dailyNewsToggle, darkBackgroundToggle;
    /**
     * Created in onCreate and asked each time a notification toggle changes, so a permission
     * change made in system settings is seen on the next toggle.
     */
    private NotificationPermission notificationStatus;

    /**
     * May be null; notifyNavigationTarget checks it, so clicks still run their own action when no
     * listener was set.
     */
    private NavigationListener navigationListener;
    private MaterialDialog permissionDialog;
    /**
     * Read from the "hideRate" argument in onCreate; when true, initViews hides the rate row.
     */
    private boolean hideRate = false;
    @BindView(R.id.ll_auto_start_manager)
    LinearLayout llAutoStartManager;
    @BindView(R.id.rl_auto_start_manager)
    RelativeLayout rlAutoStartManager;
    Unbinder unbinder;
    /**
     * Listens for the unlock action registered in onCreateView and re-reads the stored lock-screen
     * and daily-notification states, so the drawer matches changes made elsewhere.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // setChecked runs the change listener only when the state actually changes. The flag
            // makes onLockScreenToggled return at once instead of opening the turn-off dialog or
            // the overlay request for a change that did not come from the user.
            suppressLockScreenToggle = true;
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
            suppressLockScreenToggle = false;
            // The daily flag is stored as the string "true" or "false", so it is read back with
            // parseBoolean; a missing value parses as false.
            dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_DAILY_NOTIFICATION", context)));
        }
    };

    // Set before changing the lock screen toggle from code so its listener skips once
    private boolean suppressLockScreenToggle = false;
    /**
     * Holds the country lookup started by fetchCountryAndShowLanguages so onDestroy can dispose
     * it, which stops a late result from opening a dialog on a destroyed fragment.
     */
    private Disposable countryLookup;
    private View rootView;

    /**
     * Passes hideRate through the arguments Bundle so the value survives when the system recreates
     * the fragment; onCreate reads it back under the same key.
     */
    public static NavigationMenuRadar newInstance(boolean hideRate) {
        Bundle args = new Bundle();
        args.putBoolean("hideRate", hideRate);
        NavigationMenuRadar fragment = new NavigationMenuRadar();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must be called by the host for the navigation rows to have any effect; without it,
     * notifyNavigationTarget does nothing.
     */
    public void setNavigationListener(NavigationListener listener) {
        this.navigationListener = listener;
    }

    /**
     * Reads the hideRate argument before onCreateView runs, because initViews uses it to hide the
     * rate row.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            hideRate = getArguments().getBoolean("hideRate");
        }
        notificationStatus = new NotificationPermission(getActivity());
        setHasOptionsMenu(true);
    }

    /**
     * ButterKnife must bind before initViews, because initViews hides rlAutoStartManager, which is
     * only set by the binding.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        initViews();
        // Registration errors are swallowed, which is why onDestroy also wraps the unregister in a
        // try.
        try {
            getActivity().registerReceiver(unlockReceiver, new IntentFilter("com.garbelix.weather.channel.weather.unlock"));
        } catch (Exception ignored) {
        }
        return rootView;
    }

    /**
     * Brings the toggles back in line with stored values after other screens may have changed
     * them. Since the listeners are attached by now, any call here that changes a toggle's state
     * also runs that toggle's handler.
     */
    @Override
    public void onResume() {
        super.onResume();
        dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_DAILY_NOTIFICATION", getActivity())));
        ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        dailyNewsToggle.setChecked(WeatherNewsHelper.isWeatherNewsEnabled(getActivity()));
        darkBackgroundToggle.setChecked(SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false));
    }

    /**
     * Looks up the rows and toggles, sets their starting state from preferences or saved Settings,
     * and only then attaches the change listeners, so this first set-up does not schedule, cancel
     * or save anything.
     */
    public void initViews() {
        TextView tvAppVersion = rootView.findViewById(R.id.tv_version);

        try {
            // Any failure while reading package info only leaves the version label without text;
            // the drawer still builds.
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            tvAppVersion.setText(getResources().getString(R.string.app_version) + " " + info.versionName);
        } catch (Exception e) {
        }

        LinearLayout llNavigation = rootView.findViewById(R.id.llNavigation);
        LinearLayout llHome = rootView.findViewById(R.id.llHome);
        LinearLayout llShare = rootView.findViewById(R.id.llShare);
        LinearLayout llRate = rootView.findViewById(R.id.llRate);
        LinearLayout llMoreApp = rootView.findViewById(R.id.llMoreApp);
        LinearLayout llLocation = rootView.findViewById(R.id.llLocation);
        LinearLayout llFullVersion = rootView.findViewById(R.id.ll_get_full_version);
        LinearLayout llRadarWeather = rootView.findViewById(R.id.llWeatherRadar);
        LinearLayout llUnitSettings = rootView.findViewById(R.id.ll_unit_settings);
        LinearLayout llReportProblem = rootView.findViewById(R.id.ll_report_problem);
        LinearLayout llWeatherWidgets = rootView.findViewById(R.id.ll_weather_widgets);
        LinearLayout llLanguageSettings = rootView.findViewById(R.id.ll_languages_settings);
        View btnAutoStartSettings = rootView.findViewById(R.id.iv_auto_start_description);
        // The auto-start manager row and, below, the radar and dark-background rows start hidden,
        // so their click handlers run only if other code makes them visible.
        rlAutoStartManager.setVisibility(View.GONE);

        if (hideRate) {
            llRate.setVisibility(View.GONE);
        }

        fullVersionLayout = rootView.findViewById(R.id.rl_get_full_version);

        lockScreenToggle = rootView.findViewById(R.id.tg_lock_screen);
        dailyNotificationToggle = rootView.findViewById(R.id.tg_alarm);
        ongoingNotificationToggle = rootView.findViewById(R.id.tg_notifi_ongoing);
        dailyNewsToggle = rootView.findViewById(R.id.tg_daily_weather_news);
        darkBackgroundToggle = rootView.findViewById(R.id.tg_dark_background);
        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llRate.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        llFullVersion.setOnClickListener(this);
        llRadarWeather.setOnClickListener(this);
        llUnitSettings.setOnClickListener(this);
        llReportProblem.setOnClickListener(this);
        llWeatherWidgets.setOnClickListener(this);
        llLanguageSettings.setOnClickListener(this);
        btnAutoStartSettings.setOnClickListener(this);

        llRadarWeather.setVisibility(View.GONE);
        rootView.findViewById(R.id.rl_dark_background).setVisibility(View.GONE);

        // Loads the Settings object stored as JSON under "KEY_SETTINGS"; when nothing is stored, a
        // new default Settings is used so the fields below can be read without a null check.
        Settings settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", new com.google.gson.reflect.TypeToken<Settings>() {
        }.getType(), getActivity());

        if (settings == null) {
            settings = new Settings();
        }
        // When "KEY_REMEMBER" parses as true, the toggles take the individual preference keys;
        // otherwise they take the values in the Settings object.
        boolean isRemember = Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_REMEMBER", getActivity()));

        // With notifications off at the system level, the daily toggle cannot be tapped. The
        // ongoing-notification value set here is replaced by one of the branches below either way.
        if (notificationStatus.areNotificationsEnabled()) {
            dailyNotificationToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);
        } else {
            dailyNotificationToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }
        if (isRemember) {
            dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_DAILY_NOTIFICATION", getActivity())));
            ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        } else {
            dailyNotificationToggle.setChecked(settings.isDailyNotification);
            ongoingNotificationToggle.setChecked(settings.isOngoingNotification);
            lockScreenToggle.setChecked(settings.isLockScreen);
        }
        // The lambdas forward to private handlers, one per toggle. They are attached last so the
        // setChecked calls above run no handler.
        lockScreenToggle.setOnCheckedChangeListener((button, lockscreenChecked) -> NavigationMenuRadar.this.onLockScreenToggled(button, lockscreenChecked));
        dailyNotificationToggle.setOnCheckedChangeListener((button, notificationChecked) -> NavigationMenuRadar.this.onDailyNotificationToggled(button, notificationChecked));
        ongoingNotificationToggle.setOnCheckedChangeListener((button, ongoingNotificationChecked) -> NavigationMenuRadar.this.onOngoingNotificationToggled(button, ongoingNotificationChecked));
        dailyNewsToggle.setOnCheckedChangeListener((button, newsChecked) -> NavigationMenuRadar.this.onDailyNewsToggled(button, newsChecked));
        darkBackgroundToggle.setOnCheckedChangeListener((button, darkChecked) -> NavigationMenuRadar.this.onDarkBackgroundToggled(button, darkChecked));
        hideFullVersionIfAllowed();
    }

    /**
     * Turning the lock screen off always asks for confirmation first. Turning it on needs the
     * overlay permission: with it, the setting is saved and the service starts at once; without
     * it, the system request opens and onActivityResult finishes the job.
     */
    private void onLockScreenToggled(CompoundButton button, boolean isChecked) {
        // The flag is consumed here, so it skips exactly one programmatic change and then resets.
        if (suppressLockScreenToggle) {
            suppressLockScreenToggle = false;
            return;
        }
        if (!isChecked) {
            showLockScreenOffDialog();
        } else if (WeatherFormatter.canDrawOverlays(getActivity())) {
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
            startLockScreenService();
        } else {
            WeatherFormatter.requestOverlayPermission(getActivity());
        }
    }

    /**
     * Only acts when notifications are enabled. Otherwise it shows a toast and saves nothing, so
     * the stored value stays as it was even though the toggle has moved.
     */
    private void onDailyNotificationToggled(CompoundButton button, boolean isChecked) {
        if (notificationStatus.areNotificationsEnabled()) {
            if (isChecked) {
                NotificationScheduler.scheduleDailyNotifications(getActivity());
                // Saved as a string to match the parseBoolean reads in onResume, initViews and the
                // receiver.
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", getActivity());
            } else {
                NotificationScheduler.cancelDailyAlarms(getActivity());
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", getActivity());
            }
        } else {
            Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Has the same notification-permission gate as the daily toggle, but stores a real boolean
     * that is read back with getBooleanSPR.
     */
    private void onOngoingNotificationToggled(CompoundButton button, boolean isChecked) {
        if (notificationStatus.areNotificationsEnabled()) {
            if (isChecked) {
                // The background job is scheduled only when WeatherFormatter reports none, so
                // toggling on repeatedly does not add duplicate jobs; the notification itself is
                // started right away either way.
                if (!WeatherFormatter.isOngoingJobScheduled(getContext()))
                    OngoingNotificationJob.scheduleOngoingNotification();
                NotificationScheduler.startOngoingNotification(getActivity());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
            } else {
                NotificationScheduler.cancelNotifications(getActivity());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
            }
        } else {
            Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Acts only when the toggle state differs from the stored news setting. This lets the
     * setChecked calls in showTurnOffNewsDialog and onTurnOffNewsConfirmed pass through without
     * starting the flow again.
     */
    private void onDailyNewsToggled(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            if (!WeatherNewsHelper.isWeatherNewsEnabled(getActivity())) {
                WeatherNewsHelper.setWeatherNewsEnabled(getActivity(), true);
                // The news setting is saved before the overlay check, so news stays enabled even
                // if the user later declines the permission.
                if (!RuntimePermissions.checkOverlayPermission(getActivity())) {
                    showOverlayPermissionDialog();
                }
            }
        } else if (WeatherNewsHelper.isWeatherNewsEnabled(getActivity())) {
            showTurnOffNewsDialog();
        }
    }

    /**
     * Saves the flag, posts the event and then refreshes the widgets, so open screens and
     * home-screen widgets both pick up the new background setting.
     */
    private void onDarkBackgroundToggled(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", true);
            EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
        } else {
            SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
            EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
        }
        WeatherFormatter.updateWidgets(getContext());
    }

    /**
     * Returns early when news is off or the overlay permission is already granted, so callers can
     * invoke it without checking first.
     */
    public void showOverlayPermissionDialog() {
        if (!WeatherNewsHelper.isWeatherNewsEnabled(getActivity()) || WeatherFormatter.canDrawOverlays(getActivity())) {
            return;
        }
        // Keeps at most one permission dialog on screen; a second call while it is showing does
        // nothing.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        permissionDialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_today_weather_news)
                .content(R.string.lbl_description_today_weather_news_permission)
                .negativeText(R.string.button_cancel)
                .positiveText(R.string.lbl_grant)
                .onPositive((dialog, dialogAction) -> NavigationMenuRadar.this.requestOverlayPermission(dialog, dialogAction))
                .build();

        permissionDialog.show();
    }

    private void requestOverlayPermission(MaterialDialog dialog, DialogAction dialogAction) {
        RuntimePermissions.requestOverlayPermission(getActivity());
    }

    /**
     * Undoes the user's switch-off until the choice is confirmed. This setChecked(true) runs
     * onDailyNewsToggled with true, which does nothing because news is still enabled. Choosing
     * "keep" then leaves everything as it was.
     */
    public void showTurnOffNewsDialog() {
        dailyNewsToggle.setChecked(true);

        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_daily_weather_news)
                .content(R.string.lbl_confirm_turn_off_weather_news)
                .negativeText(R.string.txt_turn_off)
                .onNegative((dialog, dialogAction) -> NavigationMenuRadar.this.onTurnOffNewsConfirmed(dialog, dialogAction))
                .positiveText(R.string.txt_keep)
                .build()
                .show();
    }

    /**
     * The setting is cleared before the toggle is unchecked. When onDailyNewsToggled then runs
     * with false, it sees news already disabled and does not reopen this dialog.
     */
    private void onTurnOffNewsConfirmed(MaterialDialog dialog, DialogAction dialogAction) {
        WeatherNewsHelper.setWeatherNewsEnabled(getActivity(), false);
        dailyNewsToggle.setChecked(false);
    }

    /**
     * Hides the full-version row only when AppConfig.isFullVersion is set; otherwise its
     * visibility is left as the layout defines it.
     */
    public void hideFullVersionIfAllowed() {
        if (AppConfig.isFullVersion) {
            fullVersionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by the direct path in onLockScreenToggled and the permission-granted path in
     * onActivityResult, so both show the same toast and start the same service.
     */
    private void startLockScreenService() {
        Toast.makeText(getActivity(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(getActivity(), LockScreenService.class);
        getActivity().startService(intent);
    }

    /**
     * The dialog cannot be cancelled, so the user must choose a button and the toggle never stays
     * off while the service keeps running.
     */
    private void showLockScreenOffDialog() {
        new MaterialDialog.Builder(getActivity())
                .cancelable(false)
                .content(R.string.txt_off_lock_screen)
                .positiveText(R.string.txt_turn_off)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    // Turning off stops the service and saves false; the toggle is already
                    // unchecked from the user's tap.
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction dialogAction) {
                        getActivity().stopService(new Intent(getActivity(), LockScreenService.class));
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                    }
                })
                .negativeText(R.string.txt_keep)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    // Example: the user unchecks the toggle, the dialog opens, and they pick keep.
                    // The flag is set, setChecked(true) runs onLockScreenToggled, which clears the
                    // flag and returns, so no overlay check or service restart happens.
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction dialogAction) {
                        suppressLockScreenToggle = true;
                        lockScreenToggle.setChecked(true);
                    }
                })
                .build().show();
    }

    /**
     * A null item tells the host that an action row was used rather than a screen; the host's
     * handling of that value is up to it.
     */
    private void notifyNavigationTarget(NavigationItem item) {
        if (navigationListener != null) {
            navigationListener.onNavigationItemSelected(item);
        }
    }

    /**
     * Any earlier fragment tagged "dialog" is removed in the same transaction, and the transaction
     * is added to the back stack, so Back dismisses the new dialog.
     */
    private void showUnitSettingsDialog() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment previousDialog = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (previousDialog != null) {
            transaction.remove(previousDialog);
        }
        transaction.addToBackStack("dialog");

        // The Handler is created on the calling thread's looper, the main thread for a click, so
        // the dialog is shown there 500 ms later using the prepared transaction.
        new Handler().postDelayed(() -> NavigationMenuRadar.showDialogFragment(transaction), 500);
    }

    private static void showDialogFragment(FragmentTransaction transaction) {
        UnitSettingsDialog.newInstance().show(transaction, "dialog");
    }

    /**
     * Builds the list shown to the user. Example: languages {"en","fr","vi","pt-BR"} with
     * targetLocal "vi". "en" is skipped, "vi" is noted, and the French and Brazilian Portuguese
     * names are sorted. Then the Vietnamese name, English and Auto are each put at index 0, giving
     * Auto, English, Vietnamese name, then the sorted rest.
     */
    private void showLanguageDialog(String countryCode) {
        final String[] languages = getContext().getResources().getStringArray(R.array.key_language_support);
        List<String> items = new ArrayList<>();
        String currentLanguage = getContext().getString(R.string.lbl_auto);
        String targetLocal = WeatherFormatter.getLanguageForCountry(getContext(), countryCode);
        boolean containName = false;
        // Keys with a hyphen become language plus country locales, so "pt-BR" becomes
        // Locale("pt","BR"). Every display name is written in its own language.
        for (String localeKey : languages) {
            String[] localeCode = localeKey.split("-");
            Locale locale = localeCode.length > 1 ? new Locale(localeCode[0], localeCode[1]) : new Locale(localeKey);
            // currentLanguage stays the Auto label unless a key matches the stored language; it is
            // later matched against the items without regard to case.
            if (localeKey.equalsIgnoreCase(LocaleHelper.getLanguage(getContext()))) {
                currentLanguage = locale.getDisplayName(locale);
            }
            // English and the country's language are left out of the sorted part because they are
            // put at fixed positions near the top after sorting.
            if (localeKey.equalsIgnoreCase("en"))
                continue;
            if (localeKey.equalsIgnoreCase(targetLocal)) {
                containName = true;
                continue;
            }
            items.add(WeatherFormatter.capitalize(locale.getDisplayName(locale)));
        }
        Collections.sort(items);

        // The country's language is added only when it is a key in the supported array and is not
        // English, so an unsupported country locale never shows up.
        if (!targetLocal.equalsIgnoreCase("en"))
            if (containName)
                items.add(0, WeatherFormatter.capitalize(new Locale(targetLocal).getDisplayName(new Locale(targetLocal))));

        items.add(0, WeatherFormatter.capitalize(new Locale("en").getDisplayName(new Locale("en"))));
        items.add(0, WeatherFormatter.capitalize(getContext().getString(R.string.lbl_auto)));

        // Falls back to index 0 (Auto) when the current name is not in the list.
        int currentLanguageIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equalsIgnoreCase(currentLanguage)) {
                currentLanguageIndex = i;
                break;
            }
        }
        LocaleHelper.getLanguage(getContext());
        // A separate local copy is kept so the lambda below can capture a value that does not
        // change.
        int finalCurrentLanguageIndex = currentLanguageIndex;

        new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_select_language)
                .items(items)
                .itemsCallbackSingleChoice(currentLanguageIndex, (dialog, view, which, text) -> alwaysAllowSelection(dialog, view, which, text))
                .positiveText(R.string.Done)
                .onPositive((dialog, dialogAction) -> onLanguageSelected(finalCurrentLanguageIndex, items, languages, dialog, dialogAction)).show();
    }

    /**
     * Returning true accepts every radio choice; the selected index is read later in
     * onLanguageSelected when Done is pressed.
     */
    private static boolean alwaysAllowSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
        return true;
    }

    /**
     * Does nothing if the selection did not change. Index 0 stores "auto". Any other index is
     * turned back into a key by comparing display names without regard to case, since the items
     * were capitalized. Only the first matching key is saved before the restart dialog opens.
     */
    private void onLanguageSelected(int currentLanguageIndex, List<String> items, String[] languages, MaterialDialog dialog, DialogAction dialogAction) {

        if (dialog.getSelectedIndex() == currentLanguageIndex) {
            return;
        }
        if (dialog.getSelectedIndex() == 0) {
            LocaleHelper.setLanguage(getContext(), "auto");
            showRestartDialog();
            return;
        }

        String language = items.get(dialog.getSelectedIndex());
        for (String key : languages) {
            String[] keyLocale = key.split("-");
            Locale locale = keyLocale.length > 1 ? new Locale(keyLocale[0], keyLocale[1]) : new Locale(key);

            if (language.equalsIgnoreCase(locale.getDisplayName(locale))) {
                LocaleHelper.setLanguage(getContext(), key);
                showRestartDialog();
                break;
            }
        }
    }

    /**
     * The dialog cannot be dismissed by the user; it stays up until restartApp dismisses it 3000
     * ms later on this thread's Handler.
     */
    private void showRestartDialog() {
        MaterialDialog restartDialog = new MaterialDialog.Builder(getContext())
                .content(R.string.msg_restart_to_change_config)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();
        new Handler().postDelayed(() -> NavigationMenuRadar.this.restartApp(restartDialog), 3000);

    }

    /**
     * Restarts the ongoing notification and refreshes widgets before relaunching, so both use the
     * newly stored language.
     */
    private void restartApp(MaterialDialog restartDialog) {
        restartDialog.dismiss();
        if (ongoingNotificationToggle.isChecked()) {
            NotificationScheduler.startOngoingNotification(getContext());
        }
        WeatherFormatter.updateWidgets(getContext());
        Intent restartIntent = new Intent(getContext(), MainActivity.class);
        // NEW_TASK together with CLEAR_TASK ends the current task and starts MainActivity fresh,
        // so every screen is rebuilt with the new locale.
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getContext().startActivity(restartIntent);
    }

    /**
     * concat subscribes to the IP source only after the SIM source completes, and filter drops
     * empty codes. first("US") takes the first code left, which ends the stream early, so no
     * network call is made when the SIM gives a code. If no code comes through, it yields "US".
     * The work runs on the io scheduler and the dialog opens on the main thread.
     */
    void fetchCountryAndShowLanguages() {
        countryLookup = Observable.concat(
                fetchCountryCodeFromSim(),
                fetchCountryCodeFromIp()
        )
                .filter(NavigationMenuRadar::isNotEmpty)
                .first("US")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(countryCode -> NavigationMenuRadar.this.onCountryCodeReceived(countryCode),
                        error -> NavigationMenuRadar.this.onCountryCodeError(error));
    }

    /**
     * Rejects both null and "", so a failed source falls through to the next one.
     */
    private static boolean isNotEmpty(String countryCode) {
        return !TextUtils.isEmpty(countryCode);
    }


    private void onCountryCodeReceived(String countryCode) {
        showLanguageDialog(countryCode);
    }

    /**
     * Both sources catch their own exceptions, so this mainly covers errors raised elsewhere in
     * the chain; it still opens the dialog with "US" so the user gets a list.
     */
    private void onCountryCodeError(Throwable error) {
        // Fallback to default
        showLanguageDialog("US");
    }

    /**
     * Public because it returns a cold Observable: no lookup happens until something subscribes.
     */
    public Observable<String> fetchCountryCodeFromIp() {
        return Observable.create((ObservableOnSubscribe<String>) emitter -> NavigationMenuRadar.this.subscribeCountryCodeFromIp(emitter));
    }

    /**
     * A cached code under "KEY_COUNTRY_CODE_BY_IP" is emitted as stored. Otherwise the URL is
     * fetched, a non-empty reply is cached and its lowercase form is emitted. A failed fetch
     * completes without any value, which fetchCountryAndShowLanguages turns into "US".
     */
    private void subscribeCountryCodeFromIp(ObservableEmitter emitter) {
        try {
            String countryCode = SharedPreference.getString(getContext(), "KEY_COUNTRY_CODE_BY_IP", "");
            if (!countryCode.isEmpty()) {
                emitter.onNext(countryCode);
                emitter.onComplete();
                return;
            }
        } catch (Exception ignored) {
            emitter.onNext("");
            emitter.onComplete();
            return;
        }
        // A null reply makes toLowerCase throw; that exception is swallowed here, so nothing is
        // emitted and only onComplete runs.
        try {
            String url = UrlBuilder.buildCountryCodeUrl();
            String country = new HttpClient().fetch(url);
            if (country != null && !country.isEmpty())
                SharedPreference.setString(getContext(), "KEY_COUNTRY_CODE_BY_IP", country);
            emitter.onNext(country.toLowerCase());
        } catch (Exception ignored) {
        }
        emitter.onComplete();
    }

    private Observable<String> fetchCountryCodeFromSim() {
        return Observable.create((ObservableOnSubscribe<String>) emitter -> NavigationMenuRadar.this.subscribeCountryCodeFromSim(emitter));
    }

    /**
     * Emits at most one lowercase two-letter code: the SIM country if present, otherwise the
     * network country on non-CDMA phones. Any other case completes empty so concat moves on to the
     * IP lookup.
     */
    private void subscribeCountryCodeFromSim(ObservableEmitter emitter) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String countryCode = telephonyManager.getSimCountryIso();
            if (countryCode != null && countryCode.length() == 2) { // SIM country code is available
                emitter.onNext(countryCode.toLowerCase(Locale.US));

            } else if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {

                countryCode = telephonyManager.getNetworkCountryIso();
                if (countryCode != null && countryCode.length() == 2) { // network country code is available
                    emitter.onNext(countryCode.toLowerCase(Locale.US));
                }
            }
        } catch (Exception ignored) {
            emitter.onNext("");
        }
        emitter.onComplete();
    }

    /**
     * Finishes the overlay request that onLockScreenToggled starts. On denial, the flag is set
     * before the toggle is unchecked so onLockScreenToggled does not open the turn-off dialog; on
     * success, the setting is saved and the service starts.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RuntimePermissions.REQUEST_CODE_OVERLAY) {
            if (!WeatherFormatter.canDrawOverlays(getActivity())) {
                UtilsLib.showToast(getActivity(), getActivity().getString(R.string.lbl_alert_overlay_permission_denied));
                suppressLockScreenToggle = true;
                lockScreenToggle.setChecked(false);
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                startLockScreenService();
            }
        }
    }

    /**
     * Implemented by the host to switch screens; the value passed is null for rows that run their
     * own action.
     */
    public interface NavigationListener {
        void onNavigationItemSelected(NavigationItem itemId);
    }

    /**
     * Disposing the lookup first stops a late country code from opening a dialog. The unregister
     * is wrapped because registration may have failed silently in onCreateView.
     */
    @Override
    public void onDestroy() {
        if (countryLookup != null) countryLookup.dispose();
        try {
            getActivity().unregisterReceiver(unlockReceiver);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    /**
     * Destination rows pass their item to the listener. Action rows pass null and then run their
     * action. The auto-start info icon only shows its dialog and does not notify the listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llHome:
                notifyNavigationTarget(NavigationItem.HOME);
                break;
            case R.id.llWeatherRadar:
                notifyNavigationTarget(NavigationItem.WEATHER_FORECAST);
                break;
            case R.id.llLocation:
                notifyNavigationTarget(NavigationItem.MANAGER_LOCATION);
                break;
            // Each action row follows the same order: first notify with null, then open the link,
            // dialog or screen.
            case R.id.ll_get_full_version:
                notifyNavigationTarget(null);
                AppLinks.openFullVersion(getActivity());
                break;
            case R.id.ll_unit_settings:
                notifyNavigationTarget(null);
                showUnitSettingsDialog();
                break;
            case R.id.ll_report_problem:
                notifyNavigationTarget(null);
                AppLinks.reportProblem(getContext());
                break;
            case R.id.llShare:
                notifyNavigationTarget(null);
                AppLinks.shareApp(getActivity());
                break;
            case R.id.llRate:
                notifyNavigationTarget(null);
                AppLinks.rateApp(getActivity());
                break;
            case R.id.llMoreApp:
                notifyNavigationTarget(null);
                AppLinks.openMoreApps(getActivity());
                break;
            case R.id.ll_weather_widgets:
                notifyNavigationTarget(null);
                Intent intent = new Intent(getContext(), AppWidgetsGuideActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_languages_settings:
                notifyNavigationTarget(null);
                fetchCountryAndShowLanguages();
                break;
            case R.id.iv_auto_start_description:
                showAutoStartDialog();
                break;
        }
    }


    /**
     * Releases the ButterKnife bindings made in onCreateView, so bound views are not held after
     * the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Bound by ButterKnife instead of onClick, and passes null as the second argument to
     * AutoStartHelper.
     */
    @OnClick(R.id.ll_auto_start_manager)
    public void onViewClicked() {
        AutoStartHelper.openAutoStartSettings(getContext(), null);
    }

    /**
     * A single-button dialog that only explains auto-start; it changes no settings.
     */
    private void showAutoStartDialog() {
        new MaterialDialog.Builder(getContext())
                .content(R.string.lbl_enable_auto_start_content)
                .positiveText(R.string.lbl_ok_got_it)
                .build()
                .show();
    }
}
