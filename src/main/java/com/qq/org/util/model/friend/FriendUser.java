/*
 * Plain bean for a friend's detail page, holding profile fields, the friendship state and the
 * verification message. It is Serializable, so it can be carried whole in an Intent or a Bundle.
 */
package com.qq.org.util.model.friend;

import java.io.Serializable;

/**
 * 
 * 好友详情实体类
 * 
 */
public class FriendUser implements Serializable {
	/**
	 * A fixed serialVersionUID means a rebuild alone does not change the serialized class
	 * identity.
	 */
	private static final long serialVersionUID = 1L;
	private String rt;
	private String userId;
	private String userName;
	private String userHead;
	private String userSex;
	private String userSign;
	private String userLevel;
	/**
	 * state is a string, so it is compared with "1", not with 1. States 2 and 3 differ in who acts
	 * next: state 2 waits on the other user, and state 3 waits on this one.
	 */
	private String state;// 0 非好友, 1 好友, 2 等待对方验证, 3 对方请求添加
	private String msg;// 验证消息

	public String getRt() {
		return rt;
	}

	public void setRt(String rt) {
		this.rt = rt;
	}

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

	public String getUserHead() {
		return userHead;
	}

	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}

	public String getUserSex() {
		return userSex;
	}

	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	public String getUserSign() {
		return userSign;
	}

	public void setUserSign(String userSign) {
		this.userSign = userSign;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
