/*
 * Hands Android's remote collection-widget framework a factory that builds each row of the
 * transparent daily widget.
 */
package com.garbelix.weather.channel.widgets.transparent;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetTransparentDailyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Each bind request gets a new factory, given this service as context and the requesting
        // intent.
        return new WidgetTransparentDailyFactory(this, intent);
    }
}
