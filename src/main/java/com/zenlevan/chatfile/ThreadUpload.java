/*
 * Uploads one queued file, identified by its uuid, to the chat file server over a plain or TLS
 * socket. The constructor marks the uuid as uploading in ChatStaticVariables.uploadTaskSet and
 * looks up its Task. run opens the connection, registers the thread in the static map, runs the
 * login-then-upload exchange in send, and unregisters in a finally block. The server drives the
 * transfer: each reply names the next byte block, which readFile reads and send returns, until the
 * server reports the finish percent.
 */
package com.zenlevan.chatfile;

import android.content.Context;

import com.zenlevan.android.R;

import com.zenlevan.chat.ActivityChatMain;
import com.zenlevan.chat.ChatStaticVariables;
import com.zenlevan.chat.ThreadChatListener;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * 文件上传线程
 * 
 */
public class ThreadUpload extends Thread {
	// 文件服务器; 系统属性 zenlevan.chatfile.host / zenlevan.chatfile.port 可改 (在本机运行时用)
	static final String HOST = System.getProperty("zenlevan.chatfile.host", "server.example");
	static final int PORT = Integer.getInteger("zenlevan.chatfile.port", 9004);
	/**
	 * Upload threads that are currently connected, keyed by uuid; reads and writes of this map
	 * inside the class happen within synchronized(map).
	 */
	public static HashMap<String, ArrayList<ThreadUpload>> map = new HashMap<String, ArrayList<ThreadUpload>>();
	/**
	 * Null when the upload manager has no task for the uuid; run then exits at once.
	 */
	private Task task = null;
	private String username;
	private String password;
	private String uuid;
	private boolean tls = true;
	private Context context;

	public ThreadUpload(Context context, String username, String password,
	        String uuid, boolean tls) {
		// Marks the uuid as in progress before the thread starts; run removes it after closing the
		// connection.
		ChatStaticVariables.uploadTaskSet.add(uuid);
		this.context = context;
		this.username = username;
		this.password = password;
		this.uuid = uuid;
		this.tls = tls;
		// Looked up by uuid through the shared upload manager; send updates this Task in place and
		// writes it back with TYPE_UPDATE.
		task = (Task) ActivityChatMain.taskUploadMgr.operator(TaskUploadMgr.TYPE_GET_TASK, uuid,
		        ThreadChatListener.id);
	}

	public void run() {
		if (task == null) {
			System.out.println("$$$$$$$$$$$$$$$$$$$$$$$$$$");
			return;
		}
		System.out.println("@@@@@@@@@@@");
		File f = new File(task.getAbsoluteFileName());
		// A missing, directory or unreadable source ends the thread before any connection is made.
		if (!f.exists() || f.isDirectory() || !f.canRead()) {
			System.out.println("文件读取错误");
			return;
		}
		System.out.println("@###########");
		Socket socket = null;
		SSLSocket tlsSocket = null;
		DataInputStream dis = null;
		DataOutputStream dos = null;
		try {
			if (tls) {
				// Trust store: the bundled BKS keystore decides which server certificates the
				// handshake accepts.
				KeyStore tks = KeyStore.getInstance("BKS");
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				InputStream ins = context.getResources().openRawResource(R.raw.chatfile_keystore);
				tks.load(ins, "<keystore-password>".toCharArray());
				ins.close();
				tmf.init(tks);

				// The same raw resource is loaded again as the key store, so its private key,
				// unlocked with the key password, is offered as the client certificate.
				KeyStore sks = KeyStore.getInstance("BKS");
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				InputStream is = context.getResources().openRawResource(R.raw.chatfile_keystore);
				sks.load(is, "<keystore-password>".toCharArray());
				is.close();
				kmf.init(sks, "<key-password>".toCharArray());

				// Uses the key managers and trust managers built above; the null argument lets the
				// provider choose the random source.
				SSLContext ctx = SSLContext.getInstance("TLSV1");
				ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
				System.out.println("111111111111");
				SSLSocketFactory tlsFactory = ctx.getSocketFactory();
				tlsSocket = (SSLSocket) tlsFactory.createSocket(HOST, PORT);
				tlsSocket.setKeepAlive(true);

				// Socket reads block for at most 60 s; a timeout surfaces as an exception and
				// lands in the catch below.
				tlsSocket.setSoTimeout(60000);
				System.out.println("22222222");
				tlsSocket.setTcpNoDelay(true);

				dis = new DataInputStream(tlsSocket.getInputStream());
				System.out.println("33333333");
				dos = new DataOutputStream(tlsSocket.getOutputStream());
				System.out.println("444444444");
			} else {
				System.out.println("socket connect to server.example:9004");
				socket = new Socket(HOST, PORT);
				socket.setKeepAlive(true);
				socket.setTcpNoDelay(true);
				socket.setSoTimeout(60000);
				dis = new DataInputStream(socket.getInputStream());
				dos = new DataOutputStream(socket.getOutputStream());
			}
			// Registering before send keeps the thread listed in map for the whole exchange, and
			// the finally makes sure unRegesiter runs even when send throws.
			regesiter();
			System.out.println("!!!!!!!!!!!!!!!!!!!");
			try {
				send(dis, dos);
			} finally {
				unRegesiter();
			}
			// Normal close path; each reference is nulled so the fallback closes after the catch
			// skip it.
			dos.close();
			dos = null;
			dis.close();
			dis = null;
			if (socket != null) {
				socket.close();
				socket = null;
			}
			if (tlsSocket != null) {
				tlsSocket.close();
				tlsSocket = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after success or after an exception; only streams and sockets still non-null,
		// meaning an exception left them open, are closed here.
		if (dos != null) {
			try {
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (dis != null) {
			try {
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (tlsSocket != null) {
			try {
				tlsSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Clears the in-progress mark set by the constructor.
		ChatStaticVariables.uploadTaskSet.remove(uuid);
	}

	/**
	 * Login comes first: the reply must parse to a SocketLogin with code 0, otherwise an
	 * IOException aborts the upload.
	 */
	public void send(DataInputStream dis,DataOutputStream dos) throws Exception {
		SocketLogin login = new SocketLogin();
		login.setUsername(username);
		login.setPassword(password);
		login.setAppCode(task.getAppCode());

		SocketCommand cmd = new SocketCommand();
		cmd.setCmd(SocketJsonPaser.build(login));
		SocketCommandMgr.write(dos, cmd);

		// Waits up to 30000 ms for the login reply.
		cmd = SocketCommandMgr.read(dis, 30000);
		Object o = SocketJsonPaser.parse(cmd.getCmd());
		if (!(o instanceof SocketLogin)) {
			throw new IOException("server error!login return unknow data!");
		}
		login = (SocketLogin) o;
		if (login.getCode() != 0) {
			throw new IOException("login error desc=" + login.getDesc());
		}

		// Announces the file to the server with its uuid, its total length and the MD5 from the
		// task.
		SocketUpload upload = new SocketUpload();
		upload.setUuid(uuid);
		upload.setLength(task.getLength());
		upload.setMd5(task.getMd5());
		cmd.setCmd(SocketJsonPaser.build(upload));
		cmd.setData(null);
		SocketCommandMgr.write(dos, cmd);

		// Runs until the server reports FINISH or an error code; replies that do not parse to
		// SocketUpload are skipped, and each read waits up to 120000 ms.
		while (true) {
			cmd = SocketCommandMgr.read(dis, 120000);
			o = SocketJsonPaser.parse(cmd.getCmd());
			if (o instanceof SocketUpload) {
				upload = (SocketUpload) o;
				// Length, uuid and MD5 are reset from the task, so every echoed request carries
				// the local values whatever the server sent.
				upload.setLength(task.getLength());
				upload.setUuid(uuid);
				upload.setMd5(task.getMd5());
				if (upload.getCode() == 0) {
					// On finish the task is saved at FINISH, a SocketExit command is sent and send
					// returns.
					if (upload.getPercent() == SocketRequestFile.FINISH) {
						task.setPercent(SocketRequestFile.FINISH);
						ActivityChatMain.taskUploadMgr.operator(TaskUploadMgr.TYPE_UPDATE, task,
										  ThreadChatListener.id);
						SocketExit exit = new SocketExit();
						cmd.setCmd(SocketJsonPaser.build(exit));
						cmd.setData(null);
						SocketCommandMgr.write(dos, cmd);
						return;
					}
					// Server-reported progress is stored and published before the requested block
					// is sent.
					task.setPercent(upload.getPercent());
					ActivityChatMain.taskUploadMgr.operator(TaskUploadMgr.TYPE_UPDATE, task,
									  ThreadChatListener.id);
					byte[] b = null;
					// When the reply names no block, the command is echoed back with no data.
					if (upload.getBlock() != null) {
						upload.getBlock();
						b = readFile(task.getAbsoluteFileName(), upload
						        .getBlock().getStart(), upload.getBlock()
						        .getEnd());
					}
					cmd.setCmd(SocketJsonPaser.build(upload));
					cmd.setData(b);
					SocketCommandMgr.write(dos, cmd);
				} else if (upload.getCode() == 2) {
					try {
						this.sleep(5000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					upload.setBlock(null);
					cmd.setCmd(SocketJsonPaser.build(upload));
					cmd.setData(null);
					SocketCommandMgr.write(dos, cmd);
				} else {
					throw new IOException("upload file get an error desc="
							+ upload.getDesc());
				}
			}
		}

	}

	/**
	 * Reads the inclusive range startIndex..endIndex with 1-based positions: start 1 and end 1024
	 * give a 1024-byte array read from file offset 0. Being static synchronized, calls from all
	 * upload threads run one at a time.
	 */
	public static synchronized byte[] readFile(String src, long startIndex,
	        long endIndex) throws Exception {
		long length = endIndex - startIndex + 1;
		byte[] b = new byte[(int) length];
		RandomAccessFile raf = new RandomAccessFile(src, "r");
		raf.seek(startIndex - 1);
		raf.read(b);
		raf.close();
		return b;
	}

	/**
	 * Adds this thread to the list for its uuid and creates the list on first use.
	 */
	public void regesiter() {
		ArrayList<ThreadUpload> al;
		synchronized (map) {
		al = map.get(uuid);
		if (al == null) {
			al = new ArrayList<ThreadUpload>();
			map.put(uuid, al);
		}
		al.add(this);
		}

		if (al.size() < 1) {
			ThreadUpload download = new ThreadUpload(context, username, password,
			        uuid,tls);
			download.start();
		}
	}

	/**
	 * Removes this thread and drops the uuid key once its list is empty, so map never holds an
	 * empty list.
	 */
	public void unRegesiter() {
		synchronized (map) {
		ArrayList<ThreadUpload> al = map.get(uuid);
		if (al != null) {
			al.remove(this);
			if (al.size() == 0) {
				map.remove(uuid);
			}
		}
		}
	}
}
