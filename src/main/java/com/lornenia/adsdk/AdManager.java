package com.lornenia.adsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * 发布者信息：发布者 ID 写在应用 manifest 的 meta-data 中
 */
public class AdManager {
	// manifest 中 meta-data 的名称
	public final static String KPublisherIdKey = "com.lornenia.adsdk.PUBLISHER_ID";

	public static String iPublisherId;

	/**
	 * 从 manifest 读取发布者 ID
	 */
	public static String getPublisherId(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null) {
				iPublisherId = metaData.getString(KPublisherIdKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("AdManager", "getPublisherId " + e.getMessage());
		}
		return iPublisherId;
	}

	/**
	 * 发布者 ID 尚未读取时读取
	 */
	public static void getPublishInfo(Context context) {
		if (iPublisherId == null) {
			getPublisherId(context);
		}
	}
}
