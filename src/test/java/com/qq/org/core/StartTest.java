/*
 * Covers what happens from app start to the first screen. SplashActivity checks the version
 * against the version rows in Server.store and may offer or force an update, which it downloads.
 * It then logs in with the phone and password stored in userInfo, or falls back to
 * MainLoginActivity. The chooser tests sign in by phone, QQ or WeChat and check which screen
 * follows and which userId is saved. prefs, dialog and chooser are shared with BindTest and
 * HomeTest, and tearDown's property cleanup is reused by BindTest.
 */
package com.qq.org.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.EditText;

import com.qq.org.AppDriver;
import com.qq.org.MainActivity;
import com.qq.org.R;
import com.qq.org.base.app.MyApplication;
import com.qq.org.login.MainLoginActivity;
import com.qq.org.splash.SplashActivity;
import com.qq.org.userinfo.UserBindActivity;
import com.qq.org.userinfo.UserLoginActivity;
import com.qq.org.userinfo.UserUpdateActivity;
import com.qq.org.wxapi.WXEntryActivity;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Server;

/** The start (splash: version check, auto-login) and the login chooser, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		Server.start();
	}

	@After
	public void tearDown() {
		for (String p : new String[] { "qq.openid", "qq.token", "qq.nickname", "wx.openid", "wx.token" }) {
			System.clearProperty(p);
		}
	}

	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** The showing dialog with that text. */
	static Dialog dialog(String text) {
		// A one-element array lets the lambda hand back the dialog it found. The check repeats
		// until the latest dialog is showing and contains the text, and fails with the text as its
		// message if that never happens.
		Dialog[] d = new Dialog[1];
		assertTrue(text, AppDriver.until(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing()
				&& AppDriver.texts(d[0].getWindow().getDecorView()).contains(text)));
		return d[0];
	}

	static MainLoginActivity chooser() {
		// Opens the chooser directly with empty device and channel extras and type 1, skipping the
		// splash.
		Intent intent = new Intent().putExtra("userDev", "").putExtra("userChannel", "").putExtra("type", 1);
		return AppDriver.start(MainLoginActivity.class, intent);
	}

	@Test
	public void startWithNobodyLoggedInReachesLoginChooserAndKeepsDeviceId() {
		Activity chooser = AppDriver.next(AppDriver.start(SplashActivity.class));
		assertTrue(chooser instanceof MainLoginActivity);
		// The first start creates a device id, stores it under userDev and copies it into
		// userInfo.
		String dev = prefs("userDev").getString("userDev", "");
		assertFalse(dev.isEmpty());
		assertEquals(dev, prefs("userInfo").getString("userDev", ""));
		Activity again = AppDriver.next(AppDriver.start(SplashActivity.class));
		// A second start reuses the stored id and passes it to the chooser as the userDev extra.
		assertEquals(dev, again.getIntent().getStringExtra("userDev"));
	}

	@Test
	public void storedLoginOpensHomeAndWrongPasswordComesBackToChooser() {
		prefs("userInfo").edit().putString("userPhone", "13800000001").putString("userPass", "123456").commit();
		assertTrue(AppDriver.next(AppDriver.start(SplashActivity.class)) instanceof MainActivity);
		// A successful login saves the server's userId and keeps the stored password.
		assertEquals("1", prefs("userInfo").getString("userId", ""));
		assertEquals("123456", prefs("userInfo").getString("userPass", ""));

		prefs("userInfo").edit().putString("userPass", "000000").commit();
		assertTrue(AppDriver.next(AppDriver.start(SplashActivity.class)) instanceof MainLoginActivity);
		assertEquals("登录失败,用户名或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void versionCheckBranches() {
		Map<String, String> latest = Server.store.all("version").get(0);
		// A newer version on the server makes the splash offer an update; cancelling an optional
		// update carries on to the chooser.
		latest.put("version", "1.1");
		Activity splash = AppDriver.start(SplashActivity.class);
		dialog("有最新版本,需要更新吗?").findViewById(R.id.dialog_cancle).performClick();
		assertTrue(AppDriver.next(splash) instanceof MainLoginActivity);

		// With force set to 1, cancelling closes the app instead.
		latest.put("force", "1");
		Activity forced = AppDriver.start(SplashActivity.class);
		dialog("有最新版本,如果选择取消,则无法使用").findViewById(R.id.dialog_cancle).performClick();
		assertTrue(forced.isFinishing());

		// the server answers with another result code
		Server.Op check = Server.OPS.put("checkVersion", req -> "<response><rt>3</rt></response>");
		try {
			Activity refused = AppDriver.start(SplashActivity.class);
			assertTrue(AppDriver.until(refused::isFinishing));
			assertEquals("网络加载失败,请稍后重试", ShadowToast.getTextOfLatestToast());
		} finally {
			Server.OPS.put("checkVersion", check);
		}

		// the server fails: no reply
		Server.store.all("version").clear();
		Activity offline = AppDriver.start(SplashActivity.class);
		assertTrue(AppDriver.until(offline::isFinishing));
		assertEquals("网络加载失败,请稍后重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateIsDownloadedAndHandedToInstallerOnlyWhenSignedByUs() {
		Server.store.all("version").get(0).put("version", "1.1");
		Application app = RuntimeEnvironment.getApplication();
		String path = new File(app.getExternalFilesDir(null), "update.apk").getPath();
		// The installed app's signature is set so it can be compared with the downloaded
		// archive's.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("c0ffee") };
		archive(path, "c0ffee");
		Activity splash = AppDriver.start(SplashActivity.class);
		dialog("有最新版本,需要更新吗?").findViewById(R.id.dialog_ok).performClick();
		dialog("正在下载更新");
		Intent[] install = new Intent[1];
		// The download runs in the background, so up to 15 seconds are allowed for the install
		// intent to be started.
		assertTrue(AppDriver.until(() -> (install[0] = shadowOf(splash).getNextStartedActivity()) != null, 15000));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals(path, install[0].getData().getPath());

		// A different signer at the same path fails the check: the splash toasts the failure,
		// finishes and deletes the file.
		archive(path, "bad0");
		Activity other = AppDriver.start(SplashActivity.class);
		dialog("有最新版本,需要更新吗?").findViewById(R.id.dialog_ok).performClick();
		assertTrue(AppDriver.until(other::isFinishing, 15000));
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(path).exists());
	}

	/** What the device's package parser reads from the downloaded file. */
	static void archive(String path, String signer) {
		PackageInfo info = new PackageInfo();
		// setPackageArchiveInfo ties this info to path, so the next parse of that file reports
		// this package name and signer.
		info.packageName = "com.qq.org";
		info.signatures = new Signature[] { new Signature(signer) };
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(path, info);
	}

	@Test
	public void destroyedChooserIsLetGo() {
		// Built with a controller so the same instance can be destroyed and then looked up in
		// MyApplication.activityList.
		ActivityController<MainLoginActivity> c = Robolectric.buildActivity(MainLoginActivity.class,
				new Intent().putExtra("type", 1)).setup();
		// The chooser joins the shared activity list on create and must leave it on destroy, so
		// the list stops holding it.
		assertTrue(MyApplication.activityList.contains(c.get()));
		c.destroy();
		assertFalse(MyApplication.activityList.contains(c.get()));
	}

	@Test
	public void phoneLogin() {
		MainLoginActivity chooser = chooser();
		chooser.findViewById(R.id.main_login_phone).performClick();
		Activity login = AppDriver.next(chooser);
		assertTrue(login instanceof UserLoginActivity);
		// A click with empty fields only shows a toast and starts nothing.
		login.findViewById(R.id.userLoginBtn).performClick();
		assertEquals("手机号和密码不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		((EditText) login.findViewById(R.id.userNames)).setText("13800000002");
		((EditText) login.findViewById(R.id.passWord)).setText("123456");
		login.findViewById(R.id.userLoginBtn).performClick();
		assertTrue(AppDriver.next(login) instanceof MainActivity);
		assertEquals("2", prefs("userInfo").getString("userId", ""));
	}

	@Test
	public void qqAndWeChatSignInOpenHome() {
		System.setProperty("qq.openid", "qq-openid-1");
		System.setProperty("qq.token", "qq-token-1");
		MainLoginActivity chooser = chooser();
		chooser.findViewById(R.id.main_login_qq).performClick();
		assertTrue(AppDriver.next(chooser) instanceof MainActivity);
		assertEquals("1", prefs("userInfo").getString("userId", ""));

		// Clearing userInfo logs out locally so the WeChat sign-in starts fresh; both open ids
		// lead to user 1.
		prefs("userInfo").edit().clear().commit();
		System.setProperty("wx.openid", "wx-openid-1");
		System.setProperty("wx.token", "wx-token-1");
		chooser.findViewById(R.id.main_login_wx).performClick();
		assertTrue(AppDriver.next(chooser) instanceof WXEntryActivity);
		assertTrue(AppDriver.next(chooser) instanceof MainActivity);
		assertEquals("1", prefs("userInfo").getString("userId", ""));
	}

	@Test
	public void unboundSignInOpensBindAndUnfinishedProfileOpensUpdate() {
		System.setProperty("qq.openid", "qq-openid-9");
		System.setProperty("qq.token", "qq-token-9");
		System.setProperty("qq.nickname", "阿强");
		MainLoginActivity chooser = chooser();
		chooser.findViewById(R.id.main_login_qq).performClick();
		Activity bind = AppDriver.next(chooser);
		assertTrue(bind instanceof UserBindActivity);
		Intent in = bind.getIntent();
		// An unbound open id sends the QQ token type, open id, token and nickname on to
		// UserBindActivity.
		assertEquals("qqToken", in.getStringExtra("tokenType"));
		assertEquals("qq-openid-9", in.getStringExtra("openId"));
		assertEquals("qq-token-9", in.getStringExtra("userToken"));
		assertEquals("阿强", in.getStringExtra("userName"));

		// This open id belongs to user 3, whose profile is unfinished, so the chooser opens
		// UserUpdateActivity in reg mode.
		System.setProperty("qq.openid", "qq-openid-3");
		chooser.findViewById(R.id.main_login_qq).performClick();
		Activity update = AppDriver.next(chooser);
		assertTrue(update instanceof UserUpdateActivity);
		assertEquals("reg", update.getIntent().getStringExtra("isReg"));
		assertEquals("3", update.getIntent().getStringExtra("userId"));
	}
}
