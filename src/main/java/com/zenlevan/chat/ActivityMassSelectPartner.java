package com.zenlevan.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevan.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;

/**
 * @Package com.zenlevan.chat
 * @Description:选择群发好友界面
 */
public class ActivityMassSelectPartner extends Activity {

	private AdapterMassSelectPartner adapter;
	private ListView listView;
	private ArrayList<Object> list = new ArrayList<Object>();
	private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private HashMap<String, String> selectPartner = new HashMap<String, String>();
	private TextView backTV;
	private TextView titleTV;
	private TextView selectAll;
	public static Button sendMessageButton;
	private int selectCount = 0;
	private int allCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 使用Feature让标题栏可以自定义。标题栏的显示和我们自定义标题栏的布局。
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_mass_select_partner);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_custom_right_text);
		listView = (ListView) this.findViewById(R.id.listViewSelectPartner);
		backTV = (TextView) this.findViewById(R.id.title_back_tv);
		titleTV = (TextView) this.findViewById(R.id.title_tv);
		selectAll = (TextView) this.findViewById(R.id.title_ok_btn);
		sendMessageButton = (Button) findViewById(R.id.sendMessageButton);
		sendMessageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sending goes ahead only when the label carries a count, which setButton adds
				// only while selectCount is non-zero; with nothing selected the label equals
				// mass_ok exactly and the click does nothing.
				if (!sendMessageButton.getText().toString()
						.equals(getString(R.string.mass_ok))) {
					JSONArray array = new JSONArray();
					Iterator iterator = selectPartner.entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator
								.next();
						array.put(entry.getKey());
						System.out.println("好友ID="
								+ entry.getKey() + ";好友名字="
								+ entry.getValue());
					}
					Intent intent = new Intent(ActivityMassSelectPartner.this,
							ActivityChat.class);
					Bundle b = new Bundle();
					b.putInt("type", 2);
					b.putString("titleLeftText",
							getString(R.string.tab_content_contact));
					// The recipients travel as one JSON array string of friend ids, for example
					// ["12","40"], under the key "id" with type 2.
					b.putString("id", array.toString());
					intent.putExtras(b);
					startActivity(intent);
					finish();
				}
			}
		});
		selectAll.setText(R.string.mass_select_all);
		titleTV.setText(R.string.mass_title);
		backTV.setText(R.string.mass_back);
		IntentFilter itFilter = new IntentFilter();
		itFilter.addAction("com.rem365.closeActivity");
		this.registerReceiver(closeReceiver, itFilter);

	}

	private void setButton() {
		if (selectCount != 0) {
			sendMessageButton.setText(getString(R.string.mass_ok) + " ("
					+ selectCount + ")");
		} else {
			sendMessageButton.setText(R.string.mass_ok);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
	}

	// 关闭按钮响应事件
	public void back(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		// Reloading on every resume rebuilds the list and adapter from the shared group list, but
		// isSelected, selectPartner and selectCount are kept, so checked rows are looked up by
		// position.
		this.loadData();
		super.onResume();
	}

	private void loadData() {

		list.clear();
		allCount = 0;
		for (int i = 0; i < ChatStaticVariables.chatGroupList.size(); i++) {
			ChatGroup item = ChatStaticVariables.chatGroupList.get(i);
			// Groups with id 0 are left out; each kept group is followed by its friends, and only
			// friends count toward allCount.
			if (item.getId() != 0) {
				list.add(item);
				list.addAll(item.getList());
				allCount += item.getList().size();
			}
		}
		adapter = new AdapterMassSelectPartner(this, partnerClick, list,
				isSelected);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		selectAll.setOnClickListener(selectClick);

	}

	/**
	 * The label doubles as the toggle state: "select all" marks every friend row, while "select
	 * none" clears every mark and the recipient map.
	 */
	private OnClickListener selectClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (selectAll.getText().toString()
					.equals(getString(R.string.mass_select_all))) {
				// The count restarts at zero because every friend is marked again, so earlier
				// picks are not counted twice.
				selectCount = 0;
				for (int i = 0; i < adapter.getCount(); i++) {
					Object obj = adapter.getItem(i);
					if (obj instanceof ChatFriend) {
						ChatFriend chatFriend = (ChatFriend) obj;
						// Selection is keyed by list position, which includes group header rows,
						// so it holds only while the list order stays the same.
						isSelected.put(i, true);
						selectPartner.put(chatFriend.getId(),
								chatFriend.getName());
						selectCount++;
					}
				}
				selectAll.setText(R.string.mass_select_no);
			} else if (selectAll.getText().toString()
					.equals(getString(R.string.mass_select_no))) {
				for (int i = 0; i < adapter.getCount(); i++) {
					Object obj = adapter.getItem(i);
					if (obj instanceof ChatFriend) {
						isSelected.put(i, false);
					}
				}
				selectPartner.clear();
				selectCount = 0;
				selectAll.setText(R.string.mass_select_all);
			}
			adapter.notifyDataSetChanged();
			setButton();
		}
	};

	/**
	 * The row's own checkbox state decides the direction: a checked row is unchecked and removed,
	 * an unchecked one is checked and added.
	 */
	private OnClickListener partnerClick = new OnClickListener() {
		@Override
		public void onClick(View v) {

			CheckBox checkBox = (CheckBox) v
					.findViewById(R.id.mass_friend_checkBox);
			// The row view must carry its list position as an Integer tag, or this cast fails.
			int position = (Integer) v.getTag();
			Object obj = adapter.getItem(position);

			if (checkBox.isChecked()) {
				if (obj instanceof ChatFriend) {
					ChatFriend chatFriend = (ChatFriend) obj;
					selectPartner.remove(chatFriend.getId());
				}
				isSelected.put(position, false);
				selectCount--;
				// Unchecking any single friend always sets the label back to "select all".
				selectAll.setText(R.string.mass_select_all);
				checkBox.setChecked(false);
			} else {
				if (obj instanceof ChatFriend) {
					ChatFriend chatFriend = (ChatFriend) obj;
					selectPartner.put(chatFriend.getId(), chatFriend.getName());
				}
				isSelected.put(position, true);
				selectCount++;
				// The label switches to "select none" only when every friend is checked, for
				// example 5 of 5.
				if (selectCount == allCount) {
					selectAll.setText(R.string.mass_select_no);
				}
				checkBox.setChecked(true);
			}
			setButton();
		}
	};

	// 关闭界面广播接收器
	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

}
