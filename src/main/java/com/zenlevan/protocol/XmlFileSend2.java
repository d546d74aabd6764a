/*
 * Converts between an XML message and a Protocol object graph, in both directions. fromXML walks
 * the text with an XmlPullParser and sends each start tag, by name, to a handler that creates or
 * fills one part of a single shared Protocol. The handlers depend on document order, because each
 * one fills a container that an earlier tag created: header before sender, receiver and name;
 * commands before command and params; params before param; notifications before
 * notification_command, return, dir, file and message. toXML goes the other way by building a
 * string and passing text and attribute values through escapeXml.
 */
package com.zenlevan.protocol;

import android.util.Log;

import com.zenlevan.computerfile.Command;
import com.zenlevan.computerfile.Dir;
import com.zenlevan.computerfile.File;
import com.zenlevan.computerfile.Header;
import com.zenlevan.computerfile.Notification;
import com.zenlevan.computerfile.Protocol;
import com.zenlevan.computerfile.Receiver;
import com.zenlevan.computerfile.Sender;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlFileSend2 {

	public XmlFileSend2() {

	}

	/**
	 * Null or empty input returns a new, empty Protocol. Each branch of the switch calls next()
	 * exactly once, which keeps the loop moving toward END_DOCUMENT. The name, return and message
	 * handlers also call next() themselves to reach their text, so the loop's own next() then
	 * skips past that text event.
	 */
	public Protocol fromXML(String xml) {
		Protocol protocol = new Protocol();
		if (xml == null || "".equals(xml))
			return protocol;
		try {
			XmlPullParserFactory fac = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = fac.newPullParser();
			xmlPullParser.setInput(new StringReader(xml));
			int eventType = xmlPullParser.getEventType();
			// Right after setInput, an XmlPullParser reports START_DOCUMENT, so this test normally
			// passes; if it fails, the Protocol comes back empty.
			if (eventType == XmlPullParser.START_DOCUMENT) {
				while (xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
					switch (xmlPullParser.getEventType()) {
					case XmlPullParser.START_TAG:
						String tagname = xmlPullParser.getName();
						// Tags are matched by name only and nesting is not checked, so a name tag
						// anywhere is handled the same way. Unknown tags are skipped.
						if ("protocol".equals(tagname)) {
							parserProtocol(xmlPullParser, protocol);
						} else if ("header".equals(tagname)) {
							Header header = new Header();
							protocol.setHeader(header);
						} else if ("sender".equals(tagname)) {
							parserSender(xmlPullParser, protocol);
						} else if ("name".equals(tagname)) {
							parserName(xmlPullParser, protocol);
						} else if ("receiver".equals(tagname)) {
							parserReceiver(xmlPullParser, protocol);
						} else if ("commands".equals(tagname)) {
							parserCommands(xmlPullParser, protocol);
						} else if ("command".equals(tagname)) {
							parserCommand(xmlPullParser, protocol);
						} else if ("params".equals(tagname)) {
							parserParams(xmlPullParser, protocol);
						} else if ("param".equals(tagname)) {
							parserParam(xmlPullParser, protocol);
						} else if ("notifications".equals(tagname)) {
							parserNotifications(xmlPullParser, protocol);
						} else if ("notification_command".equals(tagname)) {
							parserNotification(xmlPullParser, protocol);
						} else if ("return".equals(tagname)) {
							parserReturn(xmlPullParser, protocol);
						} else if ("dir".equals(tagname)) {
							parserDir(xmlPullParser, protocol);
						} else if ("file".equals(tagname)) {
							parserFile(xmlPullParser, protocol);
						} else if ("message".equals(tagname)) {
							parserMessage(xmlPullParser, protocol);
						}
						xmlPullParser.next();
						break;
					case XmlPullParser.END_TAG:
						xmlPullParser.next();
						break;
					default:
						xmlPullParser.next();
						break;
					}
				}

			}

		} catch (Exception e) {
			// Any exception thrown by a handler ends the parse, for example a
			// NumberFormatException from a uuid, items or length attribute. The Protocol is still
			// returned, holding whatever was set up to that point.
			Log.e("error", "error", e);
		}

		return protocol;
	}

	/**
	 * 解析protocol元素属性
	 * 
	 * @param protocol
	 */
	private void parserProtocol(XmlPullParser parser, Protocol protocol) {
		// A uuid is parsed as a long and then narrowed to int, which keeps its low 32 bits:
		// "4294967297" becomes 1. A blank uuid leaves the field unset.
		int count = parser.getAttributeCount();
		String attrName;

		for (int i = 0; i < count; i++) {
			attrName = parser.getAttributeName(i);
			if ("version".equals(attrName)) {
				protocol.setVersion(parser.getAttributeValue(i));
			} else if ("uuid".equals(attrName)) {
				String attrvalue = parser.getAttributeValue(i);
				if (attrvalue != null && !"".equals(attrvalue.trim())) {
					protocol.setUuid((int) Long.parseLong(attrvalue));
				}
			}
		}
	}

	/**
	 * 解析sender元素属性
	 * 
	 * @param protocol
	 */
	private void parserSender(XmlPullParser parser, Protocol protocol) {
		// This writes into the header, so a header tag must come first. Each sender tag replaces
		// any earlier sender, and attributes other than type and version are ignored.
		Sender sender = new Sender();
		int count = parser.getAttributeCount();
		String attrName;
		for (int i = 0; i < count; i++) {
			attrName = parser.getAttributeName(i);
			if ("type".equals(attrName)) {
				sender.setType(parser.getAttributeValue(i));
			} else if ("version".equals(attrName)) {
				sender.setVersion(parser.getAttributeValue(i));
			}
		}
		protocol.getHeader().setSender(sender);
	}

	/**
	 * 解析Receiver元素属性
	 * 
	 * @param protocol
	 */
	private void parserReceiver(XmlPullParser parser, Protocol protocol) {
		// Works like parserSender, but stores a new Receiver in the header.
		Receiver receiver = new Receiver();
		int count = parser.getAttributeCount();
		String attrName;

		for (int i = 0; i < count; i++) {
			attrName = parser.getAttributeName(i);
			if ("type".equals(attrName)) {
				receiver.setType(parser.getAttributeValue(i));
			} else if ("version".equals(attrName)) {
				receiver.setVersion(parser.getAttributeValue(i));
			}
		}
		protocol.getHeader().setReceiver(receiver);
	}

	private void parserName(XmlPullParser parser, Protocol protocol)
			throws Exception {
		// For <name>a</name>, next() moves to the TEXT event and getText gives "a". A self-closing
		// <name/> is skipped. The text goes to whichever party exists, and to the receiver if both
		// exist. Trace for sender then receiver: the first name sees only the sender and sets it;
		// the receiver is created next, so the second name goes to the receiver. If neither party
		// exists, the text is dropped.
		if (!parser.isEmptyElementTag()) {
			parser.next();
			String text = parser.getText();
			if (protocol.getHeader().getSender() == null
					&& protocol.getHeader().getReceiver() != null)
				protocol.getHeader().getReceiver().setName(text);
			else if (protocol.getHeader().getSender() != null
					&& protocol.getHeader().getReceiver() == null)
				protocol.getHeader().getSender().setName(text);
			else if (protocol.getHeader().getSender() != null
					&& protocol.getHeader().getReceiver() != null)
				protocol.getHeader().getReceiver().setName(text);
		}
	}

	/**
	 * 解析命令
	 * 
	 * @param parser
	 * @param protocol
	 * @throws Exception
	 */
	private void parserCommands(XmlPullParser parser, Protocol protocol)
			throws Exception {
		// A new Command replaces any earlier one. The command, params and param handlers that
		// follow fill this instance.
		Command command = new Command();
		protocol.setCommand(command);
	}

	/**
	 * 解析命令
	 * 
	 * @param parser
	 * @param protocol
	 * @throws Exception
	 */
	private void parserCommand(XmlPullParser parser, Protocol protocol)
			throws Exception {
		// Attribute names are trimmed before comparison, and null names are skipped.
		int count = parser.getAttributeCount();
		String attrName;
		for (int i = 0; i < count; i++) {
			attrName = parser.getAttributeName(i);
			if (attrName != null) {
				if ("name".equals(attrName.trim())) {
					protocol.getCommand().setName(parser.getAttributeValue(i));
				} else if ("uuid".equals(attrName.trim())) {
					protocol.getCommand().setUuid(parser.getAttributeValue(i));
				}
			}
		}

	}

	/**
	 * 解析命令的参数
	 * 
	 * @param parser
	 * @param protocol
	 * @throws Exception
	 */
	public void parserParams(XmlPullParser parser, Protocol protocol)
			throws Exception {
		// A fresh HashMap replaces the command's params, so params read before a second params tag
		// are lost.
		Map<String, String> params = new HashMap<String, String>();
		protocol.getCommand().setParams(params);
	}

	/**
	 * 解析命令的参数项
	 * 
	 * @param parser
	 * @param protocol
	 * @throws Exception
	 */
	public void parserParam(XmlPullParser parser, Protocol protocol)
			throws Exception {
		// A missing name or value attribute stays null, and HashMap accepts null as a key or a
		// value. A repeated name overwrites the earlier value.
		String key = null;
		String value = null;
		int count = parser.getAttributeCount();
		String attrName;
		for (int i = 0; i < count; i++) {
			attrName = parser.getAttributeName(i);

			if ("name".equals(attrName.trim())) {
				key = parser.getAttributeValue(i);
			} else if ("value".equals(attrName.trim())) {
				value = parser.getAttributeValue(i);
			}
		}
		protocol.getCommand().getParams().put(key, value);
	}

	/**
	 * 解析命令执行结果
	 * 
	 * @param parser
	 * @param protocol
	 * @throws Exception
	 */
	private void parserNotifications(XmlPullParser parser, Protocol protocol)
			throws Exception {
		// A new Notification replaces any earlier one. return, dir, file and message write into
		// it.
		Notification notification = new Notification();
		protocol.setNotification(notification);
	}

	/**
	 * 解析命令执行结果
	 * 
	 * @param parser
	 * @param protocol
	 * @throws Exception
	 */
	private void parserNotification(XmlPullParser parser, Protocol protocol)
			throws Exception {
		// Same matching as parserCommand, but without the null check on attribute names.
		int count = parser.getAttributeCount();
		String attrName;
		for (int i = 0; i < count; i++) {
			attrName = parser.getAttributeName(i);
			if ("name".equals(attrName.trim())) {
				protocol.getNotification().setName(parser.getAttributeValue(i));
			} else if ("uuid".equals(attrName.trim())) {
				protocol.getNotification().setUuid(parser.getAttributeValue(i));
			}
		}

	}

	/**
	 * 解析命令执行返回结果
	 * 
	 * @param parser
	 * @param protocol
	 * @throws Exception
	 */
	public void parserReturn(XmlPullParser parser, Protocol protocol)
			throws Exception {
		// Reads the element's text in the same way as parserName. A self-closing <return/> leaves
		// the result unset.
		if (!parser.isEmptyElementTag()) {
			parser.next();
			String returnText = parser.getText();
			protocol.getNotification().setResult(returnText);
		}
	}

	/**
	 * 解析命令执行提示消息
	 * 
	 * @param parser
	 * @param protocol
	 * @throws Exception
	 */
	public void parserMessage(XmlPullParser parser, Protocol protocol)
			throws Exception {
		// Reads the element's text in the same way as parserReturn and stores it as the message.
		if (!parser.isEmptyElementTag()) {
			parser.next();
			String messagevalue = parser.getText();
			protocol.getNotification().setMessage(messagevalue);
		}

	}

	/**
	 * The first dir seen becomes the root, and every later dir is added to that root as a child,
	 * whatever its nesting depth. Trace: <dir path="/a"><dir name="b"><dir name="c"/></dir></dir>
	 * yields the root /a with children b and c, both at one level.
	 */
	private void parserDir(XmlPullParser parser, Protocol protocol)
			throws Exception {

		int count = parser.getAttributeCount();
		String attrName = null;
		Dir dir = new Dir();

		for (int i = 0; i < count; i++) {
			attrName = parser.getAttributeName(i);
			if ("outpath".equals(attrName)) {
				dir.setOutpath(parser.getAttributeValue(i));
			} else if ("path".equals(attrName)) {
				dir.setPath(parser.getAttributeValue(i));
			} else if ("name".equals(attrName)) {
				dir.setName(parser.getAttributeValue(i));
			} else if ("items".equals(attrName)) {
				String attrvalue = parser.getAttributeValue(i);
				if (attrvalue != null && !"".equals(attrvalue.trim())) {
					dir.setItems(Integer.parseInt(attrvalue));
				}
			} else if ("has_parent".equals(attrName)) {
				// A value is true unless it is null, empty or exactly "false". For example, "no"
				// gives true and "FALSE" gives true. If the attribute is absent, the setter is not
				// called.
				dir.setHasParent((!"false".equals(parser.getAttributeValue(i))
						&& parser.getAttributeValue(i) != null && !"".equals(parser
						.getAttributeValue(i))));
			}

		}

		if (protocol.getNotification().getDir() == null) {
			protocol.getNotification().setDir(dir);
		} else {
			protocol.getNotification().getDir().addDir(dir);
		}

	}

	/**
	 * File protocol(文件名、长度。)
	 * 
	 * @param parser
	 * @param protocol
	 */
	private void parserFile(XmlPullParser parser, Protocol protocol) {
		// If a dir has already been read, the file is added to the root dir's files. Otherwise it
		// becomes the notification's single file.
		File file = new File();
		int count = parser.getAttributeCount();
		String attrName;

		for (int i = 0; i < count; i++) {
			attrName = parser.getAttributeName(i);
			if ("name".equals(attrName)) {
				file.setName(parser.getAttributeValue(i));
			} else if ("length".equals(attrName)) {
				String attrvalue = parser.getAttributeValue(i);
				if (attrvalue != null && !"".equals(attrvalue.trim())) {
					file.setLength(Long.parseLong(attrvalue));
				}
			}
		}

		if (protocol.getNotification().getDir() == null) {
			protocol.getNotification().setFile(file);
		} else {
			protocol.getNotification().getDir().addFile(file);
		}
	}

	/**
	 * The protocol version is always written as "2.0" whatever the object holds, and the protocol
	 * uuid is not written. Each section appears only when its part is non-null. The spaces inside
	 * commands become whitespace text events, which fromXML's default branch skips.
	 */
	public String toXML(Protocol protocol) {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<protocol version=\"2.0\">");
		if (protocol.getHeader() != null) {
			sb.append("<header>");
			Sender sender = protocol.getHeader().getSender();
			if (sender != null) {
				sb.append("<sender");
				if (sender.getType() != null && !"".equals(sender.getType()))
					sb.append(" type=\"" + escapeXml(sender.getType()) + "\"");
				if (sender.getVersion() != null && !"".equals(sender.getVersion()))
					sb.append(" version=\"" + escapeXml(sender.getVersion())
							+ "\"");
				sb.append(">");

				if (sender.getName() != null && !"".equals(sender.getName()))
					sb.append("<name>" + escapeXml(sender.getName()) + "</name>");
				else
					sb.append("<name/>");

				sb.append("</sender>");
			}

			Receiver receiver = protocol.getHeader().getReceiver();
			if (receiver != null) {
				sb.append("<receiver");
				if (receiver.getType() != null && !"".equals(receiver.getType()))
					sb.append(" type=\"" + escapeXml(receiver.getType()) + "\"");
				if (receiver.getVersion() != null
						&& !"".equals(receiver.getVersion()))
					sb.append(" version=\"" + escapeXml(receiver.getVersion())
							+ "\"");
				sb.append(">");

				if (receiver.getName() != null && !"".equals(receiver.getName()))
					sb.append("<name>" + escapeXml(receiver.getName()) + "</name>");
				else
					sb.append("<name/>");

				sb.append("</receiver>");
			}
			sb.append("</header>");
		}

		if (protocol.getCommand() != null) {
			sb.append("<commands>");

			// name and uuid are always written, even when null, because escapeXml turns null into
			// the text "null".
			sb.append("  <command name=\"" + escapeXml(protocol.getCommand().getName())
					+ "\" uuid=\"" + escapeXml(protocol.getCommand().getUuid()) + "\">");

			sb.append("    <params>");

			if (protocol.getCommand().getParams() != null
					&& !protocol.getCommand().getParams().isEmpty()) {
				// Params are written in the map's key iteration order. For the HashMap that
				// fromXML creates, that order is unspecified.
				Set<String> keys = protocol.getCommand().getParams().keySet();
				for (String key : keys) {
					sb.append("<param name=\""
							+ escapeXml(key)
							+ "\" value=\""
							+ escapeXml(protocol.getCommand().getParam(key))
							+ "\" />");
				}
			}
			sb.append("    </params>");

			sb.append("  </command>");

			sb.append("</commands>");
		}

		if (protocol.getNotification() != null) {
			Notification notification = protocol.getNotification();
			sb.append("<notifications>");
			sb.append("<notification_command");
			if (notification.getName() != null
					&& !"".equals(notification.getName()))
				sb.append(" name=\"" + escapeXml(notification.getName()) + "\"");

			if (notification.getUuid() != null
					&& !"".equals(notification.getUuid()))
				sb.append(" uuid=\"" + escapeXml(notification.getUuid()) + "\"");
			sb.append(">");

			// An empty result is written as <return/>, which parserReturn skips when reading.
			if (notification.getResult() != null
					&& !"".equals(notification.getResult()))
				sb.append("<return>" + escapeXml(notification.getResult()) + "</return>");
			else
				sb.append("<return/>");

			Dir rootDir = notification.getDir();

			if (rootDir != null) {
				// items and has_parent are always written. items is the numeric value, so a root
				// that was never given a count is written with that type's default.
				sb.append("<dir ");
				if (rootDir.getOutpath() != null
						&& !"".equals(rootDir.getOutpath()))
					sb.append(" outpath=\"" + escapeXml(rootDir.getOutpath()) + "\"");

				if (rootDir.getPath() != null && !"".equals(rootDir.getPath()))
					sb.append(" path=\"" + escapeXml(rootDir.getPath()) + "\"");

				if (rootDir.getName() != null && !"".equals(rootDir.getName()))
					sb.append(" name=\"" + escapeXml(rootDir.getName()) + "\"");

				sb.append(" items=\"" + rootDir.getItems() + "\"");

				if (!rootDir.isHasParent())
					sb.append(" has_parent=\"false\"");
				else
					sb.append(" has_parent=\"true\"");

				sb.append(">");

				// Only the root's direct children are written, with no recursion into their own
				// dirs or files. This matches the flat two-level tree that parserDir builds.
				List<Dir> childDirs = rootDir.getDirs();
				if (childDirs != null && childDirs.size() > 0) {
					for (int i = 0; i < childDirs.size(); i++) {
						Dir dir = childDirs.get(i);
						if (dir != null) {
							sb.append("<dir ");
							if (dir.getName() != null
									&& !"".equals(dir.getName()))
								sb.append(" name=\"" + escapeXml(dir.getName()) + "\"");

							sb.append(" items=\"" + dir.getItems() + "\"");

							if (dir.getOutpath() != null
									&& !"".equals(dir.getOutpath()))
								sb.append(" outpath=\"" + escapeXml(dir.getOutpath()) + "\"");
							if (dir.getPath() != null
									&& !"".equals(dir.getPath()))
								sb.append(" path=\"" + escapeXml(dir.getPath()) + "\"");

							if (!dir.isHasParent())
								sb.append(" has_parent=\"false\"");
							else
								sb.append(" has_parent=\"true\"");

							sb.append(">");

							sb.append("</dir>");
						}
					}
				}
				// path and target are written here, but parserFile reads only name and length, so
				// those two values do not come back through fromXML.
				List<File> childFiledsFiles = rootDir.getFiles();
				if (childFiledsFiles != null && childFiledsFiles.size() > 0) {
					for (int i = 0; i < childFiledsFiles.size(); i++) {
						File file = childFiledsFiles.get(i);
						if (file != null) {
							sb.append("<file ");
							if (file.getName() != null
									&& !"".equals(file.getName()))
								sb.append(" name=\"" + escapeXml(file.getName()) + "\"");
							if (file.getPath() != null
									&& !"".equals(file.getPath()))
								sb.append(" path=\"" + escapeXml(file.getPath()) + "\"");
							if (file.getTarget() != null
									&& !"".equals(file.getTarget()))
								sb.append(" target=\"" + escapeXml(file.getTarget())
										+ "\"");

							sb.append(" length=\"" + file.getLength() + "\"");
							sb.append(">");

							sb.append("</file>");
						}
					}
				}
				sb.append("</dir>");
			}

			// This file is written after the dir. If a dir was also written, fromXML adds this
			// file to that dir instead of setting it back as the notification's file.
			File f = notification.getFile();
			if (f != null) {
				sb.append("<file ");
				if (f.getName() != null && !"".equals(f.getName()))
					sb.append(" name=\"" + escapeXml(f.getName()) + "\"");
				if (f.getPath() != null && !"".equals(f.getPath()))
					sb.append(" path=\"" + escapeXml(f.getPath()) + "\"");
				if (f.getTarget() != null && !"".equals(f.getTarget()))
					sb.append(" target=\"" + escapeXml(f.getTarget()) + "\"");

				sb.append(" length=\"" + f.getLength() + "\"");
				sb.append(">");

				sb.append("</file>");
			}

			// An empty message is written as <message/>, which parserMessage skips when reading.
			if (notification.getMessage() != null
					&& !"".equals(notification.getMessage()))
				sb.append("<message>" + escapeXml(notification.getMessage()) + "</message>");
			else
				sb.append("<message/>");

			sb.append("</notification_command>");
			sb.append("</notifications>");
		}
		sb.append("</protocol>");
		return sb.toString();
	}

	/**
	 * Null becomes the text "null". Each character is replaced on its own, so an existing entity
	 * is escaped again: "a<b&amp;" gives "a&lt;b&amp;amp;".
	 */
	private static String escapeXml(Object value) {
		String s = String.valueOf(value);
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Only these five characters are replaced. Every other character, including control
			// characters, is copied unchanged.
			switch (c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&apos;");
				break;
			default:
				out.append(c);
				break;
			}
		}
		return out.toString();
	}

}
