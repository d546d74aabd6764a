/*
 * Formats a byte count as text in GB, MB, KB or bytes, keeping at most two decimals.
 */
package com.zenlevan.tools;

public class OtherUtil {
	public static String getFileSize(double filelength){
		String filesize ;
		// The cast applies to filelength before the divisions, so each test uses integer division:
		// 1536 gives 1 in the KB test, and that branch formats 1.5 as "1.5KB".
		if((int)filelength/1024/1024/1024  >= 1){
			filesize = String.valueOf(filelength/(double)1024/(double)1024/(double)1024);
			// Cuts the text two digits after the point without rounding, so 1.23456 becomes
			// "1.23".
			if(filesize.indexOf(".")>0 && filesize.substring(filesize.indexOf(".")).length() >= 3){
				filesize = filesize.substring(0, filesize.indexOf("."))+filesize.substring(filesize.indexOf("."),filesize.indexOf(".")+3);
			}
			filesize=filesize+"GB";
		}else
		if((int)filelength/1024/1024  >= 1){
			filesize = String.valueOf(filelength/(double)1024/(double)1024);
			if(filesize.indexOf(".")>0 && filesize.substring(filesize.indexOf(".")).length() >= 3){
				filesize = filesize.substring(0, filesize.indexOf("."))+filesize.substring(filesize.indexOf("."),filesize.indexOf(".")+3);
			}
			filesize=filesize+"MB";
		}else if((int)filelength/1024  >= 1){
			filesize = String.valueOf(filelength/1024);
			if(filesize.indexOf(".")>0 && filesize.substring(filesize.indexOf(".")).length() >= 3){
				filesize = filesize.substring(0, filesize.indexOf("."))+filesize.substring(filesize.indexOf("."),filesize.indexOf(".")+3);
			}
			filesize=filesize+"KB";
		}else{
			filesize = (int)filelength+"字节";
		}
		return filesize;
	}
}
