/*
 * A plain holder that groups a Header, Command and Notification with an int uuid and a String
 * version. It only stores and returns what is set, and every field stays null or zero until then.
 */
package com.zenlevan.computerfile;

public class Protocol {
	private Header header;
	private Command command;
	private Notification notification;
	private int uuid;
	private String version;

	public Header getHeader() {
		return header;
	}

	public void setHeader(Header header) {
		this.header = header;
	}

	public Command getCommand() {
		return command;
	}
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getUuid() {
		return uuid;
	}

	public void setUuid(int uuid) {
		this.uuid = uuid;
	}

	public void setCommand(Command command) {
		this.command = command;
	}

	public Notification getNotification() {
		return notification;
	}

	public void setNotification(Notification notification) {
		this.notification = notification;
	}

}
