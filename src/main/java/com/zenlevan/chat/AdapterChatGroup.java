/*
 * Flattens the shared chat group list into one list of group headers, each followed by its
 * members, and draws each row as either a collapsible group header or a contact/device row.
 * Clicking a header toggles that group's name in a hidden set and calls notifyDataSetChanged,
 * which rebuilds the flattened list from ChatStaticVariables.chatGroupList before the view
 * redraws. getCount, getItem and getView all read only the flattened list, so notifyDataSetChanged
 * must run after the shared group list changes; until its first call the adapter reports zero
 * rows. Collapse state is keyed by group name.
 */
package com.zenlevan.chat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevan.android.R;
import com.zenlevan.config.ContextSave;

import java.util.ArrayList;
import java.util.HashSet;

public class AdapterChatGroup extends BaseAdapter {
    private LayoutInflater layoutInfater;

    /**
     * Mixed rows of ChatGroup and ChatFriend objects, rebuilt in notifyDataSetChanged; it stays
     * empty until that method first runs.
     */
    private ArrayList<Object> list = new ArrayList<Object>();
    private View.OnClickListener ocl_group = null;

    /**
     * Names of collapsed groups; a name present here means that group's members are left out of
     * the flattened list.
     */
    private HashSet<String> hideSet = new HashSet<String>();

    public AdapterChatGroup(final Context context) {
        this.layoutInfater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One listener shared by every header row; it reads the group name that getView stores as
        // the header's tag.
        this.ocl_group = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = (String)v.getTag();
                changeGroupState(name);
            }
        };
    }

    /**
     * Flips membership of the name, so a second click on the same header undoes the first. An
     * unknown name is simply added and changes no rows.
     */
    public void changeGroupState(String name) {
        if(this.hideSet.contains(name)){
            this.hideSet.remove(name);
        } else {
            this.hideSet.add(name);
        }
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilt from scratch rather than patched, so the order is always group then members.
        // Example: A with members a1 and a2, and B with b1, where B is collapsed, gives [A, a1,
        // a2, B], so the count is 4.
        this.list.clear();
        for(ChatGroup item1 : ChatStaticVariables.chatGroupList){
            this.list.add(item1);
            if(!this.hideSet.contains(item1.getName())){
                this.list.addAll(item1.getList());
            }
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return this.list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated for every row and convertView is ignored. The layout holds both
        // a group section and a friend section, and only the section filled below is made visible.
        View view = this.layoutInfater.inflate(R.layout.chatmain_item, null);
        Object obj = list.get(position);
        if(obj instanceof ChatGroup){
            ChatGroup item = (ChatGroup)obj;
            // A group with id 0 gets no header section filled or shown.
            if(item.getId() != 0){
                RelativeLayout ll = (RelativeLayout)view.findViewById(R.id.ll_group);
                TextView tv = (TextView)ll.findViewById(R.id.tv_name);
                TextView online_count = (TextView)ll.findViewById(R.id.tv_online_count);
                // Only these two fixed names map to localized strings; any other group shows its
                // raw name.
                if(item.getName().equals("Strangers")){
                    tv.setText(R.string.stranger);
                } else {
                    if(item.getName().equals("Friends")){
                        tv.setText(R.string.my_partners);
                    } else {
                        tv.setText(item.getName());
                    }
                }
                ImageView iv = (ImageView)ll.findViewById(R.id.iv_icon);
                // Right-pointing icon when collapsed, down-pointing when expanded.
                if(this.hideSet.contains(item.getName())){
                    iv.setImageResource(R.drawable.chatgroup_right);
                } else {
                    iv.setImageResource(R.drawable.chatgroup_down);
                }
                // Counts over the group's full member list whatever its collapse state. For
                // example, 2 online out of 5 members shows "2/5".
                int onlineCount = 0;
                ArrayList<ChatFriend> list = item.getList();
                for (ChatFriend chatFriend : list) {
                    if(chatFriend.isOnline()){
                        onlineCount++;
                    }
                }
                // The click listener reads this tag to know which group to toggle.
                ll.setTag(item.getName());
                online_count.setText(onlineCount + "/" + list.size());
                ll.setOnClickListener(ocl_group);
                ll.setVisibility(View.VISIBLE);
            }
        } else if(obj instanceof ChatFriend){
            ChatFriend item = (ChatFriend)obj;
            // Members with groupid 0 get no friend section filled or shown.
            if(item.getGroupid() != 0){
                LinearLayout ll = (LinearLayout)view.findViewById(R.id.ll_friend);
                TextView tv_name = (TextView)ll.findViewById(R.id.tv_name);
                TextView tv_online = (TextView)ll.findViewById(R.id.tv_online);
                ImageView iv_icon = (ImageView)ll.findViewById(R.id.iv_icon);

                if(item.getType() == 0){
                    // The key is type and id joined by a dash, so type 0 with id 42 looks up
                    // "0-42". The name and icon come from the map entry, while online state comes
                    // from the row item itself.
                    ChatFriend mapItem = ChatStaticVariables.chatfriendMap.get(item.getType()+"-"+item.getId());
                    if(mapItem != null){
                        tv_name.setText(mapItem.getName());
                        // With no icon bytes the default drawable is used. The offline variant
                        // first goes through createBitmapForWatermark, and both variants are
                        // rounded with radius 5.
                        if(mapItem.getIcon() == null){
                            Resources res = ContextSave.context.getResources();
                            Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.chat_default);
                            if(item.isOnline()){
                                tv_online.setText("["+ContextSave.context.getString(R.string.online)+"]");
                                iv_icon.setImageBitmap(ChatTool.toRoundCorner(bmp, 5));
                            } else {
                                tv_online.setText("["+ContextSave.context.getString(R.string.offline)+"]");
                                iv_icon.setImageBitmap(ChatTool.toRoundCorner(ChatTool.createBitmapForWatermark(bmp), 5));
                            }
                        } else {
                            Bitmap bitmap = ChatTool.decodeByteToBitmap(mapItem.getIcon());
                            // If the stored bytes fail to decode, the row falls back to the same
                            // default-image handling as a missing icon.
                            if(bitmap == null){
                                Resources res = ContextSave.context.getResources();
                                Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.chat_default);
                                if(item.isOnline()){
                                    tv_online.setText("["+ContextSave.context.getString(R.string.online)+"]");
                                    iv_icon.setImageBitmap(ChatTool.toRoundCorner(bmp, 5));
                                } else {
                                    tv_online.setText("["+ContextSave.context.getString(R.string.offline)+"]");
                                    iv_icon.setImageBitmap(ChatTool.toRoundCorner(ChatTool.createBitmapForWatermark(bmp), 5));
                                }
                            } else {
                                if(item.isOnline()){
                                    tv_online.setText("["+ContextSave.context.getString(R.string.online)+"]");
                                    iv_icon.setImageBitmap(ChatTool.toRoundCorner(bitmap, 5));
                                } else {
                                    tv_online.setText("["+ContextSave.context.getString(R.string.offline)+"]");
                                    iv_icon.setImageBitmap(ChatTool.toRoundCorner(ChatTool.createBitmapForWatermark(bitmap), 5));
                                }
                            }
                            // The decoded bitmap is recycled only after ChatTool has been given
                            // it. Because it is decoded again on every getView call, each call
                            // recycles just its own copy.
                            if(bitmap != null){
                                bitmap.recycle();
                            }
                        }
                    } else {
                        // With no map entry the row shows only "id=" plus the id and a status
                        // label; no icon is set.
                        tv_name.setText("id="+item.getId());
                        if(item.isOnline()){
                            tv_online.setText("["+ContextSave.context.getString(R.string.online)+"]");
                        } else {
                            tv_online.setText("["+ContextSave.context.getString(R.string.offline)+"]");
                        }
                    }
                } else if(item.getType() == 1){
                    // Type 1 rows show the device name and pick an icon from the device type.
                    tv_name.setText(item.getDevicename());
                    if(item.isOnline()){
                        tv_online.setText("["+ContextSave.context.getString(R.string.online)+"]");
                    } else {
                        tv_online.setText("["+ContextSave.context.getString(R.string.offline)+"]");
                    }
                    if (item.isOnline()) {
                        // Matching ignores case. Any other device type, including null, falls
                        // through to the web icon, because equalsIgnoreCase on a literal returns
                        // false for null.
                        if("pc".equalsIgnoreCase(item.getDevicetype())){
                            iv_icon.setImageResource(R.drawable.pc_on);
                        } else if ("ipad".equalsIgnoreCase(item.getDevicetype())){
                            iv_icon.setImageResource(R.drawable.ipad);
                        } else if ("iphone".equalsIgnoreCase(item.getDevicetype())){
                            iv_icon.setImageResource(R.drawable.iphone);
                        } else if ("android".equalsIgnoreCase(item.getDevicetype())) {
                            iv_icon.setImageResource(R.drawable.kp_register_button);
                        } else {
                            iv_icon.setImageResource(R.drawable.web);
                        }
                    } else {
                        // When offline, the same drawable is decoded into a bitmap so it can be
                        // watermarked and rounded, rather than set directly as a resource.
                        Bitmap bmp = null;
                        Resources res = ContextSave.context.getResources();
                        if("pc".equalsIgnoreCase(item.getDevicetype())){
                            bmp = BitmapFactory.decodeResource(res, R.drawable.pc_on);
                        } else if ("ipad".equalsIgnoreCase(item.getDevicetype())){
                            bmp = BitmapFactory.decodeResource(res, R.drawable.ipad);
                        } else if ("iphone".equalsIgnoreCase(item.getDevicetype())){
                            bmp = BitmapFactory.decodeResource(res, R.drawable.iphone);
                        } else if ("android".equalsIgnoreCase(item.getDevicetype())) {
                            bmp = BitmapFactory.decodeResource(res, R.drawable.kp_register_button);
                        } else {
                            bmp = BitmapFactory.decodeResource(res, R.drawable.web);
                        }
                        iv_icon.setImageBitmap(ChatTool.toRoundCorner(ChatTool.createBitmapForWatermark(bmp), 5));
                    }
                }
                ll.setVisibility(View.VISIBLE);
            }
        }
        // Rows that match neither branch, or that have a zero id or groupid, come back with
        // neither section made visible.
        return view;
    }
}
