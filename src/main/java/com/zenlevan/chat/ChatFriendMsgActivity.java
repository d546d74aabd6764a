/*
 * Shows one contact's name, online state and avatar, and lets the user move the contact to another
 * group, view local or server message history, clear local messages or delete the contact. The
 * contact is found in the shared ChatStaticVariables.chatfriendMap under the key type-id taken
 * from the launching intent. Its current group is looked up in chatGroupList each time the screen
 * resumes. Deletion is asynchronous: a request goes onto the shared send queue, and the result
 * returns as a DELETE_FRIEND message to this screen's handler, which is published in onCreate and
 * withdrawn in onDestroy. A close broadcast or a finished deletion ends the screen with
 * RESULT_CANCELED, and back ends it with RESULT_OK.
 */
package com.zenlevan.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevan.android.R;
import com.zenlevan.config.Config;
import com.zenlevan.tools.MySharedPreferences;
import com.zenlevan.tools.Tools;
import com.zenlevan.transBean.TransDeleteFriend;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * description：好友信息界面
 * @ClassName: ChatFriendMsgActivity
 *
 */
public class ChatFriendMsgActivity extends Activity implements OnClickListener {

	private ImageView friend_msg_icon;
	private TextView friend_msg_name;
	private TextView friend_msg_online;
	private RelativeLayout remove_group_rl;
	private RelativeLayout see_msg_rl;
	private RelativeLayout clear_local_sms_rl;
	private RelativeLayout download_server_sms_rl;
	private Button delete_friend_btn;
	/**
	 * Id of the group that holds this contact, set in onResume and sent with move and delete
	 * requests; it stays null if no group lists the contact.
	 */
	private String group_Id;
	/**
	 * Window attributes reused to dim the screen to half alpha while the delete popup is open and
	 * to restore alpha 1 when it closes.
	 */
	private WindowManager.LayoutParams lp;
	private TextView remove_group_tv;
	private DeleteFriendPopupWindow menuWindow; // 删除好友
	/**
	 * True while the delete popup is showing; the back key uses it to close the popup instead of
	 * the screen.
	 */
	private boolean state = false;
	/**
	 * Contact kind from the intent: 0 takes the avatar from the friend's stored icon bytes and 1
	 * picks a drawable by device type; it also forms part of the map key.
	 */
	private int type;
	private String id;
	/**
	 * Second party passed to the local-message delete: the signed-in id for type 0, the stored
	 * device id for type 1, and null for other types or an unknown contact.
	 */
	private String senderId;
	private String title;
	private TextView titleTV;
	private Bitmap bmp;
	private ChatSmsMgr chatSmsMgr;
	private ChatFriend chatFriend;
	private Dialog mDialog;
	private TextView back;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.friend_msg);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_custom_left);
		initView();
		back.setText(R.string.get_back);
		bingListener();
		// Published here so whoever posts the DELETE_FRIEND result reaches this screen's handler.
		ChatStaticVariables.handlerDeleteFriend=handler;
		lp = this.getWindow().getAttributes();
		chatSmsMgr = new ChatSmsMgr();
		Bundle bundle = getIntent().getExtras();
		type = bundle.getInt("type");
		id = bundle.getString("id");
		title = bundle.getString("title");
		titleTV.setText(title);
		friend_msg_name.setText(title);
		// The key is type and id joined by a hyphen, so type 0 and id 15 give 0-15; a missing
		// entry leaves the icon, online state and senderId unset.
		chatFriend = ChatStaticVariables.chatfriendMap.get(type+"-"+id);
		if (chatFriend != null) {
			Resources res = getResources();
			// 如果为好友
			if (type == 0) {
				// 头像处理
				if (chatFriend.getIcon() != null) {
					bmp = ChatTool.decodeByteToBitmap(chatFriend.getIcon());
				}
				senderId = ThreadChatListener.id + "";
			} else if (type == 1) {
				// Device type is matched case-insensitively; an unlisted type leaves bmp null, so
				// the layout's own icon stays.
				if ("pc".equalsIgnoreCase(chatFriend.getDevicetype())) {
					bmp = BitmapFactory.decodeResource(res, R.drawable.pc_on);
				} else if ("ipad".equalsIgnoreCase(chatFriend.getDevicetype())) {
					bmp = BitmapFactory.decodeResource(res, R.drawable.ipad);
				} else if ("iphone".equalsIgnoreCase(chatFriend.getDevicetype())) {
					bmp = BitmapFactory.decodeResource(res, R.drawable.iphone);
				} else if ("android".equalsIgnoreCase(chatFriend.getDevicetype())) {
					bmp = BitmapFactory.decodeResource(res, R.drawable.kp_register_button);
				} else if ("web".equalsIgnoreCase(chatFriend.getDevicetype())) {
					bmp = BitmapFactory.decodeResource(res, R.drawable.web);
				}
				senderId = MySharedPreferences.getDeviceId(ChatFriendMsgActivity.this);
			}
			if (chatFriend.isOnline()) {
				friend_msg_online.setText(R.string.online);
			} else {
				friend_msg_online.setText(R.string.offline);
			}
			if (bmp != null) {
				friend_msg_icon.setImageBitmap(bmp);
			}
		}
		mDialog=Tools.creatLoadingCentreDialog(ChatFriendMsgActivity.this);
		// Shown while a delete request is pending and cancelled by the handler when the result
		// arrives.
		dialog = Tools.creatLoadingTopDialog(ChatFriendMsgActivity.this, getString(R.string.delete_grouping));
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.rem365.closeActivity");
		// Any broadcast with this action closes the screen; the receiver is unregistered in
		// onDestroy.
		registerReceiver(closeReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so the group label is refreshed after returning from another
		// screen such as the group-move screen.
		List<ChatGroup> list = ChatStaticVariables.chatGroupList;
		Iterator<ChatGroup> groupIterator = list.iterator();
		while (groupIterator.hasNext()) {
			ChatGroup chatGroup = groupIterator.next();
			ArrayList<ChatFriend> ChatFriendList = chatGroup.getList();
			Iterator<ChatFriend> friendIterator = ChatFriendList.iterator();
			while (friendIterator.hasNext()) {
				ChatFriend chat = friendIterator.next();
				// Ids compare case-insensitively. The break leaves only the inner loop, so the
				// outer loop keeps scanning and a contact listed in several groups ends with the
				// last matching group.
				if (chat.getId().equalsIgnoreCase(id)) {
					group_Id = chatGroup.getId() + "";
					// The built-in groups Friends and Strangers are shown through localized
					// strings; any other group shows its own name.
					if (chatGroup.getName().equals("Friends")) {
						remove_group_tv.setText(R.string.my_partners);
					} else if (chatGroup.getName().equals("Strangers")) {
						remove_group_tv.setText(R.string.stranger);
					} else {
						remove_group_tv.setText(chatGroup.getName());
					}
					break;
				}
			}
		}
	}

	/**
	 * Public with a View parameter so it can serve as a click target; it finishes with RESULT_OK,
	 * like the back key.
	 */
	public void back(View v) {
		Intent data = new Intent();
		setResult(RESULT_OK, data);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
		// The handler is cleared only if it is still this one, so a newer instance of this screen
		// that has replaced it keeps its handler.
		if (ChatStaticVariables.handlerDeleteFriend == handler) {
			ChatStaticVariables.handlerDeleteFriend = null;
		}
		// Drops the pending toast and finish runnables so they do not run after the screen is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.remove_group_rl:
			// 移动组
			if (!Config.isChildSystem) {
				Intent i = new Intent(ChatFriendMsgActivity.this, MoveGroupActivity.class);
				i.putExtra("groupName", remove_group_tv.getText().toString());
				i.putExtra("groupId", group_Id);
				i.putExtra("id", id);
				startActivity(i);
			}
			break;
		case R.id.see_msg_rl:
			// 查看消息记录
			Intent intent = new Intent(ChatFriendMsgActivity.this, ActivityFriendMsg.class);
			Bundle b = new Bundle();
			b.putInt("type", type);
			b.putString("id", id);
			intent.putExtras(b);
			startActivity(intent);
			break;
		case R.id.clear_local_sms_rl:
			// 清空本地消息记录
			mDialog.show();
			// Argument order matters: id becomes deleteLocalSms's senderId, and this.senderId
			// becomes its receiverId.
			deleteLocalSms(id, senderId);
			break;
		case R.id.download_server_sms_rl:
			// 查看服务器消息记录
			lookHistory();
			break;
		case R.id.delete_friend_btn:
			// 删除好友
			if (!Config.isChildSystem) {
				deleteFriend();
			}
			break;
		default:
			break;
		}
	}

	private void lookHistory() {
		Intent intent = new Intent(ChatFriendMsgActivity.this, LookHistoryMsgActivity.class);
		Bundle b = new Bundle();
		b.putInt("type", type);
		b.putString("id", id);
		intent.putExtras(b);
		startActivity(intent);

	}
	/**
	 * 弹出删除好友窗口
	 */
	private void deleteFriend() {
		// state is set before the popup shows, so the back key dismisses the popup rather than
		// finishing the screen.
		state = true;
		lp.alpha = 0.5f;
		this.getWindow().setAttributes(lp);
		// One click listener handles both popup buttons, and the touch listener handles releases
		// outside the panel.
		menuWindow = new DeleteFriendPopupWindow(ChatFriendMsgActivity.this, alertItemsOnClick,onTouchListener);
		// 显示窗口
		menuWindow.showAtLocation((View) ChatFriendMsgActivity.this.findViewById(R.id.friend_msg_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
	}

	/**
	 * 为弹出窗口实现监听类
	 */
	private OnClickListener alertItemsOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup is closed and state is reset before branching, so each choice leaves the
			// popup dismissed.
			menuWindow.dismiss();
			state = false;
			switch (v.getId()) {
			// 删除好友
			case R.id.alert_btn_delete_F:
				dialog.show();
				// The delete request carries the contact id and its group id; the outcome arrives
				// later as a DELETE_FRIEND message on the handler.
				TransDeleteFriend tdf=new TransDeleteFriend();
				tdf.setFriendid(id);
				tdf.setGroupid(group_Id);
				try {
					ChatStaticVariables.sendQueue.put(tdf);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				break;
			// 取消
			case R.id.alert_btn_canler_F:
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				break;
			default:
				break;
			}
		}
	};
	private OnTouchListener onTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The top of pop_layout is the boundary: with a top of 600, a release at y 400 closes
			// the popup and a release at y 700 does not.
			int height = v.findViewById(R.id.pop_layout).getTop();
			int y = (int) event.getY();
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (y < height) {
					state = false;
					menuWindow.dismiss();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
				}
			}
			// Every touch is consumed, whether or not it closes the popup.
			return true;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back first closes an open popup and restores brightness without leaving; only a second
		// back finishes the screen with RESULT_OK.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (state) {
				state = false;
				if (menuWindow != null) {
					menuWindow.dismiss();
				}
				lp.alpha = 1f;
				this.getWindow().setAttributes(lp);
			} else {
				Intent data = new Intent();
				setResult(RESULT_OK, data);
				finish();
				flag = true;
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 删除本地消息记录
	 */
	private void deleteLocalSms(final String senderId, final String receiverId) {
		// 删除本地文件
		chatSmsMgr.deleteSms(ThreadChatListener.id, senderId, receiverId);
		// Message 1 dismisses the loading dialog and shows the success toast one second later.
		handler.sendEmptyMessageDelayed(1, 1000);
	}

	/**
	 * 绑定事件监听
	 */
	private void bingListener() {
		remove_group_rl.setOnClickListener(this);
		see_msg_rl.setOnClickListener(this);
		clear_local_sms_rl.setOnClickListener(this);
		download_server_sms_rl.setOnClickListener(this);
		delete_friend_btn.setOnClickListener(this);
	}

	/**
	 * 初始化控件
	 */

	private void initView() {
		friend_msg_icon = (ImageView) findViewById(R.id.friend_msg_icon);
		titleTV = (TextView) findViewById(R.id.title_tv);
		back = (TextView) findViewById(R.id.title_back_tv);
		friend_msg_name = (TextView) findViewById(R.id.friend_msg_name);
		friend_msg_online = (TextView) findViewById(R.id.friend_msg_online);

		remove_group_rl = (RelativeLayout) findViewById(R.id.remove_group_rl);
		see_msg_rl = (RelativeLayout) findViewById(R.id.see_msg_rl);
		remove_group_tv = (TextView) findViewById(R.id.remove_group_tv);
		clear_local_sms_rl = (RelativeLayout) findViewById(R.id.clear_local_sms_rl);
		download_server_sms_rl = (RelativeLayout) findViewById(R.id.download_server_sms_rl);
		delete_friend_btn = (Button) findViewById(R.id.delete_friend_btn);

	}

	/**
	 * 收到关闭广播时退出
	 */
	private BroadcastReceiver closeReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent data = new Intent();
			ChatFriendMsgActivity.this.setResult(RESULT_CANCELED, data);
			finish();
		}
	};
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mDialog.dismiss();
				Toast.makeText(ChatFriendMsgActivity.this, getString(R.string.delete_friend_ok), Toast.LENGTH_SHORT).show();
				break;
			case ChatMsg.DELETE_FRIEND:
				// arg1 carries the delete result: 0 means success and any other value means
				// failure.
				final int flag = msg.arg1;
				if (flag == 0) {
					ChatUserMgr chatUerMgr = new ChatUserMgr();
					// On success, the signed-in user's stored record is queued, or an empty
					// ChatUser if none is stored.
					ChatUser item = chatUerMgr.load(ThreadChatListener.id);
					if (item == null) {
						item = new ChatUser();
					}
					try {
						ChatStaticVariables.sendQueue.put(item);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// The result toast appears 3 seconds later, without blocking the UI meanwhile.
				postDelayed(new Runnable() {
					// After the delay, the screen ends with RESULT_CANCELED, the same code a close
					// broadcast gives, rather than RESULT_OK.
					public void run() {
						if (flag == 0) {
							Toast.makeText(ChatFriendMsgActivity.this, getString(R.string.delete_group_succeed), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ChatFriendMsgActivity.this, getString(R.string.delete_group_fail), Toast.LENGTH_SHORT).show();
						}
						// Closes the pending-delete dialog that was opened when the request was
						// queued.
						dialog.cancel();
						Intent data = new Intent();
						setResult(RESULT_CANCELED, data);
						finish();
					}
				}, 3000);
				break;
			}
			super.handleMessage(msg);
		};
	};
}
