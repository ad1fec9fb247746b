/*
 * Fragment with a static factory that shows a fixed layout and keeps no state or arguments.
 */
package com.garbelix.weather.channel.widget_guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garbelix.weather.channel.R;

public class AppWidgetsGuideFragment extends Fragment {

    public static AppWidgetsGuideFragment newInstance() {
        return new AppWidgetsGuideFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_app_widgets_guide, container, false);
    }
}
