/*
 * Holds static settings shared across the SDK: server URLs, refresh interval, colors, screen size
 * and a click-time offset. It also provides helpers that split a packed color into red, green and
 * blue. getRGB chooses the helper from iSetting4ServerFlag; setDisplay overwrites the 320×480
 * screen defaults.
 */
package com.lornenia.adsdk;

import android.view.Display;

import java.lang.ref.WeakReference;

public class Constants
{
	// 读取广告内容URL
	public final static String		KAdContentUrl		= "http://203.0.113.57:10666/AdSetting/AdContent.aspx";

	// 获取广告配置URL
	public final static String		KAdConfigUrl		= "http://203.0.113.57:10666/adsetting/adconfig.aspx";

	// 读取log文件名，文件系统
	public final static String		KLogFileName		= "bdadlog.txt";

	public final static String		URL					= "http://203.0.113.57:9088/zs/mobile";

	/**
	 * Raw WeakReference, so readers must cast what get() returns.
	 */
	public static WeakReference		KWeakReference;

	/**
	 * True selects the server configuration path and getServerRGB.
	 */
	public static boolean			iSetting4ServerFlag	= true;									// 广告设置标志

	public static int				AdInterval			= 30;

	// 广告的背景色
	public static int				AdBGColor;

	// 广告内容的颜色
	public static int				AdContentColor;

	// 广告提示语的颜色
	public static int				AdMarkColor;

	public static int				ScreenWidth			= 320;									// 屏幕宽度

	public static int				ScreenHeight		= 480;									// 屏幕高度

	public static boolean			isCommit			= false;

	public static long				AdMsecond;

	public static void setDisplay(Display display)
	{
		ScreenWidth = display.getWidth();
		ScreenHeight = display.getHeight();
	}

	/**
	 * 获取rgb颜色值，需要考虑颜色值在xml文件和以及本地配置文件中的不同
	 */
	public static int[] getRGB(int color)
	{
		if (iSetting4ServerFlag)
		{
			return getServerRGB(color);
		}
		else
		{
			return getLocalRGB(color);
		}
	}

	public static int[] getServerRGB(int color)
	{
		// Example: 0x336699 gives r 51, g 102, b 153; the top byte is ignored.
		int r = (color & 0xff0000) >> 16;
		int g = (color & 0xff00) >> 8;
		int b = (color & 0xff);
		return new int[] { r, g, b };
	}

	public static int[] getLocalRGB(int color)
	{
		// Setting the alpha byte leaves the three masked channels unchanged.
		color = color | 0xff000000;
		int r = (color & 0xff0000) >> 16;
		int g = (color & 0xff00) >> 8;
		int b = (color & 0xff);
		return new int[] { r, g, b };
	}
}
