package com.zenlevan.bean;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;

import com.zenlevan.android.R;
import com.zenlevan.android.RemObserver;
import com.zenlevan.config.Config;
import com.zenlevan.config.Msg;
import com.zenlevan.tools.Tools;
import com.zenlevan.transmission.TransSms;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Reads and writes the device SMS store (content://sms) and keeps, per user, a gzip-compressed
 * serialized set of keys (address + date) for messages already backed up. Works like CallLogMgr.
 */
public class SmsMgr {
	private Context context = null;
	private Uri uri = Uri.parse(Config.SMS_URI);
	
	//临时使用的变量
	private HashSet<String> tempSet = new HashSet<String>();
	
	public SmsMgr(Context context) {
		this.context = context;
	}
	
	public ArrayList<Sms> getList() {
		ArrayList<Sms> list = new ArrayList<Sms>();
		
		Cursor cursor = null;
		try {
			ContentResolver cr = context.getContentResolver();
			String[] projection = new String[] {
					"address",		//对方号码
					"body",			//内容
					"date",			//时间
					"type",			//类型
					"read"			//是否已读
				};
			cursor = cr.query(uri, projection, null, null, "date");
			
			//号码对应的联系人名称
			HashMap<String,String> nameMap = getNameMap();
			
			while(cursor.moveToNext()) {
				Sms item = new Sms();
				String address = cursor.getString(0);
				// 草稿没有号码
				if(address == null) {
					address = "";
				}
				String body = cursor.getString(1);
				if(body == null) {
					body = "";
				}
				item.setAddress(address);
				item.setBody(body);
				item.setDate(cursor.getLong(2));
				item.setType(cursor.getInt(3));
				item.setRead(cursor.getInt(4));
				
				String name = nameMap.get(Tools.getNumberString(address));
				if(name != null) {
					item.setDisplayName(name);
				}
				list.add(item);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return list;
	}
	
	/**
	 * 通讯录中号码(规范化后)到联系人名称(姓+中间名+名, 和ContactMgr一样)的对照表.
	 * 读取失败时返回空表.
	 */
	private HashMap<String,String> getNameMap() {
		HashMap<String,String> nameMap = new HashMap<String,String>();
		HashMap<Integer,String> rawNameMap = new HashMap<Integer,String>();
		HashMap<String,Integer> numberMap = new HashMap<String,Integer>();
		
		Cursor cursor = null;
		try {
			ContentResolver cr = context.getContentResolver();
			String[] projection = new String[] {
					ContactsContract.Data.RAW_CONTACT_ID,
					ContactsContract.Data.MIMETYPE,
					"data1", "data2", "data3", "data5"
				};
			String selection = ContactsContract.Data.MIMETYPE + "=? or " + ContactsContract.Data.MIMETYPE + "=?";
			String[] args = new String[] {
					ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
					ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
				};
			cursor = cr.query(ContactsContract.Data.CONTENT_URI, projection, selection, args, null);
			while(cursor.moveToNext()) {
				int rawId = cursor.getInt(0);
				String mimeType = cursor.getString(1);
				if(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
					String number = Tools.getNumberString(cursor.getString(2));
					if(number != null && !number.equals("")) {
						numberMap.put(number, rawId);
					}
				}else {
					String givenName = cursor.getString(3);
					String familyName = cursor.getString(4);
					String middleName = cursor.getString(5);
					String name = (familyName == null ? "" : familyName)
							+ (middleName == null ? "" : middleName)
							+ (givenName == null ? "" : givenName);
					rawNameMap.put(rawId, name.trim());
				}
			}
			
			for(String number : numberMap.keySet()) {
				String name = rawNameMap.get(numberMap.get(number));
				if(name != null && !name.equals("")) {
					nameMap.put(number, name);
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return nameMap;
	}
	
	public void insert(ArrayList<Sms> list,Handler handler) {
		if((list != null) && (list.size() != 0)) {
	    	int cout = list.size();
	    	ContentResolver cr = context.getContentResolver();
	    	int lastProgress = 0;
	    	for(int index = 0;index < cout;index++) {
	    		Sms item = list.get(index);//已经过滤，无需再判断是否被添加
	    		ContentValues values = new ContentValues(); 
	    		
	    		values.put("address", item.getAddress());
	    		values.put("body", item.getBody());
	    		values.put("date", item.getDate());
	    		values.put("type", item.getType());
	    		values.put("read", item.getRead());
	    
	    		cr.insert(uri, values);
	    		
	    		// 百分比变化时才发送进度(31)
	    		int currentProgress = (index+1)*100/cout;
	    		if(lastProgress != currentProgress) {
	        		if(handler != null) {
	        			handler.sendMessage(handler.obtainMessage(Msg.REFRESH_PROGRESS, currentProgress));
	    	    	}
	    		}
	    		
	    		lastProgress = currentProgress;
	    	}
		}
	}
	
	public int getMaxCount() {
		return 500;
	}
	
	/**
	 * /data/data/<package>/<userid>-sms.gz, next to the call log's
	 */
	private String getFileName(int userid) {
		return "/data/data/" + Tools.getPackageName(context) + "/" + userid + "-sms.gz";
	}
	
	/**
	 * Never returns null: user 0, no file, or a read failure each yield an empty set.
	 */
	@SuppressWarnings("unchecked")
	public HashSet<String> getAlreadyBackup(int userid) {
		HashSet<String> listExisted = null;

		//userid为0时不读取
		if(userid != 0) {
			File file = new File(getFileName(userid));
			if(file.exists()) {
				FileInputStream fis = null;
				GZIPInputStream gis = null;
				ObjectInputStream ois = null;
				
				try{
					fis = new FileInputStream(file);
					gis = new GZIPInputStream(fis);
					ois = new ObjectInputStream(gis);
					
					listExisted = (HashSet<String>)ois.readObject();
				}catch(Exception e) {
					e.printStackTrace();
					listExisted = null;
				}finally {
					try{ois.close();}catch(Exception ex){}
					try{gis.close();}catch(Exception ex){}
					try{fis.close();}catch(Exception ex){}
				}
			}
		}
		
		if(listExisted == null) {
			listExisted = new HashSet<String>();
		}
		return listExisted;
	}
	
	public void saveAlreadyBackup(HashSet<String> list,int userid) {
		// User 0 is never saved, matching getAlreadyBackup.
		if(userid != 0) {
			FileOutputStream fos = null;
			GZIPOutputStream gos = null;
			ObjectOutputStream oos = null;

			try{
				fos = new FileOutputStream(getFileName(userid));
				gos = new GZIPOutputStream(fos);
				oos = new ObjectOutputStream(gos);
				
				oos.writeObject(list);
				oos.flush();
				gos.finish();
			}catch(Exception e) {
				e.printStackTrace();
			}finally {
				try{oos.close();}catch(Exception ex){}
				try{gos.close();}catch(Exception ex){}
				try{fos.close();}catch(Exception ex){}
			}
		}
	}

	/**
	 * 只上传还没有备份过的短信; 全部已备份时返回null
	 */
	public TransSms getBackupTrans(int userid) {
		TransSms result = null;

		ArrayList<Sms> listUpload = new ArrayList<Sms>();
		
		//获取本地短信
		ArrayList<Sms> listLocal = getList();
		//获取已备份短信
		HashSet<String> setBackup = getAlreadyBackup(userid);
		
		//上传成功后保存为已备份列表
		tempSet.clear();
		
		//检索未备份的短信
		for(Sms item : listLocal) {
			String key = item.getAddress() + item.getDate();
			tempSet.add(key);
			
			if(!setBackup.contains(key)) {
				listUpload.add(item);
			}
		}
		
		if(listUpload.size() > 0) {
			result = new TransSms();
			result.setMethod(1);
			result.setList(listUpload);
		}
		
		return result;
	}
	
	public void actionBackupTrans(TransSms trans,Handler handler,int userid) {
		//保存已备份的短信
		saveAlreadyBackup(tempSet,userid);
		
		//更新同步信息
		SyncStatusMgr syncStatusMgr = new SyncStatusMgr(context);
		HashMap<String,SyncStatus> map = syncStatusMgr.get();
		SyncStatus item = new SyncStatus(2,(new Date()).getTime());
		map.put(userid + "-" + 2, item);
		syncStatusMgr.save(map);
		
		if(handler != null) {
			//刷新界面同步状态
			handler.sendMessage(handler.obtainMessage(Msg.REFRESH_LAST_SYNC_TIME,2));
		
			//发送处理结果
			handler.sendMessage(handler.obtainMessage(Msg.REFRESH_SERVER_SMS_COUNT, trans.getResult()));
			//提示同步成功
			handler.sendMessage(handler.obtainMessage(1,context.getString(R.string.toast_sync_success)));
		}
	}
	
	/**
	 * 上传本地全部短信(method 2), result为最多恢复的条数
	 */
	public TransSms getRecoveryTrans(int userid) {
		TransSms result = null;
		
		//获取本地短信
		ArrayList<Sms> listLocal = getList();
		//临时存储本地已有的记录
		tempSet.clear();
		for(Sms item : listLocal) {
			String key = item.getAddress() + item.getDate();
			tempSet.add(key);
		}
		
		result = new TransSms();
		result.setMethod(2);
		result.setList(listLocal);
		result.setResult(getMaxCount());
		
		return result;
	}
	
	
	public void actionRecoveryTrans(TransSms trans,Handler handler,Handler handlerProgress,int userid) {
		RemObserver.LOCK_SMS = true;
		ArrayList<Sms> retList = trans.getList();
		//去掉本地已有的记录
		for(int i = 0;i < retList.size();i++) {
			Sms item = retList.get(i);
			String key = item.getAddress() + item.getDate();
			if(tempSet.contains(key)) {
				retList.remove(i--);
			}
		}
	
		//回写本地短信
		if(retList.size() >0) {
			insert(retList,handlerProgress);
			
			// 恢复的短信记为已备份, 下次备份时不再上传
			HashSet<String> listBackup = getAlreadyBackup(userid);
			for(Sms item : retList) {
				listBackup.add(item.getAddress() + item.getDate());
			}
			//更新已备份记录表
			saveAlreadyBackup(listBackup,userid);
			
			if(handler != null) {
				//触发更新短信界面
				handler.sendEmptyMessage(Msg.LOAD_SMS_COUNT);
			}
		}
		if(handler != null) {
			//提示同步成功
			handler.sendMessage(handler.obtainMessage(1,context.getString(R.string.toast_sync_success)));
		}
		
		//更新同步信息
		SyncStatusMgr syncStatusMgr = new SyncStatusMgr(context);
		HashMap<String,SyncStatus> map = syncStatusMgr.get();
		SyncStatus item = new SyncStatus(3,(new Date()).getTime());
		map.put(userid + "-" + 2, item);
		syncStatusMgr.save(map);
		
		if(handler != null) {
			//刷新界面同步状态
			handler.sendMessage(handler.obtainMessage(Msg.REFRESH_LAST_SYNC_TIME,2));
		}
		
		RemObserver.LOCK_SMS = false;
	}
}
