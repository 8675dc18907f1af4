/*
 * One saozong table row: the running step count at the moment a step was taken, and its time;
 * SaoZongDao.insertList writes it.
 */
package com.garlavan.model;

/**
 * 扫总数据：每一步一行，记下当时的累计步数与时间
 */
public class SaoZongInfo {

	private int step;// 累计步数
	private String createTime;// 时间 yyyy-MM-dd HH:mm:ss

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
