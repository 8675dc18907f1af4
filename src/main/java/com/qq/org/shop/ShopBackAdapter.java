/*
 * List adapter for shop backgrounds. Each row shows the image at half the screen width and a third
 * of its height, plus the price and a bought or not-bought badge. Tapping a row opens
 * BackDetailActivity with parent "ShopBack" and that row's BackModel. addItemTop replaces the
 * contents and addItemLast appends; neither redraws, so callers must call notifyDataSetChanged
 * afterwards.
 */
package com.qq.org.shop;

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
import com.qq.org.util.model.BackModel;

import java.util.LinkedList;
import java.util.List;

/**
 * 商店背景
 */
public class ShopBackAdapter extends BaseAdapter {
    private LinkedList<BackModel> mInfos;
    private int w1;
    private int h1;
    /**
     * One shared field, reassigned on every getView call from the row's tag.
     */
    private ViewHolder holder = null;
    private BackModel info;
    private Context mContext;

    public ShopBackAdapter(Context context, int w1, int h1) {
        mContext = context;
        this.w1 = w1;
        this.h1 = h1;
        mInfos = new LinkedList<BackModel>();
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
        if (convertView == null) {
            // New rows are inflated only when there is no view to recycle, and their holder is
            // stored as the tag.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.back_item, null);
            holder = new ViewHolder();
            holder.news_pic = (ScaleImageView) convertView.findViewById(R.id.news_pic);
            holder.buy = (ImageView) convertView.findViewById(R.id.buy);
            holder.coin = (TextView) convertView.findViewById(R.id.coin);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        // On a 1080x1920 screen the image is 540x640.
        holder.news_pic.setImageWidth(w1 / 2);
        holder.news_pic.setImageHeight(h1 / 3);
        ImageLoaderApp.getIns().display(info.getUrl(), holder.news_pic, 0, 0);
        holder.coin.setText(" " + info.getPrice());
        if ("0".equals(info.getHas())) {
            holder.buy.setBackgroundResource(R.drawable.buy);
        } else {
            holder.buy.setBackgroundResource(R.drawable.buyed);
        }

        // The badge is disabled, so taps fall through to the row's click listener.
        holder.buy.setEnabled(false);
        // The index is read back from mInfos at click time, so after a replace it points into the
        // current list.
        final int positions = position;
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                BackModel info = mInfos.get(positions);
                System.out.println("info :" + info.getUrl());
                Intent intent = new Intent(mContext, BackDetailActivity.class);
                intent.putExtra("parent", "ShopBack");
                // BackDetailActivity reads this extra back with get("BackModel") and casts it.
                intent.putExtra("BackModel", info);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ScaleImageView news_pic;
        ImageView buy;
        TextView coin;
    }

    public void addItemLast(List<Object> datas) {
        // Each element is cast to BackModel; any other type throws ClassCastException.
        for (Object obj : datas) {
            mInfos.add((BackModel) obj);
        }
    }

    public void addItemTop(List<Object> datas) {
        // Clears first, so an empty datas leaves the adapter empty.
        if (mInfos != null && mInfos.size() > 0) {
            mInfos.clear();
        }
        for (Object info : datas) {
            mInfos.add((BackModel) info);
        }
    }
}
