/*
 * Lists the user's chat groups and sends both editing and adding to ActivityEditGroup. Rows are
 * rebuilt from ChatStaticVariables.chatGroupList on every onResume, so changes made in the editor
 * show on return. A row click reads the name and id back from the row's text views, while the add
 * row passes nulls for both. A close broadcast finishes the screen.
 */
package com.zenlevan.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenlevan.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 管理群组
 */
public class ActivityManagerGroup extends Activity {

    private ListView listView;
    private TextView backTV;
    private TextView titleTV;
    private RelativeLayout addGroup;

    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            ActivityManagerGroup.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_manager_group);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_custom_left);
        
        listView = (ListView) findViewById(R.id.listViewGroup);
        backTV = (TextView) findViewById(R.id.title_back_tv);
        titleTV = (TextView) findViewById(R.id.title_tv);
        titleTV.setText(R.string.group_manager);
        backTV.setText(R.string.tab_content_contact);
        
        addGroup = (RelativeLayout) findViewById(R.id.add_group_ll);
        
        // Row views come from manager_group_item, where localData binds groupName and groupId. The
        // id is read back as displayed text, so ActivityEditGroup receives it as a string.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				TextView groupName = (TextView) view.findViewById(R.id.groupName);
				TextView groupId = (TextView) view.findViewById(R.id.groupId);
				editGroup(getString(R.string.edit_group), groupName.getText().toString(), groupId.getText().toString());
			}
        });
        
        addGroup.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A null name and id mark an add rather than an edit.
				editGroup(getString(R.string.add_group), null, null);
			}
        });

        //注册销毁Activity的Receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.rem365.closeActivity");
        registerReceiver(closeReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeReceiver);
    }

    public void back(View v) {
        finish();
    }
    
    @Override
    protected void onResume() {
    	// Reloading here rather than in onCreate also covers the first display, since onResume
    	// always follows onCreate.
    	super.onResume();
    	localData();
    }
    
    /**
     * 编辑组别
     * @param dialogHead
     * @param groudName
     * @param id
     */
    private void editGroup(String dialogHead, String groudName, String id) {
    	Intent intent = new Intent(ActivityManagerGroup.this, ActivityEditGroup.class);
        Bundle b = new Bundle();
        b.putString("title", dialogHead);
        b.putString("groupName", groudName);
        b.putString("groupId", id);
        intent.putExtras(b);
        startActivity(intent);
    }
    
    /**
     * 载入本地数据
     */
    private void localData() {
    	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		List<ChatGroup> chatGroupList = ChatStaticVariables.chatGroupList;
		for (ChatGroup chatGroup : chatGroupList) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Skips the group with id 0 and the one named Strangers, and shows Friends under the
			// localized my_partners label. Groups (0, "X"), (3, "Friends"), (5, "Work") and (7,
			// "Strangers") give two rows: my_partners with 3, and Work with 5.
			if (chatGroup.getId() != 0 && !chatGroup.getName().equals("Strangers")) {
				if (chatGroup.getName().equals("Friends")) {
					map.put("groupName", getString(R.string.my_partners));
				} else {
					map.put("groupName", chatGroup.getName());
				}
				map.put("groupId", chatGroup.getId());
				listItem.add(map);
			}
		}
		
		// The key order matches the view id order, so each key fills the view at the same position
		// in the row.
		SimpleAdapter listItemAdapter = new SimpleAdapter(this,
				listItem,
				R.layout.manager_group_item,
				new String[] {"groupName", "groupId"},
				new int[] {R.id.groupName, R.id.groupId}
		);
		listView.setAdapter(listItemAdapter);
    }
    
}
