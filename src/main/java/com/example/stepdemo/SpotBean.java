/*
 * Holds one spot's user id, MAC and a rolling window of signal readings stored as strings. Per
 * cycle, moveLevelList appends a -100 placeholder, keeping at most three entries, and setLevel
 * overwrites that last slot with a real reading. getLevel averages the window and isSpotValid
 * rejects a full window of placeholders.
 */
package com.example.stepdemo;

import java.util.ArrayList;
import java.util.List;

public class SpotBean {
	private String userId;
	private String name;
	private String mac;
	private List<String> rssiList = new ArrayList<String>();
	private long time;

	public SpotBean() {

	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void moveLevelList() {

		// Example: [-60,-70,-80] becomes [-70,-80,-100].
		if (rssiList.size() > 2)
			rssiList.remove(0);

		rssiList.add("-100");

	}

	public String getLevelList() {
		String rssi = "";
		int rssiListSize = rssiList.size();

		for (int i = 0; i < rssiListSize; i++) {

			rssi += rssiList.get(i);
			rssi += ",";
		}

		return rssi;
	}

	public String getLevel() {

		int rssi = 0;
		int aveLevel;
		int rssiListSize = rssiList.size();

		if (rssiListSize != 0) {

			for (int i = 0; i < rssiListSize; i++) {

				rssi += Integer.parseInt(rssiList.get(i));

			}

			// Integer division truncates toward zero: [-60,-70,-81] sums to -211, so the result is
			// -70.
			aveLevel = rssi / rssiListSize;

			return "" + aveLevel;

		} else
			return "-100";
	}

	public boolean isSpotValid() {
		int rssiListSize = rssiList.size();
		// Only a full three-entry window can be invalid, and only when every entry is -100.
		if (rssiListSize == 3) {

			for (int i = 0; i < rssiListSize; i++) {

				if (Integer.parseInt(rssiList.get(i)) != -100)
					return true;
			}
			return false;
		} else

			return true;
	}

	/**
	 * setLevel replaces the newest entry instead of adding one; on an empty list it just appends.
	 */
	public synchronized void setLevel(String s) {
		if (rssiList != null) {
			if (rssiList.size() > 0)
				rssiList.remove(rssiList.size() - 1);
			rssiList.add(s);
		}

	}
		

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	

}
