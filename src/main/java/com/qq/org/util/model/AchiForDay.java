/*
 * Holds one achievement record as a serializable bean. Every value is stored as a String with no
 * parsing or checking, including ones that read as numbers such as level, rate or upValue. Each
 * field is reached only through its own getter and setter, and any field not set stays null.
 */
package com.qq.org.util.model;

import java.io.Serializable;

/**
 * 成就情况返回实体类
 * 
 * 
 */
public class AchiForDay implements Serializable {
	/**
	 * Changing this id makes instances serialized before the change fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String achDesc;
	private String rate;
	private String achId;
	private String achName;
	private String achValue;
	private String achLevel;
	private String upValue;
	private String canPrize;
	private String achPic;
	public String getAchDesc() {
		return achDesc;
	}

	public void setAchDesc(String achDesc) {
		this.achDesc = achDesc;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	/**
	 * This is an ordinary field even though it sits among the accessors, so it is serialized like
	 * the others and starts as null.
	 */
	private String awardsValue;

	public String getAchId() {
		return achId;
	}

	public void setAchId(String achId) {
		this.achId = achId;
	}

	public String getAchName() {
		return achName;
	}

	public void setAchName(String achName) {
		this.achName = achName;
	}

	public String getAchValue() {
		return achValue;
	}

	public void setAchValue(String achValue) {
		this.achValue = achValue;
	}

	public String getAchLevel() {
		return achLevel;
	}

	public void setAchLevel(String achLevel) {
		this.achLevel = achLevel;
	}

	public String getUpValue() {
		return upValue;
	}

	public void setUpValue(String upValue) {
		this.upValue = upValue;
	}

	public String getCanPrize() {
		return canPrize;
	}

	public void setCanPrize(String canPrize) {
		this.canPrize = canPrize;
	}

	public String getAchPic() {
		return achPic;
	}

	public void setAchPic(String achPic) {
		this.achPic = achPic;
	}

	public String getAwardsValue() {
		return awardsValue;
	}

	public void setAwardsValue(String awardsValue) {
		this.awardsValue = awardsValue;
	}

}
