/*
 * Lets the user pick a group to move one friend into. The list is built once from
 * ChatStaticVariables.chatGroupList. Tapping a row marks it, shows a progress dialog and puts a
 * TransMoveGroup on the shared send queue, carrying the friend id, the old group id and the row's
 * group id. The reply arrives as a MOVEGROUP message on the handler published in
 * ChatStaticVariables.handlerMoveGroup, which closes the dialog and the activity.
 */
package com.zenlevan.chat;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenlevan.android.R;
import com.zenlevan.tools.Tools;
import com.zenlevan.transBean.TransMoveGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoveGroupActivity extends Activity{
	private TextView title,back;
	private ListView listView;
	private String id;
	private Dialog dialog;
	private String oldGroupId,oldGroupName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_move_group);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_custom_left);

		ChatStaticVariables.handlerMoveGroup = handler;
		dialog = Tools.creatLoadingTopDialog(this, getString(R.string.moveing));
		listView = (ListView)findViewById(R.id.listViewMoveGroup);
		title=(TextView)findViewById(R.id.title_tv);//标题
		back=(TextView)findViewById(R.id.title_back_tv);
		
		title.setText(R.string.move_as_group);
		back.setText(R.string.chat_sms);
		
		// All three extras come from the caller; groupId is compared as text with each group's
		// numeric id to leave the current group out of the list.
		oldGroupName = getIntent().getStringExtra("groupName");
		oldGroupId = getIntent().getStringExtra("groupId");
		id = getIntent().getStringExtra("id");
		localData();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				dialog.show();
				// 标记选中的分组
				ImageView image=(ImageView)view.findViewById(R.id.group_selected);
				TextView text = (TextView)view.findViewById(R.id.groupId);
				image.setBackgroundResource(R.drawable.list_checkmark);
				// 请求移动好友
				TransMoveGroup temp = new TransMoveGroup();
				temp.setFriendId(id);
				temp.setOldGroupId(oldGroupId);
				// The new group id is read back from the row's groupId TextView, where
				// SimpleAdapter wrote the string form of the id stored in the map.
				temp.setNewGroupId(text.getText().toString());
				try {
					ChatStaticVariables.sendQueue.put(temp);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	//返回
	public void back(View v){
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// Cleared only if the field still holds this instance's handler, so a newer instance's
		// handler is not removed.
		if (ChatStaticVariables.handlerMoveGroup == handler) {
			ChatStaticVariables.handlerMoveGroup = null;
		}
		super.onDestroy();
	}
	
	private Handler handler = new Handler(){
		
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch(msg.what){
			case ChatMsg.MOVEGROUP:
				// Any MOVEGROUP reply closes the dialog and the page; the message content is not
				// checked.
				dialog.cancel();
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 把所有的ChatGroup信息更新到本页，并重行加载列表
	 */
	private void localData(){
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		List<ChatGroup> chatGroupList = ChatStaticVariables.chatGroupList;
		for (ChatGroup chatGroup : chatGroupList) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The group with id 0 and the friend's current group, matched by id, are left out of
			// the list. Fixed names are swapped for localized labels.
			if(chatGroup.getId()!=0&&!String.valueOf(chatGroup.getId()).equals(oldGroupId)){
				if(chatGroup.getName().equals("Friends")){
					map.put("groupName", getString(R.string.my_partners));
				}else if(chatGroup.getName().equals("Strangers")){
					map.put("groupName", getString(R.string.stranger));
				}else{
					map.put("groupName", chatGroup.getName());
				}
				// Stored so the adapter binds it to the row's groupId view, which the click
				// handler reads back.
				map.put("groupId", chatGroup.getId());
				listItem.add(map);
			}
		}
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.move_group_item, new String[] { "groupName", "groupId" },
				new int[] { R.id.groupName,R.id.groupId});
		listView.setAdapter(listItemAdapter);
	}
}
