/*
 * Wraps an Android Context to read and write files by name in the app's private file directory.
 * createTxtFile stores a string with writeUTF and getFileContent reads it back with readUTF, so
 * text files should be read only by the method that wrote them. createBinaryFile copies a stream's
 * bytes as they are. Methods report failure through their return value (false, null, "", "NO" or
 * 0) and print or log exceptions instead of throwing them.
 */
package com.synero.lbs.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileApater {
	private String tag = "FileApater"; // 打印日志TAG
	private Context iContext = null;

	/**
	 * 构造函数参数：上下文对象
	 * 
	 * @param Context
	 *            cx 上下文，
	 */
	public FileApater(Context cx) {
		iContext = cx;
	}

	/**
	 * 获取用户当前目录下的文件列表
	 * 
	 * @return 文件列表数组
	 */
	public String[] getFileLists() {
		return iContext.fileList();
	}

	/**
	 * 在用户目录下创建文本文件
	 * 
	 * @param String
	 *            文件名
	 * @param String
	 *            文件内容
	 * @return 成功返回true，写入失败返回false
	 */
	public boolean createTxtFile(String strName,String content) {
		boolean result = false;
		File file = iContext.getFileStreamPath(strName);
		// An existing file is only logged; MODE_PRIVATE opens it for overwrite, which replaces the
		// old content.
		if (file.exists()) {
			Log.i("createTxtFile", "exists");
		}
		try (OutputStream fout = iContext.openFileOutput(strName,
					Context.MODE_PRIVATE)) {
			DataOutputStream myOutStream = new DataOutputStream(fout);
			// writeUTF stores a two-byte length and then modified UTF-8, so content over 65535
			// encoded bytes fails with an IOException and the method returns false.
			myOutStream.writeUTF(content);

			myOutStream.close();
			fout.close();
			result = true;
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
		Log.i(tag, "createFile OK");
		return result;
	}

	/**
	 * 创建以二进制保存的文件
	 * 
	 * @param String
	 *            文件名
	 * @param InputStream
	 *            数据来源
	 * @return 成功返回true，读写失败返回false
	 */
	public boolean createBinaryFile(String strName, InputStream inStream) {
		boolean result = false;
		File file = iContext.getFileStreamPath(strName);
		if (file.exists()  ) {
			Log.i("createBinaryFile", "exists");
		}

		
		try (OutputStream fout = iContext.openFileOutput(strName,
					Context.MODE_PRIVATE)) {
			DataOutputStream myOutStream = new DataOutputStream(fout);

			int ch = -1;
			byte[] b = new byte[1024];
			// Copies in 1024-byte chunks until the end of the stream. inStream is not closed here,
			// so the caller still owns it.
			while ((ch = inStream.read(b)) != -1) {
				myOutStream.write(b, 0, ch);
				System.out.println(ch);
			}

			myOutStream.close();
			fout.close();
			result = true;
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
		Log.i(tag, "createFile OK");
		return result;
	}

	/**
	 * 把InputStream转换为byte[]
	 * 
	 * @return 读取失败时返回null
	 */
	public byte[] InputStreamToByte(InputStream is) {
		ByteArrayOutputStream baos = null;
		try {
			byte[] bytestr;
			baos = new ByteArrayOutputStream();
			int ch = -1;
			// Reads one byte at a time, and any exception gives null. The stream is left open for
			// the caller.
			while ((ch = is.read()) != -1) {
				baos.write(ch);
			}
			bytestr = baos.toByteArray();
			return bytestr;
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (baos != null){
					 baos.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 删除用户列表中的文件
	 * 
	 * @return true为删除成功，false为删除失败
	 */
	public boolean deleteFile(String strName) {
		File file = iContext.getFileStreamPath(strName);
		if (!file.exists()) {
			return false;
		} else {
			iContext.deleteFile(strName);
			Log.i(tag, "deleteFile OK");
			return true;
		}
	}

	/**
	 * 读取用户列表中的文件
	 * 
	 * @return 若不存在或打开异常则返回空字符串
	 */
	public String getFileContent(String strName) {
		String strResult = "";
		try (InputStream fin = iContext.openFileInput(strName)) {
			DataInputStream myInStream = new DataInputStream(fin);
			// A missing file, or one not written by writeUTF, raises an IOException and "" is
			// returned.
			strResult = myInStream.readUTF();
				
			myInStream.close();
			fin.close();
			Log.i(tag, "getFile OK");
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
		return strResult;
	}
	
	/**
	 * 获取用户目录下的文件全路径
	 * 
	 * @param String
	 *            文件名
	 * @return 文件路径全名，文件不存在时返回"NO"
	 */
	public String getFilePath(String strName) {
		File file = iContext.getFileStreamPath(strName);
		if (!file.exists()) {
			// "NO" is a sentinel, not a path, so callers must compare against it before using the
			// result.
			return "NO";
		} else {
			return file.getPath();
		}
		
	}
	/**
	 * 获取文件大小
	 * 
	 * @param String
	 *            文件名
	 * @return 文件大小，文件不存在时返回0
	 */
	public long getFileSize(String strName) {
		File file = iContext.getFileStreamPath(strName);
		if (file.exists()) {
			// A missing file and an empty one both give 0.
			return file.length();
		} else {
			return 0;
		}
	}
	/**
	 * 判断文件是否存在
	 * 
	 * @param String
	 *            文件名
	 * @return true-存在，false-不存在
	 */
	public boolean isExists(String strName) {
		File file = iContext.getFileStreamPath(strName);
		return file.exists();
	}
	
	
}
