package com.zenlevan.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.util.List;
import java.util.Set;

public class PictureAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater layoutInfater = null;
	private List<File> pictures = null;
	private Set<File> checkedSet = null;
	private DisplayMetrics metrics = null;

	public PictureAdapter(Context context, List<File> pictures, Set<File> checkedSet, DisplayMetrics metrics) {
		this.context = context;
		this.layoutInfater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.pictures = pictures;
		this.checkedSet = checkedSet;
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

		convertView = layoutInfater.inflate(R.layout.pictureitem, null);
		ImageView image = (ImageView) convertView.findViewById(R.id.ItemImage);
		ImageView checked = (ImageView) convertView.findViewById(R.id.ItemChecked);
		File file = (File) getItem(position);
		if (image.getDrawable() == null) {
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), op);
			op.inJustDecodeBounds = false;
			float inSampleSize = -1;
			float expectSize = 80f * metrics.scaledDensity;
			inSampleSize = (op.outWidth < op.outHeight) ? op.outWidth : op.outHeight;
			inSampleSize = (int) (inSampleSize / expectSize);
			if (inSampleSize <= 0) {
				inSampleSize = 1;
			}
			op.inSampleSize = (int) inSampleSize;
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), op);
			image.setImageBitmap(bitmap);
		}
		if (checkedSet.contains(file)) {
			checked.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

}
