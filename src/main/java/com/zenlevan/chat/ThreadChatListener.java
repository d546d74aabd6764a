/*
 * Keeps one background thread holding a long-lived socket to a chat server and moving commands
 * both ways while the auto-login preference is on. Each connection sends a login command built
 * from the stored username and password. It then loops every 100 ms: read from the server, flush
 * the shared sendQueue as one batch, queue a heartbeat after 30 s without traffic, and hand up to
 * 10 queued received objects to dispath. The static isLogin state decides which objects dispath
 * accepts and when the loop drops the connection. Any exception closes the socket and retries
 * after 3 s; startService and stopService keep at most one running instance.
 */
package com.zenlevan.chat;

import android.content.Context;
import android.content.Intent;

import com.zenlevan.android.ActivityMyProfile;
import com.zenlevan.android.MainActivity;
import com.zenlevan.chatfile.TaskDownloadMgr;
import com.zenlevan.chatfile.TaskUploadMgr;
import com.zenlevan.config.ContextSave;
import com.zenlevan.tools.MySharedPreferences;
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

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadChatListener extends Thread
{
    /**
     * Account id taken from a successful ChatLogin reply; dispath uses it as the key for every
     * stored user, friend, message and talk record.
     */
    public static int id = 0;
    /**
     * Along with password, re-read from preferences at the start of every connection attempt, so a
     * changed login takes effect on the next reconnect.
     */
    public static String username = null;
    public static String password = null;
    /**
     * Login state: 2 means a login command was sent and no reply has been handled yet, 0 means
     * logged in, 1 means the server rejected the login. Starts at 2 and is reset to 2 for each new
     * connection and after each orderly disconnect.
     */
    public static int isLogin = 2;

    /**
     * The single running listener; it is read and replaced only inside the synchronized static
     * start and stop methods.
     */
    private static ThreadChatListener thread = null;

    private Context context = null;
    /**
     * Time of the last read or write on the connection; when it is more than 30000 ms old a
     * heartbeat is queued.
     */
    private long refresh = System.currentTimeMillis();
    /**
     * Time the login command was written; used for the 60000 ms login reply timeout.
     */
    private long loginStart = 0;

    private ThreadChatListener(Context context)
    {
        this.context = context;
    }

    /**
     * Sets up the shared context and the upload and download managers before the thread starts, so
     * they exist before the loop begins. A call while a listener is already running does nothing.
     */
    public static synchronized void startService(Context context)
    {
        if (thread == null)
        {
            ChatStaticVariables.context = context;
            ActivityChatMain.taskUploadMgr = new TaskUploadMgr(context);
            ActivityChatMain.taskDownloadMgr = new TaskDownloadMgr(context);
            thread = new ThreadChatListener(context);
            thread.start();
        }
    }

    /**
     * Flags the current listener to stop and forgets it, so a later startService creates a fresh
     * one. The old thread ends only after its loop next checks the flag.
     */
    public static synchronized void stopService()
    {
        if (thread != null)
        {
            thread.interrupt();
            thread = null;
        }
    }

    /**
     * Stop flag checked by both loops. It is needed because the InterruptedException handlers in
     * action swallow the exception, which also clears the thread's own interrupted status; without
     * this field an interrupt could be lost and the loops would keep running.
     */
    private boolean interrupt = false;

    /**
     * Sets the flag first, then calls Thread.interrupt so a sleep in progress wakes up right away.
     */
    public void interrupt()
    {
        interrupt = true;
        super.interrupt();
    }

    public void run()
    {
        action();
    }

    /**
     * Outer loop: one pass per connection attempt. The inner loop runs until auto-login is
     * switched off, the thread is stopped, or an exception occurs. dispath switches auto-login off
     * on a rejected login and on a forced logout, and either of these ends the connection.
     */
    public void action()
    {
        while (!interrupt)
        {
            // While auto-login is off no socket is opened; the preference is polled once per
            // second.
            if (!MySharedPreferences.getAutoLogin(context))
            {
                try
                {
                    sleep(1000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                continue;
            }
            Socket socket = null;
            // Batch buffer for outgoing objects. It is cleared after each successful write so no
            // object is sent twice.
            ArrayList<Object> storage = new ArrayList<Object>();
            try
            {
                username = MySharedPreferences.getUsername(context);
                password = MySharedPreferences.getPassword(context);

                // 1.1 打开IM长连接　
                System.out.println("-----ThreadChatListener IM 连接： im.chat-host.example:9000");
                // 系统属性 zenlevan.chat.host / zenlevan.chat.port 可改地址 (在本机运行时用)
                socket = new Socket(System.getProperty("zenlevan.chat.host", "im.chat-host.example"),
                        Integer.getInteger("zenlevan.chat.port", 9000));

                // A read on this socket that waits longer than 300000 ms raises a
                // SocketTimeoutException instead of blocking forever.
                socket.setSoTimeout(5 * 60 * 1000);
                ChatSocketCommandHolder holder = new ChatSocketCommandHolder(socket);

                // 1.2发出 登录命令

                ChatLogin cl = new ChatLogin();
                cl.setUsername(username);
                cl.setPassword(password);

                ArrayList<Object> list = new ArrayList<Object>();
                list.add(cl);

                ChatSocketCommand cmd = new ChatSocketCommand();
                System.out.println("格式: ChatLogin " + username);
                // The same ChatSocketCommand object is reused for every later write on this
                // connection; only its payload is replaced.
                cmd.setCmd(ChatBuilder.build(list));

                // Reset before writing so that, until the reply arrives, dispath accepts only a
                // ChatLogin and sends everything else back to the receive queue.
                isLogin = 2; // 新连接: 等待登录返回
                holder.write(cmd);

                // Taken after the write, so the 60 s timeout counts from when the login actually
                // went out.
                loginStart = System.currentTimeMillis();

                // 2. 命令分发 和 下载
                while (MySharedPreferences.getAutoLogin(ContextSave.context) && !interrupt)
                {
                    // 2.1  读取服务器命令
                    boolean r = holder.read();
                    // A successful read counts as traffic. The heartbeat therefore fires only
                    // after 30 s with neither reads nor writes.
                    if (r)
                    {
                        refresh = System.currentTimeMillis();
                    }

                    //    2.2 将sendQueue中的命令 发送到服务器
                    try
                    {
                        // Drains everything queued by other code into storage, so that all pending
                        // objects go out together in a single command. take is called only after
                        // size reports at least one item.
                        while (ChatStaticVariables.sendQueue.size() > 0)
                        {
                            Object obj = ChatStaticVariables.sendQueue.take();
                            System.out.println("take a message");
                            storage.add(obj);
                        }
                    }
                    catch (InterruptedException ex)
                    {
                        ex.printStackTrace();
                    }

                    // At most one write per pass. The refresh time is updated here as well, so
                    // outgoing traffic also postpones the heartbeat.
                    if (storage.size() > 0)
                    {
                        cmd.setCmd(ChatBuilder.build(storage));
                        System.out.println("send a message");
                        holder.write(cmd);
                        refresh = System.currentTimeMillis();
                        storage.clear();
                    }

                    // 2.3 当长时间没有通信时，主动通信。
                    if (refresh + 30000 < System.currentTimeMillis())
                    {
                        // The heartbeat is only queued here and goes out with the next pass's
                        // batch, which also resets refresh. Example: last traffic at t = 0 s; on
                        // the first pass after t = 30 s it is queued and about 100 ms later it is
                        // written.
                        ChatBuilder.TransChatHeart con = new ChatBuilder.TransChatHeart();
                        ChatStaticVariables.sendQueue.put(con);
                    }

                    // 2.4 对接收到服务器命令进行分发，每次最多处理10条
                    int i = 0;
                    // The cap of 10 per pass keeps reading and sending going even under a flood of
                    // received objects. With the 100 ms sleep, that is roughly 100 dispatches per
                    // second at most.
                    while (ChatStaticVariables.receiveQueue.size() > 0 && i < 10)
                    {
                        Object obj;
                        try
                        {
                            // If remove fails the loop retries without counting that attempt
                            // toward the cap of 10.
                            obj = ChatStaticVariables.receiveQueue.remove();
                        }
                        catch (Exception ex)
                        {
                            continue;
                        }
                        if (obj != null)
                        {
                            // Objects dispath does not handle are put back at the tail. For
                            // example, data that arrives before the login reply waits there until
                            // isLogin becomes 0. Re-queued objects still count toward the cap, so
                            // this cannot spin within one pass.
                            if (!dispath(obj))
                                ChatStaticVariables.receiveQueue.put(obj);
                        }
                        i++;
                    }

                    //  2.5 当登录状态为1(登录失败)时，关闭连接
                    // 2.6  当登陆未得到服务器返回时，如果60秒后还没有返回，主动断开
                    if (isLogin != 0)
                    {
                        // Still waiting for the login reply: the holder is closed once 60000 ms
                        // have passed since loginStart. Example: login sent at t = 10 s, so the
                        // close happens on the first pass after t = 70 s.
                        if (isLogin == 2)
                        {
                            if (loginStart + 60000 < System.currentTimeMillis())
                            {
                                System.out.println("登录返回超时,关闭连接");
                                holder.close();
                            }
                        }
                        else if (isLogin == 1)
                        {
                            // A rejected login closes the holder. dispath has also switched
                            // auto-login off, so the inner loop stops at its next condition check
                            // and the outer loop then waits for the preference to be turned on
                            // again.
                            holder.close();
                        }
                    }
                    // An interrupt during this sleep throws, which leaves the inner loop through
                    // the catch below; the stop flag then ends the outer loop.
                    sleep(100);
                }
                // 3. 关闭退出
                isLogin = 2;
                // Orderly disconnect: the state returns to waiting, an exit command is sent as the
                // last write, and then the socket is closed. storage is normally empty here
                // because it is cleared after every batch, so the exit command goes out alone.
                ChatBuilder.TransChatExit trans = new ChatBuilder.TransChatExit();
                storage.add(trans);
                cmd.setCmd(ChatBuilder.build(storage));
                holder.write(cmd);
                refresh = System.currentTimeMillis();
                storage.clear();
                socket.close();
                // Nulling the socket stops the close after the try block from closing it a second
                // time.
                socket = null;

            }
            catch (Exception e)
            {
                // Any failure (connect, read, write, timeout or interrupt) drops this connection.
                // Items already drained into storage are lost, because storage is recreated on the
                // next attempt.
                e.printStackTrace();
                if (socket != null)
                {
                    try
                    {
                        socket.close();
                        socket = null;
                    }
                    catch (IOException e1)
                    {
                        e1.printStackTrace();
                    }
                }
                try
                {
                    // The 3 s pause keeps a failing server or network from causing a tight
                    // reconnect loop.
                    sleep(3000);
                }
                catch (InterruptedException e1)
                {
                    e1.printStackTrace();
                }
            } // end try.

            // A non-null socket reaches this point only when the close inside the catch threw, so
            // the close is tried once more.
            if (socket != null)
            {
                try
                {
                    socket.close();
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                }
            }
        } // end while
    } // end action


    /**
     * 命令分派：
     * 保存 好友列表
     * 保存 好友短信
     * 加载 好友列表
     * 强制下线
     *
     * @param obj
     * @return 如果已经分配， 返回true，否则返回false
     */

    public boolean dispath(Object obj)
    {
        // Returns true only when a branch handled the object. The result depends on isLogin: in
        // state 2 only ChatLogin is handled; in state 0 only the listed server reply types; in
        // state 1 nothing is handled. Every unhandled object goes back to the receive queue.
        boolean find = false;
        // Before the login reply, every type other than ChatLogin leaves find false so it is
        // re-queued.
        if (isLogin == 2)
        {

            if (obj instanceof ChatLogin)
            {
                find = true;
                ChatLogin trans = ((ChatLogin) obj);

                // Code 0 means success; any other code is treated as a rejected login.
                if (trans.getCode() == 0)
                {
                    isLogin = 0;
                    id = trans.getId();
                    if (ChatStaticVariables.handlerChatMain != null)
                    {
                        ChatStaticVariables.handlerChatMain.sendEmptyMessage(0xC9);
                    }
                    // After login, the locally stored ChatUser is queued for sending, or an empty
                    // one if none is stored for this id. It goes out together with an
                    // offline-message request in the next batch.
                    ChatUserMgr chatUerMgr = new ChatUserMgr();
                    ChatUser user = chatUerMgr.load(id);
                    if (user == null)
                    {
                        user = new ChatUser();
                    }
                    ChatBuilder.TransChatOfflineSms offlineSmsTrans = new ChatBuilder.TransChatOfflineSms();
                    try
                    {
                        ChatStaticVariables.sendQueue.put(user);
                        ChatStaticVariables.sendQueue.put(offlineSmsTrans);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }

                }
                else
                { // 登录失败，关闭服务
                    // Setting state 1 makes the connection loop close the holder. Turning
                    // auto-login off stops reconnect attempts until the preference is set again.
                    isLogin = 1;
                    MySharedPreferences.setAutoLogin(context, false);
                    if (MainActivity.titleHandler != null)
                        MainActivity.titleHandler.sendEmptyMessage(0);
                }
            }

        }
        else if (isLogin == 0)
        {

            // A full friend list from the server: it is stored, open talks are pruned to current
            // friends, and detailed friend records are requested only where the local cache is
            // missing or outdated.
            if (obj instanceof ChatUser)
            {
                find = true;
                System.out.println("---------------------------- 刷 新 好 友 列 表 --------------------------");
                ChatUser chatUser = (ChatUser) obj;
                synchronized (ChatStaticVariables.chatUerMgr)
                {
                    ChatStaticVariables.chatUerMgr.save(chatUser, id);
                }
                if (ChatStaticVariables.handlerDevice != null)
                {
                    ChatStaticVariables.handlerDevice.sendEmptyMessage(0x190);
                }

                // Collects the id of every friend in every group; this set is what
                // chatTalkMgr.clean receives.
                HashSet<String> idSet = new HashSet<String>();
                for (ChatGroup group : chatUser.getGroups())
                {
                    for (ChatFriend friend : group.getList())
                    {
                        idSet.add(friend.getId());
                    }
                }
                // clean is passed only the ids of current friends.
                ChatStaticVariables.chatTalkMgr.clean(idSet);

                ArrayList<ChatFriend> list = new ArrayList<ChatFriend>();
                HashMap<String, ChatFriend> map;
                synchronized (ChatStaticVariables.chatFriendMgr)
                {
                    map = ChatStaticVariables.chatFriendMgr.load(id);
                }
                System.out.println("chatUser getGroups size=" + chatUser.getGroups().size());
                // tmp collects the cache entries that are still current. It becomes the new cache,
                // so removed friends, outdated entries and friends whose type is not 0 are all
                // dropped from the stored map.
                HashMap<String, ChatFriend> tmp = new HashMap<String, ChatFriend>();
                for (ChatGroup chatGroup : chatUser.getGroups())
                {
                    System.out.println("chatUser chatGroup.getList()=" + chatGroup.getList().size());
                    for (ChatFriend friend : chatGroup.getList())
                    {
                        // Only friends of type 0 are checked against the detail cache or
                        // requested.
                        if (friend.getType() == 0)
                        {
                            // Cache keys are type and id joined by a dash; for example type 0 and
                            // id 42 give the key 0-42.
                            ChatFriend cf = map.get(friend.getType() + "-" + friend.getId());
                            if (cf != null)
                            {
                                System.out.println("mapItem is null");
                                // mt works as a version: a newer value from the server means the
                                // cached record is stale and must be requested again.
                                if (cf.getMt() < friend.getMt())
                                {
                                    System.out.println("mapItem is null ->1");
                                    list.add(friend);
                                }
                                else
                                {
                                    System.out.println("mapItem is null ->2");
                                    tmp.put(friend.getType() + "-" + friend.getId(), cf);
                                }
                            }
                            else
                            {
                                System.out.println("mapItem is not null ->3");
                                // A friend with no cache entry is always requested.
                                list.add(friend);
                            }
                        }
                    }
                }
                // The cache is rewritten only when the entry count changed. Example: cache holds 3
                // entries, the new list has A unchanged, B with a newer mt and C uncached; tmp
                // holds only A, so 3 differs from 1, the cache is saved with A alone, and B and C
                // are requested.
                if (map.size() != tmp.size())
                {
                    synchronized (ChatStaticVariables.chatFriendMgr)
                    {
                        ChatStaticVariables.chatFriendMgr.save(tmp, id);
                    }
                }
                System.out.println("update size=" + list.size());
                if (list.size() > 0)
                {
                    System.out.println("获取好友信息   发送命令");
                    // One request covers all stale or missing friends; the replies arrive as
                    // TransChatFriend and are merged in the next branch.
                    ChatBuilder.TransChatFriend trans = new ChatBuilder.TransChatFriend();
                    trans.setList(list);
                    try
                    {
                        ChatStaticVariables.sendQueue.put(trans);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }

                if (ChatStaticVariables.handlerChatMain != null)
                {
                    ChatStaticVariables.handlerChatMain.sendEmptyMessage(0xC9);
                }

                // After the friend list is handled, a TransFriendCheckMsg is always queued, even
                // when no friend details were requested.
                TransFriendCheckMsg trans = new TransFriendCheckMsg();
                try
                {
                    ChatStaticVariables.sendQueue.put(trans);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            else if (obj instanceof ChatBuilder.TransChatFriend)
            {
                find = true;
                ChatBuilder.TransChatFriend trans = (ChatBuilder.TransChatFriend) obj;
                // An empty reply list changes nothing and sends no UI notification.
                if (trans.getList().size() > 0)
                {
                    HashMap<String, ChatFriend> map;
                    synchronized (ChatStaticVariables.chatFriendMgr)
                    {
                        map = ChatStaticVariables.chatFriendMgr.load(id);
                    }
                    for (ChatFriend friend : trans.getList())
                    {
                        // Returned records overwrite cache entries with the same type-id key; all
                        // other entries are kept.
                        map.put(friend.getType() + "-" + friend.getId(), friend);
                    }
                    synchronized (ChatStaticVariables.chatFriendMgr)
                    {
                        ChatStaticVariables.chatFriendMgr.save(map, id);
                    }
                    if (ChatStaticVariables.handlerChatMain != null)
                    {
                        ChatStaticVariables.handlerChatMain.sendEmptyMessage(0xCB);
                    }
                }
            }
            else if (obj instanceof ChatBuilder.TransChatSendSms)
            {
                find = true;
                ChatBuilder.TransChatSendSms trans = (ChatBuilder.TransChatSendSms) obj;
                // The server's reply for sent messages is passed to updateSmt for this account. A
                // fresh ChatSmsMgr is used here, not the shared synchronized one.
                ChatSmsMgr chatSmsMgr = new ChatSmsMgr();
                chatSmsMgr.updateSmt(trans.getList(), id);
                if (ChatStaticVariables.handlerChat != null)
                {
                    ChatStaticVariables.handlerChat.sendEmptyMessage(0xD5);
                }
            }
            else if (obj instanceof ChatBuilder.TransChatSmsReceive)
            {
                find = true;
                ChatBuilder.TransChatSmsReceive trans = (ChatBuilder.TransChatSmsReceive) obj;
                if (trans.getList().size() > 0)
                {
                    ChatSmsMgr chatSmsMgr = new ChatSmsMgr();
                    System.out.println("ThreadChatListener item.getlist.size=" + trans.getList().size());
                    for (ChatSms sms : trans.getList())
                    {
                        // Each incoming message is stored, and its sender's talk entry is added or
                        // updated with the message time, so the conversation list reflects the
                        // newest message.
                        chatSmsMgr.save(id, sms);

                        ChatTalk o = new ChatTalk();
                        o.setType(sms.getType());
                        o.setId(sms.getSender());
                        o.setSmt(sms.getSmt());
                        ChatStaticVariables.chatTalkMgr.add(id, o);

                    }
                    synchronized (ChatStaticVariables.chatSmsMgr)
                    {
                        ChatStaticVariables.chatSmsMgr.countNewMessage(id);
                    }
                    if (ChatStaticVariables.handlerChatTalk != null)
                    {
                        ChatStaticVariables.handlerChatTalk.sendEmptyMessage(0xD6);

                    }
                    if (ChatStaticVariables.handlerChat != null)
                    {
                        ChatStaticVariables.handlerChat.sendEmptyMessage(0xD5);
                    }
                    // The sound thread is started only when none is already running, so a burst of
                    // messages does not start overlapping sounds.
                    if (ThreadChatPlaySound.thread == null)
                    {//新短消息提示音
                        ThreadChatPlaySound.start(context);
                    }
                    if (ChatStaticVariables.handlerChatMain != null)
                    {
                        ChatStaticVariables.handlerChatMain.sendEmptyMessage(0xD7);
                    }

                    if (ChatStaticVariables.handlerMainActivity != null)
                    {
                        ChatStaticVariables.handlerMainActivity.sendEmptyMessage(0x12C);
                    }

                    try
                    {
                        // The same received object is sent back to the server after local storage
                        // and notifications. An empty list skips this branch entirely, so nothing
                        // is echoed.
                        ChatStaticVariables.sendQueue.put(trans);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            else if (obj instanceof ChatBuilder.TransChatOfflineSms)
            {
                // Accepted and discarded; nothing is stored for this reply here.
                find = true;
            }
            else if (obj instanceof ChatBuilder.TransChatFriendOnOffLine)
            {
                find = true;
                System.out.print("listener offline is action!");
                ChatBuilder.TransChatFriendOnOffLine trans = (ChatBuilder.TransChatFriendOnOffLine) obj;
                ChatUserMgr chatUerMgr = new ChatUserMgr();
                // If no user is stored for this account, the presence change is dropped, and it
                // still counts as handled.
                ChatUser item = chatUerMgr.load(id);
                if (item == null)
                {
                    return find;
                }
                boolean isFind = false;
                for (ChatGroup group : item.getGroups())
                {
                    for (ChatFriend friend : group.getList())
                    {
                        // Matching needs both type and id. Only the first match is updated, and
                        // both loops stop there.
                        if (friend.getType() == trans.getType() && friend.getId().equals(trans.getId()))
                        {
                            friend.setOnline(trans.isOnline());
                            isFind = true;
                            System.out.print("listener offline is action is find!");
                            break;
                        }
                    }
                    if (isFind) break;
                }
                // The user is saved back even when no friend matched, which leaves the stored data
                // unchanged.
                chatUerMgr.save(item, id);
                if (ChatStaticVariables.handlerChatMain != null)
                {
                    ChatStaticVariables.handlerChatMain.sendEmptyMessage(0xC9);
                }

            }
            else if (obj instanceof ChatBuilder.TransChatForceOffline)
            {
                find = true;
                // A forced logout turns auto-login off and clears the stored password. The
                // connection loop then ends at its next check and sends the exit command, and it
                // cannot log in again until new credentials are stored.
                MySharedPreferences.setAutoLogin(context, false);
                MySharedPreferences.setPassword(context, null);

                Intent intent = new Intent();
                intent.setAction("com.rem365.closeActivity");
                // Broadcast with this action string so that any receiver registered for it can
                // close its screens.
                context.sendBroadcast(intent);

                System.out.println("--------------------------- 强 迫 下 线 --------------------------");
            }
            else if (obj instanceof ChatBuilder.TransChatDownLoadSms)
            {
                find = true;
                ChatBuilder.TransChatDownLoadSms trans = (ChatBuilder.TransChatDownLoadSms) obj;
                if (trans.getList().size() > 0)
                {
                    ChatSmsMgr chatSmsMgr = new ChatSmsMgr();
                    System.out.println("<<<ThreadChatListener>>> Download Sms size=" + trans.getList().size());
                    chatSmsMgr.save(id, trans.getList());
                }
                // The pending download marker for this conversation, keyed type-id, is cleared
                // even when the server returned no messages.
                ChatStaticVariables.downloadSms.remove(trans.getType() + "-" + trans.getId());
                if (ChatStaticVariables.handlerChat != null)
                {
                    ChatStaticVariables.handlerChat.sendEmptyMessage(0xD9);
                }
            }
            else if (obj instanceof ChatBuilder.TransChatUserChanage)
            {
                find = true;
                ChatUserMgr chatUerMgr = new ChatUserMgr();
                // The server reports a user change and the client answers with its stored
                // ChatUser, the same as after login, so a fresh user list follows.
                ChatUser user = chatUerMgr.load(id);
                if (user == null)
                {
                    user = new ChatUser();
                }
                try
                {
                    ChatStaticVariables.sendQueue.put(user);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            else if (obj instanceof AddF_FindFriendBean)
            {
                find = true;
                // The same reply object goes to both the add-friend screen and the contact screen,
                // whichever of them has a handler registered.
                if (ChatStaticVariables.handlerChatAdd != null)
                {
                    ChatStaticVariables.handlerChatAdd.sendMessage(ChatStaticVariables.handlerChatAdd.obtainMessage(ChatMsg.CHAT_FIND_FRIEND, obj));
                }
                if (ChatStaticVariables.handlerChatShowContact != null)
                {
                    ChatStaticVariables.handlerChatShowContact.sendMessage(ChatStaticVariables.handlerChatShowContact.obtainMessage(ChatMsg.SHOW_CONTACT, obj));
                }
            }
            else if (obj instanceof AddF_SendMsgBean)
            {
                find = true;
                if (ChatStaticVariables.handlerChatSearch != null)
                {
                    ChatStaticVariables.handlerChatSearch.sendMessage(ChatStaticVariables.handlerChatSearch.obtainMessage(ChatMsg.SEARCH_FRIEND, obj));
                }
            }
            else if (obj instanceof AddF_AutoFriendBean)
            {
                find = true;
                AddF_AutoFriendBean bean = (AddF_AutoFriendBean) obj;
                // An empty list is handled without storing anything or sending any notification.
                if (bean.getList().size() != 0)
                {//有短信需要接收  
                    // A talk entry of type -1 whose id is the own account id is created once, with
                    // the current time, before the messages are stored.
                    if (ChatStaticVariables.chatTalkMgr.select(id) == null)
                    {
                        ChatTalk o = new ChatTalk();
                        o.setType(-1);
                        o.setId(String.valueOf(id));
                        o.setSmt(System.currentTimeMillis());
                        ChatStaticVariables.chatTalkMgr.insert(id, o);
                    }
                    boolean toAlert = false;
                    for (int i = 0; i < bean.getList().size(); i++)
                    {//循环已接所有短信
                        // A message already stored under the same id is a duplicate: it is not
                        // saved again and no sound or notification is triggered for it.
                        ChatSms chatSmsTmp = ChatStaticVariables.chatSmsMgr.getChatSms(id, bean.getList().get(i).getId());
                        if (chatSmsTmp == null)
                        {
                            toAlert = true;
                            ChatStaticVariables.chatSmsMgr.save(id, bean.getList().get(i));
                        }
                        else
                        {
                            // Removing at index i shifts the later items down, so i is stepped
                            // back to check the item now at i. Example: list [a, b] with a already
                            // stored gives i = 0, a is removed, i becomes -1 and then 0, and b is
                            // checked.
                            bean.getList().remove(i);
                            i--;
                        }
                    }

                    // The sound, the unread recount and the notifications run only when at least
                    // one message was new.
                    if (toAlert)
                    {
                        if (ThreadChatPlaySound.thread == null)
                        {
                            ThreadChatPlaySound.start(context);
                        }
                        synchronized (ChatStaticVariables.chatSmsMgr)
                        {
                            ChatStaticVariables.chatSmsMgr.countNewMessage(id);
                        }
                        if (ChatStaticVariables.handlerChatTalk != null)
                        {
                            ChatStaticVariables.handlerChatTalk.sendEmptyMessage(0xD6);
                        }
                        if (ChatStaticVariables.handlerMainActivity != null)
                        {
                            ChatStaticVariables.handlerMainActivity.sendEmptyMessage(0x12C);
                        }
                    }
                }
            }
            else if (obj instanceof AddF_RetuenBean)
            {
                find = true;
                AddF_RetuenBean bean = (AddF_RetuenBean) obj;
                if (bean.getList().size() != 0)
                {//有短信需要接收
                    if (ChatStaticVariables.chatTalkMgr.select(id) == null)
                    {
                        ChatTalk o = new ChatTalk();
                        o.setType(-1);
                        o.setId(String.valueOf(id));
                        o.setSmt(System.currentTimeMillis());
                        ChatStaticVariables.chatTalkMgr.insert(id, o);
                    }
                    boolean toAlert = false;
                    // Collects an acknowledgement for each newly stored message. The
                    // acknowledgements go back in one AddF_RetuenBean, as a JSON array string,
                    // after the loop.
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < bean.getList().size(); i++)
                    {//循环已接所有短信
                        ChatSms chatSmsTmp = ChatStaticVariables.chatSmsMgr.getChatSms(id, bean.getList().get(i).getId());
                        if (chatSmsTmp == null)
                        {
                            toAlert = true;
                            ChatStaticVariables.chatSmsMgr.save(id, bean.getList().get(i));

                            try
                            {
                                JSONObject json = new JSONObject();
                                // Each acknowledgement is an object holding the message id and
                                // code 0.
                                json.put("id", bean.getList().get(i).getId());
                                json.put("code", 0);
                                jsonArray.put(json);

                                // A message whose receiver is 0 also queues the stored ChatUser,
                                // so the server sends a refreshed friend list. Each such message
                                // queues one more copy.
                                if (bean.getList().get(i).getReceiver().equals("0"))
                                {
                                    ChatUserMgr chatUerMgr = new ChatUserMgr();
                                    ChatUser user = chatUerMgr.load(id);
                                    if (user == null)
                                    {
                                        user = new ChatUser();
                                    }
                                    try
                                    {
                                        ChatStaticVariables.sendQueue.put(user);
                                    }
                                    catch (InterruptedException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }

                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            bean.getList().remove(i);
                            i--;
                        }
                    }

                    try
                    {
                        // The acknowledgement is sent whenever the list was not empty, even if
                        // every message was a duplicate, in which case the array is empty.
                        AddF_RetuenBean trans = new AddF_RetuenBean();
                        trans.setParams(jsonArray.toString());
                        ChatStaticVariables.sendQueue.put(trans);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }

                    if (toAlert)
                    {
                        if (ThreadChatPlaySound.thread == null)
                        {
                            ThreadChatPlaySound.start(context);
                        }
                        synchronized (ChatStaticVariables.chatSmsMgr)
                        {
                            ChatStaticVariables.chatSmsMgr.countNewMessage(id);
                        }
                        if (ChatStaticVariables.handlerChatTalk != null)
                        {
                            ChatStaticVariables.handlerChatTalk.sendEmptyMessage(0xD6);
                        }
                        if (ChatStaticVariables.handlerMainActivity != null)
                        {
                            ChatStaticVariables.handlerMainActivity.sendEmptyMessage(0x12C);
                        }
                    }
                }
            }
            else if (obj instanceof AddF_SendMobileBean)
            {//手机好友
                find = true;
                if (ChatStaticVariables.handlerChatContact != null)
                {
                    ChatStaticVariables.handlerChatContact.sendMessage(ChatStaticVariables.handlerChatContact.obtainMessage(ChatMsg.ADD_FORCONTACT, obj));
                }
            }
            else if (obj instanceof ChatBuilder.TransFriendInformation)
            {//获取好友信息
                find = true;
                if (ChatStaticVariables.handlerFriendInfor != null)
                {
                    ChatStaticVariables.handlerFriendInfor.sendMessage(ChatStaticVariables.handlerFriendInfor.obtainMessage(ChatMsg.SHOW_FRIENDINFOR, obj));
                }
                // The info is also written to the local profile when its id equals the logged-in
                // user's stored id, and the profile screen is told to reload.
                if (((ChatBuilder.TransFriendInformation) obj).getId() == MySharedPreferences.getUserid(ContextSave.context))
                {
                    ChatStaticVariables.userMgr.save(MySharedPreferences.getUsername(context),
                            ActivityMyProfile.objToJSONObject((ChatBuilder.TransFriendInformation) obj));
                    if (ChatStaticVariables.handlerMyProfile != null)
                    {
                        ChatStaticVariables.handlerMyProfile.sendEmptyMessage(ChatMsg.SETTINGS);
                    }
                }
            }
            else if (obj instanceof ChatBuilder.TransCheckInformation)
            {//审核信息返回 
                find = true;
                if (ChatStaticVariables.handlerMyProfile != null)
                {
                    ChatStaticVariables.handlerMyProfile.sendMessage(ChatStaticVariables.handlerMyProfile.obtainMessage(ChatMsg.CHECKINFORMATION, ((ChatBuilder.TransCheckInformation) obj).getCode()));
                }
            }
            else if (obj instanceof TransDeleteFriend)
            {//删除好友返回 
                find = true;
                if (ChatStaticVariables.handlerDeleteFriend != null)
                {
                    // Result codes for friend and group edits travel in arg1 and are delivered
                    // after a 3000 ms delay. The next four group branches follow the same pattern.
                    ChatStaticVariables.handlerDeleteFriend.sendMessageDelayed(ChatStaticVariables.handlerDeleteFriend
                            .obtainMessage(ChatMsg.DELETE_FRIEND, ((TransDeleteFriend) obj).getCode(), 0), 3000);
                }
            }
            else if (obj instanceof TransHistory)
            {//历史记录
                find = true;
                if (ChatStaticVariables.handlerHistory != null)
                {
                    ChatStaticVariables.handlerHistory.sendMessage(ChatStaticVariables.handlerHistory.obtainMessage(ChatMsg.HISTORY, obj));
                }
            }
            else if (obj instanceof TransAddGroup)
            {//添加好友分组
                find = true;
                if (ChatStaticVariables.handlerEditGroup != null)
                {
                    ChatStaticVariables.handlerEditGroup.sendMessageDelayed(ChatStaticVariables.handlerEditGroup
                            .obtainMessage(ChatMsg.ADDGROUP, ((TransAddGroup) obj).getCode(), 0), 3000);
                }
            }
            else if (obj instanceof TransUpdateGroup)
            {//编辑分组
                find = true;
                if (ChatStaticVariables.handlerEditGroup != null)
                {
                    ChatStaticVariables.handlerEditGroup.sendMessageDelayed(ChatStaticVariables.handlerEditGroup
                            .obtainMessage(ChatMsg.UPDATEGROUP, ((TransUpdateGroup) obj).getCode(), 0), 3000);
                }
            }
            else if (obj instanceof TransDeleteGroup)
            {//删除分组
                find = true;
                if (ChatStaticVariables.handlerDeleteGroup != null)
                {
                    ChatStaticVariables.handlerDeleteGroup.sendMessageDelayed(ChatStaticVariables.handlerDeleteGroup
                            .obtainMessage(ChatMsg.DEIETEGROUP, ((TransDeleteGroup) obj).getCode(), 0), 3000);
                }
            }
            else if (obj instanceof TransMoveGroup)
            {//移动好友分组
                find = true;
                if (ChatStaticVariables.handlerMoveGroup != null)
                {
                    ChatStaticVariables.handlerMoveGroup.sendMessageDelayed(ChatStaticVariables.handlerMoveGroup
                            .obtainMessage(ChatMsg.MOVEGROUP, ((TransMoveGroup) obj).getCode(), 0), 3000);
                }
            }
            else if (obj instanceof ChatBuilder.TransForceDeviceOffline)
            {//设备强制下线
                find = true;
                // Device forced-offline result: the code goes to the device screen in arg1;
                // nothing changes in the login state.
                if (ChatStaticVariables.handlerDevice != null)
                {
                    ChatStaticVariables.handlerDevice.sendMessage(ChatStaticVariables.handlerDevice
                            .obtainMessage(0x1F4, ((ChatBuilder.TransForceDeviceOffline) obj).getCode(), 0));
                }
            }
            else if (obj instanceof TransCheckOpenContact)
            {//审核是否开启手机好友
                find = true;
                if (ChatStaticVariables.handlerChatContact != null)
                {
                    ChatStaticVariables.handlerChatContact.sendMessage(ChatStaticVariables.handlerChatContact
                            .obtainMessage(ChatMsg.CHECK_CONTACT, obj));
                }
            }
            else if (obj instanceof TransGetSMSCode)
            {//获取短信验证码
                find = true;
                if (ChatStaticVariables.handlerGetSMSCode != null)
                {
                    // The verification code result travels in arg1 with message code 237.
                    ChatStaticVariables.handlerGetSMSCode.sendMessage(ChatStaticVariables.handlerGetSMSCode
                            .obtainMessage(237, ((TransGetSMSCode) obj).getCode(), 0));
                }
            }
            else if (obj instanceof TransOpenContact)
            {//开启手机联系人
                find = true;
                if (ChatStaticVariables.handlerCheckContact != null)
                {
                    ChatStaticVariables.handlerCheckContact.sendMessage(ChatStaticVariables.handlerCheckContact
                            .obtainMessage(ChatMsg.OPEN_CONTACTS, ((TransOpenContact) obj).getCode(), 0));
                }
            }
            else if (obj instanceof TrransAutoFriendReturn)
            {//接受添加好友并选择分组的返回
                find = true;
                if (ChatStaticVariables.handlerAddPartnerSelectGroup != null)
                {
                    // The status goes to both screens that can trigger this request, whichever of
                    // them currently has a handler.
                    ChatStaticVariables.handlerAddPartnerSelectGroup.sendMessage(ChatStaticVariables.handlerAddPartnerSelectGroup
                            .obtainMessage(ChatMsg.ADD_PARTNER_SELECT_GROUP, ((TrransAutoFriendReturn) obj).getStatus(), 0));
                }
                if (ChatStaticVariables.handlerAcceptFriend != null)
                {
                    ChatStaticVariables.handlerAcceptFriend.sendMessage(ChatStaticVariables.handlerAcceptFriend
                            .obtainMessage(ChatMsg.ACCEPTFRIEND, ((TrransAutoFriendReturn) obj).getStatus(), 0));
                }
            }
            else if (obj instanceof TransStopContacts)
            {//关闭手机通讯录
                TransStopContacts trans = (TransStopContacts) obj;
                find = true;
                if (ChatStaticVariables.handlerChatContact != null)
                {
                    ChatStaticVariables.handlerChatContact.sendMessage(ChatStaticVariables.handlerChatContact
                            .obtainMessage(ChatMsg.STOP_CONTACTS, trans.getCode(), 0));
                }
            }
        }
        // Also returns false for every object while the login was rejected, so such objects keep
        // cycling through the receive queue until the connection ends.
        return find;
    }

}
