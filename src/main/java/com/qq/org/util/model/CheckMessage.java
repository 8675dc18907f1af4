/*
 * Repeats the rt and flag fields of CheckHasMessage and adds a region id and name plus three task
 * or reward flags. The fields are copied rather than inherited, so the two classes share no type
 * and a change to one does not carry over to the other. Every field is a string initialised to "",
 * so unset values read as empty rather than null. It has its own fixed serialization id.
 */
package com.qq.org.util.model;

import java.io.Serializable;

/**
 * 
 * 检查当前用户是否有未读消息(附带积分榜区域信息)
 * 
 */
public class CheckMessage implements Serializable {

	private static final long serialVersionUID = 8394025392977431776L;
	private String rt = "";
	/**
	 * The region id and region name are separate strings; nothing here keeps them consistent with
	 * each other.
	 */
	private String regionId = "";
	private String regionName = "";
	private String hasFriendVerify = "";
	private String hasNewMsg = "";
	private String hasNewFriend = "";
	/**
	 * These three flags are plain strings, and this class does not check what values they hold.
	 */
	private String hasDailyMission = "";// 每日任务是否有可执行的任务
	private String hasDailyAch = "";// 每日榜是否有可领取奖励
	private String hasRegionAch = "";// 区域榜是否有可领取奖励

	public String getRt() {
		return rt;
	}

	public void setRt(String rt) {
		this.rt = rt;
	}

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

	public String getHasDailyMission() {
		return hasDailyMission;
	}

	public void setHasDailyMission(String hasDailyMission) {
		this.hasDailyMission = hasDailyMission;
	}

	public String getHasDailyAch() {
		return hasDailyAch;
	}

	public void setHasDailyAch(String hasDailyAch) {
		this.hasDailyAch = hasDailyAch;
	}

	public String getHasRegionAch() {
		return hasRegionAch;
	}

	public void setHasRegionAch(String hasRegionAch) {
		this.hasRegionAch = hasRegionAch;
	}

}
