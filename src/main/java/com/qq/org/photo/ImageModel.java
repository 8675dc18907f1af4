/*
 * Holds one photo-wall entry as strings: image and size, comment and like counts, owner, score,
 * ranking info, region and type. It also carries one boolean selection flag that is kept on the
 * client only. The review and ranking screens pass a fresh instance to getObjectList as the
 * template for parsed rows, then read photoWallId, photoUrl, userName and score from the results.
 * Implementing Serializable lets whole entries be put into an Intent or Bundle.
 */
package com.qq.org.photo;

import java.io.Serializable;

/**
 * 
 * 照片墙实体类
 * 
 */
public class ImageModel implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across compatible changes to
	 * the field list.
	 */
	private static final long serialVersionUID = 1L;
	private String photoWallId;
	private String photoUrl;
	/**
	 * Width and height are text, so any use as pixel sizes needs parsing first, which throws on
	 * null or non-numeric values.
	 */
	private String width;
	private String height;
	/**
	 * Counts are strings too; arithmetic such as adding a like needs a parse and a format back.
	 */
	private String commentCount;
	private String supportCount;
	private String regTime;
	private String userName;
	private String userHead;
	private String userId;
	/**
	 * The ranking list displays this value as is with "分" appended, so it should already be
	 * display-ready text.
	 */
	private String score;
	private String percent;
	private String photoTypeName;
	private String photoType;
	private String leaderboardDesc;
	private String regionName;
	private String typeName;
	private String textContent;
	private String isSupport;// "0" 未点赞
	/**
	 * As a primitive it defaults to false and is never null, unlike the string fields. It is not
	 * transient, so it is serialized with the rest.
	 */
	private boolean isSelect;// 我的照片墙中是否选中(不由服务端返回)

	public String getPhotoWallId() {
		return photoWallId;
	}

	public void setPhotoWallId(String photoWallId) {
		this.photoWallId = photoWallId;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getSupportCount() {
		return supportCount;
	}

	public void setSupportCount(String supportCount) {
		this.supportCount = supportCount;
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

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public String getPhotoTypeName() {
		return photoTypeName;
	}

	public void setPhotoTypeName(String photoTypeName) {
		this.photoTypeName = photoTypeName;
	}

	public String getPhotoType() {
		return photoType;
	}

	public void setPhotoType(String photoType) {
		this.photoType = photoType;
	}

	public String getLeaderboardDesc() {
		return leaderboardDesc;
	}

	public void setLeaderboardDesc(String leaderboardDesc) {
		this.leaderboardDesc = leaderboardDesc;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	public String getIsSupport() {
		return isSupport;
	}

	public void setIsSupport(String isSupport) {
		this.isSupport = isSupport;
	}

	public boolean getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

}
