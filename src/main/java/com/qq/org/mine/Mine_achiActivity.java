/*
 * Shows the user's achievements as two tabs, each running its own child activity,
 * Mine_achi_dayActivity and Mine_achi_regionActivity, inside this screen through a
 * LocalActivityManager. The activity forwards its create, pause, resume and destroy events to that
 * manager so the child activities follow its lifecycle. Two broadcast receivers show or hide a
 * hint dot on the matching tab, and a tab-change listener swaps the tab backgrounds to mark the
 * selected one.
 */
package com.qq.org.mine;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.qq.org.BaseActivity;
import com.qq.org.R;

public class Mine_achiActivity extends BaseActivity implements View.OnClickListener {
    private TabHost _tabHost;
    private TabWidget _tabWeight;
    private LocalActivityManager activityManager;

    private TextView dayTabText;
    private TextView regionTabText;
    private BroadcastReceiver brDayAch;
    private BroadcastReceiver brRegionAch;

    private ImageView dayHint;
    private ImageView regionHint;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_two_main);
        // The manager must be created and given dispatchCreate before initView calls
        // _tabHost.setup(activityManager), because setup needs it to start the tab activities.
        activityManager = new LocalActivityManager(this, false);
        activityManager.dispatchCreate(savedInstanceState);
        initHead(this);
        initView();
        regBroadcastReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing isFinishing() lets the manager know whether the child activities are being
        // paused for good.
        activityManager.dispatchPause(isFinishing());
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityManager.dispatchResume();
    }

    @Override
    protected void regBroadcastReceiver() {
        // The null checks keep repeated calls from registering the same receiver twice; onDestroy
        // unregisters both receivers and clears these fields.
        if (brDayAch == null) {
            brDayAch = new BroadcastReceiverForDayAch();
            IntentFilter intentFilterForDayAch = new IntentFilter();
            intentFilterForDayAch.addAction("hasDayAch");
            registerReceiver(brDayAch, intentFilterForDayAch);
        }

        if (brRegionAch == null) {
            brRegionAch = new BroadcastReceiverForRegionAch();
            IntentFilter intentFilterForRegionAch = new IntentFilter();
            intentFilterForRegionAch.addAction("hasRegionAch");
            registerReceiver(brRegionAch, intentFilterForRegionAch);
        }
    }

    @Override
    protected void initHead(Activity acticity) {
        super.initHead(acticity);
        title.setText("我的成就");
    }

    protected void initView() {

        Intent intentDay = new Intent(this, Mine_achi_dayActivity.class);
        Intent intentRegion = new Intent(this, Mine_achi_regionActivity.class);
        _tabHost = (TabHost) findViewById(R.id.tabhost);
        _tabHost.setup(activityManager);
        // Tabs are added in order, so the "day" tab is widget child 0 and "region" is child 1; the
        // lookups below rely on that order.
        _tabHost.addTab(_tabHost.newTabSpec("day")
                .setIndicator(getTabItemView(0)).setContent(intentDay));
        _tabHost.addTab(_tabHost.newTabSpec("region")
                .setIndicator(getTabItemView(1)).setContent(intentRegion));
        _tabHost.setCurrentTab(0);

        // The label and hint views are taken from the indicator views built by getTabItemView, so
        // each receiver changes the dot on its own tab.
        dayTabText = (TextView) _tabHost.getTabWidget().getChildAt(0)
                .findViewById(R.id.button);
        dayTabText.setText("日常成就");
        dayHint = (ImageView) _tabHost.getTabWidget().getChildAt(0)
                .findViewById(R.id.hint);

        regionTabText = (TextView) _tabHost.getTabWidget().getChildAt(1)
                .findViewById(R.id.button);
        regionTabText.setText("商场成就");
        regionHint = (ImageView) _tabHost.getTabWidget().getChildAt(1)
                .findViewById(R.id.hint);


        _tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // Gives the selected tab the btnchoose_2 background and the other tab its
                // unselected background; tab ids other than "day" and "region" leave both
                // unchanged.
                if ("day".equals(tabId)) {
                    dayTabText.setBackgroundResource(R.drawable.btnchoose_2);
                    regionTabText.setBackgroundResource(R.drawable.btnpanel2_2);
                } else if ("region".equals(tabId)) {
                    dayTabText.setBackgroundResource(R.drawable.btnpanel2_1);
                    regionTabText.setBackgroundResource(R.drawable.btnchoose_2);
                }
            }
        });
    }

    /**
     * Inflates one indicator for the tab at the given index. Index 0 starts with the selected
     * background, matching setCurrentTab(0), and index 1 starts unselected; any other index keeps
     * the layout's defaults.
     */
    private View getTabItemView(int index) {
        View view = LayoutInflater.from(this).inflate(R.layout.tab_item_view,
                null);
        TextView textView = (TextView) view.findViewById(R.id.button);
        if (textView != null) {
            if (index == 0) {
                textView.setText("日常成就");
                textView.setBackgroundResource(R.drawable.btnchoose_2);
            } else if (1 == index) {
                textView.setText("商场成就");
                textView.setBackgroundResource(R.drawable.btnpanel2_2);
            }
        }
        return view;
    }

    @Override
    public void onClick(View v) {
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child activities are destroyed through the manager before the receivers are removed; an
        // exception from unregisterReceiver is swallowed and leaves that field unchanged.
        activityManager.dispatchDestroy(isFinishing());
        if (brDayAch != null) {
            try {
                unregisterReceiver(brDayAch);
                brDayAch = null;
            } catch (Exception e) {
            }
        }
        if (brRegionAch != null) {
            try {
                unregisterReceiver(brRegionAch);
                brRegionAch = null;
            } catch (Exception e) {
            }
        }
    }

    class BroadcastReceiverForDayAch extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("msg");
            // Handles the "hasDayAch" broadcast: an exact "msg" of "1" shows the day tab's dot,
            // and any other value or a missing extra hides it.
            if ("1".equals(msg)) {
                dayHint.setVisibility(View.VISIBLE);
            } else {
                dayHint.setVisibility(View.GONE);
            }
        }
    }

    class BroadcastReceiverForRegionAch extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("msg");
            // Handles the "hasRegionAch" broadcast and applies the same "1"-only rule to the dot
            // on the region tab.
            if ("1".equals(msg)) {
                regionHint.setVisibility(View.VISIBLE);
            } else {
                regionHint.setVisibility(View.GONE);
            }
        }
    }

}
