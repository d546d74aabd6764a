/*
 * Caches the shared-device list for one user id in the app's private data directory as a
 * gzip-compressed, Java-serialized ArrayList of Device. get and save build the same path,
 * /data/data/<package>/<upid>-httpdevicepc.gz, from the package name of
 * ChatStaticVariables.context. get returns null and save writes nothing when that name is null.
 */
package com.zenlevan.computer;

import com.zenlevan.bean.Device;
import com.zenlevan.chat.ChatStaticVariables;
import com.zenlevan.tools.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 共有设备表缓存到本地
 * 
 */
public class HttpPCDeviceMgr {
	/**
	 * Suffix placed after the user id; upid 42 gives 42-httpdevicepc.gz.
	 */
	private final String fileName = "httpdevicepc.gz";

	/***************************
	 * 获取本地缓存到文件中的共有设备列表
	 ****************************/
	@SuppressWarnings("unchecked")
	public ArrayList<Device> get(long upid) {
		// Null is returned when there is no package name, no cache file, or any read or
		// deserialization failure.
		ArrayList<Device> al = null;
		String packageName = Tools.getPackageName(ChatStaticVariables.context);
		if (packageName == null) {
			return al;
		}
		String fullFileName = "/data/data/" + packageName + "/" + upid + "-"
				+ fileName;

		File file = new File(fullFileName);
		if (!file.exists()) {
			return al;
		}

		FileInputStream fis = null;
		GZIPInputStream gzipInputStream = null;
		ObjectInputStream ois = null;
		try {
			fis = new FileInputStream(file);
			gzipInputStream = new GZIPInputStream(fis);
			ois = new ObjectInputStream(gzipInputStream);
			// Unchecked cast that expects the file to hold the list written by save.
			al = (ArrayList<Device>) ois.readObject();

			ois.close();
			gzipInputStream.close();
			fis.close();
		} catch (Exception e) {
			// Each stream is closed in its own try, so a failed close, or a stream left null
			// because construction failed, does not stop the others.
			e.printStackTrace();
			try {
				ois.close();
			} catch (Exception e1) {
				ois = null;
			}
			try {
				gzipInputStream.close();
			} catch (Exception e1) {
				gzipInputStream = null;
			}
			try {
				fis.close();
			} catch (Exception e1) {
				fis = null;
			}
			al = null;
		}
		return al;
	}

	/***********************************
	 * 保存到文件
	 **********************************/
	public void save(ArrayList<Device> al, long upid) {
		String packageName = Tools.getPackageName(ChatStaticVariables.context);
		if (packageName == null) {
			return;
		}
		String fullFileName = "/data/data/" + packageName + "/" + upid + "-"
				+ fileName;
		FileOutputStream fileOutputStream = null;
		GZIPOutputStream gzipOutputStream = null;
		ObjectOutputStream oos = null;
		try {
			fileOutputStream = new FileOutputStream(fullFileName);
			gzipOutputStream = new GZIPOutputStream(fileOutputStream);
			oos = new ObjectOutputStream(gzipOutputStream);
			// Opening the FileOutputStream truncated any earlier cache for this upid, so the list
			// written here replaces it.
			oos.writeObject(al);
			oos.flush();
			gzipOutputStream.flush();
			fileOutputStream.flush();
			oos.close();
			gzipOutputStream.close();
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				oos.close();
			} catch (Exception e1) {
				oos = null;
			}
			try {
				gzipOutputStream.close();
			} catch (Exception e1) {
				gzipOutputStream = null;
			}
			try {
				fileOutputStream.close();
			} catch (Exception e1) {
				fileOutputStream = null;
			}
		}
	}
}
