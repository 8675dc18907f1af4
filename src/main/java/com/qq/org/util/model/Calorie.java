/*
 * Serializable pair of strings for the calorie value and rt, both null until their setters are
 * called.
 */
package com.qq.org.util.model;

import java.io.Serializable;

/**
 * 
 * 
 * 
 *         当前用户今日已经运动消耗的热量
 */
public class Calorie implements Serializable {
	private static final long serialVersionUID = -1925379047002395957L;
	private String rt;
	private String calorie;

	public String getRt() {
		return rt;
	}

	public void setRt(String rt) {
		this.rt = rt;
	}

	public String getCalorie() {
		return calorie;
	}

	public void setCalorie(String calorie) {
		this.calorie = calorie;
	}

	/**
	 * Static accessor that returns the serialization constant; it needs no instance and reads no
	 * field.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
