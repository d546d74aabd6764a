/*
 * Stands in for the file server of the chat (TLS, server.example:9004) and its HTTP progress query
 * (http://files.example/query), which cannot be had here.
 *
 * TLS with a client certificate on 127.0.0.1 (a free port). Its key and the client certificate it
 * trusts are in fileserver.p12 (next to this class among the stubs' resources, password
 * "stubpass"); the app's res/raw/chatfile_keystore.bks holds the matching client key and this
 * server's certificate. Both were made with keytool (RSA 2048, 100 years): a "server" and a
 * "client" key pair, each certificate imported into the other side's store (the BKS one through
 * the BouncyCastle provider, store password "<keystore-password>", key password "<key-password>").
 *
 * A frame is cmdLen, dataLen, type (0 plain, 1 gzip), a JSON command and data. Commands: login
 * {username, password (upper case), appcode}; upload {uuid, md5, length, block, data}, answered
 * with the next missing block (1-based, inclusive) and the percent (0..10000); download {uuid,
 * list (a string holding the missing ranges)}, answered with one block and its bytes, or code 2
 * while the sender has not finished the upload; exit. It keeps the bytes of each file the chat
 * server gave a uuid for, and which ranges of it have arrived.
 */
package com.zenlevan.stubs.chat;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileServer {

	/** A file the chat server gave a uuid for: who may send it, who may fetch it, its bytes. */
	public static class StoredFile {
		public final String uuid, appCode, md5;
		public final int owner;
		public final List<Integer> receivers;
		public final byte[] data;
		/** bytes that have arrived (bit i = byte i+1) */
		public final BitSet received = new BitSet();

		StoredFile(String uuid, String appCode, String md5, long length, int owner, List<Integer> receivers) {
			this.uuid = uuid;
			this.appCode = appCode;
			this.md5 = md5;
			this.owner = owner;
			this.receivers = receivers;
			this.data = new byte[(int) length];
		}

		public synchronized int percent() {
			return data.length == 0 ? 10000 : (int) (received.cardinality() * 10000L / data.length);
		}
	}

	/** the largest block the server asks for or sends */
	public int blockSize = 64 * 1024;

	private final ChatServer chat;
	private final SSLServerSocket socket;
	private final HttpServer http;
	private final Map<String, StoredFile> files = new HashMap<String, StoredFile>();

	FileServer(ChatServer chat) throws Exception {
		this.chat = chat;
		char[] password = "stubpass".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = FileServer.class.getResourceAsStream("fileserver.p12");
		ks.load(in, password);
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		socket = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(0, 50,
				InetAddress.getByName("127.0.0.1"));
		socket.setNeedClientAuth(true);
		Thread t = new Thread(this::accept, "chat-file-server");
		t.setDaemon(true);
		t.start();

		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		http.createContext("/query", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			byte[] reply = query(body).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		http.start();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public String getQueryUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/query";
	}

	synchronized void expect(String uuid, String appCode, String md5, long length, int owner, List<Integer> receivers) {
		files.put(uuid.toUpperCase(), new StoredFile(uuid, appCode, md5, length, owner, receivers));
	}

	public synchronized StoredFile file(String uuid) {
		return uuid == null ? null : files.get(uuid.toUpperCase());
	}

	/** The HTTP progress query: form field data = {"fn":"clientquery",username,password,appcode,uuid}. */
	String query(String form) {
		JSONObject reply = new JSONObject();
		try {
			String data = "";
			for (String pair : form.split("&")) {
				if (pair.startsWith("data=")) {
					data = URLDecoder.decode(pair.substring(5), "UTF-8");
				}
			}
			JSONObject request = new JSONObject(data);
			StoredFile f = file(request.optString("uuid"));
			reply.put("fn", "clientquery");
			reply.put("uuid", request.optString("uuid"));
			if (f == null || !chat.checkPassword(request.optString("username"), request.optString("password"), false)) {
				reply.put("code", 1);
				reply.put("desc", "unknown file or user");
			} else {
				reply.put("code", 0);
				reply.put("desc", String.valueOf(f.percent()));
			}
		} catch (Exception e) {
			return "{\"fn\":\"clientquery\",\"code\":1,\"desc\":\"bad request\"}";
		}
		return reply.toString();
	}

	private void accept() {
		while (true) {
			try {
				final Socket s = socket.accept();
				Thread t = new Thread(() -> serve(s), "chat-file-session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		try {
			s.setSoTimeout(120000);
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			ChatServer.User user = null;
			while (true) {
				int cmdLen = in.readInt(), dataLen = in.readInt(), type = in.readInt();
				byte[] cmd = new byte[cmdLen], data = new byte[dataLen];
				in.readFully(cmd);
				in.readFully(data);
				if (type == 1) {
					cmd = gunzip(cmd);
					data = dataLen > 0 ? gunzip(data) : data;
				}
				JSONObject request = new JSONObject(new String(cmd, "UTF-8"));
				String fn = request.optString("fn");
				JSONObject reply = new JSONObject();
				reply.put("fn", fn);
				byte[] replyData = null;
				if (fn.equals("login")) {
					boolean ok = chat.checkPassword(request.optString("username"), request.optString("password"), true)
							&& knownAppCode(request.optString("appcode"));
					user = ok ? chat.user(request.optString("username")) : null;
					reply.put("code", ok ? 0 : 1);
					reply.put("desc", ok ? "ok" : "login failed");
				} else if (fn.equals("exit")) {
					return;
				} else if (user == null) {
					reply.put("code", 1);
					reply.put("desc", "not logged in");
				} else if (fn.equals("upload")) {
					upload(user, request, data, reply);
				} else if (fn.equals("download")) {
					replyData = download(user, request, reply);
				} else {
					reply.put("code", 1);
					reply.put("desc", "unknown fn");
				}
				byte[] body = reply.toString().getBytes("UTF-8");
				out.writeInt(body.length);
				out.writeInt(replyData == null ? 0 : replyData.length);
				out.writeInt(0);
				out.write(body);
				if (replyData != null) {
					out.write(replyData);
				}
				out.flush();
			}
		} catch (Exception e) {
			// connection ended
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private synchronized boolean knownAppCode(String appCode) {
		for (StoredFile f : files.values()) {
			if (f.appCode.equals(appCode)) {
				return true;
			}
		}
		return false;
	}

	/** Stores the block sent (if any) and asks for the next missing one. */
	private void upload(ChatServer.User user, JSONObject request, byte[] data, JSONObject reply) throws Exception {
		StoredFile f = file(request.optString("uuid"));
		reply.put("uuid", request.optString("uuid"));
		reply.put("md5", request.optString("md5"));
		reply.put("length", request.optLong("length"));
		if (f == null || f.owner != user.id || !f.md5.equalsIgnoreCase(request.optString("md5"))
				|| f.data.length != request.optLong("length")) {
			reply.put("code", 1);
			reply.put("desc", "no such file to upload");
			return;
		}
		synchronized (f) {
			JSONObject block = request.optJSONObject("block");
			if (block != null && data.length > 0) {
				long start = block.optLong("s"), end = block.optLong("e");
				if (start >= 1 && end <= f.data.length && end - start + 1 == data.length) {
					System.arraycopy(data, 0, f.data, (int) start - 1, data.length);
					f.received.set((int) start - 1, (int) end);
				}
			}
			if (f.percent() == 10000 && !md5(f.data).equalsIgnoreCase(f.md5)) {
				f.received.clear(); // the bytes do not make the announced file: send it again
			}
			int missing = f.received.nextClearBit(0);
			JSONObject next = new JSONObject();
			if (missing < f.data.length) {
				next.put("s", missing + 1);
				next.put("e", Math.min(f.data.length, missing + blockSize));
			} else {
				next.put("s", 0);
				next.put("e", 0);
			}
			reply.put("block", next);
			reply.put("percent", f.percent());
			reply.put("code", 0);
		}
	}

	/** Sends the first missing range the client lists, at most blockSize bytes of it. */
	private byte[] download(ChatServer.User user, JSONObject request, JSONObject reply) throws Exception {
		StoredFile f = file(request.optString("uuid"));
		reply.put("uuid", request.optString("uuid"));
		if (f == null || (f.owner != user.id && !f.receivers.contains(user.id))) {
			reply.put("code", 1);
			reply.put("desc", "no such file");
			return null;
		}
		if (f.percent() < 10000) {
			reply.put("code", 2); // not all uploaded yet: ask again later
			return null;
		}
		JSONArray list = new JSONArray(request.optString("list", "[]"));
		if (list.length() == 0) {
			reply.put("code", 1);
			reply.put("desc", "no block asked");
			return null;
		}
		long start = list.getJSONObject(0).getLong("s");
		long end = Math.min(list.getJSONObject(0).getLong("e"), start + blockSize - 1);
		if (start < 1 || end > f.data.length || end < start) {
			reply.put("code", 1);
			reply.put("desc", "block out of range");
			return null;
		}
		JSONObject block = new JSONObject();
		block.put("s", start);
		block.put("e", end);
		reply.put("block", block);
		reply.put("code", 0);
		byte[] bytes = new byte[(int) (end - start + 1)];
		System.arraycopy(f.data, (int) start - 1, bytes, 0, bytes.length);
		return bytes;
	}

	static String md5(byte[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	private static byte[] gunzip(byte[] data) throws IOException {
		return new GZIPInputStream(new ByteArrayInputStream(data)).readAllBytes();
	}
}
