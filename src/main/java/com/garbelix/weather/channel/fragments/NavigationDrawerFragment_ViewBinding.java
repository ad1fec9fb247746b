/*
 * Binds NavigationDrawerFragment's two layout fields from the root view and routes debounced
 * clicks on the description icon to onViewClicked. unbind clears the fields and detaches the
 * listener. The icon view is kept here only so unbind can reach it, and a second unbind throws.
 */
package com.garbelix.weather.channel.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbelix.weather.channel.R;

public class NavigationDrawerFragment_ViewBinding implements Unbinder {
    private NavigationDrawerFragment target;

    private View autoStartDescriptionView;

    public NavigationDrawerFragment_ViewBinding(NavigationDrawerFragment target, View source) {
        this.target = target;

        View view;
        target.rlAutoStartManager = Utils.findRequiredViewAsType(source, R.id.rl_auto_start_manager, "field 'rlAutoStartManager'", RelativeLayout.class);
        target.llAutoStartManager = Utils.findRequiredViewAsType(source, R.id.ll_auto_start_manager, "field 'llAutoStartManager'", LinearLayout.class);
        // The icon has no field in the fragment. It is looked up only to attach the handler, and a
        // missing id makes the lookup throw with this description.
        view = Utils.findRequiredView(source, R.id.iv_auto_start_description, "method 'onViewClicked'");
        autoStartDescriptionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        NavigationDrawerFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rlAutoStartManager = null;
        target.llAutoStartManager = null;

        autoStartDescriptionView.setOnClickListener(null);
        autoStartDescriptionView = null;
    }
}
