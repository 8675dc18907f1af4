/*
 * Drives an XListViewOne directly with synthetic touch events and footer clicks, and records which
 * listener callbacks fire. A long downward drag from the top should start one refresh. Footer taps
 * should start at most one load while another is still running. After the test itself sets
 * state_load, no further load should start.
 */
package com.qq.org.pla_listview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pulling down at the top refreshes; a tap on the footer loads more, once at a time and not once the caller says there is no more. */
@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	@Test
	public void pullDownRefreshesAndFooterLoadsMore() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XListViewOne list = new XListViewOne(activity, null);
		final List<String> calls = new ArrayList<String>();
		list.setXListViewListener(new IXListViewListener() {
			public void onRefresh() {
				calls.add("refresh");
			}

			public void onLoadMore() {
				calls.add("more");
			}
		});
		list.setPullLoadEnable(true);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a" }));

		long t = SystemClock.uptimeMillis();
		// MotionEvent.obtain takes the down time, the event time, the action, x, y and meta state,
		// so this gesture moves 590 px down over 100 ms.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 600, 0));
		// Ends the refresh so the footer clicks below are not made while it is still in progress.
		list.stopRefresh();

		list.getmFooterView().performClick();
		// The first load has not been stopped yet, so this tap must not add a second "more".
		list.getmFooterView().performClick(); // still loading
		list.stopLoadMore();
		// The test sets this field itself; the third tap below must then add nothing, because the
		// assertion expects exactly one "more".
		list.state_load = 0;
		list.getmFooterView().performClick();
		assertEquals("[refresh, more]", calls.toString());
	}
}
