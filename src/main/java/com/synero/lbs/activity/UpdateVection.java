/*
 * Downloads the file named by the "softURL" extra on a background thread into a temporary file,
 * then asks the system to open it. Files ending in .apk are opened with the package-archive type.
 * isLock is set while the screen is active and cleared in onStop. The downloaded temp file is
 * deleted in onDestroy through the static strTempFilePath.
 */
package com.synero.lbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.URLUtil;

import com.synero.lbs.Constants;
import com.synero.lbs.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class UpdateVection extends Activity {
	private String fileName = "";
	private String fileType = "";
	static String strTempFilePath = "";
	private String currentFilePath = "";
	private String strPath = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.isLock = true;
		setContentView(R.layout.downvection);
		
		String softUrl = this.getIntent().getStringExtra("softURL");
		// Takes the name between the last '/' and the last '.', and the lowercased extension after
		// the last '.'. For example, "a/b/Demo.APK" gives "Demo" and "apk".
		fileName = softUrl.substring(softUrl.lastIndexOf("/") + 1, softUrl
				.lastIndexOf("."));
		fileType = softUrl.substring(softUrl.lastIndexOf(".") + 1, softUrl
				.length());
		fileType = fileType.toLowerCase();
		getFile(softUrl);
		
	}
	private void getFile(String softUrlPath) {
		strPath = softUrlPath;
		try {
			// currentFilePath starts empty and is only set afterwards, so a first call skips this
			// and only the thread download runs.
			if (softUrlPath.equals(currentFilePath)) {
				getDataSource(softUrlPath);
			} 

			currentFilePath = softUrlPath;
			// 开辟一个新线程，下载文件
			Runnable r = new Runnable() {

				public void run() {
					try {
						// Exceptions are swallowed, so a failed download shows no message.
						getDataSource(strPath);
					} catch (Exception e) {
					}
				}
			};
			new Thread(r).start();

		} catch (Exception e) {

		}
	}
	private void getDataSource(String strPath) throws Exception {
		// Non-network URLs are silently ignored.
		if (!(URLUtil.isNetworkUrl(strPath))) {

		} else {
			URL apkURL = new URL(strPath);

			URLConnection conn = apkURL.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			// File.createTempFile needs a prefix of at least three characters, so a shorter name
			// throws. The file goes in the default temp directory.
			File apkTempFile = File.createTempFile(fileName, "."
					+ fileType);
			strTempFilePath = apkTempFile.getAbsolutePath();

			FileOutputStream fos = new FileOutputStream(apkTempFile);
			byte buf[] = new byte[128];
			// Copies in 128-byte chunks until read returns a value of zero or less.
			do {
				int numread = is.read(buf);
				if (numread <= 0) {
					break;
				}
				fos.write(buf, 0, numread);
			} while (true);
			fos.close();

			// Runs after fos is closed, so the installer sees the complete file.
			installSoft(apkTempFile);

			try {
				if (is != null) {
					is.close();
				}

			} catch (Exception ex) {

			}
		}

	}
	
	/**
	 * The package-archive MIME type is used only for an apk extension; any other file gets "*".
	 */
	private void installSoft(File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = "*";
		String fileName = file.getName();
		String fileType = fileName.substring(fileName.lastIndexOf(".") + 1,
				fileName.length());
		fileType = fileType.toLowerCase();
		if (fileType.equals("apk")) {
			type = "application/vnd.android.package-archive";
		}
		intent.setDataAndType(Uri.fromFile(file), type);
		startActivity(intent);

	}
	/**
	 * A missing file is ignored, and the result of delete is not checked.
	 */
	private void delFile(String strFilePath) {

		File myFile = new File(strFilePath);
		if (myFile.exists()) {
			myFile.delete();
		}

	}
	@Override
	protected void onStop() {
		super.onStop();
		// Releases the lock taken in onCreate once the screen is no longer visible.
		Constants.isLock = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();	
		
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		delFile(strTempFilePath); // 安装程序读完之前不能删除
	}
}
