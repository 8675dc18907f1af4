/*
 * Drives the achievements screen, with its daily and region tabs, against the in-process Server,
 * signed in as user 1, whose gold starts at 500. Claims are checked on screen through the visible
 * claim buttons, and directly through award, which sends the getAchAward request as the app does.
 * The tab dots follow UtilService polls started by MineTest.pollServer; @After clears its location
 * properties so no later test starts with a fix. Tests that swap a handler restore it in finally.
 */
package com.qq.org.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.qq.org.ActivityCollector;
import com.qq.org.AppDriver;
import com.qq.org.BaseInterfaceImpl;
import com.qq.org.R;
import com.qq.org.util.ContentUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Server;
import server.Xml;

/** The achievements: the daily and region tabs, claiming a reward, and the tab dots. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class AchiTest {

	@Before
	public void signIn() throws Exception {
		Server.start();
		AppDriver.signIn("1", "小明");
	}

	@After
	public void noLocation() {
		System.clearProperty("location.lat");
		System.clearProperty("location.lon");
	}

	static String gold() {
		// Gold is read from the server's store, not from the app, so it shows what a claim really
		// paid.
		return MineTest.user1().get("userGold");
	}

	/** The claim buttons shown in the list. */
	static int claimButtons(ViewGroup list) {
		// Only laid-out children are counted. Rows without an achi_draw, such as group headers,
		// count as zero.
		int n = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			View draw = list.getChildAt(i).findViewById(R.id.achi_draw);
			n += draw != null && draw.getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return n;
	}

	/**
	 * Returns the first visible claim button, or null when none is shown.
	 */
	static View claimButton(ViewGroup list) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View draw = list.getChildAt(i).findViewById(R.id.achi_draw);
			if (draw != null && draw.getVisibility() == View.VISIBLE) {
				return draw;
			}
		}
		return null;
	}

	@Test
	public void bothTabsListAndClaimAndTheDotsFollowTheServer() {
		Mine_achiActivity achi = AppDriver.start(Mine_achiActivity.class);
		TabHost tabs = achi.findViewById(R.id.tabhost);
		View dayHint = tabs.getTabWidget().getChildAt(0).findViewById(R.id.hint);
		View regionHint = tabs.getTabWidget().getChildAt(1).findViewById(R.id.hint);
		// The dots stay off until a service poll reports claimable achievements.
		MineTest.pollServer();
		assertTrue(AppDriver.until(() -> dayHint.getVisibility() == View.VISIBLE && regionHint.getVisibility() == View.VISIBLE));

		// daily: 2 achievements, one claimable; claimed, it leaves the list and pays 50
		ListView day = tabs.getCurrentView().findViewById(R.id.listView);
		assertTrue(AppDriver.until(() -> day.getChildCount() == 2 && claimButtons(day) == 1));
		claimButton(day).performClick();
		assertTrue(AppDriver.until(() -> "获取奖励成功！".equals(ShadowToast.getTextOfLatestToast()) && day.getChildCount() == 1));
		assertEquals(0, claimButtons(day));
		// The daily claim paid 50: 500 + 50 = 550.
		assertEquals("550", gold());

		// region: 人民广场 (2) and 外滩 (1), one claimable
		tabs.setCurrentTab(1);
		ExpandableListView region = tabs.getCurrentView().findViewById(R.id.expandableListView);
		// Five children: the two region headers plus three achievement rows.
		assertTrue(AppDriver.until(() -> region.getChildCount() == 5 && claimButtons(region) == 1));
		assertEquals("人民广场", ((TextView) region.getChildAt(0)).getText().toString());
		claimButton(region).performClick();
		// The region claim paid 20 (550 → 570), and its row left the list (5 → 4).
		assertTrue(AppDriver.until(() -> gold().equals("570") && region.getChildCount() == 4 && claimButtons(region) == 0));

		// nothing left to claim: the next poll turns the dots off
		assertTrue(AppDriver.until(() -> dayHint.getVisibility() == View.GONE && regionHint.getVisibility() == View.GONE));
	}

	@Test
	public void aClaimAnsweredWithNoNumberFailsInBothTabs() {
		// A "busy" reply is no number. Both tabs must show the failure toast, close their dialog
		// and pay nothing, so gold stays 500.
		Server.Op old = Server.OPS.put("getAchAward", req -> Xml.rt("busy"));
		try {
			Mine_achiActivity achi = AppDriver.start(Mine_achiActivity.class);
			TabHost tabs = achi.findViewById(R.id.tabhost);
			ListView day = tabs.getCurrentView().findViewById(R.id.listView);
			assertTrue(AppDriver.until(() -> claimButtons(day) == 1));
			claimButton(day).performClick();
			assertTrue(AppDriver.until(() -> "获取奖励成就失败".equals(ShadowToast.getTextOfLatestToast())));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			tabs.setCurrentTab(1);
			ExpandableListView region = tabs.getCurrentView().findViewById(R.id.expandableListView);
			assertTrue(AppDriver.until(() -> claimButtons(region) == 1));
			// The toast is reset so the wait sees the region tab's own toast, not the daily tab's.
			ShadowToast.reset();
			claimButton(region).performClick();
			assertTrue(AppDriver.until(() -> "获取奖励成就失败".equals(ShadowToast.getTextOfLatestToast())));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals("500", gold());
		} finally {
			Server.OPS.put("getAchAward", old);
		}
	}

	/** The latest screen of that class. */
	public static Activity tab(Class<?> cls) {
		// reduce keeps the last match in ActivityCollector.activities. get() throws
		// NoSuchElementException when no screen of that class is open.
		return ActivityCollector.activities.stream().filter(cls::isInstance).reduce((a, b) -> b).get();
	}

	@Test
	public void theTabsAreResumedAndPausedWithTheirHost() {
		// setup() resumes the host, which also resumes its shown tab, the daily screen.
		ActivityController<Mine_achiActivity> host = Robolectric.buildActivity(Mine_achiActivity.class).setup();
		Activity day = tab(Mine_achi_dayActivity.class);
		assertTrue(day.isResumed());
		host.pause();
		assertFalse(day.isResumed());
		host.resume();
		assertTrue(day.isResumed());
	}

	@Test
	public void onlyAClaimableAchievementPaysAndOnlyOnce() {
		// award returns the server's raw reply: "0" for a paid claim, "1" for a refusal. Refusals
		// leave gold unchanged.
		assertEquals("1", award("2")); // 3/7: not reached
		assertEquals("1", award("3")); // already claimed
		assertEquals("500", gold());
		assertEquals("0", award("1")); // 10000/10000
		// Only achievement 1 pays, 50: 500 → 550. Claiming it again is refused, and gold stays
		// 550.
		assertEquals("550", gold());
		assertEquals("1", award("1"));
		assertEquals("550", gold());
	}

	static String award(String achId) {
		Map<String, String> condition = new HashMap<String, String>();
		condition.put("url", ContentUtil.REQUEST_URL);
		condition.put("param", "<opType>getAchAward</opType><userId>1</userId><achId>" + achId + "</achId>");
		return new BaseInterfaceImpl().getStringResult(condition);
	}
}
