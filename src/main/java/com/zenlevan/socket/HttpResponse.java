/*
 * Answers an HTTP download request with the first requested file, or with a bare 404. A file is
 * sent only if it exists and its canonical path lies under the external storage directory. The
 * headers give a MIME type chosen from the name, an attachment disposition and the length, then
 * the body streams in 10 KB chunks. DownloadState counters, progress and last activity time are
 * updated throughout.
 */
package com.zenlevan.socket;

import android.os.Environment;
import android.util.Log;

import com.zenlevan.tools.DownloadState;
import com.zenlevan.tools.MimeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.List;

public class HttpResponse {
	private OutputStream outputStream =null;
	public HttpResponse(OutputStream output){
		this.outputStream = output;
	}
	public void sendData(List<String> files) {
		// A null or empty list sends nothing at all, not even a 404; only the first path is used.
		if (files==null||files.size() <= 0) {
			return;
		}
		int all = 0;
		String file = files.get(0);
		File filedataFile = new File(file);
		if(filedataFile.exists()&&onStorage(filedataFile)){
			try {
				DownloadState.resetCurrentNum(0);
				PrintWriter printWriter = new PrintWriter(outputStream);
				printWriter.println("HTTP/1.1 200 OK");
				printWriter.println("Content-Type:"
						+ MimeUtils
								.getMimeType(filedataFile.getName()));
				printWriter.println("Content-Disposition:attachment;filename="
						+ filedataFile.getName());
				printWriter
						.println("Content-Length:" + filedataFile.length());
				printWriter.println("Accept-Ranges:bytes");
				printWriter.println();
				printWriter.flush();
				InputStream inputStream = new FileInputStream(filedataFile);
				try {
				long filelength = filedataFile.length();
				byte[] datas = new byte[10240];
				int i = 0;
				while(true){
					i = inputStream.read(datas);
					if(i==-1){
						inputStream.close();
						break;
					}
					outputStream.write(datas, 0, i);
					outputStream.flush();
					DownloadState.setLastTime(System.currentTimeMillis());
					all += i;
					// Progress is bytes sent over file length; for example, 5120 of 20480 gives 25
					// percent.
					double cha = (double)all/filelength;
					DownloadState.resetCurrentNum((int)(cha*100));
				}
				} finally {
					inputStream.close();
				}
				outputStream.flush();
				// Success is only counted after every byte has been written; an IOException counts
				// as an error instead.
				DownloadState.addDownLoadOKCount();
			} catch (IOException e) {
				DownloadState.addDownLoaderrorCount();
				Log.e("error", "error", e);
			}finally{
				DownloadState.setLastTime(System.currentTimeMillis());
			}
		}else{
			try{
				send404();
				DownloadState.addDownLoaderrorCount();
			}catch (IOException e) {
				DownloadState.addDownLoaderrorCount();
				Log.e("error", "error", e);
			}finally{
				DownloadState.setLastTime(System.currentTimeMillis());
			}
		}
	}

	/** 只发送存储卡上的文件 */
	private static boolean onStorage(File file) {
		// The canonical path resolves ".." and links before the prefix check, and the appended
		// separator keeps a sibling folder that shares the root's name from passing; an
		// IOException means no match, which leads to a 404.
		try {
			String root = Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(root);
		} catch (IOException e) {
			return false;
		}
	}

	private void send404() throws IOException{
		// Sends only the status line and a blank line, with no body.
		PrintWriter printWriter = new PrintWriter(outputStream);
		printWriter.println("HTTP/1.1 404 Not Found");
		printWriter.println();
		printWriter.flush();
		outputStream.flush();
	}
}
