/*
 * Holds advertisement settings as public fields with defaults, and builds the banner and content
 * directory URLs and a joined link-name string from them.
 */
package com.synero.lbs.util;

/**
 * 广告配置信息
 */
public class ADBean
{
	public int  adID=1000001;
	public int  adSize=0;
	public String  imagePath="http://203.0.113.57:8082/zs/image/ad";
	public String adBannerPath="/banner";
	public String adContentPath="/content";
	public String[] bannerName = null;
	public String[] adLinkName = null;
	public String type=".png";
	public String updateDate="20090903121302";
	public int interval=12*60*60;//12hours
	public long effective=0;

	public String getAdBannerPath()
	{
		return imagePath+adBannerPath+"/";
	}

	public String getAdContentPath()
	{
		return imagePath+adContentPath+"/";
	}

	/**
	 * Puts "=" after every link name and writes "N" for an empty one, so {"a","","b"} gives
	 * "a=N=b=". adLinkName starts null, so it must be set before this is called or a
	 * NullPointerException is thrown.
	 */
	public String getAdLinkName() {
        StringBuffer backVal;
		backVal = new StringBuffer();
		for (int i=0; i < adLinkName.length; i++) {
    		if(adLinkName[i].equals("")){
    			backVal.append("N");
    		}else{
    			backVal.append(adLinkName[i]);
    		}
        	backVal.append("=");
		}
        
		return backVal.toString();
	}
	
	public String[] getAdLinkNameArray()
	{
		
		return adLinkName;
	}
}
