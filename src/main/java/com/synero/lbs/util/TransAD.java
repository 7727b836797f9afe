/*
 * Downloads an ad or tab XML package on its own thread, saves the text to a local file, parses it
 * into the bean set beforehand, and reports the result through TransData. start launches run,
 * which calls getMsg and maps its status string to LoadAdOK, LoadTabOK or Exception for the
 * callback.
 */
package com.synero.lbs.util;

import com.synero.lbs.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 加载广告资源包
 * 
 * 
 */
public class TransAD implements Runnable {

	TransData transData;
	/**
	 * Shared between getMsg and its finally block, which closes it and resets it to null.
	 */
	InputStream is = null;
	ADBean adBean;// 广告
	TabBean tabbean;

	// 0：广告内容 1：标签内容

	private int type;
	private String strUrl;

	public TransAD(TransData transData, String url, int type) {
		this.transData = transData;
		strUrl = url;
		this.type = type;
	}

	public String getMsg() throws IOException, NullPointerException {
		String msg = "";
		StringBuffer sb = new StringBuffer();
		URL url;
		HttpURLConnection hc = null;
		try {
			url = new URL(strUrl);
			hc = (HttpURLConnection) url.openConnection();
			hc.setConnectTimeout(15000);
			hc.setReadTimeout(15000);
			hc.setDoInput(true);
			hc.setRequestMethod("GET");
			HttpURLConnection.setFollowRedirects(true);
			hc.setRequestProperty("accept", "*/*");
			// For 4xx and 5xx replies, the following getInputStream call throws IOException, which
			// the catch turns into an IO message.
			hc.connect();
			is = hc.getInputStream();
			int ch;
			boolean flag = false;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// skip everything before the first '<'
			for (; (ch = is.read()) != -1;) {
				// Once flag is set it stays set, so only leading bytes such as a byte order mark
				// or whitespace are dropped and every later byte is kept.
				if (ch == '<') {
					flag = true;
				}
				if (flag == true) {
					bytes.write(ch);
				}
			}
			sb.append(bytes.toString("UTF-8")); // 资源包为UTF-8编码
			System.out.println(sb.toString());
			ParseData adParseData = new ParseData();
			switch (type) {
			case 0:
				msg = "LoadAdOK";
				FileUtils.writeFile(Constants.AdXml, sb.toString());
				// setBean or setTabBean must be called before start, because the parse writes
				// straight into that bean.
				adParseData.parseAD(sb.toString(), adBean);
				break;
			case 1:
				msg = "LoadTabOK";
				FileUtils.writeFile(Constants.TabXml, sb.toString());
				adParseData.parseTab(sb.toString(), tabbean);

				break;
			default:
				break;
			}
		} catch (ClassCastException e) {
			msg = "URL错误" + e.getMessage();
		} catch (NullPointerException e) {
			msg = "超时" + e.getMessage();
		} catch (java.net.SocketTimeoutException e) {
			e.printStackTrace();
			msg = "IO" + e.getMessage();
		} catch (IOException e) {
			e.printStackTrace();
			msg = "IO" + e.getMessage();
		} catch (Exception e) {
			if (e.getMessage() != null) {
				msg = "服务器错误" + e.getMessage();
			} else {
				msg = "连接超时,请重新连接!";
			}
		} finally {
			if (is != null) {
				try {
					is.close();
					is = null;
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			if (hc != null) {
				try {
					hc.disconnect();
				} catch (Exception ioe) {
					ioe.printStackTrace();
				}
			}
			System.gc();
		}
		return msg;
	}

	public boolean getADMsg() {
		InputStream is = null;
		try {
			is = getClass().getResourceAsStream(Constants.AdXml);

		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return true;
	}

	@Override
	public void run() {
		try {
			// Any exception here, including an interrupted sleep, is swallowed, and the callback
			// then never fires.
			Thread.sleep(50);
			String backVal = getMsg();
			// getMsg returns the OK strings only after a successful read; any other text, such as
			// an IO or timeout message, is collapsed into Exception.
			if ("LoadAdOK".equals(backVal)) {
				transData.handleData("LoadAdOK");
			} else if ("LoadTabOK".equals(backVal)) {
				transData.handleData("LoadTabOK");
			} else {
				transData.handleData("Exception");
			}
		} catch (Exception e) {

		}
	}

	public void setBean(ADBean adBean) {
		this.adBean = adBean;
	}

	public void setTabBean(TabBean tabbean) {
		this.tabbean = tabbean;
	}

	public void start() {
		new Thread(this).start();
	}
}
