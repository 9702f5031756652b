/*
 * Shows which network a camera uses, lists the networks it scans and sends a chosen one with its
 * password. The selection lives in strSSID, nMode and nAuthtype, filled either by PPPPWiFiParam
 * with the camera's current network or by tapping a scanned row. OK sends those three values and
 * the password. Scan results arrive one network per callback into wifiList, which the adapter
 * reads directly, until a call with bEnd 1 clears the scanning prompt. Every callback posts its
 * work to the UI thread, and scan() runs there too, so wifiList and the selection are only changed
 * on that thread.
 */
package com.galtelor.client.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galtelor.base.BaseActivity;
import com.galtelor.base.PPPPCameraManagement;

import java.util.ArrayList;

import object.secu.client.R;

import pribenex.camera.core.CameraCoreDefine;
import pribenex.camera.core.PPPPCamera;

/**
 * Wi-Fi of one camera ("cameraid" extra): the network it uses, the networks it sees, and a new
 * network with its password.
 */
public class SettingWiFiActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PPPPCamera.IPPPPWiFiParamCallback {

	/**
	 * Device ID from the intent, used only to find the camera.
	 */
	private String strDID;
	/**
	 * Null when the camera is not managed; then no scan runs and OK and rescan send nothing.
	 */
	private PPPPCamera mCamera;

	private TextView tvName;
	private TextView tvSafe;
	private TextView tvSignal;
	private TextView tvChannel;
	private TextView tvPrompt;
	/**
	 * Hidden when the selected network has authtype 0, because no password is sent for it.
	 */
	private View pwdView;
	private EditText editPwd;
	private WifiListAdapter adapter;

	// 选中的网络
	private String strSSID = "";
	/**
	 * Mode and authtype of the selected network as the camera reports them. Throughout this class,
	 * authtype 0 means an open network.
	 */
	private int nMode = 0;
	private int nAuthtype = 0;

	/**
	 * Backing data of the adapter. It is changed only on the UI thread and each change is followed
	 * by notifyDataSetChanged.
	 */
	private ArrayList<WifiItem> wifiList = new ArrayList<WifiItem>();

	/**
	 * One scanned network. ssid is never null or empty, because such names are dropped when
	 * results arrive.
	 */
	static class WifiItem {
		String ssid;
		int authtype;
		int signal;
		int mode;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_wifi_activity);

		Intent intent = getIntent();
		strDID = intent.getStringExtra("cameraid");

		findView();

		mCamera = PPPPCameraManagement.getPPPPCameraByDID(strDID);
		if (mCamera != null) {
			mCamera.PPPP_SetWiFiParamListener(this);
			// 当前WiFi, 再扫描
			mCamera.PPPP_SendCommand(CameraCoreDefine.PPPP_CMD_GET_WIFI_PARAM);
			// The scan is sent after the current-network request. PPPPWiFiParam takes the signal
			// from wifiList, so if it arrives before the scan rows, the signal stays blank until a
			// matching scan report sets it.
			scan();
		}
	}

	private void findView() {
		tvName = (TextView) findViewById(R.id.wifi_tv_name);
		tvSafe = (TextView) findViewById(R.id.wifi_tv_safe);
		tvSignal = (TextView) findViewById(R.id.wifi_tv_sigal);
		tvChannel = (TextView) findViewById(R.id.wifi_chanal);
		tvPrompt = (TextView) findViewById(R.id.wifi_tv_prompt);
		pwdView = findViewById(R.id.wifi_pwd_view);
		editPwd = (EditText) findViewById(R.id.wifi_edit_pwd);

		findViewById(R.id.wifi_ok).setOnClickListener(this);
		findViewById(R.id.wifi_cancel).setOnClickListener(this);
		findViewById(R.id.wifi_btn_manger).setOnClickListener(this);

		CheckBox cbxShowPwd = (CheckBox) findViewById(R.id.wifi_cbox_show_pwd);
		cbxShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				editPwd.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
						: PasswordTransformationMethod.getInstance());
			}
		});

		ListView listView = (ListView) findViewById(R.id.wifi_listview);
		adapter = new WifiListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Old rows are cleared and the list redrawn first, so a rescan starts empty. It needs a
	 * non-null mCamera, which both callers check.
	 */
	private void scan() {
		wifiList.clear();
		adapter.notifyDataSetChanged();
		tvPrompt.setText(R.string.wifi_scanning);
		mCamera.PPPP_SendCommand(CameraCoreDefine.PPPP_CMD_SCAN_WIFI_PARAM);
	}

	/** 显示选中的网络 */
	private void showSelected(int signal, int channel) {
		// A negative signal or channel shows blank. A row tap passes -1 for channel because scan
		// rows carry none. The security label is blank while no network is selected.
		tvName.setText(strSSID);
		tvSafe.setText(strSSID.length() == 0 ? "" : getString(nAuthtype == 0 ? R.string.wifi_no_safe
				: R.string.wifi_safe));
		tvSignal.setText(signal >= 0 ? String.valueOf(signal) : "");
		tvChannel.setText(channel >= 0 ? String.valueOf(channel) : "");
		pwdView.setVisibility(nAuthtype == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wifi_cancel:
			finish();
			break;
		case R.id.wifi_btn_manger:
			if (mCamera != null) {
				scan();
			}
			break;
		case R.id.wifi_ok:
			String pwd = editPwd.getText().toString();
			// Nothing has been selected or reported yet, so there is nothing to send.
			if (strSSID.length() == 0) {
				showToast(R.string.string_choose_wlan);
				break;
			}
			// 加密的网络需要密码
			if (nAuthtype != 0 && pwd.length() == 0) {
				showToast(R.string.string_input_pwd_tip);
				break;
			}
			if (mCamera != null) {
				// An open network always gets an empty key, whatever the field holds.
				mCamera.PPPP_SetWiFiParam(strSSID, nMode, nAuthtype, nAuthtype == 0 ? "" : pwd);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions map one to one onto wifiList, because the adapter serves it unfiltered.
		WifiItem item = wifiList.get(position);
		strSSID = item.ssid;
		nMode = item.mode;
		nAuthtype = item.authtype;
		// Clearing the field keeps the previous network's key from being sent for the new one.
		editPwd.setText("");
		showSelected(item.signal, -1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCamera != null) {
			mCamera.PPPP_SetWiFiParamListener(null);
		}
	}

	/** values come as enable, ssid, channel, mode, authtype, key */
	@Override
	public void PPPPWiFiParam(PPPPCamera camera, final int enable, final String ssid,
			final int channel, final int mode, final int authtype, final String key) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null SSID becomes empty, which keeps OK blocked until a network is chosen.
				strSSID = ssid == null ? "" : ssid;
				nMode = mode;
				nAuthtype = authtype;
				// The camera's current key goes into the field, so OK without edits resends it.
				editPwd.setText(key);
				int signal = -1;
				// wifiList holds no duplicate SSIDs, so at most one row matches. With no match,
				// signal stays -1 and shows blank.
				for (WifiItem item : wifiList) {
					if (item.ssid.equals(strSSID)) {
						signal = item.signal;
					}
				}
				showSelected(signal, channel);
			}
		});
	}

	/** values come as ssid, authtype, signal, mode, end flag */
	@Override
	public void PPPPWiFiScanResult(PPPPCamera camera, final String ssid, final int authtype,
			final int signal, final int mode, final int bEnd) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Empty or null names are skipped, but the end flag below is still handled.
				if (ssid != null && ssid.length() > 0) {
					boolean exist = false;
					for (WifiItem item : wifiList) {
						if (item.ssid.equals(ssid)) {
							exist = true;
							break;
						}
					}
					// Only the first report of an SSID is kept; later reports do not change that
					// row's signal or auth type.
					if (!exist) {
						WifiItem item = new WifiItem();
						item.ssid = ssid;
						item.authtype = authtype;
						item.signal = signal;
						item.mode = mode;
						wifiList.add(item);
					}
					// The selected network's signal label follows every report, including repeats.
					if (ssid.equals(strSSID)) {
						tvSignal.setText(String.valueOf(signal));
					}
				}
				// Only the final report clears the prompt; the list is redrawn after every report.
				if (bEnd == 1) {
					tvPrompt.setText("");
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void PPPPWiFiSettingResult(final boolean result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (result) {
					showToast(R.string.wifi_set_success);
					finish();
				} else {
					showToast(R.string.wifi_set_failed);
				}
			}
		});
	}

	/**
	 * Reads wifiList live, so its counts and rows always match the current list.
	 */
	class WifiListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return wifiList.size();
		}

		@Override
		public Object getItem(int position) {
			return wifiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused through convertView, and every text is set each time so a reused row
			// shows no stale values.
			if (convertView == null) {
				convertView = LayoutInflater.from(SettingWiFiActivity.this).inflate(
						R.layout.settingwifi_list_item, parent, false);
			}
			WifiItem item = wifiList.get(position);
			((TextView) convertView.findViewById(R.id.ssid)).setText(item.ssid);
			((TextView) convertView.findViewById(R.id.wifi_scan_listitem_tv_safe))
					.setText(item.authtype == 0 ? R.string.wifi_no_safe : R.string.wifi_safe);
			((TextView) convertView.findViewById(R.id.wifi_scan_listitem_tv_signal_strong))
					.setText(getString(R.string.wifi_signal_strong) + " " + item.signal);
			return convertView;
		}
	}
}
