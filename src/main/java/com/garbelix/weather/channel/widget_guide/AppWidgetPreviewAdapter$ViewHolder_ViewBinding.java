/*
 * Binds the four views of one widget preview card into an AppWidgetPreviewAdapter.ViewHolder's
 * fields, and later clears them. The constructor looks up each view by id in the inflated card and
 * stores it on the holder. unbind() nulls every field and can run only once.
 */
package com.garbelix.weather.channel.widget_guide;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbelix.weather.channel.R;

public class AppWidgetPreviewAdapter$ViewHolder_ViewBinding implements Unbinder {
    private AppWidgetPreviewAdapter.ViewHolder target;

    public AppWidgetPreviewAdapter$ViewHolder_ViewBinding(AppWidgetPreviewAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each required lookup throws during construction if the id is missing from the card
        // layout or the view is not of the given class. The quoted text names the field in that
        // error.
        target.cardView = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'cardView'", CardView.class);
        target.ivBackgroundPreview = Utils.findRequiredViewAsType(source, R.id.iv_background_preview, "field 'ivBackgroundPreview'", AppCompatImageView.class);
        target.ivWidgetPreview = Utils.findRequiredViewAsType(source, R.id.iv_widget_preview, "field 'ivWidgetPreview'", AppCompatImageView.class);
        target.tvWidgetName = Utils.findRequiredViewAsType(source, R.id.tv_widget_name, "field 'tvWidgetName'", TextView.class);
    }

    @Override
    public void unbind() {
        AppWidgetPreviewAdapter.ViewHolder target = this.target;
        // target is cleared before the fields are, so a second unbind() call fails here instead of
        // silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cardView = null;
        target.ivBackgroundPreview = null;
        target.ivWidgetPreview = null;
        target.tvWidgetName = null;
    }
}
