/*
 * Shows the user's friends in an ExpandableListView backed by PinyinAdapter, with a search box
 * added as the list header. getDataThread fetches the full list on a worker thread into listFriend
 * and posts code 1 to handler, which hands listFriend to the adapter. The fetch runs at creation
 * and again whenever a "refreshFriend" broadcast carries msg "1". Typing filters listFriend
 * locally and sends no request. getFriendUserDetail fetches a single friend, and handler then
 * opens FriendDetailActivity. Expanding, collapsing or scrolling the list hides the keyboard.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.SearchView;

import com.qq.org.BaseActivity;
import com.qq.org.IBaseMethod;
import com.qq.org.R;
import com.qq.org.friend.util.CharacterParser;
import com.qq.org.friend.util.ClearEditText;
import com.qq.org.util.model.friend.FriendUser;
import com.qq.org.util.model.friend.NewFriendModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的好友
 */
public class FriendActivity extends BaseActivity implements IBaseMethod {

	private ExpandableListView eListView;
	private SearchView sv;
	private EditText search;
	private View searchHead;//搜索框
	private PinyinAdapter adapter;// 自定义适配器
	/**
	 * getDataThread replaces this on its worker thread before it posts code 1; filterData and
	 * handler read it on the UI thread.
	 */
	private List<Object> listFriend = new ArrayList<Object>();// 数据源
	private CharacterParser characterParser;
	private BroadcastReceiver brRefreshFriend;// 好友消息接收

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_myfriend);
		initView();
		getDataThread(0);
		regBroadcastReceiver();
	};

	@Override
	protected void regBroadcastReceiver() {
		super.regBroadcastReceiver();
		// The null check stops repeated calls from registering a second receiver; onDestroy
		// unregisters it and sets the field back to null.
		if (brRefreshFriend == null) {
			brRefreshFriend = new BroadcastReceiverForFriend();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("refreshFriend");
			registerReceiver(brRefreshFriend, intentFilter);
		}

	}

	/**
	 * 内部广播接收
	 */
	class BroadcastReceiverForFriend extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("好友列表", "this is OK");
			String msg = intent.getStringExtra("msg");
			// Only msg "1" starts a reload; any other broadcast on this action is logged and
			// otherwise ignored.
			if ("1".equals(msg)) {
				getDataThread(0);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (brRefreshFriend != null) {
			// Any exception from unregistering is swallowed, so it cannot interrupt teardown.
			try {
				unregisterReceiver(brRefreshFriend);// 取消注册广播接收
				brRefreshFriend = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 文本监听
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			filterData(s.toString());
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void afterTextChanged(Editable s) {

		}
	};

	public boolean onTouchEvent(MotionEvent event) {
		// Reports every touch on the activity as unhandled.
		return false;
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 加载数据成功
				// Hands the full fetched list to the adapter; the search text is applied only in
				// filterData, on the next text change.
				adapter.updateListView(listFriend, eListView);
				break;
			case 2:// 加载异常
				showToast("网络异常");
				break;
			case 100:// 查看用户详细信息
				Intent intent = new Intent(FriendActivity.this, FriendDetailActivity.class);
				intent.putExtra("friendUser", (FriendUser) msg.obj);
				startActivity(intent);
				break;
			case 101:// 读取用户信息失败
				showToast("网络异常,读取用户信息失败");
				break;
			case 102: // 用户信息过期
				showToast("用户信息已过期!");
				break;
			}
		};
	};

	// 初始化搜索框设置
	@Override
	public void initView() {

		// The search box is part of a header view, not the activity layout, so its EditText is
		// looked up on searchHead.
		searchHead = this.getLayoutInflater().inflate(R.layout.search, null);
		search = (ClearEditText) searchHead.findViewById(R.id.filter_edit);
		search.addTextChangedListener(filterTextWatcher);

		eListView = (ExpandableListView) findViewById(R.id.elist);

		eListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				InputMethodManager inputManager = (InputMethodManager) FriendActivity.this
						.getApplicationContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				// Acts only when some view has focus: the keyboard is hidden using that view's
				// window token and the focus is cleared. The expand and scroll listeners below
				// repeat the same steps.
				if (FriendActivity.this.getWindow().getCurrentFocus() != null) {
					inputManager.hideSoftInputFromWindow(
							FriendActivity.this.getCurrentFocus().getWindowToken(), 0);
					FriendActivity.this.getCurrentFocus().clearFocus();
				}
			}
		});

		eListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				InputMethodManager inputManager = (InputMethodManager) FriendActivity.this
						.getApplicationContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				if (FriendActivity.this.getWindow().getCurrentFocus() != null) {
					inputManager.hideSoftInputFromWindow(
							FriendActivity.this.getCurrentFocus().getWindowToken(), 0);
					FriendActivity.this.getCurrentFocus().clearFocus();
				}
			}
		});

		eListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				InputMethodManager inputManager = (InputMethodManager) FriendActivity.this
						.getApplicationContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				if (FriendActivity.this.getCurrentFocus() != null) {
					inputManager.hideSoftInputFromWindow(
							FriendActivity.this.getCurrentFocus().getWindowToken(), 0);
					FriendActivity.this.getCurrentFocus().clearFocus();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		characterParser = CharacterParser.getInstance();

		// The header is added before setAdapter, an order that older Android versions require for
		// list headers.
		eListView.addHeaderView(searchHead);
		adapter = new PinyinAdapter(this, handler);
		eListView.setAdapter(adapter);

	}

	// 过滤筛选
	private void filterData(String filterStr) {
		List<Object> filterDateList = new ArrayList<Object>();
		if (TextUtils.isEmpty(filterStr)) {
			// Empty text passes listFriend itself, not a copy, which restores the full list.
			filterDateList = listFriend;
		} else {
			filterDateList.clear();
			for (Object object : listFriend) {
				NewFriendModel sortModel = (NewFriendModel) object;
				String name = sortModel.getUserName();
				// A name matches if it contains the typed text anywhere (a case-sensitive check)
				// or if the spelling returned by characterParser.getSelling starts with it. For
				// example, typing 三 matches a name containing 三 by containment alone.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		adapter.updateListView(filterDateList, eListView);
	}

	@Override
	public void getBundle() {
	}

	/**
	 * 查看用户信息
	 * 
	 * @param friendId
	 */
	public void getFriendUserDetail(final String friendId) {
		// Shows a toast instead of the loading dialog, so handler has no dialog to cancel when the
		// reply arrives.
		showToast("正在获取用户资料,请稍等...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> condition = new HashMap<String, String>();
				condition.put("url", ContentUtil.REQUEST_URL);
				condition.put("param", "<opType>getFriendInfoById</opType>" + "<friendId>" + friendId + "</friendId>"
						+ "<userId>" + userId + "</userId>");
				Message msg = Message.obtain();
				FriendUser friendUser = new FriendUser();
				try {
					friendUser = (FriendUser) baseInterface.getObjectInfo(condition, friendUser);
					// The early returns still run finally, so code 101 or 102 is posted with no
					// object; only code 100 carries the FriendUser.
					if (friendUser == null) {
						msg.what = 101;
						return;
					}
					if ("2".equals(friendUser.getRt())) {// 过期
						msg.what = 102;
						return;
					}
					msg.obj = friendUser;
					msg.what = 100;
				} catch (InstantiationException e) {
					msg.what = 101;
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					msg.what = 101;
					e.printStackTrace();
				} finally {
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	// 获取服务器数据
	@Override
	public void getDataThread(int type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> condition = new HashMap<String, String>();
				condition.put("url", ContentUtil.REQUEST_URL);
				// The request sends a fixed type of 1 together with the current userId.
				condition.put("param", "<opType>getFriendList</opType>" + "<type>" + 1 + "</type><userId>" + userId
						+ "</userId>");
				Message msg = Message.obtain();
				// Reset before the request, so after a failed load (code 2) the field is empty,
				// while the adapter keeps whatever list it was last given.
				listFriend = new ArrayList<Object>();
				try {
					listFriend = baseInterface.getObjectList(condition, new NewFriendModel());
					msg.what = 1;
				} catch (InstantiationException e) {
					msg.what = 2;
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					msg.what = 2;
					e.printStackTrace();
				} finally {
					// Posted from finally, so handler hears back even when the load throws. An
					// unchecked exception leaves what at 0, which matches no case.
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

}
