/*
 * Stands in for the chat server's friend services (im.chat-host.example:9000), which cannot be had
 * here: finding accounts, friend requests with their answers ("Command_28"/"Command_29" messages),
 * matching the phone's contacts with the accounts' bound mobile numbers (bound with a code the
 * service "sends" by SMS: kept in its outbox), groups, moving and deleting friends, profiles and
 * the history pages of past messages.
 *
 * It answers the requests of the friend and group screens on ChatServer's sessions (registered with
 * ChatServer.on), over ChatServer's accounts, groups and messages. Texts the app sends Base64
 * (group names, nickname, address, signature) are kept decoded; texts the app shows decoded are
 * sent Base64. Every change of groups or friends is pushed to the accounts concerned as
 * TransChatUserChanage, upon which the phone asks for its contacts again.
 */
package com.zenlevan.stubs.chat;

import com.zenlevan.bean.AddForContact;
import com.zenlevan.chat.ChatBuilder;
import com.zenlevan.chat.ChatFriend;
import com.zenlevan.chat.ChatSms;
import com.zenlevan.stubs.chat.ChatServer.Group;
import com.zenlevan.stubs.chat.ChatServer.User;
import com.zenlevan.tools.Base64;
import com.zenlevan.transBean.AddF_AutoFriendBean;
import com.zenlevan.transBean.AddF_FindFriendBean;
import com.zenlevan.transBean.AddF_RetuenBean;
import com.zenlevan.transBean.AddF_SendMobileBean;
import com.zenlevan.transBean.AddF_SendMsgBean;
import com.zenlevan.transBean.TransAddGroup;
import com.zenlevan.transBean.TransCheckOpenContact;
import com.zenlevan.transBean.TransDeleteFriend;
import com.zenlevan.transBean.TransDeleteGroup;
import com.zenlevan.transBean.TransFriendCheckMsg;
import com.zenlevan.transBean.TransGetSMSCode;
import com.zenlevan.transBean.TransHistory;
import com.zenlevan.transBean.TransMoveGroup;
import com.zenlevan.transBean.TransOpenContact;
import com.zenlevan.transBean.TransStopContacts;
import com.zenlevan.transBean.TransUpdateGroup;
import com.zenlevan.transBean.TrransAutoFriendReturn;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendService {

	/** What an account keeps besides ChatServer.User: its profile and its mobile number for matching. */
	public static class Profile {
		public String sex = "0", age = "", phone = "", mobile = "", email = "", address = "", signature = "";
		/** the number given for contacts matching (digits), bound once its SMS code was entered */
		public String countryCode, number;
		public boolean bound;
		String smsCode;
	}

	/** A friend request; answer is the message telling the requester, until acknowledged. */
	private static class Request {
		int from, to, fromGroup;
		ChatSms sms, answer;
	}

	private final ChatServer server;
	private final Map<Integer, Profile> profiles = new HashMap<Integer, Profile>();
	private final List<Request> requests = new ArrayList<Request>();
	/** SMS the service sent: "+countrycode mobile" -> the last text */
	private final Map<String, String> outbox = new LinkedHashMap<String, String>();
	private final SecureRandom random = new SecureRandom();

	FriendService(ChatServer server) {
		this.server = server;
		server.friends = this;
		on(AddF_FindFriendBean.class, (s, r) -> s.send(find(((AddF_FindFriendBean) r).getAccount())));
		on(AddF_SendMsgBean.class, (s, r) -> s.send(request(s.user, (AddF_SendMsgBean) r)));
		on(TransFriendCheckMsg.class, (s, r) -> checkMessages(s));
		on(AddF_AutoFriendBean.class, (s, r) -> s.send(answer(s.user, ((AddF_AutoFriendBean) r).getParams())));
		on(AddF_RetuenBean.class, (s, r) -> acknowledge(s.user, ((AddF_RetuenBean) r).getParams()));
		on(TransCheckOpenContact.class, (s, r) -> s.send(contactsStatus(s.user)));
		on(TransGetSMSCode.class, (s, r) -> s.send(sendCode(s.user, (TransGetSMSCode) r)));
		on(TransOpenContact.class, (s, r) -> s.send(bind(s.user, (TransOpenContact) r)));
		on(TransStopContacts.class, (s, r) -> s.send(unbind(s.user)));
		on(AddF_SendMobileBean.class, (s, r) -> s.send(match(s.user, (AddF_SendMobileBean) r)));
		on(ChatBuilder.TransFriendInformation.class, (s, r) -> s.send(information((int) ((ChatBuilder.TransFriendInformation) r).getId())));
		on(ChatBuilder.TransCheckInformation.class, (s, r) -> s.send(change(s.user, (ChatBuilder.TransCheckInformation) r)));
		on(TransAddGroup.class, (s, r) -> s.send(addGroup(s.user, (TransAddGroup) r)));
		on(TransUpdateGroup.class, (s, r) -> s.send(renameGroup(s.user, (TransUpdateGroup) r)));
		on(TransDeleteGroup.class, (s, r) -> s.send(deleteGroup(s.user, (TransDeleteGroup) r)));
		on(TransMoveGroup.class, (s, r) -> s.send(move(s.user, (TransMoveGroup) r)));
		on(TransDeleteFriend.class, (s, r) -> s.send(deleteFriend(s.user, (TransDeleteFriend) r)));
		on(TransHistory.class, (s, r) -> s.send(history(s.user, (TransHistory) r)));
	}

	/** Every request is answered under the server's lock, as its own are. */
	private void on(Class<?> type, ChatServer.Handler handler) {
		server.on(type, (s, r) -> {
			synchronized (server) {
				handler.handle(s, r);
			}
		});
	}

	public synchronized Profile profile(int userId) {
		Profile p = profiles.get(userId);
		if (p == null) {
			p = new Profile();
			profiles.put(userId, p);
		}
		return p;
	}

	/** Binds a mobile number to an account, as that account's phone would have done with its code. */
	public void bindMobile(int userId, String countryCode, String mobile) {
		synchronized (server) {
			Profile p = profile(userId);
			p.countryCode = digits(countryCode);
			p.number = digits(mobile);
			p.bound = true;
		}
	}

	/** The last SMS the service sent to a number, or null. */
	public synchronized String lastSms(String countryCode, String mobile) {
		return outbox.get("+" + digits(countryCode) + " " + digits(mobile));
	}

	// ------------------------------------------------------------------ finding and requests

	AddF_FindFriendBean find(String account) {
		AddF_FindFriendBean reply = new AddF_FindFriendBean();
		reply.setAccount(account);
		User u = account == null ? null : server.user(account);
		if (u == null) {
			reply.setCode(1);
		} else {
			reply.setNickName(Base64.encodeString2String(u.nickname));
			reply.setPhoto(u.icon == null ? "" : Base64.encodeBytes(u.icon));
			reply.setFriendId(String.valueOf(u.id));
		}
		return reply;
	}

	/** Code 0 sent, 1 already a friend, 2 already asked, 3 no such account. */
	AddF_SendMsgBean request(User from, AddF_SendMsgBean bean) throws Exception {
		AddF_SendMsgBean reply = new AddF_SendMsgBean();
		reply.setFriendId(bean.getFriendId());
		User to = server.user(ChatServer.toInt(bean.getFriendId()));
		if (to == null || to == from) {
			reply.setCode(3);
		} else if (from.groupOf(to.id) != null) {
			reply.setCode(1);
		} else if (pending(from.id, to.id) != null) {
			reply.setCode(2);
		} else {
			Request r = new Request();
			r.from = from.id;
			r.to = to.id;
			r.fromGroup = ChatServer.toInt(bean.getGroupId());
			r.sms = verification("Command_28", "2", from, bean.getVerification());
			requests.add(r);
			AddF_AutoFriendBean push = new AddF_AutoFriendBean();
			push.getList().add(r.sms);
			server.push(to.id, push);
		}
		return reply;
	}

	private Request pending(int from, int to) {
		for (Request r : requests) {
			if (r.from == from && r.to == to && r.answer == null) {
				return r;
			}
		}
		return null;
	}

	/** A message of the verification inbox (type -1) about user u; its id is the request's id. */
	private ChatSms verification(String sender, String state, User u, String text) throws Exception {
		JSONObject content = new JSONObject();
		content.put("friendid", String.valueOf(u.id));
		content.put("account", u.username);
		content.put("nickname", Base64.encodeString2String(u.nickname));
		content.put("photo", u.icon == null ? "" : Base64.encodeBytes(u.icon));
		content.put("verification", Base64.encodeString2String(text == null ? "" : text));
		ChatSms sms = new ChatSms();
		sms.setType(-1);
		sms.setId(server.newSmsId());
		sms.setSender(sender);
		sms.setReceiver(state);
		sms.setCmt(server.now()); // the phone stores a message once per cmt
		sms.setSmt(sms.getCmt());
		sms.setRead(0);
		sms.setContent(content.toString());
		return sms;
	}

	/** The requests to s's account not answered yet, and the answers to its requests not acknowledged. */
	void checkMessages(ChatServer.Session s) {
		AddF_AutoFriendBean asked = new AddF_AutoFriendBean();
		AddF_RetuenBean answered = new AddF_RetuenBean();
		for (Request r : requests) {
			if (r.to == s.user.id && r.answer == null) {
				asked.getList().add(r.sms);
			} else if (r.from == s.user.id && r.answer != null) {
				answered.getList().add(r.answer);
			}
		}
		if (!asked.getList().isEmpty()) {
			s.send(asked);
		}
		if (!answered.getList().isEmpty()) {
			s.send(answered);
		}
	}

	/** Params [{"id", "friendid", "groupid", "code" (0 accept into groupid, 1 reject)}]: status 0 done. */
	TrransAutoFriendReturn answer(User me, String params) throws Exception {
		TrransAutoFriendReturn reply = new TrransAutoFriendReturn();
		reply.setStatus(1);
		JSONArray array = new JSONArray(params == null ? "[]" : params);
		for (int i = 0; i < array.length(); i++) {
			JSONObject a = array.getJSONObject(i);
			Request r = null;
			for (Request x : requests) {
				if (x.sms.getId() == a.optInt("id", -1) && x.to == me.id && x.answer == null) {
					r = x;
				}
			}
			if (r == null) {
				continue;
			}
			boolean accept = a.optInt("code", 1) == 0;
			User from = server.user(r.from);
			r.sms.setReceiver(accept ? "0" : "1");
			r.answer = verification("Command_29", accept ? "0" : "1", me, "");
			if (accept) {
				join(me, a.optInt("groupid", -1), r.from);
				join(from, r.fromGroup, me.id);
			}
			AddF_RetuenBean push = new AddF_RetuenBean();
			push.getList().add(r.answer);
			server.push(r.from, push);
			if (accept) {
				changed(me.id, r.from);
			}
			reply.setStatus(0);
		}
		return reply;
	}

	/** Puts friend into u's group (its "Friends" when the group is not one of u's). */
	private static void join(User u, int groupId, int friend) {
		Group g = u.groups.get(groupId);
		if (g == null || "Strangers".equals(g.name)) {
			g = u.group("Friends");
		}
		if (u.groupOf(friend) == null) {
			g.members.add(friend);
		}
	}

	/** Params [{"id", "code"}]: the requester has stored these answers. */
	void acknowledge(User me, String params) throws Exception {
		JSONArray array = new JSONArray(params == null ? "[]" : params);
		for (int i = 0; i < array.length(); i++) {
			int id = array.getJSONObject(i).optInt("id", -1);
			for (Iterator<Request> it = requests.iterator(); it.hasNext();) {
				Request r = it.next();
				if (r.from == me.id && r.answer != null && r.answer.getId() == id) {
					it.remove();
				}
			}
		}
	}

	private void changed(int... userIds) {
		for (int id : userIds) {
			server.push(id, new ChatBuilder.TransChatUserChanage());
		}
	}

	// ------------------------------------------------------------------ contacts matching

	/** Code 0 on (a bound number), 2 a number waits for its code, 1 off. */
	TransCheckOpenContact contactsStatus(User me) {
		Profile p = profile(me.id);
		TransCheckOpenContact reply = new TransCheckOpenContact();
		reply.setCode(p.number == null ? 1 : p.bound ? 0 : 2);
		reply.setCountryCode(p.countryCode);
		reply.setPhone(p.number);
		return reply;
	}

	/** Sends a new code by SMS to the number, which then waits for it (code 0), or 1 for no number. */
	TransGetSMSCode sendCode(User me, TransGetSMSCode bean) {
		TransGetSMSCode reply = new TransGetSMSCode();
		String cc = digits(bean.getCountrycode()), number = digits(bean.getMobile());
		if (cc.isEmpty() || number.isEmpty()) {
			reply.setCode(1);
			return reply;
		}
		Profile p = profile(me.id);
		p.countryCode = cc;
		p.number = number;
		p.bound = false;
		p.smsCode = String.format("%06d", random.nextInt(1000000));
		outbox.put("+" + cc + " " + number, "验证码 " + p.smsCode);
		return reply;
	}

	/** Code 0 bound, 1 a wrong code, 2 no code waits for this number. */
	TransOpenContact bind(User me, TransOpenContact bean) {
		TransOpenContact reply = new TransOpenContact();
		Profile p = profile(me.id);
		if (p.smsCode == null || !digits(bean.getCoutrycode()).equals(p.countryCode)
				|| !digits(bean.getMobile()).equals(p.number)) {
			reply.setCode(2);
		} else if (!p.smsCode.equals(bean.getVerifyCode() == null ? "" : bean.getVerifyCode().trim())) {
			reply.setCode(1);
		} else {
			p.bound = true;
			p.smsCode = null;
		}
		return reply;
	}

	TransStopContacts unbind(User me) {
		Profile p = profile(me.id);
		p.number = null;
		p.countryCode = null;
		p.bound = false;
		p.smsCode = null;
		return new TransStopContacts();
	}

	/**
	 * Each number as sent, with the account whose bound number it is (username "" for none). Numbers
	 * compare by their digits; one without its own country code has the sender's.
	 */
	AddF_SendMobileBean match(User me, AddF_SendMobileBean bean) {
		AddF_SendMobileBean reply = new AddF_SendMobileBean();
		for (AddForContact c : bean.getList()) {
			String cc = digits(c.getContryCode());
			if (cc.isEmpty()) {
				cc = digits(bean.getCountryCode());
			}
			String number = digits(c.getMobile());
			AddForContact r = new AddForContact();
			r.setMobile(c.getMobile());
			r.setContryCode(c.getContryCode());
			r.setUsername("");
			r.setFriendid("");
			for (Map.Entry<Integer, Profile> e : profiles.entrySet()) {
				Profile p = e.getValue();
				if (p.bound && e.getKey() != me.id && !number.isEmpty() && number.equals(p.number)
						&& cc.equals(p.countryCode) && server.user(e.getKey()) != null) {
					r.setUsername(server.user(e.getKey()).username);
					r.setFriendid(String.valueOf(e.getKey()));
				}
			}
			reply.getList().add(r);
		}
		return reply;
	}

	static String digits(String s) {
		return s == null ? "" : s.replaceAll("[^0-9]", "");
	}

	// ------------------------------------------------------------------ profiles

	ChatBuilder.TransFriendInformation information(int id) {
		ChatBuilder.TransFriendInformation reply = new ChatBuilder.TransFriendInformation();
		reply.setId(id);
		User u = server.user(id);
		if (u != null) {
			Profile p = profile(id);
			reply.setMt(u.mt);
			reply.setUsername(u.username);
			reply.setNickname(Base64.encodeString2String(u.nickname));
			reply.setSex(p.sex);
			reply.setAge(p.age);
			reply.setPhone(p.phone);
			reply.setMobile(p.mobile);
			reply.setEmail(p.email);
			reply.setAddress(Base64.encodeString2String(p.address));
			reply.setContent(Base64.encodeString2String(p.signature));
			reply.setPhoto(u.icon == null ? "" : Base64.encodeBytes(u.icon));
		}
		return reply;
	}

	/** Changes the items sent of the sender's own profile; its friends' phones reload it. */
	ChatBuilder.TransCheckInformation change(User me, ChatBuilder.TransCheckInformation bean) {
		Profile p = profile(me.id);
		if (bean.getNickname() != null) {
			me.nickname = Base64.decodeString2String(bean.getNickname());
		}
		if (bean.getPhoto() != null) {
			me.icon = Base64.decode(bean.getPhoto());
		}
		p.sex = bean.getSex() != null ? bean.getSex() : p.sex;
		p.age = bean.getAge() != null ? bean.getAge() : p.age;
		p.phone = bean.getPhone() != null ? bean.getPhone() : p.phone;
		p.mobile = bean.getMobile() != null ? bean.getMobile() : p.mobile;
		p.email = bean.getEmail() != null ? bean.getEmail() : p.email;
		p.address = bean.getAddress() != null ? Base64.decodeString2String(bean.getAddress()) : p.address;
		p.signature = bean.getContent() != null ? Base64.decodeString2String(bean.getContent()) : p.signature;
		me.mt = Math.max(me.mt + 1, System.currentTimeMillis());
		for (int id : friendsOf(me.id)) {
			changed(id);
		}
		return new ChatBuilder.TransCheckInformation();
	}

	private List<Integer> friendsOf(int id) {
		List<Integer> list = new ArrayList<Integer>();
		User me = server.user(id);
		for (Group g : me.groups.values()) {
			list.addAll(g.members);
		}
		return list;
	}

	// ------------------------------------------------------------------ groups and friends

	private static boolean builtIn(Group g) {
		return "Friends".equals(g.name) || "Strangers".equals(g.name);
	}

	/** Code 0 added, 1 an empty name or one already used. */
	TransAddGroup addGroup(User me, TransAddGroup bean) {
		TransAddGroup reply = new TransAddGroup();
		String name = decodedName(bean.getGroupName());
		if (name.isEmpty() || me.group(name) != null) {
			reply.setCode(1);
		} else {
			server.addGroup(me, name);
			changed(me.id);
		}
		return reply;
	}

	/** Code 0 renamed, 1 no such group, a built-in one, or an empty or used name. */
	TransUpdateGroup renameGroup(User me, TransUpdateGroup bean) {
		TransUpdateGroup reply = new TransUpdateGroup();
		Group g = me.groups.get(ChatServer.toInt(bean.getGroupId()));
		String name = decodedName(bean.getGroupName());
		if (g == null || builtIn(g) || name.isEmpty() || me.group(name) != null) {
			reply.setCode(1);
		} else {
			g.name = name;
			changed(me.id);
		}
		return reply;
	}

	private static String decodedName(String b64) {
		try {
			return b64 == null ? "" : Base64.decodeString2String(b64).trim();
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	/** Code 0: the group is gone and its friends are in the other group; 1 refused. */
	TransDeleteGroup deleteGroup(User me, TransDeleteGroup bean) {
		TransDeleteGroup reply = new TransDeleteGroup();
		Group g = me.groups.get(ChatServer.toInt(bean.getDeleteGroupId()));
		Group to = me.groups.get(ChatServer.toInt(bean.getMoveGroupId()));
		if (g == null || builtIn(g) || to == null || to == g) {
			reply.setCode(1);
		} else {
			to.members.addAll(g.members);
			for (ChatFriend d : me.devices) {
				if (d.getGroupid() == g.id) {
					d.setGroupid(to.id);
				}
			}
			me.groups.remove(g.id);
			changed(me.id);
		}
		return reply;
	}

	/** Code 0 moved, 1 not a friend or no such group. */
	TransMoveGroup move(User me, TransMoveGroup bean) {
		TransMoveGroup reply = new TransMoveGroup();
		int friend = ChatServer.toInt(bean.getFriendId());
		Group from = me.groupOf(friend), to = me.groups.get(ChatServer.toInt(bean.getNewGroupId()));
		if (from == null || to == null) {
			reply.setCode(1);
		} else {
			from.members.remove(Integer.valueOf(friend));
			to.members.add(friend);
			changed(me.id);
		}
		return reply;
	}

	/** Code 0: the two accounts are no longer each other's friends; 1 they were not. */
	TransDeleteFriend deleteFriend(User me, TransDeleteFriend bean) {
		TransDeleteFriend reply = new TransDeleteFriend();
		int friend = ChatServer.toInt(bean.getFriendid());
		Group g = me.groupOf(friend);
		if (g == null) {
			reply.setCode(1);
			return reply;
		}
		g.members.remove(Integer.valueOf(friend));
		User other = server.user(friend);
		if (other != null && other.groupOf(me.id) != null) {
			other.groupOf(me.id).members.remove(Integer.valueOf(me.id));
		}
		changed(me.id, friend);
		return reply;
	}

	// ------------------------------------------------------------------ history

	/**
	 * The messages with a friend (type 0) or sent to an own device (type 1), in pages of pageSize:
	 * page 0 holds the newest, maxNo is the number of pages, each page's rows oldest first.
	 */
	TransHistory history(User me, TransHistory bean) throws Exception {
		List<ChatSms> all = new ArrayList<ChatSms>();
		String mine = String.valueOf(me.id), with = bean.getId();
		for (ChatSms sms : bean.getType() == 1 ? me.toDevices : server.history) {
			if (bean.getType() == 1 ? with.equals(sms.getReceiver()) || with.equals(sms.getSender())
					: (mine.equals(sms.getSender()) && with.equals(sms.getReceiver()))
							|| (with.equals(sms.getSender()) && mine.equals(sms.getReceiver()))) {
				all.add(sms);
			}
		}
		all.sort((a, b) -> Long.compare(a.getSmt(), b.getSmt()));
		int size = bean.getPageSize() > 0 ? bean.getPageSize() : 8;
		int pages = Math.max(1, (all.size() + size - 1) / size);
		int pageNo = Math.min(Math.max(bean.getPageNo(), 0), pages - 1);
		int end = all.size() - pageNo * size;
		JSONArray rows = new JSONArray();
		for (ChatSms sms : all.subList(Math.max(0, end - size), end)) {
			rows.put(new JSONObject().put("sender", sms.getSender()).put("content", sms.getContent())
					.put("smt", sms.getSmt()));
		}
		TransHistory reply = new TransHistory();
		reply.setId(with);
		reply.setType(bean.getType());
		reply.setPageSize(size);
		reply.setPageNo(pageNo);
		reply.setMaxNo(pages);
		reply.setParams(rows.toString());
		return reply;
	}
}
