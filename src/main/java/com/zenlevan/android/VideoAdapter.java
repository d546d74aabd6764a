/*
 * Shows a list of File entries as rows, each with the file's last path segment as its name, a
 * fixed video icon, and a check mark when the file is in checkedSet. The list and the set are held
 * by reference, so changes the caller makes to them appear on the next getView; the DisplayMetrics
 * is stored but not read here.
 */
package com.zenlevan.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.Set;

public class VideoAdapter extends BaseAdapter {
	private Context context = null;

	private LayoutInflater layoutInfater = null;
	private List<File> musics = null;
	private Set<File> checkedSet = null;
	private DisplayMetrics metrics = null;

	public VideoAdapter(Context context, List<File> musics, Set<File> checkedSet, DisplayMetrics metrics) {
		this.context = context;
		this.layoutInfater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.musics = musics;
		this.checkedSet = checkedSet;
		this.metrics = metrics;
	}

	public int getCount() {
		return musics.size();
	}

	public Object getItem(int position) {
		return musics.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call and convertView is ignored, so no row is reused
		// and no state carries over from another position.
		View itemView = layoutInfater.inflate(R.layout.videoitem, null);
		ImageView imageView = (ImageView) itemView.findViewById(R.id.videoItemImage);
		ImageView checkedView = (ImageView)itemView.findViewById(R.id.videoItemChecked);
		TextView textView = (TextView) itemView.findViewById(R.id.videoName);

		File file = (File) getItem(position);
		// Keeps the text after the last separator, e.g. "/sdcard/a/clip.mp4" gives "clip.mp4";
		// with no separator lastIndexOf gives -1, so +1 keeps the whole path.
		textView.setText(file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(File.separator) + 1));

		if (imageView.getDrawable() == null) {
			Drawable myImage = context.getResources().getDrawable(R.drawable.video);
			imageView.setImageDrawable(myImage);
		}
		
		// There is no else branch; because the row was just inflated, an unchecked file keeps
		// whatever visibility the layout gives the check mark.
		if (checkedSet.contains(file)) {
			checkedView.setVisibility(View.VISIBLE);
		}
		return itemView;
	}
}
