package com.garbelix.weather.channel.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.garbelix.weather.channel.util.WeatherFormatter;
import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnitSettingsDialogTest {

	public static class UnitsFragment extends BaseFragment {
		int temperatureChanges, windChanges;

		@Override
		public void onTemperatureUnitChanged() {
			temperatureChanges++;
		}

		@Override
		public void onWindUnitChanged() {
			windChanges++;
		}
	}

	private static List<RadioGroup> groups(View view, List<RadioGroup> found) {
		if (view instanceof RadioGroup) {
			found.add((RadioGroup) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) groups(((ViewGroup) view).getChildAt(i), found);
		}
		return found;
	}

	@Test
	public void choicesAreSavedAndOpenScreensRedraw() {
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
		controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
		FragmentActivity activity = controller.setup().get();
		UnitsFragment fragment = new UnitsFragment();
		activity.getSupportFragmentManager().beginTransaction().add(fragment, "units").commitNow();
		UnitSettingsDialog.newInstance().show(activity.getSupportFragmentManager(), "dialog");
		activity.getSupportFragmentManager().executePendingTransactions();
		List<RadioGroup> groups = groups(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>());
		assertEquals(5, groups.size());
		groups.get(0).getChildAt(0).performClick();
		groups.get(1).getChildAt(2).performClick();
		assertTrue(WeatherFormatter.isFahrenheit(activity));
		assertEquals("Ms", SharedPreference.getString(activity, "WIND_SPEED_UNIT", ""));
		assertEquals(1, fragment.temperatureChanges);
		assertEquals(1, fragment.windChanges);
	}
}
