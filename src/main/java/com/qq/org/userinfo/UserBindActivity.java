package com.qq.org.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.org.MainActivity;
import com.qq.org.R;
import com.qq.org.base.app.ImageLoaderApp;
import com.qq.org.util.ContentUtil;
import com.qq.org.util.Md5Util;
import com.qq.org.util.StringUtil;
import com.qq.org.util.UserGetHelp;
import com.qq.org.util.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * QQ/微信登录后尚未绑定账号时打开,extras: tokenType, openId, userName, userHead, userToken(仅QQ)
 */
public class UserBindActivity extends UserGetHelp {
	private Map<String, String> condition;
	private EditText userPhone;
	private EditText userPass;
	private EditText userPassTest;
	private UserInfo userInfo;
	private String phone;
	private String pass;

	private Handler handlerBind = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (userInfo == null) {
				showToast("服务器故障");
			} else if ("0".equals(userInfo.getRt())) {
				// 与手机号登录相同,保存账号密码
				userInfo.setUserPhone(phone);
				userInfo.setUserPass(pass);
				setUserInfo(userInfo);
				Intent intent;
				if ("0".equals(userInfo.getIsRegist())) {
					intent = new Intent(UserBindActivity.this, UserUpdateActivity.class);
					intent.putExtra("isReg", "reg");
					intent.putExtra("userId", userInfo.getUserId());
				} else {
					intent = new Intent(UserBindActivity.this, MainActivity.class);
					intent.putExtra("userDev", userInfo.getUserDev());
					intent.putExtra("userChannel", "");
				}
				startActivity(intent);
				finish();
			} else if ("2".equals(userInfo.getRt())) {
				showToast("该手机号已注册,密码错误");
			} else {
				showToast("绑定失败");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initHead(this);
		TextView userName = (TextView) findViewById(R.id.reg_name);
		userName.setText(getIntent().getStringExtra("userName"));
		ImageLoaderApp.getIns().display(getIntent().getStringExtra("userHead"),
				(ImageView) findViewById(R.id.user_login_circle), R.drawable.main_head, 0);
		userPhone = (EditText) findViewById(R.id.user_val);
		userPass = (EditText) findViewById(R.id.passWord);
		userPassTest = (EditText) findViewById(R.id.passWordtest);
		findViewById(R.id.reg_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phone = userPhone.getText().toString().trim();
				pass = userPass.getText().toString();
				if ("".equals(phone) || "".equals(pass) || "".equals(userPassTest.getText().toString())) {
					showToast("手机号和密码不能为空");
				} else if (!pass.equals(userPassTest.getText().toString())) {
					showToast("两次输入的密码不一致");
				} else {
					bind();
				}
			}
		});
	}

	@Override
	protected void initHead(Activity activity) {
		super.initHead(activity);
		title.setText("绑定账号");
	}

	private String extra(String name) {
		String value = getIntent().getStringExtra(name);
		return value == null ? "" : StringUtil.getStringByEscapeBrackets(value);
	}

	// 把QQ/微信的身份绑定到手机号账号(以密码的MD5核对),手机号没有账号时以userPass保存密码新建
	private void bind() {
		condition = new HashMap<String, String>();
		String param = "<opType>bindUser</opType>" + "<tokenType>" + extra("tokenType")
				+ "</tokenType>" + "<openId>" + extra("openId") + "</openId>"
				+ "<token>" + extra("userToken") + "</token>"
				+ "<userName>" + extra("userName") + "</userName>"
				+ "<userHead>" + extra("userHead") + "</userHead>"
				+ "<userPhone>" + StringUtil.getStringByEscapeBrackets(phone) + "</userPhone>"
				+ "<userPassword>" + Md5Util.string2MD5(pass) + "</userPassword>"
				+ "<userPass>" + StringUtil.getStringByEscapeBrackets(pass) + "</userPass>"
				+ "<userDev>" + getUserInfo().getUserDev() + "</userDev>"
				+ "<userFlag>Android</userFlag>";
		condition.put("param", param);
		condition.put("url", ContentUtil.REQUEST_URL);
		new Thread(new Runnable() {
			public void run() {
				try {
					userInfo = (UserInfo) baseInterface.getObjectInfo(condition, new UserInfo());
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				handlerBind.sendEmptyMessage(0);
			}
		}).start();
	}
}
