package com.zenlevan.android;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevan.bean.Device;
import com.zenlevan.config.ContextSave;
import com.zenlevan.device.DeviceUtil;

/**
 * 设备列表(主界面第一页): 云盘, 我的电脑, 局域网中发现的设备. 点设备打开它的功能列表, 点云盘打开
 * 网盘选择; 长按电脑打开它的操作(关机, 浏览下载文件, 移除). 设备列表有变化时
 * (com.rem365.changedevicelist 广播)刷新.
 */
public class DeviceActivity extends Activity {

	public static final String ACTION_CHANGE_DEVICE_LIST = "com.rem365.changedevicelist";

	private ListView listView = null;
	private TextView noDeviceView = null;
	private DeviceAdapter adapter = null;
	private List<Device> devices = new ArrayList<Device>();
	private MyDeviceSelectWindow selectWindow = null;
	private Device selectedDevice = null;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.computer);
		listView = (ListView) findViewById(R.id.ComputersListView);
		noDeviceView = (TextView) findViewById(R.id.NoComputerTextView);
		adapter = new DeviceAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openDevice(devices.get(position));
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return showDeviceWindow(devices.get(position));
			}
		});
		registerReceiver(receiver, new IntentFilter(ACTION_CHANGE_DEVICE_LIST));
		// 设备列表已显示, 等待它的任务可以结束了
		ContextSave.isShowProgressDialog = false;
		refresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void refresh() {
		devices = DeviceUtil.getInstance().getDevices();
		adapter.notifyDataSetChanged();
		noDeviceView.setVisibility(devices.size() > 1 ? View.GONE : View.VISIBLE);
	}

	private void openDevice(Device device) {
		Intent intent;
		if (device.isNetDrive()) {
			intent = new Intent(this, NetDriveDialogActivity.class);
		} else {
			intent = new Intent(this, DialogActivity.class);
			intent.putExtra("device", device);
		}
		startActivity(intent);
	}

	private static boolean isPc(Device device) {
		return "server".equals(device.getType())
				|| (device.getDeviceType() != null && device.getDeviceType().trim().equalsIgnoreCase("pc"));
	}

	/** 电脑的操作: 在线的可以关机(我的电脑)和浏览下载文件, 局域网中发现的可以移除 */
	private boolean showDeviceWindow(final Device device) {
		if (device.isNetDrive() || !isPc(device)) {
			return false;
		}
		List<Integer> actions = new ArrayList<Integer>();
		if (device.getOnLine()) {
			if ("server".equals(device.getType())) {
				actions.add(2);
			}
			actions.add(3);
		}
		if ("LOCAL".equals(device.getType())) {
			actions.add(4);
		}
		if (actions.isEmpty()) {
			return false;
		}
		selectedDevice = device;
		selectWindow = new MyDeviceSelectWindow(this, new View.OnClickListener() {
			public void onClick(View v) {
				selectWindow.dismiss();
				onDeviceAction(v.getId(), selectedDevice);
			}
		}, actions, device.getDeviceName(), new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					selectWindow.dismiss();
				}
				return true;
			}
		});
		selectWindow.showAtLocation(listView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		return true;
	}

	private void onDeviceAction(int viewId, Device device) {
		if (viewId == R.id.alert_btn_shutdown) {
			Intent intent = new Intent(this, RemDialog.class);
			intent.putExtra("deviceId", String.valueOf(device.getId()));
			intent.putExtra("deviceName", device.getDeviceName());
			intent.putExtra("device", device);
			startActivity(intent);
		} else if (viewId == R.id.alert_btn_download) {
			Intent intent = new Intent(this, FileActivity.class);
			intent.putExtra("computerId", device.getId() == null ? 0L : device.getId().longValue());
			intent.putExtra("computerName", device.getDeviceName());
			intent.putExtra("computerMAC", device.getMacsAddress());
			startActivity(intent);
		} else if (viewId == R.id.alert_btn_remove) {
			if (DeviceUtil.getInstance().removeUdpDevice(device)) {
				sendBroadcast(new Intent(ACTION_CHANGE_DEVICE_LIST));
			}
		}
	}

	private class DeviceAdapter extends BaseAdapter {

		public int getCount() {
			return devices.size();
		}

		public Object getItem(int position) {
			return devices.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(DeviceActivity.this).inflate(R.layout.computeritem, parent, false);
			}
			Device device = devices.get(position);
			ImageView img = (ImageView) convertView.findViewById(R.id.img);
			TextView title = (TextView) convertView.findViewById(R.id.devicetitle);
			TextView info = (TextView) convertView.findViewById(R.id.info);
			title.setText(device.getDeviceName());
			if (device.isNetDrive()) {
				img.setImageResource(R.drawable.disk);
				info.setText("");
			} else {
				img.setImageResource(isPc(device)
						? (device.getOnLine() ? R.drawable.pc_on : R.drawable.pc_off)
						: R.drawable.iphone);
				String content = device.getDeviceContent() == null ? "" : device.getDeviceContent();
				info.setText(device.getOnLine() ? content : content + " (离线)");
			}
			return convertView;
		}
	}
}
