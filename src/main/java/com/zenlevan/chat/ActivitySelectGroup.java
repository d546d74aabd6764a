package com.zenlevan.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenlevan.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Package com.zenlevan.chat
 * @Description:选择我的好友群组界面
 */
public class ActivitySelectGroup extends Activity {

	/**
	 * Lists the non-zero groups so the caller can pick one, then returns its id and name.
	 */
	private ListView listView;
	private TextView backTV;
	private TextView titleTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 使用Feature让标题栏可以自定义。标题栏的显示和我们自定义标题栏的布局。
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_select_group);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_custom_left);
		listView = (ListView) this.findViewById(R.id.listViewGroup);
		backTV = (TextView) this.findViewById(R.id.title_back_tv);
		titleTV = (TextView) this.findViewById(R.id.title_tv);
		backTV.setText(R.string.get_back);
		titleTV.setText(R.string.move_as_group);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Id and name are read back from the row's text views, so the id comes back as a
				// string.
				TextView groupid = (TextView) view
						.findViewById(R.id.groupId);
				TextView groupname = (TextView) view
						.findViewById(R.id.groupName);
				ImageView selected = (ImageView) view
						.findViewById(R.id.group_selected);
				selected.setBackgroundResource(R.drawable.list_checkmark);
				Intent mIntent = new Intent();
				// 把返回数据存入Intent
				mIntent.putExtra("groupid", groupid.getText().toString());
				mIntent.putExtra("groupname", groupname.getText().toString());
				// 设置返回数据

				ActivitySelectGroup.this.setResult(0, mIntent);
				// 关闭当前界面
				ActivitySelectGroup.this.finish();
			}
		});
		localData();
		IntentFilter itFilter = new IntentFilter();
		itFilter.addAction("com.rem365.closeActivity");
		this.registerReceiver(closeReceiver, itFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
	}

	// Left Title back button
	public void back(View v) {
		Intent mIntent = new Intent();
		this.setResult(-1, mIntent);
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mIntent = new Intent();
			this.setResult(-1, mIntent);
			this.finish();
		}
		// The back key still reaches the default handling after the result has been set.
		return super.onKeyDown(keyCode, event);
	}

	private void localData() {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	List<ChatGroup> chatGroupList = ChatStaticVariables.chatGroupList;
	for (ChatGroup chatGroup : chatGroupList) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		String name;
		// The fixed group names "Friends" and "Strangers" are shown with localized labels; other
		// names are shown as stored.
		if (chatGroup.getName().equals("Friends")) {
			name = getString(R.string.my_partners);
		} else if (chatGroup.getName().equals("Strangers")) {
			name = getString(R.string.stranger);
		} else {
			name = chatGroup.getName();
		}
		// Group id 0 is skipped here as in the mass-select list.
		if (chatGroup.getId() != 0) {
			map.put("groupName", name);
			map.put("groupId", chatGroup.getId());
			listItem.add(map);
		}
	}

		SimpleAdapter listItemAdapter = new SimpleAdapter(ActivitySelectGroup.this,
				listItem, R.layout.delete_group_item, new String[] { "groupName", "groupId" },
				new int[] { R.id.groupName, R.id.groupId });// 创建一个Adapter的对象
		listView.setAdapter(listItemAdapter);// 添加并显示
	}

	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			finish();
		}

	};
}
