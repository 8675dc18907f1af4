package com.example.stepdemo;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * xml基本类，所有业务xml解析类都继承自此类
 * 
 * 
 */
public abstract class ClsXml {

    /**
     * 创建Xml字符串
     * 
     * @param obj 创建xml的报文对象
     * @return Xml字符串
     */
    public abstract String create(Object obj);
    
    /**
     * 解释xml字节流
     * 
     * @param xmlStream xml字节数据
     * @return 解析结果
     * @throws XmlPullParserException
     * @throws IOException
     */
     public abstract  Object parse(byte[] xmlStream) throws XmlPullParserException, IOException; 


     /**
      * Maps both null and the literal text "null" to an empty string; every other value is
      * returned unchanged.
      */
     public String getString(String str) {
         return str == null || "null".equals(str) ? "" : str;
     }
}
