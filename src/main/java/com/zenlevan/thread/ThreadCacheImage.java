package com.zenlevan.thread;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.zenlevan.tools.StringUtils;

/**
 * Finds the picture folders on the storage card and keeps one cache folder for each under
 * systemrem/imagedirs, named by the folder's path ("/" written as "to=") and "dirname=" with its
 * name, holding small thumbnails of its first pictures. The album screens wait while it runs.
 */
public class ThreadCacheImage extends Thread {

	/** True while a scan is running. */
	public static volatile boolean run = false;

	private static final int THUMBNAILS = 4;
	private static final int THUMBNAIL_EDGE = 80;

	private Context context;

	public ThreadCacheImage(Context context) {
		this.context = context;
	}

	public static File getCacheRoot() {
		return new File(Environment.getExternalStorageDirectory() + File.separator + "systemrem"
				+ File.separator + "imagedirs");
	}

	@Override
	public void run() {
		synchronized (ThreadCacheImage.class) {
			run = true;
			try {
				File root = Environment.getExternalStorageDirectory();
				File cacheRoot = getCacheRoot();
				cacheRoot.mkdirs();
				List<File> albums = new ArrayList<File>();
				findAlbums(root, albums);
				Set<String> names = new HashSet<String>();
				for (File album : albums) {
					String name = album.getAbsolutePath().replace(File.separator, "to=") + "dirname="
							+ album.getName();
					names.add(name);
					File cacheDir = new File(cacheRoot, name);
					if (!cacheDir.exists()) {
						cacheDir.mkdirs();
						writeThumbnails(album, cacheDir);
					}
				}
				File[] cached = cacheRoot.listFiles();
				if (cached != null) {
					for (File f : cached) {
						if (!names.contains(f.getName())) {
							delete(f);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				run = false;
			}
		}
	}

	static boolean isPicture(File f) {
		String ext = StringUtils.substringAfterLast(f.getName(), ".");
		return f.isFile() && f.length() > 0 && !f.isHidden()
				&& ("JPG".equalsIgnoreCase(ext) || "JPEG".equalsIgnoreCase(ext)
						|| "PNG".equalsIgnoreCase(ext) || "GIF".equalsIgnoreCase(ext)
						|| "BMP".equalsIgnoreCase(ext));
	}

	private void findAlbums(File dir, List<File> albums) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		boolean hasPicture = false;
		for (File f : files) {
			if (f.isDirectory()) {
				if (!f.isHidden() && !f.getName().equals("systemrem")) {
					findAlbums(f, albums);
				}
			} else if (isPicture(f)) {
				hasPicture = true;
			}
		}
		if (hasPicture) {
			albums.add(dir);
		}
	}

	private void writeThumbnails(File album, File cacheDir) {
		File[] files = album.listFiles();
		int count = 0;
		for (int i = 0; files != null && i < files.length && count < THUMBNAILS; i++) {
			if (!isPicture(files[i])) {
				continue;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(files[i].getAbsolutePath(), options);
			options.inJustDecodeBounds = false;
			options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / THUMBNAIL_EDGE);
			Bitmap bitmap = BitmapFactory.decodeFile(files[i].getAbsolutePath(), options);
			if (bitmap == null) {
				continue;
			}
			try {
				FileOutputStream out = new FileOutputStream(new File(cacheDir, files[i].getName() + ".jpg"));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				out.close();
				count++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static void delete(File f) {
		File[] files = f.listFiles();
		if (files != null) {
			for (File child : files) {
				delete(child);
			}
		}
		f.delete();
	}
}
