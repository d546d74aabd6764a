/*
 * Looks up a user by account name and opens the add-friend screen for a match. The search button
 * queues an AddF_FindFriendBean on ChatStaticVariables.sendQueue, and the answer arrives as
 * CHAT_FIND_FRIEND in the handler registered in ChatStaticVariables.handlerChatAdd. Code 0 opens
 * ActivityAddFriend for a result; any other code shows a "no such user" hint, which the next edit
 * of the field hides. The screen also closes on the shared "com.rem365.closeActivity" broadcast.
 */
package com.zenlevan.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenlevan.android.R;
import com.zenlevan.tools.Base64;
import com.zenlevan.tools.Tools;
import com.zenlevan.tools.TopClearEditText;
import com.zenlevan.transBean.AddF_FindFriendBean;

/**
 * 从搜索开始添加好友
 * 
 *
 */
public class ActivityAddFromSearch extends Activity {
	private static final int ERROR = 0;
	/**
	 * Request code for ActivityAddFriend; onActivityResult closes this screen when it returns.
	 */
	private static final int CODE = 1111;
	private TopClearEditText friendName_text;
    private TextView hint,backTV,titleTV;
    private Button searchFriends;
    private Dialog dialog;
	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
    
	//handler
	Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			//查找好友
			case ChatMsg.CHAT_FIND_FRIEND:
				dialog.cancel();
				AddF_FindFriendBean cff = (AddF_FindFriendBean) message.obj;
				if (cff.getCode() == 0) {
					Intent intent = new Intent(ActivityAddFromSearch.this,
							ActivityAddFriend.class);
					intent.putExtra("account", cff.getAccount());
					// The nickname arrives Base64-encoded and is decoded before it is passed on;
					// the account, photo and friend id are passed unchanged.
					intent.putExtra("nickname", Base64.decodeString2String(cff.getNickName()));
					intent.putExtra("photo", cff.getPhoto());
					intent.putExtra("friendid", cff.getFriendId());
					startActivityForResult(intent, CODE);
					
				} else {
					hint.setText(R.string.not_user);
					hint.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
  //创建
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_for_search_friend);
		getWindow().setFeatureInt(
				Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_custom_left);
		dialog = Tools.creatLoadingTopDialog(this, getString(R.string.searching));
		
		searchFriends = (Button) findViewById(R.id.search_friends_button);
		backTV = (TextView) findViewById(R.id.title_back_tv);
		titleTV = (TextView) findViewById(R.id.title_tv);
		hint = (TextView) findViewById(R.id.search_hint);
		backTV.setText(R.string.add);
		titleTV.setText(R.string.search_account);
		friendName_text = (TopClearEditText) findViewById(R.id.contact_search_account_et);
		ChatStaticVariables.handlerChatAdd = handler;
		//搜索按钮监听
		searchFriends.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is shown before the input check, so an empty account cancels it at
				// once. Only an exactly empty string is rejected, so whitespace is still sent.
				dialog.show();
				String account = friendName_text.getText().toString();
				if (!account.equals("")) {
					AddF_FindFriendBean caf = new AddF_FindFriendBean();
					caf.setAccount(account);
					try {
						ChatStaticVariables.sendQueue.put(caf);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					dialog.cancel();
					
					hint.setText(R.string.input_username);
					hint.setVisibility(View.VISIBLE);
				}
			}
		});
		//设置输入框监听
		friendName_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit hides a previous "not found" or "enter a name" hint.
				hint.setVisibility(View.GONE);
			}
		});
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.rem365.closeActivity");
		registerReceiver(closeReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
		if (ChatStaticVariables.handlerChatAdd == handler) ChatStaticVariables.handlerChatAdd = null; // later lookups are not this screen's
	}

	// 返回
	public void back(View v) {
		finish();
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The screen closes whatever the result code, including when the user backs out of
		// ActivityAddFriend.
		if (requestCode == CODE)
			finish();
	}
}
