/*
 * Plain bean for a background offered in the shop or held in the bag; every value, including the
 * flags, is a string.
 */
package com.qq.org.util.model;

import java.io.Serializable;

/**
 * 
 * 背景(商店/背包)实体类
 * 
 */
public class BackModel implements Serializable {
	/**
	 * Being Serializable, an instance can travel whole in an Intent extra or a Bundle.
	 */
	private static final long serialVersionUID = 1L;
	private String id;// 商品id或背包id
	private String url;
	private String price;
	/**
	 * Flags are compared as strings, as in "0".equals(getHas()).
	 */
	private String has;// "0" 未购买
	private String use;// "0" 未使用

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getHas() {
		return has;
	}

	public void setHas(String has) {
		this.has = has;
	}

	public String getUse() {
		return use;
	}

	public void setUse(String use) {
		this.use = use;
	}

}
