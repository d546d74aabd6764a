/*
 * Adapts a list of KPMetadata items for a list view, showing each item's name beside a square icon
 * chosen by type: a folder icon for type "folder", otherwise an icon derived from the file name
 * through Tools.getFileDrawable.
 */
package com.zenlevan.sybedor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevan.android.R;
import com.zenlevan.tools.Tools;

import java.util.List;

public class KPFileAdapter extends BaseAdapter {
	private List<KPMetadata> metadatas = null;
	private LayoutInflater inflater = null;
	private TextView textView;
	private ImageView img;
	private int width = 0;

	public KPFileAdapter(Context context, List<KPMetadata> metadatas, int width) {
		this.metadatas = metadatas;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The icon edge is one sixth of the width passed in, e.g. 720 px gives 120 px squares.
		this.width = width / 6;
	}

	public void setMetadatas(List<KPMetadata> metadatas) {
		this.metadatas = metadatas;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return metadatas.size();
	}

	@Override
	public Object getItem(int position) {
		return metadatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused; textView and img
		// are overwritten on each call, so they only refer to the last row built.
		convertView = inflater.inflate(R.layout.kp_fileitem, null);
		KPMetadata metadata = metadatas.get(position);
		textView = (TextView) convertView.findViewById(R.id.kp_itemText);
		String fileName = metadata.getName();
		img = (ImageView) convertView.findViewById(R.id.kp_itemIcon);
		img.getLayoutParams().height = width;
		img.getLayoutParams().width = width;
		int imageResource;
		if (metadata.getType().equals("folder")) {
			imageResource = R.drawable.folder;
		} else {
			imageResource = Tools.getFileDrawable(fileName);
		}
		img.setImageResource(imageResource);
		textView.setText(fileName);
		return convertView;
	}
}
