/*
 * Downloads XML from a URL and reads it with the JDK DOM parser in two shapes: an ad configuration
 * whose values are written into static AdConstants fields, and a list of ad items turned into
 * AdBean objects. Both parsers open the stream through getInputStream and walk the direct children
 * of each matching element by case-insensitive tag name. They return null on any failure, so
 * callers must test for null rather than for an empty list.
 */
package com.lornenia.adsdk.tools;

import com.lornenia.adsdk.AdBean;
import com.lornenia.adsdk.AdConstants;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtils {
    /**
     * 获得資料流
     *
     * @param urlPath 网络地址
     */
    public static InputStream getInputStream(String urlPath) {
        try {
            URL url = new URL(urlPath);
            URLConnection con = url.openConnection();
            con.connect();
            return con.getInputStream();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 獲得廣告配置
     *
     * @param urlPath 網络地址
     * @return List
     */
    public static List<AdBean> parseADConfig(String urlPath) {
        List<AdBean> messages = new ArrayList<AdBean>();
        // Try-with-resources accepts a null stream from getInputStream, but builder.parse then
        // throws, which is caught below and yields null.
        try (InputStream is = getInputStream(urlPath)) {
            DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = domfac.newDocumentBuilder();
            Document doc = builder.parse(is);
            Element root = doc.getDocumentElement();
            // getElementsByTagName searches all descendants, so nested adconfig elements are read
            // too, and later ones overwrite values set by earlier ones.
            NodeList list = root.getElementsByTagName("adconfig");

            for (int i = 0; i < list.getLength(); i++) {
                Node element = list.item(i);
                NodeList childs = element.getChildNodes();
                // Child lists include whitespace text nodes named "#text", which match no branch
                // and are skipped. A matched element with no text has a null first child, and the
                // resulting exception aborts the whole parse.
                for (int j = 0; j < childs.getLength(); j++) {
                    Node child = childs.item(j);
                    String nodeName = child.getNodeName();
                    if (nodeName.equalsIgnoreCase("interval")) {
                        String nodeValue = child.getFirstChild().getNodeValue();
                        AdConstants.AdInterval = Integer.parseInt(nodeValue);
                    } else if (nodeName.equalsIgnoreCase("bg")) {
                        // The "#" prefix makes Integer.decode read the text as hex, so "FF0000"
                        // becomes "#FF0000", which is 16711680. An eight-digit value such as
                        // "FFFFFFFF" exceeds int range and aborts the parse.
                        String nodeValue = "#" + child.getFirstChild().getNodeValue();
                        AdConstants.AdBGColor = Integer.decode(nodeValue);
                    } else if (nodeName.equalsIgnoreCase("content")) {
                        String nodeValue = "#" + child.getFirstChild().getNodeValue();
                        AdConstants.AdContentColor = Integer.decode(nodeValue);
                    } else if (nodeName.equalsIgnoreCase("mark")) {
                        String nodeValue = "#" + child.getFirstChild().getNodeValue();
                        AdConstants.AdMarkColor = Integer.decode(nodeValue);
                    } else if (nodeName.equalsIgnoreCase("msecond")) {
                        String nodeValue = child.getFirstChild().getNodeValue();
                        // With no prefix added, Long.decode reads plain text as decimal, "0x" text
                        // as hex and a leading zero as octal, so "1000" gives 1000 but "010" gives
                        // 8.
                        AdConstants.AdMsecond = Long.decode(nodeValue);
                    }
                }
            }
            // The list is never filled here, so success returns an empty list and the results
            // exist only in AdConstants. Fields set before a failure keep their new values even
            // though null is returned.
            return messages;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 獲得廣告信息
     *
     * @param urlPath 網络地址
     * @return List
     */
    public static List<AdBean> parseADMsg(String urlPath) {
        List<AdBean> messages = new ArrayList<AdBean>();
        try (InputStream is = getInputStream(urlPath)) {
            DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = domfac.newDocumentBuilder();
            Document doc = builder.parse(is);
            Element root = doc.getDocumentElement();
            NodeList datalist = root.getElementsByTagName("item");
            for (int i = 0; i < datalist.getLength(); i++) {
                // A bean is added for every item, even one with no recognized children, so its
                // unset fields keep AdBean's defaults.
                AdBean hp = new AdBean();
                Node element = datalist.item(i);
                NodeList childs = element.getChildNodes();
                for (int j = 0; j < childs.getLength(); j++) {
                    Node child = childs.item(j);
                    String nodeName = child.getNodeName();
                    if (nodeName.equalsIgnoreCase("id")) {
                        String nodeValue = child.getFirstChild().getNodeValue();
                        // A non-numeric id or type throws NumberFormatException, which discards
                        // every item parsed so far and makes the method return null.
                        hp.setId(Integer.parseInt(nodeValue));
                    } else if (nodeName.equalsIgnoreCase("type")) {
                        String nodeValue = child.getFirstChild().getNodeValue();
                        hp.setType(Integer.parseInt(nodeValue));
                    } else if (nodeName.equalsIgnoreCase("content")) {
                        String nodeValue = child.getFirstChild().getNodeValue();
                        hp.setContent(nodeValue);
                    } else if (nodeName.equalsIgnoreCase("mark")) {
                        String nodeValue = child.getFirstChild().getNodeValue();
                        hp.setMark(nodeValue);
                    } else if (nodeName.equalsIgnoreCase("icon")) {
                        String nodeValue = child.getFirstChild().getNodeValue();
                        hp.setIcon(nodeValue);
                    } else if (nodeName.equalsIgnoreCase("link")) {
                        String nodeValue = child.getFirstChild().getNodeValue();
                        hp.setLink(nodeValue);
                    }
                }
                messages.add(hp);
            }
            return messages;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
