package com.qq.org.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.qq.org.MainActivity;
import com.qq.org.R;
import com.qq.org.util.ContentUtil;
import com.qq.org.util.StringUtil;
import com.qq.org.util.UserGetHelp;

import java.util.HashMap;
import java.util.Map;

/**
 * 新注册用户完善资料,extras: isReg, userId
 */
public class UserUpdateActivity extends UserGetHelp {
	private Map<String, String> condition;
	private EditText inputNickName;
	private RadioButton sexMan;
	private String nickName;
	private String sex;

	private Handler handlerUpdate = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if ("0".equals(msg.obj)) {
				updateUserInfo(new String[] { "userName", "userSex", "isRegist" },
						new String[] { nickName, sex, "1" });
				Intent intent = new Intent(UserUpdateActivity.this, MainActivity.class);
				intent.putExtra("userDev", getUserInfo().getUserDev());
				intent.putExtra("userChannel", "");
				startActivity(intent);
				finish();
			} else {
				showToast("提交失败,请重试");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_user);
		initHead(this);
		inputNickName = (EditText) findViewById(R.id.inputNickName);
		inputNickName.setText(getUserInfo().getUserName());
		sexMan = (RadioButton) findViewById(R.id.sex_man);
		RadioButton sexWoman = (RadioButton) findViewById(R.id.sex_woman);
		if ("0".equals(getUserInfo().getUserSex())) {
			sexWoman.setChecked(true);
		} else {
			sexMan.setChecked(true);
		}
		findViewById(R.id.commitBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nickName = StringUtil.trim(inputNickName.getText().toString());
				sex = sexMan.isChecked() ? "1" : "0";
				if ("".equals(nickName)) {
					showToast("昵称不能为空");
				} else {
					commit();
				}
			}
		});
	}

	@Override
	protected void initHead(Activity activity) {
		super.initHead(activity);
		title.setText("完善资料");
	}

	private void commit() {
		condition = new HashMap<String, String>();
		condition.put("url", ContentUtil.REQUEST_URL);
		condition.put("param", "<opType>updateUserInfo</opType>" + "<userId>"
				+ getIntent().getStringExtra("userId") + "</userId>" + "<userName>"
				+ StringUtil.getStringByEscapeBrackets(nickName) + "</userName>"
				+ "<userSex>" + sex + "</userSex>");
		new Thread(new Runnable() {
			public void run() {
				Message msg = Message.obtain();
				msg.obj = baseInterface.getStringResult(condition);
				handlerUpdate.sendMessage(msg);
			}
		}).start();
	}
}
