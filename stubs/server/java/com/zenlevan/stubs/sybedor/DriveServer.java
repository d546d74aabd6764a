/*
 * Stands in for the cloud drive behind the cn.sybedor SDK, which cannot be had here: its web host
 * (www.sybedor.cn: the QQ token exchange /api.php?ac=oauth&op=tencent&act=mobilegettoken, the
 * authorise check /api.php?ac=open&op=qqauthorisecheck, and the OAuth, captcha and register calls
 * under /open/ that SybedorAPI makes) and its content host (api-content.dfs.sybedor.cn: the file
 * calls under /1/, among them KP_Download's signed download_file URL). One HTTP server on 127.0.0.1
 * serves both; start() points the settings sybedor.www and sybedor.content at it.
 *
 * It checks every OAuth 1.0 HMAC-SHA1 signature (key consumer_secret&token_secret over METHOD&url&
 * sorted params, as SybedorAPI and KP_Download build it) with the consumer key and secret the app
 * holds, and the QQ exchange's sign with the client's sign key. It keeps accounts (e-mail and
 * password, or a QQ openid), register captchas (an image it draws, one use each), request and
 * access tokens, and a real file tree per account in a temp folder (the roots app_folder and
 * sybedor are the same tree). Errors are {"msg":"..."} with the SDK's error texts.
 */
package com.zenlevan.stubs.sybedor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class DriveServer {

	/** consumer key -> consumer secret: the app's own values */
	private static final Map<String, String> CONSUMERS = Map.of("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
	/** clientName -> key of the QQ exchange's sign */
	private static final Map<String, String> SIGN_KEYS = Map.of("SybedorAndroid", "YOUR_HMAC_SIGN_KEY");

	private static DriveServer running;

	private final SecureRandom random = new SecureRandom();
	private final File data;
	private final String base;
	private final Map<String, Account> accounts = new ConcurrentHashMap<>();
	private final Map<String, Account> webTokens = new ConcurrentHashMap<>();
	private final Map<String, Token> requestTokens = new ConcurrentHashMap<>();
	private final Map<String, Token> accessTokens = new ConcurrentHashMap<>();
	private final Map<String, String> captchas = new ConcurrentHashMap<>();
	private final Set<String> nonces = ConcurrentHashMap.newKeySet();
	private volatile String lastCaptchaShown;

	static class Account {
		final String name;
		final byte[] password;
		final File home;

		Account(String name, byte[] password, File home) {
			this.name = name;
			this.password = password;
			this.home = home;
		}
	}

	static class Token {
		final String key, secret;
		volatile Account account;

		Token(String key, String secret, Account account) {
			this.key = key;
			this.secret = secret;
			this.account = account;
		}
	}

	static class Fail extends Exception {
		final int status;

		Fail(int status, String msg) {
			super(msg);
			this.status = status;
		}
	}

	/** Starts the server once and sets sybedor.www and sybedor.content to its address. */
	public static synchronized void start() throws IOException {
		if (running == null) {
			running = new DriveServer();
			System.setProperty("sybedor.www", running.base);
			System.setProperty("sybedor.content", running.base);
		}
	}

	private DriveServer() throws IOException {
		data = Files.createTempDirectory("sybedor-drive").toFile();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "sybedor-drive");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", this::handle);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Creates an account with a password, as registering on the drive's web site does. */
	public static void addAccount(String email, String password) throws Exception {
		running.newAccount(email, password);
	}

	/** The local folder that holds the account's drive (the data an operator of the drive sees). */
	public static File home(String account) {
		return running.accounts.get(account).home;
	}

	/** The code drawn in the captcha image served last (what a person reads off the screen). */
	public static String lastCaptchaShown() {
		return running.lastCaptchaShown;
	}

	// ---------------------------------------------------------------- requests

	private void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if ("POST".equals(ex.getRequestMethod()) && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
				params.putAll(parse(new String(ex.getRequestBody().readAllBytes(), "UTF-8")));
			}
			String path = ex.getRequestURI().getPath();
			if (path.equals("/api.php")) {
				web(ex, params);
			} else if (path.startsWith("/open/")) {
				open(ex, path.substring(6), params);
			} else if (path.startsWith("/1/")) {
				files(ex, path.substring(3), params);
			} else {
				throw new Fail(404, "no such api implemented");
			}
		} catch (Fail f) {
			send(ex, f.status, map("msg", f.getMessage()));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, map("msg", "server error"));
		} finally {
			ex.close();
		}
	}

	/** The web host's calls of the QQ sign-in. */
	private void web(HttpExchange ex, Map<String, String> p) throws Exception {
		String call = p.get("ac") + "/" + p.get("op") + (p.containsKey("act") ? "/" + p.get("act") : "");
		if (call.equals("oauth/tencent/mobilegettoken")) {
			String key = SIGN_KEYS.get(p.get("clientName"));
			if (key == null || empty(p.get("access_token"))) {
				throw new Fail(400, "bad parameters");
			}
			String values = "access_token=" + p.get("access_token") + "&openid=" + p.get("openid") + "&clientVersion="
					+ p.get("clientVersion") + "&clientName=" + p.get("clientName") + "&deviceId=" + p.get("deviceId");
			if (!Base64.getEncoder().encodeToString(hmac(values, key)).equals(p.get("sign"))) {
				throw new Fail(401, "bad signature");
			}
			if (empty(p.get("openid"))) {
				throw new Fail(400, "bad openid");
			}
			Account a = accounts.get("qq:" + p.get("openid"));
			if (a == null) {
				a = newAccount("qq:" + p.get("openid"), null);
			}
			String token = randomHex(16);
			webTokens.put(token, a);
			send(ex, 200, map("xLive", map("token", token)));
		} else if (call.equals("open/qqauthorisecheck")) {
			Token t = requestTokens.get(String.valueOf(p.get("oauth_token")));
			if (t == null) {
				throw new Fail(400, "bad parameters");
			}
			Account a = webTokens.remove(String.valueOf(p.get("token")));
			if (a == null) {
				throw new Fail(401, "login fail");
			}
			t.account = a;
			send(ex, 200, map("state", "ok"));
		} else {
			throw new Fail(404, "no such api implemented");
		}
	}

	/** Tokens, captcha and register (SybedorAPI's OAUTH_URL). */
	private void open(HttpExchange ex, String call, Map<String, String> p) throws Exception {
		if (call.equals("captcha")) {
			String code = captchas.get(String.valueOf(p.get("auth_id")));
			if (code == null) {
				throw new Fail(404, "bad parameters");
			}
			lastCaptchaShown = code;
			sendBytes(ex, "image/png", captcha(code));
			return;
		}
		Token token = verify(ex, p, call.equals("accessToken") ? requestTokens : null);
		if (call.equals("requestToken")) {
			Token t = new Token(randomHex(16), randomHex(16), null);
			requestTokens.put(t.key, t);
			send(ex, 200, map("oauth_token", t.key, "oauth_token_secret", t.secret));
		} else if (call.equals("accessToken")) {
			if (token.account == null) {
				throw new Fail(401, "authorization failed");
			}
			requestTokens.remove(token.key);
			sendAccess(ex, token.account);
		} else if (call.equals("xAccessToken")) {
			if (!"client_auth".equals(p.get("x_auth_mode"))) {
				throw new Fail(400, "not supported auth mode");
			}
			Account a = accounts.get(String.valueOf(p.get("x_auth_username")));
			if (a == null || a.password == null
					|| !MessageDigest.isEqual(a.password, hash(String.valueOf(p.get("x_auth_password"))))) {
				throw new Fail(401, "login fail");
			}
			sendAccess(ex, a);
		} else if (call.equals("verificationCode")) {
			String id = randomHex(8);
			StringBuilder code = new StringBuilder();
			for (int i = 0; i < 4; i++) {
				code.append(random.nextInt(10));
			}
			captchas.put(id, code.toString());
			send(ex, 200, map("url", base + "/open/captcha?auth_id=" + id, "auth_id", id));
		} else if (call.equals("register")) {
			String code = captchas.remove(String.valueOf(p.get("auth_id")));
			if (code == null || !code.equals(p.get("ver_code"))) {
				throw new Fail(400, "wrong verification code");
			}
			if (empty(p.get("username")) || empty(p.get("password"))) {
				throw new Fail(400, "bad parameters");
			}
			Account a = newAccount(p.get("username"), p.get("password"));
			if (a == null) {
				throw new Fail(400, "login fail");
			}
			sendAccess(ex, a);
		} else {
			throw new Fail(404, "no such api implemented");
		}
	}

	/** The content host's file calls (SybedorAPI's API_URL, KP_Download). */
	private void files(HttpExchange ex, String call, Map<String, String> p) throws Exception {
		Account a = verify(ex, p, accessTokens).account;
		if (!"app_folder".equals(p.get("root")) && !"sybedor".equals(p.get("root"))) {
			throw new Fail(400, "bad parameters");
		}
		String root = p.get("root");
		if (call.equals("metadata")) {
			String path = p.get("path");
			File f = existing(a, path);
			Map<String, Object> m = meta(a, f, root);
			if (f.isDirectory() && "true".equals(p.get("list"))) {
				List<Object> list = new ArrayList<>();
				String[] names = f.list();
				java.util.Arrays.sort(names);
				for (String name : names) {
					list.add(meta(a, new File(f, name), root));
				}
				m.put("files", list);
			}
			send(ex, 200, m);
		} else if (call.equals("fileops/create_folder")) {
			File f = fresh(a, p.get("path"));
			if (!f.mkdir()) {
				throw new Fail(500, "server error");
			}
			send(ex, 200, meta(a, f, root));
		} else if (call.equals("fileops/move")) {
			File from = existing(a, p.get("from_path"));
			File to = fresh(a, p.get("to_path"));
			if (from.equals(a.home) || to.getPath().startsWith(from.getPath() + File.separator)) {
				throw new Fail(400, "bad parameters");
			}
			Files.move(from.toPath(), to.toPath());
			send(ex, 200, meta(a, to, root));
		} else if (call.equals("fileops/delete")) {
			File f = existing(a, p.get("path"));
			if (f.equals(a.home)) {
				throw new Fail(403, "forbidden");
			}
			delete(f);
			send(ex, 200, map("msg", "ok"));
		} else if (call.equals("fileops/upload_file")) {
			File f = resolve(a, p.get("path"));
			if (!f.getParentFile().isDirectory()) {
				throw new Fail(404, "file not exist");
			}
			if (f.isDirectory() || (f.exists() && !"true".equals(p.get("overwrite")))) {
				throw new Fail(403, "file exist");
			}
			File part = File.createTempFile("upload", ".part", data);
			Files.copy(ex.getRequestBody(), part.toPath(), StandardCopyOption.REPLACE_EXISTING);
			Files.move(part.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			send(ex, 200, meta(a, f, root));
		} else if (call.equals("fileops/download_file")) {
			File f = existing(a, p.get("path"));
			if (f.isDirectory()) {
				throw new Fail(403, "forbidden");
			}
			download(ex, f);
		} else if (call.equals("fileops/thumbnail")) {
			File f = existing(a, p.get("path"));
			int w = number(p.get("width")), h = number(p.get("height"));
			BufferedImage image = f.isFile() ? ImageIO.read(f) : null;
			if (image == null) {
				throw new Fail(400, "bad parameters");
			}
			double scale = Math.min(1.0, Math.min((double) w / image.getWidth(), (double) h / image.getHeight()));
			int tw = Math.max(1, (int) (image.getWidth() * scale)), th = Math.max(1, (int) (image.getHeight() * scale));
			BufferedImage thumb = new BufferedImage(tw, th, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = thumb.createGraphics();
			g.drawImage(image, 0, 0, tw, th, null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(thumb, "png", out);
			sendBytes(ex, "image/png", out.toByteArray());
		} else {
			throw new Fail(404, "no such api implemented");
		}
	}

	// ---------------------------------------------------------------- OAuth

	/**
	 * Checks consumer key, signature and nonce of a signed request. With tokens given, oauth_token
	 * must be one of them and its secret is part of the key; the token is returned.
	 */
	private Token verify(HttpExchange ex, Map<String, String> p, Map<String, Token> tokens) throws Exception {
		String secret = CONSUMERS.get(String.valueOf(p.get("oauth_consumer_key")));
		if (secret == null) {
			throw new Fail(401, "bad consumer key");
		}
		if (!"HMAC-SHA1".equals(p.get("oauth_signature_method")) || !"1.0".equals(p.get("oauth_version"))
				|| empty(p.get("oauth_nonce")) || !String.valueOf(p.get("oauth_timestamp")).matches("\\d+")) {
			throw new Fail(400, "bad request");
		}
		Token token = null;
		if (tokens != null) {
			token = tokens.get(String.valueOf(p.get("oauth_token")));
			if (token == null) {
				throw new Fail(401, "authorization expired");
			}
		}
		TreeMap<String, String> signed = new TreeMap<>(p);
		signed.remove("oauth_signature");
		StringBuilder params = new StringBuilder();
		for (Map.Entry<String, String> e : signed.entrySet()) {
			params.append(params.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(encode(e.getValue()));
		}
		String url = "http://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getRawPath();
		String baseString = ex.getRequestMethod() + "&" + encode(url) + "&" + encode(params.toString());
		String key = secret + "&" + (token != null ? token.secret : "");
		if (!Base64.getEncoder().encodeToString(hmac(baseString, key)).equals(p.get("oauth_signature"))) {
			throw new Fail(401, "bad signature");
		}
		if (!nonces.add(p.get("oauth_consumer_key") + " " + p.get("oauth_timestamp") + " " + p.get("oauth_nonce"))) {
			throw new Fail(401, "reused nonce");
		}
		return token;
	}

	private void sendAccess(HttpExchange ex, Account a) throws IOException {
		Token t = new Token(randomHex(16), randomHex(16), a);
		accessTokens.put(t.key, t);
		send(ex, 200, map("oauth_token", t.key, "oauth_token_secret", t.secret, "user_id", a.home.getName()));
	}

	/** A new account with its empty drive, or null when the name is taken. */
	private Account newAccount(String name, String password) throws Exception {
		File home = new File(data, "u" + (accounts.size() + 1) + "-" + randomHex(4));
		Account a = new Account(name, password == null ? null : hash(password), home);
		if (accounts.putIfAbsent(name, a) != null) {
			return null;
		}
		home.mkdirs();
		return a;
	}

	// ---------------------------------------------------------------- files

	private File resolve(Account a, String path) throws Fail {
		if (path == null || !path.startsWith("/")) {
			throw new Fail(400, "bad parameters");
		}
		File f = a.home;
		for (String part : path.split("/")) {
			if (part.equals(".") || part.equals("..")) {
				throw new Fail(403, "forbidden");
			}
			if (!part.isEmpty()) {
				f = new File(f, part);
			}
		}
		return f;
	}

	private File existing(Account a, String path) throws Fail {
		File f = resolve(a, path);
		if (!f.exists()) {
			throw new Fail(404, "file not exist");
		}
		return f;
	}

	/** A path that does not exist yet, in a folder that does. */
	private File fresh(Account a, String path) throws Fail {
		File f = resolve(a, path);
		if (f.equals(a.home) || f.exists()) {
			throw new Fail(403, "file exist");
		}
		if (!f.getParentFile().isDirectory()) {
			throw new Fail(404, "file not exist");
		}
		return f;
	}

	private Map<String, Object> meta(Account a, File f, String root) throws Exception {
		String path = f.getPath().substring(a.home.getPath().length()).replace(File.separatorChar, '/');
		BasicFileAttributes attrs = Files.readAttributes(f.toPath(), BasicFileAttributes.class);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String hash = "";
		if (f.isFile()) {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			try (InputStream in = new FileInputStream(f)) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					sha1.update(buf, 0, n);
				}
			}
			hash = hex(sha1.digest());
		}
		return map("path", path.isEmpty() ? "/" : path, "name", f.equals(a.home) ? "" : f.getName(),
				"type", f.isDirectory() ? "folder" : "file", "size", f.isFile() ? f.length() : 0L,
				"create_time", format.format(new Date(attrs.creationTime().toMillis())),
				"modify_time", format.format(new Date(f.lastModified())),
				"file_id", hex(MessageDigest.getInstance("SHA-1").digest((a.home.getName() + path).getBytes("UTF-8"))).substring(0, 16),
				"hash", hash, "rev", Long.toString(f.lastModified()), "root", root, "is_deleted", false);
	}

	/** The file's bytes with Content-Length; "Range: bytes=N-" gives 206 and the rest from N. */
	private void download(HttpExchange ex, File f) throws IOException {
		long length = f.length(), from = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d+-") ) {
			from = Long.parseLong(range.substring(6, range.length() - 1));
		}
		if (from > 0 && from < length) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
		} else {
			from = 0;
		}
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(from > 0 ? 206 : 200, length - from == 0 ? -1 : length - from);
		try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
			in.seek(from);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		}
	}

	private static void delete(File f) throws IOException {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		Files.delete(f.toPath());
	}

	// ---------------------------------------------------------------- captcha

	/** Digits 0-9 in a 3x5 pixel font, one bit a pixel, rows top down. */
	private static final int[] DIGITS = { 0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF };

	/** A 100x40 PNG of the code, each digit drawn 5 times its size at a random height, with noise. */
	private byte[] captcha(String code) throws IOException {
		BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 100; x++) {
			for (int y = 0; y < 40; y++) {
				image.setRGB(x, y, random.nextInt(12) == 0 ? 0x909090 : 0xF4F4E8);
			}
		}
		for (int i = 0; i < code.length(); i++) {
			int bits = DIGITS[code.charAt(i) - '0'], left = 8 + i * 22, top = 4 + random.nextInt(8);
			for (int bit = 0; bit < 15; bit++) {
				if ((bits & (1 << (14 - bit))) != 0) {
					for (int dx = 0; dx < 5; dx++) {
						for (int dy = 0; dy < 5; dy++) {
							image.setRGB(left + (bit % 3) * 5 + dx, top + (bit / 3) * 5 + dy, 0x203080);
						}
					}
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- helpers

	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> params = new LinkedHashMap<>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static String encode(String s) throws IOException {
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
	}

	private static byte[] hmac(String data, String key) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
		return mac.doFinal(data.getBytes("UTF-8"));
	}

	private static byte[] hash(String password) throws Exception {
		return MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
	}

	private String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return hex(b);
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static int number(String s) throws Fail {
		if (s == null || !s.matches("\\d{1,5}") || Integer.parseInt(s) == 0) {
			throw new Fail(400, "bad parameters");
		}
		return Integer.parseInt(s);
	}

	private static Map<String, Object> map(Object... pairs) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			m.put((String) pairs[i], pairs[i + 1]);
		}
		return m;
	}

	private static void send(HttpExchange ex, int status, Map<String, Object> body) throws IOException {
		byte[] bytes = json(body).getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
	}

	private static void sendBytes(HttpExchange ex, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length);
		ex.getResponseBody().write(bytes);
	}

	private static String json(Object v) {
		if (v instanceof Map) {
			StringBuilder sb = new StringBuilder("{");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return sb.append('}').toString();
		}
		if (v instanceof List) {
			StringBuilder sb = new StringBuilder("[");
			for (Object o : (List<?>) v) {
				sb.append(sb.length() > 1 ? "," : "").append(json(o));
			}
			return sb.append(']').toString();
		}
		if (v instanceof String) {
			StringBuilder sb = new StringBuilder("\"");
			for (char c : ((String) v).toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			return sb.append('"').toString();
		}
		return String.valueOf(v);
	}
}
