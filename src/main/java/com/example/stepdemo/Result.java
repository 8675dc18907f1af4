/*
 * Plain holder for the four string fields of a location-upload reply: rt, region, dist and time,
 * each stored and returned unchanged with no checks or conversion.
 */
package com.example.stepdemo;

/**
 * 蓝牙定位上传的返回结果
 */
public class Result {

	private String rt;
	private String region;
	private String dist;
	private String time;

	public String getRt() {
		return rt;
	}

	public void setRt(String rt) {
		this.rt = rt;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getDist() {
		return dist;
	}

	public void setDist(String dist) {
		this.dist = dist;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
