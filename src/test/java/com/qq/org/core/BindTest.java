/*
 * Drives the bind flow end to end. A QQ or WeChat sign-in with an unknown open id lands on
 * UserBindActivity, where entering a phone and the password twice either creates an account or
 * attaches the identity to an existing phone. The result is checked both on screen and in
 * Server.store. signIn and fill pass the identity through system properties and tap the same
 * buttons a user would, while StartTest supplies the chooser, preference access and cleanup.
 */
package com.qq.org.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.qq.org.AppDriver;
import com.qq.org.MainActivity;
import com.qq.org.R;
import com.qq.org.login.MainLoginActivity;
import com.qq.org.splash.SplashActivity;
import com.qq.org.userinfo.UserBindActivity;
import com.qq.org.userinfo.UserUpdateActivity;
import com.qq.org.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Server;

/** A new QQ or WeChat identity binds a phone account (bindUser) and completes the profile (updateUserInfo). */
@RunWith(RobolectricTestRunner.class)
public class BindTest {

	@Before
	public void setUp() throws Exception {
		Server.start();
	}

	@After
	public void tearDown() {
		// Reuses StartTest's cleanup, so the qq and wx system properties set here don't leak into
		// the next test.
		new StartTest().tearDown();
	}

	/** Signs in from the chooser with the stand-in's identity and gives the screen it opens. */
	static Activity signIn(MainLoginActivity chooser, String via, String openId) {
		// The sign-in reads these properties as the identity for that channel; the token is built
		// from via, so qq gives qq-token.
		System.setProperty(via + ".openid", openId);
		System.setProperty(via + ".token", via + "-token");
		chooser.findViewById("qq".equals(via) ? R.id.main_login_qq : R.id.main_login_wx).performClick();
		Activity next = AppDriver.next(chooser);
		// WeChat sign-in passes through WXEntryActivity first, so one more step is taken to reach
		// the screen it leads to.
		return next instanceof WXEntryActivity ? AppDriver.next(chooser) : next;
	}

	static void fill(Activity bind, String phone, String pass, String again) {
		((EditText) bind.findViewById(R.id.user_val)).setText(phone);
		((EditText) bind.findViewById(R.id.passWord)).setText(pass);
		((EditText) bind.findViewById(R.id.passWordtest)).setText(again);
		bind.findViewById(R.id.reg_btn).performClick();
	}

	@Test
	public void newQqIdentityBindsNewPhoneAndCompletesProfile() {
		System.setProperty("qq.nickname", "阿强");
		Activity bind = signIn(StartTest.chooser(), "qq", "qq-openid-9");
		assertEquals("阿强", ((TextView) bind.findViewById(R.id.reg_name)).getText().toString());
		// The two passwords differ by one character, so only a toast appears and the next fill
		// retries on the same screen.
		fill(bind, "13900000009", "abc123", "abc124");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		fill(bind, "13900000009", "abc123", "abc123");
		Activity update = AppDriver.next(bind);
		assertTrue(update instanceof UserUpdateActivity);
		EditText nick = (EditText) update.findViewById(R.id.inputNickName);
		assertEquals("阿强", nick.getText().toString());
		nick.setText("强哥");
		update.findViewById(R.id.sex_woman).performClick();
		update.findViewById(R.id.commitBtn).performClick();
		Activity home = AppDriver.next(update);
		assertTrue(home instanceof MainActivity);
		assertTrue(AppDriver.until(() -> "强哥".equals(((TextView) home.findViewById(R.id.main_user_name)).getText().toString())));
		// Tapping sex_woman before commit saves userSex as 0 on the server.
		assertEquals("0", Server.store.find("user", "userPhone", "13900000009").get("userSex"));
		// the saved phone login starts the app again, and again
		for (int start = 0; start < 2; start++) {
			assertTrue(AppDriver.next(AppDriver.start(SplashActivity.class)) instanceof MainActivity);
		}
	}

	@Test
	public void weChatBindsExistingPhoneAndNextSignInGoesHome() {
		MainLoginActivity chooser = StartTest.chooser();
		Activity bind = signIn(chooser, "wx", "wx-openid-9");
		assertTrue(bind instanceof UserBindActivity);
		fill(bind, "13800000002", "123456", "123456");
		assertTrue(AppDriver.next(bind) instanceof MainActivity);
		assertEquals("2", StartTest.prefs("userInfo").getString("userId", ""));

		// Clearing userInfo drops the local login, so the next WeChat sign-in must find the bound
		// account on the server by its open id.
		StartTest.prefs("userInfo").edit().clear().commit();
		assertTrue(signIn(chooser, "wx", "wx-openid-9") instanceof MainActivity);
		assertEquals("2", StartTest.prefs("userInfo").getString("userId", ""));
	}

	@Test
	public void wrongPasswordForExistingPhoneIsRefused() {
		Activity bind = signIn(StartTest.chooser(), "qq", "qq-openid-9");
		fill(bind, "", "", "");
		assertEquals("手机号和密码不能为空", ShadowToast.getTextOfLatestToast());
		fill(bind, "13800000001", "000000", "000000");
		assertTrue(AppDriver.until(() -> "该手机号已注册,密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(bind).getNextStartedActivity());
		// A refused bind leaves no user carrying this QQ open id.
		assertNull(Server.store.find("user", "qqOpenId", "qq-openid-9"));
	}
}
