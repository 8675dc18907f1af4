/*
 * Plain bean for the reply to the version check: rt, the update mode and the address of the new
 * package, all kept as strings.
 */
package com.qq.org.util.model;

/**
 * 
 * 版本检查返回实体类
 * 
 */
public class VisionModel {
	private String rt;
	private String isUpdate;// "0" 不更新, "1" 可选更新, "2" 强制更新
	private String url;// 新版本下载地址

	public String getRt() {
		return rt;
	}

	public void setRt(String rt) {
		this.rt = rt;
	}

	public String getIsUpdate() {
		return isUpdate;
	}

	public void setIsUpdate(String isUpdate) {
		this.isUpdate = isUpdate;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
