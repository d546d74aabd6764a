package com.zenlevan.bean;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 保存各类数据最后一次同步的信息.
 * 键为 "<userid>-<类别>": 1 通讯录, 2 短信, 3 通话记录.
 * 整个表以gzip压缩的序列化HashMap保存在程序的files目录中.
 */
public class SyncStatusMgr {
	private static final String FILE_NAME = "syncstatus.gz";

	/**
	 * 同步线程和界面可能同时读写, 读写都在这个锁上进行
	 */
	private static final Object LOCK = new Object();

	private Context context;

	public SyncStatusMgr(Context context) {
		this.context = context;
	}

	/**
	 * 读取同步信息表, 没有文件或读取失败时返回空表, 不会返回null
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, SyncStatus> get() {
		HashMap<String, SyncStatus> map = null;

		synchronized (LOCK) {
			FileInputStream fis = null;
			GZIPInputStream gis = null;
			ObjectInputStream ois = null;
			try {
				fis = context.openFileInput(FILE_NAME);
				gis = new GZIPInputStream(fis);
				ois = new ObjectInputStream(gis);
				map = (HashMap<String, SyncStatus>) ois.readObject();
			} catch (FileNotFoundException e) {
				//还没有同步过
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try{if(ois != null) ois.close();}catch(Exception ex){}
				try{if(gis != null) gis.close();}catch(Exception ex){}
				try{if(fis != null) fis.close();}catch(Exception ex){}
			}
		}

		if (map == null) {
			map = new HashMap<String, SyncStatus>();
		}
		return map;
	}

	/**
	 * 覆盖保存整个同步信息表
	 */
	public void save(HashMap<String, SyncStatus> map) {
		synchronized (LOCK) {
			FileOutputStream fos = null;
			GZIPOutputStream gos = null;
			ObjectOutputStream oos = null;
			try {
				fos = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
				gos = new GZIPOutputStream(fos);
				oos = new ObjectOutputStream(gos);
				oos.writeObject(map);
				oos.flush();
				gos.finish();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try{if(oos != null) oos.close();}catch(Exception ex){}
				try{if(gos != null) gos.close();}catch(Exception ex){}
				try{if(fos != null) fos.close();}catch(Exception ex){}
			}
		}
	}
}
