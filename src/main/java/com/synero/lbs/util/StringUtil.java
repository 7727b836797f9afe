package com.synero.lbs.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 字符串工具：与服务器交换文本的编码（见 com.lornenia.adsdk.tools.StringUtil）及按分隔符拆分
 */
public class StringUtil {

	public static String stringToUnicode(String str) {
		return com.lornenia.adsdk.tools.StringUtil.stringToUnicode(str);
	}

	public static String unicodeToString(String str) {
		return com.lornenia.adsdk.tools.StringUtil.unicodeToString(str);
	}

	public static String parse(String str, boolean isDecode) {
		return com.lornenia.adsdk.tools.StringUtil.parse(str, isDecode);
	}

	/**
	 * 按分隔符原样拆分（不是正则），保留空字段："a||b|" 按 "|" 拆成 a、""、b、""
	 */
	public static String[] split(String str, String delimiter) {
		List<String> parts = new ArrayList<String>();
		int start = 0;
		int index;
		while ((index = str.indexOf(delimiter, start)) >= 0) {
			parts.add(str.substring(start, index));
			start = index + delimiter.length();
		}
		parts.add(str.substring(start));
		return parts.toArray(new String[parts.size()]);
	}
}
