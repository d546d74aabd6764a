package com.zenlevan.chat;

import com.zenlevan.tools.Base64;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 聊天服务器通信协议: 命令对象与JSON之间的转换
 * <p>
 * 一帧(ChatSocketCommandHolder: 4字节长度 + 4字节类型 + 内容)的内容是UTF-8的JSON数组, 每个元素是一条命令:
 * 
 * <pre>
 * [{"cmd":"ChatLogin","username":"u","password":"p","code":0,"id":0},{"cmd":"TransChatHeart"}]
 * </pre>
 * 
 * <ul>
 * <li>"cmd" 是命令对象的类名(不带包名), 如 ChatLogin, ChatUser, TransChatSendSms, AddF_FindFriendBean。</li>
 * <li>其余的键是对象的字段名(全部小写), 值: 字符串、数字、布尔; byte[] 为Base64字符串; 列表为JSON数组;
 * 嵌套对象(ChatGroup, ChatFriend, ChatSms, TransSendFile, ...)为JSON对象, 同样带"cmd"。值为null的字段不写。</li>
 * <li>解析时键不分大小写, 不认识的键和不认识的"cmd"跳过; 数字也可以写成字符串, 字符串字段收到数组或对象时取其JSON文本。
 * 没有泛型类型的列表里, 不带"cmd"的对象按 ChatSms 读。</li>
 * <li>一帧的内容也可以只是一个命令对象(不在数组里)。</li>
 * </ul>
 * 命令(C 客户端, S 服务器):
 * <ul>
 * <li>ChatLogin: C→S {username, password}; S→C {code (0成功), id (用户id)}</li>
 * <li>ChatUser: C→S 本地保存的好友列表(请求最新的); S→C {groups:[{id, name, list:[ChatFriend]}]}。
 * ChatFriend: {id, type (0好友 1自己的设备), groupid (0不显示), name, icon, online, devicename, devicetype
 * (pc/ipad/iphone/android/web), mt}</li>
 * <li>TransChatFriend: C→S {list:[{id, type, mt}]}; S→C {list:[ChatFriend 带 name, icon, mt]}</li>
 * <li>TransChatSendSms: C→S {list:[ChatSms]}; S→C {list:[{cmt, smt, id, success (0成功)}]}, 按cmt对应。
 * ChatSms: {type (0好友 1设备 -1验证消息), id, sender, receiver, cmt, smt, read, success, content}</li>
 * <li>TransChatSmsReceive: S→C {list:[ChatSms (read=0)]}; 客户端保存后原样发回作为确认。本地按cmt去重,
 * 所以每条消息(包括验证消息)的cmt要不同</li>
 * <li>TransChatOfflineSms: C→S 登录后请求离线消息(以 TransChatSmsReceive 送来)</li>
 * <li>TransChatHeart: C→S 30秒无通信时的心跳, 服务器不回复; TransChatExit: C→S 断开</li>
 * <li>TransChatFriendOnOffLine: S→C {type, id, online}</li>
 * <li>TransChatForceOffline: S→C 强制下线; TransChatUserChanage: S→C 好友列表有变, 客户端重新发 ChatUser</li>
 * <li>TransChatDownLoadSms: S→C {type, id, list:[ChatSms]} 下载的聊天记录</li>
 * <li>TransRequestFileUuid: C→S {type, id (接收者, 群发时为id的JSON数组), files:[{filename, length, md5}]};
 * S→C {appcode, files:[{uuid, filename, length, md5}]}, 顺序与请求相同, length与md5原样返回</li>
 * <li>TransFriendInformation: C→S {id, mt}; S→C 完整资料 {id, mt, username, nickname (Base64), sex ("0"男),
 * age, phone, mobile, email, address (Base64), content (Base64), photo (Base64 JPEG)}</li>
 * <li>TransCheckInformation: C→S 修改的一项资料(id, 以及 sex/nickname/age/phone/mobile/email/address/content/photo
 * 之一); S→C {code}</li>
 * <li>TransForceDeviceOffline: S→C {code}</li>
 * <li>com.zenlevan.transBean 包里的对象(加好友、分组、通讯录、历史记录)同样以类名为"cmd", 字段名为键。</li>
 * </ul>
 */
public class ChatBuilder {
	public static final String KEY_CMD = "cmd";

	/** 可以出现在"cmd"里的 com.zenlevan.chat 包中的类 */
	private static final String[] CHAT_CLASSES = { "ChatLogin", "ChatUser",
			"ChatGroup", "ChatFriend", "ChatSms", "TransSendFile" };
	private static final String TRANS_BEAN_PACKAGE = "com.zenlevan.transBean.";
	private static final String[] OTHER_CLASSES = { "com.zenlevan.bean.AddForContact" };

	private static final HashMap<String, Class<?>> classMap = new HashMap<String, Class<?>>();
	private static final HashMap<Class<?>, ArrayList<Field>> fieldMap = new HashMap<Class<?>, ArrayList<Field>>();

	/**
	 * 把一组命令对象转成一帧的内容
	 */
	public static String build(ArrayList<Object> list) {
		JSONArray array = new JSONArray();
		if (list != null) {
			for (Object obj : list) {
				if (obj == null) {
					continue;
				}
				try {
					array.put(toJson(obj));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return array.toString();
	}

	/**
	 * 把一帧的内容转成命令对象; 不认识的命令跳过, 从不返回null
	 */
	public static ArrayList<Object> parse(String data) {
		ArrayList<Object> list = new ArrayList<Object>();
		if (data == null || data.trim().length() == 0) {
			return list;
		}
		try {
			Object value = new JSONTokener(data.trim()).nextValue();
			JSONArray array;
			if (value instanceof JSONArray) {
				array = (JSONArray) value;
			} else if (value instanceof JSONObject) {
				array = new JSONArray();
				array.put(value);
			} else {
				return list;
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.optJSONObject(i);
				if (json == null) {
					continue;
				}
				String name = json.optString(KEY_CMD, "");
				Class<?> c = findClass(name);
				if (c == null) {
					System.out.println("ChatBuilder: unknown cmd=" + name);
					continue;
				}
				try {
					list.add(fromJson(json, c));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	// ---------------------------------------------------------------- 编码

	private static JSONObject toJson(Object bean) throws Exception {
		JSONObject json = new JSONObject();
		json.put(KEY_CMD, bean.getClass().getSimpleName());
		for (Field f : fields(bean.getClass())) {
			Object v = f.get(bean);
			if (v == null) {
				continue;
			}
			json.put(f.getName().toLowerCase(Locale.ENGLISH), toJsonValue(v));
		}
		return json;
	}

	private static Object toJsonValue(Object v) throws Exception {
		if (v instanceof String || v instanceof Boolean || v instanceof Integer
				|| v instanceof Long || v instanceof Short
				|| v instanceof Byte) {
			return v;
		} else if (v instanceof Double || v instanceof Float) {
			return Double.valueOf(((Number) v).doubleValue());
		} else if (v instanceof Character) {
			return v.toString();
		} else if (v instanceof byte[]) {
			return Base64.encodeBytes((byte[]) v);
		} else if (v instanceof JSONObject || v instanceof JSONArray) {
			return v;
		} else if (v instanceof Collection) {
			JSONArray array = new JSONArray();
			for (Object item : (Collection<?>) v) {
				array.put(item == null ? JSONObject.NULL : toJsonValue(item));
			}
			return array;
		}
		return toJson(v);
	}

	// ---------------------------------------------------------------- 解码

	private static Object fromJson(JSONObject json, Class<?> c) throws Exception {
		Constructor<?> constructor = c.getDeclaredConstructor();
		constructor.setAccessible(true);
		Object bean = constructor.newInstance();
		HashMap<String, Field> byName = new HashMap<String, Field>();
		for (Field f : fields(c)) {
			byName.put(f.getName().toLowerCase(Locale.ENGLISH), f);
		}
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Field f = byName.get(key.toLowerCase(Locale.ENGLISH));
			if (f == null) {
				continue;
			}
			Object v = json.get(key);
			if (v == JSONObject.NULL) {
				continue;
			}
			Object value = convert(v, f.getType(), f.getGenericType());
			if (value != null) {
				f.set(bean, value);
			}
		}
		return bean;
	}

	/** 转成字段的类型, 转不了时返回null(字段保持原值) */
	private static Object convert(Object v, Class<?> type, Type generic) throws Exception {
		if (type == String.class) {
			return v instanceof String ? v : v.toString();
		} else if (type == int.class || type == Integer.class) {
			Number n = toNumber(v);
			return n == null ? null : Integer.valueOf(n.intValue());
		} else if (type == long.class || type == Long.class) {
			Number n = toNumber(v);
			return n == null ? null : Long.valueOf(n.longValue());
		} else if (type == short.class || type == Short.class) {
			Number n = toNumber(v);
			return n == null ? null : Short.valueOf(n.shortValue());
		} else if (type == byte.class || type == Byte.class) {
			Number n = toNumber(v);
			return n == null ? null : Byte.valueOf(n.byteValue());
		} else if (type == double.class || type == Double.class) {
			Number n = toNumber(v);
			return n == null ? null : Double.valueOf(n.doubleValue());
		} else if (type == float.class || type == Float.class) {
			Number n = toNumber(v);
			return n == null ? null : Float.valueOf(n.floatValue());
		} else if (type == boolean.class || type == Boolean.class) {
			if (v instanceof Boolean) {
				return v;
			} else if (v instanceof Number) {
				return Boolean.valueOf(((Number) v).intValue() != 0);
			}
			String s = v.toString().trim();
			return Boolean.valueOf(s.equalsIgnoreCase("true") || s.equals("1"));
		} else if (type == byte[].class) {
			return v instanceof String ? Base64.decode((String) v) : null;
		} else if (Collection.class.isAssignableFrom(type)) {
			JSONArray array = null;
			if (v instanceof JSONArray) {
				array = (JSONArray) v;
			} else if (v instanceof String && ((String) v).trim().startsWith("[")) {
				array = new JSONArray((String) v);
			}
			if (array == null || !type.isAssignableFrom(ArrayList.class)) {
				return null;
			}
			Class<?> itemType = Object.class;
			if (generic instanceof ParameterizedType) {
				Type t = ((ParameterizedType) generic).getActualTypeArguments()[0];
				if (t instanceof Class) {
					itemType = (Class<?>) t;
				}
			}
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				Object item = array.get(i);
				if (item == JSONObject.NULL) {
					list.add(null);
				} else if (itemType == Object.class) {
					list.add(item instanceof JSONObject ? toBean((JSONObject) item, null) : item);
				} else {
					list.add(convert(item, itemType, itemType));
				}
			}
			return list;
		} else if (v instanceof JSONObject) {
			return toBean((JSONObject) v, type);
		}
		return type.isInstance(v) ? v : null;
	}

	/**
	 * 嵌套对象: 优先用它的"cmd", 否则用字段声明的类型; 都没有时按 ChatSms 读
	 */
	private static Object toBean(JSONObject json, Class<?> declared) throws Exception {
		Class<?> c = findClass(json.optString(KEY_CMD, ""));
		if (c == null || (declared != null && !declared.isAssignableFrom(c))) {
			c = declared;
		}
		if (c == null || c == Object.class) {
			c = ChatSms.class;
		}
		if (c.isInterface() || Modifier.isAbstract(c.getModifiers())) {
			return null;
		}
		return fromJson(json, c);
	}

	private static Number toNumber(Object v) {
		if (v instanceof Number) {
			return (Number) v;
		}
		String s = v.toString().trim();
		try {
			return Long.valueOf(s);
		} catch (NumberFormatException e) {
			try {
				return Double.valueOf(s);
			} catch (NumberFormatException e1) {
				return null;
			}
		}
	}

	/** 对象的字段(含父类), 不含static, transient 和编译器生成的字段 */
	private static synchronized ArrayList<Field> fields(Class<?> c) {
		ArrayList<Field> list = fieldMap.get(c);
		if (list == null) {
			list = new ArrayList<Field>();
			for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
				for (Field f : k.getDeclaredFields()) {
					int m = f.getModifiers();
					if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
						continue;
					}
					f.setAccessible(true);
					list.add(f);
				}
			}
			fieldMap.put(c, list);
		}
		return list;
	}

	/** 按"cmd"里的类名找命令类, 只在协议用到的类中找 */
	private static synchronized Class<?> findClass(String name) {
		if (name == null || !name.matches("[A-Za-z0-9_]+")) {
			return null;
		}
		if (classMap.isEmpty()) {
			for (Class<?> c : ChatBuilder.class.getDeclaredClasses()) {
				if (!Modifier.isAbstract(c.getModifiers())) {
					classMap.put(c.getSimpleName(), c);
				}
			}
			for (String n : CHAT_CLASSES) {
				classMap.put(n, load("com.zenlevan.chat." + n));
			}
			for (String n : OTHER_CLASSES) {
				Class<?> c = load(n);
				if (c != null) {
					classMap.put(c.getSimpleName(), c);
				}
			}
		}
		if (!classMap.containsKey(name)) {
			classMap.put(name, load(TRANS_BEAN_PACKAGE + name));
		}
		return classMap.get(name);
	}

	private static Class<?> load(String className) {
		try {
			Class<?> c = Class.forName(className, true, ChatBuilder.class.getClassLoader());
			if (c.isInterface() || Modifier.isAbstract(c.getModifiers())) {
				return null;
			}
			return c;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- 命令

	/** 心跳 */
	public static class TransChatHeart {
	}

	/** 断开连接 */
	public static class TransChatExit {
	}

	/** 请求离线消息 */
	public static class TransChatOfflineSms {
	}

	/** 被强制下线 */
	public static class TransChatForceOffline {
	}

	/** 好友列表有变化 */
	public static class TransChatUserChanage {
	}

	/** 发送消息; 服务器返回同名命令, 带每条消息的 cmt, smt, id, success */
	public static class TransChatSendSms {
		private ArrayList<ChatSms> list = new ArrayList<ChatSms>();

		public ArrayList<ChatSms> getList() {
			return list;
		}

		public void setList(ArrayList<ChatSms> list) {
			this.list = list;
		}
	}

	/** 收到的消息 */
	public static class TransChatSmsReceive {
		private ArrayList<ChatSms> list = new ArrayList<ChatSms>();

		public ArrayList<ChatSms> getList() {
			return list;
		}

		public void setList(ArrayList<ChatSms> list) {
			this.list = list;
		}
	}

	/** 下载的聊天记录 */
	public static class TransChatDownLoadSms {
		private int type;
		private String id;
		private ArrayList<ChatSms> list = new ArrayList<ChatSms>();

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public ArrayList<ChatSms> getList() {
			return list;
		}

		public void setList(ArrayList<ChatSms> list) {
			this.list = list;
		}
	}

	/** 取好友的资料(名称、头像) */
	public static class TransChatFriend {
		private ArrayList<ChatFriend> list = new ArrayList<ChatFriend>();

		public ArrayList<ChatFriend> getList() {
			return list;
		}

		public void setList(ArrayList<ChatFriend> list) {
			this.list = list;
		}
	}

	/** 好友或设备上线/下线 */
	public static class TransChatFriendOnOffLine {
		private int type;
		private String id;
		private boolean online;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public boolean isOnline() {
			return online;
		}

		public void setOnline(boolean online) {
			this.online = online;
		}
	}

	/** 设备被强制下线 */
	public static class TransForceDeviceOffline {
		private int code;

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}
	}

	/** 发文件前申请文件的uuid */
	public static class TransRequestFileUuid {
		private int type;
		private String id;
		private List<TransSendFile> files = new ArrayList<TransSendFile>();
		private String appCode;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public List<TransSendFile> getFiles() {
			return files;
		}

		public void setFiles(List<TransSendFile> files) {
			this.files = files;
		}

		public String getAppCode() {
			return appCode;
		}

		public void setAppCode(String appCode) {
			this.appCode = appCode;
		}
	}

	/** 用户资料的各项; 昵称、地址、签名是Base64, 照片是Base64的JPEG */
	public abstract static class TransInformation {
		private long id;
		private String sex;
		private String nickname;
		private String age;
		private String phone;
		private String mobile;
		private String email;
		private String address;
		private String content;
		private String photo;

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getSex() {
			return sex;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getAge() {
			return age;
		}

		public void setAge(String age) {
			this.age = age;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getPhoto() {
			return photo;
		}

		public void setPhoto(String photo) {
			this.photo = photo;
		}
	}

	/** 用户资料: 请求带 id 和 mt, 返回完整的资料 */
	public static class TransFriendInformation extends TransInformation {
		private long mt;
		private String username;

		public long getMt() {
			return mt;
		}

		public void setMt(long mt) {
			this.mt = mt;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}
	}

	/** 修改自己的一项资料; 服务器返回同名命令, code为0表示成功 */
	public static class TransCheckInformation extends TransInformation {
		private int code;

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}
	}
}
