package com.garbelix.weather.channel.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.database.ApplicationModules;
import com.garbelix.weather.channel.database.Preference;
import com.garbelix.weather.channel.database.PreferenceHelper;
import com.garbelix.weather.channel.models.location.Address;
import com.garbelix.weather.channel.models.weather.WeatherEntity;
import com.garbelix.weather.channel.widget_guide.AppWidgetSettingActivity;
import com.garbelix.weather.channel.widgets.hourly.WidgetHourlyService;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void saveParis(int hours) {
        long now = System.currentTimeMillis() / 1000;
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < hours; i++) {
            data.append(i == 0 ? "" : ",").append("{\"time\":").append(now + i * 3600).append(",\"icon\":\"rain\",\"temperature\":50}");
        }
        String json = "{\"timezone\":\"Europe/Paris\",\"offset\":\"1\",\"currently\":{\"temperature\":50,\"summary\":\"Rain\",\"icon\":\"rain\"},"
                + "\"hourly\":{\"data\":[" + data + "]},\"daily\":{\"data\":[{\"time\":" + now + ",\"temperatureMin\":41,\"temperatureMax\":59}]}}";
        Preference.saveAddress(context, new Address("Paris, France", false));
        ApplicationModules.getInstants().saveWeatherData(context, "Paris, France", new Gson().fromJson(json, WeatherEntity.class));
    }

    @Test
    public void hourlyListPagesThroughTheSavedHours() {
        saveParis(8);
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(WidgetHourlyService.class).onGetViewFactory(intent);
        factory.onCreate();
        assertEquals(5, factory.getCount());
        WidgetHelper.addressIds.add("7");
        factory.onDataSetChanged();
        assertEquals(3, factory.getCount());
    }

    @Test
    public void widgetShowsTheSavedTemperatureInCelsius() {
        saveParis(1);
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", context);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int id = shadowOf(manager).createWidget(WidgetProvider_4x1.class, R.layout.view_widget_4x1);
        TextView temperature = shadowOf(manager).getViewFor(id).findViewById(R.id.tv_widget_temperature);
        assertEquals("10", temperature.getText().toString());
    }

    @Test
    public void opacityChosenOnTheSeekBarIsStored() {
        ActivityController<AppWidgetSettingActivity> controller = Robolectric.buildActivity(AppWidgetSettingActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppWidgetSettingActivity activity = controller.setup().get();
        activity.findViewById(R.id.rl_change_opacity).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        ((SeekBar) activity.findViewById(R.id.sb_widget_opacity)).setProgress(40);
        assertEquals(0.4f, WidgetSettings.getWidgetOpacity(context), 0.001f);
    }
}
