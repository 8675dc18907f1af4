/*
 * Shows a paged ranking of photos for the region or city given in the intent, each row with image,
 * owner name and score. loadPage fetches page currPage on a new thread, and the handler appends it
 * to listObject on the main thread. The scroll listener increments currPage and loads again
 * whenever the last row becomes visible. The loading and isEnd flags gate that listener, so only
 * one request runs at a time and paging stops after a short page.
 */
package com.qq.org.photo.pk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.org.BaseActivity;
import com.qq.org.R;
import com.qq.org.base.app.ImageLoaderApp;
import com.qq.org.photo.ImageModel;
import com.qq.org.util.ContentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 照片墙排行,extras: regionId, regionName, cityCode, cityName
 * 本区域(regionId为"0"时本城市)的照片按得分从高到低,每页24条,滑到底加载下一页
 */
public class PhotoWallPk_AllRankingActivity extends BaseActivity {

	private String regionId;
	private String cityCode;
	private List<Object> listObject = new ArrayList<Object>();
	private RankAdapter adapter = new RankAdapter();
	/**
	 * Also decides the end of paging: any page shorter than this is taken as the last.
	 */
	private int pageSize = 24;
	/**
	 * Set before the request and cleared only in the handler, so the repeated onScroll calls
	 * during a scroll start no duplicate request. If the request throws, no message arrives and
	 * loading stays true, so no further page is requested.
	 */
	private boolean loading;
	private boolean isEnd;// 已加载到最后一页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photowall_pk_allranking);
		initHead(this);
		regionId = getIntent().getStringExtra("regionId");
		cityCode = getIntent().getStringExtra("cityCode");
		ListView listView = (ListView) findViewById(R.id.ll_main_listView);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// totalItemCount > 0 skips the empty list, where 0 + 0 >= 0 would otherwise fire
				// at once. The first page comes from onCreate.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !loading && !isEnd) {
					// onCreate loads the starting value of currPage, and each scroll-triggered
					// load moves one page further.
					currPage++;
					loadPage();
				}
			}
		});
		loadPage();
	}

	@Override
	protected void initHead(Activity activity) {
		super.initHead(activity);
		title.setText("排 行");
	}

	private void loadPage() {
		loading = true;
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> condition = new HashMap<String, String>();
				condition.put("url", ContentUtil.REQUEST_URL);
				condition.put("param", "<opType>getPhotoWallRanking</opType>"
						+ "<regionId>" + regionId + "</regionId>"
						+ "<cityCode>" + cityCode + "</cityCode>"
						+ "<page>" + currPage + "</page>"
						+ "<size>" + pageSize + "</size>");
				try {
					List<Object> list = baseInterface.getObjectList(condition, new ImageModel());
					handler.sendMessage(handler.obtainMessage(0, list));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			List<Object> list = (List<Object>) msg.obj;
			// With 24 per page, a reply of 24 rows keeps paging, and 10 or 0 rows ends it. An
			// exactly full last page costs one more request that returns empty.
			isEnd = list.size() < pageSize;
			listObject.addAll(list);
			adapter.notifyDataSetChanged();
			loading = false;
		}
	};

	class RankAdapter extends BaseAdapter {

		public int getCount() {
			return listObject.size();
		}

		public Object getItem(int position) {
			return listObject.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and every field is set again below, so content from a
			// previous row is always overwritten.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.pk_allranking_list_item, parent, false);
			}
			ImageModel model = (ImageModel) listObject.get(position);
			ImageLoaderApp.getIns().display(model.getPhotoUrl(), (ImageView) convertView.findViewById(R.id.allranking_img), 0, 0);
			((TextView) convertView.findViewById(R.id.allranking_name)).setText(model.getUserName());
			((TextView) convertView.findViewById(R.id.allranking_num)).setText(model.getScore() + "分");
			return convertView;
		}
	}
}
