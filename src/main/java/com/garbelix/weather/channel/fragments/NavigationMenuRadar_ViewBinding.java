/*
 * Binds NavigationMenuRadar's two layout fields from the root view and sends debounced clicks on
 * the linear layout to onViewClicked. unbind nulls both fields and removes that listener, and it
 * throws if run twice.
 */
package com.garbelix.weather.channel.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbelix.weather.channel.R;

public class NavigationMenuRadar_ViewBinding implements Unbinder {
    private NavigationMenuRadar target;

    private View autoStartManagerView;

    public NavigationMenuRadar_ViewBinding(NavigationMenuRadar target, View source) {
        this.target = target;

        View view;
        // The linear layout is both a field and a click target, so it is fetched untyped, cast for
        // the field, and kept in autoStartManagerView for unbind.
        view = Utils.findRequiredView(source, R.id.ll_auto_start_manager, "field 'llAutoStartManager' and method 'onViewClicked'");
        target.llAutoStartManager = Utils.castView(view, R.id.ll_auto_start_manager, "field 'llAutoStartManager'", LinearLayout.class);
        autoStartManagerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        target.rlAutoStartManager = Utils.findRequiredViewAsType(source, R.id.rl_auto_start_manager, "field 'rlAutoStartManager'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        NavigationMenuRadar target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first marks the binding as spent before any field is touched.
        this.target = null;

        target.llAutoStartManager = null;
        target.rlAutoStartManager = null;

        autoStartManagerView.setOnClickListener(null);
        autoStartManagerView = null;
    }
}
