/*
 * Shows a preference screen, loaded from an XML resource, with three list preferences for the
 * contact, SMS and call-log modes and a text preference for the device name. onCreate reads the
 * stored values through MySharedPreferences and turns them into readable summaries. Every later
 * edit goes through onPreferenceChange, which rebuilds the matching summary from the new value. A
 * changed device name is also written to Config.deviceName, and the app logs in again with the
 * saved credentials.
 */
package com.zenlevan.android;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.zenlevan.computer.HttpLogin;
import com.zenlevan.config.Config;
import com.zenlevan.tools.MySharedPreferences;

/**
 * 系统配置
 */
public class SettingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener  {
	//通讯录同步方式
	public static final String CONTACT_SYNCMODE="contact_syncmode";
	//短信备份方式
	public static final String SMS_SYNCMODE="sms_syncmode";
	//通话记录备份方式
	public static final String CALLOG_SYNCMODE="callog_syncmode";
	//手机名称
	public static final String SETTING_DEVICE_NAME="setting_device_name";
	//通讯录同步方式
	private ListPreference lp_contacts;
	//短信备份方式
	private ListPreference lp_sms;
	//通话记录备份方式
	private ListPreference lp_callog;	
	//手机名称
	private EditTextPreference setting_device_name;
	
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {   
       super.onCreate(savedInstanceState);   
      addPreferencesFromResource(R.xml.systemsetting);  
      
      // The keys must match those in R.xml.systemsetting; otherwise findPreference returns null
      // and the setSummary calls below throw.
      lp_contacts=(ListPreference)findPreference(CONTACT_SYNCMODE);
      lp_sms=(ListPreference)findPreference(SMS_SYNCMODE);
      lp_callog=(ListPreference)findPreference(CALLOG_SYNCMODE);
      setting_device_name=(EditTextPreference)findPreference(SETTING_DEVICE_NAME);
      
      Context context=getApplicationContext();
      
      // The flag is true only for contacts, which selects the "sync" wording; SMS and call log
      // pass false for the "backup" wording.
      lp_contacts.setSummary(getSyncMode(MySharedPreferences.getStringValue(context,CONTACT_SYNCMODE), true));
      lp_sms.setSummary(getSyncMode(MySharedPreferences.getStringValue(context,SMS_SYNCMODE), false));
      lp_callog.setSummary(getSyncMode(MySharedPreferences.getStringValue(context,CALLOG_SYNCMODE), false));
      
      // The model fallback below goes only into the summary shown here.
      String deviceName=MySharedPreferences.getDeviceName(context);
      
      //未设置名称时使用本机型号
      if(deviceName.equals(""))
    	  deviceName=android.os.Build.MODEL;
      
      setting_device_name.setSummary(deviceName);
      
      System.out.println("android.os.Build.MODEL="+android.os.Build.MODEL);	
      
      
      // All four preferences share this activity as listener, so onPreferenceChange has to branch
      // on the key.
      lp_contacts.setOnPreferenceChangeListener(this); 
      lp_sms.setOnPreferenceChangeListener(this); 
      lp_callog.setOnPreferenceChangeListener(this); 
      setting_device_name.setOnPreferenceChangeListener(this); 
      
     
    } 
    
    
    	/**
    	 * Maps a stored mode of "0", "1" or "2" to its label, e.g. ("1", true) gives 自动同步 and
    	 * ("1", false) gives 自动备份; any other string returns null, and a null value throws on
    	 * equals.
    	 */
    	public String getSyncMode(String value,boolean flag) {
    	
	    	if(flag){
	    		
	    		if(value.equals("0"))
		    		return "手动同步";
		    	else if(value.equals("1"))
		    		return "自动同步";
		    	else if(value.equals("2"))
		    		return "WIFI自动同步";
	    	}else{
	    		if(value.equals("0"))
		    		return "手动备份";
		    	else if(value.equals("1"))
		    		return "自动备份";
		    	else if(value.equals("2"))
		    		return "WIFI自动同步";
	    		
	    	}
    		return null;
    }


	/**
	 * Runs before the new value is stored, so the summaries are built from newValue rather than
	 * from preferences; returning true lets the framework store it.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		
		
		if (preference.getKey().equals(CONTACT_SYNCMODE)) {
			
			lp_contacts.setSummary(getSyncMode(newValue.toString(), true));
			
			

		}else if (preference.getKey().equals(SMS_SYNCMODE)) {

			lp_sms.setSummary(getSyncMode(newValue.toString(), false));

		}else  if (preference.getKey().equals(CALLOG_SYNCMODE)) {

			lp_callog.setSummary(getSyncMode(newValue.toString(), false));

		}else	if (preference.getKey().equals(SETTING_DEVICE_NAME)) {
			
			// Trimming makes an all-whitespace entry count as empty, e.g. "  " becomes "" and then
			// Build.MODEL.
			String deviceName=newValue.toString().trim();
			
			//如果为空则使用本机型号
		      if(deviceName.equals(""))
		    	  deviceName=android.os.Build.MODEL;
			
			
			// Only a name that differs from the one in Config updates the summary and logs in
			// again, so entering the same name twice does nothing.
			if(!Config.getDeviceName().equals(deviceName)){
				
				setting_device_name.setSummary(deviceName);
				
				Config.deviceName=deviceName ;
				
				// Reads the saved username and password so the new login after a name change needs
				// no input.
				String username=MySharedPreferences.getUsername(this);
				String password=MySharedPreferences.getPassword(this);
				HttpLogin.login(this, username, password);
			}
			
			
		}
		
		 return true;
		
	}

}
