/*
 * Stands in for the disk of the PC program that the phone browses (it cannot be had here): a real
 * folder on this machine shown as the PC's drive "D:". PC paths are the ones the phone builds:
 * "" is the computer (its drives), "D:" the drive, "D:\dir\file" below it. Used by PcPeer for the
 * socket route (LIST_DIR, GET_FILE) and meant for the backend replacement's /file/list and
 * /file/download (the HTTP route): listJson answers /file/list in the JSON that Dir.parse reads.
 */
package com.zenlevan.stubs.pc;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PcFolder {

	public static final String DRIVE = "D:";

	private final File root;

	public PcFolder(File root) {
		this.root = root;
		root.mkdirs();
	}

	public File getRoot() {
		return root;
	}

	/** The real file or folder of a PC path below the drive; null for "" or what does not exist. */
	public File resolve(String path) {
		if (path == null || !(path.equals(DRIVE) || path.startsWith(DRIVE + "\\"))) {
			return null;
		}
		File f = root;
		for (String part : path.substring(DRIVE.length()).split("\\\\")) {
			if (part.length() == 0) {
				continue;
			}
			if (part.equals("..") || part.equals(".")) {
				return null;
			}
			f = new File(f, part);
		}
		return f.exists() ? f : null;
	}

	/** Folders first, then files, each by name. */
	public List<File> entries(File dir) {
		List<File> dirs = new ArrayList<File>();
		List<File> files = new ArrayList<File>();
		File[] all = dir.listFiles();
		if (all != null) {
			Arrays.sort(all);
			for (File f : all) {
				(f.isDirectory() ? dirs : files).add(f);
			}
		}
		dirs.addAll(files);
		return dirs;
	}

	/** Number of entries of a PC folder ("" has one: the drive). */
	public int items(String path) {
		if (path == null || path.length() == 0) {
			return 1;
		}
		File f = resolve(path);
		return (f == null || !f.isDirectory()) ? 0 : entries(f).size();
	}

	public static String child(String path, String name) {
		return (path == null || path.length() == 0) ? name : path + "\\" + name;
	}

	public static String parent(String path) {
		int pos = path == null ? -1 : path.lastIndexOf('\\');
		return pos < 0 ? "" : path.substring(0, pos);
	}

	/**
	 * One page of a folder as /file/list answers it (version 1, code "0"); null when the path is
	 * no folder of this PC.
	 */
	public String listJson(String path, int pageNo, int pageSize) {
		path = path == null ? "" : path;
		StringBuilder dirs = new StringBuilder();
		StringBuilder files = new StringBuilder();
		int items;
		if (path.length() == 0) {
			items = 1;
			dirs.append(dirJson(DRIVE, DRIVE, ""));
		} else {
			File dir = resolve(path);
			if (dir == null || !dir.isDirectory()) {
				return null;
			}
			List<File> all = entries(dir);
			items = all.size();
			int from = Math.max(0, (pageNo - 1) * pageSize);
			for (int i = from; i < Math.min(items, from + pageSize); i++) {
				File f = all.get(i);
				String p = child(path, f.getName());
				if (f.isDirectory()) {
					dirs.append(dirs.length() > 0 ? "," : "").append(dirJson(f.getName(), p, path));
				} else {
					files.append(files.length() > 0 ? "," : "").append("{\"name\":").append(q(f.getName()))
							.append(",\"path\":").append(q(p)).append(",\"length\":").append(f.length())
							.append(",\"target\":\"\"}");
				}
			}
		}
		return "{\"name\":" + q(path.length() == 0 ? "" : path.substring(path.lastIndexOf('\\') + 1))
				+ ",\"path\":" + q(path) + ",\"items\":" + items + ",\"hasParent\":" + (path.length() > 0)
				+ ",\"outpath\":" + q(parent(path)) + ",\"pageNo\":" + pageNo + ",\"pageSize\":" + pageSize
				+ ",\"code\":\"0\",\"version\":1,\"dirs\":[" + dirs + "],\"files\":[" + files + "]}";
	}

	private String dirJson(String name, String path, String outpath) {
		return "{\"name\":" + q(name) + ",\"path\":" + q(path) + ",\"items\":" + items(path)
				+ ",\"hasParent\":true,\"outpath\":" + q(outpath) + "}";
	}

	static String q(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 0x20) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.append('"').toString();
	}
}
