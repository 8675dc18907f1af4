/*
 * Shows incoming friend requests in a swipeable list and lets the user accept, delete or open each
 * one. Every server call runs on its own thread, builds a tag-style param string from an opType
 * and the inherited userId, and posts a Message whose what code tells a main-thread handler what
 * to show. The rows come from the activity's list field, which the inner adapter reads directly,
 * so replacing that field and notifying the adapter refreshes the screen. Accepting a request
 * broadcasts "refreshNewFriend" and "refreshFriend" and then loads the new friend's details; this
 * activity's own receiver catches the first broadcast and reloads the list.
 */
package com.qq.org.friend;

import com.qq.org.util.ContentUtil;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.org.BaseActivity;
import com.qq.org.IBaseMethod;
import com.qq.org.R;
import com.qq.org.base.app.ImageLoaderApp;
import com.qq.org.swipe.SimpleSwipeListener;
import com.qq.org.swipe.SwipeLayout;
import com.qq.org.swipe.adapter.BaseSwipeAdapter;
import com.qq.org.util.StringUtil;
import com.qq.org.util.model.friend.FriendUser;
import com.qq.org.util.model.friend.NewFriendModel;
import com.qq.org.util.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新朋友
 */
public class NewFriendActivity extends BaseActivity implements IBaseMethod {
	/**
	 * Registered in onCreate only while null, then unregistered and cleared in onDestroy, so each
	 * activity lifetime has one receiver.
	 */
	private BroadcastReceiver brRefreshNewFriend;
	private Intent intent;
	private ListView listView;
	/**
	 * Shared with NearFriendAdapter, which reads it for counts and rows; it is only replaced on
	 * the main thread, in handler case 1.
	 */
	private List<Object> list = new ArrayList<>();
	private NearFriendAdapter adapter;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The cast holds because getDataThread sets what to 1 only together with a list in
				// obj.
				list = (List<Object>) msg.obj; // 在主线程换上新列表
				adapter.notifyDataSetChanged();
				break;
			case 2:
				showToast("网络异常");
				break;
			case 10:
				// Success path of acceptFriend, where a server reply of "0" became 10. The
				// refreshNewFriend broadcast reaches this activity's own receiver, which reloads
				// the request list.
				showToast("已成功添加");
				Intent in = new Intent("refreshNewFriend");
				in.putExtra("msg", "1");
				NewFriendActivity.this.sendBroadcast(in);
				Intent inFriend = new Intent("refreshFriend");
				inFriend.putExtra("msg", "1");
				NewFriendActivity.this.sendBroadcast(inFriend);
				// obj is the friend id that acceptFriend sets before it parses the reply.
				String friendId = (String) msg.obj;
				// 获取好友数据
				NewFriendActivity.this.getFriendUserDetail(friendId);
				break;
			case 11:
				showToast("网络异常");
				break;
			case 12:
				// Reached when acceptFriend gets a reply of "2", because 2 + 10 = 12.
				showToast("验证失败");
				break;
			case 100:
				Intent friendInent = new Intent(NewFriendActivity.this,
						FriendDetailActivity.class);
				// Sent only with a non-null user whose rt is not "2".
				FriendUser user = (FriendUser) msg.obj;
				friendInent.putExtra("friendUser", user);
				startActivity(friendInent);
				break;
			case 101:
				showToast("网络异常,读取用户信息失败");
				break;
			case 102:
				showToast("用户信息已过期");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_refresh_listview);
		initView();
		// Starts the first load; the adapter shows the empty initial list until the handler swaps
		// in the result.
		getDataThread(0);

		if (brRefreshNewFriend == null) {
			brRefreshNewFriend = new BroadcastReceiverForNewFriend();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("refreshNewFriend");
			this.registerReceiver(brRefreshNewFriend, intentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (brRefreshNewFriend != null) {
			try {
				// Any failure to unregister is ignored, so destruction still completes.
				this.unregisterReceiver(brRefreshNewFriend);
				brRefreshNewFriend = null;
			} catch (Exception e) {

			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void initView() {
		listView = (ListView) findViewById(R.id.listView);
		adapter = new NearFriendAdapter(this);
		listView.setAdapter(adapter);
	}

	@Override
	public void getBundle() {

	}

	/**
	 * 获取数据
	 * 
	 * @param index
	 */
	@Override
	public void getDataThread(int index) {
		// Runs on a worker thread because the request blocks; results reach the UI only through
		// handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> condition = new HashMap<String, String>();
				condition.put("url", ContentUtil.REQUEST_URL);
				String param = "<opType>getFriendList</opType>" + "<type>0</type>"
						+ "<userId>" + userId + "</userId>";
				condition.put("param", param);

				Message msg = Message.obtain();
				List<Object> list = new ArrayList<Object>();
				// On success what is 1 with the list in obj; on a reflection failure what is 2 and
				// obj stays null. The finally block sends the message in both cases.
				try {
					list = baseInterface.getObjectList(condition,
							new NewFriendModel());
					msg.obj = list;
					msg.what = 1;
				} catch (InstantiationException e) {
					msg.what = 2;
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					msg.what = 2;
					e.printStackTrace();
				} finally {
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 获取好友详细信息
	 * 
	 * @param friendId
	 */
	@SuppressWarnings("deprecation")
	public void getFriendUserDetail(final String friendId) {
		// The toast appears on the caller's thread before the request starts; callers are row
		// clicks and handler case 10.
		showToast("正在获取用户资料,请稍等...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> condition = new HashMap<String, String>();
				condition.put("url", ContentUtil.REQUEST_URL);
				String param = "<opType>getFriendInfoById</opType>"
						+ "<friendId>" + friendId + "</friendId>"
						+ "<userId>" + userId + "</userId>";
				condition.put("param", param);
				Message msg = Message.obtain();
				FriendUser user = new FriendUser();
				try {
					user = (FriendUser) baseInterface.getObjectInfo(condition,
							user);
					// Outcomes: a null user gives 101, rt "2" gives 102 (expired), and anything
					// else gives 100, which opens FriendDetailActivity with the user as an extra.
					if (user == null) {
						msg.what = 101;
					} else {
						msg.obj = user;
						if ("2".equals(user.getRt())) {
							msg.what = 102;
						} else {
							msg.what = 100;
						}
					}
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

	@SuppressLint("HandlerLeak")
	private Handler delhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 10:
				showToast("删除成功");
				// After a successful delete, the request list is reloaded from the server.
				NewFriendActivity.this.getDataThread(2);
				break;
			case 11:
				showToast("删除失败");
				break;
			case 12:
				showToast("网络异常");
				break;
			}
		}
	};

	/**
	 * 删除
	 * 
	 * @param friendId
	 */
	public void del(final String friendId) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> condition = new HashMap<String, String>();
				condition.put("url", ContentUtil.REQUEST_URL);
				String param = "<opType>delFriend</opType>"
						+ "<remarkMsg></remarkMsg>" + "<friendId>" + friendId
						+ "</friendId>" + "<userId>" + userId + "</userId>";
				condition.put("param", param);

				Message msg = Message.obtain();
				String data = baseInterface.getStringResult(condition);
				// Only data that passes StringUtil.checkStrNull is parsed. Otherwise, and also
				// when the reply is not a number, what is set to 12, the network-error case.
				if (StringUtil.checkStrNull(data)) {
					// 返回 0 表示成功，1 表示失败
					try {
						// Adds 10 to the server code: "0" becomes 10 (deleted) and "1" becomes 11
						// (failed). Other numbers give codes that delhandler ignores.
						msg.what = Integer.valueOf(data) + 10;
					} catch (NumberFormatException e) {
						msg.what = 12;
					}
				} else {
					msg.what = 12;
				}
				delhandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Swipe adapter for request rows. It holds no data of its own and reads the enclosing
	 * activity's list on every call.
	 */
	class NearFriendAdapter extends BaseSwipeAdapter {
		Context context;
		NewFriendActivity activity;

		public NearFriendAdapter(Context context) {
			this.context = context;
			// The cast requires that the adapter be built with a NewFriendActivity as its context.
			activity = (NewFriendActivity) context;
		}

		class ViewHolder {
			TextView userName;
			TextView userDesc;
			ImageView userSex;
			Button userRecevice;
			ImageView userHead;
			SwipeLayout swipeLayout;
			// 查看、删除
			LinearLayout delete;
		}

		/**
		 * One holder field is shared by generateView and fillValues; fillValues reloads it from
		 * the view's tag, so it matches the row being filled.
		 */
		ViewHolder holder;

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public int getSwipeLayoutResourceId(int arg0) {
			return R.id.swipe;
		}

		@SuppressLint("InflateParams")
		@Override
		public View generateView(int position, ViewGroup parent) {
			// Builds a fresh row each time and stores its holder as the tag; fillValues binds the
			// data afterwards.
			View convertView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.friend_newfriend_item, null);
			holder = new ViewHolder();
			holder.userName = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.userDesc = (TextView) convertView
					.findViewById(R.id.user_desc);
			holder.userSex = (ImageView) convertView
					.findViewById(R.id.user_sex);
			holder.userRecevice = (Button) convertView
					.findViewById(R.id.user_recevice);
			holder.userHead = (RoundAngleImageView) convertView
					.findViewById(R.id.user_pic);

			holder.swipeLayout = (SwipeLayout) convertView
					.findViewById(getSwipeLayoutResourceId(position));
			holder.delete = (LinearLayout) convertView
					.findViewById(R.id.ll_menu);

			convertView.setTag(holder);
			return convertView;
		}

		@SuppressLint("DefaultLocale")
		@Override
		public void fillValues(final int position, View convertView) {
			final NewFriendModel info = (NewFriendModel) list.get(position);

			holder = (ViewHolder) convertView.getTag();
			holder.userName.setText(info.getUserName());
			holder.userDesc.setText(info.getMsg());
			String sex = info.getUserSex();
			// Sex "0" shows the female icon; any other value, including null, shows male.
			if ("0".equals(sex)) {
				holder.userSex.setBackgroundResource(R.drawable.female);
			} else {
				holder.userSex.setBackgroundResource(R.drawable.male);
			}

			ImageLoaderApp.getIns().display(info.getUserHead(),
					holder.userHead, R.drawable.create_head, 0);

			holder.userRecevice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// friendId is the sender's user id, captured when the row was bound.
					NearFriendAdapter.this.acceptFriend(info.getUserId());
				}
			});
			// Tapping the row body loads the sender's details, which handler case 100 then opens.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					NewFriendActivity.this.getFriendUserDetail(info.getUserId());
				}

			});

			holder.swipeLayout
					.addSwipeListener(new SimpleSwipeListener() {
						@Override
						public void onOpen(SwipeLayout layout) {
							// 滑开的操作
						}
					});
			holder.swipeLayout
					.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {

						@Override
						public void onDoubleClick(SwipeLayout layout,
								boolean surface) {
						}

					});
			
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Reads the list when the click happens, so the id comes from whichever model
					// sits at this position at that moment.
					NewFriendModel model = (NewFriendModel) list
							.get(position);
					NewFriendActivity.this.del(model.getUserId());
				}
			});
		}
			
		
		/**
		 * 通过好友请求
		 * 
		 */
		private void acceptFriend(final String friendId) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Map<String, String> condition = new HashMap<String, String>();
					condition.put("url", ContentUtil.REQUEST_URL);
					String param = "<opType>acceptFriend</opType>"
							+ "<friendId>" + friendId + "</friendId>"
							+ "<userId>" + userId + "</userId>";
					condition.put("param", param);
					Message msg = Message.obtain();
					try {
						String result = baseInterface
								.getStringResult(condition);
						msg.obj = friendId;
						// An empty reply, or the text "null", is treated as "1", which gives 11
						// and a network-error toast.
						if (result == null || "".equals(result) || "null".equals(result)) {
							result = "1";
						}
						// Adds 10 to the server code: "0" gives 10 (accepted) and "2" gives 12
						// (verification failed). A reply that is not a number throws, is caught,
						// and gives 11.
						msg.what = Integer.valueOf(result) + 10;
					} catch (Exception e) {
						msg.what = 11;
					} finally {
						// Posted to the activity's handler, which for code 10 also refreshes both
						// lists and fetches the friend's details using msg.obj.
						handler.sendMessage(msg);
					}
				}
			}).start();
		}

	}

	/**
	 * Reloads the request list when a "refreshNewFriend" broadcast carries msg "1"; any other msg
	 * value is ignored.
	 */
	class BroadcastReceiverForNewFriend extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("新的朋友", "this is OK");
			String msg = intent.getStringExtra("msg");
			if ("1".equals(msg)) {
				NewFriendActivity.this.getDataThread(0);
			}
		}
	}

}
