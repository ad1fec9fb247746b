/*
 * Connects a RadarActivity to its inflated layout. The constructor looks up each required view by
 * id under the source view, stores typed references in the activity's fields, and attaches
 * debounced click listeners that forward to the activity's handler methods. Views that carry a
 * listener are also kept in this object's own fields so that unbind can detach them. unbind may
 * run only once after construction; it clears the activity's view fields and every listener set
 * here.
 */
package com.garbelix.weather.channel.activities.radar;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbelix.weather.channel.R;

public class RadarActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled. unbind sets it to null, and that null is how a
     * repeated unbind is detected.
     */
    private RadarActivity target;

    /**
     * These hold the views that received click listeners, only so that unbind can remove those
     * listeners later.
     */
    private View addressRadarView;
    private View dropMenuView;
    private View closeRadarView;
    private View previousRadarView;
    private View nextRadarView;
    private View menuRadarView;
    private View weatherForecastView;
    private View radarReloadView;

    public RadarActivity_ViewBinding(RadarActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is absent from source, and its message uses the
        // description string. A layout missing any id bound here makes construction fail.
        view = Utils.findRequiredView(source, R.id.tv_address_radar, "field 'tvAddressRadar' and method 'onOpenMyLocation'");
        // castView fails if the found view is not a TextView, so the layout type must match the
        // field type.
        target.tvAddressRadar = Utils.castView(view, R.id.tv_address_radar, "field 'tvAddressRadar'", TextView.class);
        addressRadarView = view;
        // The debouncing listener drops clicks that arrive before the debounce resets, so a rapid
        // double tap runs onOpenMyLocation once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOpenMyLocation();
            }
        });
        target.tvTypeRadar = Utils.findRequiredViewAsType(source, R.id.tv_type_radar, "field 'tvTypeRadar'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_drop_menu, "field 'ivDropMenu' and method 'onShowMenuRadarOverlayType'");
        target.ivDropMenu = Utils.castView(view, R.id.iv_drop_menu, "field 'ivDropMenu'", ImageView.class);
        dropMenuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShowMenuRadarOverlayType();
            }
        });
        // The close icon forwards to the same onShowMenuRadarOverlayType handler as the drop-menu
        // icon, so both icons run the same code.
        view = Utils.findRequiredView(source, R.id.iv_close_radar, "field 'ivCloseRadar' and method 'onShowMenuRadarOverlayType'");
        target.ivCloseRadar = Utils.castView(view, R.id.iv_close_radar, "field 'ivCloseRadar'", ImageView.class);
        closeRadarView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShowMenuRadarOverlayType();
            }
        });
        // These views take no click handler, so a single call finds and casts each one. This
        // object keeps no reference to them; unbind only nulls the activity's fields.
        target.webViewRadar = Utils.findRequiredViewAsType(source, R.id.web_view_radar, "field 'webViewRadar'", WebView.class);
        target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
        target.rlProgress = Utils.findRequiredViewAsType(source, R.id.rl_progress, "field 'rlProgress'", RelativeLayout.class);
        target.frDropMenuRadar = Utils.findRequiredViewAsType(source, R.id.fr_drop_menu_radar, "field 'frDropMenuRadar'", FrameLayout.class);
        target.llAdsRadar = Utils.findRequiredViewAsType(source, R.id.ll_ads_radar, "field 'llAdsRadar'", LinearLayout.class);
        target.drawerLayoutRadar = Utils.findRequiredViewAsType(source, R.id.drawer_layout_radar, "field 'drawerLayoutRadar'", DrawerLayout.class);
        view = Utils.findRequiredView(source, R.id.iv_previous_radar, "field 'ivPreviousRadar' and method 'onPreviousAddress'");
        target.ivPreviousRadar = Utils.castView(view, R.id.iv_previous_radar, "field 'ivPreviousRadar'", ImageView.class);
        previousRadarView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPreviousAddress();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_next_radar, "field 'ivNextRadar' and method 'onNextAddress'");
        target.ivNextRadar = Utils.castView(view, R.id.iv_next_radar, "field 'ivNextRadar'", ImageView.class);
        nextRadarView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNextAddress();
            }
        });
        // The menu, forecast and reload buttons bind only a method. The activity gets no field for
        // them, only the forwarding listener.
        view = Utils.findRequiredView(source, R.id.btn_menu_radar, "method 'onMenuClicked'");
        menuRadarView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMenuClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.fab_weather_forecast, "method 'onShowWeatherForecast'");
        weatherForecastView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShowWeatherForecast();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_radar_reload, "method 'onReload'");
        radarReloadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onReload();
            }
        });
    }

    @Override
    public void unbind() {
        RadarActivity target = this.target;
        // A null target means unbind already ran. Clearing it before the other steps makes a
        // second call throw instead of touching views again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the activity's fields lets the old view hierarchy be collected even if the
        // activity object outlives it.
        target.tvAddressRadar = null;
        target.tvTypeRadar = null;
        target.ivDropMenu = null;
        target.ivCloseRadar = null;
        target.webViewRadar = null;
        target.tvProgress = null;
        target.rlProgress = null;
        target.frDropMenuRadar = null;
        target.llAdsRadar = null;
        target.drawerLayoutRadar = null;
        target.ivPreviousRadar = null;
        target.ivNextRadar = null;

        // Each anonymous listener captures the activity, so removing it from its view drops the
        // view's path back to the activity.
        addressRadarView.setOnClickListener(null);
        addressRadarView = null;
        dropMenuView.setOnClickListener(null);
        dropMenuView = null;
        closeRadarView.setOnClickListener(null);
        closeRadarView = null;
        previousRadarView.setOnClickListener(null);
        previousRadarView = null;
        nextRadarView.setOnClickListener(null);
        nextRadarView = null;
        menuRadarView.setOnClickListener(null);
        menuRadarView = null;
        weatherForecastView.setOnClickListener(null);
        weatherForecastView = null;
        radarReloadView.setOnClickListener(null);
        radarReloadView = null;
    }
}
