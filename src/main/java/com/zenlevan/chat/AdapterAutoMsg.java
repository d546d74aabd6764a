package com.zenlevan.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevan.android.R;
import com.zenlevan.config.ContextSave;
import com.zenlevan.tools.Base64;
import com.zenlevan.tools.JsonTool;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动消息列表适配器
 * @Package com.zenlevan.chat
 */
public class AdapterAutoMsg extends BaseAdapter {

	private List<ChatSms> chatSmsList;
	private LayoutInflater mInflater;
	private View.OnClickListener acceptClick;
	private View.OnClickListener iconClick;

	/**
	 * Each item's content is a JSON object holding photo, nickname, account and friendid; the
	 * receiver field holds the state, "0" accepted and "1" rejected.
	 */
	public AdapterAutoMsg(Context context,List<ChatSms> chatSmsList,View.OnClickListener acceptClick,View.OnClickListener iconClick) {
		this.chatSmsList = chatSmsList;
		this.acceptClick=acceptClick;
		this.iconClick=iconClick;
		mInflater = LayoutInflater.from(context);
	}

	public void clear() {
		if (chatSmsList != null) {
			chatSmsList.clear();
		}
	}

	@Override
	public int getCount() {
		return chatSmsList.size();
	}

	@Override
	public Object getItem(int position) {
		return chatSmsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused.
		View view = mInflater.inflate(R.layout.activity_auto_msg_item, null);
		ChatSms chatSms=chatSmsList.get(position);
		TextView nickName = (TextView) view.findViewById(R.id.auto_nickname);
		ImageView icon = (ImageView) view.findViewById(R.id.auto_icon);
		TextView msg = (TextView) view.findViewById(R.id.auto_msg);
		TextView text = (TextView) view.findViewById(R.id.auto_btn_text);
		Button accept_btn = (Button) view.findViewById(R.id.auto_accept_btn);
		try {
			JSONObject json=new JSONObject(chatSms.getContent());
			String photo=JsonTool.getJsonString(json, "photo");
			Bitmap bitmap = null;
			// An empty or missing photo falls back to the default icon; otherwise the Base64 text
			// is decoded into a bitmap.
			if (photo == null || photo.equals("")) {
				bitmap=BitmapFactory.decodeResource(ContextSave.context
						.getResources(), R.drawable.chat_default);
			} else {
				bitmap = ChatTool
						.decodeByteToBitmap(com.zenlevan.tools.Base64
								.decode(photo));
			}
			if (bitmap != null) {
				icon.setImageBitmap(ChatTool.toRoundCorner(bitmap, 5));
			}
			String nickname=JsonTool.getJsonString(json, "nickname");
			nickName.setText(com.zenlevan.tools.Base64.decodeString2String(nickname));
			// Sender "Command_29" marks the other side's answer to our request, which only shows a
			// message and no buttons.
			if(chatSms.getSender().equals("Command_29")){//对方接受或拒绝
				if(chatSms.getReceiver().equals("0")){
					msg.setText(R.string.friend_accepted);
				}else if(chatSms.getReceiver().equals("1")){
					msg.setText(R.string.friend_rejected);
				}
				text.setVisibility(View.GONE);
				accept_btn.setVisibility(View.GONE);
			}else{//对方加好友请求
				String account=JsonTool.getJsonString(json, "account");
				msg.setText(account);
				if(chatSms.getReceiver().equals("0")){
					text.setText(R.string.accepted);
					text.setVisibility(View.VISIBLE);
					accept_btn.setVisibility(View.GONE);
				}else if(chatSms.getReceiver().equals("1")){
					text.setText(R.string.rejected);
					text.setVisibility(View.VISIBLE);
					accept_btn.setVisibility(View.GONE);
				}else{
					accept_btn.setTag(chatSms);
					accept_btn.setOnClickListener(acceptClick);
					text.setVisibility(View.GONE);
					accept_btn.setVisibility(View.VISIBLE);
				}
			}
			icon.setOnClickListener(iconClick);
			// The icon's tag is the friend id for iconClick to use.
			icon.setTag(JsonTool.getJsonString(json, "friendid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}
	
	public void remove(int position){
		chatSmsList.remove(position);
		this.notifyDataSetChanged();
	}

}
