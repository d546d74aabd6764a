/*
 * Builds the backend endpoint URLs by appending a fixed path to one root URL. The root is read
 * once, when the class loads, from the system property zenlevan.backend, with a built-in default
 * when the property is unset. Each getter formats that same root with its own path and keeps no
 * other state, so a getter returns the same string for as long as the process runs. Changing the
 * property after the class has loaded has no effect.
 */
package com.zenlevan.tools;

import java.text.MessageFormat;

public class UrlBroker {
	
	// The system property zenlevan.backend points it at another backend (runs on this machine).
	private static final String WEB_ROOT_URL=System.getProperty("zenlevan.backend", "http://api.example");
	
	/**
	 * 跟踪日志
	 */
	public static String getUrlOfTracelog() {
		String url = MessageFormat.format("{0}/tracelog", WEB_ROOT_URL);
		return url;
	}
	
	/**
	 * 用户反馈
	 */
	public static String getUrlOfFeedback() {
		String url = MessageFormat.format("{0}/feedback", WEB_ROOT_URL);
		return url;
	}	
	
	/**
	 * 最新版本
	 */
	public static String getUrlOfCurrentVersion() {
		String url = MessageFormat.format("{0}/android/currentversion", WEB_ROOT_URL);
		return url;
	}	
	
	/**
	 * 用户认证
	 */
	public static String getUrlOfAuthenticate() {
		String url = MessageFormat.format("{0}/authenticate", WEB_ROOT_URL);
		return url;
	}
	
	/**
	 * 用户注册
	 */
	public static String getUrlOfRegister() {
		String url = MessageFormat.format("{0}/register", WEB_ROOT_URL);
		return url;
	}	
	
	/**
	 * 电脑信息
	 */
	public static String getUrlOfComputerList() {
		String url = MessageFormat.format("{0}/computer/list", WEB_ROOT_URL);
		return url;
	}
	
	/**
	 * 电脑开机
	 */
	public static String getUrlOfComputerBoot() {
		String url = MessageFormat.format("{0}/computer/boot", WEB_ROOT_URL);
		return url;
	}
	
	
	/**
	 * 电脑关机
	 */
	public static String getUrlOfComputerShutdown() {
		String url = MessageFormat.format("{0}/computer/shutdown", WEB_ROOT_URL);
		return url;
	}

	/**
	 * Same form as the other getters, with the computer/status path.
	 */
	public static String getUrlOfComputerStatus() {
		String url = MessageFormat.format("{0}/computer/status", WEB_ROOT_URL);
		return url;
	}

	/**
	 * 文件列表
	 */
	public static String getUrlOfFileList() {
		String url = MessageFormat.format("{0}/file/list", WEB_ROOT_URL);
		return url;
	}
	
	public static String getUrlOfFileDownload() {
		String url = MessageFormat.format("{0}/file/download", WEB_ROOT_URL);
		return url;
	}
	
	public static String getUrlOfCloseFileDownload() {
		String url = MessageFormat.format("{0}/file/closedownload", WEB_ROOT_URL);
		return url;
	}
	
	public static String getUrlOfFileUpload(){
		String url = MessageFormat.format("{0}/file/upload", WEB_ROOT_URL);
		return url;
	}

	/**
	 * Gives the file/uploadFileList path.
	 */
	public static String getUrlDevicePushFileList() {
		String url = MessageFormat.format("{0}/file/uploadFileList", WEB_ROOT_URL);
		return url;
	}

	/**
	 * Gives the file/fileDownLoad path.
	 */
	public static String getUrlDownLoadDevicePushFile() {
		String url = MessageFormat.format("{0}/file/fileDownLoad", WEB_ROOT_URL);
		return url;
	}
	/**
	 * 推送文件回复
	 */
	public static String getUrlReplyPushFile(){
		// Gives the file/fileDelete path.
		String url = MessageFormat.format("{0}/file/fileDelete", WEB_ROOT_URL);
		return url;
	}
	/**
	 * 短信传输的url
	 */
	public static String getUrlPushSms() {
		String url = MessageFormat.format("{0}/sms", WEB_ROOT_URL);
		return url;
	}
	
}
