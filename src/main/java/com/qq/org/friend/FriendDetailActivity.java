/*
 * Shows one friend's profile, which arrives in the launching intent, and offers the action that
 * fits the friendship state: add, chat and delete, or accept a pending request. Each server call
 * runs on a new background thread that sends an XML-style parameter string and posts a numeric
 * result code to the handler. On the main thread the handler then shows a toast, broadcasts list
 * refreshes, reloads the profile or closes the screen. A receiver for "refreshFriendDetail",
 * registered in onCreate and removed in onDestroy, reloads the profile when another screen reports
 * a change. getBundle must run before initViewByData, because filling the views reads the user
 * that getBundle sets.
 */
package com.qq.org.friend;

import com.qq.org.util.ContentUtil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.org.ActivityCollector;
import com.qq.org.BaseActivity;
import com.qq.org.IBaseMethod;
import com.qq.org.R;
import com.qq.org.base.app.ImageLoaderApp;
import com.qq.org.photo.show.ImagePagerActivity;
import com.qq.org.util.model.friend.FriendUser;
import com.qq.org.util.view.RoundAngleImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：个人详情Activity
 * 
 */
public class FriendDetailActivity extends BaseActivity implements OnClickListener, IBaseMethod {
    /**
     * This field is non-null only while the receiver is registered, and onDestroy clears it after
     * unregistering, so the null checks keep registration and removal paired.
     */
    private BroadcastReceiver brRefreshFriendDetail;
    private Intent intent;
    // 界面控件
    private Button right;
    /**
     * This is the single action button, and initViewByData replaces its text and listener on every
     * refresh to match the current state.
     */
    private Button btn;
    private ImageView user_head;
    private ImageView user_sex;
    private TextView user_name;
    private TextView user_level;
    private TextView user_sign;
    private TextView user_msg;
    // 控件数据
    private FriendUser user;
    // 是否结束自己界面
    private String finishCode;
    // 好友Id
    private String friendId;
    /**
     * The handler receives result codes from the worker threads and updates the UI on the main
     * thread. The codes come in groups: 1–2 for loading the profile, 10–12 for accepting a
     * request, 20–21 for a sent notice, and 30–32 for deleting. For the accept and delete groups,
     * the code is the base plus the server's numeric reply. For example, a delete reply of "0"
     * becomes 30 (deleted), "1" becomes 31 (network error) and "2" becomes 32 (not a friend).
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    user = (FriendUser) msg.obj; // 刷新成功才换上新资料
                    initViewByData();
                    break;
                }
                case 2: {
                    showToast("网络异常");
                    break;
                }
                case 10: {
                    showToast("通过验证");
                    // 刷新朋友列表
                    Intent send = new Intent("refreshFriend");
                    send.putExtra("msg", "1");
                    sendBroadcast(send);
                    // 刷新新朋友列表
                    Intent sendFriend = new Intent("refreshNewFriend");
                    sendFriend.putExtra("msg", "1");
                    sendBroadcast(sendFriend);
                    // 获取好友信息
                    getDataThread(0);
                    break;
                }

                case 11: {
                    showToast("网络异常");
                    break;
                }
                case 12: {
                    showToast("验证失败");
                    break;
                }
                case 20: {
                    showToast("已发出好友通知");
                    getDataThread(0);
                    break;
                }
                case 21: {
                    showToast("网络异常");
                    break;
                }
                case 30: {
                    showToast("删除成功");
                    // 刷新消息
                    Intent sendTalk = new Intent("refreshNewTalk");
                    sendTalk.putExtra("msg", "1");
                    sendBroadcast(sendTalk);
                    // 刷新朋友列表
                    Intent sendFns = new Intent("refreshFriend");
                    sendFns.putExtra("msg", "1");
                    sendBroadcast(sendFns);
                    finish();
                    // 如果是从消息过来，结束消息界面
                    if ("1".equals(finishCode)) {
                        ActivityCollector.removeAndFinishActivity(new MessageActivity());
                    }
                    break;
                }
                case 31: {
                    showToast("网络异常");
                    break;
                }
                case 32: {
                    // A reply of "2" to the delete request closes the screen without broadcasting
                    // any refreshes.
                    showToast("对方不是您的好友!");
                    finish();
                    break;
                }
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_detail);
        initHead(this);
        initView();// 初始化控件
        getBundle();// 获取Bundle的数据
        // The views are filled at once from the profile carried by the intent, with no network
        // call; only later broadcasts and actions trigger reloads.
        initViewByData();
        // 注册广播监听器
        if (this.brRefreshFriendDetail == null) {
            brRefreshFriendDetail = new BroadcastReceiverForFriendDetail();
            IntentFilter filter = new IntentFilter();
            filter.addAction("refreshFriendDetail");
            registerReceiver(brRefreshFriendDetail, filter);
        }
    }

    @Override
    protected void initHead(Activity activitys) {
        super.initHead(activitys);
        title.setText("详细资料");
    }

    /**
     * Any exception from unregistering is swallowed so that teardown always completes.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (brRefreshFriendDetail != null) {
            try {
                unregisterReceiver(brRefreshFriendDetail);
                brRefreshFriendDetail = null;
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initView() {
        user_head = (RoundAngleImageView) findViewById(R.id.user_head);
        // The one-element URL array is built from user at click time, so after a reload the pager
        // shows the newest head image.
        user_head.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(FriendDetailActivity.this, ImagePagerActivity.class);
                String[] urls = { user.getUserHead() };
                intent.putExtra("image_urls", urls);
                startActivity(intent);
            }
        });
        user_sex = (ImageView) findViewById(R.id.user_sex);
        user_name = (TextView) findViewById(R.id.user_name);
        user_level = (TextView) findViewById(R.id.user_level);
        user_sign = (TextView) findViewById(R.id.user_sign);
        btn = (Button) findViewById(R.id.friend_detail_btn);
    }

    private void initViewByData() {
        // 填写资料
        ImageLoaderApp.getIns().display(user.getUserHead(), user_head, R.drawable.headbig, 0);
        user_name.setText(user.getUserName());
        user_sign.setText(user.getUserSign());
        user_level.setText(user.getUserLevel());
        String sex = user.getUserSex();
        // Any sex value other than "0", including null, shows the male icon.
        if ("0".equals(sex)) {
            user_sex.setBackgroundResource(R.drawable.female);
        } else {
            user_sex.setBackgroundResource(R.drawable.male);
        }
        // 判断状态
        // 0 无 1 好友 2 申请中 3 通过
        int state = Integer.valueOf(user.getState());
        switch (state) {
            case 0: {
                btn.setText("加好友");
                btn.setOnClickListener(new AddFriend());
                break;
            }
            case 1: {
                // The header's right button is looked up and shown only in the friend state, and
                // it is wired to the delete confirmation.
                right = (Button) findViewById(R.id.right);
                right.setVisibility(View.VISIBLE);
                right.setText("删除好友");
                right.setOnClickListener(new Del());
                btn.setText("聊天");
                btn.setOnClickListener(new Talk());
                break;
            }
            case 2: {
                btn.setText("正在等待对方验证...");
                // The listener is cleared because one from an earlier state would otherwise stay
                // attached to the waiting button.
                btn.setOnClickListener(null);
                break;
            }
            case 3: {
                // The verification-message view is looked up and shown only when a request is
                // waiting for this user to accept it.
                user_msg = (TextView) findViewById(R.id.user_msg);
                user_msg.setVisibility(View.VISIBLE);
                user_msg.setText("验证消息:" + user.getMsg());
                btn.setText("通过验证");
                btn.setOnClickListener(new PassAdd());
                break;
            }
        }

    }

    @SuppressLint("NewApi")
    @Override
    public void getBundle() {
        // The extras must hold a FriendUser under "friendUser". friendId is read from it once and
        // stays fixed even when reloads replace user. finishCode defaults to "0" when absent; the
        // two-argument Bundle.getString needs API 12, which is why the NewApi suppression is
        // there.
        intent = getIntent();
        Bundle b = intent.getExtras();
        user = (FriendUser) b.get("friendUser");
        friendId = user.getUserId();
        finishCode = b.getString("finishCode", "0");
    }

    @Override
    public void getDataThread(final int num) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> condition = new HashMap<String, String>();
                condition.put("url", ContentUtil.REQUEST_URL);
                String friendInfoPara = "<opType>getFriendInfoById</opType>" + "<friendId>" + friendId + "</friendId>"
                        + "<userId>" + userId + "</userId>";
                condition.put("param", friendInfoPara);
                Message msg = Message.obtain();
                try {
                    FriendUser users = new FriendUser();
                    users = (FriendUser) baseInterface.getObjectInfo(condition, users);
                    msg.what = 1;
                    msg.obj = users;
                    if (users != null && "0".equals(users.getRt())) {
                        // Do Nothing
                    } else {
                        msg.what = 2;
                    }
                } catch (InstantiationException e) {
                    e.printStackTrace();
                    msg.what = 2;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    msg.what = 2;
                } finally {
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 类描述：加好友
     */
    class AddFriend implements OnClickListener {
        @Override
        public void onClick(View arg0) {
            // This opens the request-message screen with only the friendId. On success that screen
            // broadcasts "refreshFriendDetail", which the receiver here turns into a profile
            // reload.
            Intent intent = new Intent(FriendDetailActivity.this, FriendDetailAddMsgActivity.class);
            intent.putExtra("friendId", friendId);
            startActivity(intent);
        }
    }

    /**
     * 类描述：删除好友
     * 
     */
    class Del implements OnClickListener {
        @Override
        public void onClick(View arg0) {
            // The delete request starts only from the confirm listener of the dialog.
            showAlert("确定要删除此好友?", new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    new Thread(new Runnable() {
                        public void run() {
                            dlg.cancel();
                            Map<String, String> condition = new HashMap<String, String>();
                            condition.put("url", ContentUtil.REQUEST_URL);
                            String delFriendPara = "<opType>delFriend</opType><remarkMsg></remarkMsg>" + "<friendId>"
                                    + friendId + "</friendId>" + "<userId>" + userId + "</userId>";
                            condition.put("param", delFriendPara);
                            Message msg = Message.obtain();
                            try {
                                String result = baseInterface.getStringResult(condition);
                                // An empty or "null" reply is treated as "1", which gives 31. A
                                // non-numeric reply makes Integer.valueOf throw, and the catch
                                // also turns that into 31.
                                if (result == null || "".equals(result) || "null".equals(result)) {
                                    result = "1";
                                }
                                msg.what = 30 + Integer.valueOf(result);
                            } catch (Exception e) {
                                msg.what = 31;
                            } finally {
                                handler.sendMessage(msg);
                            }
                        }
                    }).start();
                }
            });
        }
    }

    /**
     * 类描述：通过好友验证
     */
    class PassAdd implements OnClickListener {
        @Override
        public void onClick(View arg0) {
            // A reply of "0" gives 10: accepted, lists refreshed and profile reloaded. A reply of
            // "2" gives 12 (verification failed). An empty reply, "1" or an exception gives 11.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> condition = new HashMap<String, String>();
                    condition.put("url", ContentUtil.REQUEST_URL);
                    String acceptFriendPara = "<opType>acceptFriend</opType>" + "<friendId>" + friendId + "</friendId>"
                            + "<userId>" + userId + "</userId>";
                    condition.put("param", acceptFriendPara);
                    Message msg = Message.obtain();
                    try {
                        String result = baseInterface.getStringResult(condition);
                        if (result == null || "".equals(result) || "null".equals(result)) {
                            result = "1";
                        }
                        msg.what = 10 + Integer.valueOf(result);
                    } catch (Exception e) {
                        msg.what = 11;
                    } finally {
                        handler.sendMessage(msg);
                    }
                }
            }).start();
        }
    }

    /**
     * 类描述：聊天
     * 
     */
    class Talk implements OnClickListener {
        @Override
        public void onClick(View arg0) {
            // 关闭自己
            if ("1".equals(finishCode)) {
                finish();
            } else {
                // 打开聊天界面
                Intent intent = new Intent(FriendDetailActivity.this, MessageActivity.class);
                intent.putExtra("friendId", friendId);
                intent.putExtra("friendName", user.getUserName());
                startActivity(intent);
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View arg0) {
    }

    /**
     * 
     * 类描述：刷新好友详情
     */
    class BroadcastReceiverForFriendDetail extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any "refreshFriendDetail" broadcast triggers a full profile reload, whatever its
            // extras.
            Log.i("TestRefreshFriendDetail", "this is OK");
            getDataThread(0);
        }

    }

}
