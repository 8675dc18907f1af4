/*
 * Gallery adapter that builds a fresh ImageView from a RoleModel's URL on every getView call. The
 * selected position is drawn twice as wide as the others. Screen size is kept in static fields, so
 * the last constructed instance sets the size for all of them.
 */
package com.qq.org.shop;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.qq.org.base.app.ImageLoaderApp;
import com.qq.org.util.model.RoleModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 画廊适配器
 */
public class GalleryAdapter extends BaseAdapter {
    Context mContext;
    /**
     * Static, so each new constructor call overwrites the size used by every instance.
     */
    static int w1;
    static int h1;
    private List<Object> list = new ArrayList<Object>();
    private int selectItem;
    private int level;
    //显示的宽高
    DisplayMetrics dm;

    public GalleryAdapter(Context context, int w1, int h1, String level) {
        this.mContext = context;
        GalleryAdapter.w1 = w1;
        GalleryAdapter.h1 = h1;
        // level must be a numeric string; anything else throws NumberFormatException.
        this.level = Integer.valueOf(level);
    }

    public void update(List<Object> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index, not the RoleModel.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectItem(int selectItem) {
        // Only redraws when the selection really changes.
        if (this.selectItem != selectItem) {
            this.selectItem = selectItem;
            notifyDataSetChanged();
        }
    }

    public void setSelectItem() {
        // level counts from 1 and positions from 0, so level "3" selects index 2.
        setSelectItem(level - 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoleModel model = (RoleModel) list.get(position);
        ImageView imageView = new ImageView(this.mContext);
        ImageLoaderApp.getIns().display(model.getUrl(), imageView, 0, 0);

        if (selectItem == position) {
            // With w1=1080 the selected image is 270 px wide and the others 135 px. Both use h1/5
            // for height.
            imageView.setLayoutParams(new Gallery.LayoutParams(w1 / 4, h1 / 5));
        } else {
            imageView.setLayoutParams(new Gallery.LayoutParams(w1 / 8, h1 / 5));
        }

        return imageView;
    }
}
