/*
 * Plain bean for one photo-wall ad, holding its image path, click target and title, with no logic
 * of its own.
 */
package com.qq.org.util.model;

/**
 * 
 * 照片墙广告实体类
 * 
 */
public class AdModel {
	private String path;// 广告图片路径
	private String url;// 点击跳转路径
	private String title;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
