/*
 * Login screen with phone, WeChat, QQ and visitor buttons. Phone login opens another activity.
 * WeChat and QQ first authorize through their SDKs, then post the token and openId to the
 * inherited URL on a worker thread via baseInterface.getObjectInfo. The server's rt value is
 * turned into a message code that mHandler handles on the main thread, either navigating or
 * showing a toast. The profile fields (userName, userHead, userSex, wxToken, wxOpenId) are written
 * by the WeChat broadcast receiver or the QQ profile listener and read later by the handler, so
 * they hold whichever login last filled them.
 */
package com.qq.org.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.qq.org.ActivityCollector;
import com.qq.org.BaseInterface;
import com.qq.org.BaseInterfaceImpl;
import com.qq.org.MainActivity;
import com.qq.org.R;
import com.qq.org.base.app.MyApplication;
import com.qq.org.userinfo.UserBindActivity;
import com.qq.org.userinfo.UserLoginActivity;
import com.qq.org.userinfo.UserUpdateActivity;
import com.qq.org.util.QQUtil;
import com.qq.org.util.StringUtil;
import com.qq.org.util.UserGetHelp;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @class MainLoginActivity
 * @Description 登录页面
 */
public class MainLoginActivity extends UserGetHelp {

    /**
     * 用户行为方法实现类
     */
    private BaseInterface baseInterface = new BaseInterfaceImpl();
    /**
     * 手机登陆ImageView
     */
    private ImageView phoneLogin;
    /**
     * QQ登陆ImageView
     */
    private ImageView qqLogin;
    /**
     * wx登陆ImageView
     */
    private ImageView wxLogin;
    /**
     * 游客登陆ImageView
     */
    private ImageView vistLogin;
    /**
     * QQ登陆key
     */
    public static String mQQAppid = "YOUR_QQ_APP_ID";
    /**
     * QQ登陆配置
     */
    public static Tencent mTencent;
    /**
     * 参数传递
     */
    private Map<String, String> condition;
    /**
     * WeChat API handle; null until the WeChat button is first tapped, then recreated on every
     * wxLogin call.
     */
    private IWXAPI api;
    /**
     * 设备编号
     */
    private String userDev;
    /**
     * 渠道号
     */
    private String userChannel;
    /**
     * 微信标识
     */
    private String wxOpenId;
    /**
     * 微信token
     */
    private String wxToken;
    /**
     * 用户名
     */
    private String userName;
    /**
     * 用户性别
     */
    private String userSex;
    /**
     * 用户头像
     */
    private String userHead;
    /**
     * 来自奖品推送的转向页面的Intent
     */
    private static Intent mPrizeIntent = null;
    /**
     * QQ登陆多用户转化
     */
    private UserInfo mInfo;

    /**
     * getBundle must run before any login because it fills userDev, which every request embeds;
     * the receiver is registered here so a WeChat result broadcast can be caught while the screen
     * is alive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_login);
        initView();
        getBundle();
        wxLoginBroadcastReceiver();
        MyApplication.getInstance().addActivity(this);
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver is an inner instance holding this
        // activity, so leaving it registered would keep a destroyed activity handling "wxLogin"
        // broadcasts.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
        MyApplication.getInstance().getActivityList().remove(this);
    }

    /**
     * 微信登陆广播接收者(应用内广播,其他应用发不进来)
     */
    private void wxLoginBroadcastReceiver() {
        // Only the action "wxLogin" is matched; the sender must use this exact action and the
        // extra names read in onReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("wxLogin");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * 广播接收器
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fields are overwritten from the extras; an absent extra gives null, which then flows
            // into the request string and the bind-screen extras.
            userSex = intent.getStringExtra("userSex");
            userName = intent.getStringExtra("userName");
            userHead = intent.getStringExtra("userHead");
            wxToken = intent.getStringExtra("wxToken");
            wxOpenId = intent.getStringExtra("wxOpenId");

            userWxLogin();
        }
    };

    /**
     * 微信登陆验证
     */
    private void userWxLogin() {
        // The network call runs off the main thread; its outcome reaches mHandler as a message so
        // toasts and navigation happen on the main looper.
        new Thread(new Runnable() {

            @Override
            public void run() {
                condition = new HashMap<String, String>();
                condition.put("url", URL);
                // Token and openId pass through StringUtil.getStringByEscapeBrackets, while
                // userDev is inserted unchanged. With userDev "d1" the string starts
                // <opType>wxLogin1</opType><userDev>d1</userDev><userFlag>Android</userFlag>,
                // followed by the token and openId tags.
                String param = "<opType>wxLogin1</opType>" + "<userDev>" + userDev + "</userDev>"
                        + "<userFlag>Android</userFlag>" + "<token>" + StringUtil.getStringByEscapeBrackets(wxToken) + "</token>"
                        + "<openId>" + StringUtil.getStringByEscapeBrackets(wxOpenId) + "</openId>";
                condition.put("param", param);

                Message msg = Message.obtain();
                // userParam is an empty model instance handed to getObjectInfo, and the result is
                // cast back to the same model class, not the QQ SDK UserInfo imported at the top.
                com.qq.org.util.model.UserInfo userParam = new com.qq.org.util.model.UserInfo();
                try {
                    com.qq.org.util.model.UserInfo userinfos = (com.qq.org.util.model.UserInfo) baseInterface
                            .getObjectInfo(condition, userParam);
                    // Codes: a null result or a null or empty rt gives 99; rt "0" gives 1 and
                    // stores the user; rt "3" gives 13, the WeChat bind path; any other rt gives
                    // 2.
                    if (userinfos == null || userinfos.getRt() == null || "".equals(userinfos.getRt())) {

                        msg.what = 99;
                    } else {
                        if ("0".equals(userinfos.getRt())) {
                            msg.what = 1;

                            // Stored before the message is sent, so it is in place when the
                            // handler's case 1 reads getUserInfo.
                            setUserInfo(userinfos);
                        } else if ("3".equals(userinfos.getRt())) {
                            msg.what = 13;
                        } else {
                            msg.what = 2;
                        }
                    }
                    // Only reached when getObjectInfo returns normally; if it throws one of the
                    // caught exceptions, no message is sent and the screen stays as it is.
                    mHandler.sendMessage(msg);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }

    /**
     * 初始化设备编号和渠道号
     */
    private void getBundle() {
        // getExtras returns null when the launching Intent had no extras, so this activity must be
        // started with extras; userDev comes from the inherited getUserInfo, and userChannel is
        // always empty.
        Bundle bundle = this.getIntent().getExtras();
        userDev = this.getUserInfo().getUserDev();
        userChannel = "";
        bundle.getInt("type");
    }

    /**
     * 初始化控件
     */
    private void initView() {

        // Each button gets its own MainLoginClick instance, and all of them dispatch on the
        // clicked view's id.
        phoneLogin = (ImageView) findViewById(R.id.main_login_phone);
        qqLogin = (ImageView) findViewById(R.id.main_login_qq);
        wxLogin = (ImageView) findViewById(R.id.main_login_wx);
        vistLogin = (ImageView) findViewById(R.id.main_login_vist);

        phoneLogin.setOnClickListener(new MainLoginClick());
        qqLogin.setOnClickListener(new MainLoginClick());
        wxLogin.setOnClickListener(new MainLoginClick());
        vistLogin.setOnClickListener(new MainLoginClick());
    }

    /**
     * 微信登陆
     */
    private void wxLogin() {
        // After the request is sent, this activity waits for a "wxLogin" local broadcast carrying
        // the user's profile, token and openId; nothing further happens here.
        setWxType("1");
        System.out.println("wxTypes:" + getWxType());
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);

        // Without WeChat installed, only a toast appears, and app registration and the auth
        // request are skipped.
        if (!api.isWXAppInstalled()) {
            showToast("请下载微信..");
        } else {
            api.registerApp("YOUR_WX_APP_ID");
            final SendAuth.Req req = new SendAuth.Req();
            // Requests both the user-info and base scopes; state is a fixed string sent with the
            // request.
            req.scope = "snsapi_userinfo,snsapi_base";
            req.state = "quanquan";

            api.sendReq(req);
        }
    }

    /**
     * QQ登陆
     */
    private void qqLogin() {
        // mTencent is static, created lazily once and then shared by every instance and by the
        // static initOpenidAndToken, which depends on it existing.
        if (mTencent == null) {
            mTencent = Tencent.createInstance(mQQAppid, this);
        }
        mTencent.login(this, "all", loginListener);
    }

    /**
     * 获取登录QQ开放平台openid和access_token时的回调
     */
    IUiListener loginListener = new BaseUiListener() {

        @Override
        protected void doComplete(JSONObject values) {
            // Only reached after BaseUiListener.onComplete has rejected null and empty responses.
            // Token and openid are stored first because updateUserInfo checks isSessionValid and
            // builds its request from them.
            Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
            initOpenidAndToken(values);
            updateUserInfo();
        }
    };

    /**
     * 设置access_token和openid
     *
     * @param jsonObject
     */
    public static void initOpenidAndToken(JSONObject jsonObject) {
        // A missing key makes getString throw and the empty catch drops it, leaving mTencent's
        // earlier session unchanged; empty values are also ignored. expires_in is passed on as the
        // string received.
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 获取QQ用户信息
     */
    private void updateUserInfo() {
        // Without a valid session, the profile fetch is skipped and the "登录失败3" toast is shown.
        if (mTencent != null && mTencent.isSessionValid()) {
            // Errors and cancellation of the profile fetch are ignored, so nothing changes on
            // screen in those cases.
            IUiListener listener = new IUiListener() {

                @Override
                public void onError(UiError e) {
                }

                @Override
                public void onComplete(final Object response) {
                    // Each profile field is guarded by has(); a missing key keeps whatever the
                    // field already held, which may come from an earlier WeChat attempt.
                    condition = new HashMap<String, String>();
                    condition.put("url", URL);
                    JSONObject json = (JSONObject) response;
                    if (json.has("figureurl_qq_2")) {
                        try {
                            // 用户头像
                            userHead = json.getString("figureurl_qq_2");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (json.has("gender")) {
                        try {
                            // 用户性别
                            userSex = json.getString("gender").equals("男") ? "1" : "0";
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (json.has("nickname")) {
                        try {
                            // 用户昵称
                            userName = json.getString("nickname");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Unlike the WeChat request, token and openId are embedded without bracket
                    // escaping. The string is built on the callback thread and sent from a new
                    // worker thread.
                    String param = "<opType>qqLogin1</opType>" + "<userDev>" + userDev + "</userDev>"
                            + "<userFlag>Android</userFlag>" + "<token>" + mTencent.getAccessToken() + "</token>"
                            + "<openId>" + mTencent.getOpenId() + "</openId>";
                    condition.put("param", param);
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            Message msg = Message.obtain();
                            com.qq.org.util.model.UserInfo userParam = new com.qq.org.util.model.UserInfo();
                            try {
                                com.qq.org.util.model.UserInfo userinfos = (com.qq.org.util.model.UserInfo) baseInterface
                                        .getObjectInfo(condition, userParam);
                                // Same mapping as the WeChat path, except rt "3" yields 23, so the
                                // handler forwards the QQ openId and access token to the bind
                                // screen.
                                if (userinfos == null || userinfos.getRt() == null || "".equals(userinfos.getRt())) {
                                    msg.what = 99;
                                } else {
                                    System.out.println("Regist" + userinfos.getIsRegist());
                                    if ("0".equals(userinfos.getRt())) {
                                        msg.what = 1;
                                        setUserInfo(userinfos);
                                    } else if ("3".equals(userinfos.getRt())) {
                                        msg.what = 23;
                                    } else {
                                        msg.what = 2;
                                    }
                                }
                                mHandler.sendMessage(msg);
                            } catch (InstantiationException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }

                    }).start();

                }

                @Override
                public void onCancel() {
                }
            };
            // The profile request uses the QQToken filled by initOpenidAndToken; its result
            // arrives in listener.onComplete.
            mInfo = new UserInfo(this, mTencent.getQQToken());
            mInfo.getUserInfo(listener);

        } else {
            Toast.makeText(this, "登录失败3", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 登陆返回消息体
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            // Filters the raw auth response. Null gives "登录失败1" and an empty JSON object gives
            // "登录失败2"; only a non-empty object reaches doComplete, which does nothing unless
            // overridden.
            if (null == response) {
                Toast.makeText(MainLoginActivity.this, "登录失败1", Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                Toast.makeText(MainLoginActivity.this, "登录失败2", Toast.LENGTH_SHORT).show();
                return;
            }
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {
        }

        @Override
        public void onError(UiError e) {
            // Both error and cancel show a toast and dismiss the dialog held by QQUtil.
            QQUtil.toastMessage(MainLoginActivity.this, "onError: " + e.errorDetail);
            QQUtil.dismissDialog();
        }

        @Override
        public void onCancel() {
            QQUtil.toastMessage(MainLoginActivity.this, "onCancel: ");
            QQUtil.dismissDialog();
        }

    }

    /**
     * Created during field initialization, so it binds to the looper of the thread constructing
     * the activity; every worker result ends up here.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    Intent intent = null;
                    System.out.println("Regist:" + getUserInfo().getIsRegist());
                    // An isRegist of "0" opens UserUpdateActivity in "reg" mode with the userId;
                    // any other value, including null, opens MainActivity with device and channel.
                    // For example, rt "0" with isRegist "0" ends on UserUpdateActivity.
                    if ("0".equals(getUserInfo().getIsRegist())) {
                        intent = new Intent(MainLoginActivity.this, UserUpdateActivity.class);
                        intent.putExtra("isReg", "reg");
                        intent.putExtra("userId", getUserInfo().getUserId());
                        startActivity(intent);
                    } else {
                        intent = new Intent(MainLoginActivity.this, MainActivity.class);
                        intent.putExtra("userDev", userDev);
                        intent.putExtra("userChannel", userChannel);
                        startActivity(intent);
                    }
                    break;
                case 2:
                    Toast.makeText(MainLoginActivity.this, "登录失败4", Toast.LENGTH_SHORT).show();
                    break;
                case 13:
                    // Reuses the intent variable declared in case 1, because all cases share one
                    // switch scope; openId and profile come from the last WeChat broadcast.
                    intent = new Intent(MainLoginActivity.this, UserBindActivity.class);
                    intent.putExtra("tokenType", "wxToken");
                    intent.putExtra("openId", wxOpenId);
                    intent.putExtra("userName", userName);
                    intent.putExtra("userHead", userHead);
                    System.out.println("userHead:" + userHead);
                    startActivity(intent);
                    break;
                case 23:
                    // The QQ bind also passes userToken, taken from mTencent, since the QQ token
                    // is not kept in a field.
                    intent = new Intent(MainLoginActivity.this, UserBindActivity.class);
                    intent.putExtra("tokenType", "qqToken");
                    intent.putExtra("openId", mTencent.getOpenId());
                    intent.putExtra("userName", userName);
                    intent.putExtra("userHead", userHead);
                    intent.putExtra("userToken", mTencent.getAccessToken());
                    System.out.println("userHead:" + userHead);
                    startActivity(intent);
                    break;

                case 99:
                    // Reached when the server returned no result or no rt.
                    Toast.makeText(MainLoginActivity.this, "登录失败5", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    class MainLoginClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Phone login passes device and channel straight to UserLoginActivity; WeChat and QQ
            // start SDK flows whose results come back asynchronously.
            switch (v.getId()) {

                case R.id.main_login_phone:
                    Intent intent = new Intent(MainLoginActivity.this, UserLoginActivity.class);
                    intent.putExtra("userDev", userDev);
                    intent.putExtra("userChannel", userChannel);
                    startActivity(intent);
                    break;
                case R.id.main_login_wx:
                    wxLogin();
                    break;
                case R.id.main_login_qq:
                    qqLogin();
                    break;
                default:
                    break;
            }
        }
    }

}
