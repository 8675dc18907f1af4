package com.qq.org.power;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.qq.org.BaseActivity;
import com.qq.org.R;

/**
 * 卡路里界面,extra: calorie
 */
public class PowerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power);
		initHead(this);
		TextView calorie = (TextView) findViewById(R.id.power);
		calorie.setText(getIntent().getCharSequenceExtra("calorie"));
	}

	@Override
	protected void initHead(Activity activity) {
		super.initHead(activity);
		title.setText("卡路里");
	}
}
