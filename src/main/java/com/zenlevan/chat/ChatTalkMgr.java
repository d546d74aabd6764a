/*
 * Keeps the recent-contact list in a SQLite-backed "talk" table, with one row per user, entry type
 * and id, plus a timestamp smt. Each database call is wrapped in synchronized on
 * ChatStaticVariables.db, which all callers share. String values are quote-escaped before being
 * spliced into SQL. Duplicate rows can build up in the table, so getList removes them when
 * reading, keeping the newest.
 */
package com.zenlevan.chat;

import android.database.Cursor;

import com.zenlevan.config.ContextSave;

import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 最近联系人
 */
public class ChatTalkMgr {
	/**
	 * smt is stored as a long and is the ordering key; no uniqueness constraint exists on (userid,
	 * type, id).
	 */
	private final String table_createSql = "create table if not exists talk(userid int,type int,id text,smt long);";

	private final String table_name = " talk ";

	public ChatTalkMgr() {
		super();
		// Creates the table on construction, so this object must be built after
		// ContextSave.context is set.
		synchronized (ChatStaticVariables.db) {
			ChatStaticVariables.db.execSQL(ContextSave.context,
					table_createSql);
		}
	}

	/**
	 * Matches entries on the same type and a case-insensitive id. Only a newer smt updates the
	 * stored row and returns. A match that is not newer lets the loop go on and falls through to
	 * insert, which adds a duplicate that getList hides.
	 */
	public void add(int userid, ChatTalk item) {

		System.out.println("ChatTalkMgr add -> userid=" + userid);

		CopyOnWriteArrayList<ChatTalk> oldList = getList(userid);

		for (int i = 0; i < oldList.size(); i++) {
			ChatTalk term = oldList.get(i);
			if (term.getType() == item.getType() && term.getId() != null
					&& term.getId().equalsIgnoreCase(item.getId())) {
				if (item.getSmt() > term.getSmt()) {
					updateSmt(userid, item);
					System.out.println("ChatTalkMgr add:find & return");
					return;
				}
			}
		}
		System.out.println("ChatTalkMgr add:not find & insert");
		insert(userid, item);
	}

	public void updateSmt(int userid, ChatTalk item) {
		String sql = "update " + table_name + " set smt=" + item.getSmt()
				+ " where userid=" + userid + " and type=" + item.getType()
				+ " and id='" + escape(item.getId()) + "'";
		execSQL(sql);
	}

	/**
	 * Despite its name, id is compared with userid. Only type -1 rows are read, and when several
	 * match, the last row the cursor returns wins; it gives null when none match.
	 */
	public ChatTalk select(long id) {
		ChatTalk item = null;
		String selectSql = "select id,smt,type from " + table_name
				+ " where userid = " + id + " and type = -1;";
		System.out.println("ChatTalk Select SQL=" + selectSql);
		Cursor cur = null;
		synchronized (ChatStaticVariables.db) {
			cur = ChatStaticVariables.db.rawQuery(ContextSave.context,
					selectSql);
		}
		if (cur != null) {
			while (cur.moveToNext()) {
				item = new ChatTalk();
				int col = 0;
				item.setId(cur.getString(col++));
				item.setSmt(cur.getLong(col++));
				item.setType(cur.getInt(col++));
			}
			cur.close();
		}
		return item;
	}

	public void insert(int userid, ChatTalk item) {
		String sql = "insert into " + table_name
				+ " (userid,type,id,smt) values(" + userid + "," + item.getType()
				+ ",'" + escape(item.getId()) + "'," + item.getSmt() + ");";
		System.out.println("chattalkMgr insert sql=" + sql);
		execSQL(sql);
	}

	public void delete(int type, String id) {
		String sql = "delete from " + table_name + "" + " where type=" + type
				+ " and id='" + escape(id) + "';";
		System.out.println("chattalkMgr 《《《delete》》》 sql=" + sql);
		execSQL(sql);
	}

	/**
	 * Rows arrive newest first, so removing later duplicates keeps the newest row. For example,
	 * rows (1,"A",9), (1,"a",5) and (2,"A",3) become the first and third.
	 */
	public CopyOnWriteArrayList<ChatTalk> getList(int userid) {
		CopyOnWriteArrayList<ChatTalk> list = new CopyOnWriteArrayList<ChatTalk>();

		String sql = "select type,id,smt from " + table_name + ""
				+ " where userid=" + userid + " order by smt desc";
		System.out.println("ChatTalkMgr sql=" + sql);
		Cursor cur = null;
		synchronized (ChatStaticVariables.db) {
			cur = ChatStaticVariables.db.rawQuery(ContextSave.context, sql);
		}
		ChatTalk item = null;
		if (cur != null) {
			while (cur.moveToNext()) {
				int col = 0;
				int dckType = cur.getInt(col++);
				String dckId = cur.getString(col++);
				long dckSmt = cur.getLong(col++);
				item = new ChatTalk();
				item.setType(dckType);
				item.setId(dckId);
				item.setSmt(dckSmt);
				list.add(item);
			}
			cur.close();
		}

		for (int i = 0; i < list.size() - 1; i++) {
			for (int j = i + 1; j < list.size(); j++) {
				ChatTalk item1 = list.get(i);
				ChatTalk item2 = list.get(j);
				if (item1.getType() == item2.getType() && item1.getId() != null
						&& item1.getId().equalsIgnoreCase(item2.getId())) {
					list.remove(j); // 重复了
					// Steps back because remove shifts the next element into index j.
					j--;
				}
			}
		}

		return list;
	}

	private void execSQL(String sql) {
		System.out.println("ChatTalkMgr 执行  sql=" + sql);
		synchronized (ChatStaticVariables.db) {
			ChatStaticVariables.db.execSQL(ContextSave.context, sql);
		}
	}

	// doubles single quotes so the value stays inside its SQL string literal
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 
	 * 描述 清除最近联系人ID不在传过来的列表内的数据（为了同步最近联系人列表）
	 * 
	 * @param set
	 * 
	 */
	public void clean(HashSet<String> set) {
		// Deletes across all users, keeping ids in the set and every row of type -1 or 2.
		Iterator<String> iterator = set.iterator();
		StringBuffer sb = new StringBuffer();
		sb.append("delete from ").append(table_name);
		sb.append(" where id not in(");
		boolean first = true;
		while (iterator.hasNext()) {
			if (!first) {
				sb.append(",");
			} else {
				first = false;
			}
			sb.append("'").append(escape(iterator.next())).append("'");
		}
		sb.append(") and type not in ('-1','2')");
		execSQL(sb.toString());
	}

}
