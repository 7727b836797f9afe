/*
 * Reads, writes, appends, deletes and inspects files by name in the app's private files directory,
 * resolving every name through the stored Context. Writers return false on IOException and true
 * otherwise. The two readers report failure differently: getFileContent1 returns an empty string
 * and getFileContent returns null. Apart from the Context, no state is shared, so calls need no
 * particular order.
 */
package com.lornenia.adsdk.tools;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件处理接口类
 * 已经处理： 
 * 文件存放在应用程序目录/files/下
 * 1. boolean createTxtFile(String strName, String content) 
 * 2. String getFileContent1(String strName)
 * 3. String getFileContent(String strName)
 * 4. boolean deleteFile(String strName)
 * 5. boolean createBinaryFile(String strName, InputStream is)
 * 未处理： 
 * 文件存放在SD卡上
 * 
 * 调用可以参照以上函数
 */
public class FileApater {
	
	/**
	 * Every lookup goes through this Context, so names resolve only inside its private files
	 * directory.
	 */
	private Context iContext;
	private String tag="FileApater";
	
	public FileApater(Context cx){
		iContext=cx;
	}
	
	public String[] getFileLists(){
		return iContext.fileList();
	}
	
	/**
     * 添加文件
     */
    public boolean createTxtFile(String strName, String content) {
        File file=iContext.getFileStreamPath(strName);
        // The existence check only logs. MODE_PRIVATE below still truncates and overwrites an
        // existing file.
        if(file.exists()){
            Log.d("createTxtFile", "exists");
        }
        try {
            // 以只写的方式打开一个文件，如果文件不存在则创建一个文件
            FileOutputStream outStream = iContext
                    .openFileOutput(strName, Context.MODE_PRIVATE);
            // getBytes() encodes with the platform default charset. A null content throws
            // NullPointerException, which is not caught here.
            outStream.write(content.getBytes());
            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        Log.d(tag, "createFile OK");

        return true;
    }
    
    /**
     * 添加文件
     */
    public boolean appendTxtFile(String strName, String content) {
        File file=iContext.getFileStreamPath(strName);
        if(file.exists()){
            Log.d("appendTxtFile", "exists");
        }
        try {
            FileOutputStream outStream = iContext
                    .openFileOutput(strName, Context.MODE_APPEND);
            outStream.write(content.getBytes());
            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        Log.d(tag, "appendTxtFile OK");

        return true;
    }
    
    /**
     * 添加二进制文件
     */
    public boolean createBinaryFile(String strName, InputStream is) {
        File file=iContext.getFileStreamPath(strName);
        if(file.exists()){
            Log.d("createBinaryFile", "exists");
        }
        // 以只写的方式打开一个文件，如果文件不存在则创建一个文件
        try (OutputStream os = iContext.openFileOutput(strName, Context.MODE_PRIVATE)) {
            DataOutputStream dos = new DataOutputStream(os);
        	int ch = 0;
			byte[] buf = new byte[1024];
			// Copies in chunks of up to 1024 bytes until read returns -1. For example, a 2500-byte
			// stream is written as 1024, 1024 and 452.
			while ((ch = is.read(buf)) != -1) {
				dos.write(buf, 0, ch);
				System.out.println(ch);
			}
			dos.close();
			os.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        Log.d(tag, "createFile OK");

        return true;
    }
    
    /**
     * Copies one byte per read() call until -1. Any exception yields null, and the input stream is
     * not closed.
     */
    public byte[] InputStreamToByte(InputStream is) {
    	ByteArrayOutputStream baos = null;
			try{
        	int ch;
        	baos = new ByteArrayOutputStream();
        	while((ch = is.read()) != -1) {
        		baos.write(ch);
        	}
        	return baos.toByteArray();
			} catch (Exception e) {
				return null;
			} finally {
				if(baos != null)
					try {
						baos.close();
					} catch (IOException e) {
						// closing failure is ignored
					}
        }
			
			
    }

    /**
     * 删除文件
     */
    public boolean deleteFile(String strName) {
    	File file=iContext.getFileStreamPath(strName);
    	// True here means only that the file existed before the delete call, because the result of
    	// Context.deleteFile is not checked.
    	if(!file.exists()){
    		return false;
    	}
    	
        // 删除文件
        iContext.deleteFile(strName);
        Log.d(tag, "deleteFile OK");
        return true;
    }

    /**
     * 读取文件中内容，通过DataInputStream方式
     */
    public String getFileContent1(String strName) {
        // This empty string is what the caller gets when opening or reading fails.
        String fileContent = "";
        try (InputStream inStream = iContext.openFileInput(strName)) {
            DataInputStream in = new DataInputStream(inStream);
            // readUTF expects a two-byte length prefix followed by modified UTF-8, as
            // DataOutputStream.writeUTF produces. It does not match the raw bytes that
            // createTxtFile writes.
            fileContent = in.readUTF();// 读出字符串
            in.close();
            inStream.close();
            Log.d(tag, "getFile OK");
        } catch (IOException fe) {
            fe.printStackTrace();
        }
        return fileContent;
    }

    /**
     * 读取文件中内容
     */
    public String getFileContent(String strName) {
        try {
            // A missing file makes this throw FileNotFoundException, an IOException, so the method
            // returns null.
            InputStream is = iContext.openFileInput(strName);
            int ch = 0;
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            while ((ch = is.read(buf)) != -1) {
                // The bytes are gathered and decoded once, with the platform default charset.
                sb.write(buf, 0, ch);
            }
            String fileContent = sb.toString();
            is.close();
            Log.d(tag, "getFile OK");
            return fileContent;
        } catch (IOException e) {
            return null;
        }
    }
    
    /**
     * get file path
     */
    public String getFilePath(String strName) {
    	File file=iContext.getFileStreamPath(strName);
    	if(!file.exists()){
    		// A missing file yields the literal string "NO" instead of null.
    		return "NO";
    	}
        return file.getPath();
    }
    
    /**
     * get file size in bytes
     */
    public long getFileSize(String strName) {
    	File file=iContext.getFileStreamPath(strName);
    	if(file.exists()){
    		return file.length();
    	}
    	// A missing file reports 0, which looks the same as an existing empty file.
    	return 0;
    }
    
    public boolean isExists(String strName) {
    	File file=iContext.getFileStreamPath(strName);
    	return file.exists();
    }

}
