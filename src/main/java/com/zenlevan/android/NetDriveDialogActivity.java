/*
 * Shows a list of cloud drive choices and sends the tapped one to its login screen, then closes
 * itself. The list depends on the system language: English shows one row, and any other language
 * shows three. Row positions 0, 1 and 2 open SkyDriveLogin, VDiskLogin and the third drive's flow.
 * For the third drive, the token and secret saved in MySharedPreferences decide the next step. If
 * both are stored, KP_Main opens at once. If not, KPManager is initialised, the auth receiver is
 * registered and KPLoginView opens.
 */
package com.zenlevan.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.sybedor.android.sdk.KPConstants;
import cn.sybedor.android.sdk.KPManager;
import cn.sybedor.android.sdk.ui.KPLoginView;

import com.zenlevan.sybedor.KP_Main;
import com.zenlevan.tools.MySharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NetDriveDialogActivity extends Activity {
	private String consumer_key="YOUR_CONSUMER_KEY";//消费者密钥
	private String consumer_secret="YOUR_CONSUMER_SECRET";//消费者密码
	private ListView listView=null;
	private TextView titleTV=null;
	private ImageView icon=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net_drive_dialog);

		listView=(ListView) findViewById(R.id.netdrive_dialog_activity_listView);
		// Each row map uses the keys "netdevice_icon" and "netdevice_name", which the
		// SimpleAdapter below binds by key.
		List<Map<String, Object>> data=new ArrayList<Map<String,Object>>();
		//判断系统语言，中文显示三种网盘，英文只显示一种
		if (Locale.getDefault().getLanguage().equals("en")) {
			// Row order here fixes the click positions, so English users can only reach position
			// 0.
			Map<String, Object> map0=new HashMap<String, Object>();
			map0.put("netdevice_icon", R.drawable.netdrive_skydrive_icon);
			map0.put("netdevice_name", getString(R.string.netdrive_skydrive));
			data.add(map0);
		}else {
			Map<String, Object> map0=new HashMap<String, Object>();
			map0.put("netdevice_icon", R.drawable.netdrive_skydrive_icon);
			map0.put("netdevice_name", getString(R.string.netdrive_skydrive));
			data.add(map0);
			Map<String, Object> map1=new HashMap<String, Object>();
			map1.put("netdevice_icon", R.drawable.netdrive_vdisk_icon);
			map1.put("netdevice_name", getString(R.string.netdrive_vdisk));
			data.add(map1);
			Map<String, Object> map2=new HashMap<String, Object>();
			map2.put("netdevice_icon", R.drawable.netdrive_sybedor_icon);
			map2.put("netdevice_name", getString(R.string.netdrive_sybedor));
			data.add(map2);
		}
		// from[i] is paired with to[i]: the icon key fills netdrive_dialog_icon with the drawable
		// id it holds, and the name key fills netdrive_dialog_content.
		SimpleAdapter sAdapter=new SimpleAdapter(this, data, 
				R.layout.netdrive_dialog_activity_item,
				new String[]{"netdevice_icon","netdevice_name"}, 
				new int[]{R.id.netdrive_dialog_icon,R.id.netdrive_dialog_content});

		listView.setAdapter(sAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the insertion order of data; positions 1 and 2 exist only on
				// non-English locales.
				switch (position) {
				case 0:
					Intent netDrive_SkyDriveActivity=new Intent(NetDriveDialogActivity.this,SkyDriveLogin.class);
					NetDriveDialogActivity.this.startActivity(netDrive_SkyDriveActivity);
					NetDriveDialogActivity.this.finish();
					break;
				case 1:
					Intent netDrive_vdisk=new Intent(NetDriveDialogActivity.this,VDiskLogin.class);
					NetDriveDialogActivity.this.startActivity(netDrive_vdisk);
					NetDriveDialogActivity.this.finish();
					break;
				case 2:
					//每次判断本地是否有账号
					String oauth_token=MySharedPreferences.getKPToken(NetDriveDialogActivity.this);
					String oauth_secret=MySharedPreferences.getKPSecret(NetDriveDialogActivity.this);
					//本地有账号则跳到选择界面，无则登录
					if (!oauth_token.equals("")&&!oauth_secret.equals("")) {
						gotoActivity();
					}else {
						// KPManager must be initialised, and the receiver registered, before the
						// login view opens and before this activity finishes. Registering on the
						// application context lets the broadcast still arrive after finish().
						KPManager.init(consumer_key, consumer_secret);
						listenKPAuth();
						Intent sybeDorLogin=new Intent(NetDriveDialogActivity.this,KPLoginView.class);
						NetDriveDialogActivity.this.startActivity(sybeDorLogin);
						// No result is awaited here; the login outcome comes back only through the
						// ACTION_KP_AUTH broadcast.
						NetDriveDialogActivity.this.finish();
					}
					break;
				default:
					break;
				}
			}
		});
	}
	/**
	 * Only touches that no child view consumes reach this method, such as taps on the dialog's
	 * empty area, and any such touch closes the activity; returning false reports the event as
	 * unhandled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return false;
	}
	/**
	 * 登录界面成功后广播ACTION_KP_AUTH(Util.broadcastAuth)：收到时保存token和secret，打开KP_Main。
	 * 注册在Application上，本窗口关闭后也能收到；收到一次即注销，同时只注册一个。
	 */
	private static BroadcastReceiver kpAuthReceiver = null;
	/**
	 * The application context is captured because the receiver outlives this activity. It uses
	 * that context both to unregister itself and to start KP_Main.
	 */
	private void listenKPAuth(){
		if (kpAuthReceiver != null) {
			return;
		}
		final Context app = getApplicationContext();
		kpAuthReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Unregistering and clearing the static field first lets a later listenKPAuth call
				// register a fresh receiver.
				app.unregisterReceiver(this);
				kpAuthReceiver = null;
				String oauth_token = intent.getStringExtra(KPConstants.KP_BROADCAST_TOKEN);
				String oauth_secret = intent.getStringExtra(KPConstants.KP_BROADCAST_SECRET);
				// Saving before the launch means the next tap on row 2 finds both values and takes
				// the gotoActivity path.
				MySharedPreferences.saveKPToken(app, oauth_token);
				MySharedPreferences.saveKPSecret(app, oauth_secret);
				Intent toMain = new Intent(app, KP_Main.class);
				toMain.putExtra("oauth_token", oauth_token);
				toMain.putExtra("oauth_secret", oauth_secret);
				// FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application
				// context, not from an activity.
				toMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				app.startActivity(toMain);
			}
		};
		app.registerReceiver(kpAuthReceiver, new IntentFilter(KPConstants.ACTION_KP_AUTH));
	}
	//跳转到选择界面
	private void gotoActivity(){
		// Rereads both values from preferences and passes them under the same extra keys the
		// broadcast receiver uses, so KP_Main gets identical extras from either path.
		Intent toLoginFinish=new Intent(NetDriveDialogActivity.this,KP_Main.class);
		String oauth_secret=MySharedPreferences.getKPSecret(NetDriveDialogActivity.this);
		String oauth_token=MySharedPreferences.getKPToken(NetDriveDialogActivity.this);
		toLoginFinish.putExtra("oauth_secret", oauth_secret);
		toLoginFinish.putExtra("oauth_token", oauth_token);
		startActivity(toLoginFinish);
		finish();
	}
}
