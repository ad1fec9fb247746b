/*
 * Binds MainActivity's views: the constructor finds them in the given root view, assigns three
 * activity fields, and attaches debounced click listeners to three views. unbind reverses this.
 * The clicked views are kept in this object's own fields so that unbind can still detach their
 * listeners after the activity's fields are nulled. unbind must follow construction and may run
 * only once.
 */
package com.garbelix.weather.channel;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value is how a second unbind is detected.
     */
    private MainActivity target;

    private View warningAutoStartManagerView;
    private View messageView;
    private View adsTitleView;

    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        View view;
        target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);
        // This view is both a typed field and a click target, so it is found untyped first and
        // then cast. The description string appears in the exception if the id is missing from the
        // layout.
        view = Utils.findRequiredView(source, R.id.iv_warning_auto_start_manager, "field 'ivWarningAutoStartManager' and method 'showDialogAutoStartManager'");
        target.ivWarningAutoStartManager = Utils.castView(view, R.id.iv_warning_auto_start_manager, "field 'ivWarningAutoStartManager'", AppCompatImageView.class);
        warningAutoStartManagerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showDialogAutoStartManager();
            }
        });
        target.mProgressLoading = Utils.findRequiredViewAsType(source, R.id.progress_loading, "field 'mProgressLoading'", FrameLayout.class);
        // The message text and the ads title both call fakeClick. They are bound for clicks only
        // and get no field in the activity.
        view = Utils.findRequiredView(source, R.id.tvMessage, "method 'fakeClick'");
        messageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.fakeClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_ads_title, "method 'fakeClick'");
        adsTitleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.fakeClick();
            }
        });
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // A repeated call fails at once instead of touching listeners that have already been
        // released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivDarkBackground = null;
        target.ivWarningAutoStartManager = null;
        target.mProgressLoading = null;

        warningAutoStartManagerView.setOnClickListener(null);
        warningAutoStartManagerView = null;
        messageView.setOnClickListener(null);
        messageView = null;
        adsTitleView.setOnClickListener(null);
        adsTitleView = null;
    }
}
