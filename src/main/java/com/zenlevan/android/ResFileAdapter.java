package com.zenlevan.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevan.tools.FileInfo;
import com.zenlevan.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class ResFileAdapter extends BaseAdapter {

	private Context context = null;
	private LayoutInflater layoutInfater = null;
	ArrayList<String> datas = new ArrayList<String>();

	// 文件大小
	ArrayList<String> sizes = new ArrayList<String>();
	
	// 选中状态
	List<Boolean> checks = new ArrayList<Boolean>();

	public ResFileAdapter(Context context) {
		this.context = context;
		this.layoutInfater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileInfo fileInfo;
		
		if (convertView == null) {
			
			fileInfo = new FileInfo();
			
			convertView = layoutInfater.inflate(R.layout.resfileitem, null);
			
			fileInfo.imageView = (ImageView) convertView
					.findViewById(R.id.resfileItemImage_list);
			
			fileInfo.fileName = (TextView) convertView
					.findViewById(R.id.resfileName_list);
			
			fileInfo.fileLength = (TextView) convertView
					.findViewById(R.id.resfileSize_list);
			
			fileInfo.chkbBox = (CheckBox) convertView
					.findViewById(R.id.resfilechk_list);
			
			convertView.setTag(fileInfo);
			
		} else {
			fileInfo = (FileInfo) convertView.getTag();
		}
		
		final int p = position;
		fileInfo.chkbBox.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				checks.set(p, cb.isChecked());
				
				if (cb.isChecked() == false) {
					ResFileActivity.chkall.setChecked(false);
				}
				
				boolean all = true;
				for (int i = 0; i < checks.size(); i++) {
					if (checks.get(i) == false) {
						all = false;
						break;
					}
				}
				
				if (all == true) {
					ResFileActivity.chkall.setChecked(true);
				}
				
			}
		});
		
		fileInfo.imageView.setImageResource(Tools.getFileDrawable(datas.get(position)));
		fileInfo.fileName.setText(datas.get(position));
		fileInfo.fileLength.setText(sizes.get(position));
		fileInfo.chkbBox.setChecked(checks.get(position));
		
		return convertView;
	}
}
