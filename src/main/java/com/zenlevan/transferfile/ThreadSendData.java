/*
 * Writes a list of files back to back over one already-connected socket, showing a notification
 * with progress for each file. Files are sent in list order with no size headers or separators, so
 * the receiver must already know each file's length. Notification refreshes are throttled by a
 * single timestamp shared across all files.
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
import com.zenlevan.config.ContextSave;
import com.zenlevan.tools.MimeUtils;
import com.zenlevan.tools.NotificationManagers;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;

public class ThreadSendData extends Thread {

	private Socket socket;
	private List<File> list;

	private long notificationTime = 0; // 记录上一次notification的时间，用于控制刷新间隔
	/**
	 * Minimum gap in milliseconds between two progress refreshes; a refresh at 100% ignores it.
	 */
	private final long notificationTimeDistence = 800;

	private NotificationManager notificationManager = null;

	public ThreadSendData(Socket socket, List<File> list) {
		this.socket = socket;
		this.list = list;
	}

	@Override
	public void run() {
		// A null or empty list returns before the socket is touched.
		if (list == null || list.size() == 0)
			return;
		try {
			notificationManager = (NotificationManager) ContextSave.context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			OutputStream os = socket.getOutputStream();
			FileInputStream fis = null;
			// Each read sends up to 20480 bytes and flushes right away, so progress follows what
			// has been written to the socket.
			byte[] buffer = new byte[20480];
			int len;
			for (File file : list) {
				// 准备notification
				int notificationId = NotificationManagers.getInstance()
						.getNotificationId();
				Notification notification = new Notification(
						R.drawable.remlogo,
						ContextSave.context
								.getString(R.string.resfilenow),
						System.currentTimeMillis());
				notification.contentView = new RemoteViews(ContextSave.context
						.getPackageName(), R.layout.sendfileprogress);
				notification.contentView.setProgressBar(
						R.id.sendfileProgress, 100, 0, false);
				notification.contentView.setTextViewText(R.id.sendfileTitle,
						file.getName());
				notification.contentView.setTextViewText(R.id.sendfilePercent,
						"0%");

				Intent intent = new Intent(ContextSave.context,
						ContextSave.context.getClass());
				notification.contentIntent = PendingIntent.getActivity(
						ContextSave.context, 0, intent, 0);
				notificationManager.notify(notificationId, notification);

				// 发送文件--begin
				fis = new FileInputStream(file);
				long length = file.length();
				long send = 0;
				while ((len = fis.read(buffer)) != -1) {
					os.write(buffer, 0, len);
					os.flush();
					send += len;
					// 刷新notification
					int sendPer = (int) (100 * send / length);
					refreshNotificationSend(notification, file, notificationId,
							sendPer);
				}
				fis.close();
				// 发送文件-- end
			}
			// The stream and socket are closed only after every file has been sent, ending the
			// whole transfer for the receiver.
			try {
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新通知发送进度
	 * 
	 * @param notification
	 */
	private void refreshNotificationSend(Notification notification, File file,
			int id, int percent) {
		// Refreshes only after the throttle gap or at 100%; since notificationTime is shared, the
		// first update of a new file may be skipped if the last file's update was recent.
		if (System.currentTimeMillis() - notificationTime > notificationTimeDistence
				|| percent == 100) {
			notificationTime = System.currentTimeMillis();
			notification.contentView.setProgressBar(R.id.sendfileProgress, 100,
					percent, false);
			notification.contentView.setTextViewText(R.id.sendfilePercent,
					percent + "%");
			if (percent == 100) {
				notification.contentView.setTextViewText(R.id.sendfilePercent,
						ContextSave.context
								.getString(R.string.resfile_OK));

				Intent intent2 = new Intent(Intent.ACTION_VIEW);
				String fileType = MimeUtils.getMimeType(file.getName());
				intent2.setDataAndType(Uri.fromFile(file), fileType);

				notification.contentIntent = PendingIntent.getActivity(
						ContextSave.context, 0, intent2, 0);
			}
			notificationManager.notify(id, notification);
		}
	}

}
