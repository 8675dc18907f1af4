/*
 * Holds the friend-verification, new-message and new-friend flags together with rt, each as a
 * String. Every field starts as an empty string, so a getter returns "" rather than null when its
 * setter was never called.
 */
package com.qq.org.util.model;

import java.io.Serializable;

/**
 * 
 * 
 * 
 *         检查当前用户是否有未读消息
 */
public class CheckHasMessage implements Serializable {
	private static final long serialVersionUID = 3762460441142320705L;
	/**
	 * The empty-string defaults apply only at construction; a setter can still store null
	 * afterwards.
	 */
	private String rt = "";
	private String hasFriendVerify = "";
	private String hasNewMsg = "";
	private String hasNewFriend = "";

	public String getRt() {
		return rt;
	}

	public void setRt(String rt) {
		this.rt = rt;
	}

	public String getHasFriendVerify() {
		return hasFriendVerify;
	}

	public void setHasFriendVerify(String hasFriendVerify) {
		this.hasFriendVerify = hasFriendVerify;
	}

	public String getHasNewMsg() {
		return hasNewMsg;
	}

	public void setHasNewMsg(String hasNewMsg) {
		this.hasNewMsg = hasNewMsg;
	}

	public String getHasNewFriend() {
		return hasNewFriend;
	}

	public void setHasNewFriend(String hasNewFriend) {
		this.hasNewFriend = hasNewFriend;
	}

}
