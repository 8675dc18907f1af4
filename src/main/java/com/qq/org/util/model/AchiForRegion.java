/*
 * Groups one region's id and name with the achievements shown under that region.
 */
package com.qq.org.util.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 区域成就实体类(组)
 * 
 */
public class AchiForRegion {
	private String regionId;
	private String regionName;
	/**
	 * The list starts empty rather than null, so entries can be added without calling setList;
	 * elements are plain Objects and need casting.
	 */
	private List<Object> list = new ArrayList<Object>();// 该区域的成就(AchiForDay)

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public List<Object> getList() {
		return list;
	}

	public void setList(List<Object> list) {
		this.list = list;
	}

}
