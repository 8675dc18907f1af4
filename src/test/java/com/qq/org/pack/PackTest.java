/*
 * Drives the backpack screens against the test server, signed in as user 1 before every test.
 * Tests open home, the tabbed host or a single tab, act through the real views, and then check
 * both the toasts and the server's backpack store. Two helpers read the result back: use gives the
 * stored in-use flag of a backpack row, and source tells which resource or file a home picture was
 * built from. Together they prove that a choice reaches the server and that home draws it. A test
 * that swaps a server operation puts the old one back in finally, so later steps get the normal
 * answer.
 */
package com.qq.org.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.qq.org.AppDriver;
import com.qq.org.MainActivity;
import com.qq.org.R;
import com.qq.org.mine.AchiTest;
import com.qq.org.photo.PhotoWallTest;
import com.qq.org.pla_listview.XListView;
import com.qq.org.shop.BackDetailActivity;
import com.qq.org.shop.ShopTest;
import com.qq.org.util.model.BackModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.Server;
import server.Xml;

/** The backpack: its two tabs, putting a role or a background in use, and home showing it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class PackTest {

	/**
	 * Every test starts the server before signing in. The fixture counts asserted below (two
	 * roles, two backgrounds) rely on that starting state.
	 */
	@Before
	public void signIn() throws Exception {
		Server.start();
		ShopTest.signInAs1();
	}

	/**
	 * Reads the use column of the matching backpack row straight from the server store. A test can
	 * then check what the server recorded, not what the screen shows. After a switch it is "1" for
	 * the chosen row and "0" for the one it replaced.
	 */
	static String use(String bpId) {
		return Server.store.find("backpack", "bpId", bpId).get("use");
	}

	/** What home drew the picture from: the resource id or the file. */
	static String source(Drawable d) {
		// Both bitmap origins are joined with a space. A caller can then match a resource by the
		// prefix "id " or a file by its path suffix. A drawable that is not a BitmapDrawable gives
		// the empty string, which fails both the prefix and the suffix checks.
		return d instanceof BitmapDrawable ? shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromResId() + " "
				+ shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromPath() : "";
	}

	@Test
	public void homeRoleOpensTheBackpackWithRolesAndBackgrounds() {
		MainActivity home = AppDriver.start(MainActivity.class);
		home.findViewById(R.id.main_role).performClick();
		Activity pack = AppDriver.next(home);
		assertEquals("背 包", ShopTest.text(pack, R.id.title));
		TabHost tabs = pack.findViewById(R.id.tabhost);
		assertEquals("角 色", ((TextView) tabs.getTabWidget().getChildAt(0).findViewById(R.id.button)).getText());
		assertEquals("背 景", ((TextView) tabs.getTabWidget().getChildAt(1).findViewById(R.id.button)).getText());
		Gallery gallery = tabs.getCurrentView().findViewById(R.id.gallery);
		// The role tab is shown first. Its gallery fills asynchronously, so the count of two owned
		// roles is awaited rather than read once.
		assertTrue(AppDriver.until(() -> gallery.getCount() == 2));
		// Switching tabs makes tab 1's content the current view. The lookup on the next line then
		// finds the background list, not a view of the role tab.
		tabs.setCurrentTab(1);
		XListView list = tabs.getCurrentView().findViewById(R.id.listView);
		// The adapter is only set once the load has answered. It is checked for null first,
		// because rows casts it to a header adapter.
		assertTrue(AppDriver.until(() -> list.getAdapter() != null && PhotoWallTest.rows(list).getCount() == 2));
	}

	@Test
	public void anOwnedRoleIsPutInUseAndHomeShowsIt() {
		PackRoleActivity pack = AppDriver.start(PackRoleActivity.class);
		Gallery gallery = pack.findViewById(R.id.gallery);
		Button use = pack.findViewById(R.id.drawBtn);
		// boy1 in use, selected
		assertTrue(AppDriver.until(() -> gallery.getCount() == 2 && "当前可使用等级 1 级".equals(ShopTest.text(pack, R.id.role_desc1))));
		// Position 0 is the role already in use. That is why the use button has no click listener
		// yet.
		assertEquals(0, gallery.getSelectedItemPosition());
		assertFalse(use.hasOnClickListeners());
		// girl1
		gallery.setSelection(1);
		// Selecting the second role turns the button into an active use button, which the label
		// marks.
		assertTrue(AppDriver.until(() -> "使 用".equals(use.getText().toString())));
		// the server refuses: the app says so
		Server.Op old = Server.OPS.put("useBackpack", req -> Xml.rt("1"));
		try {
			use.performClick();
			ShopTest.confirm();
			assertTrue(AppDriver.until(() -> "更换失败!".equals(ShadowToast.getTextOfLatestToast())));
			// a reply that is no XML (an error page) fails too
			Server.OPS.put("useBackpack", req -> "<html><body>error<br></body></html>");
			use.performClick();
			ShopTest.confirm();
			// The second failure toast has the same text as the first. Only the toast count
			// reaching 2 proves a new one was shown.
			assertTrue(AppDriver.until(() -> ShadowToast.shownToastCount() == 2));
			assertEquals("更换失败!", ShadowToast.getTextOfLatestToast());
		} finally {
			Server.OPS.put("useBackpack", old);
		}
		// With the normal operation back, the switch succeeds. The listener is removed again
		// because the chosen role is now the one in use.
		use.performClick();
		ShopTest.confirm();
		assertTrue(AppDriver.until(() -> "更换成功!".equals(ShadowToast.getTextOfLatestToast()) && !use.hasOnClickListeners()));
		assertEquals("1", use("2"));
		assertEquals("0", use("1"));
		// home draws girl1
		MainActivity home = AppDriver.start(MainActivity.class);
		ImageView role = home.findViewById(R.id.main_role);
		// A prefix of the girl1 resource id plus a space proves home drew the role from that
		// drawable resource, not from a file.
		assertTrue(AppDriver.until(() -> source(role.getDrawable()).startsWith(R.drawable.girl1 + " ")));
	}

	@Test
	public void theTabsAreResumedAndDestroyedWithTheBackpack() {
		// setup takes the host through create, start and resume. Selecting tab 1 next makes the
		// second tab's activity exist, so both can be fetched on the following line.
		ActivityController<PackMainActivity> host = Robolectric.buildActivity(PackMainActivity.class).setup();
		((TabHost) host.get().findViewById(R.id.tabhost)).setCurrentTab(1);
		Activity role = AchiTest.tab(PackRoleActivity.class), back = AchiTest.tab(PackBackActivity.class);
		assertTrue(role.isResumed() && back.isResumed());
		// Pausing, stopping and destroying the host must carry through to both embedded tab
		// activities.
		host.pause().stop().destroy();
		assertTrue(role.isDestroyed() && back.isDestroyed());
	}

	@Test
	public void anOwnedBackgroundIsPutInUseFromItsDetailAndHomeShowsIt() {
		PackBackActivity pack = AppDriver.start(PackBackActivity.class);
		XListView list = pack.findViewById(R.id.listView);
		PackBackAdapter adapter = (PackBackAdapter) PhotoWallTest.rows(list);
		assertTrue(AppDriver.until(() -> adapter.getCount() == 2));
		assertEquals("1", ((BackModel) adapter.getItem(0)).getUse()); // main_background
		// bg_2: its detail puts it in use, and the list reloads on "refreshBack2"
		adapter.getView(1, null, list).performClick();
		Activity detail = AppDriver.next(pack);
		assertTrue(detail instanceof BackDetailActivity);
		detail.findViewById(R.id.bt_buy).performClick();
		ShopTest.confirm();
		// After a successful use the detail screen finishes itself.
		assertTrue(AppDriver.until(() -> "使用成功!".equals(ShadowToast.getTextOfLatestToast()) && detail.isFinishing()));
		// Both flags are awaited together: the new row set to "1" and the old one cleared to "0".
		// That holds only after the list has reloaded from the server.
		assertTrue(AppDriver.until(() -> "1".equals(((BackModel) adapter.getItem(1)).getUse())
				&& "0".equals(((BackModel) adapter.getItem(0)).getUse())));
		// home downloads bg_2 and draws it
		MainActivity home = AppDriver.start(MainActivity.class);
		// A path ending in the background's file name proves home drew it from a downloaded file,
		// not from a bundled resource.
		assertTrue(AppDriver.until(() -> source(home.findViewById(R.id.main_back).getBackground()).endsWith("/bg_2.png")));
	}
}
