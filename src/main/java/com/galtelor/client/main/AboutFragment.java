/*
 * Shows the settings screen with an update check and two alarm toggles. Tapping the check row
 * while a network is up shows a blocking progress dialog and runs UpdateThread. That thread posts
 * a 5-second timeout message and a done message to mHandler; whichever arrives first dismisses the
 * dialog. The network-down toast appears only if the timeout fires while bOK is still 0. Each
 * toggle writes its state both to preferences and to a SharedData global.
 */
package com.galtelor.client.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.galtelor.base.BaseFragment;
import com.galtelor.base.PreferencesSetting;
import com.galtelor.base.SharedData;
import com.galtelor.base.UpdateManager;

import object.secu.client.R;

public class AboutFragment extends BaseFragment implements View.OnClickListener{

	
	private LinearLayout linear_checkversion;
	private ProgressDialog progressDialog = null;
	private ToggleButton motion_switch,alarm_call_switch;
	View view = null;
	
	/**
	 * UpdateThread sets this to 1 once checkUpdate returns; mHandler reads it to tell a real
	 * timeout from one that came after the check.
	 */
	int bOK = 0;
	/**
	 * Built with no looper argument, so it runs on the thread that creates the fragment; messages
	 * posted from UpdateThread are handled there.
	 */
	private Handler mHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{			
			progressDialog.dismiss();
			if(msg.what == 2 && bOK == 0)
			{
				Toast.makeText(getActivity(),R.string.string_network_down, Toast.LENGTH_LONG).show();
			}
		}		
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns the view inflated earlier, so listeners and toggle states are not set up twice.
		if (view!=null) {
			return view;
		}
		view=inflater.inflate(R.layout.fragment_about, container, false);
		linear_checkversion = (LinearLayout) view
				.findViewById(R.id.linear_checkversion);
		linear_checkversion.setOnClickListener(this);
		
		motion_switch=(ToggleButton) view.findViewById(R.id.togbtn_motion_detection);
		motion_switch.setOnClickListener(this);
		alarm_call_switch=(ToggleButton) view.findViewById(R.id.togbtn_alarm_call);
		alarm_call_switch.setOnClickListener(this);
		// Toggles start from the in-memory globals, not from preferences.
		motion_switch.setChecked(SharedData.g_bPushState);
		alarm_call_switch.setChecked(SharedData.g_bAlarmRingState);
		
		return view;
	}

	

	public class UpdateThread extends Thread {

		public void run() {
			// Gives this background thread its own looper before UpdateManager is used on it.
			Looper.prepare();
			bOK = 0;
			// Message 2 is the timeout. If checkUpdate is still running after 5000 ms, the handler
			// sees bOK at 0 and shows the toast.
			mHandler.sendEmptyMessageDelayed(2, 5000);
			UpdateManager um = new UpdateManager(getActivity());
			um.checkUpdate();
			bOK = 1;
			mHandler.sendEmptyMessage(1);
			// The check is done: the looper is quit first, so loop() only handles what is queued
			// and the thread ends.
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.linear_checkversion:
			if (isOpenNetwork()) {
				progressDialog = ProgressDialog
						.show(getActivity(),getResources().getString(R.string.string_waiting), getResources().getString(R.string.string_check_update), true);
				UpdateThread updateThread = new UpdateThread();
				updateThread.start();
			} else {
				showToast(R.string.string_network_down);
			}
			break;
		case R.id.togbtn_motion_detection:
			// The preference and the global are written from the same isChecked value so they
			// agree.
			PreferencesSetting.setPushState(	
					getActivity(),motion_switch.isChecked());
			SharedData.g_bPushState = motion_switch.isChecked();
			break;
		case R.id.togbtn_alarm_call:
			PreferencesSetting.setRingAlarmState(getActivity(),alarm_call_switch.isChecked());
			SharedData.g_bAlarmRingState=alarm_call_switch.isChecked();
			break;
		default:
			break;
		}

	}



	/**
	 * 检测网络是否连接
	 * @return
	 */
	private boolean isOpenNetwork() {
		return isConnect(getActivity());
	}
	/**
	 * Static, so it needs only a Context. It returns true only when an active network exists,
	 * reports connected and is in state CONNECTED. A missing connectivity service, no active
	 * network or any exception gives false.
	 */
	public static boolean isConnect(Context context) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			Log.v("error", e.toString());
		}
		return false;
	}
	
}
