/*
 * Holds one parsed tab header and its per-item arrays, all indexed by item id, and builds banner
 * and content paths from them.
 */
package com.synero.lbs.util;

/**
 * 标签信息描述类
 * 
 */
public class TabBean {

	public String id;
	public int size;
	public String path;
	public String image;
	public String banner;
	public String content;
	public String type;
	public String tab;
	public String[] tabItemArray = null;
	public String[] tabVersionArray = null;
	public String[] tabNameArray = null;
	public String[] remarkNameArray = null;
	public String[] bnum = null;
	public String[] link = null;
	public String[] tabShowArray = null;

	public TabBean() {

	}

	public String getTabBannerPath() {
		// The concatenation inserts the digit 1, so path "a/" and banner "b.png" give "a/1b.png".
		return path + 1 + banner;
	}

	public String getTabContentPath() {
		return path + 1 + content;
	}
}
