/*
 * Stores app settings in one private SharedPreferences file, each value under a fixed key. Every
 * setter writes through an editor and commit, which saves before returning; its boolean result is
 * ignored. Every getter supplies its own default for a key that was never written. The
 * password-tip setting is stored per device by prefixing its key with the DID.
 */
package com.galtelor.base;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesSetting {

	/**
	 * Name of the single preferences file used by every method here; changing it would make all
	 * previously stored values unreadable.
	 */
	private static final String CFG_APP_SETTING ="MY_APP_SETTING";
	private static final String CFG_XG_TOKEN ="XG_TOKEN";
	private static final String CFG_ALARM_STATUS ="ALARM_STATUS";
	private static final String CFG_PUSH_STATUS ="PUSH_STATUS";
	private static final String CFG_LIST_MODE = "LIST_MODE";
	private static final String CFG_WIFI_PWD = "WIFI_PWD";
	private static final String CFG_CHANGE_PWD_TIP = "CHANGE_PWD_TIP";
	private static final String CFG_SHOW_PWD = "SHOW_PWD";
	
	
	/**
	 * 缓存信鸽token
	 * @param context
	 * @param XGToken
	 */
	public static void setXGToken(Context context, String XGToken) {
		SharedPreferences settings = context.getSharedPreferences(CFG_APP_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor localEditor = settings.edit();
		// Passing null to putString removes the key, so getXGToken then returns its null default.
		localEditor.putString(CFG_XG_TOKEN, XGToken);
		localEditor.commit();
	}
	/**
	 * 获取信鸽token
	 * @param context
	 * @return
	 */
	public static String getXGToken(Context context) {
		SharedPreferences settings = context.getSharedPreferences(CFG_APP_SETTING, Context.MODE_PRIVATE);
		// Null when no token has been saved.
		return settings.getString(CFG_XG_TOKEN, null);
	}
	
	/**
	 * 设置布防报警铃声开关状态
	 * @param context
	 * @param bSwitch
	 */
	public static void setRingAlarmState(Context context, boolean bSwitch) {
		SharedPreferences settings = context.getSharedPreferences(CFG_APP_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor localEditor = settings.edit();
		localEditor.putBoolean(CFG_ALARM_STATUS, bSwitch);
		localEditor.commit();
	}
	
	/**
	 * 获取布防报警铃声开关状态
	 * @param context
	 * @return
	 */
	public static boolean getRingAlarmState(Context context) { 
		SharedPreferences settings = context.getSharedPreferences(CFG_APP_SETTING, Context.MODE_PRIVATE);
		// Defaults to true, so the alarm ring is on until it is switched off.
		return settings.getBoolean(CFG_ALARM_STATUS, true);
	} 
	
	/**
	 * 设置推送开关状态
	 * @param context
	 * @param bSwitch
	 */
	public static void setPushState(Context context, boolean bSwitch) {
		SharedPreferences settings = context.getSharedPreferences(CFG_APP_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor localEditor = settings.edit();
		localEditor.putBoolean(CFG_PUSH_STATUS, bSwitch);
		localEditor.commit();
	}
	
	/**
	 * 获取推送开关状态
	 * @param context
	 * @return
	 */
	public static boolean getPushState(Context context) {
		SharedPreferences settings = context.getSharedPreferences(CFG_APP_SETTING, Context.MODE_PRIVATE);
		// Push is likewise on by default.
		return settings.getBoolean(CFG_PUSH_STATUS, true);
	} 

	/**
	 * 设置列表显示模式
	 * @param context
	 * @param listMode 列表模式
	 */
	public static void setListMode(Context context, String listMode) {
		SharedPreferences settings = context.getSharedPreferences(CFG_APP_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor localEditor = settings.edit();
		localEditor.putString(CFG_LIST_MODE, listMode);
		localEditor.commit();
	}
	
	/**
	 * 获取列表显示模式
	 * @param context
	 * @return 列表模式，默认 "0"
	 */
	public static String getListMode(Context context) { 
		SharedPreferences settings = context.getSharedPreferences(CFG_APP_SETTING, Context.MODE_PRIVATE);
		// Stored as a string, not an int; a value that was never set reads as "0".
		return settings.getString(CFG_LIST_MODE, "0");
	} 
	
	/**
	 * 设置wifi密码
	 * @param context
	 * @param WiFiPwd 密码
	 */
	public static void setWiFiPwd(Context context, String WiFiPwd) {
		SharedPreferences settings = context.getSharedPreferences(CFG_APP_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor localEditor = settings.edit();
		localEditor.putString(CFG_WIFI_PWD, WiFiPwd);
		localEditor.commit();
	}
	
	
	/**
	 * 获取保存的wifi密码
	 * @param context
	 * @return 密码
	 */
	public static String getWiFiPwd(Context context) {
		SharedPreferences settings = context.getSharedPreferences(CFG_APP_SETTING, Context.MODE_PRIVATE);
		// Returns an empty string, not null, when no password was saved.
		return settings.getString(CFG_WIFI_PWD, "");
	}
	
	
	/**
	 * 设置修改密码提示显示状态
	 * @param context
	 * @param did
	 * @param bState
	 */
	public static void setChangePwdTipState(Context context, String did, boolean bState) {
		SharedPreferences settings = context.getSharedPreferences(CFG_APP_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor localEditor = settings.edit();
		
		// One key per device; e.g. DID "ABC123" gives "ABC123_CHANGE_PWD_TIP", and a null DID
		// gives "null_CHANGE_PWD_TIP".
		String strKey = did+"_"+CFG_CHANGE_PWD_TIP;
		localEditor.putBoolean(strKey, bState);
		localEditor.commit();
	}
	
	/**
	 * 获取相应密码提示状态
	 * @param context
	 * @param did
	 * @return
	 */
	public static boolean getChangePwdTipState(Context context, String did) {
		SharedPreferences settings = context.getSharedPreferences(CFG_APP_SETTING, Context.MODE_PRIVATE);
		
		String strKey = did+"_"+CFG_CHANGE_PWD_TIP;
		// Must build the same key as the setter; a DID never written reads true.
		return settings.getBoolean(strKey, true);
	}
	
	/**
	 * 设置是否显示密码修改提示（默认显示）
	 * @param context
	 * @param bState
	 */
	public static void setShowPwdState(Context context, boolean bState) {
		SharedPreferences settings = context.getSharedPreferences(CFG_APP_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor localEditor = settings.edit();
		
		// One global switch, unlike the per-DID tip state above.
		localEditor.putBoolean(CFG_SHOW_PWD, bState);
		localEditor.commit();
	}
	
	/**
	 * 获取是否显示密码修改提示
	 * @param context
	 * @return
	 */
	public static boolean getShowPwdState(Context context) {
		SharedPreferences settings = context.getSharedPreferences(CFG_APP_SETTING, Context.MODE_PRIVATE);
		
		// Defaults to true.
		return settings.getBoolean(CFG_SHOW_PWD, true);
	}
}
