/*
 * Base RecyclerView holder that stores the position it is bound to and then calls the subclass
 * hook onBindItem to fill in its views.
 */
package com.garbelix.weather.channel.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base View Holder
 */

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    private int position;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void bindPosition(int position) {
        this.position = position;
        this.onBindItem();
    }

    protected abstract void onBindItem();

}
