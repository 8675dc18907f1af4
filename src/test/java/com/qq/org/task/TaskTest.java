/*
 * Follows the daily missions from the home button through the list and detail screens to claiming
 * a reward against the in-process Server. Rewards are checked on the server's user row via user1,
 * and the home flag via the uploadGPS poll, so a claim is judged by what the server stored and not
 * by what the screen shows. sleeping() finds the background threads of a given screen by their
 * stack traces, and the tests use it, here and in StepTest, to prove that polling stops when a
 * screen is destroyed.
 */
package com.qq.org.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.org.AppDriver;
import com.qq.org.BaseInterfaceImpl;
import com.qq.org.MainActivity;
import com.qq.org.R;
import com.qq.org.util.ContentUtil;
import com.qq.org.util.model.CheckMessage;

import java.time.LocalTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.Server;

/** The daily missions: the list from home, the details, and claiming a reward. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

	@Before
	public void signIn() throws Exception {
		Server.start();
		AppDriver.signIn("1", "小明");
	}

	static int res(Drawable d) {
		// Maps a drawable back to the resource id Robolectric recorded when it was created, so
		// icons can be compared with R.drawable ids; a null drawable gives 0, which matches no
		// resource.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	static int icon(ListView list, int row) {
		// Reads a row's status image from the list's current child views, so it only works for
		// rows that are laid out.
		return res(((ImageView) list.getChildAt(row).findViewById(R.id.taskStatuImg)).getDrawable());
	}

	static String user1(String column) {
		return Server.store.find("user", "userId", "1").get(column);
	}

	static String post(String param) {
		Map<String, String> condition = new HashMap<String, String>();
		condition.put("url", ContentUtil.REQUEST_URL);
		condition.put("param", param);
		return new BaseInterfaceImpl().getStringResult(condition);
	}

	/** The flag of home's mission button, as the background poll (uploadGPS) reads it. */
	static String hasDailyMission() throws Exception {
		Map<String, String> condition = new HashMap<String, String>();
		condition.put("url", ContentUtil.REQUEST_URL);
		// The user's stored device value is sent along, and the response carries the mission flag
		// among its other fields.
		condition.put("param", "<opType>uploadGPS</opType><userId>1</userId><dev>" + user1("userDev")
				+ "</dev><lat>31.2304</lat><lon>121.4737</lon>");
		return ((CheckMessage) new BaseInterfaceImpl().getObjectInfo(condition, new CheckMessage())).getHasDailyMission();
	}

	@Test
	public void homeListsTheMissionsAndADoneOneIsClaimed() throws Exception {
		MainActivity home = AppDriver.start(MainActivity.class);
		// the sign-in mission is done, not claimed
		assertEquals("1", hasDailyMission());
		home.findViewById(R.id.main_mission).performClick();
		TaskListView tasks = (TaskListView) AppDriver.next(home);
		ListView list = tasks.findViewById(R.id.taskListView);
		assertTrue(AppDriver.until(() -> list.getChildCount() == 4));
		assertEquals(Arrays.asList("任 务", "每日签到", "全天", "步行热身", "消耗100卡路里", "日行千卡", "消耗1000卡路里", "早起锻炼",
				"06:00前消耗50卡路里"), AppDriver.texts(tasks.getWindow().getDecorView()));
		assertEquals(R.drawable.task_done, icon(list, 0));
		assertEquals(R.drawable.task_time, icon(list, 1));
		// The early-morning mission is due before 06:00, so its icon depends on the current time
		// of day.
		assertEquals(LocalTime.now().isAfter(LocalTime.of(6, 0)) ? R.drawable.task_over : R.drawable.task_time, icon(list, 3));
		assertEquals(View.GONE, tasks.findViewById(R.id.nopannel_img).getVisibility());

		list.performItemClick(list.getChildAt(0), 0, 0);
		TaskDetailActivity detail = (TaskDetailActivity) AppDriver.next(tasks);
		Button btn = detail.findViewById(R.id.btn);
		assertTrue(AppDriver.until(() -> btn.getVisibility() == View.VISIBLE));
		assertEquals(Arrays.asList("详 情", "打开圈圈即完成今天的签到", "奖励10金币,5经验", "10", "5", "领取奖励"),
				AppDriver.texts(detail.getWindow().getDecorView()));
		assertEquals(R.drawable.task_click, res(btn.getBackground()));
		btn.performClick();
		assertTrue(AppDriver.until(() -> "领取成功！".equals(ShadowToast.getTextOfLatestToast()) && detail.isFinishing()));
		// The sign-in reward of 10 gold and 5 experience takes 500 to 510 gold and the experience
		// to 45.
		assertEquals("510", user1("userGold"));
		assertEquals("45", user1("userExperience"));

		// the list and the flag follow
		assertTrue(AppDriver.until(() -> icon(list, 0) == R.drawable.task_finish));
		assertEquals("0", hasDailyMission());
		tasks.finish();

		// no mission: the empty picture
		Server.store.all("mission").clear();
		TaskListView empty = AppDriver.start(TaskListView.class);
		assertTrue(AppDriver.until(() -> empty.findViewById(R.id.nopannel_img).getVisibility() == View.VISIBLE));
		empty.finish();
	}

	/** The threads now sleeping in code of the classes whose names start so. */
	public static Set<Thread> sleeping(String prefix) {
		Set<Thread> out = new HashSet<>();
		// A thread counts when its top frame is a sleep and any frame belongs to a class with the
		// prefix, that is, a poller paused between polls.
		Thread.getAllStackTraces().forEach((t, stack) -> {
			if (stack.length > 0 && "sleep".equals(stack[0].getMethodName())
					&& Arrays.stream(stack).anyMatch(e -> e.getClassName().startsWith(prefix))) {
				out.add(t);
			}
		});
		return out;
	}

	/** As on a rotation: destroyed without finish(), the screens stop polling. */
	@Test
	public void screensDestroyedWithoutFinishStopPolling() {
		// Each screen is only destroyed, never finished, which is the path taken on a rotation.
		for (ActivityController<?> c : Arrays.asList(Robolectric.buildActivity(TaskListView.class).setup(),
				Robolectric.buildActivity(TaskDetailActivity.class, new Intent().putExtra("mId", "1")).setup())) {
			Set<Thread> pollers = new HashSet<>();
			String prefix = c.get().getClass().getName() + "$";
			// addAll returns true only once a matching thread has been added, so this waits until
			// the screen's poller has started and been recorded.
			assertTrue(AppDriver.until(() -> pollers.addAll(sleeping(prefix))));
			c.destroy();
			// The longer limit leaves room for a poller to wake from its sleep and see that the
			// screen is gone.
			assertTrue(AppDriver.until(() -> pollers.stream().noneMatch(Thread::isAlive), 8000));
		}
	}

	@Test
	public void onlyADoneMissionPaysAndOnlyOnce() {
		TaskDetailActivity detail = AppDriver.start(TaskDetailActivity.class,
				new Intent().putExtra("mId", "2"));
		Button btn = detail.findViewById(R.id.btn);
		assertTrue(AppDriver.until(() -> "未完成".equals(btn.getText().toString())));
		// The button has no listener while the mission is not done, so the claim is forced below
		// by calling getDataThread directly.
		assertFalse(btn.hasOnClickListeners());
		assertEquals(R.drawable.task_click_none, res(btn.getBackground()));
		// 0/100 calorie: not done
		detail.getDataThread(1);
		assertTrue(AppDriver.until(() -> "任务未完成！".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(detail.isFinishing());
		assertEquals("500", user1("userGold"));

		// 100 calorie walked today: the reward is offered
		assertEquals("0", post("<opType>uploadCalorie</opType><userId>1</userId><calorie>100</calorie>"));
		// Reloads the detail so the button changes to the claim offer.
		detail.getDataThread(0);
		assertTrue(AppDriver.until(() -> "领取奖励".equals(btn.getText().toString())));
		btn.performClick();
		assertTrue(AppDriver.until(() -> "领取成功！".equals(ShadowToast.getTextOfLatestToast()) && detail.isFinishing()));
		// This reward takes 500 to 520 gold and the experience to 50.
		assertEquals("520", user1("userGold"));
		assertEquals("50", user1("userExperience"));

		// claimed: shown so, and a second claim fails without paying
		Activity again = AppDriver.start(TaskDetailActivity.class, new Intent().putExtra("mId", "2"));
		Button againBtn = again.findViewById(R.id.btn);
		assertTrue(AppDriver.until(() -> "已领取".equals(againBtn.getText().toString())));
		assertFalse(againBtn.hasOnClickListeners());
		((TaskDetailActivity) again).getDataThread(1);
		assertTrue(AppDriver.until(() -> "领取失败！".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("520", user1("userGold"));
		again.finish();
	}
}
