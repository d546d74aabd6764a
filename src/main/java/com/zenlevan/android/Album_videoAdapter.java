/*
 * Supplies video Album objects to a grid. Each cell pairs a folder icon with the folder name and
 * its matched file count. The clicked Album comes back through getItem, and item ids are just
 * positions in the list.
 */
package com.zenlevan.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevan.tools.Album;

import java.util.List;

public class Album_videoAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater layoutInfater = null;
	private List<Album> albums = null;

	public Album_videoAdapter(Context context, List<Album> albums) {
		this.context = context;
		this.layoutInfater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.albums = albums;
	}

	public int getCount() {
		return albums.size();
	}

	public Object getItem(int position) {
		return albums.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh albumitem cell is inflated on every call, and it is filled only if its image
		// view starts without a drawable.
		View itemView = layoutInfater.inflate(R.layout.albumitem, null);
		ImageView imageView = (ImageView) itemView.findViewById(R.id.ItemImage);
		TextView textView = (TextView) itemView.findViewById(R.id.ItemText);
		if (imageView.getDrawable() == null) {
			Album album = (Album) this.getItem(position);
			imageView.setImageResource(R.drawable.filedirectory);
			// For example a folder Movies with 3 matched videos reads "Movies(3)".
			textView.setText(album.directory.getName() + "(" + album.files.size() + ")");
		}
		return itemView;
	}
}
