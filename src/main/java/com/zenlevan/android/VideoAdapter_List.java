/*
 * Binds rows that the caller stores as maps in datas, with a parallel list of check states in
 * checks; both are package-visible and filled from outside. Rows are recycled through convertView,
 * with a FileInfo holder kept in the view's tag so the child lookups run only once per inflated
 * row. Each bind reads the "image", "fileName" and "fileLength" keys and the matching entry of
 * checks, and a click on the checkbox writes its new state back into checks.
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

public class VideoAdapter_List extends BaseAdapter {
	private Context context = null;

	private LayoutInflater layoutInfater = null;
	ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
	List<Boolean> checks = new ArrayList<Boolean>();
	private int width = 0;

	public VideoAdapter_List(Context context, int width) {
		this.context = context;
		this.layoutInfater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Icons are squares one sixth of the width passed in, e.g. 720 gives a side of 120.
		this.width = width / 6;
	}

	public int getCount() {
		return datas.size();
	}

	public Object getItem(int position) {
		return datas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		FileInfo fileInfo = null;
		// Only a newly inflated row has its child views looked up; a recycled row gets them back
		// from its tag.
		if (convertView == null) {
			fileInfo = new FileInfo();
			convertView = layoutInfater.inflate(R.layout.videoitem_list, null);

			fileInfo.imageView = (ImageView) convertView.findViewById(R.id.videoItemImage_list);
			fileInfo.fileName = (TextView) convertView.findViewById(R.id.videoName_list);
			fileInfo.fileLength = (TextView) convertView.findViewById(R.id.videoInfo_list);
			fileInfo.chkbBox = (CheckBox) convertView.findViewById(R.id.videochk_list);

			convertView.setTag(fileInfo);
		} else {
			fileInfo = (FileInfo) convertView.getTag();
		}

		final int p = position;
		// The listener is replaced on every bind, so a recycled row writes to the position it
		// shows now, not the one it showed before; checks must have at least as many entries as
		// datas.
		fileInfo.chkbBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				checks.set(p, cb.isChecked());
			}
		});

		// The "image" value must be an Integer resource id; any other type makes the cast throw.
		fileInfo.imageView.setImageResource((Integer) datas.get(position).get("image"));

		// The layout params are changed in place on each bind, so every row's icon gets the same
		// square size.
		fileInfo.imageView.getLayoutParams().height = width;
		fileInfo.imageView.getLayoutParams().width = width;

		fileInfo.fileName.setText((String) datas.get(position).get("fileName"));
		fileInfo.fileLength.setText((String) datas.get(position).get("fileLength"));
		// Restores the box from checks, because a recycled row still shows the state of the row it
		// last displayed.
		fileInfo.chkbBox.setChecked(checks.get(position));

		return convertView;
	}
}
