/*
 * Reads XML protocol messages from one client socket, cuts the byte stream at each closing
 * protocol tag and acts on every complete message. init takes the ThreadClient's streams and then
 * blocks in read until the client disconnects. process sends messages that name request, response,
 * device or phonebook and hold no commands or notifications block to the bean parser and its
 * handlers. All other messages are parsed by XmlFileSend2 and either answered through send or, if
 * they carry a notification, queued in responses. post sends a command and polls that queue for
 * the notification with the same uuid, which is how listDir gets a directory tree from the peer.
 */
package com.zenlevan.socket;

import android.util.Log;

import com.zenlevan.android.MainActivity;
import com.zenlevan.computerfile.Command;
import com.zenlevan.computerfile.Dir;
import com.zenlevan.computerfile.File;
import com.zenlevan.computerfile.Notification;
import com.zenlevan.computerfile.Protocol;
import com.zenlevan.config.ContextSave;
import com.zenlevan.protocol.XmlFileSend;
import com.zenlevan.protocol.XmlFileSend2;
import com.zenlevan.server.HttpClientUtil;
import com.zenlevan.sockethandler.ConfirmFileHandler;
import com.zenlevan.sockethandler.HandshakeHandler;
import com.zenlevan.sockethandler.SendFileHandler;
import com.zenlevan.tools.StringUtils;
import com.zenlevan.transferfile.GetwayRequestHandler;
import com.zenlevan.transferfile.RequestHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class CommandSocketReader implements SocketReaderInterface{
	private InputStream inputStram;
	private OutputStream outputStream;
	private ThreadClient threadClient;
	/**
	 * Notifications received by process wait here until post takes the one whose uuid matches its
	 * command; both sides lock the list because they add and remove from it.
	 */
	private ArrayList<Protocol> responses = new ArrayList<Protocol>();
	@Override
	public void init(ThreadClient tc) throws Exception {
		this.threadClient = tc;
		this.inputStram = tc.getInputStream();
		this.outputStream = tc.getOutputStream();
		read();
	}
	public void read() throws Exception{
		String flag = "</protocol>";
		DataInputStream dis = new DataInputStream(inputStram);
		byte[] buffer = new byte[4096];
		// Bytes pile up here across reads, so a message split over several reads is only processed
		// once its closing tag has arrived.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		while(threadClient.isConnected()){
			int len = dis.read(buffer);
			if(len>0){
				baos.write(buffer, 0, len);
				byte[] bytes = baos.toByteArray();
				String xml = new String(bytes, "utf-8");
				// One read can hold several messages, so each pass cuts the text up to and
				// including the first closing tag, processes it, and keeps the rest as the start
				// of the next message; the tag search ignores case.
				while(xml.toLowerCase().indexOf(flag)>-1){
					String xml_sub = StringUtils.substringBeforeIncludeSelf(xml, flag);
					process(xml_sub);
					baos.reset();
					if(xml_sub.getBytes().length!=bytes.length){
						// For example, if bytes holds 120 bytes and the first message is 100
						// bytes, the remaining 20 are written back into baos.
						baos.write(bytes, xml_sub.getBytes().length, bytes.length - xml_sub.getBytes().length);
					}
					bytes = baos.toByteArray();
					xml = new String(bytes, "utf-8");
				}
			}else{
				try {
					// A read of zero or -1 (end of stream) waits 200 ms and loops until
					// isConnected reports false.
					Thread.sleep(200);
				} catch (Exception e) {}
			}
		}
		baos.close();
		dis.close();
	}
	
	public void process(String xml) throws Exception{
		xml = StringUtils.trim(xml);
		String uppperCaseXml = xml.toUpperCase();
		// 电脑的消息(XmlFileSend2)总有<commands>或<notifications>，其中的文件名等可能含有这些词
		if((uppperCaseXml.indexOf("REQUEST")>0||uppperCaseXml.indexOf("RESPONSE")>0||uppperCaseXml.indexOf("DEVICE")>0
				||uppperCaseXml.indexOf("PHONEBOOK")>0)&&uppperCaseXml.indexOf("<COMMANDS>")<0&&uppperCaseXml.indexOf("<NOTIFICATIONS>")<0){
			// Any message on this branch takes this client out of the shared client list before it
			// is handled.
			threadClient.getList().remove(threadClient);
			XmlFileSend paser = new XmlFileSend();
			com.zenlevan.bean.Protocol p = paser.parseXml(xml);
			// A message without a command name is dropped, and the return below keeps it away from
			// XmlFileSend2 in every case.
			if(p!=null&&p.getCommand()!=null&&p.getCommand().getName()!=null){
				String commandName = p.getCommand().getName();
				if("REQUEST".equalsIgnoreCase(commandName)||"RESPONSE".equalsIgnoreCase(commandName)){
					RequestHandler handler = new RequestHandler(threadClient.getSocket(), p);
					handler.invokeCommand();
				}else if("DEVICE".equalsIgnoreCase(commandName)){
					GetwayRequestHandler grh = new GetwayRequestHandler(threadClient);
					grh.invokeGetwayCommand(p);
				}else if("PhoneBook".equalsIgnoreCase(commandName)){
					if(MainActivity.titleHandler!=null){
						// The parsed protocol goes to the UI handler as message code 3, and is
						// ignored if no handler is registered.
						MainActivity.titleHandler.sendMessage(MainActivity.titleHandler.obtainMessage(3, p));
					}
				}
			}
			return;
		}
		XmlFileSend2 pt = new XmlFileSend2();
		Protocol protocol = pt.fromXML(xml);
		if(protocol.getCommand()!=null){
			if("LOGIN".equalsIgnoreCase(protocol.getCommand().getName())){
				String macs = protocol.getCommand().getParam("MACS");
				// Records the MAC, then closes and removes every other client with the same MAC.
				// The i-- revisits the slot the next element shifts into: with [A,B,C] and B a
				// duplicate, C moves to index 1 and is checked next.
				if(macs!=null){
					threadClient.setMacAddress(protocol.getCommand().getParam("MACS"));
					Log.e("threadClient   is    :::::::", threadClient.getMacAddress());
					ArrayList<ThreadClient> list = threadClient.getList();
					for (int i = 0; i < threadClient.getList().size(); i++) {
						ThreadClient e = list.get(i);
						if (!e.equals(threadClient)) {
							if (e.getMacAddress().equals(threadClient.getMacAddress())) {
								e.closeSocket();
								list.remove(e);
								i--;
							}
						}
					}
				}
				// The LOGIN reply always has result "0" and the command's uuid, even when MACS was
				// missing.
				Protocol p = new Protocol();
				Notification n = new Notification();
				n.setName("LOGIN");
				n.setUuid(protocol.getCommand().getUuid());
				n.setResult("0");
				p.setNotification(n);
				send(p);
			}else if("GET_PHONE_DIR".equalsIgnoreCase(protocol.getCommand().getName())){
				// The key "path" is matched ignoring case; if it is absent, path stays "", which
				// findDir maps to /sdcard.
				Map<String,String> params = protocol.getCommand().getParams();
				String path = "";
				Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
				while(iter.hasNext()){
					Map.Entry<String, String> entry = iter.next();
					String key = entry.getKey();
					if(key.equalsIgnoreCase("path")){
						path = entry.getValue();
						break;
					}
				}
				Dir dir = findDir( path , true);
				Protocol p = new Protocol();
				Notification n = new Notification();
				n.setDir(dir);
				p.setNotification(n);
				send(p);
			}else if ("HANDSHAKE".equalsIgnoreCase(protocol.getCommand().getName())) {
				// Handshake, confirm and send-file work is done by the handlers, and the protocol
				// each returns is sent back; a command with any other name gets no reply.
				Protocol protocal = new HandshakeHandler(threadClient).process(protocol);
				send(protocal);
			}else if("CONFIRM_FILES".equalsIgnoreCase(protocol.getCommand().getName())){
				ConfirmFileHandler handler = new ConfirmFileHandler(threadClient);
				Protocol resultProtocol = handler.process(protocol);
				send(resultProtocol);
			} else if ("SEND_FILE".equalsIgnoreCase(protocol.getCommand().getName())) {
				SendFileHandler sendfileHandler = new SendFileHandler(threadClient);
				Protocol protocol2 = sendfileHandler.process(protocol);
				send(protocol2);
			}
		}else if(protocol.getNotification()!=null){
			synchronized(responses){
				responses.add(protocol);
			}
		}
	}
	
	/**
	 * Null, blank or "/" become /sdcard, and backslashes become slashes. With first true, files
	 * and subdirectories are listed one level deep; subdirectories are built with first false, so
	 * they carry only name, paths and item count. A missing path or a non-directory yields an
	 * empty Dir.
	 */
	private Dir findDir(String  path, boolean first){
		Dir dir = new Dir();
		if(path == null){
			path = "/sdcard";
		}
		path = path.trim().replace("\\", "/");
		if("".equals(path)||"/".equals(path)){
			path = "/sdcard";
		}
		java.io.File root = new java.io.File(path);
		if(root.exists()&&root.isDirectory()){
			dir.setName(root.getName());
			dir.setPath(root.getPath());
			// outpath is the parent directory, except at /sdcard, where it is /sdcard itself.
			if(root.getPath().equalsIgnoreCase("/sdcard")){
				dir.setOutpath(root.getPath());;
		    }else{
			   dir.setOutpath(root.getParentFile().getPath());
		    }
			java.io.File[] files = root.listFiles();
			// listFiles gives null when the directory can't be read, and that is reported as zero
			// items.
			if(files==null){
				dir.setItems(0);
			}else{
				dir.setItems(files.length);
				if(first){
					for(java.io.File f: files){
						if(f.isDirectory()){
							dir.getDirs().add(findDir(f.getAbsolutePath(), false));
						}else{
							File e = new File();
							e.setName(f.getName());
							e.setPath(f.getPath());
							e.setLength(f.length());
							dir.getFiles().add(e);
						}
					}
				}
			}
		}
		return dir;
	}
	
	/**
	 * Sends, then checks the queue every 10 ms for up to 20 s for a notification whose uuid
	 * matches ignoring case, and returns null on timeout. Returning right after the remove ends
	 * the for-each, so the loop never continues over the changed list; interrupts are printed and
	 * polling goes on.
	 */
	public Protocol post(Protocol protocol){
		String uuid = protocol.getCommand().getUuid();
		send(protocol);
		long start = (new Date()).getTime();
		long timeout = 20 * 1000L;
		while(((new Date()).getTime() - start)<=timeout){
			try {
				synchronized(responses){
					if(responses.size()>0){
						for(Protocol e:responses){
							if(uuid.equalsIgnoreCase(e.getNotification().getUuid())){
								this.responses.remove(e);
								return e;
							}
						}
					}
				}
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * 发送命令
	 * @param protocol
	 * @return
	 */
	public boolean send(Protocol protocol){
		// The XML is written as UTF-8 to the shared output stream; any write failure closes the
		// client connection and returns false.
		XmlFileSend2 pt = new XmlFileSend2();
		String xml = pt.toXML(protocol);
		DataOutputStream dos = new DataOutputStream(outputStream);
		try {
			dos.write(xml.getBytes("UTF-8"));
			dos.flush();
			return true;
		} catch (Exception e) {
			threadClient.closeConnected();
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 请求PC传送文件  返回UUID 为了让调用者可以接收到消息
	 * @param filePath
	 * @return
	 */
	public String sendGetFileFromPcCommand(String filePath){
		// The GET_FILE command carries this device's IP and FILE_PORT so the peer can connect back
		// to the file socket; this method does not wait for an answer.
		Protocol protocol = new Protocol();
		UUID uuid =UUID.randomUUID();
		Command command = new Command();
		command.setUuid(uuid.toString());
		command.setName("GET_FILE");
		command.getParams().put("PATH", filePath);
		command.getParams().put("IP", HttpClientUtil.getAndroidIpAddress(ContextSave.context));
		command.getParams().put("PORT", AndroidSocketManage.FILE_PORT+"");
		protocol.setCommand(command);
		send(protocol);
		return uuid.toString();
	}
	
	/**
	 * The command is posted through csr, not necessarily this reader, and the call waits up to
	 * post's timeout; null comes back on timeout or when the notification has no dir.
	 */
	public Dir listDir(CommandSocketReader csr,String path){
		Dir dir = null;
		Protocol protocol = new Protocol();
		Command command = new Command();
		UUID uuid = UUID.randomUUID();
		command.setUuid(uuid.toString());
		command.setName("LIST_DIR");
		command.getParams().put("PATH", path);
		protocol.setCommand(command);
		Protocol result = csr.post(protocol);
		if(result!=null){
			Notification n = result.getNotification();
			if(n!=null&&n.getDir()!=null){
				dir = caculateDirectory(n.getDir());
				dir.setVersion(0);//socket返回的是不分页的整个目录
			}
		}
		return dir;
	}
	/**
	 * Rebuilds paths top-down, joining the parent's path and the child's name with a backslash; if
	 * the parent path is empty, the name alone is used. For example, a root "C:" gives subdir
	 * "docs" the path "C:\docs" and its file "a.txt" the path "C:\docs\a.txt".
	 */
	private Dir caculateDirectory(Dir dir){
		for(Dir subdir:dir.getDirs()){
			if(StringUtils.isEmpty(dir.getPath())){
				subdir.setPath(subdir.getName());
			}else{
				subdir.setPath(dir.getPath()+"\\"+subdir.getName());
			}
			caculateDirectory(subdir);
		}
		for(File subfile:dir.getFiles()){
			if(StringUtils.isEmpty(dir.getPath())){
				subfile.setPath(subfile.getName());
			}else{
				subfile.setPath(dir.getPath()+"\\"+subfile.getName());
			}
		}
		return dir;
	}
	
	public void sendCloseCommand(){
		Protocol p = new Protocol();
		Command c = new Command();
		c.setName("LOGIN_OUT");
		// The current time in milliseconds serves as the uuid; the result of send is ignored.
		c.setUuid(System.currentTimeMillis()+"");
		p.setCommand(c);
		this.send(p);
	}
}
