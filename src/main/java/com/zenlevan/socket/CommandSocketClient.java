/*
 * Sends a list of files to a remote host and shows one progress notification per file, negotiating
 * over a TCP control channel on port 9090. The constructor connects and posts a notification for
 * each file. run then either logs in with a handshake or asks the peer to confirm the files, drops
 * entries the peer did not confirm, and starts transfer threads. Each SendThread opens its own
 * control connection and announces the file along with a local listening port from a ServerThread.
 * It waits for the peer to connect back, streams the bytes, reads a completion reply, and then
 * starts the next entry from the shared myNotifications list, so transfers run as chains.
 */
package com.zenlevan.socket;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.zenlevan.android.R;
import com.zenlevan.android.REMApplication;
import com.zenlevan.computerfile.Command;
import com.zenlevan.computerfile.Protocol;
import com.zenlevan.protocol.XmlFileSend2;
import com.zenlevan.tools.AddressUtil;
import com.zenlevan.tools.MyNotification;
import com.zenlevan.tools.MyNotifications;
import com.zenlevan.tools.NotificationManagers;
import com.zenlevan.tools.OtherUtil;
import com.zenlevan.tools.StringUtils;
import com.zenlevan.tools.XMLUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Runs the negotiation on its own thread. The control socket opened in the constructor is closed
 * in run's finally block once negotiation ends, while transfers continue on their own SendThread
 * connections.
 */
public class CommandSocketClient extends Thread {
	private Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;
	private String machineName;
	private List<File> files;
	private String bzText;
	private String ipAddress;
	private Context context;
	private String fileType;
	/**
	 * Shared between this thread and every SendThread. It holds one entry per file, with its
	 * notification id, Notification object, file and confirm flag, and supplies the next entry to
	 * transfer.
	 */
	private MyNotifications myNotifications = new MyNotifications();
	/**
	 * Set in the constructor and used by every thread to repost updated notifications under their
	 * stored ids.
	 */
	NotificationManager notificationManager = null;
	/**
	 * The socket is opened before anything else, so an unreachable host propagates the exception
	 * and no notifications are posted. A null bzText is stored as an empty string so it can be
	 * encoded later.
	 */
	public CommandSocketClient(String machineName, String ipAddress, List<File> files,String bzText,String fileType,Context context) throws Exception {
		try {
			socket = new Socket(ipAddress, 9090);
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
			this.machineName = machineName;
			this.files = files;
			this.bzText = (bzText == null)?"":bzText;
			this.ipAddress = ipAddress;
			this.context = context;
			this.fileType = fileType;
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Posts one notification per file, starting at 0% with the file name as title. Each id
			// comes from NotificationManagers, so later notify calls with that id update the same
			// notification.
			for(int i = 0 ; i < files.size() ; i++){
				Notification notification = new Notification(R.drawable.remlogo,context.getString(R.string.sendfile_ticker),
						System.currentTimeMillis());
				notification.contentView = new RemoteViews(context.getPackageName(), R.layout.sendfileprogress);
				notification.contentView.setProgressBar(R.id.sendfileProgress, 100, 0, false);
				notification.contentView.setTextViewText(R.id.sendfileTitle, files.get(i).getName());
				notification.contentView.setTextViewText(R.id.sendfilePercent, "0%");
				// Tapping the notification opens the activity class of the passed context.
				Intent intent = new Intent(context, context.getClass());
				notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
				int notificationId = NotificationManagers.getInstance().getNotificationId();
				notificationManager.notify(notificationId, notification);
				MyNotification myNotification = new MyNotification();
				myNotification.setNotificationId(notificationId);
				myNotification.setNotification(notification);
				myNotification.setFile(files.get(i));
				myNotifications.addMyNotification(myNotification);
			}
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	public void run() {
		try {
			boolean success = false;
			// The handshake only happens with a non-empty username. With no username, success
			// stays false and the confirm path below runs instead.
			if (!StringUtils.isEmpty(getUserName())) {
				success = handshake(getUserName());
			}
			// A successful handshake skips confirmation: every file is marked confirmed and two
			// transfer chains are started. Each SendThread starts the next entry when it finishes.
			if (success) {
				for(int i = 0; i < myNotifications.getList().size(); i++){
					MyNotification myNotification = myNotifications.getList().get(i);
					myNotification.setConfirm(true);
				}
				MyNotification myNotification = myNotifications.getNotRunMyNotification();
				if(myNotification != null){
					new SendThread(myNotification).start();
					myNotification = myNotifications.getNotRunMyNotification();
					if(myNotification != null){
						new SendThread(myNotification).start();
					}
				}
				// Returning here still runs the finally block, which closes the control socket.
				return;
			}
			// Without a handshake, the peer decides per file. The reply's notification message
			// lists the names to keep, each prefixed with "file:".
			Protocol protocol = confirmFiles(files, bzText, machineName);
			if (protocol != null) {
				com.zenlevan.computerfile.Notification notification = protocol.getNotification();
				String refuseFiles = notification.getMessage();
				if(!StringUtils.isEmpty(refuseFiles)){
					// Splitting "file:a.txtfile:b.txt" on "file:" gives "", "a.txt" and "b.txt".
					// The empty leading piece is skipped, and each name is decoded from the
					// XMLUtil encoding used in confirmFiles before lookup.
					String refuseFileArr[] = refuseFiles.split("file:");
					for(int i = 0; i < refuseFileArr.length; i++){
						if(!StringUtils.isEmpty(refuseFileArr[i])){
							MyNotification myNotification = myNotifications.getMyNotificationByFileName(XMLUtil.decode(refuseFileArr[i].trim()));
							if(myNotification != null){
								myNotification.setConfirm(true);
							}
						}
					}
					// Entries not named in the reply are shown as refused and removed. i is
					// decremented because removal shifts the next entry into the current index;
					// without it, that entry would be skipped.
					for(int i = 0; i < myNotifications.getList().size(); i++){
						MyNotification myNotification = myNotifications.getList().get(i);
						if(!myNotification.isConfirm()){
							Notification notification2 = myNotification.getNotification();
							int notificationId = myNotification.getNotificationId();
							notification2.contentView.setTextViewText(R.id.sendfilePercent, context.getString(R.string.refuseres));
							notificationManager.notify(notificationId, notification2);
							myNotifications.removeMyNotification(notificationId);
							i--;
						}
					}
					// Only the confirmed entries remain here. As in the handshake path, two chains
					// start and each continues itself.
					MyNotification myNotification = myNotifications.getNotRunMyNotification();
					if(myNotification != null){
						new SendThread(myNotification).start();
						myNotification = myNotifications.getNotRunMyNotification();
						if(myNotification != null){
							new SendThread(myNotification).start();
						}
					}
				}else{
					// An empty message means no file was accepted, so every file is shown as
					// refused and none is sent.
					for(int i = 0; i < myNotifications.getList().size(); i++){
						MyNotification myNotification = myNotifications.getList().get(i);
						Notification notification2 = myNotification.getNotification();
						int notificationId = myNotification.getNotificationId();
						notification2.contentView.setTextViewText(R.id.sendfilePercent, context.getString(R.string.refuseres));
						notificationManager.notify(notificationId, notification2);
					}
				}
			} else {
				// A null reply (timeout, no closing tag, or a read error caught in receive) marks
				// every file as failed.
				for(int i = 0; i < myNotifications.getList().size(); i++){
					MyNotification myNotification = myNotifications.getList().get(i);
					Notification notification2 = myNotification.getNotification();
					int notificationId = myNotification.getNotificationId();
					notification2.contentView.setTextViewText(R.id.sendfilePercent, context.getString(R.string.sendfailde));
					notificationManager.notify(notificationId, notification2);
				}
			}
		} catch (Exception e) {
			// Any exception during negotiation marks every file as failed; the finally block still
			// closes the socket.
			for(int i = 0; i < myNotifications.getList().size(); i++){
				MyNotification myNotification = myNotifications.getList().get(i);
				Notification notification2 = myNotification.getNotification();
				int notificationId = myNotification.getNotificationId();
				notification2.contentView.setTextViewText(R.id.sendfilePercent, context.getString(R.string.sendfailde));
				notificationManager.notify(notificationId, notification2);
			}
			e.printStackTrace();
		} finally {
			closeCurrentConnection();
		}
	}

	/**
	 * 关闭链接
	 */
	public void closeCurrentConnection() {
		try {
			// Only the negotiation socket is closed here; each SendThread closes its own sockets.
			if (socket != null && socket.isConnected()) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登陆认证
	 * 
	 * @param username
	 * @return
	 * @throws Exception
	 */
	public boolean handshake(String username) throws Exception {
		// A reply whose notification result is "0" (compared ignoring case) counts as success. A
		// null reply, a missing notification or any other result gives false.
		Protocol protocol = new Protocol();
		Command command = new Command();
		command.setName("HANDSHAKE");
		command.addParam("USERNAME", username);
		protocol.setCommand(command);
		send(protocol);
		protocol = receive();
		if (protocol != null && protocol.getNotification() != null
				&& "0".equalsIgnoreCase(protocol.getNotification().getResult())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 文件传输确认
	 * 
	 * @param files
	 * @param machineName
	 * @return
	 * @throws Exception
	 */
	public Protocol confirmFiles(List<File> files, String bzText, String machineName) throws Exception {
		// Names and sizes are joined with prefixes and no separator. For files a.txt and b.txt,
		// FILE_NAME is "file:a.txtfile:b.txt", and FILE_LENGTH is "size:" plus each formatted
		// size, in the same order.
		StringBuilder FILE_NAME = new StringBuilder();
		StringBuilder FILE_LENGTH = new StringBuilder();
		for (int i = 0; i < files.size(); i++) {
			FILE_NAME.append("file:").append(XMLUtil.encode(files.get(i).getName()));
			FILE_LENGTH.append("size:").append(OtherUtil.getFileSize(files.get(i).length()));
		}
		Protocol protocol = new Protocol();
		Command command = new Command();
		command.setName("CONFIRM_FILES");
		command.addParam("FILE_NAME", FILE_NAME.toString());
		command.addParam("MACHINE_NAME", machineName);
		command.addParam("FILE_LENGTH", FILE_LENGTH.toString());
		// The remark is XML-encoded like the file names; MACHINE_NAME is passed as given.
		command.addParam("REMARKS", XMLUtil.encode(bzText));
		protocol.setCommand(command);
		send(protocol);
		protocol = receive();
		return protocol;
	}

	/**
	 * 发送协议
	 * 
	 * @param protocol
	 * @throws Exception
	 */
	public void send(Protocol protocol) throws Exception {
		// Serializes the protocol to XML and writes it as UTF-8 in one write followed by a flush.
		// An encoding error is only printed, while any other write failure is rethrown to the
		// caller.
		XmlFileSend2 xmlFileSend2 = new XmlFileSend2();
		String xml = xmlFileSend2.toXML(protocol);
		try {
			outputStream.write(xml.getBytes("UTF-8"));
			outputStream.flush();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 接收Protocol
	 * @return
	 * @throws Exception 
	 */
	private Protocol receive() throws Exception {
		// Polls available() every 100 ms instead of blocking on read. The 61000 ms limit counts
		// from the last chunk received, so a slow but steady peer is never cut off, while 61
		// seconds of silence throws; that is caught below and becomes null.
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			StringBuilder fullXML = new StringBuilder();
			int len;
			byte[] block = new byte[1024];
			long lastDataRetrievedTime = System.currentTimeMillis();//最后一次拿到数据的时间
			while (true) {
				long inpuitCount = this.inputStream.available();
				if (inpuitCount <= 0) {
					if (System.currentTimeMillis() - lastDataRetrievedTime >= 61000) {
						throw new Exception();
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				lastDataRetrievedTime = System.currentTimeMillis();//重置最后一次拿到数据的时间
				len = this.inputStream.read(block);
				buffer.write(block, 0, len);
				// fullXML is only used to test for the closing tag; the parse below uses the raw
				// buffer bytes.
				fullXML.append(new String(buffer.toByteArray(), "utf-8"));
				// Reading stops at the first chunk that contains "</protocol>", so a reply must
				// end with that tag to be parsed.
				if (fullXML.toString().indexOf("</protocol>") != -1) {
					break;
				}
			}
			// A buffer with the closing tag is handed whole to XmlFileSend2.fromXML; one without
			// it gives null.
			String protocolXML = new String(buffer.toByteArray(), "UTF-8");
			if (StringUtils.isEmpty(protocolXML) || protocolXML.indexOf("</protocol>") == -1) {
				return null;
			} else {
				XmlFileSend2 xmlFileSend2 = new XmlFileSend2();
				Protocol protocol = xmlFileSend2.fromXML(protocolXML);
				return protocol;
			}
		} catch (UnsupportedEncodingException e) {
			Log.e("exception", "exception>>>>", e);
		} catch (Exception e) {
			Log.e("exception", "exception>>>>", e);
		}
		return null;
	}

	/**
	 * 获取用户名
	 * 
	 * @return
	 */
	public String getUserName() {
		// Takes the username from the application singleton; run treats an empty value as no
		// login.
		return REMApplication.getInstance().getUsername();
	}

	/**
	 * Handles one file. Commands go over a separate control connection to the same host on port
	 * 9090, while the file bytes go over a connection the peer opens back to this device.
	 */
	class SendThread extends Thread {
		Socket socket;
		private InputStream inputStream;
		private OutputStream outputStream;
		private File file;
		private MyNotification myNotification = null;
		
		/**
		 * Connection errors are only logged, so the streams may stay null; send2 and receive2 then
		 * fail inside their own catch blocks.
		 */
		public SendThread(MyNotification myNotification) {
			this.myNotification = myNotification;
			this.file = this.myNotification.getFile();
			try {
				socket = new Socket(ipAddress, 9090);
				inputStream = socket.getInputStream();
				outputStream = socket.getOutputStream();
			} catch (UnknownHostException e) {
				Log.e("exception", "exception>>>>", e);
			} catch (Exception e) {
				Log.e("exception", "exception>>>>", e);
			}
		}
		
		/**
		 * 发送消息
		 * 
		 * @param protocol
		 */
		public void send2(Protocol protocol) {
			// Encodes like send, but every error is logged and swallowed, so run still waits for
			// the peer's connection.
			XmlFileSend2 xmlFileSend = new XmlFileSend2();
			String xml = xmlFileSend.toXML(protocol);
			try {
				outputStream.write(xml.getBytes("UTF-8"));
				outputStream.flush();
			} catch (UnsupportedEncodingException e) {
				Log.e("exception>>>", "exception>>>>", e);
			} catch (Exception e) {
				Log.e("exception>>>", "exception>>>>", e);
			}
		}
		
		/**
		 * 接收消息
		 * 
		 * @return
		 */
		private Protocol receive2() {
			// Polls like receive, but 10000 ms of silence ends the loop instead of throwing, and a
			// buffer without the closing tag yields null.
			try {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				StringBuilder fullXML = new StringBuilder();
				int len;
				byte[] block = new byte[1024];
				long lastDataRetrievedTime = System.currentTimeMillis();//最后一次拿到数据的时间
				while (true) {
					long inpuitCount = this.inputStream.available();
					if (inpuitCount <= 0) {
						if (System.currentTimeMillis() - lastDataRetrievedTime >= 10000) {
							break;
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					lastDataRetrievedTime = System.currentTimeMillis();//重置最后一次拿到数据的时间
					len = inputStream.read(block);
					buffer.write(block, 0, len);
					fullXML.append(new String(buffer.toByteArray(), "utf-8"));
					if (fullXML.toString().indexOf("</protocol>") != -1) {
						break;
					}
				}
				String protocolXML = new String(buffer.toByteArray(), "UTF-8");
				if (StringUtils.isEmpty(protocolXML) || protocolXML.indexOf("</protocol>") == -1) {
					return null;
				} else {
					XmlFileSend2 xmlFileSend2 = new XmlFileSend2();
					Protocol protocol = xmlFileSend2.fromXML(protocolXML);
					return protocol;
				}
			} catch (UnsupportedEncodingException e) {
				Log.e("exception", "exception>>>>", e);
			} catch (Exception e) {
				Log.e("exception", "exception>>>>", e);
			}
			return null;
		}
		
		@Override
		public void run() {
			String fileName = file.getName();
			long fileLength = file.length();
			// The ServerThread constructor binds its port before SEND_FILE is built, so the PORT
			// sent to the peer is already listening; start() begins accepting.
			ServerThread serverThread = new ServerThread();
			serverThread.start();
			Protocol protocol = new Protocol();
			Command command = new Command();
			command.setName("SEND_FILE");
			command.addParam("FILE_NAME", XMLUtil.encode(fileName));
			command.addParam("FILE_LENGTH", String.valueOf(fileLength));
			// IP and PORT tell the peer where to connect back. FILE_LENGTH here is the raw byte
			// count, unlike the formatted sizes in confirmFiles.
			command.addParam("IP", AddressUtil.getWifiIPAddress(context));
			command.addParam("PORT", String.valueOf(serverThread.getPort()));
			command.addParam("FILETYPE", fileType);
			protocol.setCommand(command);
			send2(protocol);
			// Waits up to 20000 ms, checking every 100 ms, for ServerThread to accept a connection
			// from the expected host.
			long old = System.currentTimeMillis();
			while (true) {
				long d = System.currentTimeMillis() - old;
				if (d >= 20000) {
					break;
				}
				if(serverThread.getSocket() == null){
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}else{
					break;
				}
			}
			// With no connection, the listener is closed, which ends its blocking accept, and this
			// file is marked failed. The completion reply is still awaited below.
			if(serverThread.getSocket() == null){
				serverThread.closeServerSocket();
				serverThread.interrupt();
				myNotification.getNotification().contentView.setTextViewText(R.id.sendfilePercent,context.getString(R.string.sendfailde));
				notificationManager.notify(myNotification.getNotificationId(),myNotification.getNotification());
			}else{
				OutputStream os = null;
				FileInputStream input = null;
				try {
					os = serverThread.getSocket().getOutputStream();
					input = new FileInputStream(file);
					byte[] buffer = new byte[2048];
					int temp;
					int num = 0;
					// Progress is reposted at most once per second: after 1,000,000 of 4,000,000
					// bytes, the bar and text show 25%. An empty file never enters the loop, so no
					// division by its zero length happens.
					old = System.currentTimeMillis();
					while ((temp = input.read(buffer)) != -1) {
						os.write(buffer, 0, temp);
						num += temp;
						if(System.currentTimeMillis()-old > 1000){
							old = System.currentTimeMillis();
							myNotification.getNotification().contentView.setProgressBar(R.id.sendfileProgress, 100,(int)(((double)num/(double)fileLength)*100), false);
							myNotification.getNotification().contentView.setTextViewText(R.id.sendfilePercent, (int)(((double)num/(double)fileLength)*100)+"%");
							notificationManager.notify(myNotification.getNotificationId(),myNotification.getNotification());
						}
					}
					os.flush();
					input.close();
					os.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					// A write error marks the file as failed and shuts the data socket down in
					// both directions; the finally block then closes it and the listener.
					myNotification.getNotification().contentView.setTextViewText(R.id.sendfilePercent, context.getString(R.string.sendfailde));
					notificationManager.notify(myNotification.getNotificationId(),myNotification.getNotification());
					try {
						serverThread.getSocket().shutdownInput();
						serverThread.getSocket().shutdownOutput();
					} catch (IOException e1) {
					}
				} 
				finally {
					try {
						if(input != null){
							input.close();
						}
						// Closing the data socket and the listener ends this transfer's
						// ServerThread.
						serverThread.getSocket().close();
						serverThread.closeServerSocket();
						serverThread.interrupt();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}
			
			//发送完成后，客户端在次收传输完成消息
			Protocol protocol2 = receive2();
			// The peer's reply on the control connection sets the final state. Result "0" shows
			// 100% and the completion text; any other result, or no reply within receive2's idle
			// limit, shows failure.
			if(protocol2 != null && protocol2.getNotification() != null){
				if ("0".equalsIgnoreCase(protocol2.getNotification().getResult())) {
					myNotification.getNotification().contentView.setProgressBar(R.id.sendfileProgress, 100, 100, false);
					myNotification.getNotification().contentView.setTextViewText(R.id.sendfilePercent,context.getString(R.string.resfile_OK));
					notificationManager.notify(myNotification.getNotificationId(),myNotification.getNotification());
				}else{
					myNotification.getNotification().contentView.setTextViewText(R.id.sendfilePercent,context.getString(R.string.sendfailde));
					notificationManager.notify(myNotification.getNotificationId(),myNotification.getNotification());
				}
			}else{
				myNotification.getNotification().contentView.setTextViewText(R.id.sendfilePercent,context.getString(R.string.sendfailde));
				notificationManager.notify(myNotification.getNotificationId(),myNotification.getNotification());
			}
			// Starting a new SendThread for the next entry keeps this chain going until
			// getNotRunMyNotification returns null.
			MyNotification myNotification2 = myNotifications.getNotRunMyNotification();
			try {
				if(socket != null){
					socket.close();
				}
			} catch (IOException e) {
			}
			if(myNotification2 != null){
				new SendThread(myNotification2).start();
			}
			
		}
	}
	
	/**
	 * Listens locally for the peer's connect-back that carries the file data.
	 */
	class ServerThread extends Thread{
		private int port = 3650;
		ServerSocket serverSocket;
		/**
		 * volatile so that SendThread's polling loop sees the socket assigned on this thread.
		 */
		volatile Socket socket;
		/**
		 * Tries port 3650 first and adds one after each bind failure, so a second listener open at
		 * the same time gets 3651. The loop only ends once a bind succeeds.
		 */
		public ServerThread() {
			while(true){
				try {
					serverSocket = new ServerSocket(port);
					break;
				} catch (IOException e) {
					e.printStackTrace();
					port ++;
				}
			}
		}
		public int getPort(){
			return port;
		}
		
		public void run() {
			try {
				// Keeps only a connection whose remote address equals the resolved ipAddress; any
				// other is closed and accept waits again. Closing serverSocket from another thread
				// makes accept throw, which ends this thread.
				InetAddress expectedPeer = InetAddress.getByName(ipAddress);
				while (true) {
					Socket accepted = serverSocket.accept();
					if (expectedPeer.equals(accepted.getInetAddress())) {
						socket = accepted;
						break;
					}
					try {
						accepted.close();
					} catch (IOException e) {
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Also used to unblock accept when no connection arrived in time.
		 */
		public void closeServerSocket(){
			try {
				serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		public Socket getSocket(){
			return socket;
		}
	}
}
