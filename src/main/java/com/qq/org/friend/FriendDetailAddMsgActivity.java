/*
 * Lets the user write a short verification note and send a friend request for the friendId passed
 * in by the previous screen. The header's send button starts a worker thread that posts the
 * addFriend request and turns the server's reply into handler code 10 plus the numeric reply. On
 * codes 10 and 12, the handler broadcasts "refreshFriendDetail" so the detail screen reloads its
 * state, then closes. Every other code only shows a network-error toast and keeps the screen open
 * so the user can try again.
 */
package com.qq.org.friend;

import com.qq.org.util.ContentUtil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qq.org.BaseActivity;
import com.qq.org.IBaseMethod;
import com.qq.org.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：添加好友时填写信息
 * 
 */
public class FriendDetailAddMsgActivity extends BaseActivity implements OnClickListener, IBaseMethod {
    private Intent intent;
    // 好友Id
    private String friendId;
    /**
     * Each send reassigns this field on its worker thread.
     */
    private Map<String, String> condition;
    // 界面控件
    private Button right;
    private EditText user_msg;
    private TextView save_text_num;
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10: {
                    showToast("请求已发出,请等待对方验证");
                    sendBroadcast(new Intent("refreshFriendDetail"));
                    finish();
                    break;
                }
                case 11: {
                    showToast("网络异常");
                    break;
                }
                case 12: {
                    showToast("请求已发出,请等待对方验证");
                    sendBroadcast(new Intent("refreshFriendDetail"));
                    finish();
                    break;
                }
                default:
                    showToast("网络异常");
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_detail_addfriend);
        initHead(this);
        initView();// 初始化控件
        getBundle();// 获取Bundle的数据
    }

    @Override
    protected void initHead(Activity activitys) {
        super.initHead(activitys);
        title.setText("好友验证");
        // The send listener is attached before getBundle runs, but it reads friendId only when
        // clicked, and by then getBundle has set it.
        right = (Button) findViewById(R.id.right);
        right.setVisibility(View.VISIBLE);
        right.setText("发送");
        right.setOnClickListener(new AddFriend());
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initView() {
        user_msg = (EditText) findViewById(R.id.user_msg);
        save_text_num = (TextView) findViewById(R.id.save_text_num);
        user_msg.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // The counter shows the current length against 20; for example, 7 characters
                // display as "7/20".
                save_text_num.setText(user_msg.getText().length() + "/20");
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }

    private void initViewByData() {

    }

    @Override
    public void getBundle() {
        intent = getIntent();
        // The id is expected as a String under "friendId", as FriendDetailActivity's add button
        // supplies it.
        friendId = (String) intent.getExtras().get("friendId");
    }

    @Override
    public void onClick(View arg0) {

    }

    /**
     * 类描述：发送信息
     */
    class AddFriend implements OnClickListener {
        @Override
        public void onClick(View arg0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    condition = new HashMap<String, String>();
                    condition.put("url", ContentUtil.REQUEST_URL);
                    // 验证消息由用户输入，需转义后再拼入XML
                    String addFriendPara = "<opType>addFriend</opType>" + "<remarkMsg>"
                            + TextUtils.htmlEncode(user_msg.getText().toString()) + "</remarkMsg>" + "<friendId>"
                            + friendId + "</friendId>" + "<userId>" + userId + "</userId>";
                    condition.put("param", addFriendPara);
                    Message msg = Message.obtain();
                    try {
                        String result = baseInterface.getStringResult(condition);
                        // An empty or "null" reply is treated as "1", which gives 11. Replies "0"
                        // and "2" give 10 and 12, and both count as sent. A non-numeric reply
                        // throws and is caught as 11. Any other number, such as "3" giving 13,
                        // falls to the default toast.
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

    @Override
    public void getDataThread(int num) {

    }

}
