/*
 * Plain bean pairing a nearby hotspot's id with its name.
 */
package com.qq.org.util.model;

/**
 * 
 * 附近热点实体类
 * 
 */
public class PubModel {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
