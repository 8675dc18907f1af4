/*
 * Drives the new-friend list, the recent-chat list and the chat screen under Robolectric against
 * the in-process Server, signed in as user 1 before every test. Several tests swap a handler in
 * Server.OPS to delay, break or oddly answer one request type. Each swap puts the previous handler
 * back in a finally block, so later tests meet the normal server. Lists fill asynchronously, so
 * most checks wait through AppDriver.until instead of reading once. contents and last read message
 * texts out of a chat adapter for these checks.
 */
package com.qq.org.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.org.AppDriver;
import com.qq.org.R;
import com.qq.org.pla_listview.XListViewOne_desc;
import com.qq.org.swipe.SwipeLayout;
import com.qq.org.util.model.Messages;
import com.qq.org.util.model.friend.NewFriendModel;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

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
import server.Xml;

/** New friends, recent chats and the chat itself. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Before
	public void setUp() throws Exception {
		Server.start();
		// In the fixtures user 1 has one pending request, from user 3, and one recent chat, with
		// user 2.
		AppDriver.signIn("1", "小明");
	}

	@Test
	public void newFriendAcceptOpensDetails() {
		NewFriendActivity screen = AppDriver.start(NewFriendActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.listView);
		assertTrue(AppDriver.until(() -> list.getAdapter().getCount() == 1));
		// The row is built straight from the adapter with no convertView, so its fields show what
		// the adapter binds for position 0.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Tom", ((TextView) row.findViewById(R.id.user_name)).getText().toString());
		assertEquals("我是Tom,一起走路吧", ((TextView) row.findViewById(R.id.user_desc)).getText().toString());
		// Accepting shows the toast and opens the details screen, whose button now reads "聊天"
		// because the two are friends. The request row then leaves the list.
		row.findViewById(R.id.user_recevice).performClick();
		FriendDetailActivity detail = (FriendDetailActivity) AppDriver.next(screen);
		assertTrue(ShadowToast.showedToast("已成功添加"));
		assertEquals("聊天", ((TextView) detail.findViewById(R.id.friend_detail_btn)).getText().toString());
		assertTrue(AppDriver.until(() -> list.getAdapter().getCount() == 0));
	}

	@Test
	public void newFriendSwipeShowsDelete() {
		NewFriendActivity screen = AppDriver.start(NewFriendActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// The test waits for a laid-out child, not just an adapter count, because the touch
		// coordinates below need the row's real width and height.
		assertTrue(AppDriver.until(() -> list.getChildCount() == 1));
		View row = list.getChildAt(0);
		View menu = row.findViewById(R.id.ll_menu);
		// Child 1 of the SwipeLayout row is the sliding surface; its translation is compared with
		// the menu's width.
		View surface = ((ViewGroup) row).getChildAt(1);
		// x lies 10 px inside the row's right edge, so the first tap at x + 8 lands 2 px from the
		// edge.
		float y = row.getHeight() / 2f, x = row.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x + 8, y, 0)); // right of 接受
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + 8, y, 0));
		assertTrue(AppDriver.next(screen) instanceof FriendDetailActivity); // the closed row's menu takes no tap
		// The gesture is down, a move 30 px left, a move 200 px left of the start, then up, all
		// stamped with the same time t.
		for (float[] step : new float[][] { { MotionEvent.ACTION_DOWN, x }, { MotionEvent.ACTION_MOVE, x - 30 },
				{ MotionEvent.ACTION_MOVE, x - 200 }, { MotionEvent.ACTION_UP, x - 200 } }) {
			row.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) step[0], step[1], y, 0));
		}
		// "Open" means the layout reports open and the surface has slid left by exactly the menu's
		// width.
		assertTrue(AppDriver.until(() -> ((SwipeLayout) row).isOpen() && surface.getTranslationX() == -menu.getWidth()));
		menu.performClick();
		assertTrue(AppDriver.until(() -> list.getAdapter().getCount() == 0));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// After the delete, the server reports relation state "0" between user 1 and user 3.
		assertEquals("0", FriendTest.friendUser("1", "3").getState());
	}

	@Test
	public void newFriendRowsChangeWithTheirNoticeAndAnOddDeleteReply() throws Exception {
		NewFriendActivity screen = AppDriver.start(NewFriendActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.listView);
		assertTrue(AppDriver.until(() -> list.getAdapter().getCount() == 1));
		// asked opens once the held getFriendList request reaches the server, and go lets it
		// answer.
		CountDownLatch asked = new CountDownLatch(1), go = new CountDownLatch(1);
		Server.Op old = FriendTest.hold("getFriendList", asked, go);
		try {
			// A refreshNewFriend broadcast with msg "1" makes the screen ask the server again, as
			// asked shows.
			screen.sendBroadcast(new Intent("refreshNewFriend").putExtra("msg", "1"));
			assertTrue(AppDriver.until(() -> asked.getCount() == 0));
			assertEquals(1, list.getAdapter().getCount()); // the rows change on the main thread only, with its notice
		} finally {
			// Releasing go before restoring the handler lets the held request answer now, instead
			// of waiting out hold's 10 s limit.
			go.countDown();
			Server.OPS.put("getFriendList", old);
		}
		// A delFriend reply of "ok" is not a reply the screen takes as success, so it shows the
		// network-error toast.
		old = Server.OPS.put("delFriend", req -> Xml.rt("ok"));
		try {
			screen.del("3");
			assertTrue(AppDriver.until(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			Server.OPS.put("delFriend", old);
		}
	}

	@Test
	public void recentChatsOpenTheChat() {
		NearTalkActivity screen = AppDriver.start(NearTalkActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.listView);
		assertTrue(AppDriver.until(() -> list.getChildCount() == 1));
		assertEquals("小红", ((NewFriendModel) list.getAdapter().getItem(0)).getUserName());
		// Tapping a recent chat starts MessageActivity with the friend's id and name as extras.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(Arrays.asList(MessageActivity.class.getName(), "2", "小红"), Arrays.asList(chat.getComponent().getClassName(),
				chat.getStringExtra("friendId"), chat.getStringExtra("friendName")));
	}

	@Test
	public void chatPagesPollAndSend() {
		ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class,
				new Intent().putExtra("friendId", "2").putExtra("friendName", "小红")).setup();
		MessageActivity chat = c.get();
		try {
			// the "最近聊天" dot is told with a String, as every receiver reads it
			List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
			assertEquals("1", sent.get(0).getStringExtra("msg"));
			assertEquals("小红", ((TextView) chat.findViewById(R.id.titleText)).getText().toString());
			XListViewOne_desc list = (XListViewOne_desc) chat.findViewById(R.id.listArtOne);
			// The list wraps its adapter with a header and footer, so rows are read from the
			// wrapped adapter. Index 0 there is the oldest message shown.
			ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
			// The first page holds six messages. onRefresh adds two older ones at the top, making
			// eight, with "你好" first.
			assertTrue(AppDriver.until(() -> contents(adapter).size() == 6));
			assertEquals("明天一起去外滩吧", last(adapter));
			// The second-to-last message is the signed-in user's own, so its own remark view shows
			// and the friend's is gone.
			View mine = adapter.getView(adapter.getCount() - 2, null, list);
			assertEquals(View.VISIBLE, mine.findViewById(R.id.msg_remark).getVisibility());
			assertEquals(View.GONE, mine.findViewById(R.id.msg_he_remark).getVisibility());
			chat.onRefresh();
			assertTrue(AppDriver.until(() -> contents(adapter).size() == 8));
			assertEquals("你好", contents(adapter).get(0));
			// the friend writes: the poll brings in the newest page, not the older one pulled last
			Map<String, String> m = new LinkedHashMap<String, String>();
			m.put("userId", "2");
			m.put("friendId", "1");
			m.put("content", "到了吗?");
			m.put("isRead", "0");
			// The message goes straight into the store as unread, from user 2 to user 1, just as
			// if the friend had sent it.
			Server.store.insert("message", "msgId", m);
			// Once the poll arrives the list is back to a six-message page ending in the new text,
			// so the two older rows that refresh pulled in are gone.
			assertTrue(AppDriver.until(() -> "到了吗?".equals(last(adapter)) && contents(adapter).size() == 6));
			((TextView) chat.findViewById(R.id.msg)).setText("马上到");
			chat.findViewById(R.id.send_btn).performClick();
			assertTrue(AppDriver.until(() -> "马上到".equals(last(adapter))));
			assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		} finally {
			c.pause().stop().destroy();
		}
	}

	@Test
	public void chatPollsOnlyWhileShownAndTakesAnOddReply() {
		// polls counts checkNewMessage requests. The wrapper still hands each one to the saved
		// handler, so answers stay real.
		AtomicInteger polls = new AtomicInteger();
		// addMessage answering "ok" makes the send fail with the parse-error toast, and its
		// progress dialog must still close.
		Server.Op check = Server.OPS.get("checkNewMessage"), add = Server.OPS.put("addMessage", req -> Xml.rt("ok"));
		Server.OPS.put("checkNewMessage", req -> {
			polls.incrementAndGet();
			return check.handle(req);
		});
		ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class,
				new Intent().putExtra("friendId", "2").putExtra("friendName", "小红")).setup();
		try {
			((TextView) c.get().findViewById(R.id.msg)).setText("马上到");
			c.get().findViewById(R.id.send_btn).performClick();
			assertTrue(AppDriver.until(() -> "后台返回数据解析异常".equals(ShadowToast.getTextOfLatestToast())));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertTrue(AppDriver.until(() -> polls.get() > 0));
			c.pause();
			// The condition is never true, so until only lets the given time pass. Any poll
			// already in flight finishes before the count is reset.
			AppDriver.until(() -> false, 1500); // a poll under way ends
			polls.set(0);
			AppDriver.until(() -> false, 4000);
			assertEquals(0, polls.get()); // none while the chat is away
			c.resume();
			// Resuming the chat starts the polling again.
			assertTrue(AppDriver.until(() -> polls.get() > 0));
		} finally {
			Server.OPS.put("checkNewMessage", check);
			Server.OPS.put("addMessage", add);
			c.pause().stop().destroy();
		}
	}

	static List<String> contents(ListAdapter adapter) {
		// Each row is cast to Messages, so a row of any other type would throw ClassCastException.
		// Order follows the adapter, oldest first.
		String[] out = new String[adapter.getCount()];
		for (int i = 0; i < out.length; i++) {
			out[i] = ((Messages) adapter.getItem(i)).getContent();
		}
		return Arrays.asList(out);
	}

	static String last(ListAdapter adapter) {
		List<String> all = contents(adapter);
		// last returns null for an empty adapter, so conditions written as
		// "text".equals(last(...)) stay false rather than throw.
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}
}
