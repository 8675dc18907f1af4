/*
 * Drives the friend screens under Robolectric against the in-process Server: the tab hub, the
 * grouped friend list with search, user search, the details screen in each relation state, and
 * sending a request. setUp only starts the server; each test signs in itself, because the details
 * tests need different users. The helpers at the end are shared. hold is also used by ChatTest to
 * pause one request type. friendUser reads a relation the way the app does, through
 * BaseInterfaceImpl, and detail opens the details screen with that parsed user as its extra. Tests
 * that swap a handler restore it in finally.
 */
package com.qq.org.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.qq.org.AppDriver;
import com.qq.org.BaseInterfaceImpl;
import com.qq.org.R;
import com.qq.org.photo.show.ImagePagerActivity;
import com.qq.org.util.ContentUtil;
import com.qq.org.util.model.friend.FriendUser;
import com.qq.org.util.model.friend.NewFriendModel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Server;
import server.Xml;

/** Friends: the hub, my friends, finding a user, the details screen in each relation state, a request. */
@RunWith(RobolectricTestRunner.class)
public class FriendTest {

	@Before
	public void setUp() throws Exception {
		Server.start();
	}

	@Test
	public void hubTabsDotsAndAdd() {
		AppDriver.signIn("1", "小明");
		MainTabActivity hub = AppDriver.start(MainTabActivity.class);
		TabHost tabs = (TabHost) hub.findViewById(R.id.tabhost);
		View root = hub.getWindow().getDecorView();
		// The first five texts in the hub's view tree are the title, the add label and the three
		// tab labels, in that order.
		assertEquals(Arrays.asList("好 友", "添 加", "最近聊天", "好友列表", "新的朋友"), AppDriver.texts(root).subList(0, 5));
		assertTrue(AppDriver.until(() -> AppDriver.texts(root).contains("小红")));
		// The tab's screen is reached through the context of a view it inflated.
		Activity talk = (Activity) tabs.getCurrentView().findViewById(R.id.listView).getContext();
		assertTrue(talk.isResumed()); // the shown tab's screen is resumed with the hub
		// Actions pair with tab indexes: recent chats, friend list, new friends. A msg of "1"
		// shows that tab's dot and "0" hides it.
		String[] actions = { "refreshNewTalk", "refreshFriend", "refreshNewFriend" };
		for (int i = 0; i < 3; i++) {
			View dot = tabs.getTabWidget().getChildAt(i).findViewById(R.id.hint);
			hub.sendBroadcast(new Intent(actions[i]).putExtra("msg", "1"));
			assertTrue(AppDriver.until(() -> dot.getVisibility() == View.VISIBLE));
			hub.sendBroadcast(new Intent(actions[i]).putExtra("msg", "0"));
			assertTrue(AppDriver.until(() -> dot.getVisibility() == View.GONE));
		}
		hub.findViewById(R.id.right).performClick();
		assertEquals(AddFriendActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myFriendsGroupedSearchedAndOpened() {
		AppDriver.signIn("1", "小明");
		// friends() is used here instead of AppDriver.start because the search needs a focused
		// view.
		FriendActivity screen = friends();
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.elist);
		PinyinAdapter adapter = (PinyinAdapter) list.getExpandableListAdapter();
		// User 1's only friend sorts into the single group "X".
		assertTrue(AppDriver.until(() -> adapter.getGroupCount() == 1));
		assertEquals("X", groupName(adapter, 0));
		EditText search = (EditText) screen.findViewById(R.id.filter_edit);
		// Filtering runs at once, so counts are read right after setText. "tom" matches no friend
		// of user 1, and "xiaoh" matches the start of a friend's pinyin.
		search.setText("tom");
		assertEquals(0, adapter.getGroupCount());
		search.setText("xiaoh");
		assertEquals("小红", ((NewFriendModel) adapter.getChild(0, 0)).getUserName());
		// The child row carries its own click, which opens the details screen.
		adapter.getChildView(0, 0, true, null, list).performClick();
		FriendDetailActivity detail = (FriendDetailActivity) AppDriver.next(screen);
		assertEquals("小红", text(detail, R.id.user_name));
		assertEquals("聊天", text(detail, R.id.friend_detail_btn));
	}

	@Test
	public void findUserByName() {
		AppDriver.signIn("1", "小明");
		AddFriendActivity screen = AppDriver.start(AddFriendActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.listView);
		View none = screen.findViewById(R.id.text_no);
		EditText name = (EditText) screen.findViewById(R.id.filter_edit);
		// Each change of the text starts a search. "zzz" finds nobody and shows text_no; "o" finds
		// exactly one user.
		name.setText("zzz");
		assertTrue(AppDriver.until(() -> none.getVisibility() == View.VISIBLE));
		name.setText("o");
		assertTrue(AppDriver.until(() -> none.getVisibility() == View.GONE && list.getAdapter().getCount() == 1));
		assertEquals("Tom", ((NewFriendModel) list.getAdapter().getItem(0)).getUserName());
		// A handler that throws makes the info request fail; the same tap then succeeds once the
		// handler is back.
		Server.Op old = Server.OPS.put("getFriendInfoById", req -> {
			throw new IllegalStateException("no answer");
		});
		try {
			list.getAdapter().getView(0, null, list).performClick();
			assertTrue(AppDriver.until(() -> "网络异常,读取用户信息失败".equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			Server.OPS.put("getFriendInfoById", old);
		}
		list.getAdapter().getView(0, null, list).performClick();
		FriendDetailActivity detail = (FriendDetailActivity) AppDriver.next(screen);
		assertEquals("Tom", text(detail, R.id.user_name));
	}

	@Test
	public void searchShowsOnlyTheLatestInput() throws Exception {
		AppDriver.signIn("1", "小明");
		AddFriendActivity screen = AppDriver.start(AddFriendActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.listView);
		EditText name = (EditText) screen.findViewById(R.id.filter_edit);
		name.setText("o");
		assertTrue(AppDriver.until(() -> list.getAdapter().getCount() == 1));
		CountDownLatch asked = new CountDownLatch(1), go = new CountDownLatch(1);
		Server.Op old = hold("findFriend", asked, go);
		try {
			name.setText("om");
			// asked is awaited directly, because the held request is answered off the main thread.
			assertTrue(asked.await(10, TimeUnit.SECONDS));
			assertEquals(1, list.getAdapter().getCount()); // the rows change on the main thread only, with its notice
			name.setText("");
			go.countDown();
			// The progress dialog closing shows the held answer for "om" has been handled.
			assertTrue(AppDriver.until(() -> !ShadowDialog.getLatestDialog().isShowing()));
		} finally {
			// A second countDown on a latch already at zero does nothing, so this is harmless when
			// the try block released it.
			go.countDown();
			Server.OPS.put("findFriend", old);
		}
		assertEquals(0, list.getAdapter().getCount()); // the answer to "om" came after the field was cleared
	}

	@Test
	public void detailsKeepTheUserWhenARefreshFails() {
		FriendDetailActivity detail = detail("1", "2");
		// A getFriendInfoById reply of "1" instead of a user record makes the refresh fail. The
		// screen keeps the user it opened with, as the chat intent's name shows.
		Server.Op old = Server.OPS.put("getFriendInfoById", req -> Xml.rt("1"));
		try {
			detail.sendBroadcast(new Intent("refreshFriendDetail"));
			assertTrue(AppDriver.until(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			Server.OPS.put("getFriendInfoById", old);
		}
		detail.findViewById(R.id.friend_detail_btn).performClick();
		assertEquals("小红", shadowOf(detail).getNextStartedActivity().getStringExtra("friendName"));
	}

	@Test
	public void detailsOfAFriendChatHeadAndDelete() {
		FriendDetailActivity detail = detail("1", "2");
		// These are user 2's name, level and signature from the fixtures. The button says chat
		// because users 1 and 2 are friends.
		assertEquals(Arrays.asList("小红", "5", "走遍全城", "聊天"), Arrays.asList(text(detail, R.id.user_name),
				text(detail, R.id.user_level), text(detail, R.id.user_sign), text(detail, R.id.friend_detail_btn)));
		detail.findViewById(R.id.friend_detail_btn).performClick();
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals("2", chat.getStringExtra("friendId"));
		assertEquals("小红", chat.getStringExtra("friendName"));
		detail.findViewById(R.id.user_head).performClick();
		Activity pager = AppDriver.next(detail);
		assertTrue(pager instanceof ImagePagerActivity);
		// The head picture opens the pager with the head's URL as its first image.
		assertEquals(Server.img("head.png"), pager.getIntent().getStringArrayExtra("image_urls")[0]);
		assertEquals("删除好友", text(detail, R.id.right));
		detail.findViewById(R.id.right).performClick();
		// Deleting asks for confirmation first. Pressing OK removes the friend and finishes the
		// screen.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_ok).performClick();
		assertTrue(AppDriver.until(detail::isFinishing));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("0", friendUser("1", "2").getState());
	}

	@Test
	public void detailsOfARequesterAccepts() {
		// User 3 has asked to befriend user 1, so the details show the verification message and an
		// accept button.
		FriendDetailActivity detail = detail("1", "3");
		assertEquals("验证消息:我是Tom,一起走路吧", text(detail, R.id.user_msg));
		assertEquals("通过验证", text(detail, R.id.friend_detail_btn));
		detail.findViewById(R.id.friend_detail_btn).performClick();
		assertTrue(AppDriver.until(() -> "聊天".equals(text(detail, R.id.friend_detail_btn))));
		// Accepting sets the relation from user 3's side to "1", the same state as friends.
		assertEquals("1", friendUser("3", "1").getState());
	}

	@Test
	public void requestFromDetailsThenWaiting() {
		// Users 2 and 3 are not related: the screen offers "加好友" and hides the delete button.
		FriendDetailActivity detail = detail("2", "3");
		assertEquals("加好友", text(detail, R.id.friend_detail_btn));
		assertEquals(View.GONE, detail.findViewById(R.id.right).getVisibility());
		detail.findViewById(R.id.friend_detail_btn).performClick();
		FriendDetailAddMsgActivity add = (FriendDetailAddMsgActivity) AppDriver.next(detail);
		EditText msg = (EditText) add.findViewById(R.id.user_msg);
		// The input is 22 characters (twenty, then two more), yet the counter reads 20/20, so the
		// field keeps at most 20. "你好Tom" counts 5.
		msg.setText("一二三四五六七八九十一二三四五六七八九十多余");
		assertEquals("20/20", text(add, R.id.save_text_num));
		msg.setText("你好Tom");
		assertEquals("5/20", text(add, R.id.save_text_num));
		add.findViewById(R.id.right).performClick();
		assertTrue(AppDriver.until(add::isFinishing));
		assertEquals("请求已发出,请等待对方验证", ShadowToast.getTextOfLatestToast());
		assertTrue(AppDriver.until(() -> "正在等待对方验证...".equals(text(detail, R.id.friend_detail_btn))));
		FriendUser seen = friendUser("3", "2");
		// From user 3's side the pending request has state "3" and carries the message.
		assertEquals(Arrays.asList("3", "你好Tom"), Arrays.asList(seen.getState(), seen.getMsg()));
	}

	/** Holds the server's answers to opType until go opens; asked opens when such a request comes. Gives the op back. */
	public static Server.Op hold(String opType, CountDownLatch asked, CountDownLatch go) {
		// The old handler is taken before the put, so the wrapper can still hand requests on to
		// it.
		Server.Op old = Server.OPS.get(opType);
		Server.OPS.put(opType, req -> {
			asked.countDown();
			// The result of await is ignored: after 10 s the request is answered anyway.
			go.await(10, TimeUnit.SECONDS);
			return old.handle(req);
		});
		return old;
	}

	/** Robolectric answers getCurrentFocus() from a field of its own (null) while the window has a focus: give it one. */
	static FriendActivity friends() {
		// Only create() runs first. The focus is set before the rest of the lifecycle, which is
		// then stepped by hand instead of through setup().
		ActivityController<FriendActivity> c = Robolectric.buildActivity(FriendActivity.class).create();
		shadowOf(c.get()).setCurrentFocus(c.get().findViewById(R.id.elist));
		return c.start().postCreate(null).resume().visible().get();
	}

	static String groupName(PinyinAdapter adapter, int group) {
		// The group view is built with no convertView and no parent, and its name text is read.
		return ((TextView) adapter.getGroupView(group, true, null, null).findViewById(R.id.name)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The friend as the server tells the user, parsed as the app parses it. */
	static FriendUser friendUser(String userId, String friendId) {
		Map<String, String> condition = new HashMap<String, String>();
		condition.put("url", ContentUtil.REQUEST_URL);
		// The request is built the way the app builds it: the request URL plus an XML param naming
		// the op, the friend and the user.
		condition.put("param", "<opType>getFriendInfoById</opType><friendId>" + friendId + "</friendId><userId>" + userId
				+ "</userId>");
		try {
			FriendUser user = (FriendUser) new BaseInterfaceImpl().getObjectInfo(condition, new FriendUser());
			assertNotNull(user);
			return user;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The details screen as the lists open it for the signed-in user. */
	static FriendDetailActivity detail(String userId, String friendId) {
		// Signs in with an empty name; the details are opened with the relation parsed for this
		// user and friend.
		AppDriver.signIn(userId, "");
		return AppDriver.start(FriendDetailActivity.class, new Intent().putExtra("friendUser", friendUser(userId, friendId)));
	}
}
