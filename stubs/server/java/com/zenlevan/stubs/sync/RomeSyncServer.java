/*
 * Stands in for the sync server (RomeServer's POST /servlet/SyncJson, gzipped JSON arrays read and
 * written by JsonSync). It keeps each account's contacts, SMS and call log and answers, after
 * checking the login element: two-way contact sync by versions (the phone's changes merged in, the
 * changes the phone lacks sent back), SMS and call-log backup and restore, and the count query.
 * Only the functions a request holds are answered. Runs on 127.0.0.1 on a free port; start() sets
 * the app's setting zenlevan.rome to it.
 */
package com.zenlevan.stubs.sync;

import com.zenlevan.stubs.backend.Backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RomeSyncServer {

	/** The server start() made. */
	public static RomeSyncServer server;

	private static class Account {
		int version = 0;
		int recycled = 0;
		/** Base64 display name -> its rows ({mimetype, value, data}). */
		Map<String, List<JSONObject>> contacts = new LinkedHashMap<String, List<JSONObject>>();
		/** Changes applied by each sync: version -> contacts with their changed rows. */
		Map<Integer, JSONArray> history = new HashMap<Integer, JSONArray>();
		Map<String, JSONObject> sms = new LinkedHashMap<String, JSONObject>();
		Map<String, JSONObject> calllog = new LinkedHashMap<String, JSONObject>();
	}

	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final HttpServer http;

	private RomeSyncServer() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/servlet/SyncJson", this::serve);
		http.start();
	}

	public static synchronized RomeSyncServer start() throws Exception {
		server = new RomeSyncServer();
		System.setProperty("zenlevan.rome", "http://127.0.0.1:" + server.http.getAddress().getPort());
		return server;
	}

	/** Whether md5 (any case) is the MD5 of the password of the service's account (the backend's). */
	public synchronized boolean passwordOk(String username, String md5) {
		String password = Backend.get() == null ? null : Backend.get().password(username);
		if (password == null || md5 == null || !md5.equalsIgnoreCase(md5(password))) {
			return false;
		}
		if (!accounts.containsKey(username)) {
			accounts.put(username, new Account());
		}
		return true;
	}

	private void serve(HttpExchange exchange) {
		try {
			InputStream in = exchange.getRequestBody();
			String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
			if (encoding != null && encoding.contains("gzip")) {
				in = new GZIPInputStream(in);
			}
			String reply = answer(new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8))).toString();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(bytes);
			gzip.write(reply.getBytes(StandardCharsets.UTF_8));
			gzip.close();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			exchange.sendResponseHeaders(200, bytes.size());
			OutputStream out = exchange.getResponseBody();
			out.write(bytes.toByteArray());
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	synchronized JSONArray answer(JSONArray request) throws JSONException {
		JSONObject login = null;
		for (int i = 0; i < request.length(); i++) {
			if ("login".equals(request.getJSONObject(i).optString("function"))) {
				login = request.getJSONObject(i);
			}
		}
		JSONArray reply = new JSONArray();
		if (login == null) {
			return reply;
		}
		String username = login.optString("username");
		boolean ok = passwordOk(username, login.optString("password"));
		if (ok) {
			Account account = accounts.get(username);
			for (int i = 0; i < request.length(); i++) {
				JSONObject item = request.getJSONObject(i);
				String function = item.optString("function");
				if (function.equals("contact")) {
					reply.put(contact(account, item));
				} else if (function.equals("sms")) {
					reply.put(backupOrRestore(account.sms, item, "address"));
				} else if (function.equals("calllog")) {
					reply.put(backupOrRestore(account.calllog, item, "number"));
				} else if (function.equals("query")) {
					reply.put(new JSONObject().put("function", "query")
							.put("contact_current", account.contacts.size())
							.put("contact_recycle", account.recycled)
							.put("contact_version", account.version)
							.put("sms_current", account.sms.size()).put("sms_recycle", 0)
							.put("calllog_current", account.calllog.size()).put("calllog_recycle", 0));
				}
			}
		}
		reply.put(new JSONObject().put("function", "login").put("code", ok ? 0 : 1)
				.put("desc", ok ? "ok" : "bad username or password"));
		return reply;
	}

	/**
	 * Two-way contact sync. Version 0 sends the phone's whole list: the answer is every row the
	 * server holds that the list lacks. A later version sends the phone's changes since then: the
	 * answer is the net of the changes other syncs made after that version. The phone's rows are
	 * merged in (a contact the server holds keeps its name row) and recorded under a new version.
	 */
	private JSONObject contact(Account account, JSONObject item) throws JSONException {
		int since = item.optInt("version");
		JSONArray sent = item.optJSONArray("params");
		if (sent == null) {
			sent = new JSONArray();
		}
		Map<String, List<JSONObject>> answer = new LinkedHashMap<String, List<JSONObject>>();
		if (since == 0) {
			for (Map.Entry<String, List<JSONObject>> contact : account.contacts.entrySet()) {
				for (JSONObject row : contact.getValue()) {
					if (find(rowsOf(sent, contact.getKey()), row, false) < 0) {
						rowsIn(answer, contact.getKey()).add(row);
					}
				}
			}
		} else {
			for (int v = since + 1; v <= account.version; v++) {
				JSONArray changes = account.history.get(v);
				for (int i = 0; i < changes.length(); i++) {
					String name = changes.getJSONObject(i).getString("displayname");
					List<JSONObject> rows = rowsIn(answer, name);
					for (JSONObject row : rowsOf(changes, i)) {
						int added = row.optBoolean("del") ? find(rows, withDel(row, false), true) : -1;
						if (added >= 0) {
							rows.remove(added);
						} else if (find(rowsOf(sent, name), row, true) < 0) {
							rows.add(row);
						}
					}
				}
			}
		}

		JSONArray applied = new JSONArray();
		for (int i = 0; i < sent.length(); i++) {
			String name = sent.getJSONObject(i).getString("displayname");
			List<JSONObject> rows = account.contacts.get(name);
			if (rows == null) {
				rows = new ArrayList<JSONObject>();
			}
			List<JSONObject> done = new ArrayList<JSONObject>();
			for (JSONObject row : rowsOf(sent, i)) {
				int at = find(rows, row, false);
				if (row.optBoolean("del")) {
					if (at >= 0) {
						done.add(row);
					}
					for (; at >= 0; at = find(rows, row, false)) {
						rows.remove(at);
					}
				} else if (at < 0 || (row.optInt("mimetype") == 4 && !row.optString("value").equals(rows.get(at).optString("value")))) {
					if (at >= 0) {
						rows.remove(at);
					}
					rows.add(row);
					done.add(row);
				}
			}
			if (rows.isEmpty()) {
				if (account.contacts.remove(name) != null) {
					account.recycled++;
				}
			} else {
				account.contacts.put(name, rows);
			}
			if (!done.isEmpty()) {
				applied.put(new JSONObject().put("displayname", name).put("params", new JSONArray(done)));
			}
		}
		account.version++;
		account.history.put(account.version, applied);

		JSONArray params = new JSONArray();
		for (Map.Entry<String, List<JSONObject>> contact : answer.entrySet()) {
			if (!contact.getValue().isEmpty()) {
				params.put(new JSONObject().put("displayname", contact.getKey()).put("params", new JSONArray(contact.getValue())));
			}
		}
		return new JSONObject().put("function", "contact").put("method", item.optInt("method"))
				.put("version", account.version).put("result", account.contacts.size()).put("params", params);
	}

	private static List<JSONObject> rowsIn(Map<String, List<JSONObject>> contacts, String name) {
		List<JSONObject> rows = contacts.get(name);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			contacts.put(name, rows);
		}
		return rows;
	}

	private static JSONObject withDel(JSONObject row, boolean del) throws JSONException {
		return new JSONObject(row.toString()).put("del", del);
	}

	/** The rows of the i-th contact of a contact array. */
	private static List<JSONObject> rowsOf(JSONArray contacts, int i) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray params = contacts.getJSONObject(i).optJSONArray("params");
		for (int j = 0; params != null && j < params.length(); j++) {
			rows.add(params.getJSONObject(j));
		}
		return rows;
	}

	/** The rows a contact array holds for one display name. */
	private static List<JSONObject> rowsOf(JSONArray contacts, String name) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < contacts.length(); i++) {
			if (name.equals(contacts.getJSONObject(i).optString("displayname"))) {
				rows.addAll(rowsOf(contacts, i));
			}
		}
		return rows;
	}

	/**
	 * Index in rows of the row that stands for the same entry as row (as the phone matches them:
	 * any name, any photo; event, postal, organization and IM by value; the rest by their data
	 * key), and with the same del flag when sameDel; -1 if none.
	 */
	private static int find(List<JSONObject> rows, JSONObject row, boolean sameDel) {
		int type = row.optInt("mimetype");
		for (int i = 0; i < rows.size(); i++) {
			JSONObject other = rows.get(i);
			if (other.optInt("mimetype") != type || (sameDel && other.optBoolean("del") != row.optBoolean("del"))) {
				continue;
			}
			boolean same;
			if (type == 6 || type == 4) {
				same = true;
			} else if (type == 101 || type == 3 || type == 7 || type == 2) {
				same = other.optString("value").equals(row.optString("value"));
			} else {
				same = other.optString("data").equals(row.optString("data"));
			}
			if (same) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * SMS or call-log backup (method 1: keeps the entries it lacks) and restore (method 2: sends
	 * back, up to the count asked for, the entries the phone's list lacks). Entries are keyed by
	 * number and date. The answer's result is the count kept.
	 */
	private static JSONObject backupOrRestore(Map<String, JSONObject> kept, JSONObject item, String number)
			throws JSONException {
		int method = item.optInt("method");
		JSONArray sent = item.optJSONArray("params");
		Map<String, JSONObject> phone = new HashMap<String, JSONObject>();
		for (int i = 0; sent != null && i < sent.length(); i++) {
			JSONObject entry = sent.getJSONObject(i);
			phone.put(entry.optString(number) + "|" + entry.optString("date"), entry);
		}
		JSONArray answer = new JSONArray();
		if (method == 1) {
			for (Map.Entry<String, JSONObject> entry : phone.entrySet()) {
				if (!kept.containsKey(entry.getKey())) {
					kept.put(entry.getKey(), entry.getValue());
				}
			}
		} else if (method == 2) {
			int max = item.optInt("result");
			for (Iterator<Map.Entry<String, JSONObject>> it = kept.entrySet().iterator(); it.hasNext()
					&& (max <= 0 || answer.length() < max);) {
				Map.Entry<String, JSONObject> entry = it.next();
				if (!phone.containsKey(entry.getKey())) {
					answer.put(entry.getValue());
				}
			}
		}
		return new JSONObject().put("function", item.getString("function")).put("method", method)
				.put("result", kept.size()).put("params", answer);
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
