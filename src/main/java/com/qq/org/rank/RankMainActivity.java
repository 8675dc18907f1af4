package com.qq.org.rank;

import android.app.Activity;
import android.os.Bundle;

import com.qq.org.BaseActivity;
import com.qq.org.R;

/**
 * 排行榜
 */
public class RankMainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank_main);
		initHead(this);
	}

	@Override
	protected void initHead(Activity activity) {
		super.initHead(activity);
		title.setText("排行榜");
	}
}
