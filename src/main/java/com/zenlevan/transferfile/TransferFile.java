/*
 * Sends local files to a peer in two phases, with one progress notification per file. The
 * constructor builds a REQUEST command that lists each file's encoded name and size, using its
 * notification id as the file id, and posts a 0% notification for each file. run sends that
 * command on the given control socket and waits for an XML reply. When the reply's agree value is
 * "1", it opens a second socket to the port in the reply and streams the accepted files back to
 * back. The shared myNotifications list is pruned to the accepted files first, and every path
 * through run ends by closing the control socket.
 */
package com.zenlevan.transferfile;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zenlevan.android.R;
import com.zenlevan.bean.Command;
import com.zenlevan.bean.Files;
import com.zenlevan.bean.Protocol;
import com.zenlevan.config.ContextSave;
import com.zenlevan.protocol.XmlFileSend;
import com.zenlevan.tools.MyNotification;
import com.zenlevan.tools.MyNotifications;
import com.zenlevan.tools.NotificationManagers;
import com.zenlevan.tools.StringUtils;
import com.zenlevan.tools.XMLUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * 传输文件类
 */
public class TransferFile extends Thread {

	/**
	 * 与远端通讯的管道
	 */
	private Socket socket;
	/**
	 * Streams of the control socket; send writes the request and receive reads the reply on them.
	 */
	private InputStream inputStream;
	private OutputStream outputStream;
	/**
	 * One entry per file, filled in the constructor; run later marks accepted entries and removes
	 * refused ones.
	 */
	private MyNotifications myNotifications = new MyNotifications();
	/**
	 * Host for the separate data connection opened in sendFileData.
	 */
	private String ipAddress;
	private Context context;
	private NotificationManager notificationManager = null;
	/**
	 * Request built once in the constructor and sent at the start of run.
	 */
	private Protocol protocol = null;

	/**
	 * The socket streams are taken first, so a socket that cannot give its streams fails here
	 * before any notification is posted.
	 */
	public TransferFile(Socket socket, String machineName, String ipAddress,
			List<File> files, String bzText, String fileType, Context context)
			throws Exception {
		try {
			this.socket = socket;
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
			this.ipAddress = ipAddress;
			this.context = context;
			protocol = new Protocol();
			Command command = new Command();
			// The account is set only when a stored user name is non-empty; otherwise the request
			// carries no account.
			if (!StringUtils.isEmpty(getUserName())) {
				command.setAccount(getUserName());
			}
			command.setName("REQUEST");
			command.setDeveiceName(machineName);
			
			
			Files filesobj = new Files();
			// The note, like each file name below, goes through XMLUtil.encode before entering the
			// XML model; run decodes names from the reply the same way.
			filesobj.setNote(XMLUtil.encode(bzText));
			// 获取通知管理器
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			// An empty list still produces a REQUEST, but with no file entries and no
			// notifications.
			for (int i = 0; i < files.size(); i++) {
				Notification notification = new Notification(
						R.drawable.remlogo,
						context.getString(R.string.sendfile_ticker),
						System.currentTimeMillis());
				notification.contentView = new RemoteViews(context
						.getPackageName(), R.layout.sendfileprogress);
				notification.contentView.setProgressBar(
						R.id.sendfileProgress, 100, 0, false);
				notification.contentView.setTextViewText(
						R.id.sendfileTitle, files.get(i).getName());
				notification.contentView.setTextViewText(
						R.id.sendfilePercent, "0%");
				// 点击notification之后的动作
				Intent intent2 = new Intent(context, context.getClass());
				notification.contentIntent = PendingIntent.getActivity(
						context, 0, intent2, 0);
				// This id is both the notification key and the file id sent to the peer, although
				// run matches the reply to files by decoded name rather than by this id.
				int notificationId = NotificationManagers.getInstance()
						.getNotificationId();
				notificationManager.notify(notificationId, notification);
				
				MyNotification mynotification = new MyNotification();
				
				mynotification.setNotificationId(notificationId);
				mynotification.setNotification(notification);
				mynotification.setFile(files.get(i));
				
				myNotifications.addMyNotification(mynotification);

				com.zenlevan.bean.File fobj = new com.zenlevan.bean.File();
				String fname = files.get(i).getName();
				long flength = files.get(i).length();
				fobj.setId(String.valueOf(notificationId));
				fobj.setName(XMLUtil.encode(fname));
				fobj.setSize(flength);
				filesobj.getFileList().add(fobj);
			}
			command.setFiles(filesobj);
			protocol.setCommand(command);
		} catch (Exception e) {
			// The exception is rethrown unchanged; notifications already posted remain at 0%.
			throw e;
		}

	}

	/**
	 * 发送数据包
	 */
	public void send(Protocol protocol) throws Exception {
		// The whole protocol is written as one UTF-8 XML string with no length prefix, so the end
		// of a message is marked only by the XML itself.
		XmlFileSend pt = new XmlFileSend();
		String xml = pt.buildXml(protocol);
		try {
			outputStream.write(xml.getBytes("UTF-8"));
			outputStream.flush();
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 接收数据包
	 */
	private Protocol receive() throws Exception {
		// Polls available() every 100 ms instead of blocking, and resets an idle timer whenever
		// bytes arrive; for example, data at 0 s followed by silence makes it throw at about 61 s.
		try {
			ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
			StringBuilder stringBuilder = new StringBuilder();
			byte[] buffer = new byte[1024];
			String xmlStr = "";
			long writerTime = System.currentTimeMillis();
			while (true) {
				if (inputStream.available() > 0) {
					writerTime = System.currentTimeMillis();
					int num = inputStream.read(buffer);
					bufferStream.write(buffer, 0, num);

					// The closing-tag test runs on text decoded from all bytes received so far, so
					// a tag split across two reads is still found on the later read.
					stringBuilder.append(new String(bufferStream.toByteArray(),
							"utf-8"));

					if (stringBuilder.toString().indexOf("</protocol>") != -1) {
						xmlStr = new String(bufferStream.toByteArray(), "UTF-8");
						break;
					}

				} else {
					if (System.currentTimeMillis() - writerTime >= 1000 * 61) {
						throw new Exception();
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			if (StringUtils.isEmpty(xmlStr)
					|| xmlStr.indexOf("</protocol>") == -1) {
				return null;
			}
			XmlFileSend pt = new XmlFileSend();
			return pt.parseXml(xmlStr);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 关闭传输控制链接
	 */
	public void closeCommandConnection() {
		// isConnected stays true after close, so a second call (run can reach this twice) closes
		// again, which has no effect on an already closed Socket.
		if (socket != null) {
			if (socket.isConnected()) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void run() {
		// Any exception here, from parsing the port through to file streaming, ends in
		// setAllFailed.
		try {
			send(protocol);
			Protocol resprotocol = receive();

			// With no parsable reply, every file is shown as failed and the connection is closed
			// before returning.
			if (resprotocol == null) {
				for (int j = 0; j < myNotifications.getList().size(); j++) {
					MyNotification myNotification = myNotifications
							.getList().get(j);
					Notification nt = myNotification
							.getNotification();
					int nid = myNotification.getNotificationId();
					nt.contentView.setTextViewText(
							R.id.sendfilePercent,
							context.getString(R.string.sendfailde));
					notificationManager.notify(nid, nt);
				}
				closeCommandConnection();
				return;
			}

			String agree = resprotocol.getCommand().getAgree();
			// Only "1" after trimming counts as acceptance; a null or any other value marks every
			// file refused.
			if (agree != null && "1".equals(agree.trim())) {

				List<com.zenlevan.bean.File> list = resprotocol.getCommand()
						.getFiles().getFileList();

				if (list != null && list.size() > 0) {

					// A port that is not a number throws NumberFormatException, which the catch
					// turns into all-failed.
					int sendDataPort = Integer.parseInt(resprotocol.getCommand()
							.getPort().trim());
					List<MyNotification> resMyNotifications = new ArrayList<MyNotification>();
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i) != null
								&& !StringUtils.isEmpty(list.get(i).getName())) {

							// Reply names are decoded back before they are matched against the
							// local files.
							MyNotification matched = myNotifications.getMyNotificationByFileName(XMLUtil.decode(list.get(i).getName().trim()));
							if(matched!=null){
								matched.setConfirm(true);
								resMyNotifications.add(matched);
							}
						}
					}

					// Entries that are not confirmed are removed while iterating, so j is stepped
					// back each time; with [A, B], removing A at j=0 sets j to -1, and the loop
					// then checks B at index 0.
					for (int j = 0; j < myNotifications.getList()
							.size(); j++) {
						MyNotification myNotification = myNotifications
								.getList().get(j);
						
						if(!myNotification.isConfirm()){
							
							Notification nt = myNotification
									.getNotification();
							int nid = myNotification.getNotificationId();
							nt.contentView.setTextViewText(
									R.id.sendfilePercent,
									context.getString(R.string.refuseres));
							notificationManager.notify(nid, nt);	
							myNotifications.removeMyNotification(nid);
							j--;
						}
					}

					// Only confirmed files are streamed, in the order the peer listed them.
					sendFileData(resMyNotifications, sendDataPort);
				} else {
					this.setAllNotRes();
				}
			} else {
				this.setAllNotRes();
			}
		} catch (Exception e) {
			this.setAllFailed();
		}
		closeCommandConnection();

	}

	/**
	 * All accepted files go over one connection as raw bytes with no delimiter between them; the
	 * sizes listed in the REQUEST are the only boundaries sent.
	 */
	private void sendFileData(List<MyNotification> resMyNotifications, int port)
			throws Exception {
		Socket sendSocket = null;
		try {


			try {
				sendSocket = new Socket(ipAddress, port);
			} catch (Exception e1) {
				throw e1;
			}

			if (sendSocket != null) {
				OutputStream output = sendSocket.getOutputStream();
				// A read or write failure on one file marks only that file as failed, and the loop
				// moves on to the next.
				for (int k = 0; k < resMyNotifications.size(); k++) {
					MyNotification myNotification = resMyNotifications
							.get(k);
					InputStream inputstream = null;
					try {
						inputstream = new FileInputStream(myNotification
								.getFile());
						byte[] data = new byte[1024];
						int temp = 0;
						long num = 0;
						long oldTime = System.currentTimeMillis();
						long fileLength = myNotification.getFile()
								.length();
						while ((temp = inputstream.read(data)) != -1) {
							output.write(data, 0, temp);

							// 批量写数据
							num += temp;
							// Progress is pushed at most once a second; for example, 300 of 1200
							// bytes gives (300/1200)*100 = 25%. An empty file never enters the
							// loop, so no division by zero occurs.
							if (System.currentTimeMillis() - oldTime > 1000) {
								oldTime = System.currentTimeMillis();
								myNotification
										.getNotification().contentView
										.setProgressBar(
												R.id.sendfileProgress,
												100,
												(int) (((double) num / (double) fileLength) * 100),
												false);
								myNotification
										.getNotification().contentView
										.setTextViewText(
												R.id.sendfilePercent,
												(int) (((double) num / (double) fileLength) * 100)
														+ "%");
								notificationManager.notify(
										myNotification
												.getNotificationId(),
										myNotification.getNotification());
							}
						}

						// After the last chunk, the bar is forced to 100% and shows the success
						// text, even if the last throttled update showed less.
						output.flush();
						myNotification.getNotification().contentView
								.setProgressBar(R.id.sendfileProgress,
										100, 100, false);
						myNotification
								.getNotification().contentView
								.setTextViewText(
										R.id.sendfilePercent,
										context.getString(R.string.resfile_OK));
						notificationManager.notify(myNotification
								.getNotificationId(), myNotification
								.getNotification());
					} catch (Exception e) {

						Notification nt = myNotification
								.getNotification();
						int nid = myNotification.getNotificationId();
						nt.contentView.setTextViewText(
								R.id.sendfilePercent,
								context.getString(R.string.sendfailde));
						notificationManager.notify(nid, nt);

					} finally {
						if (inputstream != null) {
							inputstream.close();
						}
					}
				}
				// The socket is closed here and again in finally; the second close has no effect.
				output.flush();
				output.close();
				sendSocket.close();
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (sendSocket != null) {
				try {
					sendSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取当前用户名
	 */
	public String getUserName() {
		// Reads the shared static user name from ContextSave, which may be null or empty.
		return ContextSave.unameString;
	}

	/**
	 * Sets the failure text on every entry still in myNotifications, reusing each stored
	 * Notification, so its progress bar keeps its last value.
	 */
	private void setAllFailed() {

		for (int j = 0; j < myNotifications.getList().size(); j++) {
			MyNotification myNotification = myNotifications.getList()
					.get(j);
			Notification nt = myNotification.getNotification();
			int nid = myNotification.getNotificationId();
			nt.contentView.setTextViewText(R.id.sendfilePercent, context
					.getString(R.string.sendfailde));
			notificationManager.notify(nid, nt);
		}

	}

	/**
	 * Used when the peer did not agree or accepted no files; it sets the refused text on every
	 * tracked entry.
	 */
	private void setAllNotRes() {
		for (int j = 0; j < myNotifications.getList().size(); j++) {
			MyNotification myNotification = myNotifications.getList()
					.get(j);
			Notification nt = myNotification.getNotification();
			int nid = myNotification.getNotificationId();
			nt.contentView.setTextViewText(R.id.sendfilePercent, context
					.getString(R.string.refuseres));
			notificationManager.notify(nid, nt);
		}
	}
}
