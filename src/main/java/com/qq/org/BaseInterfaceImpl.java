/*
 * Sends XML requests over HTTP POST and maps the XML replies onto a string, a single object or a
 * list of objects by reflection. Each get method wraps the condition map's "param" entry in a
 * request element, posts it to the map's "url" entry through request, reads the reply into a byte
 * array and hands it to one of the three parse methods. The parse methods walk the reply with a
 * pull parser. They match tag names to declared field names and then setter names ("set" plus the
 * field), ignoring case, and pass the element text as a String. The get, request and
 * createRequestParam methods are synchronized on the instance, so such calls on one instance run
 * one at a time.
 */
package com.qq.org;

import android.annotation.SuppressLint;
import android.util.Log;

import com.example.stepdemo.InputStreamUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * @description 基礎接口實現
 */
@SuppressLint("DefaultLocale")
public class BaseInterfaceImpl implements BaseInterface {

	/**
	 * Returns the text of the first rt element, "" when there is no response, the body is empty
	 * or any step throws.
	 */
	@Override
	public synchronized String getStringResult(Map<String, String> condition) {
		// 構造返回結果
		String result = "";
		// Any exception here, including a null map or a map without a "url" key, falls to the
		// catch below.
		try {
			// 構造參數
			String param = createRequestParam(condition);
			// 構造參數
			byte[] data = param.getBytes();
			// 發送請求
			InputStream inputStream = request(
					data, 
					condition.get("url").toString());
			System.out.println("url request: "+ condition.get("url") + param);
			// request answers null on a non-200 status or any network error, so null means no
			// reply and the result stays "".
			if(inputStream != null) {
				// 分析返回數據是否為空
				data = new InputStreamUtils().InputStreamTOByte(inputStream, 0);
				// An empty body is not parsed and leaves "".
				if(data != null && data.length > 0) {
					// 解析數據
					result = parseString(data);
					System.out.println("url response: " + new String(data));
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
			// "0" is the success code, so a failure answers "" like no response.
			result = "";
		}
		return result;
	}
	/**
	 * The object's class needs a no-argument constructor that newInstance can call, since a fresh
	 * instance is the default result. No reply or any exception gives null. An empty body gives
	 * that blank instance.
	 */
	@Override
	public synchronized Object getObjectInfo(Map<String, String> condition, Object object) throws InstantiationException, IllegalAccessException {
		// 構造返回結果
		Object returnObject = object.getClass().newInstance();
		try {
			// 構造參數
			String param = createRequestParam(condition);
			// 構造參數
			byte[] data = param.getBytes();
			// 發送請求
			InputStream inputStream = request(
					data, 
					condition.get("url").toString());
			System.out.println("url request: "
					+ condition.get("url") + param);
			if(inputStream != null) {
				// 分析返回數據是否為空
				data = new InputStreamUtils().InputStreamTOByte(inputStream, 0);
				System.out.println("url response: " + new String(data));
				if(data != null && data.length > 0) {
					// 解析數據
					returnObject = parseObject(data, object);
				} 
			} else {
				returnObject = null;
			}
		} catch (Exception e) {
			returnObject = null;
			e.printStackTrace();
		}
		return returnObject;
	}

	/**
	 * The result is an empty list on no reply, an empty body or any exception, because the list
	 * made below is kept unless parsing succeeds.
	 */
	@Override
	public synchronized List<Object> getObjectList(
			Map<String, String> condition, 
			Object object) throws InstantiationException, IllegalAccessException {
		// 構造返回列表
		List<Object> listObject = new ArrayList<Object>();
		try {
			// 構造參數
			String param = createRequestParam(condition);
			// 構造參數
			byte[] data = param.getBytes();
			// 發送請求
			InputStream inputStream = request(
					data, 
					condition.get("url").toString());
			System.out.println("url request: "+ condition.get("url") + param);
			
			if(inputStream != null) {
				// 分析返回數據是否為空
				data = new InputStreamUtils().InputStreamTOByte(inputStream, 0);
				if(data != null && data.length > 0) {
					System.out.println("url response: " + new String(data));
					// 解析數據
					listObject = parseObjectList(data, object);
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listObject;
	}

	/**
	 * Example: a map whose "param" is "<id>5</id>" gives "<request><id>5</id></request>". A null
	 * or empty map gives "<request></request>". A non-empty map without "param" throws a
	 * NullPointerException from toString.
	 */
	@Override
	public synchronized String createRequestParam(Map<String, String> condition) {
		StringBuilder sb = new StringBuilder();
		sb.append("<request>");
		if(condition != null && condition.size() > 0) {
			sb.append(condition.get("param").toString());
		}
		sb.append("</request>");
		return sb.toString();
	}

	/**
	 * Posts the bytes as the body with the pool, connect and read timeouts set. It returns the
	 * whole body buffered in memory, or null on a non-200 status or any exception.
	 */
	@Override
	public synchronized InputStream request(byte[] data, String url) {
		InputStream content = null;
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpPost httpRequest = new HttpPost(url);
			// HttpParams 為實現每個HttpRequest 以實現單獨的HTTP 參數集
			HttpParams params = new BasicHttpParams();
			ConnManagerParams.setTimeout(params, timeOut);
			HttpConnectionParams.setConnectionTimeout(params, connectOut);
			HttpConnectionParams.setSoTimeout(params, getOut);

			httpRequest.setParams(params);
			httpRequest.setEntity(new ByteArrayEntity(data));
			
			// 取得HTTP回應
			HttpResponse httpResponse = client.execute(httpRequest);
			
			// This IOException is caught just below, so a non-200 status ends as a null return.
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				throw new IOException();
			}
			// 返回結果(先讀完,再關閉連接)
			content = new ByteArrayInputStream(EntityUtils.toByteArray(httpResponse.getEntity()));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The body has already been copied into memory, so shutting the manager down still
			// leaves the returned stream readable, and each call's fresh client keeps nothing open
			// afterwards.
			client.getConnectionManager().shutdown();
		}
		return content;
	}

	/**
	 * Only fields declared on the object's own class are listed, so the parse methods never set
	 * inherited fields.
	 */
	@Override
	public List<String> getField(Object object) {
		List<String> fieldList = new ArrayList<String>();
		Field[] fields = object.getClass().getDeclaredFields();
		for (Field f : fields) {
			fieldList.add(f.getName());
		}
		return fieldList;
	}

	/**
	 * Returns the text of the first rt start tag anywhere in the document, so "<r><rt>0</rt></r>"
	 * gives "0". It returns null when the data is empty or no rt tag exists.
	 */
	@Override
	public String parseString(byte[] data) throws XmlPullParserException, IOException {
		String value = null;
		// String：本次操作請求的返回結果
		if (data != null && data.length > 0) {
			XmlPullParser xmlParser = XmlPullParserFactory.newInstance()
					.newPullParser();
			ByteArrayInputStream bai = new ByteArrayInputStream(data);
			xmlParser.setInput(bai, "UTF-8");
			int eventType = xmlParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagName = null;
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = xmlParser.getName();
					if ("rt".equals(tagName)) {
						value = xmlParser.nextText();
						return value;
					}
					break;
				}
				eventType = xmlParser.next();
			}
		}
		return value;
	}

	/**
	 * Every matching tag anywhere in the document sets its field, so a later tag with the same
	 * name overwrites an earlier one. For example, with field name and method setName,
	 * "<name>x</name>" calls setName("x"). A matched setter that does not take one String makes
	 * invoke throw.
	 */
	@Override
	public Object parseObject(byte[] data, Object object) throws XmlPullParserException, IOException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, InstantiationException {
		// Object：对应的是一个对象
		// 單獨請求，返回的是一個對象
		String dataString = new String(data);
		Log.e("DATA",dataString);
		Object returnObj = object.getClass().newInstance();
		// 解析
		List<String> fieldList = getField(object);
		Method[] methods = object.getClass().getDeclaredMethods();
		if (data != null && data.length > 0) {
			XmlPullParser xmlParser = XmlPullParserFactory.newInstance()
					.newPullParser();
			ByteArrayInputStream bai = new ByteArrayInputStream(data);
			xmlParser.setInput(bai, "UTF-8");
			int eventType = xmlParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagName = null;
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = xmlParser.getName();
					for (String field : fieldList) {
						// 获取方法
						if (field.toLowerCase().equals(tagName.toLowerCase())) {
							String methodName = "set" + field;
							for (Method method : methods) {
								if (method.getName().toLowerCase()
										.equals(methodName.toLowerCase())) {
									// 单独请求的方法调用
									method.invoke(returnObj,
											xmlParser.nextText());
									break;
								}
							}
						}
					}
					break;
				}
				eventType = xmlParser.next();
			}
			return returnObj;
		} else {
			return returnObj;
		}
	}

	/**
	 * Fields are filled on one working instance until an item end tag, in any case, closes it. The
	 * instance then joins the list and a fresh one takes its place. Values after the last item
	 * land on an instance that is never added. Example:
	 * "<list><item><id>1</id></item><item><id>2</id></item></list>" yields two objects with ids 1
	 * and 2.
	 */
	@Override
	public List<Object> parseObjectList(byte[] data, Object object) throws XmlPullParserException, IOException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, InstantiationException {
		// 返回list对象的解析
		String dataString = new String(data);
		Log.e("DATA",dataString);
		List<Object> returnObjList = new ArrayList<Object>();
		Object objectBase = object.getClass().newInstance();
		
		// 获得属性
		List<String> fieldList = getField(object);
		// 获取对象对应类中的所有方法
		Method[] methods = object.getClass().getDeclaredMethods();
		if (data != null && data.length > 0) {
			XmlPullParser xmlParser = XmlPullParserFactory.newInstance()
					.newPullParser();
			ByteArrayInputStream bai = new ByteArrayInputStream(data);
			xmlParser.setInput(bai, "UTF-8");
			int eventType = xmlParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagName = null;
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = xmlParser.getName();
					for (String field : fieldList) {
						// 获取方法，只处理第一个匹配的属性
						if (field.toLowerCase().equals(tagName.toLowerCase())) {
							String methodName = "set" + field;
							for (Method method : methods) {
								if (method.getName().toLowerCase()
										.equals(methodName.toLowerCase())) {
									// 调用第一个匹配的set方法
									method.invoke(objectBase,
											xmlParser.nextText());
									break;
								}
							}
							// Stops at the first field that matches the tag.
							break;
						}
					}
					break;
				// nextText moves the parser onto the field's own end tag, so matched field tags
				// never reach this case, and only container or unmatched tags are checked for
				// item.
				case XmlPullParser.END_TAG:
					tagName = xmlParser.getName();
					if("item".equals(tagName.toLowerCase())) {
						returnObjList.add(objectBase);
						objectBase = object.getClass().newInstance();
					}
					break;
				}
				eventType = xmlParser.next();
			}
			return returnObjList;
		} else {
			return returnObjList;
		}
	}

}
