/*
 * Runs the home screen of a step and calorie game: it shows the user's stats, experience and
 * stamina bars, role figure and background, and sends taps to other screens. onCreate starts
 * UtilService, registers three receivers that switch hint icons, and starts and binds the step
 * service. Once connected, a background thread asks mUpdateHandler every 3 seconds to run
 * showCalorie, which adds new steps to upload_calorie and calls modCal to post them. Each onResume
 * fetches user info off the main thread, and handler code 20 applies it through initUserData.
 * onPause, unbinding and onDestroy upload or release what was started.
 */
package com.qq.org;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.util.AbAppUtil;
import com.baidu.location.BDLocation;
import com.garlavan.event.IService;
import com.garlavan.event.MyService;
import com.qq.org.base.app.ImageLoaderApp;
import com.qq.org.friend.MainTabActivity;
import com.qq.org.mine.MineActivity;
import com.qq.org.pack.PackMainActivity;
import com.qq.org.photo.PhotoWallActivity;
import com.qq.org.power.PowerActivity;
import com.qq.org.rank.RankMainActivity;
import com.qq.org.shop.ShopMainActivity;
import com.qq.org.task.TaskListView;
import com.qq.org.util.ContentUtil;
import com.qq.org.util.FileUtils;
import com.qq.org.util.UtilService;
import com.qq.org.util.model.Calorie;
import com.qq.org.util.model.CheckMessage;
import com.qq.org.util.model.UserInfo;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout exp;
	private RelativeLayout power;
	private RelativeLayout expFill;
	private RelativeLayout powerFill;
	private TextView exp_t;
	private TextView power_t;
	private TextView userName;
	private TextView level;
	private TextView goldNum;
	private TextView userCal;
	private ImageView userHead;
	private ImageView userRole;
	private ImageView mission;
	private ImageView picwall;
	private ImageView pk;
	private ImageView message;
	private ImageView mine;
	private ImageView calpanel;
	private ImageView rank;
	private ImageView shop;

	private RelativeLayout main_back;

	/**
	 * Shared by getUserData and modCal: each passes a map with "url" and "param" entries plus an
	 * empty model object, and casts the returned object back to that model.
	 */
	private BaseInterface baseInterface = new BaseInterfaceImpl();

	/**
	 * Set only in onServiceConnected and cleared on disconnect; binding is asynchronous, so every
	 * caller checks it for null first.
	 */
	private IService mRemoteService;
	private Intent myService = null;
	/**
	 * Holds the result of bindService; stopBindAndService only uploads, unbinds and stops the
	 * service when this is true.
	 */
	private boolean mBindService = false;
	/**
	 * Created on the first connection only and kept across reconnects; onDestroy interrupts it to
	 * end the polling loop.
	 */
	private Thread mUpdateDesktopThread;
	private int upload_calorie = 0; /* 待上传的卡路里 */
	private int last_calorie = 0; /* 实际卡路里 */
	private UserInfo userInfo;
	private String TAG = "MainActivity";
	/**
	 * Last upload response, written by the modCal worker thread and read by handlerModCal when the
	 * result is 0.
	 */
	private Calorie calorie = new Calorie();
	private ProgressDialog mSaveDialog = null;

	private BroadcastReceiverForAch broadcastReceiverForAch;
	private BroadcastReceiverForMission broadcastReceiverForMission;
	private BroadcastReceiverForMessage broadcastReceiverForMessage;
	/**
	 * Created while the activity is constructed, so it runs on the main thread; what 1 triggers
	 * showCalorie, which makes remote calls and may start an upload.
	 */
	private Handler mUpdateHandler = new Handler() {/* 手机端更新计步数据 */
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showCalorie();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	/**
	 * Posts what 1 and then sleeps 3000 ms, so the counter is polled about every 3 seconds until
	 * the thread is interrupted.
	 */
	private Runnable mUpdateRunnable = new Runnable() {/* 每3秒通知刷新计步 */
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				Message message = new Message();
				message.what = 1;
				mUpdateHandler.sendMessage(message);
				try {
					Thread.sleep(3000);

				} catch (InterruptedException e) {
					// An interrupt during sleep clears the flag, so it is set again here; without
					// this the while test would never see it and the loop would not end.
					Thread.currentThread().interrupt();
				}
			}
		}
	};

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG, "----ActivityMain onServiceConnected----");
			// Converts the binder into the IService proxy used by showCalorie, initUserData and
			// onDestroy.
			mRemoteService = IService.Stub.asInterface(service);
			Log.d(TAG, "----ActivityMain onServiceConnected----:" + mRemoteService);

			try {
				if (mRemoteService != null) {
					mRemoteService.setUser("sample_user");
					// The service's current count becomes the baseline, so only steps counted
					// after this point are added to upload_calorie.
					last_calorie = mRemoteService.getFrequency();// 之前的步数已上传过
					mRemoteService.startCalorie();
					if (mUpdateDesktopThread == null) {// 重新连接时不再另开线程
						mUpdateDesktopThread = new Thread(mUpdateRunnable);
						mUpdateDesktopThread.start();
					}
				} else {
					showToasts("连接服务失败");
				}

			} catch (Exception e) {
				showToasts("服务调用失败");
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG, "----ActivityMain onServiceDisconnected----");
			// While null, showCalorie and the reset calls skip their work; the polling thread
			// keeps running but changes nothing.
			mRemoteService = null;
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up views by id.
		setContentView(R.layout.activity_main2);

		startService(new Intent(this, UtilService.class));
		regBroadcastReceiver();
		initView();
		// Binding comes last; its connection callback arrives later on the main thread and starts
		// polling.
		startServiceAndBind();
	}

	/**
	 * Adds the difference to the pending total. Example: last_calorie 100 and the service reports
	 * 130, so upload_calorie rises by 30 and last_calorie becomes 130, then modCal uploads the
	 * total. The total is left unchanged when the count has not moved.
	 */
	public void showCalorie() {/* 显示计步情况 */
		try {
			if (mRemoteService != null) {// 不为空则获得步数
				if (last_calorie != mRemoteService.getFrequency()) {
					upload_calorie += mRemoteService.getFrequency() - last_calorie;
					last_calorie = mRemoteService.getFrequency();
					// 执行上传
					modCal();
				}
				System.out.println("步数：" + upload_calorie);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void showToasts(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}

	// 判断运动服务是否在运行，并绑定函数
	public void startServiceAndBind() {

		// MyService is started only if it is not already running; otherwise myService stays null
		// and the next step builds an intent used only for binding.
		if (!AbAppUtil.isServiceRunning(getApplicationContext(), "com.garlavan.event.MyService")) {
			myService = new Intent(this, MyService.class);
			startService(myService);
		}
		if (myService == null)
			myService = new Intent(getApplicationContext(), MyService.class);
		myService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		/* 通过bindService启动服务 */
		mBindService = getApplicationContext().bindService(myService, serviceConnection, Context.BIND_AUTO_CREATE);

		// A false return means no connection callback will come, so the remote service stays null.
		if (!mBindService) {
			showToasts("服务绑定失败");
		}
	}

	// 停止服务与绑定
	public void stopBindAndService() {

		// Pending calories are uploaded before unbinding; any exception is swallowed so that
		// onDestroy can go on.
		if (mBindService) {
			try {
				modCal();
				getApplicationContext().unbindService(serviceConnection);
				stopService(myService);
			} catch (Exception e) {
			}

		}
	}

	// 初始化界面
	private void initView() {
		// User views are found before the navigation views; both must exist before any handler
		// callback touches them.
		initViewForUser();
		initViewForMethod();
	}

	private void initViewForUser() {
		userCal = (TextView) findViewById(R.id.main_user_cal);
		userHead = (ImageView) findViewById(R.id.main_user_head);
		userHead.setOnClickListener(this);
		exp = (RelativeLayout) findViewById(R.id.main_exp_bg);
		power = (RelativeLayout) findViewById(R.id.main_power_bg);
		expFill = (RelativeLayout) findViewById(R.id.main_exp_ep);
		powerFill = (RelativeLayout) findViewById(R.id.main_power_ep);
		exp_t = (TextView) findViewById(R.id.main_exp_text);
		power_t = (TextView) findViewById(R.id.main_power_text);
		userName = (TextView) findViewById(R.id.main_user_name);
		level = (TextView) findViewById(R.id.main_user_level);
		goldNum = (TextView) findViewById(R.id.main_user_gold);
		userRole = (ImageView) findViewById(R.id.main_role);
		userRole.setOnClickListener(this);

	}

	// 获取用户信息
	private void getUserData(final String userId) {
		// Runs the request on a worker thread. The finally block always sends a message: 20 when
		// the server returns a non-empty userId, and 21 for an empty id or any exception. The
		// userInfo field is written here and read by the handler on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> condition = new HashMap<String, String>();
				condition.put("url", ContentUtil.REQUEST_URL);
				String param = "<opType>getUserInfoById</opType>" + "<userId>" + userId + "</userId>";
				condition.put("param", param);
				Message msg = Message.obtain();
				userInfo = new UserInfo();
				try {
					userInfo = (UserInfo) baseInterface.getObjectInfo(condition, userInfo);
					msg.what = 20;
					// An object that parsed but has no userId counts as a failed lookup.
					if (null == userInfo.getUserId() || "".equals(userInfo.getUserId())) {
						msg.what = 21;
					}
				} catch (InstantiationException e) {
					msg.what = 21;
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					msg.what = 21;
					e.printStackTrace();
				} catch (Exception e) {
					msg.what = 21;
					e.printStackTrace();
				} finally {
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Called only from handler case 20 once userInfo is set. It fills the bars and labels, resets
	 * the remote step counter, and loads or downloads the role and background images.
	 */
	private void initUserData() {

		// 経验値
		exp_t.setText("经验: " + userInfo.getUserExperience());
		// The ratio is the fraction of the bar to fill. Example: 30 experience of 120 needed gives
		// 0.25. A next-level value of "0" would divide by zero, so the bar is forced full.
		float NextLvExperience = Float.valueOf(userInfo.getNextLvExp());
		float experience = Float.valueOf(userInfo.getUserExperience());
		float expRatio = experience / NextLvExperience;
		if ("0".equals(userInfo.getNextLvExp())) {
			expRatio = (float) 1.0;
		}

		// パワー
		float maxStamina = Float.valueOf(userInfo.getMaxStamina());
		float stamine = Float.valueOf(userInfo.getUserStamina());
		float powerRatio;
		// Stamina above the maximum is clamped. Example: 120 of 100 shows 100 with a full bar,
		// while 40 of 100 gives 0.4.
		if (stamine > maxStamina) {
			stamine = maxStamina;
			powerRatio = (float) 1.0;
		} else {
			powerRatio = stamine / maxStamina;
		}
		power_t.setText("体力: " + Math.round(stamine));
		final float fExp = expRatio, fPower = powerRatio;
		// Example: with a background 300 px wide and a ratio of 0.25, the fill is set to 75 px.
		// Both fills are sized from the widths their backgrounds have after layout.
		exp.post(new Runnable() {// 界面布局后才有宽度
			public void run() {
				float widthExp = exp.getWidth() * fExp;
				RelativeLayout.LayoutParams expParams = (RelativeLayout.LayoutParams) expFill.getLayoutParams();
				expParams.width = Math.round(widthExp);
				expFill.setLayoutParams(expParams);
				float widthPower = power.getWidth() * fPower;
				RelativeLayout.LayoutParams powerParams = (RelativeLayout.LayoutParams) powerFill.getLayoutParams();
				powerParams.width = Math.round(widthPower);
				powerFill.setLayoutParams(powerParams);
			}
		});
		userName.setText(userInfo.getUserName());
		/* 等级 */
		level.setText(userInfo.getUserLevel());
		/* 金币 */
		goldNum.setText(userInfo.getUserGold());
		ImageLoaderApp.getIns().display(userInfo.getUserHead(), userHead, R.drawable.main_head, 0);
		// When steps are pending, upload_calorie is replaced by the server's calorie total, with
		// null read as "0"; otherwise it stays 0.
		if (upload_calorie != 0) {
			upload_calorie = Integer
					.parseInt(userInfo.getUserCalorie() == null ? "0" : userInfo.getUserCalorie());
		} else {
			upload_calorie = 0;
		}
		userCal.setText(userInfo.getUserCalorie());
		try {
			// The service counter and the baseline are zeroed together, so the next delta in
			// showCalorie is counted from this reset.
			if (mRemoteService != null) {// 不为空则重置计数
				mRemoteService.resetCalorie();
				last_calorie = 0;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		/* 用户角色形象 */
		rolePicName = userInfo.getUserFigure();
		rolePicPath = userInfo.getFigureUrl();
		rFix = rolePicName.contains(".") ? rolePicName.substring(rolePicName.lastIndexOf(".")) : "";// m1.png
		rFileName = rolePicName.replace(rFix, "");// m1
		// Clears any previous figure so a failed decode or a pending download does not leave the
		// old image showing.
		userRole.setBackgroundResource(0);
		userRole.setImageBitmap(null);
		// Built-in figures boy1 and girl1 come from drawables by name. Other names are read from
		// SDPATH_USER when they resolve inside it and the file exists; otherwise they are
		// downloaded in the background.
		if ("boy1".equals(rFileName) || "girl1".equals(rFileName)) {
			if (rFileName == null || "".equals(rFileName)) {
				rFileName = "boy1";
			}
			userRole.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					getDrawableId("com.qq.org", rFileName)));
		} else if (isInUserDir(rolePicName) && FileUtils.isFileExist(FileUtils.SDPATH_USER, rolePicName)) {// 存在
			// A decode failure is only logged, and a null bitmap leaves the role view empty.
			Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeFile(FileUtils.SDPATH_USER + rolePicName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			userRole.setImageBitmap(bitmap);
		} else {
			showToast("正在保存角色形象,请稍等...");
			// The download result goes to connectHanlder, which shows the image on success.
			new Thread(connectNetForRole).start();
		}
		/* 背景图片 */
		mainPicName = userInfo.getBackground();
		mainPicPath = userInfo.getBackgroundUrl();

		// Same suffix split as the role figure: for example "bg2.jpg" gives mFix ".jpg" and
		// mFileName "bg2".
		mFix = mainPicName.contains(".") ? mainPicName.substring(mainPicName.lastIndexOf(".")) : "";
		mFileName = mainPicName.replace(mFix, "");
		main_back.setBackgroundResource(0);
		main_back.setBackgroundDrawable(null);
		// The default name or an empty name uses the built-in background drawable.
		if ("main_background".equals(mFileName) || "".equals(mFileName) || mFileName == null) {
			main_back.setBackgroundResource(R.drawable.main_background);
		} else if (isInUserDir(mainPicName) && FileUtils.isFileExist(FileUtils.SDPATH_USER, mainPicName)) {// 存在
			Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.SDPATH_USER + mainPicName);
			BitmapDrawable db = new BitmapDrawable(bitmap);
			main_back.setBackgroundDrawable(db);
		} else {
			showToast("正在保存背景图片,请稍等...");
			new Thread(connectNetForMain).start();
		}

	}

	private void initViewForMethod() {
		main_back = (RelativeLayout) findViewById(R.id.main_back);
		mission = (ImageView) findViewById(R.id.main_mission);
		picwall = (ImageView) findViewById(R.id.main_picwall);
		pk = (ImageView) findViewById(R.id.main_pk);
		message = (ImageView) findViewById(R.id.main_message);
		mine = (ImageView) findViewById(R.id.main_mine);
		calpanel = (ImageView) findViewById(R.id.main_calpanel);
		rank = (ImageView) findViewById(R.id.main_rank);
		shop = (ImageView) findViewById(R.id.main_shop);
		mission.setOnClickListener(this);
		picwall.setOnClickListener(this);
		pk.setOnClickListener(this);
		message.setOnClickListener(this);
		mine.setOnClickListener(this);
		calpanel.setOnClickListener(this);
		rank.setOnClickListener(this);
		shop.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from other screens refreshes the stats, resets the
		// step counter and reloads the images.
		getUserData(userId);// 连接网络,更新角色信息
	}

	@Override
	protected void onDestroy() {
		// Order: reset the remote counter, stop the polling thread, upload and unbind, stop
		// UtilService, then unregister the receivers. Each unregister has its own try so one
		// failure does not skip the rest.
		try {
			if (mRemoteService != null) {// 不为空则重置计数
				mRemoteService.resetCalorie();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (mUpdateDesktopThread != null) {
			mUpdateDesktopThread.interrupt();
		}
		stopBindAndService();
		Intent in = new Intent(this, UtilService.class);
		stopService(in);

		if (broadcastReceiverForAch != null) {
			try {
				unregisterReceiver(broadcastReceiverForAch);
				broadcastReceiverForAch = null;
			} catch (Exception e) {
			}
		}

		if (broadcastReceiverForMission != null) {
			try {
				unregisterReceiver(broadcastReceiverForMission);
				broadcastReceiverForMission = null;
			} catch (Exception e) {
			}
		}

		if (broadcastReceiverForMessage != null) {
			try {
				unregisterReceiver(broadcastReceiverForMessage);
				broadcastReceiverForMessage = null;
			} catch (Exception e) {
			}
		}

		super.onDestroy();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		/* 用户 */
		case R.id.main_user_head:
			startActivity(new Intent(this, MineActivity.class));
			break;
		/* 我的 */
		case R.id.main_mine:
			startActivity(new Intent(this, MineActivity.class));
			break;
		/* 任务 */
		case R.id.main_mission:
			startActivity(new Intent(this, TaskListView.class));
			break;
		/* 宝贝墙 */
		case R.id.main_picwall:
			// The wall opens only once a region message exists; until then a toast asks the user
			// to tap again. The defaults "0" and 全国 (nationwide) are used whenever the located
			// city is missing.
			CheckMessage regionModel = ContentUtil.getInstance().message;
			BDLocation location = ContentUtil.getInstance().location;
			Intent in = new Intent(this, PhotoWallActivity.class);
			String regionId = "0";// 地区编号
			String regionName = "全国";// 地区名称
			String cityCode = "0";// 地区code
			String cityName = "全国";// 城市名称
			if (null != regionModel) {
				String city = location.getCity();// 城市名称
				String locationCityCode = location.getCityCode();// 城市code
				if (null != city && !"".equals(city) && null != locationCityCode && !"".equals(locationCityCode)) {
					// rt "2" uses the located city as the region name. rt "0" uses the server's
					// region id and name with the located city. Any other rt keeps the nationwide
					// defaults.
					if (null != regionModel.getRt() && regionModel.getRt().equals("2")) {
						regionId = "0";
						regionName = city;
						cityCode = locationCityCode;
						cityName = city;
					} else if (null != regionModel.getRt() && regionModel.getRt().equals("0")) {
						regionId = regionModel.getRegionId();
						regionName = regionModel.getRegionName();
						cityCode = locationCityCode;
						cityName = city;
					}
					in.putExtra("regionId", regionId);
					in.putExtra("regionName", regionName);
					in.putExtra("cityCode", cityCode);
					in.putExtra("cityName", cityName);
					startActivity(in);
				} else {
					Toast.makeText(this, "GPS信息获取有误,请检查是否打开GPS,或前往查看当前网络是否连接", Toast.LENGTH_SHORT).show();
					in.putExtra("regionId", regionId);
					in.putExtra("regionName", regionName);
					in.putExtra("cityCode", cityCode);
					in.putExtra("cityName", cityName);
					startActivity(in);
				}
			} else {
				Toast.makeText(this, "正在获取城市位置信息,请稍后重新点击", Toast.LENGTH_SHORT).show();
			}
			break;
		/* 商店 */
		case R.id.main_shop:
			startActivity(new Intent(this, ShopMainActivity.class));
			break;
		/* PK */
		case R.id.main_pk:
			showAlert_msg("敬请期待", "在这里可以和小伙伴PK,\n还可以抢夺宝物哦!", null);
			break;
		/* 消息 */
		case R.id.main_message:
			startActivity(new Intent(this, MainTabActivity.class));
			break;
		/* 卡路里界面 */
		case R.id.main_calpanel:
			Intent inCalorie = new Intent(this, PowerActivity.class);
			// Passes the calorie text currently shown, which handlerModCal and initUserData keep
			// up to date.
			inCalorie.putExtra("calorie", userCal.getText());// 卡路里
			startActivity(inCalorie);
			break;
		/* 包裹 */
		case R.id.main_role:
			startActivity(new Intent(this, PackMainActivity.class));
			break;
		/* 排行榜 */
		case R.id.main_rank:
			startActivity(new Intent(this, RankMainActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key and asks for confirmation; confirming cancels the dialog and
		// finishes every activity through ActivityCollector.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showAlert("确定要退出?", new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dlg.cancel();
					ActivityCollector.finishAll();
				}
			});
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 注册广播
	@Override
	protected void regBroadcastReceiver() {
		super.regBroadcastReceiver();
		// Each receiver is created and registered only while its field is null, so repeated calls
		// do not register it twice.
		if (broadcastReceiverForAch == null) {
			IntentFilter intentFilterForAch = new IntentFilter();
			intentFilterForAch.addAction("hasAch");
			broadcastReceiverForAch = new BroadcastReceiverForAch();
			registerReceiver(broadcastReceiverForAch, intentFilterForAch);
		}
		if (broadcastReceiverForMission == null) {
			IntentFilter intentFilterForMission = new IntentFilter();
			intentFilterForMission.addAction("hasMission");
			broadcastReceiverForMission = new BroadcastReceiverForMission();
			registerReceiver(broadcastReceiverForMission, intentFilterForMission);
		}
		if (broadcastReceiverForMessage == null) {
			IntentFilter intentFilterForMessage = new IntentFilter();
			intentFilterForMessage.addAction("hasMessage");
			broadcastReceiverForMessage = new BroadcastReceiverForMessage();
			registerReceiver(broadcastReceiverForMessage, intentFilterForMessage);
		}
	}

	/**
	 * All three receivers use the same rule: a "msg" extra of "1" shows the hint icon, and any
	 * other value, including a missing one, restores the normal icon.
	 */
	class BroadcastReceiverForAch extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String msg = arg1.getStringExtra("msg");
			mine.setBackgroundResource("1".equals(msg) ? R.drawable.main_mine_hint : R.drawable.main_mine);
		}
	}

	class BroadcastReceiverForMission extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String msg = arg1.getStringExtra("msg");
			mission.setBackgroundResource("1".equals(msg) ? R.drawable.main_mission_hint : R.drawable.main_mission);
		}
	}

	class BroadcastReceiverForMessage extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String msg = arg1.getStringExtra("msg");
			message.setBackgroundResource("1".equals(msg) ? R.drawable.main_message_hint : R.drawable.main_message);
		}
	}

	private String rolePicName; // 角色图片名称
	private String mainPicName; // 背景图片名称
	private String rolePicPath;// 用户角色形象路径
	private String mainPicPath;// 主界面背景路径
	private Bitmap rBitmap;
	private Bitmap mBitmap;
	private Uri rUri;
	private Uri mUri;
	private String saveMessage; // 显示信息
	private String rFix; // 角色文件后缀
	private String mFix; // 主界面背景文件后缀
	private String rFileName;
	private String mFileName;

	/**
	 * Handles the getUserData result on the main thread. Case 20 publishes userInfo to ContentUtil
	 * and the base class. When the level differs from the stored "isLev" value, it shows a
	 * level-up alert and stores the new level so the alert appears once per change. It then calls
	 * initUserData.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/* 获得用户信息 */
			case 20:
				if (null != userInfo) {
					// 将用户信息传进去
					ContentUtil.getInstance().userInfo = userInfo;
					setUserInfo(userInfo);
					String lev = userInfo.getUserLevel();
					String isLev = getByName("isLev");
					if (!lev.equals(isLev)) {
						showAlert_msg("升级了", "等级达到" + lev + "级", null);
						setByName("isLev", userInfo.getUserLevel());
					}
					initUserData();// 初始用户数据
				} else {
					Toast.makeText(MainActivity.this, "用户信息获取失败,请稍后", Toast.LENGTH_SHORT).show();
				}
				break;
			case 21:
				Toast.makeText(MainActivity.this, "用户信息获取失败,请稍后", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Downloads the role figure only when its name resolves inside SDPATH_USER. A null URI posts
	 * 11, success posts 1, and an exception posts 12. rUri is shared with connectHanlder.
	 */
	private Runnable connectNetForRole = new Runnable() {
		@Override
		public void run() {
			Message msg = Message.obtain();
			try {
				rUri = isInUserDir(rolePicName)
						? FileUtils.getUriByHttpUrl(rolePicPath, FileUtils.SDPATH_USER + rolePicName) : null;
				if (null == rUri) {
					msg.what = 11;
				} else {
					msg.what = 1;
				}
				connectHanlder.sendMessage(msg);
			} catch (Exception e) {
				msg.what = 12;
				connectHanlder.sendMessage(msg);
				e.printStackTrace();
			}
		}
	};

	/**
	 * Same flow for the background image: a null URI posts 11, success posts 2, and an exception
	 * posts 22.
	 */
	private Runnable connectNetForMain = new Runnable() {
		@Override
		public void run() {
			Message msg = Message.obtain();
			try {
				mUri = isInUserDir(mainPicName)
						? FileUtils.getUriByHttpUrl(mainPicPath, FileUtils.SDPATH_USER + mainPicName) : null;
				if (null == mUri) {
					msg.what = 11;
				} else {
					msg.what = 2;
				}
				connectHanlder.sendMessage(msg);
			} catch (Exception e) {
				msg.what = 22;
				connectHanlder.sendMessage(msg);
				e.printStackTrace();
			}
		}
	};

	/**
	 * Compares canonical paths. Example: "m1.png" resolves under the base and returns true, while
	 * "../x.png" resolves outside and returns false. The base directory itself also fails because
	 * a separator must follow it. Null names and IOException give false.
	 */
	private static boolean isInUserDir(String fileName) {
		if (fileName == null) {
			return false;
		}
		try {
			File base = new File(FileUtils.SDPATH_USER).getCanonicalFile();
			File target = new File(FileUtils.SDPATH_USER + fileName).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Runs on the main thread after the download runnables finish. It decodes the saved file from
	 * SDPATH_USER and applies it, or shows an error toast.
	 */
	private Handler connectHanlder = new Handler() {
		public void handleMessage(Message msg) {
			Log.d(TAG, "display image");
			// 更新
			switch (msg.what) {
			/* 角色下载 */
			case 1:
				// rUri is checked again before decoding the file written to the user directory.
				if (null != rUri) {
					// 保存成功则显示图片
					rBitmap = null;
					rBitmap = BitmapFactory.decodeFile(FileUtils.SDPATH_USER + rolePicName);
					saveMessage = "角色图片保存成功！";
					Toast.makeText(MainActivity.this, saveMessage, Toast.LENGTH_SHORT).show();
					userRole.setImageBitmap(rBitmap);
				}
				break;
			/* 背景图下载 */
			case 2:
				if (null != mUri) {
					// 保存成功则显示图片
					mBitmap = null;
					mBitmap = BitmapFactory.decodeFile(FileUtils.SDPATH_USER + mainPicName);
					saveMessage = "背景图片保存成功！";
					Toast.makeText(MainActivity.this, saveMessage, Toast.LENGTH_SHORT).show();
					BitmapDrawable db = new BitmapDrawable(mBitmap);
					main_back.setBackgroundDrawable(db);
				}
				break;
			case 11:
				Toast.makeText(MainActivity.this, "Image error!", Toast.LENGTH_LONG).show();
				break;
			case 12:
				Toast.makeText(MainActivity.this, "无法链接网络!", Toast.LENGTH_LONG).show();
				break;
			case 21:
				Toast.makeText(MainActivity.this, "Image error!", Toast.LENGTH_LONG).show();
				break;
			case 22:
				Toast.makeText(MainActivity.this, "无法链接网络!", Toast.LENGTH_LONG).show();
				break;

			}
		}
	};

	// 更新卡路里
	@Override
	protected void onPause() {
		super.onPause();
		modCal();
	}

	/**
	 * Uploads the whole pending upload_calorie total on a worker thread; it is read when the
	 * request is built. An rt of "0" posts 0, and anything else, including exceptions, posts 1. It
	 * is called from showCalorie, onPause and stopBindAndService.
	 */
	private void modCal() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				System.out.println("开始上传");
				Calorie paramObject = new Calorie();
				Map<String, String> condition = new HashMap<String, String>();
				condition.put("url", ContentUtil.REQUEST_URL);
				String param = "<opType>uploadCalorie</opType>" + "<userId>" + userId
						+ "</userId><calorie>" + upload_calorie + "</calorie>";
				condition.put("param", param);
				Message msg = Message.obtain();
				try {
					calorie = (Calorie) baseInterface.getObjectInfo(condition, paramObject);
					if (null == calorie.getRt() || !"0".equals(calorie.getRt())) {
						msg.what = 1;
					} else {
						msg.what = 0;
					}
				} catch (InstantiationException e) {
					msg.what = 1;
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					msg.what = 1;
					e.printStackTrace();
				} catch (Exception e) {
					msg.what = 1;
					e.printStackTrace();
				} finally {
					handlerModCal.sendMessage(msg);
				}
			}
		}).start();
	}

	private Handler handlerModCal = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			/* 更新成功 */
			case 0:
				// On success the label shows the server's returned total, and the pending count is
				// cleared. On failure the count is kept so the next upload includes it.
				userCal.setText(calorie.getCalorie());
				upload_calorie = 0;
				Log.e("upload_cal", "数据更新成功！");
				break;
			/* 更新失败 */
			case 1:
				Log.e("upload_cal", "数据更新失败！");
				break;
			default:
				break;
			}
		}
	};

}
