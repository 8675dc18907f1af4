/*
 * Shows the chat with one friend, pages messages in from the server, sends new messages and polls
 * for replies. Work is done on short background threads that call BaseInterface and post results
 * to Handlers on the main thread. The handler field is the single place where loaded pages reach
 * the adapter, and the int passed to getMsgInfoListThread chooses how: 0 for the first load, 1 to
 * prepend an older page, 2 to clear and reload. Polling runs from onResume until onPause
 * interrupts it, and onDestroy stops it for good and unregisters the new-message receiver.
 */
package com.qq.org.friend;

import com.qq.org.util.ContentUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.org.BaseActivity;
import com.qq.org.BaseInterface;
import com.qq.org.BaseInterfaceImpl;
import com.qq.org.R;
import com.qq.org.pla_listview.IXListViewListener;
import com.qq.org.pla_listview.XListViewOne_desc;
import com.qq.org.util.model.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageActivity extends BaseActivity implements
		IXListViewListener {
	private XListViewOne_desc listView;
	private MsgAdapter baseAdapter;
	private LinearLayout keyboard;
	private TextView sendMsg;
	private Button btn_send;

	private BaseInterface baseInterface = new BaseInterfaceImpl();
	private List<Object> listObject = new ArrayList<Object>();// 消息列表
	/**
	 * Page number sent with each list request; onRefresh raises it to reach older pages and every
	 * full reload resets it to 1, so after two pulls page 3 of size 6 is requested.
	 */
	private int currPage = 1;
	private int pageSize = 6;
	private Messages msgObj = new Messages();

	private TextView title_text;
	private ImageView title_left;

	/**
	 * Volatile because the polling thread reads it while the main thread clears it in onDestroy.
	 */
	private volatile boolean isStart = true;
	private Thread whileThread; // 轮询新消息的线程

	private int hasMsg = -1;

	private String msgContent; // 最近发送的内容
	private String friendId;
	private String friendName;
	private BroadcastReceiver broadcastReceiverForMsg;// 有新消息监听

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_list);
		// 通知最近聊天标签更新提示
		Intent mintent = new Intent("refreshNewTalk");
		mintent.putExtra("msg", "1");
		sendBroadcast(mintent);

		initBundle();
		initView();
		// Mode 0 adds the first page and scrolls to the bottom.
		getMsgInfoListThread(0);

		// 注册广播
		if (broadcastReceiverForMsg == null) {
			broadcastReceiverForMsg = new BroadcastReceiverForMsg();

			IntentFilter intentFilter = new IntentFilter();
			// 收到新消息 刷新列表
			intentFilter.addAction("refashMsgList");
			registerReceiver(broadcastReceiverForMsg, intentFilter);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The interrupt makes the polling thread's sleep throw and return; onResume starts a fresh
		// thread.
		whileThread.interrupt(); // 离开本页面时停止轮询,回到本页面时重新开始
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 停留在本页面时 发送while请求查看是否有新消息
		whileGetMsg();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves touches on the activity unhandled.
		return false;
	}

	private void hideInput(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏键盘
	}

	private void showInput(View v) {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}

	// 起一个线程一直监听有没有新消息,停留在本页面时 发送请求查看是否有新消息
	private void whileGetMsg() {
		// Each loop posts to whileHandler, which starts a separate network check on the main
		// thread's behalf, then waits 3000 ms; an interrupt arriving outside the sleep still ends
		// the loop at the next sleep.
		whileThread = new Thread(new Runnable() {
			public void run() {
				while (isStart) {
					try {
						whileHandler.sendEmptyMessage(0);
						Thread.sleep(3000); // 三秒请求一次
						System.out.println("走了一次");
					} catch (InterruptedException e) {
						e.printStackTrace();
						return; // 页面暂停,结束本线程
					}
				}

			}
		});
		whileThread.start();
	}

	private void initView() {
		title_text = (TextView) findViewById(R.id.titleText);
		title_text.setText(friendName == null ? "" : friendName);
		title_left = (ImageView) findViewById(R.id.title_left);
		title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		listView = (XListViewOne_desc) findViewById(R.id.listArtOne);
		listView.getmFooterView().setVisibility(View.GONE);

		keyboard = (LinearLayout) findViewById(R.id.listArtOneLin);
		keyboard.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Returns false so the touch still reaches the layout after the keyboard is
				// hidden.
				hideInput(sendMsg);
				return false;
			}
		});

		listView.setXListViewListener(this);
		listView.setSelector(R.color.white);
		listView.setPullRefreshEnable(true);

		sendMsg = (TextView) findViewById(R.id.msg);
		btn_send = (Button) findViewById(R.id.send_btn);

		btn_send.setOnClickListener(new sendClick());
		// userId is inherited from BaseActivity and is also used in every request below.
		baseAdapter = new MsgAdapter(this, userId);
		listView.setAdapter(baseAdapter);
	}

	// 发送
	class sendClick implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// The progress dialog is shown before the check, so both branches must close it: the
			// empty branch here, the send branch in handlerMsg.
			dg = showDialogDeal(MessageActivity.this);
			showInput(sendMsg);
			// toString never gives null, so only the empty-string test can reject input.
			if (sendMsg.getText().toString() != null
					&& !"".equals(sendMsg.getText().toString())) {
				sendMsgThread(sendMsg.getText().toString());
				// Read again before the field is cleared; swapping these two lines would store an
				// empty string.
				msgContent = sendMsg.getText().toString();
				sendMsg.setText("");
			} else {
				dg.cancel();
				Toast.makeText(MessageActivity.this, "发送内容不能为空",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void sendMsgThread(final String msg) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> condition = new HashMap<String, String>();
				condition.put("url", ContentUtil.REQUEST_URL);
				// friendId and the message text are escaped before being placed in the XML
				// fragment; userId is inserted as it is.
				String param = "<opType>addMessage</opType>" + "<userId>"
						+ userId + "</userId>" + "<friendId>" + escapeXml(friendId)
						+ "</friendId>" + "<content>" + escapeXml(msg) + "</content>";

				condition.put("param", param);
				String result = baseInterface.getStringResult(condition);

				Message msg = Message.obtain();
				// Null, empty or non-numeric replies all become code 99, e.g. "ok" fails parseInt
				// and yields 99, while "0" yields 0.
				if (result == null || "".equals(result)) {
					result = "99";
				}
				try {
					msg.what = Integer.parseInt(result);
				} catch (NumberFormatException e) {
					msg.what = 99;
				}
				handlerMsg.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Replaces the five XML special characters with entities, so "a<b" becomes "a&lt;b"; null
	 * comes back as null.
	 */
	private static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private void initBundle() {
		// Requires the starting intent to carry extras; friendName may be missing and is then
		// shown as empty.
		Bundle bundle = getIntent().getExtras();
		friendId = bundle.getString("friendId");
		friendName = bundle.getString("friendName");
	}

	// 获取是否有新消息
	private void getIsHaveMsgThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> condition = new HashMap<String, String>();
				condition.put("url", ContentUtil.REQUEST_URL);
				condition.put("param", "<opType>checkNewMessage</opType>"
						+ "<userId>" + userId + "</userId>" + "<friendId>"
						+ escapeXml(friendId) + "</friendId>");

				String result = baseInterface.getStringResult(condition);

				System.out.println(result);

				Message msg = Message.obtain();
				if (result == null || "".equals(result)) {
					result = "99";
				}
				try {
					msg.what = Integer.parseInt(result);
				} catch (NumberFormatException e) {
					msg.what = 99;
				}
				handlerIsHaveMsg.sendMessage(msg);
			}
		}).start();
	}

	private void getMsgInfoListThread(final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> condition = new HashMap<String, String>();
				condition.put("url", ContentUtil.REQUEST_URL);
				condition.put("param", "<opType>getMsgList</opType>"
						+ "<userId>" + userId + "</userId>" + "<friendId>"
						+ escapeXml(friendId) + "</friendId>" + "<page>" + currPage
						+ "</page>" + "<size>" + pageSize + "</size>");

				try {
					// On a reflection failure nothing is posted, so the list stays as it was.
					List<Object> listObject = baseInterface.getObjectList(condition, msgObj);
					Message msg = Message.obtain();
					msg.what = what;
					msg.obj = listObject;
					handler.sendMessage(msg);
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	// 轮询时触发新消息检查
	private Handler whileHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			getIsHaveMsgThread();
		}
	};

	private Handler handlerMsg = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			dg.cancel();
			switch (msg.what) {
			case 0:
				Toast.makeText(MessageActivity.this, "发送成功",
						Toast.LENGTH_SHORT).show();

				// After a successful send the list is rebuilt from page 1 so the new message
				// appears.
				currPage = 1;
				baseAdapter.clearList();
				getMsgInfoListThread(2);
				break;
			case 1:
				Toast.makeText(MessageActivity.this, "发送失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 99:
				Toast.makeText(MessageActivity.this, "后台返回数据解析异常",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private Handler handlerIsHaveMsg = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Only code 0 reloads; every other code, including 99, is ignored until the next poll.
			case 0:
				currPage = 1;
				getMsgInfoListThread(2);
				break;
			default:
				break;
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			listObject = (List<Object>) msg.obj; // 本次加载的那一页
			switch (msg.what) {
			case 0: // 首次加载
				if (listObject.size() > 0) {
					// state_load is 1 when the page had items and 0 when it came back empty.
					listView.state_load = 1;
					baseAdapter.addItemTop(listObject);
					listView.stopRefresh();
				} else {
					listView.state_load = 0;
					listView.stopRefresh();
				}
				baseAdapter.notifyDataSetChanged();
				System.out.println("position:" + listView.getChildCount());
				// With 6 items this selects position 7, past the last loaded row.
				listView.setSelection(listObject.size() + 1);// 设置显示在最下方
				break;
			case 1: // 下拉加载更早的消息
				if (listObject.size() > 0) {
					listView.state_load = 1;
					baseAdapter.addItemTop(listObject);
					listView.stopRefresh();
				} else {
					listView.state_load = 0;
					listView.stopRefresh();
				}
				baseAdapter.notifyDataSetChanged();
				break;
			case 2: // 清空后重新加载
				// Clearing first makes mode 2 replace the list instead of duplicating rows already
				// shown.
				baseAdapter.clearList();
				if (listObject.size() > 0) {
					listView.state_load = 1;
					baseAdapter.addItemTop(listObject);
					listView.stopRefresh();
				} else {
					listView.state_load = 0;
					listView.stopRefresh();
				}
				baseAdapter.notifyDataSetChanged();
				listView.setSelection(listObject.size() + 1);// 设置显示在最下方
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The polling loop ends at its next check of the flag.
		isStart = false; // 关闭监听消息的线程

		// 移除广播
		if (broadcastReceiverForMsg != null) {
			try {
				unregisterReceiver(broadcastReceiverForMsg);
				broadcastReceiverForMsg = null;
			} catch (Exception e) {
			}
		}
	}

	// 新消息广播接收器
	class BroadcastReceiverForMsg extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Any "refashMsgList" broadcast reloads from page 1, the same path as a poll that
			// finds new messages.
			currPage = 1;
			getMsgInfoListThread(2);
		}
	}

	@Override
	public void onRefresh() {
		// Pulling down raises the page, e.g. from 1 to 2, and mode 1 prepends it above the current
		// rows.
		currPage++;
		getMsgInfoListThread(1);
	}

	@Override
	public void onLoadMore() {
		// Loading more is not paged here; the footer was hidden in initView and this only stops
		// its state.
		listView.stopLoadMore();
	}

}
