/*
 * Binds a list of AchiForDay rows to views inflated from mine_achi_child_item, and lets the user
 * claim an award on any row whose canPrize value is "1". The owning Mine_achi_dayActivity passes
 * in the rows, the user id and its Handler through updateView, so that must run before a claim can
 * be posted. A claim opens the activity's processing dialog and stores it in the activity's d_draw
 * field. It then sends a getAchAward request on a background thread and reports the reply to that
 * Handler as a message code offset by 30.
 */
package com.qq.org.mine;

import com.qq.org.util.ContentUtil;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.org.BaseInterface;
import com.qq.org.BaseInterfaceImpl;
import com.qq.org.R;
import com.qq.org.base.app.ImageLoaderApp;
import com.qq.org.util.model.AchiForDay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Mine_achiAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount returns 0 until updateView runs. updateView replaces this
     * reference with the caller's list.
     */
    private List<Object> mInfos = new ArrayList<Object>();
    /**
     * Overwritten by getView with the row being bound, so after drawing it holds whichever
     * position was drawn last.
     */
    private AchiForDay info = new AchiForDay();

    private Context mContext;
    /**
     * Reassigned on every getView call from the tag of the new or recycled row.
     */
    private ViewHolder holder = null;
    private String userId;
    private Handler handler;
    private Mine_achi_dayActivity activity;
    /**
     * 构造函数初始化
     *
     * @param context
     */
    public Mine_achiAdapter(Context context) {
        // The cast means the adapter can only be created with a Mine_achi_dayActivity, and any
        // other Context throws ClassCastException. The reference is kept so click listeners can
        // store their dialog in its d_draw.
        mContext = context;
        activity = (Mine_achi_dayActivity)context;
    }

    /**
     * Stores the user id and Handler used by claim requests. notifyDataSetChanged makes the
     * ListView call getView again for the new rows.
     */
    public void updateView(List<Object> list,String userId,Handler handler) {
        mInfos = list;
        this.userId = userId;
        this.handler = handler;
        notifyDataSetChanged();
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Every element must be an AchiForDay; any other type throws ClassCastException here.
        info = (AchiForDay) mInfos.get(position);
        // Views are inflated and looked up only when the ListView has no recycled row to reuse. A
        // recycled row already carries its ViewHolder as a tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mine_achi_child_item, null);
            holder = new ViewHolder();
            holder.draw = (Button) convertView.findViewById(R.id.achi_draw);
            holder.achiName = (TextView) convertView.findViewById(R.id.achi_name);
            holder.achiDesc = (TextView) convertView.findViewById(R.id.achi_desc);
            holder.achiRate = (TextView) convertView.findViewById(R.id.achi_rate);
            holder.achiCoinNum = (TextView) convertView.findViewById(R.id.achi_coin_value);
            holder.achiPic = (ImageView) convertView.findViewById(R.id.achi_pic);
            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();
        // canPrize must not be null. Only the exact string "1" shows the button, and anything else
        // hides it, so a recycled row never keeps the button of its previous item.
        if (info.getCanPrize().equals("1")) {
            holder.draw.setVisibility(View.VISIBLE);
            holder.draw.setTag(info.getAchId());
            // Copied into a final local so the listener keeps this row's id instead of reading the
            // shared info field, which points at another row after later getView calls.
            final String achiId = info.getAchId();
            holder.draw.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    activity.d_draw = activity.showDialogDeal(activity);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            BaseInterface baseInterface = new BaseInterfaceImpl();
                            Map<String, String> condition = new HashMap<String, String>();
                            condition.put("url", ContentUtil.REQUEST_URL);
                            // The request body is an XML fragment built by concatenation, with
                            // userId and achiId inserted as they are.
                            condition.put("param", "<opType>getAchAward</opType><userId>"
                                    + userId + "</userId><achId>" +
                                    achiId + "</achId>");
                            Message msg = Message.obtain();
                            String result = baseInterface.getStringResult(condition);
                            // A missing or empty reply, or the text "null", is treated as code 1.
                            if (null == result || "".equals(result) || "null".equals(result)) {
                                result = "1";
                            }
                            try {
                                // Adds 30 to the server code. Reply 0 becomes 30, which the
                                // activity treats as success. Reply 1, or any non-numeric reply,
                                // becomes 31, which it treats as failure.
                                msg.what = Integer.valueOf(result).intValue()+30;
                            } catch (NumberFormatException e) {
                                msg.what = 31;
                            }
                            // The handler from updateView receives the code on the main thread,
                            // where d_draw is closed.
                            handler.sendMessage(msg);
                        }
                    }).start();
                }
            });
        } else {
            holder.draw.setVisibility(View.GONE);
        }
        holder.achiName.setText(info.getAchName());
        holder.achiDesc.setText(info.getAchDesc());
        holder.achiRate.setText(info.getRate());
        holder.achiCoinNum.setText(info.getAwardsValue());
        ImageLoaderApp.getIns().display(info.getAchPic(), holder.achiPic, R.drawable.smallload, 0);

        return convertView;
    }

    class ViewHolder {
        Button draw;
        TextView achiName;
        TextView achiDesc;
        TextView achiRate;
        TextView achiCoinNum;
        ImageView achiPic;
    }
}
