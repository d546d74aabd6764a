/*
 * Stand-in for the outside SDK com.microsoft.live (no registry serves it), written from how
 * SkyDriveMain and SkyDriveLogin use it.
 *
 * The drive is real: its folders and files are kept in a local folder, named by the system
 * property com.microsoft.live.drive (default: <app files dir>/skydrive), and requests are answered
 * with the JSON objects SkyDriveMain reads. Work runs on this class's own worker threads (never on
 * AsyncTask's executor); every listener call is posted to the main thread.
 *
 * Paths and answers:
 *   getAsync("<folder id>/files")      -> {"data":[items]}, folders first, then by name
 *   deleteAsync("<id>")                -> {} (folders with everything in them)
 *   postAsync("<folder id>", {"name","description"}) -> the new folder item
 *   downloadAsync("<file id>/content", target)       -> the bytes, into target
 *   uploadAsync("<folder id>", name, file)           -> the file item (replaces a file of that name)
 * Items: {"id","name","type","description"} plus "source" (a file: URI) for files; type is
 * folder, photo, video, audio or file, by extension. Ids are "me/skydrive" for the root and
 * "<type>.<url-encoded path below the root>" otherwise. Refusals come as
 * {"error":{"code","message"}} results: resource_not_found, resource_already_exists,
 * request_body_invalid, request_url_invalid. Names starting with '.' are kept hidden (the
 * descriptions live in .descriptions.properties in the root).
 */
package com.microsoft.live;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class LiveConnectClient {

	/** System property naming the folder that holds the drive. */
	private static final String ROOT_PROPERTY = "com.microsoft.live.drive";

	private static final String HOME = "me/skydrive";
	private static final String FILES = "/files";
	private static final String CONTENT = "/content";
	private static final String DESCRIPTIONS = ".descriptions.properties";
	private static final long PROGRESS_INTERVAL = 100;

	private static final List<String> PHOTO = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
	private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "avi", "mov", "wmv", "mkv", "flv", "m4v", "rmvb");
	private static final List<String> AUDIO = Arrays.asList("mp3", "wma", "wav", "m4a", "aac", "ogg", "amr", "flac", "mid");

	private static final ExecutorService WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "live-drive-worker");
			t.setDaemon(true);
			return t;
		}
	});

	/** Guards changes to the drive (and its descriptions file) made by concurrent requests. */
	private static final Object LOCK = new Object();

	private final LiveConnectSession session;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public LiveConnectClient(LiveConnectSession session) {
		this.session = session;
	}

	public LiveOperation getAsync(String path, LiveOperationListener listener) {
		return request("GET", path, null, listener);
	}

	public LiveOperation deleteAsync(String path, LiveOperationListener listener) {
		return request("DELETE", path, null, listener);
	}

	public LiveOperation postAsync(String path, JSONObject body, LiveOperationListener listener) {
		return request("POST", path, body, listener);
	}

	public LiveDownloadOperation downloadAsync(final String path, final File file,
			final LiveDownloadOperationListener listener) {
		final LiveDownloadOperation operation = new LiveDownloadOperation();
		WORKERS.execute(new Runnable() {
			public void run() {
				try {
					checkSignedIn();
					File source = null;
					if (path != null && path.endsWith(CONTENT)) {
						source = resolve(path.substring(0, path.length() - CONTENT.length()));
					}
					if (source == null || !source.isFile()) {
						throw new LiveOperationException("找不到要下载的文件: " + path);
					}
					boolean done = copy(source, file, new Progress() {
						public void report(final int total, final int remaining) {
							post(new Runnable() {
								public void run() {
									if (!operation.isCancelled()) {
										listener.onDownloadProgress(total, remaining, operation);
									}
								}
							});
						}

						public boolean cancelled() {
							return operation.isCancelled();
						}
					});
					if (done) {
						post(new Runnable() {
							public void run() {
								if (!operation.isCancelled()) {
									listener.onDownloadCompleted(operation);
								}
							}
						});
					}
				} catch (IOException e) {
					file.delete();
					downloadFailed(listener, operation, new LiveOperationException("下载失败: " + e.getMessage(), e));
				} catch (LiveOperationException e) {
					downloadFailed(listener, operation, e);
				}
			}
		});
		return operation;
	}

	public LiveOperation uploadAsync(final String path, final String filename, final File file,
			final LiveUploadOperationListener listener) {
		final LiveOperation operation = new LiveOperation();
		WORKERS.execute(new Runnable() {
			public void run() {
				File temp = null;
				try {
					checkSignedIn();
					if (file == null || !file.isFile()) {
						throw new LiveOperationException("找不到要上传的文件: " + file);
					}
					File folder = resolve(path);
					if (folder == null || !folder.isDirectory()) {
						throw new DriveError("resource_not_found", "目标文件夹不存在: " + path);
					}
					checkName(filename);
					File target = new File(folder, filename);
					if (target.isDirectory()) {
						throw new DriveError("resource_already_exists", "已有同名的文件夹: " + filename);
					}
					temp = new File(folder, "." + filename + ".uploading");
					boolean done = copy(file, temp, new Progress() {
						public void report(final int total, final int remaining) {
							post(new Runnable() {
								public void run() {
									if (!operation.isCancelled()) {
										listener.onUploadProgress(total, remaining, operation);
									}
								}
							});
						}

						public boolean cancelled() {
							return operation.isCancelled();
						}
					});
					if (!done) {
						return;
					}
					synchronized (LOCK) {
						if (target.exists() && !target.delete() || !temp.renameTo(target)) {
							throw new IOException("不能写入 " + target);
						}
					}
					uploadCompleted(listener, operation, describe(target));
				} catch (DriveError e) {
					uploadCompleted(listener, operation, e.toJson());
				} catch (LiveOperationException e) {
					uploadFailed(listener, operation, e);
				} catch (IOException e) {
					uploadFailed(listener, operation, new LiveOperationException("上传失败: " + e.getMessage(), e));
				} catch (JSONException e) {
					uploadFailed(listener, operation, new LiveOperationException(e.getMessage(), e));
				} finally {
					if (temp != null) {
						temp.delete();
					}
				}
			}
		});
		return operation;
	}

	////////////////////////////////////////////////////////////
	// requests answered with JSON

	private LiveOperation request(final String method, final String path, final JSONObject body,
			final LiveOperationListener listener) {
		final LiveOperation operation = new LiveOperation();
		WORKERS.execute(new Runnable() {
			public void run() {
				LiveOperationException failure = null;
				try {
					checkSignedIn();
					operation.setResult(answer(method, path, body));
				} catch (DriveError e) {
					operation.setResult(e.toJson());
				} catch (LiveOperationException e) {
					failure = e;
				} catch (IOException e) {
					failure = new LiveOperationException(e.getMessage(), e);
				} catch (JSONException e) {
					failure = new LiveOperationException(e.getMessage(), e);
				}
				final LiveOperationException error = failure;
				post(new Runnable() {
					public void run() {
						if (operation.isCancelled() || listener == null) {
							return;
						}
						if (error == null) {
							listener.onComplete(operation);
						} else {
							listener.onError(error, operation);
						}
					}
				});
			}
		});
		return operation;
	}

	private JSONObject answer(String method, String path, JSONObject body)
			throws DriveError, IOException, JSONException {
		if (path == null) {
			throw new DriveError("request_url_invalid", "路径为空");
		}
		File root = root();
		if ("GET".equals(method) && path.endsWith(FILES)) {
			File folder = resolve(path.substring(0, path.length() - FILES.length()));
			if (folder == null || !folder.isDirectory()) {
				throw new DriveError("resource_not_found", "文件夹不存在: " + path);
			}
			JSONArray data = new JSONArray();
			for (File child : children(folder)) {
				data.put(describe(child));
			}
			JSONObject result = new JSONObject();
			result.put("data", data);
			return result;
		}
		if ("DELETE".equals(method)) {
			File item = resolve(path);
			if (item == null) {
				throw new DriveError("resource_not_found", "找不到: " + path);
			}
			if (item.equals(root)) {
				throw new DriveError("request_url_invalid", "不能删除根目录");
			}
			synchronized (LOCK) {
				String rel = relative(item);
				if (!deleteAll(item)) {
					throw new IOException("不能删除 " + item.getName());
				}
				Properties descriptions = loadDescriptions();
				for (String key : new ArrayList<String>(descriptions.stringPropertyNames())) {
					if (key.equals(rel) || key.startsWith(rel + "/")) {
						descriptions.remove(key);
					}
				}
				saveDescriptions(descriptions);
			}
			return new JSONObject();
		}
		if ("POST".equals(method)) {
			File folder = resolve(path);
			if (folder == null || !folder.isDirectory()) {
				throw new DriveError("resource_not_found", "文件夹不存在: " + path);
			}
			String name = body == null ? "" : body.optString("name", "").trim();
			checkName(name);
			File child = new File(folder, name);
			synchronized (LOCK) {
				if (child.exists()) {
					throw new DriveError("resource_already_exists", "已有同名的文件或文件夹: " + name);
				}
				if (!child.mkdir()) {
					throw new IOException("不能建立文件夹 " + name);
				}
				String description = body.optString("description", "");
				if (description.length() > 0) {
					Properties descriptions = loadDescriptions();
					descriptions.setProperty(relative(child), description);
					saveDescriptions(descriptions);
				}
			}
			return describe(child);
		}
		throw new DriveError("request_url_invalid", "不支持的请求: " + method + " " + path);
	}

	////////////////////////////////////////////////////////////
	// the local folder

	private void checkSignedIn() throws LiveOperationException {
		if (session == null || session.isExpired()) {
			throw new LiveOperationException("没有登录SkyDrive");
		}
	}

	private File root() throws IOException {
		String dir = System.getProperty(ROOT_PROPERTY);
		File root = dir != null ? new File(dir) : new File(session.getContext().getFilesDir(), "skydrive");
		if (!root.isDirectory() && !root.mkdirs()) {
			throw new IOException("不能建立网盘目录 " + root);
		}
		return root.getCanonicalFile();
	}

	/** The file an id names, or null if there is none (or the id leaves the drive). */
	private File resolve(String id) throws IOException {
		File root = root();
		if (HOME.equals(id)) {
			return root;
		}
		if (id == null) {
			return null;
		}
		int dot = id.indexOf('.');
		if (dot < 0) {
			return null;
		}
		String rel = URLDecoder.decode(id.substring(dot + 1), "UTF-8");
		if (rel.length() == 0) {
			return null;
		}
		for (String part : rel.split("/")) {
			if (part.length() == 0 || part.startsWith(".")) {
				return null;
			}
		}
		File file = new File(root, rel).getCanonicalFile();
		if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.exists()) {
			return null;
		}
		return file;
	}

	private String relative(File file) throws IOException {
		String root = root().getPath();
		String path = file.getCanonicalPath();
		return path.length() <= root.length() ? "" : path.substring(root.length() + 1).replace(File.separatorChar, '/');
	}

	private String idOf(File file) throws IOException {
		String rel = relative(file);
		if (rel.length() == 0) {
			return HOME;
		}
		return typeOf(file) + "." + URLEncoder.encode(rel, "UTF-8");
	}

	private static String typeOf(File file) {
		if (file.isDirectory()) {
			return "folder";
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
		if (PHOTO.contains(ext)) {
			return "photo";
		}
		if (VIDEO.contains(ext)) {
			return "video";
		}
		if (AUDIO.contains(ext)) {
			return "audio";
		}
		return "file";
	}

	/** Visible children, folders first, then by name. */
	private static List<File> children(File folder) {
		List<File> list = new ArrayList<File>();
		File[] files = folder.listFiles();
		if (files != null) {
			for (File f : files) {
				if (!f.getName().startsWith(".")) {
					list.add(f);
				}
			}
		}
		Collections.sort(list, new Comparator<File>() {
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		return list;
	}

	private JSONObject describe(File file) throws IOException, JSONException {
		JSONObject o = new JSONObject();
		o.put("id", idOf(file));
		o.put("name", file.getName());
		o.put("type", typeOf(file));
		o.put("description", loadDescriptions().getProperty(relative(file), ""));
		if (file.isFile()) {
			o.put("source", Uri.fromFile(file).toString());
		}
		return o;
	}

	private static void checkName(String name) throws DriveError {
		if (name == null || name.trim().length() == 0) {
			throw new DriveError("request_body_invalid", "名称不能为空");
		}
		if (name.startsWith(".") || name.matches(".*[\\\\/:*?\"<>|].*")) {
			throw new DriveError("request_body_invalid", "名称含有不允许的字符: " + name);
		}
	}

	private static boolean deleteAll(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteAll(f);
			}
		}
		return file.delete();
	}

	private Properties loadDescriptions() throws IOException {
		Properties p = new Properties();
		File f = new File(root(), DESCRIPTIONS);
		if (f.isFile()) {
			InputStream in = new FileInputStream(f);
			try {
				p.load(in);
			} finally {
				in.close();
			}
		}
		return p;
	}

	private void saveDescriptions(Properties p) throws IOException {
		OutputStream out = new FileOutputStream(new File(root(), DESCRIPTIONS));
		try {
			p.store(out, null);
		} finally {
			out.close();
		}
	}

	////////////////////////////////////////////////////////////
	// transfers

	private interface Progress {
		void report(int total, int remaining);

		boolean cancelled();
	}

	/**
	 * Copies from to to in chunks, reporting progress at most every PROGRESS_INTERVAL ms and once at
	 * the end (not for an empty file). Returns false, with to removed, if the operation was
	 * cancelled.
	 */
	private static boolean copy(File from, File to, Progress progress) throws IOException {
		long total = from.length();
		int shift = 0;
		while ((total >> shift) > Integer.MAX_VALUE) {
			shift++;
		}
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buf = new byte[16 * 1024];
				long done = 0;
				long last = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					if (progress.cancelled()) {
						break;
					}
					out.write(buf, 0, n);
					done += n;
					long now = System.currentTimeMillis();
					if (total > 0 && (now - last >= PROGRESS_INTERVAL || done == total)) {
						last = now;
						progress.report((int) (total >> shift), (int) ((total - done) >> shift));
					}
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		if (progress.cancelled()) {
			to.delete();
			return false;
		}
		return true;
	}

	private void post(Runnable r) {
		mainHandler.post(r);
	}

	private void downloadFailed(final LiveDownloadOperationListener listener, final LiveDownloadOperation operation,
			final LiveOperationException e) {
		post(new Runnable() {
			public void run() {
				if (!operation.isCancelled()) {
					listener.onDownloadFailed(e, operation);
				}
			}
		});
	}

	private void uploadFailed(final LiveUploadOperationListener listener, final LiveOperation operation,
			final LiveOperationException e) {
		post(new Runnable() {
			public void run() {
				if (!operation.isCancelled()) {
					listener.onUploadFailed(e, operation);
				}
			}
		});
	}

	private void uploadCompleted(final LiveUploadOperationListener listener, final LiveOperation operation,
			JSONObject result) {
		operation.setResult(result);
		post(new Runnable() {
			public void run() {
				if (!operation.isCancelled()) {
					listener.onUploadCompleted(operation);
				}
			}
		});
	}

	/** A request the drive refuses; answered as {"error":{"code","message"}}. */
	private static class DriveError extends Exception {
		private static final long serialVersionUID = 1L;
		private final String code;

		DriveError(String code, String message) {
			super(message);
			this.code = code;
		}

		JSONObject toJson() {
			JSONObject error = new JSONObject();
			JSONObject result = new JSONObject();
			try {
				error.put("code", code);
				error.put("message", getMessage());
				result.put("error", error);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			return result;
		}
	}
}
