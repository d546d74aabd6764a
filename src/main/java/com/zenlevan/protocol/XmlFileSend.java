package com.zenlevan.protocol;

import android.util.Log;

import com.zenlevan.bean.Command;
import com.zenlevan.bean.Contact;
import com.zenlevan.bean.ContactData;
import com.zenlevan.bean.Device;
import com.zenlevan.bean.File;
import com.zenlevan.bean.Files;
import com.zenlevan.bean.Protocol;
import com.zenlevan.device.DeviceState;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 手机之间(局域网、热点网关)的协议: com.zenlevan.bean.Protocol 与 XML 的转换。
 * 每个包以 &lt;/protocol&gt; 结束(读取方以此分包)，命令名放在 command 的 name 属性里:
 * <pre>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;&lt;protocol version="1.0"&gt;
 *   &lt;command name="REQUEST" sessionId="" port="" agree="" reason="" account="" note="" deviceName=""&gt;
 *     &lt;device deviceName="" deviceState="Add" deviceType="Android" macsAddress="" ipAddress=""/&gt;
 *     &lt;files note=""&gt;&lt;file id="" name="" size=""/&gt;...&lt;/files&gt;
 *     &lt;phonebook&gt;&lt;contact id="" displayName=""&gt;&lt;data id="" mimeType="" value="" data="" del=""/&gt;...&lt;/contact&gt;...&lt;/phonebook&gt;
 *   &lt;/command&gt;
 * &lt;/protocol&gt;
 * </pre>
 * 为null的值不写出，解析时也保持为null。属性值原样往返: 调用者已经编码过的文件名、备注不会再被解码。
 */
public class XmlFileSend {

	public XmlFileSend() {

	}

	/**
	 * 生成XML
	 */
	public String buildXml(Protocol protocol) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<protocol version=\"1.0\">");
		Command command = protocol.getCommand();
		if (command != null) {
			sb.append("<command");
			attr(sb, "name", command.getName());
			attr(sb, "sessionId", command.getSessionId());
			attr(sb, "port", command.getPort());
			attr(sb, "agree", command.getAgree());
			attr(sb, "reason", command.getReason());
			attr(sb, "account", command.getAccount());
			attr(sb, "note", command.getNote());
			attr(sb, "deviceName", command.getDeveiceName());
			sb.append(">");

			Device device = command.getDevice();
			if (device != null) {
				sb.append("<device");
				attr(sb, "deviceName", device.getDeviceName());
				if (device.getDeviceState() != null) {
					attr(sb, "deviceState", device.getDeviceState().name());
				}
				attr(sb, "deviceType", device.getDeviceType());
				attr(sb, "macsAddress", device.getMacsAddress());
				attr(sb, "ipAddress", device.getIpAddress());
				sb.append("/>");
			}

			Files files = command.getFiles();
			if (files != null) {
				sb.append("<files");
				attr(sb, "note", files.getNote());
				sb.append(">");
				for (File f : files.getFileList()) {
					sb.append("<file");
					attr(sb, "id", f.getId());
					attr(sb, "name", f.getName());
					attr(sb, "size", String.valueOf(f.getSize()));
					sb.append("/>");
				}
				sb.append("</files>");
			}

			ArrayList<Contact> contacts = command.getPhoneBookList();
			if (contacts != null) {
				sb.append("<phonebook>");
				for (Contact contact : contacts) {
					sb.append("<contact");
					attr(sb, "id", String.valueOf(contact.getId()));
					attr(sb, "displayName", contact.getDisplayName());
					sb.append(">");
					for (ContactData data : contact.getDataList()) {
						sb.append("<data");
						attr(sb, "id", String.valueOf(data.getId()));
						attr(sb, "mimeType", String.valueOf(data.getMimeType()));
						attr(sb, "value", data.getValue());
						attr(sb, "data", data.getData());
						attr(sb, "del", String.valueOf(data.isDel()));
						sb.append("/>");
					}
					sb.append("</contact>");
				}
				sb.append("</phonebook>");
			}
			sb.append("</command>");
		}
		sb.append("</protocol>");
		return sb.toString();
	}

	/**
	 * 解析XML，不是本协议或格式错误时返回null
	 */
	public Protocol parseXml(String xml) {
		if (xml == null) {
			return null;
		}
		// 从<protocol开始解析，前面的声明或残留字符都不要
		int start = xml.indexOf("<protocol");
		if (start < 0) {
			return null;
		}
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(xml.substring(start)));
			Protocol protocol = null;
			Command command = null;
			Files files = null;
			Contact contact = null;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if ("protocol".equals(tag)) {
						protocol = new Protocol();
					} else if ("command".equals(tag) && protocol != null) {
						command = new Command();
						command.setName(parser.getAttributeValue(null, "name"));
						command.setSessionId(parser.getAttributeValue(null, "sessionId"));
						command.setPort(parser.getAttributeValue(null, "port"));
						command.setAgree(parser.getAttributeValue(null, "agree"));
						command.setReason(parser.getAttributeValue(null, "reason"));
						command.setAccount(parser.getAttributeValue(null, "account"));
						command.setNote(parser.getAttributeValue(null, "note"));
						command.setDeveiceName(parser.getAttributeValue(null, "deviceName"));
						protocol.setCommand(command);
					} else if ("device".equals(tag) && command != null) {
						Device device = new Device();
						device.setDeviceName(parser.getAttributeValue(null, "deviceName"));
						String state = parser.getAttributeValue(null, "deviceState");
						if (state != null) {
							try {
								device.setDeviceState(DeviceState.valueOf(state.trim()));
							} catch (IllegalArgumentException e) {
								Log.e("XmlFileSend", "unknown deviceState " + state);
							}
						}
						device.setDeviceType(parser.getAttributeValue(null, "deviceType"));
						String mac = parser.getAttributeValue(null, "macsAddress");
						if (mac != null) {
							device.setMacsAddress(mac);
						}
						String ip = parser.getAttributeValue(null, "ipAddress");
						if (ip != null) {
							device.setIpAddress(ip);
						}
						command.setDevice(device);
					} else if ("files".equals(tag) && command != null) {
						files = new Files();
						files.setNote(parser.getAttributeValue(null, "note"));
						command.setFiles(files);
					} else if ("file".equals(tag) && files != null) {
						File file = new File();
						file.setId(parser.getAttributeValue(null, "id"));
						file.setName(parser.getAttributeValue(null, "name"));
						file.setSize(toLong(parser.getAttributeValue(null, "size")));
						files.getFileList().add(file);
					} else if ("phonebook".equals(tag) && command != null) {
						command.setPhoneBookList(new ArrayList<Contact>());
					} else if ("contact".equals(tag) && command != null
							&& command.getPhoneBookList() != null) {
						contact = new Contact();
						contact.setId((int) toLong(parser.getAttributeValue(null, "id")));
						String displayName = parser.getAttributeValue(null, "displayName");
						if (displayName != null) {
							contact.setDisplayName(displayName);
						}
						command.getPhoneBookList().add(contact);
					} else if ("data".equals(tag) && contact != null) {
						ContactData data = new ContactData();
						data.setId((int) toLong(parser.getAttributeValue(null, "id")));
						data.setMimeType((int) toLong(parser.getAttributeValue(null, "mimeType")));
						String value = parser.getAttributeValue(null, "value");
						if (value != null) {
							data.setValue(value);
						}
						String d = parser.getAttributeValue(null, "data");
						if (d != null) {
							data.setData(d);
						}
						data.setDel("true".equalsIgnoreCase(parser.getAttributeValue(null, "del")));
						contact.getDataList().add(data);
					}
				}
				eventType = parser.next();
			}
			return protocol;
		} catch (Exception e) {
			Log.e("XmlFileSend", "parse error", e);
			return null;
		}
	}

	private static long toLong(String s) {
		if (s == null) {
			return 0;
		}
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 写一个属性，值为null时不写
	 */
	private static void attr(StringBuilder sb, String name, String value) {
		if (value == null) {
			return;
		}
		sb.append(' ').append(name).append("=\"");
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			case '\n':
				sb.append("&#10;");
				break;
			case '\r':
				sb.append("&#13;");
				break;
			case '\t':
				sb.append("&#9;");
				break;
			default:
				// XML里不允许的控制字符丢掉
				if (c >= 0x20 || c == 0x9) {
					sb.append(c);
				}
				break;
			}
		}
		sb.append('"');
	}
}
