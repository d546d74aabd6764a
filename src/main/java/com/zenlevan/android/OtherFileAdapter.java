/*
 * Builds one grid or list row per File, showing an icon and the last path segment as a name.
 * Directories get the folder drawable, and files get a drawable that Tools.getFileDrawable picks
 * from the file name. Either drawable is turned into a Bitmap by PhotoPainter before it is set on
 * the image view.
 */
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
import com.zenlevan.tools.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OtherFileAdapter extends BaseAdapter {
	private List<File> files = new ArrayList<File>();
	private LayoutInflater layoutInfater = null;
	private Context context = null;
	public OtherFileAdapter(Context context,List<File> files){
		this.context = context;
		this.files = files;
		this.layoutInfater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, since convertView is not used.
		View itemView = this.layoutInfater.inflate(R.layout.albumitem,null);
		ImageView imageView = (ImageView)itemView.findViewById(R.id.ItemImage);
		TextView textView = (TextView)itemView.findViewById(R.id.ItemText);
		// The name is also set only inside this branch, so if the layout gave ItemImage a
		// drawable, the row would keep the layout's icon and text.
		if(imageView.getDrawable() == null){
			File file = (File)this.getItem(position);
			if(file.isDirectory()){
				PhotoPainter photoPainter = new PhotoPainter(context, R.drawable.filedirectory);
				Bitmap bitmap = photoPainter.painter();
				imageView.setImageBitmap(bitmap);
			}else if(file.isFile()){
				int droable = Tools.getFileDrawable(file.getName());
				PhotoPainter photoPainter = new PhotoPainter(context, droable);
				Bitmap bitmap = photoPainter.painter();
				imageView.setImageBitmap(bitmap);
			}
			textView.setText(file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(File.separator) + 1));
		}
		return itemView;
	}
}
