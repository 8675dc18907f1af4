/*
 * Hosts two child screens, PackRoleActivity and PackBackActivity, as tabs in a TabHost backed by a
 * LocalActivityManager. onCreate must call dispatchCreate before initView, because
 * setup(activityManager) and the intent-based tab contents rely on the manager. onPause, onResume
 * and onDestroy pass their lifecycle calls on to it. The tab change listener swaps the two tab
 * labels' backgrounds to show which one is selected.
 */
package com.qq.org.pack;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.qq.org.BaseActivity;
import com.qq.org.R;

public class PackMainActivity extends BaseActivity implements View.OnClickListener {
	private ImageView hint1, hint2;
	private BroadcastReceiver broadcastReceiver1;
	private BroadcastReceiver broadcastReceiver2;
	private TextView roleTabText, backTabText;
	private TabWidget _tabWeight;
	private TabHost _tabHost;
	private LocalActivityManager activityManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_two_main);
		// The false argument means the child activities are not limited to a single one.
		activityManager = new LocalActivityManager(this, false);
		activityManager.dispatchCreate(savedInstanceState);
		initHead(PackMainActivity.this);
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Passes isFinishing so the child activities know whether this pause is part of closing
		// the host.
		activityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityManager.dispatchResume();
	}

	/**
	 * Left empty and without calling super, so this host registers no receivers; the background
	 * tab registers its own.
	 */
	@Override
	protected void regBroadcastReceiver() {

	}

	@Override
	protected void initHead(Activity acticity) {
		super.initHead(acticity);
		title.setText("背 包");
	}

	protected void initView() {
		Intent intentRole = new Intent(this, PackRoleActivity.class);
		Intent intentBack = new Intent(this, PackBackActivity.class);

		_tabHost = (TabHost) findViewById(R.id.tabhost);
		_tabHost.setup(activityManager);
		// The tag strings "role" and "back" are the tabIds the change listener compares against.
		_tabHost.addTab(_tabHost.newTabSpec("role").setIndicator(getTabItemView(0)).setContent(intentRole));
		_tabHost.addTab(_tabHost.newTabSpec("back").setIndicator(getTabItemView(1)).setContent(intentBack));

		// Selected before the listener is set, so no callback fires here; the starting styles come
		// from getTabItemView.
		_tabHost.setCurrentTab(0);

		// Looks up the label inside each indicator by tab index, so the order of addTab calls
		// decides which label is which.
		roleTabText = (TextView) _tabHost.getTabWidget().getChildAt(0).findViewById(R.id.button);
		roleTabText.setText("角 色");
		backTabText = (TextView) _tabHost.getTabWidget().getChildAt(1).findViewById(R.id.button);
		backTabText.setText("背 景");
		_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if ("role".equals(tabId)) {
					roleTabText.setBackgroundResource(R.drawable.btnchoose_2);
					backTabText.setBackgroundResource(R.drawable.btnpanel2_2);
				} else if ("back".equals(tabId)) {
					// The unselected role tab uses btnpanel2_1 while the unselected back tab uses
					// btnpanel2_2, so the two tabs have different idle looks.
					roleTabText.setBackgroundResource(R.drawable.btnpanel2_1);
					backTabText.setBackgroundResource(R.drawable.btnchoose_2);
				}
			}
		});

	}

	/**
	 * Inflates an indicator whose text and starting background depend on index; any index other
	 * than 0 or 1 keeps the layout defaults.
	 */
	private View getTabItemView(int index) {
		View view = LayoutInflater.from(this).inflate(R.layout.tab_item_view, null);
		TextView textView = (TextView) view.findViewById(R.id.button);
		if (textView != null) {
			if (index == 0) {
				textView.setText("角 色");
				textView.setBackgroundResource(R.drawable.btnchoose_2);
			} else if (1 == index) {
				textView.setText("背 景");
				textView.setBackgroundResource(R.drawable.btnpanel2_2);
			}
		}
		return view;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroys the child activities after the host; isFinishing tells them whether this is a
		// final close.
		activityManager.dispatchDestroy(isFinishing());
	}

	@Override
	public void onClick(View v) {

	}

}
