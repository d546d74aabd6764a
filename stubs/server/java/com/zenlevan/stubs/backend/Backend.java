/*
 * Stands in for the app's HTTP backend (UrlBroker.WEB_ROOT_URL, "http://api.example"), which
 * cannot be had here. It runs in-process on 127.0.0.1 on a free port and keeps its own data:
 * accounts it registers and checks, the phones that log in, each account's computers with a
 * folder on this machine that /file/* serves as the PC's folder tree, the current app version
 * with its package, feedback, install reports (/tracelog) and SMS waiting to be sent by the phone
 * (/sms). Written from what the app sends and parses (Result, Computer, Dir, PushSms and
 * AutoUpdate's version JSON). Tests use the methods below to set its data up and to read what
 * the app did.
 */
package com.zenlevan.stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class Backend {

	public static class Computer {
		public final long id;
		public final String owner;
		public final String name;
		public final String macs;
		public final File folder;
		public volatile boolean online = true;
		/** The PC's share password; "" when it has none. */
		public volatile String sharePassword = "";

		Computer(long id, String owner, String name, String macs, File folder) {
			this.id = id;
			this.owner = owner;
			this.name = name;
			this.macs = macs;
			this.folder = folder;
		}
	}

	/** A file the phone uploaded to a computer, saved in the computer's folder. */
	public static class Upload {
		public final long computerId;
		public final String fileType;
		public final File file;

		Upload(long computerId, String fileType, File file) {
			this.computerId = computerId;
			this.fileType = fileType;
			this.file = file;
		}
	}

	/** An SMS the account asked its phone to send. */
	public static class Sms {
		public final long id;
		public final String username;
		public final String phone;
		public final String content;
		/** The device that reported it sent, null while it waits. */
		public volatile String sentBy;

		Sms(long id, String username, String phone, String content) {
			this.id = id;
			this.username = username;
			this.phone = phone;
			this.content = content;
		}
	}

	private static Backend instance;

	private final HttpServer server;
	private final String url;
	/** Ids of other runs on this machine differ: the app keeps files per user id in the phone's folder. */
	private long nextId = 100000 + new java.util.Random().nextInt(1000000) * 10L;
	private final Map<String, String> passwords = new LinkedHashMap<String, String>();
	private final Map<String, Long> userIds = new HashMap<String, Long>();
	/** deviceid -> what the phone sent at its last login (username, devicename, mobileip, ...). */
	private final Map<String, Map<String, String>> phones = new HashMap<String, Map<String, String>>();
	/** deviceid -> the only account that may log in on it. */
	private final Map<String, String> bound = new HashMap<String, String>();
	private final Map<Long, Computer> computers = new LinkedHashMap<Long, Computer>();
	private final List<Upload> uploads = new ArrayList<Upload>();
	/** download uuid -> "open", "done" or "closed". */
	private final Map<String, String> downloads = new HashMap<String, String>();
	private final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> tracelog = new ArrayList<Map<String, String>>();
	private final List<Sms> sms = new ArrayList<Sms>();
	private int versionCode;
	private String versionName;
	private String versionInfo;
	private byte[] apk;

	/** Starts the backend once per class loader; later calls return the running one. */
	public static synchronized Backend start() throws IOException {
		if (instance == null) {
			instance = new Backend();
		}
		return instance;
	}

	/** The running backend (null before start). */
	public static Backend get() {
		return instance;
	}

	private Backend() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stub");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", this::handle);
		server.start();
		reset();
	}

	/** The address the app's setting zenlevan.backend points at. */
	public String url() {
		return url;
	}

	/** Forgets every account, computer, upload, SMS and report; the version goes back to 1 ("1.0"). */
	public synchronized void reset() {
		passwords.clear();
		userIds.clear();
		phones.clear();
		bound.clear();
		computers.clear();
		uploads.clear();
		downloads.clear();
		feedback.clear();
		tracelog.clear();
		sms.clear();
		setCurrentVersion(1, "1.0", "", new byte[0]);
	}

	public synchronized long addUser(String username, String password) {
		passwords.put(username, password);
		userIds.put(username, nextId);
		// the chat server shares the service's accounts
		if (com.zenlevan.stubs.chat.ChatServer.get() != null) {
			com.zenlevan.stubs.chat.ChatServer.get().addUser((int) nextId, username, password);
		}
		return nextId++;
	}

	/** The account's id, or 0 if it does not exist. */
	public synchronized long userId(String username) {
		Long id = userIds.get(username);
		return id == null ? 0 : id;
	}

	public synchronized String password(String username) {
		return passwords.get(username);
	}

	/** From now on only this account may log in on the phone with this device id. */
	public synchronized void bindDevice(String deviceid, String username) {
		bound.put(deviceid, username);
	}

	/** What the phone with this device id sent at its last login (devicename decoded), or null. */
	public synchronized Map<String, String> phone(String deviceid) {
		return phones.get(deviceid);
	}

	/** Adds an online computer of the account whose files are those in the folder. */
	public synchronized Computer addComputer(String owner, String name, String macs, File folder) {
		Computer c = new Computer(nextId++, owner, name, macs, folder);
		computers.put(c.id, c);
		return c;
	}

	public synchronized Computer computer(long id) {
		return computers.get(id);
	}

	public synchronized List<Upload> uploads(long computerId) {
		List<Upload> list = new ArrayList<Upload>();
		for (Upload u : uploads) {
			if (u.computerId == computerId) {
				list.add(u);
			}
		}
		return list;
	}

	/** The state of a download by its uuid: "open", "done", "closed", or null if never asked. */
	public synchronized String download(String uuid) {
		return downloads.get(uuid);
	}

	/** Each entry: username, content and email as sent. */
	public synchronized List<Map<String, String>> feedback() {
		return new ArrayList<Map<String, String>>(feedback);
	}

	/** Each entry: market, device_name and version as sent. */
	public synchronized List<Map<String, String>> tracelog() {
		return new ArrayList<Map<String, String>>(tracelog);
	}

	/** Queues an SMS for the account's phone to send; returns its id. */
	public synchronized Sms pushSms(String username, String phone, String content) {
		Sms s = new Sms(nextId++, username, phone, content);
		sms.add(s);
		return s;
	}

	public synchronized List<Sms> sms() {
		return new ArrayList<Sms>(sms);
	}

	/** The version /android/currentversion offers; info is plain text, apk the package's bytes. */
	public synchronized void setCurrentVersion(int code, String name, String info, byte[] apk) {
		this.versionCode = code;
		this.versionName = name;
		this.versionInfo = info;
		this.apk = apk;
	}

	// ---------------------------------------------------------------- HTTP

	private static class Reply extends Exception {
		final int status;

		Reply(int status) {
			super(null, null, false, false);
			this.status = status;
		}
	}

	/** The PC program's side of /file/list, /file/download and /file/closedownload, for a computer this backend does not keep itself. */
	private volatile com.zenlevan.stubs.pc.PcFileRoutes pcFiles;

	public void relayPcFiles(com.zenlevan.stubs.pc.PcFileRoutes pcFiles) {
		this.pcFiles = pcFiles;
	}

	private synchronized boolean keeps(Map<String, String> p) {
		try {
			return computers.containsKey(Long.valueOf(p.get("computerId").trim()));
		} catch (Exception e) {
			return false;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> p = new HashMap<String, String>();
			List<Part> files = new ArrayList<Part>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type, p, files);
			} else {
				parseForm(new String(body, StandardCharsets.ISO_8859_1), p);
			}
			if (path.startsWith("/android/download/")) {
				byte[] data;
				synchronized (this) {
					data = apk;
				}
				send(ex, 200, data);
				return;
			}
			if (path.startsWith("/file/") && !path.equals("/file/upload") && pcFiles != null && !keeps(p)) {
				pcFiles.handle(ex, p);
				return;
			}
			switch (path) {
			case "/authenticate":
				text(ex, authenticate(p));
				break;
			case "/register":
				text(ex, register(p));
				break;
			case "/computer/list":
				text(ex, computerList(p));
				break;
			case "/computer/shutdown":
				text(ex, shutdown(p));
				break;
			case "/feedback":
				text(ex, feedback(p));
				break;
			case "/android/currentversion":
				text(ex, currentVersion());
				break;
			case "/tracelog":
				text(ex, tracelog(p));
				break;
			case "/sms":
				text(ex, sms(p));
				break;
			case "/file/list":
				text(ex, fileList(p));
				break;
			case "/file/download":
				fileDownload(ex, p);
				break;
			case "/file/closedownload":
				text(ex, closeDownload(p));
				break;
			case "/file/upload":
				text(ex, upload(p, files));
				break;
			default:
				send(ex, 404, new byte[0]);
			}
		} catch (Reply r) {
			send(ex, r.status, new byte[0]);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, new byte[0]);
		} finally {
			ex.close();
		}
	}

	private static String result(String code, String message) {
		JSONObject o = new JSONObject();
		try {
			o.put("code", code);
			o.put("message", message == null ? "" : message);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return o.toString();
	}

	/** The account if username and password match, else null. */
	private synchronized String account(Map<String, String> p) {
		String username = p.get("username");
		String password = passwords.get(username);
		return password != null && password.equals(p.get("password")) ? username : null;
	}

	/** The account's computer named by computerId, else the reply 403. */
	private synchronized Computer ownComputer(Map<String, String> p) throws Reply {
		String user = account(p);
		Computer c = null;
		try {
			c = computers.get(Long.valueOf(p.get("computerId").trim()));
		} catch (Exception e) {
		}
		if (user == null || c == null || !c.owner.equals(user)) {
			throw new Reply(403);
		}
		return c;
	}

	private synchronized String authenticate(Map<String, String> p) {
		String username = p.get("username");
		if (username == null || !passwords.containsKey(username)) {
			return result("NOT_EXISTS_PRINCIPAL", "");
		}
		if (account(p) == null) {
			return result("INVALID_CREDENTIALS", "");
		}
		String deviceid = p.get("deviceid");
		String owner = deviceid == null ? null : bound.get(deviceid);
		if (owner != null && !owner.equals(username)) {
			return result("BOUND", owner);
		}
		if (deviceid != null) {
			Map<String, String> phone = new HashMap<String, String>(p);
			phone.remove("password");
			String name = p.get("devicename");
			phone.put("devicename", name == null ? null : new String(Base64.getMimeDecoder().decode(name), StandardCharsets.UTF_8));
			phones.put(deviceid, phone);
		}
		return result("SUCCESS", String.valueOf(userIds.get(username)));
	}

	private synchronized String register(Map<String, String> p) {
		String username = p.get("username");
		String password = p.get("password");
		if (username == null || username.trim().isEmpty() || password == null || password.isEmpty()) {
			return result("INVALID_PARAMETER", "");
		}
		if (passwords.containsKey(username)) {
			return result("DUPLICATE_PRINCIPAL", "");
		}
		return result("SUCCESS", String.valueOf(addUser(username, password)));
	}

	private synchronized String computerList(Map<String, String> p) throws Exception {
		String user = account(p);
		if (user == null) {
			return result("INVALID_CREDENTIALS", "");
		}
		JSONArray list = new JSONArray();
		for (Computer c : computers.values()) {
			if (c.owner.equals(user)) {
				JSONObject o = new JSONObject();
				o.put("id", c.id);
				o.put("name", c.name);
				o.put("macs", c.macs);
				o.put("booter", "");
				o.put("online", c.online);
				list.put(o);
			}
		}
		return list.toString();
	}

	private synchronized String shutdown(Map<String, String> p) throws Reply {
		Computer c = ownComputer(p);
		c.online = false;
		return result("SUCCESS", "");
	}

	private synchronized String feedback(Map<String, String> p) {
		String content = p.get("content");
		if (content == null || content.trim().isEmpty()) {
			return result("INVALID_PARAMETER", "");
		}
		Map<String, String> entry = new HashMap<String, String>();
		entry.put("username", p.get("username"));
		entry.put("content", content);
		entry.put("email", p.get("email"));
		feedback.add(entry);
		return result("SUCCESS", "");
	}

	private synchronized String currentVersion() throws Exception {
		JSONObject o = new JSONObject();
		o.put("versionCode", versionCode);
		o.put("versionName", versionName);
		o.put("downloadUrl", url + "/android/download/app-" + versionName + ".apk");
		o.put("versionInfo", Base64.getEncoder().encodeToString(versionInfo.getBytes(StandardCharsets.UTF_8)));
		return o.toString();
	}

	private synchronized String tracelog(Map<String, String> p) {
		if (p.get("market") == null || p.get("device_name") == null) {
			return "fail";
		}
		Map<String, String> entry = new HashMap<String, String>();
		entry.put("market", p.get("market"));
		entry.put("device_name", p.get("device_name"));
		entry.put("version", p.get("version"));
		tracelog.add(entry);
		return "success";
	}

	private static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/** data: [{"fn":"getContent"|"sendResult","username","password":md5,"deviceid","params":[{"id"}]}]. */
	private synchronized String sms(Map<String, String> p) throws Exception {
		JSONArray calls = new JSONArray(p.get("data"));
		JSONArray replies = new JSONArray();
		for (int i = 0; i < calls.length(); i++) {
			JSONObject call = calls.getJSONObject(i);
			String fn = call.optString("fn");
			String username = call.optString("username");
			String password = passwords.get(username);
			JSONObject reply = new JSONObject();
			reply.put("fn", fn);
			JSONArray params = new JSONArray();
			boolean ok = password != null && md5(password).equalsIgnoreCase(call.optString("password"));
			if (ok && fn.equals("getContent")) {
				for (Sms s : sms) {
					if (s.username.equals(username) && s.sentBy == null) {
						JSONObject item = new JSONObject();
						item.put("id", String.valueOf(s.id));
						item.put("phone", s.phone);
						item.put("content", s.content);
						params.put(item);
					}
				}
			} else if (ok && fn.equals("sendResult")) {
				JSONArray ids = call.optJSONArray("params");
				for (int j = 0; ids != null && j < ids.length(); j++) {
					String id = ids.getJSONObject(j).optString("id");
					for (Sms s : sms) {
						if (s.username.equals(username) && String.valueOf(s.id).equals(id)) {
							s.sentBy = call.optString("deviceid");
						}
					}
				}
			} else {
				ok = false;
			}
			reply.put("code", ok ? 0 : 1);
			reply.put("params", params);
			replies.put(reply);
		}
		return replies.toString();
	}

	// ---------------------------------------------------------------- the PC's folder tree

	/** The file under the computer's folder that a PC path ("" = the folder, "a\\b.txt") names. */
	private static File resolve(Computer c, String path) throws Reply {
		File f = c.folder;
		if (path == null) {
			throw new Reply(400);
		}
		for (String part : path.split("[\\\\/]")) {
			if (part.isEmpty()) {
				continue;
			}
			if (part.equals(".") || part.equals("..")) {
				throw new Reply(403);
			}
			f = new File(f, part);
		}
		if (!f.exists()) {
			throw new Reply(404);
		}
		return f;
	}

	private static String child(String path, String name) {
		return path.isEmpty() ? name : path + "\\" + name;
	}

	private static String parent(String path) {
		int i = path.lastIndexOf('\\');
		return i < 0 ? "" : path.substring(0, i);
	}

	private static List<File> entries(File dir) {
		File[] list = dir.listFiles();
		List<File> files = list == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(list));
		Collections.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
				: a.getName().compareToIgnoreCase(b.getName()));
		return files;
	}

	private static int intParam(Map<String, String> p, String name, int dflt) {
		try {
			return Integer.parseInt(p.get(name).trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	/** One page of a folder as Dir JSON; code "1" when the PC's share password is not given. */
	private String fileList(Map<String, String> p) throws Exception {
		Computer c = ownComputer(p);
		String path = p.get("path") == null ? "" : p.get("path");
		while (path.endsWith("\\")) {
			path = path.substring(0, path.length() - 1);
		}
		File dir = resolve(c, path);
		if (!dir.isDirectory()) {
			throw new Reply(404);
		}
		int pageSize = Math.max(1, intParam(p, "pageSize", 60));
		int pageNo = Math.max(1, intParam(p, "pageNo", 1));
		List<File> all = entries(dir);
		JSONObject o = new JSONObject();
		o.put("name", path.isEmpty() ? c.name : dir.getName());
		o.put("path", path);
		o.put("items", all.size());
		o.put("hasParent", !path.isEmpty());
		o.put("outpath", parent(path));
		o.put("pageNo", pageNo);
		o.put("pageSize", pageSize);
		o.put("version", 1);
		JSONArray dirs = new JSONArray();
		JSONArray files = new JSONArray();
		boolean open = c.sharePassword.isEmpty() || c.sharePassword.equals(p.get("pcPassword"));
		o.put("code", open ? "0" : "1");
		if (open) {
			for (File f : all.subList(Math.min(all.size(), (pageNo - 1) * pageSize), Math.min(all.size(), pageNo * pageSize))) {
				JSONObject e = new JSONObject();
				e.put("name", f.getName());
				e.put("path", child(path, f.getName()));
				if (f.isDirectory()) {
					e.put("items", entries(f).size());
					e.put("hasParent", true);
					e.put("outpath", path);
					dirs.put(e);
				} else {
					e.put("length", f.length());
					e.put("target", "");
					files.put(e);
				}
			}
		}
		o.put("dirs", dirs);
		o.put("files", files);
		return o.toString();
	}

	private void fileDownload(HttpExchange ex, Map<String, String> p) throws Exception {
		File f = resolve(ownComputer(p), p.get("path"));
		if (!f.isFile()) {
			throw new Reply(404);
		}
		String uuid = p.get("uuid");
		synchronized (this) {
			downloads.put(uuid, "open");
		}
		ex.sendResponseHeaders(200, f.length());
		OutputStream out = ex.getResponseBody();
		InputStream in = new FileInputStream(f);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				synchronized (this) {
					if ("closed".equals(downloads.get(uuid))) {
						return;
					}
				}
				out.write(buf, 0, n);
			}
			out.flush();
			synchronized (this) {
				downloads.put(uuid, "done");
			}
		} finally {
			in.close();
		}
	}

	private synchronized String closeDownload(Map<String, String> p) throws Reply {
		ownComputer(p);
		if (downloads.containsKey(p.get("uuid"))) {
			downloads.put(p.get("uuid"), "closed");
		}
		return result("SUCCESS", "");
	}

	/** Saves the part "upload" in the computer's folder, under a folder named by fileType if given. */
	private String upload(Map<String, String> p, List<Part> parts) throws Exception {
		Computer c = ownComputer(p);
		Part part = null;
		for (Part each : parts) {
			if (each.name.equals("upload")) {
				part = each;
			}
		}
		String name = part == null ? null : new File(part.filename.replace('\\', '/')).getName();
		if (name == null || name.isEmpty() || name.equals("..")) {
			return result("INVALID_PARAMETER", "");
		}
		String fileType = p.get("fileType");
		File dir = fileType == null || fileType.isEmpty() ? c.folder : new File(c.folder, new File(fileType).getName());
		dir.mkdirs();
		File target = new File(dir, name);
		FileOutputStream out = new FileOutputStream(target);
		try {
			out.write(part.data);
		} finally {
			out.close();
		}
		synchronized (this) {
			uploads.add(new Upload(c.id, fileType, target));
		}
		return result("SUCCESS", "");
	}

	// ---------------------------------------------------------------- request and reply bodies

	private static class Part {
		String name;
		String filename;
		byte[] data;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** name=value&...; a name without "=" has the value null, as the app's client sends null. */
	private static void parseForm(String form, Map<String, String> p) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int i = pair.indexOf('=');
			String name = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
			p.put(name, i < 0 ? null : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** Text parts go into p, file parts (those with a filename) into files. */
	private static void parseMultipart(byte[] body, String type, Map<String, String> p, List<Part> files) {
		String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headers = start + delimiter.length + 2;
			int next = indexOf(body, delimiter, headers);
			int split = indexOf(body, headerEnd, headers);
			if (next < 0 || split < 0 || split > next) {
				break;
			}
			String head = new String(body, headers, split - headers, StandardCharsets.UTF_8);
			Part part = new Part();
			for (String line : head.split("\r\n")) {
				if (line.toLowerCase().startsWith("content-disposition")) {
					part.name = attribute(line, "name");
					part.filename = attribute(line, "filename");
				}
			}
			part.data = Arrays.copyOfRange(body, split + 4, next - 2);
			if (part.filename != null) {
				files.add(part);
			} else if (part.name != null) {
				p.put(part.name, new String(part.data, StandardCharsets.UTF_8));
			}
			start = next;
		}
	}

	private static String attribute(String line, String name) {
		int i = line.indexOf(" " + name + "=\"");
		if (i < 0) {
			i = line.indexOf(";" + name + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int from = i + name.length() + 3;
		return line.substring(from, line.indexOf('"', from));
	}

	private static void text(HttpExchange ex, String text) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		send(ex, 200, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, byte[] data) throws IOException {
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(data);
			out.flush();
		}
	}
}
