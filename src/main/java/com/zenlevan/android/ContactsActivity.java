/*
 * Lists the phone's contacts with a letter index sidebar and sends a chosen subset to another
 * device. onCreate wires the buttons and starts MyThread. MyThread loads, deduplicates and sorts
 * the contacts off the UI thread. It fills set with the index letters present and pinyinMap with
 * the first list position of each, then posts message 2 to reveal and colour the sidebar and
 * message 0 to install the adapter. Scrolling and sidebar taps both go through selectPosition, and
 * the send button hands the selected contacts and a title to ThreadSendContacts, which reports
 * back through handler.
 */
package com.zenlevan.android;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevan.adapter.AdapterContact;
import com.zenlevan.bean.Contact;
import com.zenlevan.bean.ContactMgr;
import com.zenlevan.bean.Device;
import com.zenlevan.config.Config;
import com.zenlevan.tools.Tools;
import com.zenlevan.transferfile.GetwayRequestHandler;
import com.zenlevan.transferfile.ThreadSendContacts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

public class ContactsActivity extends ListActivity implements OnScrollListener{


/**
 * Acquired in onResume and released in onPause together with mWifiLock, so each acquire has a
 * matching release while the screen is visible.
 */
private WakeLock mWakeLock;
private WifiLock mWifiLock=null;
	private AdapterContact adapter=null;
	private LinearLayout musicfilebzlayout=null;
	private LinearLayout musicfilemainlayout=null;
	private EditText musicbzInfo=null;
	private Device device=null;
	/**
	 * Index keys ("A" to "Z" or "#") that occur among the loaded contacts; MyThread fills it and
	 * the UI thread reads it to decide which sidebar letters to show and colour.
	 */
	private HashSet<String> set=new HashSet<String>();
	/**
	 * First visible list row, overwritten on every scroll callback and read when the scroll state
	 * changes.
	 */
	private int position=0;
	private OnClickListener ocl=null;
	/**
	 * Maps each index key to the list position of its first contact; since the list is sorted
	 * before this is filled, only the first position per key is stored.
	 */
	private HashMap<String,Integer> pinyinMap=new HashMap<String,Integer>();
	private MyThread myThread=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts);
		this.init();
		
		myThread=new MyThread();
		myThread.showProgress(this);
	}
	private void init(){
		// The launching intent must carry a serialized Device under "device"; without extras
		// getExtras returns null and this line throws.
		device=(Device) this.getIntent().getExtras().getSerializable("device");
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	    mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
	    
	    WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	    mWifiLock = wm.createWifiLock("wifiLockTag");
	    Button btn_selectAll=(Button) this.findViewById(R.id.btn_selectall);
	    btn_selectAll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (adapter != null)adapter.selectAll(true);
			}
		});
	    Button btn_unSelectAll=(Button) this.findViewById(R.id.btn_unselectall);
	    btn_unSelectAll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (adapter != null)adapter.selectAll(false);
			}
		});
	    
	    musicfilebzlayout=(LinearLayout)findViewById(R.id.musicfilebzlayout);
	    musicfilemainlayout=(LinearLayout)findViewById(R.id.musicfile_main);
	     Button musicfile_beizhuBut=(Button)findViewById(R.id.btn_remark);
		    Button musicbzok=(Button)findViewById(R.id.musicbzok);
		    Button musicbzcancel=(Button)findViewById(R.id.musicbzcancel);
		    musicbzInfo=(EditText) findViewById(R.id.musicbeizhuInfo);
	    musicfile_beizhuBut.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Opens the remark panel; both ok and cancel close it, but only cancel clears the
				// text, so an accepted remark is appended to the next send title.
				musicfilebzlayout.setVisibility(View.VISIBLE);
				musicfilemainlayout.setEnabled(false);
			}
		});
	    musicbzok.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				musicfilebzlayout.setVisibility(View.GONE);
				musicfilemainlayout.setEnabled(true);
			}
		});
		musicbzcancel.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				musicfilebzlayout.setVisibility(View.GONE);
				musicfilemainlayout.setEnabled(true);
				musicbzInfo.setText("");
			}
		});
	    
	    Button btn_send=(Button) this.findViewById(R.id.btn_send);
	    btn_send.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (adapter == null) return;
				ArrayList<Contact> list=adapter.getSelectList();
				if (list.size()==0){
					Tools.showToast(getApplicationContext(), Toast.LENGTH_SHORT, getString(R.string.nonecontacts));
					return;
				}
				//发送名片
				String title=Config.getDeviceName()+" "+getString(R.string.send_contacts_foryou);
				String note=musicbzInfo.getText().toString();
				if (!note.equals("")){
					// Appends the two characters backslash and n, not a line break;
					// ContactsReceiveActivity turns them into a real newline when it shows the
					// title.
					title=title+"\\n"+getString(R.string.remark)+":"+note;
				}
				
				
				// Gateway devices are reached through the GetwayRequestHandler registered under
				// their MAC address; any other device needs an IP, where null, empty or the text
				// "null" counts as missing and aborts the send.
				if (device.getType().equalsIgnoreCase("getway")){
					//判断是否创建成功
					GetwayRequestHandler getway=GetwayRequestHandler.map.get(device.getMacsAddress());
					if (getway!=null){
						ThreadSendContacts threadSendContacts=new ThreadSendContacts(getApplicationContext(), handler, getway, list, title);
						threadSendContacts.start();
					}else{
						Tools.showToast(getApplicationContext(), Toast.LENGTH_SHORT, getString(R.string.sendError));
						return ;
					}
					Tools.showToast(getApplicationContext(), Toast.LENGTH_SHORT, getString(R.string.sending_contacts));
				}else{
					String ip=device.getIpAddress();
					if (ip==null || ip.equals("") || ip.equalsIgnoreCase("null")){
						Tools.showToast(getApplicationContext(), Toast.LENGTH_SHORT, getString(R.string.sendError));
						return ;
					}
					ThreadSendContacts threadSendContacts=new ThreadSendContacts(getApplicationContext(), handler, ip, list, title);
					threadSendContacts.start();
					Tools.showToast(getApplicationContext(), Toast.LENGTH_SHORT, getString(R.string.sending_contacts));
				}
				//取消界面中所有的选择
				adapter.selectAll(false);
			}
		});
		// Sidebar tap: the TextView's text is the index key, so tapping "D" jumps to the first
		// contact filed under D and highlights it; a key with no entry in pinyinMap does nothing.
		ocl=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//根据选择相应的部位定位
				TextView tv=(TextView) v;
				Integer position=pinyinMap.get(tv.getText());
				if (position != null){
					getListView().setSelection(position);
					selectPosition(position);
				}
			}
		};
		this.getListView().setOnScrollListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mWakeLock.acquire();
        mWifiLock.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWakeLock.release();
        mWifiLock.release();
	}

	/**
	 * Runs on the UI thread: 0 installs the adapter built by MyThread, 1 shows the text carried in
	 * msg.obj, and 2 reveals the sidebar letters found in set.
	 */
	private Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				setListAdapter(adapter);
				break;
			case 1://发送名片信息 提示
				String showInfo=(String) msg.obj;
				Tools.showToast(getApplicationContext(), Toast.LENGTH_SHORT, showInfo);
				break;
			case 2:
				//设置 sidebar标注
				//字母索引视图的id按字母顺序连续
				char minChar='Z';
				for (String str:set){
					if (str.equals("#")){
						TextView tv=(TextView) findViewById(R.id.tv_64);
						tv.setVisibility(View.VISIBLE);
						tv.setOnClickListener(ocl);
						tv.setTextColor(Color.DKGRAY);
					}else{
						// The view id is the letter's code minus 64 added to a fixed base, so each
						// letter maps to its own id in sequence; a letter with no matching view is
						// left hidden.
						TextView tv=(TextView) findViewById(str.charAt(0)+2131558459-64);
						if (tv != null){
							tv.setVisibility(View.VISIBLE);
							tv.setOnClickListener(ocl);
							tv.setTextColor(Color.DKGRAY);
						}
					}
					if (minChar>str.charAt(0)){
						minChar=str.charAt(0);
					}
				}
				//minChar已经表示最小的字符位置，将这个选择出来
				if (minChar=='#'){
					TextView tv=(TextView) findViewById(R.id.tv_64);
					tv.setTextColor(Color.GREEN);
				}else{
					TextView tv=(TextView) findViewById(2131558459-64+minChar);
					if (tv != null){
						tv.setTextColor(Color.GREEN);
					}
				}
				break;
			}
	    }
	} ;
	/**
	 * Returns the sidebar key for a display name. A null name gives "#" and a blank name an empty
	 * string. Each listed leading character gives a fixed letter. Any other name takes the first
	 * character of Tools.getPinYinFirstChar.
	 */
	public String getPinyin(String chinese){
		String r="";
		if (chinese==null){
			r="#";
		}else{
			String d=chinese.trim();
			if (d.equals("")){
				r="";
			}else{
				if (d.startsWith("曾")){
					r="Z";
				}else if (d.startsWith("重")){
					r="C";
				}else if (d.startsWith("区")){
					r="O";
				}else if (d.startsWith("仇")){
					r="Q";
				}else if (d.startsWith("秘")){
					r="B";
				}else if (d.startsWith("解")){
					r="X";
				}else if (d.startsWith("折")){
					r="S";
				}else if (d.startsWith("单")){
					r="S";
				}else if (d.startsWith("朴")){
					r="P";
				}else if (d.startsWith("单")){
					r="S";
				}else if (d.startsWith("查")){
					r="Z";
				}else if (d.startsWith("万")){
					r="M";
				}else if (d.startsWith("尉")){
					r="Y";
				}else{
					// Only an uppercase first character from A to Z is kept; an empty result or
					// one starting with a digit, symbol or lowercase letter becomes "#".
					r=Tools.getPinYinFirstChar(d);
					if (r.equals("")){
						r="#";
					}else{
						char f=r.charAt(0);
						if (f>='A' && f<='Z'){
							r=f+"";
						}else{
							r="#";
						}
					}
				}
			}
		}
		return r;
	}

	@Override
	protected void onDestroy() {
		//清理图片对象占用的空间
		if (adapter != null) adapter.clearBitmap();
		// Dismisses a dialog that is still showing when the activity closes before loading ends,
		// so it does not outlive its window.
		if (myThread != null && myThread.progressDialog != null && myThread.progressDialog.isShowing()){
			myThread.progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		position=firstVisibleItem;
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Re-highlights only when the scroll state changes rather than on every scroll frame,
		// using the row recorded by onScroll.
		selectPosition(position);
	}
	/**
	 * Finds the contact at position, computes its index key and walks every key in set, painting
	 * the matching letter green and the rest dark gray; returns early when the adapter is missing
	 * or empty.
	 */
	public void selectPosition(int position){
		if (this.adapter==null || this.adapter.getCount()==0){
			return;
		}
		Contact item=(Contact) this.adapter.getItem(position);
		if (item != null ){
			String py=getPinyin(item.getDisplayName());
			for (String str:set){
				if (py.equals(str)){
					if (str.equals("#")){
						TextView tv=(TextView) findViewById(R.id.tv_64);
						tv.setTextColor(Color.GREEN);
					}else{
						TextView tv=(TextView) findViewById(str.charAt(0)+2131558459-64);
						if (tv != null){
							tv.setTextColor(Color.GREEN);
						}
					}
				}else{
					if (str.equals("#")){
						TextView tv=(TextView) findViewById(R.id.tv_64);
						tv.setTextColor(Color.DKGRAY);
					}else{
						TextView tv=(TextView) findViewById(str.charAt(0)+2131558459-64);
						if (tv != null){
							tv.setTextColor(Color.DKGRAY);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 这个线程类执行加载操作
	 *
	 */
	private class MyThread extends Thread{
		private ProgressDialog progressDialog=null;
		/**
		 * Creates and shows the dialog on context c, then starts this thread so run can dismiss it
		 * when loading ends. A failure to show the dialog is printed and loading still starts.
		 * Calling it a second time would start the same Thread twice.
		 */
		public void showProgress(Context c){
			try{
				progressDialog=new ProgressDialog(c);
				progressDialog.setMessage(getString(R.string.load_data_inprocess));
				progressDialog.show();
			}catch(Exception e){
				e.printStackTrace();
			}
			this.start();
		}
		public void run(){
			//初始化ContactsMgr
			ContactMgr contactsMgr=new ContactMgr(ContactsActivity.this);
			ArrayList<Contact> list=contactsMgr.exclusionRepeatList(contactsMgr.getList());
			//按汉字的拼音进行排序，而不是按名字的正常分割
			Collections.sort(list,new Comparator<Contact>(){
				@Override
				public int compare(Contact contact1, Contact contact2) {
					String name1=Tools.getPinYin(contact1.getDisplayName());
					String name2=Tools.getPinYin(contact2.getDisplayName());
					return name1.compareTo(name2);
				}			
			});
			set.clear();
			for (int i=0;i<list.size();i++){
				Contact item=list.get(i);
				//设置pinyinMap的值，方便查询
				String py=getPinyin(item.getDisplayName());
				Integer position=pinyinMap.get(py);
					set.add(py);
				if (position==null ){
					pinyinMap.put(py, i);
				}
			}
			// Message 2 only needs set, which is complete here, so it can go before the adapter
			// exists; message 0 then installs an adapter over the same sorted list, so the
			// positions in pinyinMap match the list rows.
			handler.sendEmptyMessage(2);
			adapter = new AdapterContact(getApplicationContext(),list);
			handler.sendEmptyMessage(0);
			if (progressDialog != null){
				progressDialog.dismiss();
			}
		}
	}

}
