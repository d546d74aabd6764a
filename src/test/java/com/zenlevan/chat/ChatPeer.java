package com.zenlevan.chat;

import com.zenlevan.tools.Base64;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/** The friend's phone: another client of the chat server, speaking the same frames. */
class ChatPeer {
	final LinkedBlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
	private final Socket socket;
	private final DataOutputStream out;

	ChatPeer(String username, String password) throws Exception {
		socket = new Socket(System.getProperty("zenlevan.chat.host"), Integer.getInteger("zenlevan.chat.port"));
		out = new DataOutputStream(socket.getOutputStream());
		Thread reader = new Thread(() -> {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					int length = in.readInt(), type = in.readInt();
					byte[] body = new byte[length];
					in.readFully(body);
					if (type == 1) {
						body = com.zenlevan.tools.Gzip.unZip(body);
					}
					received.addAll(ChatBuilder.parse(new String(body, "UTF-8")));
				}
			} catch (Exception e) {
				// closed
			}
		});
		reader.setDaemon(true);
		reader.start();
		ChatLogin login = new ChatLogin();
		login.setUsername(username);
		login.setPassword(password);
		send(login);
		if (((ChatLogin) take(ChatLogin.class)).getCode() != 0) {
			throw new IOException("peer login failed");
		}
	}

	void send(Object... commands) throws IOException {
		byte[] body = ChatBuilder.build(new ArrayList<Object>(Arrays.asList(commands))).getBytes("UTF-8");
		synchronized (out) {
			out.writeInt(body.length);
			out.writeInt(0);
			out.write(body);
			out.flush();
		}
	}

	/** Sends a text message as the app does: content [{"type":"1","value":Base64(text)}]. */
	void sendText(int from, int to, String text, long cmt) throws Exception {
		JSONObject part = new JSONObject();
		part.put("type", "1");
		part.put("value", Base64.encodeString2String(text));
		sendContent(from, to, new JSONArray().put(part).toString(), cmt);
	}

	void sendContent(int from, int to, String content, long cmt) throws Exception {
		ChatSms sms = new ChatSms();
		sms.setType(0);
		sms.setSender(String.valueOf(from));
		sms.setReceiver(String.valueOf(to));
		sms.setCmt(cmt);
		sms.setSmt(cmt);
		sms.setContent(content);
		ChatBuilder.TransChatSendSms trans = new ChatBuilder.TransChatSendSms();
		trans.getList().add(sms);
		send(trans);
	}

	/** The next command of this class the server sent (others are skipped). */
	Object take(Class<?> type) throws InterruptedException {
		while (true) {
			Object o = received.poll(20, TimeUnit.SECONDS);
			if (o == null || type.isInstance(o)) {
				return o;
			}
		}
	}

	void close() throws IOException {
		socket.close();
	}
}
