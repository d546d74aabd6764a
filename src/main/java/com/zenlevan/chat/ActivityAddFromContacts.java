/*
 * Lets the user find friends among the phone's contacts once the contacts feature is enabled and
 * verified on the server. onCreate registers the shared handler in
 * ChatStaticVariables.handlerChatContact, then posts a runnable that puts a TransCheckOpenContact
 * on ChatStaticVariables.sendQueue; replies arrive in the handler by msg.what. The status code in
 * the reply decides which buttons appear and what they do. Showing contacts reads the device
 * contacts into the static contactList, sends them, and the reply reorders that list before
 * AddF_ShowContactActivity is started. The popups darken the window through the shared lp, and
 * alpha 0.5 doubles as the "popup open" flag.
 */
package com.zenlevan.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevan.android.R;
import com.zenlevan.bean.AddForContact;
import com.zenlevan.tools.Tools;
import com.zenlevan.transBean.AddF_SendMobileBean;
import com.zenlevan.transBean.TransCheckOpenContact;
import com.zenlevan.transBean.TransStopContacts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 从电话本添加好友
 * 
 *
 */
public class ActivityAddFromContacts extends Activity {
	private ArrayList<AddForContact> openContactList = new ArrayList<AddForContact>();
	private LinearLayout show;
	private Button open_btn, delete_btn;
	/**
	 * Filled from the CHECK_CONTACT reply, used in labels and intent extras, and reset to "" once
	 * a delete is confirmed.
	 */
	private String countryCode = null;
	private String phone = null;
	private TextView msgTV, sendedTV;
	/**
	 * Stays 2 until the status reply arrives; 0 means enabled, 2 means a number is bound but
	 * unverified, and any other value only shows open_btn, which then leads to ActivityGetSMSCode.
	 */
	private int code = 2;
	private Dialog dialog;
	public DeleteContactsPupopWindow menuWindow = null;
	public StopContactsPupopWindow menuStopWindow = null;
	private Dialog dialogTop;
	/**
	 * Built by findContacts, mapping a mobile number to its local entry so that server results can
	 * get their display names back; it stays null until contacts are read.
	 */
	private Map<String, AddForContact> map = null;
	/**
	 * Closes this screen on the "com.rem365.closeActivity" broadcast; registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	// 背景透明
	public android.view.WindowManager.LayoutParams lp;
	private TextView backTV, titleTV;
	private ImageView imageView;
	/**
	 * Static, so the list survives this activity finishing; ADD_FORCONTACT reorders it just before
	 * the next screen starts.
	 */
	public static ArrayList<AddForContact> contactList;
	public static final String PAR_KEY = "contact";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_for_contact_friend);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_custom_left);
		initView();
		lp = getWindow().getAttributes();
		// The handler must be registered before the status check is queued, or the reply would
		// have nowhere to go.
		ChatStaticVariables.handlerChatContact = handler;
		dialogTop = Tools.creatLoadingTopDialog(this, R.string.load_data_inprocess);
		dialog = Tools.creatLoadingCentreDialog(this);
		titleTV.setText(R.string.phone_contact);
		backTV.setText(R.string.add);
		imageView.setVisibility(View.GONE);
		open_btn.setVisibility(View.GONE);
		dialog.show();
		// The check is queued from the main thread after onCreate returns, with the loading dialog
		// already shown; the reply's CHECK_CONTACT case cancels it.
		handler.post(runnable);
		// 注册自定义动作（adction）
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.rem365.closeActivity");
		registerReceiver(closeReceiver, filter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
		// Drops a still-pending status runnable, and clears the static handler only if it is still
		// this instance's, so a newer screen's registration is kept.
		handler.removeCallbacksAndMessages(null);
		if (ChatStaticVariables.handlerChatContact == handler) {
			ChatStaticVariables.handlerChatContact = null;
		}
	}

	private void initView() {
		show = (LinearLayout) findViewById(R.id.sended_countrycode_ll);
		open_btn = (Button) findViewById(R.id.start_contact_btn);
		delete_btn = (Button) findViewById(R.id.delete_contact_btn);
		msgTV = (TextView) findViewById(R.id.for_contact_msg);
		sendedTV = (TextView) findViewById(R.id.sended_countrycode);
		backTV = (TextView) findViewById(R.id.title_back_tv);
		titleTV = (TextView) findViewById(R.id.title_tv);
		imageView = (ImageView) findViewById(R.id.imageView);
	}

	// 返回
	public void back(View v) {
		finish();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ChatMsg.CHECK_CONTACT:
				TransCheckOpenContact temp = (TransCheckOpenContact) msg.obj;
				code = temp.getCode();
				countryCode = temp.getCountryCode();
				phone = temp.getPhone();
				dialog.cancel();
				// Enabled: the buttons become "show contacts" and "stop using". Otherwise open_btn
				// leads to verification, and code 2 also shows the bound number with a delete
				// option.
				if (code == 0) {
					imageView.setImageResource(R.drawable.mobile_binded_icon);
					imageView.setVisibility(View.VISIBLE);
					open_btn.setVisibility(View.VISIBLE);
					delete_btn.setVisibility(View.VISIBLE);
					open_btn.setText(R.string.show_contact_title);
					delete_btn.setText(R.string.show_contact_disable);
					open_btn.setOnClickListener(showContacts);
					delete_btn.setOnClickListener(stopContacts);
				} else {
					imageView.setImageResource(R.drawable.mobile_unbind_icon);
					imageView.setVisibility(View.VISIBLE);
					open_btn.setVisibility(View.VISIBLE);
					if (code == 2) {
						// With countryCode "1" and phone "5550100" the text reads "...+15550100
						// ...".
						String s = getString(R.string.add_contact_not_verified1) + "+" + countryCode + phone + " "
								+ getString(R.string.add_contact_not_verified2);
						sendedTV.setText(s);
						msgTV.setVisibility(View.GONE);
						show.setVisibility(View.VISIBLE);
						delete_btn.setVisibility(View.VISIBLE);
						delete_btn.setOnClickListener(delete);
						open_btn.setText(R.string.verify_now);
					}
					open_btn.setOnClickListener(open);
				}
				break;
			case ChatMsg.ADD_FORCONTACT:
				dialogTop.cancel();
				AddF_SendMobileBean smb = (AddF_SendMobileBean) msg.obj;
				// Each returned entry whose mobile matches a local contact replaces that contact,
				// keeps its display name and moves to the front; from [A, B, C] with B and C
				// returned, the list becomes [C', B', A]. Returned numbers with no local match are
				// ignored.
				List<AddForContact> listOpen = smb.getList();
				dialog.cancel();
				for (AddForContact af : listOpen) {
					AddForContact item = map.get(af.getMobile());
					if (item != null) {
						String displayName = item.getDisplayName();
						contactList.remove(item);
						af.setDisplayName(displayName);
						contactList.add(0, af);
					}
				}
				Intent intent = new Intent(ActivityAddFromContacts.this, AddF_ShowContactActivity.class);

				startActivity(intent);
				// Finishing after the start makes back from the contact list skip this screen.
				finish();
				break;
			case ChatMsg.STOP_CONTACTS:
				dialog.cancel();
				// arg1 0 means the server stopped the feature, so the screen closes; anything else
				// keeps it open with a failure toast.
				int code1 = msg.arg1;
				if (code1 == 0) {
					Toast.makeText(ActivityAddFromContacts.this,
							getString(R.string.show_contact_stop_success), Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(ActivityAddFromContacts.this, getString(R.string.show_contact_stop_fail),
							Toast.LENGTH_SHORT).show();
				}

				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Bound to open_btn only when code is not 0; unverified numbers go to ActivityCheckContact and
	 * all others to ActivityGetSMSCode, both with the country code and mobile as extras.
	 */
	private OnClickListener open = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			if (code == 2) {
				intent.setClass(ActivityAddFromContacts.this, ActivityCheckContact.class);
			} else {
				intent.setClass(ActivityAddFromContacts.this, ActivityGetSMSCode.class);
			}
			intent.putExtra("countrycode", countryCode);
			intent.putExtra("mobile", phone);
			startActivity(intent);
			finish();
		}
	};
	/**
	 * Darkens the window and asks for confirmation to delete the bound number shown in the
	 * message.
	 */
	private OnClickListener delete = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 背景变暗
			lp.alpha = 0.5f;
			getWindow().setAttributes(lp);
			// 实例化DeleteContactsPupopWindow
			menuWindow = new DeleteContactsPupopWindow(ActivityAddFromContacts.this, itemsOnClick, getString(R.string.add_contact_delete1) + "+"
					+ countryCode + phone + " " + getString(R.string.add_contact_delete2),onTouchListener);
			// 显示窗口
			menuWindow.showAtLocation((View) findViewById(R.id.from_contact_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);// 设置layout在PopupWindow中显示的位置
		}
	};


	/**
	 * Darkens the window and asks for confirmation to stop the enabled contacts feature.
	 */
	private OnClickListener stopContacts = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 背景变暗
			lp.alpha = 0.5f;
			getWindow().setAttributes(lp);
			// 实例化StopContactsPupopWindow
			menuStopWindow = new StopContactsPupopWindow(ActivityAddFromContacts.this, itemsStopOnClick,onTouchListener);
			// 显示窗口
			menuStopWindow.showAtLocation((View) findViewById(R.id.from_contact_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);// 设置layout在PopupWindow中显示的位置
		}
	};
	/**
	 * Reads the contacts on the main thread, then queues them; dialogTop is cancelled when the
	 * ADD_FORCONTACT reply arrives.
	 */
	private OnClickListener showContacts = new OnClickListener() {

		@Override
		public void onClick(View v) {
			dialogTop.show();
			// 需要选择的电话本联系人
			try {
				contactList = findContacts();
				sendMobile();
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	};

	/*
	 * 查询通讯录功能的开启状态
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			checkOpenContact();
		}
	};
	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {

		// Every click dismisses the popup first. Delete clears the stored number, returns the
		// layout to its "start using" state and queues a TransStopContacts, whose answer comes
		// back as STOP_CONTACTS. Cancel only restores the brightness.
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.alert_btn_delete:
				menuWindow.dismiss();
				// 界面 去掉背景变暗
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				phone = "";
				countryCode = "";
				show.setVisibility(View.GONE);
				msgTV.setVisibility(View.VISIBLE);
				delete_btn.setVisibility(View.GONE);
				open_btn.setText(R.string.start_using);
				dialog.show();
				TransStopContacts smb = new TransStopContacts();
				try {
					ChatStaticVariables.sendQueue.put(smb);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;
			case R.id.alert_btn_canler:
				menuWindow.dismiss();
				// 界面 去掉背景变暗
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				break;

			default:
				break;
			}
		}
	};

	// 为弹出窗口实现监听类
	private OnClickListener itemsStopOnClick = new OnClickListener() {

		// Same as the delete popup, except that the layout is left unchanged; a successful
		// STOP_CONTACTS reply closes the screen.
		public void onClick(View v) {
			menuStopWindow.dismiss();
			switch (v.getId()) {
			case R.id.alert_btn_delete:

				menuStopWindow.dismiss();
				// 界面 去掉背景变暗
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				dialog.show();
				TransStopContacts smb = new TransStopContacts();
				try {
					ChatStaticVariables.sendQueue.put(smb);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;

			case R.id.alert_btn_canler:
				menuStopWindow.dismiss();
				// 界面 去掉背景变暗
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				break;

			default:
				break;
			}
		}
	};
	/**
	 * 点击弹出窗口以外的区域时，关闭弹出窗口并恢复背景
	 */
	private OnTouchListener onTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// pop_layout's top is measured within the popup's view, so a touch released above it
			// counts as a tap outside the popup.
			int height = v.findViewById(R.id.pop_layout).getTop();

			int y = (int) event.getY();
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (y < height) {
					if (menuStopWindow != null) {
						menuStopWindow.dismiss();
					}
					if (menuWindow != null) {
						menuWindow.dismiss();
					}
					// 界面 去掉背景变暗
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
				}
			}
			// Every touch is consumed, so touches never pass through to the content under the
			// popup.
			return true;
		}
	};
	/**
	 * 监听返回键，弹出窗口显示时先关闭弹出窗口
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// While a popup is showing, back only closes it and restores the brightness; both popups
		// are dismissed because either one may be the open one.
		if (keyCode == KeyEvent.KEYCODE_BACK && lp.alpha == 0.5) {
			// 取消主界面的背景黑色
			lp.alpha = 1f;
			getWindow().setAttributes(lp);
			// 取消弹出界面的背景黑色
			if (menuStopWindow != null) {
				menuStopWindow.dismiss();
			}
			if (menuWindow != null) {
				menuWindow.dismiss();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/*
	 * 向后台查询通讯录功能是否已开启
	 */
	private void checkOpenContact() {
		TransCheckOpenContact temp = new TransCheckOpenContact();
		try {
			ChatStaticVariables.sendQueue.put(temp);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Sends the whole contactList together with the bound country code; the match result comes
	 * back as ADD_FORCONTACT.
	 */
	private void sendMobile() throws InterruptedException, JSONException {
		AddF_SendMobileBean smb = new AddF_SendMobileBean();
		smb.setList(contactList);
		smb.setCountryCode(countryCode);
		ChatStaticVariables.sendQueue.put(smb);
	}

	/*
	 * 读取手机通讯录中联系人的手机号码
	 */
	public  ArrayList<AddForContact> findContacts() {
		map = new HashMap<String, AddForContact>();
		ArrayList<AddForContact> list = new ArrayList<AddForContact>();
		// 获取手机联系人
		Cursor contactsCursor = getContentResolver().query(Contacts.CONTENT_URI, null, null, null,
				Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

		// 循环遍历
		while (contactsCursor.moveToNext()) {
			int nameIndex = contactsCursor.getColumnIndex(PhoneLookup.DISPLAY_NAME);
			String name = contactsCursor.getString(nameIndex);// 取得联系人名字
			int idx = contactsCursor.getColumnIndex(Contacts.Photo.PHOTO_ID);
			contactsCursor.getString(idx);
			idx = contactsCursor.getColumnIndex(ContactsContract.Contacts._ID);
			String contactsId = contactsCursor.getString(idx);// 取得ID

			// 根据联系人的ID取得联系人电话
			Cursor phoneCursor = getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + contactsId, null, null);

			while (phoneCursor.moveToNext()) {
				AddForContact temp = new AddForContact();
				int i = phoneCursor.getInt(phoneCursor.getColumnIndex(Phone.TYPE));
				String mobile = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.NUMBER));
				if (i == Phone.TYPE_MOBILE) {
					temp.setDisplayName(name);
					if (mobile.indexOf("+") == 0) {
						int sp = mobile.trim().indexOf(" ");
						if (sp > 0) {
							temp.setMobile(mobile.trim().substring(sp + 1).replace(" ", ""));
							temp.setContryCode(mobile.trim().substring(0, sp));
						}
					} else {
						temp.setMobile(mobile);
						temp.setContryCode(countryCode);
					}
					list.add(temp);
					map.put(temp.getMobile(), temp);
				}
			}

			// Each contact opens its own phone cursor, so it is closed inside the loop.
			phoneCursor.close();
		}
		contactsCursor.close();
		return list;
	}

}
