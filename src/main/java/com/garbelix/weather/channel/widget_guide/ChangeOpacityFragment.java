/*
 * Fragment in which a seek bar edits the stored widget opacity. On creation it shows the saved
 * fraction as a percentage. Each change updates the label and saves the new fraction at once.
 * Widgets are redrawn through WeatherFormatter only when the user lets go of the bar.
 */
package com.garbelix.weather.channel.widget_guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.garbelix.weather.channel.widgets.WidgetSettings;

public class ChangeOpacityFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    private TextView tvOpacityValue;

    public static ChangeOpacityFragment newInstance() {
        return new ChangeOpacityFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_opacity, container, false);
        tvOpacityValue = view.findViewById(R.id.tv_opacity_value);
        SeekBar seekBar = view.findViewById(R.id.sb_widget_opacity);
        // The stored opacity is a fraction, scaled here to a whole percent: 0.75 gives 75.
        int progress = Math.round(WidgetSettings.getWidgetOpacity(getContext()) * 100);
        seekBar.setProgress(progress);
        tvOpacityValue.setText(progress + "%");
        // The listener is registered after setProgress, so setting the first value does not call
        // onProgressChanged and write it back.
        seekBar.setOnSeekBarChangeListener(this);
        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        tvOpacityValue.setText(progress + "%");
        WidgetSettings.setWidgetOpacity(getContext(), progress / 100f);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        WeatherFormatter.updateWidgets(getContext());
    }
}
