/*
 * Lists the phone contacts prepared in ActivityAddFromContacts.contactList and lets the user add
 * or invite each one. Tapping a contact that has a username shows a loading dialog and queues an
 * AddF_FindFriendBean. The reply comes back as a SHOW_CONTACT message to the handler this screen
 * places in ChatStaticVariables.handlerChatShowContact in onCreate and withdraws in onDestroy. A
 * contact without a username gets an SMS invite instead.
 */
package com.zenlevan.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevan.android.R;
import com.zenlevan.bean.AddForContact;
import com.zenlevan.tools.Base64;
import com.zenlevan.tools.MySharedPreferences;
import com.zenlevan.tools.Tools;
import com.zenlevan.transBean.AddF_FindFriendBean;

import java.util.List;

public class AddF_ShowContactActivity extends Activity {

	private static final int ERROR = 0;
	private static final int CODE = 1111;
	private TextView backTV;
	private TextView titleTV;
	private TextView show_contact_not;
	private ListView listView;
	private MyAdapter adapter;
	private List<AddForContact> listContact = null;
	/**
	 * Lets other screens close this one through the close-activity broadcast; registered in
	 * onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			finish();
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled on
	 * the UI thread.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case ChatMsg.SHOW_CONTACT:// 获取好友信息
					// Any reply dismisses the loading dialog; only code 0 moves on, otherwise the
					// list stays open for another try.
					dialog.cancel();
					AddF_FindFriendBean cff = (AddF_FindFriendBean) msg.obj;
					if (cff.getCode() == 0) {
						Intent intent = new Intent(AddF_ShowContactActivity.this, ActivityAddFriend.class);
						intent.putExtra("account", cff.getAccount());
						// The nickname arrives Base64-encoded and is decoded before it is handed
						// on; the other fields pass through unchanged.
						intent.putExtra("nickname", Base64.decodeString2String(cff.getNickName()));
						intent.putExtra("photo", cff.getPhoto());
						intent.putExtra("friendid", cff.getFriendId());
						startActivity(intent);
						// Closing here means Back from the add-friend screen does not return to
						// this list.
						finish();
					}
					break;
				default:
					break;
			}
		}
	};
	private Dialog dialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_add_f__show_contact);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_custom_left);
		// 将自己的handler放到静态变量
		ChatStaticVariables.handlerChatShowContact = handler;
		dialog = Tools.creatLoadingTopDialog(AddF_ShowContactActivity.this, getString(R.string.searching));
		backTV = (TextView) findViewById(R.id.title_back_tv);
		titleTV = (TextView) findViewById(R.id.title_tv);
		show_contact_not = (TextView) findViewById(R.id.show_contact_not);

		titleTV.setText(R.string.show_contact_title);
		backTV.setText(R.string.show_contact_back);

		listView = (ListView) findViewById(R.id.contact_friend_lv);
		// Shares the list with ActivityAddFromContacts by reference; an empty list shows the
		// not-found text instead of the ListView.
		listContact = ActivityAddFromContacts.contactList;
		for (AddForContact addForContact : listContact) {
			System.out.println("getUsername=" + addForContact.getUsername());
			System.out.println("getMobile=" + addForContact.getMobile());
			System.out.println("getFriendid=" + addForContact.getFriendid());
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.rem365.closeActivity");
		registerReceiver(closeReceiver, filter);

		if (listContact.size() == 0) {
			listView.setVisibility(View.GONE);
			show_contact_not.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			show_contact_not.setVisibility(View.GONE);
			adapter = new MyAdapter(AddF_ShowContactActivity.this, R.layout.show_contact_item, listContact);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// listview点击事件
					String account = listContact.get(arg2).getUsername();
					System.out.println("account=" + listContact.get(arg2).getUsername());
					// A null or empty username marks a contact without an account, so the tap
					// opens the SMS app addressed to its mobile number with the invite text
					// followed by the user's own username.
					if (account == null || account.equals("")) {
						System.out.println("mobile=" + listContact.get(arg2).getMobile());
						Uri smsToUri = Uri.parse("smsto:" + listContact.get(arg2).getMobile());
						Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
						intent.putExtra("sms_body", getString(R.string.show_contact_sms) + MySharedPreferences.getUsername(AddF_ShowContactActivity.this));
						startActivity(intent);
					} else {
						// The dialog stays up until the handler receives the SHOW_CONTACT reply.
						dialog.show();
						AddF_FindFriendBean caf = new AddF_FindFriendBean();
						caf.setAccount(account);
						try {
							ChatStaticVariables.sendQueue.put(caf);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

			});
		}
	}

	/**
	 * Adapter over the contact list; each row shows the display name with either an add label or
	 * an invite label.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context context;
		private int textViewResourceId;
		private LayoutInflater inflater;
		private List<AddForContact> list = null;

		public MyAdapter(Context context, int textViewResourceId, List<AddForContact> list) {
			this.context = context;
			this.textViewResourceId = textViewResourceId;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int index) {
			return list.get(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final AddF_ViewHolder holder;
			if (null == null) {
				holder = new AddF_ViewHolder();
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.show_contact_item, null);
				}
				holder.contact_name = (TextView) convertView.findViewById(R.id.contact_name);
				holder.contact_friend_add = (TextView) convertView.findViewById(R.id.contact_friend_add_tv);
				holder.contact_friend_invite = (TextView) convertView.findViewById(R.id.contact_friend_invite_tv);
				convertView.setTag(holder);
			} else {
				holder = (AddF_ViewHolder) convertView.getTag();
			}

			AddForContact contact = list.get(position);

			// A null display name shows as empty text; any other name is trimmed.
			holder.contact_name.setText((contact.getDisplayName() == null) ? "" : contact.getDisplayName().trim());

			// Uses the same null-or-empty username test as the click handler, so the label matches
			// what a tap does: add for accounts, invite otherwise.
			if (contact.getUsername() == null || contact.getUsername().equals("")) {
				holder.contact_friend_add.setVisibility(View.GONE);
				holder.contact_friend_invite.setVisibility(View.VISIBLE);
			} else {
				holder.contact_friend_add.setVisibility(View.VISIBLE);
				holder.contact_friend_invite.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
		// The static slot is cleared only while it still holds this instance's handler, so a newer
		// instance that has replaced it keeps receiving replies.
		if (ChatStaticVariables.handlerChatShowContact == handler) ChatStaticVariables.handlerChatShowContact = null; // later lookups are not this screen's
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request code CODE closes this screen as well.
		if (requestCode == CODE) {
			finish();
		}
	}

}
