/*
 * An activity base that stores user settings in private SharedPreferences files and registers
 * itself with ActivityCollector from onCreate until onDestroy. It keeps userDev, wxType and
 * userChannel in separate files, the full profile in userInfo, a user_id/channel_id pair in phone,
 * and an install marker in install. Each setter opens its named file and commits. Each getter
 * returns the empty default for a key that was never written. getUserInfo and setUserInfo map
 * every UserInfo field to a same-named key in userInfo, and updateUserInfo can patch individual
 * keys of that file.
 */
package com.qq.org.util;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.qq.org.ActivityCollector;
import com.qq.org.BaseActivity;
import com.qq.org.util.model.UserInfo;

public class UserGetHelp extends BaseActivity {
	
	public String getUserDev(){
		// This userDev file is separate from the userDev key inside the userInfo file, and nothing
		// here copies one to the other.
		SharedPreferences sp = getSharedPreferences("userDev", MODE_PRIVATE);
		String userDev = sp.getString("userDev", "");
		return userDev;
	}
	public void setUserDev(String userDev){
		SharedPreferences sp = getSharedPreferences("userDev", MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("userDev", userDev);
		// commit writes to disk before it returns.
		edit.commit();
	}
	public String getWxType(){
		SharedPreferences sp = getSharedPreferences("wxType", MODE_PRIVATE);
		String wxType = sp.getString("wxType", "");
		return wxType;
	}
	public void setWxType(String wxType){
		SharedPreferences sp = getSharedPreferences("wxType", MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("wxType", wxType);
		edit.commit();
	}
	public String getUserChannel(){
		SharedPreferences sp = getSharedPreferences("userChannel", MODE_PRIVATE);
		String userChannel = sp.getString("userChannel", "");
		return userChannel;
	}
	public void setUserChannel(String userChannel){
		SharedPreferences sp = getSharedPreferences("userChannel", MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("userChannel", userChannel);
		edit.commit();
	}
	@Override
	public UserInfo getUserInfo(){
		// Builds a new UserInfo on every call. Any key that was never saved comes back as the
		// empty default rather than null.
		SharedPreferences sp = getSharedPreferences("userInfo",MODE_PRIVATE);
		UserInfo userInfo=new UserInfo();
		userInfo.setUserId(sp.getString("userId", ""));
		userInfo.setUserName(sp.getString("userName", ""));
		userInfo.setUserPass(sp.getString("userPass",""));
		userInfo.setUserHead(sp.getString("userHead",""));
		userInfo.setUserSex(sp.getString("userSex",""));
		userInfo.setUserAge(sp.getString("userAge",""));
		userInfo.setUserPhone(sp.getString("userPhone",""));
		userInfo.setUserDev(sp.getString("userDev",""));
		userInfo.setUserChannel(sp.getString("userChannel",""));
		userInfo.setUserSign(sp.getString("userSign",""));
		userInfo.setUserLevel(sp.getString("userLevel",""));
		userInfo.setUserGold(sp.getString("userGold",""));
		userInfo.setUserFigure(sp.getString("userFigure",""));
		userInfo.setFigureUrl(sp.getString("figureUrl",""));
		userInfo.setBackground(sp.getString("background",""));
		userInfo.setBackgroundUrl(sp.getString("backgroundUrl",""));
		userInfo.setIsRegist(sp.getString("isRegist",""));
		return userInfo;
	}
	
	@Override
	public void setUserInfo(UserInfo userInfo){
		// Writes all seventeen keys in one commit. A null getter result passed to putString
		// removes that key, so it later reads back as the empty default.
		SharedPreferences sp = getSharedPreferences("userInfo",MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("userId", userInfo.getUserId());
		edit.putString("userName", userInfo.getUserName());
		edit.putString("userPass", userInfo.getUserPass());
		edit.putString("userLevel", userInfo.getUserLevel());
		edit.putString("userHead", userInfo.getUserHead());
		edit.putString("userSex", userInfo.getUserSex());
		edit.putString("userAge", userInfo.getUserAge());
		edit.putString("userPhone", userInfo.getUserPhone());
		edit.putString("userDev", userInfo.getUserDev());
		edit.putString("userChannel", userInfo.getUserChannel());
		edit.putString("userSign", userInfo.getUserSign());
		edit.putString("userGold", userInfo.getUserGold());
		edit.putString("userFigure", userInfo.getUserFigure());
		edit.putString("figureUrl", userInfo.getFigureUrl());
		edit.putString("background", userInfo.getBackground());
		edit.putString("backgroundUrl", userInfo.getBackgroundUrl());
		edit.putString("isRegist", userInfo.getIsRegist());
		edit.commit();
	}
	/**
	 * types and values are parallel arrays: values[i] is stored under types[i]. If values is
	 * shorter than types, the loop throws before commit, so nothing is saved. For example, types
	 * {userName, userSign} with values {a, b} changes only those two keys, and getUserInfo sees
	 * the change only for key names it reads.
	 */
	public void updateUserInfo(String[] types,String[] values){
		SharedPreferences sp = getSharedPreferences("userInfo",MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		for (int i = 0; i < types.length; i++) {
			edit.putString(types[i], values[i]);
		}
		edit.commit();
	}
	/**
	 * Copied from ContentUtil.REQUEST_URL when each instance is created.
	 */
	public String URL = ContentUtil.REQUEST_URL;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 保存对象
		ActivityCollector.addActivity(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 移除对象
		ActivityCollector.removeActivity(this);
	}
	
	
	// 保存user_id和channel_id
	public void setPhone(String user_id,String channel_id){
		// Both ids go to the phone file, not userInfo. getPhone returns them in the same order:
		// user_id at index 0 and channel_id at index 1.
		SharedPreferences sp = getSharedPreferences("phone", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("user_id", user_id);
		editor.putString("channel_id", channel_id);
		editor.commit();
	}
	public String[] getPhone(){
		String[] phone = new String[2];
		SharedPreferences sp = getSharedPreferences("phone", MODE_PRIVATE);
		phone[0] = sp.getString("user_id", "");
		phone[1] = sp.getString("channel_id", "");
		return phone;
	}
	
	// 填写是否已经安装
	public void setInstall(String isInstall){
		// getInstall returns the empty default until this has been called once.
		SharedPreferences sp = getSharedPreferences("install", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("isInstall", isInstall);
		editor.commit();
	}
	public String getInstall(){
		SharedPreferences sp = getSharedPreferences("install", MODE_PRIVATE);
		String isInstall = sp.getString("isInstall", "");
		return isInstall;
	}
}
