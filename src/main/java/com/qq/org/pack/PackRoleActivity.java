/*
 * Shows the user's role items in a horizontal gallery and lets the user switch which role is in
 * use. onCreate builds the views and calls getDataThread, whose background thread fetches the list
 * with a getFigureBpList request into the shared list field and posts a status code to handler.
 * handler fills the adapter and selects the role marked in use. Selecting an item shows its
 * picture and minimum level, and for an item not in use it wires drawBtn to useRole. useRole
 * confirms, sends useBackpack on another thread and reports through useHandler, which reloads the
 * list on success.
 */
package com.qq.org.pack;

import com.qq.org.util.ContentUtil;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qq.org.BaseActivity;
import com.qq.org.IBaseMethod;
import com.qq.org.R;
import com.qq.org.base.app.ImageLoaderApp;
import com.qq.org.shop.GalleryAdapter;
import com.qq.org.util.StringUtil;
import com.qq.org.util.model.RoleModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackRoleActivity extends BaseActivity implements IBaseMethod,
		AdapterView.OnItemSelectedListener {

	private GalleryAdapter adapter;

	private Button drawBtn;

	/**
	 * Request map rebuilt on every background call; it holds the request url and an XML-like param
	 * string.
	 */
	private Map<String, String> condition;

	private RoleModel roleModel;

	/**
	 * Written by the loading thread and read on the main thread by handler and onItemSelected;
	 * gallery positions match list positions because adapter.update receives this same list.
	 */
	private List<Object> list;

	private Gallery gallery;

	private ImageView role, pannel1;
	private RelativeLayout re1, re2;
	private ScrollView pannel2;

	private TextView role_desc1, coin_my;

	/**
	 * Screen width and height in pixels, taken in initView and passed to GalleryAdapter.
	 */
	static int w1;
	static int h1;

	private String level, sex,coin;

	/**
	 * Gallery index to select after a reload; onItemSelected keeps it in step with the user's
	 * choice and handler moves it to the role in use.
	 */
	private int curPosition = 0;

	DisplayMetrics dm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_role);
		initView();
		getDataThread(0);
	}

	@Override
	public void initView() {

		re1 = (RelativeLayout) findViewById(R.id.r1);
		re2 = (RelativeLayout) findViewById(R.id.r2);
		re1.setVisibility(View.GONE);
		re2.setVisibility(View.GONE);

		coin_my = (TextView) findViewById(R.id.coin);
		coin_my.setVisibility(View.GONE);
		pannel1 = (ImageView) findViewById(R.id.pannel1);
		pannel2 = (ScrollView) findViewById(R.id.pannel2);

		drawBtn = (Button) findViewById(R.id.drawBtn);

		level = getByName("userLevel");
		// A missing, empty or literal "null" level falls back to "1", so GalleryAdapter always
		// receives a level string.
		if (level == null || "".equals(level) || "null".equals(level)) {
			level = "1";
		}

		sex = getByName("userSex");
		// The same fallback applies to sex, which defaults to "0".
		if (sex == null || "".equals(sex) || "null".equals(sex)) {
			sex = "0";
		}
		
		coin = getByName("userGold");
		// Any gold value that StringUtil.checkStrNull rejects becomes "0".
		if (!StringUtil.checkStrNull(coin)) {
			coin = "0";
		}

		gallery = (Gallery) findViewById(R.id.gallery);
		role = (ImageView) findViewById(R.id.role);
		role_desc1 = (TextView) findViewById(R.id.role_desc1);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);// 获得屏幕分辨率
		w1 = dm.widthPixels;
		h1 = dm.heightPixels;

		adapter = new GalleryAdapter(this, w1, h1, level);

		gallery.setAdapter(adapter);

		gallery.setOnItemSelectedListener(this);

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, final int position,
			long id) {
		// Tells the adapter which item to highlight before this item's picture, text and button
		// are refreshed.
		adapter.setSelectItem(position);

		final RoleModel model = (RoleModel) list.get(position);
		curPosition = position;

		ImageLoaderApp.getIns().display(model.getUrl(), role, 0, 0);
		role_desc1.setText("当前可使用等级 " + model.getMinLv() + " 级");
		role_desc1.setTextColor(getResources().getColor(R.color.hui));

		// Only an item whose use flag is "0" gets a working button. Any other value shows the
		// in-use image and removes the listener, so a click listener from an earlier selection
		// cannot fire.
		if ("0".equals(model.getUse())) {
			drawBtn.setBackgroundResource(R.drawable.btn_press_friend_detail);
			drawBtn.setText("使 用");
			drawBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					useRole(model.getId());
				}
			});
		} else {
			drawBtn.setBackgroundResource(R.drawable.is_used);
			drawBtn.setText("");
			drawBtn.setOnClickListener(null);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	public void useRole(final String roleId) {
		// Asks for confirmation first, and only the OK callback starts the request. dlg and dg are
		// shared dialog fields, which is how useHandler later closes the progress dialog.
		dlg = showAlert_msg2("使用角色", "确定使用?", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();

				dg = showDialogDeal(PackRoleActivity.this);

				new Thread(new Runnable() {
					@Override
					public void run() {
						condition = new HashMap<String, String>();
						condition.put("url", ContentUtil.REQUEST_URL);
						condition.put(
								"param",
								"<opType>" + "useBackpack"
										+ "</opType>"
										+ "<userId>" + userId
										+ "</userId>" + "<bpId>"
										+ roleId + "</bpId>");
						Message msg = Message.obtain();
						try {
							String result = baseInterface.getStringResult(condition);

							if (!StringUtil.checkStrNull(result)) {
								msg.what = 1;
							} else {
								// The reply is read as a numeric status: "0" reports success and
								// "3" a parameter error. A non-numeric reply throws, is caught
								// below and becomes failure code 1.
								msg.what = Integer.valueOf(result);
							}
						} catch (Exception e) {
							msg.what = 1;
							e.printStackTrace();
						}
						useHandler.sendMessage(msg);
					}
				}).start();
			}
		}, null);
	}

	/**
	 * Runs on the main thread with useRole results; any code other than 0 to 3 only closes the
	 * progress dialog.
	 */
	private Handler useHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dg.cancel();
			switch (msg.what) {
			case 0:
				showToast("更换成功!");
				// Marks the button as in use at once, then reloads the list so that the in-use
				// flags and the selection come from the server.
				drawBtn.setBackgroundResource(R.drawable.is_used);
				drawBtn.setText("");
				drawBtn.setOnClickListener(null);
				getDataThread(0);
				break;
			case 1:
				showToast("更换失败!");
				break;
			case 2:
				showToast("更换失败,用户id有误 !");
				break;
			case 3:
				showToast("更换失败,参数错误!");
				break;
			}
		}
	};

	@Override
	public void getBundle() {

	}

	@Override
	public void getDataThread(int type) {
		dg = showDialogLoad(PackRoleActivity.this);

		new Thread(new Runnable() {
			@Override
			public void run() {
				condition = new HashMap<String, String>();
				condition.put("url", ContentUtil.REQUEST_URL);
				condition
						.put("param",
								"<opType>"
										+ "getFigureBpList"
										+ "</opType>"
										+ "<userId>" + userId + "</userId>");
				roleModel = new RoleModel();
				Message msg = Message.obtain();
				try {
					list = baseInterface.getObjectList(condition,
							roleModel);

					// An empty list counts as failure, so handler shows the empty panel instead of
					// the gallery.
					if (list.size() == 0) {
						msg.what = 1;
					} else {
						msg.what = 0;
					}

				} catch (InstantiationException e) {
					msg.what = 1;
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					msg.what = 1;
					e.printStackTrace();
				}

				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Closes the loading dialog, then shows either the gallery panel with the new data or the
	 * empty panel.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dg.cancel();
			switch (msg.what) {
			case 0:
				pannel1.setVisibility(View.GONE);
				pannel2.setVisibility(View.VISIBLE);
				adapter.update(list);
				
				// Scans every item and keeps the last one whose use flag is "1"; if none matches,
				// curPosition keeps its previous value. For flags 0, 1, 0 the gallery moves to
				// index 1.
				for(int i = 0;i<list.size();i++){
					RoleModel model = (RoleModel)list.get(i);
					
					if("1".equals(model.getUse())){
						curPosition = i ;
					}
				}
				
				gallery.setSelection(curPosition);
				break;
			case 1:
				pannel1.setVisibility(View.VISIBLE);
				pannel2.setVisibility(View.GONE);
				break;
			}
		}
	};
}
