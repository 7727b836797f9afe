/*
 * Holds static SDK settings shared across the package: server endpoints, ad timing and colour
 * values, and a screen size taken from a Display. Also holds helpers that split a packed colour
 * int into red, green and blue, choosing the helper by iSetting4ServerFlag.
 */
package com.lornenia.adsdk;

import android.view.Display;

import java.lang.ref.WeakReference;

public class AdConstants {
	public final static String URL = "http://203.0.113.57:8082/zs/mobile";
	public static boolean iSetting4ServerFlag = true;
	
	// 获取IMEI、配置、广告信息地址等常量
	// 设备IMEI
	public static String IMEI = null;
	// 配置URL
	public final static String KAdConfigUrl = "http://203.0.113.57:10666/adsetting/adconfig.aspx";
	// 广告内容请求URL
	public final static String KAdContentUrl = "http://203.0.113.57:10666/AdSetting/AdContent.aspx";
	public static int AdInterval = 30;
	public static long AdMsecond;
	public static int AdContentColor;
	public static int AdBGColor;
	public static int AdMarkColor;
	public static int ScreenWidth = 320;
	public static int ScreenHeight = 480;
	public static boolean isCommit = false;
	public static long iStartTime = 0;

	//LOG文件名
	public final static String KLogFileName = "bdadlog.txt";
	
	public static WeakReference KWeakReference;
	
	/**
	 * Replaces the 320x480 defaults with the size of the given display.
	 */
	public static void setDisplay(Display display) {
		ScreenWidth = display.getWidth();
		ScreenHeight = display.getHeight();
	}
	
	/**
	 * Both branches give the same channels for one input, since the alpha bits that getLocalRGB
	 * adds lie outside its masks.
	 */
	public static int[] getRGB(int intColor) {
		if (iSetting4ServerFlag) {
			return getServerRGB(intColor);
		} else {
			return getLocalRGB(intColor);
		}
	}
	
	// 从颜色值中取出 R、G、B 分量
	public static int[] getServerRGB(int intColor) {
		// Example: 0x336699 gives {0x33, 0x66, 0x99}, that is {51, 102, 153}; masking before
		// shifting keeps each channel in 0 to 255.
		int iRed = (intColor & 0xFF0000) >> 16;
		int iGreen = (intColor & 0x00FF00) >> 8;
		int iBlue = intColor & 0x0000FF;
		return new int[] {iRed, iGreen, iBlue};
	}
	
	public static int[] getLocalRGB(int intColor) {
		int iColor = intColor | 0xFF000000;
		int iRed = (iColor & 0xFF0000) >> 16;
		int iGreen = (iColor & 0x00FF00) >> 8;
		int iBlue = iColor & 0x0000FF;
		return new int[] {iRed, iGreen, iBlue};
	}
	
}
