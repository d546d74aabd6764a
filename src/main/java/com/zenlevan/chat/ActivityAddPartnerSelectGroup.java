/*
 * Lets the user pick the group a new friend goes into when accepting a friend request, then queues
 * that acceptance for sending. onCreate reads the request id and friend id from the launching
 * intent and preselects the first usable group from ChatStaticVariables.chatGroupList.
 * ActivitySelectGroup can change the choice through onActivityResult. The send button shows a
 * loading dialog and queues an AddF_AutoFriendBean. The screen closes when its handler, published
 * in ChatStaticVariables.handlerAddPartnerSelectGroup, receives ADD_PARTNER_SELECT_GROUP.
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
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevan.android.R;
import com.zenlevan.tools.Tools;
import com.zenlevan.transBean.AddF_AutoFriendBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//选择分组
public class ActivityAddPartnerSelectGroup extends Activity {
	private LinearLayout select_group;//group
	private TextView backTV;
	private TextView titleTV;
	private TextView send;//发送
	private TextView group_name;
	/**
	 * Id of the stored request message; it is 0 when the intent carries no "id" extra.
	 */
	private int id;
	/**
	 * Zero means no group is chosen yet; send does nothing until both this and groupname are set.
	 */
	private int groupid=0;
	private String friendID;
	private Dialog dialog;
	private String groupname=null;
	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			ActivityAddPartnerSelectGroup.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_add_partner_select_group);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_custom_right_text);
		dialog = Tools.creatLoadingTopDialog(this, R.string.sending_application);

		// Published in a shared static so code outside this screen can signal it to dismiss the
		// dialog and close.
		ChatStaticVariables.handlerAddPartnerSelectGroup = handler;
		Intent intent = this.getIntent();
		id = intent.getIntExtra("id", 0);
		friendID = intent.getStringExtra("friendid");
		initView();
		this.send.setText(R.string.send);
		this.backTV.setText(R.string.get_back);
		this.titleTV.setText(R.string.add_friend);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.rem365.closeActivity");
		this.registerReceiver(closeReceiver, filter);
		select_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ActivityAddPartnerSelectGroup.this,ActivitySelectGroup.class);
				// Request code 1 is the one onActivityResult checks before taking the chosen
				// group.
				ActivityAddPartnerSelectGroup.this.startActivityForResult(intent,1);
			}
		});
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Blocks sending with no group, e.g. when every listed group has id -1 or 0 and
				// none was preselected.
				if(groupid==0||groupname==null){
					return;
				}
				try {
					dialog.show();
					sendAutoResult();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		//默认选中第一个可用分组
		List<ChatGroup> list = ChatStaticVariables.chatGroupList;
		// Takes the first group whose id is neither -1 nor 0, mapping the built-in names "Friends"
		// and "Strangers" to localized labels; if none qualifies, groupid stays 0.
		for (ChatGroup chatGroup : list) {
			if (chatGroup.getId() == -1 || chatGroup.getId() == 0) {
				continue;
			}
			String name = "";
			if (chatGroup.getName().equals("Friends")) {
				name = this.getString(R.string.my_partners);
			} else if (chatGroup.getName().equals("Strangers")) {
				name = this.getString(R.string.stranger);
			} else {
				name = chatGroup.getName();
			}
			groupid = chatGroup.getId();
			groupname = name;
			group_name.setText(groupname);
			break;
		}
	}
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==ChatMsg.ADD_PARTNER_SELECT_GROUP){
				// Dismisses the loading dialog that the send button showed, then closes.
				dialog.cancel();
				ActivityAddPartnerSelectGroup.this.finish();
			}
		}
	};
	//响应同意好友加好友请求
	private void sendAutoResult() throws JSONException {
		// Builds params as a one-element JSON array: request id 7, friend "f1" and group 3 give
		// one object with id=7, friendid="f1", groupid=3 and code=0.
		JSONArray jsonArray = new JSONArray();
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("friendid", friendID);
		json.put("groupid", groupid);
		json.put("code", 0);
		jsonArray.put(json);
		AddF_AutoFriendBean ab = new AddF_AutoFriendBean();
		ab.setParams(jsonArray.toString());
		try {
			ChatUser chatuser = ChatStaticVariables.chatUerMgr.load(ThreadChatListener.id);
			if(chatuser==null){
				new ChatUser();
			}
			// put may block until the send queue takes the bean; an interrupt throws here, so the
			// status update below is skipped.
			ChatStaticVariables.sendQueue.put(ab);
			// 记录为已接受, so the request screens show it on their next load
			ChatStaticVariables.chatSmsMgr.updateSMS(ThreadChatListener.id, id, "0");
		} catch (InterruptedException e) {
			e.printStackTrace();
		} 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(closeReceiver);
		// Clears the shared handler only if it still points here, so a newer instance that already
		// replaced it keeps getting messages.
		if (ChatStaticVariables.handlerAddPartnerSelectGroup == handler) {
			ChatStaticVariables.handlerAddPartnerSelectGroup = null;
		}
	}

	public void back(View v) {
		ActivityAddPartnerSelectGroup.this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode!=RESULT_OK) {
			String groupidR = data.getStringExtra("groupid");
			System.out.println();
			// The group id arrives as a string extra and is parsed into the int field.
			groupid = Integer.valueOf(groupidR);
			groupname = data.getStringExtra("groupname");
			System.out.println("onActivityResult  group id="+groupidR);
			System.out.println("onActivityResult  groupname="+groupname);
			group_name.setText(groupname);
		}
	}
	private void initView(){
		select_group = (LinearLayout) findViewById(R.id.add_partner_select_group);
		backTV = (TextView) findViewById(R.id.title_back_tv);
		titleTV = (TextView) findViewById(R.id.title_tv);
		group_name = (TextView) findViewById(R.id.group_name);
		send = (TextView) findViewById(com.zenlevan.android.R.id.title_ok_btn);
	}
}
