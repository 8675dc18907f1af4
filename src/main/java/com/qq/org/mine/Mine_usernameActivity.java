/*
 * Lets the user edit the nickname held in ContentUtil's cached user info and send it to the
 * server. The edit box starts with the current name and a live counter against 12. Save trims and
 * escapes the name, sends an updateUserName request on a worker thread, and passes the parsed
 * reply code to handler. There, 0 updates the cache, broadcasts updateUser and finishes, and 1
 * shows a retry toast and leaves the screen open.
 */
package com.qq.org.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.org.BaseActivity;
import com.qq.org.BaseInterface;
import com.qq.org.BaseInterfaceImpl;
import com.qq.org.R;
import com.qq.org.util.ContentUtil;
import com.qq.org.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改昵称
 */
public class Mine_usernameActivity extends BaseActivity implements View.OnClickListener {

	private Button save;
	private ImageButton back;
	private EditText save_text;
	private TextView saveTextNum;
	private BaseInterface baseInterface = new BaseInterfaceImpl();
	private String nickName;
	private Map<String, String> condition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_username);
		initView();
	}

	private void initView() {
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(this);
		save = (Button) findViewById(R.id.save);
		save.setOnClickListener(this);
		save_text = (EditText) findViewById(R.id.save_text);
		save_text.setText(ContentUtil.getInstance().userInfo.getUserName());
		saveTextNum = (TextView) findViewById(R.id.save_text_num);
		String text = save_text.getText().toString();
		// Shows the loaded name's length against 12 before any edit; "Tom" gives "3/12".
		saveTextNum.setText(text.length() + "/" + 12);

		save_text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reads the whole field again instead of using the callback arguments, so pastes
				// and bulk deletes give the right total.
				String text = save_text.getText().toString();
				saveTextNum.setText(text.length() + "/" + 12);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.save:
			// save
			nickName = save_text.getText().toString();
			// Trimming happens before both the request and the success branch, so the server and
			// the cache get the same trimmed name.
			nickName = StringUtil.trim(nickName);
			save(nickName);
			break;

		default:
			break;
		}
	}

	private void save(String nick) {
		// The escaped form goes into the userName element; nickName keeps the unescaped text for
		// the cache.
		final String escaped = StringUtil.getStringByEscapeBrackets(nick);
		dg = showDialogDeal(this);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				condition = new HashMap<String, String>();
				condition.put("url", ContentUtil.REQUEST_URL);
				condition
						.put("param",
								"<opType>updateUserName</opType><userId>"
										+ userId
										+ "</userId><userName>"+ escaped +"</userName>");
				String result = baseInterface.getStringResult(condition);
				Message msg = Message.obtain();
				// Missing, empty or "null" replies map to 1, and unparsable replies map to 1 in
				// the catch, so only a reply parsing to 0 leads to success.
				if (null == result || "".equals(result) || "null".equals(result))
					result = "1";
				try {
					msg.what = Integer.valueOf(result);
				} catch (NumberFormatException e) {
					msg.what = 1;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				//成功
				ContentUtil.getInstance().userInfo.setUserName(nickName);
				sendBroadcast(new Intent("updateUser"));
				Toast.makeText(Mine_usernameActivity.this, "保存成功", Toast.LENGTH_SHORT)
						.show();
				dg.cancel();
				finish();
				break;
			case 1:
				//失败
				Toast.makeText(Mine_usernameActivity.this, "昵称修改失败，请重试", Toast.LENGTH_SHORT)
						.show();
				dg.cancel();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
