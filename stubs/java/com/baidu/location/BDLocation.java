// Stand-in for the Baidu location SDK's BDLocation: one location fix, not rebuilt.
package com.baidu.location;

public class BDLocation {
	// 4.9E-324 is what the SDK answers when there is no fix
	double latitude = Double.MIN_VALUE;
	double longitude = Double.MIN_VALUE;
	String city;
	String cityCode;

	public BDLocation() {
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}
}
