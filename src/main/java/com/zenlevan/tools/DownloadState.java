/*
 * Holds process-wide static state for one download session: a current number, a start time, and
 * success and failure counts. initState zeroes the counters and records the current time. endState
 * zeroes everything, including the time. The add methods increment a counter by one.
 */
package com.zenlevan.tools;

public class DownloadState {
	private static int currentNum = 0;// 当前ID
	private static long lastTime;// 下载统计的时间
	private static int downLoadOKCount = 0;// 下载成功的数量
	private static int downLoadErrorCount = 0;// 下载失败的数量

	// 设置当前加载BODY的数量
	public static void resetCurrentNum(int count) {
		DownloadState.currentNum = count;
	}

	// 读取当前ID
	public static int getCurrentNum() {
		return currentNum;
	}

	// 读取最后的时间
	public static long getLastTime() {
		return lastTime;
	}

	// 设置最后的时间
	public static void setLastTime(long lastTime) {
		DownloadState.lastTime = lastTime;
	}

	// 读取结束成功数量
	public static int getDownLoadOKCount() {
		return downLoadOKCount;
	}

	// 读取结束失败数量
	public static int getDownLoaderrorCount() {
		return downLoadErrorCount;
	}

	// 下载成功+1
	public static void addDownLoadOKCount() {
		downLoadOKCount++;
	}

	// 下载失败+1
	public static void addDownLoaderrorCount() {
		downLoadErrorCount++;
	}

	// 结束下载
	public static void endState() {
		DownloadState.downLoadOKCount = 0;
		DownloadState.downLoadErrorCount = 0;
		lastTime = 0;
		currentNum = 0;
	}

	// 初始化状态
	public static void initState() {
		DownloadState.downLoadOKCount = 0;
		DownloadState.downLoadErrorCount = 0;
		lastTime = System.currentTimeMillis();
		currentNum = 0;
	}
}
