/*
 * Handles an incoming file-transfer request. It shows the offered files to the user through
 * MainActivity's handler, waits for the choice recorded in Tasks, and sends a RESPONSE command
 * back over the same socket. If any files were accepted, it opens a new connection to the sender's
 * port and hands the accepted list to ThreadReceiveData. The Task registered under a
 * millisecond-based id is the state this thread shares with the screen that answers it.
 */
package com.zenlevan.transferfile;

import android.os.Bundle;
import android.os.Message;

import com.zenlevan.android.MainActivity;
import com.zenlevan.bean.Command;
import com.zenlevan.bean.Device;
import com.zenlevan.bean.File;
import com.zenlevan.bean.Files;
import com.zenlevan.bean.Protocol;
import com.zenlevan.protocol.XmlFileSend;
import com.zenlevan.tools.OtherUtil;
import com.zenlevan.tools.Task;
import com.zenlevan.tools.Tasks;
import com.zenlevan.tools.XMLUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * 请求传送文件
 */
public class ThreadRequestClient extends Thread{
	
	private Protocol protocol;
	private Socket socket;
	private Device device;
	
	public ThreadRequestClient(Socket s,Device pde,Protocol prt){
		this.protocol = prt;
		this.socket = s;
		this.device = pde;
	}
	
	public void run() {
		Command cmd = protocol.getCommand();
		//得到机器名
		String machineName = cmd.getDeveiceName();
		//得到文件信息
		Files fs = cmd.getFiles();
		//得到备注
		String remarks = null;
		if(fs != null){
			String notemp = fs.getNote();
			if(notemp == null){
				notemp = "";
			}
			remarks = XMLUtil.decode(notemp);
		}
		
		//任务id
		String taskid = String.valueOf(System.currentTimeMillis());
		
		ArrayList<String> filename = new ArrayList<String>();
		ArrayList<String> filesize = new ArrayList<String>();
		// Names are decoded only for display; filelis keeps the encoded names that are used for
		// matching later.
		List<File> filelis = fs != null ? fs.getFileList() : new ArrayList<File>();
		//解码文件名
		if(filelis != null && filelis.size() > 0){
			for(int i=0;i<filelis.size();i++){
				filename.add(XMLUtil.decode(filelis.get(i).getName()));
				filesize.add(OtherUtil.getFileSize(filelis.get(i).getSize()));
			}
		}
		Task task = new Task();
		task.setMachineName(machineName);
		task.setTaskId(taskid);
		Tasks.addTask(task);
		//消息send到处理文件传送界面
		if(MainActivity.myhaHandler != null){
			Message message = MainActivity.myhaHandler.obtainMessage();
			message.obj = taskid;
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("files", filename);
			bundle.putStringArrayList("sizes", filesize);
			bundle.putString("remarks", remarks);
			message.setData(bundle);
			MainActivity.myhaHandler.sendMessage(message);
		}
		//等待应答，最多60秒
		long startime = System.currentTimeMillis();
		long endtime = 0;
		// Polls every 200 ms until the task is marked answered or about 60 s have passed. Because
		// endtime starts at 0, the first check never times out. A timeout produces a refusal.
		while(true){
			task = Tasks.getTaskById(taskid);
			if(task.isIsres() || (endtime - startime > 60*1000)){
				break;
			}else{
				try {
					sleep(200);
				} catch (InterruptedException e) {
				}
			}
			endtime = System.currentTimeMillis();
		}
		
		task = Tasks.getTaskById(taskid);
		Protocol pro = new Protocol();
		Command cmd2 = new Command();
		cmd2.setName("RESPONSE");
		if(task.isIsres()){
			//同意
			cmd2.setAgree("1");
			Files fs2 = new Files();
			fs2.setNote("");
			
			//得到list
			for(int i=0;i<task.getResults().size();i++){
				File fe = new File();
				//节点名编码
				fe.setName(XMLUtil.encode(task.getResults().get(i)));
				//得到大小以及id
				for(int j=0;j<filelis.size();j++){
					// Selected names come back decoded, so they are re-encoded above and compared,
					// trimmed, with the offered entries to recover id and size. A name with no
					// match is still added, without id or size being set.
					if(filelis.get(j).getName().trim().equals(fe.getName().trim())){
						fe.setId(filelis.get(j).getId());
						fe.setSize(filelis.get(j).getSize());
						break;
					}
				}
				fs2.getFileList().add(fe);
			}
			//判断list是不是沒有
			if(fs2.getFileList().size()>0){
				cmd2.setFiles(fs2);
			}else{
				//没有文件
				cmd2.setAgree("0");
				cmd2.setReason("");
			}
		}else{
			cmd2.setAgree("0");
			cmd2.setReason("");
		}
		
		//会话id
		cmd2.setSessionId(cmd.getSessionId());
		
		pro.setCommand(cmd2);
		//应答
		send(pro);
		// The data connection goes to the requester's IP from device and the port named in the
		// request. ThreadReceiveData then expects the files in cmd2's list order, which follows
		// task.getResults().
		if(cmd2.getAgree().equals("1")){
			String ip = device.getIpAddress();
			
			//得到端口
			int port = Integer.parseInt(cmd.getPort());
			if(ip != null && !ip.equals("") && port != 0 ){
				try {
					Socket s = new Socket(ip, port);
					ThreadReceiveData trd = new ThreadReceiveData(s, cmd2.getFiles().getFileList());
					trd.start();
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			
		}
		
		
	}
	
	public void send(Protocol prt){
		XmlFileSend xfs = new XmlFileSend();
		String xml = xfs.buildXml(prt);
		OutputStream os;
		try {
			os = socket.getOutputStream();
			os.write(xml.getBytes("UTF-8"));
			os.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// A write failure is only printed and this thread's interrupt flag set; no exception
			// reaches run.
			interrupt();
		}
	}
	
}
