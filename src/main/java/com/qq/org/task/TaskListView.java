/*
 * Shows the user's daily mission list and refreshes it every five seconds. Each poll starts a
 * worker that requests the list, stores it in taskModels and sends an empty message. The handler
 * then either shows the empty-state image or replaces the adapter's rows. Tapping a row opens
 * TaskDetailActivity with the row's task id. Polling stops once finish or onDestroy clears
 * isRunning.
 */
package com.qq.org.task;

import com.qq.org.util.ContentUtil;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.org.BaseActivity;
import com.qq.org.BaseInterface;
import com.qq.org.BaseInterfaceImpl;
import com.qq.org.IBaseMethod;
import com.qq.org.R;
import com.qq.org.util.model.TaskModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskListView extends BaseActivity implements IBaseMethod,AdapterView.OnItemClickListener, View.OnClickListener{

	private BaseInterface baseInterface = new BaseInterfaceImpl();
	/**
	 * Rebuilt by every fetch thread.
	 */
	private Map<String, String> condition;
	private TaskListAdapter baseAdapter;
	/**
	 * Replaced as a whole on worker threads and read by the handler on the main thread.
	 */
	private List<Object> taskModels = new ArrayList<Object>();
	private TaskModel paramModel = new TaskModel();
	private ListView listView;
	private TextView titleText;
	private ImageView left;
	private ImageView nopannel_img;
	private Intent intent = null;//意图
	/**
	 * Volatile so the polling thread sees the flag once the main thread clears it.
	 */
	private volatile boolean isRunning = true;
	
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The empty image appears only when both the adapter and the latest result are empty.
			// If the adapter has rows and a poll returns none, the else branch clears the adapter
			// while the image stays hidden. The next empty poll then shows the image.
			if (baseAdapter.getCount() == 0 && taskModels.size() == 0) {
				nopannel_img.setVisibility(View.VISIBLE);
			} else {
				nopannel_img.setVisibility(View.GONE);
				// Replaces rather than appends, so each poll shows only the latest list.
				baseAdapter.addItemLast(taskModels);
				baseAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_list);
		getBundle();
		initView();
		startThread();
	}

	@Override
	public void initView() {
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText("任 务");
		left = (ImageView) findViewById(R.id.title_left);
		left.setOnClickListener(this);
		nopannel_img = (ImageView) findViewById(R.id.nopannel_img);
		listView = (ListView) findViewById(R.id.taskListView);
		// A transparent cache color hint lets the list's background show through while scrolling.
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(this);
		baseAdapter = new TaskListAdapter(this);
		listView.setAdapter(baseAdapter);		
	}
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
	public void getBundle() {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void finish() {
		isRunning = false;
		super.finish();
	}
	@Override
	protected void onDestroy() {
		isRunning = false;// 未经finish()销毁(如旋转屏幕)时也停止轮询
		super.onDestroy();
	}
	@Override
	public void getDataThread(final int type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				condition = new HashMap<String, String>();
				condition.put("url", ContentUtil.REQUEST_URL);
				String param = "<opType>getDailyMissionList</opType>" + "<userId>"+userId+"</userId>"
						+ "<page>" + "1" + "</page>" + "<size>" + "100"+ "</size>";
				condition.put("param", param);
				try {
					taskModels = baseInterface.getObjectList(condition,
							paramModel);
					// If either reflection exception is thrown, no message is sent and the list
					// keeps its previous rows.
					handler.sendEmptyMessage(0);
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The id comes from the row's mId text, which the adapter filled, not from the adapter's
		// data.
		TextView textView = (TextView) arg1.findViewById(R.id.mId);
		intent = new Intent(this, TaskDetailActivity.class);
		intent.putExtra("mId", textView.getText().toString());
		startActivity(intent);
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.title_left:
			finish();
			break;
		default:
			break;
		}
		
	}
}
