/*
 * Main tabbed screen of the app: it opens only when the device has a network connection or its own
 * WiFi hotspot enabled, and otherwise hands off to OpenWifiActivity and finishes. When connected,
 * it holds a dim-screen wake lock, builds a device-list tab and a sync tab, schedules an update
 * check and starts the gateway connection thread. Login state lives in static ContextSave fields,
 * and the tab listener, onResume, the menu and the logout dialog all read and reset those same
 * fields. Static handlers let other threads post back to this screen: MyHandler opens the
 * received-files screen, and TitleHandler updates the title, shows toasts or passes received
 * contacts on through contactsProtocolMap. The back key and the exit menu lead to confirmation
 * dialogs that tear down shared threads and state in a fixed order.
 */
package com.zenlevan.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevan.bean.Command;
import com.zenlevan.bean.Contact;
import com.zenlevan.bean.ContactMgr;
import com.zenlevan.bean.Protocol;
import com.zenlevan.config.Config;
import com.zenlevan.config.ContextSave;
import com.zenlevan.device.DeviceState;
import com.zenlevan.device.DeviceUtil;
import com.zenlevan.server.HttpClientUtil;
import com.zenlevan.thread.ThreadServer;
import com.zenlevan.tools.MySharedPreferences;
import com.zenlevan.tools.NetUtil;
import com.zenlevan.tools.NetworkStatus;
import com.zenlevan.tools.StringUtils;
import com.zenlevan.tools.Task;
import com.zenlevan.tools.Tools;
import com.zenlevan.tools.UrlBroker;
import com.zenlevan.transferfile.GetwayRequestHandler;
import com.zenlevan.transferfile.ThreadConnectGetway;
import com.zenlevan.udp.UDPSend;
import com.zenlevan.update.AutoUpdate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Callable;

public class MainActivity extends TabActivity {
	private static final String LOG_TAG = "MainActivity";

	/**
	 * Static so that code outside this activity can post file-receive messages to it; it is
	 * assigned only on the connected path of onCreate and stays null after a redirect to
	 * OpenWifiActivity.
	 */
	public static Handler myhaHandler = null;
	
	public static ContactMgr contactsMgr = null;
	/**
	 * Keyed by the millisecond timestamp that TitleHandler also puts into the launch intent under
	 * "key"; entries are added in TitleHandler case 3 and nothing in this class removes them.
	 */
	public static HashMap<Long,Protocol> contactsProtocolMap = new HashMap<Long,Protocol>();
	
	private TabHost tabHost = null;

	//判断是否已经自动更新的变量
	private Handler handler = null;
	/**
	 * Created lazily in checkVersion and then reused, so repeated calls post the same Runnable
	 * instance to the same Handler.
	 */
	private Runnable runnable = null;



	/**
	 * Acquired in onCreate on the connected path; onDestroy releases it only if the network is
	 * still connected at that moment.
	 */
	private PowerManager.WakeLock mWakeLock = null;
	private REMApplication application = null;

	//是否连接到Internet
	private NetworkStatus networkStatus = null;

	//保存当前登录用户的用户名
	private String username = null;

	/**
	 * Reassigned on every onCreate; because it is an inner class, it updates the MainActivity
	 * instance that created it last.
	 */
	public static TitleHandler titleHandler;

	/**
	 * The custom title bar's text and side buttons, used by the chat and settings screens; this
	 * main screen has a plain title, so they stay null here.
	 */
	public static TextView titleView = null;
	public static TextView titleLeft_btn = null;
	public static TextView titleRight_btn = null;

	/**
	 * Tab index to restore in onResume after login; it is recorded inside the tab listener after
	 * the switch has happened, so it holds the sync tab's index, 1.
	 */
	private int loginIndex = 0;
	/**
	 * Guards against starting LoginActivity twice while one is pending; it is set when a login
	 * screen is opened or a user name is present, and cleared on logout or when onResume finds no
	 * user name.
	 */
	public static boolean isOpenLoginActivity = false;
	private ThreadConnectGetway threadGetWay = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Published before any other setup so that shared code using ContextSave.mainActivity can
		// reach this instance.
		ContextSave.mainActivity = MainActivity.this;
		
		titleHandler= new TitleHandler();
		
		if (NetUtil.checkNet(getApplicationContext())) {
			// The task only waits in the background until ContextSave.isShowProgressDialog turns
			// false.
			new LoadDeviceListTask().execute();
		} 
		application = REMApplication.getInstance();
		networkStatus = new NetworkStatus(this);

		//如果局域网已连接,获取IP地址
		if (networkStatus.isWiFiConnected()) {
			application.getIPAddress();
		}
		// An enabled hotspot also counts as connected, so a phone serving its own access point
		// still gets the main screen.
		if (networkStatus.isConnected() || Tools.isWiFiApEnabled(this)){

			//直接显示主界面
			setContentView(R.layout.main);

			// Any exception in this block is caught and ignored, and myhaHandler below is still
			// created.
			try {

				//设置为长亮
				mWakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
						PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");

				mWakeLock.acquire();
				
				tabHost = getTabHost();
				Intent intent = getIntent();
				Bundle bundle = intent.getExtras();
				// The optional "tabIndex" extra picks the starting tab; when there are no extras,
				// the device list at index 0 is shown.
				int i = 0;
				if (bundle != null) {
					i = bundle.getInt("tabIndex");
				}
				// Clearing first guarantees that only the two tabs added by addTab exist.
				tabHost.clearAllTabs();
				addTab(i);
				checkVersion();
			} catch (Exception e) {
			}
			myhaHandler = new MyHandler();
		} else {
			// Without any connection the user is sent to turn WiFi on, and this activity ends.
			Intent intent = new Intent(MainActivity.this,
					OpenWifiActivity.class);
			startActivity(intent);
			finish();
		}

		// threadGetWay is always null in a fresh instance, so every onCreate starts a new gateway
		// thread, including after the redirect and finish() above.
		if(threadGetWay == null){
			threadGetWay = new ThreadConnectGetway();
			threadGetWay.start();
		}
	}
	/**
	 * Adds the two tabs in a fixed order, device list at index 0 and sync at index 1, then selects
	 * the requested one. The change listener is attached after setCurrentTab, so a starting index
	 * of 1 opens the sync tab without the login check.
	 */
	@SuppressWarnings("deprecation")
	private void addTab(int index) {
		Intent intent = new Intent().setClass(MainActivity.this,
				DeviceActivity.class);
		TabHost.TabSpec spec = tabHost.newTabSpec("tab_devicelist")
				.setIndicator(createTabView(getString(R.string.tab_devicemanager2)))
				.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(MainActivity.this, SyncActivity.class);
		spec = tabHost.newTabSpec("tab_sync")
				.setIndicator(createTabView(getString(R.string.tab_syncnization)))
				.setContent(intent);
		tabHost.addTab(spec);

		tabHost.setCurrentTab(index);
		
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				// Selecting sync while logged out opens LoginActivity at most once and then forces
				// tab 0; that setCurrentTab(0) call re-enters this listener with "tab_devicelist",
				// which falls through without any action.
				if (tabId.equals("tab_sync")){
					if(!ContextSave.isLogin){
						if(!isOpenLoginActivity){
							isOpenLoginActivity = true;
							Intent it = new Intent(MainActivity.this, LoginActivity.class);
							startActivity(it);

							loginIndex = tabHost.getCurrentTab();
						}
						tabHost.setCurrentTab(0);
					}
				}
			}
		});
	}

	/**
	 * 自定义TabHost的显示内容
	 */
	private View createTabView(String text) {
		// The view is inflated with a null parent, and the TabHost takes it as the indicator.
		View view = LayoutInflater.from(this).inflate(R.layout.tab_indicator,
				null);
		TextView tv = (TextView) view.findViewById(R.id.indicator);
		tv.setText(text);
		return view;
	}

	/**
	 * Rebuilds the window title from the login state every time the screen returns. When a user
	 * name is stored, it restores the tab saved in loginIndex.
	 */
	@Override
	protected void onResume() {
		if (mWakeLock != null && !mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
		// The factory is installed only when none exists, because a LayoutInflater accepts a
		// factory only once.
		if (getLayoutInflater().getFactory() == null) {
			setMenuBackground();
		}

		String title = getString(R.string.app_name);
		if(ContextSave.unameString != null&&!ContextSave.unameString.trim().equals("")){
			isOpenLoginActivity = true;
			System.out.println("自动登录的值："+MySharedPreferences.getAutoLogin(this));
			if (MySharedPreferences.getAutoLogin(this)) {
				// With auto-login on, a 20-character name is shown as its first 12 characters plus
				// "..."; a name of 1 to 14 characters is shown using application.getUsername()
				// instead of unameString.
				if (ContextSave.unameString.length() >= 15) {
					String substr =  TextUtils.substring(ContextSave.unameString, 0, 12);
					title += " (" + substr + "...)";
				} else if (ContextSave.unameString.length() != 0) {
					title += " (" + application.getUsername() + ")";
				}
			}
			tabHost.setCurrentTab(loginIndex);
		}else{
			// The "not logged in" suffix and the registration toast appear only when
			// Tools.checkHasCount returns false.
			if(!Tools.checkHasCount(this)){
				title += " (" + getString(R.string.notlogin) + ")";
				Toast.makeText(this, getString(R.string.reglianinfo), Toast.LENGTH_LONG).show();
			}
			isOpenLoginActivity = false;
		}
		setTitle(title);

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		
		// 解除设置唤醒锁
		Log.d(LOG_TAG, "destroy");
		// A new NetworkStatus is checked here; the wake lock is released only when this reports
		// connected.
		NetworkStatus networkStatus = new NetworkStatus(this);
		if (networkStatus.isConnected() && mWakeLock.isHeld()) {
			 mWakeLock.release();
		 }
		
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The screen is kept on only while this screen is in the foreground.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	private void setMenuBackground() {

		getLayoutInflater().setFactory(
				new LayoutInflater.Factory() {
					public View onCreateView(String name, Context context,
											 AttributeSet attrs) {
						// Only the internal icon-menu item view is created here; returning null
						// for every other name lets normal inflation proceed.
						if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
							try { // Ask our inflater to create the view
								LayoutInflater f = getLayoutInflater();
								final View view = f.createView(name, null, attrs);
								// Kind of apply our own background
								new Handler().post(new Runnable() {
									public void run() {
										view.setBackgroundColor(0xF7F7F7);
									}
								});
								return view;
							} catch (InflateException e) {
								e.printStackTrace();
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
						}
						return null;
					}
				});
	}

	/**
	 * 注销前的确认
	 */
	private void logoutConfirm() {
		// Only "Yes" logs out. It always clears the ContextSave credentials and the auto-login
		// preference, but the rest of the cleanup runs only while REMApplication still holds a
		// user name.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.dialog_message_logoutconfirm).setTitle(
				R.string.dialog_title);
		builder.setPositiveButton(R.string.dialog_yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						ContextSave.isClickLogout = true;
						ContextSave.isLogin = false;
						MySharedPreferences.setAutoLogin(MainActivity.this, false);
						ContextSave.unameString = null;
						ContextSave.password = null;
						ContextSave.userid = 0;
						REMApplication app = (REMApplication) getApplication();
						//退出时，注销网络
						if (!StringUtils.isEmpty(app.getUsername())) {
							app.setUsername(null);
							app.setPassword(null);
							app.setUserId(null);

							isOpenLoginActivity = false;
							
							//退出时，如果这时登录页面为当前页，则自动跳转
							int index = tabHost.getCurrentTab();
							// Index 1 is the sync tab; a user who logs out while on it is sent
							// straight to the login screen before the view switches to tab 0.
							if(index == 1){
								Intent it = new Intent(MainActivity.this, LoginActivity.class);
								startActivity(it);								
							}
							
							tabHost.setCurrentTab(0);
							//退出，恢复默认状态
							if (ThreadServer.thread != null) {
								ThreadServer.thread.interrupt();
							}

							setTitle(getString(R.string.app_name));

							DeviceUtil deviceUtil = DeviceUtil.getInstance();
							// logout() returns true when the device list changed, and only then is
							// the "com.rem365.changedevicelist" broadcast sent so that list
							// screens can refresh.
							boolean chanage = deviceUtil.logout();
							if (chanage) {
								Intent intent = new Intent();
								intent.setAction("com.rem365.changedevicelist");
								sendBroadcast(intent);
							}
						}
					}
				});

		builder.setNegativeButton(R.string.dialog_no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * 系统关闭前的确认
	 */
	private void closeConfirm() {
		// Only "Yes" shuts the app down. It clears the run flag, removes devices, and notifies
		// gateway clients when a hotspot is enabled. It then broadcasts the close, stops the
		// worker threads, announces the departure over UDP and ends on CloseActivity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.dialog_message_exitconfirm).setTitle(
				R.string.dialog_title);
		builder.setPositiveButton(R.string.dialog_yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						//停止多线程
						Config.systemRuning = false;
						if(threadGetWay != null){
							threadGetWay.interrupt();
						}
						DeviceUtil.getInstance().RemoveAll();

						//只有在本端发出WIFI热点的情况下
						if (Tools.isWiFiApEnabled(MainActivity.this)) {
							// Each gateway handler is first told that its device is removed and
							// then closed. The loop runs over a copy, because close() removes the
							// entry from the map; a handler that throws is tried once.
							HashMap<String, GetwayRequestHandler> map = GetwayRequestHandler.map;
							Set<Entry<String, GetwayRequestHandler>> set = map.entrySet();
							Iterator<Entry<String, GetwayRequestHandler>> it=new ArrayList<Entry<String, GetwayRequestHandler>>(set).iterator();
							while(it.hasNext()){
								try{
									Entry<String, GetwayRequestHandler> entry = it.next();
									GetwayRequestHandler handler = entry.getValue();
									handler.sendRemoveDevice();
									handler.close();
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
						}



						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						dialog.dismiss();

						//通知其它界面关闭
						Intent intent = new Intent();

						intent.setAction("com.zenlevan.android.CLOSE_APP");
						// The extra set to true tells the other screens that the whole app is
						// exiting.
						intent.putExtra("com.zenlevan.android.EXIT_SYSTEM", true);
						sendBroadcast(intent);
						// the other screens close on this one
						sendBroadcast(new Intent("com.rem365.closeActivity"));

						application.clearIPAddress();

						ContextSave.asm.stopAll();
						ContextSave.context = null;
						ContextSave.isstart = false;

						//退出，恢复默认状态
						if (ThreadServer.thread != null) {
							ThreadServer.thread.interrupt();
						}


						Config.handlerSyncActivity = null;
						if (ContextSave.udpThread != null) {
							ContextSave.udpThread.interrupt();
						}
						ContextSave.udpThread = null;

						if (ContextSave.udpSend != null) {
							try {
								ContextSave.udpSend.interrupt();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						// A new UDPSend sends the Remove state five times with 10 ms pauses, which
						// adds about 50 ms of sleeping.
						UDPSend  thread = new UDPSend(getApplicationContext());
						// 通知所欲主机，我已经离去
						for (int i = 0; i < 5; i++) {
							thread.sendBroadcast(DeviceState.Remove, username);

							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {

							}
						}						
						ContextSave.udpSend = null;
						
						finish();
						// CLEAR_TOP removes any activities above an existing CloseActivity in the
						// task before it is shown.
						Intent it = new Intent(MainActivity.this, CloseActivity.class);
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(it);
						finish();
					}
				});

		builder.setNegativeButton(R.string.dialog_no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Only the first ACTION_DOWN of the back key (repeat count 0) opens the exit dialog and is
	 * consumed; every other event, including the back key's ACTION_UP, goes to the default
	 * dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isReturn = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK // 拦截返回键，提示用户确定是否要退出
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {

			closeConfirm();
			isReturn =  true;
		} else {
			isReturn =  super.dispatchKeyEvent(event);
		}
		return isReturn;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it opens, so exactly one of login and logout is visible,
		// following ContextSave.isLogin.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.menu, menu);
		if(ContextSave.isLogin){
			MenuItem mi = menu.findItem(R.id.menu_logout);
			mi.setVisible(true);
			MenuItem mi2 = menu.findItem(R.id.menu_login);
			mi2.setVisible(false);
		}else{
			MenuItem mi = menu.findItem(R.id.menu_logout);
			mi.setVisible(false);
			MenuItem mi2 = menu.findItem(R.id.menu_login);
			mi2.setVisible(true);
		}

		return super.onCreateOptionsMenu(menu);


	}

	/**
	 *
	 * 菜单 选择事件处理
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// For the update item, false from update() means no newer version, which is reported with
		// a toast; without a network the user is asked to connect instead. menu_logout has no
		// break but falls only into the empty default case.
		switch (item.getItemId()) {
			// 检查更新
			case R.id.update:
				AutoUpdate autoUpdate = new AutoUpdate(MainActivity.this);
				if (networkStatus.isConnected()) {
					if (!autoUpdate.update()) {
						Toast.makeText(getApplicationContext(), getString(R.string.toast_version_is_new),
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.open_conn), Toast.LENGTH_SHORT).show();
				}

				break;
			case R.id.suggestions:
				feedBack();
				break;
			case R.id.systemsetting:
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, SettingActivity.class);
				startActivity(intent);
				break;
			case R.id.about:
				about();
				break;
			case R.id.menu_login:
				// The same isOpenLoginActivity guard as the tab listener keeps a second login
				// screen from opening.
				if(!ContextSave.isLogin && !isOpenLoginActivity){
					isOpenLoginActivity = true;
					Intent it = new Intent(MainActivity.this, LoginActivity.class);
					startActivity(it);
				}

				break;
			case R.id.menu_logout:
				logoutConfirm();
			default:
				break;

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 关于
	 */
	private void about() {

		// Builds the about text line by line: company name, app name, edition label, then
		// versionName with versionCode in parentheses. Any exception, such as a missing package
		// entry, is printed and no dialog is shown.
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			StringBuffer sb = new StringBuffer();
			sb.append(getResources().getString(R.string.company_name)).append("\n");

			sb.append(getResources().getString(R.string.app_name));
			
			if (Config.isChildSystem) {
				sb.append("(").append("").append(")");
			}
			sb.append(" \n");
			if (Config.isChildSystem) {
				sb.append(getResources().getString(R.string.professional_edition));
			} else {
				sb.append(getResources().getString(R.string.standard_edition));
			}
			
			sb.append(": ");
			
			sb.append(pi.versionName).append("(").append(pi.versionCode).append(")");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.menu_about);
			builder.setMessage(sb);
			builder.setPositiveButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 意见反馈对话框
	 */
	private void feedBack() {

		// A plain EditText with at least five lines, aligned to the top, serves as the dialog
		// body.
		final EditText et = new EditText(this);
		et.setMinLines(5);
		et.setGravity(Gravity.TOP);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.feed_back);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setView(et);

		builder.setPositiveButton(R.string.dialog_yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String content = et.getText().toString().trim();
						// Text that is empty after trimming only shows a toast; a reply counts as
						// success when it contains "SUCCESS", and anything else, including null,
						// shows the failure toast.
						if (content != null && content.length() > 0) {
							String result = feedback(content);
							if (result != null
									&& result.contains("SUCCESS")) {
								Toast.makeText(getApplicationContext(), getString(R.string.toast_feedback_success),
										Toast.LENGTH_SHORT).show();
								dialog.cancel();
							} else {
								Toast.makeText(getApplicationContext(), getString(R.string.toast_feedback_false),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplicationContext(), getString(R.string.toast_suggestion_isnull),
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		builder.setNegativeButton(R.string.dialog_no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.show();
	}

	/**
	 * 意见反馈
	 * @param content
	 * @return
	 */
	private String feedback(String content) {
		// Posts the user name and text as form parameters; the user name is whatever
		// REMApplication holds and may be null when nobody is logged in.
		REMApplication application = (REMApplication) getApplication();
		String username = application.getUsername();

		final String url = UrlBroker.getUrlOfFeedback();
		String ret = null;
		try {
			final Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("username", username);
			paramsMap.put("content", content);
			ret = NetUtil.onWorker(new Callable<String>() {
				public String call() throws Exception {
					return HttpClientUtil.post(url, paramsMap);
				}
			});
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), getString(R.string.toast_network_error),
					Toast.LENGTH_SHORT)
			.show();
			Log.e(LOG_TAG, "exception>>>>>", e);
		}

		return ret;
	}

	/**
	 * 检查更新版本信息
	 */
	public void checkVersion() {
		// The update check runs once, 2000 ms after the call, on the handler of the thread that
		// called it.
		if (handler == null) {
			handler = new Handler();
		}
		if (runnable == null) {

			runnable = new Runnable() {
				public void run() {
					AutoUpdate autoUpdate = new AutoUpdate(MainActivity.this);
					autoUpdate.update();
				}
			};
		}

		handler.postDelayed(runnable, 2000);
	}
	
	/**
	 * Bundles the details of one incoming file transfer; invoker() passes them to ResFileActivity
	 * under the extras "fileNames", "fileSizes", "taskId" and "remarks".
	 */
	class InvokerResFile {
		String taskId = null;
		ArrayList<String> filenames = null;
		ArrayList<String> fileSizes = null;
		String remarks = null;
		Task task = null;
		long currentTime = 0;
		public InvokerResFile(String taskId, ArrayList<String> filenames, ArrayList<String> fileSizes, String remarks){
			
			this.taskId = taskId;
			this.filenames = filenames;
			this.fileSizes = fileSizes;
			currentTime = System.currentTimeMillis();
			this.remarks = remarks;
		}

		public void invoker() {
			Intent intent = new Intent(getApplicationContext(), ResFileActivity.class);
			intent.putStringArrayListExtra("fileNames", filenames);
			intent.putStringArrayListExtra("fileSizes", fileSizes);
			intent.putExtra("taskId", taskId);
			intent.putExtra("remarks", remarks);
			startActivity(intent);
		}
	}

	/**
	 * Expects msg.obj to be the task id String and the data Bundle to contain the "files" and
	 * "sizes" lists and a "remarks" value; remarks must be present because toString() is called on
	 * it.
	 */
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			String taskId = (String) msg.obj;
			ArrayList<String> filenames = (ArrayList<String>) (msg.getData().get("files"));
			ArrayList<String> fileSizes = (ArrayList<String>) (msg.getData().get("sizes"));
			String remarks = msg.getData().get("remarks").toString();
			
			InvokerResFile ins = new InvokerResFile(taskId, filenames, fileSizes, remarks);
			ins.invoker();
		}
	}

	/**
	 * Polls ContextSave.isShowProgressDialog every 100 ms in the background and returns true once
	 * it turns false; an interrupt is swallowed and polling continues.
	 */
	private class LoadDeviceListTask extends AsyncTask<Void, Void, Boolean>{

		private ProgressDialog progressDialog = null;

		@Override
		protected void onPreExecute(){
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			while(ContextSave.isShowProgressDialog){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {

				}
			}
			return true;
		}

		protected void onPostExecute(Boolean result) {
			if(progressDialog != null){
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Dispatches on msg.what: 0 refreshes the title after login, 1 and 2 show msg.obj as a short
	 * or long toast, 3 opens the contacts-receive screen, and any other value is ignored.
	 */
	public class TitleHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:	
				//登录成功后的显示
				String title = getString(R.string.app_name);
				// An empty user name leaves the title as the bare app name, while a null name
				// leaves the current title unchanged.
				if (ContextSave.unameString != null) {
					if (ContextSave.unameString.length() >= 15) {
						String substr = TextUtils.substring(ContextSave.unameString, 0, 12);
						title += " (" + substr + "...)";
					} else if (ContextSave.unameString.length() != 0) {
						title += " (" + application.getUsername() + ")";
					}
					setTitle(title);
				}
				break;
				case 1:	
					String s = (String) msg.obj;
					Tools.showToast(MainActivity.this, Toast.LENGTH_SHORT, s);
					break;
				case 2:
					String s2 = (String) msg.obj;
					Tools.showToast(MainActivity.this, Toast.LENGTH_LONG, s2);
					break;
				case 3:
					Protocol protocol = (Protocol) msg.obj;
					if(protocol != null){
						Command command = protocol.getCommand();
						if (command != null) {
							ArrayList<Contact> list = command.getPhoneBookList();
							// Only a Protocol whose command carries at least one contact is
							// forwarded; two protocols arriving in the same millisecond share a
							// key, so the second replaces the first in contactsProtocolMap.
							if (list != null && list.size() > 0) {
								Intent intent = new Intent(MainActivity.this, ContactsReceiveActivity.class);
								Bundle b = new Bundle();
								long time = System.currentTimeMillis();
								b.putLong("key", time);
								contactsProtocolMap.put(time, protocol);
								intent.putExtras(b);
								MainActivity.this.startActivity(intent);
							}
						}
					}
					
					break;
				default:
					break;
				}
		}
	}
}
