/*
 * Exercises MainActivity with a user signed in through AppDriver: the profile it shows, the
 * screens its buttons open, and the art it downloads and caches. It also covers the UtilService
 * poll that sets the region and lights badges, and the forced logout and background notification
 * that the poll can trigger. Tests change rows in Server.store between visits or polls, then wait
 * with AppDriver.until for the screen to catch up. ContentUtil is a process-wide singleton, so
 * setUp resets it, and poll's location properties are cleared in tearDown.
 */
package com.qq.org.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.qq.org.AppDriver;
import com.qq.org.BaseInterfaceImpl;
import com.qq.org.MainActivity;
import com.qq.org.R;
import com.qq.org.friend.MainTabActivity;
import com.qq.org.login.MainLoginActivity;
import com.qq.org.mine.MineActivity;
import com.qq.org.pack.PackMainActivity;
import com.qq.org.photo.PhotoWallActivity;
import com.qq.org.power.PowerActivity;
import com.qq.org.rank.RankMainActivity;
import com.qq.org.shop.ShopMainActivity;
import com.qq.org.task.TaskListView;
import com.qq.org.userinfo.UserBindActivity;
import com.qq.org.userinfo.UserUpdateActivity;
import com.qq.org.util.ContentUtil;
import com.qq.org.util.FileUtils;
import com.qq.org.util.UtilService;
import com.qq.org.util.model.Calorie;
import com.qq.org.util.model.CheckMessage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.Server;

/** The home screen, its navigation, the background poll and the forced logout, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() throws Exception {
		Server.start();
		// as in a new app process
		ContentUtil c = ContentUtil.getInstance();
		// Without these resets, a message, location or showMsg flag left by an earlier test would
		// light badges or notifications here.
		c.message = new CheckMessage();
		c.location = new BDLocation();
		c.showMsg = false;
	}

	@After
	public void tearDown() {
		for (String p : new String[] { "location.lat", "location.lon", "location.city", "location.cityCode" }) {
			System.clearProperty(p);
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Waiting for the name ensures the profile request has answered before the caller reads other
	 * fields it fills.
	 */
	static MainActivity home() {
		AppDriver.signIn("1", "小明");
		MainActivity home = AppDriver.start(MainActivity.class);
		assertTrue(AppDriver.until(() -> "小明".equals(text(home, R.id.main_user_name))));
		return home;
	}

	/** A fix at 人民广场, then the poll service that the home screen started. */
	static UtilService poll(MainActivity home) {
		// These are set before the service is built, so its first poll uses this fix.
		System.setProperty("location.lat", "31.2305");
		System.setProperty("location.lon", "121.4736");
		System.setProperty("location.city", "上海市");
		System.setProperty("location.cityCode", "289");
		Intent in;
		// Skips other services the home screen started until the UtilService intent comes up; if
		// none was started, the queue runs dry and the loop ends in a NullPointerException.
		while (!UtilService.class.getName().equals((in = shadowOf(home).getNextStartedService()).getComponent().getClassName())) {
		}
		// The service is built from the intent the activity sent, so it gets the same extras, then
		// it is created and given one start command.
		return Robolectric.buildService(UtilService.class, in).create().startCommand(0, 1).get();
	}

	static boolean badged(Activity a, int id) {
		// A LayerDrawable background is taken as the badge being drawn over the button.
		return a.findViewById(id).getBackground() instanceof LayerDrawable;
	}

	static Intent started(Activity a, int clicked) {
		a.findViewById(clicked).performClick();
		// Each call takes the next started intent off the queue, so successive clicks see
		// successive starts.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void homeShowsTheUserAndDownloadsNewArtOnce() {
		AppDriver.signIn("1", "小明");
		// Built through a controller, not AppDriver.start, so the same instance can be paused and
		// resumed later.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity home = controller.get();
		StartTest.dialog("等级达到3级");
		assertEquals(Arrays.asList("小明", "3", "500", "经验: 40", "体力: 60"), Arrays.asList(text(home, R.id.main_user_name),
				text(home, R.id.main_user_level), text(home, R.id.main_user_gold), text(home, R.id.main_exp_text),
				text(home, R.id.main_power_text)));
		ImageView role = (ImageView) home.findViewById(R.id.main_role);
		// The role image is there at once, while the head image arrives later and has to be
		// awaited.
		assertNotNull(((BitmapDrawable) role.getDrawable()).getBitmap());
		ImageView head = (ImageView) home.findViewById(R.id.main_user_head);
		assertTrue(AppDriver.until(() -> head.getDrawable() instanceof BitmapDrawable));

		// a new role and background bought, and a level up
		Map<String, String> user = Server.store.find("user", "userId", "1");
		user.put("userLevel", "4");
		user.put("userFigure", "boy2.png");
		user.put("figureUrl", Server.img("boy2.png"));
		user.put("background", "bg_2.png");
		user.put("backgroundUrl", Server.img("bg_2.png"));
		// Pause and resume make the screen load the profile again and pick up the new figure,
		// background and level.
		controller.pause().resume();
		StartTest.dialog("等级达到4级");
		assertTrue(AppDriver.until(() -> ShadowToast.showedToast("角色图片保存成功！") && ShadowToast.showedToast("背景图片保存成功！")));
		assertTrue(FileUtils.isFileExist(FileUtils.SDPATH_USER, "boy2.png"));
		assertTrue(home.findViewById(R.id.main_back).getBackground() instanceof BitmapDrawable);
		// the bars, once the screen has its size: 40 of 100 experience, 60 of 100 stamina
		View expBar = home.findViewById(R.id.main_exp_bg);
		View powerBar = home.findViewById(R.id.main_power_bg);
		assertTrue(expBar.getWidth() > 0);
		// The width scales with the value out of 100: with a 300-pixel bar, 40 experience gives
		// round(300 × 0.4) = 120.
		assertEquals(Math.round(expBar.getWidth() * 0.4f), home.findViewById(R.id.main_exp_ep).getLayoutParams().width);
		assertEquals(Math.round(powerBar.getWidth() * 0.6f), home.findViewById(R.id.main_power_ep).getLayoutParams().width);

		// the next visit reads the saved files
		ShadowToast.reset();
		// Only the gold changes, and the figure and background names stay the same, so the absence
		// of any save toast shows the earlier files are reused.
		user.put("userGold", "600");
		controller.pause().resume();
		assertTrue(AppDriver.until(() -> "600".equals(text(home, R.id.main_user_gold))));
		assertFalse(ShadowToast.showedToast("正在保存角色形象,请稍等..."));
		assertFalse(ShadowToast.showedToast("正在保存背景图片,请稍等..."));
		assertNotNull(((BitmapDrawable) role.getDrawable()).getBitmap());
	}

	@Test
	public void homeNavigation() {
		MainActivity home = home();
		int[] buttons = { R.id.main_user_head, R.id.main_mine, R.id.main_mission, R.id.main_shop, R.id.main_message,
				R.id.main_role, R.id.main_rank };
		Class<?>[] screens = { MineActivity.class, MineActivity.class, TaskListView.class, ShopMainActivity.class,
				MainTabActivity.class, PackMainActivity.class, RankMainActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			// Buttons and screens pair up by index; the head and mine buttons both open
			// MineActivity.
			assertEquals(screens[i].getName(), started(home, buttons[i]).getComponent().getClassName());
		}
		Intent power = started(home, R.id.main_calpanel);
		assertEquals(PowerActivity.class.getName(), power.getComponent().getClassName());
		assertEquals(text(home, R.id.main_user_cal), power.getCharSequenceExtra("calorie").toString());
		// no location yet: the photo wall of the whole country
		Intent wall = started(home, R.id.main_picwall);
		assertEquals(PhotoWallActivity.class.getName(), wall.getComponent().getClassName());
		// With no location fix, region and city default to 0 and the nationwide name.
		assertEquals(Arrays.asList("0", "全国", "0", "全国"), Arrays.asList(wall.getStringExtra("regionId"),
				wall.getStringExtra("regionName"), wall.getStringExtra("cityCode"), wall.getStringExtra("cityName")));

		home.findViewById(R.id.main_pk).performClick();
		StartTest.dialog("敬请期待");

		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Back only raises the exit dialog; home stays open until it is confirmed.
		StartTest.dialog("确定要退出?");
		assertFalse(home.isFinishing());
		// A second activity is opened so that confirming exit can be seen to finish every open
		// activity, not just home.
		Activity rank = AppDriver.start(RankMainActivity.class);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		StartTest.dialog("确定要退出?").findViewById(R.id.dialog_ok).performClick();
		assertTrue(home.isFinishing());
		assertTrue(rank.isFinishing());
	}

	@Test
	public void artNamedWithoutExtensionIsTheBuiltInArt() {
		// The extensionless names are set before home loads, so the first profile read uses them.
		Map<String, String> user = Server.store.find("user", "userId", "1");
		user.put("userFigure", "boy1");
		user.put("background", "main_background");
		MainActivity home = home();
		assertTrue(AppDriver.until(() -> ((ImageView) home.findViewById(R.id.main_role)).getDrawable() instanceof BitmapDrawable));
		// The background comes from the built-in drawable resource rather than from a downloaded
		// file.
		assertEquals(R.drawable.main_background, shadowOf(home.findViewById(R.id.main_back).getBackground()).getCreatedFromResId());
	}

	/** 排行榜: the users by the calorie they uploaded today, highest first, the first three marked apart. */
	@Test
	public void homeRankingOrdersUsersByTodaysCalorie() throws Exception {
		// Two uploads for user 2 add up to 70 for today, so user 2 ranks above user 1 with 50.
		upload("1", 50);
		upload("2", 30);
		upload("2", 40);
		// A user with no upload still appears, with 0 calorie.
		Server.store.insert("user", "userId", Map.of("userName", "Amy"));
		MainActivity home = home();
		home.findViewById(R.id.main_rank).performClick();
		ListView list = AppDriver.next(home).findViewById(R.id.listView);
		assertTrue(AppDriver.until(() -> list.getChildCount() == 4));
		// Each row gives its rank, name and calorie, read from its text views in order.
		assertEquals(Arrays.asList("1", "小红", "70", "2", "小明", "50", "3", "Tom", "0", "4", "Amy", "0"), AppDriver.texts(list));
		assertEquals(R.drawable.ranktop3, shadowOf(list.getChildAt(2).findViewById(R.id.rank).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.rankother, shadowOf(list.getChildAt(3).findViewById(R.id.rank).getBackground()).getCreatedFromResId());
		ImageView head = list.getChildAt(0).findViewById(R.id.user_head);
		assertTrue(AppDriver.until(() -> head.getDrawable() instanceof BitmapDrawable));
	}

	/** uploadCalorie as the home screen sends it. */
	static void upload(String userId, int calorie) throws Exception {
		Map<String, String> c = new HashMap<>();
		// Uses the same url and opType param the home screen sends, so the server records the
		// upload as it would from the app.
		c.put("url", ContentUtil.REQUEST_URL);
		c.put("param", "<opType>uploadCalorie</opType><userId>" + userId + "</userId><calorie>" + calorie + "</calorie>");
		new BaseInterfaceImpl().getObjectInfo(c, new Calorie());
	}

	@Test
	public void pollSetsRegionAndLightsBadges() {
		MainActivity home = home();
		poll(home);
		ContentUtil c = ContentUtil.getInstance();
		// rt 0 in the shared message means the first poll's check has answered.
		assertTrue(AppDriver.until(() -> "0".equals(c.message.getRt())));
		assertEquals(31.2305, c.location.getLatitude(), 1e-9);
		// 小明 has achievements to claim, a mission to do, an unread message and Tom's friend request
		assertTrue(AppDriver.until(() -> badged(home, R.id.main_mine) && badged(home, R.id.main_message)
				&& badged(home, R.id.main_mission)));
		Intent wall = started(home, R.id.main_picwall);
		assertEquals(Arrays.asList("1", "人民广场", "289", "上海市"), Arrays.asList(wall.getStringExtra("regionId"),
				wall.getStringExtra("regionName"), wall.getStringExtra("cityCode"), wall.getStringExtra("cityName")));
		// The poll also broadcasts each count; sent reads the msg extra of the last broadcast,
		// which CopyingBroadcasts keeps as it was when sent.
		assertEquals("1", sent("refreshNewFriend"));
		assertEquals("1", sent("refreshNewTalk"));
		assertEquals("1", sent("hasDayAch"));

		// read and seen: the next poll turns the message badge off
		Server.store.all("message").forEach(m -> m.put("isRead", "1"));
		Server.store.all("friend").forEach(f -> f.put("news", "0"));
		// Waits up to 15 seconds for a later poll to see the read messages and the seen friend
		// news.
		assertTrue(AppDriver.until(() -> !badged(home, R.id.main_message), 15000));
		assertEquals("0", sent("refreshNewTalk"));
		assertTrue(badged(home, R.id.main_mine) && badged(home, R.id.main_mission));
	}

	/** The msg extra of the last broadcast of that action. */
	static String sent(String action) {
		// Stays null if no broadcast of that action was sent; a later broadcast overwrites an
		// earlier one.
		String msg = null;
		for (Intent in : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(in.getAction())) {
				msg = in.getStringExtra("msg");
			}
		}
		return msg;
	}

	@Test
	public void loginOnAnotherDeviceForcesLogout() {
		MainActivity home = home();
		// 小明 logs in on another phone
		Server.store.find("user", "userId", "1").put("userDev", "another-phone");
		poll(home);
		Dialog offline = StartTest.dialog("您的账号已在另一地点登录!");
		assertTrue(AppDriver.texts(offline.getWindow().getDecorView()).contains("账号已下线"));
		// The dialog can't be cancelled, so confirming is the only way out, and that finishes home
		// and opens the login chooser.
		assertFalse(shadowOf(offline).isCancelable());
		offline.findViewById(R.id.dialog_ok).performClick();
		assertTrue(home.isFinishing());
		assertEquals(MainLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void notifiesInBackgroundUnlessTurnedOff() {
		MainActivity home = home();
		poll(home);
		ContentUtil c = ContentUtil.getInstance();
		assertTrue(AppDriver.until(() -> c.showMsg));
		Application app = RuntimeEnvironment.getApplication();
		// The app's only process is reported at background importance, so the poll treats the app
		// as not in front.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(process));
		NotificationManager notifications = app.getSystemService(NotificationManager.class);

		// nofi_code 1 turns notifications off, so that poll posts none; 0 turns them on, and the
		// next poll posts exactly one.
		app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("nofi_code", "1").commit();
		nextPoll();
		assertEquals(0, shadowOf(notifications).size());
		app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("nofi_code", "0").commit();
		nextPoll();
		assertEquals(1, shadowOf(notifications).size());
		assertEquals("你有新的动态，快来看看吧!", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
	}

	static void nextPoll() {
		// Each poll stores a new CheckMessage, so a changed reference shows one more poll has
		// finished; waits at most 15 seconds.
		CheckMessage last = ContentUtil.getInstance().message;
		assertTrue(AppDriver.until(() -> ContentUtil.getInstance().message != last, 15000));
	}

	@Test
	public void screensThatOnlyOpenShowTheirHeadAndBackClosesThem() {
		// Each row holds the activity class, the intent it needs and its expected title.
		Object[][] screens = { { RankMainActivity.class, new Intent(), "排行榜" },
				{ PowerActivity.class, new Intent().putExtra("calorie", (CharSequence) "120"), "卡路里" },
				{ UserBindActivity.class, new Intent().putExtra("tokenType", "qqToken").putExtra("userName", "阿强"), "绑定账号" },
				{ UserUpdateActivity.class, new Intent().putExtra("isReg", "reg").putExtra("userId", "3"), "完善资料" } };
		for (Object[] s : screens) {
			@SuppressWarnings("unchecked")
			Activity a = AppDriver.start((Class<? extends Activity>) s[0], (Intent) s[1]);
			assertEquals(s[2], text(a, R.id.title));
			if (a instanceof PowerActivity) {
				assertTrue(AppDriver.texts(a.getWindow().getDecorView()).contains("120"));
			}
			a.findViewById(R.id.back).performClick();
			assertTrue(a.isFinishing());
		}
	}
}
