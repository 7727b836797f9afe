package com.lornenia.adsdk;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕密度与尺寸换算
 */
public class AdUtil {

	public static double getDensity(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.density;
	}

	public static double convertToScreenPixels(int dips, double density) {
		return dips * density;
	}
}
