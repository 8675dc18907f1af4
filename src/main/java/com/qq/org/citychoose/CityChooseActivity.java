/*
 * Lets the user pick a city from a fixed list and reports the choice by broadcast. onCreate shows
 * the current city and gives every row of the list the same click handler. A click sends the row's
 * text and tag in an Intent whose action is refreshName, then closes the screen.
 */
package com.qq.org.citychoose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.org.BaseActivity;
import com.qq.org.R;

/**
 * 选择城市,extras: refreshName(选好后发送的广播), cityCode, cityName(当前城市).
 * 城市列表写在布局activity_city_choosecity里:每行的文字是城市名,tag是城市编号("0"为全国)
 */
public class CityChooseActivity extends BaseActivity {
	private String refreshName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_choosecity);
		initHead(this);
		refreshName = getIntent().getStringExtra("refreshName");

		TextView curCity = (TextView) findViewById(R.id.cur_city);
		curCity.setText("当前:" + getIntent().getStringExtra("cityName"));

		LinearLayout cityList = (LinearLayout) findViewById(R.id.city_choose_city);
		for (int i = 0; i < cityList.getChildCount(); i++) {
			// Every direct child must be a TextView with a String tag, or the casts in onClick
			// fail.
			cityList.getChildAt(i).setOnClickListener(new CityClick());
		}
	}

	@Override
	protected void initHead(Activity activity) {
		super.initHead(activity);
		// Runs after the base header setup, so this fixed title replaces any title set there.
		title.setText("选择城市");
	}

	class CityClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String cityName = ((TextView) v).getText().toString();
			// The action comes from the caller, so whoever opened this screen needs a receiver
			// registered for it. regionId is always "0" and regionName repeats the city name.
			Intent intent = new Intent(refreshName);
			intent.putExtra("regionId", "0");
			intent.putExtra("regionName", cityName);
			intent.putExtra("cityCode", (String) v.getTag());
			intent.putExtra("cityName", cityName);
			sendBroadcast(intent);
			finish();
		}
	}
}
