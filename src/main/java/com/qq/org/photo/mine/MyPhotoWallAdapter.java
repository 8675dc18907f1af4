/*
 * Adapter for the user's photo wall rows, built from the infos_list layout and a LinkedList of
 * ImageModel records. MyPhotoWallActivity appends pages with addItemLast, patches counts with
 * setInfos and switches select mode with setIsDel, calling notifyDataSetChanged itself afterwards.
 * In select mode each row shows a check icon whose image follows the record's isSelect flag, so
 * the selection survives view recycling. Photo cells have a fixed width and a height scaled from
 * the record's own dimensions.
 */
package com.qq.org.photo.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.org.R;
import com.qq.org.base.app.ImageLoaderApp;
import com.qq.org.photo.ImageModel;
import com.qq.org.photo.ScaleImageView;

import java.util.LinkedList;
import java.util.List;

public class MyPhotoWallAdapter extends BaseAdapter {

	private Context mContext;
	private LinkedList<ImageModel> mInfos; 
	private ImageModel info;
	private ViewHolder holder=null;
	private boolean isDel = false;
	private Button btnDel;


	public MyPhotoWallAdapter(Context context) {
		mContext = context;
		mInfos = new LinkedList<ImageModel>();				
	}
	
	/**
	 * The bounds check means an out-of-range position from a broadcast is ignored. Only the
	 * support and comment counts are copied.
	 */
	public void setInfos(int position,ImageModel info){
		if(position < 0 || position >= mInfos.size()){
			return;
		}
		ImageModel infos=mInfos.get(position);
		infos.setSupportCount(info.getSupportCount());
		infos.setCommentCount(info.getCommentCount());
	}
	
	/**
	 * Returns the live list itself, so the activity's index lookups see every later append.
	 */
	public LinkedList<ImageModel> getModelInfos() {
		return mInfos;
	}
	
	public Button getBtnDel() {
		return btnDel;
	}
	
	public void setBtnDel(Button btnDel) {
		this.btnDel = btnDel;
	}

	/**
	 * Only stores the flag. Callers must call notifyDataSetChanged for the rows to redraw.
	 */
	public void setIsDel(boolean isDel) {
		this.isDel = isDel;
	}
	
	public boolean getIsDel(){
		return isDel;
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
			holder.choose = (ImageView) convertView.findViewById(R.id.choose);
			holder.dateString = (TextView) convertView.findViewById(R.id.date);
			holder.userHead = (ImageView)convertView.findViewById(R.id.user_head);//头像
		    holder.userName = (TextView)convertView.findViewById(R.id.user_name);
			
		    convertView.setTag(holder);
		} else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		//处理图片大小 重设图片大小
		holder.news_pic.setImageWidth(200);
		// The height keeps the photo's aspect ratio at a width of 200. For example, width "400"
		// and height "600" give 600/400 = 1.5 and a height of 300. Both values are strings, so
		// Double.parseDouble throws on a non-numeric or null value.
		double wd = Double.parseDouble(info.getWidth());
		double he = Double.parseDouble(info.getHeight());			
		double temp = he/wd;		
		holder.news_pic.setImageHeight((int)(200*temp));
		
	    ImageLoaderApp.getIns().display(info.getPhotoUrl(), holder.news_pic, 0,
		0);

	
		
		
		holder.num_pl.setText(info.getCommentCount() + "");
		holder.num_zan.setText(info.getSupportCount() + "");
		holder.dateString.setText(info.getRegTime());
		holder.userName.setText(info.getUserName());
		ImageLoaderApp.getIns().display(info.getUserHead(), holder.userHead, 0, 0);
		holder.btn_zan.setBackgroundResource(R.drawable.smallsupport1);
		holder = (ViewHolder) convertView.getTag();
		// The check icon is hidden outside select mode. Inside it, the choose image marks a
		// selected record and icon_data_select an unselected one.
		if(isDel){
			holder.choose.setVisibility(View.VISIBLE);
			
			if(info.getIsSelect()){
				holder.choose.setBackgroundResource(R.drawable.choose);
			}else{
				holder.choose.setBackgroundResource(R.drawable.icon_data_select);
			}
			
		}else{
			holder.choose.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	class ViewHolder{
		ScaleImageView news_pic;// 图片
		ImageView choose;//勾子
		ImageView userHead;//用户头像
		TextView userName;//用户昵称
		TextView dateString;//时间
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
		// Clears the current rows, then addFirst reverses datas, so [A, B, C] becomes C, B, A.
		// Neither this method nor addItemLast notifies the view.
		if(mInfos!=null &&  mInfos.size()>0){
			mInfos.clear();
		}
		for (Object info : datas) {
			mInfos.addFirst((ImageModel) info);
		}
	}
}
