/*
 * Shows one conversation's message history a page at a time. Each page request is a TransHistory
 * put on the shared send queue. The reply comes back through the handler this activity publishes
 * in ChatStaticVariables.handlerHistory, and its HISTORY message drives fillView, which fills the
 * list and the page fields. Pages on the wire count from 0, while the screen shows maxNo - pageNo,
 * so wire page 0 appears as the highest number; the three page buttons turn a displayed number
 * back into a wire page with the same formula. The loading dialog is shown for each request and
 * cancelled when a reply is filled in.
 */
package com.zenlevan.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenlevan.android.R;
import com.zenlevan.android.UserMsgMgr;
import com.zenlevan.tools.Base64;
import com.zenlevan.tools.JsonTool;
import com.zenlevan.tools.MySharedPreferences;
import com.zenlevan.tools.Tools;
import com.zenlevan.transBean.TransHistory;
import com.zenlevan.transBean.TransUserMsg;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LookHistoryMsgActivity extends Activity {
	private TextView title, back, page_count;
	private ImageView next_page, prev_page;
	private Button skip;
	private ListView listView;
	private EditText current_page;
	/**
	 * Conversation id and type from the launching intent; both go into every page request and are
	 * joined as type-id to find the friend in chatfriendMap.
	 */
	private String id;
	private int type;
	private TransHistory history;
	private Dialog dialog;
	/**
	 * Rows per requested page; pageNo is used only for the first request, and later pages are
	 * worked out from the displayed fields.
	 */
	private int pageSize = 8;
	private int pageNo = 0;
	private DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_look_history_msg);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_custom_left);
		Bundle bundle = getIntent().getExtras();
		type = bundle.getInt("type");
		id = bundle.getString("id");
		initView();
		back.setText(R.string.chat_sms);
		title.setText(R.string.look_roam);

		// Published before the first request so that its reply can reach this handler; onDestroy
		// clears it only if no newer instance has replaced it.
		ChatStaticVariables.handlerHistory = handler;
		dialog = Tools.creatLoadingCentreDialog(this);
		localHistory(pageNo, pageSize);

		// 注册接收广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.rem365.closeActivity");
		registerReceiver(closeReceiver, filter);

		prev_page.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 得到现在的页码
				String cpage = current_page.getText().toString();
				// 得到最大页码
				String mpage = page_count.getText().toString();
				// Both fields hold whole numbers, since only fillView writes them and the page field
				// takes digits only; a page field the user emptied does nothing, as skip does.
				if (cpage.trim().length() == 0) {
					return;
				}
				int currentPage = Integer.parseInt(cpage);
				int maxPage = Integer.parseInt(mpage);
				// Moves to displayed page currentPage+1. Example: with max 5 and page 3 shown,
				// wire page 1 is requested, which fillView shows as 4. Nothing happens on the
				// highest page.
				if (currentPage < maxPage) {
					// 定位上一页
					localHistory(maxPage - currentPage - 1, pageSize);
				}
			}
		});
		next_page.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String cpage = current_page.getText().toString();
				String mpage = page_count.getText().toString();
				if (cpage.trim().length() == 0) {
					return;
				}
				int currentPage = Integer.parseInt(cpage);
				int maxPage = Integer.parseInt(mpage);
				if (currentPage > 0) {
					// 定位下一页
					localHistory(maxPage - currentPage + 1, pageSize);
				}
			}
		});
		skip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String rpage = current_page.getText().toString();
				if (rpage == null || rpage.trim().length() == 0) {
				} else {
					String mpage = page_count.getText().toString();
					int currentPage = Integer.parseInt(rpage);
					int maxPage = Integer.parseInt(mpage);
					// The wire page is max minus the typed number, so with max 5 a typed 2 asks
					// for page 3. Above max it asks for page 0, shown as max. Zero or below asks
					// for page max-1, shown as 1.
					if (currentPage <= maxPage && currentPage >= 1) {
						// 跳转到需要的页面
						localHistory(maxPage - currentPage, pageSize);
					} else if (currentPage > maxPage) {
						// 当超出最大页时，跳转到最后一页
						localHistory(0, pageSize);
					} else {
						// 当小于等于0时，转换到最前一页
						localHistory(maxPage - 1, pageSize);
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
		if (ChatStaticVariables.handlerHistory == handler) {
			ChatStaticVariables.handlerHistory = null;
		}
		// Drops replies still queued for this handler so that fillView does not run after the
		// activity is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	private void localHistory(int page_no, int page_size) {
		dialog.show();
		TransHistory temp = new TransHistory();
		temp.setId(id);
		temp.setType(type);
		temp.setPageNo(page_no);
		temp.setPageSize(page_size);
		try {
			// The request goes to whatever thread drains sendQueue; put waits if the queue has no
			// room.
			ChatStaticVariables.sendQueue.put(temp);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// 返回
	public void back(View v) {
		this.finish();
	}

	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LookHistoryMsgActivity.this.finish();
		}
	};
	private Handler handler = new Handler() {

		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case ChatMsg.HISTORY:
				history = (TransHistory) msg.obj;
				try {
					fillView(history);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 把历史消息更新到本页，并重行加载列表
	 * 
	 * @param history
	 * @throws JSONException
	 */
	private void fillView(TransHistory history) throws JSONException {
		// Cancelled first, so the dialog closes even if the parsing below throws.
		dialog.cancel();
		current_page.setText(String.valueOf(history.getMaxNo()
				- history.getPageNo()));
		page_count.setText(String.valueOf(history.getMaxNo()));
		// Wire page 0 is the highest displayed page, so prev, which moves up, is disabled there.
		// Next is disabled at wire page maxNo-1, which is shown as 1.
		if (history.getPageNo() == 0) {
			prev_page.setClickable(false);
		} else {
			prev_page.setClickable(true);
		}
		if (history.getPageNo() + 1 == history.getMaxNo()) {
			next_page.setClickable(false);
		} else {
			next_page.setClickable(true);
		}
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		JSONArray array = new JSONArray(history.getParams());
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = (JSONObject) array.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			String sender = JsonTool.getJsonString(json, "sender");
			// Messages sent by the conversation partner take the friend's name, getName for friend
			// type 0 and getDevicename otherwise. All other messages take the logged-in user's
			// nickname. If neither is found, the row has no name.
			if (sender.equalsIgnoreCase(id)) {
				ChatFriend chatFriend = ChatStaticVariables.chatfriendMap
						.get(type + "-" + id);
				if (chatFriend != null) {
					if (chatFriend.getType() == 0) {
						map.put("name", chatFriend.getName());
					} else
						map.put("name", chatFriend.getDevicename());
				}
			} else {
				UserMsgMgr user = new UserMsgMgr();
				TransUserMsg temp = user.load(MySharedPreferences
						.getUsername(this));
				if (temp != null) {
					map.put("name", temp.getNickname());
				}
			}
			String content = JsonTool.getJsonString(json, "content");
			// The content field holds one JSON object with one extra character on each side; those
			// two characters are dropped before parsing.
			content = content.substring(1, content.length() - 1);
			JSONObject obj = new JSONObject(content);
			String value = JsonTool.getJsonString(obj, "value");

			// Type "1" holds Base64 text in value. Any other type holds a JSON object whose Base64
			// filename is shown instead.
			if(JsonTool.getJsonString(obj,"type").equals("1")){
				map.put("content", Base64.decodeString2String(value));
			}else{
				map.put("content", Base64.decodeString2String(JsonTool
				.getJsonString(new JSONObject(value), "filename")));
			}
			
			map.put("date",
					format.format(JsonTool.getJsonLong(json, "smt")));
			listItem.add(map);
		}
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.history_item, new String[] { "name", "date", "content" },
				new int[] { R.id.history_nickname, R.id.history_date,
						R.id.history_content });
		listView.setAdapter(listItemAdapter);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		listView = (ListView) findViewById(R.id.listViewHistory);
		// next_page is bound to the left image and prev_page to the right one.
		next_page = (ImageView) findViewById(R.id.imageViewLeftHistory);
		current_page = (EditText) findViewById(R.id.editTextPage);
		prev_page = (ImageView) findViewById(R.id.imageViewRightHistory);
		page_count = (TextView) findViewById(R.id.textViewPageCount);
		title = (TextView) findViewById(R.id.title_tv);// 标题
		back = (TextView) findViewById(R.id.title_back_tv);// 返回按钮
		skip = (Button) findViewById(R.id.buttonSkipHistory);
	}
}
