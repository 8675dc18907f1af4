/*
 * Searches other users by name as the text changes, lists the matches, and opens a detail screen
 * for a tapped match. Each edit goes through filterData, which bumps searchNo and either clears
 * the list or starts getDataThread on a worker thread. The worker posts a Message to handler,
 * which swaps in the result list and refreshes NearFriendAdapter. The adapter reads the activity's
 * list field directly. A tapped row calls getFriendUserDetail, whose reply also comes back through
 * handler. Codes 1 to 3 come from searches and 100 to 102 from detail lookups.
 */
package com.qq.org.friend;

import com.qq.org.util.ContentUtil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.org.BaseActivity;
import com.qq.org.IBaseMethod;
import com.qq.org.R;
import com.qq.org.base.app.ImageLoaderApp;
import com.qq.org.friend.util.ClearEditText;
import com.qq.org.util.model.friend.FriendUser;
import com.qq.org.util.model.friend.NewFriendModel;
import com.qq.org.util.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查找新朋友-用户名搜索
 */
public class AddFriendActivity extends BaseActivity implements IBaseMethod {
	private ImageButton back;
	private EditText search;
	private ListView listView;
	private TextView text_no;
	private Intent intent;
	private RelativeLayout re;
	private NearFriendAdapter adapter;// 好友列表数据适配器
	private String userName;
	/**
	 * Shared with NearFriendAdapter, which sizes and fills rows from whatever list this field
	 * holds; handler replaces it wholesale and filterData empties it in place.
	 */
	private List<Object> list = new ArrayList<Object>();
	/**
	 * Example: typing "a" and then "ab" gives searchNo 1 and then 2, so a late reply tagged 1 is
	 * dropped by handler.
	 */
	private int searchNo;// 第几次输入,只显示最近一次的搜索结果

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_addfriend);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 文本监听
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			filterData(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * 内部类-消息处理事件
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Runs before any other check, so every reply, stale or not and search or detail,
			// closes the dialog currently held in dg.
			dg.cancel();
			// Only search results (codes 1 and 3) are compared with searchNo; a network error
			// (code 2) carries no tag and is shown whenever it arrives.
			if ((msg.what == 1 || msg.what == 3) && msg.arg1 != searchNo) {
				return;// 输入已改变,丢弃旧的搜索结果
			}
			switch (msg.what) {
			case 1:// 加载数据成功
				// Replacing the field is enough to refresh the rows, because getCount and getView
				// read list directly.
				list = (List<Object>) msg.obj;
				text_no.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;
			case 2:// 网络异常
				showToast("网络异常");
				break;
			case 3:// 数据为空
				// An empty result still replaces list so that old rows disappear, and text_no is
				// shown in their place.
				list = (List<Object>) msg.obj;
				text_no.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				break;
			case 100:// 查看用户详细信息
				// The FriendUser from the detail lookup travels as the "friendUser" extra, so it
				// must be Serializable or Parcelable for putExtra to accept it.
				Intent intent = new Intent(AddFriendActivity.this, FriendDetailActivity.class);
				intent.putExtra("friendUser", (FriendUser) msg.obj);
				startActivity(intent);
				break;
			case 101:// 读取用户信息失败
				showToast("网络异常,读取用户信息失败");
				break;
			case 102: // 用户信息过期
				showToast("用户信息过期");
				break;
			}
		};
	};

	@Override
	public void initView() {
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		search = (ClearEditText) findViewById(R.id.filter_edit);
		search.addTextChangedListener(filterTextWatcher);
		text_no = (TextView) findViewById(R.id.text_no);
		listView = (ListView) findViewById(R.id.listView);
		// The adapter constructor casts its context to AddFriendActivity, so it must be built with
		// this activity.
		adapter = new NearFriendAdapter(this);
		listView.setAdapter(adapter);
	}

	@Override
	public void getBundle() {
	}

	/**
	 * 过滤查询
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		userName = filterStr;
		// Bumped before the empty check, so clearing the box also invalidates any request still in
		// flight.
		searchNo++;
		if (TextUtils.isEmpty(filterStr)) {
			// Empty input sends no request; the shared list is emptied in place and the adapter is
			// refreshed.
			list.clear();
			text_no.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		} else {
			dg = showDialogDeal(this);
			getDataThread(0);
		}
	}

	@Override
	public void getDataThread(int type) {
		// The search number is captured now, but userName is read later inside the worker when it
		// builds the request.
		final int no = searchNo;
		new Thread(new Runnable() {
			@Override
			public void run() {

				Map<String, String> condition = new HashMap<String, String>();
				condition.put("url", ContentUtil.REQUEST_URL);
				// 用户输入需转义，避免破坏请求的 XML 结构
				condition.put("param", "<opType>findFriend</opType>" + "<userName>" + TextUtils.htmlEncode(userName)
						+ "</userName>" + "<userId>" + userId + "</userId>");
				Message msg = Message.obtain();
				// This local list hides the activity's field, so the worker never modifies the
				// shared list; only handler replaces it.
				List<Object> list = new ArrayList<Object>();
				try {
					list = baseInterface.getObjectList(condition, new NewFriendModel());
					msg.obj = list;
					msg.arg1 = no;
					msg.what = 1;
					// A successful search with no rows is reported as 3 instead of 1, so handler
					// shows text_no.
					if (list.size() == 0) {
						msg.what = 3;
					}
				} catch (InstantiationException e) {
					msg.what = 2;
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					msg.what = 2;
					e.printStackTrace();
				} finally {
					// Sent from finally, so a reply is posted even when the lookup throws. An
					// unchecked exception leaves what at 0, which handler ignores apart from
					// closing the dialog.
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 查看用户信息
	 * 
	 * @param friendId
	 */
	public void getFriendUserDetail(final String friendId) {

		dg = showDialogLoad(this);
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
					msg.obj = friendUser;
					// msg.obj is set before these checks, so code 101 carries a null object and
					// code 102 carries the expired user.
					if (friendUser == null) {// 没有应答
						msg.what = 101;
					} else if ("2".equals(friendUser.getRt())) {// 过期
						msg.what = 102;
					} else {
						msg.what = 100;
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

	/**
	 * 内部类-搜索列表适配器
	 */
	class NearFriendAdapter extends BaseAdapter {
		Context context;
		AddFriendActivity activity;
		/**
		 * One holder is shared by all getView calls and reloaded from each row's tag, so it only
		 * refers to the current row during one call.
		 */
		ViewHolder holder;

		class ViewHolder {
			TextView userName;
			TextView userDesc;
			ImageView userSex;
			ImageView userHead;
		}

		public NearFriendAdapter(Context context) {
			this.context = context;
			this.activity = ((AddFriendActivity) context);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int index) {
			return list.get(index);
		}

		public long getItemId(int index) {
			return 0;
		}

		public View getView(final int index, View view, ViewGroup parent) {
			final NewFriendModel info = (NewFriendModel) list.get(index);
			// A recycled row already holds its ViewHolder in its tag; only a new row is inflated
			// and has its child views looked up.
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_list_item, null);
				holder = new ViewHolder();
				holder.userName = (TextView) view.findViewById(R.id.user_name);
				holder.userDesc = (TextView) view.findViewById(R.id.user_desc);
				holder.userSex = ((ImageView) view.findViewById(R.id.user_sex));
				holder.userHead = ((RoundAngleImageView) view.findViewById(R.id.user_pic));
				view.setTag(holder);
			}
			holder = (ViewHolder) view.getTag();
			holder.userName.setText(info.getUserName());
			holder.userDesc.setText(info.getUserSign());
			String sex = info.getUserSex();
			// A sex of "0" shows the female icon; any other value, null included, shows the male
			// icon.
			if ("0".equals(sex)) {
				holder.userSex.setBackgroundResource(R.drawable.female);
			} else {
				holder.userSex.setBackgroundResource(R.drawable.male);
			}
			ImageLoaderApp.getIns().display(info.getUserHead(), holder.userHead, R.drawable.create_head, 0);
			view.setOnClickListener(new View.OnClickListener() {
				NewFriendModel infos;
				{
					infos = (NewFriendModel) list.get(index);
				}
				@Override
				public void onClick(View v) {
					getFriendUserDetail(infos.getUserId());
				}
			});
			return view;
		}
	}
}
