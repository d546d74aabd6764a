/*
 * Keeps one TCP link per peer device and exchanges XML protocol messages over it, each ending in
 * "</protocol>", then sets up side connections for file transfers. A handler is either the
 * accepting side (invokeGetwayCommand, which sets client to false) or the connecting side
 * (connectGetway, where client stays true). Both sides then read with run(), which cuts the stream
 * at each "</protocol>" and hands every parsed message to process(). All outgoing messages go
 * through the synchronized sendProtocol, and sendDeviceInfo doubles as the heartbeat. A file offer
 * is stored under a session id, either as a waiting sender thread or as a queued file list, and
 * the peer's "response" with that id releases it.
 */
package com.zenlevan.transferfile;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.widget.RemoteViews;

import com.zenlevan.android.MainActivity;
import com.zenlevan.android.R;
import com.zenlevan.bean.Command;
import com.zenlevan.bean.Device;
import com.zenlevan.bean.Files;
import com.zenlevan.bean.Protocol;
import com.zenlevan.config.Config;
import com.zenlevan.config.ContextSave;
import com.zenlevan.device.DeviceState;
import com.zenlevan.device.DeviceUtil;
import com.zenlevan.protocol.XmlFileSend;
import com.zenlevan.socket.ThreadClient;
import com.zenlevan.tools.AddressUtil;
import com.zenlevan.tools.MimeUtils;
import com.zenlevan.tools.MyNotification;
import com.zenlevan.tools.MyNotifications;
import com.zenlevan.tools.NotificationManagers;
import com.zenlevan.tools.OtherUtil;
import com.zenlevan.tools.StringUtils;
import com.zenlevan.tools.Task;
import com.zenlevan.tools.Tasks;
import com.zenlevan.tools.Tools;
import com.zenlevan.tools.XMLUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 作用：客户端与网关的通讯类
 * 说明：针对客户端(传输的是指令)
 * 
 * */
public class GetwayRequestHandler {

	/**
	 * Registry of live handlers keyed by peer MAC address and shared by every instance. Entries
	 * are added when a peer announces itself and removed on logout, on an exception out of run()
	 * or on close.
	 */
	public static HashMap<String, GetwayRequestHandler> map = new HashMap<String, GetwayRequestHandler>();
	/**
	 * Sender threads waiting for a "response", keyed by session id. getwaySendToClient adds them,
	 * process removes one when its response arrives, and a thread removes itself when its
	 * 60-second wait runs out.
	 */
	private HashMap<String, ThreadGetwaySendToClient> mapSendThread = new HashMap<String, ThreadGetwaySendToClient>();
	/**
	 * Files offered by clientSendToGetway, keyed by session id and held until a "response" with
	 * that id arrives; an id that never gets a response keeps its entry.
	 */
	private HashMap<String,List<File> > filesMap=new HashMap<String, List<File>>();
	/**
	 * Base port for file-data server sockets, read from the system property rem.dataPort with 3456
	 * as the default.
	 */
	private final int port = Integer.getInteger("rem.dataPort", 3456);
	/**
	 * Next port getServerSocket tries first; it moves up past busy ports and goes back to the base
	 * once it is above 20000.
	 */
	private int currentPort = port;
	private Device device = null;
	private Socket socket = null;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	/**
	 * Time of the last sendDeviceInfo call. run() sends another after 7 idle seconds, and incoming
	 * data copies this value into the device's refresh time.
	 */
	private long heartTime = 0;
	/**
	 * True on the connecting side. invokeGetwayCommand clears it, and process uses it to choose
	 * how requests, responses and the peer IP are handled.
	 */
	private boolean client = true;

	/**
	 * Used on the connecting side, where connectGetway later opens the socket and sets the
	 * streams.
	 */
	public GetwayRequestHandler() {

	}

	/**
	 * Takes over the accepted socket and its streams from the given ThreadClient; nothing is read
	 * here.
	 */
	public GetwayRequestHandler(ThreadClient tc) {
		socket = tc.getSocket();
		this.inputStream = tc.getInputStream();
		this.outputStream = tc.getOutputStream();
	}

	/**
	 * Handles the first message on an accepted connection, then blocks in run() for the life of
	 * the link. A missing device, or one whose MAC equals this phone's Wi-Fi MAC (a link to
	 * itself), only closes the socket. Otherwise it answers with this device's info, registers the
	 * peer and broadcasts a list change when addTcpDevice returns true. Any exception out of run()
	 * unregisters the peer, tells it this device is leaving, closes the socket and is rethrown; a
	 * normal return from run() skips that cleanup.
	 */
	public void invokeGetwayCommand(Protocol protocol) throws Exception {
		this.device = protocol.getCommand().getDevice();
		if (device != null) {
			device.setDeviceContent(ContextSave.context.getResources()
					.getString(R.string.discovery_device_hot));
		}
		if (device == null) {
			socket.close();
		} else if (device.getMacsAddress().equalsIgnoreCase(
				AddressUtil.getWifiMacAddress(ContextSave.context))) {
			socket.close();
		} else {
			sendDeviceInfo();
			client = false;
			device.setLastRefreshTime(heartTime);
			if (DeviceUtil.getInstance().addTcpDevice(device)) {
				Intent intent = new Intent();
				intent.setAction("com.rem365.changedevicelist");
				ContextSave.context.sendBroadcast(intent);
			}
			map.put(device.getMacsAddress(), this);
			device.setLastRefreshTime(System.currentTimeMillis());
			try {
				run();
			} catch (Exception e) {

				// 请求退出操作
				if (DeviceUtil.getInstance().removeTcpDevice(device)) {
					Intent intent = new Intent();
					intent.setAction("com.rem365.changedevicelist");
					ContextSave.context.sendBroadcast(intent);
				}
				map.remove(device.getMacsAddress());
				// 发送.....
				sendRemoveDevice();
				socket.close();
				throw e;
			}
		}
	}

	/*
	 * 作用：读取网关的控制命令
	 */
	public void run() throws Exception {
		// A read that waits longer than 100 ms throws and ends run() with an exception; reads here
		// only happen after available() reports waiting bytes.
		socket.setSoTimeout(100); // 100毫秒超时
		byte[] buffer = new byte[20 * 1024];
		int len = 0;
		byte[] bytes = null;
		String xml;
		String xml_sub;
		XmlFileSend pt;
		Protocol protocol;
		// Holds bytes received but not yet consumed, so a message split across several reads is
		// joined before it is parsed.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		while (true) {
			// Any incoming data counts as a sign of life, but the refresh time is set to
			// heartTime, the time of the last heartbeat sent, not to the arrival time.
			if (inputStream.available() > 0) {
				if (device != null) {
					device.setLastRefreshTime(heartTime);
				}
				len = inputStream.read(buffer);

				baos.write(buffer, 0, len);
				bytes = baos.toByteArray();

				// The whole buffer is decoded again after each read, and complete messages are
				// taken from its front one at a time.
				xml = new String(bytes, "utf-8");
				// 判断xmls中存在</protocol>
				while (xml.toLowerCase().indexOf("</protocol>") > -1) {
					// Example: the buffer holds "<protocol>A</protocol><protocol>B". A is cut out
					// and processed, then the buffer is reset and refilled with the bytes after A,
					// so the partial B waits for the next read.
					xml_sub = StringUtils.substringBeforeIncludeSelf(xml,
							"</protocol>");
					pt = new XmlFileSend();
					protocol = pt.parseXml(xml_sub);

					if (device != null) {
						device.setLastRefreshTime(heartTime);
					}
					process(protocol);
					baos.reset();
					// Only the tail beyond the processed message is kept; when the message filled
					// the buffer exactly, nothing is written back and the buffer stays empty.
					if (xml_sub.getBytes().length != bytes.length) {
						baos.write(bytes, xml_sub.getBytes().length,
								bytes.length - xml_sub.getBytes().length);
					}
					bytes = baos.toByteArray();
					xml = new String(bytes, "utf-8");
				}
				if (device != null) {
					device.setLastRefreshTime(heartTime);
				}

			} else {
				// Heartbeat: once 7 seconds have passed since the last sendDeviceInfo call,
				// another one is sent. Example: last sent at t=0 s, an idle check at t=7.2 s sends
				// again.
				if (heartTime + 7000 < System.currentTimeMillis()) {
					sendDeviceInfo();
				}
				// 判读是否超时
				if (device != null
						&& device.getLastRefreshTime() + 20000 < System
								.currentTimeMillis()) {
					// No refresh for more than 20 seconds ends run() with an exception, which
					// triggers invokeGetwayCommand's cleanup on the accepting side. Example: data
					// arriving at t=3 s after a heartbeat at t=0 s sets the refresh time to 0, so
					// with no further data this throws once the clock passes t=20 s.
					throw new Exception("time out");
				}
				try {
					// An interrupt during the sleep is the quiet way out: the buffer is closed and
					// run() returns without an exception.
					Thread.sleep(200);
				} catch (Exception e) {
					baos.close();
					return;
				}

			}
		}

	}

	/**
	 * Dispatches one parsed message by command name, ignoring case; messages without a command and
	 * unknown names are dropped. A "device" command in Remove state throws, which is how a peer's
	 * logout ends run().
	 */
	public void process(Protocol protocol) throws Exception {

		if (protocol.getCommand() == null) {
			return;
		}
		String cmdName = protocol.getCommand().getName();
		if ("request".equalsIgnoreCase(cmdName)) { // 表示有文件传入
			// 事务处理

			// 判断仅转让方式 区分服务端与客户端代码区别.
			if (!client) {
				// The accepting side hands the request to a new ThreadRequestGetway with the
				// shared socket, and the connecting side uses ThreadRequestClient, which also gets
				// the peer device. Both run on their own thread, so the read loop keeps going.
				ThreadRequestGetway thread = new ThreadRequestGetway(socket,
						protocol);
				thread.start();

			} else {
				ThreadRequestClient thread = new ThreadRequestClient(socket,
						device, protocol);
				thread.start();
			}

		} else if ("response".equalsIgnoreCase(cmdName)) { // 表示允许接受文件文件
			// 事务处理
			// 处理文件接受部分
			// 客户收到回应时候

			// 判断仅转让方式 区分服务端与客户端代码区别.
			if (!client) {

				// Accepting side: the waiting sender thread for this session is taken out of the
				// map and given the reply; an unknown or expired session id finds nothing and is
				// ignored.
				String sessionId = protocol.getCommand().getSessionId();
				ThreadGetwaySendToClient thread = mapSendThread.get(sessionId);
				mapSendThread.remove(sessionId);
				if (thread != null) {
					thread.setResponse(protocol);
				}
			} else {
				// 开始发送数据
				  String sessionId = protocol.getCommand().getSessionId();
				  // Connecting side: the files queued by clientSendToGetway under this session id
				  // are taken out and passed, with the reply and the peer's IP, to a new
				  // ThreadClientResponse; an unknown id is ignored.
				  List<File> list = filesMap.get(sessionId);
				  if (list != null) {
					filesMap.remove(sessionId);
					ThreadClientResponse thread=new ThreadClientResponse(protocol, device.getIpAddress(), list);
					thread.start();
				}
			}

		} else if ("device".equalsIgnoreCase(cmdName)) {
			// 同步设备
			Device newDevice = protocol.getCommand().getDevice();
			// A device message without a device is ignored.
			if (newDevice == null) {

			} else if (newDevice.getDeviceState().equals(DeviceState.Add)
					|| newDevice.getDeviceState().equals(DeviceState.Update)) {
				// The first Add or Update adopts the announced device as this link's peer; later
				// ones only refresh the existing object and do not replace its fields.
				if (device == null) {

					device = newDevice;
					device.setDeviceContent(ContextSave.context.getResources()
							.getString(R.string.discovery_device_hot));
				}
				device.setTcpClient(client);
				// 服务端网关 ip需要设置
				if (client) {
					// On the connecting side the peer is the Wi-Fi gateway, so an empty IP is
					// filled in with the gateway address.
					if (device.getIpAddress() == null
							|| device.getIpAddress().equals("")) {
						device.setIpAddress(Tools
								.getWiFiGateWayIpAddress(ContextSave.context));
					}
				}
				device.setLastRefreshTime(System.currentTimeMillis());
				if (DeviceUtil.getInstance().addTcpDevice(device)) {
					Intent intent = new Intent();
					intent.setAction("com.rem365.changedevicelist");
					ContextSave.context.sendBroadcast(intent);
				}
				// The put is repeated on every Add or Update, so the registry keeps pointing at
				// this handler.
				map.put(device.getMacsAddress(), this);
			} else if (newDevice.getDeviceState().equals(DeviceState.Remove)) {
				// Remove unregisters the device named in the message, drops it from the registry
				// and throws so that run() ends.
				if (DeviceUtil.getInstance().removeTcpDevice(newDevice)) {
					Intent intent = new Intent();
					intent.setAction("com.rem365.changedevicelist");
					ContextSave.context.sendBroadcast(intent);
				}
				map.remove(newDevice.getMacsAddress());
				throw new Exception("device is logout");
			}
		} else if ("PhoneBook".equalsIgnoreCase(cmdName)) {
			// Phone-book messages go to the title handler as message code 3 with the protocol as
			// payload; they are dropped when no handler is set.
			if (MainActivity.titleHandler != null) {
				MainActivity.titleHandler.sendMessage(MainActivity.titleHandler
						.obtainMessage(3, protocol));
			}

		}

	}

	// 连接网关并发送本设备同步信息
	public Socket connectGetway() throws InterruptedException {
		// Returns null unless a socket is opened: when no gateway IP is known, when the gateway IP
		// equals this phone's own Wi-Fi IP, or when the connection fails. On success the streams
		// are stored in this handler and this device's info is sent as the first message. The port
		// comes from the system property rem.peerPort, with 9090 as the default.
		Socket socket = null;
		String getway_ip = Tools
				.getWiFiGateWayIpAddress(ContextSave.context);
		// socket 连接网关
		String wifi_ip=AddressUtil.getWifiIPAddress(ContextSave.context);
		if (getway_ip != null && !getway_ip.equals(wifi_ip)) {
			try {
				this.socket = new Socket(getway_ip, Integer.getInteger("rem.peerPort", 9090));
				inputStream=this.socket.getInputStream();		
				outputStream=this.socket.getOutputStream();
				// 发送设备信息
				sendDeviceInfo();
			} catch (UnknownHostException e) {

				return socket;
			} catch (IOException e) {

				return socket;
			}
			// The local result is set only after the connect and the first send, so any failure
			// returns null instead.
			socket = this.socket;

		}
		return socket;
	}

	public Device getDevice() {
		return device;
	}

	// 关闭客户端
	public void close() {
		// Unregisters the peer, drops it from the registry and closes the link socket; a failure
		// while closing is only printed.
		if (DeviceUtil.getInstance().removeTcpDevice(device)) {
			Intent intent = new Intent();
			intent.setAction("com.rem365.changedevicelist");
			ContextSave.context.sendBroadcast(intent);
		}
		if (device != null) {
			map.remove(device.getMacsAddress());
		}
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void sendDeviceInfo() {
		// Because heartTime is stamped here, every device message resets the 7-second heartbeat
		// timer in run(), not only the idle heartbeat.
		heartTime = System.currentTimeMillis();
		// 发送本设备信息
		Device item = new Device();
		item.setDeviceName(Config.getDeviceName());
		item.setDeviceState(DeviceState.Add);
		item.setDeviceType("Android");
		item.setMacsAddress(AddressUtil.getWifiMacAddress(ContextSave.context));
		Protocol protocol = new Protocol();
		Command cmd = new Command();
		cmd.setDevice(item);
		cmd.setName("device");
		protocol.setCommand(cmd);
		sendProtocol(protocol);
	}

	/**
	 * The same device message as sendDeviceInfo, but in Remove state and with this device's IP, so
	 * the peer drops this device; heartTime is not changed.
	 */
	public void sendRemoveDevice() {
		Device item = new Device();
		item.setDeviceName(Config.getDeviceName());
		item.setDeviceState(DeviceState.Remove);
		item.setDeviceType("Android");
		item.setIpAddress(AddressUtil.getIPAddress());
		item.setMacsAddress(AddressUtil.getWifiMacAddress(ContextSave.context));
		Protocol protocol = new Protocol();
		Command cmd = new Command();
		cmd.setDevice(item);
		cmd.setName("device");
		protocol.setCommand(cmd);
		sendProtocol(protocol);
	}

	/**
	 * Synchronized so that the read loop, heartbeats and file offers from other threads never
	 * interleave the bytes of two messages on the shared stream. Returns true only when the whole
	 * XML was written and flushed; any failure is printed and reported as false.
	 */
	public synchronized boolean sendProtocol(Protocol protocol) {

		boolean flag = false;
		XmlFileSend pt = new XmlFileSend();
		String xml = pt.buildXml(protocol);
		try {

			outputStream.write(xml.getBytes("UTF-8"));

			outputStream.flush();
			flag = true;
		} catch (Exception e) {

			e.printStackTrace();

		}
		return flag;

	}

	/**
	 * Answers a file offer from the peer. It records a Task, sends the file names, sizes and note
	 * to MainActivity.myhaHandler when that is set, then checks the task every 200 ms for up to 60
	 * seconds until the user has answered. The reply goes out on this link; when it is accepted,
	 * the files are read from a new socket to the peer's IP at the port named in the offer.
	 */
	public void ClientDownloadFileFromGetway(Protocol protocol) {
		Command command = protocol.getCommand();
		String machineName = command.getDeveiceName();

		String remarks =null;
		Files filesObj = command.getFiles();
		
		if (filesObj!=null) 
		 remarks = XMLUtil.decode(filesObj.getNote()!=null?filesObj.getNote():"");

		// The current time in milliseconds serves as the task id that the UI answers under.
		String taskid = String.valueOf(System.currentTimeMillis());
		ArrayList<String> fileNames = new ArrayList<String>();
		ArrayList<String> fileSize = new ArrayList<String>();
		List<com.zenlevan.bean.File> fileList = filesObj != null ? filesObj.getFileList()
				: new ArrayList<com.zenlevan.bean.File>();
		if (fileList != null && fileList.size() > 0) {
			for (int i = 0; i < fileList.size(); i++) {
				fileNames.add(XMLUtil.decode(fileList.get(i).getName()));
				fileSize.add(OtherUtil.getFileSize(fileList.get(i).getSize()));
			}
		}
		Task task = new Task();
		task.setMachineName(machineName);
		task.setTaskId(taskid);
		Tasks.addTask(task);

		if (MainActivity.myhaHandler != null) {
			Message message = MainActivity.myhaHandler.obtainMessage();
			message.obj = taskid;
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("files", fileNames);
			bundle.putStringArrayList("sizes", fileSize);
			bundle.putString("remarks", remarks);
			message.setData(bundle);
			MainActivity.myhaHandler.sendMessage(message);
		}

		// 60秒后超时
		long current = System.currentTimeMillis();
		Task currentTask;
		long now;

		// Wait loop: ends as soon as the task is answered or after 60 seconds. Example: an answer
		// at 5 s ends it within about 200 ms, while no answer leads to a refusal after 60 s.
		do {

			currentTask = Tasks.getTaskById(taskid);
			if (!currentTask.isIsres()) {

				try {
					Thread.sleep(200);

				} catch (InterruptedException e) {

				}

			}
			now = System.currentTimeMillis();

		} while (!currentTask.isIsres() && now - current <= 60000);
		currentTask = Tasks.getTaskById(taskid);
		// 应答 请求文件已经传输 设置信息
		Protocol p = new Protocol();
		Command rescmd = new Command();
		rescmd.setName("RESPONSE");

		// Accepted: each chosen name is encoded and compared with the offered names to copy its id
		// and size, and a chosen name that matches no offered name keeps no id or size. An empty
		// choice turns the reply into a refusal.
		if (currentTask.isIsres()) {
			rescmd.setAgree("1");
			Files fs = new Files();
			fs.setNote("");
			for (int i = 0; i < currentTask.getResults().size(); i++) {
				com.zenlevan.bean.File f = new com.zenlevan.bean.File();
				f.setName(XMLUtil.encode(currentTask.getResults().get(i)));
				for (int j = 0; j < fileList.size(); j++) {
					if (fileList.get(j).getName().trim()
							.equals(f.getName().trim())) {
						f.setId(fileList.get(j).getId());
						f.setSize(fileList.get(j).getSize());
						break;
					}
				}

				fs.getFileList().add(f);
			}
			if (fs.getFileList().size() > 0) {
				rescmd.setFiles(fs);
			} else {
				rescmd.setAgree("0");
				rescmd.setReason("");
			}
		} else {
			rescmd.setAgree("0");
			rescmd.setReason("");
		}

		p.setCommand(rescmd);
		sendProtocol(p);

		Socket sendSocket;

		// Only an accepted reply opens the data socket, on the port the offer carried; if the
		// connection fails, the method simply returns.
		if (rescmd.getAgree().equals("1")) {
			try {
				sendSocket = new Socket(device.getIpAddress(),
						Integer.parseInt(command.getPort()));

			} catch (Exception e) {

				e.printStackTrace();
				return;
			}
			// 接收数据
			String downloadDirectory = ContextSave.path;
			java.io.File file = new java.io.File(downloadDirectory);
			if (!file.exists()) {
				file.mkdirs();
			}

			// The download runs on its own thread and reads the files in the order and sizes given
			// in the reply.
			new ThreadClientDownloadData(sendSocket, rescmd.getFiles()).start();
		}

	}

	/**
	 * Offers files to the peer from the accepting side. A server socket is bound first so that its
	 * port can go into the REQUEST, and every file gets a progress notification whose id is also
	 * sent as the file id. The sender thread is registered under the session id and started before
	 * the REQUEST goes out, so a quick response from the peer already finds it in mapSendThread.
	 */
	public void getwaySendToClient(List<File> files, String bzText,
			String fileType, Context context) throws Exception {

		ServerSocket serverSocket = getServerSocket();

		// getServerSocket leaves currentPort at the port it bound, so this is the listening port.
		int port = currentPort;
		Protocol protocol = new Protocol();
		Command command = new Command();
		protocol.setCommand(command);
		command.setName("REQUEST");

		command.setPort(String.valueOf(port));

		Files filesobj = new Files();
		filesobj.setNote(XMLUtil.encode(bzText));
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		MyNotifications myNotifications = new MyNotifications();
		for (int i = 0; i < files.size(); i++) {
			Notification notification = new Notification(R.drawable.remlogo,
					context.getString(R.string.sendfile_ticker),
					System.currentTimeMillis());
			notification.contentView = new RemoteViews(
					context.getPackageName(),
					R.layout.sendfileprogress);

			notification.contentView
					.setProgressBar(R.id.sendfileProgress, 100, 0, false);
			notification.contentView.setTextViewText(R.id.sendfileTitle, files
					.get(i).getName());
			notification.contentView.setTextViewText(R.id.sendfilePercent, "0%");
			Intent intent = new Intent(context, context.getClass());
			notification.contentIntent = PendingIntent.getActivity(context, 0,
					intent, 0);

			// This notification id is also sent as the file's id in the offer.
			int notificationId = NotificationManagers.getInstance()
					.getNotificationId();
			notificationManager.notify(notificationId, notification);
			
			MyNotification mynotification=new MyNotification();
			mynotification.setNotificationId(notificationId);
			mynotification.setNotification(notification);
			mynotification.setFile(files.get(i));
			myNotifications.addMyNotification(mynotification);

			com.zenlevan.bean.File fobj = new com.zenlevan.bean.File();
			String fname = files.get(i).getName();
			long flength = files.get(i).length();
			fobj.setId(String.valueOf(notificationId));
			fobj.setName(XMLUtil.encode(fname));
			fobj.setSize(flength);
			filesobj.getFileList().add(fobj);
		}

		command.setFiles(filesobj);
		command.setDeveiceName(Config.getDeviceName());
		command.setSessionId(String.valueOf(System.currentTimeMillis()));

		ThreadGetwaySendToClient thread = new ThreadGetwaySendToClient(
				serverSocket, notificationManager, myNotifications, files,
				command.getSessionId());
		mapSendThread.put(command.getSessionId(), thread);
		thread.start();

		sendProtocol(protocol);

	}

	/**
	 * Offers files from the connecting side. Ids run from 1 to n in list order and no port is
	 * sent; the files wait in filesMap under the session id until process sees the matching
	 * response.
	 */
	public void clientSendToGetway(List<File> files, String bzText,
			String fileType, Context context) throws Exception {

		Protocol protocol = new Protocol();
		Command command = new Command();
		protocol.setCommand(command);
		command.setName("REQUEST");
		Files filesobj = new Files();
		filesobj.setNote(XMLUtil.encode(bzText));
		for (int i = 0; i < files.size(); i++) {
			com.zenlevan.bean.File fobj = new com.zenlevan.bean.File();
			String fname = files.get(i).getName();
			long flength = files.get(i).length();
			fobj.setId(String.valueOf(i+1));
			fobj.setName(XMLUtil.encode(fname));
			fobj.setSize(flength);
			filesobj.getFileList().add(fobj);
		}
		command.setFiles(filesobj);
		command.setDeveiceName(Config.getDeviceName());
		command.setSessionId(String.valueOf(System.currentTimeMillis()));
		
		// Stored before sending, so that a reply handled on the read thread can already find the
		// list.
		filesMap.put(command.getSessionId(), files);

		sendProtocol(protocol);

	}

	// 获取有效的端口
	public ServerSocket getServerSocket() {
		// Tries ports upward from currentPort until one binds. Example: with base 3456 busy, it
		// binds 3457 and currentPort stays at 3457. Once currentPort is above 20000, the next call
		// starts again at the base. If no port ever binds, the loop does not end.
		ServerSocket serverSocket = null;
		if (currentPort > 20000) {
			currentPort = port;
		}
		while (true) {
			try {
				serverSocket = new ServerSocket(currentPort);

				return serverSocket;

			} catch (Exception e) {
				currentPort++;
			}
		}
	
	}

	/**
	 * Waits on the server socket for the peer's data connection and for its response, then streams
	 * the accepted files. setResponse is called from the read thread, which is why protocol and
	 * waite are volatile.
	 */
	class ThreadGetwaySendToClient extends Thread {

		private ServerSocket serverSocket;
		private Socket socket;

		private volatile Protocol protocol;
		private volatile boolean waite = true;
		private long startTime;
		private NotificationManager notificationManager = null;
		private String sessionId;
		private MyNotifications myNotifications;

		public ThreadGetwaySendToClient(ServerSocket serverSocket,
				NotificationManager notificationManager,
				MyNotifications myNotifications,
				List<File> files, String sessionId) {
			this.serverSocket = serverSocket;
			this.sessionId = sessionId;
			this.myNotifications = myNotifications;
			this.notificationManager = notificationManager;
		}

		/**
		 * Called by process with the peer's reply. A refusal marks every notification as refused
		 * and closes the server socket, which makes a pending accept throw and ends the thread.
		 * Clearing waite lets run() go on to sendFile.
		 */
		public void setResponse(Protocol protocol) {
			this.protocol = protocol;
			
			//取消发送
			if (this.protocol.getCommand().getAgree().equals("0")) {
				setAllNotRes();

				try {
					serverSocket.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			waite = false;

		}

		/**
		 * accept() waits at most 60 seconds, and a timeout surfaces as an IOException. After a
		 * connection is made it checks every 100 ms until a response arrives or 60 seconds have
		 * passed since the start; in that case it drops itself from mapSendThread without sending.
		 * Both sockets are closed in every case.
		 */
		public void run() {

			try {
				startTime = System.currentTimeMillis();
				serverSocket.setSoTimeout(60000);
				socket = serverSocket.accept();
				while (true) {
					if (!waite) {
						sendFile();
						break;

					} else {
						sleep(100);
					}
					if (System.currentTimeMillis() > startTime + 60000) {
						mapSendThread.remove(this.sessionId);
				
						break;

					}
				}

			} catch (InterruptedException e) {
				
				e.printStackTrace();
			} catch (IOException e) {
				
				e.printStackTrace();
			} finally {
				try {
					if (socket != null) {
						socket.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					serverSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		/**
		 * Decides what to send from the reply. With no reply, every notification shows "send
		 * failed"; a refusal or an empty file list marks every one as refused. Otherwise each
		 * named file is matched by its decoded name to a notification and flagged as confirmed,
		 * and the others are marked refused and removed.
		 */
		public void sendFile() throws IOException {
			if (protocol == null) {
				for (int j = 0; j < myNotifications.getList().size(); j++) {
					MyNotification myNotification = myNotifications.getList().get(j);
					Notification nt = myNotification.getNotification();
					int nid = myNotification.getNotificationId();
					nt.contentView.setTextViewText(R.id.sendfilePercent,
							ContextSave.context.getString(R.string.sendfailde));
					notificationManager.notify(nid, nt);
				}
				return;
			}
			String agree = protocol.getCommand().getAgree();
			if (agree == null || !"1".equals(agree.trim())) {
				setAllNotRes();
				return;
			}
			// 遍历文件
			List<com.zenlevan.bean.File> list = protocol.getCommand().getFiles().getFileList();
			if (list == null || list.size() <= 0) {
				setAllNotRes();
				return;
			}
		
			List<MyNotification> resMyNotifications=new ArrayList<MyNotification>();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) == null
						|| StringUtils.isEmpty(list.get(i).getName())) {
					continue;
				}
				MyNotification mynotification=myNotifications.getMyNotificationByFileName(XMLUtil
						.decode(list.get(i)
								.getName().trim()));
				if (mynotification!=null) {
					mynotification.setConfirm(true);
					resMyNotifications.add(mynotification);
				}
			}
			
			for (int j = 0; j < myNotifications.getList().size(); j++) {
				MyNotification myNotification = myNotifications.getList().get(j);
			
				if (!myNotification.isConfirm()) {
					Notification nt = myNotification.getNotification();
					int nid = myNotification.getNotificationId();
					nt.contentView
							.setTextViewText(
									R.id.sendfilePercent,
									ContextSave.context
											.getString(R.string.refuseres));
					notificationManager.notify(nid, nt);
					myNotifications.removeMyNotification(nid);
					// Stepping back keeps the index on the element that moved into the removed
					// slot.
					j--;
				}
			}
	

			// 发送文件数据
			sendFileData(resMyNotifications);
		}

		/**
		 * Writes the confirmed files back to back on one connection in reply order, with no
		 * separator, so the receiver must split them by the sizes in the reply. A file that fails
		 * is marked as failed and the loop moves on to the next one. The output stream and the
		 * socket are closed after the last file.
		 */
		private void sendFileData(List<MyNotification> resMyNotifications)
				throws IOException {

			if (socket != null) {
				OutputStream output = socket.getOutputStream();
				for (int k = 0; k < resMyNotifications.size(); k++) {
					MyNotification myNotification = resMyNotifications.get(k);
					InputStream inputStream = null;
					try {

						inputStream = new FileInputStream(myNotification.getFile());
						// From now on, tapping the notification opens the file itself, in a viewer
						// chosen by its MIME type.
						Intent intent = new Intent("android.intent.action.VIEW");
						String type = MimeUtils.getMimeType(myNotification.getFile().getName());
						intent.setDataAndType(Uri.fromFile(myNotification.getFile()),
								type);
						myNotification.getNotification().contentIntent = PendingIntent.getActivity(
								ContextSave.context, 0, intent, 0);
						byte[] data = new byte[1024];
						int count = -1;
						long num = 0;

						long oldTime = System.currentTimeMillis();
						long fileLength = myNotification.getFile().length();
						while ((count = inputStream.read(data)) != -1) {
							output.write(data, 0, count);
							output.flush();
							num += count;

							long newTime = System.currentTimeMillis();

							// Progress is redrawn at most every 800 ms. Example: 512000 of 2048000
							// bytes gives 512000/2048000*100 = 25%. An empty file ends the read
							// loop at once, so this division is never reached for it.
							if (newTime - oldTime > 800) {
								oldTime = System.currentTimeMillis();
								myNotification.getNotification().contentView
										.setProgressBar(
												R.id.sendfileProgress,
												100,
												(int) ((double) num
														/ fileLength * 100),
												false);
								myNotification.getNotification().contentView.setTextViewText(
										R.id.sendfilePercent,
										(int) ((double) num / fileLength * 100)
												+ "%");
								notificationManager.notify(
										myNotification.getNotificationId(), myNotification.getNotification());
							}

						}

						myNotification.getNotification().contentView.setProgressBar(
								R.id.sendfileProgress, 100, 100, false);
						myNotification.getNotification()
								.contentView
								.setTextViewText(
										R.id.sendfilePercent,
										ContextSave.context
												.getString(R.string.resfile_OK));
						notificationManager
								.notify(myNotification.getNotificationId(), myNotification.getNotification());

					} catch (Exception e) {
					
						Notification nt = myNotification.getNotification();
						int nid = myNotification.getNotificationId();
						nt.contentView.setTextViewText(R.id.sendfilePercent,
								ContextSave.context
										.getString(R.string.sendfailde));
						notificationManager.notify(nid, nt);
					} finally {
						if (inputStream != null) {
							inputStream.close();
						}

					}

				}
				output.flush();
				output.close();
				socket.close();
			
			}
		

		}
		
		
		/**
		 * Shows the refused text on every notification of this offer; the list itself is kept.
		 */
		private void setAllNotRes() {
			for (int j = 0; j < myNotifications.getList().size(); j++) {
				MyNotification myNotification = myNotifications.getList().get(j);
			
				Notification nt = myNotification.getNotification();
				int nid = myNotification.getNotificationId();
				nt.contentView
						.setTextViewText(
								R.id.sendfilePercent,
								ContextSave.context
										.getString(R.string.refuseres));
				notificationManager.notify(nid, nt);
			 
				
			}
			return;
		}
	}

	/**
	 * Receives the files of one accepted offer over a single socket and writes each to the
	 * download directory with exactly the size stated in the reply.
	 */
	class ThreadClientDownloadData extends Thread {

		private Socket socket = null;
		private InputStream inputStream = null;
		private Files fs = null;

		public ThreadClientDownloadData(Socket socket, Files fs) {
			this.socket = socket;
			this.fs = fs;
			try {
				inputStream = socket.getInputStream();
			} catch (IOException e) {
				
			}
		}

		// 下载文件必须位于下载目录内
		private File downloadFile(String name) throws IOException {
			// Resolves a name inside the download directory and rejects any name that escapes it.
			// Example: "../x" resolves outside the base and throws. The separator is appended so
			// that a sibling such as "downloads2" cannot pass a prefix check against "downloads".
			File base = new File(ContextSave.path).getCanonicalFile();
			File target = new File(ContextSave.path, name);
			String targetPath = target.getCanonicalPath();
			if (!targetPath.startsWith(base.getPath().endsWith(File.separator)
					? base.getPath() : base.getPath() + File.separator)) {
				throw new IOException("invalid file name: " + name);
			}
			return target;
		}

		public void run() {
			// 接收数据 并定期发送通知 更新状态

			NotificationManager notificationManager = (NotificationManager) ContextSave.context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = null;
			int notificationId = 0;
			OutputStream outputStream = null;
			try {
				File f = new File(ContextSave.path);
				// 如果目录不存在，创建目录
				if (!f.exists()) {
					f.mkdirs();
				}
				// Time of the last byte received; it carries over from one file to the next, so
				// the 10-second stall limit counts from the last byte of any file.
				long currenttiem = System.currentTimeMillis();
				for (int i = 0; i < fs.getFileList().size(); i++) {
					long fileLength = fs.getFileList().get(i).getSize();
					long currentnum = 0;

					f = downloadFile(fs.getFileList().get(i)
							.getName());
					// An existing file is never overwritten. The current milliseconds are inserted
					// before the last extension, so "a.txt" becomes "a" + millis + ".txt"; a name
					// with no dot, or whose first dot is its first character such as ".cfg", gets
					// the milliseconds at the end. The new name is also checked by downloadFile.
					if (f.exists()) {
						String fn = fs.getFileList().get(i).getName();
						if (fn.indexOf(".") > 0) {
							String prefix = fn.substring(0,
									fn.lastIndexOf("."));
							String fname = prefix
									+ System.currentTimeMillis();

							String ext = fn
									.substring(fn.lastIndexOf("."));

							f = downloadFile(fname + ext);

						} else {
							f = downloadFile(fn
									+ System.currentTimeMillis());
						}
					}
					outputStream = new FileOutputStream(f);
					// 更新通知
					notificationId = NotificationManagers.getInstance()
							.getNotificationId();
					notification = new Notification(
							R.drawable.remlogo,
							ContextSave.context
									.getString(R.string.resfilenow),
							System.currentTimeMillis());

					notification.contentView = new RemoteViews(
							ContextSave.context.getPackageName(),
							R.layout.sendfileprogress);

					notification.contentView.setProgressBar(
							R.id.sendfileProgress, 100, 0, false);
					notification.contentView
							.setTextViewText(R.id.sendfileTitle, fs
									.getFileList().get(i).getName());
					notification.contentView.setTextViewText(
							R.id.sendfilePercent, "0%");
					Intent intent = new Intent(ContextSave.context,
							ContextSave.context.getClass());
					notification.contentIntent = PendingIntent
							.getActivity(ContextSave.context, 0, intent,
									0);

					notificationManager.notify(notificationId, notification);

					// 接收数据

					long ctime = System.currentTimeMillis();
					// Reads until this file's stated size is reached and never asks for more bytes
					// than remain, so the next file's bytes stay on the stream. The buffer is the
					// largest of 1024, 500, 300, 200, 100 or 50 that is below the remaining count,
					// and after that single bytes are read. Example: with 700 left it uses 500,
					// then 200 left uses 100, 100 left uses 50, and the last 50 are read one at a
					// time.
					while (currentnum < fileLength) {
						if (inputStream.available() > 0) {
							if (fileLength - currentnum > 1024) {
								byte[] datas = new byte[1024];
								int cnum = inputStream.read(datas);
								outputStream.write(datas, 0, cnum);
								currentnum += cnum;
							} else if (fileLength - currentnum > 500) {
								byte[] datas = new byte[500];
								int cnum = inputStream.read(datas);
								outputStream.write(datas, 0, cnum);
								currentnum += cnum;
							} else if (fileLength - currentnum > 300) {
								byte[] datas = new byte[300];
								int cnum = inputStream.read(datas);
								outputStream.write(datas, 0, cnum);
								currentnum += cnum;
							} else if (fileLength - currentnum > 200) {
								byte[] datas = new byte[200];
								int cnum = inputStream.read(datas);
								outputStream.write(datas, 0, cnum);
								currentnum += cnum;
							} else if (fileLength - currentnum > 100) {
								byte[] datas = new byte[100];
								int cnum = inputStream.read(datas);
								outputStream.write(datas, 0, cnum);
								currentnum += cnum;
							} else if (fileLength - currentnum > 50) {
								byte[] datas = new byte[50];
								int cnum = inputStream.read(datas);
								outputStream.write(datas, 0, cnum);
								currentnum += cnum;
							} else {
								int data = inputStream.read();
								currentnum += 1;
								outputStream.write(data);
							}

							currenttiem = System.currentTimeMillis();

							// 通知更新
							if ((System.currentTimeMillis() - ctime) > 1000) {
								// The notification is redrawn at most once per second.
								ctime = System.currentTimeMillis();
								int bfb = (int) ((double) currentnum
										/ fileLength * 100);
								notification.contentView
										.setProgressBar(
												R.id.sendfileProgress,
												100, bfb, false);
								notification.contentView
										.setTextViewText(
												R.id.sendfilePercent,
												bfb + "%");
								notificationManager.notify(
										notificationId,
										notification);
							}

						} else {

							// If nothing has arrived for more than 10 seconds, the whole download
							// is aborted with an IOException; otherwise it waits 200 ms and checks
							// again.
							if (System.currentTimeMillis()
									- currenttiem > 10 * 1000) {
								try {
									outputStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
								throw new IOException();
							} else {
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {

								}
								continue;
							}

						}

					}
					outputStream.flush();
					outputStream.close();

					// Once the file is complete, tapping the notification opens the saved file,
					// with the MIME type taken from the offered name.
					Intent intent1 = new Intent("android.intent.action.VIEW");
					String type = MimeUtils.getMimeType(fs.getFileList()
							.get(i).getName());
					intent1.setDataAndType(Uri.fromFile(f), type);

					notification.contentIntent = PendingIntent
							.getActivity(ContextSave.context, 0,
									intent1, 0);
					notification.contentView.setTextViewText(
							R.id.sendfilePercent,
							ContextSave.context
									.getString(R.string.resfile_OK));
					notification.contentView.setProgressBar(
							R.id.sendfileProgress, 100, 100, false);
					notificationManager.notify(notificationId,
							notification);
				}

			} catch (Exception e) {
				// A failure marks only the notification of the file in progress, if there is one,
				// as failed; the files after it are not received.
				if (notification != null) {
					// 本次运行失败
					notification.contentView
							.setTextViewText(
									R.id.sendfilePercent,
									ContextSave.context
											.getString(R.string.sendfailde));
					notificationManager.notify(notificationId,
							notification);

				}

			} finally {
				// The file stream and the socket are closed whether or not the loop finished.
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
					}
				}
				try{
				     socket.close();
				}catch(IOException e){
					
				}

			}

		}

	}

}
