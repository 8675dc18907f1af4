/*
 * Test helpers that drive activities under Robolectric. until() alternates two steps: it idles the
 * main looper for 100 ms of virtual time, then sleeps 10 ms of real time. This lets posted UI work
 * run while background threads finish their network calls. start() builds an activity and sets it
 * up fully, next() follows the intent an activity started, signIn() seeds the saved user, and
 * texts() collects the visible text for printing or assertions.
 */
package com.qq.org;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the app under Robolectric as a person would: the main looper's clock moves while its threads talk to the server. */
public class AppDriver {

	/** Lets the app run (main looper and its clock, and its threads) until the condition holds; false after the timeout. */
	public static boolean until(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			// Idling before each check lets posted callbacks run, so the condition sees their
			// effects.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				// The real sleep gives time to worker threads, and the timeout counts wall-clock
				// time, not looper time.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait at once and reports false, the same as a timeout.
				return false;
			}
		}
		return false;
	}

	public static boolean until(BooleanSupplier condition) {
		return until(condition, 10000);
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() runs create, start, postCreate and resume, then makes the window visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent());
	}

	/** Waits for the activity to start another one and starts that; null when it starts none in time. */
	public static Activity next(Activity from, long timeoutMs) {
		final Intent[] started = new Intent[1];
		// getNextStartedActivity() removes the intent it returns, so a later call sees the next
		// one; the array lets the lambda pass the intent out.
		if (!until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMs)) {
			return null;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
			return start(cls, started[0]);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Activity next(Activity from) {
		return next(from, 10000);
	}

	/** Saves the user as the app does after a login, so that the screens act for that user of the server's seed. */
	public static void signIn(String userId, String userName) {
		// commit() writes synchronously, so the next screen that reads the preferences sees this
		// user.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("userId", userId).putString("userName", userName).commit();
	}

	/** The texts that the screen shows, in view order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		// A view that is not visible hides its whole subtree, so recursion stops here.
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		// Buttons and EditTexts are TextViews, so their text is collected too, while empty texts
		// are skipped.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}
}
