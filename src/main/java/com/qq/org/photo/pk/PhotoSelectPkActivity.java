package com.qq.org.photo.pk;

import android.app.Activity;
import android.os.Bundle;

import com.qq.org.BaseActivity;
import com.qq.org.R;

/**
 * 照片评审,extras: regionId, regionName, cityCode, cityName
 */
public class PhotoSelectPkActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_pk_info);
		initHead(this);
	}

	@Override
	protected void initHead(Activity activity) {
		super.initHead(activity);
		title.setText("评 审");
	}
}
