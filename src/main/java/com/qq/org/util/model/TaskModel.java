/*
 * Plain bean for one daily task, filled with strings for both the list view and the detail view,
 * with no logic of its own.
 */
package com.qq.org.util.model;

/**
 * 
 * 每日任务实体类
 * 
 */
public class TaskModel {
	private String mId;
	private String mName;
	private String mLength;
	/**
	 * The status is held in two fields, mStatu for list entries and mState for the detail view,
	 * each with its own codes, so one cannot stand in for the other.
	 */
	private String mStatu;// 列表状态 "-1","1","2","3"
	private String mPic;
	private String mDesc;// 任务描述
	private String gDesc;// 奖励描述
	/**
	 * gold and exp are numeric strings and need parsing before any arithmetic.
	 */
	private String gold;
	private String exp;
	private String mState;// 详情状态 "2" 可领取, "3" 已领取

	/**
	 * Accessor names keep the field prefix as it stands, as in getmId and getgDesc, which matters
	 * to anything that maps fields by bean property name.
	 */
	public String getmId() {
		return mId;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmLength() {
		return mLength;
	}

	public void setmLength(String mLength) {
		this.mLength = mLength;
	}

	public String getmStatu() {
		return mStatu;
	}

	public void setmStatu(String mStatu) {
		this.mStatu = mStatu;
	}

	public String getmPic() {
		return mPic;
	}

	public void setmPic(String mPic) {
		this.mPic = mPic;
	}

	public String getmDesc() {
		return mDesc;
	}

	public void setmDesc(String mDesc) {
		this.mDesc = mDesc;
	}

	public String getgDesc() {
		return gDesc;
	}

	public void setgDesc(String gDesc) {
		this.gDesc = gDesc;
	}

	public String getGold() {
		return gold;
	}

	public void setGold(String gold) {
		this.gold = gold;
	}

	public String getExp() {
		return exp;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}

	public String getmState() {
		return mState;
	}

	public void setmState(String mState) {
		this.mState = mState;
	}

}
