/*
 * Turns a mixed list of ChatGroup and ChatFriend objects into rows for choosing who gets a mass
 * message. Each inflated row has a group section and a friend section, and getView fills and shows
 * only the one that matches the item's type. Checkbox state lives in the caller's position-keyed
 * isSelected map. Friend details for type 0 come from ChatStaticVariables.chatfriendMap, and taps
 * on friend rows go to the caller's listener.
 */
package com.zenlevan.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevan.android.R;
import com.zenlevan.config.ContextSave;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择群发信息的朋友
 */
public class AdapterMassSelectPartner extends BaseAdapter{
	private LayoutInflater layoutInfater;
	private ArrayList<Object> list = null;
	private OnClickListener ocl_partner = null;
	/**
	 * Checkbox state per list position, shared with the caller; getView records false for any
	 * friend position it shows that has no entry yet.
	 */
	private HashMap<Integer, Boolean> isSelected = null;
	
	public AdapterMassSelectPartner(Context context, OnClickListener ocl, ArrayList<Object> list,
			HashMap<Integer, Boolean> selected) {
		layoutInfater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.isSelected = selected;
		this.ocl_partner = ocl;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = layoutInfater.inflate(R.layout.mass_select_partner_iten, null);
		Object obj = list.get(position);
		// A group with id 0 or a friend with group id 0 gets no section filled, so its row stays
		// exactly as inflated.
		if (obj instanceof ChatGroup) {
			ChatGroup item = (ChatGroup) obj;
			if(item.getId() != 0) {
				RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.mass_group_rl);
				TextView tv = (TextView)rl.findViewById(R.id.mass_group_name);
				TextView online_count = (TextView)rl.findViewById(R.id.mass_group_count);
				// The built-in names Strangers and Friends are swapped for localized strings; any
				// other group name is shown as stored.
				if (item.getName().equals("Strangers")) {
					tv.setText(R.string.stranger);
				} else if (item.getName().equals("Friends")) {
					tv.setText(R.string.my_partners);
				} else {
					tv.setText(item.getName());
				}
				// Shows the member count, e.g. 3 for a group whose list holds three friends.
				online_count.setText(String.valueOf(item.getList().size()));
				rl.setVisibility(View.VISIBLE);
			}
		} else if (obj instanceof ChatFriend){
			ChatFriend item = (ChatFriend) obj;
			if(item.getGroupid() != 0) {
				RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.mass_friend_rl);
				// The tag carries the position so the one shared listener can tell which row was
				// tapped.
				rl.setTag(position);
				rl.setOnClickListener(ocl_partner);
				TextView tv_name = (TextView)rl.findViewById(R.id.mass_friend_name);
				TextView tv_online = (TextView)rl.findViewById(R.id.mass_friend_online);
				ImageView iv_icon = (ImageView)rl.findViewById(R.id.mass_friend_imageView);
				CheckBox checkBox = (CheckBox)rl.findViewById(R.id.mass_friend_checkBox);
				// A position seen for the first time is stored as false, so the map gains an entry
				// for every friend row drawn.
				if(isSelected.get(position)==null) {
					isSelected.put(position, false);
					checkBox.setChecked(false);
				} else {
					checkBox.setChecked(isSelected.get(position));
				}
				// Only type 0 friends get name, status and icon filled; other types show the
				// section with the layout's own content.
				if(item.getType() == 0) {
					// The map key is type, dash, id: type 0 with id 42 looks up "0-42". The online
					// state used below is read from the list item, not from the map entry.
					ChatFriend mapItem = ChatStaticVariables.chatfriendMap.get(item.getType()+"-"+item.getId());
					if(mapItem!=null){
						System.out.println("mapitem.online="+mapItem.isOnline()+",item.online="+item.isOnline());
						tv_name.setText(mapItem.getName());
						// No icon bytes, or bytes that don't decode, fall back to the chat_default
						// drawable; online friends get the image with rounded corners of radius 5,
						// offline ones get a watermarked copy rounded the same way.
						if(mapItem.getIcon()==null){
							Bitmap bmp = BitmapFactory.decodeResource(ContextSave.context.getResources(),R.drawable.chat_default);
							if(item.isOnline()){
								tv_online.setText("["+ContextSave.context.getString(R.string.online)+"]");
								iv_icon.setImageBitmap(ChatTool.toRoundCorner(bmp,5));
							}else{
								tv_online.setText("["+ContextSave.context.getString(R.string.offline)+"]");
								iv_icon.setImageBitmap(ChatTool.toRoundCorner(
										ChatTool.createBitmapForWatermark(bmp),5));
							}
						}else{
							Bitmap bitmap = ChatTool.decodeByteToBitmap(mapItem.getIcon());
							if(bitmap==null){
								Bitmap bmp = BitmapFactory.decodeResource(ContextSave.context.getResources(),R.drawable.chat_default);
								if(item.isOnline()){
									tv_online.setText("["+ContextSave.context.getString(R.string.online)+"]");
									iv_icon.setImageBitmap(ChatTool.toRoundCorner(bmp,5));
								}else{
									tv_online.setText("["+ContextSave.context.getString(R.string.offline)+"]");
									iv_icon.setImageBitmap(ChatTool.toRoundCorner(
											ChatTool.createBitmapForWatermark(bmp),5));
								}
							}else{
								if(item.isOnline()){
									tv_online.setText("["+ContextSave.context.getString(R.string.online)+"]");
									iv_icon.setImageBitmap(ChatTool.toRoundCorner(bitmap,5));
								}else{
									tv_online.setText("["+ContextSave.context.getString(R.string.offline)+"]");
									iv_icon.setImageBitmap(ChatTool.toRoundCorner(
											ChatTool.createBitmapForWatermark(bitmap),5));
								}
							}
							if(bitmap!=null)bitmap.recycle();
						}
					}else{
						// Without a map entry the row shows id=<id> and the status text but sets
						// no icon.
						tv_name.setText("id="+item.getId());
						if(item.isOnline()){
							tv_online.setText("["+ContextSave.context.getString(R.string.online)+"]");
						}else{
							tv_online.setText("["+ContextSave.context.getString(R.string.offline)+"]");
						}
					}
				}
				rl.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}
}
