package com.zenlevan.chat;

import com.zenlevan.tools.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 
 * description：保存和读取好友列表(ChatUser), 每个用户id一个文件
 * @ClassName: ChatUserMgr
 *
 */
public class ChatUserMgr {

	private final static String fileName = "chatuser.gz";

	public ChatUserMgr() {

	}

	private File getFile(int id) {
		// 与 ChatFriendMgr 同一目录: /data/data/<package>/<id>-chatuser.gz
		String packageName = Tools.getPackageName(ChatStaticVariables.context);
		return new File("/data/data/" + packageName + "/" + id + "-" + fileName);
	}

	/**
	 * 读取保存的好友列表, 没有或读取失败时返回null
	 */
	public ChatUser load(int id) {
		if (id == 0) {
			return null;
		}
		File file = getFile(id);
		if (!file.exists()) {
			return null;
		}
		ChatUser user = null;
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new GZIPInputStream(new FileInputStream(file)));
			user = (ChatUser) ois.readObject();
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
		}
		return user;
	}

	/**
	 * 保存好友列表; 先写临时文件再改名, 写失败时保留旧文件
	 */
	public void save(ChatUser user, int id) {
		if (user == null || id == 0) {
			return;
		}
		File file = getFile(id);
		File tmp = new File(file.getPath() + ".tmp");
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(tmp)));
			oos.writeObject(user);
			oos.close();
			oos = null;
			if (!tmp.renameTo(file)) {
				file.delete();
				tmp.renameTo(file);
			}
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
		}
	}
}
