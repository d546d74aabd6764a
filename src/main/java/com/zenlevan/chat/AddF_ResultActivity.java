/*
 * Shows the answer to a friend request the user sent, from JSON in the param extra carrying id,
 * code and account. Code 0 shows an accepted message and 1 a declined one; any other code leaves
 * the text as laid out. The button closes the screen, queues an acknowledgement for id and
 * schedules a friend-list refresh. A stray touch or Back instead clears
 * ChatStaticVariables.returnfriendList and closes.
 */
package com.zenlevan.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.zenlevan.android.R;
import com.zenlevan.tools.JsonTool;
import com.zenlevan.transBean.AddF_RetuenBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddF_ResultActivity extends Activity {
	private TextView error;
	private Button button;
	private String text;
	private String id;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_friend_fail);

		button = (Button) findViewById(R.id.notfindfriendbtn);

		error = (TextView) findViewById(R.id.error_friend_text);
		text = getIntent().getStringExtra("param");
		try {
			JSONObject json = new JSONObject(text);
			// Kept for sendAddFriendState, which echoes it back in the acknowledgement.
			id = JsonTool.getJsonString(json, "id");
			switch (JsonTool.getJsonInteger(json, "code")) {
			case 0:
				error.setText(JsonTool.getJsonString(json, "account") + "," + getString(R.string.agree_friend_requests) + "！");
				break;
			case 1:
				error.setText(JsonTool.getJsonString(json, "account") + "," + getString(R.string.decline_friend_requests) + "！");
				break;
			default:
				break;
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				try {

					sendAddFriendState();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Queues an AddF_RetuenBean whose params are a one-element array [{id, code}] on sendQueue; an
	 * interrupt while waiting to put only prints a stack trace.
	 */
	private void sendAddFriendState() throws JSONException {
		AddF_RetuenBean afr = new AddF_RetuenBean();
		JSONArray array = new JSONArray();
		JSONObject json = new JSONObject();
		json.put("id", id);
		// The acknowledgement always carries code 0, whatever answer was shown.
		json.put("code", 0);
		array.put(json);
		afr.setParams(array.toString());
		try {
			ChatStaticVariables.sendQueue.put(afr);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// 发送刷新好友的消息, 在自己的线程上等两秒, 不占住界面线程
		new Thread() {
			public void run() {
				try {
					Thread.sleep(2000);
					ChatUserMgr chatUerMgr = new ChatUserMgr();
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

	public boolean onTouchEvent(MotionEvent event) {
		// Unlike the button path, this clears the shared returnfriendList and sends no
		// acknowledgement.
		ChatStaticVariables.returnfriendList.clear();
		finish();
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ChatStaticVariables.returnfriendList.clear();
			finish();
			break;

		}
		return super.onKeyDown(keyCode, event);
	}
}
