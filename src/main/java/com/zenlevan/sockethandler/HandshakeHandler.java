package com.zenlevan.sockethandler;

import com.zenlevan.android.REMApplication;
import com.zenlevan.computerfile.Command;
import com.zenlevan.computerfile.Notification;
import com.zenlevan.computerfile.Protocol;
import com.zenlevan.config.ContextSave;
import com.zenlevan.socket.ThreadClient;
import com.zenlevan.tools.StringUtils;

/**
 * HANDSHAKE: 电脑推送文件前报上它登录的用户名(参数USERNAME)。
 * 和本机登录的用户相同时回复0，以后这台电脑发来的文件不再询问用户，直接接收；否则回复1，
 * 电脑再发CONFIRM_FILES让用户确认。
 */
public class HandshakeHandler {
	private ThreadClient threadClient;

	public HandshakeHandler(ThreadClient threadClient) {
		this.threadClient = threadClient;
	}

	public Protocol process(Protocol protocol) {
		Command command = protocol.getCommand();
		String username = command.getParam("USERNAME");
		String myUsername = getUserName();

		Notification notification = new Notification();
		notification.setName("HANDSHAKE");
		notification.setUuid(command.getUuid());
		if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(myUsername)
				&& username.trim().equalsIgnoreCase(myUsername.trim())) {
			notification.setResult("0");
		} else {
			notification.setResult("1");
		}
		Protocol result = new Protocol();
		result.setNotification(notification);
		return result;
	}

	/**
	 * 本机登录的用户名，未登录时为null
	 */
	private String getUserName() {
		String username = null;
		if (REMApplication.getInstance() != null) {
			username = REMApplication.getInstance().getUsername();
		}
		if (StringUtils.isEmpty(username)) {
			username = ContextSave.unameString;
		}
		return username;
	}
}
