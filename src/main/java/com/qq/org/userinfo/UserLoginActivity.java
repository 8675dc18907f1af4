package com.qq.org.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.qq.org.BaseInterface;
import com.qq.org.BaseInterfaceImpl;
import com.qq.org.MainActivity;
import com.qq.org.R;
import com.qq.org.util.ContentUtil;
import com.qq.org.util.Md5Util;
import com.qq.org.util.UserGetHelp;
import com.qq.org.util.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机号登录,extras: userDev, userChannel
 */
public class UserLoginActivity extends UserGetHelp {
	private BaseInterface baseInterface = new BaseInterfaceImpl();
	private Map<String, String> condition;
	private EditText userPhone;
	private EditText userPass;
	private Button loginBtn;
	private String userDev;
	private String userChannel;
	private UserInfo userInfo;
	private String phone;
	private String pass;

	private Handler handlerLogin = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (userInfo == null) {
				showToast("服务器故障");
			} else if ("0".equals(userInfo.getRt())) {
				// 保存账号密码,下次启动时自动登录
				userInfo.setUserPhone(phone);
				userInfo.setUserPass(pass);
				setUserInfo(userInfo);
				Toast.makeText(getApplication(), "登录成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(UserLoginActivity.this, MainActivity.class);
				intent.putExtra("userDev", userDev);
				intent.putExtra("userChannel", userChannel);
				startActivity(intent);
				finish();
			} else {
				showToast("登录失败,用户名或密码错误");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initHead(this);
		userDev = getIntent().getStringExtra("userDev");
		userChannel = getIntent().getStringExtra("userChannel");

		userPhone = (EditText) findViewById(R.id.userNames);
		userPass = (EditText) findViewById(R.id.passWord);
		loginBtn = (Button) findViewById(R.id.userLoginBtn);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phone = userPhone.getText().toString().trim();
				pass = userPass.getText().toString();
				if ("".equals(phone) || "".equals(pass)) {
					showToast("手机号和密码不能为空");
				} else {
					login();
				}
			}
		});
	}

	@Override
	protected void initHead(Activity activity) {
		super.initHead(activity);
		title.setText("手机登录");
	}

	// 与SplashActivity的自动登录相同的matchLogin请求
	private void login() {
		condition = new HashMap<String, String>();
		String param = "<opType>matchLogin</opType>" + "<userPhone>" + phone
				+ "</userPhone>" + "<userPassword>"
				+ Md5Util.string2MD5(pass) + "</userPassword>"
				+ "<userDev>" + userDev + "</userDev>" + "<userChannel>"
				+ userChannel + "</userChannel>"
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
				handlerLogin.sendEmptyMessage(0);
			}
		}).start();
	}
}
