/*
 * Backs a chat list with Messages objects, with older pages added to the front. Each row layout
 * holds both a right-hand and a left-hand head and text view. getView shows one pair and hides the
 * other depending on whether the sender's id equals userId, then loads the head image through
 * ImageLoaderApp. Callers that change the list must call notifyDataSetChanged themselves.
 */
package com.qq.org.friend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.org.R;
import com.qq.org.base.app.ImageLoaderApp;
import com.qq.org.util.model.Messages;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息列表:自己发的消息显示在右边,好友发的显示在左边
 */
public class MsgAdapter extends BaseAdapter {
	private Context context;
	private String userId;// 当前用户id
	/**
	 * The list is typed as Object, but every entry must be a Messages, because getView casts it.
	 */
	private List<Object> list = new ArrayList<Object>();

	public MsgAdapter(Context context, String userId) {
		this.context = context;
		this.userId = userId;
	}

	public void clearList() {
		list.clear();
	}

	// 把一页更早的消息加到最前面
	public void addItemTop(List<Object> msgs) {
		// The page is inserted at index 0 as one block, so it keeps its own order ahead of what is
		// already shown, and every existing position shifts by the page size.
		list.addAll(0, msgs);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.msg_item, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.msg_time);
			holder.myHead = (ImageView) convertView.findViewById(R.id.chat_userHeadImage);
			holder.myContent = (TextView) convertView.findViewById(R.id.msg_remark);
			holder.heHead = (ImageView) convertView.findViewById(R.id.chat_he_userHeadImage);
			holder.heContent = (TextView) convertView.findViewById(R.id.msg_he_remark);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Messages msg = (Messages) list.get(position);
		holder.time.setText(msg.getRegTime());
		// userId must not be null; a message whose user id is null counts as the friend's.
		boolean isMine = userId.equals(msg.getUserId());
		ImageView head = isMine ? holder.myHead : holder.heHead;
		TextView content = isMine ? holder.myContent : holder.heContent;
		// Both sides are set on every bind because rows are reused; otherwise a row last used for
		// the other side could show both.
		holder.myHead.setVisibility(isMine ? View.VISIBLE : View.GONE);
		holder.myContent.setVisibility(isMine ? View.VISIBLE : View.GONE);
		holder.heHead.setVisibility(isMine ? View.GONE : View.VISIBLE);
		holder.heContent.setVisibility(isMine ? View.GONE : View.VISIBLE);
		content.setText(msg.getContent());
		// Passing only the visible side's ImageView lets ImageLoaderApp drop a late image meant
		// for this view's previous message.
		ImageLoaderApp.getIns().display(msg.getUserHead(), head, R.drawable.create_head, 0);
		return convertView;
	}

	class ViewHolder {
		TextView time;
		ImageView myHead;
		TextView myContent;
		ImageView heHead;
		TextView heContent;
	}
}
