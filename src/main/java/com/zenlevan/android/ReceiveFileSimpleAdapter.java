/*
 * Renders File rows and caches each row's views in a FileInfo holder stored as the row tag.
 * Folders show a folder icon and their child count. Files show their size and an icon: files with
 * an extension listed in imgeArray get a downsampled thumbnail, and others get an icon from
 * Tools.getFileDrawable. The second line shows the last-modified date as yyyy-MM-dd, followed by
 * the size.
 */
package com.zenlevan.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevan.tools.FileInfo;
import com.zenlevan.tools.OtherUtil;
import com.zenlevan.tools.Tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReceiveFileSimpleAdapter extends BaseAdapter {
	private static  String[] imgeArray = new String[]{"bmp","dib","gif","jfif","jpe","jpeg","jpg","png","tif","tiff","ico"};
	private SimpleDateFormat format = null;
	private Context context;
	public ArrayList<File> data;
	/**
	 * Maps each lowercase image extension to true; any other extension looks up null.
	 */
	private Map<String,Boolean> map = null;
	private LayoutInflater layoutInfater=null;
	public ReceiveFileSimpleAdapter(Context context,ArrayList<File> data) {
		this.context = context;
		map = new HashMap<String, Boolean>();
		initMap();
		format = new SimpleDateFormat("yyyy-MM-dd");
		this.data = data;
		layoutInfater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public ArrayList<File> getData() {
		return data;
	}

	public void setData(ArrayList<File> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size(); 
	}
	
	private void initMap() {
		for(int i = 0; i < imgeArray.length; i++)
			map.put(imgeArray[i], true);
		
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileInfo fileInfo=null;
		// Inflates and builds a holder only for new rows; recycled rows reuse the holder from
		// their tag.
		if (convertView==null) {
			fileInfo=new FileInfo();
			convertView=layoutInfater.inflate(R.layout.receive_file_list_item, null);
			fileInfo.imageView=(ImageView) convertView.findViewById(R.id.receive_file_icon);
			fileInfo.fileName=(TextView) convertView.findViewById(R.id.receive_file_name);
			fileInfo.fileLength=(TextView) convertView.findViewById(R.id.receive_file_info);
			convertView.setTag(fileInfo);
		}else {
			fileInfo=(FileInfo) convertView.getTag();
		}
		//处理数据
		File file = data.get(position);
		String fileName=null;
		String fileLength=null;
		// Stays -1 when list() returns null. The count is shown only when above zero, so empty
		// folders show their plain name.
		int number=-1;//文件数目
		int filedrawble=-1;//文件缩略图
		if(file.isDirectory()) {
			filedrawble=R.drawable.filedirectory;
			// The display name is the text after the last path separator.
			fileName = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(File.separator) + 1);
			fileLength="";
			if (file.list()!=null) {
				number=file.list().length;
			}else {
				number=-1;
			}
			fileInfo.imageView.setImageResource(filedrawble);
		}else if (file.isFile()) {
			fileName = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(File.separator) + 1);
			long filelength=file.length();
			fileLength=OtherUtil.getFileSize(filelength);
			//事先过滤图片，缩略图
			String tail=fileName.substring(fileName.lastIndexOf(".")+1, fileName.length());
			// The null check must come first: for an unknown extension, map.get returns null, and
			// unboxing that null would throw.
			if (filelength>0&&map.get(tail.toLowerCase())!=null&&map.get(tail.toLowerCase())) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass decodes bounds only, filling outHeight without allocating pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getPath(), options);
				options.inJustDecodeBounds = false;
				// The sample size is the height divided by 200, truncated. A 1000-pixel-high image
				// gives 5, and an image under 200 pixels gives 0, which is raised to 1. The
				// decoder then rounds the value down to a power of two.
				int be = (int)(options.outHeight / (float)200); 
				if(be <= 0) 
					be = 1;  
				options.inSampleSize = be; 
				Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);  
				fileInfo.imageView.setImageBitmap(bitmap);
			}else {
				filedrawble=Tools.getFileDrawable(file.getName());
				fileInfo.imageView.setImageResource(filedrawble);
			}
		}
		
		if (number>0) {
			fileInfo.fileName.setText(fileName+"("+number+")");
		}else {
			fileInfo.fileName.setText(fileName);
		}
		// Folders carry an empty size string, so only their date is shown.
		fileInfo.fileLength.setText(format.format(file.lastModified())+"  "+fileLength);
		return convertView;
	}
}
