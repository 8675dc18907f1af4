/*
 * A background service that starts a location client when it is created and receives a fix every
 * five seconds. Each fix is stored in ContentUtil, broadcast as a gps intent, and uploaded on a
 * worker thread. The server reply comes back to the main-thread handler as message 10. For reply
 * codes 4 and 3 the handler broadcasts loginExit. Otherwise it broadcasts each status flag and may
 * post one notification while the app is in the background. sp and userId are read once in
 * onCreate, so they stay fixed for the life of the service.
 */
package com.qq.org.util;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.qq.org.BaseInterface;
import com.qq.org.BaseInterfaceImpl;
import com.qq.org.base.app.ImageLoaderApp;
import com.qq.org.util.model.CheckMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//实现定位后台服务
public class UtilService extends Service {
	private static final String TAG = "cowboy";
	private SharedPreferences sp;
	private String userId;
	private BaseInterface baseInterface = new BaseInterfaceImpl();
	@Override
	public IBinder onBind(Intent arg0) {
		System.out.println("onBind");
		return null;
	}

	@Override
	public void onCreate() {
		// 初始化SP
		System.out.println("onCreate");
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		// 获取userId
		userId = sp.getString("userId", "");
		// 启动定位服务
		registerGPS();
		super.onCreate();
	}
	// 定位注册

	public void registerGPS() {
		// 加载定位SDK
		mLocClient = new LocationClient(this);
		// 注册定位监听
		mLocClient.registerLocationListener(myListener);
		// Requests GPS, bd09ll coordinates, an address with each result, and a repeat every 5000
		// ms, so onReceiveLocation fires periodically while the client runs.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(5000); // 5s更新发起一次定位请求
		option.setIsNeedAddress(true);
		option.setAddrType("all");
		mLocClient.setLocOption(option);
		try {
			// The one-second pause runs on the thread that calls onCreate, before delivery starts.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mLocClient.start();
	}

	// 定位请求
	LocationClient mLocClient;
	/**
	 * Created along with the service object, so it already exists when registerGPS registers it
	 * during onCreate.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();



	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is dropped, so it triggers no broadcast and no upload.
			if (location == null)
				return;
			if (isFirstLoc) {
				isFirstLoc = false;
			}
			Log.i(TAG, TAG + ":[JNI] update location(lat,lng):" + location.getLatitude() + "," + location.getLongitude());
			Message msg = Message.obtain();
			String gps = location.getLatitude() + "," + location.getLongitude();
			Log.i(TAG, "cowboy:[JNI] location.getCity():" + location.getCity() + ",cityCode :" + location.getCityCode());
			// 定位的经纬度
			ContentUtil.getInstance().location = location;
			msg.what = 1;
			Bundle b = new Bundle();
			b.putString("gps", gps);
			msg.setData(b);
			// 发送消息
			handler.sendMessage(msg);
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	boolean isFirstLoc = true;// 是否首次定位

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 消息对象携带位置信息
			Bundle bundle = msg.getData();
			// Only what values 1 and 10 are handled; any other value is ignored.
			switch (msg.what) {
			// 定位结果
			case 1:
				// 发送广播传递经纬度
				Intent in = new Intent("gps");

				// The bundle is copied into the broadcast, so receivers read the extra named gps
				// as a lat,lng string.
				in.putExtras(bundle);
				sendBroadcast(in);
				// 上传gps
				uploadGPS(bundle.getString("gps"));
				break;
			// 网络请求结果
			case 10:
				// 服务端响应(由请求线程随消息带来)
				CheckMessage message = (CheckMessage) msg.obj;
				// A null reply skips the whole branch and leaves the stored message unchanged.
				if (message != null) {
					ContentUtil.getInstance().message = message;
					// Code 4处理------------用户在其他地方登录
					if ("4".equals(message.getRt())) {
						// 发送登录出现异常问题广播
						Intent exitIntent = new Intent("loginExit");
						exitIntent.putExtra("value", "您的账号已在另一地点登录!");
						sendBroadcast(exitIntent);
					}
					// Code 3处理------------用户信息过期了
					else if ("3".equals(message.getRt())) {
						// 发送登录出现异常问题广播
						Intent exitIntent = new Intent("loginExit");
						exitIntent.putExtra("value", "账号信息已过期!");
						sendBroadcast(exitIntent);
					}
					// 正常的流程
					else {
						// 广播接受可以不受后台限制
						Intent intent = new Intent();
						// 是否有新的每日任务
						intent.setAction("hasMission");
						intent.putExtra("msg", message.getHasDailyMission());
						sendBroadcast(intent);
						// 是否有每日成就
						intent.setAction("hasDayAch");
						intent.putExtra("msg", message.getHasDailyAch());
						sendBroadcast(intent);
						// 是否有地区成就
						intent.setAction("hasRegionAch");
						intent.putExtra("msg", message.getHasRegionAch());
						sendBroadcast(intent);
						// 总成就
						intent.setAction("hasAch");
						// hasAch is 0 only when the daily and region flags are both exactly "0".
						// Any other value, including null, yields 1.
						if("0".equals(message.getHasDailyAch())&&"0".equals(message.getHasRegionAch())){
							intent.putExtra("msg", "0");
						}else{
							intent.putExtra("msg", "1");
						}
						sendBroadcast(intent);
						// 总消息处
						intent.setAction("hasMessage");
						// The same rule applies across three flags: for example, friend verify 0,
						// new friend 0 and new msg 1 gives hasMessage 1.
						if("0".equals(message.getHasFriendVerify())&&"0".equals(message.getHasNewFriend())&&"0".equals(message.getHasNewMsg())){
							intent.putExtra("msg", "0");
						}else{
							intent.putExtra("msg", "1");
						}
						sendBroadcast(intent);
						// 新的朋友
						intent.setAction("refreshNewFriend");
						intent.putExtra("msg", message.getHasFriendVerify());
						sendBroadcast(intent);
						
						// 朋友的动态
						intent.setAction("refreshFriend");
						intent.putExtra("msg", message.getHasNewFriend());
						sendBroadcast(intent);
						
						// 朋友的消息
						intent.setAction("refreshNewTalk");
						intent.putExtra("msg", message.getHasNewMsg());
						sendBroadcast(intent);

						// Read from the userInfo file. Any value other than 1, including an unset
						// key, takes the full-notification path.
						String nofi_code = sp.getString("nofi_code", "");
						// 不是只显示提醒，而是消息全显示
						if (nofi_code == null || "".equals(nofi_code) || !"1".equals(nofi_code)) {
							// 在后台或者不在当前
							ContentUtil.getInstance().isRunning = isBackground(getApplicationContext());
							// Notifies at most once per background period: showMsg is cleared
							// after posting and set back to true only when a later reply finds the
							// app in the foreground.
							if (ContentUtil.getInstance().isRunning) {
								// 有新消息且提示
								if (("1".equals(message.getHasDailyAch()) || "1".equals(message.getHasRegionAch()) || "1".equals(message.getHasDailyMission()) || "1".equals(message.getHasFriendVerify()) || "1".equals(message.getHasNewFriend()) || "1".equals(message.getHasNewMsg())) && ContentUtil.getInstance().showMsg) {
									ImageLoaderApp.getIns().showNotification("圈圈", "你有新的动态，快来看看吧!");
									ContentUtil.getInstance().showMsg = false;
								}
							}
							// 不是后台
							else {
								ContentUtil.getInstance().showMsg = true;
							}
						}
					}
				}
					break;
			}
		}
	};

	// 定位服务上传
	public void uploadGPS(final String gps) {
		// Starts a new thread for every fix, so with a five-second scan span several requests can
		// be running at the same time.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> condition = new HashMap<String, String>();
				condition.put("url", ContentUtil.REQUEST_URL);
				// dev is read fresh on every upload, unlike userId, which was captured in
				// onCreate.
				String dev = sp.getString("userDev", "");
				// 拼接参数
				StringBuffer param = new StringBuffer();
				param.append("<opType>uploadGPS</opType>");
				param.append("<userId>" + userId + "</userId>");
				param.append("<dev>" + dev + "</dev>");
				param.append("<lat>" + ContentUtil.getInstance().location.getLatitude() + "</lat>");
				param.append("<lon>" + ContentUtil.getInstance().location.getLongitude() + "</lon>");
				condition.put("param", param.toString());
				CheckMessage message = new CheckMessage();
				try {
					// getObjectInfo fills the CheckMessage from the response. If it throws either
					// caught exception, no message 10 is sent.
					message = (CheckMessage) baseInterface.getObjectInfo(condition, message);
					Message msg = Message.obtain();
					msg.what = 10;
					msg.obj = message;
					handler.sendMessage(msg);
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("onStartCommand");
		// Returns whatever restart mode the Service default gives.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		System.out.println("onDestroy");
		// 停止定位
		mLocClient.stop();
		super.onDestroy();
	}

	// 判断是否在后台运行
	public static boolean isBackground(Context context) {
		// Finds this app's process by package name. Returns true when its importance is anything
		// other than IMPORTANCE_FOREGROUND, false when it is foreground, and false when no
		// matching process is listed.
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				Log.i(context.getPackageName(), "此appimportace =" + appProcess.importance + ",context.getClass().getName()=" + context.getClass().getName());
				if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					Log.i(context.getPackageName(), "处于后台" + appProcess.processName);
					return true;
				} else {
					Log.i(context.getPackageName(), "处于前台" + appProcess.processName);
					return false;
				}
			}
		}
		return false;
	}



}
