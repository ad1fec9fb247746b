package com.garbelix.weather.channel.base;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseFrameLayout extends FrameLayout implements ActivityFrameView {

    private BaseActivity baseActivity;

    /**
     * Constructor
     *
     * @param context Context
     */
    public BaseFrameLayout(Context context) {
        super(context);
        this.bindBaseActivity(context);
    }

    /**
     * Bind the host BaseActivity, if the context is one
     *
     * @param context Context
     */
    private void bindBaseActivity(Context context) {
        if (context instanceof BaseActivity) {
            this.baseActivity = (BaseActivity) context;
            baseActivity.onViewReady();
        }
    }

    /**
     * Obtain the Host Obj
     *
     * @return the Host
     */
    public BaseActivity getBaseActivity() {
        return baseActivity;
    }

    protected abstract void setupContent();
}
