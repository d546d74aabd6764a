package com.zenlevan.computer;

import android.content.Context;

import com.zenlevan.bean.Device;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 离线电脑列表缓存到本地: 用户名 -> 该用户的电脑列表,
 * 登录成功后先显示缓存的电脑(离线状态), 等服务器列表到来再刷新
 */
public class OfflinePcMgr {
	private final String fileName = "offlinepc.gz";
	private Context context;

	public OfflinePcMgr(Context context) {
		this.context = context;
	}

	private File getFile() {
		return new File(context.getFilesDir(), fileName);
	}

	/***************************
	 * 获取本地缓存的电脑列表, 没有缓存时返回空表
	 ****************************/
	@SuppressWarnings("rawtypes")
	public HashMap get() {
		HashMap<String, ArrayList<Device>> map = null;
		synchronized (OfflinePcMgr.class) {
			File file = getFile();
			if (file.exists()) {
				FileInputStream fis = null;
				GZIPInputStream gzipInputStream = null;
				ObjectInputStream ois = null;
				try {
					fis = new FileInputStream(file);
					gzipInputStream = new GZIPInputStream(fis);
					ois = new ObjectInputStream(gzipInputStream);
					map = readMap(ois);
				} catch (Exception e) {
					e.printStackTrace();
					map = null;
				} finally {
					try {
						if (ois != null) {
							ois.close();
						}
					} catch (Exception e1) {
						ois = null;
					}
					try {
						if (gzipInputStream != null) {
							gzipInputStream.close();
						}
					} catch (Exception e1) {
						gzipInputStream = null;
					}
					try {
						if (fis != null) {
							fis.close();
						}
					} catch (Exception e1) {
						fis = null;
					}
				}
			}
		}
		if (map == null) {
			map = new HashMap<String, ArrayList<Device>>();
		}
		return map;
	}

	@SuppressWarnings("unchecked")
	private HashMap<String, ArrayList<Device>> readMap(ObjectInputStream ois) throws Exception {
		return (HashMap<String, ArrayList<Device>>) ois.readObject();
	}

	/***********************************
	 * 保存到文件
	 **********************************/
	public void save(HashMap<String, ArrayList<Device>> map) {
		synchronized (OfflinePcMgr.class) {
			FileOutputStream fileOutputStream = null;
			GZIPOutputStream gzipOutputStream = null;
			ObjectOutputStream oos = null;
			try {
				fileOutputStream = new FileOutputStream(getFile());
				gzipOutputStream = new GZIPOutputStream(fileOutputStream);
				oos = new ObjectOutputStream(gzipOutputStream);
				oos.writeObject(map);
				oos.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (oos != null) {
						oos.close();
					}
				} catch (Exception e1) {
					oos = null;
				}
				try {
					if (gzipOutputStream != null) {
						gzipOutputStream.close();
					}
				} catch (Exception e1) {
					gzipOutputStream = null;
				}
				try {
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
				} catch (Exception e1) {
					fileOutputStream = null;
				}
			}
		}
	}
}
