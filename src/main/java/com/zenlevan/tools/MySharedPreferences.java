/*
 * Reads and writes app settings as key–value pairs in the default SharedPreferences of the given
 * Context, with a static get and set method for each setting. Each setter opens an editor, puts
 * one or two values and calls commit(), which writes before returning. Each getter reads with a
 * fixed default ("", null, false or 0) when the key is absent. A setter and its getter must use
 * the same key string, which is written out literally inside each method. setPassword passes the
 * value through AES.Encrypt and sets the ENCRYPTED flag, and getPassword decrypts only while that
 * flag is true.
 */
package com.zenlevan.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenlevan.secret.AES;

public class MySharedPreferences {

	/**
	 * Keys for the login settings; the get and set methods below read and write under these names.
	 */
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String AUTOLOGIN = "autologin";
	public static final String USERID = "userid";
	/**
	 * Flag key that marks the stored password as AES output; getPassword checks it before
	 * decrypting, and setPassword sets it to true.
	 */
	public static final String ENCRYPTED = "encrypted";

	public static final String DEVICE_FILE = "device_file";
	public static final String MARKET = "market";
	public static final String LASTSYNCDATE = "lastsyncdate";

	/**
	 * Stores one password per computer: the key is the ip followed by "-pcpwd", so each address
	 * has its own entry and saving again for the same ip overwrites it.
	 */
	public static void saveComputerPassword(Context context, String ip, String pcpwd) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(ip + "-pcpwd", pcpwd);
		editor.commit();
	}

	public static String getComputerPassword(Context context, String ip) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns "" when nothing was saved for this ip; the key must be built exactly as in
		// saveComputerPassword.
		String imgpath = preference.getString(ip + "-pcpwd", "");
		return imgpath;
	}

	public static void saveVdiskUsername(Context context, String vdisk_username) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();
		// The key is spelled "vidsk-username" and getVdiskUsername reads the same literal, so the
		// two must change together.
		editor.putString("vidsk-username", vdisk_username);
		editor.commit();
	}

	public static String getVdiskUsername(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		String imgpath = preference.getString("vidsk-username", "");
		return imgpath;
	}

	public static void saveVdiskPassword(Context context, String vdisk_password) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("vidsk-password", vdisk_password);
		editor.commit();
	}

	public static String getVdiskPassword(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		String imgpath = preference.getString("vidsk-password", "");
		return imgpath;
	}

	public static void saveVdiskCheckWeibo(Context context, boolean checkreg) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();
		// Stored under "vidsk-state" and read back by getVdiskCheckWeibo, which returns false when
		// the key is absent.
		editor.putBoolean("vidsk-state", checkreg);
		editor.commit();
	}

	public static boolean getVdiskCheckWeibo(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.getBoolean("vidsk-state", false);
	}

	public static String getUsername(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		// Unlike most getters here, an absent username yields null rather than "", so callers must
		// check for null.
		return preference.getString(USERNAME, null);
	}

	public static void setUsername(Context context, String username) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(USERNAME, username);
		editor.commit();
	}

	public static String getPassword(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		// The raw stored text, which is null when no password was ever set because the default
		// here is null.
		String password = preference.getString(PASSWORD, null);
		// Decrypts only when the ENCRYPTED flag is true, so a value stored with the flag false is
		// returned unchanged; if AES.Decrypt throws, the stack trace is printed and the stored
		// text is returned as it is.
		if (preference.getBoolean(ENCRYPTED, false)) {
			try {
				password = AES.Decrypt(password);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return password;
	}

	public static void setPassword(Context context, String password) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();
		// 加密
		try {
			// An exception from AES.Encrypt is caught and printed, so the method always goes on to
			// store and commit.
			password = AES.Encrypt(password);
		} catch (Exception e) {
			e.printStackTrace();
		}
		editor.putString(PASSWORD, password);
		// Both values go into one editor and are committed together, so getPassword sees the
		// password and the flag change at the same time.
		editor.putBoolean(ENCRYPTED, true);
		editor.commit();
	}

	public static boolean getAutoLogin(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.getBoolean(AUTOLOGIN, false);
	}

	public static void setAutoLogin(Context context, boolean autologin) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(AUTOLOGIN, autologin);
		editor.commit();
	}

	public static int getUserid(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns 0 when no user id has been saved.
		return preference.getInt(USERID, 0);
	}

	public static void setUserid(Context context, int userid) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt(USERID, userid);
		editor.commit();
	}

	public static boolean getEncrypted(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.getBoolean(ENCRYPTED, false);
	}

	/**
	 * Lets callers change the flag directly; getPassword decides whether to decrypt from whatever
	 * value is stored here.
	 */
	public static void setEncrypted(Context context, boolean encrypted) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(ENCRYPTED, encrypted);
		editor.commit();
	}

	public static String getKPSecret(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns "" when no secret has been saved; saveKPSecret writes the same "kp-secret" key.
		String oauth_secret = preference.getString("kp-secret", "");
		return oauth_secret;
	}

	public static void saveKPSecret(Context context, String oauth_secret) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("kp-secret", oauth_secret);
		editor.commit();
	}

	public static String getKPToken(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		String oauth_token = preference.getString("kp-token", "");
		return oauth_token;
	}

	public static void saveKPToken(Context context, String oauth_token) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("kp-token", oauth_token);
		editor.commit();
	}

	public static void setWIFILastSyncTime(Context context, int userid, long time){
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();
		// Keeps one timestamp per user: userid 7 is stored under "wifi_last_synctime_7", so users
		// on the same device don't overwrite each other.
		editor.putLong("wifi_last_synctime_" + userid, time);
		editor.commit();
	}
	
	public static Long getWIFILastSyncTime(Context context, int userid){
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns 0 when this user has no saved time; the long is boxed into the Long return
		// value, so the result is never null.
		return preference.getLong("wifi_last_synctime_" + userid, 0);
	}
	
	/**
	 * The device id that chat senders are stored with: the same value as Tools.getDeviceId.
	 */
	public static String getDeviceId(Context context) {
		return Tools.getDeviceId(context);
	}

	public static void setDeviceName(Context context, String writeAddr) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();
		// Stored under "setting_device_name"; getDeviceName returns "" when it is absent.
		editor.putString("setting_device_name", writeAddr);
		editor.commit();
	}

	public static String getDeviceName(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		String str = preference.getString("setting_device_name", "");
		return str;
	}
	
	/**
	 * The newest versionCode the update check got from the server (stored by AutoUpdate under
	 * "version_code" with setStringValue); 0 before the first check.
	 */
	public static int getVersionCode(Context context) {
		try {
			// An absent key gives "", and parseInt("") throws NumberFormatException, which is
			// caught so the method returns 0; any other non-numeric text also ends as 0.
			return Integer.parseInt(getStringValue(context, "version_code"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The newest versionName the update check got from the server ("version_name"); "" before the
	 * first check.
	 */
	public static String getVersionName(Context context) {
		return getStringValue(context, "version_name");
	}

	/**
	 * Writes any string key; getVersionCode and getVersionName read values stored through this
	 * method.
	 */
	public static void setStringValue(Context context, String key, String value) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String getStringValue(Context context, String key) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns "" for an absent key rather than null.
		String str = preference.getString(key, "");
		return str;
	}
	
}
