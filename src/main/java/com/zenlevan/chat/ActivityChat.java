/*
 * Shows one chat conversation and sends text and files in it. A conversation is with a friend
 * (type 0), a device (type 1), or a group (type 2), where the id extra is a JSON array of friend
 * ids. Stored messages are read from ChatSmsMgr into AdapterChat; outgoing ones are saved through
 * ChatStaticVariables.chatSmsMgr and queued on ChatStaticVariables.sendQueue. The list then
 * redraws through the handler, which is also published in ChatStaticVariables.handlerChat. Files
 * go through AsyncTaskSendFile, which requests uuids, waits on receiveQueue for the answer, and
 * starts uploads. A once-a-second ThreadDownloadRefresh and an expression pager that inserts image
 * spans complete the screen.
 */
package com.zenlevan.chat;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevan.android.R;
import com.zenlevan.chat.ChatBuilder.TransChatSendSms;
import com.zenlevan.chat.ChatBuilder.TransRequestFileUuid;
import com.zenlevan.chatfile.Task;
import com.zenlevan.chatfile.TaskUploadMgr;
import com.zenlevan.chatfile.ThreadUpload;
import com.zenlevan.config.ContextSave;
import com.zenlevan.pulldown.PullDownView.OnPullDownListener;
import com.zenlevan.tools.Base64;
import com.zenlevan.tools.MD5;
import com.zenlevan.tools.MySharedPreferences;
import com.zenlevan.tools.Tools;
import com.zenlevan.view.ChatPullToRefreshBase.OnRefreshListener;
import com.zenlevan.view.ChatPullToRefreshListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityChat extends Activity implements OnPullDownListener,
		OnScrollListener {
	/**
	 * Conversation kind taken from the intent's int "type" extra. It picks the title, icon, sender
	 * id and stored message type; for 2, receiverId holds a JSON array of friend ids.
	 */
	private int type = 0;
	private AdapterChat adapter = null;
	private ChatPullToRefreshListView mPullRefreshListView;
	private ListView listview;
	private String photoPath;
	private ImageButton btn_fold;
	private ImageButton btn_face;

	private EditText et_content = null;
	private TextView title_tv = null;
	private TextView chat_title_online = null;
	private TextView back = null;
	private String titleLeftText;
	private ChatSmsMgr chatSmsMgr = null;

	/**
	 * For types 0 and 2 this is ThreadChatListener.id, and for type 1 the stored device id. For
	 * type 0 or 1 it stays null when the friend lookup in onCreate finds nothing.
	 */
	private String senderId;
	/**
	 * Per instance, so each ActivityChat keeps its own receiver.
	 */
	private String receiverId;

	/**
	 * Number of newest messages that onResume and refresh() load.
	 */
	private final int pageSize = 20;
	/**
	 * Message count asked for by pull-to-refresh. It starts at 20 and grows by pageSize on each
	 * pull (40, 60, ...). refresh() and onResume still load only pageSize.
	 */
	private int load = pageSize;

	private ChatFriend chatFriend = null;
	/**
	 * Peer icon handed to AdapterChat. It comes from the friend's stored bytes for type 0 and from
	 * a drawable for devices and groups; it stays null for an unknown device type.
	 */
	private Bitmap bmp = null;

	private ImageView look_friend = null;
	public static ImageView icon = null;
	private Context mCon;
	private Dialog mDialog;
	private ImageView chat_camera;
	private ImageView chat_photo;
	private ImageView chat_send_file;
	private ImageView chat_video;
	private LinearLayout chat_send_select_ll;
	private LinearLayout page_select;
	private ImageView page0;
	private ImageView page1;
	private ImageView page2;
	private ImageView page3;
	private ImageView page4;
	private ThreadDownloadRefresh threadDownloadRefresh;
	/**
	 * Mirrors whether the list is in ALWAYS_SCROLL transcript mode, so onScrollStateChanged
	 * changes the mode only on a transition.
	 */
	private boolean isTranscriptMode = true;
	/**
	 * True while the device popup is open; the back key then closes the popup instead of
	 * finishing.
	 */
	private boolean state = false;
	/**
	 * Window attributes whose alpha is dimmed to 0.5 while the popup is shown and set back to 1
	 * when it closes.
	 */
	private WindowManager.LayoutParams lp;
	private DeviceMsgPopupWindow menuWindow;
	/**
	 * Last touch point recorded by MsgListener.onTouch and read by onLongClick to place the copy
	 * dialog.
	 */
	private int x = 0;
	private int y = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera result for request 1 reads photoPath. If the activity is recreated while the
		// camera app is in front, the path would be lost without this restore.
		if (savedInstanceState != null) {
			photoPath = savedInstanceState.getString("photoPath");
		}
		// A window feature must be requested before setContentView; the framework throws if the
		// order is reversed.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.chat);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_custom_right_img);
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Other code posts refresh messages through this shared reference until onDestroy clears
		// it.
		ChatStaticVariables.handlerChat = handler;
		// Must run before any view field below is touched; the listeners and the type branches all
		// dereference them.
		findView();
		mCon = this;

		lp = this.getWindow().getAttributes();
		mDialog = Tools.creatLoadingCentreDialog(this);

		// initViewPager indexes these arrays from 0 up to 95, so each needs at least 96 entries.
		expressionImages = Expressions.expressionImgs;
		expressionImageNames = Expressions.expressionImgNames;
		expressionRegImgNames = Expressions.expressionRegImgNames;
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		ImageListener imageLinear = new ImageListener();

		chat_camera.setOnClickListener(imageLinear);
		chat_photo.setOnClickListener(imageLinear);
		chat_send_file.setOnClickListener(imageLinear);
		chat_video.setOnClickListener(imageLinear);

		// Any broadcast with this action finishes the chat; the receiver is unregistered in
		// onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.rem365.closeActivity");
		registerReceiver(closeReceiver, filter);

		// getExtras() returns null when the intent carries no extras, so the next line throws if
		// the caller passes none.
		Bundle bundle = getIntent().getExtras();
		type = bundle.getInt("type");
		receiverId = bundle.getString("id");
		System.out.println("接收者ID=" + receiverId);
		titleLeftText = bundle.getString("titleLeftText");
		Resources res = getResources();
		// In a group, receiverId is a JSON array string and each member is looked up under "0-" +
		// id. For ["5","9"] with names A and B the title becomes "A,B"; unknown ids are skipped.
		// Malformed JSON leaves the title empty.
		if (type == 2) {
			look_friend.setVisibility(View.GONE);
			chat_title_online.setVisibility(View.GONE);
			String title = "";
			try {
				JSONArray array = new JSONArray(receiverId);
				for (int i = 0; i < array.length(); i++) {
					ChatFriend chat = ChatStaticVariables.chatfriendMap
							.get("0-" + array.getString(i));
					if (chat != null) {
						// A comma is put only between names that are actually added.
						if (title.length() > 0) {
							title += ",";
						}
						title += chat.getName();
					}
				}
				title_tv.setText(title);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			bmp = BitmapFactory.decodeResource(res, R.drawable.pc_on);
			// Group messages are always sent from the logged-in account id.
			senderId = String.valueOf(ThreadChatListener.id);
		} else {
			// Friends and devices share one map keyed "type-id", e.g. "1-" + receiverId for a
			// device.
			chatFriend = ChatStaticVariables.chatfriendMap.get(type + "-"
					+ receiverId);
		}
		back.setText(titleLeftText == null ? getString(R.string.tab_content_message)
				: titleLeftText);
		look_friend.setOnClickListener(lookMsg);
		chatSmsMgr = new ChatSmsMgr();
		MsgListener msgListener = new MsgListener();
		// When no friend is found, title, icon, online label and senderId stay unset, and nothing
		// is marked read.
		if (chatFriend != null) {
			if (type == 0) {
				senderId = String.valueOf(ThreadChatListener.id);
				title_tv.setText(chatFriend.getName());
				if (chatFriend.getIcon() != null) {
					bmp = ChatTool.decodeByteToBitmap(chatFriend.getIcon());
				}
			} else if (type == 1) {
				senderId = MySharedPreferences.getDeviceId(this);
				title_tv.setText(chatFriend.getDevicename());
				// The device type string picks the icon, ignoring case; any other value leaves bmp
				// null.
				if ("pc".equalsIgnoreCase(chatFriend.getDevicetype())) {
					bmp = BitmapFactory.decodeResource(res, R.drawable.pc_on);
				} else if ("ipad".equalsIgnoreCase(chatFriend.getDevicetype())) {
					bmp = BitmapFactory.decodeResource(res, R.drawable.ipad);
				} else if ("iphone".equalsIgnoreCase(chatFriend.getDevicetype())) {
					bmp = BitmapFactory.decodeResource(res, R.drawable.iphone);
				} else if ("android".equalsIgnoreCase(chatFriend.getDevicetype())) {
					bmp = BitmapFactory.decodeResource(res,
							R.drawable.kp_register_button);
				} else if ("web".equalsIgnoreCase(chatFriend.getDevicetype())) {
					bmp = BitmapFactory.decodeResource(res, R.drawable.web);
				}
			}

			// Web devices get no online or offline label.
			if ("web".equalsIgnoreCase(chatFriend.getDevicetype())
					|| type == 2) {
				chat_title_online.setVisibility(View.GONE);
			} else {
				boolean online = false;
				// The "online" extra is used only when "type" was also put as the string "1". When
				// "type" is an int extra, as onCreate reads it, getString returns null and the
				// friend's own online flag decides.
				if (bundle.getString("type") != null
						&& bundle.getString("type").equals("1")) {
					online = bundle.getBoolean("online");
				} else {
					online = chatFriend.isOnline();
				}
				if (online) {
					chat_title_online.setText(R.string.online);
				} else {
					chat_title_online.setText(R.string.offline);
				}
			}
			// Marks this peer's messages as read on opening.
			chatSmsMgr.updateRead(ThreadChatListener.id, receiverId);
		}

		// Built only after type and bmp are settled, since both are passed in here.
		adapter = new AdapterChat(this, chatSmsMgr, type, bmp, msgListener);

		mPullRefreshListView = (ChatPullToRefreshListView) findViewById(R.id.pull_down_view);
		listview = mPullRefreshListView.getRefreshableView();
		listview.setDivider(null);
		listview.setAdapter(adapter);

		listview.setOnScrollListener(this);
		listview.setDividerHeight(0);
		// Polls the adapter each second; stopped by interrupt() in onDestroy.
		threadDownloadRefresh = new ThreadDownloadRefresh(handler);
		threadDownloadRefresh.start();

		Button btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text is trimmed, so an empty or whitespace-only input sends nothing.
				String content = et_content.getText().toString().trim();
				if (!content.equals("")) {
					ChatBuilder.TransChatSendSms trans = new ChatBuilder.TransChatSendSms();
					long currentTimeMillis = System.currentTimeMillis();
					// For a group, the server gets one type-0 ChatSms per member id. Locally a
					// single type-2 record is saved, whose receiver is the whole JSON array, so
					// the conversation shows one copy.
					if (type == 2) {
						try {
							JSONArray ids = new JSONArray(receiverId);
							for (int i = 0; i < ids.length(); i++) {
								ChatSms item = new ChatSms();
								JSONArray array = new JSONArray();
								JSONObject json = new JSONObject();
								try {
									json.put("type", "1");
									// Message content is a JSON array holding one object: type "1"
									// for text and the Base64 text as value.
									json.put("value",
											Base64.encodeString2String(content));
									array.put(json);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								item.setContent(array.toString());
								item.setCmt(currentTimeMillis);
								item
										.setSender(String
												.valueOf(ThreadChatListener.id));
								item.setReceiver(ids.getString(i));
								item.setSmt(currentTimeMillis);
								item.setRead(1);
								item.setType(0);
								item.setSuccess(1);
								trans.getList().add(item);
							}
						} catch (JSONException e) {

							e.printStackTrace();
						}
						ChatSms saveItem = new ChatSms();
						JSONArray array = new JSONArray();
						JSONObject json = new JSONObject();
						try {
							json.put("type", "1");
							json.put("value", Base64.encodeString2String(content));
							array.put(json);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						saveItem.setContent(array.toString());
						saveItem.setCmt(currentTimeMillis);
						saveItem.setSender(String.valueOf(ThreadChatListener.id));
						saveItem.setReceiver(receiverId);
						saveItem.setSmt(currentTimeMillis);
						saveItem.setRead(1);
						saveItem.setType(2);
						saveItem.setSuccess(1);
						// Saved before LISTVIEW_REFRESH is posted, so the reload that message
						// triggers already includes it.
						ChatStaticVariables.chatSmsMgr.save(
								ThreadChatListener.id, saveItem);
						if (handler != null) {
							handler.sendMessage(handler
									.obtainMessage(ChatMsg.LISTVIEW_REFRESH));
							// The scroll to the bottom is delayed 500 ms so it runs after the
							// refresh has filled the adapter.
							handler.sendEmptyMessageDelayed(ChatMsg.LISTVIEW_MOVEBOTTOM, 500);
						}
					} else {
						ChatSms item = new ChatSms();
						JSONArray array = new JSONArray();
						JSONObject json = new JSONObject();
						try {
							json.put("type", "1");
							json.put("value", Base64.encodeString2String(content));
							array.put(json);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						item.setContent(array.toString());
						item.setCmt(currentTimeMillis);
						// Device chats send from this device's id rather than the account id.
						if (type == 0) {
							item.setSender(String
									.valueOf(ThreadChatListener.id));
						} else {
							item.setSender(Tools
									.getDeviceId(getApplicationContext()));
						}
						item.setReceiver(receiverId);
						item.setSmt(currentTimeMillis);
						item.setRead(1);
						item.setType(type);
						item.setSuccess(1);
						trans.getList().add(item);
						// For a friend or device the same item is both queued for the server and
						// stored locally.
						ChatStaticVariables.chatSmsMgr.save(
								ThreadChatListener.id, item);
						if (handler != null) {
							handler.sendMessage(handler
									.obtainMessage(ChatMsg.LISTVIEW_REFRESH));
							handler.sendEmptyMessageDelayed(ChatMsg.LISTVIEW_MOVEBOTTOM, 500);
						}
					}
					// Queued after the local save. If the put is interrupted, the message stays
					// saved locally but is not queued.
					try {
						ChatStaticVariables.sendQueue.put(trans);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					et_content.setText("");
					// Records this conversation's id, type and last send time in chatTalkMgr under
					// the account id.
					ChatTalk ct = new ChatTalk();
					ct.setId(receiverId);
					ct.setType(type);
					ct.setSmt(currentTimeMillis);
					ChatStaticVariables.chatTalkMgr.add(ThreadChatListener.id, ct);
				}
			}
		});

		// Tapping the input closes the expression and attachment panels and resets both toggle
		// icons.
		et_content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_face.setImageDrawable(getResources().getDrawable(
						R.drawable.chat_face_drawable));
				btn_fold.setImageDrawable(getResources().getDrawable(
						R.drawable.chat_fold_drawable));
				chat_send_select_ll.setVisibility(View.GONE);
				viewPager.setVisibility(View.GONE);
				page_select.setVisibility(View.GONE);
			}
		});
		et_content.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				btn_face.setImageDrawable(getResources().getDrawable(
						R.drawable.chat_face_drawable));
				btn_fold.setImageDrawable(getResources().getDrawable(
						R.drawable.chat_fold_drawable));
				// The icons are reset on any focus change, but the panels are hidden only when the
				// input gains focus.
				if (hasFocus) {
					chat_send_select_ll.setVisibility(View.GONE);
					viewPager.setVisibility(View.GONE);
					page_select.setVisibility(View.GONE);
				}
			}
		});

		btn_face.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The expression grids are rebuilt on every tap, including taps that close the
				// panel.
				initViewPager();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				btn_fold.setImageDrawable(getResources().getDrawable(
						R.drawable.chat_fold_drawable));
				chat_send_select_ll.setVisibility(View.GONE);

				// Toggles the expression pager; the face button shows a keyboard icon while the
				// pager is open. The attachment panel is always closed first, so only one panel
				// shows at a time.
				if (viewPager.getVisibility() == View.VISIBLE) {
					btn_face.setImageDrawable(getResources().getDrawable(
							R.drawable.chat_face_drawable));
					viewPager.setVisibility(View.GONE);
					page_select.setVisibility(View.GONE);
				} else {
					btn_face.setImageDrawable(getResources().getDrawable(
							R.drawable.chat_keyboard_drawable));
					viewPager.setVisibility(View.VISIBLE);
					page_select.setVisibility(View.VISIBLE);
				}
			}
		});

		btn_fold.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				btn_face.setImageDrawable(getResources().getDrawable(
						R.drawable.chat_face_drawable));
				viewPager.setVisibility(View.GONE);
				page_select.setVisibility(View.GONE);
				// Toggles the attachment panel the same way, after closing the expression pager.
				if (chat_send_select_ll.getVisibility() == View.VISIBLE) {
					btn_fold.setImageDrawable(getResources().getDrawable(
							R.drawable.chat_fold_drawable));
					chat_send_select_ll.setVisibility(View.GONE);
				} else {
					btn_fold.setImageDrawable(getResources().getDrawable(
							R.drawable.chat_collapse_drawable));
					chat_send_select_ll.setVisibility(View.VISIBLE);

				}
			}
		});

		// Each pull asks for pageSize more messages and reloads the whole list. index keeps the
		// previously oldest shown message near the top: with 20 shown, 40 load and the selection
		// lands on 19. Message 0 ends the pull indicator 3 s later.
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener() {

					@Override
					public void onRefresh() {
						load += pageSize;
						int index = adapter.getList().size();
						ArrayList<ChatSms> list = chatSmsMgr.getList(
								ThreadChatListener.id, type, senderId,
								receiverId, load);
						adapter.getList().clear();
						adapter.getList().addAll(list);
						adapter.notifyDataSetChanged();
						listview.setSelection(index - 1);
						handler.sendEmptyMessageDelayed(0, 3000);
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true only when the back key finishes the activity; other keys and the
		// popup-closing case return false.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (state) {
				state = false;
				if (menuWindow != null) {
					menuWindow.dismiss();
				}
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			} else {
				ActivityChat.this.finish();
				flag = true;
			}
		}
		return flag;
	}

	private OnClickListener lookMsg = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Devices get the dimmed popup menu; friends open their info screen with request code
			// 2, which onActivityResult does not handle. Groups get nothing.
			if (type == 1) {
				state = true;
				lp.alpha = 0.5F;
				getWindow().setAttributes(lp);
				menuWindow = new DeviceMsgPopupWindow(ActivityChat.this,
						alertItemsOnClick, onTouchListener);
				menuWindow.showAtLocation(
						(View) ActivityChat.this.findViewById(R.id.chat_man),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			} else if (type == 0) {
				Intent intent = new Intent(ActivityChat.this,
						ChatFriendMsgActivity.class);
				Bundle b = new Bundle();
				b.putInt("type", type);
				b.putString("id", receiverId);
				b.putString("title", chatFriend.getName());
				intent.putExtras(b);
				startActivityForResult(intent, 2);
			}
		}
	};

	private OnTouchListener onTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A tap released above the top of pop_layout (the dimmed area) closes the popup. Every
			// touch is consumed because true is returned.
			int height = v.findViewById(R.id.pop_layout).getTop();
			int y = (int) event.getY();
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (y < height) {
					state = false;
					menuWindow.dismiss();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
				}
			}
			return true;
		}
	};

	private OnClickListener alertItemsOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Closes the popup for every item; history and cancel restore the window alpha here.
			// Clearing leaves it dimmed until handler message 1 arrives.
			menuWindow.dismiss();
			state = false;
			switch (v.getId()) {
			case R.id.alert_btn_history:
				Intent intent = new Intent(ActivityChat.this,
						LookHistoryMsgActivity.class);
				Bundle b = new Bundle();
				b.putInt("type", type);
				b.putString("id", receiverId);
				intent.putExtras(b);
				ActivityChat.this.startActivity(intent);
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				break;
			case R.id.alert_btn_clear_sms:
				mDialog.show();
				// receiverId is passed as the first argument, so it lands in the parameter named
				// senderId below.
				deleteLocalSms(receiverId, senderId);
				break;
			case R.id.alert_btn_canler:
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				break;
			}
		}
	};

	/**
	 * Deletes the stored messages, then posts message 1 after one second. That message reloads the
	 * list, hides the loading dialog, restores the alpha and shows a toast.
	 */
	private void deleteLocalSms(String senderId, String receiverId) {
		chatSmsMgr.deleteSms(ThreadChatListener.id, senderId, receiverId);
		handler.sendEmptyMessageDelayed(1, 1000);
	}

	public void back(View v) {
		finish();
		// bmp is dropped only if it has already been recycled; finish() has been requested before
		// this runs.
		if (bmp != null && bmp.isRecycled()) {
			bmp = null;
		}
	}

	private void findView() {
		btn_fold = (ImageButton) findViewById(R.id.chat_fold_btn);
		btn_face = (ImageButton) findViewById(R.id.chat_face_btn);
		et_content = (EditText) findViewById(R.id.et_content);
		title_tv = (TextView) findViewById(R.id.chat_title);
		chat_title_online = (TextView) findViewById(R.id.chat_title_online);
		back = (TextView) findViewById(R.id.chatBcakContacts);
		look_friend = (ImageView) findViewById(R.id.look_friend);
		chat_camera = (ImageView) findViewById(R.id.chat_camera);
		chat_photo = (ImageView) findViewById(R.id.chat_photo);
		chat_send_file = (ImageView) findViewById(R.id.chat_send_file);
		chat_video = (ImageView) findViewById(R.id.chat_video);
		chat_send_select_ll = (LinearLayout) findViewById(R.id.chat_send_select_ll);
		page_select = (LinearLayout) findViewById(R.id.page_select);
		page0 = (ImageView) findViewById(R.id.page0_select);
		page1 = (ImageView) findViewById(R.id.page1_select);
		page2 = (ImageView) findViewById(R.id.page2_select);
		page3 = (ImageView) findViewById(R.id.page3_select);
		page4 = (ImageView) findViewById(R.id.page4_select);
	}

	@Override
	protected void onResume() {
		btn_fold.setImageDrawable(getResources().getDrawable(
				R.drawable.chat_fold_drawable));
		btn_face.setImageDrawable(getResources().getDrawable(
				R.drawable.chat_face_drawable));
		// Reloads the newest pageSize messages on every resume and scrolls to the last one. load
		// is not reset, so after pulls the list shrinks back to 20 while load stays higher.
		try {
			ArrayList<ChatSms> list = chatSmsMgr.getList(
					ThreadChatListener.id, type, senderId, receiverId,
					pageSize);
			adapter.getList().clear();
			adapter.getList().addAll(list);
			adapter.notifyDataSetChanged();
			listview.setSelection(adapter.getCount() - 1);
		} catch (NullPointerException e) {
			this.finish();
			e.printStackTrace();
		}

		// Message 300 goes to the main activity's handler, when one is set, for every non-group
		// chat.
		if (type != 2 && ChatStaticVariables.handlerMainActivity != null)
			ChatStaticVariables.handlerMainActivity
					.sendEmptyMessage(300);
		super.onResume();
	}

	/**
	 * Runs on the main thread. It serves messages from this class, from AsyncTaskSendFile, and
	 * from anything using ChatStaticVariables.handlerChat.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Posted 3 s after a pull, to redraw and end the pull indicator.
			case 0:
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				break;

			// Raises load, but refresh() still reloads only pageSize messages.
			case ChatMsg.LISTVIEW_PULLLOAD:
				System.out.println("ActivityChat handler is call!");
				load += pageSize;
				System.out.println("ActivityChat handler is call!load=" + load);
				refresh();
				break;
			case ChatMsg.LISTVIEW_REFRESH:
				refresh();
				break;
			// Shows a connection-error toast.
			case 15:
				Tools.showToast(getApplicationContext(), "连接错误", true);
				break;
			// Posted one second after stored messages are cleared from the popup.
			case 1:
				refresh();
				mDialog.dismiss();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				Toast.makeText(ActivityChat.this,
						getString(R.string.delete_friend_ok), Toast.LENGTH_SHORT)
						.show();
				break;
			case ChatMsg.LISTVIEW_MOVEBOTTOM:
				listview.setSelection(adapter.getCount() - 1);
				break;
			}
		}
	};

	/**
	 * Replaces the adapter contents with the newest pageSize messages, moves the selection to the
	 * end, and marks those messages read.
	 */
	private void refresh() {
		ArrayList<ChatSms> list = chatSmsMgr.getList(ThreadChatListener.id,
				type, senderId, receiverId, pageSize);
		adapter.getList().clear();
		adapter.getList().addAll(list);
		adapter.notifyDataSetChanged();
		listview.setSelection(list.size());
		chatSmsMgr.setMessageRead(ThreadChatListener.id, list);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 comes from the album, file and video pickers. Their selection arrives with
		// RESULT_CANCELED and a "data" extra holding a JSON object of paths keyed "0", "1", ...,
		// which is handed to AsyncTaskSendFile. RESULT_OK only closes the panel.
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_CANCELED) {
				if (data != null && data.getExtras() != null) {
					String value = data.getExtras().getString("data");
					if (value != null) {
						chat_send_select_ll.setVisibility(View.GONE);
						new AsyncTaskSendFile(ActivityChat.this, handler, type,
								receiverId).execute(value);
					}
				}
			} else if (resultCode == Activity.RESULT_OK) {
				chat_send_select_ll.setVisibility(View.GONE);
			}
		} else if (requestCode == 1) {
			// Request 1 is the camera. On success the saved photoPath is wrapped as {"0": path},
			// the same shape the pickers return.
			if (resultCode == Activity.RESULT_OK) {
				try {
					JSONObject j = new JSONObject();
					j.put("0", photoPath);
					chat_send_select_ll.setVisibility(View.GONE);
					new AsyncTaskSendFile(ActivityChat.this, handler, type,
							receiverId).execute(j.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (resultCode == Activity.RESULT_CANCELED) {
				chat_send_select_ll.setVisibility(View.GONE);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the pending camera path across recreation; onCreate reads it back.
		outState.putString("photoPath", photoPath);
	}

	@Override
	protected void onDestroy() {
		// Stops the poller before the shared handler reference is cleared, and unregisters the
		// receiver registered in onCreate.
		if (threadDownloadRefresh != null) {
			threadDownloadRefresh.interrupt();
		}
		unregisterReceiver(closeReceiver);
		ChatStaticVariables.handlerChat = null;
		super.onDestroy();
	}

	public int getLoad() {
		return load;
	}

	public void setLoad(int load) {
		this.load = load;
	}

	public int getPageSize() {
		return pageSize;
	}

	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/**
	 * Same reload as the pull listener in onCreate, but it posts no message to end the pull
	 * indicator and sets the selection before notifying the adapter.
	 */
	@Override
	public void onRefresh() {
		load += pageSize;
		int index = adapter.getList().size();
		ArrayList<ChatSms> list = chatSmsMgr.getList(ThreadChatListener.id,
				type, senderId, receiverId, load);
		adapter.getList().clear();
		adapter.getList().addAll(list);
		listview.setSelection(index - 1);
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch the child views do not consume turns the list back to normal transcript mode.
		listview.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
		return super.onTouchEvent(event);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// When scrolling stops at the last row, the list auto-scrolls for new messages. Stopping
		// anywhere else disables that, so reading older messages is not interrupted. The flag
		// makes each change happen only on a transition.
		case OnScrollListener.SCROLL_STATE_IDLE:
			if (view.getLastVisiblePosition() == view.getCount() - 1) { // 到底部
				if (!isTranscriptMode) {
					listview.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					isTranscriptMode = true;
				}

			} else {
				if (isTranscriptMode) {
					listview.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
					isTranscriptMode = false;
				}

			}
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onMore() {

	}

	// ----- Start 照片、表情功能 -------------------------------------------------------
	class ImageListener implements OnClickListener, OnTouchListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.chat_camera:
				// The camera path needs mounted external storage; otherwise only a toast is shown.
				boolean sdExist = android.os.Environment
						.getExternalStorageState().equals(
								android.os.Environment.MEDIA_MOUNTED);

				if (sdExist) {
					File files = new File(Environment
							.getExternalStorageDirectory().getPath()
							+ "/DCIM/");
					if (!files.exists()) {
						files.mkdirs();
					}

					Intent intentCamera = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					String dates = new SimpleDateFormat("yyyyMMdd_HHmmss")
							.format(System.currentTimeMillis());

					// The name is built from the current time to the second, so two captures in
					// the same second get the same file name.
					String photoName = "REM_" + dates + ".jpg";
					File file = new File(files.getPath(), photoName);
					// Set before the camera starts; onActivityResult request 1 reads it back, and
					// onSaveInstanceState keeps it.
					photoPath = file.getPath();
					System.out.println("isAbsolute=" + file.isAbsolute());
					System.out.println("exists=" + file.exists());
					System.out.println("isFile=" + file.isFile());
					System.out.println("isHidden=" + file.isHidden());
					System.out.println("isDirectory=" + file.isDirectory());
					Uri uri = Uri.fromFile(file);
					intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					ActivityChat.this.startActivityForResult(intentCamera, 1);
				} else {
					Toast.makeText(ActivityChat.this, R.string.chat_sdcard,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.chat_photo:
				Intent intentPhoto = new Intent();
				intentPhoto.setClass(ActivityChat.this, ChatAlbumActivity.class);
				// Album, file and video pickers all use request code 0, so their results are
				// handled alike.
				ActivityChat.this.startActivityForResult(intentPhoto, 0);
				break;
			case R.id.chat_send_file:
				Intent intentSendFile = new Intent();
				intentSendFile.setClass(ActivityChat.this,
						ChatSendFileActivity.class);
				ActivityChat.this.startActivityForResult(intentSendFile, 0);
				break;
			case R.id.chat_video:
				Intent intentVideo = new Intent();
				intentVideo.setClass(ActivityChat.this, ChatVideoActivity.class);
				ActivityChat.this.startActivityForResult(intentVideo, 0);
				break;
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.chat_camera:
				if (event.getAction() == MotionEvent.ACTION_UP) {
					chat_camera.setImageResource(R.drawable.chat_tool_camera);
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					chat_camera.setImageResource(R.drawable.chat_tool_mask);
				}
				break;
			case R.id.chat_photo:
				if (event.getAction() == MotionEvent.ACTION_UP) {
					chat_photo.setImageResource(R.drawable.chat_tool_photo);
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					chat_photo.setImageResource(R.drawable.chat_tool_mask);
				}
				break;
			case R.id.chat_send_file:
				if (event.getAction() == MotionEvent.ACTION_UP) {
					chat_send_file
							.setImageResource(R.drawable.chat_tool_send_file);
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					chat_send_file.setImageResource(R.drawable.chat_tool_mask);
				}
				break;
			case R.id.chat_video:
				if (event.getAction() == MotionEvent.ACTION_UP) {
					chat_video.setImageResource(R.drawable.chat_tool_video);
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					chat_video.setImageResource(R.drawable.chat_tool_mask);
				}
				break;
			}
			return false;
		}

	}

	/**
	 * Attached by AdapterChat to message views: touches record where a view sits and a long press
	 * offers a copy dialog there.
	 */
	class MsgListener implements OnLongClickListener, OnTouchListener {

		@Override
		public boolean onLongClick(View v) {
			// The view's tag holds the text that is copied to the clipboard.
			final String value = (String) v.getTag();
			System.out.println("LongClick.......");
			final Dialog dialog = new Dialog(ActivityChat.this, R.style.dialog);
			dialog.setContentView(R.layout.dialog_copy_msg);
			Window window = dialog.getWindow();
			// This lp is the dialog's own attributes and shadows the activity's field.
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.dimAmount = 0f; // 去背景遮盖
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			int height = wm.getDefaultDisplay().getHeight();
			int width = wm.getDefaultDisplay().getWidth();
			// Offsets are measured from the screen center. With width 480 and x 300, lp.x is 60;
			// with height 800 and y 560, lp.y is 560 - 400 - 50 = 110.
			lp.x = x - (width / 2);
			lp.y = y - (height / 2) - 50;
			dialog.show();
			dialog.setCanceledOnTouchOutside(true);
			RelativeLayout rl = (RelativeLayout) dialog
					.findViewById(R.id.dialog_copy_rl);
			rl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.cancel();
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(value);
				}
			});
			// Returns false, so the long press is reported as not handled.
			return false;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			x = (int) event.getRawX();
			y = (int) event.getRawY();
			// Raw y minus the in-view y gives the screen y of the view's top edge: raw 600 with
			// local 40 gives 560.
			y = y - (int) event.getY(); // 获取view左上角坐标位置
			return false;
		}

	}

	/**
	 * Static so it holds no reference to an activity except the passed context and handler. It
	 * runs one uuid request and reply round for all the files passed in.
	 */
	public static class AsyncTaskSendFile extends
			AsyncTask<Object, Void, Boolean> {

		private Context context;
		private ProgressDialog progressDialog;
		private String paramsValue;
		private String appCode;
		private List<String> absoluteFileNameList;
		private List<TransSendFile> transSendFileList;
		private Handler handler;
		private int type;
		private String receiverId;

		public AsyncTaskSendFile(Context context, Handler handler, int type,
				String receiverId) {
			this.context = context;
			this.handler = handler;
			this.type = type;
			this.receiverId = receiverId;
		}

		@Override
		protected void onPreExecute() {
			// Shown non-cancelable on the UI thread until onPostExecute dismisses it.
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(ContextSave.context
					.getString(R.string.chat_send_fileing));
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Object... params) {

			// params[0] must be a JSON object whose keys run "0", "1", ... without gaps. getString
			// throws at the first missing key, and the loop stops with the files gathered so far.
			paramsValue = (String) params[0];
			try {
				JSONObject js = new JSONObject(paramsValue);
				{
					absoluteFileNameList = new ArrayList<String>();
					transSendFileList = new ArrayList<TransSendFile>();
					for (int i = 0; i < js.length(); i++) {
						File file = new File(js.getString("" + i));
						// Missing, directory or unreadable paths are skipped. absoluteFileNameList
						// and transSendFileList stay aligned with each other, not with the input
						// keys.
						if (file.exists() && !file.isDirectory()
								&& file.canRead()) {
							absoluteFileNameList.add(file.getAbsolutePath());
							TransSendFile transSendFile = new TransSendFile();
							transSendFile.setFileName(file.getName());
							transSendFile.setLength(file.length());
							transSendFile.setMd5(MD5.getFileMd5(file
									.getAbsolutePath()));
							transSendFileList.add(transSendFile);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If parsing failed, transSendFileList is still null and is sent as null.
			TransRequestFileUuid trans = new TransRequestFileUuid();
			trans.setFiles(transSendFileList);
			trans.setType(type);
			trans.setId(receiverId);
			try {
				ChatStaticVariables.sendQueue.put(trans);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			long starTtime = System.currentTimeMillis();
			// wait up to 60 seconds for the server to answer with the file uuids
			while (60000L + starTtime > System.currentTimeMillis()) {
				Object obj = null;
				try {
					// A failing remove, such as on an empty queue, sleeps 100 ms and tries again.
					obj = ChatStaticVariables.receiveQueue.remove();
				} catch (Exception e) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e2) {
						e2.printStackTrace();
					}
					continue;
				}
				if (obj != null) {
					if (obj instanceof TransRequestFileUuid) {
						TransRequestFileUuid trans1 = (TransRequestFileUuid) obj;
						List<TransSendFile> FileList = trans1.getFiles();
						// The reply is matched by position: entry i must carry the same md5 (any
						// case) and length as local file i, and mismatched entries are skipped.
						// The reply needs at least as many entries as transSendFileList.
						for (int i = 0; i < transSendFileList.size(); i++) {
							long cmt = System.currentTimeMillis();
							TransSendFile tmpSendFile = transSendFileList
									.get(i);
							String filename = tmpSendFile.getFileName();
							long length = tmpSendFile.getLength();
							String md5 = tmpSendFile.getMd5();
							String uuid = FileList.get(i).getUuid();
							if (md5
									.equalsIgnoreCase(FileList.get(i).getMd5())
									&& length == FileList.get(i).getLength()) {
								// The app code comes from the reply and is copied into each file
								// message and upload task.
								appCode = trans1.getAppCode();
								System.out.println("appCode=" + appCode);
								TransChatSendSms trans2 = new TransChatSendSms();
								// Mirrors the text send: one local type-2 record with the whole id
								// array as receiver, and one type-0 server item per member.
								if (type == 2) {
									ChatSms saveItem = new ChatSms();
									JSONArray saveArray = new JSONArray();
									JSONObject saveJson = new JSONObject();
									try {
										// File content is type "2" with a value object holding the
										// Base64 name, lower-case md5, uuid, length as a string
										// and app code.
										saveJson.put("type", "2");
										JSONObject file = new JSONObject();
										file.put("filename",
												Base64
														.encodeString2String(filename));
										file.put("md5", md5.toLowerCase());
										file.put("uuid", uuid);
										file.put("length", String.valueOf(length));
										file.put("appcode", appCode);
										saveJson.put("value", file);
										saveArray.put(saveJson);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									saveItem.setContent(saveArray.toString());
									saveItem.setCmt(cmt);
									saveItem.setSender(String
											.valueOf(ThreadChatListener.id));
									saveItem.setReceiver(receiverId);
									saveItem.setSmt(cmt);
									saveItem.setRead(1);
									saveItem.setType(type);
									saveItem.setSuccess(1);
									ChatStaticVariables.chatSmsMgr.save(
											ThreadChatListener.id, saveItem);
									if (handler != null) {
										handler
												.sendMessage(handler
														.obtainMessage(ChatMsg.LISTVIEW_REFRESH));
										handler
												.sendEmptyMessageDelayed(
														ChatMsg.LISTVIEW_MOVEBOTTOM,
														500);
									}
									try {
										JSONArray ids = new JSONArray(
												receiverId);
										for (int j = 0; j < ids.length(); j++) {
											ChatSms item = new ChatSms();
											JSONArray array = new JSONArray();
											JSONObject json = new JSONObject();
											try {
												json.put("type", "2");
												JSONObject file = new JSONObject();
												file
														.put(
																"filename",
																Base64
																		.encodeString2String(filename));
												file
														.put("md5", md5
																.toLowerCase());
												file.put("uuid", uuid);
												file.put("length", String
														.valueOf(length));
												file.put("appcode", appCode);
												json.put("value", file);
												array.put(json);
											} catch (JSONException e) {
												e.printStackTrace();
											}
											item.setContent(array.toString());
											item.setCmt(cmt);
											item.setSender(String
													.valueOf(ThreadChatListener.id));
											item.setReceiver(ids.getString(j));
											item.setSmt(cmt);
											item.setRead(1);
											item.setType(0);
											item.setSuccess(1);
											trans2.getList().add(item);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									// A friend or device gets one item that is both queued and
									// saved locally.
									ChatSms item = new ChatSms();
									JSONArray array = new JSONArray();
									JSONObject json = new JSONObject();
									try {
										json.put("type", "2");
										JSONObject file = new JSONObject();
										file
												.put(
														"filename",
														Base64
																.encodeString2String(filename));
										file.put("md5", md5.toLowerCase());
										file.put("uuid", uuid);
										file.put("length", String
												.valueOf(length));
										file.put("appcode", appCode);
										json.put("value", file);
										array.put(json);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									item.setContent(array.toString());
									item.setCmt(cmt);
									item.setReceiver(receiverId);
									item.setSmt(cmt);
									item.setRead(1);
									if (type == 0) {
										item.setSender(String
												.valueOf(ThreadChatListener.id));
									} else {
										item
												.setSender(Tools
														.getDeviceId(ContextSave.context));
									}
									item.setType(type);
									item.setSuccess(1);
									trans2.getList().add(item);
									ChatStaticVariables.chatSmsMgr.save(
											ThreadChatListener.id, item);
									if (handler != null) {
										handler
												.sendMessage(handler
														.obtainMessage(ChatMsg.LISTVIEW_REFRESH));
										handler
												.sendEmptyMessageDelayed(
														ChatMsg.LISTVIEW_MOVEBOTTOM,
														500);
									}
								}
								System.out.println("发送文件消息...");
								try {
									// The file messages are queued before the upload starts, so
									// the peer can learn the uuid first.
									ChatStaticVariables.sendQueue.put(trans2);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// TYPE_GET_TASK looks up an existing upload task for this uuid; a new
								// one is registered with TYPE_UPDATE only when none exists, so a
								// repeat send of the same uuid reuses the old task.
								Task task = (Task) ActivityChatMain.taskUploadMgr
										.operator(TaskUploadMgr.TYPE_GET_TASK, uuid,
												ThreadChatListener.id);
								if (task == null) {
									// A new task starts at 0 percent and records the local path at
									// index i, which lines up with transSendFileList.
									task = new Task();
									task.setAppCode(appCode);
									task.setFileName(filename);
									task
											.setAbsoluteFileName(absoluteFileNameList
													.get(i));
									task.setUpload(true);
									task.setUuid(uuid);
									task.setPercent(0);
									task.setAppCode(appCode);
									task.setLength(length);
									task.setMd5(md5);
									ActivityChatMain.taskUploadMgr.operator(
											TaskUploadMgr.TYPE_UPDATE, task,
											ThreadChatListener.id);

								}
								/**
								 * 开始上传
								 */
								new ThreadUpload(context,
										ThreadChatListener.username,
										ThreadChatListener.password, uuid, true)
										.start();
								ChatTalk ct = new ChatTalk();
								ct.setId(receiverId);
								ct.setType(type);
								ct.setSmt(cmt);
								ChatStaticVariables.chatTalkMgr.add(
										ThreadChatListener.id, ct);
							}
						}
						// The first uuid reply ends the wait with true, even if no file matched.
						return true;
					} else {
						try {
							// Replies meant for other code are put back so their own consumers
							// still receive them.
							ChatStaticVariables.receiveQueue.put(obj);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The refresh is posted only when the dialog was still up, so it happens at most once
			// per task.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
				handler.sendEmptyMessage(ChatMsg.LISTVIEW_REFRESH);
			}
			super.onPostExecute(result);
		}
	}

	// -------------------------------------------------------------------------------------

	// ----- Start 表情 --------------------------------------------------------------------

	private int[] expressionImages;
	/**
	 * Names that are inserted into the text as the span's underlying characters, one per entry in
	 * expressionImages.
	 */
	private String[] expressionImageNames;
	private String[] expressionRegImgNames;
	private ViewPager viewPager;// 页卡内容
	private ArrayList<GridView> grids;
	private GridView gView0, gView1, gView2, gView3, gView4;

	/**
	 * Builds five grid pages. Pages 0 to 3 hold 20 expressions each (indices 0–79) and page 4
	 * holds 16 (80–95); each page ends with a delete key. The item at position p on page n maps to
	 * image index p + 20*n.
	 */
	private void initViewPager() {

		LayoutInflater inflater = LayoutInflater.from(this);
		grids = new ArrayList<GridView>();

		gView0 = (GridView) inflater.inflate(R.layout.grid0, null);
		List<Map<String, Object>> listItems0 = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 20; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", expressionImages[i]);

			listItems0.add(listItem);
		}
		// 生成动态数组，添加删除键
		Map<String, Object> listItem0 = new HashMap<String, Object>();
		listItem0.put("image", R.drawable.delete_button);
		listItems0.add(listItem0);

		SimpleAdapter simpleAdapter0 = new SimpleAdapter(this, listItems0,
				R.layout.singleexpression, new String[] { "image" },
				new int[] { R.id.image });
		gView0.setAdapter(simpleAdapter0);
		grids.add(gView0);

		// 生成ListView Item并且载入数据 第二页
		gView1 = (GridView) inflater.inflate(R.layout.grid1, null);
		List<Map<String, Object>> listItems1 = new ArrayList<Map<String, Object>>();
		for (int i = 20; i < 40; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", expressionImages[i]);

			listItems1.add(listItem);
		}
		// 生成动态数组，添加删除键
		Map<String, Object> listItem1 = new HashMap<String, Object>();
		listItem1.put("image", R.drawable.delete_button);
		listItems1.add(listItem1);

		SimpleAdapter simpleAdapter1 = new SimpleAdapter(this, listItems1,
				R.layout.singleexpression, new String[] { "image" },
				new int[] { R.id.image });
		gView1.setAdapter(simpleAdapter1);
		grids.add(gView1);

		// 生成ListView Item并且载入数据 第三页
		gView2 = (GridView) inflater.inflate(R.layout.grid2, null);
		List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
		for (int i = 40; i < 60; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", expressionImages[i]);
			listItems2.add(listItem);
		}
		Map<String, Object> listItem2 = new HashMap<String, Object>();
		listItem2.put("image", R.drawable.delete_button);
		listItems2.add(listItem2);

		SimpleAdapter simpleAdapter2 = new SimpleAdapter(this, listItems2,
				R.layout.singleexpression, new String[] { "image" },
				new int[] { R.id.image });
		gView2.setAdapter(simpleAdapter2);
		grids.add(gView2);

		// 生成ListView Item并且载入数据 第四页
		gView3 = (GridView) inflater.inflate(R.layout.grid3, null);
		List<Map<String, Object>> listItems3 = new ArrayList<Map<String, Object>>();
		for (int i = 60; i < 80; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", expressionImages[i]);

			listItems3.add(listItem);
		}

		Map<String, Object> listItem3 = new HashMap<String, Object>();
		listItem3.put("image", R.drawable.delete_button);
		listItems3.add(listItem3);

		SimpleAdapter simpleAdapter3 = new SimpleAdapter(this, listItems3,
				R.layout.singleexpression, new String[] { "image" },
				new int[] { R.id.image });
		gView3.setAdapter(simpleAdapter3);
		grids.add(gView3);

		// 生成ListView Item并且载入数据 第五页
		gView4 = (GridView) inflater.inflate(R.layout.grid4, null);
		List<Map<String, Object>> listItems4 = new ArrayList<Map<String, Object>>();
		for (int i = 80; i < 96; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", expressionImages[i]);
			listItems4.add(listItem);
		}
		Map<String, Object> listItem4 = new HashMap<String, Object>();
		listItem4.put("image", R.drawable.delete_button);
		listItems4.add(listItem4);

		SimpleAdapter simpleAdapter4 = new SimpleAdapter(this, listItems4,
				R.layout.singleexpression, new String[] { "image" },
				new int[] { R.id.image });
		gView4.setAdapter(simpleAdapter4);
		grids.add(gView4);

		/* ************************第一页表情监听事件************************************ */
		gView0.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 20 is the delete key on pages 0 to 3, sent as a backspace to the input.
				if (position == 20) { // 删除键 20
					et_content.dispatchKeyEvent(new KeyEvent(
							KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
				} else {
					// The image span covers the whole name string. The input shows the picture
					// while its text holds the name, which the send button then encodes.
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(), expressionImages[position]);
					ImageSpan imageSpan = new ImageSpan(mCon, bitmap);

					SpannableString spannableString = new SpannableString(
							expressionRegImgNames[position]);

					spannableString.setSpan(imageSpan, 0,
							expressionRegImgNames[position].length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					et_content.append(spannableString);
				}
			}
		});

		System.out.println("GridView的长度 = " + grids.size());

		// Each grid is its own page key: instantiateItem adds the grid and returns it, and
		// isViewFromObject compares by identity.
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return grids.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(grids.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(grids.get(position));

				return grids.get(position);

			}
		};

		viewPager.setAdapter(mPagerAdapter); // 数据适配器
		viewPager.setOnPageChangeListener(new GuidePageChangeListener()); // 页面改变时监听

	}

	/*
	 * ************************选择页卡卡片改变后的监听事件 当滑动状态改变时调用
	 */
	class GuidePageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int position) {
			System.out.println("页面滚动" + position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			System.out.println("换页了" + position);
		}

		/**
		 * Highlights the dot for the selected page and sets that page's click listener, replacing
		 * any earlier one.
		 */
		@Override
		public void onPageSelected(int position) {

			switch (position) {

			case 0:
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page4.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));

				break;
			case 1:
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page4.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				gView1.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (position == 20) { // 删除键 20
							et_content.dispatchKeyEvent(new KeyEvent(
									KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
						} else {
							// On page 1, position 3 becomes expression index 23.
							position += 20;
							Bitmap bitmap = BitmapFactory.decodeResource(
									getResources(), expressionImages[position]);
							ImageSpan imageSpan = new ImageSpan(mCon, bitmap);
							SpannableString spannableString = new SpannableString(
									expressionRegImgNames[position]);
							spannableString.setSpan(imageSpan, 0,
									expressionRegImgNames[position].length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							et_content.append(spannableString);
							System.out.println("edit的内容 = " + spannableString);
						}
					}
				});

				break;

			case 2:
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page4.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				gView2.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (position == 20) { // 删除键 20
							et_content.dispatchKeyEvent(new KeyEvent(
									KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
						} else {
							position += 40;
							Bitmap bitmap = BitmapFactory.decodeResource(
									getResources(), expressionImages[position]);
							ImageSpan imageSpan = new ImageSpan(mCon, bitmap);
							SpannableString spannableString = new SpannableString(
									expressionRegImgNames[position]);
							spannableString.setSpan(imageSpan, 0,
									expressionRegImgNames[position].length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							et_content.append(spannableString);
							System.out.println("edit的内容 = " + spannableString);
						}
					}
				});
				break;

			case 3:
				page3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page4.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				gView3.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (position == 20) { // 删除键 20
							et_content.dispatchKeyEvent(new KeyEvent(
									KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
						} else {
							position += 60;
							Bitmap bitmap = BitmapFactory.decodeResource(
									getResources(), expressionImages[position]);
							ImageSpan imageSpan = new ImageSpan(mCon, bitmap);
							SpannableString spannableString = new SpannableString(
									expressionRegImgNames[position]);
							spannableString.setSpan(imageSpan, 0,
									expressionRegImgNames[position].length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							et_content.append(spannableString);
							System.out.println("edit的内容 = " + spannableString);
						}
					}
				});
				break;
			case 4:
				page4.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				page3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				gView4.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Page 4 has 16 expressions, so its delete key sits at position 16.
						if (position == 16) { // 删除键 16
							et_content.dispatchKeyEvent(new KeyEvent(
									KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
						} else {
							// On page 4, position 3 becomes expression index 83.
							position += 80;
							Bitmap bitmap = BitmapFactory.decodeResource(
									getResources(), expressionImages[position]);
							ImageSpan imageSpan = new ImageSpan(mCon, bitmap);
							SpannableString spannableString = new SpannableString(
									expressionRegImgNames[position]);
							spannableString.setSpan(imageSpan, 0,
									expressionRegImgNames[position].length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							et_content.append(spannableString);
							System.out.println("edit的内容 = " + spannableString);
						}
					}
				});
				break;
			}
		}
	}

	// ------- Stop 表情 end ----------------------------

	public class ThreadDownloadRefresh extends Thread {
		private boolean run = true;
		private Handler handler = null;

		public ThreadDownloadRefresh(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			while (run) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt during sleep ends the loop, but the adapter check after it
					// still runs once more.
					run = false;
					e.printStackTrace();
				}
				if (adapter.isRefresh()) {
					handler.sendEmptyMessage(ChatMsg.LISTVIEW_REFRESH);
				}

			}
			super.run();
		}

		@Override
		public void interrupt() {
			// Clears the flag as well, so the loop exits even when the interrupt arrives outside
			// sleep.
			run = false;
			super.interrupt();
		}
	}
}
