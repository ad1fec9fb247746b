/*
 * Connects AppWidgetSettingActivity's annotated fields and handlers to its layout. The constructor
 * stores each view on the activity and attaches listeners that forward switch changes and the
 * opacity-row click to the activity's methods. It runs inside ButterKnife.bind during onCreate, so
 * the listeners are live before refreshSwitches sets the saved states. unbind() nulls the fields
 * and detaches every listener it attached.
 */
package com.garbelix.weather.channel.widget_guide;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbelix.weather.channel.R;

public class AppWidgetSettingActivity_ViewBinding implements Unbinder {
    private AppWidgetSettingActivity target;

    /**
     * These views are kept only so unbind() can remove the listeners set on them.
     */
    private View showSettingSwitchView;
    private View openCalendarSwitchView;
    private View openAlarmSwitchView;
    private View changeOpacityView;

    public AppWidgetSettingActivity_ViewBinding(AppWidgetSettingActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        View view;
        // The switch is fetched untyped first because the same view needs both the field and a
        // listener. The error text therefore names both the field and the handler method.
        view = Utils.findRequiredView(source, R.id.switch_show_setting_on_widget, "field 'switchShowSettingOnWidget' and method 'onCheckedChangeShowSetting'");
        target.switchShowSettingOnWidget = Utils.castView(view, R.id.switch_show_setting_on_widget, "field 'switchShowSettingOnWidget'", SwitchCompat.class);
        // The listener forwards (button, isChecked) unchanged to the activity's matching handler
        // method.
        showSettingSwitchView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.onCheckedChangeShowSetting(p0, p1);
            }
        });
        view = Utils.findRequiredView(source, R.id.switch_open_calendar, "field 'switchOpenCalendar' and method 'onCheckedChangeOpenCalendar'");
        target.switchOpenCalendar = Utils.castView(view, R.id.switch_open_calendar, "field 'switchOpenCalendar'", SwitchCompat.class);
        openCalendarSwitchView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.onCheckedChangeOpenCalendar(p0, p1);
            }
        });
        view = Utils.findRequiredView(source, R.id.switch_open_alarm, "field 'switchOpenAlarm' and method 'onCheckedChangeOpenAlarm'");
        target.switchOpenAlarm = Utils.castView(view, R.id.switch_open_alarm, "field 'switchOpenAlarm'", SwitchCompat.class);
        openAlarmSwitchView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.onCheckedChangeOpenAlarm(p0, p1);
            }
        });
        target.frAdsContainer = Utils.findRequiredViewAsType(source, R.id.fr_ads_container, "field 'frAdsContainer'", FrameLayout.class);
        target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);
        target.ivArrowWidgetOpacity = Utils.findRequiredViewAsType(source, R.id.iv_arrow_widget_opacity, "field 'ivArrowWidgetOpacity'", AppCompatImageView.class);
        target.tvChangeOpacity = Utils.findRequiredViewAsType(source, R.id.tv_change_opacity, "field 'tvChangeOpacity'", TextView.class);
        target.tvShowSettingOption = Utils.findRequiredViewAsType(source, R.id.tv_show_setting_option, "field 'tvShowSettingOption'", TextView.class);
        target.tvOpenCalendar = Utils.findRequiredViewAsType(source, R.id.tv_open_calendar, "field 'tvOpenCalendar'", TextView.class);
        target.tvOpenAlarm = Utils.findRequiredViewAsType(source, R.id.tv_open_alarm, "field 'tvOpenAlarm'", TextView.class);
        // The opacity row has a click handler but no field, so it is looked up only to receive the
        // listener.
        view = Utils.findRequiredView(source, R.id.rl_change_opacity, "method 'onChangeOpacity'");
        changeOpacityView = view;
        // A debouncing listener is used, so a rapid second tap does not open the opacity fragment
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onChangeOpacity();
            }
        });
    }

    @Override
    public void unbind() {
        AppWidgetSettingActivity target = this.target;
        // The target is cleared first, so a second unbind() throws instead of running the cleanup
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fields are nulled first. The stored views then lose their listeners, so later switch
        // toggles or row clicks cannot reach the released activity.
        target.toolbar = null;
        target.switchShowSettingOnWidget = null;
        target.switchOpenCalendar = null;
        target.switchOpenAlarm = null;
        target.frAdsContainer = null;
        target.ivDarkBackground = null;
        target.ivArrowWidgetOpacity = null;
        target.tvChangeOpacity = null;
        target.tvShowSettingOption = null;
        target.tvOpenCalendar = null;
        target.tvOpenAlarm = null;

        ((CompoundButton) showSettingSwitchView).setOnCheckedChangeListener(null);
        showSettingSwitchView = null;
        ((CompoundButton) openCalendarSwitchView).setOnCheckedChangeListener(null);
        openCalendarSwitchView = null;
        ((CompoundButton) openAlarmSwitchView).setOnCheckedChangeListener(null);
        openAlarmSwitchView = null;
        changeOpacityView.setOnClickListener(null);
        changeOpacityView = null;
    }
}
