/*
 * Plain bean holding rt and the share address returned to the app.
 */
package com.qq.org.util.model;

/**
 * 
 * 分享地址实体类
 * 
 */
public class ShareModel {
	private String rt;
	private String url;

	public String getRt() {
		return rt;
	}

	public void setRt(String rt) {
		this.rt = rt;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
