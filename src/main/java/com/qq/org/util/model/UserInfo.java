/*
 * Plain bean for the signed-in user's profile and game stats, with every value held as the string
 * it arrived as. Images come in pairs: userFigure and background hold image names, while figureUrl
 * and backgroundUrl hold the addresses to load them from. The numeric fields (level, gold,
 * experience, stamina, calorie) have to be parsed before any arithmetic, and a parse fails on null
 * or on an empty string.
 */
package com.qq.org.util.model;

/**
 * 
 * 用户信息实体类
 * 
 */
public class UserInfo {
	private String rt;
	private String userId;
	private String userName;
	/**
	 * userPass is stored as given; this class does no hashing.
	 */
	private String userPass;
	private String userHead;// 头像地址
	private String userSex;
	private String userAge;
	private String userPhone;
	private String userDev;
	private String userChannel;
	private String userSign;// 个性签名
	private String userLevel;
	private String userGold;
	private String userFigure;// 角色图片名
	/**
	 * figureUrl is stored separately from userFigure, so updating one leaves the other unchanged.
	 */
	private String figureUrl;
	private String background;// 背景图片名
	private String backgroundUrl;
	/**
	 * Only "0" is given a meaning here, and the value must be compared as a string.
	 */
	private String isRegist;// "0" 资料未完善
	private String userExperience;
	/**
	 * Because nextLvExp is "0" at the top level, a level-progress ratio has to treat that case
	 * before dividing by it.
	 */
	private String nextLvExp;// "0" 已满级
	/**
	 * userStamina pairs with maxStamina as the current value and its upper bound, so a stamina bar
	 * takes userStamina divided by maxStamina.
	 */
	private String userStamina;
	private String maxStamina;
	private String userCalorie;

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

	public String getUserPass() {
		return userPass;
	}

	public void setUserPass(String userPass) {
		this.userPass = userPass;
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

	public String getUserAge() {
		return userAge;
	}

	public void setUserAge(String userAge) {
		this.userAge = userAge;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getUserDev() {
		return userDev;
	}

	public void setUserDev(String userDev) {
		this.userDev = userDev;
	}

	public String getUserChannel() {
		return userChannel;
	}

	public void setUserChannel(String userChannel) {
		this.userChannel = userChannel;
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

	public String getUserGold() {
		return userGold;
	}

	public void setUserGold(String userGold) {
		this.userGold = userGold;
	}

	public String getUserFigure() {
		return userFigure;
	}

	public void setUserFigure(String userFigure) {
		this.userFigure = userFigure;
	}

	public String getFigureUrl() {
		return figureUrl;
	}

	public void setFigureUrl(String figureUrl) {
		this.figureUrl = figureUrl;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getBackgroundUrl() {
		return backgroundUrl;
	}

	public void setBackgroundUrl(String backgroundUrl) {
		this.backgroundUrl = backgroundUrl;
	}

	public String getIsRegist() {
		return isRegist;
	}

	public void setIsRegist(String isRegist) {
		this.isRegist = isRegist;
	}

	public String getUserExperience() {
		return userExperience;
	}

	public void setUserExperience(String userExperience) {
		this.userExperience = userExperience;
	}

	public String getNextLvExp() {
		return nextLvExp;
	}

	public void setNextLvExp(String nextLvExp) {
		this.nextLvExp = nextLvExp;
	}

	public String getUserStamina() {
		return userStamina;
	}

	public void setUserStamina(String userStamina) {
		this.userStamina = userStamina;
	}

	public String getMaxStamina() {
		return maxStamina;
	}

	public void setMaxStamina(String maxStamina) {
		this.maxStamina = maxStamina;
	}

	public String getUserCalorie() {
		return userCalorie;
	}

	public void setUserCalorie(String userCalorie) {
		this.userCalorie = userCalorie;
	}

}
