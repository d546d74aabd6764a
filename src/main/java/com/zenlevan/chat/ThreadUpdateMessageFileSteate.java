/*
 * Marks one file entry of a chat message as complete once its transfer is done. It looks up the
 * Task for the uuid in the download manager and then in the upload manager. It sets percent to
 * FINISH on each type-2 entry whose uuid matches, adds the task's absolute path in Base64 when a
 * task exists, and saves the content through ChatSmsMgr. Its static set of message ids keeps two
 * of these threads off the same message at once, and is separate from ThreadAcceptFile's set.
 */
package com.zenlevan.chat;

import com.zenlevan.chatfile.SocketRequestFile;
import com.zenlevan.chatfile.Task;
import com.zenlevan.chatfile.TaskDownloadMgr;
import com.zenlevan.chatfile.TaskUploadMgr;
import com.zenlevan.tools.Base64;
import com.zenlevan.tools.JsonTool;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于更新文件上传下载状态
 */
public class ThreadUpdateMessageFileSteate extends Thread {
	private ChatSms item;
	private String uuid;
	private ChatSmsMgr chatSmsMgr;
	public static HashSet<Integer> set = new HashSet<Integer>();

	public ThreadUpdateMessageFileSteate(ChatSms item, String uuid,
			ChatSmsMgr chatSmsMgr) {
		this.item = item;
		this.uuid = uuid;
		this.chatSmsMgr = chatSmsMgr;
	}

	@Override
	public void run() {
		if (this.uuid == null || this.uuid.trim().equals("")) {
			return;
		}
		synchronized (set) {
			// If another thread already holds this message id, this one returns without changing
			// anything.
			if (!set.add(item.getId())) {
				return;
			}
		}

		this.uuid = this.uuid.trim();
		String content = item.getContent();
		Task task = (Task) ActivityChatMain.taskDownloadMgr.operator(
				TaskDownloadMgr.TYPE_GET_TASK, uuid, ThreadChatListener.id);
		// A file this phone sent has its task in the upload manager; a file sent from elsewhere
		// has no task, and then only the percent is written.
		if (task == null) {
			task = (Task) ActivityChatMain.taskUploadMgr.operator(TaskUploadMgr.TYPE_GET_TASK, uuid,
					ThreadChatListener.id);
		}
		try {
			JSONArray array = new JSONArray(content);
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				Integer type = JsonTool.getJsonInteger(json, "type");
				if (type == 2) {
					JSONObject jsonFile = JsonTool.getJsonObject(json, "value");
					String uuid = JsonTool.getJsonString(jsonFile, "uuid");
					// percent is set to FINISH whether or not a task was found; only the path
					// depends on the task.
					if (this.uuid.equalsIgnoreCase(uuid)) {
						jsonFile.put("percent", SocketRequestFile.FINISH);
						if (task != null) {
							jsonFile.put("absolutefilename",
									Base64.encodeString2String(task
											.getAbsoluteFileName()));
						}
					}
				}
			}
			content = array.toString();
			item.setContent(content);
			chatSmsMgr.updateSmtContent(item, ThreadChatListener.id);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Released even when parsing failed, so a later update of the same message can run.
		synchronized (set) {
			set.remove(item.getId());
		}
		super.run();
	}

}
