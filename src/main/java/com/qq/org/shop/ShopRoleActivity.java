/*
 * Shows the roles a user can buy in a gallery and lets them buy the selected one. getDataThread
 * loads the role list on a worker thread into the shared list field and posts a result code to
 * handler. On the main thread, handler swaps the empty panel for the content panel and fills the
 * role details. onItemSelected refreshes the details and the buy button whenever the gallery
 * selection changes. buyRole confirms, posts a purchase request from a worker thread and passes
 * the server's numeric reply to buyHandler, which reloads the list after a successful purchase.
 */
package com.qq.org.shop;

import com.qq.org.util.ContentUtil;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qq.org.BaseActivity;
import com.qq.org.IBaseMethod;
import com.qq.org.R;
import com.qq.org.base.app.ImageLoaderApp;
import com.qq.org.util.StringUtil;
import com.qq.org.util.model.RoleModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 角色契约
 */
public class ShopRoleActivity extends BaseActivity implements IBaseMethod, OnItemSelectedListener {

	private GalleryAdapter adapter;
	/**
	 * Written by the loader thread and read on the main thread. It is only read after handler
	 * receives code 0, so it is non-empty then.
	 */
	private List<Object> list;
	private Gallery gallery;
	private ImageView role, lock;
	private TextView role_desc1, role_desc2;
	private TextView coin_my, coin_need;
	private String level, coin;
	private ImageView pannel1;
	private Button drawBtn;
	private ScrollView pannel2;
	private RoleModel roleModel;
	/**
	 * Rebuilt before every request as a map with a "url" entry and an XML-like "param" entry for
	 * baseInterface.
	 */
	private Map<String, String> condition;
	/**
	 * Screen size in pixels, passed to GalleryAdapter so it can size its items.
	 */
	static int w1, h1;
	DisplayMetrics dm;
	private AlertDialog confirmDialog;
	private String sex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_role);
		initView();
		getDataThread(0);
	}

	@Override
	public void initView() {
		pannel1 = (ImageView) findViewById(R.id.pannel1);
		pannel2 = (ScrollView) findViewById(R.id.pannel2);
		drawBtn = (Button) findViewById(R.id.drawBtn);
		// Stored values fall back to defaults when missing or equal to the text "null": level "1",
		// sex "0", coin "0". level must stay numeric, because onItemSelected parses it with
		// Integer.valueOf.
		level = getByName("userLevel");
		if (level == null || "".equals(level) || "null".equals(level))
			level = "1";
		sex = getByName("userSex");
		if (sex == null || "".equals(sex) || "null".equals(sex))
			sex = "0";
		coin = getByName("userGold");
		if (!StringUtil.checkStrNull(coin))
			coin = "0";
		gallery = (Gallery) findViewById(R.id.gallery);
		role = (ImageView) findViewById(R.id.role);
		lock = (ImageView) findViewById(R.id.locks);
		role_desc1 = (TextView) findViewById(R.id.role_desc1);
		role_desc2 = (TextView) findViewById(R.id.role_desc2);
		coin_my = (TextView) findViewById(R.id.coin);
		coin_my.setText(coin);
		coin_need = (TextView) findViewById(R.id.coin2);
		role_desc1.setText("已解锁");
		role_desc1.setTextColor(getResources().getColor(R.color.hui));
		role_desc2.setText(level);
		role_desc2.setTextColor(getResources().getColor(R.color.hui));
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		w1 = dm.widthPixels;
		h1 = dm.heightPixels;
		adapter = new GalleryAdapter(this, w1, h1, level);
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
		adapter.setSelectItem(position);
		final RoleModel model = ((RoleModel) list.get(position));
		curPosition = position;
		System.out.println("curPosition 滑动后:" + curPosition);
		ImageLoaderApp.getIns().display(model.getUrl(), role, 0, 0);
		// minLv must be an integer string, or this throws NumberFormatException on the main
		// thread.
		int minLev = Integer.valueOf(model.getMinLv());
		// Buying is allowed only when the role is not owned (has is "0") and the user's level
		// reaches minLv. For example, minLv 5 with level 3 disables the button, and the block
		// below shows the lock.
		if ("0".equals(model.getHas()) && minLev <= Integer.valueOf(level)) {
			drawBtn.setBackgroundResource(R.drawable.btn_press_friend_detail);
			drawBtn.setText("购 买");
			drawBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					buyRole(model.getId());
				}
			});
		} else {
			drawBtn.setBackgroundResource(R.drawable.cannot_draw);
			drawBtn.setText("");
			// Clearing the listener stops the previous role's buy click from staying attached.
			drawBtn.setOnClickListener(null);
		}

		if (minLev > Integer.valueOf(level)) {
			role_desc1.setText("未解锁");
			role_desc1.setTextColor(getResources().getColor(R.color.C05));
			role_desc2.setTextColor(getResources().getColor(R.color.C05));
			lock.setVisibility(View.VISIBLE);
		} else {
			role_desc1.setText("已解锁");
			role_desc1.setTextColor(getResources().getColor(R.color.hui));
			role_desc2.setTextColor(getResources().getColor(R.color.hui));
			lock.setVisibility(View.GONE);
		}
		role_desc2.setText(model.getMinLv());
		coin_need.setText(model.getPrice());
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void getBundle() {
	}

	/**
	 * Kept across reloads so that, after a purchase, the refreshed list shows the same gallery
	 * position again.
	 */
	private int curPosition = 0;

	/**
	 * Runs on the main thread with a server reply code. Any code other than 0 to 5 only closes the
	 * progress dialog.
	 */
	private Handler buyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dg.cancel();
			switch (msg.what) {
			case 0:
				showToast("购买成功!");
				getDataThread(0);
				break;
			case 1:
				showToast("购买失败!");
				break;
			case 2:
				showToast("购买失败,已经购买过!");
				break;
			case 3:
				showToast("购买失败,金币不足!");
				break;
			case 4:
				showToast("购买失败,参数传递错误!");
				break;
			case 5:
				showToast("购买失败,角色未解锁!");
				break;
			}
		}
	};

	/**
	 * Asks for confirmation, then shows a progress dialog and sends the buyGood request with the
	 * user and role ids off the main thread.
	 */
	public void buyRole(final String roleId) {
		confirmDialog = showAlert_msg2("购买角色", "确定购买?", new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				confirmDialog.dismiss();
				dg = showDialogDeal(ShopRoleActivity.this);
				new Thread(new Runnable() {
					@Override
					public void run() {
						condition = new HashMap<String, String>();
						condition.put("url", ContentUtil.REQUEST_URL);
						condition.put("param",
								"<opType>buyGood</opType><userId>" + userId
										+ "</userId><goodId>" + roleId
										+ "</goodId>");
						Message msg = Message.obtain();
						try {
							String result = baseInterface
									.getStringResult(condition);
							// An empty reply counts as failure code 1. A non-numeric reply throws
							// in Integer.valueOf, and the catch block also maps it to 1.
							if (!StringUtil.checkStrNull(result)) {
								msg.what = 1;
							} else {
								msg.what = Integer.valueOf(result);
							}
						} catch (Exception e) {
							msg.what = 1;
							e.printStackTrace();
						}
						buyHandler.sendMessage(msg);
					}
				}).start();
			}
		}, null);
	}

	/**
	 * Code 0 means the list loaded: it shows pannel2, refreshes the adapter and restores the
	 * details for curPosition. Code 1 means empty or failed: it shows pannel1 instead.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			dg.cancel();
			switch (msg.what) {
			case 0:
				pannel1.setVisibility(View.GONE);
				pannel2.setVisibility(View.VISIBLE);
				adapter.update(list);
				// curPosition must still be inside the reloaded list, because list.get on the next
				// lines uses it directly.
				gallery.setSelection(curPosition);
				System.out.println("curPosition 刚进来:" + curPosition);
				final RoleModel model = (RoleModel) list.get(curPosition);
				ImageLoaderApp.getIns().display(model.getUrl(), role, 0, 0);
				role_desc2.setText(model.getMinLv());
				coin_need.setText(model.getPrice());
				if ("0".equals(model.getHas())) {
					drawBtn.setBackgroundResource(R.drawable.btn_press_friend_detail);
					drawBtn.setText("购 买");
					drawBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							buyRole(model.getId());
						}
					});
				} else {
					drawBtn.setBackgroundResource(R.drawable.cannot_draw);
					drawBtn.setText("");
					drawBtn.setOnClickListener(null);
				}
				break;
			case 1:
				pannel1.setVisibility(View.VISIBLE);
				pannel2.setVisibility(View.GONE);
				break;
			}
		};
	};

	@Override
	public void getDataThread(int type) {
		// The type argument is not read; every call loads the same getFigureGoodList request.
		dg = showDialogLoad(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				condition = new HashMap<String, String>();
				condition.put("url", ContentUtil.REQUEST_URL);
				condition.put("param", "<opType>getFigureGoodList</opType><userId>" + userId + "</userId>");
				roleModel = new RoleModel();
				Message msg = Message.obtain();
				// Only the two reflection exceptions from getObjectList are caught here.
				try {
					list = baseInterface.getObjectList(condition, roleModel);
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
}
