/*
 * Helpers for files under the external storage root, which is resolved once at class load with a
 * trailing slash. creatSDFile and isFileExiat prefix names with that root, while creatSDDir uses
 * its path as given. writeSDFromInput copies a stream to the end into a new file, and
 * getSDFreeSize reports free space in whole megabytes.
 */
package com.zenlevan.vdisk;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SDCardUtils {

	private static String SDPATH;

	static {
		SDPATH = Environment.getExternalStorageDirectory() + "/";
	}

	public static String getSDPATH() {
		return SDPATH;
	}

	/**
	 * 在SD卡上创建文件
	 * 
	 * @throws IOException
	 */
	public static File creatSDFile(String fileName) throws IOException {
		// createNewFile's result is ignored, so an existing file is kept and returned; a missing
		// parent directory makes it throw IOException.
		File file = new File(SDPATH + fileName);
		file.createNewFile();
		return file;
	}

	/**
	 * 在SD卡上创建目录
	 * 
	 */
	public static File creatSDDir(String dirName) {
		File dir = new File(dirName);
		// mkdirs creates missing parents and its result is ignored, so an existing directory is
		// returned unchanged.
		dir.mkdirs();
		return dir;
	}

	/**
	 * 判断SD卡上的文件是否存在
	 * 
	 */
	public static boolean isFileExiat(String fileName) {
		File file = new File(SDPATH + fileName);
		return file.exists();
	}

	/**
	 * 将一个InputStream里面的数据写入到SD卡中
	 */
	public static File writeSDFromInput(String path, String fileName,
			InputStream input) {
		// Reads until read returns -1; the caller keeps ownership of input, which is not closed
		// here, and any exception gives null.
		File file = null;
		OutputStream output = null;
		try {
			creatSDDir(SDPATH + path);
			File created = creatSDFile(path + fileName);
			output = new FileOutputStream(created);
			byte[] buffer = new byte[4 * 1024];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			System.out.println(path);
			file = created;
			return file;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * 获取SD卡的剩余空间
	 */
	public static long getSDFreeSize() {
		// 获取一个文件系统状态
		StatFs sf = new StatFs(SDPATH);
		// 获取块的大小
		long blockSize = sf.getBlockSize();
		// 获取可用块的数量
		long avaliableCount = sf.getAvailableBlocks();
		// Multiplying longs avoids int overflow; e.g. 1,000,000 free blocks of 4096 bytes is
		// 4,096,000,000 bytes, and integer division gives 3906 MB.
		return (avaliableCount * blockSize) / 1024 / 1024;
	}

}
