package com.garbelix.weather.channel.weather;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garbelix.weather.channel.weather.customview.UnlockBar;
import com.garbelix.weather.channel.weather.listener.SafeClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockScreenControlsTest {
	private int count;

	private void drag(View view, float toX) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 25, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, 25, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 25, 0));
	}

	@Test
	public void unlockBarUnlocksOnlyWhenDraggedToTheEnd() {
		UnlockBar bar = new UnlockBar(RuntimeEnvironment.getApplication());
		bar.layout(0, 0, 500, 50);
		bar.setOnUnlockListener(() -> count++);
		drag(bar, 300);
		assertEquals(0, count);
		drag(bar, 700);
		assertEquals(1, count);
	}

	@Test
	public void safeClickListenerIgnoresDoubleTaps() {
		View view = new View(RuntimeEnvironment.getApplication());
		view.setOnClickListener(new SafeClickListener() {
			@Override
			public void onSafeClick(View v) {
				count++;
			}
		});
		view.performClick();
		view.performClick();
		assertEquals(1, count);
		SystemClock.sleep(1000);
		view.performClick();
		assertEquals(2, count);
	}
}
