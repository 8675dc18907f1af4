/*
 * Feeds a list of ImageModel records into a list widget, inflating one infos_list row per record
 * with its photo, author, date and like and comment counts. The records live in a LinkedList that
 * updateView, addItemLast and addItemTop fill from untyped lists, casting each entry to
 * ImageModel. Of these, only updateView also refreshes the view. Photo cells are sized from the
 * screen size read once in the constructor, and tapping a row opens DetailActivity with that row's
 * wall id and position.
 */
package com.qq.org.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.org.R;
import com.qq.org.base.app.ImageLoaderApp;

import java.util.LinkedList;
import java.util.List;

public class TestImgAdapter extends BaseAdapter {

	private Context mContext;
	private LinkedList<ImageModel> mInfos; 
	private ImageModel info;
	private ViewHolder holder=null;
	private DisplayMetrics dm = new DisplayMetrics();
    int screenWidth;
	int screenHeight;


	/**
	 * The context must be an Activity, because it is cast to one to read the display metrics into
	 * dm.
	 */
	public TestImgAdapter(Context context) {
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		mContext = context;
		mInfos = new LinkedList<ImageModel>();				
	}
	
	/**
	 * Replaces the whole list with datas in order and then notifies the view, so an empty datas
	 * leaves the adapter empty. Any entry that is not an ImageModel throws ClassCastException
	 * partway through.
	 */
	public void updateView(List<Object> datas){	
		if(mInfos!=null &&  mInfos.size()>0){
			mInfos.clear();
		}	
		for (Object info : datas) {
			mInfos.add((ImageModel) info);
		}
		notifyDataSetChanged();
	}
	
	public LinkedList<ImageModel> getmInfos() {
		return mInfos;
	}

	public void setmInfos(LinkedList<ImageModel> mInfos) {
		this.mInfos = mInfos;
	}
	
	/**
	 * Copies only the support and comment counts onto the stored record. Position must lie in 0 to
	 * getCount()-1, since LinkedList.get throws outside that range.
	 */
	public void setInfos(int position,ImageModel info){
		ImageModel infos=mInfos.get(position);
		infos.setSupportCount(info.getSupportCount());
		infos.setCommentCount(info.getCommentCount());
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
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		info = mInfos.get(position);
		final int positions=position;
		
		if (null == convertView) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.infos_list, null);
			holder=new ViewHolder();
			holder.news_pic = (ScaleImageView) convertView
					.findViewById(R.id.news_pic);
			holder.btn_zan = (ImageView) convertView.findViewById(R.id.zan);
			holder.btn_pl = (ImageView) convertView.findViewById(R.id.pl);
			holder.num_zan = (TextView) convertView.findViewById(R.id.zanNum);
			holder.num_pl = (TextView) convertView.findViewById(R.id.plNum);
			holder.userHead=(ImageView)convertView.findViewById(R.id.user_head);
		    holder.userName = (TextView)convertView.findViewById(R.id.user_name);
		    holder.date=(TextView) convertView.findViewById(R.id.date);//时间
		    convertView.setTag(holder);
		}
		
		holder=(ViewHolder) convertView.getTag();
		
		// Every photo cell gets half the screen width and a third of its height, so a 1080x1920
		// screen gives 540x640.
		holder.news_pic.setImageWidth(screenWidth/2);
		holder.news_pic.setImageHeight(screenHeight/3);
		
	    ImageLoaderApp.getIns().display(info.getPhotoUrl(), holder.news_pic, 0,
		0);

		
		holder.num_pl.setText(info.getCommentCount() + "");
		holder.num_zan.setText(info.getSupportCount() + "");
		holder.date.setText(info.getRegTime());
		holder.userName.setText(info.getUserName());
		ImageLoaderApp.getIns().display(info.getUserHead(), holder.userHead, 0, 0);
		holder.btn_zan.setBackgroundResource(R.drawable.smallsupport1);

	
		// Captured at each bind. The listener is replaced every time, so a recycled row view opens
		// the record it currently shows.
		final String photoWallId = info.getPhotoWallId();
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent in = new Intent();
				in.putExtra("photoWallId", photoWallId);
				in.putExtra("position", positions);
				in.setClass(mContext,
						DetailActivity.class);
				mContext.startActivity(in);
			}
		});
		
			
		return convertView;
	}

	class ViewHolder{
		ScaleImageView news_pic;// 图片
		ImageView userHead;//用户头像
		TextView userName;//用户昵称
		TextView date;//创建时间
		ImageView btn_zan;// 点赞按钮
		ImageView btn_pl;// 评论按钮
		TextView num_zan;// 点赞数
		TextView num_pl;// 评论数
	}
	
	/**
	 * 添加Item
	 * 
	 * @param 要添加的Item
	 */
	public void addItemLast(List<Object> datas) {
		for (Object obj : datas) {
			mInfos.add((ImageModel) obj);
		}
	}

	/**
	 * 添加Item到第一行
	 * 
	 * @param 要添加的Item
	 */
	public void addItemTop(List<Object> datas) {
		// Existing rows are cleared first, so despite adding at the head the list ends up holding
		// only datas.
		if(mInfos!=null &&  mInfos.size()>0){
			mInfos.clear();
		}
		// Calling addFirst on each entry in turn reverses the input, so [A, B, C] is stored as C,
		// B, A. Neither this method nor addItemLast notifies the view.
		for (Object info : datas) {
			mInfos.addFirst((ImageModel) info);
		}
	}
}
