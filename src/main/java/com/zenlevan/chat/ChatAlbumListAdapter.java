/*
 * Feeds a grid with one thumbnail per picture file. The list and the display metrics come in
 * through the constructor, and getView decodes each image scaled down to about 80 scaled pixels on
 * its shorter side.
 */
package com.zenlevan.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenlevan.android.R;

import java.io.File;
import java.util.List;

public class ChatAlbumListAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater layoutInfater = null;
	private List<File> pictures = null;
	private DisplayMetrics metrics = null;

	public ChatAlbumListAdapter(Context context, List<File> list,
			DisplayMetrics metrics) {
		this.context = context;
		this.layoutInfater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.pictures = list;
		this.metrics = metrics;
	}

	public int getCount() {
		return pictures.size();
	}

	public Object getItem(int position) {
		return pictures.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh item view is inflated for every call, so the passed-in convertView is not
		// reused.
		convertView = layoutInfater.inflate(R.layout.chat_album_list_item, null);

		ImageView chatAlbumItemImage = (ImageView) convertView
				.findViewById(R.id.chat_album_itemImage);

		File file = (File) getItem(position);
		if (chatAlbumItemImage.getDrawable() == null) {
			// The first decode reads only the image size. The sample size is then the shorter side
			// divided by 80 × scaledDensity and truncated. For example, 1200×1600 at density 2
			// gives 1200 / 160 = 7.5, which becomes 7.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			options.inJustDecodeBounds = false;
			float px = 80 * metrics.scaledDensity;
			options.inSampleSize = (int) ((options.outWidth < options.outHeight ? options.outWidth
					: options.outHeight) / px);

			// A small image, or size data that could not be read, gives zero or less, so the image
			// is decoded at full size with a sample size of 1.
			if (options.inSampleSize <= 0) {
				options.inSampleSize = 1;
			}

			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),
					options);

			chatAlbumItemImage.setImageBitmap(bitmap);
		}
		return convertView;
	}
}
