/*
 * Runs a pairwise photo vote for the region or city given in the intent. Each round shows two
 * photos side by side and, on a tap, sends which one was chosen and which was not. loadPair and
 * pick each make their network call on a new thread and return to the main thread through their
 * own Handler. pickHandler always calls loadPair again, so rounds continue until the server
 * returns fewer than two photos. The pair field is the shared state: each load replaces it, and
 * each pick empties it first.
 */
package com.qq.org.photo.pk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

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
 * 照片评审,extras: regionId, regionName, cityCode, cityName
 * 每次显示本区域(regionId为"0"时本城市)别人的两张照片,选中的一张加分,然后换下一组
 */
public class PhotoSelectPkActivity extends BaseActivity {

	private String regionId;
	private String cityCode;
	private ImageView leftImg;
	private ImageView rightImg;
	private View leftSupport;
	private View rightSupport;
	/**
	 * Starts empty, so taps before the first load are ignored by pick's size check.
	 */
	private List<Object> pair = new ArrayList<Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_pk_info);
		initHead(this);
		regionId = getIntent().getStringExtra("regionId");
		cityCode = getIntent().getStringExtra("cityCode");
		leftImg = (ImageView) findViewById(R.id.leftImg);
		rightImg = (ImageView) findViewById(R.id.rightImg);
		leftSupport = findViewById(R.id.leftSupport);
		rightSupport = findViewById(R.id.rightSupport);
		leftSupport.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pick(0);
			}
		});
		rightSupport.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pick(1);
			}
		});
		loadPair();
	}

	@Override
	protected void initHead(Activity activity) {
		super.initHead(activity);
		title.setText("评 审");
	}

	// 取下一组照片
	private void loadPair() {
		// The dialog is closed only by pairHandler. If getObjectList throws, no message is sent
		// and the dialog stays open.
		dg = showDialogLoad(this);
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> condition = new HashMap<String, String>();
				condition.put("url", ContentUtil.REQUEST_URL);
				// Parameters are XML-like fragments joined as text. Values are inserted as they
				// are, so a null regionId or cityCode is sent as the text "null".
				condition.put("param", "<opType>getPhotoWallPk</opType>"
						+ "<userId>" + userId + "</userId>"
						+ "<regionId>" + regionId + "</regionId>"
						+ "<cityCode>" + cityCode + "</cityCode>");
				try {
					List<Object> list = baseInterface.getObjectList(condition, new ImageModel());
					pairHandler.sendMessage(pairHandler.obtainMessage(0, list));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private Handler pairHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			dg.cancel();
			// The list replaces pair even when it holds fewer than two entries, which keeps pick
			// disabled.
			pair = (List<Object>) msg.obj;
			// With fewer than two photos, both images and both buttons are hidden before the
			// alert.
			showPair(pair.size() >= 2);
			if (pair.size() < 2) {
				showAlert_msg("暂时没有可以评审的照片了", "", null);
				return;
			}
			ImageLoaderApp.getIns().display(((ImageModel) pair.get(0)).getPhotoUrl(), leftImg, 0, 0);
			ImageLoaderApp.getIns().display(((ImageModel) pair.get(1)).getPhotoUrl(), rightImg, 0, 0);
		}
	};

	private void showPair(boolean show) {
		for (View v : new View[] { leftImg, rightImg, leftSupport, rightSupport }) {
			// INVISIBLE rather than GONE keeps the views' space, so the layout does not shift when
			// the next pair arrives.
			v.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
	}

	// 选中第index张照片,在下一组到来前隐藏这一组
	private void pick(int index) {
		// Ignores taps while no full pair is loaded, including the time between a vote and the
		// next pair.
		if (pair.size() < 2) {
			return;
		}
		final String photoWallId = ((ImageModel) pair.get(index)).getPhotoWallId();
		// 1 - index selects the other photo: index 0 gives 1, and index 1 gives 0.
		final String otherId = ((ImageModel) pair.get(1 - index)).getPhotoWallId();
		// Emptying pair before the request makes a second tap during the request return early, so
		// each pair gets at most one vote.
		pair = new ArrayList<Object>();
		showPair(false);
		dg = showDialogDeal(this);
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> condition = new HashMap<String, String>();
				condition.put("url", ContentUtil.REQUEST_URL);
				condition.put("param", "<opType>addPhotoWallPk</opType>"
						+ "<userId>" + userId + "</userId>"
						+ "<photoWallId>" + photoWallId + "</photoWallId>"
						+ "<otherPhotoWallId>" + otherId + "</otherPhotoWallId>");
				// Only a result of "0" counts as success; any other value, including null, sends
				// what = 1.
				String result = baseInterface.getStringResult(condition);
				pickHandler.sendEmptyMessage("0".equals(result) ? 0 : 1);
			}
		}).start();
	}

	private Handler pickHandler = new Handler() {
		public void handleMessage(Message msg) {
			dg.cancel();
			// A failed vote only shows a toast and is not retried, and the next pair loads either
			// way.
			if (msg.what != 0) {
				showToast("评审失败,请稍后再试!");
			}
			loadPair();
		}
	};
}
