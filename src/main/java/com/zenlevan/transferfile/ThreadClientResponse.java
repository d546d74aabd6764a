/*
 * The sender side of a file transfer, run on its own thread. It reads the peer's RESPONSE command
 * and returns without doing anything for a null command or list, a blank or "null" ip, or agree
 * "0". Otherwise it picks the local files whose names match, after unescaping and ignoring case,
 * the names in the response. It connects to ip at the given port, which must be nonzero, and
 * starts ThreadSendData with those files.
 */
package com.zenlevan.transferfile;

import com.zenlevan.bean.Command;
import com.zenlevan.bean.Protocol;
import com.zenlevan.tools.XMLUtil;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class ThreadClientResponse extends Thread {

	private Protocol protocol = null;
	private String ip;
	private List<File> list;
	public ThreadClientResponse(Protocol protocol, String ip,List<File> list) {
		this.protocol = protocol;
		this.ip=ip;
		this.list=list;
	}
	public void run() {

		Command command = protocol.getCommand();

		if (command == null || list==null || ip == null || ip.equalsIgnoreCase("null") || ip.equals("") || command.getAgree().equals("0")) {
			//不响应
			return;
		}

		// A port string that is not a number throws NumberFormatException and ends the thread.
		int port = Integer.parseInt(command.getPort());

		if(port==0) return ;
		
		List<com.zenlevan.bean.File> cmdList = command.getFiles().getFileList();

		List<File> accept = new ArrayList<File>();

		for(com.zenlevan.bean.File file:cmdList){
			String fileName = XMLUtil.decode(file.getName());
			for(File f:list){
				if(fileName.equalsIgnoreCase(f.getName())){
					accept.add(f);
					// The caller's list is changed, and afterwards holds only the files that were
					// not chosen. The break right after remove stops this loop before its iterator
					// can step over the modified list.
					list.remove(f);//剩下的就是没有选择的文件
					break;
				}
			}
		}

		try {

			Socket socket = new Socket(ip, port);
			ThreadSendData threadSendData = new ThreadSendData(socket,accept);
			threadSendData.start();

		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
