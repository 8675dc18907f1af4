package com.qq.org;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * BaseActivity holds its implementation as BaseInterfaceImpl. It covers building request text,
 * sending requests and parsing XML replies into strings or objects.
 */
public interface BaseInterface
{
	/**
	 * Interface fields are implicitly public static final, so these three values are constants
	 * shared by every implementation.
	 */
	public int connectOut=5000;
	public int timeOut=5000;
	public int getOut=30000;
	
	public List<String> getField(Object objectInfo);
	/**
	 * 将参数转换成服务段处理的String
	 * @param param
	 * @return
	 */
	public String createRequestParam(Map<String, String> param);
	
	
	/**
	 * 发送请求,返回字符数组流输出
	 * @param param
	 * @param requestUrl
	 * @return
	 */
	public InputStream request(byte[] param, String requestUrl);
	
	
	
	/**
	 * 获取object对象
	 * @param param
	 * @param object
	 * @return
	 */
	public Object getObjectInfo(Map<String, String> param, Object object) throws  InstantiationException, IllegalAccessException;
	
	
	/**
	 * 解析xml数据为String
	 * @param result
	 * @return
	 */
	public String parseString(byte[] result) throws XmlPullParserException, IOException;
	
	/**
	 * 得到请求后的结果 String
	 * @param param
	 * @return
	 */
	public String getStringResult(Map<String, String> param);
	
	/**
	 * 解析xml数据为对象
	 * @param result
	 * @return
	 */
	public Object parseObject(byte[] result, Object object) throws XmlPullParserException, IOException, 
	IllegalAccessException, IllegalArgumentException, InvocationTargetException, InstantiationException;
	
	/**
	 * 解析xml数据为对象列表
	 * @param result
	 * @return
	 */
	public List<Object> parseObjectList(byte[] result, Object object) throws XmlPullParserException, IOException, IllegalAccessException,
	IllegalArgumentException, InvocationTargetException, InstantiationException;
	
	/**
	 * 获取请求的对象列表
	 * @param param
	 * @param objects
	 * @return
	 */
	public List<Object> getObjectList(Map<String, String> param, Object objects) throws InstantiationException, IllegalAccessException;
}
