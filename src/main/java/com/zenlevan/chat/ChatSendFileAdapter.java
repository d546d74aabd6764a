/*
 * Turns each entry of a file listing into a row showing a name, an info line and an icon, taken
 * from the maps by the keys "fileName", "fileInfo", "fileIcon" and "checkBox". The row count and
 * each row's tag come from fileList, while its content comes from the maps at the same index, so
 * both lists must have the same length and order. Every getView call inflates a new row instead of
 * reusing convertView. Each row is tagged with its File.
 */
package com.zenlevan.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevan.android.R;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatSendFileAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<HashMap<String, Object>> mData;
	private View.OnClickListener onCheckChange;
	/**
	 * Supplies the count, the items and the row tags; mData at the same index supplies what each
	 * row displays.
	 */
	private List<File> fileList;

	public ChatSendFileAdapter(Context context,
			List<HashMap<String, Object>> data, final List<File> fileList) {
		this.context = context;
		layoutInfater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE
				);
		this.fileList = fileList;
		mData = data;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE
				);

	}

	private Context context = null;

	private LayoutInflater layoutInfater = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every row is inflated fresh.
		View v = layoutInfater.inflate(R.layout.chat_sendfile_item, null);
		TextView fileName = (TextView) v.findViewById(R.id.chat_sendfileName);
		TextView fileInfo = (TextView) v.findViewById(R.id.chat_sendfileInfo);
		ImageView fileIcon = (ImageView) v.findViewById(R.id.chat_sendfileIcon);

		Map<String, Object> map = mData.get(position);

		Object imgObj = map.get("fileIcon");
		Object fileInfoObj=map.get("fileInfo");
		fileName.setText((String) map.get("fileName"));
		// A Date is shown through toString and a String as it is; any other type leaves the
		// layout's default text.
		if (fileInfoObj instanceof Date) {
			fileInfo
					.setText(fileInfoObj.toString());
		} else if (fileInfoObj instanceof String) {
			fileInfo.setText((String) fileInfoObj);
		}

		// The icon may be a resource id, a Drawable or an image file path; any other type leaves
		// the layout's default image.
		if (imgObj instanceof Integer)
			this.setViewImage(fileIcon, (Integer) imgObj);
		else if (imgObj instanceof Drawable)
			this.setViewImage(fileIcon, (Drawable) imgObj);
		else if (imgObj instanceof String)
			this.setViewImage(fileIcon, (String) imgObj);
		// Every map must hold a Boolean under "checkBox", because unboxing a missing value throws
		// NullPointerException.
		boolean checkBox= (Boolean) map.get("checkBox");
		// The tag lets click handlers get the row's File back from the view.
		v.setTag(fileList.get(position));
		return v;
	}

	public void setViewImage(ImageView v, int value) {
		v.setImageResource(value);
	}

	public void setViewImage(ImageView v, String value) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(value, options);
		// 原始高度
		int originalHeight = options.outHeight;
		// 原始宽度
		int originalWidth = options.outWidth;
		// Scales by height toward about 48 px; for example, a 1000 px tall image gives 1000/48 + 1
		// = 21, and a 40 px one gives 1, full size.
		int sampleSize = originalHeight / 48 + 1;
		
		BitmapFactory.Options localOptions = new BitmapFactory.Options();
		localOptions.inSampleSize = sampleSize;
		localOptions.inJustDecodeBounds = false;
		localOptions.outHeight = originalHeight / sampleSize;
		localOptions.outWidth = originalWidth / sampleSize;
		// Returns null if the file cannot be decoded, and setImageBitmap then clears the icon.
		Bitmap bm = BitmapFactory.decodeFile(value, localOptions);
		v.setImageBitmap(bm);
		if (bm != null && !bm.isRecycled()) {
			bm = null;
		}
		System.gc();
	}

	public void setViewImage(ImageView v, Drawable value) {
		v.setImageDrawable(value);
	}

	@Override
	public int getCount() {
		// The count comes from fileList, so a shorter mData makes getView fail at the missing
		// index.
		return fileList.size();
	}

	@Override
	public Object getItem(int position) {
		return fileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
