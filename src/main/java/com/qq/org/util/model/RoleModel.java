/*
 * Plain bean for a role figure in the shop or bag; unlike BackModel it is not Serializable, and it
 * adds an unlock level.
 */
package com.qq.org.util.model;

/**
 * 
 * 角色(商店/背包)实体类
 * 
 */
public class RoleModel {
	private String id;// 商品id或背包id
	private String url;
	/**
	 * minLv is a string, so it has to be parsed before it can be compared with a numeric level.
	 */
	private String minLv;// 解锁等级
	private String has;// "0" 未购买
	private String price;
	/**
	 * Only "1" is given a meaning here, and it is compared as a string.
	 */
	private String use;// "1" 使用中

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

	public String getMinLv() {
		return minLv;
	}

	public void setMinLv(String minLv) {
		this.minLv = minLv;
	}

	public String getHas() {
		return has;
	}

	public void setHas(String has) {
		this.has = has;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getUse() {
		return use;
	}

	public void setUse(String use) {
		this.use = use;
	}

}
