package cn.sybedor.client;

import cn.sybedor.android.sdk.util.HMACSHA1;
import cn.sybedor.client.exception.SybedorAuthExpiredException;
import cn.sybedor.client.exception.SybedorException;
import cn.sybedor.client.exception.SybedorServerException;
import cn.sybedor.client.http.ProgressListener;
import cn.sybedor.client.model.RequestToken;
import cn.sybedor.client.model.SybedorFile;
import cn.sybedor.client.model.SybedorPublicLink;
import cn.sybedor.client.model.SybedorUser;
import cn.sybedor.client.model.TokenPair;
import cn.sybedor.client.session.Session;
import cn.sybedor.client.util.Base64Utility;
import cn.sybedor.client.util.BeanUtils;
import cn.sybedor.client.util.JSONReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 网盘开放接口的OAuth 1.0客户端。每个请求都用HMAC-SHA1签名，签名方法与KP_Download的下载地址相同：
 * <ul>
 * <li>参数：请求自己的参数加上oauth_consumer_key、oauth_nonce(8位字母数字)、oauth_signature_method=HMAC-SHA1、
 * oauth_timestamp(秒)、oauth_version=1.0，有token时再加oauth_token；</li>
 * <li>参数串：按参数名升序，name=value用'&'连接，value用UTF-8百分号编码(空格写成%20)；</li>
 * <li>签名源串：方法 + "&" + 编码后的地址(不含'?'后面的部分) + "&" + 编码后的参数串；</li>
 * <li>密钥：consumer_secret + "&" + token_secret(没有token时为空)；签名是摘要的Base64，作为oauth_signature发送。</li>
 * </ul>
 * GET请求的参数全部放在地址里；POST请求的oauth_*参数和签名放在地址里，其余参数放在
 * application/x-www-form-urlencoded请求体里(上传文件时请求体是文件本身，参数都在地址里)。
 * 服务器返回200表示成功，返回体是JSON对象(下载、缩略图返回文件字节)；其它状态的返回体是{"msg":"..."}，
 * 抛出SybedorServerException，其中401且msg为"authorization expired"时抛出SybedorAuthExpiredException。
 * <p>
 * 授权：requestToken → (用户在授权页或QQ登录后认可这个临时token) → accessToken；
 * 或者用帐号密码xAccessToken，或者注册register，三者成功后都把access token写进session.token。
 * 文件操作的路径都从网盘根开始，例如"/"、"/a/b/"、"/a/b/c.txt"，root参数取session.root。
 */
public class SybedorAPI {

	/** requestToken返回的授权页地址前缀。LoginHelper按它的长度截出临时token，所以它不随服务器地址改变 */
	public static final String AUTHORISE_URL = "https://www.sybedor.cn/api.php?ac=open&op=authorise&oauth_token=";

	/** 取token、验证码、注册的接口地址；系统属性sybedor.www可以把这台主机换成别的服务器 */
	private static final String OAUTH_URL = System.getProperty("sybedor.www", "https://www.sybedor.cn") + "/open/";

	/** 文件接口的地址，与下载地址同一台主机；系统属性sybedor.content可以把这台主机换成别的服务器 */
	private static final String API_URL = System.getProperty("sybedor.content", "http://api-content.dfs.sybedor.cn") + "/1/";

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 60000;

	private static final String NONCE_SAMPLE = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	private final Session session;

	/** requestToken取得、accessToken用掉的临时token */
	private RequestToken requestToken;

	private SybedorAPI(Session session) {
		this.session = session;
	}

	/**
	 * 返回绑定在这个会话上的接口对象。会话里的token在调用时读取，所以之后登录得到的token也会用上。
	 */
	public static SybedorAPI getInstance(Session session) {
		return new SybedorAPI(session);
	}

	public Session getSession() {
		return session;
	}

	////////////////////////////////////////////////////////////
	// 授权
	////////////////////////////////////////////////////////////

	/**
	 * 取一个临时token，返回让用户认可它的授权页地址(AUTHORISE_URL + 临时token)。
	 * 返回体：{"oauth_token":"...","oauth_token_secret":"..."}
	 */
	public String requestToken() throws SybedorException, IOException {
		Map<String, Object> r = call("GET", OAUTH_URL + "requestToken", new HashMap<String, String>(), null);
		requestToken = new RequestToken(field(r, "oauth_token"), field(r, "oauth_token_secret"));
		return AUTHORISE_URL + requestToken.key;
	}

	/**
	 * 用已被认可的临时token换access token，写进session.token。
	 * 返回体：{"oauth_token":"...","oauth_token_secret":"...","user_id":...}
	 */
	public void accessToken() throws SybedorException, IOException {
		if (requestToken == null) {
			throw new SybedorException("还没有取得request token");
		}
		Map<String, Object> r = call("GET", OAUTH_URL + "accessToken", new HashMap<String, String>(), requestToken);
		setAccessToken(r);
		requestToken = null;
	}

	/**
	 * 用帐号密码直接取access token，写进session.token。失败时服务器返回{"msg":"login fail"}。
	 */
	public void xAccessToken(String username, String userpwd) throws SybedorException, IOException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("x_auth_username", username);
		params.put("x_auth_password", userpwd);
		params.put("x_auth_mode", "client_auth");
		setAccessToken(call("POST", OAUTH_URL + "xAccessToken", params, null));
	}

	/**
	 * 申请一张注册用的验证码图片。返回{图片地址, 验证码编号}，编号在register时交回。
	 * 返回体：{"url":"...","auth_id":"..."}
	 */
	public String[] verificationURL() throws SybedorException, IOException {
		Map<String, Object> r = call("GET", OAUTH_URL + "verificationCode", new HashMap<String, String>(), null);
		return new String[] { field(r, "url"), field(r, "auth_id") };
	}

	/**
	 * 注册新帐号并登录，access token写进session.token。
	 * 失败时服务器返回{"msg":"wrong verification code"}、{"msg":"login fail"}(帐号已被占用)等。
	 */
	public void register(String username, String userpwd, String verCode, String authId, String deviceId)
			throws SybedorException, IOException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", userpwd);
		params.put("ver_code", verCode);
		params.put("auth_id", authId);
		params.put("device_id", deviceId);
		setAccessToken(call("POST", OAUTH_URL + "register", params, null));
	}

	////////////////////////////////////////////////////////////
	// 文件操作
	////////////////////////////////////////////////////////////

	/** 用户信息。返回体：{"user_id":..,"user_name":"..","max_file_size":..,"quota_total":..,"quota_used":..} */
	public SybedorUser accountInfo() throws SybedorException, IOException {
		TokenPair token = authorizedToken();
		Map<String, Object> r = call("GET", API_URL + "account_info", new HashMap<String, String>(), token);
		return (SybedorUser) BeanUtils.mapToBean(r, SybedorUser.class);
	}

	/**
	 * 文件(夹)的元数据；list为true且path是文件夹时，files里是它下面的文件(夹)。
	 * 返回体：{"path":..,"name":..,"type":"folder"|"file",...,"files":[{...},...]}
	 */
	public SybedorFile metadata(String path, Boolean list) throws SybedorException, IOException {
		TokenPair token = authorizedToken();
		Map<String, String> params = rootAndPath(path);
		if (list != null) {
			params.put("list", list.toString());
		}
		return toFile(call("GET", API_URL + "metadata", params, token));
	}

	/** 生成分享链接，accessCode为null时不设提取码。返回体：{"url":"..","access_code":".."} */
	public SybedorPublicLink shares(String path, String name, String accessCode) throws SybedorException, IOException {
		TokenPair token = authorizedToken();
		Map<String, String> params = rootAndPath(path);
		params.put("name", name);
		if (accessCode != null) {
			params.put("access_code", accessCode);
		}
		Map<String, Object> r = call("POST", API_URL + "shares", params, token);
		return (SybedorPublicLink) BeanUtils.mapToBean(r, SybedorPublicLink.class);
	}

	/** 新建文件夹，返回它的元数据；已存在时服务器返回{"msg":"file exist"} */
	public SybedorFile createFolder(String path) throws SybedorException, IOException {
		TokenPair token = authorizedToken();
		return toFile(call("POST", API_URL + "fileops/create_folder", rootAndPath(path), token));
	}

	/** 移动或改名 */
	public void move(String fromPath, String toPath) throws SybedorException, IOException {
		TokenPair token = authorizedToken();
		call("POST", API_URL + "fileops/move", fromAndTo(fromPath, toPath), token);
	}

	/** 复制，返回新文件(夹)的元数据 */
	public SybedorFile copyFromPath(String fromPath, String toPath) throws SybedorException, IOException {
		TokenPair token = authorizedToken();
		return toFile(call("POST", API_URL + "fileops/copy", fromAndTo(fromPath, toPath), token));
	}

	/** 删除文件或整个文件夹 */
	public void delete(String path) throws SybedorException, IOException {
		TokenPair token = authorizedToken();
		call("POST", API_URL + "fileops/delete", rootAndPath(path), token);
	}

	/**
	 * 把一张图片的缩略图(不超过width x height，保持比例)写进os。listener可以为null。
	 */
	public void thumbnail(int width, int height, String path, OutputStream os, ProgressListener listener)
			throws SybedorException, IOException {
		TokenPair token = authorizedToken();
		Map<String, String> params = rootAndPath(path);
		params.put("width", Integer.toString(width));
		params.put("height", Integer.toString(height));
		HttpURLConnection con = open("GET", API_URL + "fileops/thumbnail", params, token);
		try {
			check(con, false);
			transfer(con.getInputStream(), os, contentLength(con), 0, listener);
		} finally {
			con.disconnect();
		}
	}

	/**
	 * 下载文件到file。append为true且file已有内容时只请求后面的部分(Range)，服务器不支持续传而返回整个
	 * 文件时从头重写。listener.processing返回false时中止，抛出InterruptedIOException。
	 */
	public void downloadFile(String path, File file, boolean append, ProgressListener listener)
			throws SybedorException, IOException {
		TokenPair token = authorizedToken();
		HttpURLConnection con = open("GET", API_URL + "fileops/download_file", rootAndPath(path), token);
		try {
			long have = append && file.exists() ? file.length() : 0;
			if (have > 0) {
				con.setRequestProperty("Range", "bytes=" + have + "-");
			}
			check(con, have > 0);
			boolean partial = con.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
			if (!partial) {
				have = 0;
			}
			long length = contentLength(con);
			InputStream in = con.getInputStream();
			OutputStream out = new FileOutputStream(file, partial);
			try {
				transfer(in, out, length < 0 ? -1 : have + length, have, listener);
			} finally {
				out.close();
				in.close();
			}
		} finally {
			con.disconnect();
		}
	}

	/**
	 * 上传file到path(同名文件被覆盖)，请求体就是文件内容。返回新文件的元数据。
	 * listener.processing返回false时中止，抛出InterruptedIOException。
	 */
	public SybedorFile uploadFile(String path, File file, ProgressListener listener)
			throws SybedorException, IOException {
		TokenPair token = authorizedToken();
		Map<String, String> params = rootAndPath(path);
		params.put("overwrite", "true");
		String url = API_URL + "fileops/upload_file";
		HttpURLConnection con = open("POST", url + "?" + signedQuery("POST", url, params, token));
		try {
			long length = file.length();
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/octet-stream");
			if (length <= Integer.MAX_VALUE) {
				con.setFixedLengthStreamingMode((int) length);
			} else {
				con.setChunkedStreamingMode(64 * 1024);
			}
			InputStream in = new FileInputStream(file);
			try {
				OutputStream out = con.getOutputStream();
				// 中途取消时不关闭out：定长的流少写了字节，关闭会抛出另一个异常盖住取消
				transfer(in, out, length, 0, listener);
				out.close();
			} finally {
				in.close();
			}
			check(con, false);
			return toFile(readObject(con));
		} finally {
			con.disconnect();
		}
	}

	////////////////////////////////////////////////////////////
	// 请求、签名与应答
	////////////////////////////////////////////////////////////

	private TokenPair authorizedToken() throws SybedorException {
		if (session == null) {
			throw new SybedorException("没有会话，先调用KPManager.init");
		}
		if (session.token == null) {
			throw new SybedorAuthExpiredException();
		}
		return session.token;
	}

	private Map<String, String> rootAndPath(String path) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("root", session.root.toString());
		params.put("path", path);
		return params;
	}

	private Map<String, String> fromAndTo(String fromPath, String toPath) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("root", session.root.toString());
		params.put("from_path", fromPath);
		params.put("to_path", toPath);
		return params;
	}

	private void setAccessToken(Map<String, Object> r) throws SybedorException {
		session.setAuthToken(field(r, "oauth_token"), field(r, "oauth_token_secret"));
	}

	private static String field(Map<String, Object> r, String key) throws SybedorException {
		Object v = r.get(key);
		if (v == null) {
			throw new SybedorException("服务器的应答里没有" + key);
		}
		return v.toString();
	}

	/**
	 * 发出一个签名请求并把200的JSON应答读成Map。GET的参数在地址里，POST的参数在请求体里。
	 */
	private Map<String, Object> call(String method, String url, Map<String, String> params, TokenPair token)
			throws SybedorException, IOException {
		HttpURLConnection con = open(method, url, params, token);
		try {
			check(con, false);
			return readObject(con);
		} finally {
			con.disconnect();
		}
	}

	/**
	 * 打开签了名的连接。POST时把params作为表单写进请求体，地址里只有oauth参数。
	 */
	private HttpURLConnection open(String method, String url, Map<String, String> params, TokenPair token)
			throws SybedorException, IOException {
		if (session == null) {
			throw new SybedorException("没有会话，先调用KPManager.init");
		}
		if ("GET".equals(method)) {
			return open(method, url + "?" + signedQuery(method, url, params, token));
		}
		TreeMap<String, String> oauth = oauthParams(token);
		String signature = signature(method, url, params, oauth, token);
		oauth.put("oauth_signature", signature);
		HttpURLConnection con = open(method, url + "?" + join(oauth));
		byte[] body = join(new TreeMap<String, String>(params)).getBytes("UTF-8");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// 表单很小，不用定长流模式：流模式下Java自带的HttpURLConnection读不到401应答的返回体
		OutputStream out = con.getOutputStream();
		out.write(body);
		out.close();
		return con;
	}

	private HttpURLConnection open(String method, String fullUrl) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(fullUrl).openConnection();
		con.setRequestMethod(method);
		con.setConnectTimeout(CONNECT_TIMEOUT);
		con.setReadTimeout(READ_TIMEOUT);
		con.setUseCaches(false);
		return con;
	}

	/** params和oauth参数连同签名组成的查询串 */
	private String signedQuery(String method, String url, Map<String, String> params, TokenPair token)
			throws UnsupportedEncodingException {
		TreeMap<String, String> all = oauthParams(token);
		String signature = signature(method, url, params, all, token);
		all.putAll(params);
		all.put("oauth_signature", signature);
		return join(all);
	}

	private TreeMap<String, String> oauthParams(TokenPair token) {
		TreeMap<String, String> oauth = new TreeMap<String, String>();
		oauth.put("oauth_consumer_key", session.consumer.key);
		oauth.put("oauth_nonce", nonce(8));
		oauth.put("oauth_signature_method", "HMAC-SHA1");
		oauth.put("oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000L));
		oauth.put("oauth_version", "1.0");
		if (token != null) {
			oauth.put("oauth_token", token.key);
		}
		return oauth;
	}

	private String signature(String method, String url, Map<String, String> params, Map<String, String> oauth,
			TokenPair token) throws UnsupportedEncodingException {
		TreeMap<String, String> all = new TreeMap<String, String>(params);
		all.putAll(oauth);
		String base = method + "&" + URLEncoder.encode(url, "UTF-8") + "&" + URLEncoder.encode(join(all), "UTF-8");
		String key = session.consumer.secret + "&" + (token != null ? token.secret : "");
		return Base64Utility.encode(HMACSHA1.getHmacSHA1(base, key));
	}

	/** 按名字升序连接name=value，value做百分号编码 */
	private static String join(Map<String, String> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(encode(e.getValue() == null ? "" : e.getValue()));
		}
		return sb.toString();
	}

	private static String encode(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
	}

	private static String nonce(int len) {
		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++) {
			sb.append(NONCE_SAMPLE.charAt(RANDOM.nextInt(NONCE_SAMPLE.length())));
		}
		return sb.toString();
	}

	/**
	 * 200(partialOk时还有206)直接返回，其它状态把返回体里的msg变成异常抛出。
	 */
	private static void check(HttpURLConnection con, boolean partialOk) throws SybedorException, IOException {
		int code = con.getResponseCode();
		if (code == HttpURLConnection.HTTP_OK || (partialOk && code == HttpURLConnection.HTTP_PARTIAL)) {
			return;
		}
		String body = "";
		InputStream err = con.getErrorStream();
		if (err != null) {
			body = readString(err).trim();
		}
		String msg = null;
		try {
			Object o = new JSONReader().read(body);
			if (o instanceof Map && ((Map<?, ?>) o).get("msg") != null) {
				msg = ((Map<?, ?>) o).get("msg").toString();
			}
		} catch (IllegalArgumentException e) {
			// 返回体不是JSON时用它的原文
		}
		if (msg == null) {
			msg = body.length() > 0 ? body : con.getResponseMessage();
		}
		if (code == HttpURLConnection.HTTP_UNAUTHORIZED && "authorization expired".equals(msg)) {
			throw new SybedorAuthExpiredException();
		}
		throw new SybedorServerException(code, msg);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> readObject(HttpURLConnection con) throws SybedorException, IOException {
		String body = readString(con.getInputStream());
		Object o;
		try {
			o = new JSONReader().read(body);
		} catch (IllegalArgumentException e) {
			throw new SybedorException("服务器的应答不是JSON: " + e.getMessage());
		}
		if (!(o instanceof Map)) {
			throw new SybedorException("服务器的应答不是JSON对象");
		}
		return (Map<String, Object>) o;
	}

	private static String readString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return new String(out.toByteArray(), "UTF-8");
	}

	/** Content-Length头，没有时为-1 */
	private static long contentLength(HttpURLConnection con) {
		String value = con.getHeaderField("Content-Length");
		try {
			return value == null ? -1 : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * 复制数据并按listener.getUpdateInterval()的间隔报告进度(loaded从done算起，total未知时为-1)，
	 * 最后一次总会报告。processing返回false时停下并抛出InterruptedIOException。不调用completed()：
	 * KPOpenAPI在方法返回后自己报告成功。
	 */
	private static void transfer(InputStream in, OutputStream out, long total, long done, ProgressListener listener)
			throws IOException {
		if (listener != null) {
			listener.started();
		}
		int interval = listener != null ? listener.getUpdateInterval() : 0;
		long lastTime = 0;
		long reported = -1;
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
			done += n;
			long now = System.currentTimeMillis();
			if (listener != null && (now - lastTime >= interval || done == total)) {
				lastTime = now;
				reported = done;
				if (!listener.processing(done, total)) {
					throw new InterruptedIOException("传输已取消");
				}
			}
		}
		if (listener != null && reported != done && !listener.processing(done, total)) {
			throw new InterruptedIOException("传输已取消");
		}
	}

	@SuppressWarnings("unchecked")
	private static SybedorFile toFile(Map<String, Object> map) {
		SybedorFile file = (SybedorFile) BeanUtils.mapToBean(map, SybedorFile.class);
		Object files = map.get("files");
		if (files instanceof List) {
			for (Object o : (List<Object>) files) {
				if (o instanceof Map) {
					file.files.add(toFile((Map<String, Object>) o));
				}
			}
		}
		return file;
	}
}
