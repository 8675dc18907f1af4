package com.qq.org;

/**
 * @description 子類方法接口
 * 
 */
public interface IBaseMethod {
	/** 
	 * @descrpition 得到傳入的Bundle
	 * 
	 */
	public void getBundle();

	/** 
	 * @descrpition 得到InitialActivity控件
	 * 
	 */
	public void initView();

	/** 
	 * @descrpition 得到InitialActivity數據
 	 */
	public void getDataThread(int tag);
}
