/*
 * Receives one file over a socket connection. A header of three '|'-terminated fields (uuid, file
 * name, byte length) comes first, then the bytes are streamed into a .tmp file under
 * ContextSave.path. Progress and outcome go to the DownloadTask in DownloadActivity.list with the
 * same uuid, which is created if absent. A complete file is renamed to a name that doesn't clash,
 * an incomplete one is deleted, and the connection is closed at the end.
 */
package com.zenlevan.socket;

import com.zenlevan.android.DownloadActivity;
import com.zenlevan.computerfile.DownloadTask;
import com.zenlevan.computerfile.DownloadTask.Operator;
import com.zenlevan.config.ContextSave;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FileSocketReader implements SocketReaderInterface {
	private ThreadClient tc;
	private DownloadTask downloadTask;
	@Override
	public void init(ThreadClient tc) throws Exception {
		this.tc = tc;
		read();
	}
	public void read() throws Exception{
		ArrayList<String> list = new ArrayList<String>();
		InputStream is = tc.getInputStream();
		DataInputStream dis = new DataInputStream(is);
		String uuid = "";
		String fileName = "";
		long fileLength = 0;
		// i only advances when a '|' ends a field, so "ab12|report.pdf|2048|" yields uuid "ab12",
		// name "report.pdf" and length 2048; if the stream ends first, readByte throws out of
		// read.
		for(int i=0;i<3;){
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while(true){
				try {
					byte b = dis.readByte();
					if(b=='|'){
						String s = new String(baos.toByteArray(), "utf-8").trim();
						list.add(s);
						i++;
						break;
					}else{
						baos.write(b);
					}
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
		uuid = list.get(0);
		fileName = list.get(1).trim();
		fileLength = Long.parseLong(list.get(2));
		fileName = fileName.replace("\\", "/");
		// Only the last path segment is kept, so "dir\sub\a.txt" becomes "a.txt"; an empty name is
		// replaced by a timestamp.
		int pos = fileName.lastIndexOf("/");
		if(pos>-1){
			fileName = fileName.substring(pos+1, fileName.length());
		}
		fileName = fileName.trim();
		if(fileName.equals("")){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			fileName = sdf.format(new Date());
		}
		String path = ContextSave.path;
		File file = new File(path+fileName+".tmp");
		file.getParentFile().mkdirs();
		// If the .tmp name is taken, name(0).tmp, name(1).tmp and so on are tried until one is
		// free, and that file is created.
		if(file.exists()){
			int index = 0;
			while(file.exists()){
				file = new File(path+"/"+fileName+"("+index+").tmp");
				index++;
			}
			file.createNewFile();
		}
		FileOutputStream fos = null;
		// A task the UI already holds for this uuid is reused, so progress shows on it.
		for(DownloadTask e:DownloadActivity.list){
			if(e.getUuid().equals(uuid)){
				downloadTask = e;
				break;
			}
		}
		if(downloadTask == null){
			downloadTask = new DownloadTask();
			downloadTask.setUuid(uuid);
			downloadTask.setFileName(fileName);
			DownloadActivity.list.add(downloadTask);
		}
		try {
			byte[] buffer = new byte[8192];
			long length = fileLength;
			fos = new FileOutputStream(file, true);
			byte[] pool = new byte[20480];//20k 缓冲池，提升磁盘利用率
			int poolPos = 0;
			int percent = 0;
			int lastPercent = 0;
			while(length>0){
				int read = dis.read(buffer);
				if(read == -1){
					break;
				}
				length = length - read;
				int bufferPos = 0;
				if(read == pool.length && poolPos == 0){
					fos.write(buffer, 0, read);
					fos.flush();
				}else{
					// Bytes are copied into the pool, which is written when it fills or when the
					// last expected byte arrives. For example, three 8192-byte reads reach 16384
					// after two; the third copies 4096, writes 20480 and puts its last 4096 into
					// the empty pool.
					while(read>0){
						int copy = pool.length - poolPos;
						if(copy>read){
							copy = read;
						}
						read -= copy;
						System.arraycopy(buffer, bufferPos, pool, poolPos, copy);
						bufferPos += copy;
						poolPos += copy;
						if(poolPos == pool.length || length == 0){
							fos.write(pool, 0, poolPos);
							fos.flush();
							poolPos = 0;
						}
					}
				}
				// Cancel is checked after each chunk and ends the loop early, which leaves percent
				// below 100 and sends the file to deletion.
				if(downloadTask.getOperator() == Operator.cancel){
					break;
				}
				lastPercent = percent;
				// Received bytes over the total, truncated to a whole percent; for example, 5000
				// of 20000 gives 25. The task is only updated when the value changes.
				float tmp = (fileLength - length)/(float)fileLength * 100;
				percent = (int)tmp;
				if(lastPercent != percent){
					downloadTask.setPercent(percent);
				}
			}
			fos.close();
			// Success means the percent reached 100, or the file was empty and not cancelled.
			if(downloadTask.getPercent()==100 || (fileLength==0 && downloadTask.getOperator() != Operator.cancel)){
				//把tmp重新命名一下
				rename(uuid, file, path, fileName);
				downloadTask.setPercent(100);
				downloadTask.setOperator(Operator.finish);
			}else{
				file.delete();
				if(downloadTask.getOperator() != Operator.cancel){
					downloadTask.setOperator(Operator.failure);
				}
			}
			//告诉客户端  传送成功了
			DataOutputStream dos = new DataOutputStream(tc.getOutputStream());
			// This reply is written for every outcome, including after the temporary file was
			// deleted.
			dos.write("SUCCESS".getBytes());
			dos.flush();
			dos.close();
		} catch (Exception e) {
			// On any exception the partial file is closed and deleted and the task marked as
			// failed; the connection is still closed below.
			if(fos!=null){
				try {
					fos.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			file.delete();
			e.printStackTrace();
			downloadTask.setOperator(Operator.failure);
		}
		tc.closeConnected();
	}
	
	public void rename(String uuid,File sourceFile,String path,String fileName){
		// If renameTo fails, the task points at the .tmp file rather than the final name.
		File destFile = getFileName(path, fileName);
		boolean b = sourceFile.renameTo(destFile);
		if(b){
			if(downloadTask!=null){
				downloadTask.setFile(destFile);
			}
		}else{
			if(downloadTask!=null){
				downloadTask.setFile(sourceFile);
			}
		}
	}
	
	public File getFileName(String path,String fileName){
		// Returns path/fileName, or the first free name counting up from 1: if "a.txt" exists,
		// "a(1).txt" is tried, then "a(2).txt"; a name without a dot gets the number at its end.
		File file = new File(path+"/"+fileName);
		if(file.exists()){
			String filename = fileName;
			String suffix = "";
			String prefix = filename;
			int pos = filename.lastIndexOf(".");
			if(pos>-1){
				prefix = filename.substring(0, pos);
				suffix = filename.substring(pos, filename.length());
			}
			int i = 1;
			File file2 = null;
			while(true){
				file2 = new File(path+"/"+prefix+"("+i+")"+suffix);
				if(!file2.exists()){
					break;
				}
				i++;
			}
			return file2;
		}else{
			return file;
		}
	}
}
