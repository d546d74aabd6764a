package com.zenlevan.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevan.android.R;

import java.io.File;
import java.util.List;

/**
 * 相册列表（layout albumitem）：每格显示相册的一张缩略图（取自 ThreadCacheImage 在
 * systemrem/imagedirs 下为它缓存的图片，没有时显示文件夹图标）和 "名字(图片数)"。
 */
public class ChatAlbumAdapter extends BaseAdapter {
	private LayoutInflater layoutInfater = null;
	private List<ChatAlbumActivity.ChatAlbum> albums = null;

	public ChatAlbumAdapter(Context context, List<ChatAlbumActivity.ChatAlbum> albums) {
		this.layoutInfater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.albums = albums;
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		if (itemView == null) {
			itemView = layoutInfater.inflate(R.layout.albumitem, null);
		}
		ImageView imageView = (ImageView) itemView.findViewById(R.id.ItemImage);
		TextView textView = (TextView) itemView.findViewById(R.id.ItemText);
		ChatAlbumActivity.ChatAlbum album = albums.get(position);

		Bitmap thumbnail = null;
		File[] cached = album.showDirImgPath == null ? null : new File(album.showDirImgPath).listFiles();
		if (cached != null) {
			for (int i = 0; i < cached.length && thumbnail == null; i++) {
				if (cached[i].isFile()) {
					thumbnail = BitmapFactory.decodeFile(cached[i].getAbsolutePath());
				}
			}
		}
		if (thumbnail != null) {
			imageView.setImageBitmap(thumbnail);
		} else {
			imageView.setImageResource(R.drawable.filedirectory);
		}
		// 例如 "Camera(12)"
		textView.setText(album.showName + "(" + album.fileSize + ")");
		return itemView;
	}
}
