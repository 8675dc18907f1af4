/*
 * Shows the user's own photo wall as a paged list and lets them mark entries and delete them in
 * one request. Pages are fetched on background threads that post an XML-like param string to
 * ContentUtil.REQUEST_URL. Each thread stores its result in listObject, then posts a what code to
 * handler, which applies it to the adapter on the main thread. An edit toggle switches between
 * browse mode, where a tap opens DetailActivity, and select mode, where taps collect photoWallIds
 * in delId. A broadcast receiver patches the like and comment counts of a row sent back from
 * elsewhere.
 */
package com.qq.org.photo.mine;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.qq.org.BaseActivity;
import com.qq.org.BaseInterface;
import com.qq.org.BaseInterfaceImpl;
import com.qq.org.R;
import com.qq.org.photo.DetailActivity;
import com.qq.org.photo.ImageModel;
import com.qq.org.pla_listview.IXListViewListener;
import com.qq.org.pla_listview.PLA_AdapterView;
import com.qq.org.pla_listview.XListView;
import com.qq.org.util.ContentUtil;
import com.qq.org.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MyPhotoWallActivity extends BaseActivity implements IXListViewListener{
		
	private ImageButton btnBack;
	private ImageButton btnHome;
	private XListView listView;
	private BaseInterface baseInterface = new BaseInterfaceImpl();
	private List<Object> listObject = new ArrayList<Object>();
	private List<ImageModel> mInfo = new LinkedList<ImageModel>();
	/**
	 * Starts from the shared ContentUtil value. onLoadMore advances it, and a successful delete
	 * resets it to 1.
	 */
	private int currPage = ContentUtil.getInstance().currPage;  //当前第几页
	private int pageSize =  ContentUtil.getInstance().pageSize;//每页显示记录数	
	private ImageModel model = new ImageModel();
	private String url = ContentUtil.REQUEST_URL;
	private MyPhotoWallAdapter baseAdapter;
	/**
	 * Stays 0 until initListView first runs. After that, every call to initListView also toggles
	 * edit mode through initEditView.
	 */
	private int isFirst = 0;
	private Dialog d_data;
	private Button btnEdit;
	private boolean isDel = false;
	private Button btnDel;
	/**
	 * Ids chosen in select mode, kept in step with each ImageModel's isSelect flag by the item
	 * click listener.
	 */
	private List<String> delId = new ArrayList<String>();
	private Dialog d_del;
	
	private BroadcastReceiver brPhotoWallBySorC;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_photowall);
		initView();
		initListView();
		// The receiver is registered once here for the "refreshPhotoWallBySorC" action and
		// unregistered in onDestroy.
		if(brPhotoWallBySorC == null){
			brPhotoWallBySorC = new BroadcastReceiverBySorC();
			IntentFilter intentFilter = new IntentFilter();
		    intentFilter.addAction("refreshPhotoWallBySorC");
		    registerReceiver(brPhotoWallBySorC, intentFilter); 
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initView(){
		btnEdit = (Button)findViewById(R.id.edit);
		btnBack = (ImageButton)findViewById(R.id.back);
		btnDel = (Button)findViewById(R.id.delBtn);		
		btnEdit.setOnClickListener(btnClickListener);
		btnBack.setOnClickListener(btnClickListener);
		btnDel.setOnClickListener(btnClickListener);
		
		listView = (XListView)findViewById(R.id.listView);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.addHeaderView(mPannel);
		mImg.setVisibility(View.GONE);
		baseAdapter = new MyPhotoWallAdapter(this);
		baseAdapter.setBtnDel(btnDel);
		listView.setAdapter(baseAdapter);
		
		
		listView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener(){
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {		
				// Positions 0 and 1 are not data rows. Data entries start at position 2, which is
				// why the model index below is position-2.
				if(position<2){
					return;
				}				
				mInfo = baseAdapter.getModelInfos();
				MyPhotoWallAdapter.ViewHolder holder = (MyPhotoWallAdapter.ViewHolder) view.getTag();
				ImageModel info = mInfo.get(position-2);
				final String photoWallId = info.getPhotoWallId();		
				if(isDel){ //如果点击了编辑按钮
					// Selection is stored on the model as well as in delId, so the adapter redraws
					// the right check icon after rows are recycled. The delete button shows only
					// while at least one id is selected.
					if(!info.getIsSelect()){
						info.setIsSelect(true);
						delId.add(photoWallId);
						holder.choose.setBackgroundResource(R.drawable.choose);
					}else{
						info.setIsSelect(false);
						holder.choose.setBackgroundResource(R.drawable.icon_data_select);
						delId.remove(photoWallId);
					}
					if(delId.size()==0){
						btnDel.setVisibility(View.GONE);
					}else{
						btnDel.setVisibility(View.VISIBLE);
					}
					return;
				}else{
					btnDel.setVisibility(View.GONE);
				}														
				Intent in = new Intent();
				in.putExtra("photoWallId", photoWallId);
				in.putExtra("position", position-2);
				in.setClass(MyPhotoWallActivity.this, DetailActivity.class);
				startActivity(in);
			}			
		});
		
	}
	
	
	View.OnClickListener btnClickListener = new View.OnClickListener() {

		public void onClick(View arg0) {
			if(arg0.getId() == R.id.edit){
				initEditView();
			}else if(arg0.getId() == R.id.back){
				finish();
			}else if(arg0.getId() == R.id.delBtn){
				// Confirming shows a loading dialog, starts the delete request and closes the
				// confirmation dialog. The result arrives in handler as code 10 or 11.
				showAlert("确定要删除?", new View.OnClickListener() {
					public void onClick(View arg0) {
						d_del = showDialogLoad(MyPhotoWallActivity.this);
						del();
						dlg.cancel();
					}
				});
			}
		}
	};
	
	private void del(){
		new Thread(new Runnable() {
			public void run() {
				StringBuilder strs = new StringBuilder();
				if(delId.size()>0){
					for (String id : delId) {
						strs.append(id+",");
					}
					// Joins the ids with commas and drops the trailing one, so ids a and b build
					// "a,b," and become "a,b". The size check above guarantees there is a comma to
					// remove.
					String ids = strs.substring(0, strs.length()-1);
					Map<String, String> condition = new HashMap<String, String>();
					condition.put("url", url);
					condition.put("param","<opType>delPhotoWall</opType>"
										+"<userId>"+userId+"</userId>"
										+"<photoWallId>"+ids+"</photoWallId>");
					Message msg = Message.obtain();
					try {
						String result = baseInterface.getStringResult(condition);
						// Only a non-empty reply of exactly "0" counts as success (code 10). Any
						// other reply, an empty one, or an exception gives code 11.
						if(StringUtil.checkStrNull(result)){
							if(result.equals("0")){
								msg.what = 10;
							}else{
								msg.what = 11;
							}
						}else{
							msg.what = 11;
						}
					}catch (Exception e) {
						msg.what = 11;
						e.printStackTrace();
					}	
					handler.sendMessage(msg);	
				}
			}
		}).start();
	}
	
	private void initListView(){
		// The first call only records that the screen has loaded. Later calls, made after a
		// successful delete, flip edit mode before reloading.
		if(isFirst>0){
			initEditView();
		}else{
			isFirst = 1;
		}
		d_data = showDialogLoad(this);
		// Page loads use code 2, so their rows are appended to what the adapter already holds.
		getPhotoWallThread(2);
	}
	
	//编辑模式
	private void initEditView(){
		if(isDel){
			btnEdit.setText("编 辑");	
			btnDel.setVisibility(View.GONE);	
			isDel = false;
			baseAdapter.setIsDel(false);
			baseAdapter.notifyDataSetChanged();
		}else{
			if(delId.size()==0){
				btnDel.setVisibility(View.GONE);
			}else{
				btnDel.setVisibility(View.VISIBLE);
			}
			btnEdit.setText("取 消");		
			isDel = true;
			baseAdapter.setIsDel(true);
			baseAdapter.notifyDataSetChanged();
		}	
	}
	
	/**
	 * Runs the getMyPhotoWall request for currPage and pageSize off the main thread. listObject is
	 * assigned before the message is posted, so the handler reads this request's rows. If either
	 * reflection exception is thrown, no message is posted.
	 */
	private void getPhotoWallThread(final int type) {
		new Thread(new Runnable() {
			public void run() {
				Map<String,String> condition=new HashMap<String,String>();
				condition.put("url", url);
				condition.put("param","<opType>getMyPhotoWall</opType>"
						                  +"<userId>"+userId+"</userId>"
						                  +"<page>"+currPage+"</page>"
						                  +"<size>"+pageSize+"</size>");
            	try {
            		listObject =baseInterface.getObjectList(condition, model);
	 				Message msg = Message.obtain();
					msg.what = type;
					handler.sendMessage(msg);
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
            }
		}).start();
	}
	

	@Override
	public void onRefresh() { //下拉刷新
		// Pull to refresh only ends the refresh animation and fetches nothing.
		listView.stopRefresh();
	}


	@Override
	public void onLoadMore() { //上拉加载
		System.out.println("进来了LOADMORE");
        // Advances to the next page before fetching, for example from 1 to 2. That page is then
        // appended through code 2.
        currPage ++;
        getPhotoWallThread(2);	
	}
	
	//刷新
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Codes 1 and 2 report a fetched page, and 10 and 11 report the outcome of a delete.
			// For an empty page, the footer and a "last page" toast are shown when rows already
			// exist, otherwise the empty image is shown.
			switch (msg.what) {
			case 1:
				if(listObject.size()>0){
					listView.stopRefresh();
					baseAdapter.notifyDataSetChanged();
				}else{
					listView.stopRefresh();
					if(baseAdapter.getCount()>0){
						listView.visibleFoot(View.VISIBLE);
						mImg.setVisibility(View.GONE);
						Toast.makeText(MyPhotoWallActivity.this, "已经是最后了", Toast.LENGTH_SHORT).show();
					}else{
						listView.visibleFoot(View.GONE);
						mImg.setVisibility(View.VISIBLE);
					}
					
				}
				d_data.cancel();
				break;
			case 2: //加载更多
				if(listObject.size()>0){
					listView.stopLoadMore();
					baseAdapter.addItemLast(listObject);
					baseAdapter.notifyDataSetChanged();
				}else{
					listView.stopLoadMore();
					if(baseAdapter.getCount()>0){
						listView.visibleFoot(View.VISIBLE);
						mImg.setVisibility(View.GONE);
						Toast.makeText(MyPhotoWallActivity.this, "已经是最后了", Toast.LENGTH_SHORT).show();
					}else{
						listView.visibleFoot(View.GONE);
						mImg.setVisibility(View.VISIBLE);
					}
					
				}
				d_data.cancel();
				break;
			case 10:
				Toast.makeText(MyPhotoWallActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				d_del.cancel();
				// After a successful delete, the list is rebuilt from page 1 with a fresh adapter.
				// isDel is set to true so that initListView, which calls initEditView on every
				// call after the first, toggles it back to false and leaves select mode.
				baseAdapter = new MyPhotoWallAdapter(MyPhotoWallActivity.this);
				listView.setAdapter(baseAdapter);				
				currPage=1;
				isDel = true;
				delId = new ArrayList<String>();
				initListView();
				
				break;
			case 11:
				Toast.makeText(MyPhotoWallActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				d_del.cancel();
				break;
			default:
				break;
			}
		}
	};
	
	class BroadcastReceiverBySorC extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			Bundle b=intent.getExtras(); 
			if(b == null){
				return;
			}
			int position;
			ImageModel imageModelInfo;
			try {
				// Reads the row position and the updated model. A bundle whose values cannot be
				// read is ignored.
				position=b.getInt("position");
				Object extra = b.get("imageModel");
				imageModelInfo = extra instanceof ImageModel ? (ImageModel)extra : null;
			} catch (RuntimeException e) {
				return;
			}
			if(imageModelInfo!=null){
				// Counts are applied only when both are present and position points to an existing
				// row. The view is refreshed in every case that gets this far.
				if(imageModelInfo.getSupportCount() !=null && imageModelInfo.getCommentCount() !=null && position >= 0 && position < baseAdapter.getCount()){					
					baseAdapter.setInfos(position, imageModelInfo);
				}
			}
			
			baseAdapter.notifyDataSetChanged();				
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering is wrapped so that a receiver which is already unregistered does not break
		// teardown. Clearing the field stops it from being unregistered again.
		if(brPhotoWallBySorC != null){
			try {
				unregisterReceiver(brPhotoWallBySorC);
				brPhotoWallBySorC=null;
			}catch (Exception e) {
			}
		}
	}
}
