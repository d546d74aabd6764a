/*
 * Shows a searched user's profile and sends a friend request into a chosen group. Intent extras
 * supply the account, nickname, friend id and a Base64 photo, and the group spinner is filled from
 * the shared group list. The add button queues a request bean and shows a loading dialog. The
 * reply arrives on the handler published in the static search slot, which hides the dialog and
 * reports the result code. A close broadcast or the back button finishes the screen.
 */
package com.zenlevan.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevan.android.R;
import com.zenlevan.tools.Base64;
import com.zenlevan.tools.MySharedPreferences;
import com.zenlevan.tools.Tools;
import com.zenlevan.tools.TopClearEditText;
import com.zenlevan.transBean.AddF_GroupBean;
import com.zenlevan.transBean.AddF_SendMsgBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人信息
 * 
 */
public class ActivityAddFriend extends Activity {

	private TextView backTV;
	private TextView titleTV;
	private TopClearEditText verification;
	private TextView accountView;
	private TextView nickNameView;
	private Spinner groupView;
	private Button addF_btn;
	private ImageView icon;

	private String account;
	private String nickName;
	private String friendid;
	private Dialog dialog;

	private String photo;

	/**
	 * Target groups built in onCreate; it backs the spinner adapter, so its order matches the
	 * spinner positions.
	 */
	List<AddF_GroupBean> list = new ArrayList<AddF_GroupBean>();
	private ArrayAdapter<AddF_GroupBean> adapter;

	/**
	 * Opens the profile screen with type 1, the friend id and a localized title as extras.
	 */
	private View.OnClickListener seeMsgClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ActivityAddFriend.this,
					ActivityFriendMsg.class);
			Bundle b = new Bundle();
			b.putInt("type", 1);
			b.putString("id", friendid);
			b.putString("title", getString(R.string.personal_data));
			intent.putExtras(b);
			startActivity(intent);
		}
	};

	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_search_friend_succeed);

		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_custom_left);
		dialog = Tools.creatLoadingTopDialog(this,
				R.string.in_search_auto_msg);
		// Published before any request can be sent, so that the reply reaches this instance.
		ChatStaticVariables.handlerChatSearch = handler;
		backTV = (TextView) findViewById(R.id.title_back_tv);
		titleTV = (TextView) findViewById(R.id.title_tv);
		verification = (TopClearEditText) findViewById(R.id.verification);
		backTV.setText(R.string.add);
		titleTV.setText(R.string.personal);
		accountView = (TextView) findViewById(R.id.friendName);
		nickNameView = (TextView) findViewById(R.id.nickName);
		groupView = (Spinner) findViewById(R.id.groupName);
		icon = (ImageView) findViewById(R.id.friend_icon);
		addF_btn = (Button) findViewById(R.id.add_friends_button);
		account = getIntent().getStringExtra("account");
		nickName = getIntent().getStringExtra("nickname");
		friendid = getIntent().getStringExtra("friendid");
		photo = getIntent().getStringExtra("photo");
		// Without a photo, the icon keeps the image from the layout.
		if (photo != null && !photo.equals("")) {
			byte[] b = Base64.decode(photo);
			Bitmap bitmap = ChatTool.decodeByteToBitmap(b);
			icon.setImageBitmap(bitmap);
		}
		icon.setOnClickListener(seeMsgClick);
		accountView.setText(account);
		// When the searched account is the user's own, the button is grayed and gets no listener,
		// so no request can be sent to oneself.
		if (account.equals(MySharedPreferences.getUsername(this))) {
			addF_btn.setClickable(false);
			addF_btn.setBackgroundColor(Color.GRAY);
		} else {
			addF_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// With no groups there is no selected item, so the click does nothing.
					if (list.size() != 0) {
						String groupid = ((AddF_GroupBean) groupView
								.getSelectedItem()).getGroupId();
						String s = verification.getText().toString();
						AddF_SendMsgBean cafm = new AddF_SendMsgBean();
						cafm.setFriendId(friendid);
						cafm.setGroupId(groupid);
						cafm.setVerification(s);
						// The dialog is shown before queueing; the handler cancels it when
						// SEARCH_FRIEND arrives. put blocks while the send queue is full.
						dialog.show();
						try {
							ChatStaticVariables.sendQueue.put(cafm);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
		nickNameView.setText(nickName);
		// Filters the shared groups: id 0 and "Strangers" are skipped, and "Friends" gets the
		// localized label. For example, (0,A), (1,Friends), (2,Strangers), (3,Work) yield two
		// entries: "1" with the my_partners text and "3" with "Work".
		for (int i = 0; i < ChatStaticVariables.chatGroupList.size(); i++) {
			ChatGroup cg = ChatStaticVariables.chatGroupList.get(i);
			if (cg.getId() == 0) {
				continue;
			}
			String groupName = cg.getName();
			if (groupName.equals("Strangers")) {
				continue;
			}
			if (groupName.equals("Friends")) {
				groupName = getString(R.string.my_partners);
			}
			AddF_GroupBean gb = new AddF_GroupBean(
					String.valueOf(cg.getId()), groupName);
			list.add(gb);
		}
		adapter = new ArrayAdapter<AddF_GroupBean>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		groupView.setAdapter(adapter);
		groupView.setVisibility(View.VISIBLE);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.rem365.closeActivity");
		registerReceiver(closeReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
		// Clears the static slot only while it still holds this handler, then drops pending
		// messages so none reaches destroyed views.
		if (ChatStaticVariables.handlerChatSearch == handler) {
			ChatStaticVariables.handlerChatSearch = null;
		}
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * On a reply, code 0 shows the auto_message toast and closes the screen. Codes 1 and 2 show
	 * their own toasts and keep the screen open. Any other code shows the conn_title text.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ChatMsg.SEARCH_FRIEND:
				AddF_SendMsgBean smb = (AddF_SendMsgBean) msg.obj;
				dialog.cancel();
				if (smb.getCode() == 0) {
					Toast.makeText(ActivityAddFriend.this, getString(R.string.auto_message),
							Toast.LENGTH_SHORT).show();
					finish();
				} else if (smb.getCode() == 1) {
					Toast.makeText(ActivityAddFriend.this, getString(R.string.addedfriend),
							Toast.LENGTH_SHORT).show();
				} else if (smb.getCode() == 2) {
					Toast.makeText(ActivityAddFriend.this, getString(R.string.addmsinsert),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ActivityAddFriend.this, getString(R.string.conn_title),
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);

		}
	};

	public void back(View v) {
		finish();
	}

	/**
	 * Only starts the spinner's layout animation; it does not open the drop-down.
	 */
	public void groupClick(View v) {
		groupView.startLayoutAnimation();
	}

}
