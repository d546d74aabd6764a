package com.zenlevan.socket;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

/**
 * 手机端的三个服务端口:
 * <ul>
 * <li>COMMAND_PORT: 命令连接(电脑LOGIN、GET_PHONE_DIR、推送文件，及其它手机/网关的REQUEST、device、PHONEBOOK)，由CommandSocketReader处理；</li>
 * <li>FILE_PORT: 电脑按GET_FILE回传文件，由FileSocketReader处理；</li>
 * <li>HTTP_PORT: 电脑按PULL_FILE来取手机上的文件，由HttpSocketReader处理。</li>
 * </ul>
 * 命令端口是9090: 其它手机、网关和推送文件的电脑都连接9090(TransferFile、ThreadSendContacts、
 * GetwayRequestHandler、CommandSocketClient)。FILE_PORT、HTTP_PORT避开代码打开的其它端口
 * (9024 UDP、3456起、3650起)。端口可以用系统属性 rem.commandPort、rem.filePort、rem.httpPort 设置。
 * 连接和监听都是静态的: 各界面new一个AndroidSocketManage就能查到已有的连接。构造时不打开任何端口。
 */
public class AndroidSocketManage {
	public static int COMMAND_PORT = Integer.getInteger("rem.commandPort", 9090);
	public static int FILE_PORT = Integer.getInteger("rem.filePort", 9091);
	public static int HTTP_PORT = Integer.getInteger("rem.httpPort", 9092);

	private static final String TAG = "AndroidSocketManage";

	/** 命令端口上的所有连接 */
	private static final ArrayList<ThreadClient> commandClients = new ArrayList<ThreadClient>();
	private static final ArrayList<ThreadClient> fileClients = new ArrayList<ThreadClient>();
	private static final ArrayList<ThreadClient> httpClients = new ArrayList<ThreadClient>();

	private static ServerThread commandServer = null;
	private static ServerThread fileServer = null;
	private static ServerThread httpServer = null;

	public AndroidSocketManage() {
	}

	/**
	 * 打开三个服务端口(已经打开的不再打开)
	 */
	public void startAll() {
		synchronized (AndroidSocketManage.class) {
			if (commandServer == null || !commandServer.isAlive()) {
				commandServer = new ServerThread(ServerThread.COMMAND, COMMAND_PORT, commandClients);
				commandServer.start();
			}
			if (fileServer == null || !fileServer.isAlive()) {
				fileServer = new ServerThread(ServerThread.FILE, FILE_PORT, fileClients);
				fileServer.start();
			}
			if (httpServer == null || !httpServer.isAlive()) {
				httpServer = new ServerThread(ServerThread.HTTP, HTTP_PORT, httpClients);
				httpServer.start();
			}
		}
	}

	/**
	 * 通知已登录的电脑本机退出(LOGIN_OUT)，关闭所有端口和连接
	 */
	public void stopAll() {
		synchronized (AndroidSocketManage.class) {
			if (commandServer != null) {
				commandServer.close();
				commandServer = null;
			}
			if (fileServer != null) {
				fileServer.close();
				fileServer = null;
			}
			if (httpServer != null) {
				httpServer.close();
				httpServer = null;
			}
		}
		// 网络操作不能在界面线程里做，另开线程发送并关闭，最多等2秒
		Thread closer = new Thread("AndroidSocketManage-stop") {
			public void run() {
				for (ThreadClient tc : copy(commandClients)) {
					if (tc.isConnected() && tc.getMacAddress().length() > 0
							&& tc.getReader() instanceof CommandSocketReader) {
						((CommandSocketReader) tc.getReader()).sendCloseCommand();
					}
				}
				closeAll(commandClients);
				closeAll(fileClients);
				closeAll(httpClients);
			}
		};
		closer.start();
		try {
			closer.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * 按MAC地址找已登录电脑的命令连接的CommandSocketReader，没有时返回null。
	 * 电脑LOGIN时报的MACS可能有多个地址，比较时不分大小写、不管分隔符，包含即可。
	 */
	public Object getCommandSocketReader(String mac) {
		if (mac == null) {
			return null;
		}
		String key = normalizeMac(mac);
		if (key.length() == 0) {
			return null;
		}
		ArrayList<ThreadClient> clients = copy(commandClients);
		// 最新的连接优先
		for (int i = clients.size() - 1; i >= 0; i--) {
			ThreadClient tc = clients.get(i);
			if (tc.isConnected() && tc.getReader() instanceof CommandSocketReader
					&& normalizeMac(tc.getMacAddress()).indexOf(key) > -1) {
				return tc.getReader();
			}
		}
		return null;
	}

	private static String normalizeMac(String mac) {
		return mac.trim().toUpperCase().replace("-", "").replace(":", "");
	}

	private static ArrayList<ThreadClient> copy(ArrayList<ThreadClient> list) {
		synchronized (list) {
			return new ArrayList<ThreadClient>(list);
		}
	}

	private static void closeAll(ArrayList<ThreadClient> list) {
		for (ThreadClient tc : copy(list)) {
			tc.closeConnected();
		}
	}

	/**
	 * 一个服务端口的监听线程: 每个接入的连接交给一个新的ThreadClient和对应的SocketReader
	 */
	private static class ServerThread extends Thread {
		static final int COMMAND = 0;
		static final int FILE = 1;
		static final int HTTP = 2;

		private final int kind;
		private final int port;
		private final ArrayList<ThreadClient> clients;
		private volatile boolean running = true;
		private volatile ServerSocket serverSocket = null;

		ServerThread(int kind, int port, ArrayList<ThreadClient> clients) {
			super("AndroidSocketManage-" + port);
			this.kind = kind;
			this.port = port;
			this.clients = clients;
		}

		private SocketReaderInterface newReader() {
			switch (kind) {
			case COMMAND:
				return new CommandSocketReader();
			case FILE:
				return new FileSocketReader();
			default:
				return new HttpSocketReader();
			}
		}

		public void run() {
			while (running) {
				// 端口被占用时每3秒重试一次
				try {
					ServerSocket ss = new ServerSocket();
					ss.setReuseAddress(true);
					ss.bind(new InetSocketAddress(port));
					serverSocket = ss;
				} catch (IOException e) {
					Log.e(TAG, "cannot listen on port " + port, e);
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e1) {
						return;
					}
					continue;
				}
				if (!running) {
					close();
					return;
				}
				while (running) {
					Socket socket;
					try {
						socket = serverSocket.accept();
					} catch (IOException e) {
						if (running) {
							Log.e(TAG, "accept error on port " + port, e);
						}
						break;
					}
					try {
						ThreadClient tc = new ThreadClient(socket, newReader(), clients);
						synchronized (clients) {
							clients.add(tc);
						}
						tc.start();
					} catch (IOException e) {
						Log.e(TAG, "connection error on port " + port, e);
						try {
							socket.close();
						} catch (IOException e1) {
						}
					}
				}
				// 出错后关掉旧的监听再重新打开
				try {
					serverSocket.close();
				} catch (IOException e) {
				}
			}
		}

		void close() {
			running = false;
			interrupt();
			ServerSocket ss = serverSocket;
			if (ss != null) {
				try {
					ss.close();
				} catch (IOException e) {
					Log.e(TAG, "close error", e);
				}
			}
		}
	}
}
