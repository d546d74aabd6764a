package com.zenlevan.sockethandler;

import android.os.Bundle;
import android.os.Message;

import com.zenlevan.android.MainActivity;
import com.zenlevan.computerfile.Command;
import com.zenlevan.computerfile.Notification;
import com.zenlevan.computerfile.Protocol;
import com.zenlevan.socket.ThreadClient;
import com.zenlevan.tools.Task;
import com.zenlevan.tools.Tasks;
import com.zenlevan.tools.XMLUtil;

import java.util.ArrayList;

/**
 * CONFIRM_FILES: 电脑要推送文件，先让用户确认。
 * 参数 FILE_NAME 为 "file:"+编码后的文件名 依次相连，FILE_LENGTH 为 "size:"+大小(文字) 依次相连，
 * MACHINE_NAME 为电脑名，REMARKS 为编码后的备注。
 * 通过ResFileActivity询问用户(最多60秒)，回复的message为同意接收的文件 "file:"+编码后的文件名 依次相连，
 * 全部拒绝或超时时message为空。
 */
public class ConfirmFileHandler {
	private ThreadClient threadClient;

	public ConfirmFileHandler(ThreadClient threadClient) {
		this.threadClient = threadClient;
	}

	public Protocol process(Protocol protocol) {
		Command command = protocol.getCommand();
		String machineName = command.getParam("MACHINE_NAME");
		String remarks = command.getParam("REMARKS");
		remarks = XMLUtil.decode(remarks == null ? "" : remarks);

		ArrayList<String> files = new ArrayList<String>();
		for (String name : split(command.getParam("FILE_NAME"), "file:")) {
			files.add(XMLUtil.decode(name).trim());
		}
		ArrayList<String> sizes = split(command.getParam("FILE_LENGTH"), "size:");
		while (sizes.size() < files.size()) {
			sizes.add("");
		}

		StringBuilder message = new StringBuilder();
		if (files.size() > 0) {
			Task task = new Task();
			task.setMachineName(machineName);
			synchronized (Tasks.class) {
				long id = System.currentTimeMillis();
				while (Tasks.getTaskById(String.valueOf(id)) != null) {
					id++;
				}
				task.setTaskId(String.valueOf(id));
				Tasks.addTask(task);
			}

			// 通知界面弹出接收文件的确认框
			if (MainActivity.myhaHandler != null) {
				Message msg = MainActivity.myhaHandler.obtainMessage();
				msg.obj = task.getTaskId();
				Bundle data = new Bundle();
				data.putStringArrayList("files", files);
				data.putStringArrayList("sizes", sizes);
				data.putString("remarks", remarks);
				msg.setData(data);
				MainActivity.myhaHandler.sendMessage(msg);
			}

			// 等待用户应答，最多60秒
			long start = System.currentTimeMillis();
			while (!task.isIsres() && System.currentTimeMillis() - start <= 60 * 1000) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					break;
				}
			}

			if (task.isIsres()) {
				for (String name : task.getResults()) {
					message.append("file:").append(XMLUtil.encode(name));
				}
			}
		}

		Notification notification = new Notification();
		notification.setName("CONFIRM_FILES");
		notification.setUuid(command.getUuid());
		notification.setResult("0");
		notification.setMessage(message.toString());
		Protocol result = new Protocol();
		result.setNotification(notification);
		return result;
	}

	/**
	 * "file:a.txtfile:b.txt" -> [a.txt, b.txt]
	 */
	private static ArrayList<String> split(String value, String prefix) {
		ArrayList<String> list = new ArrayList<String>();
		if (value == null) {
			return list;
		}
		int pos = value.indexOf(prefix);
		while (pos > -1) {
			int next = value.indexOf(prefix, pos + prefix.length());
			String item = (next > -1) ? value.substring(pos + prefix.length(), next) : value.substring(pos + prefix.length());
			list.add(item);
			pos = next;
		}
		return list;
	}
}
