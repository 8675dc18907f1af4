/*
 * Lists friends as recent chats and opens MessageActivity with the friend's id and name on a tap.
 * onCreate builds the list, starts a background load and registers a receiver. The load thread
 * asks the server for friends through baseInterface and passes either the result or an error code
 * to the main-thread handler, which swaps in the new list and refreshes the adapter. A
 * refreshNewTalk broadcast whose msg extra is "1" reloads the list, and onDestroy unregisters the
 * receiver.
 */
package com.qq.org.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.org.BaseActivity;
import com.qq.org.IBaseMethod;
import com.qq.org.R;
import com.qq.org.base.app.ImageLoaderApp;
import com.qq.org.util.ContentUtil;
import com.qq.org.util.model.friend.NewFriendModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 最近聊天:列出好友,点击进入聊天
 */
public class NearTalkActivity extends BaseActivity implements IBaseMethod {
	private ListView listView;
	private NearTalkAdapter adapter;
	private List<Object> listFriend = new ArrayList<Object>();// 数据源
	private BroadcastReceiver brRefreshNewTalk;// 新消息接收

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_refresh_listview);
		initView();
		getDataThread(0);
		regBroadcastReceiver();
	}

	@Override
	protected void regBroadcastReceiver() {
		super.regBroadcastReceiver();
		// The null check keeps a second call from registering another receiver.
		if (brRefreshNewTalk == null) {
			brRefreshNewTalk = new BroadcastReceiverForNewTalk();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("refreshNewTalk");
			registerReceiver(brRefreshNewTalk, intentFilter);
		}
	}

	/**
	 * 内部广播接收
	 */
	class BroadcastReceiverForNewTalk extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String msg = intent.getStringExtra("msg");
			// Any other msg value, or no value at all, is ignored.
			if ("1".equals(msg)) {
				getDataThread(0);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (brRefreshNewTalk != null) {
			// unregisterReceiver throws if the receiver is not registered; the exception is
			// swallowed so destruction carries on.
			try {
				unregisterReceiver(brRefreshNewTalk);// 取消注册广播接收
				brRefreshNewTalk = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Created on the main thread without a Looper argument, so messages are handled on the main
	 * thread, where the adapter may safely be touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 加载数据成功
				// The list is replaced rather than merged, and the adapter reads listFriend
				// directly, so notifyDataSetChanged alone is enough to show the new rows.
				listFriend = (List<Object>) msg.obj;
				adapter.notifyDataSetChanged();
				break;
			case 2:// 加载异常
				showToast("网络异常");
				break;
			}
		};
	};

	@Override
	public void initView() {
		listView = (ListView) findViewById(R.id.listView);
		adapter = new NearTalkAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes listFriend directly, which works because the adapter reads the
				// same list.
				NewFriendModel info = (NewFriendModel) listFriend.get(position);
				Intent intent = new Intent(NearTalkActivity.this, MessageActivity.class);
				intent.putExtra("friendId", info.getUserId());
				intent.putExtra("friendName", info.getUserName());
				startActivity(intent);
			}
		});
	}

	@Override
	public void getBundle() {
	}

	// 获取服务器数据
	@Override
	public void getDataThread(int type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> condition = new HashMap<String, String>();
				condition.put("url", ContentUtil.REQUEST_URL);
				condition.put("param", "<opType>getFriendList</opType>" + "<type>" + 2 + "</type><userId>" + userId
						+ "</userId>");
				// finally sends the message in every case; if what is still 0, it matches no case
				// in the handler and is ignored.
				Message msg = Message.obtain();
				try {
					// Runs on the worker thread, and the list reaches the UI only through the
					// handler.
					msg.obj = baseInterface.getObjectList(condition, new NewFriendModel());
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

	class NearTalkAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listFriend.size();
		}

		@Override
		public Object getItem(int position) {
			return listFriend.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are reused without a holder, so findViewById runs on every bind; every view
				// is set each time, so a reused row carries nothing over.
				convertView = getLayoutInflater().inflate(R.layout.friend_neartalk_item, null);
			}
			NewFriendModel info = (NewFriendModel) listFriend.get(position);
			((TextView) convertView.findViewById(R.id.user_name)).setText(info.getUserName());
			((TextView) convertView.findViewById(R.id.user_sign)).setText(info.getUserSign());
			// Avatars go through ImageLoaderApp, which drops a late image if the row has since
			// been bound to another friend.
			ImageLoaderApp.getIns().display(info.getUserHead(),
					(ImageView) convertView.findViewById(R.id.user_head), R.drawable.create_head, 0);
			return convertView;
		}
	}
}
