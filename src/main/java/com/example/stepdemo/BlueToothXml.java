/*
 * Builds the XML request body that reports a list of spots and parses the XML response into a
 * Result. createParam wraps each spot's user id, MAC and averaged level in spot elements under
 * rt/spots, with opType fixed to InsertTrace. parse walks the response with a pull parser and
 * copies the text of any rt, region, dist and time tags into one Result. create always returns
 * null.
 */
package com.example.stepdemo;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * xml解释，具体的业务名称+Xml命名
 * 
 */
public final class BlueToothXml  extends ClsXml {


    @Override
    public String create(Object obj) {     
            return null;
    }

 

    
 
	/**
	 * Precondition: the list is non-null. Spots are written in list order, so two spots give two
	 * spot elements; an empty list gives an empty spots element.
	 */
	public String createParam(List<SpotBean> listSpotBean) {
        StringBuilder str = new StringBuilder();
        str.append("<rt>");
        str.append("<opType>InsertTrace</opType>");
        str.append("<spots>");
        for(int i=0;i<listSpotBean.size();i++){
        	str.append("<spot>");
        	// Values are concatenated as they are, so a null userId or MAC appears as the text
        	// null.
        	str.append("<user_id>"+listSpotBean.get(i).getUserId()+"</user_id>");
        	str.append("<mac>"+listSpotBean.get(i).getMac()+"</mac>");
        	// getLevel returns the integer average of the spot's readings, or -100 when it has
        	// none.
        	str.append("<level>"+listSpotBean.get(i).getLevel()+"</level>");
        	str.append("</spot>");
        }
        str.append("</spots>");
        str.append("</rt>");
        
        Log.i("cowboy","cowboy:[Blue] request:"+str.toString());
        return str.toString();
	}



	@Override
	public synchronized Result parse(byte[] xmldata) throws XmlPullParserException, IOException {
				XmlPullParser xmlParser = null;
				Result re=new Result();
		        int  evtType = 0;
				 String str=new String(xmldata);
		      Log.i("cowboy","cowboy:[Blue] response:"+str);
		      

		        // A zero-length array skips parsing and returns a Result with no field set.
		        if (xmldata != null && xmldata.length > 0) {
		        	 xmlParser = XmlPullParserFactory.newInstance().newPullParser();
		             ByteArrayInputStream bai = new ByteArrayInputStream(xmldata);
		             xmlParser.setInput(bai, "UTF-8");
		             

		        	//建议使用xmlpull 的方式
		            evtType = xmlParser.getEventType();
		            
		            while (evtType != XmlPullParser.END_DOCUMENT) {
		                switch (evtType) {
		                case XmlPullParser.START_TAG:
		                    // Tag names are lowercased before comparison, so RT and rt both match.
		                    String tag = xmlParser.getName().toLowerCase(Locale.getDefault());
		                    
		    
		                    
		                    if ("rt".equals(tag)) {
		                    	
		                        // nextText needs an element that holds only text; if the element
		                        // holds child tags, the XmlPullParserException goes to the caller.
		                        String text=xmlParser.nextText();
		                        
		                        // Empty text leaves the field unset. When a tag repeats, the last
		                        // non-empty value wins.
		                        if(text!=null&&!"".equals(text)){
		                        re.setRt(text);
		                        }
		                        
		                    }
		                    if ("region".equals(tag)) {
		                    	
		                        String text=xmlParser.nextText();
		                        
		                        if(text!=null&&!"".equals(text)){
		                        re.setRegion(text);
		                        }
		                        
		                    }
		                    if ("dist".equals(tag)) {
		                        String text=xmlParser.nextText();
		                        if(text!=null&&!"".equals(text)){
		                        re.setDist(text);
		                        }
		                        
		                    }
		                    if ("time".equals(tag)) {
		                        String text=xmlParser.nextText();
		                        if(text!=null&&!"".equals(text)){
		                        re.setTime(text);
		                        }
		                        
		                    }
		                	
		                    break;
		                case XmlPullParser.END_TAG:
		                	
		                    break;
		                }
		                // After nextText the parser sits on the matching END_TAG, so next() moves
		                // past it.
		                evtType = xmlParser.next();
		            	   
		            }
		        }

		        return re;
	}


}
