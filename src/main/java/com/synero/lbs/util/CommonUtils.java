/*
 * Static helpers for the Android context and for shared state in Constants: intent and version
 * lookups, network checks, an operation log and URL placeholder filling. isNetAvailable writes its
 * result into Constants.NetAvailable, and addUserLog appends to Constants.UserLog. doURLParame
 * reads the mobile number, login id and IMEI from Constants, so those fields must be set before
 * the calls that use them.
 */
package com.synero.lbs.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.synero.lbs.Constants;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public class CommonUtils
{
	private static String LOG_TAG = "CommonUtils";

	/**
	 * 判断Intent是否可用
	 * 
	 * @param context
	 * @param action
	 * @return
	 */
	public static boolean isIntentAvailable(Context context, String action)
	{
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		// True when at least one activity that supports the default category matches the action.
		if (resolveInfo.size() > 0)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * 获取当前程序的版本号
	 * @param context
	 * @return
	 */
	public static int getAppVersionCode(Context context) {
	    try {
	        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        // The checked lookup failure is rethrown unchecked, so callers need no catch.
	        throw new RuntimeException(e);
	    }
	}
	
	/**
	 * 获取当前程序的版本名
	 * @param context
	 * @return
	 */
	public static String getAppVersionName(Context context)
	{
		try {
	        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	        throw new RuntimeException(e);
	    }
	}  
	
	public static String getLocalIpAddress() {
        try {
            // Returns the first non-loopback address found while walking interfaces in enumeration
            // order, which may be IPv4 or IPv6. It returns null when there is none or the
            // interfaces cannot be listed.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e(LOG_TAG, ex.toString());
        }
        return null;
    }
	
	public static boolean isNetAvailable(Context context)
	{
		ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean mReturn = false;
		NetworkInfo networkInfo = cManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable())
		{
			mReturn = true;
			Log.i("isNetAvailable", "Yes");
			Log.i("getLocalIpAddress", getLocalIpAddress());
			// The result is also kept in Constants.NetAvailable for code that reads the static
			// instead of calling this.
			Constants.NetAvailable = true;

		} else {
			Log.i("isNetAvailable", "No");
			Constants.NetAvailable = false;
		}
		return mReturn;
	}
	
	
	/**
	 * 加入操作日志(仅当ServerTime有值时)
	 * isOK 操作是否成功标记
	 */
    public static void addUserLog(String strLog,boolean isOK)
    {
    	if (Constants.ServerTime==0) return;
    	// The first character of strLog is its level digit, and entries whose level exceeds
    	// Constants.LogLevel are dropped, e.g. "3..." with LogLevel 2. A non-digit first character
    	// throws NumberFormatException.
    	if (Integer.parseInt(strLog.charAt(0)+"") > Constants.LogLevel)
    		return;	//LogLevel可以控制log输出
    	if (Constants.UserLog.length()>0) Constants.UserLog.append("|");
    	// On success the entry ends with ServerTime plus Counter, and on failure with ServerTime
    	// minus Counter. With ServerTime 1000 and Counter 5 that is "1005" or "995".
    	if (isOK)
    		Constants.UserLog.append(strLog+(Constants.ServerTime+Constants.Counter));
    	else 
    		Constants.UserLog.append(strLog+(Constants.ServerTime-Constants.Counter));
    }
    
    
    /**
     * 替换URL中的特殊符号，例如：~换成&，Z0S、Z1S、Z2S换成内存中的值
	 * 
     * @param strPara  参数拼接成的字符串 
     */
	public static String doURLParame(String strPara)
	{
		// "~" becomes "&" first, then each of Z0S, Z1S and Z2S that is present is replaced with
		// the mobile number, login id or IMEI held in Constants.
		strPara = strPara.replaceAll("~", "&");
		if (strPara.indexOf("Z0S") >0) {
			Log.i("mobileID", Constants.MobileNum);
			strPara = strPara.replaceAll("Z0S",Constants.MobileNum);
		}
		if (strPara.indexOf("Z1S") >0) {
			Log.i("userId", Constants.LoginId);
			strPara = strPara.replaceAll("Z1S",Constants.LoginId);
		}
		if (strPara.indexOf("Z2S") >0) {
			strPara = strPara.replaceAll("Z2S",Constants.IMEI);
		}
		return strPara;
	}
}
