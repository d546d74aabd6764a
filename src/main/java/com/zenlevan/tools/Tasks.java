package com.zenlevan.tools;

import java.util.HashMap;
import java.util.Map;

/**
 * 接收文件任务的登记表，按任务id查找
 */
public class Tasks {
	private static final Map<String, Task> tasks = new HashMap<String, Task>();

	public static synchronized void addTask(Task task) {
		tasks.put(task.getTaskId(), task);
	}

	public static synchronized Task getTaskById(String taskId) {
		return tasks.get(taskId);
	}
}
