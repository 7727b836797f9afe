/*
 * Static file helpers that work on full paths rather than the app's private directory: they write
 * a string or a byte array, read text back, delete a file or a directory tree, create a directory
 * and test existence. Failures come back as false or an empty string, with exceptions printed
 * instead of thrown. delete picks between deleteFile and deleteDir, and deleteDir calls itself for
 * each subdirectory.
 */
package com.synero.lbs.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 文件操作工具集
 */
public class FileUtils
{
	/**
     * 将字符串写入到文本文件中
     * @param filePath 文件路径
     * @param content 内容
     */
    public static boolean writeFile(String filePath, String content) 
    {
    	FileWriter fwriter = null;
        try 
        {
        	// FileWriter replaces any existing file and uses the platform's default charset; the
        	// parent directory must already exist.
        	fwriter = new FileWriter(filePath);
        	fwriter.write(content);
        	fwriter.close();
        } catch (IOException ex) 
        {
        	ex.printStackTrace();
        	return false;
        } 
        finally 
        {
            // Closing again in finally covers the case where write throws before the close above;
            // closing a writer that is already closed has no effect.
            if (fwriter != null) 
            {
                try
                {
                    fwriter.close();
                } catch (IOException ex) 
                {
                }
            }
        }
        return true;
    }
    
    
	/**
     * 将二进制数据写入到文件中
     * @param filePath 文件路径
     * @param bytes 内容
     */
    public static boolean writeImgFile(String filePath, byte[] bytes) 
    {
    	FileOutputStream fout = null;
        try 
        {
        	fout = new FileOutputStream(filePath);
        	// A null array throws a NullPointerException, which is not caught here because only
        	// IOException is.
        	fout.write(bytes, 0, bytes.length);
        	fout.close();
        } catch (IOException ex) 
        {
        	ex.printStackTrace();
        	return false;
        } 
        finally
        {
            if (fout != null) 
            {
                try
                {
                    fout.close();
                } catch (IOException ex) 
                {
                }
            }
        }
        return true;
    }
    
    
    /**
     * 从文件中读取文本
     * @param filePath 文件路径
     * @return 字符串
     */
    public static String getFileContent(String filePath) 
    {
    	StringBuffer sb = new StringBuffer("");
        FileInputStream fis = null;
        InputStreamReader isr = null;
        try 
        {
        	fis = new FileInputStream(filePath);
        	isr = new InputStreamReader(fis);
        	BufferedReader br = new BufferedReader(isr);
        	String str = null;
        	// readLine drops line terminators, so lines are joined with nothing between them: a
        	// file with the lines "a" and "b" reads back as "ab".
        	while ((str = br.readLine()) != null)
        	{
        		sb.append(str);
        	}
        } 
        catch (Exception ex) 
        {
        	ex.printStackTrace();
        	// Any failure, including a missing file, gives an empty string, the same result as an
        	// empty file.
        	return "";
        }
        finally 
        {
            try 
            {
                if (isr != null) 
                {
                    isr.close();
                }
                if (fis!=null) 
                {
                    fis.close();
                }
            } catch (Exception ex) 
            {
                ex.printStackTrace();
            }
        }
        return sb.toString();
    }
	    
    
    /**
     * 根据路径删除文件或递归删除目录
     * @param fileName 文件路径
     */
	public static boolean delete(String fileName)
	{
		File file = new File(fileName);
		if (!file.exists()) 
		{
			System.out.println(fileName + " is not exist");
			return false;
		} 
		else
		{
			// Anything that exists but is not a regular file is treated as a directory.
			if (file.isFile()) 
			{
				return deleteFile(fileName);
			} 
			else 
			{
				return deleteDir(fileName);
			}
		}		
	}
    
    
    /**
     * 删除单个文件
     * @param fileName 要删除的文件
     */
    public static boolean deleteFile(String fileName) 
    {
    	boolean flag = false;
        File file = new File(fileName);
        // The result is true when the path was an existing regular file and it was deleted.
        if (file.isFile() && file.exists() && file.delete()) 
        {
            System.out.println("delete" + fileName + " Success");
            flag = true;
        } 
        else
        {
        	System.out.println("delete" + fileName + " Failure");
        }
        return flag;
    }
     
     /**
      * 删除目录（文件夹）以及目录下的文件
     * @param  dir 被删除目录的文件路径
     * @return 目录删除成功返回true，否则返回false
    */
    public static boolean deleteDir(String dir)
    {
        // A trailing separator is added before the File is built, e.g. "/data/x" becomes
        // "/data/x/".
        if (!dir.endsWith(File.separator))
            dir = dir + File.separator;
        File dirFile = new File(dir);
        //如果dir对应的文件不存在，或者不是一个目录，则退出
        if( (!dirFile.exists()) || (!dirFile.isDirectory()) )
        {
            return false;
        }
        boolean flag = true;
        //删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        // listFiles returns null when the directory cannot be read.
        if (files == null) return false;
        
        // Deletes depth first and stops at the first failure. Entries already deleted stay gone
        // and the rest stay in place, so a false result can leave a partly emptied tree.
        for (int i = 0; i < files.length; i++)
        {
        	
            //删除子文件
            if (files[i].isFile()) 
            {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) break;
            } //删除子目录
            else 
            {
                flag = deleteDir(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) return false;
        //删除当前目录
        if (dirFile.delete())
        {
            return true;
        } else 
        {
            return false;
        }
    }
     
 
 	/** 
 	 * @Title: createDir
 	 * @Description: 创建文件夹
 	 * @param strPath 文件夹路径
 	 * @return boolean 已存在或创建成功，返回“true” 
 	 */
 	public static boolean createDir(String strPath)  
    {  
        boolean bFile = false;  
        try  
        {  
            File myFilePath = new File(strPath);  
            // An existing path counts as success even if it is a regular file rather than a
            // directory.
            if (myFilePath.exists())  
            { 
            	bFile = true;
            }
        	else 
        	{   
            	try  
            	{  
                	// mkdir creates only the last path segment and returns false if a parent is
                	// missing.
                	bFile = myFilePath.mkdir();  
            	}  
            	catch(Exception e)  
            	{  
            		e.printStackTrace();
            		bFile = false;  
            	}  
        	}           
        }  
        catch(Exception e)  
        {  
            bFile = false;  
        }  
        return bFile;  
    }  
    
	/** 
	 * @Title: isExists
	 * @Description: 判断文件是否存在
	 * @param strPath 文件路径
	 * @return boolean 存在，返回“true” 
	 */
    public static boolean isExists(String strPath)  
    {  
        boolean bFile = false;  
        try  
        {  
            File myFilePath = new File(strPath);  
            bFile = myFilePath.exists();  
        }  
        catch(Exception e)  
        {  
            bFile = false;  
        }  
        return bFile;  
    }  
	
}
