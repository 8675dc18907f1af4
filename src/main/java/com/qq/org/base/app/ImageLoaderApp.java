/*
 * Application object, reachable statically through getIns once onCreate has run, that offers three
 * helpers. display loads network images on a pool of three background threads and caches the
 * decoded bitmaps in memory by URL. Results come back on the main thread, where the cache and the
 * view-to-URL map are updated. readBitMap turns any drawable resource into a Bitmap.
 * showNotification posts a single notification that reopens the app.
 */
package com.qq.org.base.app;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.qq.org.R;
import com.qq.org.splash.SplashActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用的Application:网络图片加载和通知栏提醒
 */
public class ImageLoaderApp extends Application {

	private static final String CHANNEL_ID = "quanquan";
	private static final int NOTIFICATION_ID = 1;

	private static ImageLoaderApp ins;

	private ExecutorService pool = Executors.newFixedThreadPool(3);
	private Handler handler = new Handler(Looper.getMainLooper());
	// 内存缓存,最多用可用内存的1/8
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Sizes are counted in bytes to match the maxMemory/8 budget, so a 100x100 ARGB_8888
			// bitmap counts 400 * 100 = 40000.
			return value.getRowBytes() * value.getHeight();
		}
	};
	// 每个ImageView最后一次要显示的地址(列表复用时只显示最后一张),只在主线程读写
	private Map<ImageView, String> urls = new WeakHashMap<ImageView, String>();

	@Override
	public void onCreate() {
		super.onCreate();
		ins = this;
	}

	public static ImageLoaderApp getIns() {
		return ins;
	}

	/**
	 * 在后台线程加载网络图片,加载完成前和失败时显示defaultResId(0为不显示)
	 * @param type 目前都传0,未使用
	 */
	public void display(final String url, final ImageView imageView, int defaultResId, int type) {
		// The URL is recorded before any early return, so a slower, older load that finishes later
		// for this view sees a different URL and is dropped.
		urls.put(imageView, url);
		Bitmap bitmap = url == null ? null : cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// When no default is given the image is cleared, so a reused view does not show its
		// previous picture while the new one loads.
		if (defaultResId != 0) {
			imageView.setImageResource(defaultResId);
		} else {
			imageView.setImageDrawable(null);
		}
		// A null or empty URL shows only the placeholder, and nothing is fetched or cached.
		if (url == null || url.length() == 0) {
			return;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = loadBitmap(url);
				// Failed loads are not cached, so the next display call for that URL tries again.
				if (bmp == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The bitmap is cached even when the view has moved on, so a later display
						// of this URL finds it in the cache.
						cache.put(url, bmp);
						if (url.equals(urls.get(imageView))) {
							imageView.setImageBitmap(bmp);
						}
					}
				});
			}
		});
	}

	private Bitmap loadBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(30000);
			// Any status other than 200 counts as failure. loadBitmap returns null on every error,
			// and decodeStream also returns null for data it cannot decode.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 读取本地图片资源为Bitmap(图片或shape都可以)
	 */
	public Bitmap readBitMap(Context context, int resId) {
		Drawable drawable = context.getResources().getDrawable(resId);
		// Bitmap resources return the drawable's own bitmap, not a copy.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Shapes and colours can report -1 as their intrinsic size; clamping to 1 keeps
		// createBitmap from throwing, so such a drawable becomes a 1x1 bitmap.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * 通知栏提醒,点击回到应用
	 */
	public void showNotification(String title, String text) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Channels exist only from Android O onward, and creating the same channel id again does
		// not add a second channel, so doing it on every call is harmless.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "圈圈动态",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		// 与桌面图标相同的启动方式,应用已打开时回到原来的界面
		Intent intent = new Intent(this, SplashActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// The fixed request code and NOTIFICATION_ID mean each new notification replaces the
		// previous one instead of stacking.
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(R.drawable.icon).setContentTitle(title).setContentText(text)
				.setContentIntent(pi).setAutoCancel(true);
		manager.notify(NOTIFICATION_ID, builder.getNotification());
	}
}
