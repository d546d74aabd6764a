/*
 * Accepts one incoming file attached to a chat message and starts its download. The thread marks
 * the matching file entry in the message's JSON content as accepted and makes sure the download
 * manager has a Task for that uuid. It then saves the content back through ChatSmsMgr, asks the
 * chat screen to refresh, and starts a ThreadDownload unless the task is already finished.
 */
package com.zenlevan.chat;

import com.zenlevan.chatfile.SocketRequestFile;
import com.zenlevan.chatfile.Task;
import com.zenlevan.chatfile.TaskDownloadMgr;
import com.zenlevan.chatfile.ThreadDownload;
import com.zenlevan.config.ContextSave;
import com.zenlevan.tools.Base64;
import com.zenlevan.tools.JsonTool;
import com.zenlevan.tools.Tools;

import java.io.File;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadAcceptFile extends Thread {
	private ChatSms item;
	private String uuid;
	private ChatSmsMgr chatSmsMgr;
	/**
	 * The set holds ids of messages being handled so the same message is not processed twice at
	 * once. It is a plain HashSet shared across threads; access to it is made while holding its lock.
	 */
	public static HashSet<Integer> set = new HashSet<Integer>();

	public ThreadAcceptFile(ChatSms item,String uuid,ChatSmsMgr chatSmsMgr) {
		this.item = item;
		this.uuid = uuid;
		this.chatSmsMgr = chatSmsMgr;
	}

	@Override
	public void run() {
		synchronized (set) {
			if (set.contains(item.getId()) || this.uuid == null
					|| this.uuid.trim().equals("")) {
				return;
			}
		}

		String path = Tools.getExternalStorageDirectory();
		if (path == null) {
			return;
		}
		this.uuid = this.uuid.trim();
		
		synchronized (set) {
			// add returns false if another thread claimed the id after the first check, so only
			// one thread goes on with a given message.
			if (!set.add(item.getId())) {
				return;
			}
		}
		String content = item.getContent();
		Task task = null;
		try {
			JSONArray array = new JSONArray(content);
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				Integer type = JsonTool.getJsonInteger(json, "type");
				// Only type 2 entries carry files, and of those only the one whose uuid matches
				// the requested one, ignoring case, is changed.
				if (type == 2) {
					JSONObject jsonFile = JsonTool.getJsonObject(json, "value");
					String uuid = JsonTool.getJsonString(jsonFile, "uuid");
					if (!this.uuid.equalsIgnoreCase(uuid)) {
						continue;
					}
					jsonFile.put("accept", true);// 表示接收文件
					// 如果不存在

					task = (Task) ActivityChatMain.taskDownloadMgr.operator(
							TaskDownloadMgr.TYPE_GET_TASK, uuid, ThreadChatListener.id);
					// An existing task is reused as it is. A new one takes its name, length, md5
					// and app code from the entry, gets a free path in the app download folder,
					// and is stored in the manager.
					if (task == null) {
						task = new Task();
						task.setUuid(uuid);
						String fileName = Base64.decodeString2String(JsonTool
								.getJsonString(jsonFile, "filename"));
						task.setFileName(fileName);
						task.setLength(JsonTool
								.getJsonLong(jsonFile, "length"));
						task.setMd5(JsonTool.getJsonString(jsonFile, "md5"));
						task.setAbsoluteFileName(getCreateFileName(
								Tools.getAppDownloadPath(path), fileName));

						System.out.println("task.getAbsoluteFileName()="
								+ task.getAbsoluteFileName());

						task.setAppCode(JsonTool
								.getJsonString(jsonFile, "appcode"));
						ActivityChatMain.taskDownloadMgr.operator(
								TaskDownloadMgr.TYPE_UPDATE, task, ThreadChatListener.id);
					}
				}
			}
			content = array.toString();
			item.setContent(content);
			chatSmsMgr.updateSmtContent(item, ThreadChatListener.id);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The id is released after the save, even when parsing failed, so a later accept of the
		// same message can run.
		synchronized (set) {
			set.remove(item.getId());
		}

		// 刷新UI
		if (ChatStaticVariables.handlerChat != null) {
			ChatStaticVariables.handlerChat.sendEmptyMessage(ChatMsg.LISTVIEW_REFRESH);
		}
		// 启动下载任务
		if (task != null && task.getPercent() != SocketRequestFile.FINISH) {
			System.out.println("->222");
			ThreadDownload thread = new ThreadDownload(ContextSave.context,
					ThreadChatListener.username, ThreadChatListener.password,
					this.uuid, true);
			thread.start();
		} else {
			System.out.println("->111");
		}
		super.run();
	}

	/**
	 * Returns a path in the folder that does not exist yet: the plain name first, then name(1),
	 * name(2) and so on, placed before the extension. Example: if a.txt exists, a(1).txt is tried
	 * next; archive.tar.gz becomes archive.tar(1).gz.
	 */
	public String getCreateFileName(String path, String fileName) {
		path = path.replace("\\", "/");
		path = path.replace("//", "/");

		String filePath;
		if (!path.endsWith("/")) {
			filePath = path + "/";
		} else {
			filePath = path;
		}
		String filePathContinual;
		fileName = baseName(fileName);
		// 将文件名分成前缀与扩展名，便于后续进行续加操作
		String nameS;
		String exten = "";
		int pos = fileName.lastIndexOf(".");
		if (pos != -1) {
			nameS = fileName.substring(0, pos);
			exten = fileName.substring(pos, fileName.length());
		} else {
			nameS = fileName;
		}

		filePathContinual = filePath + fileName;

		File file = new File(filePathContinual);
		int i = 1;
		while (file.exists()) {
			filePathContinual = filePath + nameS + "(" + i + ")" + exten;
			file = new File(filePathContinual);
			i++;
		}

		return filePathContinual;
	}

	private static String baseName(String fileName) {
		String name = fileName.replace("\\", "/");
		// Keeps only the text after the last slash or backslash of the name that was sent; "." and
		// ".." become empty.
		name = name.substring(name.lastIndexOf('/') + 1);
		if (name.equals(".") || name.equals("..")) {
			name = "";
		}
		return name;
	}
}
