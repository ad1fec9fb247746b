/*
 * Settings screen for home-screen widgets: three switches and an entry point to an opacity
 * fragment. onCreate binds views, reads the saved switch states from WidgetSettings, then applies
 * the dark-background preference. Each switch writes its value back through WidgetSettings; only
 * the show-setting switch also forces a widget refresh. The toolbar title tracks whether the
 * opacity fragment is on the back stack.
 */
package com.garbelix.weather.channel.widget_guide;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.garbelix.weather.channel.AppConfig;
import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.util.AdsUtils;
import com.garbelix.weather.channel.util.FragmentUtils;
import com.garbelix.weather.channel.util.LocaleHelper;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.garbelix.weather.channel.weather.AdConfig;
import com.garbelix.weather.channel.widgets.WidgetSettings;
import com.utility.SharedPreference;

public class AppWidgetSettingActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.switch_show_setting_on_widget)
    SwitchCompat switchShowSettingOnWidget;
    @BindView(R.id.switch_open_calendar)
    SwitchCompat switchOpenCalendar;
    @BindView(R.id.switch_open_alarm)
    SwitchCompat switchOpenAlarm;
    @BindView(R.id.fr_ads_container)
    FrameLayout frAdsContainer;
    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;
    @BindView(R.id.iv_arrow_widget_opacity)
    AppCompatImageView ivArrowWidgetOpacity;
    @BindView(R.id.tv_change_opacity)
    TextView tvChangeOpacity;
    @BindView(R.id.tv_show_setting_option)
    TextView tvShowSettingOption;
    @BindView(R.id.tv_open_calendar)
    TextView tvOpenCalendar;
    @BindView(R.id.tv_open_alarm)
    TextView tvOpenAlarm;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before attachment so resources resolve in the locale chosen
        // by LocaleHelper.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_widget_settings);

        // Must follow setContentView, because the generated binding looks up views in the inflated
        // layout and throws if any is missing.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null here only because setSupportActionBar ran on the line
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The switch listeners are already attached by bind(). If a saved value is true,
        // setChecked(true) changes the state and fires its handler, which writes the same value
        // back; for show-setting it also updates the widgets.
        refreshSwitches();
        updateDarkBackground();
    }

    public void updateDarkBackground() {
        // A missing key counts as false, so the dark image stays hidden and the layout's own text
        // colours and arrow remain.
        if (!SharedPreference.getBoolean(this, "KEY_DARK_BACKGROUND_ENABLE", false)) {
            ivDarkBackground.setVisibility(View.GONE);
        } else {
            ivDarkBackground.setVisibility(View.VISIBLE);
            tvChangeOpacity.setTextColor(Color.WHITE);
            tvShowSettingOption.setTextColor(Color.WHITE);
            tvOpenCalendar.setTextColor(Color.WHITE);
            tvOpenAlarm.setTextColor(Color.WHITE);
            ivArrowWidgetOpacity.setImageResource(R.drawable.ic_arrow_right_white_24dp);
        }
    }

    public void refreshSwitches() {
        switchShowSettingOnWidget.setChecked(WidgetSettings.isShowSettingOnWidget(this));
        switchOpenCalendar.setChecked(WidgetSettings.isOpenCalendarOnDateClick(this));
        switchOpenAlarm.setChecked(WidgetSettings.isOpenAlarmOnTimeClick(this));
    }

    @OnClick(R.id.rl_change_opacity)
    void onChangeOpacity() {
        // The title is swapped before the fragment opens; onBackPressed restores it while the back
        // stack still has entries.
        getSupportActionBar().setTitle(R.string.lbl_change_opacity);
        FragmentUtils.replaceFragment(ChangeOpacityFragment.newInstance(), true,
                "ChangeOpacityFragment", getSupportFragmentManager(), R.id.fragment_container);
    }

    @OnCheckedChanged(R.id.switch_show_setting_on_widget)
    void onCheckedChangeShowSetting(CompoundButton buttonView, boolean isChecked) {
        // The value is saved before the widgets are refreshed, so the refresh reads the new
        // setting.
        WidgetSettings.setShowSettingOnWidget(this, isChecked);
        // force refresh widget
        WeatherFormatter.updateWidgets(this);
    }

    @OnCheckedChanged(R.id.switch_open_calendar)
    void onCheckedChangeOpenCalendar(CompoundButton buttonView, boolean isChecked) {
        // Only saved here; no widget refresh is forced, unlike the show-setting switch.
        WidgetSettings.setOpenCalendarOnDateClick(this, isChecked);
    }

    @OnCheckedChanged(R.id.switch_open_alarm)
    void onCheckedChangeOpenAlarm(CompoundButton buttonView, boolean isChecked) {
        WidgetSettings.setOpenAlarmOnTimeClick(this, isChecked);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Runs on every resume, so a banner load is requested each time the screen returns to the
        // foreground while ads are enabled.
        if(AppConfig.adsEnabled) {
            AdsUtils.loadBanner(frAdsContainer, AdConfig.bannerAdUnitId);
        }
    }

    @Override
    public void onBackPressed() {
        // The count is read before super pops the entry. With the opacity fragment open the count
        // is 1, so the title is reset; with 0 the activity finishes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportActionBar().setTitle(R.string.lbl_widget_settings);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves like back: it closes the opacity fragment if one is open,
        // otherwise it finishes the screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
