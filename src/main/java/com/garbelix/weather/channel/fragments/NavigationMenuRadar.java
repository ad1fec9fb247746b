package com.garbelix.weather.channel.fragments;

import a.a.g_2;
import a.a.h_2;
import a.a.i_2;

import android.annotation.SuppressLint;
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
import com.garbelix.weather.channel.network.HttpClient;
import com.garbelix.weather.channel.news.WeatherNewsHelper;
import com.garbelix.weather.channel.service.ServiceLockScreen;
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

public class NavigationMenuRadar extends BaseFragment implements View.OnClickListener{
    private View fullVersionLayout;
    private ToggleButton lockScreenToggle, dailyNotificationToggle, ongoingNotificationToggle, dailyNewsToggle, darkBackgroundToggle;
    private NotificationPermission notificationStatus;

    private NavigationListener navigationListener;
    private MaterialDialog permissionDialog;
    private boolean hideRate = false;
    @BindView(R.id.ll_auto_start_manager)
    LinearLayout llAutoStartManager;
    @BindView(R.id.rl_auto_start_manager)
    RelativeLayout rlAutoStartManager;
    Unbinder unbinder;
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            suppressLockScreenToggle = true;
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
            dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context)));
        }
    };

    // Set before changing the lock screen toggle from code so its listener skips once
    private boolean suppressLockScreenToggle = false;
    private View rootView;

    public static NavigationMenuRadar newInstance(boolean hideRate) {
        Bundle args = new Bundle();
        args.putBoolean("hideRate", hideRate);
        NavigationMenuRadar fragment = new NavigationMenuRadar();
        fragment.g(args);
        return fragment;
    }

    public void setNavigationListener(NavigationListener listener) {
        this.navigationListener = listener;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        if (i() != null) {
            hideRate = i().getBoolean("hideRate");
        }
        notificationStatus = new NotificationPermission(m());
        d(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        initViews();
        try {
            m().registerReceiver(unlockReceiver, new IntentFilter("com.garbelix.weather.channel.weather.unlock"));
        } catch (Exception ignored) {
        }
        return rootView;
    }

    @Override
    public void w() {
        super.w();
        dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", m())));
        ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", m()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", m()));
        dailyNewsToggle.setChecked(WeatherNewsHelper.isWeatherNewsEnabled(m()));
        darkBackgroundToggle.setChecked(SharedPreference.getBoolean(k(), "KEY_DARK_BACKGROUND_ENABLE", false));
    }

    public void initViews() {
        TextView tvAppVersion = rootView.findViewById(R.id.tv_version);

        try {
            PackageInfo info = m().getPackageManager().getPackageInfo(m().getPackageName(), 0);
            tvAppVersion.setText(n().getString(R.string.app_version) + " " + info.versionName);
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

        Settings settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", new com.google.a.c.a_2<Settings>() {
        }.getType(), m());

        if (settings == null) {
            settings = new Settings();
        }
        boolean isRemember = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", m()));

        if (notificationStatus.areNotificationsEnabled()) {
            dailyNotificationToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);
        } else {
            dailyNotificationToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }
        if (isRemember) {
            dailyNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", m()));
            ongoingNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION_ONGOING", m())));
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", m()));
        } else {
            dailyNotificationToggle.setChecked(settings.isDailyNotification);
            ongoingNotificationToggle.setChecked(settings.isOngoingNotification);
            lockScreenToggle.setChecked(settings.isLockScreen);
        }
        lockScreenToggle.setOnCheckedChangeListener((button, lockscreenChecked) -> NavigationMenuRadar.this.onLockScreenToggled(button, lockscreenChecked));
        dailyNotificationToggle.setOnCheckedChangeListener((button, notificationChecked) -> NavigationMenuRadar.this.onDailyNotificationToggled(button, notificationChecked));
        ongoingNotificationToggle.setOnCheckedChangeListener((button, ongoingNotificationChecked) -> NavigationMenuRadar.this.onOngoingNotificationToggled(button, ongoingNotificationChecked));
        dailyNewsToggle.setOnCheckedChangeListener((button, newsChecked) -> NavigationMenuRadar.this.onDailyNewsToggled(button, newsChecked));
        darkBackgroundToggle.setOnCheckedChangeListener((button, darkChecked) -> NavigationMenuRadar.this.onDarkBackgroundToggled(button, darkChecked));
        hideFullVersionIfAllowed();
    }

    private void onLockScreenToggled(CompoundButton button, boolean isChecked) {
        if (suppressLockScreenToggle) {
            suppressLockScreenToggle = false;
            return;
        }
        if (!isChecked) {
            showLockScreenOffDialog();
        } else if (WeatherFormatter.canDrawOverlays(m())) {
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, m());
            startLockScreenService();
        } else {
            WeatherFormatter.requestOverlayPermission(m());
        }
    }

    private void onDailyNotificationToggled(CompoundButton button, boolean isChecked) {
        if (notificationStatus.areNotificationsEnabled()) {
            if (isChecked) {
                NotificationScheduler.scheduleDailyNotifications(m());
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", m());
            } else {
                NotificationScheduler.cancelDailyAlarms(m());
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", m());
            }
        } else {
            Toast.makeText(m(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }
    }

    private void onOngoingNotificationToggled(CompoundButton button, boolean isChecked) {
        if (notificationStatus.areNotificationsEnabled()) {
            if (isChecked) {
                if (!WeatherFormatter.isOngoingJobScheduled(k()))
                    OngoingNotificationJob.scheduleOngoingNotification();
                NotificationScheduler.startOngoingNotification(m());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, m());
            } else {
                NotificationScheduler.cancelNotifications(m());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, m());
            }
        } else {
            Toast.makeText(m(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }
    }

    private void onDailyNewsToggled(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            if (!WeatherNewsHelper.isWeatherNewsEnabled(m())) {
                WeatherNewsHelper.setWeatherNewsEnabled(m(), true);
                if (!RuntimePermissions.checkOverlayPermission(m())) {
                    showOverlayPermissionDialog();
                }
            }
        } else if (WeatherNewsHelper.isWeatherNewsEnabled(m())) {
            showTurnOffNewsDialog();
        }
    }

    private void onDarkBackgroundToggled(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            SharedPreference.setBoolean(k(), "KEY_DARK_BACKGROUND_ENABLE", true);
            EventBus.a().c(Event.DARK_BACKGROUND_ENABLE);
        } else {
            SharedPreference.setBoolean(k(), "KEY_DARK_BACKGROUND_ENABLE", false);
            EventBus.a().c(Event.DARK_BACKGROUND_ENABLE);
        }
        WeatherFormatter.updateWidgets(k());
    }

    public void showOverlayPermissionDialog() {
        if (!WeatherNewsHelper.isWeatherNewsEnabled(m()) || WeatherFormatter.canDrawOverlays(m())) {
            return;
        }
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        permissionDialog = new MaterialDialog.Builder(m())
                .a(R.string.lbl_today_weather_news)
                .b(R.string.lbl_description_today_weather_news_permission)
                .d(R.string.button_cancel)
                .c(R.string.lbl_grant)
                .a((dialog, dialogAction) -> NavigationMenuRadar.this.requestOverlayPermission(dialog, dialogAction))
                .b();

        permissionDialog.show();
    }

    private void requestOverlayPermission(MaterialDialog dialog, DialogAction dialogAction) {
        RuntimePermissions.requestOverlayPermission(m());
    }

    public void showTurnOffNewsDialog() {
        dailyNewsToggle.setChecked(true);

        new MaterialDialog.Builder(m())
                .a(R.string.lbl_daily_weather_news)
                .b(R.string.lbl_confirm_turn_off_weather_news)
                .d(R.string.txt_turn_off)
                .b((dialog, dialogAction) -> NavigationMenuRadar.this.onTurnOffNewsConfirmed(dialog, dialogAction))
                .c(R.string.txt_keep)
                .b()
                .show();
    }

    private void onTurnOffNewsConfirmed(MaterialDialog dialog, DialogAction dialogAction) {
        WeatherNewsHelper.setWeatherNewsEnabled(m(), false);
        dailyNewsToggle.setChecked(false);
    }

    public void hideFullVersionIfAllowed() {
        if (AppConfig.isFullVersion) {
            fullVersionLayout.setVisibility(View.GONE);
        }
    }

    private void startLockScreenService() {
        Toast.makeText(m(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(m(), ServiceLockScreen.class);
        m().startService(intent);
    }

    private void showLockScreenOffDialog() {
        new MaterialDialog.Builder(m())
                .a(false)
                .b(R.string.txt_off_lock_screen)
                .c(R.string.txt_turn_off)
                .a(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction dialogAction) {
                        m().stopService(new Intent(m(), ServiceLockScreen.class));
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, m());
                    }
                })
                .d(R.string.txt_keep)
                .b(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction dialogAction) {
                        suppressLockScreenToggle = true;
                        lockScreenToggle.setChecked(true);
                    }
                })
                .b().show();
    }

    private void notifyNavigationTarget(NavigationItem item) {
        if (navigationListener != null) {
            navigationListener.onNavigationItemSelected(item);
        }
    }

    private void showUnitSettingsDialog() {
        FragmentTransaction transaction = m().f().a();
        Fragment previousDialog = m().f().a("dialog");
        if (previousDialog != null) {
            transaction.a(previousDialog);
        }
        transaction.a("dialog");

        new Handler().postDelayed(() -> NavigationMenuRadar.showDialogFragment(transaction), 500);
    }

    private static void showDialogFragment(FragmentTransaction transaction) {
        UnitSettingsDialog.newInstance().a(transaction, "dialog");
    }

    private void showLanguageDialog(String countryCode) {
        final String[] languages = k().getResources().getStringArray(R.array.key_language_support);
        List<String> items = new ArrayList<>();
        String currentLanguage = k().getString(R.string.lbl_auto);
        String targetLocal = WeatherFormatter.getLanguageByCountry(k(), countryCode);
        boolean containName = false;
        for (String localeKey : languages) {
            String[] localeCode = localeKey.split("-");
            Locale locale = localeCode.length > 1 ? new Locale(localeCode[0], localeCode[1]) : new Locale(localeKey);
            if (localeKey.equalsIgnoreCase(LocaleHelper.getLanguage(k()))) {
                currentLanguage = locale.getDisplayName(locale);
            }
            if (localeKey.equalsIgnoreCase("en"))
                continue;
            if (localeKey.equalsIgnoreCase(targetLocal)) {
                containName = true;
            }
            items.add(WeatherFormatter.capitalize(locale.getDisplayName(locale)));
        }
        Collections.sort(items);

        if (!targetLocal.equalsIgnoreCase("en"))
            if (containName)
                items.add(0, WeatherFormatter.capitalize(new Locale(targetLocal).getDisplayName(new Locale(targetLocal))));

        items.add(0, WeatherFormatter.capitalize(new Locale("en").getDisplayName(new Locale("en"))));
        items.add(0, WeatherFormatter.capitalize(k().getString(R.string.lbl_auto)));

        int currentLanguageIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equalsIgnoreCase(currentLanguage)) {
                currentLanguageIndex = i;
                break;
            }
        }
        LocaleHelper.getLanguage(k());
        int finalCurrentLanguageIndex = currentLanguageIndex;

        new MaterialDialog.Builder(k())
                .a(R.string.lbl_select_language)
                .a(items)
                .a(currentLanguageIndex, (dialog, view, which, text) -> alwaysAllowSelection(dialog, view, which, text))
                .c(R.string.Done)
                .a((dialog, dialogAction) -> onLanguageSelected(finalCurrentLanguageIndex, items, languages, dialog, dialogAction)).c();
    }

    private static boolean alwaysAllowSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
        return true;
    }

    private void onLanguageSelected(int finalCurrentLanguageIndex, List<String> items, String[] languages, MaterialDialog dialog, DialogAction dialogAction) {

        if (dialog.h() == finalCurrentLanguageIndex) {
            return;
        }
        if (dialog.h() == 0) {
            LocaleHelper.setLanguage(k(), "auto");
            showRestartDialog();
            return;
        }

        String language = items.get(dialog.h());
        for (String key : languages) {
            String[] keyLocale = key.split("-");
            Locale locale = keyLocale.length > 1 ? new Locale(keyLocale[0], keyLocale[1]) : new Locale(key);

            boolean isEqual = language.equalsIgnoreCase(locale.getDisplayName(locale));
            if (isEqual) {
                LocaleHelper.setLanguage(k(), key);
                showRestartDialog();
                break;
            }
        }
    }

    private void showRestartDialog() {
        MaterialDialog restartDialog = new MaterialDialog.Builder(k())
                .b(R.string.msg_restart_to_change_config)
                .a(false)
                .b(false)
                .c();
        new Handler().postDelayed(() -> NavigationMenuRadar.this.restartApp(restartDialog), 3000);

    }

    private void restartApp(MaterialDialog restartDialog) {
        restartDialog.dismiss();
        if (ongoingNotificationToggle.isChecked()) {
            NotificationScheduler.startOngoingNotification(k());
        }
        WeatherFormatter.updateWidgets(k());
        Intent mStartActivity = new Intent(k(), MainActivity.class);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        k().startActivity(mStartActivity);
    }

    @SuppressLint("CheckResult")
    void fetchCountryAndShowLanguages() {
        g_2.a(
                fetchCountryCodeFromSim(),
                fetchCountryCodeFromIp()
        )
                .a(NavigationMenuRadar::isNotEmpty)
                .b("US")
                .b(a.a.i.a_2.b())
                .a(a.a.a.b.a_2.a())
                .a(countryCode -> NavigationMenuRadar.this.onCountryCodeReceived(countryCode),
                        error -> NavigationMenuRadar.this.onCountryCodeError((Throwable) error));
    }

    private static boolean isNotEmpty(String countryCode) {
        return !TextUtils.isEmpty(countryCode);
    }


    private void onCountryCodeReceived(String countryCode) {
        showLanguageDialog(countryCode);
    }

    private void onCountryCodeError(Throwable error) {
        // Fallback to default
        showLanguageDialog("US");
    }

    public g_2<String> fetchCountryCodeFromIp() {
        return g_2.a((i_2<String>) emitter -> NavigationMenuRadar.this.subscribeCountryCodeFromIp(emitter));
    }

    private void subscribeCountryCodeFromIp(h_2 emitter) {
        try {
            String countryCode = SharedPreference.getString(k(), "KEY_COUNTRY_CODE_BY_IP", "");
            if (!countryCode.isEmpty()) {
                emitter.a(countryCode);
                emitter.I_();
                return;
            }
        } catch (Exception ignored) {
            emitter.a("");
            emitter.I_();
            return;
        }
        try {
            String url = "http://gsp1.apple.com/pep/gcc";
            String country = new HttpClient().fetch(url);
            if (country != null && !country.isEmpty())
                SharedPreference.setString(k(), "KEY_COUNTRY_CODE_BY_IP", country);
            emitter.a(country.toLowerCase());
        } catch (Exception ignored) {
        }
        emitter.I_();
    }

    private g_2<String> fetchCountryCodeFromSim() {
        return g_2.a((i_2<String>) emitter -> NavigationMenuRadar.this.subscribeCountryCodeFromSim(emitter));
    }

    private void subscribeCountryCodeFromSim(h_2 emitter) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) k().getSystemService(Context.TELEPHONY_SERVICE);
            String countryCode = telephonyManager.getSimCountryIso();
            if (countryCode != null && countryCode.length() == 2) { // SIM country code is available
                emitter.a(countryCode.toLowerCase(Locale.US));

            } else if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {

                countryCode = telephonyManager.getNetworkCountryIso();
                if (countryCode != null && countryCode.length() == 2) { // network country code is available
                    emitter.a(countryCode.toLowerCase(Locale.US));
                }
            }
        } catch (Exception ignored) {
            emitter.a("");
        }
        emitter.I_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1102) {
            if (!WeatherFormatter.canDrawOverlays(m())) {
                UtilsLib.showToast(m(), m().getString(R.string.lbl_alert_overlay_permission_denied));
                suppressLockScreenToggle = true;
                lockScreenToggle.setChecked(false);
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, m());
                startLockScreenService();
            }
        }
    }

    public interface NavigationListener {
        void onNavigationItemSelected(NavigationItem itemId);
    }

    @Override
    public void y() {
        try {
            m().unregisterReceiver(unlockReceiver);
        } catch (Exception ignored) {
        }
        super.y();
    }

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
            case R.id.ll_get_full_version:
                notifyNavigationTarget(null);
                AppLinks.openFullVersion(m());
                break;
            case R.id.ll_unit_settings:
                notifyNavigationTarget(null);
                showUnitSettingsDialog();
                break;
            case R.id.ll_report_problem:
                notifyNavigationTarget(null);
                AppLinks.reportProblem(k());
                break;
            case R.id.llShare:
                notifyNavigationTarget(null);
                AppLinks.shareApp(m());
                break;
            case R.id.llRate:
                notifyNavigationTarget(null);
                AppLinks.rateApp(m());
                break;
            case R.id.llMoreApp:
                notifyNavigationTarget(null);
                AppLinks.openMoreApps(m());
                break;
            case R.id.ll_weather_widgets:
                notifyNavigationTarget(null);
                Intent intent = new Intent(k(), AppWidgetsGuideActivity.class);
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


    @Override
    public void g() {
        super.g();
        unbinder.unbind();
    }

    @OnClick(R.id.ll_auto_start_manager)
    public void onViewClicked() {
        AutoStartHelper.openAutoStartSettings(k(), null);
    }

    private void showAutoStartDialog() {
        new MaterialDialog.Builder(k())
                .b(R.string.lbl_enable_auto_start_content)
                .c(R.string.lbl_ok_got_it)
                .b()
                .show();
    }
}
