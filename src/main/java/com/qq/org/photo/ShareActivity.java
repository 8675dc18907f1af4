/*
 * Screen that only shows the head_img layout and adds no other behaviour to the BaseActivity
 * lifecycle.
 */
package com.qq.org.photo;

import android.os.Bundle;

import com.qq.org.BaseActivity;
import com.qq.org.R;

public class ShareActivity extends BaseActivity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.head_img);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
