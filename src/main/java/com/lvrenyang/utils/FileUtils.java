/*
 * Appends text to a file, creating it if absent. A null path or null or empty content returns
 * without touching the file, and any I/O error is only printed.
 */
package com.lvrenyang.utils;

import java.io.File;
import java.io.RandomAccessFile;

public class FileUtils {

	/** 
	 * 向文件追加写内容
	 * @param content 内容
	 * @param filePath 文件路径
	 */
	public static void appendToFile(String content, String filePath) { 
		
		if(filePath==null){ 
			return; 
		} 
		
		if(content==null){ 
			return; 
		} 
		
		if("".equals(content)){ 
			return; 
		} 
		
		try{ 
			File file = new File(filePath); 
			if (!file.exists()) { 
				file.createNewFile(); 
			} 
			
			// Opened read-write and moved to the current length, so bytes in the platform default
			// charset land after existing content.
			RandomAccessFile ra=new RandomAccessFile(file, "rw"); 
			// 将记录指针移动到该文件的最后   
	           ra.seek(file.length());   
	           // 向文件末尾追加内容   
	           ra.write(content.getBytes());   
	           // 关闭该文件，使对文件的修改生效   
	           ra.close();  
			
		}catch(Exception e){ 
				e.printStackTrace(); 
			
		} 
	} 
	
	
}
