/*
 * Walks the app from its launcher one screen at a time. Each screen gets a second of running
 * before its texts are read, and then the walk waits for the screen it starts next. When no new
 * screen appears, the last one is drawn into a bitmap.
 */
package com.qq.org;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.qq.org.splash.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.Server;

/**
 * The start: the server replacement on loopback and the app from its launcher, SplashActivity, under
 * Robolectric. Follows the app until it waits for the user, prints each screen it shows, and writes a
 * PNG of the last one to target/screen.png (the build dir). Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The server starts before the splash screen is built, so the splash screen's first
		// requests have a listener.
		Server.start();
		Activity screen = AppDriver.start(SplashActivity.class);
		// Each pass waits up to 8 s for the current screen to start another one; null ends the
		// walk, leaving screen as the last one shown.
		for (Activity next = screen; next != null; next = AppDriver.next(screen, 8000)) {
			screen = next;
			// A condition that never holds turns until into one second of running the app, which
			// lets the screen load and show its data.
			AppDriver.until(() -> false, 1000);
			View root = screen.getWindow().getDecorView();
			System.out.println("screen: " + screen.getClass().getName() + " " + AppDriver.texts(root));
		}
		View root = screen.getWindow().getDecorView();
		// Width and height are at least 1 because Bitmap.createBitmap rejects a zero size, which a
		// view that has not been laid out would give.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The build.dir system property picks the output directory, and without it the PNG goes to
		// target.
		File png = new File(System.getProperty("build.dir", "target"), "screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("last screen: " + png.getAbsolutePath());
	}
}
