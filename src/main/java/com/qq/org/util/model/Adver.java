/*
 * Carries one advertisement's image path, jump target and name as plain strings; it does not
 * implement Serializable, so Java serialization of it fails with NotSerializableException.
 */
package com.qq.org.util.model;

/**
 * 
 * 广告数据实体
 * 
 * 
 */
public class Adver {
	private String advPath;// 广告图片路径
	private String advURL;// 图片的跳转路径
	private String advName;// 广告名称

	public String getAdvName() {
		return advName;
	}

	public void setAdvName(String advName) {
		this.advName = advName;
	}

	public String getAdvPath() {
		return advPath;
	}

	public void setAdvPath(String advPath) {
		this.advPath = advPath;
	}

	public String getAdvURL() {
		return advURL;
	}

	public void setAdvURL(String advURL) {
		this.advURL = advURL;
	}

}
