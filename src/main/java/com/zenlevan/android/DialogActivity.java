/*
 * Shows a popup menu of actions for one Device, which arrives as the "device" extra. The menu is
 * built from the comma-separated device_function string, and every non-PC device also gets a
 * send-contacts entry. With neither a network nor a Wi-Fi hotspot, the menu holds only an error
 * row and has no click listener. Picking one of the first four rows opens the album, music, video
 * or other-file screen with extras chosen by device type. Any touch that reaches the activity
 * itself closes it.
 */
package com.zenlevan.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevan.bean.Device;
import com.zenlevan.tools.NetworkStatus;
import com.zenlevan.tools.StringUtils;
import com.zenlevan.tools.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DialogActivity extends Activity{
		private String[] items=null ;
		private ListView listView=null;
		private TextView titleTV=null;
		private NetworkStatus networkStatus=null;
		private Device d=null;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_activity);
			
			listView=(ListView) findViewById(R.id.dialog_activity_listView);
			titleTV=(TextView) findViewById(R.id.dialog_activity_title);
			networkStatus=new NetworkStatus(this);
			
			String str = getString(R.string.device_function);
			Intent intent=getIntent();
			Bundle bundle=intent.getExtras();
			// The launching intent must carry extras containing a Device under "device". Every
			// later step reads d.
			d=(Device) bundle.get("device");
			
			titleTV.setText(d.getDeviceName().toString());
			// The PC test ignores case, so "PC" and "pc" both skip the send-contacts entry.
			if(!d.getDeviceType().equalsIgnoreCase("pc")){
				str+=","+getString(R.string.send_contacts);
			}
		
			// Example: a device_function of "A,B,C,D" plus ",Contacts" splits into five items,
			// which puts send-contacts at position 4.
			items=str.split(",");
			List<String> listItems=new ArrayList<String>();
			// In the offline case no item listener is set, so tapping the error row does nothing.
			if(networkStatus.isConnected() || Tools.isWiFiApEnabled(getApplicationContext())){
				for(int i=0;i<items.length;i++){
					listItems.add(items[i]);
				}
				listView.setOnItemClickListener(listener);
			}else{
				listItems.add(getString(R.string.toast_network_error));
			}
			ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, R.layout.dialog_activity_item,R.id.dialog_content,listItems);
			listView.setAdapter(adapter);
			
		}
		
		
		private android.widget.AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				TextView textView=(TextView) view.findViewById(R.id.dialog_content);
				String content = textView.getText().toString();
				
				Class<?> clazz = null;
				// Positions 0 to 3 assume the first four device_function entries are photos,
				// music, video and other files, in that order.
				switch(position){
				case 0:
					clazz = AlbumActivity.class;
					break;
				case 1:
					clazz = AlbumActivity_music.class;
					break;
					
				case 2:
					clazz = AlbumActivity_video.class;
					break;
				case 3:
					clazz = OtherFile_List.class;
					break;
				// Send-contacts is matched by its text rather than its position, so it works
				// however many entries come before it.
				default:
					if(content.equals(getString(R.string.send_contacts))){
						Intent intent = new Intent(DialogActivity.this,ContactsActivity.class);
						intent.putExtra("device", d);
						startActivity(intent);
						finish();
					}
					break;
				}
				
				if(clazz != null){
					Intent intent = new Intent(DialogActivity.this,clazz);
					
					// "LOCAL" devices also get port and IP. "server" (exact case) or "getway" (any
					// case) devices get id, name, MAC and IP. All devices get the serialized
					// Device under "device".
					intent.putExtra("DeviceType", d.getType());
					intent.putExtra("DeviceName", d.getDeviceName());
					if(d.getType().equals("LOCAL")){
						intent.putExtra("port",d.getPort());
						intent.putExtra("DeviceIP", d.getIpAddress());
					}else if(d.getType().equals("server")||d.getType().equalsIgnoreCase("getway")){
						intent.putExtra("computerId", d.getId());
						intent.putExtra("computerName", d.getDeviceName());
						intent.putExtra("computerMAC",d.getMacsAddress());
						intent.putExtra("DeviceIP", d.getIpAddress());
					}
					Bundle b = new Bundle();
					b.putSerializable("device", d);

					intent.putExtras(b);
					SharedPreferences	sharedPreference = PreferenceManager.getDefaultSharedPreferences(DialogActivity.this);
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
					String d1=formatter.format(new Date());
					String device_file=sharedPreference.getString("device_file", null);
					
					
					if (!StringUtils.isEmpty(device_file)) {
						if(TextUtils.equals(device_file, d1))
						;
					}
					startActivity(intent);
					finish();
				}
				
			}
	};
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return false;
	}
}
