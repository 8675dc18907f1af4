/*
 * Lists the users who supported a photo wall entry and opens a user's profile on tap. onCreate
 * reads photoWallId from the intent and builds the title and list. getDataThread then fetches the
 * users on a background thread and posts them to handler, which swaps them into supportPeopleList
 * and refreshes NearFriendAdapter, which reads that field directly. Tapping a row calls
 * getFriendUserDetail, whose own thread fetches the user and posts to the same handler. The
 * handler's codes therefore split between list loading (1, 2) and profile loading (100 to 102).
 */
package com.qq.org.photo;

import com.qq.org.util.ContentUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.org.BaseActivity;
import com.qq.org.IBaseMethod;
import com.qq.org.R;
import com.qq.org.base.app.ImageLoaderApp;
import com.qq.org.friend.FriendDetailActivity;
import com.qq.org.util.model.friend.FriendUser;
import com.qq.org.util.model.friend.NewFriendModel;
import com.qq.org.util.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SupportPeopleActivity extends BaseActivity implements IBaseMethod{


	/**
	 * Starts empty so the adapter can count rows before the first load; it is replaced as a whole
	 * on the main thread.
	 */
	private List<Object> supportPeopleList = new ArrayList<Object>();

	private String URL = ContentUtil.REQUEST_URL;

	private ListView listView;
	
	private NearFriendAdapter adapter;
	
	private TextView list_title;
	
	private String photoWallId;
	private Intent intent;
	
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_refresh_title_listview);

		// Expected in the starting intent; it goes straight into the request param.
		photoWallId = getIntent().getStringExtra("photoWallId");
		
		initHead(this);

		initView();
		getDataThread(0);
	}

	@Override
	protected void initHead(Activity activitys) {
		super.initHead(activitys);
		// Replaces the title text after the base header setup.
		title.setText("赞过的用户");
	}

	@Override
	public void initView() {
		list_title = (TextView) findViewById(R.id.list_title);
		list_title.setVisibility(View.VISIBLE);
		
		listView = (ListView) findViewById(R.id.listView);
		imageView = (ImageView) findViewById(R.id.noImg);
		
		adapter = new NearFriendAdapter(this);
		listView.setAdapter(adapter);
	}
	
	@Override
	public void getBundle() {
	}

	@Override
	public void getDataThread(final int type) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> condition = new HashMap<String, String>();
				condition.put("url", URL);
				condition.put("param",
						"<opType>"
								+ "getPhotoWallSupportUser" + "</opType>" + "<photoWallId>" + photoWallId
								+ "</photoWallId>");

				Message msg = Message.obtain();
				NewFriendModel supportUser = new NewFriendModel();
				try {
					msg.obj = baseInterface.getObjectList(
							condition, supportUser);
					// Reports success whatever the list size; handler chooses between the list and
					// the empty image.
					msg.what = 1;
				} catch (InstantiationException e) {
					msg.what = 2;
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					msg.what = 2;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				supportPeopleList = (List<Object>) msg.obj; // 在主线程换上新列表
				adapter.notifyDataSetChanged();
				// An empty result shows the noImg placeholder instead of an empty list.
				if(supportPeopleList.size() == 0){
					imageView.setVisibility(View.VISIBLE);
				}else{
					imageView.setVisibility(View.GONE);
				}
				break;
			case 2:
				showToast("网络异常");
				break;
			// 好友详情获取
			case 100:
				// msg.obj carries the FriendUser posted by getFriendUserDetail.
				Intent intents = new Intent(SupportPeopleActivity.this,
						FriendDetailActivity.class);
				intents.putExtra("friendUser", (FriendUser) msg.obj);
				startActivity(intents);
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
	
	class NearFriendAdapter extends BaseAdapter {
		/**
		 * One holder field is shared by all rows and reassigned on every getView call, so it only
		 * points at the row being bound.
		 */
		ViewHolder holder;

		Context context;

		public NearFriendAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return supportPeopleList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return supportPeopleList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		class ViewHolder {
			TextView userName;
			TextView userDesc;
			ImageView userSex;
			ImageView userHead;
		}

		@Override
		public View getView(final int index, View convertView, ViewGroup parent) {
			final NewFriendModel info = (NewFriendModel) supportPeopleList
					.get(index);

			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.friend_list_item, null);

				holder = new ViewHolder();
				holder.userName = (TextView) convertView.findViewById(R.id.user_name);
				holder.userDesc = (TextView) convertView.findViewById(R.id.user_desc);
				holder.userSex = (ImageView) convertView.findViewById(R.id.user_sex);
				holder.userHead = (RoundAngleImageView) convertView.findViewById(R.id.user_pic);

				convertView.setTag(holder);
			}

			holder = (ViewHolder) convertView.getTag();

			holder.userName.setText(info.getUserName());
			holder.userDesc.setText(info.getUserSign());

			String sex = info.getUserSex();
			// Only "0" shows the female icon; any other value, null included, shows the male icon.
			if ("0".equals(sex)) {
				holder.userSex.setBackgroundResource(R.drawable.female);
			} else {
				holder.userSex.setBackgroundResource(R.drawable.male);
			}

			ImageLoaderApp.getIns().display(info.getUserHead(),
					holder.userHead, R.drawable.create_head, 0);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				// The item is looked up when the listener is created at bind time, so the click
				// opens the user this row showed when it was bound.
				final NewFriendModel infos = (NewFriendModel) supportPeopleList
						.get(index);

				@Override
				public void onClick(View arg0) {
					getFriendUserDetail(infos.getUserId());
				}
			});

			return convertView;
		}
	}
	
	public void getFriendUserDetail(final String friendId) {
		// Tapping your own row only shows a toast; userId comes from BaseActivity and must be
		// non-null for this comparison.
		if(userId.equals(friendId)){
			showToast("您不能点击自己...");
		}else{
			showToast("正在获取用户资料,请稍等...");

			new Thread(new Runnable() {
				@Override
				public void run() {
					Map<String, String> condition = new HashMap<String, String>();
					condition.put("url", ContentUtil.REQUEST_URL);
					condition.put("param", "<opType>"
							+ "getFriendInfoById" + "</opType>"
							+ "<friendId>" + friendId + "</friendId>" + "<userId>"
							+ userId + "</userId>");

					Message msg = Message.obtain();

					FriendUser user = new FriendUser();
					try {
						user = (FriendUser) baseInterface.getObjectInfo(condition,
								user);

						// A null user is a read failure (101), a user whose rt is "2" is treated
						// as expired (102), and any other rt opens the profile (100).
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
						// Sent in finally so that every path, including the caught exceptions,
						// reaches the handler.
						handler.sendMessage(msg);
					}
				}
			}).start();
		}
	}
}
