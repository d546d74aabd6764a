/*
 * Sends a contact list and an encoded remark as a PHONEBOOK command, either by a direct socket to
 * an IP or through a gateway, depending on the constructor used. Either way, the outcome is posted
 * to the handler as message 1 with a localized success or error string.
 */
package com.zenlevan.transferfile;

import android.content.Context;
import android.os.Handler;

import com.zenlevan.android.R;
import com.zenlevan.bean.Command;
import com.zenlevan.bean.Contact;
import com.zenlevan.bean.Protocol;
import com.zenlevan.protocol.XmlFileSend;
import com.zenlevan.tools.XMLUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;

public class ThreadSendContacts extends Thread {

	private Context context;
	private ArrayList<Contact> list;
	private String remark;
	// 1
	private GetwayRequestHandler getway;
	private Handler handler = null;
	/**
	 * Only the gateway constructor sets this to 1; the IP constructor leaves 0, which selects the
	 * direct socket route.
	 */
	private int type = 0;
	// 0
	private String ip;

	public ThreadSendContacts(Context context, Handler handler,
			GetwayRequestHandler getway, ArrayList<Contact> list, String remark) {
		this.context = context;
		this.handler = handler;
		this.getway = getway;
		this.list = list;
		this.remark = remark;
		type = 1;
	}

	public ThreadSendContacts(Context context, Handler handler, String ip,
			ArrayList<Contact> list, String remark) {
		this.context = context;
		this.handler = handler;
		this.list = list;
		this.remark = remark;
		this.ip = ip;
	}

	@Override
	public void run() {
		XmlFileSend parser = new XmlFileSend();
		Protocol protocol = new Protocol();
		Command command = new Command();
		command.setName("PHONEBOOK");
		command.setPhoneBookList(list);
		command.setNote(XMLUtil.encode(remark));
		protocol.setCommand(command);
		if (type == 0) {
			try {
				// The direct route opens a new socket to ip on port rem.peerPort (default 9090),
				// writes the UTF-8 XML and closes it; any IOException is reported as sendError.
				String xml = parser.buildXml(protocol);
				// 连接局域网机器发送联系人 (对方端口可用系统属性 rem.peerPort 改, 在本机运行时用)
				Socket socket = new Socket(ip, Integer.getInteger("rem.peerPort", 9090));
				try {
					OutputStream os = socket.getOutputStream();
					os.write(xml.getBytes("UTF-8"));
					os.close();
				} finally {
					socket.close();
				}
				handler.sendMessage(handler.obtainMessage(1,
						context.getString(R.string.send_success)));
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(1,
						context.getString(R.string.sendError)));
			}
		} else if (type == 1) {
			// The gateway route reports success or failure from the boolean returned by
			// sendProtocol.
			if (getway.sendProtocol(protocol)) {
				handler.sendMessage(handler.obtainMessage(1,
						context.getString(R.string.send_success)));
			} else {
				handler.sendMessage(handler.obtainMessage(1,
						context.getString(R.string.sendError)));
			}
		}
	}

}
