package com.zenlevan.chat;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenlevan.android.MainActivity;
import com.zenlevan.android.R;
import com.zenlevan.tools.MySharedPreferences;

/**
 * 聊天首页
 */
public class ActivityChatTalk extends ListActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	private AdapterChatTalk adapter = null;
	private ThreadLoad thread = null;
	private AlertDialog alert = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and list wiring happen before super.onCreate, so getListView already finds
		// the list declared in chat_talk.
		setContentView(R.layout.chat_talk);
		MainActivity.titleRight_btn.setVisibility(View.GONE);
		// Publishing this handler lets other screens ask this list to reload (214) or redraw
		// (213).
		ChatStaticVariables.handlerChatTalk = handler;
		adapter = new AdapterChatTalk(this);
		ListView listview = getListView();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		listview.setOnItemLongClickListener(this);
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 长按弹出打开和删除菜单
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Only one menu dialog may be open at a time, so a second long press while it shows does
		// nothing.
		if(alert == null || !alert.isShowing()){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			String[] menuItems = getString(R.string.chat_menu_talk).split(",");
			ChatTalk chatTalk = (ChatTalk) adapter.getItem(position);
			final int type = chatTalk.getType();
			//判断type=-1跳过删除和编辑
			if(type != -1){
				final String id2 = chatTalk.getId();
				builder.setItems(menuItems, new DialogInterface.OnClickListener() {		
									
					@Override
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:	
							Intent intent = new Intent(ActivityChatTalk.this, ActivityChat.class);
							Bundle b = new Bundle();
							b.putInt("type", type);
							b.putString("id", id2);
							intent.putExtras(b);
							startActivity(intent);
							break;
						case 1:
							// Deleting the conversation also marks its messages read and recounts
							// unread ones, so the badge counts drop with it.
							ChatStaticVariables.chatTalkMgr.delete(type, id2);
							// 将该对话的消息标为已读
							ChatSmsMgr chatSmsMgr2 = new ChatSmsMgr();
							chatSmsMgr2.updateRead(ThreadChatListener.id, id2);
							synchronized (ChatStaticVariables.chatSmsMgr) {
								ChatStaticVariables.chatSmsMgr.countNewMessage(ThreadChatListener.id);
							}				
							// 214 starts a ThreadLoad that rebuilds the list, and 300 tells the
							// main screen to refresh its counts.
							if(ChatStaticVariables.handlerChatTalk != null){
								ChatStaticVariables.handlerChatTalk.sendEmptyMessage(ChatMsg.LISTVIEW_RELOAD);
							}
							if(ChatStaticVariables.handlerMainActivity != null){
								ChatStaticVariables.handlerMainActivity.sendEmptyMessage(300);
							}
							break;
						default:
							break;
						}
					}
				});
				alert = builder.create();
				alert.show();
				// The menu consumes the long press, so no click opens the chat behind it.
				return true;
			}
		}
		// Returning false lets the list treat the long press as unhandled, so a click may still
		// follow it.
		return false;
	}
	
	/**
	 * 短点
	 */	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ChatTalk chatTalk = (ChatTalk) adapter.getItem(position);
		if(chatTalk.getType() == -1){
			Intent intent = new Intent(ActivityChatTalk.this, ActivityAutoMsg.class);
			startActivity(intent);
		}else{
			Intent intent = new Intent(ActivityChatTalk.this, ActivityChat.class);
			Bundle b = new Bundle();
			b.putInt("type", chatTalk.getType());
			b.putString("id", chatTalk.getId());
			intent.putExtras(b);
			startActivity(intent);
		}
	};
	/**
	 * Background loader: waits for a logged-in user id, rebuilds the talk list and caches, then
	 * posts 213 so the adapter redraws on the UI thread.
	 */
	class ThreadLoad extends Thread{
		public void run(){
			// An id of 0 means no user yet, so this polls once a second until one is set.
			while(ThreadChatListener.id == 0){
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			ChatStaticVariables.chatTalkList = ChatStaticVariables.chatTalkMgr.getList(ThreadChatListener.id);
			this.loadLocal();
			handler.sendEmptyMessage(ChatMsg.LISTVIEW_REFRESH);
			// Clearing the field lets the next 214 start a new loader.
			thread = null;
		}
		public void loadLocal() {
			// When auto-login is off, all shared chat caches are emptied so no earlier account's
			// data stays visible.
			if (!MySharedPreferences.getAutoLogin(ActivityChatTalk.this.getApplicationContext())) {
				ChatStaticVariables.chatGroupList.clear();
				ChatStaticVariables.chatfriendMap.clear();
				ChatStaticVariables.chatNewMessageMap.clear();
				ChatStaticVariables.chatTalkList.clear();
			} else {
				ChatUser user = null;
				synchronized (ChatStaticVariables.chatUerMgr) {
					user = ChatStaticVariables.chatUerMgr.load(ThreadChatListener.id);
				}
				if (user == null)
					return;
				ChatStaticVariables.chatGroupList.clear();
				ChatStaticVariables.chatGroupList.addAll(user.getGroups());
				synchronized (ChatStaticVariables.chatFriendMgr) {
					ChatStaticVariables.chatfriendMap.clear();
					ChatStaticVariables.chatfriendMap.putAll(ChatStaticVariables.chatFriendMgr.load(ThreadChatListener.id));
				}
				// Friends from the group lists are merged into the map keyed "type-id" (for
				// example "2-15"); an existing entry keeps its object and only gets type, device
				// name and online state updated.
				for (ChatGroup group : user.getGroups())
					for (ChatFriend friend : group.getList()) {
						ChatFriend f = ChatStaticVariables.chatfriendMap.get(friend.getType() + "-" + friend.getId());
						if (f == null) {
							ChatStaticVariables.chatfriendMap.put(friend.getType() + "-" + friend.getId(), friend);
						} else {
							f.setType(friend.getType());
							f.setDevicename(friend.getDevicename());
							f.setOnline(friend.isOnline());
						}
					}
				synchronized (ChatStaticVariables.chatSmsMgr) {
					ChatStaticVariables.chatSmsMgr.countNewMessage(ThreadChatListener.id);
				}
				if (ChatStaticVariables.handlerMainActivity != null)
					ChatStaticVariables.handlerMainActivity.sendEmptyMessage(300);
			}	
			if(ChatStaticVariables.handlerChatMain != null)
				ChatStaticVariables.handlerChatMain.sendEmptyMessage(ChatMsg.LISTVIEW_REFRESH);
		}
	}
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case ChatMsg.LISTVIEW_REFRESH:
				adapter.notifyDataSetChanged();
				break;
			case ChatMsg.LISTVIEW_RELOAD:
				// A null thread means no load is running, so repeated 214 messages never start two
				// loaders.
				if(thread == null){
					thread = new ThreadLoad();
					thread.start();
				}
				break;
			}
		}
	};
	@Override
	protected void onResume() {
		// 离线状态则不加载历史记录
		super.onResume();
		// Offline, the history is cleared instead of loaded.
		if (!MySharedPreferences.getAutoLogin(ActivityChatTalk.this)) {
			ChatStaticVariables.chatTalkList.clear();
			adapter.notifyDataSetChanged();
		} else {
			MainActivity.titleRight_btn.setVisibility(View.GONE);
			MainActivity.titleLeft_btn.setVisibility(View.GONE);
			MainActivity.titleView.setText(getString(R.string.tab_content_message));
			ChatStaticVariables.chatTalkList.clear();
			// The list is replaced with a fresh one from chatTalkMgr for the current user id.
			ChatStaticVariables.chatTalkList = ChatStaticVariables.chatTalkMgr
					.getList(ThreadChatListener.id);
			synchronized (ChatStaticVariables.chatSmsMgr) {
				ChatStaticVariables.chatSmsMgr
						.countNewMessage(ThreadChatListener.id);
			}
			if (ChatStaticVariables.handlerMainActivity != null)
				ChatStaticVariables.handlerMainActivity
						.sendEmptyMessage(300);
			adapter.notifyDataSetChanged();
		}
	}
}
