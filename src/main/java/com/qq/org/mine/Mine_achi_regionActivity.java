/*
 * Shows the user's region achievements as an expandable list. Each AchiForRegion group holds
 * AchiForDay children, and any child whose canPrize is "1" offers an award claim.
 * initdateForRegion first fetches the regions on a background thread, then requests each region's
 * achievements and attaches them with setList, so the whole tree is built before code 20 reaches
 * handler. The handler swaps in listRegion and notifies the inner adapter, which reads that field
 * directly. Claims run on their own threads and report codes 40 or 41, and a successful claim
 * rebuilds the tree.
 */
package com.qq.org.mine;

import com.qq.org.util.ContentUtil;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.org.BaseActivity;
import com.qq.org.BaseInterface;
import com.qq.org.BaseInterfaceImpl;
import com.qq.org.R;
import com.qq.org.base.app.ImageLoaderApp;
import com.qq.org.util.model.AchiForDay;
import com.qq.org.util.model.AchiForRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商场成就
 */
public class Mine_achi_regionActivity extends BaseActivity implements View.OnClickListener {

    private ExpandableListView expandableListView_one;
    private ExpandableListViewaAdapter adapter;
    /**
     * Model instance passed to getObjectList for each region's achievements; it is replaced on
     * every loop pass.
     */
    private AchiForDay dayModel;
    /**
     * Starts empty, so the adapter reports no groups until the first fetch. It is only replaced on
     * the main thread, in handler.
     */
    private List<Object> listRegion = new ArrayList<Object>();
    private Map<String, String> condition;
    /**
     * d_data is the loading dialog of a fetch and d_draw the processing dialog of a claim; handler
     * cancels each one.
     */
    private Dialog d_data, d_draw;
    private View pannel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_achi_shop);
        initView();
        // initView must run first, because handler uses adapter and pannel.
        initdateForRegion();
    }

    protected void initView() {
        pannel = findViewById(R.id.img);
        expandableListView_one = (ExpandableListView) findViewById(R.id.expandableListView);
        expandableListView_one.setSelector(R.color.white);
        // Removes the default expand indicator; groups are expanded from getGroupView instead.
        expandableListView_one.setGroupIndicator(null);
        adapter = new ExpandableListViewaAdapter(Mine_achi_regionActivity.this);
        expandableListView_one.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Used by the fetch thread; each claim thread creates its own instance.
     */
    private BaseInterface baseInterface = new BaseInterfaceImpl();

    private void initdateForRegion() {
        d_data = showDialogLoad(Mine_achi_regionActivity.this);
        new Thread(new Runnable() {

            @Override
            public void run() {

                // condition is a field and is reassigned for every request this thread makes.
                condition = new HashMap<String, String>();
                condition.put("url", ContentUtil.REQUEST_URL);
                condition.put("param", "<opType>getAchRegion</opType><userId>" + userId + "</userId>");

                Message msg = Message.obtain();

                try {
                    // The first request returns the groups. Each element is filled in by the loop
                    // below before the list is posted.
                    List<Object> list = baseInterface.getObjectList(condition, new AchiForRegion());
                    int i = 0;
                    // One extra request per region, all sequential: with three regions this thread
                    // makes four calls in total.
                    for (; i < list.size(); i++) {
                        // 当前组对象
                        AchiForRegion re = (AchiForRegion) list.get(i);
                        // 得到对应的子对象
                        List<Object> listDay = new ArrayList<Object>();
                        condition = new HashMap<String, String>();
                        condition.put("url", ContentUtil.REQUEST_URL);
                        // Type 3 plus the region id requests that region's achievements; the daily
                        // screen uses type 1.
                        condition.put("param", "<opType>getAchiList</opType><type>3</type><regionId>" + re.getRegionId() + "</regionId><userId>" + userId + "</userId>");

                        dayModel = new AchiForDay();
                        listDay = baseInterface.getObjectList(condition, dayModel);
                        // Logs each achievement name under the tag achi without changing the data.
                        for (Object oo : listDay) {
                            AchiForDay d = (AchiForDay) oo;
                            Log.i("achi",d.getAchName());
                        }
                        // Attaches the children so getChildrenCount and getChildView can read them
                        // without another request.
                        re.setList(listDay);
                    }

                    // The list travels in msg.obj, so listRegion itself is only replaced on the
                    // main thread.
                    msg.obj = list;
                    msg.what = 20;
                } catch (InstantiationException ie) {
                    msg.what = 21;
                    ie.printStackTrace();
                } catch (IllegalAccessException e) {
                    msg.what = 21;
                    e.printStackTrace();
                } finally {
                    handler.sendMessage(msg);
                }

            }
        }).start();
    }

    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 20:
                    // Unchecked cast; for code 20 the worker always sets obj to the region list.
                    listRegion = (List<Object>) msg.obj;
                    d_data.cancel();
                    // Must follow the assignment, because the adapter reads listRegion directly
                    // and keeps no copy of its own.
                    adapter.notifyDataSetChanged();
                    if (listRegion.size() == 0) {
                        pannel.setVisibility(View.VISIBLE);
                    } else {
                        pannel.setVisibility(View.GONE);
                    }
                    break;
                case 21:
                    showToast("获取商场成就失败，请稍后");
                    d_data.cancel();
                    break;
                case 40:
                    showToast("获取奖励成功！");
                    d_draw.cancel();
                    // Reloads every region and its children, so the claimed item is redrawn with
                    // its new canPrize value.
                    initdateForRegion();
                    break;
                case 41:
                    showToast("获取奖励成就失败");
                    d_draw.cancel();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * An inner class so it can read the activity's listRegion, handler, dialogs and userId. Its
     * only own state is the Activity and the two holder fields.
     */
    class ExpandableListViewaAdapter extends BaseExpandableListAdapter {
        Activity activity;
        ViewHolder1 holder1;
        ViewHolder2 holder2;

        public ExpandableListViewaAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getGroupCount() {
            return listRegion.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // With no regions it returns 0 without reading groupPosition.
            int i = 0;
            if (listRegion.size() != 0) {
                // 获取对应的父列表项
                AchiForRegion regionInfo = (AchiForRegion) listRegion.get(groupPosition);
                // Every region must have its list set; the fetch loop does this before posting the
                // regions.
                i = regionInfo.getList().size();
            }
            return i;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return listRegion.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // 获取对应的父列表项
            AchiForRegion regionInfo = (AchiForRegion) listRegion.get(groupPosition);
            return regionInfo.getList().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Positions double as ids, and hasStableIds returns false because they change whenever
            // listRegion is replaced.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }



        /**
         * Caches the group title view.
         */
        class ViewHolder1 {
            TextView t1;
        }

        /**
         * Holds the same views as the daily list row, since both inflate mine_achi_child_item.
         */
        class ViewHolder2 {
            Button draw;
            TextView achiName;
            TextView achiDesc;
            TextView achiRate;
            TextView achiCoinNum;
            ImageView achiPic;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // 获取对应的父列表项
            AchiForRegion regionInfo = (AchiForRegion) listRegion.get(groupPosition);
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.mine_achi_group_item, null);
                holder1 = new ViewHolder1();
                holder1.t1 = (TextView) convertView.findViewById(R.id.t1);
                convertView.setTag(holder1);
            } else {
                holder1 = (ViewHolder1) convertView.getTag();
            }
            holder1.t1.setText(regionInfo.getRegionName());
            // A clickable header consumes taps itself, so tapping a group does not collapse it.
            convertView.setClickable(true);
            // Expands each group as it is drawn, so all children show without the user opening the
            // header.
            expandableListView_one.expandGroup(groupPosition);
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // 当前组对象
            AchiForRegion re = (AchiForRegion) listRegion.get(groupPosition);
            // 得到对应的子对象
            final AchiForDay info = (AchiForDay) re.getList().get(childPosition);
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mine_achi_child_item, null);
                holder2 = new ViewHolder2();
                holder2.draw = (Button) convertView.findViewById(R.id.achi_draw);
                holder2.achiName = (TextView) convertView.findViewById(R.id.achi_name);
                holder2.achiDesc = (TextView) convertView.findViewById(R.id.achi_desc);
                holder2.achiRate = (TextView) convertView.findViewById(R.id.achi_rate);
                holder2.achiCoinNum = (TextView) convertView.findViewById(R.id.achi_coin_value);
                holder2.achiPic = (ImageView) convertView.findViewById(R.id.achi_pic);
                convertView.setTag(holder2);
            }

            // Recycled child rows take their holder from the tag set when they were inflated.
            holder2 = (ViewHolder2) convertView.getTag();
            // Any value other than "1" hides the button, so a recycled row does not keep a
            // previous item's claim button.
            if(info.getCanPrize().equals("1")){
                holder2.draw.setVisibility(View.VISIBLE);
                holder2.draw.setTag(info.getAchId());
                final String achiId = info.getAchId();
                holder2.draw.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Stored in the activity field so handler can close it when the claim
                        // finishes.
                        d_draw = showDialogDeal(Mine_achi_regionActivity.this);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                BaseInterface baseInterface = new BaseInterfaceImpl();
                                Map<String, String> condition = new HashMap<String, String>();
                                condition.put("url", ContentUtil.REQUEST_URL);
                                condition.put("param", "<opType>getAchAward</opType><userId>"
                                        + userId + "</userId><achId>" +
                                        achiId + "</achId>");
                                Message msg = Message.obtain();
                                String result = baseInterface.getStringResult(condition);
                                // A missing, empty or "null" reply counts as code 1.
                                if (null == result || "".equals(result) || "null".equals(result)) {
                                    result = "1";
                                }
                                try {
                                    // The offset of 40 keeps claim results apart from the fetch
                                    // codes 20 and 21. Reply 0 gives 40, which is success. Reply
                                    // 1, or any non-numeric reply, gives 41.
                                    msg.what = Integer.valueOf(result).intValue()+40;
                                } catch (NumberFormatException e) {
                                    msg.what = 41;
                                }
                                // Posts to the activity's handler, so the result is handled on the
                                // main thread.
                                handler.sendMessage(msg);
                            }
                        }).start();
                    }
                });
            }else{
                holder2.draw.setVisibility(View.GONE);
            }

            holder2.achiName.setText(info.getAchName());
            holder2.achiDesc.setText(info.getAchDesc());
            holder2.achiRate.setText(info.getRate());
            holder2.achiCoinNum.setText(info.getAwardsValue());
            ImageLoaderApp.getIns().display(info.getAchPic(), holder2.achiPic, R.drawable.smallload, 0);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }


    }
}
