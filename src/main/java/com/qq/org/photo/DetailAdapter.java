/*
 * Binds comment items to list rows and sends row actions back to the hosting screen. Rows reuse
 * inflated views through ViewHolder tags. Each bind fills the texts and loads the avatar. It also
 * attaches listeners: tapping the avatar asks the activity for that user's details, and
 * long-pressing deletable content opens a confirm dialog that calls the activity's delete method.
 * Data enters only through addItemLast and addItemTop.
 */
package com.qq.org.photo;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.org.R;
import com.qq.org.base.app.ImageLoaderApp;

import java.util.LinkedList;
import java.util.List;

public class DetailAdapter extends BaseAdapter {
	/**
	 * Comments in display order; a LinkedList, so addItemTop can insert at the head.
	 */
	private LinkedList<CommentModel> mInfos;
	private Context mContext;
	/**
	 * Set from mContext on each click; the context given to the constructor must be a
	 * DetailActivity or these casts fail.
	 */
	private DetailActivity activity;

	public DetailAdapter(Context context) {
		this.mContext = context;
		mInfos = new LinkedList<CommentModel>();
	}

	@Override
	public int getCount() {
		return mInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final CommentModel comment = mInfos.get(position);
		
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.activity_detail_item, null);
			ViewHolder holder = new ViewHolder();
			holder.commentId = (TextView) convertView
					.findViewById(R.id.chat_commentId);
			holder.userHead = (ImageView) convertView
					.findViewById(R.id.chat_userHeadImage);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.comment_content);
			holder.commentData = (TextView) convertView
					.findViewById(R.id.chat_comment_date);
			holder.userName = (TextView) convertView
					.findViewById(R.id.chat_userName);
			convertView.setTag(holder);
		}

		// Read back from the tag for both new and recycled views, so the code below always refills
		// the reused widgets.
		ViewHolder holder = (ViewHolder) convertView.getTag();

		holder.commentId.setText(comment.getCommentId());
		holder.contentView.setText(comment.getContent());
		holder.commentData.setText(comment.getRegTime());
		holder.userName.setText(comment.getUserName());

		ImageLoaderApp.getIns().display(comment.getUserHead(),
				holder.userHead, 0, 0);

		final String userId = comment.getUserId();

		// 头像增加个人详情获取
		holder.userHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity = (DetailActivity)mContext ;
				activity.getFriendUserDetail(userId);
			}
		});
		
		holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				// Comments whose delete flag is "0" ignore the long press; any other value, null
				// included, offers deletion.
				if(!"0".equals(comment.getIsDelete())){
					final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
					dlg.show();
					Window window = dlg.getWindow();
					window.setContentView(R.layout.show_dialog);
					
					((TextView) window.findViewById(R.id.dialog_msg)).setText("确定要删除这条评论嘛?");
					
					Button dialog_ok = (Button) window.findViewById(R.id.dialog_ok);
					Button dialog_cancle = (Button) window.findViewById(R.id.dialog_cancle);
					
					dialog_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dlg.cancel();
							
							activity = (DetailActivity)mContext ;
							activity.delComment(comment.getCommentId());
						}
					});
					
					dialog_cancle.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dlg.cancel();
						}
					});
				}
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

		return convertView;
	}

	/**
	 * Appends in the given order without calling notifyDataSetChanged, so the list redraws only
	 * once that is called.
	 */
	public void addItemLast(List<Object> datas) {
		for (Object obj : datas) {
			mInfos.add((CommentModel) obj);
		}
	}

	 /**
	  * Pushes each item to the head in turn, so a batch a, b, c ends up as c, b, a above the
	  * existing rows.
	  */
	 public void addItemTop(List<Object> datas) {
	 for (Object info : datas) {
	 mInfos.addFirst((CommentModel)info);
	 }
	 }

	class ViewHolder {
		// 发件人头像
		ImageView userHead;

		// 评论ID
		TextView commentId;

		// 发件人名
		TextView userName;

		// 赞状态
		ImageView zan;

		// 赞数
		TextView zan_num;

		// 内容
		TextView contentView;

		// 时间
		TextView commentData;

		TextView timeView;
	}
}
