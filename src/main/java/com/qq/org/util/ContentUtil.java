/*
 * Holds app-wide shared state behind one lazily created instance: paging defaults, the chosen
 * region, notification flags, the latest server reply, user info and the last location fix, plus
 * fixed constants.
 */
package com.qq.org.util;

import com.baidu.location.BDLocation;
import com.qq.org.util.model.CheckHasMessage;
import com.qq.org.util.model.CheckMessage;
import com.qq.org.util.model.UserInfo;

public class ContentUtil {
	public static final String PACKAGE_NAME = "com.qq.org";
	/**
	 * Read once when the class loads; if the system property request.url is not set, the built-in
	 * address is used instead.
	 */
	public static final String REQUEST_URL = System.getProperty("request.url", "http://203.0.113.10/cowboy/app_func.php");
	public static final String FINISHCODE_1 = "1";
	public static final String FINISHCODE_0 = "0";
	public static final int PHTOT_NUMBER = 1;
	// 当前页
	public int currPage=1;
	// 每页显示条数
	public int pageSize=13;
	// 地区id
	public String regionId;
	// 地区name
	public String regionName;
	// 是否提示新消息,由应用是否在后台决定
	public boolean showMsg;
	// 是否在后台运行,由服务判断
	public boolean isRunning;
	public CheckHasMessage checkHasMessage = new CheckHasMessage();
	public CheckMessage message=new CheckMessage();
	public UserInfo userInfo=new UserInfo();
	// 百度
	public BDLocation location=new BDLocation();
	// 微信
	public static final String APP_ID = "YOUR_WX_APP_ID";
	
	private static ContentUtil contentUtil;
	/**
	 * Creates the instance on the first call and returns that same object afterwards, so location,
	 * message, showMsg and isRunning written by one component are what every other caller reads.
	 */
	public static ContentUtil getInstance(){
		if(contentUtil==null){
			contentUtil = new ContentUtil();
		}
		return contentUtil;
	}
	// 新手指导页面启动控制
	public boolean isStart=false;
}
