package com.example.stepdemo;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 通信业务逻辑基类，所有业务逻辑类都继承自此类
 */
public abstract class ClsLogic {

	public abstract void init();

	public abstract boolean updateData(boolean bGetAll);

	public abstract void release();

	/**
	 * POST数据到url
	 * 
	 * @return 返回内容，失败时为null
	 */
	protected InputStream request(byte[] data, String url) {
		InputStream content = null;
		try {
			HttpPost httpRequest = new HttpPost(url);
			HttpParams params = new BasicHttpParams();
			ConnManagerParams.setTimeout(params, 5000);
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpConnectionParams.setSoTimeout(params, 30000);
			httpRequest.setParams(params);
			httpRequest.setEntity(new ByteArrayEntity(data));

			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				throw new IOException();
			}
			content = httpResponse.getEntity().getContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}
}
