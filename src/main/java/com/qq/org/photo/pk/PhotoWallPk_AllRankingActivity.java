package com.qq.org.photo.pk;

import android.app.Activity;
import android.os.Bundle;

import com.qq.org.BaseActivity;
import com.qq.org.R;

/**
 * 照片墙排行,extras: regionId, regionName, cityCode, cityName
 */
public class PhotoWallPk_AllRankingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photowall_pk_allranking);
		initHead(this);
	}

	@Override
	protected void initHead(Activity activity) {
		super.initHead(activity);
		title.setText("排 行");
	}
}
