/*
 * Sends a command string by HTTP POST to a fixed endpoint on a background thread and reports the
 * outcome to a TransData callback. setSqlCmd must be called before start so that the prefixed
 * command is in strTransInDatas. start spawns a thread whose run converts the command with
 * StringUtil.stringToUnicode, posts it through getMsg, and maps the returned code to a single
 * handleData call. getMsg leaves the response body in strTransOutDatas and keeps its streams in
 * the dos and dis fields so the finally block can close them.
 */
package com.lornenia.adsdk.tools;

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

    private TransData transData;
    OutputStream dos;
    InputStream dis;
    String strTransInDatas = "";
    String strTransOutDatas = "";

    public TransMsg(TransData trans) {
        dos = null;
        dis = null;
        transData = trans;
    }

    /**
     * Returns "OK" on success and "IOException" for network or other failures. Malformed URL or
     * protocol errors return the exception message, and a body starting with "<html>" returns
     * "Result#1"; run treats every code other than "OK" and "IOException" as a server error.
     */
    public String getMsg(String strMsg) {
        HttpURLConnection conn = null;
        String retCode = "OK";
        try {
            URL url = new URL("http://203.0.113.1:8082/zs/mobile");
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            HttpURLConnection.setFollowRedirects(true);
            conn.setRequestProperty("accept", "*/*");
            conn.connect();
            dos = conn.getOutputStream();
            dos.write(strMsg.getBytes());
            conn.getOutputStream().flush();
            conn.getOutputStream().close();
            dis = conn.getInputStream();
            StringBuffer sb = new StringBuffer();
            byte[] buffer = new byte[1024];
            int k = 0;
            // Reads to end of stream in 1024-byte chunks and decodes each chunk with the platform
            // default charset.
            do {
                if ((k = dis.read(buffer)) == -1) {
                    break;
                }
                sb.append(new String(buffer, 0, k));
            } while (true);
            strTransOutDatas = sb.toString();
            Log.d("strTransOutDatas", strTransOutDatas);
        } catch (MalformedURLException e1) {
            retCode = e1.getMessage();
        } catch (ProtocolException e2) {
            retCode = e2.getMessage();
        } catch (SocketException e3) {
            return "IOException";
        } catch (SocketTimeoutException e4) {
            return "IOException";
        } catch (FileNotFoundException e6) {
            return "IOException";
        } catch (IOException e5) {
            return "IOException";
        } catch (Exception e) {
            return "IOException";
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                    dos = null;
                }
            } catch (IOException e7) {
                e7.printStackTrace();
            }
            try {
                if (dis != null) {
                    dis.close();
                    dis = null;
                }
            } catch (IOException e7) {
                e7.printStackTrace();
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e7) {
                    e7.printStackTrace();
                }
            }
            System.gc();
        }
        System.out.println("strTransOutDatas is:" + strTransOutDatas);
        // When the reply is an HTML page, run reports "SERVERERR", since "Result#1" matches
        // neither code it checks.
        if (strTransOutDatas.startsWith("<html>")) {
            return "Result" + "#1";
        }
        // The parsed text replaces the raw body, and it is this value that run passes to
        // handleData when the code is "OK".
        strTransOutDatas = StringUtil.parse(strTransOutDatas, true);
        return retCode;
    }

    public void start() {

        new Thread(this).start();
    }

    /**
     * Must be called before start. The "~"-prefixed text is converted by
     * StringUtil.stringToUnicode in run before it is sent.
     */
    public void setSqlCmd(String sql) {
        strTransInDatas = "~" + sql;
    }

    /**
     * Makes one handleData call per run. An interrupted sleep, or an exception escaping getMsg or
     * the callback, is swallowed, and then no callback fires.
     */
    public void run() {
        try {
            Thread.sleep(50);
            String msg = getMsg(StringUtil.stringToUnicode(strTransInDatas));
            if ("OK".equals(msg)) {
                transData.handleData(strTransOutDatas);
            } else if ("IOException".equals(msg)) {
                transData.handleData("Exception");
            } else {
                transData.handleData("SERVERERR");
            }
        } catch (Exception e) {
        }
    }
}
