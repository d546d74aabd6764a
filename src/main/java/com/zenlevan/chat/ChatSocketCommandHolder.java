/*
 * Frames chat commands over a socket as an 8-byte header (an int body length, then an int type)
 * followed by that many body bytes, passed through Gzip when the type is 1. Reading is
 * incremental: each read call makes at most one step, either taking the header once 8 bytes are
 * available or appending whatever body bytes have arrived to a buffer. Once the body is complete,
 * it is decoded as UTF-8, parsed by ChatBuilder, and each resulting object is put on
 * ChatStaticVariables.receiveQueue. Writing uses the same framing, and close sends an exit command
 * before closing the streams and socket.
 */
package com.zenlevan.chat;

import com.zenlevan.tools.Gzip;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

/**
 * 通信连接处理
 */
public class ChatSocketCommandHolder {

	/**
	 * 0 while waiting for a header, 1 while collecting the body of cmd; together with cmd, baos
	 * and received it carries a partial command between read calls.
	 */
	private int step = 0;
	private ChatSocketCommand cmd = null;
	private DataInputStream dis = null;
	private DataOutputStream dos = null;
	private ByteArrayOutputStream baos = new ByteArrayOutputStream();
	/**
	 * Body bytes collected so far for cmd; it never exceeds cmd.getCmdLen().
	 */
	private int received = 0;

	private Socket socket = null;

	public ChatSocketCommandHolder(Socket socket) throws Exception {
		super();
		this.socket = socket;
		this.dis = new DataInputStream(socket.getInputStream());
		this.dos = new DataOutputStream(socket.getOutputStream());
	}

	public synchronized boolean read() throws IOException, InterruptedException {
		boolean success = true;
		if (step == 0) {
			// header: length + type
			if (dis.available() >= 8) {
				// DataInputStream reads both ints big-endian, so the peer must write them in that
				// order and byte order.
				int cmdLen = dis.readInt();
				int type = dis.readInt();
				if (cmdLen < 0) {
					throw new IOException("Invalid command length: " + cmdLen);
				}
				cmd = new ChatSocketCommand();
				cmd.setCmdLen(cmdLen);
				cmd.setType(type);
				step = 1;
			}
		} else if (step == 1) {
			// body
			if (dis.available() > 0) {
				// Caps the read at the bytes still owed, so bytes of the next command stay in the
				// stream: with a length of 100, 60 received and 70 available, only 40 are read.
				int toRead = Math.min(cmd.getCmdLen() - received,
						dis.available());
				byte[] buffer = new byte[toRead];
				int read = dis.read(buffer);
				baos.write(buffer, 0, read);
				baos.flush();
				received += read;
			}
			// Also reached on the next call for a zero-length body, because received starts at 0.
			if (received == cmd.getCmdLen()) {
				byte[] data = baos.toByteArray();
				if (cmd.getType() == 1) {
					data = Gzip.unZip(data);
				}
				cmd.setCmd(new String(data, "utf-8"));
				System.out.println(">>>>>chat recevie:" + cmd.getCmd());
				ArrayList<Object> list = ChatBuilder
						.parse(cmd.getCmd());
				System.out.println(">>>>>ChatSocketCommand接收 list size="
						+ list.size());
				for (Object obj : list) {
					System.out
							.println(">>>>>ChatSocketCommand接收class name="
									+ obj.getClass().getName());
					ChatStaticVariables.receiveQueue.put(obj);
				}
				// Clears all per-command state so the next call starts on a fresh header.
				cmd = null;
				received = 0;
				baos.reset();
				step = 0;
				// True only when a full command yielded at least one object; a partial read or an
				// empty parse returns false.
				if (list.size() > 0) {
					return success;
				}
			}
		}
		return false;
	}

	public synchronized void write(ChatSocketCommand cmd) throws IOException {
		// The password value is masked in the log only; the bytes sent are unchanged.
		System.out.println(">>>>>chat send:" + cmd.getCmd().replaceAll("\"password\":\"[^\"]*\"", "\"password\":\"***\""));
		byte[] data = cmd.getCmd().getBytes("utf-8");
		if (cmd.getType() == 1) {
			data = Gzip.zip(data);
		}
		// The length written is that of the compressed bytes when the type is 1, which matches
		// what read compares against.
		dos.writeInt(data.length);
		dos.writeInt(cmd.getType());
		dos.write(data);
		dos.flush();
	}

	public void close() {
		/* Exit互联互通 */

		ChatBuilder.TransChatExit trans = new ChatBuilder.TransChatExit();
		ArrayList<Object> list = new ArrayList<Object>();
		list.add(trans);
		String cmd = ChatBuilder.build(list);
		ChatSocketCommand chatsocketcommand = new ChatSocketCommand();
		chatsocketcommand.setCmd(cmd);
		try {
			write(chatsocketcommand);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		if (dis != null) {
			try {
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			dis = null;
		}

		if (dos != null) {
			try {
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			dos = null;
		}

		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			this.dos = null;
		}
	}
}
