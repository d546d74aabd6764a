/*
 * Keeps a per-id table of upload tasks keyed by uuid, cached in memory and stored as a
 * gzip-compressed, Java-serialized HashMap in the app's data directory. All access goes through
 * the synchronized operator. It reloads the table from disk when the id differs from the cached
 * one, then reads, replaces or removes a task. Only updates and deletes write the whole table back
 * through save. Loading stamps tasks that have no time and drops those stamped thirty days or more
 * ago.
 */
package com.zenlevan.chatfile;

import android.content.Context;

import com.zenlevan.tools.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class TaskUploadMgr {
	public static final int TYPE_LOAD_ALL = 1;
	public static final int TYPE_QUERY_PERCENT = 2;
	public static final int TYPE_UPDATE = 3;
	public static final int TYPE_DELETE = 4;
	public static final int TYPE_GET_TASK = 5;
	/**
	 * TYPE_LOAD_ALL returns this same object, so a caller's changes to it land in the cache and
	 * are written by the next update or delete.
	 */
	public HashMap<String, Task> map = null;
	private final String fileName = "taskupload.gz";
	private Context context;
	private int mapId = 0;

	public TaskUploadMgr(Context context) {
		this.context = context;
	}

	/** type=1,obj=null,Map<String, Task> */
	/** type=2,obj uuid,result=Integer */
	/** type=3,obj task,result=null */
	/** type=4,obj uuid,result=null */
	public synchronized Object operator(int type, Object obj, int id) {
		// Loaded again whenever a call arrives with another id, so each id only reads and saves
		// its own tasks.
		if (map == null || mapId != id) {
			map = load(id);
			mapId = id;
		}
		Object result = null;
		if (TYPE_LOAD_ALL == type) {
			result = map;
		} else if (TYPE_QUERY_PERCENT == type) {
			String uuid = (String) obj;
			Task task = map.get(uuid);
			if (task == null) {
				// An unknown uuid reports 0 percent rather than null.
				result = 0;
			} else {
				result = task.getPercent();
			}
		} else if (TYPE_UPDATE == type) {
			Task task = (Task) obj;
			map.put(task.getUuid(), task);
			// The whole table is rewritten, not just this task.
			save(map, id);
		} else if (TYPE_DELETE == type) {
			String uuid = (String) obj;
			map.remove(uuid);
			save(map, id);
		} else if (TYPE_GET_TASK == type) {
			String uuid = (String) obj;
			result = map.get(uuid);
		}
		return result;
	}

	private HashMap<String, Task> load(int id) {
		HashMap<String, Task> map = new HashMap<String, Task>();
		// Id 0 never reads a file and always starts from an empty table.
		if (id == 0) {
			return map;
		}
		String packageName = Tools.getPackageName(context);
		File file = new File("/data/data/" + packageName + "/" + id + "-"
				+ fileName);

		if (file.exists()) {
			FileInputStream fis = null;
			GZIPInputStream gis = null;
			ObjectInputStream ois = null;
			try {
				fis = new FileInputStream(file);
				gis = new GZIPInputStream(fis);
				ois = new ObjectInputStream(gis);
				// If opening or reading fails, the exception is only printed and map keeps the
				// empty table made above, so an unreadable file yields no tasks.
				map = (HashMap<String, Task>) ois.readObject();
				ois.close();
				ois = null;
				gis.close();
				gis = null;
				fis.close();
				fis = null;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (ois != null) {
					try {
						ois.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (gis != null) {
					try {
						gis.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Expired keys are gathered into a set and removed after the loop, because removing
			// from the HashMap while iterating its entry set would throw
			// ConcurrentModificationException.
			Iterator<Map.Entry<String, Task>> it = map.entrySet().iterator();
			HashSet<String> set = new HashSet<String>();
			while (it.hasNext()) {
				Map.Entry<String, Task> entry = it.next();
				Task task = entry.getValue();
				if (task.getTime() == 0) {
					// This stamp exists only in memory until the next save.
					task.setTime(System.currentTimeMillis());
				} else {
					// The trailing L makes the product long: 30*24*60*60*1000 is 2,592,000,000 ms,
					// above Integer.MAX_VALUE. A task stamped at t is dropped once now reaches t +
					// 2,592,000,000.
					if (task.getTime() + 30 * 24 * 60 * 60 * 1000L <= System
							.currentTimeMillis()) {
						set.add(entry.getKey());
					}
				}
			}
			Iterator<String> it2 = set.iterator();
			while (it2.hasNext()) {
				String uuid = it2.next();
				map.remove(uuid);
			}
		}
		return map;
	}

	private void save(HashMap<String, Task> map, int id) {
		if (map == null) {
			return;
		}
		String packageName = Tools.getPackageName(context);
		File file = new File("/data/data/" + packageName + "/" + id + "-"
				+ fileName);
		FileOutputStream fos = null;
		GZIPOutputStream gos = null;
		ObjectOutputStream oos = null;

		Iterator<Map.Entry<String, Task>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Task> entry = it.next();
			Task task = entry.getValue();
			// Gives every saved task a time, so the 30-day expiry in load applies to it.
			if (task.getTime() == 0) {
				task.setTime(System.currentTimeMillis());
			}
		}

		try {
			fos = new FileOutputStream(file);
			gos = new GZIPOutputStream(fos);
			oos = new ObjectOutputStream(gos);
			oos.writeObject(map);
			oos.flush();
			gos.flush();
			fos.flush();
			// Closing the ObjectOutputStream also closes the GZIPOutputStream beneath it, which
			// writes the gzip trailer and closes the file.
			oos.close();
			oos = null;
			gos.close();
			gos = null;
			fos.close();
			fos = null;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (gos != null) {
				try {
					gos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
