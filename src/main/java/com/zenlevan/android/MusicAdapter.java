/*
 * Builds one list row per music file, showing the file's name, a fixed audio icon, and a check
 * mark when the file is in the checked set. The file list and checked set are the objects passed
 * to the constructor, not copies made here, so a caller that changes them and refreshes the list
 * sees the change in the rows.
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

public class MusicAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater layoutInfater = null;
	private List<File> musics = null;
	private Set<File> checkedSet = null;
	private DisplayMetrics metrics = null;
	/**
	 * Keeps the given list and set as they are; getCount and getView read them on every call.
	 */
	public MusicAdapter(Context context, List<File> musics, Set<File> checkedSet,DisplayMetrics metrics){
		this.context = context;
		this.layoutInfater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.musics = musics;
		this.checkedSet = checkedSet;
		this.metrics = metrics;
	}
	@Override
	public int getCount() {
		return musics.size();
	}

	@Override
	public Object getItem(int position) {
		return musics.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever the list order or size changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is never reused, so each row
		// starts from the layout's defaults.
		View itemView = this.layoutInfater.inflate(R.layout.musicitem,null);
		ImageView imageView = (ImageView)itemView.findViewById(R.id.musicItemImage);
		ImageView checkedView = (ImageView)itemView.findViewById(R.id.musicItemChecked);
		
		TextView textView = (TextView)itemView.findViewById(R.id.musicName);
		File file = (File)this.getItem(position);
		// Shows only the last path segment, e.g. "/sdcard/Music/song.mp3" gives "song.mp3".
		textView.setText(file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(File.separator) + 1));
		if(imageView.getDrawable() == null){
			Drawable myImage = context.getResources().getDrawable(R.drawable.audio);
			imageView.setImageDrawable(myImage);
		}
		// Only turns the mark on; for unchecked files the row keeps whatever visibility the layout
		// gives the mark.
		if(checkedSet.contains(file)){
			checkedView.setVisibility(View.VISIBLE);
		}
		return itemView;
	}

}
