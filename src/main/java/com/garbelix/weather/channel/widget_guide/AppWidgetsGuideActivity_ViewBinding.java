/*
 * Binds the toolbar, app bar, widget grid, ad container and dark-background image of
 * AppWidgetsGuideActivity to its fields. unbind() nulls them all and can run only once.
 */
package com.garbelix.weather.channel.widget_guide;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbelix.weather.channel.R;

public class AppWidgetsGuideActivity_ViewBinding implements Unbinder {
    private AppWidgetsGuideActivity target;

    public AppWidgetsGuideActivity_ViewBinding(AppWidgetsGuideActivity target, View source) {
        this.target = target;

        // Each lookup throws during ButterKnife.bind in onCreate if the layout lacks the id or the
        // view has a different class.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
        target.rvAppWidgets = Utils.findRequiredViewAsType(source, R.id.rv_app_widgets, "field 'rvAppWidgets'", RecyclerView.class);
        target.frAdsContainer = Utils.findRequiredViewAsType(source, R.id.fr_ads_container, "field 'frAdsContainer'", FrameLayout.class);
        target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);
    }

    @Override
    public void unbind() {
        AppWidgetsGuideActivity target = this.target;
        // The target is cleared first, so a repeated unbind() throws rather than running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.appBarLayout = null;
        target.rvAppWidgets = null;
        target.frAdsContainer = null;
        target.ivDarkBackground = null;
    }
}
