/*
 * Fetches one image for a TransImage callback on whatever thread runs it: setUrl chooses an
 * address and mode, setContentType a tag, and run either downloads a PNG or JPEG over HTTP or
 * decodes a local file. Successful results carry the tag back with the data.
 */
package com.synero.lbs.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class LoadResource implements Runnable {

	/**
	 * Holds a URL when loadType is 0 and a file path when it is 1, and is set through setUrl
	 * before run.
	 */
	String strAddress = null;
	/**
	 * Opaque tag handed back unchanged to the callback so the receiver can tell results apart.
	 */
	private int contentType = 0;
	private TransImage transImage;
	private int loadType = 0;

	public LoadResource(TransImage transImage) {
		this.transImage = transImage;
	}

	public String loadRemote() {
		String msg = "OK";
		URL url;

		HttpURLConnection hc = null;
		InputStream is = null;
		try {
			url = new URL(strAddress);
			hc = (HttpURLConnection) url.openConnection();
			hc.setConnectTimeout(30000);
			hc.setReadTimeout(30000);
			hc.setDoInput(true);
			hc.setRequestMethod("GET");
			// This setter is static, so it changes redirect handling for every HttpURLConnection
			// in the process, not just hc.
			HttpURLConnection.setFollowRedirects(true);
			hc.setRequestProperty("accept", "*/*");
			hc.connect();
			int status = hc.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP Response Code = " + status);
			}
			int len = hc.getContentLength();
			String type = hc.getContentType();
			// A reply without a Content-Type header makes type null, which lands in the
			// NullPointerException branch below.
			if (type.equals("image/png") || type.equals("image/jpeg")) {
			} else {
				throw new IOException("Expecting image, received " + type);
			}
			// An unknown length (-1, as with a chunked reply) is read to the end; an empty reply is
			// reported as a failure.
			if (len != 0) {
				is = hc.getInputStream();
				byte[] data = InputStreamToByte(is);
				transImage.setRemoteImgData(contentType, data);
			} else {
				throw new IOException("Empty image");
			}

		} catch (ClassCastException e) {
			// Each catch reports failure the same way, with the exception's hash code where the
			// tag would be and null data, so receivers must check data for null.
			transImage.setRemoteImgData(e.hashCode(), null);
		} catch (NullPointerException e) {
			transImage.setRemoteImgData(e.hashCode(), null);

		} catch (java.net.SocketTimeoutException e) {
			transImage.setRemoteImgData(e.hashCode(), null);

		} catch (IOException e) {
			transImage.setRemoteImgData(e.hashCode(), null);

		} catch (Exception e) {
			transImage.setRemoteImgData(e.hashCode(), null);

		} finally {
			if (is != null) {
				try {
					is.close();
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

	@Override
	public void run() {
		// Mode 0 downloads and mode 1 decodes a local file; any other value does nothing, so no
		// callback fires.
		switch (loadType) {
		case 0:
			try {
				loadRemote();
			} catch (Exception e) {
			}
			break;
		case 1:
			loadLocal();
			break;

		default:
			break;
		}
	}

	private void loadLocal() {
		Bitmap bmImg = BitmapFactory.decodeFile(strAddress);
		transImage.setLocalImgData(contentType, bmImg);
	}

	public void setUrl(String strAddress, int loadType) {
		this.strAddress = strAddress;
		this.loadType = loadType;
	}

	public void setContentType(int type) {
		this.contentType = type;
	}

	/**
	 * Copies the stream one byte at a time until end of stream; a read error returns null, which
	 * loadRemote still passes on with the normal tag.
	 */
	public byte[] InputStreamToByte(InputStream iStrm) {
		ByteArrayOutputStream baos = null;
		byte[] imgdata = null;
		try {
			baos = new ByteArrayOutputStream();
			int ch;
			while ((ch = iStrm.read()) != -1) {
				baos.write(ch);
			}
			imgdata = baos.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e2) {
				}
			}
		}
		return imgdata;
	}
}
