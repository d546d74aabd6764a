/*
 * Receives several files sent back to back over one socket, with no separator between them, so
 * each entry's getSize() alone decides where one file ends and the next begins. run walks the list
 * in order, asks getFile for a destination under ContextSave.path that doesn't clash with an
 * existing file, and shows one progress notification per file through refreshNotificationReceive.
 * Bytes read past the end of one file stay in the shared buffer and become the start of the next
 * file. The transfer ends after the last entry or after 10 seconds without data, and the socket is
 * closed either way.
 */
package com.zenlevan.transferfile;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.zenlevan.android.R;
import com.zenlevan.bean.File;
import com.zenlevan.config.ContextSave;
import com.zenlevan.tools.MimeUtils;
import com.zenlevan.tools.NotificationManagers;
import com.zenlevan.tools.XMLUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.util.List;

/**
 * 接收數據
 */
public class ThreadReceiveData extends Thread{
	
	private Socket socket;
	List<File> list ;
	//超時時長
	private final long timeWaite = 10000;
	
	/**
	 * Time of the last successful read, which the idle timeout is measured from; it is also reset
	 * when carried-over bytes start a new file.
	 */
	private long lastReadTime = 0;
	
	//通知間隔
	private long notificationTime = 0;
	/**
	 * Minimum milliseconds between two progress updates. notificationTime keeps its value from one
	 * file to the next, so the 800 ms window spans file boundaries; 100% updates bypass it.
	 */
	private final long notificationTimeDistence = 800;
	private NotificationManager notificationManager = null;
	
	public ThreadReceiveData(Socket s,List<File> list){
		this.socket = s;
		this.list = list;
	}
	
	public void run(){
		FileOutputStream fos = null;
		try {
			if(list == null || list.size() == 0 || socket == null){
				socket.close();
				return;
			}
			// With a 10 ms read timeout and the available() check below, the loop polls instead of
			// blocking, and timeWaite alone decides when the sender is treated as gone.
			socket.setSoTimeout(10);
			
			InputStream is = socket.getInputStream();
			
			byte [] buffer = new byte[20*1024];
			int len=0;
			// much counts the bytes left in the buffer after the previous file's last byte; they
			// occupy buffer[len-much, len).
			long much = 0;
			
			fos = null;
			
			lastReadTime = System.currentTimeMillis();
			
			//已經讀取的字節數索引 
			long readByteCount = 0;
			//需要讀取的字節數
			long needReadByteCount = 0;
			notificationManager = (NotificationManager)ContextSave.context.getSystemService(Context.NOTIFICATION_SERVICE);
			for(int i=0;i<list.size();i++){
				java.io.File currentFile = getFile(list.get(i));
				fos = new FileOutputStream(currentFile);
				readByteCount = 0;
				int notificationId = NotificationManagers.getInstance().getNotificationId();
				Notification notification = new Notification(R.drawable.remlogo,ContextSave.context.getString(R.string.resfilenow),System.currentTimeMillis());
				notification.contentView = new RemoteViews(ContextSave.context.getPackageName(), R.layout.sendfileprogress);
				notification.contentView.setProgressBar(R.id.sendfileProgress,100,0,false);
				notification.contentView.setTextViewText(R.id.sendfileTitle,list.get(i).getName());
				notification.contentView.setTextViewText(R.id.sendfilePercent,"0%");
				Intent intent = new Intent(ContextSave.context,ContextSave.context.getClass());
				notification.contentIntent = PendingIntent.getActivity(ContextSave.context, 0, intent, 0);
				notificationManager.notify(notificationId, notification);
				needReadByteCount = list.get(i).getSize();
				
				// Example: a 20480-byte read that finished a file needing 480 more leaves
				// much=20000 at offset 480. If this file needs 5000, 5000 bytes are written from
				// offset 480 and much drops to 15000, so the next file starts at offset 5480.
				if(much > 0){  //表示已经讀取多余的数据
					lastReadTime = System.currentTimeMillis();
					//看接下来读取的需要不需要往下读取
					if(much > needReadByteCount){  //够读取整个文件还多了
						fos.write(buffer, (int)(len-much), (int)needReadByteCount);
						fos.flush();
						fos.close();
						much -= needReadByteCount;
						refreshNotificationReceive(notification,notificationId,100,currentFile);
						continue;
					}else{							//不足
						fos.write(buffer, (int)(len-much), (int)much);
						fos.flush();
						if(much == needReadByteCount){  //刚好读完
							fos.close();
							readByteCount = 0;
							much = 0;
							refreshNotificationReceive(notification,notificationId,100,currentFile);
							continue;
						}else{
							// The carried bytes count toward this file, so the loop below reads
							// only the remainder.
							readByteCount = much;
							much = 0;
							refreshNotificationReceive(notification,notificationId,(int)((readByteCount*100)/needReadByteCount),currentFile);
						}
					}
				}
				// A zero-length entry takes no bytes from the stream, so its file stays empty and
				// is marked complete at once.
				if(needReadByteCount == 0){
					fos.close();
					refreshNotificationReceive(notification,notificationId,100,currentFile);
					continue;
				}
				while(readByteCount < needReadByteCount){
						// With no data waiting, the loop sleeps in 100 ms steps. Once timeWaite
						// passes without a read, the whole transfer is abandoned, and later
						// entries are never created.
						if(is.available()<=0){
							//可能被关闭了
							if(lastReadTime + timeWaite < System.currentTimeMillis()){
								//超过超时时长
								socket.close();
								if(fos != null){
									fos.flush();
									fos.close();
								}
								return;
							}else{
								//继续等待
								try {
									sleep(100);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
									if(fos != null){
										fos.flush();
										fos.close();
									}
									// Rethrowing hands control to the outer catch, which closes
									// the socket.
									throw e1;
								}
								continue;
							}
						}
						len = is.read(buffer);
						if(len > 0){
							lastReadTime = System.currentTimeMillis();
							// A read can run into the next file, so only the bytes this file still
							// needs are written and the rest become much. Example: need 10000,
							// already 8000, len 4000 gives a write of 2000 and much = 2000.
							if((len+readByteCount) > needReadByteCount){
								//超出文件长度
								fos.write(buffer, 0, (int)(needReadByteCount-readByteCount));
								fos.flush();
								fos.close();
								refreshNotificationReceive(notification,notificationId,100,currentFile);
								much = (len - (needReadByteCount-readByteCount));
								break;
							}else{
								fos.write(buffer, 0, len);
								fos.flush();
								readByteCount = (readByteCount + len) ;
								// For example, 5000 of 20000 bytes gives 25; the long arithmetic
								// keeps readByteCount*100 within range for large files.
								int percent = (int)((readByteCount*100)/needReadByteCount);
								refreshNotificationReceive(notification,notificationId,percent,currentFile);
								
								if(readByteCount == needReadByteCount){
									fos.close();
									//接收完成
									break;
								}
							}
						}
				}
				
			}
			// Reached only after every entry has been consumed; closing here ends the connection
			// for the sender.
			try{
				is.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			try{
				socket.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			try{
				if(fos != null){
					fos.close();
				}
			}catch(Exception e1){
				e1.printStackTrace();
			}
			try{	
				socket.getInputStream().close();
			
			}catch(Exception e1){
				e1.printStackTrace();
			}
			try{
				socket.close();
				
			}catch(Exception e1){
				e1.printStackTrace();
			}
		}
	}
	/**
	 * 存檔
	 * @param file
	 * @throws Exception 
	 */
	private java.io.File getFile(File file) throws Exception{
		// Decodes the sent name and replaces each of \ / : * ? " < > | with '#', then creates the
		// save directory if needed. On a name clash the current millis is inserted before the last
		// dot, so "a.txt" becomes "a" + millis + ".txt". A name with no dot, or whose first dot is
		// at index 0, gets the millis appended at the end.
		String filename = XMLUtil.decode(file.getName());
		//轉義文件名中的特殊字符
		filename = filename.replace("\\", "#").replace("/", "#").replace(":", "#").replace("*", "#").replace("?", "#").replace("\"", "#").replace("<", "#").replace(">", "#").replace("|", "#");
		java.io.File path = new java.io.File(ContextSave.path);
		if(!path.exists() )
		{
			path.mkdirs();
		}
		java.io.File fileNew = new java.io.File(ContextSave.path,filename);
		if(fileNew.exists()){
			//存在同名文件
			if(filename.indexOf(".") >0){
				String filename_pre = filename.substring(0, filename.lastIndexOf("."));
				filename_pre += System.currentTimeMillis();
				String filename_end = filename.substring(filename.lastIndexOf("."));
				fileNew = new java.io.File(ContextSave.path,filename_pre+filename_end);
			}else{
				fileNew = new java.io.File(ContextSave.path,filename+System.currentTimeMillis());
			}
		}
		return fileNew;
	}
	//進度計算
	private void refreshNotificationReceive(Notification notification,int notificationID,int per,java.io.File file){
		
			// Intermediate percentages arriving within 800 ms of the last update are dropped; 100
			// always goes through, so every finished file shows completion.
			if((System.currentTimeMillis() - notificationTime > notificationTimeDistence) || per == 100){
			notificationTime = System.currentTimeMillis();
			notification.contentView.setProgressBar(R.id.sendfileProgress,100,per,false);
			notification.contentView.setTextViewText(R.id.sendfilePercent,per+"%");
			
			if(per == 100){
				// On completion, tapping the notification no longer reopens the app's context
				// class; it opens the saved file for viewing, with a MIME type chosen from its
				// name.
				notification.contentView.setTextViewText(R.id.sendfilePercent,ContextSave.context.getString(R.string.resfile_OK));
				Intent intent = new Intent("android.intent.action.VIEW");
				String type2 = MimeUtils.getMimeType(file.getName());
				intent.setDataAndType(Uri.fromFile(file),type2);
				notification.contentIntent =PendingIntent.getActivity(ContextSave.context, 0, intent, 0);
			}
			notificationManager.notify(notificationID, notification);
		}
		
	}
	
	
}
