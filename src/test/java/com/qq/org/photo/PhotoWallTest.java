/*
 * Drives the photo wall and the screens reached from it against the test server, signed in as user
 * 1 with a fixed Shanghai position stored by locate. Tests open the wall from home, or with open's
 * region and city extras. They check which posts load by reading post ids out of the unwrapped
 * list adapter. They change what is shown through tabs, the filter dialog, the hot-spot popup, the
 * city picker, publishing, the pick screen and the user's own wall. The position and the region
 * result live in system properties and the shared ContentUtil singleton, so tearDown resets both.
 * Otherwise the next test in the same JVM would inherit them. The tab and choose helpers click and
 * then wait for the expected leading ids, since every load is asynchronous.
 */
package com.qq.org.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.qq.org.AppDriver;
import com.qq.org.MainActivity;
import com.qq.org.R;
import com.qq.org.WebActivity;
import com.qq.org.mine.MineActivity;
import com.qq.org.photo.mine.MyPhotoWallActivity;
import com.qq.org.photo.pk.PhotoSelectPkActivity;
import com.qq.org.pla_listview.XListView;
import com.qq.org.util.ContentUtil;
import com.qq.org.util.model.CheckMessage;
import com.qq.org.util.view.MyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Server;
import server.Xml;

/** The photo wall: pages, ads, tabs, the filter, hot spots, the city, the buttons, and my own wall. */
@RunWith(RobolectricTestRunner.class)
public class PhotoWallTest {

	@Before
	public void setUp() throws Exception {
		Server.start();
		AppDriver.signIn("1", "小明");
		// Every test begins from the same position, with city code 289. nearbyHotSpots later moves
		// it elsewhere.
		locate("31.2304", "121.4737", "上海市", "289");
	}

	@After
	public void tearDown() {
		// Clears exactly the four properties locate sets. The singleton's location and message are
		// then replaced with new empty objects, so no position or region result carries into the
		// next test.
		for (String p : new String[] { "location.lat", "location.lon", "location.city", "location.cityCode" }) {
			System.clearProperty(p);
		}
		ContentUtil.getInstance().location = new BDLocation();
		ContentUtil.getInstance().message = new CheckMessage();
	}

	@Test
	public void browsePagesAdsAndTabs() {
		MainActivity home = AppDriver.start(MainActivity.class);
		home.findViewById(R.id.main_picwall).performClick();
		PhotoWallActivity wall = (PhotoWallActivity) AppDriver.next(home);
		assertEquals("全国", title(wall)); // no hot spot found yet: the whole country
		XListView list = (XListView) wall.findViewById(R.id.listView);
		// The first page holds 24 posts, newest first, with post 30 on top.
		assertTrue(AppDriver.until(() -> ids(list).size() == 24 && ids(list).get(0).equals("30")));
		MyViewPager ads = (MyViewPager) wall.findViewById(R.id.vp);
		assertTrue(AppDriver.until(() -> ads.getAdapter() != null && ads.getAdapter().getCount() == 2));
		// A pager that moves every 5 s reaches item 1 within the 8000 ms allowed here.
		assertTrue(AppDriver.until(() -> ads.getCurrentItem() == 1, 8000)); // moves every 5 s
		list.getmFooterView().performClick(); // the end loads the next page
		// 30 is the 24 already shown plus 6 from the next page.
		assertTrue(AppDriver.until(() -> ids(list).size() == 30));
		pullDown(list);
		// A pull reloads from the first page only, so the count drops back to 24.
		assertTrue(AppDriver.until(() -> ids(list).size() == 24));

		tab(wall, R.id.t2, "上海市", 24, "27"); // the 27 of the city
		tab(wall, R.id.t4, "关注", 15, "30"); // the friend 小红's
		assertEquals("小红", ((ImageModel) rows(list).getItem(14)).getUserName());
		tab(wall, R.id.t5, "我的", 15, "29");
		ContentUtil.getInstance().message.setRt("0"); // the home's last GPS upload found the region
		ContentUtil.getInstance().message.setRegionId("1");
		ContentUtil.getInstance().message.setRegionName("人民广场");
		// With rt "0" and region 1 set on the singleton's message, the nearby tab takes that
		// region's name as its title and shows its 18 posts.
		tab(wall, R.id.t1, "人民广场", 18, "18");
	}

	@Test
	public void twoPostsARowAndATapOpensThatPost() {
		MainActivity home = AppDriver.start(MainActivity.class);
		home.findViewById(R.id.main_picwall).performClick();
		PhotoWallActivity wall = (PhotoWallActivity) AppDriver.next(home);
		XListView list = (XListView) wall.findViewById(R.id.listView);
		assertTrue(AppDriver.until(() -> ids(list).size() == 24));
		// getChildAt counts only views on screen. Subtracting the first visible position from the
		// header count gives the child index of the first post row.
		ViewGroup row = (ViewGroup) list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		View first = ((ViewGroup) row.getChildAt(0)).getChildAt(0);
		View second = ((ViewGroup) row.getChildAt(1)).getChildAt(0);
		int[] a = new int[2], b = new int[2];
		first.getLocationInWindow(a);
		second.getLocationInWindow(b);
		assertEquals(a[1], b[1]); // side by side, half the width each
		// The second tile starts half the list's width after the first, and is itself half as
		// wide.
		assertEquals(list.getWidth() / 2, b[0] - a[0]);
		assertEquals(list.getWidth() / 2, second.getWidth());

		// The tap point is the middle of the second tile, 10 pixels below the row's top, in the
		// list's coordinates.
		float x = row.getChildAt(1).getLeft() + second.getWidth() / 2, y = row.getTop() + 10;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, go through the list's own touch
		// handling like a real tap. A performClick on the tile would bypass that handling.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		Activity detail = AppDriver.next(wall);
		assertTrue(detail instanceof DetailActivity);
		// The detail opened must be for the row's second post, which is the adapter's index 1.
		assertEquals(ids(list).get(1), detail.getIntent().getStringExtra("photoWallId"));
	}

	@Test
	public void filterSetsOrderAndType() {
		PhotoWallActivity wall = open("0", "全国", "0", "全国");
		XListView list = (XListView) wall.findViewById(R.id.listView);
		assertTrue(AppDriver.until(() -> first3(list).equals("[30, 29, 28]"))); // newest first, all types
		choose(wall, list, "[29, 28, 23]", R.id.type2, R.id.place1); // most liked first
		choose(wall, list, "[28, 25, 22]", R.id.type1, R.id.place2); // 选景 (type 1)
		// Picks persist between openings of the dialog. Passing only place3 therefore keeps
		// type1's newest-first order chosen in the previous call.
		choose(wall, list, "[29, 26, 23]", R.id.place3); // 采风 (type 2)
		choose(wall, list, "[30, 27, 24]", R.id.place4); // 约拍 (type 0)
		wall.findViewById(R.id.chooseBtn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.place2).performClick();
		// Cancel drops the place2 pick. Reopening and confirming with no buttons keeps the last
		// filter and the same three ids.
		d.findViewById(R.id.dialog_cancle).performClick(); // drops the pick
		choose(wall, list, "[30, 27, 24]");
	}

	@Test
	public void nearbyHotSpots() {
		// This region lies close to the test position and is one of the three spots the popup must
		// list.
		Server.store.insert("region", "regionId", Map.of("regionName", "陆家嘴", "lat", "31.2397", "lon", "121.4998"));
		PhotoWallActivity wall = open("0", "全国", "0", "全国");
		wall.findViewById(R.id.t3).performClick();
		assertTrue(AppDriver.until(() -> popup() != null && popup().isShowing()));
		ListView spots = (ListView) popup().getContentView().findViewById(R.id.listView);
		assertEquals(3, spots.getAdapter().getCount());
		assertEquals("外滩", ((TextView) spots.getAdapter().getView(1, null, spots)).getText().toString());
		// A null view with position 1 picks the second spot, the one whose label was just read.
		spots.performItemClick(null, 1, 1);
		XListView list = (XListView) wall.findViewById(R.id.listView);
		// The wall is retitled to that spot and lists its 9 posts, newest 27 first.
		assertTrue(AppDriver.until(() -> title(wall).equals("外滩") && first3(list).equals("[27, 26, 25]")));
		assertEquals(9, ids(list).size());

		// After moving far from every region, the same button finds nothing and answers with an
		// alert. The alert's title view may not exist yet, hence the null checks inside the wait.
		locate("39.9", "116.4", "北京市", "131");
		wall.findViewById(R.id.t3).performClick();
		assertTrue(AppDriver.until(() -> {
			Dialog alert = ShadowDialog.getLatestDialog();
			View msg = alert == null ? null : alert.findViewById(R.id.dialog_msg_title);
			return msg != null && "未查找到附近的热点!".equals(((TextView) msg).getText().toString());
		}));
	}

	@Test
	public void chooseCity() {
		PhotoWallActivity wall = open("1", "人民广场", "289", "上海市");
		XListView list = (XListView) wall.findViewById(R.id.listView);
		assertTrue(AppDriver.until(() -> ids(list).size() == 18));
		MyViewPager ads = (MyViewPager) wall.findViewById(R.id.vp);
		assertTrue(AppDriver.until(() -> ads.getAdapter() != null && ads.getAdapter().getCount() == 5)); // of 6, at most 5
		wall.findViewById(R.id.title).performClick();
		Activity city = AppDriver.next(wall);
		// The city picker is opened with a refreshName extra naming the wall's refresh.
		assertEquals("refreshPhotoWallByCity", city.getIntent().getStringExtra("refreshName"));
		LinearLayout cities = (LinearLayout) city.findViewById(R.id.city_choose_city);
		assertEquals("北京市", ((TextView) cities.getChildAt(1)).getText().toString());
		cities.getChildAt(1).performClick();
		// Picking the second city retitles the wall and loads that city's three posts.
		assertTrue(AppDriver.until(() -> title(wall).equals("北京市") && ids(list).toString().equals("[30, 29, 28]")));
	}

	@Test
	public void sixAdsPageToTheLast() {
		// The ad operation is swapped for one returning six ads, and restored in finally.
		Server.Op old = Server.OPS.put("getPhotoWallAd", req -> {
			List<Map<String, String>> six = new ArrayList<Map<String, String>>();
			for (int i = 1; i <= 6; i++) {
				six.add(Map.of("path", Server.img("yt_1.png"), "url", Server.img("yt_1.png"), "title", "广告" + i));
			}
			return Xml.list(six);
		});
		try {
			PhotoWallActivity wall = open("0", "全国", "0", "全国");
			MyViewPager ads = (MyViewPager) wall.findViewById(R.id.vp);
			assertTrue(AppDriver.until(() -> ads.getAdapter() != null && ads.getAdapter().getCount() == 6));
			// Paging to index 5, the last of the six, must be accepted and stay there.
			ads.setCurrentItem(5);
			assertEquals(5, ads.getCurrentItem());
		} finally {
			Server.OPS.put("getPhotoWallAd", old);
		}
	}

	@Test
	public void adOpensItsLink() {
		PhotoWallActivity wall = open("0", "全国", "0", "全国");
		MyViewPager ads = (MyViewPager) wall.findViewById(R.id.vp);
		assertTrue(AppDriver.until(() -> ads.getChildCount() > 0));
		// The first ad page opens the web screen with that ad's url and the wall's title.
		ads.getChildAt(0).performClick();
		Activity web = AppDriver.next(wall);
		assertTrue(web instanceof WebActivity);
		assertEquals(Server.img("yt_1.png"), web.getIntent().getStringExtra("url"));
		assertEquals("圈圈照片墙", title(web));
	}

	@Test
	public void publishShowsOnTheWallAndOpensTheReview() {
		AppDriver.signIn("3", "Tom"); // no post yet
		ContentUtil.getInstance().message.setRt("0"); // the home's last GPS upload found the region
		ContentUtil.getInstance().message.setRegionId("1");
		PhotoWallActivity wall = open("1", "人民广场", "289", "上海市");
		wall.findViewById(R.id.review).performClick();
		// The pick button is refused while the user has no post.
		assertTrue(AppDriver.until(() -> "请至少先上传一次,才可以进行评审!".equals(ShadowToast.getTextOfLatestToast())));
		wall.findViewById(R.id.add).performClick();
		Activity pub = AppDriver.next(wall);
		// Each pass clicks the grid's last cell, which getCount() - 1 always targets, and answers
		// the started picker with a file URI as the gallery would. The grid is looked up again on
		// each pass.
		for (String picture : new String[] { "big_1.png", "yt_2.png" }) { // the gallery's answers
			GridView grid = (GridView) pub.findViewById(R.id.noScrollgridview);
			grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
			shadowOf(pub).receiveResult(shadowOf(pub).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(new File("stubs/server/img/" + picture))));
		}
		pub.findViewById(R.id.type3).performClick();
		((EditText) pub.findViewById(R.id.content)).setText("新的角落");
		pub.findViewById(R.id.activity_selectimg_send).performClick();
		XListView list = (XListView) wall.findViewById(R.id.listView);
		// The new post 31 goes on top, and the region's 18 posts become 19.
		assertTrue(AppDriver.until(() -> pub.isFinishing() && ids(list).size() == 19 && ids(list).get(0).equals("31")));
		Map<String, String> post = Server.store.find("photowall", "photoWallId", "31");
		// The stored post records user 3, the region from the singleton's message, city 289, the
		// type value the type3 button set, and the text.
		assertEquals("3 1 289 2 新的角落", String.join(" ", post.get("userId"), post.get("regionId"), post.get("cityCode"),
				post.get("type"), post.get("textContent")));
		List<Map<String, String>> pictures = Server.store.where("photo", p -> p.get("photoWallId").equals("31"));
		assertEquals("48x64 80x60", pictures.get(0).get("width") + "x" + pictures.get(0).get("height") + " "
				+ pictures.get(1).get("width") + "x" + pictures.get(1).get("height")); // as sent
		// Now that the user has a post, the same button opens the pick screen.
		wall.findViewById(R.id.review).performClick();
		assertTrue(AppDriver.next(wall) instanceof PhotoSelectPkActivity);
	}

	@Test
	public void sendWithoutPictureIsRefused() {
		PhotoWallActivity wall = open("1", "人民广场", "289", "上海市");
		wall.findViewById(R.id.add).performClick();
		Activity pub = AppDriver.next(wall);
		pub.findViewById(R.id.activity_selectimg_send).performClick();
		// The toast is read at once and the publish screen stays open, so the check happens before
		// any upload.
		assertEquals("请至少选择一张图片", ShadowToast.getTextOfLatestToast());
		assertFalse(pub.isFinishing());
	}

	@Test
	public void reviewPickMovesThePostUpTheRanking() {
		Server.store.find("photowall", "photoWallId", "18").put("score", "67"); // one point below 14's
		PhotoWallActivity wall = open("1", "人民广场", "289", "上海市");
		List<String> before = ranking(wall);
		assertEquals("4", before.get(0)); // 98, the highest
		// Before the pick, post 18 sits directly after 14 in the ranking.
		assertEquals(before.indexOf("14") + 1, before.indexOf("18"));
		wall.findViewById(R.id.review).performClick();
		Activity review = AppDriver.next(wall);
		View left = review.findViewById(R.id.leftSupport);
		assertTrue(AppDriver.until(() -> left.getVisibility() == View.VISIBLE)); // 18 and 16, the newest of the others'
		left.performClick();
		// The pick is recorded as two photo_pk rows. Once both are stored, the ranking is read
		// again.
		assertTrue(AppDriver.until(() -> Server.store.all("photo_pk").size() == 2));
		List<String> after = ranking(wall);
		// After the pick, 18 sits directly before 14, one place higher than before.
		assertEquals(after.indexOf("14") - 1, after.indexOf("18"));
	}

	/** The ranking that the wall opens: the posts' ids, best first. */
	static List<String> ranking(PhotoWallActivity wall) {
		// The ranking is opened afresh on each call, so a second call sees the scores as they are
		// now. The top row's labels are checked to confirm the screen has filled.
		wall.findViewById(R.id.rank).performClick();
		ListView list = (ListView) AppDriver.next(wall).findViewById(R.id.ll_main_listView);
		assertTrue(AppDriver.until(() -> list.getAdapter().getCount() == 18));
		assertEquals("[小红, 98分]", AppDriver.texts(list.getAdapter().getView(0, null, list)).toString());
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < 18; i++) {
			out.add(((ImageModel) list.getAdapter().getItem(i)).getPhotoWallId());
		}
		return out;
	}

	@Test
	public void myWallPagesOpensAndDeletes() {
		MineActivity me = AppDriver.start(MineActivity.class);
		me.findViewById(R.id.mine_myphotowall).performClick();
		MyPhotoWallActivity mine = (MyPhotoWallActivity) AppDriver.next(me);
		XListView list = (XListView) mine.findViewById(R.id.listView);
		// The first page holds 13 of the user's posts, newest 29 first, and the footer loads 2
		// more.
		assertTrue(AppDriver.until(() -> ids(list).size() == 13 && ids(list).get(0).equals("29")));
		list.getmFooterView().performClick();
		assertTrue(AppDriver.until(() -> ids(list).size() == 15));
		// Outside edit mode a tap opens the post.
		tapRow(list, 0);
		Activity detail = AppDriver.next(mine);
		assertEquals("29", detail.getIntent().getStringExtra("photoWallId"));

		// Edit mode relabels the button to cancel and makes taps select tiles; tiles 0 and 1 are
		// picked here.
		mine.findViewById(R.id.edit).performClick();
		assertEquals("取 消", title(mine, R.id.edit));
		tapRow(list, 0);
		tapRow(list, 1);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.delBtn).getVisibility());
		mine.findViewById(R.id.delBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		// Deleting the picked posts reloads the list to 13 with 25 on top and leaves edit mode.
		// Post 27, one of those picked, is gone from the store.
		assertTrue(AppDriver.until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && ids(list).size() == 13
				&& ids(list).get(0).equals("25")));
		assertEquals("编 辑", title(mine, R.id.edit));
		assertEquals(null, Server.store.find("photowall", "photoWallId", "27"));
	}

	/** The location device's fix, as the app's location service keeps it. */
	static void locate(String lat, String lon, String city, String cityCode) {
		// The position is put in system properties before the client starts. Idling the main
		// looper then lets the registered listener store the location in ContentUtil before the
		// client is stopped.
		System.setProperty("location.lat", lat);
		System.setProperty("location.lon", lon);
		System.setProperty("location.city", city);
		System.setProperty("location.cityCode", cityCode);
		LocationClient gps = new LocationClient(RuntimeEnvironment.getApplication());
		gps.registerLocationListener(l -> ContentUtil.getInstance().location = l);
		gps.start();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		gps.stop();
	}

	/** The wall as home opens it. */
	static PhotoWallActivity open(String regionId, String regionName, String cityCode, String cityName) {
		// Starts the wall with the four extras home passes.
		return AppDriver.start(PhotoWallActivity.class, new Intent().putExtra("regionId", regionId)
				.putExtra("regionName", regionName).putExtra("cityCode", cityCode).putExtra("cityName", cityName));
	}

	/** The screen's own adapter, inside the headers (and XListView's rows of columns). */
	public static ListAdapter rows(ListView list) {
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// A list with no header adapter fails the cast, so callers wait for the adapter to be set
		// before unwrapping.
		return rows instanceof WrapperListAdapter ? ((WrapperListAdapter) rows).getWrappedAdapter() : rows;
	}

	static List<String> ids(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter rows = rows(list);
		for (int i = 0; i < rows.getCount(); i++) {
			out.add(((ImageModel) rows.getItem(i)).getPhotoWallId());
		}
		return out;
	}

	static String first3(ListView list) {
		List<String> ids = ids(list);
		// Math.min keeps subList in range while fewer than three posts are loaded. With two ids
		// the result is the two-item list, so a wait for three keeps going.
		return ids.subList(0, Math.min(3, ids.size())).toString();
	}

	static String title(Activity a) {
		return title(a, R.id.title);
	}

	static String title(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void tab(PhotoWallActivity wall, int tab, String title, int count, String first) {
		wall.findViewById(tab).performClick();
		ListView list = (ListView) wall.findViewById(R.id.listView);
		assertTrue(AppDriver.until(() -> ids(list).size() == count && ids(list).get(0).equals(first)));
		// The title is checked only after the wait, once the tab's load has finished.
		assertEquals(title, title(wall));
	}

	static void choose(PhotoWallActivity wall, ListView list, String expected, int... buttons) {
		wall.findViewById(R.id.chooseBtn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		for (int b : buttons) {
			d.findViewById(b).performClick();
		}
		d.findViewById(R.id.dialog_ok).performClick();
		// The expected ids double as the failure message, showing which filter step went wrong.
		assertTrue(expected, AppDriver.until(() -> first3(list).equals(expected)));
	}

	static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		// The events go to onTouchEvent directly, skipping dispatch. They drag 590 pixels
		// downward, from y 10 to y 600, to start the pull refresh.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	/** A tap on the tile of that index, in the list's rows of two (below the list's two headers). */
	static void tapRow(ListView list, int index) {
		// For index 3: row 2 + 3 / 2 = 3 in list positions, minus the first visible position, then
		// tile 3 % 2 = 1 within that row.
		ViewGroup row = (ViewGroup) list.getChildAt(2 + index / 2 - list.getFirstVisiblePosition());
		row.getChildAt(index % 2).performClick();
	}

	static PopupWindow popup() {
		// Returns the latest popup the application shadow has seen, or null before any popup was
		// shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
