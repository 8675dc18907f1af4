/*
 * Runs the launch screen: it checks the app version with the server, then either offers an update
 * or moves on to login. The version reply is parsed on a worker thread, and handlerForVision reads
 * the shared model field on the main thread. If the update is optional or not needed, checkLogin
 * logs in automatically with stored credentials, and hanlderLogin routes to the main screen or the
 * login screen. If there are no credentials, it opens the login screen after a short delay. A
 * downloaded update package is handed to the system installer only if its package name and
 * signatures match the installed app.
 */
package com.qq.org.splash;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.org.ActivityCollector;
import com.qq.org.BaseInterface;
import com.qq.org.BaseInterfaceImpl;
import com.qq.org.MainActivity;
import com.qq.org.R;
import com.qq.org.base.app.MyApplication;
import com.qq.org.login.MainLoginActivity;
import com.qq.org.util.DownLoadManager;
import com.qq.org.util.Md5Util;
import com.qq.org.util.StringUtil;
import com.qq.org.util.UserGetHelp;
import com.qq.org.util.model.UserInfo;
import com.qq.org.util.model.VisionModel;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 
 * 启动界面
 * 
 */
public class SplashActivity extends UserGetHelp {
	private Map<String, String> condition;
	private BaseInterface baseInterface = new BaseInterfaceImpl();
	private Dialog dlg;
	private UserInfo userInfo = null;
	/**
	 * Filled by the version-check thread and read later by handlerForVision and by LoadVisionClick
	 * for the download URL.
	 */
	private VisionModel model;
	/**
	 * msg.what is the server's rt code. With rt 0, isUpdate picks the path: "0" continues to
	 * login, "1" offers an optional update, "2" forces it, where cancelling closes every activity.
	 * Any other isUpdate value does nothing. Codes 1, 2 and unknown codes show a network error
	 * toast and close the splash. Code 99 comes from a failed download.
	 */
	private Handler handlerForVision = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String isUpDate = model.getIsUpdate();
				if (isUpDate != null && "0".equals(isUpDate)) {
					checkLogin();
				} else if (isUpDate != null && "1".equals(isUpDate)) {
					showAlert("有最新版本,需要更新吗?", new LoadVisionClick(),
							new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dlg.cancel();
									checkLogin();
								}
							});
				} else if (isUpDate != null && "2".equals(isUpDate)) {
					showAlert("有最新版本,如果选择取消,则无法使用", new LoadVisionClick(),
							new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dlg.cancel();
									ActivityCollector.finishAll();
								}
							});
				}
				break;
			case 1:
			case 2:
			default:
				Toast.makeText(SplashActivity.this, "网络加载失败,请稍后重试", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 99:
				Toast.makeText(SplashActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
				ActivityCollector.finishAll();
				break;
			}
		}
	};

	/**
	 * Runs after a login attempt. A null userInfo means the request produced no object. An rt of
	 * "0" saves the user and opens MainActivity; any other rt goes to the login screen. The toast
	 * uses the application context because the activity is already finishing.
	 */
	private Handler hanlderLogin = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String text = "";
			if (userInfo != null) {
				if ("0".equals(userInfo.getRt())) {
					setUserInfo(userInfo);
					text = "登录成功";
					Intent intent = new Intent(SplashActivity.this, MainActivity.class);
					intent.putExtra("userDev", "");
					intent.putExtra("userChannel", "");
					startActivity(intent);
					finish();
				} else {
					text = "登录失败,用户名或密码错误";
					Intent intent = new Intent(SplashActivity.this, MainLoginActivity.class);
					intent.putExtra("userDev", "");
					intent.putExtra("userChannel", "");
					startActivity(intent);
					finish();
				}
			} else {
				text = "服务器故障";
				Intent intent = new Intent(SplashActivity.this, MainLoginActivity.class);
				intent.putExtra("userDev", "");
				intent.putExtra("userChannel", "");
				startActivity(intent);
				finish();
			}
			Toast.makeText(SplashActivity.this.getApplication(), text, Toast.LENGTH_SHORT).show();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// getVersion returns an empty string if the package lookup fails, and that empty value is
		// sent as the version.
		final String vision = getVersion();
		System.out.println("vision :" + vision);
		new Thread(new Runnable() {
			public void run() {
				condition = new HashMap<String, String>();
				String param = "<opType>checkVersion</opType>" + "<version>" + vision + "</version>";
				condition.put("param", param);
				condition.put("url", URL);
				Message msg = Message.obtain();
				model = new VisionModel();
				try {
					model = (VisionModel) baseInterface.getObjectInfo(condition, model);
					if (model == null) {
						msg.what = 1;
					} else {
						// A non-numeric rt throws here and is reported as code 2.
						msg.what = Integer.valueOf(model.getRt());
					}
				} catch (Exception e) {
					msg.what = 2;
					e.printStackTrace();
				}
				handlerForVision.sendMessage(msg);
			}
		}).start();
	}

	// 有保存的账号密码则自动登录,否则进入登录界面
	public void checkLogin() {
		final UserInfo sysUser = getUserInfo();
		String userDev = getUserDev();
		// With no stored device id, one is generated as the current time in milliseconds followed
		// by four random digits from 0 to 3. For example, draws 3, 0, 2, 1 append "3021". It is
		// saved in both the user info and the separate device-id store.
		if (!StringUtil.checkStrNull(userDev)) {
			Random r = new Random();
			String s = "";
			for (int i = 0; i < 4; i++) {
				s += r.nextInt(4);
			}
			userDev = System.currentTimeMillis() + s;
			sysUser.setUserDev(userDev);
			setUserInfo(sysUser);
			setUserDev(userDev);
		}
		if (sysUser != null && sysUser.getUserPhone() != null
				&& !"".equals(sysUser.getUserPhone())
				&& sysUser.getUserPass() != null
				&& !"".equals(sysUser.getUserPass())) {
			login(sysUser.getUserPhone(), sysUser.getUserPass(),
					sysUser.getUserDev());
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Intent intent = new Intent(SplashActivity.this, MainLoginActivity.class);
						intent.putExtra("userDev", sysUser.getUserDev());
						intent.putExtra("userChannel", "");
						intent.putExtra("type", 1);
						// The 3.5 second wait keeps the splash visible. It runs on the worker
						// thread, so the UI is not blocked.
						Thread.sleep(3500);
						startActivity(intent);
						finish();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * If a user id is stored, it reports the device id to the server. Otherwise it waits 1.5
	 * seconds on the thread delivering the broadcast and then closes the splash.
	 */
	private BroadcastReceiver brRefashFinishSplash = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String userId = getUserInfo().getUserId();
			if (userId != null && !"".equals(userId)) {
				setUserDev();
			} else {
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				finish();
			}
		}
	};

	/**
	 * Receives the updateUserDev reply: 0 closes the splash, and 1 exits the application through
	 * MyApplication.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				finish();
				break;
			case 1:
				MyApplication.getInstance().exit(1);
				break;
			}
		}
	};

	// 获取版本号
	public String getVersion() {
		String versionName = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	// 自定义弹出框
	protected void showAlert(String title, OnClickListener onOkClick,
			OnClickListener onCancelClick) {
		dlg = new AlertDialog.Builder(this).create();
		// The custom layout is set only after show(), so it replaces the content the dialog builds
		// when first shown.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.show_dialog);
		TextView dialog_msg = (TextView) window.findViewById(R.id.dialog_msg);
		dialog_msg.setText(title);
		Button dialog_ok = (Button) window.findViewById(R.id.dialog_ok);
		Button dialog_cancle = (Button) window.findViewById(R.id.dialog_cancle);
		dialog_ok.setOnClickListener(onOkClick);
		dialog_cancle.setOnClickListener(onCancelClick);
	}

	// 下载更新文件的类
	class LoadVisionClick implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			final ProgressDialog pd = new ProgressDialog(SplashActivity.this);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("正在下载更新");
			pd.show();
			new Thread(new Runnable() {
				public void run() {
					try {
						// 取得相应的文件
						File file = DownLoadManager.getFileFromServer(
								model.getUrl(), pd);
						if (!isSameSigner(file)) {
							file.delete();
							throw new IllegalStateException("update package signature mismatch");
						}
						Thread.sleep(3000);
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file),
								"application/vnd.android.package-archive");
						startActivity(intent);
						pd.dismiss(); // 结束掉进度条对话框
					} catch (Exception e) {
						Message msg = new Message();
						msg.what = 99;
						handlerForVision.sendMessage(msg);
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	private boolean isSameSigner(File file) {
		try {
			PackageManager manager = getPackageManager();
			PackageInfo archive = manager.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = manager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// The archive must be readable, have at least one signature, declare this app's
			// package name, and carry the same signature array as the installed app in the same
			// order. Any exception also counts as a mismatch.
			return archive != null && archive.signatures != null && archive.signatures.length > 0
					&& getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void login(String userName, String userPass, String userDev) {
		condition = new HashMap<String, String>();
		// The password is sent only as its MD5 digest, together with the device id and channel.
		String param = "<opType>matchLogin</opType>" + "<userPhone>" + userName
				+ "</userPhone>" + "<userPassword>"
				+ Md5Util.string2MD5(userPass) + "</userPassword>"
				+ "<userDev>" + userDev + "</userDev>" + "<userChannel>"
				+ getUserChannel() + "</userChannel>"
				+ "<userFlag>Android</userFlag>";
		condition.put("param", param);
		condition.put("url", URL);
		UserInfo u = new UserInfo();
		userLoginSys(condition, u);
	}

	/**
	 * Always posts message 0 to hanlderLogin, even after a caught exception, so the screen always
	 * moves on. userInfo then keeps whatever value it held before.
	 */
	public void userLoginSys(final Map<String, String> condition,
			final UserInfo userInfos) {
		new Thread(new Runnable() {
			public void run() {
				try {
					userInfo = (UserInfo) baseInterface.getObjectInfo(
							condition, userInfos);
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				hanlderLogin.sendEmptyMessage(0);
			}
		}).start();
	}

	private void setUserDev() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				condition = new HashMap<String, String>();
				condition.put("url", URL);
				String param = "<opType>updateUserDev</opType>"
						+ "<userId>" + getUserInfo().getUserId()
						+ "</userId>" + "<userDev>" + getUserDev()
						+ "</userDev>" + "<userChannel>" + getUserChannel()
						+ "</userChannel>" + "<userFlag>Andiord</userFlag>";
				condition.put("param", param);
				String result = baseInterface.getStringResult(condition);
				Message msg = Message.obtain();
				// An empty reply becomes "1", which makes handler exit the application.
				if (result == null || "".equals(result)) {
					result = "1";
				}
				msg.what = Integer.parseInt(result);
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing itself keeps ActivityCollector from holding this destroyed activity when
		// finishAll runs later.
		ActivityCollector.removeActivity(this);
	}
}
