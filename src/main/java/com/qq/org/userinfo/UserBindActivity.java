package com.qq.org.userinfo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.qq.org.BaseActivity;
import com.qq.org.R;

/**
 * QQ/微信登录后尚未绑定账号时打开,extras: tokenType, openId, userName, userHead, userToken(仅QQ)
 */
public class UserBindActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initHead(this);
		TextView userName = (TextView) findViewById(R.id.reg_name);
		userName.setText(getIntent().getStringExtra("userName"));
	}

	@Override
	protected void initHead(Activity activity) {
		super.initHead(activity);
		title.setText("绑定账号");
	}
}
