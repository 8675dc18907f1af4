/*
 * Shows the details of one task, whose id arrives as the "mId" intent extra, and lets the user
 * claim its reward. A background loop starts a fresh fetch thread every five seconds for as long
 * as isRunning stays true. Each fetch stores its result in taskModel and posts message 0 or 1 to
 * the handler, which redraws the views on the UI thread. A button tap sends a separate claim
 * request whose reply becomes message 10, 11 or 12. finish and onDestroy both clear isRunning,
 * which ends the loop at its next check.
 */
package com.qq.org.task;

import com.qq.org.util.ContentUtil;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.org.BaseActivity;
import com.qq.org.BaseInterface;
import com.qq.org.BaseInterfaceImpl;
import com.qq.org.IBaseMethod;
import com.qq.org.R;
import com.qq.org.base.app.ImageLoaderApp;
import com.qq.org.util.model.TaskModel;

import java.util.HashMap;
import java.util.Map;

public class TaskDetailActivity extends BaseActivity implements IBaseMethod,View.OnClickListener{

	private BaseInterface baseInterface = new BaseInterfaceImpl();
	private TaskModel taskModel = new TaskModel();
	private TaskModel paramModel = new TaskModel();
	private String mId;
	/**
	 * Holds the last claim reply. It is written only on claim worker threads.
	 */
	private String result = "";
	private Button btn;
	private TextView titleText, mDesc, gDesc, money, exp;
	private ImageView left,taskLogo;
	/**
	 * Volatile so the polling thread sees the flag once the UI thread clears it.
	 */
	private volatile boolean isRunning = true;

	/**
	 * Created during activity construction, so it handles messages on the main thread. Message 0
	 * means details loaded, 1 means the load failed, and 10, 11 and 12 are claim outcomes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mDesc.setText(taskModel.getmDesc());
				gDesc.setText(taskModel.getgDesc());
				money.setText(taskModel.getGold());
				exp.setText(taskModel.getExp());
				ImageLoaderApp.getIns().display(taskModel.getmPic(),
						taskLogo, 0, 0);
				// Only state "2" attaches this activity as the click listener. Every other state
				// removes the listener, so a tap does nothing.
				if ("2".equals(taskModel.getmState())) {
					btn.setBackgroundResource(R.drawable.task_click);
					btn.setText("领取奖励");
					btn.setOnClickListener(TaskDetailActivity.this);
				} else if ("3".equals(taskModel.getmState())) {
					btn.setBackgroundResource(R.drawable.task_click_none);
					btn.setText("已领取");
					btn.setOnClickListener(null);
				} else {
					btn.setBackgroundResource(R.drawable.task_click_none);
					btn.setText("未完成");
					btn.setOnClickListener(null);
				}
				btn.setVisibility(View.VISIBLE);
				break;
			case 1:
				// Leaving through finish also clears isRunning, so polling stops after a failed
				// load.
				showToast("任务详情获取失败,请检查您的网络是否通畅！");
				TaskDetailActivity.this.finish();
				break;
			case 10:
				showToast("领取成功！");
				TaskDetailActivity.this.finish();
				break;
			case 11:
				showToast("领取失败！");
				break;	
			case 12:
				showToast("任务未完成！");
				break;	
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_detail);
		getBundle();
		initView();
		startThread();
	}
	@Override
	public void finish() {
		// The flag is cleared before super.finish, so the loop ends at its next check, within one
		// sleep period.
		isRunning = false;
		super.finish();
	}
	@Override
	protected void onDestroy() {
		isRunning = false;// 未经finish()销毁(如旋转屏幕)时也停止轮询
		super.onDestroy();
	}
	/**
	 * The loop does not wait for each fetch thread to finish. A slow fetch can therefore overlap
	 * the next one, and the later result overwrites taskModel.
	 */
	private void startThread(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (isRunning) {
						System.out.println("task");
						getDataThread(0);
						Thread.sleep(5000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	@Override
	public void initView() {
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText("详 情");
		mDesc = (TextView) findViewById(R.id.mDesc);
		gDesc = (TextView) findViewById(R.id.gDesc);
		money = (TextView) findViewById(R.id.money);
		exp = (TextView) findViewById(R.id.exp);
		taskLogo = (ImageView) findViewById(R.id.taskLogo);
		btn = (Button) findViewById(R.id.btn);
		btn.setOnClickListener(this);
		left = (ImageView) findViewById(R.id.title_left);
		left.setOnClickListener(this);
	}

	@Override
	public void getBundle() {
		// Requires the launching intent to carry extras. TaskListView puts "mId" there.
		mId = getIntent().getExtras().getString("mId");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Type 0 fetches the details and type 1 claims the reward. Any other type starts a thread that
	 * sends nothing.
	 */
	@Override
	public void getDataThread(final int type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				Map<String, String> condition = new HashMap<String, String>();
				condition.put("url", ContentUtil.REQUEST_URL);
				if (type == 0) {
					// userId is not declared in this class and comes from the superclass.
					String param = "<opType>getMissionInfo</opType>" + "<missionId>"+mId+"</missionId>"
							+ "<userId>"+userId+"</userId>";
					condition.put("param", param);
					try {
						// If either reflection exception is thrown, taskModel keeps its previous
						// value. Message 0 then redraws the last good data instead of reporting
						// failure.
						taskModel = (TaskModel) baseInterface.getObjectInfo(
								condition, paramModel);
					} catch (InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					msg.what = 0;
					// A null model leads to message 1, which closes the screen.
					if (taskModel == null) {
						msg.what = 1;
					}
					handler.sendMessage(msg);
				} else if (1 == type) {
					String param = "<opType>acceptAward</opType>" + "<userId>"+userId+"</userId>"
							+ "<missionId>" + mId+ "</missionId>";
					condition.put("param", param);
					result =baseInterface.getStringResult(condition);
					if (result == null || "".equals(result)||"null".equals(result)) {
						// An empty, null or "null" reply is treated as code "1", which becomes
						// message 11.
						result = "1";
					}
					// result code becomes message 10, 11 or 12
					try {
						// The reply is prefixed with "1": "0" becomes 10, "1" becomes 11 and "2"
						// becomes 12. Another number such as "5" gives 15, which falls to the
						// default case and shows nothing.
						msg.what = Integer.parseInt("1"+result);
					} catch (NumberFormatException e) {
						msg.what = 11;// 不是数字的回复按领取失败处理
					}
					System.out.println(msg.what);
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn://领取
			// Each tap starts its own claim request, separate from the polling loop.
			getDataThread(1);
			break;
		case R.id.title_left:
			finish();
			break;
		default:
			break;
		}
		
	}
}
