/*
 * Stores and reads chat messages in one local SQL table, sms, through a database object shared as
 * ChatStaticVariables.db and locked around each statement. Every query and update is built as a
 * SQL string: text values pass through escapeSql and numbers are appended directly. Every row is
 * scoped by a userid column. Readers map the selected columns onto ChatSms objects in a fixed
 * column order. The constructor creates the table if it is absent, so the other methods can rely
 * on it once an instance exists, and rows are matched by cmt when saving or updating send results,
 * by id for marking read or editing content, while type -1 rows have their own getters and
 * updaters.
 */
package com.zenlevan.chat;

import android.database.Cursor;

import com.zenlevan.config.ContextSave;

import java.util.ArrayList;

public class ChatSmsMgr {

	/**
	 * Column order here differs from the order the queries select, because readers and the insert
	 * name their columns explicitly; adding a column means changing this statement and each select
	 * and insert that should carry it.
	 */
	private final String table_createSql = "create table if not exists sms(userid int,type int,id int,cmt long,smt long,sender int,receiver text,content text,read int,success int);";

	/**
	 * Padded with spaces so it can sit between SQL keywords without extra separators; the nested
	 * selects below name the table as plain sms instead.
	 */
	private final String table_name = " sms ";

	public ChatSmsMgr() {
		// Statements hold the lock on the shared db object so they do not run at the same moment
		// as another thread's statement made through this class.
		synchronized (ChatStaticVariables.db) {
			ChatStaticVariables.db.execSQL(ContextSave.context, table_createSql);
		}
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubling each quote keeps the value inside its SQL literal, so it's becomes it''s. A
		// null stays null, and Java concatenation then writes it as the text null between the
		// quotes.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Counts this user's rows of the given type where either side matches, not the pair together:
	 * sender must equal sender or receiver must equal receiver. count(*) yields one row, so the
	 * loop reads it once; without a cursor the result is 0.
	 */
	public int getCount(int userid, int type, String sender, String receiver) {

		String sql = "select count(*) as count from " + table_name + " where (sender='" + escapeSql(sender) + "' or receiver='" + escapeSql(receiver)
				+ "') and userid=" + userid + " and type=" + type;
		int r = 0;
		Cursor cur = null;
		synchronized (ChatStaticVariables.db) {
			cur = ChatStaticVariables.db.rawQuery(ContextSave.context, sql);
		}
		if (cur != null) {
			while (cur.moveToNext()) {
				r = cur.getInt(0);
			}
			cur.close();
		}
		return r;
	}

	/**
	 * Looks up a type -1 row by id for this user. If several rows share that id, the last one the
	 * cursor returns wins; with none, or no cursor, null is returned.
	 */
	public ChatSms getChatSms(int userid, int id) {
		String sql = "select type,id,sender,receiver,cmt,smt,read,content,success from " + table_name + " where userid = "
				+ userid + " and type = -1 and id = " + id + ";";
		System.out.println("---- SQL=" + sql);
		ChatSms sms = null;
		Cursor cur = null;
		synchronized (ChatStaticVariables.db) {
			cur = ChatStaticVariables.db.rawQuery(ContextSave.context, sql);
		}
		if (cur != null) {
			while (cur.moveToNext()) {
				// x walks the select list in order, so the setters must stay in the same order as
				// the columns named in the query.
				int x = 0;
				sms = new ChatSms();
				sms.setType(cur.getInt(x++));
				sms.setId(cur.getInt(x++));
				sms.setSender(cur.getString(x++));
				sms.setReceiver(cur.getString(x++));
				sms.setCmt(cur.getLong(x++));
				sms.setSmt(cur.getLong(x++));
				sms.setRead(cur.getInt(x++));
				sms.setContent(cur.getString(x++));
				sms.setSuccess(cur.getInt(x++));
			}
			cur.close();
		}
		return sms;
	}

	// 从数据库取出聊天记录
	public ArrayList<ChatSms> getList(int userid, int type, String sender, String receiver, int pageSize) {
		// Returns the newest pageSize messages of a conversation in ascending smt order: the query
		// sorts newest first and each row is inserted at index 0, so rows read with smt 30, 20, 10
		// end up as [10, 20, 30].
		ArrayList<ChatSms> list = new ArrayList<ChatSms>();
		String sql = "";
		// Type 2 keeps only messages sent from sender to receiver; every other type takes both
		// directions of the pair.
		if (type == 2) {
			sql = "select type,id,sender,receiver,cmt,smt,read,content,success from " + table_name + " where userid=" + userid
					+ " and type=" + type + " and (sender='" + escapeSql(sender) + "' and receiver='" + escapeSql(receiver)
					+ "') order by smt desc limit 0," + pageSize;

		} else {
			sql = "select type,id,sender,receiver,cmt,smt,read,content,success from " + table_name + " where userid=" + userid
					+ " and type=" + type + " and ((sender='" + escapeSql(sender) + "' and receiver='" + escapeSql(receiver) + "') or (sender='" + escapeSql(receiver)
					+ "' and receiver='" + escapeSql(sender) + "')) order by smt desc limit 0," + pageSize;
		}
		System.out.println("ChatSmsMgr getList sql=" + sql);
		Cursor cur = null;
		synchronized (ChatStaticVariables.db) {
			cur = ChatStaticVariables.db.rawQuery(ContextSave.context, sql);
		}
		if (cur != null) {
			while (cur.moveToNext()) {
				int x = 0;
				ChatSms sms = new ChatSms();
				sms.setType(cur.getInt(x++));
				sms.setId(cur.getInt(x++));
				sms.setSender(cur.getString(x++));
				sms.setReceiver(cur.getString(x++));
				sms.setCmt(cur.getLong(x++));
				sms.setSmt(cur.getLong(x++));
				sms.setRead(cur.getInt(x++));
				sms.setContent(cur.getString(x++));
				sms.setSuccess(cur.getInt(x++));
				list.add(0, sms);
			}
			cur.close();
		}
		return list;
	}

	// 从数据库取出验证消息
	public ArrayList<ChatSms> getList(int userid) {
		// Loads all of this user's type -1 rows. No order by is given, so the result is the
		// cursor's order reversed by the insert at index 0.
		String sql = "";
		sql = "select type,id,sender,receiver,cmt,smt,read,content,success from " + table_name + " where userid=" + userid + " and type = -1;";
		System.out.println("ChatSmsMgr 获取验证消息 SQL=" + sql);
		ArrayList<ChatSms> list = new ArrayList<ChatSms>();
		Cursor cur = null;
		synchronized (ChatStaticVariables.db) {
			cur = ChatStaticVariables.db.rawQuery(ContextSave.context, sql);
		}
		if (cur != null) {
			while (cur.moveToNext()) {
				int x = 0;
				ChatSms sms = new ChatSms();
				sms.setType(cur.getInt(x++));
				sms.setId(cur.getInt(x++));
				sms.setSender(cur.getString(x++));
				sms.setReceiver(cur.getString(x++));
				sms.setCmt(cur.getLong(x++));
				sms.setSmt(cur.getLong(x++));
				sms.setRead(cur.getInt(x++));
				sms.setContent(cur.getString(x++));
				sms.setSuccess(cur.getInt(x++));
				list.add(0, sms);
			}
			cur.close();
		}
		return list;
	}

	// 通过时间戳分页取更早的聊天记录
	public ArrayList<ChatSms> getMoreList(int userid, int type, String sender, String receiver, int pageSize, long smt) {

		// Loads the page just before a shown one: only rows with smt below the given smt qualify,
		// newest first, and insertion at index 0 turns them ascending. Passing the oldest smt on
		// screen, say 10, fetches up to pageSize rows with smt under 10.
		ArrayList<ChatSms> list = new ArrayList<ChatSms>();
		// This select lists id before type, unlike the other readers, and the setters below follow
		// that order.
		String sql = "select id,type,sender,receiver,cmt,smt,read,content,success from " + table_name + " where userid=" + userid
				+ " and type=" + type + " and ((sender='" + escapeSql(sender) + "' and receiver='" + escapeSql(receiver) + "') or (sender='" + escapeSql(receiver)
				+ "' and receiver='" + escapeSql(sender) + "')) and smt<" + smt + " order by smt desc limit 0," + pageSize;
		Cursor cur = null;
		synchronized (ChatStaticVariables.db) {
			cur = ChatStaticVariables.db.rawQuery(ContextSave.context, sql);
		}
		if (cur != null) {
			while (cur.moveToNext()) {
				int x = 0;
				ChatSms sms = new ChatSms();
				sms.setId(cur.getInt(x++));
				sms.setType(cur.getInt(x++));
				sms.setSender(cur.getString(x++));
				sms.setReceiver(cur.getString(x++));
				sms.setCmt(cur.getLong(x++));
				sms.setSmt(cur.getLong(x++));
				sms.setRead(cur.getInt(x++));
				sms.setContent(cur.getString(x++));
				sms.setSuccess(cur.getInt(x++));
				list.add(0, sms);
			}
			cur.close();
		}
		return list;
	}

	/**
	 * 获取 read 为 0 的消息中最早的时间戳
	 * 
	 * @param sender 谁对接受者发的
	 * @param receiver 接受者
	 * @return 消息的smt
	 */
	public long getNotReadSmt(int userid, int type, String sender, String receiver) {
		// min over the unread rows always gives one row, and when nothing is unread that value is
		// NULL. If reading it throws, the exception is printed and 0 is returned, as it also is
		// when there is no cursor.
		long nr = 0;
		String sql = "select min(smt) as smt from " + table_name + " where ((sender='" + escapeSql(sender) + "' and receiver='" + escapeSql(receiver)
				+ "') or (sender='" + escapeSql(receiver) + "' and receiver='" + escapeSql(sender) + "')) and read = 0"
				+ " and userid=" + userid + " and type=" + type;
		System.out.println("getNotReadSmt sql=" + sql);
		Cursor cur = null;
		synchronized (ChatStaticVariables.db) {
			cur = ChatStaticVariables.db.rawQuery(ContextSave.context, sql);
		}
		if (cur != null) {
			int count = cur.getCount();
			System.out.println("getNotReadSmtcount=" + count);
			if (count > 0) {
				while (cur.moveToNext()) {
					try {
						nr = cur.getLong(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			cur.close();
		}
		return nr;
	}

	// 获取未读消息的个数
	// chatNewMessageMap<type-sender,count>
	public void countNewMessage(int userid) {
		// Rebuilds the shared unread map from scratch: it is cleared first, then each unread row
		// adds one to the key type-sender. Three unread rows of type 1 from sender 42 give the key
		// 1-42 mapped to 3; with no unread rows the map stays empty.
		String sql = "select type,sender from " + table_name + " where read=0 and userid=" + userid;
		System.out.println("getNotRead sql=" + sql);
		ChatStaticVariables.chatNewMessageMap.clear();
		Cursor cur = null;
		synchronized (ChatStaticVariables.db) {
			cur = ChatStaticVariables.db.rawQuery(ContextSave.context, sql);
		}
		if (cur != null) {
			int count = cur.getCount();
			System.out.println("getNotReadMap count=" + count);
			if (count > 0) {
				while (cur.moveToNext()) {
					int x = 0;
					int chatType = cur.getInt(x++);
					String sender = cur.getString(x++);
					System.out.println("countNewMessage type=" + chatType + ",sender=" + sender);
					Integer num = ChatStaticVariables.chatNewMessageMap.get(chatType + "-" + sender);
					if (num == null) {
						ChatStaticVariables.chatNewMessageMap.put(chatType + "-" + sender, 1);
					} else {
						ChatStaticVariables.chatNewMessageMap.put(chatType + "-" + sender, ++num);
					}
				}
			}
			cur.close();
		}
	}

	/**
	 * 设置消息为已读
	 * 
	 * @param plist
	 */
	public void setMessageRead(int userid, ArrayList<ChatSms> plist) {
		// Works on a copy, so the caller's list is not shortened as entries are removed below.
		ArrayList<ChatSms> list = new ArrayList<ChatSms>();
		list.addAll(plist);
		if (list == null || list.size() == 0) {
			return;
		}

		/*--------update  sms  set read=1 where (id=2 or id=3) and userid=...; 一次1000以内的--------*/
		StringBuffer sql = new StringBuffer();
		// Builds one update of the form id=a or id=b inside the parentheses, limited to entries
		// still unread; entries already read are skipped and never added.
		sql.append("update ").append(table_name).append(" set read=1 where (");
		int minLength = sql.length();
		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			ChatSms s = list.get(i);
			if (s.getRead() == 0) {
				count++;
				// Once the statement passes 1000 characters, the ids gathered so far are written
				// and the method calls itself with the remaining copy. The current entry has not
				// been removed yet, so it starts the next batch; each call handles one batch until
				// no unread entries are left.
				int sqlLength = sql.length();
				if (sqlLength > 1000 && count > 0) {
					// 执行当前拼好的部分，剩余的递归处理
					sql.append(") and userid=").append(userid);
					execSQL(sql.toString());

					setMessageRead(userid, list);
					return;// 终止循环
				}

				if (sqlLength > minLength) {
					sql.append(" or ");
				}
				sql.append("id=").append(s.getId());
				// Removing the handled entry and stepping i back keeps the loop on the next
				// element, and leaves only unhandled entries for a recursive call.
				list.remove(i--);
			}
		}
		sql.append(") and userid=" + userid);
		// If every entry was already read, the statement with empty parentheses is never executed.
		if (count > 0) {
			execSQL(sql.toString());
		}
	}

	public void updateRead(long userid, String with) {
		// This filters by sender and userid, so every stored row from that sender for this user is
		// marked read, whatever its type.
		String sql = "update " + table_name + " set read = '1' where sender = '" + escapeSql(with) + "' and userid=" + userid + ";";
		System.out.println("ChatSmsMgr updateRead sql=" + sql);
		execSQL(sql);
	}

	/**
	 * Marks all of this user's type -1 rows read, whoever sent them.
	 */
	public void updateRead(long userid) {
		String sql = "update " + table_name + " set read = '1' where type = -1 and userid=" + userid + ";";
		System.out.println("ChatSmsMgr updateRead sql=" + sql);
		execSQL(sql);
	}

	/**
	 * Only messages from myid to with are considered, and the newest is chosen by cmt rather than
	 * smt; null means there are none.
	 */
	public ChatSms getLastMassChatSms(String myid, String with) {
		// Matching on cmt with IN can return several rows of this pair when they share the same
		// max cmt. Only the last row read is kept.
		String sql = "select type,id,sender,receiver,cmt,smt,read,content,success from " + table_name + " where cmt in (select max(cmt) from sms where sender='"
				+ escapeSql(myid) + "' and receiver = '" + escapeSql(with) + "') and sender='" + escapeSql(myid) + "' and receiver='" + escapeSql(with) + "';";
		System.out.println("ChatSmsMgr查群发最后一条消息  sql=" + sql);
		ChatSms sms = null;
		Cursor cur = null;
		synchronized (ChatStaticVariables.db) {
			cur = ChatStaticVariables.db.rawQuery(ContextSave.context, sql);
		}
		if (cur != null) {
			while (cur.moveToNext()) {
				int x = 0;
				sms = new ChatSms();
				sms.setType(cur.getInt(x++));
				sms.setId(cur.getInt(x++));
				sms.setSender(cur.getString(x++));
				sms.setReceiver(cur.getString(x++));
				sms.setCmt(cur.getLong(x++));
				sms.setSmt(cur.getLong(x++));
				sms.setRead(cur.getInt(x++));
				sms.setContent(cur.getString(x++));
				sms.setSuccess(cur.getInt(x++));
			}
			cur.close();
		}
		return sms;
	}

	public ChatSms getLastChatSms(String myid, String with) {
		// Finds the newest message in each direction separately by max smt, then keeps the one
		// with the larger smt.
		String sql1 = "select type,id,sender,receiver,cmt,smt,read,content,success from " + table_name + " where smt in (select max(smt) from sms where sender='"
				+ escapeSql(myid) + "' and receiver = '" + escapeSql(with) + "') and sender='" + escapeSql(myid) + "' and receiver='" + escapeSql(with) + "';";
		String sql2 = "select type,id,sender,receiver,cmt,smt,read,content,success from " + table_name + " where smt in (select max(smt) from sms where sender='"
				+ escapeSql(with) + "' and receiver = '" + escapeSql(myid) + "') and sender='" + escapeSql(with) + "' and receiver='" + escapeSql(myid) + "';";
		System.out.println("ChatSmsMgr查聊天的最后一条消息  sql=" + sql1);
		Cursor cur1 = null;
		ChatSms sms1 = null;
		synchronized (ChatStaticVariables.db) {
			cur1 = ChatStaticVariables.db.rawQuery(ContextSave.context, sql1);
		}
		if (cur1 != null) {
			while (cur1.moveToNext()) {
				int x = 0;
				sms1 = new ChatSms();
				sms1.setType(cur1.getInt(x++));
				sms1.setId(cur1.getInt(x++));
				sms1.setSender(cur1.getString(x++));
				sms1.setReceiver(cur1.getString(x++));
				sms1.setCmt(cur1.getLong(x++));
				sms1.setSmt(cur1.getLong(x++));
				sms1.setRead(cur1.getInt(x++));
				sms1.setContent(cur1.getString(x++));
				sms1.setSuccess(cur1.getInt(x++));
			}
			cur1.close();
		}

		Cursor cur2 = null;
		ChatSms sms2 = null;
		synchronized (ChatStaticVariables.db) {
			cur2 = ChatStaticVariables.db.rawQuery(ContextSave.context, sql2);
		}
		if (cur2 != null) {
			while (cur2.moveToNext()) {
				int x = 0;
				sms2 = new ChatSms();
				sms2.setType(cur2.getInt(x++));
				sms2.setId(cur2.getInt(x++));
				sms2.setSender(cur2.getString(x++));
				sms2.setReceiver(cur2.getString(x++));
				sms2.setCmt(cur2.getLong(x++));
				sms2.setSmt(cur2.getLong(x++));
				sms2.setRead(cur2.getInt(x++));
				sms2.setContent(cur2.getString(x++));
				sms2.setSuccess(cur2.getInt(x++));
			}
			cur2.close();
		}

		ChatSms sendSms = null;
		// On equal smt the message from with to myid is returned; if only one direction has
		// messages, that one is used, and null when neither does.
		if (sms1 != null && sms2 != null) {
			if (sms1.getSmt() > sms2.getSmt()) {
				sendSms = sms1;
			} else {
				sendSms = sms2;
			}
		} else {
			if (sms1 != null) {
				sendSms = sms1;
			} else if (sms2 != null) {
				sendSms = sms2;
			}
		}
		return sendSms;
	}

	/**
	 * 获取聊天记录的时间戳数组
	 * 
	 * @param myid 发送方
	 * @param cuid 同谁的聊天记录
	 * @param pageSize 获取多少条
	 * @param smt 只取早于此时间戳的记录
	 * @return 只设置了smt的ChatSms列表
	 */
	public ArrayList<ChatSms> getChatSmsSmt(int userid, int whatChat, int pageSize, String myid, String cuid, long smt) {
		// Unlike the other page readers, this returns only smt values and keeps the cursor's
		// newest-first order, since items are appended rather than inserted at the front.
		String sql = "select smt from " + table_name + " where userid=" + userid + " and type=" + whatChat + " and "
				+ " ((sender='" + escapeSql(myid) + "' and receiver='" + escapeSql(cuid) + "') or (sender='" + escapeSql(cuid) + "' "
				+ "and receiver='" + escapeSql(myid) + "')) and smt<" + smt + " order by smt desc limit 0," + pageSize;
		ArrayList<ChatSms> list = new ArrayList<ChatSms>();
		System.out.println("getChatSmsSmt sql=" + sql);
		Cursor cur = null;
		synchronized (ChatStaticVariables.db) {
			cur = ChatStaticVariables.db.rawQuery(ContextSave.context, sql);
		}
		if (cur != null) {
			while (cur.moveToNext()) {
				ChatSms sms = new ChatSms();
				long sst = 0;
				sst = cur.getLong(0);
				sms.setSmt(sst);
				list.add(sms);
			}
			cur.close();
		}
		return list;
	}

	/**
	 * 更新服务器时间戳和发送状态
	 * 
	 * @param list
	 * @param tokenId
	 */
	public void updateSmt(ArrayList<ChatSms> list, int tokenId) {
		// For each message, smt and success are written in two statements, each also setting its
		// id and matching rows by cmt and user.
		for (ChatSms chatSms : list) {
			updateSmt(chatSms, tokenId);
			updateSuccess(chatSms, tokenId);
		}
	}

	public void updateSmt(ChatSms sms, int tokenId) {
		// Rows are found by cmt, so id is rewritten here as well; every row of this user with that
		// cmt changes.
		String sql = "update " + table_name + " set smt=" + sms.getSmt() + ",id=" + sms.getId() + " where cmt=" + sms.getCmt()
				+ " and userid=" + tokenId;
		System.out.println("---------UpdateSmt SQL=" + sql);
		execSQL(sql);
	}

	public void updateSuccess(ChatSms sms, int tokenId) {
		// Also matched by cmt and sets id again, so calling it alone still updates the id.
		String sql = "update " + table_name + " set success=" + sms.getSuccess() + ",id=" + sms.getId() + " where cmt=" + sms.getCmt()
				+ " and userid=" + tokenId;
		System.out.println("sql=" + sql);
		execSQL(sql);
	}

	/**
	 * 更新验证用户回复的消息
	 * 
	 * @param id 验证消息ID
	 * @param reply 回复的消息
	 */
	public void updateSMS(int tokenId, int id, String reply) {
		// The reply text is stored in the receiver column of the type -1 row with this id.
		String sql = "update " + table_name + " set receiver='" + escapeSql(reply) + "' where id=" + id + " and type = -1"
				+ " and userid=" + tokenId;
		System.out.println("sql=" + sql);
		execSQL(sql);
	}

	public void updateSmtContent(ChatSms sms, int tokenId) {
		// Matched by id and user only, so rows of any type with this id get the new content.
		String sql = "update " + table_name + " set content='" + escapeSql(sms.getContent()) + "' where userid=" + tokenId + " and id=" + sms.getId();
		System.out.println("updateSmtFileState sql=" + sql);
		execSQL(sql);
	}

	public void save(int tokenId, ChatSms sms) {
		System.out.println("ChatSmsMgr save1 is call");
		// Wraps one message in a list so it goes through the same duplicate check as a batch.
		ArrayList<ChatSms> list = new ArrayList<ChatSms>();
		list.add(sms);
		save(tokenId, list);
	}

	/**
	 * 保存一些短信到SQL
	 * 
	 * @param list
	 * @param tokenId
	 */
	public void save(int tokenId, ArrayList<ChatSms> list) {
		// Inserts messages not yet stored for this user, judged by cmt: with stored cmt values 100
		// and 200 and incoming 200 and 300, only 300 is inserted. The passed list itself is
		// shortened by the removal below, so afterwards it holds only the entries that were
		// inserted.
		if (list.size() == 0) {
			return;
		}
		// All cmt values of this user are read into memory once, then each incoming message is
		// checked against that list.
		String sql = "select cmt from " + table_name + " where userid=" + tokenId;
		System.out.println("save sql1=" + sql);
		ArrayList<Long> cmtList = new ArrayList<Long>();
		Cursor cur = null;
		synchronized (ChatStaticVariables.db) {
			cur = ChatStaticVariables.db.rawQuery(ContextSave.context, sql);
		}
		if (cur != null) {
			while (cur.moveToNext()) {
				long cmt = cur.getLong(0);
				cmtList.add(cmt);
			}
			cur.close();
		}
		for (int i = 0; i < list.size(); i++) {
			ChatSms sms = list.get(i);
			// A message whose cmt is already stored is a repeat and is skipped.
			if (cmtList.contains(sms.getCmt())) {
				// 删除此元素
				list.remove(i--);
			}
		}
		if (list.size() == 0) {
			System.out.println("save size is 0");
			return;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			// 逐条拼接并执行
			sb.append("insert into ").append(table_name).append(" (userid,type,id,sender,receiver,read,success,content,cmt,smt)values ");
			ChatSms s = list.get(i);
			sb.append("(");
			sb.append(tokenId).append(",");
			sb.append(s.getType()).append(",");
			sb.append(s.getId()).append(",'");
			sb.append(escapeSql(s.getSender())).append("','");
			sb.append(escapeSql(s.getReceiver())).append("',");
			sb.append(s.getRead()).append(",");
			sb.append(s.getSuccess()).append(",");
			sb.append("'").append(escapeSql(s.getContent())).append("',");
			sb.append(s.getCmt()).append(",");
			sb.append(s.getSmt());
			sb.append(")");
			execSQL(sb.toString());
			// Clearing the buffer lets the next insert reuse it; each message is its own
			// statement.
			sb.delete(0, sb.length());
		}
	}

	/**
	 * Deletes the whole conversation between the two ids in both directions, across all types.
	 */
	public void deleteSms(long userId, String senderId, String receiverId) {
		String sql = "delete from " + table_name + " where userid=" + userId + " and  ((sender='" + escapeSql(senderId) + "' and " + "receiver='"
				+ escapeSql(receiverId) + "') or (sender='" + escapeSql(receiverId) + "' and receiver='" + escapeSql(senderId) + "'))";
		System.out.println("ChatSmsMgr <<<deleteSms>>> sql = " + sql);
		execSQL(sql);
	}

	/**
	 * Every write goes through here and holds the db lock; the read methods hold the same lock
	 * only while rawQuery runs, and iterate their cursors after releasing it.
	 */
	private void execSQL(String sql) {
		System.out.println("sql=" + sql);
		synchronized (ChatStaticVariables.db) {
			ChatStaticVariables.db.execSQL(ContextSave.context, sql);
		}
	}
}
