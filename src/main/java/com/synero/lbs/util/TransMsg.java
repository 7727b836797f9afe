/*
 * Sends a text command to a server by HTTP POST on a background thread and hands the reply, or an
 * error marker, to a TransData callback. Callers set the command with setSqlCmd and then call
 * start; run encodes the command, calls getMsg, and maps the status string getMsg returns to the
 * value handleData receives. The streams and the reply string are instance fields, so one instance
 * serves one request at a time.
 */
package com.synero.lbs.util;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class TransMsg implements Runnable {
	private String strUrl;
	private TransData transData;

	public TransMsg(TransData transData, String strUrl) {
		this.strUrl = strUrl;
		this.transData = transData;
	}

	OutputStream dos = null;
	
	InputStream dis = null;
	
	String strTransInDatas = "";
	
	String strTransOutDatas = "";

	/**
	 * Returns "OK" on success, the exception message for a malformed URL or protocol error, and
	 * "IOException" for any other failure; the reply itself is left in strTransOutDatas.
	 */
	public String getMsg(String strMsg) {
		String backVal = "OK";// 返回值
		HttpURLConnection hc = null;
		try {

			URL url = new URL(strUrl + "/zs/mobile");

			hc = (HttpURLConnection) url.openConnection();
			hc.setConnectTimeout(30 * 1000);
			hc.setReadTimeout(30 * 1000);
			hc.setDoOutput(true);
			hc.setDoInput(true);
			hc.setRequestMethod("POST");
			HttpURLConnection.setFollowRedirects(true);
			hc.setRequestProperty("accept", "*/*");			
			hc.connect();
			
			dos = hc.getOutputStream(); 
			dos.write(strMsg.getBytes());
			
			hc.getOutputStream().flush();
			hc.getOutputStream().close();

			dis = hc.getInputStream();
			StringBuffer sb = new StringBuffer();
			int ch;
			byte[] buf = new byte[1024];
			// read returns how many bytes it filled, so only that many bytes are turned into text
			// on each pass.
			while ((ch = dis.read(buf)) != -1) {
				sb.append(new String(buf, 0, ch));
			}

			strTransOutDatas = sb.toString();
			Log.i("strTransOutDatas",strTransOutDatas);
		} catch (MalformedURLException e) {
			backVal = e.getMessage();
		} catch (ProtocolException e) {
			backVal = e.getMessage();
		} catch (SocketException se) {
			return "IOException";
		} catch (SocketTimeoutException stx) {
			return "IOException";
		} catch (FileNotFoundException fex) {
			return "IOException";
		} catch (IOException ex) {
			return "IOException";
		} catch(Exception e){
			return "IOException";
		}finally {
			try {
				if (dos != null) {
					dos.close();
					dos = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (dis != null) {
					dis.close();
					dis = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (hc != null) {
				try {
					hc.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			System.gc();
		}
		System.out.println("strTransOutDatas is:" + strTransOutDatas);
		// Only reached on success or after the two catches that keep the exception message; an
		// HTML page replaces the status, so run reports it as SERVERERR.
		if (strTransOutDatas.startsWith("<html>")) {
			backVal = "服务器为停止状态";
		} else {
			strTransOutDatas = StringUtil.parse(strTransOutDatas, true);
		}
		return backVal;
	}

	public void run() {
		try {
			Thread.sleep(50);
			String backVal = getMsg(StringUtil.stringToUnicode(strTransInDatas));
			// Any status other than the two markers, including a null exception message, falls
			// through to SERVERERR.
			if ("OK".equals(backVal)) {
				transData.handleData(strTransOutDatas);
			} else if ("IOException".equals(backVal)) {
				transData.handleData("Exception");
			} else {
				transData.handleData("SERVERERR");
			}
		} catch (Exception ex) {
		}
	}

	public void setSqlCmd(String strTransInDatas) {
		this.strTransInDatas = "~" + strTransInDatas;
	}

	public void start() {
		new Thread(this).start();
	}

}
