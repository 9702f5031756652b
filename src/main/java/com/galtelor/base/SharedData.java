/*
 * Mutable static values shared across the app; nothing here persists or synchronizes them.
 */
package com.galtelor.base;

public class SharedData {

	public static String XGToken = null;
	public static boolean g_bPushState = false;
	public static boolean g_bAlarmRingState = false;
	public static int ANDROID_VERSION = 0;
	
	public static boolean g_bOpenAlarmCallDlg = false;
}
