/*
 * Stands in for the chat server (im.chat-host.example:9000), which cannot be had here.
 *
 * Plain TCP on 127.0.0.1 (a free port). A frame is a 4-byte length, a 4-byte type (0 plain, 1
 * gzip) and a UTF-8 body in ChatBuilder's format (see its class comment): a JSON array of
 * commands. It keeps accounts (told by addUser), their groups of friends and own devices
 * (addDevice: a PC or another phone, listed as type 1 contacts), who is online,
 * messages with ids and server times, the messages not yet acknowledged (sent again when the
 * receiver asks for offline messages), every message passed (for the history pages) and the uuids
 * of files sent in chat (the FileServer stores them). Answers are built from that state; the
 * requests of the friend and group screens are answered by FriendService.
 *
 * To answer more requests, register a handler: on(SomeBean.class, (session, bean) -> ...).
 */
package com.zenlevan.stubs.chat;

import com.zenlevan.chat.ChatBuilder;
import com.zenlevan.chat.ChatFriend;
import com.zenlevan.chat.ChatGroup;
import com.zenlevan.chat.ChatLogin;
import com.zenlevan.chat.ChatSms;
import com.zenlevan.chat.ChatUser;
import com.zenlevan.chat.TransSendFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;

public class ChatServer {

	/** Answers one request of a logged-in session. */
	public interface Handler {
		void handle(Session session, Object request) throws Exception;
	}

	/** An account: its friends in groups, and what it has not acknowledged yet. */
	public static class User {
		public final int id;
		public final String username;
		public String password;
		public String nickname;
		public byte[] icon;
		public long mt = System.currentTimeMillis();
		/** group id -> group; "Friends" and "Strangers" are made with the account */
		public final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
		/** messages sent to this user and not acknowledged */
		public final List<ChatSms> pending = new ArrayList<ChatSms>();
		/** the account's own devices (type 1 contacts), listed in the group "My devices" */
		public final List<ChatFriend> devices = new ArrayList<ChatFriend>();
		/** messages the phone sent to its own devices */
		public final List<ChatSms> toDevices = new ArrayList<ChatSms>();
		final List<Session> sessions = new ArrayList<Session>();

		User(int id, String username, String password) {
			this.id = id;
			this.username = username;
			this.password = password;
		}

		public boolean isOnline() {
			return !sessions.isEmpty();
		}

		public Group group(String name) {
			for (Group g : groups.values()) {
				if (g.name.equals(name)) {
					return g;
				}
			}
			return null;
		}

		public Group groupOf(int friendId) {
			for (Group g : groups.values()) {
				if (g.members.contains(friendId)) {
					return g;
				}
			}
			return null;
		}
	}

	public static class Group {
		public final int id;
		public String name;
		public final List<Integer> members = new ArrayList<Integer>();

		Group(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	private static ChatServer server;

	/** Starts the chat server and its file server once, and points the app's settings at them. */
	public static synchronized ChatServer start() throws Exception {
		if (server == null) {
			ChatServer s = new ChatServer();
			s.files = new FileServer(s);
			new FriendService(s); // friends, groups, contacts matching, profiles, history
			System.setProperty("zenlevan.chat.host", "127.0.0.1");
			System.setProperty("zenlevan.chat.port", String.valueOf(s.socket.getLocalPort()));
			System.setProperty("zenlevan.chatfile.host", "127.0.0.1");
			System.setProperty("zenlevan.chatfile.port", String.valueOf(s.files.getPort()));
			System.setProperty("zenlevan.chatfile.query", s.files.getQueryUrl());
			server = s;
		}
		return server;
	}

	public static ChatServer get() {
		return server;
	}

	private final ServerSocket socket;
	private FileServer files;
	FriendService friends;
	private final Map<Integer, User> users = new HashMap<Integer, User>();
	private final Map<Class<?>, Handler> handlers = new HashMap<Class<?>, Handler>();
	private int nextGroupId = 1;
	private int nextSmsId = 1;
	private long lastSmt;
	/** every message passed between friends, kept for the history pages */
	final List<ChatSms> history = new ArrayList<ChatSms>();

	private ChatServer() throws IOException {
		socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		on(ChatUser.class, (s, r) -> {
			s.send(contacts(s.user));
			s.hasContacts = true;
		});
		on(ChatBuilder.TransChatFriend.class, (s, r) -> s.send(friendDetails((ChatBuilder.TransChatFriend) r)));
		on(ChatBuilder.TransChatSendSms.class, (s, r) -> s.send(deliver(s.user, (ChatBuilder.TransChatSendSms) r)));
		on(ChatBuilder.TransChatSmsReceive.class, (s, r) -> acknowledge(s.user, (ChatBuilder.TransChatSmsReceive) r));
		on(ChatBuilder.TransChatOfflineSms.class, (s, r) -> sendPending(s));
		on(ChatBuilder.TransRequestFileUuid.class, (s, r) -> s.send(fileUuids(s.user, (ChatBuilder.TransRequestFileUuid) r)));
		on(ChatBuilder.TransChatHeart.class, (s, r) -> { });
		on(ChatBuilder.TransChatExit.class, (s, r) -> s.close());
		Thread t = new Thread(this::accept, "chat-server");
		t.setDaemon(true);
		t.start();
	}

	public synchronized void on(Class<?> type, Handler handler) {
		handlers.put(type, handler);
	}

	public FileServer files() {
		return files;
	}

	public FriendService friends() {
		return friends;
	}

	// ------------------------------------------------------------------ accounts and friends

	/** Tells the server an account (the backend's users); an existing id gets the new password. */
	public synchronized User addUser(int id, String username, String password) {
		User u = users.get(id);
		if (u == null) {
			u = new User(id, username, password);
			u.nickname = username;
			addGroup(u, "Friends");
			addGroup(u, "Strangers");
			users.put(id, u);
		}
		u.password = password;
		return u;
	}

	public synchronized User user(int id) {
		return users.get(id);
	}

	public synchronized User user(String username) {
		for (User u : users.values()) {
			if (u.username.equals(username)) {
				return u;
			}
		}
		return null;
	}

	public synchronized Group addGroup(User u, String name) {
		Group g = new Group(nextGroupId++, name);
		u.groups.put(g.id, g);
		return g;
	}

	/** Lists one of the account's own devices (a PC, another phone...) among its contacts. */
	public synchronized void addDevice(int userId, String deviceId, String name, String devicetype) {
		User u = users.get(userId);
		Group g = u.group("My devices");
		if (g == null) {
			g = addGroup(u, "My devices");
		}
		ChatFriend d = new ChatFriend();
		d.setId(deviceId);
		d.setType(1);
		d.setGroupid(g.id);
		d.setDevicename(name);
		d.setDevicetype(devicetype);
		d.setOnline(true);
		d.setMt(System.currentTimeMillis());
		u.devices.add(d);
		push(userId, new ChatBuilder.TransChatUserChanage());
	}

	/** Makes two accounts friends (each in the other's "Friends") and tells them if online. */
	public synchronized void befriend(int a, int b) {
		User ua = users.get(a), ub = users.get(b);
		if (ua.groupOf(b) == null) {
			ua.group("Friends").members.add(b);
		}
		if (ub.groupOf(a) == null) {
			ub.group("Friends").members.add(a);
		}
		push(a, new ChatBuilder.TransChatUserChanage());
		push(b, new ChatBuilder.TransChatUserChanage());
	}

	/** Sends a command to every session of a user; false when the user is offline. */
	public synchronized boolean push(int userId, Object command) {
		User u = users.get(userId);
		if (u == null || !u.isOnline()) {
			return false;
		}
		for (Session s : new ArrayList<Session>(u.sessions)) {
			s.send(command);
		}
		return true;
	}

	synchronized ChatUser contacts(User u) {
		ChatUser user = new ChatUser();
		for (Group g : u.groups.values()) {
			ChatGroup group = new ChatGroup();
			group.setId(g.id);
			group.setName(g.name);
			for (ChatFriend d : u.devices) {
				if (d.getGroupid() == g.id) {
					group.getList().add(d);
				}
			}
			for (int id : g.members) {
				User f = users.get(id);
				ChatFriend friend = new ChatFriend();
				friend.setId(String.valueOf(id));
				friend.setType(0);
				friend.setGroupid(g.id);
				friend.setOnline(f.isOnline());
				friend.setMt(f.mt);
				group.getList().add(friend);
			}
			user.getGroups().add(group);
		}
		return user;
	}

	synchronized ChatBuilder.TransChatFriend friendDetails(ChatBuilder.TransChatFriend request) {
		ChatBuilder.TransChatFriend reply = new ChatBuilder.TransChatFriend();
		for (ChatFriend asked : request.getList()) {
			User f = asked.getType() == 0 ? users.get(toInt(asked.getId())) : null;
			if (f == null) {
				continue;
			}
			ChatFriend friend = new ChatFriend();
			friend.setId(String.valueOf(f.id));
			friend.setType(0);
			friend.setName(f.nickname);
			friend.setIcon(f.icon);
			friend.setMt(f.mt);
			friend.setOnline(f.isOnline());
			reply.getList().add(friend);
		}
		return reply;
	}

	// ------------------------------------------------------------------ messages

	/** Gives each message an id and server time, passes it on and answers the sender's acks. */
	synchronized ChatBuilder.TransChatSendSms deliver(User from, ChatBuilder.TransChatSendSms request) {
		ChatBuilder.TransChatSendSms reply = new ChatBuilder.TransChatSendSms();
		for (ChatSms sms : request.getList()) {
			ChatSms ack = new ChatSms();
			ack.setCmt(sms.getCmt());
			ack.setSmt(sms.getCmt());
			ack.setSuccess(1);
			User to = users.get(toInt(sms.getReceiver()));
			if (sms.getType() == 1 && device(from, sms.getReceiver()) != null) {
				sms.setSmt(now());
				sms.setId(nextSmsId++);
				from.toDevices.add(sms);
				ack.setId(sms.getId());
				ack.setSmt(sms.getSmt());
				ack.setSuccess(0);
			} else if (sms.getType() == 0 && to != null && String.valueOf(from.id).equals(sms.getSender())) {
				ChatSms copy = new ChatSms();
				copy.setId(nextSmsId++);
				copy.setType(0);
				copy.setSender(sms.getSender());
				copy.setReceiver(sms.getReceiver());
				copy.setCmt(sms.getCmt());
				copy.setSmt(now());
				copy.setContent(sms.getContent());
				copy.setRead(0);
				copy.setSuccess(0);
				to.pending.add(copy);
				history.add(copy);
				ChatBuilder.TransChatSmsReceive receive = new ChatBuilder.TransChatSmsReceive();
				receive.getList().add(copy);
				push(to.id, receive);
				ack.setId(copy.getId());
				ack.setSmt(copy.getSmt());
				ack.setSuccess(0);
			}
			reply.getList().add(ack);
		}
		return reply;
	}

	private static ChatFriend device(User u, String id) {
		for (ChatFriend d : u.devices) {
			if (d.getId().equals(id)) {
				return d;
			}
		}
		return null;
	}

	synchronized int newSmsId() {
		return nextSmsId++;
	}

	/** Server time of a message: the clock, but later than every earlier message's. */
	synchronized long now() {
		lastSmt = Math.max(lastSmt + 1, System.currentTimeMillis());
		return lastSmt;
	}

	synchronized void acknowledge(User u, ChatBuilder.TransChatSmsReceive ack) {
		for (ChatSms sms : ack.getList()) {
			for (Iterator<ChatSms> it = u.pending.iterator(); it.hasNext();) {
				if (it.next().getId() == sms.getId()) {
					it.remove();
				}
			}
		}
	}

	synchronized void sendPending(Session s) {
		if (!s.user.pending.isEmpty()) {
			ChatBuilder.TransChatSmsReceive receive = new ChatBuilder.TransChatSmsReceive();
			receive.getList().addAll(s.user.pending);
			s.send(receive);
		}
	}

	/** Gives each file a uuid the file server will take from this user (same order, md5, length). */
	synchronized ChatBuilder.TransRequestFileUuid fileUuids(User from, ChatBuilder.TransRequestFileUuid request)
			throws Exception {
		List<Integer> receivers = new ArrayList<Integer>();
		String id = request.getId() == null ? "" : request.getId().trim();
		if (id.startsWith("[")) {
			JSONArray array = new JSONArray(id);
			for (int i = 0; i < array.length(); i++) {
				receivers.add(toInt(array.getString(i)));
			}
		} else {
			receivers.add(toInt(id));
		}
		ChatBuilder.TransRequestFileUuid reply = new ChatBuilder.TransRequestFileUuid();
		reply.setType(request.getType());
		reply.setId(request.getId());
		reply.setAppCode(UUID.randomUUID().toString().replace("-", ""));
		List<TransSendFile> list = new ArrayList<TransSendFile>();
		if (request.getFiles() != null) {
			for (TransSendFile f : request.getFiles()) {
				TransSendFile answer = new TransSendFile();
				answer.setFileName(f.getFileName());
				answer.setLength(f.getLength());
				answer.setMd5(f.getMd5());
				answer.setUuid(UUID.randomUUID().toString());
				files.expect(answer.getUuid(), reply.getAppCode(), f.getMd5(), f.getLength(), from.id, receivers);
				list.add(answer);
			}
		}
		reply.setFiles(list);
		return reply;
	}

	synchronized boolean checkPassword(String username, String password, boolean ignoreCase) {
		User u = user(username);
		return u != null && password != null
				&& (ignoreCase ? u.password.equalsIgnoreCase(password) : u.password.equals(password));
	}

	// ------------------------------------------------------------------ sessions

	private void accept() {
		while (true) {
			try {
				Socket s = socket.accept();
				Thread t = new Thread(new Session(s), "chat-session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private synchronized void login(Session s, ChatLogin request) {
		ChatLogin reply = new ChatLogin();
		User u = user(request.getUsername());
		if (u == null || !u.password.equals(request.getPassword())) {
			reply.setCode(1);
		} else {
			reply.setCode(0);
			reply.setId(u.id);
			s.user = u;
			u.sessions.add(s);
			if (u.sessions.size() == 1) {
				presence(u, true);
			}
		}
		s.send(reply);
	}

	private synchronized void logout(Session s) {
		if (s.user != null && s.user.sessions.remove(s) && !s.user.isOnline()) {
			presence(s.user, false);
		}
	}

	/** Tells the friends of u whose sessions have loaded their contacts that u came or went. */
	private void presence(User u, boolean online) {
		ChatBuilder.TransChatFriendOnOffLine change = new ChatBuilder.TransChatFriendOnOffLine();
		change.setType(0);
		change.setId(String.valueOf(u.id));
		change.setOnline(online);
		for (User other : users.values()) {
			if (other.groupOf(u.id) != null) {
				for (Session s : new ArrayList<Session>(other.sessions)) {
					if (s.hasContacts) {
						s.send(change);
					}
				}
			}
		}
	}

	private Handler handler(Class<?> type) {
		synchronized (this) {
			return handlers.get(type);
		}
	}

	/** One connected client. */
	public class Session implements Runnable {
		private final Socket socket;
		private final DataOutputStream out;
		public User user;
		/** the client has asked for its contacts (and keeps them, so presence can update them) */
		volatile boolean hasContacts;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new DataOutputStream(socket.getOutputStream());
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					int length = in.readInt();
					int type = in.readInt();
					byte[] body = new byte[length];
					in.readFully(body);
					if (type == 1) {
						body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
					}
					for (Object request : ChatBuilder.parse(new String(body, "UTF-8"))) {
						if (request instanceof ChatLogin) {
							login(this, (ChatLogin) request);
						} else if (user != null && handler(request.getClass()) != null) {
							handler(request.getClass()).handle(this, request);
						}
					}
				}
			} catch (Exception e) {
				// the client went away or sent what cannot be read: the session ends
			} finally {
				close();
			}
		}

		/** Writes the commands as one frame; bodies over 1 KB are gzipped. */
		public void send(Object... commands) {
			try {
				byte[] body = ChatBuilder.build(new ArrayList<Object>(Arrays.asList(commands))).getBytes("UTF-8");
				int type = 0;
				if (body.length > 1024) {
					ByteArrayOutputStream zipped = new ByteArrayOutputStream();
					GZIPOutputStream gz = new GZIPOutputStream(zipped);
					gz.write(body);
					gz.close();
					body = zipped.toByteArray();
					type = 1;
				}
				synchronized (out) {
					out.writeInt(body.length);
					out.writeInt(type);
					out.write(body);
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}

		/** Drops the connection (as a network failure would). */
		public void close() {
			logout(this);
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** Drops every connection of a user, as a network failure would. */
	public void disconnect(int userId) {
		List<Session> list;
		synchronized (this) {
			list = new ArrayList<Session>(users.get(userId).sessions);
		}
		for (Session s : list) {
			s.close();
		}
	}

	static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}
}
