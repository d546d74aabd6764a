/*
 * Stands in for another phone running the app (it cannot be had here), on 127.0.0.1, speaking the
 * phones' own protocol (XmlFileSend's XML, each message ending with </protocol>: <protocol
 * version="1.0"><command name= sessionId= port= agree= reason= account= note= deviceName=><device
 * deviceName= deviceState= deviceType= macsAddress= ipAddress=/><files note=><file id= name= size=/>
 * ...</files></command></protocol>; file names and notes are XML-encoded once more inside the
 * attribute, as the app's callers encode them):
 * - a phone on the same LAN: announce() tells the phone's UDP port (zenlevan.udp.port) about it as an
 *   Android phone with its own MAC, leave() tells Remove. On its command port (rem.peerPort, 9090 on
 *   a phone) a REQUEST gets a RESPONSE with the files it takes (take(), all by default) and a data
 *   port of its own; the bytes that come there are split by the sizes into its inbox. offer() sends
 *   a REQUEST to a phone's command port and streams the files its RESPONSE takes to the port it names.
 * - the hotspot phone (gateway): a `device` on its command port opens a session; it answers it and
 *   each heartbeat with its own `device`, takes REQUESTs as above, and offers files on the session
 *   with a data port of its own (REQUEST with port and sessionId, streaming once the RESPONSE with
 *   that sessionId comes). `device` with state Remove ends a session; bye() sends it.
 * - a phone on the app's hotspot: join() connects to the gateway phone's command port and sends its
 *   `device`, again every 7 s as heartbeat; then the same session (REQUESTs it gets name the port to
 *   fetch the files from).
 */
package com.zenlevan.stubs.peer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PeerPhone {

	private static PeerPhone instance;

	/**
	 * Starts the other phone that the tests use (once), and points the app at it: rem.peerPort (where
	 * the app reaches a peer phone or its hotspot gateway) is its command port, rem.dataPort (where the
	 * app starts looking for a port to take files on, 3456 on a phone) a free port. Settings made
	 * before are kept.
	 */
	public static synchronized PeerPhone startDefault() throws IOException {
		if (instance == null) {
			PeerPhone p = new PeerPhone("小李的手机", "AC:CF:23:5A:00:77",
					Files.createTempDirectory("peer-phone").toFile());
			if (System.getProperty("rem.peerPort") == null) {
				System.setProperty("rem.peerPort", String.valueOf(p.getPort()));
			}
			if (System.getProperty("rem.dataPort") == null) {
				ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
				System.setProperty("rem.dataPort", String.valueOf(s.getLocalPort()));
				s.close();
			}
			instance = p;
		}
		return instance;
	}

	public static synchronized PeerPhone get() {
		return instance;
	}

	private final String name;
	private final String mac;
	private final File inbox;
	private final ServerSocket server;
	private volatile Predicate<String> take = n -> true;
	private volatile boolean announcing = false;
	private final AtomicInteger sessionIds = new AtomicInteger();
	private final BlockingQueue<Session> joined = new LinkedBlockingQueue<Session>();
	private final List<String> received = new CopyOnWriteArrayList<String>();
	private final List<String> notes = new CopyOnWriteArrayList<String>();
	/** Offers held back until `holding` have come, then answered last first. */
	private final List<Runnable> held = new ArrayList<Runnable>();
	private int holding = 0;

	public PeerPhone(String name, String mac, File inbox) throws IOException {
		this.name = name;
		this.mac = mac;
		this.inbox = inbox;
		inbox.mkdirs();
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		daemon("peer-phone-accept", () -> {
			while (!server.isClosed()) {
				try {
					new Session(server.accept(), true);
				} catch (IOException e) {
					// closed
				}
			}
		});
	}

	public String getName() {
		return name;
	}

	public String getMac() {
		return mac;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public File getInbox() {
		return inbox;
	}

	/** The names of the files it received, in order. */
	public List<String> getReceived() {
		return received;
	}

	/** The notes of the offers it got, in order. */
	public List<String> getNotes() {
		return notes;
	}

	/** Which offered files it takes (by name); all by default. */
	public void take(Predicate<String> which) {
		this.take = which;
	}

	/** The next n offers it gets wait until all have come; then it answers them, the last one first. */
	public void answerInReverse(int n) {
		synchronized (held) {
			holding = n;
		}
	}

	/** The next session that a phone opened on its command port with its `device` (it is their gateway). */
	public Session awaitJoin(long ms) throws InterruptedException {
		return joined.poll(ms, TimeUnit.MILLISECONDS);
	}

	/** Joins the gateway phone at ip:port: sends its `device`, waits for the gateway's, then heartbeats every 7 s. */
	public Session join(String ip, int port) throws Exception {
		Session s = new Session(new Socket(ip, port), false);
		s.send(device("Add"));
		for (int i = 0; i < 200 && s.peer == null; i++) {
			Thread.sleep(50);
		}
		if (s.peer == null) {
			s.close();
			throw new IOException("the gateway did not answer");
		}
		daemon("peer-phone-heartbeat", () -> {
			for (sleep(7000); !s.closed; sleep(7000)) {
				try {
					s.heartbeat();
				} catch (IOException e) {
					s.close();
				}
			}
		});
		return s;
	}

	/** Offers files to the phone at ip:port as a LAN peer; the names the phone took (and got). */
	public List<String> offer(String ip, int port, List<File> files, String note) throws Exception {
		Session s = new Session(new Socket(ip, port), false);
		try {
			return s.offer(files, note);
		} finally {
			s.close();
		}
	}

	// ---------------------------------------------------------------- UDP (LAN discovery)

	/** Announces itself to the phone's UDP port every 2 s until leave(). */
	public synchronized void announce() {
		if (!announcing) {
			announcing = true;
			daemon("peer-phone-announce", () -> {
				String state = "Add";
				while (announcing) {
					udp(state);
					state = "Update";
					sleep(2000);
				}
			});
		}
	}

	public synchronized void leave() {
		if (announcing) {
			announcing = false;
			udp("Remove");
		}
	}

	private void udp(String state) {
		String x = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><device><deviceName>" + esc(name)
				+ "</deviceName><deviceType>Android</deviceType><macsAddress>" + mac
				+ "</macsAddress><ipAddress>127.0.0.1</ipAddress><port>" + getPort()
				+ "</port><maxRefreshTime>2000</maxRefreshTime><deviceState>" + state + "</deviceState></device>";
		byte[] data = x.getBytes(StandardCharsets.UTF_8);
		try (DatagramSocket udp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			udp.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"),
					Integer.getInteger("zenlevan.udp.port", 9024)));
		} catch (IOException e) {
			// the next announcement tries again
		}
	}

	// ---------------------------------------------------------------- one connection with a phone

	/** A command connection with the phone, with its reader thread. */
	public class Session {
		private final Socket socket;
		private final boolean accepted;
		private volatile Map<String, String> peer;
		private final AtomicInteger devices = new AtomicInteger();
		private final Map<String, BlockingQueue<Message>> responses = new ConcurrentHashMap<String, BlockingQueue<Message>>();
		private volatile boolean closed = false;

		Session(Socket socket, boolean accepted) {
			this.socket = socket;
			this.accepted = accepted;
			daemon("peer-phone-session", this::read);
		}

		/** The other phone's `device` (deviceName, deviceState, deviceType, macsAddress, ipAddress). */
		public Map<String, String> getPeer() {
			return peer;
		}

		/** The `device` messages heard: the join and each heartbeat. */
		public int getDevices() {
			return devices.get();
		}

		public boolean isClosed() {
			return closed;
		}

		public void heartbeat() throws IOException {
			send(device("Add"));
		}

		/** Leaves: `device` with state Remove, then closes. */
		public void bye() throws IOException {
			try {
				send(device("Remove"));
			} finally {
				close();
			}
		}

		public void close() {
			closed = true;
			try {
				socket.close();
			} catch (IOException e) {
				// closed already
			}
		}

		synchronized void send(String xml) throws IOException {
			OutputStream out = socket.getOutputStream();
			out.write(xml.getBytes(StandardCharsets.UTF_8));
			out.flush();
		}

		/**
		 * Offers files on this connection: as the gateway of a session (accepted with a `device`)
		 * with a data port of its own that the phone fetches from, otherwise without one and it sends
		 * to the port the RESPONSE names. Returns the names the phone took and got.
		 */
		public List<String> offer(List<File> files, String note) throws Exception {
			String sid = "peer-" + sessionIds.incrementAndGet();
			ServerSocket data = accepted && peer != null ? new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")) : null;
			BlockingQueue<Message> answer = new LinkedBlockingQueue<Message>();
			responses.put(sid, answer);
			List<String> taken = new ArrayList<String>();
			try {
				StringBuilder items = new StringBuilder();
				for (int i = 0; i < files.size(); i++) {
					File f = files.get(i);
					items.append("<file id=\"").append(i + 1).append("\" name=\"").append(esc(esc(f.getName())))
							.append("\" size=\"").append(f.length()).append("\"/>");
				}
				send(command("REQUEST", sid, data == null ? null : String.valueOf(data.getLocalPort()), null,
						"<files note=\"" + esc(esc(note)) + "\">" + items + "</files>"));
				Message r = answer.poll(70, TimeUnit.SECONDS);
				if (r == null || !"1".equals(r.attrs.get("agree"))) {
					return taken;
				}
				List<File> sending = new ArrayList<File>();
				for (String[] item : r.files) {
					for (File f : files) {
						if (f.getName().equals(unesc(item[1]))) {
							sending.add(f);
						}
					}
				}
				if (data != null) {
					data.setSoTimeout(20000);
				}
				try (Socket s = data != null ? data.accept()
						: new Socket(socket.getInetAddress(), Integer.parseInt(r.attrs.get("port")))) {
					OutputStream out = s.getOutputStream();
					for (File f : sending) {
						out.write(Files.readAllBytes(f.toPath()));
						taken.add(f.getName());
					}
					out.flush();
				}
				return taken;
			} finally {
				responses.remove(sid);
				if (data != null) {
					data.close();
				}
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
			closed = true;
		}

		private void dispatch(String xml) throws IOException {
			Message m = Message.parse(xml);
			String command = m == null ? null : m.attrs.get("name");
			if ("device".equalsIgnoreCase(command) && m.device != null) {
				devices.incrementAndGet();
				if ("Remove".equals(m.device.get("deviceState"))) {
					close();
					return;
				}
				boolean first = peer == null;
				peer = m.device;
				if (accepted) {
					send(device("Add"));
					if (first) {
						joined.add(this);
					}
				}
			} else if ("REQUEST".equalsIgnoreCase(command)) {
				Runnable answer = () -> {
					try {
						receive(m);
					} catch (Exception e) {
						System.err.println("peer phone: receiving failed: " + e);
					}
				};
				synchronized (held) {
					if (holding > 0) {
						held.add(0, answer);
						if (held.size() < holding) {
							return;
						}
						List<Runnable> all = new ArrayList<Runnable>(held);
						held.clear();
						holding = 0;
						answer = () -> all.forEach(Runnable::run);
					}
				}
				daemon("peer-phone-receive", answer);
			} else if ("RESPONSE".equalsIgnoreCase(command)) {
				BlockingQueue<Message> q = responses.get(String.valueOf(m.attrs.get("sessionId")));
				if (q != null) {
					q.add(m);
				}
			}
		}

		/** An offer of the phone: RESPONSE with the files it takes, then their bytes split by size. */
		private void receive(Message m) throws Exception {
			notes.add(m.note == null ? "" : unesc(m.note));
			List<String[]> taking = new ArrayList<String[]>();
			for (String[] item : m.files) {
				if (take.test(unesc(item[1]))) {
					taking.add(item);
				}
			}
			String port = m.attrs.get("port");
			ServerSocket data = !taking.isEmpty() && port == null
					? new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")) : null;
			StringBuilder items = new StringBuilder();
			for (String[] item : taking) {
				items.append("<file id=\"").append(esc(item[0])).append("\" name=\"").append(esc(item[1]))
						.append("\" size=\"").append(item[2]).append("\"/>");
			}
			send(command("RESPONSE", m.attrs.get("sessionId"), data == null ? null : String.valueOf(data.getLocalPort()),
					taking.isEmpty() ? "0" : "1", taking.isEmpty() ? null : "<files note=\"\">" + items + "</files>"));
			if (taking.isEmpty()) {
				return;
			}
			if (data != null) {
				data.setSoTimeout(20000);
			}
			try (Socket s = data != null ? data.accept() : new Socket(socket.getInetAddress(), Integer.parseInt(port))) {
				s.setSoTimeout(20000);
				DataInputStream in = new DataInputStream(s.getInputStream());
				byte[] buf = new byte[8192];
				for (String[] item : taking) {
					String fileName = unesc(item[1]);
					long left = Long.parseLong(item[2]);
					try (FileOutputStream out = new FileOutputStream(new File(inbox, fileName))) {
						while (left > 0) {
							int n = (int) Math.min(buf.length, left);
							in.readFully(buf, 0, n);
							out.write(buf, 0, n);
							left -= n;
						}
					}
					received.add(fileName);
				}
			} finally {
				if (data != null) {
					data.close();
				}
			}
		}
	}

	// ---------------------------------------------------------------- XML

	private String device(String state) {
		return command("device", null, null, null, "<device deviceName=\"" + esc(name) + "\" deviceState=\"" + state
				+ "\" deviceType=\"Android\" macsAddress=\"" + mac + "\"/>");
	}

	private String command(String command, String sessionId, String port, String agree, String body) {
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><protocol version=\"1.0\"><command name=\"")
				.append(command).append('"');
		if (sessionId != null) {
			x.append(" sessionId=\"").append(esc(sessionId)).append('"');
		}
		if (port != null) {
			x.append(" port=\"").append(port).append('"');
		}
		if (agree != null) {
			x.append(" agree=\"").append(agree).append('"');
			if ("0".equals(agree)) {
				x.append(" reason=\"\"");
			}
		}
		if ("REQUEST".equals(command)) {
			x.append(" deviceName=\"").append(esc(name)).append('"');
		}
		x.append('>');
		if (body != null) {
			x.append(body);
		}
		return x.append("</command></protocol>").toString();
	}

	/** A message of the phone: the command's attributes, its device's, and its files (id, name as sent, size). */
	static class Message {
		final Map<String, String> attrs = new LinkedHashMap<String, String>();
		Map<String, String> device;
		String note;
		final List<String[]> files = new ArrayList<String[]>();

		static Message parse(String xml) {
			try {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new StringReader(xml.substring(xml.indexOf("<protocol"))))).getDocumentElement();
				NodeList commands = root.getElementsByTagName("command");
				if (commands.getLength() == 0) {
					return null;
				}
				Element command = (Element) commands.item(0);
				Message m = new Message();
				attributes(command, m.attrs);
				NodeList devices = command.getElementsByTagName("device");
				if (devices.getLength() > 0) {
					m.device = attributes((Element) devices.item(0), new LinkedHashMap<String, String>());
				}
				NodeList notes = command.getElementsByTagName("files");
				if (notes.getLength() > 0) {
					m.note = ((Element) notes.item(0)).getAttribute("note");
				}
				NodeList files = command.getElementsByTagName("file");
				for (int i = 0; i < files.getLength(); i++) {
					Element f = (Element) files.item(i);
					m.files.add(new String[] { f.getAttribute("id"), f.getAttribute("name"), f.getAttribute("size") });
				}
				return m;
			} catch (Exception e) {
				System.err.println("peer phone: cannot parse " + xml + ": " + e);
				return null;
			}
		}

		private static Map<String, String> attributes(Element e, Map<String, String> into) {
			NamedNodeMap a = e.getAttributes();
			for (int i = 0; i < a.getLength(); i++) {
				into.put(a.item(i).getNodeName(), a.item(i).getNodeValue());
			}
			return into;
		}
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String unesc(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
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
