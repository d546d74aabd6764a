/*
 * Shows a pending friend request that is stored as a chat message, and lets the user accept or
 * reject it. The message is looked up by the current listener id and the intent's "id" extra. Its
 * JSON content supplies the photo, nickname, verification text and account. Its receiver flag
 * decides whether the two buttons or a result hint appear. Accepting hands off to the
 * group-picking screen; rejecting queues a result bean and waits for a reply on the shared
 * handler, which redraws the view.
 */
package com.zenlevan.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevan.android.R;

import com.zenlevan.config.ContextSave;
import com.zenlevan.tools.Base64;
import com.zenlevan.tools.JsonTool;
import com.zenlevan.tools.Tools;
import com.zenlevan.transBean.AddF_AutoFriendBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * descripition:接受好友邀请
 * 
 */
public class ActivityAcceptFriend extends Activity {

	private TextView backTV;
	private TextView titleTV;

	private Dialog dialog;
	private ImageView icon;
	private TextView account;
	private TextView verification;
	private TextView nickName;
	private TextView hint;
	private Button accept_btn;
	private Button reject_btn;

	/**
	 * Id of the stored request message, read from the intent; it is 0 when the extra is missing.
	 * It is used both to look up the message and as "id" in the reject payload.
	 */
	private int id;
	/**
	 * Id of the requesting user, passed to the profile screen and the group screen and sent with
	 * the reject result.
	 */
	private String friendID;

	private RelativeLayout look;

	/**
	 * Finishes this screen when the shared close broadcast arrives; it is registered in onCreate
	 * and unregistered in onDestroy.
	 */
	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			finish();
		}
	};

	/**
	 * Published in a static slot so the sending side can signal the reject reply. An ACCEPTFRIEND
	 * message hides the loading dialog and rereads the message, which by then carries the rejected
	 * flag, so the buttons give way to the hint.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == ChatMsg.ACCEPTFRIEND) {
				dialog.cancel();
				fillView();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.slidepageviewtest_ui);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				com.zenlevan.android.R.layout.title_custom_left);
		dialog = Tools.creatLoadingTopDialog(this,
				com.zenlevan.android.R.string.sending_application);
		// Set before any request can be queued, so that the reply finds this instance's handler.
		ChatStaticVariables.handlerAcceptFriend = handler;

		id = getIntent().getIntExtra("id", 0);
		friendID = getIntent().getStringExtra("friendid");
		initView();
		backTV.setText(com.zenlevan.android.R.string.get_back);
		titleTV.setText(com.zenlevan.android.R.string.partner_application);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.rem365.closeActivity");
		registerReceiver(closeReceiver, filter);
		accept_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				skip();
			}
		});
		look.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityAcceptFriend.this,
						ActivityFriendMsg.class);
				intent.putExtra("id", friendID);
				startActivity(intent);
			}
		});
		reject_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog stays up until the handler receives ACCEPTFRIEND.
				dialog.show();
				try {
					sendAutoResult();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redrawing on every resume picks up changes made while another screen was on top, such as
		// an accept finished in the group-picking screen.
		fillView();
	}

	/**
	 * A receiver flag of "0" shows the accepted hint and hides both buttons, and "1" shows the
	 * rejected hint; any other value leaves the buttons as laid out. If the content is not valid
	 * JSON, the error is only logged after the flag-based part has already been applied.
	 */
	private void fillView() {
		ChatSms chatSms = ChatStaticVariables.chatSmsMgr.getChatSms(
				ThreadChatListener.id, id);
		try {
			if (chatSms.getReceiver().equals("0")) {
				hint.setVisibility(View.VISIBLE);
				hint.setText(com.zenlevan.android.R.string.accepted);
				accept_btn.setVisibility(View.GONE);
				reject_btn.setVisibility(View.GONE);
			} else if (chatSms.getReceiver().equals("1")) {
				accept_btn.setVisibility(View.GONE);
				reject_btn.setVisibility(View.GONE);
				hint.setVisibility(View.VISIBLE);
				hint.setText(com.zenlevan.android.R.string.rejected);
			}
			JSONObject json = new JSONObject(chatSms.getContent());
			String photo = JsonTool.getJsonString(json, "photo");
			Bitmap bitmap;
			// An empty or missing photo falls back to the default drawable; otherwise the Base64
			// text is decoded to bytes and then to a bitmap.
			if (photo==null||photo.equals("")) {
				bitmap = BitmapFactory.decodeResource(
						ContextSave.context.getResources(),
						com.zenlevan.android.R.drawable.chat_default);
			}else{
				byte[] b = Base64.decode(photo);
				bitmap = ChatTool.decodeByteToBitmap(b);
			}
			// When decoding yields null, the icon keeps its current image; otherwise the bitmap is
			// shown with rounded corners of radius 5.
			if (bitmap!=null) {
				icon.setImageBitmap(ChatTool.toRoundCorner(bitmap, 5));
			}
			String nickname = JsonTool.getJsonString(json, "nickname");
			String ver = JsonTool.getJsonString(json, "verification");
			// Nickname and verification are stored Base64-encoded and decoded for display, while
			// the account is shown as stored.
			nickName.setText(Base64.decodeString2String(nickname));
			verification.setText(Base64.decodeString2String(ver));
			account.setText(JsonTool.getJsonString(json, "account"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a one-element array such as [{"id":5,"friendid":"42","groupid":"","code":1}]; code 1
	 * is the value sent on reject, and the group id is left empty.
	 */
	private void sendAutoResult() throws JSONException {
		JSONArray jo = new JSONArray();
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("friendid", friendID);
		json.put("groupid", "");
		json.put("code", 1);
		jo.put(json);
		AddF_AutoFriendBean loginBean = new AddF_AutoFriendBean();
		loginBean.setParams(jo.toString());
		try {
			// put blocks while the queue is full; if the thread is interrupted, the local flag
			// below is not updated.
			ChatStaticVariables.sendQueue.put(loginBean);
			// 记录为已拒绝, the reply (240) then re-reads it
			ChatStaticVariables.chatSmsMgr.updateSMS(ThreadChatListener.id, id, "1");
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Nothing is sent here; the group-picking screen receives the message id and the friend id and
	 * continues the accept.
	 */
	private void skip() {
		Intent intent = new Intent(this, ActivityAddPartnerSelectGroup.class);
		intent.putExtra("id", id);
		intent.putExtra("friendid", friendID);
		startActivity(intent);
	}

	public void back(View v) {
		finish();
	}

	private void initView() {
		backTV = (TextView) findViewById(com.zenlevan.android.R.id.title_back_tv);
		titleTV = (TextView) findViewById(com.zenlevan.android.R.id.title_tv);
		verification = (TextView) findViewById(com.zenlevan.android.R.id.accept_verification);
		nickName = (TextView) findViewById(com.zenlevan.android.R.id.accept_nickname);
		hint = (TextView) findViewById(com.zenlevan.android.R.id.accept_hint);
		icon = (ImageView) findViewById(com.zenlevan.android.R.id.accept_icon);
		account = (TextView) findViewById(com.zenlevan.android.R.id.accept_account);
		accept_btn = (Button) findViewById(com.zenlevan.android.R.id.accept_btn);
		reject_btn = (Button) findViewById(com.zenlevan.android.R.id.reject_btn);
		look = (RelativeLayout) findViewById(cn.sybedor.sdk.R.id.activity_select_login_layout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
		// Clears the static slot only while it still holds this instance's handler, so a newer
		// instance's handler is not dropped. Pending messages are then removed so none reaches
		// destroyed views.
		if (ChatStaticVariables.handlerAcceptFriend == handler) {
			ChatStaticVariables.handlerAcceptFriend = null;
		}
		handler.removeCallbacksAndMessages(null);
	}
}
