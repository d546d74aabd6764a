/*
 * Runs the contacts tab, a pull-to-refresh list of friend groups and friends drawn from shared
 * state in ChatStaticVariables. AsyncTaskLoadLocal copies data from the local managers into
 * chatGroupList and chatfriendMap. It runs on each resume and whenever the handler, published as
 * handlerChatMain, hears that users or friends changed. A pull or an UPDATE_CLIENT_GROUPS message
 * puts the current ChatUser on the send queue. Friend-request messages open one activity per JSON
 * entry, and the tab borrows MainActivity's title bar widgets, rebinding them on each resume.
 */
package com.zenlevan.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevan.android.LoginActivity;
import com.zenlevan.android.MainActivity;
import com.zenlevan.android.R;
import com.zenlevan.chatfile.TaskDownloadMgr;
import com.zenlevan.chatfile.TaskUploadMgr;
import com.zenlevan.config.Config;
import com.zenlevan.transBean.AddF_AutoFriendBean;
import com.zenlevan.transBean.AddF_RetuenBean;
import com.zenlevan.view.PullToRefreshBase;
import com.zenlevan.view.PullToRefreshListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityChatMain extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Static, so it is shared across instances and replaced each time onCreate runs.
	 */
	public static AdapterChatGroup adapter = null;
	private PowerManager.WakeLock mWakeLock = null;
	private ChatFriend chatFriend = null;
	public static TaskUploadMgr taskUploadMgr = null;
	public static TaskDownloadMgr taskDownloadMgr = null;
	private AdapterChatGroup mAdapter;
	private ListView listview;
	private TextView addFriendBtn;
	private TextView editGroupBtn;
	private PullToRefreshListView mPullRefreshListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.chatmain);
		// The title bar buttons are static fields of MainActivity, so onResume resets their look
		// and listeners each time this tab is shown.
		addFriendBtn = MainActivity.titleRight_btn;
		editGroupBtn = MainActivity.titleLeft_btn;

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"My Tag");
		// A dim-screen wake lock is held while this screen is in the foreground and released in onPause.
		mWakeLock.acquire();

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_down_view);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Falls back to an empty ChatUser when nothing is stored, so a pull always
						// queues something; the indicator stops only when a later
						// AsyncTaskLoadLocal finishes.
						ChatUserMgr chatUerMgr = new ChatUserMgr();
						ChatUser chatUser = chatUerMgr.load(ThreadChatListener.id);
						if (chatUser == null) {
							chatUser = new ChatUser();
						}
						try {
							ChatStaticVariables.sendQueue.put(chatUser);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
				});
		listview = mPullRefreshListView.getRefreshableView();
		listview.setDivider(null);
		adapter = new AdapterChatGroup(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause releases the lock, so it is taken again here; the isHeld check avoids a second
		// acquire right after onCreate.
		if (mWakeLock != null && !mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
		MainActivity.titleView.setText(this
				.getString(R.string.tab_content_contact));

		// In the child-system configuration both title buttons are hidden, so adding friends and
		// editing groups cannot be reached from here.
		if (Config.isChildSystem) {
			MainActivity.titleRight_btn.setVisibility(View.GONE);
			MainActivity.titleLeft_btn.setVisibility(View.GONE);
		} else {
			MainActivity.titleLeft_btn.setVisibility(View.VISIBLE);
			MainActivity.titleRight_btn.setVisibility(View.VISIBLE);
		}
		addFriendBtn.setBackgroundResource(R.drawable.title_right_add_btn);
		editGroupBtn.setText(R.string.edit);
		addFriendBtn.setOnClickListener(addfriend);
		editGroupBtn.setOnClickListener(editGroup);
		// Publishing the handler before the load starts lets the task's LISTVIEW_REFRESH message
		// reach this screen.
		ChatStaticVariables.handlerChatMain = handler;
		new AsyncTaskLoadLocal().execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	@Override
	protected void onDestroy() {
		// Released only if still held, since onPause may already have released it.
		if (this.mWakeLock != null && this.mWakeLock.isHeld()) {
			this.mWakeLock.release();
		}
		System.exit(0);
		super.onDestroy();

	}

	private View.OnClickListener addfriend = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(ActivityChatMain.this,
					ActivityAddMain.class);
			ActivityChatMain.this.startActivity(intent);
		}
	};

	private View.OnClickListener editGroup = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(ActivityChatMain.this,ActivityManagerGroup.class);
			ActivityChatMain.this.startActivity(intent);
		}
	};
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == ChatMsg.CHATUSER_CHANAGE) {
				System.out.println("handler CHATUSER_CHANAGE");
				new AsyncTaskLoadLocal().execute();
			
			} else if (msg.what == ChatMsg.CHATFRIEND_CHANAGE) {
				new AsyncTaskLoadLocal().execute();
			} else if (msg.what == ChatMsg.LISTVIEW_REFRESH) {
				adapter.notifyDataSetChanged();
			} else if (msg.what == ChatMsg.REFRESH_NEW_MESSAGE) {
				// Locks the manager just as AsyncTaskLoadLocal does, so the count is not
				// recomputed from two threads at once.
				synchronized (ChatStaticVariables.chatSmsMgr) {
					ChatStaticVariables.chatSmsMgr.countNewMessage(ThreadChatListener.id);
				}
				adapter.notifyDataSetChanged();
			} else if (msg.what == ChatMsg.SHOW_LOGIN) {
				// The shared flag makes repeated SHOW_LOGIN messages open the login screen only
				// once while it stays true.
				if (MainActivity.isOpenLoginActivity == false) {// 打开登录界面
					MainActivity.isOpenLoginActivity = true;
					Intent intent = new Intent(ActivityChatMain.this,
							LoginActivity.class);
					startActivity(intent);
				}
			} else if (msg.what == ChatMsg.UPDATE_CLIENT_GROUPS) {
				ChatUserMgr chatUerMgr = new ChatUserMgr();
				ChatUser chatUser = chatUerMgr.load(ThreadChatListener.id);
				if (chatUser == null) {
					chatUser = new ChatUser();
				}
				try {
					ChatStaticVariables.sendQueue.put(chatUser);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			} else if (msg.what == ChatMsg.AUTO_FRIEND) {// 转发好友自动加请求
				AddF_AutoFriendBean af = (AddF_AutoFriendBean) msg.obj;
				Intent intent = new Intent(ActivityChatMain.this,
						AddF_AutoFriendActivity.class);
				try {
					JSONArray array = new JSONArray(af.getParams());
					// One Intent is reused: each pass overwrites "param" with the next element and
					// starts the activity again, so an array of three objects opens three screens.
					// Each element must be a JSON object, or the cast fails.
					for (int i = 0; i < array.length(); i++) {
						intent.putExtra("param", ((JSONObject) array.get(i)).toString());
						ActivityChatMain.this.startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (msg.what == ChatMsg.ADD_FRIEND_RETURN) {// 处理转发服务器的同意好友或不同意好友加请求
				AddF_RetuenBean afr = (AddF_RetuenBean) msg.obj;
				Intent intent = new Intent(ActivityChatMain.this,
						AddF_ResultActivity.class);
				try {
					JSONArray array = new JSONArray(afr.getParams());
					// Same per-element pattern as AUTO_FRIEND, but it opens AddF_ResultActivity
					// once per element.
					for (int i = 0; i < array.length(); i++) {
						intent.putExtra("param", ((JSONObject) array.get(i)).toString());
						ActivityChatMain.this.startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} 
		}
	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {

		// The list position is one ahead of the adapter index, so tapping position 3 reads adapter
		// item 2.
		Object object = adapter.getItem(position - 1);
		if (object instanceof ChatGroup) {
			ChatGroup chatGroup = (ChatGroup) object;
			adapter.changeGroupState(chatGroup.getName());
		} else {
			chatFriend = (ChatFriend) object;
			Intent intent = new Intent(ActivityChatMain.this, ActivityChat.class);
			Bundle b = new Bundle();
			// ActivityChat receives the friend's type and id plus the text for its left title
			// button.
			b.putInt("type", chatFriend.getType());
			b.putString("titleLeftText", ActivityChatMain.this.getString(R.string.tab_content_contact));
			b.putString("id", chatFriend.getId());
			intent.putExtras(b);
			startActivity(intent);
		}
	}

	public class AsyncTaskLoadLocal extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... arg0) {
			// Runs off the UI thread and locks each manager while loading from it.
			ChatUser chatUser = null;
			synchronized (ChatStaticVariables.chatUerMgr) {
				chatUser = ChatStaticVariables.chatUerMgr.load(ThreadChatListener.id);
			}
			// Stopping here leaves the shared lists as they were; onPostExecute still runs and
			// ends any pending pull refresh.
			if (chatUser == null) {
				return null;
			}
			ChatStaticVariables.chatGroupList.clear();
			ChatStaticVariables.chatGroupList.addAll(chatUser.getGroups());
			synchronized (ChatStaticVariables.chatFriendMgr) {
				ChatStaticVariables.chatfriendMap.clear();// 清除所有好友
				// The map is rebuilt from stored friends first, and the group members are merged
				// in below.
				ChatStaticVariables.chatfriendMap.putAll(ChatStaticVariables.chatFriendMgr.load(ThreadChatListener.id));// 重新加载好友
			}
			List<ChatGroup> list = chatUser.getGroups();
			for (ChatGroup group : list) {
				for (ChatFriend friend : group.getList()) {
					// Keys are type, dash, id, so a friend of type 2 with id "15" sits under
					// "2-15". An existing entry keeps its object and only has its type, device
					// name and online state updated; a new one is inserted as is.
					ChatFriend cf=ChatStaticVariables.chatfriendMap.get(friend.getType()+"-"+friend.getId());
					if(cf==null){
						ChatStaticVariables.chatfriendMap.put(friend.getType()+"-"+friend.getId(),friend);
					}else{
						cf.setType(friend.getType());
						cf.setDevicename(friend.getDevicename());
						cf.setOnline(friend.isOnline());
					}
				}
			}

			synchronized (ChatStaticVariables.chatSmsMgr) {
				ChatStaticVariables.chatSmsMgr.countNewMessage(ThreadChatListener.id);
			}
			// After the recount, the main activity gets what=300 and this screen's handler gets
			// LISTVIEW_REFRESH, each only if registered.
			if (ChatStaticVariables.handlerMainActivity != null) {
				ChatStaticVariables.handlerMainActivity.sendEmptyMessage(300);
			}
			if (ChatStaticVariables.handlerChatMain != null) {
				ChatStaticVariables.handlerChatMain.sendEmptyMessage(ChatMsg.LISTVIEW_REFRESH);
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			// Runs on the UI thread once the task ends; it redraws the list and closes the
			// pull-to-refresh indicator.
			adapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

}
