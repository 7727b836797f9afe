/*
 * Callback that receives a status string when a background load ends.
 */
package com.synero.lbs.util;

public interface TransData {

	/**
	 * 对数据进行处理
	 */
	public boolean handleData(String str);
}
