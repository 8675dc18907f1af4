/*
 * Shows a paged wall of photos for a region, a city, followed users or the current user, with an
 * auto-scrolling advert pager as the first list header. Each list load runs on a worker thread.
 * That thread builds an XML-like param string from the shared fields code, cityCode, regionId,
 * order, types and currPage, fetches through baseInterface, and hands the page to a main-thread
 * Handler that appends it to the adapter. Tab clicks, the filter dialog, pull-to-refresh and two
 * of the broadcast receivers all reset in the same order: new adapter, currPage back to 1, then
 * initListView. Adverts are fetched once in onCreate and advanced every five seconds by an
 * executor that lives from onStart to onStop.
 */
package com.qq.org.photo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.qq.org.BaseActivity;
import com.qq.org.BaseInterface;
import com.qq.org.BaseInterfaceImpl;
import com.qq.org.R;
import com.qq.org.WebActivity;
import com.qq.org.base.app.ImageLoaderApp;
import com.qq.org.citychoose.CityChooseActivity;
import com.qq.org.photo.pk.PhotoSelectPkActivity;
import com.qq.org.photo.pk.PhotoWallPk_AllRankingActivity;
import com.qq.org.pla_listview.IXListViewListener;
import com.qq.org.pla_listview.XListView;
import com.qq.org.pla_listview.XListViewFooter;
import com.qq.org.util.ContentUtil;
import com.qq.org.util.StringUtil;
import com.qq.org.util.model.AdModel;
import com.qq.org.util.model.CheckMessage;
import com.qq.org.util.model.PubModel;
import com.qq.org.util.view.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Implements IXListViewListener so the XListView calls onRefresh and onLoadMore on pull gestures;
 * the other fields hold the current query and are read by worker threads when they build a
 * request.
 */
public class PhotoWallActivity extends BaseActivity implements IXListViewListener {

	private TextView title;
	private ImageView pointImgs;
	private LinearLayout pannel;
	private TextView tabRegion;
	private TextView tabSameCity;
	private TextView tabHot;
	private TextView tabFollow;
	private TextView tabMine;
	private ImageButton btnAdd;
	private ImageButton btnBack;
	private Button chooseBtn;
	private ImageButton btnReview;//评审
	private ImageButton btnRank;//排行

	private ImageView img;

	private XListView listView;
	private View mHeader;
	/**
	 * Hotspots from the last getNearHot call; the worker replaces the list whole, and HotAdapter
	 * and the popup's item click read it by position.
	 */
	private List<Object> listHot = new ArrayList<Object>();

	/**
	 * Runs on the main thread after getNearHot finishes. It closes the loading dialog that showHot
	 * opened, then either alerts on an empty result or builds a PopForHot, whose constructor shows
	 * itself.
	 */
	private Handler hotHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dg.cancel();
			if (listHot.size() == 0) {
				showAlert_msg("未查找到附近的热点!", "", null);
			} else {
				new PopForHot(PhotoWallActivity.this);
			}
		}// handleMessage
	};

	private BaseInterface baseInterface = new BaseInterfaceImpl();
	/**
	 * Holds only the most recently fetched page, not the whole wall; handler copies it into
	 * baseAdapter with addItemLast.
	 */
	private List<Object> listObject = new ArrayList<Object>();
	/**
	 * Advert rows from initViewPager; updateUi turns each one into a page of the pager.
	 */
	private List<Object> listAd = new ArrayList<Object>();
	private TestImgAdapter baseAdapter;
	/**
	 * Starts from the shared ContentUtil value, is set back to 1 on every reload, and is raised by
	 * one in onLoadMore before the next fetch.
	 */
	private int currPage = ContentUtil.getInstance().currPage;
	/**
	 * Sent as <size> in every wall request, so each page asks for up to 24 photos.
	 */
	private int pageSize = 24;

	private String order = "0";// @Description:默认排序
	private String types = "-1";// @Description:-1全部；1选景；2采风；0约拍
	/**
	 * Draft copy of order and types that the filter dialog edits. It reaches order and types only
	 * when OK is pressed, and Cancel copies the committed values back, so a closed dialog never
	 * leaves the two out of step.
	 */
	private String[] values = { order, types };
	private String cityCode;// @Description:城市编号
	private String cityName;// @Description:城市名称
	private String regionId;// @Description:区域编号
	private String regionName;// @Description:区域名称
	/**
	 * The same instance is passed as the second argument of every wall fetch in
	 * getPhotoWallThread.
	 */
	private ImageModel model = new ImageModel();
	private String url = ContentUtil.REQUEST_URL;
	private List<ImageView> imageViews;
	private List<View> dots;
	private MyViewPager viewPager;
	/**
	 * Shared by MyPageChangeListener (set on swipe), ScrollTask (advanced on the executor thread)
	 * and handlerForViewPage (applied on the main thread).
	 */
	private int currentItem = 0;
	/**
	 * Chooses which opType getPhotoWallThread sends; the tab handlers set it before they reload.
	 */
	private int code = 1;//1代表同城和全国使用一套规则;2代表关注;3代表自己
	private Intent intentCur;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photowall);

		// The four location extras seed both the first wall request and the advert request in
		// initViewPager.
		intentCur = getIntent();
		regionId = intentCur.getStringExtra("regionId");
		regionName = intentCur.getStringExtra("regionName");
		cityCode = intentCur.getStringExtra("cityCode");
		cityName = intentCur.getStringExtra("cityName");

		// initView must run first: updateUi needs mHeader, and the list handler needs listView,
		// img and baseAdapter.
		initView();
		initViewPager();
		initListView();
		regBroadcastReceiver();// 注册广播，用来接受其它Activity传过来的信息
	}

	@Override
	protected void regBroadcastReceiver() {
		super.regBroadcastReceiver();
		if(brPhotoWallByPub==null){
			IntentFilter iflPhotoWallByPub = new IntentFilter();
			iflPhotoWallByPub.addAction("refreshPhotoWallByPub");
			brPhotoWallByPub = new BroadcastReceiverByPub();
			registerReceiver(brPhotoWallByPub, iflPhotoWallByPub);
		}
		
		if(brPhotoWallByCity==null){
			brPhotoWallByCity = new BroadcastReceiverByCity();
			IntentFilter iflRegion = new IntentFilter();
			iflRegion.addAction("refreshPhotoWallByCity");
			registerReceiver(brPhotoWallByCity, iflRegion);
		}
		
		if(brPhotoWallBySorC==null){
			brPhotoWallBySorC = new BroadcastReceiverBySorC();
			IntentFilter iflPhotoWallBySorC = new IntentFilter();
			iflPhotoWallBySorC.addAction("refreshPhotoWallBySorC");
			registerReceiver(brPhotoWallBySorC, iflPhotoWallBySorC);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Binds the title, tabs and buttons. It adds the advert header and then the mPannel header
	 * above the photo rows, and takes img from mPannel as the marker that handler shows when the
	 * wall is empty.
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.title);
		title.setText(regionName);
		title.setOnClickListener(new TitleClick());
		pointImgs = (ImageView) findViewById(R.id.imgs);
		pannel = (LinearLayout) findViewById(R.id.pannel);

		tabRegion = (TextView) findViewById(R.id.t1);
		tabSameCity = (TextView) findViewById(R.id.t2);
		tabHot = (TextView) findViewById(R.id.t3);
		tabFollow = (TextView) findViewById(R.id.t4);
		tabMine = (TextView) findViewById(R.id.t5);
		tabRegion.setOnClickListener(textClickListener);
		tabSameCity.setOnClickListener(textClickListener);
		tabHot.setOnClickListener(textClickListener);
		tabFollow.setOnClickListener(textClickListener);
		tabMine.setOnClickListener(textClickListener);

		btnAdd = (ImageButton) findViewById(R.id.add);
		btnBack = (ImageButton) findViewById(R.id.back);
		chooseBtn = (Button) findViewById(R.id.chooseBtn);
		btnReview = (ImageButton)findViewById(R.id.review);
		btnRank = (ImageButton)findViewById(R.id.rank);
		chooseBtn.setOnClickListener(btnClickListener);
		btnAdd.setOnClickListener(btnClickListener);
		btnBack.setOnClickListener(btnClickListener);
		btnReview.setOnClickListener(btnClickListener);
		btnRank.setOnClickListener(btnClickListener);

		listView = (XListView) findViewById(R.id.listView);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);

		// Five dot views, indexed by page position in MyPageChangeListener; adverts past the fifth
		// have no dot.
		mHeader = getLayoutInflater().inflate(R.layout.adver, null);
		dots = new ArrayList<View>();
		dots.add(mHeader.findViewById(R.id.v_dot0));
		dots.add(mHeader.findViewById(R.id.v_dot1));
		dots.add(mHeader.findViewById(R.id.v_dot2));
		dots.add(mHeader.findViewById(R.id.v_dot3));
		dots.add(mHeader.findViewById(R.id.v_dot4));
		listView.addHeaderView(mHeader);

		img = (ImageView) mPannel.findViewById(R.id.no);
		listView.addHeaderView(mPannel);
		baseAdapter = new TestImgAdapter(PhotoWallActivity.this);
		listView.setAdapter(baseAdapter);
	}

	/**
	 * t1 is the region view, t2 the whole GPS city, t3 the hotspot picker, t4 followed users (code
	 * 2) and t5 the user's own photos (code 3). For t3, code is set after showHot, which only
	 * starts a fetch; the wall reloads later, when a hotspot is picked, by which time code is
	 * already 1.
	 */
	View.OnClickListener textClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.t1:
				code = 1;
				showCur();
				break;
			case R.id.t2:
				code = 1;
				showSameCity();
				break;
			case R.id.t3:
				showHot();
				code = 1;
				break;
			case R.id.t4://关注
				// The location fields fall back to the nationwide defaults and switch to the GPS
				// city when it has both a name and a code. The code 2 request sends neither
				// cityCode nor regionId, so these values reach only the rank and review intents.
				BDLocation location2 = ContentUtil.getInstance().location;
				regionId = "0";
				regionName = "全国";
				cityCode = "0";
				cityName = "全国";
				String city1=location2.getCity();
				String cityCode1=location2.getCityCode();
				if(city1!= null && !"".equals(city1) && cityCode1!= null && !"".equals(cityCode1)){
					cityCode = cityCode1;
					cityName = city1;
					regionName = city1;
				}else{
					Toast.makeText(PhotoWallActivity.this, "GPS信息获取有误,请检查是否打开GPS,或前往查看当前网络是否连接", Toast.LENGTH_SHORT).show();
				}
				title.setText(tabFollow.getText());
				title.setOnClickListener(null);
				pointImgs.setVisibility(View.GONE);
				changeTextColor(tabFollow);
				code = 2;
				// The fresh adapter starts empty; the first page arrives through handler's
				// load-more branch and is appended to it.
				baseAdapter = new TestImgAdapter(PhotoWallActivity.this);
				listView.setAdapter(baseAdapter);
				currPage = 1;
				initListView();
				// Called right after the fetch starts, so any pull-refresh header closes at once
				// while the loading dialog covers the wait.
				listView.stopRefresh();
				break;
			case R.id.t5://自己
				// Same location fallback as the t4 branch, then code 3 makes the next fetch ask
				// for getMyPhotoWall.
				BDLocation location3 = ContentUtil.getInstance().location;
				regionId = "0";
				regionName = "全国";
				cityCode = "0";
				cityName = "全国";
				String city3=location3.getCity();
				String cityCode3=location3.getCityCode();
				if(city3!= null && !"".equals(city3) && cityCode3!= null && !"".equals(cityCode3)){
					cityCode = cityCode3;
					cityName = city3;
					regionName = city3;
				}else{
					Toast.makeText(PhotoWallActivity.this, "GPS信息获取有误,请检查是否打开GPS,或前往查看当前网络是否连接", Toast.LENGTH_SHORT).show();
				}
				title.setText(tabMine.getText());
				title.setOnClickListener(null);
				pointImgs.setVisibility(View.GONE);
				changeTextColor(tabMine);
				code = 3;
				baseAdapter = new TestImgAdapter(PhotoWallActivity.this);
				listView.setAdapter(baseAdapter);
				currPage = 1;
				initListView();
				listView.stopRefresh();
				break;
			default:
				break;
			}
		}
	};

	// 改变字体的颜色
	private void changeTextColor(TextView v) {
		// Compares by reference, so only the tab passed in is highlighted and the other four turn
		// grey.
		TextView[] textViews={tabRegion,tabSameCity,tabHot,tabFollow,tabMine};
		for (TextView temp : textViews) {
			if (temp == v) {
				temp.setTextColor(getResources().getColor(R.color.danhong2));
			} else {
				temp.setTextColor(getResources().getColor(R.color.hui));
			}
		}
	}

	/**
	 * Starts from the nationwide defaults. If GPS gives both a city name and a code, rt "2"
	 * selects that whole city with regionId "0", and rt "0" selects the stored region inside that
	 * city. Any other rt keeps the nationwide defaults. The title click is enabled again so the
	 * city chooser can be opened from here.
	 */
	public void showCur() {
		CheckMessage regionModel = ContentUtil.getInstance().message;
		BDLocation location2 = ContentUtil.getInstance().location;
		regionId = "0";
		regionName = "全国";
		cityCode = "0";
		cityName = "全国";
		String city1=location2.getCity();
		String cityCode1=location2.getCityCode();
		if(city1!= null && !"".equals(city1) && cityCode1!= null && !"".equals(cityCode1)){
			if(regionModel.getRt()!=null && regionModel.getRt().equals("2")){//选择的是城市
				regionId = "0";
				regionName = city1;
				cityCode = cityCode1;
				cityName = city1;
			}else if(regionModel.getRt()!=null && regionModel.getRt().equals("0")){
				regionId = regionModel.getRegionId();
				regionName = regionModel.getRegionName();
				cityCode = cityCode1;
				cityName = city1;
			}
		}else{
			Toast.makeText(PhotoWallActivity.this, "GPS信息获取有误,请检查是否打开GPS,或前往查看当前网络是否连接", Toast.LENGTH_SHORT).show();
		}
		
		title.setText(regionName);
		pointImgs.setVisibility(View.VISIBLE);
		title.setOnClickListener(new TitleClick());
		baseAdapter = new TestImgAdapter(PhotoWallActivity.this);
		listView.setAdapter(baseAdapter);
		currPage = 1;
		initListView();
		listView.stopRefresh();
		changeTextColor(tabRegion);
	}

	/**
	 * regionId "0" with an empty regionName asks for the whole GPS city; the city code and name
	 * are taken from the location without the null checks showCur makes.
	 */
	public void showSameCity() {
		regionId = "0";
		regionName = "";
		cityCode = ContentUtil.getInstance().location.getCityCode();
		cityName = ContentUtil.getInstance().location.getCity();
		title.setText(cityName);
		pointImgs.setVisibility(View.GONE);
		title.setOnClickListener(null);
		baseAdapter = new TestImgAdapter(PhotoWallActivity.this);
		listView.setAdapter(baseAdapter);
		currPage = 1;
		initListView();
		listView.stopRefresh();
		changeTextColor(tabSameCity);
	}

	/**
	 * Opens the loading dialog into dg, which hotHandler closes. The arguments go in
	 * longitude-then-latitude order to match getNearHot's parameters.
	 */
	public void showHot() {
		BDLocation location = ContentUtil.getInstance().location;
		if (!StringUtil.checkStrNull(String.valueOf(location.getLatitude())) || !StringUtil.checkStrNull(String.valueOf(location.getLongitude()))) {
			showAlert_msg("您的GPS定位失败,请检查您是否打开GPS,或当前网络是否连接", "", null);
		} else {
			dg = showDialogLoad(PhotoWallActivity.this);
			getNearHot(String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()));
		}
	}

	/**
	 * Runs on a new thread, replaces listHot with the server's hotspot list, and posts an empty
	 * message so hotHandler can react on the main thread.
	 */
	public void getNearHot(final String lon, final String lat) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> condition = new HashMap<String, String>();
				condition.put("url", ContentUtil.REQUEST_URL);
				// The server reads <lat> and <lon> as tags, so the order of the two parameters of
				// this method matters only at the call site.
				String param = "<opType>getHotspot</opType>" + "<lat>" + lat + "</lat>" + "<lon>" + lon + "</lon>";
				condition.put("param", param);
				PubModel model = new PubModel();
				listHot.clear();
				try {
					listHot = baseInterface.getObjectList(condition, model);
					Message msg = Message.obtain();
					hotHandler.sendMessage(msg);
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Lists hotspot names for PopForHot, building a new centered 40-pixel-high TextView for every
	 * row and not reusing convertView.
	 */
	class HotAdapter extends BaseAdapter {

		public int getCount() {
			return listHot.size();
		}

		public Object getItem(int position) {
			return listHot.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			PubModel model = (PubModel) listHot.get(position);
			TextView textView = new TextView(PhotoWallActivity.this);
			textView.setBackgroundResource(R.drawable.small_list_panel);
			textView.setText(model.getName());
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(16);
			textView.setHeight(40);
			return textView;
		}

	}

	/**
	 * The constructor builds, fills and shows the popup just below pannel. Picking a row switches
	 * the wall to that hotspot region in the current GPS city and reloads from page 1, with code
	 * already set to 1 by the tab click.
	 */
	class PopForHot extends PopupWindow {
		public PopForHot(Context mContext) {
			View contentView = getLayoutInflater().inflate(R.layout.activity_hot, null);
			contentView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			ListView list = (ListView) contentView.findViewById(R.id.listView);
			HotAdapter adapter = new HotAdapter();
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					PubModel model = (PubModel) listHot.get(position);
					regionId = model.getId();
					regionName = model.getName();
					cityCode = ContentUtil.getInstance().location.getCityCode();
					cityName = ContentUtil.getInstance().location.getCity();

					title.setText(regionName);
					pointImgs.setVisibility(View.GONE);
					title.setOnClickListener(null);

					baseAdapter = new TestImgAdapter(PhotoWallActivity.this);
					listView.setAdapter(baseAdapter);
					currPage = 1;
					initListView();
					listView.stopRefresh();
					changeTextColor(tabHot);
					dismiss();
				}
			});
			this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// A non-null background together with outside touch lets a tap outside the popup
			// dismiss it.
			this.setBackgroundDrawable(new BitmapDrawable());
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.setContentView(contentView);
			showAsDropDown(pannel, 0, 0);
			update();
		}
	}

	/**
	 * Opens CityChooseActivity with refreshName set to the same action that
	 * BroadcastReceiverByCity listens for, so the chosen place comes back as a broadcast and not
	 * as an activity result.
	 */
	class TitleClick implements View.OnClickListener {

		public void onClick(View v) {
			Intent intent = new Intent(PhotoWallActivity.this, CityChooseActivity.class);
			intent.putExtra("refreshName", "refreshPhotoWallByCity");// 用于从CityChooseActivity传递数据回本Activity
			intent.putExtra("cityCode", cityCode);
			intent.putExtra("cityName", cityName);
			intent.putExtra("class", PhotoWallActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Routes the five buttons. Review first asks the server through checkHasPhotoWall; rank opens
	 * the ranking screen at once with the current location fields.
	 */
	View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.add) {
				startActivity(new Intent(PhotoWallActivity.this, PublishedActivity.class));
			} else if (v.getId() == R.id.back) {
				finish();
			} else if (v.getId() == R.id.chooseBtn) {
				showChoose();
			} else if(v.getId() == R.id.review){//评审
				checkHasPhotoWall();
			}else if(v.getId() == R.id.rank){//排行
				Intent intents = new Intent(PhotoWallActivity.this, PhotoWallPk_AllRankingActivity.class);
				intents.putExtra("regionId", regionId);
				intents.putExtra("regionName", regionName);
				intents.putExtra("cityCode", cityCode);
				intents.putExtra("cityName", cityName);				
				startActivity(intents);
			}
		}
	};
	
	/**
	 * msg.what comes from the server's answer in checkHasPhotoWall: 0 opens the PK selection
	 * screen with the current location, 1 and 2 only show a toast.
	 */
	private Handler checkHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Intent intents = new Intent(PhotoWallActivity.this, PhotoSelectPkActivity.class);
				intents.putExtra("regionId", regionId);
				intents.putExtra("regionName", regionName);
				intents.putExtra("cityCode", cityCode);
				intents.putExtra("cityName", cityName);				
				startActivity(intents);
				break;
			case 1:
				showToast("请至少先上传一次,才可以进行评审!");
				break;
			case 2:
				showToast("网络连接失败,请稍后再试!");
				break;
			default:
				break;
			}
		}
	};
	
	
	//检测当前用户是否上传了照片
	private void checkHasPhotoWall() {
		// Runs on a new thread. An empty result is treated as "2". A non-numeric result makes
		// Integer.valueOf throw; the catch takes it, so no message is sent and nothing is shown.
		// Example: a reply of "1" gives what 1 and the upload hint.
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> condition = new HashMap<String, String>();
				condition.put("url", url);// 加入URL
				String param = "<opType>hasPhotoWall</opType>" 
						+ "<userId>" + userId
						+ "</userId>";
				condition.put("param", param);
				try {
					String result = baseInterface.getStringResult(condition);
					Message msg = Message.obtain();
					// 没有返回结果时按网络连接失败处理
					if(!StringUtil.checkStrNull(result))  result = "2";
					//0可以进入评审,1未上传过照片,2网络连接失败
					msg.what = Integer.valueOf(result);
					checkHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();													
	}
	
	
	
	/**
	 * Opens the loading dialog and fetches with type 2, so even a first page goes through
	 * handler's append branch into the freshly created adapter.
	 */
	private void initListView() {
		dg = showDialogLoad(PhotoWallActivity.this);
		getPhotoWallThread(2);
	}

	/**
	 * what 1 only stops the refresh, while what 2 stops load-more and appends the page. An empty
	 * page raises the end-of-list toast only when the adapter already has rows. After the dialog
	 * closes, an empty adapter hides the footer and shows img. Example: a first load with 0 rows
	 * leaves the count at 0, so the footer goes and the empty marker appears.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (listObject.size() > 0) {
				if (msg.what == 1) {
					// 刷新
					listView.stopRefresh();
				} else if (msg.what == 2) {
					// 加载更多
					listView.stopLoadMore();
					baseAdapter.addItemLast(listObject);
				}
				baseAdapter.notifyDataSetChanged();
			} else {
				if (msg.what == 1) {
					// 刷新
					listView.stopRefresh();
				} else if (msg.what == 2) {
					// 加载更多
					listView.stopLoadMore();
				}
				if (baseAdapter.getCount() > 0) {
					Toast.makeText(PhotoWallActivity.this, "已经是最后了", Toast.LENGTH_SHORT).show();
				}
			}
			dg.cancel();
			XListViewFooter footLoading = listView.getmFooterView();
			if (baseAdapter.getCount() == 0) {
				footLoading.setVisibility(View.GONE);
				img.setVisibility(View.VISIBLE);
			} else {
				footLoading.setVisibility(View.VISIBLE);
				img.setVisibility(View.GONE);
			}
		}// handleMessage
	};

	/**
	 * Reads the shared fields when the worker runs, not when it is started. code 1 sends city and
	 * region, code 2 asks for followed users and code 3 for the user's own photos; any other code
	 * leaves param empty. Example: code 1 with cityCode "0", regionId "0" and page 1 asks for the
	 * first 24 photos under the nationwide defaults.
	 */
	private void getPhotoWallThread(final int type) {
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> condition = new HashMap<String, String>();
				condition.put("url", url);// 加入URL
				String param = "";
				if (code == 1) {
					param = "<opType>getPhotoWall</opType>"
							+ "<cityCode>" + cityCode + "</cityCode>" 
							+ "<userId>" + userId + "</userId>" 
							+ "<order>" + order + "</order>" 
							+ "<type>" + types + "</type>" 
							+ "<regionId>" + regionId + "</regionId>" 
							+ "<page>" + currPage + "</page>" 
							+ "<size>" + pageSize + "</size>";
				}else if (code == 2) {
					param = "<opType>getFriendPhotoWall</opType>"
							+ "<userId>" + userId + "</userId>" 
							+ "<order>" + order + "</order>" 
							+ "<type>" + types + "</type>" 
							+ "<page>" + currPage + "</page>" 
							+ "<size>" + pageSize + "</size>";
				}else if (code == 3) {
					param = "<opType>getMyPhotoWall</opType>"
							+ "<userId>" + userId + "</userId>" 
							+ "<order>" + order + "</order>" 
							+ "<type>" + types + "</type>" 
							+ "<page>" + currPage + "</page>" 
							+ "<size>" + pageSize + "</size>";
				}
				condition.put("param", param);
				try {
					// listObject is replaced with the new page, and msg.what carries type so
					// handler knows whether to append.
					listObject = baseInterface.getObjectList(condition, model);
					Message msg = Message.obtain();
					msg.what = type;
					handler.sendMessage(msg);
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Builds the filter dialog. It can't be cancelled, so only OK or Cancel closes it, and values
	 * is always either committed or reverted. The highlights start from the committed order and
	 * types, not from values.
	 */
	public void showChoose() {
		final AlertDialog adl = new AlertDialog.Builder(this).create();
		adl.show();
		adl.setCancelable(false);
		Window window = adl.getWindow();
		window.setContentView(R.layout.show_dialog_choose);

		Button type1 = (Button) window.findViewById(R.id.type1);
		Button type2 = (Button) window.findViewById(R.id.type2);
		View[] orderViews = new View[] { type1, type2 };
		type1.setOnClickListener(new TypeClick(orderViews));
		type2.setOnClickListener(new TypeClick(orderViews));

		Button place1 = (Button) window.findViewById(R.id.place1);
		Button place2 = (Button) window.findViewById(R.id.place2);
		Button place3 = (Button) window.findViewById(R.id.place3);
		Button place4 = (Button) window.findViewById(R.id.place4);
		View[] placeViews = new View[] { place1, place2, place3, place4 };
		place1.setOnClickListener(new TypeClick2(placeViews));
		place2.setOnClickListener(new TypeClick2(placeViews));
		place3.setOnClickListener(new TypeClick2(placeViews));
		place4.setOnClickListener(new TypeClick2(placeViews));

		if ("0".equals(order)) {
			changeView(type1, orderViews, R.drawable.choose_cfx, R.drawable.nochoose_cfx);
		} else {
			changeView(type2, orderViews, R.drawable.choose_cfx, R.drawable.nochoose_cfx);
		}

		// The button order doesn't follow the code order: place1 is "-1", place2 "1", place3 "2"
		// and place4 "0", matching TypeClick2.
		if ("-1".equals(types)) {
			changeView(place1, placeViews, R.drawable.choose_big_cfx, R.drawable.nochoose_big_cfx);
		} else if ("0".equals(types)) {
			changeView(place4, placeViews, R.drawable.choose_big_cfx, R.drawable.nochoose_big_cfx);
		} else if ("1".equals(types)) {
			changeView(place2, placeViews, R.drawable.choose_big_cfx, R.drawable.nochoose_big_cfx);
		} else if ("2".equals(types)) {
			changeView(place3, placeViews, R.drawable.choose_big_cfx, R.drawable.nochoose_big_cfx);
		}

		Button dialog_ok = (Button) window.findViewById(R.id.dialog_ok);
		Button dialog_cancel = (Button) window.findViewById(R.id.dialog_cancle);
		// Commits the draft and reloads from page 1 with the new order and type.
		dialog_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				order = values[0];
				types = values[1];
				adl.dismiss();
				baseAdapter = new TestImgAdapter(PhotoWallActivity.this);
				listView.setAdapter(baseAdapter);
				currPage = 1;
				initListView();
				listView.stopRefresh();
			}
		});
		dialog_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				values[0] = order;
				values[1] = types;
				adl.dismiss();
			}
		});
	}

	/**
	 * Writes the order choice into values[0] ("0" for type1, "1" for type2) and highlights the
	 * pressed button among views.
	 */
	class TypeClick implements View.OnClickListener {
		private View[] views;

		public TypeClick(View[] views) {
			this.views = views;
		}

		public void onClick(View v) {
			if (v.getId() == R.id.type1) {
				values[0] = "0";
			} else if (v.getId() == R.id.type2) {
				values[0] = "1";
			}
			changeView(v, views, R.drawable.choose_cfx, R.drawable.nochoose_cfx);
		}
	}

	/**
	 * Writes the type choice into values[1] and highlights the pressed button. Example: place4
	 * sets "0", which becomes types after OK.
	 */
	class TypeClick2 implements View.OnClickListener {
		private View[] views;

		public TypeClick2(View[] views) {
			this.views = views;
		}

		public void onClick(View v) {
			if (v.getId() == R.id.place1) {
				values[1] = "-1";
			} else if (v.getId() == R.id.place2) {
				values[1] = "1";
			} else if (v.getId() == R.id.place3) {
				values[1] = "2";
			} else if (v.getId() == R.id.place4) {
				values[1] = "0";
			}
			changeView(v, views, R.drawable.choose_big_cfx, R.drawable.nochoose_big_cfx);
		}
	}

	/**
	 * Fetches adverts on a new thread using the region and city from the launching intent. It is
	 * called only from onCreate, so later location changes keep the same adverts.
	 */
	private void initViewPager() {
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> condition = new HashMap<String, String>();
				condition.put("url", url);// 加入URL
				String param = "<opType>getPhotoWallAd</opType>"
						+ "<regionId>" + regionId + "</regionId>" 
						+ "<cityCode>" + cityCode + "</cityCode>";
				condition.put("param", param);
				try {
					AdModel modelAd = new AdModel();
					listAd = baseInterface.getObjectList(condition, modelAd);
					updateUi.sendEmptyMessage(0);
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Builds one full-size ImageView per advert, each opening WebActivity with its url and title,
	 * then gives the pager a fresh MyAdapter. imageViews is replaced before it is filled, and
	 * ScrollTask skips ticks while it is empty.
	 */
	private Handler updateUi = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			imageViews = new ArrayList<ImageView>();
			viewPager = (MyViewPager) mHeader.findViewById(R.id.vp);
			viewPager.setOnPageChangeListener(new MyPageChangeListener());
			for (int i = 0; i < listAd.size(); i++) {
				final AdModel model = (AdModel) listAd.get(i);
				ImageView imageView = new ImageView(PhotoWallActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageLoaderApp.getIns().display(model.getPath(), imageView, 0, 0);
				
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PhotoWallActivity.this, WebActivity.class);
						intent.putExtra("url", model.getUrl());
						intent.putExtra("title", model.getTitle());
						startActivity(intent);
					}
				});
				imageViews.add(imageView);
			}
			viewPager.setAdapter(new MyAdapter());
		}
	};

	/**
	 * Pages are the prebuilt imageViews, so instantiateItem adds that same view and returns it,
	 * and isViewFromObject only needs an identity check.
	 */
	private class MyAdapter extends PagerAdapter {

		public int getCount() {
			return listAd.size();
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}

		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(imageViews.get(arg1));
			return imageViews.get(arg1);
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View arg0) {

		}

		public void finishUpdate(View arg0) {

		}
	}

	/**
	 * Keeps currentItem in step with manual swipes so auto-scroll goes on from the shown page,
	 * dims the old dot and lights the new one. Example: moving from page 5 to 0 skips the old dot,
	 * since 5 is not below 5, and lights dot 0.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		private int oldPosition = 0;

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int position) {
			currentItem = position;
			// Both dot bitmaps are read again on every page change.
			Bitmap normalBitmap = ImageLoaderApp.getIns().readBitMap(PhotoWallActivity.this, R.drawable.scroll_bar);
			BitmapDrawable normalDot = new BitmapDrawable(normalBitmap);
			Bitmap selectedBitmap = ImageLoaderApp.getIns().readBitMap(PhotoWallActivity.this, R.drawable.scroll_head);
			BitmapDrawable selectedDot = new BitmapDrawable(selectedBitmap);
			if (oldPosition < dots.size()) {// 只有五个圆点,第六个起的广告不点亮圆点
				dots.get(oldPosition).setBackgroundDrawable(normalDot);
			}
			if (position < dots.size()) {
				dots.get(position).setBackgroundDrawable(selectedDot);
			}
			oldPosition = position;
		}
	}

	/**
	 * Runs on the executor thread every five seconds after a one-second delay and wraps around.
	 * Example: with 3 adverts, item 2 moves to 0. It only posts a message, because the pager must
	 * be changed on the main thread.
	 */
	private class ScrollTask implements Runnable {
		public void run() {
			// 广告尚未加载完成时跳过本次滚动
			if (viewPager == null || imageViews == null || imageViews.isEmpty()) {
				return;
			}
			synchronized (viewPager) {
				currentItem = (currentItem + 1) % imageViews.size();
				handlerForViewPage.obtainMessage().sendToTarget();
			}
		}
	}

	/**
	 * Created during activity construction on the main thread, so setCurrentItem runs there.
	 */
	private Handler handlerForViewPage = new Handler() {
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem);
		}
	};

	private ScheduledExecutorService scheduledExecutorService;

	@Override
	protected void onStart() {
		// A new executor is made on every onStart and shut down in onStop, so auto-scroll stops
		// while the activity is not visible.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 5, TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	protected void onStop() {
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	/**
	 * Pull-to-refresh does the same reset as a tab change: empty adapter, page 1, then a load
	 * behind the dialog.
	 */
	public void onRefresh() {
		baseAdapter = new TestImgAdapter(PhotoWallActivity.this);
		listView.setAdapter(baseAdapter);
		currPage = 1;
		initListView();
		listView.stopRefresh();
	}

	/**
	 * Raises the page before fetching and opens no dialog; handler appends the result under what
	 * 2.
	 */
	public void onLoadMore() {
		System.out.println("进来了LOADMORE");
		currPage++;
		getPhotoWallThread(2);
	}

	private BroadcastReceiver brPhotoWallBySorC;
	
	private BroadcastReceiver brPhotoWallByPub;
	/**
	 * Reloads the wall from page 1 on the publish broadcast, ignoring its extras and keeping the
	 * current location and filters.
	 */
	class BroadcastReceiverByPub extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			baseAdapter = new TestImgAdapter(PhotoWallActivity.this);
			listView.setAdapter(baseAdapter);
			currPage = 1;
			initListView();
			listView.stopRefresh();
		}
	}
	
	private BroadcastReceiver brPhotoWallByCity;
	// 选择地点的监听事件
	class BroadcastReceiverByCity extends BroadcastReceiver {
		/**
		 * Takes the four extras sent back by the city chooser and reloads. code is left as it is;
		 * the title click that opens the chooser is only set while code is 1.
		 */
		public void onReceive(Context context, Intent intent) {
			regionId = intent.getStringExtra("regionId");
			regionName = intent.getStringExtra("regionName");
			cityCode = intent.getStringExtra("cityCode");
			cityName = intent.getStringExtra("cityName");
			
			title.setText(regionName);
			baseAdapter = new TestImgAdapter(PhotoWallActivity.this);
			listView.setAdapter(baseAdapter);
			currPage = 1;
			initListView();
			listView.stopRefresh();
		}
	}
	
	/**
	 * Patches one row after a like or comment elsewhere. It returns when there are no extras or
	 * reading them throws, and ignores a model that isn't an ImageModel, lacks counts or has an
	 * out-of-range position. Example: position 3 with 10 rows replaces row 3. The refresh at the
	 * end runs in every case that passes the first two checks.
	 */
	class BroadcastReceiverBySorC extends BroadcastReceiver {
		// 点赞或评论的广播
		public void onReceive(Context context, Intent intent) {
			Bundle b = intent.getExtras();
			if (b == null) {
				return;
			}
			int position;
			Object extra;
			try {
				position = b.getInt("position");
				extra = b.get("imageModel");
			} catch (RuntimeException e) {
				e.printStackTrace();
				return;
			}
			ImageModel imageModelInfo = extra instanceof ImageModel ? (ImageModel) extra : null;
			if (imageModelInfo != null && imageModelInfo.getSupportCount() != null && imageModelInfo.getCommentCount() != null) {
				if (position >= 0 && position < baseAdapter.getCount()) {
					baseAdapter.setInfos(position, imageModelInfo);
				}
			}
			baseAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Unregisters each receiver and swallows any exception. Nulling the fields lets
	 * regBroadcastReceiver register again later.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销广播监听
		if(brPhotoWallBySorC!=null){
			try{
				unregisterReceiver(brPhotoWallBySorC);
				brPhotoWallBySorC=null;
			}catch(Exception e){
				
			}
		}
		
		if(brPhotoWallByCity!=null){
			try{
				unregisterReceiver(brPhotoWallByCity);
				brPhotoWallByCity=null;
			}catch(Exception e){
				
			}
		}
		
		if(brPhotoWallByPub!=null){
			try{
				unregisterReceiver(brPhotoWallByPub);
				brPhotoWallByPub=null;
			}catch(Exception e){
				
			}
		}
	}
}
