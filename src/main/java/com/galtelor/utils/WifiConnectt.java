/*
 * Reports the SSID of the Wi-Fi network the phone is joined to. The connectivity manager is asked
 * first whether the Wi-Fi link is up, and only then does the Wi-Fi manager supply the name.
 */
package com.galtelor.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's current Wi-Fi network, for the smart-connect screens.
 */
public class WifiConnectt {

	private WifiManager mWifiManager;
	private ConnectivityManager mConnManager;

	public WifiConnectt(WifiManager wifiManager, ConnectivityManager connManager) {
		mWifiManager = wifiManager;
		mConnManager = connManager;
	}

	/** The SSID in quotes, as WifiInfo gives it; empty when the phone is not on Wi-Fi. */
	public String GetCurWifiSSID() {
		NetworkInfo info = mConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A null NetworkInfo, for example on a device without Wi-Fi, is treated the same as not
		// connected.
		if (info == null || !info.isConnected()) {
			return "";
		}
		return mWifiManager.getConnectionInfo().getSSID();
	}
}
