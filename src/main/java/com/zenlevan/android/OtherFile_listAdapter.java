/*
 * Binds the row maps built by the listing screen to fileitem_list rows. The image key gives a
 * drawable resource id, and fileName and fileLength give the two texts. Rows are recycled through
 * a FileInfo holder kept in each view's tag.
 */
package com.zenlevan.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevan.tools.FileInfo;

import java.util.ArrayList;
import java.util.HashMap;

/** 文件列表的适配器类 */
public class OtherFile_listAdapter extends BaseAdapter {
	private LayoutInflater layoutInfater = null;
	private Context context;	
	/**
	 * This field is public and replaced as a whole by the caller, which must call
	 * notifyDataSetChanged after assigning it.
	 */
	public ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
    public OtherFile_listAdapter(Context context) {
		this.context = context;
		layoutInfater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

	public ArrayList<HashMap<String, Object>> getData() {
		return data;
	}

	public void setData(ArrayList<HashMap<String, Object>> data) {
		this.data = data;
	}
	@Override
	public int getCount() {	
		return data.size();
	}

	@Override
	public Object getItem(int position) {		
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {		
		// The row position also serves as the id.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileInfo fileInfo;
		// New views are inflated once and their three child views cached in the tag. Recycled
		// views reuse that holder instead of searching for the children again.
		if (convertView == null) {
			fileInfo = new FileInfo();
			convertView = layoutInfater.inflate(R.layout.fileitem_list, null);
			fileInfo.imageView = (ImageView) convertView.findViewById(R.id.ItemImage_list);
			fileInfo.fileName = (TextView) convertView.findViewById(R.id.ItemTextName);
			fileInfo.fileLength = (TextView) convertView.findViewById(R.id.ItemTextInfo);
			convertView.setTag(fileInfo);
		} else {
			fileInfo = (FileInfo) convertView.getTag();
		}
		// Every row must hold an Integer resource id under image for this cast.
		fileInfo.imageView.setImageResource((Integer) data.get(position).get("image"));
		fileInfo.fileName.setText((String) data.get(position).get("fileName"));
		fileInfo.fileLength.setText((String) data.get(position).get("fileLength"));
		return convertView;
	}
}
