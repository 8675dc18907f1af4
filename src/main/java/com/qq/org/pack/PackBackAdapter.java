/*
 * Backs the background list with BackModel rows held in a LinkedList. The activity fills it with
 * addItemTop to replace the rows and addItemLast to append them. getView reuses rows through a
 * ViewHolder, sizes each image from the screen size given at construction, and shows a use or used
 * badge. Tapping a row opens BackDetailActivity with that row's model.
 */
package com.qq.org.pack;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.org.R;
import com.qq.org.base.app.ImageLoaderApp;
import com.qq.org.photo.ScaleImageView;
import com.qq.org.shop.BackDetailActivity;
import com.qq.org.util.model.BackModel;

import java.util.LinkedList;
import java.util.List;

public class PackBackAdapter extends BaseAdapter {
	private Context mContext;
	private LinkedList<BackModel> mInfos;
	private BackModel info;
	/**
	 * A single holder field is shared by all rows; getView reassigns it from the row's tag each
	 * call, so it is only valid within one call.
	 */
	private ViewHolder holder = null;
	private int screenWidth;
	private int screenHeight;

	public PackBackAdapter(Context context, int screenWidth, int screenHeight) {
		mContext = context;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		mInfos = new LinkedList<BackModel>();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		info = mInfos.get(position);
		String imgUrl = info.getUrl();
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.back_item, null);
			holder = new ViewHolder();
			holder.news_pic = (ScaleImageView) convertView.findViewById(R.id.news_pic);
			holder.buy = (ImageView) convertView.findViewById(R.id.buy);
			holder.coin = (TextView) convertView.findViewById(R.id.coin);
			// buy and coin are hidden and use shown only when a row is inflated; recycled rows
			// keep those states because every row sets them the same way.
			holder.buy.setVisibility(View.GONE);
			holder.coin.setVisibility(View.GONE);
			holder.use = (ImageView) convertView.findViewById(R.id.use);
			holder.use.setVisibility(View.VISIBLE);
			holder.news_pic.setTag(imgUrl);
			convertView.setTag(holder);
		}

		holder = (ViewHolder) convertView.getTag();
		// 图片宽高设置
		holder.news_pic.setImageWidth(screenWidth / 2);
		holder.news_pic.setImageHeight(screenHeight / 3);
		ImageLoaderApp.getIns().display(info.getUrl(), holder.news_pic, 0, 0);
		// Only a use value of exactly "0" gets the use drawable; any other value, including null,
		// shows used.
		if ("0".equals(info.getUse())) {
			holder.use.setBackgroundResource(R.drawable.use);
		} else {
			holder.use.setBackgroundResource(R.drawable.used);
		}
		holder.use.setEnabled(false);// 这里仅是一个显示
		// Captured so the click reads the model at this row's position from mInfos when tapped,
		// not the shared info field.
		final int positions = position;
		// Image Click 事件
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				BackModel model = mInfos.get(positions);
				Intent intent = new Intent(mContext, BackDetailActivity.class);
				intent.putExtra("parent", "PackBack");
				intent.putExtra("BackModel", model);
				mContext.startActivity(intent);

			}
		});

		return convertView;

	}

	/**
	 * 上拉加载更多
	 */
	public void addItemLast(List<Object> datas) {
		for (Object obj : datas) {
			// Each element is cast to BackModel, so any other type in the list throws
			// ClassCastException.
			mInfos.add((BackModel) obj);
		}

	}

	/**
	 * 下拉刷新数据
	 */
	public void addItemTop(List<Object> datas) {
		// Existing rows are cleared first, so an empty list leaves the adapter empty.
		if (mInfos != null && mInfos.size() > 0) {
			mInfos.clear();
		}

		for (Object info : datas) {
			mInfos.add((BackModel) info);
		}

	}

	class ViewHolder {

		ScaleImageView news_pic;
		ImageView buy;
		TextView coin;
		ImageView use;

	}

}
