package com.lornenia.adsdk;

import android.util.Log;

/**
 * 插屏广告；其日志开关供 AdView 使用
 */
public class InterstitialAd {

	public static class MyLog {
		public static boolean isLoggable(String tag, int level) {
			return Log.isLoggable(tag, level);
		}
	}
}
