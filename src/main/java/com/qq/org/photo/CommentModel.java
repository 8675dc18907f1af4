/*
 * Holds one photo comment as plain string fields with getters and setters. The time and the delete
 * flag are also kept as strings rather than as dates or booleans.
 */
package com.qq.org.photo;

/**
 * 
 * 照片评论实体类
 * 
 */
public class CommentModel {
	/**
	 * No field is validated or defaulted; each stays null until its setter is called.
	 */
	private String commentId;
	private String content;
	private String regTime;
	private String userName;
	private String userHead;
	private String userId;
	private String isDelete;// "0" 不可删除

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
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

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(String isDelete) {
		this.isDelete = isDelete;
	}

}
