/*
 * Backs an expandable friend list whose items are arranged by AssortPinyinList, with one header
 * per group. New data enters through updateListView, which replaces the list, clears the grouping,
 * re-adds every item and sorts the group keys with the Chinese comparator, then expands every
 * group. Group and child lookups all go to assort's hash list by index, and each child row
 * forwards taps to FriendActivity.getFriendUserDetail. The context passed in must be a
 * FriendActivity.
 */
package com.qq.org.friend;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.org.R;
import com.qq.org.base.app.ImageLoaderApp;
import com.qq.org.friend.util.LanguageComparator_CN;
import com.qq.org.util.model.friend.NewFriendModel;
import com.qq.org.util.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description 拼音分类显示适配器
 * 
 */
public class PinyinAdapter extends BaseExpandableListAdapter {

	private List<Object> listFriend;

	/**
	 * Holds the grouped form of listFriend. Every count and lookup goes through its hash list, so
	 * it must be rebuilt whenever listFriend changes.
	 */
	private AssortPinyinList assort = new AssortPinyinList();
	private Context context;
	private LayoutInflater inflater;
	private FriendActivity activity;

	//中文排序器
	private LanguageComparator_CN cnSort = new LanguageComparator_CN();

	private Handler handler;

	/**
	 * 初始化拼音listview
	 * 
	 * @param context
	 * @param handler
	 */
	public PinyinAdapter(Context context, Handler handler) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Throws ClassCastException unless the context is a FriendActivity.
		activity = (FriendActivity) context;
		this.handler = handler;

		listFriend = new ArrayList<Object>();
		// Runs on an empty list, so the adapter starts with no groups.
		sort();
	}

	public List<Object> getListFriend() {
		return listFriend;
	}

	/**
	 * 传递新的数据进来
	 * 
	 * @param listFriend
	 * @param eListView
	 */
	public void updateListView(List<Object> listFriend, ExpandableListView eListView) {
		this.listFriend = listFriend;
		// Clearing first stops the old entries from staying alongside the new ones.
		assort.resetHashList();
		sort();
		notifyDataSetChanged();
		int length = getGroupCount();
		// Expands every group after notifying, so all friends are visible without tapping any
		// headers.
		for (int i = 0; i < length; i++) {
			eListView.expandGroup(i);
		}
	}

	/**
	 * 排序
	 */
	private void sort() {
		// Each item goes into the hash list, whose keys form the groups; the keys are then ordered
		// by cnSort.
		for (Object obj : listFriend) {
			assort.getHashList().add(obj);
		}
		assort.getHashList().sortKeyComparator(cnSort);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return assort.getHashList().getValueIndex(groupPosition,
				childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	private ViewHolder holder;

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Child rows come from assort by group and child index, not from listFriend directly.
		final NewFriendModel info = (NewFriendModel) assort.getHashList()
				.getValueIndex(groupPosition, childPosition);

		if (convertView == null) {

			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.friend_list_item, null);

			holder = new ViewHolder();
			holder.userName = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.userDesc = (TextView) convertView
					.findViewById(R.id.user_desc);
			holder.userSex = (ImageView) convertView
					.findViewById(R.id.user_sex);
			holder.userHead = (RoundAngleImageView) convertView
					.findViewById(R.id.user_pic);

			convertView.setTag(holder);
		}
			
		// Read from the tag on both the new and the recycled path, so the holder matches
		// convertView.
		holder = (ViewHolder) convertView
				.getTag();
		holder.userName.setText(info.getUserName());
		// This row shows the user's signature, while NewFriendActivity's rows show the request
		// message.
		holder.userDesc.setText(info.getUserSign());
		String sex = info.getUserSex();
		if ("0".equals(sex)) {
			holder.userSex.setBackgroundResource(R.drawable.female);
		} else {
			holder.userSex.setBackgroundResource(R.drawable.male);
		}
		ImageLoaderApp.getIns().display(info.getUserHead(),
				holder.userHead, R.drawable.create_head, 0);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				activity.getFriendUserDetail(info.getUserId());
			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView userName;
		TextView userDesc;
		ImageView userSex;
		ImageView userHead;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return assort.getHashList().getValueListIndex(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return assort.getHashList().getValueListIndex(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return assort.getHashList().size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// The header text is assort.getFirstChar of the user name of the group's first child.
		NewFriendModel model = (NewFriendModel) assort.getHashList()
				.getValueIndex(groupPosition, 0);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_friend_list_group_item,
					null);
			convertView.setClickable(true);
		}

		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(assort.getFirstChar(model.getUserName()));
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Group and child ids are simply their positions, as returned by getGroupId and
		// getChildId.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * @return the assort
	 */
	public AssortPinyinList getAssort() {
		return assort;
	}

}
