/*
 * Shows the network drives from NetDriveMgr as rows, each with an icon and a name chosen by drive
 * type.
 */
package com.zenlevan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevan.android.R;
import com.zenlevan.bean.NetDrive;
import com.zenlevan.bean.NetDriveMgr;

import java.util.ArrayList;

/**
 * 控件展示图片;
 */
public class AdapterNetDrive extends BaseAdapter {

	/**
	 * Fetched once at construction and never reassigned, so every redraw reads this same list
	 * object.
	 */
	private ArrayList<NetDrive> list=NetDriveMgr.getList();
	private LayoutInflater layoutInflater;

	public AdapterNetDrive(Context context) {
		this.layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {

		return this.list.size();
	}

	@Override
	public Object getItem(int position) {

		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call; convertView is ignored.
		View view = this.layoutInflater.inflate(R.layout.netdrive_item,
				null);
		ImageView img = (ImageView) view.findViewById(R.id.iv_img);
		TextView tv = (TextView) view.findViewById(R.id.tv_text);
		NetDrive netdrive = list.get(position);
		// Types 1, 2 and 3 each choose an icon; any other type leaves both icon and text as the
		// layout inflated them.
		if(netdrive.getType()==1){
			img.setImageResource(R.drawable.netdrive_skydrive);
			tv.setText(netdrive.getName());
		}else if(netdrive.getType()==2){
			img.setImageResource(R.drawable.netdrive_vdisk);
			tv.setText(netdrive.getName());
		}else if(netdrive.getType()==3){
			img.setImageResource(R.drawable.kp_logo_icon);
			tv.setText(netdrive.getName());
		}
		return view;
	}

}
