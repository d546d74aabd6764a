/*
 * Answers an incoming friend request whose JSON arrives in the param extra: it shows the
 * requester's account and offers the user's own groups in a spinner. The two buttons call
 * exitbutton1 or exitbutton2, which close the screen and queue a reply on
 * ChatStaticVariables.sendQueue carrying code 0 or 1 and the chosen group id. After that the
 * current ChatUser is queued to refresh the friend list. A touch no view consumes, or the Back
 * key, closes the screen without a reply.
 */
package com.zenlevan.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenlevan.android.R;
import com.zenlevan.transBean.AddF_AutoFriendBean;
import com.zenlevan.transBean.AddF_GroupBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动同意添加好友界面.
 */
public class AddF_AutoFriendActivity extends Activity {
	private String param;
	/**
	 * Parsed request; sendAutoResult copies its id and friendid into the reply.
	 */
	private JSONObject receive;
	private Spinner groupView;
	private TextView textView;
	private ArrayAdapter<AddF_GroupBean> adapter;
	private List<AddF_GroupBean> list;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_friend);
		list = new ArrayList<AddF_GroupBean>();
		groupView = (Spinner) findViewById(R.id.auto_groupName);
		textView = (TextView) findViewById(R.id.auto_name);
		param = getIntent().getStringExtra("param");
		try {
			receive = new JSONObject(param);
			textView.setText(receive.getString("account"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Skips id 0 and the Strangers group and shows Friends under a localized name, so only
		// assignable groups can be picked.
		for (int i = 0; i < ChatStaticVariables.chatGroupList.size(); i++) {
			ChatGroup cg = ChatStaticVariables.chatGroupList.get(i);
			if(cg.getId()!=0){
				String groupName = cg.getName();
				if (groupName.equals("Strangers")) {
					continue;
				} else if (groupName.equals("Friends")) {
					groupName = getString(R.string.my_partners);
				}
				AddF_GroupBean gb = new AddF_GroupBean(String.valueOf(cg.getId()), groupName);
				list.add(gb);
			}
		}
		adapter = new ArrayAdapter<AddF_GroupBean>(this, android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		groupView.setAdapter(adapter);
		groupView.setVisibility(View.VISIBLE);
	}

	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;

		}
		return super.onKeyDown(keyCode, event);
	}

	public void exitbutton1(View v) {
		finish();
		// finish only schedules the close, so the reply is still queued after it.
		try {
			sendAutoResult(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void exitbutton2(View v) {
		finish();
		try {
			sendAutoResult(1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a one-element array shaped like [{id, friendid, groupid, code}] from the spinner's
	 * selected group id and sets it as the bean's params. An interrupt while waiting to put only
	 * prints a stack trace.
	 */
	private void sendAutoResult(int i) throws JSONException {
		JSONArray jsonArray = new JSONArray();
		JSONObject json = new JSONObject();
		json.put("id", receive.getString("id"));
		json.put("friendid", receive.getString("friendid"));
		json.put("groupid", ((AddF_GroupBean) groupView.getSelectedItem()).getGroupId());
		json.put("code", i);
		jsonArray.put(json);
		AddF_AutoFriendBean af = new AddF_AutoFriendBean();
		af.setParams(jsonArray.toString());
		try {
			ChatStaticVariables.sendQueue.put(af);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// 发送刷新好友的消息
		new Thread() {
			public void run() {
				try {
					// Waits two seconds before requesting a friend-list refresh, on a thread of
					// its own so that the UI thread is not held.
					Thread.sleep(2000);
					ChatUserMgr chatUerMgr = new ChatUserMgr();
					// Loads the stored user for ThreadChatListener.id, or sends an empty ChatUser
					// if none is stored.
					ChatUser item = chatUerMgr.load(ThreadChatListener.id);
					if (item == null) {
						item = new ChatUser();
					}
					try {
						ChatStaticVariables.sendQueue.put(item);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
