/*
 * Downloads one task as a thread. It opens a plain or TLS socket to ThreadUpload's host and port
 * and logs in. Then it repeatedly asks the shared download manager for blocks, requests them from
 * the server and hands the bytes back until the task reaches FINISH. Allocation, storage and
 * progress live in ActivityChatMain.taskDownloadMgr under ThreadChatListener.id. The static map
 * lists the threads inside send for each uuid.
 */
package com.zenlevan.chatfile;

import android.content.Context;

import com.zenlevan.android.R;

import com.zenlevan.chat.ActivityChatMain;
import com.zenlevan.chat.ChatStaticVariables;
import com.zenlevan.chat.ThreadChatListener;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class ThreadDownload extends Thread {
	private Context context;
	private String username;
	private String password;
	private String uuid;
	/**
	 * Read timeout in ms (one minute) for each block reply; the login reply uses 30 seconds.
	 */
	private long timeout = 1000 * 60 * 1;
	private Task task;
	/**
	 * Random for each instance and sent with the uuid on every block allocation request.
	 */
	private String locker=UUID.randomUUID().toString();
	private boolean tls=true;

	/**
	 * Every access is synchronized on the map itself; a uuid's entry is removed once its list
	 * empties.
	 */
	public static HashMap<String, ArrayList<ThreadDownload>> map = new HashMap<String, ArrayList<ThreadDownload>>();

	public ThreadDownload(Context context, String username, String password,
			String uuid,boolean tls) {
		// Marks the uuid in the shared download set at construction, before start is called.
		ChatStaticVariables.downloadTaskSet.add(uuid);
		this.context = context;
		this.uuid = uuid;
		this.username = username;
		this.password = password;
		this.tls=tls;
		// send replaces this reference with the task the manager returns after each stored block.
		task = (Task) ActivityChatMain.taskDownloadMgr.operator(
				TaskDownloadMgr.TYPE_GET_TASK, uuid, ThreadChatListener.id);
	}

	@Override
	public void run() {
		// Nothing to fetch when the manager has no task for the uuid or it is already at FINISH.
		if (task == null || task.getPercent() == SocketRequestFile.FINISH) {
			return;
		}

		Socket socket = null;
		SSLSocket socket2 = null;
		DataInputStream dis = null;
		DataOutputStream dos = null;

		try {
			if(tls){
				//#使用服务器证书，忽略客户端证书
				KeyStore trustKS = KeyStore.getInstance("BKS");
				TrustManagerFactory trustTMF = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				InputStream trustS = context.getResources().openRawResource(R.raw.chatfile_keystore);
				trustKS.load(trustS, "<keystore-password>".toCharArray());
				trustS.close();
				trustTMF.init(trustKS);
				
				//#使用客户端证书，忽略服务器证书
				KeyStore keyKS = KeyStore.getInstance("BKS");
				KeyManagerFactory keyKMF = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				// Each KeyStore load reads its own stream opened from the same raw resource.
				InputStream keyS = context.getResources().openRawResource(R.raw.chatfile_keystore);
				keyKS.load(keyS, "<keystore-password>".toCharArray());
				keyS.close();
				keyKMF.init(keyKS, "<key-password>".toCharArray());

				//#创建SSLContext
				SSLContext sslContext = SSLContext.getInstance("TLS");
				sslContext.init(keyKMF.getKeyManagers(), trustTMF.getTrustManagers(), null);
				
				System.out.println("111111111111");
				SSLSocketFactory  sslSocketFactory = sslContext.getSocketFactory();
				socket2 = (SSLSocket)sslSocketFactory.createSocket(ThreadUpload.HOST, ThreadUpload.PORT);
				socket2.setKeepAlive(true);
				// A read blocked longer than 60 s throws, ending the download through the catch
				// below.
				socket2.setSoTimeout(1000 * 60);
				System.out.println("22222222");
				socket2.setTcpNoDelay(true);
				dis = new DataInputStream(socket2.getInputStream());
				System.out.println("33333333");
				dos = new DataOutputStream(socket2.getOutputStream());
				System.out.println("444444444");
			}else{
				socket = new Socket(ThreadUpload.HOST, ThreadUpload.PORT);
				socket.setKeepAlive(true);
				socket.setTcpNoDelay(true);
				socket.setSoTimeout(1000 * 60);
				dis = new DataInputStream(socket.getInputStream());
				dos = new DataOutputStream(socket.getOutputStream());
			}
			
			regesiter();
			// unRegesiter sits in finally so the thread leaves the static map even when send
			// throws.
			try {
				send(dis, dos);
			} finally {
				unRegesiter();
			}

			dos.close();
			dos = null;
			dis.close();
			dis = null;
			if (socket != null) {
				socket.close();
				socket = null;
			}
			if(socket2!=null){
				socket2.close();
				socket2=null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Closes whatever remains open after an exception; on the normal path the references were
		// nulled above.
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
		if(socket2!=null){
			try{
				socket2.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}

		ChatStaticVariables.downloadTaskSet.remove(uuid);
	}

	public void send(DataInputStream dis, DataOutputStream dos)
			throws Exception {
		System.out.println("->555");
		SocketLogin socketLogin = new SocketLogin();
		socketLogin.setUsername(username);
		socketLogin.setPassword(password);
		socketLogin.setAppCode(task.getAppCode());

		SocketCommand socketCommand = new SocketCommand();
		socketCommand.setCmd(SocketJsonPaser.build(socketLogin));
		
		// The reply must parse to SocketLogin with code 0, otherwise an IOException carries its
		// desc.
		SocketCommandMgr.write(dos, socketCommand);
		socketCommand = SocketCommandMgr.read(dis, 1000 * 30);
		
		Object object=SocketJsonPaser.parse(socketCommand.getCmd());
		System.out.println("->666");
		if(object instanceof SocketLogin){
			socketLogin=(SocketLogin)object;
			System.out.println("->777");
			if(socketLogin.getCode()==0){
				System.out.println("->888");
				String block=task.getBlocks();
				System.out.println("block="+block);
				// A task with no block layout gets one built from its length and saved through
				// TYPE_UPDATE before any block is requested.
				if(block==null||block.equals("")){
					System.out.println("->999");
					block=BlockMgr.createBlockJsonString(task.getLength());
					System.out.println("block2="+block);
					task.setBlocks(block);
					System.out.println("->aaa");
					ActivityChatMain.taskDownloadMgr.operator(TaskDownloadMgr.TYPE_UPDATE, task, ThreadChatListener.id);
					System.out.println("->bbb");
				}
				
				SocketDownload socketDownload=null;
				System.out.println("->ccc");
				// Progress only advances through the task returned by TYPE_WRITE_BLOCK, so the
				// loop ends when that task reports FINISH.
				while(task.getPercent()<SocketRequestFile.FINISH){
					System.out.println("->ddd");
					if(socketDownload==null){
						socketDownload=new SocketDownload();
					}
					socketDownload.setUuid(uuid);
					socketDownload.setBlock(null);
					Object objs[]={uuid,locker};
					// 6: allocate blocks for this downloader
					ArrayList<Block> list=(ArrayList<Block>)ActivityChatMain.taskDownloadMgr.operator(TaskDownloadMgr.TYPE_ALLOCATION_BLOCK, objs, ThreadChatListener.id);
					if(list==null){
						System.out.println("TYPE_ALLOCATION_BLOCK return null!");
						throw new Exception("TYPE_ALLOCATION_BLOCK return null!");
					}else if(list.size()==0){
						System.out.println("TYPE_ALLOCATION_BLOCK return null!list.size()=0");
						// An empty allocation does not end the download; the thread waits 5 s and
						// asks again.
						sleep(1000*5);
					}else{
						socketDownload.setList(list);
						// socketCommand is reused, and setData(null) keeps the previous reply's
						// bytes from being sent back.
						socketCommand.setCmd(SocketJsonPaser.build(socketDownload));
						socketCommand.setData(null);
						SocketCommandMgr.write(dos, socketCommand);
						
						socketCommand=SocketCommandMgr.read(dis, timeout);
						Object obj=SocketJsonPaser.parse(socketCommand.getCmd());
						if(obj instanceof SocketDownload){
							System.out.println("->eee");
							SocketDownload responseSocketDownload=(SocketDownload)obj;
							System.out.println("responseSocketDownload.getCode()="+responseSocketDownload.getCode());
							if(responseSocketDownload.getCode()==0){
								System.out.println("->fff");
								socketDownload.setBlock(responseSocketDownload.getBlock());
								// The block payload travels as the command's data, separate from
								// the JSON command.
								socketDownload.getBlock().setBytes(socketCommand.getData());
								// 8: store the received block and return the updated task
								task=(Task)ActivityChatMain.taskDownloadMgr.operator(TaskDownloadMgr.TYPE_WRITE_BLOCK, socketDownload, ThreadChatListener.id);
								System.out.println("->ggg");
							}else{
								// Code 2 waits 3 s and retries with a fresh allocation; any other
								// nonzero code aborts.
								if(responseSocketDownload.getCode()==2){
									System.out.println("get code=2");
									sleep(1000*3);
								}else{
									throw new IOException("download error code="+responseSocketDownload.getCode());
								}
							}
						}else{
							throw new IOException("unexpected command");
						}
					}
				}
				SocketExit socketExit=new SocketExit();
				socketCommand.setCmd(SocketJsonPaser.build(socketExit));
				socketCommand.setData(null);
				SocketCommandMgr.write(dos, socketCommand);
			}else{
				throw new IOException("login error desc="+socketLogin.getDesc());
			}
		}
	}

	/**
	 * Adds this thread to its uuid's list, creating the list on first use.
	 */
	public void regesiter() {
		synchronized (map) {
			ArrayList<ThreadDownload> list = map.get(uuid);
			if (list == null) {
				list = new ArrayList<ThreadDownload>();
				map.put(uuid, list);
			}
			list.add(this);
			if (list.size() < 1) {
				ThreadDownload threadDownload = new ThreadDownload(context,
						username, password, uuid,tls);
				threadDownload.start();
			}
		}
	}

	/**
	 * Drops the uuid key once its last thread leaves.
	 */
	public void unRegesiter() {
		synchronized (map) {
			ArrayList<ThreadDownload> list = map.get(uuid);
			if (list == null) {
				return;
			} else {
				list.remove(this);
				if (list.size() == 0) {
					map.remove(uuid);
				}
			}
		}
	}

}
