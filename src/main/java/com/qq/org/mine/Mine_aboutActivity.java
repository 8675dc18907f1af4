/*
 * Shows the app name and the installed version name on a screen whose header title is set in
 * initHead.
 */
package com.qq.org.mine;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.qq.org.BaseActivity;
import com.qq.org.R;

/**
 * 关于
 */
public class Mine_aboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_about);
		initHead(this);
		String versionName = "";
		try {
			// If the package lookup throws, the error is only logged and versionName stays empty,
			// so the text shows the name with a blank version.
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.about)).setText(getString(R.string.app_name) + "\n版本 " + versionName);
	}

	@Override
	protected void initHead(Activity activity) {
		super.initHead(activity);
		title.setText("关 于");
	}
}
