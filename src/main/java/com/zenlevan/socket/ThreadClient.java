package com.zenlevan.socket;

import android.util.Log;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;

/**
 * 一个接入的连接: 在自己的线程里把连接交给SocketReader处理(reader.init(this))。
 * 对方关闭连接(读到流末尾或读写出错)后isConnected()变为false，读取循环就此结束；
 * 线程结束时关闭连接并从所在的连接列表中删除。
 */
public class ThreadClient extends Thread {
	private Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;
	private SocketReaderInterface reader;
	/**
	 * 同一个服务端口上的所有连接(命令端口上的就是所有电脑/设备的命令连接)
	 */
	private ArrayList<ThreadClient> list;
	private volatile boolean connected = true;
	/**
	 * 电脑LOGIN时报上来的MAC地址(可能有多个)，未登录时为""
	 */
	private volatile String macAddress = "";

	public ThreadClient(Socket socket, SocketReaderInterface reader, ArrayList<ThreadClient> list) throws IOException {
		this.socket = socket;
		this.reader = reader;
		this.list = list;
		this.inputStream = new ConnectionInputStream(socket.getInputStream());
		this.outputStream = socket.getOutputStream();
		setName("ThreadClient-" + socket.getLocalPort() + "-" + socket.getInetAddress());
	}

	@Override
	public void run() {
		try {
			reader.init(this);
		} catch (Exception e) {
			Log.e("ThreadClient", "connection error", e);
		} finally {
			closeConnected();
		}
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public Socket getSocket() {
		return socket;
	}

	public SocketReaderInterface getReader() {
		return reader;
	}

	public boolean isConnected() {
		return connected && !socket.isClosed();
	}

	public ArrayList<ThreadClient> getList() {
		return list;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = (macAddress == null) ? "" : macAddress;
	}

	/**
	 * 只关闭连接
	 */
	public void closeSocket() {
		connected = false;
		try {
			socket.close();
		} catch (IOException e) {
			Log.e("ThreadClient", "close error", e);
		}
	}

	/**
	 * 关闭连接并从连接列表中删除
	 */
	public void closeConnected() {
		closeSocket();
		if (list != null) {
			synchronized (list) {
				list.remove(this);
			}
		}
	}

	/**
	 * 读到流末尾或出错时把连接标为断开
	 */
	private class ConnectionInputStream extends FilterInputStream {
		ConnectionInputStream(InputStream in) {
			super(in);
		}

		@Override
		public int read() throws IOException {
			try {
				int b = super.read();
				if (b == -1) {
					connected = false;
				}
				return b;
			} catch (IOException e) {
				connected = false;
				throw e;
			}
		}

		@Override
		public int read(byte[] buffer, int offset, int count) throws IOException {
			try {
				int len = super.read(buffer, offset, count);
				if (len == -1) {
					connected = false;
				}
				return len;
			} catch (IOException e) {
				connected = false;
				throw e;
			}
		}
	}
}
