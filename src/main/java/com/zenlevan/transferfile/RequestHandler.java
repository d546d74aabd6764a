/*
 * Handles one incoming file-send request read from a socket, on the calling thread. invokeCommand
 * registers a Task and tells the UI through MainActivity.myhaHandler. It then polls for the user's
 * answer for up to 60 seconds and writes a RESPONSE command back as UTF-8 XML. When files are
 * accepted, it binds a ServerSocket on the first free port from resultPort upward and reports that
 * port in the response. A ServerThread takes one connection on it and passes that connection, with
 * the accepted files, to ThreadReceiveData. invokeCommand finally waits up to 20 seconds for that
 * connection and closes the listener if none arrived.
 */
package com.zenlevan.transferfile;

import android.os.Bundle;
import android.os.Message;

import com.zenlevan.android.MainActivity;
import com.zenlevan.bean.Command;
import com.zenlevan.bean.File;
import com.zenlevan.bean.Files;
import com.zenlevan.bean.Protocol;
import com.zenlevan.config.ContextSave;
import com.zenlevan.protocol.XmlFileSend;
import com.zenlevan.tools.OtherUtil;
import com.zenlevan.tools.Task;
import com.zenlevan.tools.Tasks;
import com.zenlevan.tools.XMLUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

//title: 命令的生成

public class RequestHandler {

	private Protocol protocol = null;
	private OutputStream outputStream = null;
	private ServerSocket resustServerSocket = null;
	/**
	 * Integer.getInteger falls back to 3456 when rem.dataPort is missing or not an integer. This
	 * is only the first port tried; binding moves it upward.
	 */
	private int resultPort = Integer.getInteger("rem.dataPort", 3456);

	ServerThread serverThread = null;

	/**
	 * If getOutputStream fails, outputStream stays null. Each later send then fails inside its own
	 * catch and writes nothing.
	 */
	public RequestHandler(Socket socket, Protocol protocol) {
		this.protocol = protocol;
		try {
			outputStream = socket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 等待用户确认接收文件，并回复结果
	 */
	public void invokeCommand() {
		Command command = protocol.getCommand();

		String machineName = command.getDeveiceName();// 设备名称

		String remarks = null;// 备注

		Files filesObj = command.getFiles();

		if (filesObj != null) {
			// A missing note becomes "", which is then unescaped. remarks stays null when the
			// command has no Files element.
			remarks = filesObj.getNote() == null ? "" : filesObj.getNote();
			remarks = XMLUtil.decode(remarks);
		}

		// The key under which Tasks stores this task. The polling loop below reads the task back
		// by this key, and the UI message carries it as msg.obj.
		String taskid = String.valueOf(System.currentTimeMillis());

		ArrayList<String> files = new ArrayList<String>();
		ArrayList<String> sizes = new ArrayList<String>();

		List<File> fileList = filesObj == null ? new ArrayList<File>() : filesObj.getFileList();

		if (fileList != null && fileList.size() > 0) {
			for (int i = 0; i < fileList.size(); i++) {
				// files and sizes are parallel lists: index i in each describes the same incoming
				// file.
				files.add(XMLUtil.decode(fileList.get(i).getName()));
				sizes.add(OtherUtil.getFileSize(fileList.get(i).getSize()));
			}
		}

		// 动态创建一个任务
		Task task = new Task();
		task.setMachineName(machineName);
		task.setTaskId(taskid);

		Tasks.addTask(task);

		// With no handler, no prompt is shown, and the loop below runs until the 60-second timeout
		// unless the task is marked answered some other way.
		if (MainActivity.myhaHandler != null) {
			Message msg = MainActivity.myhaHandler.obtainMessage();

			msg.obj = taskid;

			Bundle data = new Bundle();
			data.putStringArrayList("files", files);
			data.putStringArrayList("sizes", sizes);
			data.putString("remarks", remarks);

			msg.setData(data);

			MainActivity.myhaHandler.sendMessage(msg);

		}

		long start = System.currentTimeMillis();

		long end;

		Task task2;

		// Checks every 200 ms and stops once isIsres is true or more than 60000 ms have passed.
		while (true) {

			task2 = Tasks.getTaskById(taskid);

			if (task2.isIsres() == false) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
			}

			end = System.currentTimeMillis();

			// 如果已经响应了，或者已经超时了，跳出来，否则进行循环等待//没有点击完接收和拒绝都算超时
			if (task2.isIsres() || (end - start) > 60 * 1000)
				break;
		}

		task2 = Tasks.getTaskById(taskid);

		Protocol p = new Protocol();
		Command rescmd = new Command();
		rescmd.setName("RESPONSE");

		if (task2.isIsres()) {
			rescmd.setAgree("1");
			Files fs = new Files();
			fs.setNote("");
			for (int i = 0; i < task2.getResults().size(); i++) {
				com.zenlevan.bean.File f = new com.zenlevan.bean.File();
				// Each chosen name is escaped again and compared, trimmed, with the names as they
				// came in, to copy their id and size. A name with no match is sent without id or
				// size.
				f.setName(XMLUtil.encode(task2.getResults().get(i)));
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
			// An agreement that lists no files is sent as a refusal with agree "0".
			if (fs.getFileList().size() > 0) {
				rescmd.setFiles(fs);
				// Tries ports upward from resultPort until one binds. The field keeps the port
				// that bound, and that port is reported to the peer.
				while (true) {
					try {
						resustServerSocket = new ServerSocket(resultPort);
						break;
					} catch (Exception e) {
						resultPort++;
					}
				}
				
				rescmd.setPort(resultPort+"");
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

		// Copying the session id ties this response to the request it answers.
		rescmd.setSessionId(command.getSessionId());

		p.setCommand(rescmd);
		send(p);

		// Makes sure the ContextSave.path directory exists before any data arrives.
		String root = ContextSave.path;

		java.io.File file = new java.io.File(root);

		if (!file.exists()) {
			file.mkdirs();
		}
		
		// Waits up to 20 s, checking every 100 ms, for ServerThread to accept. If nothing
		// connects, closing the listener makes the blocked accept throw, which ends that thread.
		if (rescmd.getAgree().trim().equals("1") && serverThread!=null) {

			long start2 = System.currentTimeMillis();

			long end2;

			while (true) {
				end2 = System.currentTimeMillis();
				if (end2 - start2 >= 1000 * 20 || (serverThread.getSocket() != null)) {
					break;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}

			if (serverThread.getSocket() == null) {
				serverThread.closeServerSocket();
				serverThread.interrupt();
			}

		}
	}

	/**
	 * 发送
	 */
	public void send(Protocol protocol) {
		// Write errors are swallowed, so the caller cannot tell whether the response reached the
		// peer.
		XmlFileSend pt = new XmlFileSend();
		String xml = pt.buildXml(protocol);
		System.out.println("发送命令:" + "xml=" + xml);
		try {
			outputStream.write(xml.getBytes("UTF-8"));
			outputStream.flush();
		} catch (Exception e) {
		}
	}

	/**
	 * Accepts exactly one connection and closes the listener at once, so no second peer can
	 * connect. The socket field is volatile so that invokeCommand's polling thread sees the
	 * accepted socket.
	 */
	class ServerThread extends Thread {

		ServerSocket serverSocket;
		Files fs = null;
		volatile Socket socket;

		public ServerThread(ServerSocket serverSocket, Files fs) {
			this.serverSocket = serverSocket;
			this.fs = fs;
		}

		public void run() {
			try {
				socket = serverSocket.accept();
				closeServerSocket();
				new ThreadReceiveData(socket, fs.getFileList()).start();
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

}
