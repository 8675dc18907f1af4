/*
 * Gives subclassing activities shared setup. onCreate registers the activity with
 * ActivityCollector, opens the private "userInfo" preferences and reads the stored user id.
 * onResume and onPause keep a receiver for the "loginExit" broadcast registered only while the
 * activity is in the foreground. A received broadcast shows a non-cancelable dialog whose OK
 * button calls ActivityCollector.finishAll and opens MainLoginActivity. The class also offers
 * dialog and toast helpers that share the dlg field, reflection lookups of R resource ids by name,
 * and copying of UserInfo to and from the same preferences file.
 */
package com.qq.org;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.org.login.MainLoginActivity;
import com.qq.org.util.ContentUtil;
import com.qq.org.util.LoadDialog;
import com.qq.org.util.model.UserInfo;
import com.qq.org.util.pairDialog;

public class BaseActivity extends Activity
{
	protected BaseInterface baseInterface = new BaseInterfaceImpl();
	public Dialog dg;
	protected ImageButton back;
	protected TextView title;
	protected ImageView mImg;
	protected View mPannel;
	protected Button dialog_ok;
	protected Button dialog_cancle;
	protected TextView dialog_msg;
	
	protected BroadcastReceiverForLogin broadcastReceiverLogin;
	
	protected InputMethodManager manager;
	/**
	 * Both values are copied once from the ContentUtil singleton when the activity is constructed;
	 * later changes there do not reach these fields.
	 */
	protected int currPage = ContentUtil.getInstance().currPage;
	protected int pageSize = ContentUtil.getInstance().pageSize;
	
	/**
	 * Set in onCreate; getByName and setByName throw NullPointerException if called before that.
	 */
	protected SharedPreferences sp;
	
	protected String userId;
	/**
	 * Width and height stay 0 until setDisplay runs.
	 */
	protected int w1;// 屏幕宽度
	protected int h1;// 屏幕高度
	protected DisplayMetrics dm;// 屏幕参数
	
	/**
	 * A missing key yields the empty default rather than null.
	 */
	protected String getByName(String typeName)
	{
		return sp.getString(typeName, "");
	}

	/**
	 * commit writes synchronously on the calling thread before returning.
	 */
	protected void setByName(String typeName, String value)
	{
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(typeName, value);
		ed.commit();
	}

	/**
	 * Subclasses must call this before using sp, manager, userId or mImg.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy.
		ActivityCollector.addActivity(this);
		
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		manager= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Read once here; later setByName or setUserInfo calls do not refresh this field.
		userId = getByName("userId");
		
		// Inflated without a parent, so the panel stays hidden until a subclass attaches it.
		mPannel = getLayoutInflater().inflate(R.layout.list_view_nopannel, null);
		mImg = (ImageView)mPannel.findViewById(R.id.no);
		
		
	}

	/**
	 * Fills dm, w1 and h1 from the default display's metrics, in pixels.
	 */
	protected void setDisplay()
	{
		dm = new DisplayMetrics();
		//获取窗口的宽度和高度
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		w1 = dm.widthPixels;
		h1 = dm.heightPixels;
	}
	/**
	 * Empty hook; the login receiver is registered in onResume instead.
	 */
	protected void regBroadcastReceiver()
	{
		
	}
	//定义广播接收器 
	class BroadcastReceiverForLogin extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context arg0, Intent arg1)
		{
			// Expects the broadcast to carry extras; if the "value" extra is absent, the dialog
			// shows an empty message.
			Object obj = arg1.getExtras().get("value");
			String value = "";
			if (obj != null)
			{
				value = obj.toString();
			}
			// Kept in dlg so the click listener can cancel it. OK first finishes every collected
			// activity, then starts login with empty device and channel and type 1.
			dlg = showAlert_msg("账号已下线", value,
					new View.OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							ActivityCollector.finishAll();
							Intent it = new Intent(getApplicationContext(), MainLoginActivity.class);
							it.putExtra("userDev", "");
							it.putExtra("userChannel", "");
							it.putExtra("type", 1);
							startActivity(it);
							dlg.cancel();
						}
					});
			// Non-cancelable, so the back key cannot dismiss the notice; only OK leaves it.
			dlg.setCancelable(false);
		}
	}
	
	/**
	 * Unregistering here and registering again in onResume confines the offline notice to the
	 * foreground activity. Clearing the field lets onResume create a fresh receiver.
	 */
	protected void onPause()
	{
		super.onPause();
		if(broadcastReceiverLogin != null){
			try
			{
				unregisterReceiver(broadcastReceiverLogin);
				broadcastReceiverLogin = null;
			} catch (Exception e){
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	protected void onResume()
	{
		super.onResume();
		// The null check stops a second registration if onResume runs without a matching onPause.
		if(broadcastReceiverLogin==null)
		{
			broadcastReceiverLogin = new BroadcastReceiverForLogin();
			IntentFilter filter = new IntentFilter();
			filter.addAction("loginExit");
			registerReceiver(broadcastReceiverLogin, filter);
		}
	}
	
	
	protected void onDestroy()
	{
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}
	
	/**
	 * 触屏事件监听
	 * */
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only sees touches no child view consumed, so tapping empty space
		// hides the soft keyboard of the focused view.
		if(event .getAction() == MotionEvent .ACTION_DOWN ) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {

				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			}
		}
		return super.onTouchEvent(event );
	}
	
	/**
	 * Expects the layout of the given activity to contain R.id.back and R.id.title; otherwise
	 * findViewById returns null and setVisibility throws.
	 */
	protected void initHead(final Activity activity)
	{
		back = (ImageButton) activity.findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				activity.finish();
			}
		});
		title=(TextView)activity.findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 改变视图的背景
	 */
	protected void changeView(View v, View[] views, int choose, int nochoose)
	{
		// Compares by reference: only the entry identical to v gets choose and every other entry
		// gets nochoose. If v is not in the array, all of them get nochoose.
		for (View view : views)
		{
			if (view == v)
			{
				view.setBackgroundResource(choose);
			}
			else
			{
				view.setBackgroundResource(nochoose);
			}
		}
	}
	/**
	 * Shared by every dialog helper and the login receiver, and replaced by each new dialog.
	 * Listeners read this field when clicked, so they cancel whatever dialog it holds at that
	 * moment.
	 */
	protected AlertDialog dlg;
	/**
	 * Puts title into dialog_msg and returns nothing, so the dialog is reachable only through dlg.
	 */
	protected void showAlert(String title, View.OnClickListener onOkClick)
	{

		dlg = new android.app.AlertDialog.Builder(this).create();
		// Shown first, so the custom layout set on its window replaces the default content that
		// show installs.
		dlg.show();
		final Window window = dlg.getWindow();
		window.setContentView(R.layout.show_dialog);
		TextView dialog_msg = (TextView) window.findViewById(R.id.dialog_msg);
		dialog_msg.setText(title);
		Button dialog_ok = (Button) window.findViewById(R.id.dialog_ok);
		Button dialog_cancle = (Button) window.findViewById(R.id.dialog_cancle);
 		// onOkClick does not close the dialog; the caller has to cancel dlg itself.
 		dialog_ok.setOnClickListener(onOkClick);
		dialog_cancle.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dlg.cancel();
			}
		});
	}
	
	/**
	 * 带message
	 * @param title
	 * @param msg
	 * @param onOkClick
	 * @return
	 */
	protected AlertDialog showAlert_msg(String title, String msg, View.OnClickListener onOkClick)
	{

		dlg = new android.app.AlertDialog.Builder(this).create();
		dlg.show();
		final Window window = dlg.getWindow();
		window.setContentView(R.layout.show_dialog_msg);
		TextView dialog_msg = (TextView) window.findViewById(R.id.dialog_msg);
		TextView dialog_msg_title = (TextView) window.findViewById(R.id.dialog_msg_title);
		dialog_msg_title.setText(title);
		dialog_msg.setText(msg);
 		Button dialog_ok = (Button) window.findViewById(R.id.dialog_ok);
 		// A null onOkClick makes OK just close the dialog; a supplied listener has to cancel dlg
 		// itself.
 		if (onOkClick == null)
		{
 			dialog_ok.setOnClickListener(new View.OnClickListener()
 			{
 				public void onClick(View v)
 				{
 					dlg.cancel();
 				}
 			});
		}
 		else
 		{
			dialog_ok.setOnClickListener(onOkClick);
		}
		// Returned so callers can adjust it, as the login receiver does with setCancelable.
		return dlg;
	}
	
	/**
	 * 带message
	 * @param title
	 * @param msg
	 * @param onOkClick
	 * @param onCancelClick
	 * @return
	 */
	protected AlertDialog showAlert_msg2(String title, String msg, View.OnClickListener onOkClick,View.OnClickListener onCancelClick)
	{

		dlg = new android.app.AlertDialog.Builder(this).create();
		dlg.show();
		final Window window = dlg.getWindow();
		// Same flow as showAlert_msg, but with a layout that also has a cancel button.
		window.setContentView(R.layout.show_dialog_msg2);
		TextView dialog_msg = (TextView) window.findViewById(R.id.dialog_msg);
		TextView dialog_msg_title = (TextView) window.findViewById(R.id.dialog_msg_title);
		dialog_msg_title.setText(title);
		dialog_msg.setText(msg);
 		Button dialog_ok = (Button) window.findViewById(R.id.dialog_ok);
		Button dialog_cancle = (Button) window.findViewById(R.id.dialog_cancle);
 		if (onOkClick == null)
		{
 			dialog_ok.setOnClickListener(new View.OnClickListener()
 			{
 				public void onClick(View v)
 				{
 					dlg.cancel();
 				}
 			});
		}
 		else
 		{
			dialog_ok.setOnClickListener(onOkClick);
		}
		
		// A null onCancelClick makes the cancel button simply close the dialog.
		if (onCancelClick == null)
		{
			dialog_cancle.setOnClickListener(new View.OnClickListener()
 			{
 				public void onClick(View v)
 				{
 					dlg.cancel();
 				}
 			});
		}
 		else
 		{
			dialog_cancle.setOnClickListener(onCancelClick);
		}
		return dlg;
	}
	
	/**
	 * @param theme
	 */
	public Dialog showDialog(Context context, int theme, String title)
	{
		// 创建一个Dialog
		Dialog dialog = new pairDialog(context, theme,title);
		// 显示出Dialog
		dialog.show();
		// Already showing; callers keep the returned dialog to dismiss it later.
		return dialog;
	}
	
	public Dialog showDialogLoad(Context context)
	{
		// 创建一个Dialog
		Dialog dialog = new LoadDialog(context, R.style.quanquanDialogLoad);
		// 显示出Dialog
		dialog.show();
		return dialog;
	}
	
	/**
	 * Same LoadDialog class as showDialogLoad; only the style differs.
	 */
	public Dialog showDialogDeal(Context context)
	{
		// 创建一个Dialog
		Dialog dialog = new LoadDialog(context, R.style.quanquanDialogDeal);
		// 显示出Dialog
		dialog.show();
		return dialog;
	}
	
	/**
	 * 吐丝
	 * @param text
	 */
	public void showToast(String text)
	{
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Delegates with resource type "id": getId(pkg, "title") reads field title of class pkg.R$id.
	 */
	public static int getId(String packageName,String name)
    {
        return getResourseIdByName(packageName,"id", name);
    }
    
    /**
     * 根据名称获取字符串
     * @param packageName
     * @param name
     * @return
     */
    public static int getStringId(String packageName,String name)
    {
        return getResourseIdByName(packageName,"string", name);
    }
    
    /**
     * 根据名称获取图片
     * @param packageName
     * @param name
     * @return
     */
    public static int getDrawableId(String packageName,String name)
    {
        return getResourseIdByName(packageName,"drawable", name);
    }
    
    /**
     * 根据名称获取布局
     * @param packageName
     * @param name
     * @return
     */
    public static int getLayoutId(String packageName,String name)
    {
        return getResourseIdByName(packageName,"layout", name);
    }
    
    /**
     * 通过类名获取资源id
     *
     * @param className
     * @param name
     * @return
     */
    public static int getResourseIdByName(String packageName,String className, String name)
    {
        // Stays 0 when the class or field cannot be found or read; each failure only prints a
        // stack trace.
        int id = 0;
        try
        {
        	// R$className is the binary name of the nested class R.className, for example
        	// R$drawable.
        	Class r = Class.forName(packageName + ".R$" + className);
        	if (r != null)
        	{
				// Resource fields are static, so the object passed to getInt is ignored.
				id = r.getField(name).getInt(r);
			}
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		}
		return id;
    
	}
	/**
	 * 获取本地用户信息
	 * @return
	 */
	public UserInfo getUserInfo(){
		// The same "userInfo" file that sp reads.
		SharedPreferences preferences=this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Every key missing from the file becomes an empty string in the result.
		UserInfo userInfo = new UserInfo();
		userInfo.setUserId(preferences.getString("userId", ""));
		userInfo.setUserName(preferences.getString("userName", ""));
		userInfo.setUserPass(preferences.getString("userPass", ""));
		userInfo.setUserHead(preferences.getString("userHead", ""));
		userInfo.setUserSex(preferences.getString("userSex", ""));
		userInfo.setUserAge(preferences.getString("userAge", ""));
		userInfo.setUserPhone(preferences.getString("userPhone", ""));
		userInfo.setUserDev(preferences.getString("userDev", ""));
		userInfo.setUserChannel(preferences.getString("userChannel", ""));
		userInfo.setUserSign(preferences.getString("userSign", ""));
		userInfo.setUserLevel(preferences.getString("userLevel", ""));
		userInfo.setUserGold(preferences.getString("userGold", ""));
		userInfo.setUserFigure(preferences.getString("userFigure", ""));
		userInfo.setFigureUrl(preferences.getString("figureUrl", ""));
		userInfo.setBackground(preferences.getString("background", ""));
		userInfo.setBackgroundUrl(preferences.getString("backgroundUrl", ""));
		return userInfo;
	}
	
	/**
	 * 保存用户信息到本地
	 * @param userInfo
	 */
	public void setUserInfo(UserInfo userInfo){
		// Writes every key getUserInfo reads except userPass, which keeps its stored value.
		SharedPreferences preferences = this.getSharedPreferences("userInfo",Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("userId", userInfo.getUserId());
		editor.putString("userName", userInfo.getUserName());
		editor.putString("userLevel", userInfo.getUserLevel());
		editor.putString("userHead", userInfo.getUserHead());
		editor.putString("userSex", userInfo.getUserSex());
		editor.putString("userAge", userInfo.getUserAge());
		editor.putString("userPhone", userInfo.getUserPhone());
		editor.putString("userDev", userInfo.getUserDev());
		editor.putString("userChannel", userInfo.getUserChannel());
		editor.putString("userSign", userInfo.getUserSign());
		editor.putString("userGold", userInfo.getUserGold());
		editor.putString("userFigure", userInfo.getUserFigure());
		editor.putString("figureUrl", userInfo.getFigureUrl());
		editor.putString("background", userInfo.getBackground());
		editor.putString("backgroundUrl", userInfo.getBackgroundUrl());
		// getByName reads these values afterwards because it uses the same file, but the cached
		// userId field does not change.
		editor.commit();
	}
}
