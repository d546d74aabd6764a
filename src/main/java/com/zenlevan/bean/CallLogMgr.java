/*
 * Reads and writes the device call log through the content provider and tracks which entries a
 * user has already backed up, keyed by number plus date. Backup and restore each take two calls on
 * the same instance that share tempSet: getBackupTrans then actionBackupTrans, or getRecoveryTrans
 * then actionRecoveryTrans. The second call relies on the keys the first one left. The backed-up
 * key set is stored per user as a gzip-compressed serialized HashSet in the app's data directory.
 * Each finished sync stores a SyncStatus under the key userid-3 and notifies the UI handler.
 */
package com.zenlevan.bean;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.zenlevan.android.R;
import com.zenlevan.android.RemObserver;
import com.zenlevan.config.Msg;
import com.zenlevan.tools.Tools;
import com.zenlevan.transmission.TransCallLog;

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

public class CallLogMgr {
	private Context context = null;
	private Uri uri = android.provider.CallLog.Calls.CONTENT_URI;
	
	//临时使用的变量
	private HashSet<String> tempSet = new HashSet<String>();
	
	public CallLogMgr(Context context) {
		this.context = context;
	}
	
	public ArrayList<CallLog> getList() {
		ArrayList<CallLog> list = new ArrayList<CallLog>();
		Cursor cursor = null;
		
		try {
			ContentResolver cr = context.getContentResolver();
			// The column order here must match the ++index reads in the loop below.
			String[] projection = new String[] {
				    android.provider.CallLog.Calls.NUMBER,			//通话号码
				    android.provider.CallLog.Calls.DATE,			//通话时间
				    android.provider.CallLog.Calls.DURATION,		//通话时长 (秒)
				    android.provider.CallLog.Calls.TYPE,			//通话类型
				    android.provider.CallLog.Calls.NEW,				//是否是未读信息
				    android.provider.CallLog.Calls.CACHED_NAME,
				    android.provider.CallLog.Calls.CACHED_NUMBER_TYPE,
				    android.provider.CallLog.Calls.CACHED_NUMBER_LABEL
				};
			// No filter or sort order, so every call-log row is read; a failure is caught, leaving
			// the list partial or empty instead of throwing.
			cursor = cr.query(android.provider.CallLog.Calls.CONTENT_URI,
			        projection, 			//要查询的字段
			        null,					// WHERE 子句。
			        null, 					//WHERE 子句中的参数。
			        null);					//排序 
			
			while(cursor.moveToNext()) {
				CallLog item = new CallLog();
				// Starts at -1 so each pre-increment reads the next column, 0 through 7.
				int index = -1;
				String number = cursor.getString(++index);
				if(number == null) {
					number = "";
				}
				// A null number becomes an empty string before normalising, so keys built from it
				// never contain "null".
				number = Tools.getNumberString(number);
				
				item.setNumber(number);
				item.setDate(cursor.getLong(++index));
				item.setDuration(cursor.getInt(++index));
				item.setType(cursor.getInt(++index));
				item.set_new(cursor.getInt(++index));
				item.setName(cursor.getString(++index));
				item.setNumberType(cursor.getString(++index));
				item.setNumberLabel(cursor.getString(++index));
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
	 * Entries must already be filtered against the local log; a null or empty list does nothing,
	 * and the cached name is always written empty.
	 */
	public void insert(ArrayList<CallLog> list,Handler handler) {
		if((list != null) && (list.size() != 0)) {
	    	int cout = list.size();
	    	ContentResolver cr = context.getContentResolver();
	    	int lastProgress = 0;
	    	for(int index = 0;index < cout;index++) {
	    		CallLog item = list.get(index);//已经过滤，无需再判断是否被添加
	    		ContentValues values = new ContentValues(); 
	    		
	    		values.put(android.provider.CallLog.Calls.NUMBER, item.getNumber());
	    		values.put(android.provider.CallLog.Calls.DATE, item.getDate());
	    		values.put(android.provider.CallLog.Calls.DURATION, item.getDuration());
	    		values.put(android.provider.CallLog.Calls.TYPE, item.getType());
	    		values.put(android.provider.CallLog.Calls.NEW, item.get_new());
	    		values.put(android.provider.CallLog.Calls.CACHED_NAME, "");//联系人名
	    		values.put(android.provider.CallLog.Calls.CACHED_NUMBER_TYPE, item.getNumberType());//联系人类型
	    		values.put(android.provider.CallLog.Calls.CACHED_NUMBER_LABEL, item.getNumberLabel());//联系人标签
	    
	    		cr.insert(uri, values);
	    		
	    		// Integer percent after each row: with 3 rows this gives 33, 66, 100. A message
	    		// goes out only when the value changes, so with 300 rows the first two rows (0, 0)
	    		// send nothing and the third sends 1.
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
		// Sent as the result field of the restore request.
		return 500;
	}
	
	public HashSet<String> getAlreadyBackup(int userid) {
		HashSet<String> listExisted = null;

		//userid为0时不读取
		if(userid == 0) {
			listExisted = new HashSet<String>();
		}else{
			String packageName = Tools.getPackageName(context);
			
			if(packageName != null) {
				// For userid 7 this is 7-calllog.gz under the package's data directory;
				// saveAlreadyBackup uses the same path.
				String fileName = "/data/data/" + packageName + "/" + userid + "-calllog.gz";
				File file = new File(fileName);
				if(file.exists()) {
					FileInputStream fis = null;
					GZIPInputStream gis = null;
					ObjectInputStream ois = null;
					
					try{
						fis = new FileInputStream(file);
						gis = new GZIPInputStream(fis);
						ois = new ObjectInputStream(gis);
						
						// Unchecked cast; a file holding another type fails here and falls back to
						// an empty set.
						listExisted = (HashSet<String>)ois.readObject();
						
						ois.close();
						gis.close();
						fis.close();
						
					}catch(Exception e) {
						e.printStackTrace();
		
						try{ois.close();}catch(Exception ex){}
						try{gis.close();}catch(Exception ex){}
						try{fis.close();}catch(Exception ex){}
						
						// A corrupt or unreadable file counts as nothing backed up, so every local
						// entry would be uploaded again.
						listExisted = new HashSet<String>();
					}
				}else{
					listExisted = new HashSet<String>();
				}
			}else{
				listExisted = new HashSet<String>();
			}
		}
		
		return listExisted;
	}
	
	public void saveAlreadyBackup(HashSet<String> list,int userid) {
		if(userid != 0) {
			String packageName = Tools.getPackageName(context);
			
			if(packageName != null) {
				String fileName = "/data/data/" + packageName + "/" + userid + "-calllog.gz";			
				
				FileOutputStream fos = null;
				GZIPOutputStream gos = null;
				ObjectOutputStream oos = null;

				try{
					fos = new FileOutputStream(fileName);
					gos = new GZIPOutputStream(fos);
					oos = new ObjectOutputStream(gos);
					
					// Replaces the whole file with the given set; earlier contents are not merged.
					oos.writeObject(list);
					
					oos.flush();
					gos.flush();
					fos.flush();
					
					oos.close();
					gos.close();
					oos.close();
				}catch(Exception e) {
					e.printStackTrace();
					try{oos.close();}catch(Exception ex){}
					try{gos.close();}catch(Exception ex){}
					try{fos.close();}catch(Exception ex){}
				}
			}
		}
	}

	public TransCallLog getBackupTrans(int userid) {
		TransCallLog result = null;

		ArrayList<CallLog> listUpload = new ArrayList<CallLog>();
		
		//获取本地通话记录
		ArrayList<CallLog> listLocal = getList();
		//获取已备份通话记录
		HashSet<String> setBackup = getAlreadyBackup(userid);
		
		//更新本地已备份列表
		tempSet.clear();
		
		//检索未备份的通话记录
		for(CallLog item : listLocal) {
			// The key is the number string followed by the date in milliseconds: "123" and 45 give
			// "12345".
			String key = item.getNumber() + item.getDate();
			
			// Every local entry is recorded, not just new ones, so after actionBackupTrans the
			// saved set matches the current log and drops entries deleted locally.
			tempSet.add(key);
			
			if(!setBackup.contains(key)) {
				listUpload.add(item);
			}
		}
		
		// Stays null when nothing is new, which tells the caller there is nothing to upload.
		if(listUpload.size() > 0) {
			result = new TransCallLog();
			result.setMethod(1);
			result.setList(listUpload);
		}
		
		return result;
	}
	
	public void actionBackupTrans(TransCallLog trans,Handler handler,int userid) {
		//保存已备份的通话记录
		saveAlreadyBackup(tempSet,userid);
		
		//更新同步信息
		SyncStatusMgr syncStatusMgr = new SyncStatusMgr(context);
		HashMap<String,SyncStatus> map = syncStatusMgr.get();
		// Backup stores status 2 and restore stores 3 under the same key, such as "7-3" for user
		// 7, so the latest sync of either kind overwrites the entry.
		SyncStatus item = new SyncStatus(2,(new Date()).getTime());
		map.put(userid + "-" + 3, item);
		syncStatusMgr.save(map);
		
		if(handler != null) {
			//刷新界面同步状态
			handler.sendMessage(handler.obtainMessage(Msg.REFRESH_LAST_SYNC_TIME,3));
		
			//发送处理结果
			handler.sendMessage(handler.obtainMessage(Msg.REFRESH_SERVER_CALLLOG_COUNT, trans.getResult()));
			//提示同步成功
			handler.sendMessage(handler.obtainMessage(1,context.getString(R.string.toast_sync_success)));
		}
	}
	
	
	public TransCallLog getRecoveryTrans(int userid) {
		TransCallLog result = null;
		
		//获取本地通话记录
		ArrayList<CallLog> listLocal = getList();
		//临时存储本地已有的记录
		tempSet.clear();
		for(CallLog item : listLocal) {
			String key = item.getNumber() + item.getDate();
			tempSet.add(key);
		}
		
		result = new TransCallLog();
		result.setMethod(2);
		// The whole local list is sent along with the cap from getMaxCount, 500.
		result.setList(listLocal);
		result.setResult(getMaxCount());
		
		return result;
	}
	
	
	public void actionRecoveryTrans(TransCallLog trans,Handler handler,Handler handlerProgress,int userid) {
		// Static flag held for the whole restore and cleared at the end.
		RemObserver.LOCK_CALLLOG = true;
		ArrayList<CallLog> retList = trans.getList();
		//去掉本地已有的记录
		for(int i = 0;i < retList.size();i++) {
			CallLog item = retList.get(i);
			String key = item.getNumber() + item.getDate();
			if(tempSet.contains(key)) {
				retList.remove(i--);
				continue;
			}
		}
	
		//回写本地通话记录
		if(retList.size() >0) {
			insert(retList,handlerProgress);
			
			// Restored entries join the stored backed-up set so the next backup does not upload
			// them again.
			HashSet<String> listBackup = getAlreadyBackup(userid);
			for(CallLog item : retList) {
				listBackup.add(item.getNumber() + item.getDate());
			}
			//更新已备份记录表
			saveAlreadyBackup(listBackup,userid);
			
			if(handler != null) {
				//触发更新通话记录界面
				handler.sendEmptyMessage(Msg.LOAD_CALLLOG_COUNT);
				//提示同步成功
				handler.sendMessage(handler.obtainMessage(1,context.getString(R.string.toast_sync_success)));
			}
		}else{
			if(handler != null) {
				//提示同步成功
				handler.sendMessage(handler.obtainMessage(1,context.getString(R.string.toast_sync_success)));
			}
		}
		
		//更新同步信息
		SyncStatusMgr syncStatusMgr = new SyncStatusMgr(context);
		HashMap<String,SyncStatus> map = syncStatusMgr.get();
		SyncStatus item = new SyncStatus(3,(new Date()).getTime());
		map.put(userid + "-" + 3, item);
		syncStatusMgr.save(map);
		
		if(handler != null) {
			//刷新界面同步状态
			handler.sendMessage(handler.obtainMessage(Msg.REFRESH_LAST_SYNC_TIME,3));
		}
		
		RemObserver.LOCK_CALLLOG = false;
	}
}
