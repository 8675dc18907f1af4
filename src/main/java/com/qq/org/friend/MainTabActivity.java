/*
 * Hosts three child screens (recent chats, friend list, new friends) as tabs inside one activity,
 * with an "add" header button that opens the add-friend screen. A LocalActivityManager owns the
 * child activities, and every lifecycle step of this activity is forwarded to it. Each tab has a
 * hint image that is shown or hidden by its own broadcast receiver, so other screens can flag a
 * tab by broadcasting "refreshNewTalk", "refreshFriend" or "refreshNewFriend". Receivers are
 * registered in onCreate and unregistered in onDestroy.
 */
package com.qq.org.friend;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.qq.org.BaseActivity;
import com.qq.org.R;

public class MainTabActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Created in onCreate and passed to TabHost.setup, so it must exist and have had
	 * dispatchCreate called before initView runs.
	 */
	private LocalActivityManager activityManager ;
	private TabHost _tabHost;
	private TabWidget _tabWeight;
	/**
	 * Tab selected at start; the initial highlight block in initView only runs when this is 0.
	 */
	private int default_tab = 0;
	private TextView talkTab;
	private TextView friendTab;
	private TextView newFriendTab;
	private Button add;
	
	private ImageView hintView1;
	private ImageView hintView2;
	private ImageView hintView3;
	
	/**
	 * Stay null until registered; the null checks keep each receiver from being registered twice,
	 * and onDestroy nulls them again after unregistering.
	 */
	private BroadcastReceiver brHint1;
	private BroadcastReceiver brHint2;
	private BroadcastReceiver brHint3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend);
		
		initHead(this);
		
		// The second argument turns off single mode, so the child activities are kept rather than
		// destroyed when switching tabs.
		activityManager = new LocalActivityManager(this, false);
		activityManager.dispatchCreate(savedInstanceState);
		
		initBundle();
		initView();
		
		regBroadcastReceiver();
	}
	
	@Override
	protected void initHead(Activity act) {
		super.initHead(act);
		
		title.setText("好 友");
		add = (Button) findViewById(R.id.right);
		add.setText("添 加");
		add.setVisibility(View.VISIBLE);
		
		add.setOnClickListener(this);
	}
	
	private void initBundle(){
		
	}
	
	@Override
	protected void regBroadcastReceiver() {
		super.regBroadcastReceiver();
		if (brHint1 == null) {
			brHint1 = new BroadcastReceiverHint1();

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("refreshNewTalk");
			registerReceiver(brHint1, intentFilter);
		}
		
		if (brHint2 == null) {
			brHint2 = new BroadcastReceiverHint2();

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("refreshFriend");
			registerReceiver(brHint2, intentFilter);
		}
		
		if (brHint3 == null) {
			brHint3 = new BroadcastReceiverHint3();

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("refreshNewFriend");
			registerReceiver(brHint3, intentFilter);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing tells the child activities whether this pause is part of finishing.
		activityManager.dispatchPause(isFinishing());
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		activityManager.dispatchResume();
	}
	
	private void initView(){
		// The order of addTab below fixes the child indexes 0, 1 and 2 that the getChildAt lookups
		// rely on.
		Intent intentPeople = new Intent(this,NearTalkActivity.class);
		Intent intentFriends = new Intent(this,FriendActivity.class);
		Intent intentAddFriend = new Intent(this, NewFriendActivity.class);
		
		_tabHost = (TabHost) findViewById(R.id.tabhost);
		_tabHost.setup(activityManager);
		_tabHost.addTab(_tabHost.newTabSpec("talk").setIndicator(getTabItemView(0)).setContent(intentPeople));
		_tabHost.addTab(_tabHost.newTabSpec("friend").setIndicator(getTabItemView(1)).setContent(intentFriends));
		_tabHost.addTab(_tabHost.newTabSpec("newFriend").setIndicator(getTabItemView(2)).setContent(intentAddFriend));
		
		_tabHost.setCurrentTab(default_tab);
		
		talkTab= (TextView) _tabHost.getTabWidget().getChildAt(0).findViewById(R.id.button);
		talkTab.setText("最近聊天");
		friendTab = (TextView) _tabHost.getTabWidget().getChildAt(1).findViewById(R.id.button);
		friendTab.setText("好友列表");
		newFriendTab = (TextView) _tabHost.getTabWidget().getChildAt(2).findViewById(R.id.button);		
		newFriendTab.setText("新的朋友");
		
		hintView1 = (ImageView) _tabHost.getTabWidget().getChildAt(0).findViewById(R.id.hint);
		hintView2 = (ImageView) _tabHost.getTabWidget().getChildAt(1).findViewById(R.id.hint);
		hintView3 = (ImageView) _tabHost.getTabWidget().getChildAt(2).findViewById(R.id.hint);
		
		// The change listener does not fire for the first selection, so the highlight is applied
		// here; btnchoose_3 marks the selected tab, btnpanel1 to btnpanel3 are each position's
		// unselected look.
		if(default_tab == 0){
			talkTab.setText("最近聊天");
			talkTab.setBackgroundResource(R.drawable.btnchoose_3);
			friendTab.setText("好友列表");
			friendTab.setBackgroundResource(R.drawable.btnpanel2);
			newFriendTab.setText("新的朋友");
			newFriendTab.setBackgroundResource(R.drawable.btnpanel3);
		}
		_tabWeight = _tabHost.getTabWidget();
		_tabWeight.setStripEnabled(false);
		
		_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				// These ids must match the tags given to newTabSpec; any other id leaves the
				// backgrounds unchanged.
				if("talk".equals(tabId)){
					talkTab.setBackgroundResource(R.drawable.btnchoose_3);
					friendTab.setBackgroundResource(R.drawable.btnpanel2);
					newFriendTab.setBackgroundResource(R.drawable.btnpanel3);
				}else if("friend".equals(tabId)){
					talkTab.setBackgroundResource(R.drawable.btnpanel1);
					friendTab.setBackgroundResource(R.drawable.btnchoose_3);
					newFriendTab.setBackgroundResource(R.drawable.btnpanel3);
				}else if("newFriend".equals(tabId)){
					talkTab.setBackgroundResource(R.drawable.btnpanel1);
					friendTab.setBackgroundResource(R.drawable.btnpanel2);
					newFriendTab.setBackgroundResource(R.drawable.btnchoose_3);
				}
			}
		});
	}
	
	/**
	 * Builds the indicator view for one tab; an index outside 0 to 2, or a layout without
	 * R.id.button, returns the view without text or background.
	 */
	private View getTabItemView(int index){
		View view = LayoutInflater.from(this).inflate(R.layout.tab_item_view, null);
		TextView tabButton = (TextView) view.findViewById(R.id.button);
		if(tabButton!=null){
			if(index==0){
				tabButton.setText("最近聊天");
				tabButton.setBackgroundResource(R.drawable.btnpanel1);
			}else if(1==index){
				tabButton.setText("好友列表");
				tabButton.setBackgroundResource(R.drawable.btnpanel2);
			}else if(2==index){
				tabButton.setText("新的朋友");
				tabButton.setBackgroundResource(R.drawable.btnpanel3);
			}
		}
		
		return view;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Children are destroyed first, then each receiver is unregistered in its own try block so
		// a failure on one does not stop the others.
		activityManager.dispatchDestroy(isFinishing());
		if (brHint1 != null) {
			try {
				unregisterReceiver(brHint1);
				brHint1 = null;
			} catch (Exception e) {
			}
		}
		if (brHint2 != null) {
			try {
				unregisterReceiver(brHint2);
				brHint2 = null;
			} catch (Exception e) {
			}
		}
		if (brHint3 != null) {
			try {
				unregisterReceiver(brHint3);
				brHint3 = null;
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		// Only the header "add" button is routed here.
		switch (arg0.getId()) {
		case R.id.right:
			startActivity(new Intent(this, AddFriendActivity.class));
			break;
		default:
			break;
		}
	}
	
	class BroadcastReceiverHint1 extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// A "msg" extra of "1" shows the dot; any other value, including a missing extra,
			// hides it.
			String stringExtra = arg1.getStringExtra("msg");
			hintView1.setVisibility("1".equals(stringExtra)?View.VISIBLE:View.GONE);
		}
	}
	// 好友状态更改提示
	class BroadcastReceiverHint2 extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String stringExtra = arg1.getStringExtra("msg");
			hintView2.setVisibility("1".equals(stringExtra)?View.VISIBLE:View.GONE);
		}
	}
	
	// 新的朋友提示
	class BroadcastReceiverHint3 extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String stringExtra = arg1.getStringExtra("msg");
			hintView3.setVisibility("1".equals(stringExtra)?View.VISIBLE:View.GONE);
		}
	}
}
