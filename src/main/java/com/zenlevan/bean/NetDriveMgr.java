/*
 * On its first call, builds a single static list of three cloud-drive entries, each with an icon,
 * a display name and type 1, 2 or 3, and returns that same list on every later call.
 */
package com.zenlevan.bean;

import com.zenlevan.android.R;

import java.util.ArrayList;

public class NetDriveMgr {
	private static ArrayList<NetDrive> list = null;

	public static ArrayList<NetDrive> getList() {
		if (list == null) {
			list = new ArrayList<NetDrive>();
			NetDrive item = new NetDrive();
			item.setImg(R.drawable.netdrive_skydrive);
			item.setName("SkyDrive");
			item.setType(1);
			list.add(item);

			item = new NetDrive();
			item.setImg(R.drawable.netdrive_vdisk);
			item.setName("微   盘");
			item.setType(2);
			list.add(item);
			
			item = new NetDrive();
			item.setImg(R.drawable.kp_logo_icon);
			item.setName("金山快盘");
			item.setType(3);
			list.add(item);
		}

		return list;
	}

}
