package com.example.stepdemo;

import com.qq.org.util.ContentUtil;

import android.util.Log;

import java.io.InputStream;
import java.util.List;

/**
 * 蓝牙定位数据的通信业务逻辑(单例)
 * 
 */
public final class BlueToothLogic extends ClsLogic {

    /**
     * The holder class is initialised on the first getInstance call, so the single instance is
     * created lazily and exactly once by class initialisation.
     */
    private static class SingletonHolder {
        private static final BlueToothLogic INSTANCE = new BlueToothLogic();
    }

    private BlueToothXml xmlParser = new BlueToothXml();
    
    private String result = "";
    
	private List<SpotBean> listSpotBean;

	
		
	private Result results;
	

	
	public List<SpotBean> getListSpotBean() {
		return listSpotBean;
	}

	public void setListSpotBean(List<SpotBean> listSpotBean) {
		this.listSpotBean = listSpotBean;
	}

	

	/** 实例化一个实例. */
    public static BlueToothLogic getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void init() {

    }

    @Override
    public boolean updateData(boolean bGetAll) {
        return false;
    }

    @Override
    public void release() {

    }

 

  

    /**
     * 请求服务端数据,解析结果保存到results.
     */
    public void requestData(){
        results = null;// 失败时不留上次的结果
        try {
        	   // listSpotBean must be set before this call; a null list throws inside createParam,
        	   // the exception is caught below and results stays null.
        	   String param = xmlParser.createParam(getListSpotBean());

               Log.i("BLE2","requestData");
               InputStream iStream = request(param.getBytes(),ContentUtil.REQUEST_URL);
               // A null stream or an empty body leaves results null.
               if (iStream != null) {
                   byte[] xml = new InputStreamUtils().InputStreamTOByte(iStream, 0);
                   if (xml != null && xml.length > 0) {
                   	
                       results = xmlParser.parse(xml);
                   }else{
                   	results=null;
                   }
               }
		} catch (Exception e) {
		   e.printStackTrace();
		   
		}
    }
  
    
    public Result getBlueTooth() {
    	
    	// Runs the request on the calling thread and returns its result, null when it failed.
    	requestData();

    	return results;
    }
    
    
    

}
