/*
 * Downloads the file at path into the app's external files directory and drives the given
 * ProgressDialog while doing so. The dialog's maximum comes from the response's content length,
 * and its progress is the running byte count after each 4 KB chunk. Any status other than 200
 * throws an IOException, and the connection is disconnected on every path.
 */
package com.qq.org.util;

import android.app.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载更新包
 */
public class DownLoadManager {

	/**
	 * 下载文件,进度显示在pd中
	 */
	public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(30000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// 获取到文件的大小
			pd.setMax(conn.getContentLength());
			// Every download uses the name update.apk, so FileOutputStream replaces the file left
			// by an earlier download.
			File file = new File(pd.getContext().getExternalFilesDir(null), "update.apk");
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int len;
				int total = 0;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					// total counts only the bytes actually read, so the last chunk may be shorter
					// than the 4 KB buffer.
					total += len;
					// 获取当前下载量
					pd.setProgress(total);
				}
			} finally {
				fos.close();
				is.close();
			}
			return file;
		} finally {
			conn.disconnect();
		}
	}
}
