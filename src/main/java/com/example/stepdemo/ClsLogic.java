/*
 * Abstract base for logic classes that define init, updateData and release; subclasses post a byte
 * payload to a URL through request, which creates a new BaseInterfaceImpl on every call.
 */
package com.example.stepdemo;

import java.io.InputStream;

import com.qq.org.BaseInterfaceImpl;

/**
 * 通信业务逻辑基类，所有业务逻辑类都继承自此类
 */
public abstract class ClsLogic {

	public abstract void init();

	public abstract boolean updateData(boolean bGetAll);

	public abstract void release();

	/**
	 * POST数据到url, as every other server call does
	 * 
	 * @return 返回内容，失败时为null
	 */
	protected InputStream request(byte[] data, String url) {
		return new BaseInterfaceImpl().request(data, url);
	}
}
