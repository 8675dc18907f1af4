/*
 * Shows one background image full screen and, depending on which screen opened it, offers to buy
 * it or to apply it. onCreate reads a BackModel and a "parent" tag from the launching Intent. For
 * "ShopBack" the button follows getHas, and for "PackBack" it follows getUse. Confirming the
 * dialog starts a worker thread that sends an XML-style param to ContentUtil.REQUEST_URL and turns
 * the reply into an integer code. That code goes to a Handler on the main thread, which closes the
 * progress dialog and shows a toast. On code 0 the Handler broadcasts a refresh action and
 * finishes, so the screen behind can reload.
 */
package com.qq.org.shop;

import com.qq.org.util.ContentUtil;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qq.org.BaseActivity;
import com.qq.org.R;
import com.qq.org.base.app.ImageLoaderApp;
import com.qq.org.util.StringUtil;
import com.qq.org.util.model.BackModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 背景详情
 */
public class BackDetailActivity extends BaseActivity {

    /**
     * Filled from the "BackModel" extra. Its getHas or getUse value "0" switches the button to an
     * active buy or use action; any other value shows the done state.
     */
    private BackModel model;
    private ImageView backDetail, back;
    private Button buy;
    //显示的宽高
    private DisplayMetrics dm;
    /**
     * Rebuilt inside each worker thread before a request and shared by the buy and use paths.
     */
    private Map<String, String> condition;
    private String parent;
    /**
     * Held in a field so the confirm click listener can cancel the very dialog it belongs to.
     */
    private AlertDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_detail);
        // Both extras are dereferenced directly, so starting this activity without "BackModel" or
        // "parent" throws here. ShopBackAdapter passes "ShopBack" together with the row's model.
        model = (BackModel) getIntent().getExtras().get("BackModel");
        parent = getIntent().getExtras().get("parent").toString();
        backDetail = (ImageView) findViewById(R.id.backDetail);
        buy = (Button) findViewById(R.id.bt_buy);
        back = (ImageView) findViewById(R.id.bt_exit);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        if (model != null) {
            ImageLoaderApp.getIns().display(model.getUrl(), backDetail, 0, 0);
        }
        // The image is sized to the raw display pixels, so a 1080x1920 display gives 1080x1920
        // layout params. RelativeLayout.LayoutParams matches a RelativeLayout parent.
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w1 = dm.widthPixels;
        int h1 = dm.heightPixels;
        backDetail.setLayoutParams(new RelativeLayout.LayoutParams(w1, h1));

        // Any other parent value leaves the button with its layout look and no listener.
        if ("ShopBack".equals(parent)) {
            if ("0".equals(model.getHas())) {
                buy.setBackgroundResource(R.drawable.buy);
                buy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        buyBack(model.getId());
                    }
                });
            } else {
                // The listener is cleared, so tapping an already bought background does nothing.
                buy.setBackgroundResource(R.drawable.buyed);
                buy.setOnClickListener(null);
            }
        } else if ("PackBack".equals(parent)) {
            if ("0".equals(model.getUse())) {
                buy.setBackgroundResource(R.drawable.use);
                buy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        useBack(model.getId());
                    }
                });
            } else {
                buy.setBackgroundResource(R.drawable.used);
                buy.setOnClickListener(null);
            }
        }
    }

    public void buyBack(final String backId) {
        confirmDialog = showAlert_msg2("购买背景", "确定购买?", new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                confirmDialog.cancel();
                dg = showDialogDeal(BackDetailActivity.this);
                // The request runs off the main thread, and its result comes back only through
                // buyHandler.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        condition = new HashMap<String, String>();
                        condition.put("url", ContentUtil.REQUEST_URL);
                        // For userId "12" and backId "5" this gives
                        // "<opType>buyGood</opType><userId>12</userId><goodId>5</goodId>".
                        condition.put("param", "<opType>buyGood</opType>" + "<userId>" + userId + "</userId>" + "<goodId>"
                                + backId + "</goodId>");

                        Message msg = Message.obtain();
                        try {
                            String result = baseInterface.getStringResult(condition);
                            // A reply rejected by StringUtil.checkStrNull counts as generic
                            // failure 1. A non-numeric reply makes Integer.valueOf throw, and the
                            // catch also maps that to 1.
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
     * Created in a field initializer on the main thread, so handleMessage runs on the UI thread
     * and may touch views.
     */
    private Handler buyHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // dg was assigned before the thread started, so it is set by the time any message
            // arrives.
            dg.cancel();
            // Codes 0 to 4 are handled. Any other value only closes the progress dialog, with no
            // toast.
            switch (msg.what) {
                case 0:
                    showToast("购买成功!");
                    // ShopBackActivity listens for "refreshBack" and reloads page 1, so the bought
                    // state shows in the list.
                    sendBroadcast(new Intent("refreshBack"));
                    finish();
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
            }
        }

    };

    /**
     * Same flow as buyBack, but it sends the useBackpack op with a bpId tag and reports to
     * useHandler.
     */
    public void useBack(final String backId) {
        confirmDialog = showAlert_msg2("使用背景", "确定使用?", new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                confirmDialog.cancel();
                dg = showDialogDeal(BackDetailActivity.this);
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        condition = new HashMap<String, String>();
                        condition.put("url", ContentUtil.REQUEST_URL);
                        condition.put("param", "<opType>useBackpack</opType>" + "<userId>" + userId + "</userId>"
                                + "<bpId>" + backId + "</bpId>");

                        Message msg = Message.obtain();
                        try {
                            String result = baseInterface.getStringResult(condition);
                            if (!StringUtil.checkStrNull(result)) {
                                msg.what = 1;
                            } else {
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

    private Handler useHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dg.cancel();
            // This path handles codes 0 to 3. Other values close the progress dialog silently.
            switch (msg.what) {
                case 0:
                    showToast("使用成功!");
                    // Broadcasts "refreshBack2", a different action from the buy path, so a
                    // "refreshBack" receiver is not triggered by a use.
                    sendBroadcast(new Intent("refreshBack2"));
                    finish();
                    break;
                case 1:
                    showToast("使用失败!");
                    break;
                case 2:
                    showToast("使用失败,用户id已过期!");
                    break;
                case 3:
                    showToast("购买失败,参数传递错误!");
                    break;
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
