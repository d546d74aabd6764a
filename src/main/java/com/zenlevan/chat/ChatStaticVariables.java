/*
 * Process-wide static state for the chat module, covering screen Handlers, the database wrapper,
 * the send and receive queues, the managers and in-memory caches. All of it is set up when the
 * class loads, so the first access to any field builds every manager at once.
 * ChatSocketCommandHolder.read puts parsed objects on receiveQueue. ChatTalkMgr locks on db around
 * each database call.
 */
package com.zenlevan.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.zenlevan.android.UserMsgMgr;
import com.zenlevan.computer.HttpPCDeviceMgr;
import com.zenlevan.transBean.AddF_RetuenBean;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class ChatStaticVariables {
	/**
	 * The Handler fields below are null until other code assigns them, so a caller must check for
	 * null before posting to one.
	 */
	public static Context context;
	public static Handler handlerChatMain = null;;
	public static Handler handlerChat = null;;
	public static Handler handlerChatTalk = null;
	public static Handler handlerChatAdd = null;
	public static Handler handlerChatContact = null;
	public static Handler handlerChatSearch = null;
	public static Handler handlerChatShowContact = null;
	public static Handler handlerMainActivity=null;
	public static Handler handlerFriendInfor=null;
	public static Handler handlerMyProfile=null;
	public static Handler handlerDevice=null;
	public static Handler handlerHistory=null;
	public static Handler handlerEditGroup=null;
	public static Handler handlerDeleteGroup=null;
	public static Handler handlerMoveGroup=null;
	public static Handler handlerDeleteFriend=null;
	public static Handler handlerGetSMSCode=null;
	public static Handler handlerCheckContact=null;
	public static Handler handlerAddPartnerSelectGroup=null;
	public static Handler handlerAcceptFriend = null;

	/**
	 * Declared before the managers because static fields initialise in textual order;
	 * ChatTalkMgr's constructor locks on and uses db, and would meet null if this came later.
	 */
	public static DB db = new DB();

	public static HashSet<Integer> areadlyDownloadSms = new HashSet<Integer>();
	public static HashSet<String> downloadSms = new HashSet<String>();

	/**
	 * Unbounded blocking queues; put never waits for space, and a consumer's take blocks until an
	 * object arrives.
	 */
	public static LinkedBlockingQueue<Object> sendQueue = new LinkedBlockingQueue<Object>();
	public static LinkedBlockingQueue<Object> receiveQueue = new LinkedBlockingQueue<Object>();

	public static HashSet<String> uploadTaskSet = new HashSet<String>();

	public static HashSet<String> downloadTaskSet = new HashSet<String>();

	public static HttpPCDeviceMgr httpPCDeviceMgr = new HttpPCDeviceMgr();

	public static UserMsgMgr userMgr = new UserMsgMgr();

	public static ChatUserMgr chatUerMgr = new ChatUserMgr();

	public static ChatFriendMgr chatFriendMgr = new ChatFriendMgr();

	public static ChatSmsMgr chatSmsMgr = new ChatSmsMgr();

	public static ChatTalkMgr chatTalkMgr = new ChatTalkMgr();

	public static HashMap<String, Bitmap> bitmapMap = new HashMap<String, Bitmap>();
	
	/**
	 * Copy-on-write lists and concurrent maps let readers iterate while another thread writes,
	 * without extra locking.
	 */
	public static CopyOnWriteArrayList<ChatGroup> chatGroupList = new CopyOnWriteArrayList<ChatGroup>();
	public static ConcurrentHashMap<String, ChatFriend> chatfriendMap = new ConcurrentHashMap<String, ChatFriend>();
	public static CopyOnWriteArrayList<AddF_RetuenBean> returnfriendList = new CopyOnWriteArrayList<AddF_RetuenBean>();
	public static ConcurrentHashMap<String, Integer> chatNewMessageMap = new ConcurrentHashMap<String, Integer>();
	public static CopyOnWriteArrayList<ChatTalk> chatTalkList = new CopyOnWriteArrayList<ChatTalk>();
	
}
