/*
 * Holds a user's uId, set through setuId.
 */
package com.garlavan.model;

/**
 * 计步用户
 */
public class UserInfo {

	private String uId;// 用户id

	public void setuId(String uId) {
		this.uId = uId;
	}
}
