// Stand-in for the Baidu location SDK's LocationClient: a location device, not rebuilt.
// After start() it hands its listeners, on the main looper, one fix now and then one every scan span:
// latitude, longitude, city and city code from the system properties location.lat, location.lon,
// location.city and location.cityCode. With no location.lat/location.lon set there is no fix and nothing is handed.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			if (!started)
				return;
			BDLocation location = readFix();
			if (location != null) {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
			if (started && option.scanSpan >= 1000)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	/**
	 * The context is ignored in this stub, unlike the SDK's client, which binds its location
	 * service through it.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started)
			return;
		started = true;
		handler.post(scan);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	private static BDLocation readFix() {
		String lat = System.getProperty("location.lat");
		String lon = System.getProperty("location.lon");
		if (lat == null || lon == null)
			return null;
		BDLocation location = new BDLocation();
		location.latitude = Double.parseDouble(lat);
		location.longitude = Double.parseDouble(lon);
		location.city = System.getProperty("location.city");
		location.cityCode = System.getProperty("location.cityCode");
		return location;
	}
}
