/*
 * Collects feedback text, shows a live character count against 500, and submits the text with a
 * feedback request. save escapes the text with StringUtil.getStringByEscapeBrackets, opens the
 * inherited processing dialog dg, and sends the request on a background thread. The reply code is
 * posted to handler: 0 closes the dialog and finishes the screen, while 1 closes only the dialog
 * so the user can try again.
 */
package com.qq.org.mine;

import com.qq.org.util.ContentUtil;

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
import com.qq.org.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈Activity
 */
public class Mine_feedbackActivity extends BaseActivity implements View.OnClickListener{


	private EditText save_text;
	private Button save;
	private ImageButton back;
	private BaseInterface baseInterface = new BaseInterfaceImpl();
	private Map<String, String> condition;
	private String str;
	private TextView saveTextNum;
	
	 /**
	  * Runs on the main thread. dg is assigned in save before the worker thread starts, so it is
	  * set by the time a result arrives.
	  */
	 private Handler handler = new Handler() {

	        public void handleMessage(android.os.Message msg) {

	            switch (msg.what) {
	                case 0:
	                    Toast.makeText(Mine_feedbackActivity.this, "反馈提交成功", Toast.LENGTH_SHORT).show();
	    				 dg.cancel();
	    				 finish();
	                    break;
	                case 1:
	                	Toast.makeText(Mine_feedbackActivity.this, "反馈提交失败，请重试", Toast.LENGTH_SHORT).show();
	   				 dg.cancel();
	                    break;
	                
	                default:
	                    break;
	            }
	        }
	    };

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_feedback);
		initView();
	}
	private void initView() 
	{
		
		back = (ImageButton)findViewById(R.id.back);
		back.setOnClickListener(this);
		
		save = (Button)findViewById(R.id.save);
		save.setOnClickListener(this);
		
		save_text = (EditText)findViewById(R.id.save_text);
		saveTextNum = (TextView)findViewById(R.id.save_text_num);
		// Sets the counter before the first edit; empty text shows 0/500.
		String s= save_text.getText().toString();
		int len = s.length();
		saveTextNum.setText(len+"/500");
		save_text.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				// Recomputes the length from the whole field on each change instead of using the
				// callback arguments, so pasting 12 characters into empty text shows 12/500.
				String text= save_text.getText().toString();
				int textLen = text.length();
				saveTextNum.setText(textLen+"/500");
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.back:
			finish();
			break;
		case R.id.save:
			str=save_text.getText().toString();
			// Empty text is rejected locally and no request is sent. Text made only of spaces has
			// a length above 0, so it is still sent.
			if(str.length()==0){
				showToast("反馈意见不能为空!");
			}else{
				save(str);
			}			
			break;
		default:
			break;
		}
		
	}
	private void save(String str) 
	{
		// Escaping runs before the text is placed inside the content element of the request.
		final String escaped =StringUtil.getStringByEscapeBrackets(str);
		
		// dg must be assigned before the thread starts, because handler cancels it.
		dg = showDialogDeal(Mine_feedbackActivity.this);
		new Thread(new Runnable() { 
	            @Override 
	            public void run() { 
	                  condition = new HashMap<String, String>();
					condition.put("url", ContentUtil.REQUEST_URL);
					condition.put("param", "<opType>feedback</opType><userId>"
							+userId+"</userId><content>"+escaped+"</content>");
					String result=baseInterface.getStringResult(condition);
					Message msg = Message.obtain();
					// Missing, empty or "null" replies count as 1, which is a failure.
					if(null == result || "".equals(result) || "null".equals(result)){
						result = "1";
					}
					try {
						// No offset is added here, unlike the achievement screens: reply 0 means
						// success, while 1 or a non-numeric reply means failure.
						msg.what = Integer.valueOf(result);
					} catch (NumberFormatException e) {
						msg.what = 1;
					}
					handler.sendMessage(msg); 
	            } 
	        }).start(); 
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	
	
}
