/*
 * Backs the task list with a linked list of TaskModel rows. Each row is inflated once and reused
 * through a ViewHolder stored in its tag. A row shows the name, the length, the task id and a
 * status icon chosen from the status code. The feed methods replace the whole contents instead of
 * appending.
 */
package com.qq.org.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.org.R;
import com.qq.org.base.app.ImageLoaderApp;
import com.qq.org.util.model.TaskModel;

import java.util.LinkedList;
import java.util.List;

public class TaskListAdapter extends BaseAdapter{

	private LinkedList<TaskModel> mInfos;
	private Context mContext;
	/**
	 * Both fields describe only the row being bound in the current getView call.
	 */
	private TaskModel info;
	private ViewHolder holder = null;

	public TaskListAdapter(Context context){
		mContext = context;
		mInfos = new LinkedList<TaskModel>();
	}	
	public LinkedList<TaskModel> getModelInfos(){
		return mInfos;
	}
	@Override
	public int getCount() {
		return mInfos.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mInfos.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The item id is just the position.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		info = mInfos.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_task_item, null);
			holder = new ViewHolder();
			holder.taskName = (TextView) convertView.findViewById(R.id.taskName);
			holder.taskTitle = (TextView) convertView.findViewById(R.id.taskTitle);
			holder.taskImg = (ImageView) convertView.findViewById(R.id.taskImg);
			holder.taskStatuImg= (ImageView) convertView.findViewById(R.id.taskStatuImg);
			holder.mId = (TextView) convertView.findViewById(R.id.mId);			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.taskName.setText(info.getmName());
		holder.taskTitle.setText(info.getmLength());
		// The id is written into the row so TaskListView's click handler can read it back.
		holder.mId.setText(info.getmId());
		// Reset first because a recycled row may have been hidden for an earlier item.
		holder.taskStatuImg.setVisibility(View.VISIBLE);
		// Statuses "-1", "1", "2" and "3" each get an icon. Any other value hides the icon but
		// keeps its space.
		if ("-1".equals(info.getmStatu())) {
			holder.taskStatuImg.setImageResource(R.drawable.task_time);
		} else if ("1".equals(info.getmStatu())) {
			holder.taskStatuImg.setImageResource(R.drawable.task_done);
		} else if ("2".equals(info.getmStatu())) {
			holder.taskStatuImg.setImageResource(R.drawable.task_over);
		} else if ("3".equals(info.getmStatu())) {
			holder.taskStatuImg.setImageResource(R.drawable.task_finish);
		} else {
			holder.taskStatuImg.setVisibility(View.INVISIBLE);
		}
		ImageLoaderApp.getIns().display(info.getmPic(),
				holder.taskImg, 0, 0);
		return convertView;
	}
	
	/**
	 * Clears the list, then adds the items in their given order. Every element must be a TaskModel
	 * or the cast throws.
	 */
	public void addItemLast(List<Object> datas) {
		if (mInfos!=null&&mInfos.size()>0) {
			mInfos.clear();
		}
		for (Object obj : datas) {
			mInfos.add((TaskModel)obj);
		}
	}
	
	/**
	 * Also clears first, but addFirst reverses the order: [a, b, c] is stored as c, b, a.
	 */
	public void addItemTop(List<Object> datas) {
		if (mInfos!=null&&mInfos.size()>0) {
			mInfos.clear();
		}
		for (Object info : datas) {
			mInfos.addFirst((TaskModel)info);
		}
	}
	
	class ViewHolder {
		TextView taskName, taskTitle, mId;
		ImageView taskImg,taskStatuImg;
	}
}
