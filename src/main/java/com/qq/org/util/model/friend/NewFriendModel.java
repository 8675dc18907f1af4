/*
 * Plain bean for one entry in the friend or friend-request list, including the verification
 * message sent with the request.
 */
package com.qq.org.util.model.friend;

/**
 * 
 * 好友列表实体类
 * 
 */
public class NewFriendModel {
	private String userId;
	private String userName;
	private String userSign;
	/**
	 * userSex is a string code, so it is compared with "0".equals(getUserSex()); a null value
	 * falls to the non-"0" branch.
	 */
	private String userSex;// "0" 女
	private String userHead;
	private String msg;// 验证消息

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserSign() {
		return userSign;
	}

	public void setUserSign(String userSign) {
		this.userSign = userSign;
	}

	public String getUserSex() {
		return userSex;
	}

	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	public String getUserHead() {
		return userHead;
	}

	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
