/*
 * Defines plain int codes that name messages, dialog and request results, login outcomes and UI or
 * contact actions. The class holds no state and no methods, only public static final values,
 * grouped by the existing comments. Every value here is distinct, so any of them can appear
 * together in one switch. Values are not in declaration order, so check the whole class before
 * choosing a number for a new code.
 */
package com.zenlevan.chat;

/**
 * 通信消息标识
 */
public class ChatMsg {
	public static final int DIALOG_OK = 11;
	public static final int DIALOG_OKCANCEL = 12;
	public static final int REQUEST_ERROR = 14;
	public static final int SERVER_CONNECT_ERROR = 15;
	public static final int SERVER_UNKNOWN_ERROR = 16;

	/**
	 * REQUEST_SUCCESS is 13, so its value falls between DIALOG_OKCANCEL and REQUEST_ERROR even
	 * though it is declared after them.
	 */
	public static final int REQUEST_SUCCESS = 13;

	// 登陆相关消息标志
	public static final int LOGIN_FAILURE = 101;
	public static final int LOGIN_AUTO_FAILURE = 102;
	public static final int LOGIN_SUCCESS = 100;
	public static final int PUBLIC_PARSE_DATA_ERROR = 111;

	// 线程通信
	public static final int PROGRAM_EXIT = 1;
	public static final int ACTIVITY_EXIT = 2;
	public static final int ACTIVITY_REFRESH = 3;
	public static final int ACTIVITY_SHOWTOAST = 4;
	public static final int HANDLER_RESPONSE = 121;

	public static final int CHATUSER_CHANAGE = 201;
	public static final int CHATGROUP_CHANAGE = 202;
	public static final int CHATFRIEND_CHANAGE = 203;

	public static final int LISTVIEW_REFRESH = 213;
	public static final int LISTVIEW_RELOAD = 214;
	public static final int LISTVIEW_MOVEBOTTOM = 218;
	public static final int LISTVIEW_PULLLOAD = 217;
	/**
	 * SHOW_LOGIN (216) and REFRESH_NEW_MESSAGE (215) fall inside the list codes, so every number
	 * from 213 to 218 is already used.
	 */
	public final static int SHOW_LOGIN = 216;// SMS本地验证
	public final static int REFRESH_NEW_MESSAGE = 215;

	/**
	 * 添加好友
	 */
	public static final int ADD_FRIEND_RETURN = 223;// 返回添加陌生人界面标识
	public static final int CHAT_FIND_FRIEND = 220;
	public static final int CHAT_MESSAGE = 221;
	public static final int AUTO_FRIEND = 222;

	/**
	 * 联系人
	 */
	public static final int UPDATE_CLIENT_GROUPS = 219;
	public static final int ADD_FORCONTACT = 224;
	public static final int SEARCH_FRIEND = 225;//联系人搜索
	public static final int SHOW_CONTACT = 226;
	public static final int SHOW_FRIENDINFOR = 227;
	public static final int SETTINGS = 228;
	public static final int CHECKINFORMATION = 229;
	public static final int HISTORY = 230;

	public static final int ADDGROUP = 231;
	public static final int UPDATEGROUP = 232;
	public static final int DEIETEGROUP = 233;
	public static final int MOVEGROUP = 234;
	public static final int DELETE_FRIEND = 235;
	public static final int CHECK_CONTACT = 236;

	public static final int GET_COUNTRY_CODE = 237;

	public static final int OPEN_CONTACTS = 238;
	/**
	 * STOP_CONTACTS takes 241 while 239 and 240 are declared below it; 242 is the first free
	 * number above this block.
	 */
	public static final int STOP_CONTACTS = 241;

	public static final int ACCEPTFRIEND = 240;
	public static final int ADD_PARTNER_SELECT_GROUP = 239;

}
