/*
 * Collects the Wi-Fi network name and password for the camera setup screen. On creation it reads
 * the phone's current SSID through WifiConnectt and prefills the last saved password. The next
 * button checks the input, starts SmartConfigCameraActivity with SSID, password and auth mode as
 * extras, saves the password and closes this screen. The other button toggles password masking.
 */
package com.galtelor.client.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.galtelor.base.BaseActivity;
import com.galtelor.base.PreferencesSetting;
import com.galtelor.utils.WifiConnectt;

import java.util.List;

import object.secu.client.R;

public class SmartWiFiConnectActivity extends BaseActivity implements
		View.OnClickListener {

	private WifiManager mWifiManager;
	private ConnectivityManager connManager;
	private WifiConnectt wc;

	List<ScanResult> ScanList;
	private Button btnNext;
	private EditText wifissid;
	private EditText wifipwd;
	private Button btnshowpwd;
	String strDID_DID = "";
	String strWIFI_SSID = "";
	String strWIFI_PWD = "";
	/**
	 * Auth mode passed on as WIFI_AUTH; while it is 0 an empty password is accepted.
	 */
	int nWIFI_Auth = 0;
	/**
	 * 0 while the password is masked and 1 while it is shown; each press of btnshowpwd flips it.
	 */
	int nShowPWD = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.smart_connect_wifi_activity);
		findView();
		// findView must run first, because InitParams sets listeners on the buttons it looks up.
		InitParams();

		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		wc = new WifiConnectt(mWifiManager, connManager);

		strWIFI_SSID = wc.GetCurWifiSSID();

		// strip the surrounding quotes from the SSID
		if (strWIFI_SSID.length() > 0) {
			// Assumes one quote on each side of the name, e.g. a six-character quoted Home gives
			// substring(1, 5), which is Home.
			strWIFI_SSID = strWIFI_SSID.substring(1, strWIFI_SSID.length() - 1);
		}
		wifissid.setText(strWIFI_SSID);

		String strPWD = PreferencesSetting.getWiFiPwd(this);
		wifipwd.setText(strPWD);
		strWIFI_PWD = strPWD;

	}

	private void InitParams() {
		btnNext.setOnClickListener(this);
		btnshowpwd.setOnClickListener(this);
	}

	private void findView() {
		btnNext = (Button) findViewById(R.id.btn_next);
		wifissid = (EditText) findViewById(R.id.wifissid);
		wifipwd = (EditText) findViewById(R.id.wifipwd);
		btnshowpwd = (Button) findViewById(R.id.btnshowpwd);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			if (strWIFI_SSID.length() == 0) {
				showToast(R.string.string_choose_wlan);
				return;
			}
			String strpwd = wifipwd.getText().toString();
			if (nWIFI_Auth == 0)
				;
			else if (strpwd.length() == 0) {
				showToast(R.string.string_input_pwd_tip);
				return;
			}

			// The box's current text is what is sent and saved, so the user's edits take effect.
			strWIFI_PWD = strpwd;
			Intent in = new Intent(this, SmartConfigCameraActivity.class);
			in.putExtra("WIFI_SSID", strWIFI_SSID);
			in.putExtra("WIFI_PWD", strWIFI_PWD);
			in.putExtra("WIFI_AUTH", nWIFI_Auth);
			startActivity(in);

			// Saved after the next screen starts so the next visit prefills it; finish() then
			// drops this screen from the back stack.
			PreferencesSetting.setWiFiPwd(this, strWIFI_PWD);
			this.finish();
			break;
		case R.id.btnshowpwd:
			if (nShowPWD == 0) {
				nShowPWD = 1;
				btnshowpwd
						.setBackgroundResource(R.drawable.common_icon_set_password_press);
				// 0x90 holds the visible-password variation bits so the text shows; 0x81 below is
				// the text class with the masked password variation.
				wifipwd.setInputType(0x90);
			} else {
				nShowPWD = 0;
				btnshowpwd
						.setBackgroundResource(R.drawable.common_icon_set_password_normal);
				wifipwd.setInputType(0x81);
			}
		default:
			break;
		}
	}

}
