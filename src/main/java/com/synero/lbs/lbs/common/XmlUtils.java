package com.synero.lbs.lbs.common;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 读取服务器的列表 XML：&lt;list&gt;&lt;item&gt;&lt;name&gt;...&lt;/name&gt;...&lt;/item&gt;&lt;/list&gt;，
 * 每个 item 一个 NewsBean，子元素名为字段名的小写。失败时返回 null。
 */
public class XmlUtils {
	/**
	 * 解析列表
	 *
	 * @param urlPath 网络地址
	 * @return List
	 */
	public static List<NewsBean> parseList(String urlPath) {
		List<NewsBean> messages = new ArrayList<NewsBean>();
		try {
			DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = domfac.newDocumentBuilder();
			Document doc = builder.parse(com.lornenia.adsdk.tools.XmlUtils.getInputStream(urlPath));
			Element root = doc.getDocumentElement();
			NodeList datalist = root.getElementsByTagName("item");
			for (int i = 0; i < datalist.getLength(); i++) {
				NewsBean bean = new NewsBean();
				NodeList childs = datalist.item(i).getChildNodes();
				for (int j = 0; j < childs.getLength(); j++) {
					Node child = childs.item(j);
					if (child.getNodeType() == Node.ELEMENT_NODE) {
						bean.set(child.getNodeName().toLowerCase(), child.getTextContent());
					}
				}
				messages.add(bean);
			}
			return messages;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 用户详细信息：列表的第一项
	 */
	public static NewsBean parseUserDetailMsg(String urlPath) {
		List<NewsBean> list = parseList(urlPath);
		if (list == null || list.size() == 0) {
			return null;
		}
		return list.get(0);
	}

	public static List<NewsBean> parseMessageMsg(String urlPath) {
		return parseList(urlPath);
	}

	public static List<NewsBean> parseStoryMsg(String urlPath) {
		return parseList(urlPath);
	}

	public static List<NewsBean> parseSignMsg(String urlPath) {
		return parseList(urlPath);
	}

	public static List<NewsBean> parseCateringMsg(String urlPath) {
		return parseList(urlPath);
	}

	public static List<NewsBean> parseEstateMsg(String urlPath) {
		return parseList(urlPath);
	}

	public static List<NewsBean> parseAmusementMsg(String urlPath) {
		return parseList(urlPath);
	}

	public static List<NewsBean> parseFavoriteMsg(String urlPath) {
		return parseList(urlPath);
	}

	public static List<NewsBean> parseBusinessDetailMsg(String urlPath) {
		return parseList(urlPath);
	}

	public static List<NewsBean> parseBusinessCommentMsg(String urlPath) {
		return parseList(urlPath);
	}

	public static List<NewsBean> parseRoundUsersMsg(String urlPath) {
		return parseList(urlPath);
	}
}
