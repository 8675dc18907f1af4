package com.qq.org.userinfo;

import android.app.Activity;
import android.os.Bundle;

import com.qq.org.BaseActivity;
import com.qq.org.R;

/**
 * 新注册用户完善资料,extras: isReg, userId
 */
public class UserUpdateActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_user);
		initHead(this);
	}

	@Override
	protected void initHead(Activity activity) {
		super.initHead(activity);
		title.setText("完善资料");
	}
}
