/*
 * Groups string and int constants in static nested classes. They cover table column indices and
 * names for client data, sync log and sync status, sync sources and directions, login limits and
 * result codes, preference keys, registration codes, computer slots and broadcast actions. Nothing
 * here is computed; values matter only where other code reads them.
 */
package com.zenlevan.config;

/**
 * 储存常量的类
 */

public class Constants {

	// 字段id
	public static class ClientDatas {
		/**
		 * Each int index pairs with the STR_ name of the same field, for example ID 0 with _id and
		 * USERID 1 with user_id; the indices run 0 to 7.
		 */
		public static final int ID = 0;
		public static final int USERID = 1;
		public static final int VERSION = 2;
		public static final int NEWVERSION = 3;
		public static final int ADD = 4;
		public static final int DELETE = 5;
		public static final int LUID = 6;
		public static final int STATE = 7;

		public static final String STR_ID = "_id";
		public static final String STR_USERID = "user_id";
		public static final String STR_VERSION = "version";
		public static final String STR_NEWVERSION = "newversion";
		public static final String STR_LUID = "luid";
		public static final String STR_ADD = "_add";
		public static final String STR_DELETE = "deleted";
		public static final String STR_STATE = "state";
	}

	// SyncLog 表
	public static class SyncLog {
		/**
		 * Same layout as ClientDatas: eight indices 0 to 7 and eight matching column names.
		 */
		public static final int ID = 0;
		public static final int USERID = 1;
		public static final int SYNCTIME = 2;
		public static final int SYNCSOURCE = 3;
		public static final int DIRECTION = 4;
		public static final int ADDS = 5;
		public static final int REPLACES = 6;
		public static final int DELETES = 7;

		public static final String STR_ID = "_id";
		public static final String STR_USERID = "user_id";
		public static final String STR_SYNCTIME = "sync_time";
		public static final String STR_SYNCSOURCE = "sync_source";
		public static final String STR_DIRECTION = "direction";
		public static final String STR_ADDS = "adds";
		public static final String STR_REPLACES = "replaces";
		public static final String STR_DELETES = "deletes";
	}

	// SyncStatus 表
	public static class SyncStatus {
		/**
		 * Seven indices 0 to 6 with matching names, plus four status strings that are not column
		 * names.
		 */
		public static final int ID = 0;
		public static final int USERID = 1;
		public static final int SYNCTIME = 2;
		public static final int SYNCSOURCE = 3;
		public static final int DIRECTION = 4;
		public static final int ANCHOR_CLIENT = 5;
		public static final int ANCHOR_SERVER = 6;

		public static final String STR_ID = "_id";
		public static final String STR_USERID = "user_id";
		public static final String STR_SYNCTIME = "sync_time";
		public static final String STR_SYNCSOURCE = "sync_source";
		public static final String STR_DIRECTION = "direction";
		public static final String STR_ANCHOR_CLIENT = "anchor_client";
		public static final String STR_ANCHOR_SERVER = "anchor_server";

		public static final String STATUS_START = "SYNC_START";
		public static final String STATUS_SUCCESS = "SYNC_SUCCESS";
		public static final String STATUS_FAILED = "SYNC_FAILED";
		public static final String STATUS_FINISHED = "SYNC_FINISHED";
	}

	// 同步时的数据来源
	public static class SyncSource {
		public static final String CONTACTS = "./contacts";
		public static final String SMS = "./sms";
		public static final String CALLLOG = "./calllog";
	}

	// 同步方向
	public static class SyncDirection {
		public static final String DIRECTION_FROMCLIENT = "fromClient";
		public static final String DIRECTION_FROMSERVER = "fromServer";
		public static final String DIRECTION_TWOWAY = "twoWay";
	}

	public static class Login {
		/**
		 * These limits are emailLength 32, phoneLength 11 and password bounds 6 and 16; they take
		 * effect only where a caller checks them.
		 */
		public static final int emailLength = 32;
		public static final int phoneLength = 11;
		public static final int pwdMax = 16;
		public static final int pwdMin = 6;
		/**
		 * Matches the literal SUCCESS that HttpLogin and HttpMyComputer compare against, ignoring
		 * case, when checking a login reply.
		 */
		public static final String LOGIN_SUCCESS="SUCCESS";
	}
	
	
	public static class Prefs{
		public static final String USERNAME="username";
		public static final String PASSWORD="password";
		public static final String MARKET="market";
		public static final String LASTSYNCDATE="lastsyncdate";
		public static final String AUTOLOGIN="autologin";
		public static final String DEVICE_FILE="device_file";
		public static final String USERID="userid";
		public static final String SYNCMODE_CALLOG="callog_syncmode";
		public static final String SYNCMODE_SMS="sms_syncmode";
		public static final String SYNCMODE_CONTACTS="contact_syncmode";
		
	}

	public static class Register {
		/**
		 * REGISTER_RIGHT has the same text as Login.LOGIN_SUCCESS.
		 */
		public static final String REGISTER_RIGHT="SUCCESS";
		public static final String REGISTER_WRONG="DUPLICATE_PRINCIPAL";
	}
	/**
	 * 电脑
	 */
	public static class Computers {
		public static final String COMPUTER_USER="computer_user";
		
		/**
		 * Two fixed name and MAC key pairs sit beside the single COMPUTER_USER key.
		 */
		public static final String COMPUTER_NAME1="computer_name1";
		public static final String COMPUTER_MAC1="computer_mac1";
		
		public static final String COMPUTER_NAME2="computer_name2";
		public static final String COMPUTER_MAC2="computer_mac2";
	}
	/**
	 * Inside Constants the simple name Intent means this nested class, so code here that needs
	 * android.content.Intent must use the full name.
	 */
	public static class Intent{
		public static final String CLOSE_APP = "com.zenlevan.android.CLOSE_APP";//接受这个动作，关闭应用
		public static final String EXIT_SYSTEM = "com.zenlevan.android.EXIT_SYSTEM";//接受这个动作，关闭整个系统，然后关闭应用
	}
}
