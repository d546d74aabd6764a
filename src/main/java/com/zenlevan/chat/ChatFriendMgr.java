/*
 * Stores a per-account map of chat friends as a gzip-compressed, Java-serialized file in the app's
 * private data directory, with one file per id. load and save build the same path from the package
 * name and the id, so load reads back what save wrote for that id. load returns an empty map when
 * the id is 0, when the file is absent or when reading fails. save does nothing for a null map,
 * and both methods only print the errors they hit.
 */
package com.zenlevan.chat;

import com.zenlevan.tools.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 
 * description：处理好友列表数据转换
 * @ClassName: ChatFriendMgr
 *
 */
public class ChatFriendMgr {

	/**
	 * Suffix joined to the id with a hyphen: for id 42 the file is 42-chatfriend.gz under
	 * /data/data/<package>/.
	 */
	private final static String fileName = "chatfriend.gz";

	public ChatFriendMgr() {

	}

	public HashMap<String, ChatFriend> load(int id) {
		HashMap<String, ChatFriend> map = new HashMap<String, ChatFriend>();
		// Id 0 never touches the disk and yields an empty, mutable map.
		if(id==0){
			return map;
		}else{
			String packageName = Tools.getPackageName(ChatStaticVariables.context);
			File file = new File("/data/data/" + packageName +"/"+id+"-"+ fileName);
			if (file.exists()) {
				FileInputStream fis = null;
				GZIPInputStream zis = null;
				ObjectInputStream ois = null;

				try {
					fis = new FileInputStream(file);
					zis = new GZIPInputStream(fis);
					ois = new ObjectInputStream(zis);
					// Unchecked cast: if the file's top-level object is not a HashMap, the error
					// is caught below and the empty map created above is returned instead.
					map = (HashMap<String, ChatFriend>) ois.readObject();
					ois.close();
					// Each stream is nulled after it closes, so the finally block only closes what
					// an exception left open, innermost first.
					ois = null;

					zis.close();
					zis = null;

					fis.close();
					fis = null;
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (ois != null) {
						try {
							ois.close();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					if (zis != null) {
						try {
							zis.close();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					if (fis != null) {
						try {
							fis.close();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
			
		}
		return map;
	}

	public void save(HashMap<String, ChatFriend> map,int id) {
		if (map != null) {

			String packageName = Tools.getPackageName(ChatStaticVariables.context);
				// Unlike load, save does not treat id 0 specially, so that id is written as
				// 0-chatfriend.gz.
				File file = new File("/data/data/" + packageName +"/"+id+"-"+ fileName);

			FileOutputStream fos = null;
			GZIPOutputStream zos = null;
			ObjectOutputStream oos = null;

			try {
				// FileOutputStream truncates an existing file, so each save replaces the whole
				// stored map.
				fos = new FileOutputStream(file);
				zos = new GZIPOutputStream(fos);
				oos = new ObjectOutputStream(zos);

				oos.writeObject(map);
				// The flushes push buffered serialized bytes into the compressor, and closing the
				// object stream then finishes the gzip data.
				oos.flush();
				zos.flush();
				fos.flush();

				oos.close();
				oos = null;

				zos.close();
				zos = null;

				fos.close();
				fos = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (oos != null) {
					try {
						oos.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				if (zos != null) {
					try {
						zos.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				if (fos != null) {
					try {
						fos.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

		}
	}
}
