/*
 * Shows a batch of contacts received from another device and lets the user merge the chosen ones
 * into the phone book. init takes the received Protocol out of MainActivity.contactsProtocolMap
 * using the "key" extra, lists its contacts all preselected and plays a sound. Accepting starts
 * ThreadPoneBook, which merges the selection through the shared MainActivity.contactsMgr and
 * reports success via MainActivity.titleHandler.
 */
package com.zenlevan.android;

import android.app.ListActivity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevan.adapter.AdapterContact;
import com.zenlevan.bean.Contact;
import com.zenlevan.bean.ContactMgr;
import com.zenlevan.bean.Protocol;
import com.zenlevan.tools.Tools;

import java.util.ArrayList;

/**
 * 接收联系人界面
 * 
 */
public class ContactsReceiveActivity extends ListActivity {
	private AdapterContact adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactsreceive);
		init();
	}

	private void init() {
		// 获取protocol
		long key = getIntent().getExtras().getLong("key");

		Protocol protocol = MainActivity.contactsProtocolMap.get(key);
		// The entry is removed right after it is read, so each received batch is consumed once;
		// relaunching with the same key finds nothing and closes.
		MainActivity.contactsProtocolMap.remove(key);
		// map中是否存
		if (protocol == null) {
			finish();
			return;
		}
		// 显示list
		String title = protocol.getCommand().getNote().replace("\\n", "\n");
		TextView tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setText(title);
		final CheckBox cb_select = (CheckBox) this.findViewById(R.id.cb_selectall);
		cb_select.setChecked(true);
		cb_select.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				adapter.selectAll(cb_select.isChecked());
			}
		});
		// The adapter also gets the select-all checkbox; all rows start selected to match its
		// checked state.
		adapter = new AdapterContact(this.getApplicationContext(), protocol.getCommand().getPhoneBookList(), cb_select);
		adapter.selectAll(true);
		this.setListAdapter(adapter);

		// 接收处理
		Button btn_accept = (Button) this.findViewById(R.id.btn_accept);
		btn_accept.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<Contact> list = adapter.getSelectList();
				if (list.size() > 0) {
					//增加到通讯录
					ThreadPoneBook thread = new ThreadPoneBook(list);
					thread.start();
					Tools.showToast(getApplicationContext(), Toast.LENGTH_SHORT, "开始处理名片,请稍后...");
				}
				// The screen closes on accept whether or not anything was selected; the merge goes
				// on in the background thread.
				finish();
			}
		});
		// 拒绝处理
		Button btn_refuse = (Button) this.findViewById(R.id.btn_refuse);
		btn_refuse.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关闭界面
				finish();
			}
		});
		try{
			// Any failure creating or playing the sound is swallowed so the screen still works; on
			// completion the player releases itself.
			MediaPlayer mediaPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.resfile);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mediaPlayer.start();
		}catch(Exception e){}
	}
	
	protected void onDestroy() {
		if (adapter != null) adapter.clearBitmap();
		super.onDestroy();
	};
	/**
	 * 处理列表的线程
	 * 
	 */
	private class ThreadPoneBook extends Thread {
		private ArrayList<Contact> list;

		public ThreadPoneBook(ArrayList<Contact> list) {
			this.list = list;
		}

		public void run() {
			// Creates the shared ContactMgr on first use if no other screen has set it yet.
			if (MainActivity.contactsMgr == null) {
				MainActivity.contactsMgr = new ContactMgr(getApplicationContext());
			}
			MainActivity.contactsMgr.fuseToSystem(list);
			// Message 1 carries the success text as its object to the title handler.
			MainActivity.titleHandler.sendMessage(MainActivity.titleHandler.obtainMessage(1, getString(R.string.receive_contacts_success)));
		}

	}

}
