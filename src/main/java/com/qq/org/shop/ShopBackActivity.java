/*
 * Paged list of shop backgrounds with pull-to-refresh and load-more. getDataThread fetches one
 * page on a worker thread and tags the message with its type. The handler then replaces the
 * adapter contents for type 0 or appends for type 1. currPage is shared by all callbacks: refresh
 * and the purchase broadcast reset it to 1, while load-more raises it and steps it back when the
 * load is throttled or returns nothing. Load-more calls less than two seconds apart are refused.
 */
package com.qq.org.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.qq.org.BaseActivity;
import com.qq.org.IBaseMethod;
import com.qq.org.R;
import com.qq.org.pla_listview.IXListViewListener;
import com.qq.org.pla_listview.XListView;
import com.qq.org.util.ContentUtil;
import com.qq.org.util.model.BackModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 背景
 */
public class ShopBackActivity extends BaseActivity implements IBaseMethod, IXListViewListener {
    private List<Object> listObject = new ArrayList<Object>();
    private List<BackModel> mInfo = new LinkedList<BackModel>();
    /**
     * Passed to getObjectList with every request. The returned elements are later cast to
     * BackModel by the adapter.
     */
    private BackModel model = new BackModel();
    private Map<String, String> condition;
    private ShopBackAdapter baseAdapter;
    private XListView listView;
    /**
     * Starting page and size are read once from ContentUtil when the activity is constructed.
     */
    private int currPage = ContentUtil.getInstance().currPage;
    private int pageSize = ContentUtil.getInstance().pageSize;
    private String url = ContentUtil.REQUEST_URL;
    /**
     * Registered once in initView and set to null after unregistering.
     */
    private BroadcastReceiver broadcastReceiverForBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_back);
        initView();
        // Type 0 means the first page replaces whatever the adapter holds.
        getDataThread(0);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Exceptions from unregistering are swallowed, so a receiver that was never registered
        // does not crash onDestroy.
        if (broadcastReceiverForBack != null) {
            try {
                unregisterReceiver(broadcastReceiverForBack);
                broadcastReceiverForBack = null;
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void initView() {
        setDisplay();
        listView = (XListView) findViewById(R.id.listView);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.addHeaderView(mPannel);
        // mImg serves as the empty-list view; it is hidden here and shown by the handler when no
        // items come back.
        mImg.setVisibility(View.GONE);
        baseAdapter = new ShopBackAdapter(this, w1, h1);
        listView.setAdapter(baseAdapter);
        regBroadcastReceiver();
    }

    @Override
    protected void regBroadcastReceiver() {
        super.regBroadcastReceiver();
        // The null check stops a second call from registering a duplicate receiver.
        if (broadcastReceiverForBack == null) {
            broadcastReceiverForBack = new BroadcastReceiverForBack();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("refreshBack");
            registerReceiver(broadcastReceiverForBack, intentFilter);
        }
    }

    // 接受背景通知
    class BroadcastReceiverForBack extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // Sent by BackDetailActivity after a purchase. The list reloads from page 1, so the
            // row's bought badge updates.
            currPage = 1;
            getDataThread(0);
        }
    }

    @Override
    public void getBundle() {
    }

    @Override
    public void getDataThread(final int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                condition = new HashMap<String, String>();
                condition.put("url", url);
                // With currPage 1 and pageSize 10 this sends
                // "<opType>getBgGoodList</opType><userId>…</userId><page>1</page><size>10</size>".
                condition.put("param", "<opType>getBgGoodList</opType>" + "<userId>" + userId + "</userId>" + "<page>"
                        + currPage + "</page>" + "<size>" + pageSize + "</size>");

                try {
                    Message msg = Message.obtain();
                    msg.obj = baseInterface.getObjectList(condition, model);
                    // The type travels in msg.what, so the handler knows whether to replace or
                    // append the page.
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

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Unchecked cast of the list built by getObjectList.
            listObject = (List<Object>) msg.obj;
            switch (msg.what) {
                case 0:
                    listView.stopRefresh();
                    // Both branches replace the adapter contents. An empty result therefore clears
                    // the list, hides the footer and shows mImg.
                    if (listObject.size() == 0) {
                        listView.visibleFoot(View.GONE);
                        mImg.setVisibility(View.VISIBLE);
                        baseAdapter.addItemTop(listObject);
                        baseAdapter.notifyDataSetChanged();
                    } else {
                        listView.visibleFoot(View.VISIBLE);
                        mImg.setVisibility(View.GONE);
                        baseAdapter.addItemTop(listObject);
                        baseAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1:
                    listView.stopLoadMore();
                    // Three cases: nothing at all resets to page 1, and no new items moves the
                    // page back. For example, an empty page 3 sets currPage to 2, so the next
                    // load-more asks for page 3 again.
                    if (listObject.size() == 0 && baseAdapter.getCount() == 0) {
                        listView.visibleFoot(View.GONE);
                        mImg.setVisibility(View.VISIBLE);
                        currPage = 1;
                    } else if (listObject.size() == 0) {
                        currPage--;
                        showToast("没有新数据,已经是最后了");
                    } else {
                        listView.visibleFoot(View.VISIBLE);
                        mImg.setVisibility(View.GONE);
                        baseAdapter.addItemLast(listObject);
                        baseAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    // 刷新用回调
    @Override
    public void onRefresh() {
        // Refresh always restarts at page 1 and replaces the list.
        currPage = 1;
        getDataThread(0);
    }

    // 上次加载更多的时间
    long start = 0;

    @Override
    public void onLoadMore() {
        // The page is raised before the throttle check, which is why the refused branch lowers it
        // again.
        currPage++;
        if (start == 0) {
            start = System.currentTimeMillis();
            getDataThread(1);
        } else {
            // Integer seconds: 1999 ms gives 1 and is refused, while 2000 ms gives 2 and loads.
            long time = (System.currentTimeMillis() - start) / 1000;

            System.out.println("Testtime :" + (System.currentTimeMillis() - start));
            System.out.println("Testtime :" + time);

            if (time < 2) {
                // 未加载，页码退回
                currPage--;
                showToast("您的操作过于频繁,请稍等会再加载...");
                listView.stopLoadMore();
            } else {
                start = System.currentTimeMillis();
                getDataThread(1);
            }
        }
    }

}
