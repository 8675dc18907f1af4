/*
 * Plain bean for one chat message: the sender's id and head image, the text, and a time string.
 */
package com.qq.org.util.model;

/**
 * 
 * 聊天消息实体类
 * 
 */
public class Messages {
	private String userId;// 发送者id
	private String userHead;
	private String content;
	/**
	 * regTime is stored exactly as received and is never parsed here.
	 */
	private String regTime;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserHead() {
		return userHead;
	}

	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRegTime() {
		return regTime;
	}

	public void setRegTime(String regTime) {
		this.regTime = regTime;
	}

}
