package com.qq.org.rank;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.org.BaseActivity;
import com.qq.org.R;
import com.qq.org.base.app.ImageLoaderApp;
import com.qq.org.util.ContentUtil;
import com.qq.org.util.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 排行榜
 */
public class RankMainActivity extends BaseActivity {
	private List<Object> listUser = new ArrayList<Object>();// 能量榜:今日卡路里从高到低
	private RankAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank_main);
		initHead(this);
		adapter = new RankAdapter();
		((ListView) findViewById(R.id.listView)).setAdapter(adapter);
		findViewById(R.id.nl_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
		getData();
	}

	@Override
	protected void initHead(Activity activity) {
		super.initHead(activity);
		title.setText("排行榜");
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			listUser = (List<Object>) msg.obj;
			adapter.notifyDataSetChanged();
		};
	};

	// 获取能量榜
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> condition = new HashMap<String, String>();
				condition.put("url", ContentUtil.REQUEST_URL);
				condition.put("param", "<opType>getCalorieRankList</opType>");
				Message msg = Message.obtain();
				try {
					msg.obj = baseInterface.getObjectList(condition, new UserInfo());
				} catch (Exception e) {
					msg.obj = new ArrayList<Object>();
					e.printStackTrace();
				} finally {
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	class RankAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listUser.size();
		}

		@Override
		public Object getItem(int position) {
			return listUser.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.rank_nl_list_item, null);
			}
			UserInfo info = (UserInfo) listUser.get(position);
			TextView rank = (TextView) convertView.findViewById(R.id.rank);
			rank.setText(String.valueOf(position + 1));
			rank.setBackgroundResource(position < 3 ? R.drawable.ranktop3 : R.drawable.rankother);
			((TextView) convertView.findViewById(R.id.user_name)).setText(info.getUserName());
			((TextView) convertView.findViewById(R.id.count)).setText(info.getUserCalorie());
			ImageLoaderApp.getIns().display(info.getUserHead(),
					(ImageView) convertView.findViewById(R.id.user_head), R.drawable.create_head, 0);
			return convertView;
		}
	}
}
