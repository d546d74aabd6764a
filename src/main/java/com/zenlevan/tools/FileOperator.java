package com.zenlevan.tools;

import android.content.Context;

import com.zenlevan.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 文件浏览：列出一个目录下的文件夹和文件。
 * fileList(...) returns one row map per entry and leaves the same entries, in the same order, in
 * the static field fileList.
 */
public class FileOperator {

	/** 按名字排序（不分大小写） */
	public static final int SORT_NAME = 0;
	/** 按修改时间排序，新的在前 */
	public static final int SORT_TIME = 1;
	/** 按大小排序，大的在前 */
	public static final int SORT_SIZE = 2;

	/** 最近一次 fileList(...) 列出的文件，与返回的行一一对应 */
	public static List<File> fileList = new ArrayList<File>();

	/**
	 * 列出目录内容（隐藏文件不列出）。
	 * 
	 * @param fsd
	 *            文件夹的排序方式 (SORT_NAME, SORT_TIME, SORT_SIZE)
	 * @param fsf
	 *            文件的排序方式
	 * @param firstSort
	 *            true 文件夹在前，false 文件在前
	 * @return rows with "fileName" (String), "fileInfo" (Date modified for a folder, size text for
	 *         a file), "fileIcon" (drawable id, or the path of a picture to show as its own
	 *         thumbnail) and "checkBox" (Boolean, false)
	 */
	public static List<HashMap<String, Object>> fileList(Context context, File path, int fsd, int fsf,
			boolean firstSort) {
		List<File> dirs = new ArrayList<File>();
		List<File> files = new ArrayList<File>();
		File[] children = path == null ? null : path.listFiles();
		if (children != null) {
			for (File f : children) {
				if (f.isHidden()) {
					continue;
				}
				if (f.isDirectory()) {
					dirs.add(f);
				} else {
					files.add(f);
				}
			}
		}
		Collections.sort(dirs, comparator(fsd));
		Collections.sort(files, comparator(fsf));

		List<File> all = new ArrayList<File>();
		if (firstSort) {
			all.addAll(dirs);
			all.addAll(files);
		} else {
			all.addAll(files);
			all.addAll(dirs);
		}

		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (File f : all) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("fileName", f.getName());
			if (f.isDirectory()) {
				map.put("fileInfo", new Date(f.lastModified()));
				map.put("fileIcon", Integer.valueOf(R.drawable.filedirectory));
			} else {
				map.put("fileInfo", OtherUtil.getFileSize(f.length()));
				int icon = Tools.getFileDrawable(f.getName());
				if (icon == R.drawable.image && f.canRead()) {
					map.put("fileIcon", f.getAbsolutePath());
				} else {
					map.put("fileIcon", Integer.valueOf(icon));
				}
			}
			map.put("checkBox", Boolean.FALSE);
			data.add(map);
		}
		fileList = all;
		return data;
	}

	private static Comparator<File> comparator(int sort) {
		switch (sort) {
		case SORT_TIME:
			return new Comparator<File>() {
				@Override
				public int compare(File f1, File f2) {
					long t1 = f1.lastModified();
					long t2 = f2.lastModified();
					return t1 == t2 ? 0 : (t1 > t2 ? -1 : 1);
				}
			};
		case SORT_SIZE:
			return new Comparator<File>() {
				@Override
				public int compare(File f1, File f2) {
					long s1 = f1.length();
					long s2 = f2.length();
					return s1 == s2 ? 0 : (s1 > s2 ? -1 : 1);
				}
			};
		default:
			return new ComparatorFile();
		}
	}
}
