/*
 * Shows the user's daily achievements in a ListView backed by Mine_achiAdapter, and reloads them
 * after an award is claimed. initdateForDay fetches the list on a background thread while a
 * loading dialog is shown, stores it in listDay, and posts code 10 or 11 to handler. The handler
 * runs on the main thread and passes the list, the user id and itself to the adapter. Claims
 * started from the adapter come back as codes 30 and 31, and a successful claim triggers a fresh
 * fetch.
 */
package com.qq.org.mine;

import com.qq.org.util.ContentUtil;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.qq.org.BaseActivity;
import com.qq.org.BaseInterface;
import com.qq.org.BaseInterfaceImpl;
import com.qq.org.R;
import com.qq.org.util.model.AchiForDay;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Mine_achi_dayActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private Mine_achiAdapter adapter;
    private BaseInterface baseInterface = new BaseInterfaceImpl();
    private Map<String, String> condition;
    private int code = 1;
    /**
     * Loading dialog of a fetch; handler cancels it on code 10 or 11.
     */
    protected Dialog d_data;
    private List<Object> listDay, listRegion;
    private AchiForDay dayModel;
    private ImageView pannel;
    /**
     * Protected so Mine_achiAdapter, in the same package, can store the claim dialog it opens here
     * for handler to cancel on code 30 or 31.
     */
    protected Dialog d_draw;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_achi_day);
        initView();
        // initView must run first, because handler uses adapter and pannel when the fetch
        // completes.
        initdateForDay();
    }

    @Override
    protected void initHead(Activity acticity) {
        super.initHead(acticity);
        title.setText("我的成就");
    }

    protected void initView() {
        pannel = (ImageView) findViewById(R.id.img);
        listView = (ListView) findViewById(R.id.listView);
        listView.setSelector(R.color.white);
        adapter = new Mine_achiAdapter(Mine_achi_dayActivity.this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
    }


    private void initdateForDay() {
        d_data = showDialogLoad(Mine_achi_dayActivity.this);
        new Thread(new Runnable() {

            @Override
            public void run() {
                condition = new HashMap<String, String>();
                condition.put("url", ContentUtil.REQUEST_URL);
                // Type 1 is what this screen requests; the region screen uses type 3 with a region
                // id. userId is inherited from BaseActivity.
                condition.put("param", "<opType>getAchiList</opType><type>1</type><userId>" + userId + "</userId>");
                dayModel = new AchiForDay();

                Message msg = Message.obtain();

                try {
                    // Written on the worker thread and read by handler only after code 10 arrives
                    // through the message queue.
                    listDay = baseInterface.getObjectList(condition, dayModel);

                    msg.what = 10;
                } catch (InstantiationException ie) {
                    msg.what = 11;
                    ie.printStackTrace();
                } catch (IllegalAccessException e) {
                    msg.what = 11;
                    e.printStackTrace();
                } finally {
                    handler.sendMessage(msg);
                }

            }
        }).start();
    }

    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    // Passing this handler lets claim results from the adapter arrive in the cases
                    // below.
                    adapter.updateView(listDay, userId, handler);
                    // An empty list shows the pannel image in place of the rows.
                    if (listDay.size() == 0) {
                        pannel.setVisibility(View.VISIBLE);
                    } else {
                        pannel.setVisibility(View.GONE);
                    }
                    d_data.cancel();
                    break;
                case 11:
                    showToast("获取日常成就失败，请稍后");
                    d_data.cancel();
                    break;
                case 30:
                    showToast("获取奖励成功！");
                    d_draw.cancel();
                    // Fetches the list again, so the claimed row is redrawn with its new canPrize
                    // value.
                    initdateForDay();
                    break;
                case 31:
                    showToast("获取奖励成就失败");
                    d_draw.cancel();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
