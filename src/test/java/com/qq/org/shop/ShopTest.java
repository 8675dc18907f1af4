/*
 * Checks the shop screens against the in-process Server, which holds the user's gold and backpack.
 * Each test starts the server and writes the signed-in user's level and gold into the "userInfo"
 * preferences, as the login screen would. The UI steps are clicks followed by AppDriver.until
 * waits. The results are read from both the views and Server.store, so a purchase is only counted
 * when the server's gold has dropped too. The static helpers are public so that other tests can
 * reuse this sign-in, dialog confirmation and gold lookup.
 */
package com.qq.org.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.TabHost;
import android.widget.TextView;

import com.qq.org.AppDriver;
import com.qq.org.BaseInterfaceImpl;
import com.qq.org.MainActivity;
import com.qq.org.R;
import com.qq.org.photo.PhotoWallTest;
import com.qq.org.pla_listview.XListView;
import com.qq.org.util.ContentUtil;
import com.qq.org.util.model.BackModel;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Server;

/** The shop: its two tabs, buying a role, buying a background, and the server's refusals. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ShopTest {

	@Before
	public void signIn() throws Exception {
		// The server must be running before the sign-in, because signing in and every screen below
		// talk to it.
		Server.start();
		signInAs1();
	}

	/** 小明 (level 3, 500 gold) as after the login. */
	public static void signInAs1() {
		AppDriver.signIn("1", "小明");
		// commit() writes synchronously, so the screens started next already see level 3 and 500
		// gold.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("userLevel", "3").putString("userGold", "500").commit();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Presses OK in the confirm dialog. */
	public static void confirm() {
		// Uses whichever dialog was shown most recently, so it must run right after the click that
		// opens the confirm dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
	}

	public static String gold() {
		// Reads the balance from the server's store rather than from the preferences, so it only
		// changes when the server really charged the user.
		return Server.store.find("user", "userId", "1").get("userGold");
	}

	@Test
	public void homeOpensTheShopWithRolesAndBackgrounds() {
		MainActivity home = AppDriver.start(MainActivity.class);
		home.findViewById(R.id.main_shop).performClick();
		Activity shop = AppDriver.next(home);
		assertEquals("商 店", text(shop, R.id.title));
		TabHost tabs = shop.findViewById(R.id.tabhost);
		// Tab 0 holds the roles gallery and tab 1 the backgrounds list; the assertions below rely
		// on that order.
		assertEquals("角 色", ((TextView) tabs.getTabWidget().getChildAt(0).findViewById(R.id.button)).getText());
		assertEquals("背 景", ((TextView) tabs.getTabWidget().getChildAt(1).findViewById(R.id.button)).getText());
		Gallery gallery = tabs.getCurrentView().findViewById(R.id.gallery);
		assertTrue(AppDriver.until(() -> gallery.getCount() == 6));
		tabs.setCurrentTab(1);
		XListView list = tabs.getCurrentView().findViewById(R.id.listView);
		// The list fills asynchronously and has no adapter at first, so the null check keeps the
		// wait from throwing; 13 is the first page of backgrounds.
		assertTrue(AppDriver.until(() -> list.getAdapter() != null && PhotoWallTest.rows(list).getCount() == 13));
	}

	@Test
	public void anUnlockedRoleNotOwnedIsBoughtAfterAConfirm() {
		ShopRoleActivity shop = AppDriver.start(ShopRoleActivity.class);
		Gallery gallery = shop.findViewById(R.id.gallery);
		Button buy = shop.findViewById(R.id.drawBtn);
		assertTrue(AppDriver.until(() -> gallery.getCount() == 6));
		assertEquals("500", text(shop, R.id.coin));
		// boy1, owned: no buying
		assertFalse(buy.hasOnClickListeners());
		// boy3 needs level 5: locked
		gallery.setSelection(4);
		assertTrue(AppDriver.until(() -> "未解锁".equals(text(shop, R.id.role_desc1))));
		assertEquals(View.VISIBLE, shop.findViewById(R.id.locks).getVisibility());
		assertEquals("5", text(shop, R.id.role_desc2));
		assertEquals("800", text(shop, R.id.coin2));
		assertFalse(buy.hasOnClickListeners());
		// boy2 (level 2, 200 gold): bought, and the reloaded list shows it owned
		gallery.setSelection(2);
		assertTrue(AppDriver.until(() -> "购 买".equals(buy.getText().toString())));
		assertEquals("已解锁", text(shop, R.id.role_desc1));
		assertEquals(View.GONE, shop.findViewById(R.id.locks).getVisibility());
		buy.performClick();
		confirm();
		assertTrue(AppDriver.until(() -> "购买成功!".equals(ShadowToast.getTextOfLatestToast()) && !buy.hasOnClickListeners()));
		// An empty label with no listener shows that the reloaded gallery now marks this role as
		// owned.
		assertEquals("", buy.getText().toString());
		assertEquals("300", gold());
	}

	@Test
	public void backgroundsPageAndOneIsBoughtFromItsDetail() {
		ShopBackActivity shop = AppDriver.start(ShopBackActivity.class);
		XListView list = shop.findViewById(R.id.listView);
		ShopBackAdapter adapter = (ShopBackAdapter) PhotoWallTest.rows(list);
		assertTrue(AppDriver.until(() -> adapter.getCount() == 13));
		assertEquals("1", ((BackModel) adapter.getItem(0)).getHas()); // main_background, owned
		assertEquals("0", ((BackModel) adapter.getItem(2)).getHas());
		// the end loads the next page
		list.getmFooterView().performClick();
		assertTrue(AppDriver.until(() -> adapter.getCount() == 14));
		assertTrue(((BackModel) adapter.getItem(13)).getUrl().endsWith("/bg_14.png"));
		// bg_3 (120 gold): its detail buys it, and the list reloads on "refreshBack"
		adapter.getView(2, null, list).performClick();
		Activity detail = AppDriver.next(shop);
		assertTrue(detail instanceof BackDetailActivity);
		detail.findViewById(R.id.bt_buy).performClick();
		confirm();
		assertTrue(AppDriver.until(() -> "购买成功!".equals(ShadowToast.getTextOfLatestToast()) && detail.isFinishing()));
		// The reload returns to the first page of 13 rows, dropping the 14th, and row 2 is now
		// owned; the gold is 500 − 120 = 380.
		assertTrue(AppDriver.until(() -> adapter.getCount() == 13 && "1".equals(((BackModel) adapter.getItem(2)).getHas())));
		assertEquals("380", gold());
	}

	@Test
	public void buyGoodRefusesWithoutGoldLockedOrOwned() {
		// The server answers with a code string rather than a toast: "3" means not enough gold,
		// "5" a level too low, "2" already owned.
		assertEquals("3", buy("4")); // girl2: 600 gold, 小明 has 500
		assertEquals("5", buy("5")); // boy3: level 5, 小明 is 3
		assertEquals("2", buy("1")); // boy1: owned
		assertEquals("500", gold());
		// Four backpack rows is the user's starting set; since none of the refusals added a row
		// and the gold is still 500, nothing was charged.
		assertEquals(4, Server.store.where("backpack", b -> "1".equals(b.get("userId"))).size());
	}

	static String buy(String goodId) {
		Map<String, String> condition = new HashMap<String, String>();
		condition.put("url", ContentUtil.REQUEST_URL);
		// The request body is a tagged string that the server parses for the operation, the user
		// and the good.
		condition.put("param", "<opType>buyGood</opType><userId>1</userId><goodId>" + goodId + "</goodId>");
		return new BaseInterfaceImpl().getStringResult(condition);
	}
}
