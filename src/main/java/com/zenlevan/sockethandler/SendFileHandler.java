package com.zenlevan.sockethandler;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.zenlevan.android.R;
import com.zenlevan.computerfile.Command;
import com.zenlevan.computerfile.Notification;
import com.zenlevan.computerfile.Protocol;
import com.zenlevan.config.ContextSave;
import com.zenlevan.socket.ThreadClient;
import com.zenlevan.tools.MimeUtils;
import com.zenlevan.tools.NotificationManagers;
import com.zenlevan.tools.XMLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * SEND_FILE: 电脑推送一个文件。参数 FILE_NAME(编码后的文件名)、FILE_LENGTH(字节数)、IP、PORT、FILETYPE。
 * 手机连接 IP:PORT，读取 FILE_LENGTH 个字节存到下载目录(ContextSave.path)，并显示接收进度的通知。
 * 收完回复0，失败回复1。
 */
public class SendFileHandler {
	private static final String TAG = "SendFileHandler";
	private ThreadClient threadClient;
	private NotificationManager notificationManager = null;
	private android.app.Notification notification = null;
	private int notificationId = 0;
	private long notificationTime = 0;

	public SendFileHandler(ThreadClient threadClient) {
		this.threadClient = threadClient;
	}

	public Protocol process(Protocol protocol) {
		Command command = protocol.getCommand();
		String fileName = command.getParam("FILE_NAME");
		fileName = XMLUtil.decode(fileName == null ? "" : fileName).trim();

		boolean ok = false;
		try {
			long length = Long.parseLong(command.getParam("FILE_LENGTH").trim());
			int port = Integer.parseInt(command.getParam("PORT").trim());
			ok = receive(command.getParam("IP").trim(), port, fileName, length);
		} catch (Exception e) {
			Log.e(TAG, "receive error", e);
		}

		Notification n = new Notification();
		n.setName("SEND_FILE");
		n.setUuid(command.getUuid());
		n.setResult(ok ? "0" : "1");
		Protocol result = new Protocol();
		result.setNotification(n);
		return result;
	}

	/**
	 * 连接电脑，读取length个字节存成文件
	 */
	private boolean receive(String ip, int port, String fileName, long length) {
		File file = null;
		Socket socket = new Socket();
		OutputStream out = null;
		try {
			file = getFile(fileName);
			socket.connect(new InetSocketAddress(ip, port), 10000);
			socket.setSoTimeout(30000);
			InputStream in = socket.getInputStream();
			out = new FileOutputStream(file);
			showNotification(fileName);
			byte[] buffer = new byte[8192];
			long count = 0;
			while (count < length) {
				int read = in.read(buffer, 0, (int) Math.min(buffer.length, length - count));
				if (read == -1) {
					break;
				}
				out.write(buffer, 0, read);
				count += read;
				refreshNotification((int) (count * 100 / length), file, false);
			}
			out.close();
			out = null;
			if (count == length) {
				refreshNotification(100, file, true);
				return true;
			}
		} catch (Exception e) {
			Log.e(TAG, "receive error", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
		if (file != null) {
			file.delete();
		}
		failNotification();
		return false;
	}

	/**
	 * 下载目录里的文件，同名时加(1)、(2)...
	 */
	private File getFile(String fileName) {
		String name = fileName;
		if (name.length() == 0) {
			name = String.valueOf(System.currentTimeMillis());
		}
		File dir = new File(ContextSave.path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, name);
		String prefix = name;
		String suffix = "";
		int pos = name.lastIndexOf(".");
		if (pos > 0) {
			prefix = name.substring(0, pos);
			suffix = name.substring(pos);
		}
		int i = 1;
		while (file.exists()) {
			file = new File(dir, prefix + "(" + i + ")" + suffix);
			i++;
		}
		return file;
	}

	private void showNotification(String fileName) {
		Context context = ContextSave.context;
		if (context == null) {
			return;
		}
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationId = NotificationManagers.getInstance().getNotificationId();
		notification = new android.app.Notification(R.drawable.remlogo, context.getString(R.string.resfilenow),
				System.currentTimeMillis());
		notification.contentView = new RemoteViews(context.getPackageName(), R.layout.sendfileprogress);
		notification.contentView.setProgressBar(R.id.sendfileProgress, 100, 0, false);
		notification.contentView.setTextViewText(R.id.sendfileTitle, fileName);
		notification.contentView.setTextViewText(R.id.sendfilePercent, "0%");
		Intent intent = new Intent(context, context.getClass());
		notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		notificationManager.notify(notificationId, notification);
		notificationTime = System.currentTimeMillis();
	}

	/**
	 * 最多每800毫秒刷新一次进度，完成时总是刷新，点击通知打开文件
	 */
	private void refreshNotification(int percent, File file, boolean done) {
		if (notification == null) {
			return;
		}
		if (!done && System.currentTimeMillis() - notificationTime < 800) {
			return;
		}
		notificationTime = System.currentTimeMillis();
		notification.contentView.setProgressBar(R.id.sendfileProgress, 100, percent, false);
		if (done) {
			Context context = ContextSave.context;
			notification.contentView.setTextViewText(R.id.sendfilePercent, context.getString(R.string.resfile_OK));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), MimeUtils.getMimeType(file.getName()));
			notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		} else {
			notification.contentView.setTextViewText(R.id.sendfilePercent, percent + "%");
		}
		notificationManager.notify(notificationId, notification);
	}

	private void failNotification() {
		if (notification == null) {
			return;
		}
		notification.contentView.setTextViewText(R.id.sendfilePercent, ContextSave.context.getString(R.string.sendfailde));
		notificationManager.notify(notificationId, notification);
	}
}
