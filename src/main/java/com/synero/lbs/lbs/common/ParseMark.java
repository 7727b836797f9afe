/*
 * Parses an XML string into UserMark objects, one for each "user" start tag in document order, and
 * appends them to the Vector the caller passes in. Each user gets a sequential id, and its two
 * coordinate attributes are scaled by one million into ints. Any exception, such as a missing
 * attribute or a malformed number, is printed and ends parsing, and the users added before it stay
 * in the vector.
 */
package com.synero.lbs.lbs.common;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * The Class ParseMark. To parse location xml.
 */
public class ParseMark {

	
    public void parseMark(String xml, Vector<UserMark> mark)
    {
       try 
       {
    	   ByteArrayInputStream byteStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
    	   InputStreamReader reader = new InputStreamReader(byteStream,"UTF-8");
    	  
    	   KXmlParser parser = new KXmlParser();
    	   parser.setInput(reader);
    	   // The counter is local to this call, so ids restart at 0 on each call even when the
    	   // vector already holds marks.
    	   int i = 0;
    	   while (true)
    	   {
    		   // next() moves to the next event before the check, so the START_DOCUMENT event is
    		   // never examined; getEventType then returns the event just reached.
    		   if (parser.next() == XmlPullParser.END_DOCUMENT)
    			   return;
    		   	  switch (parser.getEventType())
    		   	  { 
    		   	  case XmlPullParser.START_TAG: 
    		   		  if (parser.getName().equals("user"))
    		   		  { 
    		   			  
    		   			UserMark user = new UserMark();
    		   		    user.userId = (i++);
    		   		    user.userName = parser.getAttributeValue(null, "name").trim();
    		   		    user.userMobile = parser.getAttributeValue(null, "mobile").trim();
    		   		    user.userDesc = parser.getAttributeValue(null, "time").trim();
    		   		    // For example, j="1.5" becomes 1500000; the cast truncates toward zero, so
    		   		    // digits past the sixth decimal place are dropped.
    		   		    user.userLongitude = (int)(1000000.0D * Double.parseDouble(parser.getAttributeValue(null, "j").trim()));
    		   		    user.userLatitude = (int)(1000000.0D * Double.parseDouble(parser.getAttributeValue(null, "w").trim()));
    		   		    mark.add(user);   
    		   		   
    		   		  }
    		   	   
    		   	  continue;
    		   	  } 
     
    		 }
           }
       catch (Exception e)
       
       {
         e.printStackTrace();
         
       }
    }
}
