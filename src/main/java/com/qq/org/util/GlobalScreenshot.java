/*
 * Captures either the whole window or a single view as a PNG in a cowboy folder on external
 * storage. shoot is the entry point: it records the activity in a, builds a timestamped path,
 * waits one second, captures with takeScreenShot and hands the bitmap to savePic. savePic writes
 * the file, sets flag and then calls shareMsg to open a share chooser with the image attached.
 * shoot2 saves a single view the same way but never shares. If view is set, it is re-enabled once
 * the chooser has been launched.
 */
package com.qq.org.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class GlobalScreenshot {

	public Activity a;
	public ProgressDialog gsDialog;
	// 分享完成后重新启用的View
	public View view;

	/**
	 * Copies the decor view's drawing cache and crops off the status bar rows. For example, a
	 * 1080x1920 display with a frame.top of 72 yields a 1080x1848 bitmap that starts at row 72.
	 */
	public Bitmap takeScreenShot(Activity activity) {
		// View 是你需要截图的View
		View view =  activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap drawingCache = view.getDrawingCache();

		// 获取状态栏高度
		Rect frame =  new Rect();

		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight =  frame.top;
		Log. i("TAG", "" + statusBarHeight);

		// 获取屏幕长和高
		int width =  activity.getWindowManager().getDefaultDisplay().getWidth();
		int height =  activity.getWindowManager().getDefaultDisplay().getHeight();

		// 去掉状态栏
		Bitmap b = Bitmap.createBitmap(drawingCache, 0, statusBarHeight, width, height - statusBarHeight);
		view.destroyDrawingCache();
		return b;
	}

	/**
	 * True only after savePic has written the file; shoot resets it to false, and any write
	 * failure sets it to false again.
	 */
	public boolean flag = false;

	// 保存到sdcard
	public void savePic(Bitmap b, String strFileName, String actTitle, String contentTitle, String contentText) {
		// The toasts and the share call use the field a, so shoot must have set it before this
		// runs.
		try {
			FileOutputStream fos = new FileOutputStream(strFileName);
			if (null != fos) {
				// PNG is lossless, so the quality argument 90 has no effect on the output.
				b.compress(Bitmap.CompressFormat. PNG, 90, fos);
				Toast.makeText(a, "图片保存成功,正在打开可分享应用", Toast.LENGTH_SHORT).show();
				flag = true;
				fos.flush();
				fos.close();
				// The chooser opens only after the stream has been flushed and closed, so the
				// receiving app gets the complete file.
				shareMsg(a, actTitle, contentTitle, contentText, strFileName);
			}
		} catch (FileNotFoundException e) {
			flag = false;
			Toast.makeText(a, "图片保存失败", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		} catch (IOException e) {
			flag = false;
			Toast.makeText(a, "图片保存失败", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	// 程序入口
	public void shoot(Activity activity, String actTitle, String contentTitle, String contentText) {
		flag = false;
		a = activity;
		// mkdir creates only this one directory level under external storage.
		File dir = new File(android.os.Environment.getExternalStorageDirectory()+"/cowboy");
		if (!dir.exists()) {
			dir.mkdir();
		}
		// The current millisecond count gives each capture its own file name.
		File file = new File(dir,System.currentTimeMillis() + ".png");
		String strFilePath = file.getPath();
		Toast.makeText(a, "正在保存图片...", Toast.LENGTH_SHORT).show();
		try {
			// The one-second pause runs on the calling thread before the capture is taken.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		savePic(takeScreenShot(a), strFilePath, actTitle, contentTitle, contentText);
	}
	
	public void shareMsg(Activity activity, String activityTitle, String msgTitle, String msgText, String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		Uri uri = null;
		// A null or empty path sends plain text. A path naming an existing regular file attaches
		// the image as EXTRA_STREAM. Any other path sets no type, and only the subject and text
		// are added.
		if (imgPath == null || imgPath.equals("")) {
			intent.setType("text/plain");// 纯文本
		} else {
			File f = new File(imgPath);
			if (f != null && f.exists() && f.isFile()) {
				intent.setType("image/*");
				uri = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
			}
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 1 is what the activity's onActivityResult receives when the chooser
		// returns.
		activity.startActivityForResult(Intent.createChooser(intent, activityTitle), 1);
		if(view!=null){
			view.setEnabled(true);
		}
	}
	
	/**
	 * Copies the view's drawing cache at its current size. The view must already be laid out,
	 * because createBitmap rejects a width or height of zero.
	 */
	public static Bitmap getBitmapByView(View v){
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache();
		Bitmap drawingCache = v.getDrawingCache();
		Bitmap b = Bitmap.createBitmap(drawingCache, 0, 0, v.getWidth(),v.getHeight());
		v.destroyDrawingCache();
		return b;
	}
	/**
	 * Uses the same folder, naming and one-second pause as shoot, but captures only v and leaves
	 * flag, a and sharing untouched.
	 */
	public void shoot2(Activity a, String actTitle, String contentTitle, String contentText,View v){
		File dir = new File(android.os.Environment.getExternalStorageDirectory()+"/cowboy");
		if (!dir.exists()) {
			dir.mkdir();
		}
		File file = new File(dir,System.currentTimeMillis() + ".png");
		String strFilePath = file.getPath();
		Toast.makeText(a, "正在保存图片...", Toast.LENGTH_SHORT).show();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Bitmap b = getBitmapByView(v);
		try {
			FileOutputStream fos = new FileOutputStream(strFilePath);
			if (null != fos) {
				b.compress(Bitmap.CompressFormat. PNG, 90, fos);
				Toast.makeText(a, "图片保存成功", Toast.LENGTH_SHORT).show();
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			Toast.makeText(a, "图片保存失败", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		} catch (IOException e) {
			Toast.makeText(a, "图片保存失败", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	

}
