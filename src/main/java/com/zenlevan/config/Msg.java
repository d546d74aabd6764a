/*
 * Integer codes used as Handler message what values or method selectors. Several groups reuse the
 * same numbers, so a code only has meaning together with the group its receiver expects.
 */
package com.zenlevan.config;

public class Msg {
	/**
	 * LOGIN_SUCCESS 0 and LOGIN_ERROR 1 share their values with SHOW_TITILE and SHOW_TOAST_SHORT.
	 */
	public static final int LOGIN_SUCCESS = 0;
	public static final int LOGIN_ERROR = 1;

	// User界面加载时发送msg的what
    public static final int ADAPTER_REFRESH = 10;
	/**
	 * Codes 21 to 23 load counts, 24 to 26 refresh local counts and 27 to 29 refresh server
	 * counts, each for contacts, SMS and call log in that order.
	 */
	public static final int LOAD_ALL = 20;
	public static final int LOAD_CONTACT_COUNT = 21;
	public static final int LOAD_SMS_COUNT = 22;
	public static final int LOAD_CALLLOG_COUNT = 23;
	public static final int REFRESH_LOCAL_CONTACT_COUNT = 24;
	public static final int REFRESH_LOCAL_SMS_COUNT = 25;
	public static final int REFRESH_LOCAL_CALLLOG_COUNT = 26;
	public static final int REFRESH_SERVER_CONTACT_COUNT = 27;
	public static final int REFRESH_SERVER_SMS_COUNT = 28;
	public static final int REFRESH_SERVER_CALLLOG_COUNT = 29;
    public static final int REFRESH_LAST_SYNC_TIME=30;
    public static final int REFRESH_PROGRESS = 31;
	public static final int UPDATE_PROGRESS_TITLE=32;
	public static final int ACTION_QUERY = 40;//操作电脑的时候查询数据
	
	// UserManageAct接收方法jar包传过来的Method
	public static final int METHOD_CONTACT_SYNC = 1;
	// 联系人接收方法
	public static final int METHOD_CONTACT_LOAD = 2;
	
	public static final int METHOD_CONTACT_UPDATE=3;
	
	// 短信接收方法
	public static final int METHOD_SMS_BACKUP = 1;
	/**
	 * SMS and call log methods share the values 1 to 4 in the same order: backup, recovery, load,
	 * delete.
	 */
	public static final int METHOD_SMS_RECOVERY = 2;
	public static final int METHOD_SMS_LOAD = 3;
	public static final int METHOD_SMS_DELETE = 4;
	// 通话记录接收方法
	public static final int METHOD_CALLLOG_BACKUP = 1;
	public static final int METHOD_CALLLOG_RECOVERY = 2;
	public static final int METHOD_CALLLOG_LOAD = 3;
	public static final int METHOD_CALLLOG_DELETE = 4;
	
	public static final int METHOD_PULIBC_QUERY = 10;//发起远程操作是查询一些公共的服务
    public static final int SHOW_TITILE = 0; // 显示标题
    public static final int SHOW_TOAST_SHORT = 1;//短时间显示Toast
    public static final int SHOW_TOAST_LONG = 2;//长时间显示Toast
    public static final int SHOW_RECEIVE_CONTACTS = 3; // 显示右键栏联系人
	
    /**
     * The TYPE and SYNCSTATUS codes both run 1 to 3.
     */
    public static final int TYPE_CONTACT = 1; // 数据类型：联系人
    public static final int TYPE_SMS = 2;	//数据类型：短信
    public static final int TYPE_CALLLOG = 3;	//数据类型：通话记录
	public static final int SYNCSTATUS_SYNC = 1; // 状态：同步
	public static final int SYNCSTATUS_BACKUP = 2;	// 状态：备份
	public static final int SYNCSTATUS_RECOVERY = 3; // 状态：恢复
}
