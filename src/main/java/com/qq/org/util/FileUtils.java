/*
 * Helpers for image files under the app's external files directory: saving bitmaps, encoding them
 * to bytes, checking paths, deleting them recursively and downloading a URL to a local file.
 * SDPATH and SDPATH_USER are computed once, when the class loads, from ImageLoaderApp.getIns().
 * Both end with a slash, so file names can be appended to them directly.
 */
package com.qq.org.util;

import android.graphics.Bitmap;
import android.net.Uri;

import com.qq.org.base.app.ImageLoaderApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {

	/**
	 * 临时图片(裁剪后的头像)目录,上传后清空
	 */
	public static String SDPATH = ImageLoaderApp.getIns().getExternalFilesDir(null) + "/temp/";
	/**
	 * 用户角色形象和背景图片的保存目录
	 */
	public static String SDPATH_USER = ImageLoaderApp.getIns().getExternalFilesDir(null) + "/user/";

	/**
	 * The path is built by plain concatenation, so dir must end with a separator, as SDPATH and
	 * SDPATH_USER do.
	 */
	public static boolean isFileExist(String dir, String fileName) {
		return new File(dir + fileName).exists();
	}

	/**
	 * 保存图片,扩展名为.png时存为PNG,否则为JPEG
	 * @return 文件路径
	 */
	public static String saveBitmap(Bitmap bm, String dir, String picName, String ext) {
		// File(dir, name) inserts the separator itself, and mkdirs() creates any missing
		// directories first.
		File f = new File(dir, picName + ext);
		f.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(f);
			// Any other ext, for example ".jpg", selects JPEG at quality 90; PNG is lossless and
			// ignores the quality value.
			bm.compress(".png".equals(ext) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return f.getPath();
	}

	/**
	 * 删除目录及其中的文件
	 */
	public static void deleteDir(String path) {
		File dir = new File(path);
		// listFiles() is null when path is not a directory or does not exist; only the final
		// delete runs then.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				// Children go first because File.delete() does not remove a directory that still
				// holds entries.
				if (file.isDirectory()) {
					deleteDir(file.getPath());
				} else {
					file.delete();
				}
			}
		}
		dir.delete();
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// The bitmap is recycled only after compress, when its bytes already sit in output.
			bmp.recycle();
		}
		return output.toByteArray();
	}

	/**
	 * 下载网络文件到localPath
	 * @return 本地文件的Uri,服务器没有返回文件时为null
	 */
	public static Uri getUriByHttpUrl(String httpUrl, String localPath) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(httpUrl).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(30000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// A non-200 status returns null without creating any file, while network errors
				// still throw IOException.
				return null;
			}
			File file = new File(localPath);
			file.getParentFile().mkdirs();
			// 先写临时文件,下载完整后再改名,避免留下不完整的图片
			File tmp = new File(localPath + ".tmp");
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			// The complete file appears under localPath only through this rename.
			if (!tmp.renameTo(file)) {
				throw new IOException("rename failed: " + localPath);
			}
			return Uri.fromFile(file);
		} finally {
			conn.disconnect();
		}
	}
}
