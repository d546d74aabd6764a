/*
 * Handles one incoming file-send request from start to finish. It registers a Task under a
 * time-based id and passes the decoded file names, sizes and note to the UI handler. It then polls
 * that Task for up to 60 s for the user's answer and writes a RESPONSE back on the request socket.
 * If files were accepted, it first opens a result ServerSocket and puts its port in the response.
 * ServerThread accepts one connection from the sender and hands it to ResThread, which stores the
 * files in ContextSave.path with progress notifications. ResThread then shuts the server socket
 * down, so each request's data port is used once.
 */
package com.zenlevan.transferfile;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.widget.RemoteViews;

import com.zenlevan.android.MainActivity;
import com.zenlevan.android.R;
import com.zenlevan.bean.Command;
import com.zenlevan.bean.File;
import com.zenlevan.bean.Files;
import com.zenlevan.bean.Protocol;
import com.zenlevan.config.ContextSave;
import com.zenlevan.protocol.XmlFileSend;
import com.zenlevan.tools.MimeUtils;
import com.zenlevan.tools.NotificationManagers;
import com.zenlevan.tools.OtherUtil;
import com.zenlevan.tools.Task;
import com.zenlevan.tools.Tasks;
import com.zenlevan.tools.XMLUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * 网关请求发送
 * 
 * 
 */
public class ThreadRequestGetway extends Thread {
	private Protocol protocol = null;
	private OutputStream outputStream = null;
	private ServerSocket resustServerSocket = null;
	/**
	 * Starting port for the result socket, read from the system property rem.dataPort with 3456 as
	 * default; run() increments it until a ServerSocket binds.
	 */
	private int resultPort = Integer.getInteger("rem.dataPort", 3456);
	/**
	 * Set only when an accepted, non-empty file list opens a result socket; ResThread's finally
	 * block closes and interrupts it once the transfer ends.
	 */
	ServerThread serverThread = null;

	/**
	 * Only the request socket's output stream is kept; if getOutputStream fails it stays null, and
	 * send() swallows the resulting exception.
	 */
	public ThreadRequestGetway(Socket socket, Protocol protocol) {
		this.protocol = protocol;
		try {
			this.outputStream = socket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		Command command = protocol.getCommand();
		String machineName = command.getDeveiceName();
		String remarks = null;
		Files filesObj = command.getFiles();
		if (filesObj != null) {
			remarks = XMLUtil.decode(filesObj.getNote() == null ? ""
					: filesObj.getNote());
		}
		// The current time in milliseconds serves as the task id that links this thread, the
		// registered Task and the UI message.
		String taskid = String.valueOf(System.currentTimeMillis());
		ArrayList<String> fileNames = new ArrayList<String>();
		ArrayList<String> fileSize = new ArrayList<String>();

		// fileNames and fileSize hold decoded, display-ready values for the UI, while fileList
		// keeps the raw names used later to match the user's choices.
		List<File> fileList = filesObj != null ? filesObj.getFileList()
				: new ArrayList<File>();
		if (fileList != null && fileList.size() > 0) {
			for (int i = 0; i < fileList.size(); i++) {
				fileNames.add(XMLUtil.decode(fileList.get(i).getName()));
				fileSize.add(OtherUtil.getFileSize(fileList.get(i).getSize()));
			}
		}

		Task task = new Task();
		task.setMachineName(machineName);
		task.setTaskId(taskid);
		Tasks.addTask(task);

		// The message carries the task id as obj and the files, sizes and remarks in its Bundle;
		// with no handler nothing is shown, and the wait below runs to its timeout unless the Task
		// is answered elsewhere.
		if (MainActivity.myhaHandler != null) {
			Message message = MainActivity.myhaHandler.obtainMessage();
			message.obj = taskid;
			Bundle b = new Bundle();
			b.putStringArrayList("files", fileNames);
			b.putStringArrayList("sizes", fileSize);
			b.putString("remarks", remarks);
			message.setData(b);
			MainActivity.myhaHandler.sendMessage(message);
		}

		Task t = null;
		long currentTime_long = System.currentTimeMillis();
		// Polls the Task every 200 ms until isIsres() is true or more than 60000 ms have passed;
		// with no answer this is roughly 300 rounds, and the response then carries agree "0".
		do {
			t = Tasks.getTaskById(taskid);
			if (t.isIsres() == false) {// 然后循环去获取结果
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
			}
			long nowTime_long = System.currentTimeMillis();
			if (t.isIsres() == true
					|| (nowTime_long - currentTime_long > 60 * 1000))
				break;
		} while (true);

		t = Tasks.getTaskById(taskid);

		// 发送回执
		Protocol p = new Protocol();
		Command rescmd = new Command();
		rescmd.setName("RESPONSE");

		// Each chosen name is encoded back and compared, trimmed, with the raw request names to
		// recover its id and size; a result with no match is added with its name only and no id or
		// size.
		if (t.isIsres() == true) {
			rescmd.setAgree("1");
			Files fs = new Files();
			fs.setNote("");
			for (int r = 0; r < t.getResults().size(); r++) {
				File f = new File();
				f.setName(XMLUtil.encode(t.getResults().get(r)));
				for (int j = 0; j < fileList.size(); j++) {
					if (fileList.get(j).getName().trim()
							.equals(f.getName().trim())) {
						f.setId(fileList.get(j).getId());
						f.setSize(fileList.get(j).getSize());
						break;
					}
				}
				fs.getFileList().add(f);
			}

			// If the user answered but chose no files, the request is still refused with agree
			// "0".
			if (fs.getFileList().size() > 0) {
				rescmd.setFiles(fs);
				// Tries ports upward until one binds, e.g. 3456 busy then 3457; the ServerThread
				// is started before send(), so the socket is already listening when the sender
				// reads the port from the RESPONSE.
				while (true) {
					try {
						resustServerSocket = new ServerSocket(resultPort);
						break;
					} catch (Exception e) {
						resultPort++;
					}
				}

				rescmd.setPort(String.valueOf(resultPort));
				serverThread = new ServerThread(resustServerSocket, fs);
				serverThread.start();
			} else {
				rescmd.setAgree("0");
				rescmd.setReason("");
			}
		} else {
			rescmd.setAgree("0");
			rescmd.setReason("");
		}

		// The request's session id is echoed so the sender can pair this RESPONSE with its
		// request.
		rescmd.setSessionId(command.getSessionId());
		p.setCommand(rescmd);
		send(p);

		String downloadDirectory = ContextSave.path;
		java.io.File file = new java.io.File(downloadDirectory);
		if (!file.exists()) {
			file.mkdirs();
		}
		// Waits up to 20 s, checking every 100 ms, for the sender to connect; if no one has,
		// closing the server socket makes the blocked accept() throw so ServerThread ends.
		if (rescmd.getAgree().trim().equals("1") && serverThread != null) {
			long begintime = System.currentTimeMillis();
			while (true) {
				long endTime = System.currentTimeMillis();
				if (endTime - begintime >= 20 * 1000) {
					break;
				}
				Socket s = serverThread.getSocket();
				if (s != null) {
					break;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
			Socket s = serverThread.getSocket();
			if (s == null) {
				serverThread.closeServerSocket();
				serverThread.interrupt();
			}
		}

	}

	/**
	 * Serializes the protocol with XmlFileSend and writes it as UTF-8 on the request socket;
	 * errors are ignored, so callers cannot tell whether the peer received it.
	 */
	public void send(Protocol p) {
		XmlFileSend pt = new XmlFileSend();
		String ss = pt.buildXml(p);
		try {
			outputStream.write(ss.getBytes("UTF-8"));
			outputStream.flush();
		} catch (Exception e) {
		}
	}

	/**
	 * Accepts exactly one connection; socket is volatile so the waiting loop in the outer run()
	 * sees it as soon as accept() returns.
	 */
	class ServerThread extends Thread {
		volatile Socket socket;
		Files fs = null;

		ServerSocket serverSocket;

		public ServerThread(ServerSocket serverSocket, Files fs) {
			this.serverSocket = serverSocket;
			this.fs = fs;
		}

		@Override
		public void run() {
			try {
				// Blocks until the sender connects or the server socket is closed; closing it
				// during the wait makes accept() throw, which is printed, and the thread ends.
				socket = serverSocket.accept();
				new ResThread(socket, fs).start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public void closeServerSocket() {
			try {
				serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public Socket getSocket() {
			return socket;
		}
	}

	/**
	 * Reads the accepted files in list order from one stream, each as exactly getSize() bytes with
	 * no delimiters, so the sender must write the same files in the same order and sizes.
	 */
	class ResThread extends Thread {
		private Socket socket = null;
		private InputStream inputStream = null;
		private Files fs = null;

		public ResThread(Socket socket, Files fs) {
			this.socket = socket;
			this.fs = fs;
			try {
				inputStream = this.socket.getInputStream();
			} catch (IOException e) {
			}
		}

		@Override
		public void run() {
			NotificationManager notificationManager = (NotificationManager) ContextSave.context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			long currenttiem = 0;
			OutputStream out = null;
			Notification notif = null;
			int notificationId = 0;
			try {
				java.io.File dir = new java.io.File(ContextSave.path);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				// currenttiem records when data last arrived; it is shared across files, and the
				// 10 s stall check below is measured from it.
				currenttiem = System.currentTimeMillis();
				notificationId = 0;
				for (int i = 0; i < fs.getFileList().size(); i++) {
					out = null;
					long l = fs.getFileList().get(i).getSize();
					long currentnum = 0;
					java.io.File file = new java.io.File(ContextSave.path,
							XMLUtil.decode(fs.getFileList().get(i).getName()));
					// An existing name gets the current millis inserted before the extension, e.g.
					// report.pdf becomes report1700000000000.pdf; a name with no dot after its
					// first character gets the millis appended at the end.
					if (file.exists()) {
						String fn = XMLUtil.decode(fs.getFileList().get(i).getName());
						if (fn.indexOf(".") > 0) {
							String my = fn.substring(0, fn.lastIndexOf("."));
							my = my + System.currentTimeMillis();
							String hz = fn.substring(fn.lastIndexOf("."));
							file = new java.io.File(ContextSave.path, my
									+ hz);
						} else {
							file = new java.io.File(ContextSave.path, fn
									+ System.currentTimeMillis());
						}
					}
					// The final path must resolve inside the download directory, so a name such as
					// ../x is rejected with an IOException.
					if (!isInsideDirectory(
							new java.io.File(ContextSave.path, ""), file)) {
						throw new IOException();
					}
					out = (OutputStream) new FileOutputStream(file);
					notificationId = NotificationManagers.getInstance()
							.getNotificationId();
					notif = new Notification(R.drawable.remlogo,
							ContextSave.context
									.getString(R.string.resfilenow),
							System.currentTimeMillis());
					notif.contentView = new RemoteViews(
							ContextSave.context.getPackageName(),
							R.layout.sendfileprogress);
					notif.contentView.setProgressBar(
							R.id.sendfileProgress, 100, 0, false);
					notif.contentView
							.setTextViewText(R.id.sendfileTitle, fs
									.getFileList().get(i).getName());
					notif.contentView.setTextViewText(
							R.id.sendfilePercent, "0%");
					Intent intent = new Intent(ContextSave.context,
							ContextSave.context.getClass());
					notif.contentIntent = PendingIntent.getActivity(
							ContextSave.context, 0, intent, 0);
					notificationManager.notify(notificationId, notif);

					long ctime = System.currentTimeMillis();
					// Copies until the declared size is reached; if no bytes are available it
					// sleeps 200 ms, and it fails once more than 10 s have passed since data last
					// arrived.
					while (currentnum < l) {
						if (inputStream.available() <= 0) {
							long cctime = System.currentTimeMillis();
							if (cctime - currenttiem > 10 * 1000) {// 10秒没有数据就认为是网络不好咯
								throw new IOException();
							}
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
							}
							continue;
						}
						// The read size shrinks as the file nears its end so no read goes past it
						// into the next file's bytes; e.g. 1100 bytes remaining reads up to 1024,
						// then 76 remaining reads up to 50, and the last 26 are read one byte at a
						// time.
						if ((l - currentnum) > 1024) {
							byte[] datas = new byte[1024];
							int c = inputStream.read(datas);
							out.write(datas, 0, c);
							currentnum = currentnum + c;
						} else if ((l - currentnum) > 500) {
							byte[] datas = new byte[500];
							int c = inputStream.read(datas);
							out.write(datas, 0, c);
							currentnum = currentnum + c;
						} else if ((l - currentnum) > 300) {
							byte[] datas = new byte[300];
							int c = inputStream.read(datas);
							out.write(datas, 0, c);
							currentnum = currentnum + c;
						} else if ((l - currentnum) > 200) {
							byte[] datas = new byte[200];
							int c = inputStream.read(datas);
							out.write(datas, 0, c);
							currentnum = currentnum + c;
						} else if ((l - currentnum) > 100) {
							byte[] datas = new byte[100];
							int c = inputStream.read(datas);
							out.write(datas, 0, c);
							currentnum = currentnum + c;
						} else if ((l - currentnum) > 50) {
							byte[] datas = new byte[50];
							int c = inputStream.read(datas);
							out.write(datas, 0, c);
							currentnum = currentnum + c;
						} else {
							int data = inputStream.read();
							currentnum++;
							out.write(data);
						}

						currenttiem = System.currentTimeMillis();
						// Updates at most once per second with a truncated percentage, e.g. 512 of
						// 2048 bytes gives 25%.
						if ((System.currentTimeMillis() - ctime) > 1000) {// 每秒更新一次通知进度
							ctime = System.currentTimeMillis();
							double d = (double) currentnum / (double) l;
							d = d * 100;
							int bfb = (int) d;
							notif.contentView.setProgressBar(
									R.id.sendfileProgress, 100, bfb, false);
							notif.contentView.setTextViewText(
									R.id.sendfilePercent, bfb + "%");
							notificationManager.notify(notificationId,
									notif);
						}

					}
					// A finished file's notification changes to a done state whose tap opens the
					// saved file through ACTION_VIEW with a MIME type guessed from its name.
					out.flush();
					out.close();

					Intent intent2 = new Intent(Intent.ACTION_VIEW);
					String fileType = MimeUtils.getMimeType(fs
							.getFileList().get(i).getName());
					intent2.setDataAndType(Uri.fromFile(file), fileType);

					notif.contentIntent = PendingIntent.getActivity(
							ContextSave.context, 0, intent2, 0);
					notif.contentView.setTextViewText(
							R.id.sendfilePercent,
							ContextSave.context
									.getString(R.string.resfile_OK));
					notif.contentView.setProgressBar(R.id.sendfileProgress,
							100, 100, false);
					notificationManager.notify(notificationId, notif);
				}
			} catch (Exception e) {
				// Any failure marks the current notification as failed and stops all remaining
				// files; files already completed stay on disk.
				if (notif != null) {
					notif.contentView.setTextViewText(R.id.sendfilePercent,
							ContextSave.context.getString(R.string.sendfailde));
					notificationManager.notify(notificationId, notif);
				}
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
				}
				// Closes the data socket and the one-shot server socket whether the transfer
				// succeeded or not.
				try {
					socket.close();
					// 释放server端
					serverThread.closeServerSocket();
					serverThread.interrupt();
				} catch (IOException e) {
				}
			}
		}

		/**
		 * Both paths are canonicalized, resolving ".." segments, and the base gets a trailing
		 * separator, so a sibling such as /sdcard/recv2 does not pass for the base /sdcard/recv.
		 */
		private boolean isInsideDirectory(java.io.File base, java.io.File f)
				throws IOException {
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(java.io.File.separator)) {
				basePath = basePath + java.io.File.separator;
			}
			return f.getCanonicalPath().startsWith(basePath);
		}
	}
}
