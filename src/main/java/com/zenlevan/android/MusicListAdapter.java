/*
 * Feeds a list of music rows from two parallel lists that outside code fills: datas holds one map
 * per row, and checks holds the matching checkbox state. Rows are recycled, with a FileInfo holder
 * stored in each view's tag. Tapping a checkbox writes its new state back into checks at that
 * row's position. Each icon is sized to a sixth of the width passed in.
 */
package com.zenlevan.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevan.tools.FileInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MusicListAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater layoutInfater = null;
	/**
	 * Each map needs an Integer resource id under "image" and Strings under "fileName" and
	 * "fileLength". A missing "image" entry throws NullPointerException when getView unboxes it.
	 */
	ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
	/**
	 * Must be at least as long as datas, since getView reads and writes it by position.
	 */
	List<Boolean> checks = new ArrayList<Boolean>();
	private int width = 0;

	public MusicListAdapter(Context context, int w) {
		this.context = context;
		// Integer division, e.g. w = 720 gives 120-pixel icons, with any remainder dropped.
		width = w / 6;
		this.layoutInfater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileInfo fileInfo = null;
		// A new row is inflated and its child views looked up once; later calls reuse the holder
		// from the tag.
		if (convertView == null) {
			fileInfo = new FileInfo();
			convertView = this.layoutInfater.inflate(R.layout.musicitem_list,
					null);
			fileInfo.imageView = (ImageView) convertView
					.findViewById(R.id.musicItemImage_list);
			fileInfo.fileName = (TextView) convertView
					.findViewById(R.id.musicName_list);
			fileInfo.fileLength = (TextView) convertView
					.findViewById(R.id.musicInfo_list);
			fileInfo.chkbBox = (CheckBox) convertView
					.findViewById(R.id.muichk_list);
			convertView.setTag(fileInfo);
		} else {
			fileInfo = (FileInfo) convertView.getTag();
		}

		final CheckBox cb = fileInfo.chkbBox;
		final int p = position;
		// The listener is replaced on every bind because a recycled view may have served a
		// different position; p fixes the position this binding writes to.
		cb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				checks.set(p, Boolean.valueOf(cb.isChecked()));
			}
		});
		fileInfo.imageView.setImageResource(((Integer) datas.get(position).get(
				"image")).intValue());
		fileInfo.imageView.getLayoutParams().height = width;
		fileInfo.imageView.getLayoutParams().width = width;
		fileInfo.fileName.setText((String) datas.get(position).get("fileName"));
		fileInfo.fileLength.setText((String) datas.get(position).get(
				"fileLength"));
		// Restores the stored state so a recycled checkbox does not keep the previous row's tick.
		fileInfo.chkbBox.setChecked(checks.get(position));
		return convertView;
	}

}
