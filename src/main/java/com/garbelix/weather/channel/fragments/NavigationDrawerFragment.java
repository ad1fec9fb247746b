/*
 * Builds the app's navigation drawer panel: a menu of links (home, add location, share, rate,
 * radar, widgets guide, units, language) and toggles for lock screen, daily notification, ongoing
 * notification, daily weather news and dark background. Each toggle writes its state to
 * preferences and starts or stops the matching alarm, notification or service. onResume, an unlock
 * broadcast, EventBus events and MainActivity's lock callback push stored state back into the
 * toggles. The host must be a MainActivity that implements NavigationDrawerCallbacks and must call
 * setUp once the view exists, because only setUp wires the drawer layout and toggle. Choosing a
 * language first looks up a country off the main thread (SIM, then IP, then a fixed fallback),
 * then shows a picker whose confirmed change restarts the app.
 */
package com.garbelix.weather.channel.fragments;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.garbelix.weather.channel.network.UrlBuilder;
import com.garbelix.weather.channel.network.HttpClient;
import com.garbelix.weather.channel.news.WeatherNewsHelper;
import com.garbelix.weather.channel.service.LockScreenService;
import com.garbelix.weather.channel.util.AppLinks;
import com.garbelix.weather.channel.util.AutoStartHelper;
import com.garbelix.weather.channel.util.LocaleHelper;
import com.garbelix.weather.channel.util.NotificationPermission;
import com.garbelix.weather.channel.util.NotificationScheduler;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.garbelix.weather.channel.weather.listener.LockEventListener;
import com.garbelix.weather.channel.widget_guide.AppWidgetsGuideActivity;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends BaseFragment
        implements View.OnClickListener, LockEventListener {

    /** Shared preference that tracks whether the user has opened the drawer. */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    /**
     * Static, so every instance shares them: setUp sets them, and closeDrawer, selectItem and the
     * add-location click read them. onDestroy clears both only while they still point at this
     * instance's root view.
     */
    public static DrawerLayout drawerLayout;
    public static View drawerView;
    /** Helper component that ties the action bar to the navigation drawer. */
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Loaded in onCreate and set the first time the drawer opens, so the learned-drawer preference
     * is written only once.
     */
    private boolean drawerLearned;
    /**
     * The auto-start row starts hidden in setupMenuViews and is shown or hidden later. Callers
     * check it for null because ButterKnife fills it only in onCreateView.
     */
    @BindView(R.id.rl_auto_start_manager) RelativeLayout rlAutoStartManager;
    @BindView(R.id.ll_auto_start_manager) LinearLayout llAutoStartManager;
    /**
     * Returned by the bind in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;
    /**
     * Set from the activity in onAttach and cleared in onDetach, which is why selectItem checks it
     * for null.
     */
    private NavigationDrawerCallbacks callbacks;
    /**
     * Drawer position, saved in onSaveInstanceState and restored in onCreate; onClick uses 1 for
     * home and 0 for add location.
     */
    private int selectedPosition = 1;
    private View rootView;
    private MainActivity mainActivity;
    private NotificationPermission notificationHelper;
    /**
     * Stays true for 1000 ms after setupMenuViews. While set, the ongoing toggle's listener
     * ignores changes, so the state restored by onResume right after the view is built neither
     * schedules nor cancels the ongoing notification.
     */
    private boolean startupPending = true;
    /** Prevents recursive setChecked() calls from re-triggering listeners. */
    private boolean suppressToggleEvents = false;

    /**
     * Assigned in setupMenuViews, so these are null until onCreateView has run; onMessageEvent
     * checks this before touching the news toggle.
     */
    private ToggleButton lockScreenToggle;
    private ToggleButton alarmToggle;
    private ToggleButton ongoingToggle;
    private ToggleButton dailyNewsToggle;
    private ToggleButton darkBackgroundToggle;

    private LinearLayout rateLayout;
    private View fullVersionLayout;

    /**
     * Notified with source "LOCK_SETTINGS" when the user turns the lock screen on here or confirms
     * turning it off.
     */
    private LockEventListener lockSettingsListener;
    /**
     * Holds the source string from the most recent onLockChanged call.
     */
    private String settingsSource;
    /**
     * Subscription of the running country lookup from chooseLanguage; onDestroy disposes it so a
     * late result does not open the language dialog.
     */
    private Disposable countryLookup;

    /** Callback interface that all activities using this fragment must implement. */
    public interface NavigationDrawerCallbacks {
        /** Called when an item in the navigation drawer is selected. */
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Syncs the lock screen and daily notification toggles when an unlock broadcast arrives.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the lock toggle's listener reads this flag, and that listener clears it on the
            // one call it swallows. Setting it around setChecked keeps a broadcast-driven refresh
            // from opening the turn-off dialog or restarting the service. Resetting it afterwards
            // covers the case where the state did not change and the listener never ran.
            suppressToggleEvents = true;
            lockScreenToggle.setChecked(PreferenceHelper
                    .getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
            suppressToggleEvents = false;
            // The alarm toggle has no such guard. If the stored value differs from the shown
            // state, its listener runs and applies that value again, scheduling or cancelling the
            // daily alarms and saving it. The value is stored as a string, so anything other than
            // "true" (ignoring case) reads as off.
            alarmToggle.setChecked(Boolean.parseBoolean
                    (PreferenceHelper.getStringSPR("KEY_DAILY_NOTIFICATION", getActivity())));
        }
    };

    /**
     * The lock toggle paths and the turn-off dialog call this listener without checking for null,
     * so it must be set before the user can touch the lock toggle.
     */
    public void setLockEventListener(LockEventListener listener) {
        lockSettingsListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads every stored setting into the toggles whenever the fragment resumes. The flag
        // silences only the lock listener. The alarm, news and dark background listeners still run
        // for any toggle whose state changes, and the ongoing listener is silent only during the
        // startup second.
        suppressToggleEvents = true;
        alarmToggle.setChecked(Boolean.parseBoolean
                (PreferenceHelper.getStringSPR("KEY_DAILY_NOTIFICATION", getActivity())));
        ongoingToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        dailyNewsToggle.setChecked(WeatherNewsHelper.isWeatherNewsEnabled(getContext()));
        darkBackgroundToggle.setChecked(SharedPreference
                .getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false));
        suppressToggleEvents = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Queried by setupMenuViews and by both notification toggle listeners before they act.
        notificationHelper = new NotificationPermission(getContext());
        drawerLearned = PreferenceManager
                .getDefaultSharedPreferences(getActivity())
                .getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }
        // This cast makes MainActivity a requirement for hosting the fragment. The same reference
        // is used to unregister the receiver in onDestroy.
        mainActivity = (MainActivity) getActivity();

        // Registered here and unregistered in onDestroy, so unlock broadcasts reach the toggles
        // for the whole life of the fragment, including while it is paused.
        mainActivity.registerReceiver(unlockReceiver,
                new IntentFilter("com.garbelix.weather.channel.weather.unlock"));
        setHasOptionsMenu(true);
        // Paired with the unregister in onDestroy; while registered, onMessageEvent is delivered
        // on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Stops a country lookup that is still pending, so its callbacks no longer run.
        if (countryLookup != null) countryLookup.dispose();
        if (drawerView == rootView) {
            drawerLayout = null;
            drawerView = null;
        }
        mainActivity.unregisterReceiver(unlockReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        // Only news status changes are handled, and the toggle is null until the view is built.
        // Re-checking runs the news listener, which does nothing when the shown state already
        // matches the stored one.
        if (event == Event.WEATHER_NEWS_STATUS_CHANGED && dailyNewsToggle != null) {
            dailyNewsToggle.setChecked(WeatherNewsHelper.isWeatherNewsEnabled(getContext()));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // Binding must come before setupMenuViews because that method uses the bound auto-start
        // row.
        unbinder = ButterKnife.bind(this, rootView);
        setHasOptionsMenu(true);
        //initialize all views on navigation menu
        setupMenuViews();
        // Makes this fragment MainActivity's lock listener, so lock changes made elsewhere reach
        // onLockChanged.
        mainActivity.setLockEventListener(this);
        return rootView;
    }

    @SuppressLint("ObsoleteSdkInt") public void setupMenuViews() {
        final TextView tvVersion = (TextView) rootView.findViewById(R.id.tv_version);
        // getPackageInfo can throw; any failure is swallowed and the version label keeps its
        // layout text.
        try {
            final PackageInfo pInfo = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0);
            tvVersion.setText(getResources()
                    .getString(R.string.app_version) + " " + pInfo.versionName);
        } catch (final Exception e) {
        }
        final LinearLayout llOpenMenu = (LinearLayout) rootView. findViewById(R.id.llNavigation);
        final LinearLayout llHome = (LinearLayout) rootView. findViewById(R.id.llHome);
        final LinearLayout llOpenMenuShare = (LinearLayout) rootView. findViewById(R.id.llShare);
        final LinearLayout llOpenMenuBug = (LinearLayout) rootView. findViewById(R.id.ll_report_problem);
        final LinearLayout llOpenMenuMore = (LinearLayout) rootView. findViewById(R.id.llMoreApp);
        final LinearLayout llOpenMenuLocation = (LinearLayout) rootView. findViewById(R.id.llLocation);
        final LinearLayout llFullVersion = (LinearLayout) rootView. findViewById(R.id.ll_get_full_version);
        final LinearLayout llOpenMenuMap = (LinearLayout) rootView. findViewById(R.id.llWeatherRadar);
        final LinearLayout weatherWidget = (LinearLayout) rootView. findViewById(R.id.ll_weather_widgets);
        final LinearLayout unitSettings = (LinearLayout) rootView. findViewById(R.id.ll_unit_settings);
        final LinearLayout languageSettings = (LinearLayout) rootView. findViewById(R.id.ll_languages_settings);
        rateLayout = (LinearLayout) rootView. findViewById(R.id.llRate);
        // The dark background row is hidden, so its toggle is still wired below but cannot be
        // reached from this panel.
        rootView.findViewById(R.id.rl_dark_background).setVisibility(View.GONE);

        rlAutoStartManager.setVisibility(View.GONE);

        fullVersionLayout = rootView.findViewById(R.id.rl_get_full_version);
        lockScreenToggle = (ToggleButton) rootView.findViewById(R.id.tg_lock_screen);
        alarmToggle = (ToggleButton) rootView.findViewById(R.id.tg_alarm);
        ongoingToggle = (ToggleButton) rootView.findViewById(R.id.tg_notifi_ongoing);
        dailyNewsToggle = (ToggleButton) rootView.findViewById(R.id.tg_daily_weather_news);
        darkBackgroundToggle = (ToggleButton) rootView.findViewById(R.id.tg_dark_background);

        // The radar entry is hidden on API levels below 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {   // if android version < 5 then hide weather map
            llOpenMenuMap.setVisibility(View.GONE);
        }

        llOpenMenuLocation.setOnClickListener(this);
        llOpenMenu.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llOpenMenuShare.setOnClickListener(this);
        llOpenMenuBug.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        llOpenMenuMore.setOnClickListener(this);
        llFullVersion.setOnClickListener(this);
        llOpenMenuMap.setOnClickListener(this);
        weatherWidget.setOnClickListener(this);
        unitSettings.setOnClickListener(this);
        languageSettings.setOnClickListener(this);

        // When notifications are disabled the alarm toggle ignores taps. The ongoing state set
        // here is overwritten a few statements below by the stored preference.
        if (notificationHelper.areNotificationsEnabled()) {
            alarmToggle.setClickable(true);
            ongoingToggle.setChecked(true);
        } else {
            alarmToggle.setClickable(false);
            ongoingToggle.setChecked(false);
        }
        // These restores run before any listener is attached, so they only set what is shown and
        // trigger no scheduling.
        alarmToggle.setChecked(Boolean.parseBoolean
                (PreferenceHelper.getStringSPR("KEY_DAILY_NOTIFICATION", getActivity())));
        ongoingToggle.setChecked(PreferenceHelper.getBooleanSPR
                ("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));

        // A swallowed call stops at the guard. Unchecking asks for confirmation, and the service
        // keeps running until the user agrees. Checking with overlay permission saves the setting,
        // notifies the listener and starts the service; without that permission it only requests
        // it. Every call that is not swallowed refreshes the auto-start warning.
        lockScreenToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Uses up one suppressed event and clears the flag, so the next real tap is handled
            // normally.
            if (suppressToggleEvents) { suppressToggleEvents = false; return; }
            if (!isChecked) {
                //turn_off_lock_screen
                confirmLockScreenOff();
            } else {
                if (WeatherFormatter.canDrawOverlays(getActivity())) {
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                    lockSettingsListener.onLockChanged(true, "LOCK_SETTINGS");
                    startLockScreenService();
                } else {
                    // toggle force set to prevent un-relevant click.
                    suppressToggleEvents = true;
                    // Without overlay permission the toggle stays checked but nothing is saved.
                    // The flag is left set, so the guard above swallows the next change of this
                    // toggle once.
                    WeatherFormatter.requestLockScreenPermission(getActivity());
                }
            }
            ((MainActivity) getContext()).updateAutoStartWarning();
        });

        // With notifications enabled, checking schedules the daily alarms and stores "true", and
        // unchecking cancels them and stores "false". With notifications disabled only a toast is
        // shown and the stored value is left untouched, even if the toggle's shown state has
        // changed.
        alarmToggle.setOnCheckedChangeListener((buttonView, checked) -> {
            if (notificationHelper.areNotificationsEnabled()) {
                if (checked) {
                    NotificationScheduler.scheduleDailyNotifications(getContext());
                    PreferenceHelper.saveStringSPR
                            ("KEY_DAILY_NOTIFICATION", "true", getActivity());
                } else {
                    NotificationScheduler.cancelDailyAlarms(getContext());
                    PreferenceHelper.saveStringSPR
                            ("KEY_DAILY_NOTIFICATION", "false", getActivity());
                }
                ((MainActivity) getContext()).updateAutoStartWarning();
            } else {
                Toast.makeText(getActivity(), R.string.txt_enable_notification,
                        Toast.LENGTH_LONG).show();
            }
        });
        // Ignored during the startup second. Checking shows the ongoing notification and stores
        // true; unchecking cancels notifications and stores false. Both refresh the auto-start
        // warning.
        ongoingToggle.setOnCheckedChangeListener((buttonView, checked) -> {
            if (startupPending) return;
            if (notificationHelper.areNotificationsEnabled()) {
                if (checked) {
                    // The background job is scheduled only when WeatherFormatter reports the
                    // ongoing notification as not yet enabled. The preference is saved true only
                    // after this check.
                    if (!WeatherFormatter.isOngoingNotificationEnabled(getContext())) {
                        OngoingNotificationJob.scheduleOngoingNotification();
                    }
                    NotificationScheduler.startOngoingNotification(getContext());
                    PreferenceHelper.saveBooleanSPR
                            ("KEY_NOTIFICATION_ONGOING", true, getActivity());
                } else {
                    NotificationScheduler.cancelNotifications(getContext());
                    PreferenceHelper.saveBooleanSPR
                            ("KEY_NOTIFICATION_ONGOING", false, getActivity());
                }
                ((MainActivity) getContext()).updateAutoStartWarning();
            } else {
                Toast.makeText(getActivity(), R.string.txt_enable_notification,
                        Toast.LENGTH_LONG).show();
            }
        });

        // The listener keys off the stored news state, so a call whose state matches it does
        // nothing. Example: the user unchecks while news is on, and showDailyNewsDialog re-checks
        // the toggle; the listener sees checked and enabled and does nothing. "Turn off" then
        // disables news and unchecks; the listener sees unchecked and disabled and again does
        // nothing. "Keep" leaves the toggle checked.
        dailyNewsToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (!WeatherNewsHelper.isWeatherNewsEnabled(getContext())) {
                    WeatherNewsHelper.setWeatherNewsEnabled(getContext(), true);
                    ((MainActivity) getContext()).showOverlayPermissionDialog(false);
                }
            } else {
                if (WeatherNewsHelper.isWeatherNewsEnabled(getContext())) {
                    // MainActivity can set skipNewsOffConfirm to turn news off without the dialog;
                    // the flag is used once and cleared here.
                    if (((MainActivity) getContext()).skipNewsOffConfirm) {
                        WeatherNewsHelper.setWeatherNewsEnabled(getContext(), false);
                        dailyNewsToggle.setChecked(false);
                        ((MainActivity) getContext()).skipNewsOffConfirm = false;
                    } else {
                        showDailyNewsDialog();
                    }
                }
            }
        });
        // Both branches post the same event, so the event itself does not say on or off; the
        // preference saved just before it holds that. Widgets are refreshed in either case.
        darkBackgroundToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", true);
                EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
            } else {
                SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
                EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
            }
            WeatherFormatter.updateWidgets(getContext());
        });
        hideFullVersionIfPaid();

        // The Handler is created on the thread building the view and runs endStartupDelay 1000 ms
        // later, after which the ongoing listener acts on changes.
        new Handler().postDelayed(this::endStartupDelay, 1000);
    }

    private void endStartupDelay() {
        startupPending = false;
    }

    /**
     * Shows the auto-start row, doing nothing if the view has not been bound yet.
     */
    public void showAutoStartManager() {
        if (rlAutoStartManager != null)
            rlAutoStartManager.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the auto-start row only when all four background features (ongoing notification, lock
     * screen, daily notification, weather news) are off. If any is on, the row is left as it is,
     * not forced visible.
     */
    public void updateAutoStartManagerVisibility() {
        if (WeatherFormatter.isOngoingNotificationEnabled(getContext()) || WeatherFormatter.isLockScreenEnabled(getContext())
                || WeatherFormatter.isDailyNotificationEnabled(getContext()) || WeatherFormatter.isWeatherNewsEnabled(getContext())) {
            DebugLog.loge("RETURN when has at less one background running function have enabled");
            return;
        }

        if (rlAutoStartManager != null)
            rlAutoStartManager.setVisibility(View.GONE);
    }

    /**
     * true hides the rate entry and false shows it; nothing happens before the view is built.
     */
    public void setRateVisible(boolean isRated) {
        if (rateLayout != null) {
            if (isRated)
                rateLayout.setVisibility(View.GONE);
            else
                rateLayout.setVisibility(View.VISIBLE);
        }
    }

    public void showDailyNewsDialog() {
        // Called right after an uncheck, so the toggle is put back on until the user confirms.
        // "Keep" needs no callback because the toggle is already checked.
        dailyNewsToggle.setChecked(true);
        new MaterialDialog.Builder(getContext()).title(R.string.lbl_daily_weather_news)
                .content(R.string.lbl_confirm_turn_off_weather_news)
                .negativeText(R.string.txt_turn_off).onNegative(this::onDailyNewsTurnOff)
                .positiveText(R.string.txt_keep).build().show();
    }

    private void onDailyNewsTurnOff(MaterialDialog dialog, DialogAction which) {
        // News is disabled before unchecking, so the listener run by setChecked(false) finds news
        // already off and does nothing.
        WeatherNewsHelper.setWeatherNewsEnabled(getContext(), false);
        dailyNewsToggle.setChecked(false);
    }

    public void hideFullVersionIfPaid() {
        // Uses fullVersionLayout, so this works only after setupMenuViews has run.
        if (AppConfig.isFullVersion) fullVersionLayout.setVisibility(View.GONE);
    }

    private void startLockScreenService() {
        // Reached only from the lock listener, after it has saved the setting as true and notified
        // the listener.
        Toast.makeText(getContext(), R.string.msg_lock_screen_on,
                Toast.LENGTH_LONG).show();
        Intent intent = new Intent(getActivity(), LockScreenService.class);
        getActivity().startService(intent);
    }

    private void confirmLockScreenOff() {
        // The dialog cannot be cancelled by back or an outside tap, so one of the two buttons
        // always runs and brings the toggle back in line with the setting.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setMessage(R.string.txt_off_lock_screen);
        alertDialogBuilder.setPositiveButton
                (getContext().getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stops the service, stores false, notifies the listener and refreshes the
                        // auto-start warning.
                        getActivity().stopService(new Intent(getActivity(), LockScreenService.class));
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                        lockSettingsListener.onLockChanged(false, "LOCK_SETTINGS");
                        ((MainActivity) getContext()).updateAutoStartWarning();
                    }
                });
        alertDialogBuilder.setNegativeButton
                (getContext().getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Restores the check without the listener treating it as a new "turn on",
                        // which would save the setting again and restart the service.
                        suppressToggleEvents = true;
                        lockScreenToggle.setChecked(true);
                    }
                });
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    /*create show unit dialog*/
    private void showUnitSettings() {
        // Removing any fragment tagged "dialog" keeps at most one unit dialog, and addToBackStack
        // lets back pop it.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment prevFragment = getFragmentManager().findFragmentByTag("dialog");
        if (prevFragment != null) {
            transaction.remove(prevFragment);
        }
        transaction.addToBackStack(null);

        // The transaction is committed only when showUnitDialog runs, 500 ms after the click.
        new Handler().postDelayed(() -> showUnitDialog(transaction), 500);
    }
    private static void showUnitDialog(FragmentTransaction transaction) {
        // DialogFragment.show with a transaction adds the dialog under the tag "dialog" and
        // commits that transaction.
        UnitSettingsDialog unitSettingsDialog = UnitSettingsDialog.newInstance();
        unitSettingsDialog.show(transaction, "dialog");

    }

    private void showLanguageDialog(String countryCode) {
        String[] languages = getContext().getResources()
                .getStringArray(R.array.key_language_support);
        // The list is built as: auto, then English, then the detected country's language (if
        // supported and not English), then every other supported language sorted by display name.
        // Example: keys en, fr, de, es and country language fr. The loop skips en, marks fr, and
        // adds the de and es names. After sorting and the three inserts at index 0, the list is
        // auto, English, the fr name, then the de and es names in sorted order.
        List<String> listLanguage=new ArrayList<>();
        boolean hasCountryLanguage=false;
        //display name of the current language, the auto label if none matches
        String currentLanguage = getContext().getString(R.string.lbl_auto);
        //get language code
        String countryLanguage = WeatherFormatter.getLanguageForCountry(getContext(),countryCode);
        //dont add "en" code in the middle of list
        boolean countryLanguageIsEnglish=countryLanguage.equalsIgnoreCase("en");
        for (String languageKey:languages){
            // A hyphenated key such as "pt-BR" becomes Locale("pt", "BR"), and any other key is a
            // bare language. Each display name is given in that locale's own language.
            String[] languageComposite=languageKey.split("-");
            Locale locale;
            if (languageComposite.length>1) {
                locale=new Locale(languageComposite[0], languageComposite[1]);
            }else {
                locale=new Locale(languageKey);
            }
            // The current language is found by its key. If the stored language matches no key, the
            // auto label stays and the auto row is preselected.
            if(languageKey.equalsIgnoreCase(LocaleHelper.getLanguage(getContext()))){
                currentLanguage=locale.getDisplayName(locale);
            }
            // English is kept out of the sorted part and inserted at a fixed place later. The
            // country's language is held back here so it can go near the top.
            if (!languageKey.equalsIgnoreCase("en")){
                if(languageKey.equalsIgnoreCase(countryLanguage)){
                    hasCountryLanguage=true;
                }else {
                    listLanguage.add(WeatherFormatter.capitalize(locale.getDisplayName(locale)));
                }

            }
        }
        Collections.sort(listLanguage);
        if (!countryLanguageIsEnglish&&hasCountryLanguage){
            Locale locale=new Locale(countryLanguage);
            listLanguage.add(0,WeatherFormatter.capitalize(locale.getDisplayName(locale)));
        }
        Locale locale=new Locale("en");
        listLanguage.add(0,WeatherFormatter.capitalize(locale.getDisplayName(locale)));
        // After these inserts index 0 is auto and index 1 is English; the positive handler relies
        // on index 0 meaning auto.
        listLanguage.add(0,WeatherFormatter.capitalize(getContext().getString(R.string.lbl_auto)));

        int position=0;
        // The match ignores case because the entries were capitalized and currentLanguage was not.
        // If nothing matches, position stays 0 (auto).
        for (int i = 0; i < listLanguage.size(); i++) {
            if (listLanguage.get(i).equalsIgnoreCase(currentLanguage)){
                position=i;
                break;
            }
        }
        LocaleHelper.getLanguage(getContext());
        final int initialPosition = position;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.title(R.string.lbl_select_language)
                .items(listLanguage).itemsCallbackSingleChoice(position, NavigationDrawerFragment::acceptSelection).positiveText(R.string.Done)
                .onPositive((MaterialDialog dialog, DialogAction which)  -> {
                    // Confirming the preselected row does nothing. Any other row is mapped back to
                    // its key by comparing the chosen name with each key's display name, ignoring
                    // case to undo the capitalization. English maps to "en" this way. The first
                    // match is stored and the restart notice is shown.
                    if(dialog.getSelectedIndex() != initialPosition) {
                        if (dialog.getSelectedIndex()==0) {
                            LocaleHelper.setLanguage(getContext(), "auto");
                            showRestartDialog();
                            return;
                        }
                        String name = listLanguage.get(dialog.getSelectedIndex());
                        //find the language code whose display name matches the selection
                        for (String languageKey:languages){
                            String[] languageComposite=languageKey.split("-");
                            Locale keyLocale;
                            if (languageComposite.length>1) {
                                keyLocale = new Locale(languageComposite[0], languageComposite[1]);
                            }else {
                                keyLocale = new Locale(languageKey);
                            }
                            if (name.equalsIgnoreCase(keyLocale.getDisplayName(keyLocale))){
                                LocaleHelper.setLanguage(getContext(), languageKey);
                                showRestartDialog();
                                break;
                            }
                        }

                    }
                })
                .show();

    }
    private void showRestartDialog(){

        // The notice cannot be cancelled and is dismissed by restartApp, which runs 3000 ms later.
        final MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .content(R.string.msg_restart_to_change_config)
                .cancelable(false).canceledOnTouchOutside(false)
                .show();
        new Handler().postDelayed(() -> restartApp(dialog), 3000);
    }
    private void restartApp(MaterialDialog dialog) {
        dialog.dismiss();
        // Reposts the ongoing notification if its toggle is on and refreshes widgets, so both are
        // redrawn after the language change.
        if (ongoingToggle.isChecked()) NotificationScheduler.startOngoingNotification(getContext());
        WeatherFormatter.updateWidgets(getContext());
        Intent restartIntent = new Intent(getContext(), MainActivity.class);
        // NEW_TASK together with CLEAR_TASK replaces the existing task with a fresh MainActivity.
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getContext().startActivity(restartIntent);
    }


    void chooseLanguage() {
        // concat subscribes to the IP lookup only after the SIM lookup completes. filter drops
        // empty strings, and first takes the first code left or emits "US" if both sources finish
        // with nothing. Work runs on the io scheduler and the result arrives on the main thread.
        // Example: no SIM or network code plus a cached IP code gives the cached code; nothing
        // anywhere gives "US".
        countryLookup = Observable.concat(detectCountryBySim(), detectCountryByIp())
                .filter(NavigationDrawerFragment::isNotEmpty)
                .first("US")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onCountryCodeReady, this::onCountryCodeError);
    }
    private static boolean isNotEmpty(String code) {
        return !TextUtils.isEmpty(code);
    }
    private void onCountryCodeReady(String countryCode) {
        showLanguageDialog(countryCode);
    }
    private void onCountryCodeError(Throwable throwable) {
        // Any error in the chain also falls back to "US".
        showLanguageDialog("US");
    }

    /**
     * Retrieves Country code by IP as string
     *
     */

    public Observable<String> detectCountryByIp() {
        return Observable.create((ObservableOnSubscribe<String>) this::fetchCountryByIp);
    }
    /**
     * Retrieves Country code by IP as string
     *
     */
    private void fetchCountryByIp(ObservableEmitter<String> emitter) {
        // A cached code is emitted without a network call. If reading the cache fails, "" is
        // emitted (which filter drops) and the network is not tried.
        try {
            String country = SharedPreference.getString
                    (getContext(), "KEY_COUNTRY_CODE_BY_IP", "");
            if (!country.isEmpty()){
                emitter.onNext(country);
                emitter.onComplete();
                return;
            }
        } catch (Exception ignore) {
            emitter.onNext("");
            emitter.onComplete();
            return;
        }

        try {
            //apple service to detect country code
            String userCountry = new HttpClient().fetch(UrlBuilder.buildCountryCodeUrl());
            // Only non-empty responses are cached, exactly as received, while the emitted value is
            // lowercased. A null response or a failed fetch ends in the catch, so nothing is
            // emitted and onComplete lets the chain fall back to "US".
            if (userCountry != null && !userCountry.isEmpty()) {
                SharedPreference.setString
                        (getContext(), "KEY_COUNTRY_CODE_BY_IP", userCountry);
            }

            emitter.onNext(userCountry.toLowerCase());
        } catch (Exception
                ignore) {
        }
        emitter.onComplete();
    }

    /**
     * Retrieves Country code by Sim as string
     *
     */
    private Observable<String> detectCountryBySim() {
        return Observable.create((ObservableOnSubscribe<String>) this::fetchCountryBySim);
    }

    /**
     * Retrieves Country code by Sim as string
     *
     */
    private void fetchCountryBySim(ObservableEmitter<String> emitter) {
        // The SIM's two-letter ISO code is used first; failing that, non-CDMA phones use the
        // network's code. If neither qualifies it completes with no item, and chooseLanguage moves
        // on to the IP lookup. An exception emits "", which filter drops with the same effect.
        try {
            TelephonyManager tm = (TelephonyManager)
                    getContext().getSystemService(Context.TELEPHONY_SERVICE);

            String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) {
                // SIM country code is available
                emitter.onNext(simCountry.toLowerCase(Locale.US));
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                // 3.- we don't trust the SIM country code. let's look
                // for the network country code
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) {
                    // network country code is available
                    emitter.onNext(networkCountry.toLowerCase(Locale.US));
                }
            }
        } catch (Exception
                ignore) {
            emitter.onNext("");
        }
        emitter.onComplete();
    }
    private void closeDrawer(){
        // Does nothing when setUp has not supplied a drawer layout.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }

    }


    @OnClick(R.id.iv_auto_start_description)
    public void onViewClicked() {
        // Opens the device's auto-start settings using the component that MainActivity holds.
        AutoStartHelper.openAutoStartSettings(getContext(), ((MainActivity) Objects.requireNonNull(getContext())).autoStartComponent);
    }

    @Override
    public void onClick(final View v) {
        // Most entries close the drawer before acting. Home selects position 1, which reaches the
        // activity through the callbacks.
        switch (v.getId()) {
            case R.id.iv_auto_start_description:
                showAutoStartHelp();
                break;
            case R.id.llHome:
                selectItem(1, true);
                closeDrawer();
                break;
            case R.id.llShare:
                closeDrawer();
                AppLinks.shareApp(getActivity());
                break;
            case R.id.llRate:
                closeDrawer();
                WeatherFormatter.rateApp(getContext());
                break;
            case R.id.ll_report_problem:
                closeDrawer();
                AppLinks.reportProblem(getContext());
                break;
            case R.id.llMoreApp:
                closeDrawer();
                AppLinks.openMoreApps(getContext());
                break;
            case R.id.ll_get_full_version:
                closeDrawer();
                AppLinks.openFullVersion(getContext());
                break;
            case R.id.llWeatherRadar: //weather map
                closeDrawer();
                if (getContext() instanceof MainActivity)
                    ((MainActivity) getContext()).openRadar();
                break;
            case R.id.ll_weather_widgets:
                closeDrawer();
                startActivity(new Intent(getContext(), AppWidgetsGuideActivity.class));
                break;

            case R.id.ll_unit_settings:
                closeDrawer();
                showUnitSettings();
                break;

            case R.id.ll_languages_settings:
                closeDrawer();
                chooseLanguage();
                break;
            case R.id.llLocation: //add location
                closeDrawer();
                // drawerLayout is used here without a null check, so this entry needs setUp to
                // have run. The drawer is locked closed before position 0 is selected.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(0, true);
                break;
        }

    }

    private void showAutoStartHelp() {
        new MaterialDialog.Builder(getContext())
                .content(R.string.lbl_enable_auto_start_content)
                .positiveText(R.string.lbl_ok_got_it).build().show();
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     * @param toolbar      The Toolbar of the activity.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // This fragment's view, found by its id in the activity layout, becomes the drawer view
        // that closeDrawer and selectItem close.
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        drawerToggle = new ActionBarDrawerToggle(getActivity(),
                        drawerLayout, toolbar, R.string.navigation_drawer_open,
                        R.string.navigation_drawer_close) {
                    @Override
                    public void onDrawerClosed(View drawerView) {
                        super.onDrawerClosed(drawerView);
                        // After a close or open the options menu is rebuilt, but only while the
                        // fragment is still added; otherwise getActivity could be null.
                        if (!NavigationDrawerFragment.this.isAdded()) {
                            return;
                        }
                        NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
                    }

                    @Override
                    public void onDrawerOpened(View drawerView) {
                        super.onDrawerOpened(drawerView);
                        if (!NavigationDrawerFragment.this.isAdded()) {
                            return;
                        }
                        // Only the first open writes the learned preference; later opens skip the
                        // write.
                        if (!drawerLearned) {
                            drawerLearned = true;
                            SharedPreferences sp = PreferenceManager
                                    .getDefaultSharedPreferences(NavigationDrawerFragment.this.getActivity());
                            sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();

                        }

                        NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
                    }
                };

        // Posted so that syncState runs after the pending layout pass, when the drawer's state is
        // settled.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.syncState();
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity does not implement the callbacks, this fails at attach time with a
        // clearer message.
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance to handle the toolbar item.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void selectItem(int position, boolean isShowDrawer) {
        // The position is stored for saved state. Passing true closes the drawer before the
        // activity is notified.
        selectedPosition = position;
        if (drawerLayout != null && isShowDrawer)
            drawerLayout.closeDrawer(drawerView);
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onLockChanged(boolean isLock, String source) {
        // Called when the lock setting changes outside this panel. The flag stops the listener
        // from treating the change as a tap and is cleared afterwards in case setChecked did not
        // change the state.
        suppressToggleEvents = true;
        lockScreenToggle.setChecked(isLock);
        suppressToggleEvents = false;
        settingsSource = source;

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView.
        unbinder.unbind();
    }

    private static boolean acceptSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
        // Returning true accepts each tap as the new single-choice selection; the positive-button
        // handler reads the final choice.
        return true;
    }
}
