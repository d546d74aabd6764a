/*
 * Lists the contents of one Dir, placing all sub-directories before all files. getItem maps a
 * position across both lists, and getView picks an icon and a label by item type and name. Icons
 * are sized from a width passed in at construction.
 */
package com.zenlevan.android;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevan.computerfile.Dir;
import com.zenlevan.computerfile.File;
import com.zenlevan.tools.StringUtils;
import com.zenlevan.tools.Tools;

public class FileAdapter extends BaseAdapter{
	private Context context = null;
	private LayoutInflater layoutInfater = null;
	private Dir dir;
	private int width = 0;
	public FileAdapter(Context context,Dir dir,int width){
		this.context = context;
		layoutInfater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dir = dir;
		// The icon side is a sixth of the given width, so 720 becomes 120.
		this.width = width/6;
	}
	public int getCount() {
		return dir.getDirs().size()+dir.getFiles().size();
	}
	public Object getItem(int position) {
		int size = dir.getDirs().size();
		if(position<size){
			return dir.getDirs().get(position);
		}else{
			// With 3 dirs and 2 files, the count is 5 and position 4 maps to files index 1.
			return dir.getFiles().get(position - size);
		}
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=layoutInfater.inflate(R.layout.fileitem, null);
		ImageView imageView = (ImageView)view.findViewById(R.id.ItemImage);
		TextView textView = (TextView)view.findViewById(R.id.ItemText);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
		lp.height = width;
		lp.width = width;
		Object obj = getItem(position);
		if(obj instanceof Dir){
			Dir dir = (Dir)obj;
			String name = dir.getName();
			// Three fixed directory names get localized labels and their own icons; other names
			// ending in ":" get a disk icon, and the rest get a folder icon.
			if("/Desktop".equals(dir.getName())){
				name = context.getString(R.string.desktop);
				imageView.setBackgroundResource(R.drawable.desktop);
			}else if("/My Documents".equals(dir.getName())){
				name = context.getString(R.string.my_documents);
				imageView.setBackgroundResource(R.drawable.mydocuments);
			}else if("/Recent".equals(dir.getName())){
				name = context.getString(R.string.recent);
				imageView.setBackgroundResource(R.drawable.recent);
			}else{
				if(StringUtils.endsWith(dir.getName(), ":")){
					imageView.setBackgroundResource(R.drawable.disk);
				}else{
					imageView.setBackgroundResource(R.drawable.folder);
				}
			}
			textView.setText(name);
		}else if(obj instanceof File){
			File file = (File)obj;
			imageView.setBackgroundResource(Tools.getFileDrawable(file.getName()));
			// The extension test is case-insensitive. A link overlay is drawn over the file-type
			// icon, and the label drops the extension, so "Notes.LNK" shows as "Notes".
			if(file.getName().toLowerCase().endsWith(".lnk")){
				imageView.setImageResource(R.drawable.link);
				textView.setText(TextUtils.substring(file.getName(), 0, TextUtils.lastIndexOf(file.getName(), '.')));
			}else{
				textView.setText(file.getName());
			}
		}
		return view;
	}
}
