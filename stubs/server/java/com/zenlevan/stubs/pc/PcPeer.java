/*
 * Stands in for the PC program that pairs with the phone (it cannot be had here), on 127.0.0.1:
 * - UDP discovery: announces itself every 2 s to the phone's UDP port with the Device XML the
 *   phone parses (deviceType pc, its own MAC) and Remove when it leaves; hears the phone's
 *   announcements and then connects to the phone's command port (rem.commandPort, 9090 on a phone).
 * - The command socket (XmlFileSend2's XML, each message ending with </protocol>): logs in with its
 *   MACS; answers LIST_DIR from its folder (PcFolder); for GET_FILE connects to the phone's file port
 *   and sends "uuid|name|length|" and the bytes; for PULL_FILE posts path=... to the phone's HTTP
 *   port and keeps the file in its inbox; LOGIN_OUT closes the connection.
 * - PC to phone: browses the phone (GET_PHONE_DIR) and pushes files (HANDSHAKE, CONFIRM_FILES, then
 *   SEND_FILE per file on its own connection, the phone connecting back for the bytes).
 * Other commands go to handle(), the place to add more (e.g. REQUEST/RESPONSE of the LAN transfer).
 */
package com.zenlevan.stubs.pc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PcPeer {

	private static PcPeer instance;

	/**
	 * Starts the PC that the tests and the start use (once), with a folder of its own, and points
	 * the phone's discovery at it: zenlevan.udp.broadcast=127.0.0.1, zenlevan.udp.port (the phone's
	 * UDP port), zenlevan.udp.peerPort (this PC's), and the phone's rem.commandPort, rem.filePort and
	 * rem.httpPort on free ports. Settings made before are kept.
	 */
	public static synchronized PcPeer startDefault() throws IOException {
		if (instance == null) {
			setIfUnset("zenlevan.udp.broadcast", "127.0.0.1");
			setIfUnset("zenlevan.udp.port", String.valueOf(freePort()));
			setIfUnset("rem.commandPort", String.valueOf(freePort()));
			setIfUnset("rem.filePort", String.valueOf(freePort()));
			setIfUnset("rem.httpPort", String.valueOf(freePort()));
			File home = Files.createTempDirectory("pc-peer").toFile();
			PcFolder folder = new PcFolder(new File(home, "D"));
			File docs = new File(folder.getRoot(), "文档");
			docs.mkdirs();
			Files.write(new File(docs, "说明.txt").toPath(), "PC 文件夹\n".getBytes(StandardCharsets.UTF_8));
			Files.write(new File(folder.getRoot(), "hello.txt").toPath(), "hello from the PC\n".getBytes(StandardCharsets.UTF_8));
			PcPeer pc = new PcPeer("OFFICE-PC", "00-1A-2B-3C-4D-5E,00-50-56-C0-00-08", null, folder, new File(home, "inbox"));
			pc.start(Integer.getInteger("zenlevan.udp.port", 9024));
			setIfUnset("zenlevan.udp.peerPort", String.valueOf(pc.getUdpPort()));
			instance = pc;
		}
		return instance;
	}

	public static synchronized PcPeer get() {
		return instance;
	}

	private static void setIfUnset(String key, String value) {
		if (System.getProperty(key) == null) {
			System.setProperty(key, value);
		}
	}

	private static int freePort() throws IOException {
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	private final String name;
	private final String macs;
	private volatile String username;
	private final PcFolder folder;
	private final File inbox;
	private volatile long computerId = 1;
	private DatagramSocket udp;
	private int phoneUdpPort;
	private volatile boolean announcing = false;
	private volatile boolean autoLogin = true;
	private volatile int rate = 0;
	private volatile Connection login;
	/** phone MAC -> phone IP, from the phones' announcements */
	private final Map<String, String> phones = new ConcurrentHashMap<String, String>();
	private final Set<String> closedDownloads = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

	public PcPeer(String name, String macs, String username, PcFolder folder, File inbox) {
		this.name = name;
		this.macs = macs;
		this.username = username;
		this.folder = folder;
		this.inbox = inbox;
		inbox.mkdirs();
	}

	public String getName() {
		return name;
	}

	/** The MAC the PC announces (the first of its MACS). */
	public String getMac() {
		return macs.split(",")[0];
	}

	public PcFolder getFolder() {
		return folder;
	}

	public File getInbox() {
		return inbox;
	}

	public long getComputerId() {
		return computerId;
	}

	public void setComputerId(long computerId) {
		this.computerId = computerId;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/** Bytes per second the PC sends files at (GET_FILE, downloads through the backend); 0: no limit. */
	public void setRate(int bytesPerSecond) {
		this.rate = bytesPerSecond;
	}

	/** Whether the PC connects to a phone it hears. */
	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public Map<String, String> getPhones() {
		return phones;
	}

	public int getUdpPort() {
		return udp.getLocalPort();
	}

	// ---------------------------------------------------------------- UDP discovery

	public void start(int phoneUdpPort) throws IOException {
		this.phoneUdpPort = phoneUdpPort;
		udp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		daemon("pc-udp-receive", new Runnable() {
			public void run() {
				byte[] buf = new byte[65535];
				while (!udp.isClosed()) {
					try {
						DatagramPacket p = new DatagramPacket(buf, buf.length);
						udp.receive(p);
						heard(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
					} catch (IOException e) {
						// closed
					}
				}
			}
		});
		announce();
	}

	/** Announces the PC every 2 s (Add first, then Update) until remove(). */
	public synchronized void announce() {
		if (announcing) {
			return;
		}
		announcing = true;
		daemon("pc-udp-announce", new Runnable() {
			public void run() {
				String state = "Add";
				while (true) {
					synchronized (PcPeer.this) {
						if (!announcing) {
							return;
						}
						send(state);
					}
					state = "Update";
					sleep(2000);
				}
			}
		});
	}

	/** Leaves: stops announcing and tells the phone Remove. */
	public synchronized void remove() {
		announcing = false;
		send("Remove");
	}

	private void send(String state) {
		StringBuilder x = new StringBuilder("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><device>");
		tag(x, "deviceName", name);
		tag(x, "deviceType", "pc");
		tag(x, "macsAddress", getMac());
		tag(x, "ipAddress", "127.0.0.1");
		tag(x, "username", username);
		tag(x, "port", String.valueOf(udp.getLocalPort()));
		tag(x, "maxRefreshTime", "2000");
		tag(x, "deviceState", state);
		byte[] data = x.append("</device>").toString().getBytes(StandardCharsets.UTF_8);
		try {
			udp.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), phoneUdpPort));
		} catch (IOException e) {
			// the next announcement tries again
		}
	}

	private static void tag(StringBuilder x, String tag, String value) {
		if (value != null) {
			x.append('<').append(tag).append('>').append(esc(value)).append("</").append(tag).append('>');
		}
	}

	private void heard(String xml) {
		String type = text(xml, "deviceType");
		String mac = text(xml, "macsAddress");
		String ip = text(xml, "ipAddress");
		if (mac == null || ip == null || "pc".equalsIgnoreCase(type)) {
			return;
		}
		if ("Remove".equals(text(xml, "deviceState"))) {
			phones.remove(mac);
			return;
		}
		phones.put(mac, ip);
		synchronized (phones) {
			if (autoLogin && !isLoggedIn()) {
				try {
					login(ip, Integer.getInteger("rem.commandPort", 9090));
				} catch (IOException e) {
					// tried again on the next announcement
				}
			}
		}
	}

	private static String text(String xml, String tag) {
		Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
		return m.find() ? unesc(m.group(1)) : null;
	}

	// ---------------------------------------------------------------- command socket

	/** Connects to the phone's command port and logs in with the PC's MACS. */
	public void login(String ip, int port) throws IOException {
		synchronized (phones) {
			Connection c = new Connection(ip, port);
			Element reply = c.call(command("LOGIN", UUID.randomUUID().toString(), "MACS", macs), 20000);
			if (reply == null || !"0".equals(text(reply, "return"))) {
				c.close();
				throw new IOException("LOGIN refused");
			}
			login = c;
		}
	}

	public boolean isLoggedIn() {
		Connection c = login;
		return c != null && !c.closed;
	}

	/** Closes the logged-in connection (the phone then browses the PC through the backend). */
	public void logout() {
		Connection c = login;
		if (c != null) {
			c.close();
		}
	}

	/** GET_PHONE_DIR on the logged-in connection: the phone's folder, or null. */
	public Listing getPhoneDir(String path) throws IOException {
		Connection c = login;
		if (c == null || c.closed) {
			throw new IOException("not logged in");
		}
		Element reply = c.call(command("GET_PHONE_DIR", UUID.randomUUID().toString(), "path", path), 20000);
		return reply == null ? null : Listing.of(reply);
	}

	/** What a push came to: the files the phone took, and the result of each SEND_FILE. */
	public static class Push {
		public boolean handshake;
		public final List<String> accepted = new ArrayList<String>();
		public final Map<String, Boolean> sent = new LinkedHashMap<String, Boolean>();
	}

	/**
	 * Pushes files to the phone at ip:port as the PC program does: HANDSHAKE with its user name
	 * ("0": the phone takes every file), otherwise CONFIRM_FILES (the user chooses, up to 60 s), then
	 * SEND_FILE per accepted file on a new connection.
	 */
	public Push pushFiles(String ip, int port, List<File> files, String remarks) throws IOException {
		Push push = new Push();
		Connection c = new Connection(ip, port);
		try {
			if (username != null && username.length() > 0) {
				Element r = c.call(command("HANDSHAKE", null, "USERNAME", username), 61000);
				push.handshake = r != null && "0".equals(text(r, "return"));
			}
			if (push.handshake) {
				for (File f : files) {
					push.accepted.add(f.getName());
				}
			} else {
				StringBuilder names = new StringBuilder();
				StringBuilder sizes = new StringBuilder();
				for (File f : files) {
					names.append("file:").append(esc(f.getName()));
					sizes.append("size:").append(f.length() < 1024 ? f.length() + "字节" : (f.length() / 1024) + "KB");
				}
				Element r = c.call(command("CONFIRM_FILES", null, "FILE_NAME", names.toString(), "FILE_LENGTH",
						sizes.toString(), "MACHINE_NAME", name, "REMARKS", esc(remarks == null ? "" : remarks)), 61000);
				String message = r == null ? null : text(r, "message");
				if (message != null) {
					for (String n : message.split("file:")) {
						if (n.trim().length() > 0) {
							push.accepted.add(unesc(n.trim()));
						}
					}
				}
			}
		} finally {
			c.close();
		}
		for (File f : files) {
			if (push.accepted.contains(f.getName())) {
				push.sent.put(f.getName(), sendFile(ip, port, f));
			}
		}
		return push;
	}

	private boolean sendFile(String ip, int port, File f) throws IOException {
		ServerSocket data = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Connection c = new Connection(ip, port);
		try {
			c.send(command("SEND_FILE", null, "FILE_NAME", esc(f.getName()), "FILE_LENGTH", String.valueOf(f.length()),
					"IP", "127.0.0.1", "PORT", String.valueOf(data.getLocalPort()), "FILETYPE", "OtherFile"));
			data.setSoTimeout(20000);
			Socket s = data.accept();
			try {
				copy(f, s.getOutputStream(), null);
			} finally {
				s.close();
			}
			Element r = c.reply(30000);
			return r != null && "0".equals(text(r, "return"));
		} finally {
			data.close();
			c.close();
		}
	}

	/** A command the phone sent on a connection; add cases here for more commands. */
	protected void handle(Connection c, String command, String uuid, Map<String, String> params) throws Exception {
		if ("LIST_DIR".equals(command)) {
			c.send(listDir(uuid, params.get("PATH")));
		} else if ("GET_FILE".equals(command)) {
			File f = folder.resolve(params.get("PATH"));
			Socket s = new Socket(params.get("IP"), Integer.parseInt(params.get("PORT")));
			try {
				OutputStream out = s.getOutputStream();
				long length = f == null || !f.isFile() ? 0 : f.length();
				String name = f == null ? "" : f.getName();
				out.write((uuid + "|" + name + "|" + length + "|").getBytes(StandardCharsets.UTF_8));
				if (length > 0) {
					copy(f, out, null);
				}
				InputStream in = s.getInputStream();
				while (in.read() != -1) {
					// "SUCCESS", then the phone closes
				}
			} finally {
				s.close();
			}
		} else if ("PULL_FILE".equals(command)) {
			pull(params.get("URL"), params.get("PATH"));
		} else if ("LOGIN_OUT".equals(command)) {
			c.close();
		}
	}

	private String listDir(String uuid, String path) {
		path = path == null ? "" : path;
		File dir = path.length() == 0 ? null : folder.resolve(path);
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><protocol version=\"2.0\"><notifications>");
		x.append("<notification_command name=\"LIST_DIR\" uuid=\"").append(esc(uuid)).append("\">");
		if (path.length() > 0 && (dir == null || !dir.isDirectory())) {
			x.append("<return>1</return><message>no such folder</message>");
		} else {
			x.append("<return>0</return><dir path=\"").append(esc(path)).append("\" name=\"")
					.append(esc(path.substring(path.lastIndexOf('\\') + 1))).append("\" outpath=\"")
					.append(esc(PcFolder.parent(path))).append("\" items=\"").append(folder.items(path))
					.append("\" has_parent=\"").append(path.length() > 0).append("\">");
			if (dir == null) {
				x.append("<dir name=\"").append(PcFolder.DRIVE).append("\" items=\"")
						.append(folder.items(PcFolder.DRIVE)).append("\"></dir>");
			} else {
				for (File f : folder.entries(dir)) {
					if (f.isDirectory()) {
						x.append("<dir name=\"").append(esc(f.getName())).append("\" items=\"")
								.append(folder.entries(f).size()).append("\"></dir>");
					} else {
						x.append("<file name=\"").append(esc(f.getName())).append("\" length=\"")
								.append(f.length()).append("\"></file>");
					}
				}
			}
			x.append("</dir><message/>");
		}
		return x.append("</notification_command></notifications></protocol>").toString();
	}

	/** PULL_FILE: fetches the file from the phone's HTTP port into the inbox. */
	private void pull(String url, String path) throws IOException {
		HttpURLConnection http = (HttpURLConnection) new URL("http://" + url + "/").openConnection();
		http.setDoOutput(true);
		http.setRequestMethod("POST");
		http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		byte[] body = ("path=" + URLEncoder.encode(path, "UTF-8")).getBytes(StandardCharsets.UTF_8);
		http.setFixedLengthStreamingMode(body.length);
		http.getOutputStream().write(body);
		if (http.getResponseCode() != 200) {
			return;
		}
		String plain = path.replace("&amp;", "&");
		File target = new File(inbox, plain.substring(plain.replace('\\', '/').lastIndexOf('/') + 1));
		InputStream in = http.getInputStream();
		try {
			Files.copy(in, target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		} finally {
			in.close();
		}
	}

	// ---------------------------------------------------------------- the backend's relay

	/**
	 * Sends a file of the PC to out at the PC's rate; a download that closeDownload(uuid) ends
	 * stops there. Returns the bytes sent.
	 */
	public long copy(File f, OutputStream out, String uuid) throws IOException {
		InputStream in = new FileInputStream(f);
		long sent = 0;
		try {
			byte[] buf = new byte[rate > 0 ? Math.max(1, Math.min(8192, rate / 10)) : 8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				if (uuid != null && closedDownloads.contains(uuid)) {
					break;
				}
				out.write(buf, 0, n);
				out.flush();
				sent += n;
				if (rate > 0) {
					sleep(n * 1000L / rate);
				}
			}
		} finally {
			in.close();
		}
		return sent;
	}

	/** The phone cancelled the download with this uuid. */
	public void closeDownload(String uuid) {
		closedDownloads.add(uuid);
	}

	/** The uuids of the downloads the phone cancelled. */
	public Set<String> getClosedDownloads() {
		return closedDownloads;
	}

	// ---------------------------------------------------------------- the phone's listing

	/** A folder of the phone as GET_PHONE_DIR answers it. */
	public static class Listing {
		public String name, path, outpath;
		public int items;
		public boolean hasParent;
		public final List<String> dirs = new ArrayList<String>();
		public final Map<String, Long> files = new LinkedHashMap<String, Long>();

		static Listing of(Element notification) {
			NodeList dirs = notification.getElementsByTagName("dir");
			if (dirs.getLength() == 0) {
				return null;
			}
			Listing l = new Listing();
			Element root = (Element) dirs.item(0);
			l.name = root.getAttribute("name");
			l.path = root.getAttribute("path");
			l.outpath = root.getAttribute("outpath");
			l.items = Integer.parseInt(root.getAttribute("items"));
			l.hasParent = !"false".equals(root.getAttribute("has_parent"));
			for (int i = 1; i < dirs.getLength(); i++) {
				l.dirs.add(((Element) dirs.item(i)).getAttribute("name"));
			}
			NodeList files = root.getElementsByTagName("file");
			for (int i = 0; i < files.getLength(); i++) {
				Element f = (Element) files.item(i);
				l.files.put(f.getAttribute("name"), Long.parseLong(f.getAttribute("length")));
			}
			return l;
		}
	}

	// ---------------------------------------------------------------- one connection to the phone

	/** A connection to the phone's command port, with its reader thread. */
	public class Connection {
		private final Socket socket;
		private final BlockingQueue<Element> replies = new LinkedBlockingQueue<Element>();
		volatile boolean closed = false;

		Connection(String ip, int port) throws IOException {
			socket = new Socket();
			socket.connect(new InetSocketAddress(ip, port), 10000);
			daemon("pc-command-" + socket.getLocalPort(), new Runnable() {
				public void run() {
					read();
				}
			});
		}

		public synchronized void send(String xml) throws IOException {
			socket.getOutputStream().write(xml.getBytes(StandardCharsets.UTF_8));
			socket.getOutputStream().flush();
		}

		/** The next notification the phone sends, or null after timeout ms. */
		Element reply(long timeout) {
			try {
				return replies.poll(timeout, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				return null;
			}
		}

		Element call(String xml, long timeout) throws IOException {
			send(xml);
			return reply(timeout);
		}

		public void close() {
			closed = true;
			try {
				socket.close();
			} catch (IOException e) {
				// closed already
			}
		}

		private void read() {
			byte[] end = "</protocol>".getBytes(StandardCharsets.UTF_8);
			ByteArrayOutputStream pending = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			try {
				InputStream in = socket.getInputStream();
				int n;
				while ((n = in.read(buf)) > 0) {
					pending.write(buf, 0, n);
					byte[] all = pending.toByteArray();
					int from = 0;
					int at;
					while ((at = indexOf(all, end, from)) >= 0) {
						dispatch(new String(all, from, at + end.length - from, StandardCharsets.UTF_8));
						from = at + end.length;
					}
					pending.reset();
					pending.write(all, from, all.length - from);
				}
			} catch (IOException e) {
				// connection ended
			}
			close();
		}

		private void dispatch(String xml) {
			final Element protocol;
			try {
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new StringReader(xml.trim())));
				protocol = doc.getDocumentElement();
			} catch (Exception e) {
				System.err.println("PC peer: cannot parse " + xml + ": " + e);
				return;
			}
			NodeList n = protocol.getElementsByTagName("notification_command");
			if (n.getLength() > 0) {
				replies.add((Element) n.item(0));
				return;
			}
			NodeList cmds = protocol.getElementsByTagName("command");
			if (cmds.getLength() == 0) {
				return;
			}
			final Element cmd = (Element) cmds.item(0);
			final Map<String, String> params = new LinkedHashMap<String, String>();
			NodeList ps = cmd.getElementsByTagName("param");
			for (int i = 0; i < ps.getLength(); i++) {
				Element p = (Element) ps.item(i);
				params.put(p.getAttribute("name"), p.getAttribute("value"));
			}
			daemon("pc-" + cmd.getAttribute("name"), new Runnable() {
				public void run() {
					try {
						handle(Connection.this, cmd.getAttribute("name"), cmd.getAttribute("uuid"), params);
					} catch (Exception e) {
						System.err.println("PC peer: " + cmd.getAttribute("name") + " failed: " + e);
					}
				}
			});
		}
	}

	// ---------------------------------------------------------------- XML and helpers

	/** A command in the phone's format; params as name, value pairs. */
	static String command(String name, String uuid, String... params) {
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><protocol version=\"2.0\"><commands>");
		x.append("<command name=\"").append(name).append("\" uuid=\"")
				.append(esc(uuid == null ? String.valueOf(System.currentTimeMillis()) : uuid)).append("\"><params>");
		for (int i = 0; i + 1 < params.length; i += 2) {
			x.append("<param name=\"").append(esc(params[i])).append("\" value=\"").append(esc(params[i + 1])).append("\" />");
		}
		return x.append("</params></command></commands></protocol>").toString();
	}

	private static String text(Element e, String tag) {
		NodeList n = e.getElementsByTagName(tag);
		return n.getLength() == 0 ? null : n.item(0).getTextContent();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String unesc(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	private static int indexOf(byte[] all, byte[] what, int from) {
		for (int i = from; i <= all.length - what.length; i++) {
			int j = 0;
			while (j < what.length && all[i + j] == what[j]) {
				j++;
			}
			if (j == what.length) {
				return i;
			}
		}
		return -1;
	}

	private static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
