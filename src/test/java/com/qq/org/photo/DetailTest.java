/*
 * Exercises the photo detail screen against the test server, signed in as user 1. It covers
 * opening the screen from the wall or by id, liking, commenting and replying, deleting and
 * reporting, sharing, the full-image pager and the profiles behind heads, likers and commenters.
 * The screen loads and answers asynchronously, so most steps click a real view and then wait for a
 * toast, a label or an adapter count. Several tests edit the server store between clicks to force
 * a particular answer: a missing user, a like made elsewhere, a deleted post. They put the same
 * row objects back so the following steps meet a normal server. The static helpers wrap the
 * repeated moves: opening by id, reading labels and comment contents, clicking like and awaiting
 * its toast, and opening the share popup.
 */
package com.qq.org.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qq.org.AppDriver;
import com.qq.org.R;
import com.qq.org.friend.FriendDetailActivity;
import com.qq.org.friend.FriendTest;
import com.qq.org.photo.show.ImagePagerActivity;
import com.qq.org.pla_listview.XListView;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Server;

/** A photo's details: what it shows, likes, comments, report, share, the full image and the people. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	@Before
	public void setUp() throws Exception {
		Server.start();
		AppDriver.signIn("1", "小明");
	}

	@Test
	public void detailsFromTheWallAndBackWithNewCounts() {
		PhotoWallActivity wall = PhotoWallTest.open("1", "人民广场", "289", "上海市");
		XListView list = (XListView) wall.findViewById(R.id.listView);
		// The region's wall holds 18 posts. Index 16 is post 2, whose details are checked below.
		assertTrue(AppDriver.until(() -> PhotoWallTest.ids(list).size() == 18));
		assertEquals("2", PhotoWallTest.ids(list).get(16));
		PhotoWallTest.rows(list).getView(16, null, list).performClick();
		DetailActivity d = (DetailActivity) AppDriver.next(wall);
		assertTrue(AppDriver.until(() -> text(d, R.id.c_userName).equals("小红")));
		// All labels are compared as one list, so a mismatch shows every field at once.
		assertEquals(Arrays.asList("74", "人民广场排行", "第10名", "超过人民广场的照片", "47%", "采风", "1", "15", "约个摄影师"),
				texts(d, R.id.score, R.id.s1, R.id.s3, R.id.baifenbi_msg, R.id.baifenbi, R.id.photo_type, R.id.c_zan, R.id.c_pl,
						R.id.content));
		GridView likers = (GridView) d.findViewById(R.id.zan_people);
		assertTrue(AppDriver.until(() -> likers.getAdapter().getCount() == 1));
		XListView comments = (XListView) d.findViewById(R.id.CommentListView);
		// The first page holds 13 comments, newest first.
		assertTrue(AppDriver.until(() -> comments(comments).size() == 13 && top(comments).equals("赞一个15")));
		// Clicking the footer loads the next page, taking the total from 13 to 15.
		comments.getmFooterView().performClick();
		assertTrue(AppDriver.until(() -> comments(comments).size() == 15));

		// Liking raises the count from 1 to 2. After back, the wall's model for the same post must
		// carry that count too.
		d.findViewById(R.id.c_zan).performClick();
		assertTrue(AppDriver.until(() -> text(d, R.id.c_zan).equals("2")));
		d.findViewById(R.id.back).performClick();
		assertTrue(AppDriver.until(() -> "2".equals(((ImageModel) PhotoWallTest.rows(list).getItem(16)).getSupportCount())));
	}

	@Test
	public void likeAndUnlikeAnswerEachRt() {
		DetailActivity d = detail("2");
		assertTrue(AppDriver.until(() -> text(d, R.id.c_zan).equals("1")));
		// Each click toggles the like, so the first likes and the second unlikes. The toast tells
		// which answer came back.
		like(d, "点赞成功!");
		assertTrue(AppDriver.until(() -> text(d, R.id.c_zan).equals("2")));
		like(d, "取消点赞成功!");
		assertTrue(AppDriver.until(() -> text(d, R.id.c_zan).equals("1")));
		Map<String, String> me = Server.store.find("user", "userId", "1");
		// Without the user row the server fails the request. The same map is added back, so later
		// steps find the user again.
		Server.store.all("user").remove(me); // the server no longer knows the user
		like(d, "点赞失败!");
		Server.store.all("user").add(me);

		Map<String, String> elsewhere = new LinkedHashMap<String, String>(); // liked meanwhile on another phone
		elsewhere.put("photoWallId", "2");
		elsewhere.put("userId", "1");
		// insert returns the stored row. The test keeps it so that exact row can be removed below.
		elsewhere = Server.store.insert("photo_support", null, elsewhere);
		// The screen still thinks the post is unliked, so this click is a like, while the server
		// already holds one. That mismatch produces this toast.
		like(d, "正在点赞中...");
		// Reloading picks up the like made elsewhere, so the count shows 2.
		d.onRefresh();
		assertTrue(AppDriver.until(() -> text(d, R.id.c_zan).equals("2")));
		Server.store.all("photo_support").remove(elsewhere); // and unliked there
		// Now the screen thinks the post is liked but the server holds no like, so the unlike gets
		// its own answer.
		like(d, "正在取消点赞中...");
		Server.store.all("user").remove(me);
		like(d, "取消点赞失败!");
		Server.store.all("user").add(me);

		// With post 2 gone from the store, the next click (an unlike) is answered with the
		// not-found message, and the screen finishes itself.
		Server.store.all("photowall").removeIf(w -> w.get("photoWallId").equals("2"));
		like(d, "抱歉，照片墙不存在或已删除!"); // unlike
		assertTrue(d.isFinishing());
		// Post 8 is not liked by the user, so the same deleted-post check is repeated for a like.
		DetailActivity other = detail("8"); // not liked by the user
		assertTrue(AppDriver.until(() -> text(other, R.id.c_zan).equals("1")));
		Server.store.all("photowall").removeIf(w -> w.get("photoWallId").equals("8"));
		like(other, "抱歉，照片墙不存在或已删除!"); // like
		assertTrue(other.isFinishing());
	}

	@Test
	public void commentReplyDeleteAndReport() {
		DetailActivity d = detail("2");
		XListView comments = (XListView) d.findViewById(R.id.CommentListView);
		assertTrue(AppDriver.until(() -> comments(comments).size() == 13));
		EditText input = (EditText) d.findViewById(R.id.input_edit);
		// Tapping the comment count opens the input row.
		d.findViewById(R.id.c_pl).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.input_layout).getVisibility());
		d.findViewById(R.id.input_send).performClick();
		// The empty-comment toast is read at once, with no wait, so the refusal is shown without a
		// server round trip.
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		input.setText("真好看");
		d.findViewById(R.id.input_send).performClick();
		// The new comment goes to the top and the count rises from 15 to 16. Afterwards the input
		// row is hidden again.
		assertTrue(AppDriver.until(() -> top(comments).equals("真好看") && text(d, R.id.c_pl).equals("16")));
		assertEquals(View.GONE, d.findViewById(R.id.input_layout).getVisibility());

		comments.performItemClick(PhotoWallTest.rows(comments).getView(1, null, comments), 3, 0); // 小红's comment
		// Clicking another user's comment turns the next send into a reply to that user, as the
		// hint shows.
		assertEquals("回复:小红(500字以内)", input.getHint().toString());
		input.setText("谢谢");
		d.findViewById(R.id.input_send).performClick();
		assertTrue(AppDriver.until(() -> top(comments).equals("回复小红:谢谢")));

		// The latest dialog is remembered. A long click that opens nothing then shows as the
		// latest dialog staying the same object.
		Dialog before = ShadowDialog.getLatestDialog();
		PhotoWallTest.rows(comments).getView(2, null, comments).findViewById(R.id.comment_content).performLongClick();
		assertTrue(ShadowDialog.getLatestDialog() == before); // not one's own: no delete offered
		// Row 0 is the user's own reply, so its long click offers delete. Confirming removes it,
		// and the earlier comment is on top again.
		PhotoWallTest.rows(comments).getView(0, null, comments).findViewById(R.id.comment_content).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertTrue(AppDriver.until(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast())
				&& top(comments).equals("真好看")));

		// Reporting the same post twice: the first report is accepted and the second gets the
		// already-reported answer.
		for (String answer : new String[] { "举报成功!", "您已举报过" }) {
			d.findViewById(R.id.jubao).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
			assertTrue(AppDriver.until(() -> answer.equals(ShadowToast.getTextOfLatestToast())));
		}
	}

	@Test
	public void twoPullsAtOnceLoadTheCommentsOnce() {
		DetailActivity d = detail("2");
		XListView comments = (XListView) d.findViewById(R.id.CommentListView);
		assertTrue(AppDriver.until(() -> comments(comments).size() == 13));
		// Two refreshes are fired back to back, before either has answered.
		d.onRefresh();
		d.onRefresh();
		assertTrue(AppDriver.until(() -> comments(comments).size() >= 13));
		// The condition never holds, so this call only lets 1000 ms pass. A duplicated load would
		// leave more than 13 rows.
		AppDriver.until(() -> false, 1000); // a second load would be in by now
		assertEquals(13, comments(comments).size());
	}

	@Test
	public void likersChangeWithTheirNotice() throws Exception {
		CountDownLatch go = new CountDownLatch(1);
		// The liker-list operation is held by FriendTest.hold, with go as the latch the test
		// counts down to let the answer through. The old operation is kept for finally.
		Server.Op old = FriendTest.hold("getPhotoWallSupportUser", new CountDownLatch(1), go);
		try {
			SupportPeopleActivity all = AppDriver.start(SupportPeopleActivity.class, new Intent().putExtra("photoWallId", "2"));
			ListView people = (ListView) all.findViewById(R.id.listView);
			go.countDown();
			Thread.sleep(1000); // the answer comes in while the main thread stands still
			assertEquals(0, people.getAdapter().getCount()); // the rows change on the main thread only, with its notice
			assertTrue(AppDriver.until(() -> people.getAdapter().getCount() == 1));
		} finally {
			// Counting down again in finally releases the hold even when the try block failed
			// before reaching its own countDown.
			go.countDown();
			Server.OPS.put("getPhotoWallSupportUser", old);
		}
	}

	@Test
	public void shareToWeChatQqAndWeibo() {
		DetailActivity d = detail("2");
		for (String[] app : new String[][] { { "com.tencent.mobileqq", "com.tencent.mobileqq.activity.qfileJumpActivity" },
				{ "com.sina.weibo", "com.sina.weibo.ComposerDispatchActivity" } }) {
			// For each of the two target packages, the package manager gets a handler for a
			// plain-text send intent, so the app's share intent can find them.
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = app[0];
			info.activityInfo.name = app[1];
			shadowOf(d.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
		}
		share(d, 1); // WeChat moments, through the SDK
		// The SDK path stores a wxType preference, checked here as written, and closes the popup.
		assertEquals("0", d.getSharedPreferences("wxType", Context.MODE_PRIVATE).getString("wxType", ""));
		assertTrue(!popup().isShowing());
		for (String app : new String[] { "com.tencent.mobileqq", "com.sina.weibo" }) {
			// Grid items 2 and 3 each start a chooser wrapping a send intent aimed at that
			// package. The intent carries the fixed text followed by the photo's image URL.
			share(d, app.contains("qq") ? 2 : 3);
			Intent chooser = shadowOf(d).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(app, send.getPackage());
			assertEquals("刷脸时代,快来测测你的颜值吧！" + Server.img("yt_3.png"), send.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	@Test
	public void fullImages() {
		DetailActivity d = detail("10");
		View img = d.findViewById(R.id.img);
		// The image gets its click listener only once the post's pictures are loaded, hence the
		// wait.
		assertTrue(AppDriver.until(img::hasOnClickListeners));
		img.performClick();
		Activity pager = AppDriver.next(d);
		assertTrue(pager instanceof ImagePagerActivity);
		// The pager receives all of the post's image URLs in order and starts on the first of two.
		assertEquals(Arrays.asList(Server.img("yt_2.png"), Server.img("yt_3.png")),
				Arrays.asList(pager.getIntent().getStringArrayExtra("image_urls")));
		assertEquals("1/2", text(pager, R.id.indicator));
	}

	@Test
	public void profilesOfOwnerLikersAndCommenters() {
		DetailActivity d = detail("2");
		assertTrue(AppDriver.until(() -> text(d, R.id.c_userName).equals("小红")));
		// Each tap on the owner's head, a liker or a commenter's avatar opens that user's profile,
		// identified by its name label.
		d.findViewById(R.id.c_userHead).performClick();
		assertEquals("小红", text(AppDriver.next(d), R.id.user_name));
		GridView likers = (GridView) d.findViewById(R.id.zan_people);
		assertTrue(AppDriver.until(() -> likers.getAdapter().getCount() == 1));
		likers.getAdapter().getView(0, null, likers).performClick();
		assertEquals("Tom", text(AppDriver.next(d), R.id.user_name));
		XListView comments = (XListView) d.findViewById(R.id.CommentListView);
		assertTrue(AppDriver.until(() -> comments(comments).size() == 13));
		PhotoWallTest.rows(comments).getView(1, null, comments).findViewById(R.id.chat_userHeadImage).performClick();
		assertEquals("Tom", text(AppDriver.next(d), R.id.user_name));

		// The more-likers button opens the full liker list. A row there also opens a
		// FriendDetailActivity for that user.
		d.findViewById(R.id.zan_more).performClick();
		SupportPeopleActivity all = (SupportPeopleActivity) AppDriver.next(d);
		assertEquals("赞过的用户", text(all, R.id.title));
		ListView people = (ListView) all.findViewById(R.id.listView);
		assertTrue(AppDriver.until(() -> people.getAdapter().getCount() == 1));
		people.getAdapter().getView(0, null, people).performClick();
		Activity tom = AppDriver.next(all);
		assertTrue(tom instanceof FriendDetailActivity);
		assertEquals("Tom", text(tom, R.id.user_name));
	}

	static DetailActivity detail(String photoWallId) {
		// Starts the detail screen directly with a post id and position 0, the same extras a wall
		// tap passes.
		return AppDriver.start(DetailActivity.class, new Intent().putExtra("photoWallId", photoWallId).putExtra("position", 0));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static List<String> texts(Activity a, int... ids) {
		String[] out = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			out[i] = text(a, ids[i]);
		}
		return Arrays.asList(out);
	}

	/**
	 * Contents come from the unwrapped adapter in list order. Before the first load the list is
	 * empty, so the size waits simply stay false.
	 */
	static List<String> comments(ListView list) {
		String[] out = new String[PhotoWallTest.rows(list).getCount()];
		for (int i = 0; i < out.length; i++) {
			out[i] = ((CommentModel) PhotoWallTest.rows(list).getItem(i)).getContent();
		}
		return Arrays.asList(out);
	}

	static String top(ListView list) {
		List<String> all = comments(list);
		// With no comments this gives the empty string, so a wait comparing against a comment text
		// stays false instead of throwing.
		return all.isEmpty() ? "" : all.get(0);
	}

	static void like(DetailActivity d, String answer) {
		// Clearing the toasts first means the wait can only succeed on a toast from this click,
		// even if the same text was shown earlier. The expected text doubles as the failure
		// message.
		ShadowToast.reset();
		d.findViewById(R.id.c_zan).performClick();
		assertTrue(answer, AppDriver.until(() -> answer.equals(ShadowToast.getTextOfLatestToast())));
	}

	static void share(DetailActivity d, int item) {
		d.findViewById(R.id.share).performClick();
		assertTrue(AppDriver.until(() -> popup() != null && popup().isShowing()));
		GridView grid = (GridView) popup().getContentView().findViewById(R.id.gridView);
		// The view passed is the grid's own cell for that index, and the index is used as both the
		// position and the id.
		grid.performItemClick(grid.getAdapter().getView(item, null, grid), item, item);
	}

	static PopupWindow popup() {
		// Returns the latest popup the application shadow has seen. It is null before any popup
		// was shown, which is why callers check for null.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
