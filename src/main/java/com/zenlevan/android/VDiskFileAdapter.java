/*
 * List adapter that shows Metadata entries as rows with a square icon and a name. Directories get
 * the folder icon; other entries get an icon chosen from the file name. setMetadatas swaps the
 * backing list and redraws the view.
 */
package com.zenlevan.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevan.tools.Tools;
import com.zenlevan.vdisk.Metadata;

import java.util.List;

public class VDiskFileAdapter extends BaseAdapter {
	private List<Metadata> metadatas = null;
	private LayoutInflater inflater = null;
	private TextView textView;
	private int width = 0;


	public VDiskFileAdapter(Context context, List<Metadata> mData, int screenWidth) {
		this.metadatas= mData;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The icon side is a sixth of the screen width, for example 720 px gives 120 px.
		this.width = screenWidth/ 6;
	}
	
	public void setMetadatas(List<Metadata> metadatas){
		this.metadatas = metadatas;
		
		notifyDataSetChanged();
	}

	public int getCount() {
		// Size, item and id all read the current list directly, and the id is simply the position.
		return metadatas.size();
	}

	public Object getItem(int position) {
		return metadatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		View view = inflater.inflate(R.layout.vdisk_fileitem, null);
		
		Metadata metadata = metadatas.get(position);
		textView = (TextView) view.findViewById(R.id.f_name);
		String fileName = metadata.getName();
		
	    int imageResource;
	    // Only the exact type string "dir" counts as a folder.
	    if(metadata.getType().equals("dir")){
	    	imageResource = R.drawable.folder;
	    }else{
	    	imageResource = Tools.getFileDrawable(fileName);
	    }
		   
		ImageView img = (ImageView) view.findViewById(R.id.vdiskItemIcon);
		img.getLayoutParams().height= width;
		img.getLayoutParams().width= width;
		img.setImageResource(imageResource);
		
		textView.setText(fileName);
		textView.setText(fileName);

			return view;
	}

}
