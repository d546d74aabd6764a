/*
 * Supplies the rows of the video picker from a list of maps, with "fileName" and "fileLength"
 * strings shown in the two text views of chat_video_list_item. Each item id is its position.
 */
package com.zenlevan.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlevan.android.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatVideoListAdapter extends BaseAdapter{
    private Context context = null;
    private LayoutInflater layoutInfater = null;
	private ArrayList<HashMap<String, Object>> datas = null;
	
	public ChatVideoListAdapter(Context context,ArrayList<HashMap<String, Object>> datas){
		this.context  = context;
		layoutInfater = (LayoutInflater) this.context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		this.datas = datas;
	}
	@Override
	public int getCount() {
		return this.datas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return this.datas.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> hash = this.datas.get(position);
		// convertView is not reused, so every call inflates a new row, including a fresh checkbox
		// with whatever state the layout gives it.
		View v = layoutInfater.inflate(R.layout.chat_video_list_item,null);
		TextView fileName = (TextView)v.findViewById(R.id.videoName_list);
		TextView fileLength = (TextView)v.findViewById(R.id.videoInfo_list);
		// A null map leaves both text views with the text of the layout.
		if(hash !=null){
			fileName.setText((String)hash.get("fileName"));
			fileLength.setText((String)hash.get("fileLength"));
		}
		return v;
	}
	
}
