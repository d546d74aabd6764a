/*
 * Adapts the Album list to grid cells, each showing a folder icon and the folder name followed by
 * its video count in brackets.
 */
package com.zenlevan.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevan.android.R;
import com.zenlevan.tools.Album;

import java.util.List;

public class ChatVideoAdapter extends BaseAdapter {

	private Context context = null;

	private LayoutInflater layoutInfater = null;

	private List<Album> albums = null;

	public ChatVideoAdapter(Context context, List<Album> albums) {
		super();
		this.context = context;
		layoutInfater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.albums = albums;
	}

	@Override
	public int getCount() {
		return this.albums.size();
	}

	@Override
	public Object getItem(int position) {
		return this.albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, as the list holds no other key.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated each call, and convertView is ignored. The icon and label are set
		// only when the inflated ImageView has no drawable of its own, e.g. "Movies(3)" for three
		// videos.
		View contentView = layoutInfater.inflate(R.layout.chat_video_item, null);
		ImageView chatvideo_item_iv = (ImageView) contentView
				.findViewById(R.id.chat_video_item_iv);
		TextView chatvideo_item_tv = (TextView) contentView
				.findViewById(R.id.chat_video_item_tv);
		Drawable drawable = chatvideo_item_iv.getDrawable();
		if (drawable == null) {
			Album album = (Album) this.getItem(position);
			chatvideo_item_iv.setImageResource(R.drawable.filedirectory);
			chatvideo_item_tv.setText(album.directory.getName() + "("
					+ album.files.size() + ")");
		}
		return contentView;
	}

}
