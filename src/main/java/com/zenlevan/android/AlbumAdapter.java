package com.zenlevan.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevan.tools.PhotoPainter;

import java.io.File;
import java.util.List;

/**
 * Grid adapter for picture albums. Each cell shows the album's cached thumbnails drawn over the
 * folder icon, and the album name with its picture count.
 */
public class AlbumAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater layoutInfater = null;
	private List<AlbumActivity.Album> albums = null;

	public AlbumAdapter(Context context, List<AlbumActivity.Album> albums) {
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
		View itemView = layoutInfater.inflate(R.layout.albumitem, null);
		ImageView imageView = (ImageView) itemView.findViewById(R.id.ItemImage);
		TextView textView = (TextView) itemView.findViewById(R.id.ItemText);
		AlbumActivity.Album album = (AlbumActivity.Album) getItem(position);
		// 缓存目录里是该相册前几张图片的缩略图
		File[] thumbnails = null;
		if (album.showDirImgPath != null) {
			thumbnails = new File(album.showDirImgPath).listFiles();
		}
		if (thumbnails == null) {
			thumbnails = new File[0];
		}
		PhotoPainter photoPainter = new PhotoPainter(context, R.drawable.filedirectory);
		Bitmap bitmap = photoPainter.painter(thumbnails);
		imageView.setImageBitmap(bitmap);
		// For example, an album "Camera" holding 12 pictures shows "Camera(12)".
		textView.setText(album.showName + "(" + album.fileSize + ")");
		return itemView;
	}
}
