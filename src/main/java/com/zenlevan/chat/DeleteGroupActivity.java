/*
 * Deletes one group after the user picks another group to receive its members. The "groupName" and
 * "groupId" extras name the group to delete. localData lists every other group from
 * ChatStaticVariables.chatGroupList, and a tap queues a TransDeleteGroup on
 * ChatStaticVariables.sendQueue. The reply arrives as a DEIETEGROUP message through the handler
 * that onCreate places in ChatStaticVariables.handlerDeleteGroup; it shows a toast, sets result 0
 * and finishes. Leaving by back or the title bar sets result -1.
 */
package com.zenlevan.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevan.android.R;
import com.zenlevan.tools.Tools;
import com.zenlevan.transBean.TransDeleteGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeleteGroupActivity extends Activity {
	private ListView listView;
	private TextView hint;
	private LinearLayout back;
	private Dialog dialog;
	private String deleteGroupName;
	private String deleteGroupId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete_group);
		// The handler field is set when the activity is constructed, before onCreate runs, so it
		// is non-null here; it is registered before any request is queued so the reply reaches
		// this screen.
		ChatStaticVariables.handlerDeleteGroup = handler;
		dialog = Tools.creatLoadingTopDialog(this, getString(R.string.delete_grouping));
		// getExtras() must be non-null, and both values are read as strings.
		deleteGroupName = getIntent().getExtras().getString("groupName");
		deleteGroupId   = getIntent().getExtras().getString("groupId");
		listView        = (ListView) findViewById(R.id.listViewGroup);
		hint            = (TextView) findViewById(R.id.deleteGroupHint);
		back            = (LinearLayout) findViewById(R.id.delete_group_back_ll);
        back.setOnClickListener(new  OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(-1, intent);
				finish();
			}	        		
        });
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The loading dialog stays up until the handler cancels it when the reply arrives.
				dialog.show();
				TextView groupId = (TextView)view.findViewById(R.id.groupId);
				ImageView imageView = (ImageView)view.findViewById(R.id.group_selected);
				imageView.setBackgroundResource(R.drawable.list_checkmark);
				// SimpleAdapter filled this hidden text view with the group id as text, and that
				// text becomes the target id of the move.
				String strId     = groupId.getText().toString();
				deleteGroup(strId);
			}
		});
		
		localData();
	}
	
	// queues a request to delete this group, moving its members to the given group
	private void deleteGroup(String movetoGroupId) {
		TransDeleteGroup tempDeleteGroup = new TransDeleteGroup();
		tempDeleteGroup.setDeleteGroupId(deleteGroupId);
		tempDeleteGroup.setMoveGroupId(movetoGroupId);
        try {
			   // put waits when a bounded blocking queue is full; an interrupt drops the request
			   // and only prints the trace, which leaves the dialog showing.
			   ChatStaticVariables.sendQueue.put(tempDeleteGroup);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
			// Sets the result to -1 before finishing, as the title-bar back does.
			setResult(-1, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// The static is cleared only while it still points at this handler, so a handler
		// registered by a newer instance is kept; pending messages are removed so none runs after
		// destroy.
		if (ChatStaticVariables.handlerDeleteGroup == handler) {
			ChatStaticVariables.handlerDeleteGroup = null;
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	
	
	
	
	
	
	
	private void localData() {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		List<ChatGroup> chatGroupList = ChatStaticVariables.chatGroupList;
		for (ChatGroup cg : chatGroupList) {
			String groupStr = null;
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The names "Friends" and "Strangers" are replaced by localized strings before they
			// are shown and compared.
			if (cg.getName().equals("Friends")) {
				groupStr = getString(R.string.my_partners);
			} else if (cg.getName().equals("Strangers")) {
				groupStr       = getString(R.string.stranger);
			} else {
				groupStr       = cg.getName();
			}
			
			
			// skip the default group, strangers and the group being deleted
			if (cg.getId() != 0 && !groupStr.equals(getString(R.string.stranger)) && !groupStr.equals(deleteGroupName)) {
				map.put("groupName", groupStr);
				map.put("groupId", cg.getId());
				listItem.add(map);
			}
		}
		
		// With no target group left, the hint switches to delete_group_hint2 and the list stays
		// empty.
		if (listItem.size()==0) {
			hint.setText(R.string.delete_group_hint2);
		}
		
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem, R.layout.delete_group_item,
				new String []{"groupName","groupId"}, 
				new int []{R.id.groupName,R.id.groupId});
		
		listView.setAdapter(listItemAdapter);
	}
	
	
	/**
	 * Because dispatchMessage is overridden rather than handleMessage, only msg.what is examined,
	 * and Runnables posted to this handler never run.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void dispatchMessage(Message msg)
		{
			switch (msg.what)
			{
				case ChatMsg.DEIETEGROUP:
					dialog.cancel();
					// arg1 0 means success and any other value means failure; both paths set
					// result 0 and close the screen.
					if (msg.arg1 == 0) {
						Toast.makeText(DeleteGroupActivity.this, DeleteGroupActivity.this.getString(R.string.delete_group_succeed), 0).show();
					} else {
						Toast.makeText(DeleteGroupActivity.this, DeleteGroupActivity.this.getString(R.string.delete_group_fail), 0).show();
					}
					Intent intent = new Intent();
				    setResult(0, intent);
				    finish();

					break;
				default:
					break;
			}
		}
	};
	
}
