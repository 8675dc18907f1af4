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

    private TextView textView1;
    private TextView textView2;
    private BroadcastReceiver br1;
    private BroadcastReceiver br2;

    private ImageView hint1;
    private ImageView hint2;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_two_main);
        activityManager = new LocalActivityManager(this, false);
        activityManager.dispatchCreate(savedInstanceState);
        initHead(this);
        initView();
        regBroadcastReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityManager.dispatchPause(isFinishing());
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityManager.dispatchResume();
    }

    @Override
    protected void regBroadcastReceiver() {
        if (br1 == null) {
            br1 = new BroadcastReceiverBr1();
            IntentFilter intentFilterForMission = new IntentFilter();
            intentFilterForMission.addAction("hasDayAch");
            registerReceiver(br1, intentFilterForMission);
        }

        if (br2 == null) {
            br2 = new BroadcastReceiverBr2();
            IntentFilter intentFilterForAch = new IntentFilter();
            intentFilterForAch.addAction("hasRegionAch");
            registerReceiver(br2, intentFilterForAch);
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
        _tabHost.addTab(_tabHost.newTabSpec("day")
                .setIndicator(getTabItemView(0)).setContent(intentDay));
        _tabHost.addTab(_tabHost.newTabSpec("region")
                .setIndicator(getTabItemView(1)).setContent(intentRegion));
        _tabHost.setCurrentTab(0);

        textView1 = (TextView) _tabHost.getTabWidget().getChildAt(0)
                .findViewById(R.id.button);
        textView1.setText("日常成就");
        hint1 = (ImageView) _tabHost.getTabWidget().getChildAt(0)
                .findViewById(R.id.hint);

        textView2 = (TextView) _tabHost.getTabWidget().getChildAt(1)
                .findViewById(R.id.button);
        textView2.setText("商场成就");
        hint2 = (ImageView) _tabHost.getTabWidget().getChildAt(1)
                .findViewById(R.id.hint);


        _tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                if ("day".equals(tabId)) {
                    textView1.setBackgroundResource(R.drawable.btnchoose_2);
                    textView2.setBackgroundResource(R.drawable.btnpanel2_2);
                } else if ("region".equals(tabId)) {
                    textView1.setBackgroundResource(R.drawable.btnpanel2_1);
                    textView2.setBackgroundResource(R.drawable.btnchoose_2);
                }
            }
        });
    }

    private View getTabItemView(int index) {
        View view = LayoutInflater.from(this).inflate(R.layout.tab_item_view,
                null);
        TextView imageView = (TextView) view.findViewById(R.id.button);
        if (imageView != null) {
            if (index == 0) {
                imageView.setText("日常成就");
                imageView.setBackgroundResource(R.drawable.btnchoose_2);
            } else if (1 == index) {
                imageView.setText("商场成就");
                imageView.setBackgroundResource(R.drawable.btnpanel2_2);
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
        activityManager.dispatchDestroy(isFinishing());
        if (br1 != null) {
            try {
                unregisterReceiver(br1);
                br1 = null;
            } catch (Exception e) {
            }
        }
        if (br2 != null) {
            try {
                unregisterReceiver(br2);
                br2 = null;
            } catch (Exception e) {
            }
        }
    }

    class BroadcastReceiverBr1 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("msg");
            if ("1".equals(msg)) {
                hint1.setVisibility(View.VISIBLE);
            } else {
                hint1.setVisibility(View.GONE);
            }
        }
    }

    class BroadcastReceiverBr2 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("msg");
            if ("1".equals(msg)) {
                hint2.setVisibility(View.VISIBLE);
            } else {
                hint2.setVisibility(View.GONE);
            }
        }
    }

}
