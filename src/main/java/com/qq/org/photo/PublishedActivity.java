package com.qq.org.photo;

import android.app.Activity;
import android.os.Bundle;

import com.qq.org.BaseActivity;
import com.qq.org.R;

/**
 * 发布照片
 */
public class PublishedActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectimg);
		initHead(this);
	}

	@Override
	protected void initHead(Activity activity) {
		super.initHead(activity);
		title.setText("发 布");
	}
}
