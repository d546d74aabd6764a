/*
 * Shows one row each for contacts, SMS and call log, with local counts, server counts and
 * last-sync times, and lets the user start a sync for a row. Tapping a row opens a dialog, and the
 * confirmed choice launches the matching async task with the stored user id, name and password.
 * Background threads and tasks report back by posting Message codes to the one handler, which
 * updates the TextViews. onResume always reloads local counts; when logged in, it also refreshes
 * server counts and sync times, at most once per 15 seconds.
 */
package com.zenlevan.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevan.asynctask.AsyncTaskCallLog;
import com.zenlevan.asynctask.AsyncTaskContact;
import com.zenlevan.asynctask.AsyncTaskSms;
import com.zenlevan.bean.SyncStatus;
import com.zenlevan.bean.SyncStatusMgr;
import com.zenlevan.config.Config;
import com.zenlevan.config.ContextSave;
import com.zenlevan.config.Msg;
import com.zenlevan.thread.ThreadLoadLocalCount;
import com.zenlevan.thread.ThreadQuery;
import com.zenlevan.tools.NetworkStatus;
import com.zenlevan.tools.Tools;
import com.zenlevan.transmission.TransQuery;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class SyncActivity extends Activity {
	private LinearLayout layoutContacts;
	private LinearLayout layoutSms;
	private LinearLayout layoutCallog;

	private TextView localContacts;
	private TextView localCallLog;
	private TextView localSms;

	private TextView netContacts;
	private TextView netCallLog;
	private TextView netSms;
	
	private TextView lastSyncContacts;
	private TextView lastSyncSms;
	private TextView lastSyncCallLog;
	
	private SyncStatusMgr syncStatusMgr;

	/**
	 * Index of the radio item picked in the open sync dialog. The dialog's positive button reads
	 * it to choose the task mode.
	 */
	private int choiceWhich = 0; 

	/**
	 * Time in epoch milliseconds of the last server refresh. Because it starts at 0, the first
	 * onResume while logged in always queries the server.
	 */
	private long lastRefreshTime = 0;
	
	/**
	 * All calls to this formatter run on the main thread, through the handler, getLastSyncStatus
	 * and onPostExecute.
	 */
	private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syncml);

		// Other code can reach this screen through this static field. The handler field is already
		// set here because field initializers run before onCreate.
		Config.handlerSyncActivity = handler;
		
		syncStatusMgr = new SyncStatusMgr(this);

		layoutContacts = (LinearLayout) findViewById(R.id.main_contacts_layout);
		layoutSms = (LinearLayout) findViewById(R.id.main_sms_layout);
		layoutCallog = (LinearLayout) findViewById(R.id.main_call_layout);

		localContacts = (TextView) findViewById(R.id.main_contacts_localnum);
		localCallLog = (TextView) findViewById(R.id.main_call_localnum);
		localSms = (TextView) findViewById(R.id.main_sms_localnum);

		netContacts = (TextView) findViewById(R.id.main_contacts_netnum);
		netCallLog = (TextView) findViewById(R.id.main_call_netnum);
		netSms = (TextView) findViewById(R.id.main_sms_netnum);
		
		lastSyncContacts = (TextView) findViewById(R.id.main_contacts_lastsync);
		lastSyncSms = (TextView) findViewById(R.id.main_sms_lastsync);
		lastSyncCallLog = (TextView) findViewById(R.id.main_call_lastsync);
		
		layoutContacts.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSyncDialog("./contacts");
			}
		});

		layoutSms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSyncDialog("./sms");
			}
		});
		
		layoutCallog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSyncDialog("./calllog");
			}
		});
	}

	/**
	 * Builds and always shows a dialog. Without a connection it only holds a title and message,
	 * with no buttons. With a connection it offers the sync directions for the given source, and
	 * the positive button starts the matching task.
	 */
	private void showSyncDialog(String syncSource) {
		// 定义一个显示具体对象的Builder
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		NetworkStatus networkStatus = new NetworkStatus(this);

		if (networkStatus.isConnected()) {

			if ("./contacts".equalsIgnoreCase(syncSource)) {
				String[] items;

				int simCount =0;
				if (simCount > 0) {
					items = new String[]{ getString(R.string.twoWay),
							getString(R.string.importsimcontats) };
				} else {
					items = new String[]{ getString(R.string.twoWay)
					};
				}

				 builder.setTitle(getString(R.string.contacts));
				// The choice is reset for each dialog because the list preselects index 0 and the
				// listener only fires on a tap. Without the reset, a choice from an earlier dialog
				// would carry over.
				choiceWhich = 0;
				// No selection listener is set, so choiceWhich stays 0 and confirming always runs
				// the two-way contact task.
				builder.setSingleChoiceItems(items, 0, null);

				builder.setNegativeButton(getString(R.string.dialog_no), null);

				builder.setPositiveButton(getString(R.string.dialog_yes),
						new android.content.DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								switch (choiceWhich) {
								case 0:// 双向同步
									// Mode 1 is passed along with the credentials from
									// ContextSave.
									AsyncTaskContact asyncTask = new AsyncTaskContact(
											SyncActivity.this,
											handler,
											1,
											ContextSave.userid,
											ContextSave.unameString,
											ContextSave.password);
									asyncTask.execute();
									break;
								}
							}
						});

			} else if ("./sms".equalsIgnoreCase(syncSource)) {
				String[] items = { getString(R.string.fromClient),
						getString(R.string.fromServer) };

				 builder.setTitle(getString(R.string.sms));
				choiceWhich = 0;
				builder.setSingleChoiceItems(items, 0,
						new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								SyncActivity.this.choiceWhich = which;
							}
						});

				builder.setNegativeButton(getString(R.string.dialog_no), null);

				builder.setPositiveButton(getString(R.string.dialog_yes),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								// The item index maps to the task mode by adding one: the first
								// item gives mode 1 and the second gives mode 2.
								switch (choiceWhich) {
								case 0:

									AsyncTaskSms asyncTask = new AsyncTaskSms(SyncActivity.this, handler,
											1,
											ContextSave.userid, ContextSave.unameString,
											ContextSave.password);
									asyncTask.execute();
									break;

								case 1:
									AsyncTaskSms asyncTaskRestore = new AsyncTaskSms(SyncActivity.this, handler,
											2,
											ContextSave.userid,ContextSave.unameString,
											ContextSave.password);
									asyncTaskRestore.execute();
									break;

								}

							}
						});
			} else if ("./calllog".equalsIgnoreCase(syncSource)) {

				String[] items = { getString(R.string.fromClient),
						getString(R.string.fromServer) };

				builder.setTitle(getString(R.string.call));
				
				builder.setSingleChoiceItems(items, 0, null);
				choiceWhich = 0;
				builder.setSingleChoiceItems(items, 0,
						new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								SyncActivity.this.choiceWhich = which;
							}
						});
				builder.setNegativeButton(getString(R.string.dialog_no), null);
				
				
				builder.setPositiveButton(getString(R.string.dialog_yes),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								// This follows the same mapping as SMS: index 0 starts mode 1 and
								// index 1 starts mode 2.
								switch (choiceWhich) {
								case 0:
									AsyncTaskCallLog asyncTaskCallLog = new AsyncTaskCallLog(SyncActivity.this,
											handler,
											1,
											ContextSave.userid,
											ContextSave.unameString,
											ContextSave.password);
									asyncTaskCallLog.execute();
									break;

								case 1:
									AsyncTaskCallLog asyncTaskCallLog1 = new AsyncTaskCallLog(SyncActivity.this,
											handler,
											2,
											ContextSave.userid,
											ContextSave.unameString,
											ContextSave.password);
									asyncTaskCallLog1.execute();
									break;

								}

							}
						});
			}

		} else {

			builder.setMessage(R.string.toast_network_error).setTitle(
					R.string.nowifiInfo_title);

		}
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	@Override
	protected void onDestroy() {
		// Clears the static reference so it stops pointing at this destroyed activity's handler.
		Config.handlerSyncActivity = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 加载本地数量显示
		ThreadLoadLocalCount thread = new ThreadLoadLocalCount(this, handler, 20);

		thread.start();

		// 加载net服务器数量显示,间隔15s
		if (ContextSave.isLogin
				&& (lastRefreshTime + 15000 < System.currentTimeMillis())) {
			ThreadQuery threadQuery = new ThreadQuery(this, handler,
					ContextSave.unameString, ContextSave.password);

			threadQuery.start();
			
			// The task does nothing in the background; it only calls getLastSyncStatus on the main
			// thread once it finishes.
			new AsyncTaskLoadSyncTime().execute();			

			// 更新上次刷新时间
			lastRefreshTime = System.currentTimeMillis();

		}

	}

	/**
	 * This handler is created with the no-argument constructor during activity construction, so it
	 * is bound to the main looper. It is therefore allowed to touch views.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message message) {
			switch (message.what) {
			// What 1 carries in obj is shown as a long toast.
			case 1:
				Tools.showToast(getApplicationContext(), Toast.LENGTH_LONG,
						String.valueOf(message.obj));
				break;

			// Each load request starts a new ThreadLoadLocalCount, passing the request code
			// through so the thread can tell which count was asked for.
			case Msg.LOAD_ALL:
			case Msg.LOAD_CONTACT_COUNT:
			case Msg.LOAD_SMS_COUNT:
			case Msg.LOAD_CALLLOG_COUNT:
				ThreadLoadLocalCount thread = new ThreadLoadLocalCount(
						SyncActivity.this, handler, message.what);
				thread.start();

				break;

			case Msg.REFRESH_LOCAL_CONTACT_COUNT:
				localContacts.setText(String.valueOf(message.obj));

				break;

			case Msg.REFRESH_LOCAL_SMS_COUNT:
				localSms.setText(String.valueOf(message.obj));

				break;

			case Msg.REFRESH_LOCAL_CALLLOG_COUNT:
				localCallLog.setText(String.valueOf(message.obj));

				break;

			case Msg.REFRESH_SERVER_CONTACT_COUNT:
				// Server counts arrive as Integer objects in obj.
				netContacts.setText(String.valueOf((Integer)message.obj));
				break;

			case Msg.REFRESH_SERVER_SMS_COUNT:
				netSms.setText(String.valueOf((Integer)message.obj));

				break;

			case Msg.REFRESH_SERVER_CALLLOG_COUNT:
				netCallLog.setText(String.valueOf((Integer)message.obj));

				break;
				
			// obj picks the row: 1 for contacts, 2 for SMS, 3 for call log. The status is looked
			// up under the key userid-row, for example "42-2" for SMS when userid is 42. A missing
			// entry blanks that row's label.
			case Msg.REFRESH_LAST_SYNC_TIME:
				int type = (Integer) message.obj;
				SyncStatusMgr itemMgr = new SyncStatusMgr(SyncActivity.this);				
				HashMap<String, SyncStatus> map = itemMgr.get();

				switch (type) {
				case 1:
					SyncStatus item = map.get(ContextSave.userid + "-"+ 1);
					if (item != null) {
						// For contacts, only status type 1 is shown. An entry of any other type
						// leaves the label unchanged.
						if (item.getType() == 1) {
							String s = MessageFormat.format(
									getString(R.string.contsta_last_sync_at),
									sdf.format(item.getTime()));
							lastSyncContacts.setText(s);
						}
					}else{
						lastSyncContacts.setText("");
					}
					break;
				case 2:
					SyncStatus item2 = map.get(ContextSave.userid + "-"+ 2);
					if (item2 != null){
						// Type 2 is labelled with the fromClient string and type 3 with
						// fromServer. Other types leave the label unchanged.
						if (item2.getType() == 2) {
							String s = MessageFormat.format(
									getString(R.string.last_sync_at),
									getString(R.string.fromClient),
									sdf.format(item2.getTime()));
							lastSyncSms.setText(s);
							break;
						} else if (item2.getType() == 3) {
							String s = MessageFormat.format(
									getString(R.string.last_sync_at),
									getString(R.string.fromServer),
									sdf.format(item2.getTime()));
							lastSyncSms.setText(s);
						}
					}else{
						lastSyncSms.setText("");
					}
					break;
				case 3:
					SyncStatus item3 = map.get(ContextSave.userid + "-"+ 3);
					if (item3 != null){
						if (item3.getType() == 2) {
							String s = MessageFormat.format(
									getString(R.string.last_sync_at),
									getString(R.string.fromClient),
									sdf.format(item3.getTime()));
							lastSyncCallLog.setText(s);
							break;
						} else if (item3.getType() == 3) {
							String s = MessageFormat.format(
									getString(R.string.last_sync_at),
									getString(R.string.fromServer),
									sdf.format(item3.getTime()));
							lastSyncCallLog.setText(s);
						}
					}else{
						lastSyncCallLog.setText("");
					}
					
					break;
				}
				break;
			// Code 0 refreshes all three last-sync labels at once.
			case 0:
				getLastSyncStatus();			

				break;

			case Msg.ACTION_QUERY:
				// obj is a TransQuery. Its data count fills all three server totals in one
				// message.
				TransQuery trans = (TransQuery) message.obj;

				netContacts.setText(String.valueOf(trans.getDataCount().getContact_current()));
				netSms.setText(String.valueOf(trans.getDataCount().getSms_current()));
				netCallLog.setText(String.valueOf(trans.getDataCount().getCalllog_current()));

				break;

			}

		}
	};
	
	/**
	 * Reads the saved sync statuses once and fills all three last-sync labels from the keys
	 * userid-1, userid-2 and userid-3. Unlike the per-row handler case, a missing entry leaves the
	 * label unchanged rather than clearing it.
	 */
	private void getLastSyncStatus(){
		HashMap<String, SyncStatus> map = syncStatusMgr.get();
		SyncStatus item = map.get(ContextSave.userid + "-"+ 1);
		if (item != null) {
			if (item.getType() == 1) {
				String s = MessageFormat.format(
						getString(R.string.contsta_last_sync_at),
						sdf.format(item.getTime()));
				lastSyncContacts.setText(s);
			}
		}
		SyncStatus item2 = map.get(ContextSave.userid + "-"+ 2);
		if (item2 != null)
			if (item2.getType() == 2) {
				String s = MessageFormat.format(getString(R.string.last_sync_at),
						getString(R.string.fromClient),
						sdf.format(item2.getTime()));
				lastSyncSms.setText(s);
			} else if (item2.getType() == 3) {
				String s = MessageFormat.format(getString(R.string.last_sync_at),
						getString(R.string.fromServer),
						sdf.format(item2.getTime()));
				lastSyncSms.setText(s);
			}

		item2 = map.get(ContextSave.userid + "-"
				+ 3);
		if (item2 != null)
			if (item2.getType() == 2) {
				String s = MessageFormat.format(
						getString(R.string.last_sync_at),
						getString(R.string.fromClient),
						sdf.format(item2.getTime()));
				lastSyncCallLog.setText(s);
			} else if (item2.getType() == 3) {
				String s = MessageFormat.format(getString(R.string.last_sync_at),
						getString(R.string.fromServer),
						sdf.format(item2.getTime()));
				lastSyncCallLog.setText(s);
			}
	}
	
	/**
	 * Used only to defer getLastSyncStatus to onPostExecute, which runs on the main thread.
	 */
	private class AsyncTaskLoadSyncTime extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			getLastSyncStatus();
			
			super.onPostExecute(result);
		}
	}

}
