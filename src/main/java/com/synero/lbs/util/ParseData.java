/*
 * Parses ad and tab XML strings with a pull parser into caller-supplied ADBean and TabBean
 * objects. A header element (ad or tab) sets the scalar fields and sizes the arrays, then each
 * item element (t or i) fills the one array slot named by its index. Any exception, from a
 * malformed number to a missing attribute, is printed and ends parsing, leaving the bean filled
 * only up to that point.
 */
package com.synero.lbs.util;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * 数据解析类
 * 
 */
public class ParseData {

	/**
	 * 解析广告数据
	 * 
	 * @param xml
	 * @param adBean
	 */
	public void parseAD(String xml, ADBean adBean) {
		ByteArrayInputStream bin = null;
		InputStreamReader in = null;
		try {
			bin = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			in = new InputStreamReader(bin, "UTF-8");
			KXmlParser parser = new KXmlParser();
			parser.setInput(in);
			int eventType = 0;
			while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {

				case XmlPullParser.START_TAG:
					// Attributes are read by position, not name: 0 id, 1 item count, 2 image path,
					// 3 banner path, 4 content path, 5 type; the banner and content paths get "1"
					// appended.
					if (parser.getName().equals("ad")) {
						adBean.adID = Integer.parseInt(parser.getAttributeValue(0).trim());
						int size = parseSize(parser.getAttributeValue(1), xml.length());
						adBean.adSize = size;
						adBean.imagePath = parser.getAttributeValue(2).trim();
						adBean.adBannerPath = parser.getAttributeValue(3).trim() + "1";
						adBean.adContentPath = parser.getAttributeValue(4).trim() + "1";
						adBean.type = parser.getAttributeValue(5).trim();
						// Arrays are created only on the first ad element for a given bean, so a
						// bean reused with a larger count keeps its old, shorter arrays, and the
						// bound check below drops the extra items.
						if (adBean.bannerName == null) {
							adBean.bannerName = new String[size];
							adBean.adLinkName = new String[size];

						}
					}
					// A t element seen before any ad element finds bannerName null and throws,
					// ending the parse.
					if (parser.getName().equals("t")) {
						int index = Integer.parseInt(parser.getAttributeValue(0).trim());
						if (index >= 0 && index < adBean.bannerName.length && index < adBean.adLinkName.length) {
							adBean.bannerName[index] = parser.getAttributeValue(1).trim();
							adBean.adLinkName[index] = parser.getAttributeValue(2).trim();
						}
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void parseTab(String xml, TabBean tabBean) {
		ByteArrayInputStream bin = null;
		InputStreamReader in = null;
		try {
			bin = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			in = new InputStreamReader(bin, "UTF-8");
			KXmlParser parser = new KXmlParser();
			parser.setInput(in);
			int eventType = 0;
			while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {

				case XmlPullParser.START_TAG:
					if (parser.getName().equals("tab")) {
						tabBean.id = parser.getAttributeValue(0).trim();
						int size = parseSize(parser.getAttributeValue(1), xml.length());
						tabBean.size = size;
						// Named lookups return null when the attribute is absent, so trim throws
						// and parsing stops; only id and count are taken by position.
						tabBean.path = parser.getAttributeValue(null, "path").trim();
						tabBean.image = parser.getAttributeValue(null, "img").trim();
						tabBean.banner = parser.getAttributeValue(null, "banner").trim();
						tabBean.content = parser.getAttributeValue(null, "content").trim();
						tabBean.type = parser.getAttributeValue(null, "type").trim();
						tabBean.tab = parser.getAttributeValue(null, "tab").trim();
						if (tabBean.tabItemArray == null) {
							tabBean.tabItemArray = new String[size];
							tabBean.tabVersionArray = new String[size];
							tabBean.tabNameArray = new String[size];
							tabBean.remarkNameArray = new String[size];
							tabBean.bnum = new String[size];
							tabBean.link = new String[size];
							tabBean.tabShowArray = new String[size];

						}
					}
					if (parser.getName().equals("i")) {
						int index = Integer.parseInt(parser.getAttributeValue(null, "id").trim());
						// An index of, say, 7 with a declared count of 5 fails this check, and the
						// element is skipped instead of throwing.
						if (index >= 0 && index < tabBean.tabItemArray.length
								&& index < tabBean.tabVersionArray.length
								&& index < tabBean.tabNameArray.length
								&& index < tabBean.bnum.length
								&& index < tabBean.link.length
								&& index < tabBean.tabShowArray.length
								&& index < tabBean.remarkNameArray.length) {
							tabBean.tabItemArray[index] = parser.getAttributeValue(null, "id").trim();
							tabBean.tabVersionArray[index] = parser.getAttributeValue(null, "v").trim();
							tabBean.tabNameArray[index] = parser.getAttributeValue(null, "t").trim();
							tabBean.bnum[index] = parser.getAttributeValue(null, "b").trim();
							tabBean.link[index] = parser.getAttributeValue(null, "l").trim();
							tabBean.tabShowArray[index] = parser.getAttributeValue(null, "s").trim();
							tabBean.remarkNameArray[index] = StringUtil.unicodeToString(parser.getAttributeValue(null, "r").trim());
						}

					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析条目数量, 数量不能超过文档本身的长度
	 */
	private static int parseSize(String value, int limit) {
		// For example, a count of 5 in a 300-character document passes, while -1 or 301 throws
		// NumberFormatException, which the calling parse method catches, ending that parse.
		int size = Integer.parseInt(value.trim());
		if (size < 0 || size > limit) {
			throw new NumberFormatException("size out of range: " + size);
		}
		return size;
	}
}
