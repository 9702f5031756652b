/*
 * Offers four ways to add a camera: a smart-connect screen, a QR code scan, a LAN search, or
 * manual entry in AddCameraActivity. A LAN search registers this activity as listener, clears the
 * result adapter and shows a spinner, and found cameras arrive through LANSearchResult into the
 * adapter. After SEARCH_TIME, updateThread stops the search and sends message 1 to
 * updateListHandler, which shows the results as a dialog or a toast. A QR scan returns its text
 * through onActivityResult, and that text is passed on as the camera ID.
 */
package com.galtelor.client.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galtelor.adapter.SearchListAdapter;
import com.galtelor.base.BaseActivity;
import com.galtelor.base.SharedData;
import com.galtelor.base.SystemValue;
import com.galtelor.zxing.QRCodeCaptureActivity;

import java.util.Map;

import object.secu.client.R;

import pribenex.camera.core.LANSearchSDK;

public class AddCameraChooseActivity extends BaseActivity implements
		View.OnClickListener, LANSearchSDK.ILANSearchCallback {
	/**
	 * Search window in milliseconds: results are shown 3 seconds after startSearch.
	 */
	private static final int SEARCH_TIME = 3000;
	/**
	 * Set in onCreate and cleared in onDestroy, so other code can reach the live chooser; null
	 * while none exists.
	 */
	public static AddCameraChooseActivity addCameraContext = null;
	private Button back;
	private SearchListAdapter listAdapter = null;
	private ProgressDialog progressdlg = null;
	private LinearLayout choose_smartlink = null;
	private LinearLayout choose_scan = null;
	private LinearLayout choose_search = null;
	private LinearLayout choose_input = null;
	private LANSearchSDK LANSearch;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_camera_choose);
		progressdlg = new ProgressDialog(this);
		progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressdlg.setCanceledOnTouchOutside(false);
		progressdlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back while searching cancels the pending timer so no result dialog appears.
				// Returning false lets the dialog still handle the key as usual.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					updateListHandler.removeCallbacks(updateThread);
					progressdlg.dismiss();
				}
				return false;
			}
		});

		listAdapter = new SearchListAdapter(this);
		findView();
		InitParams();
		addCameraContext = this;	
		LANSearch = new LANSearchSDK();
	}

	private void InitParams() {
		back.setOnClickListener(this);
		choose_smartlink.setOnClickListener(this);
		choose_scan.setOnClickListener(this);
		choose_search.setOnClickListener(this);
		choose_input.setOnClickListener(this);
	}

	@Override
	protected void onStop() {
		// Leaving the screen ends any running search through stopSearch.
		stopSearch();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// A search timer still pending would show its dialog on a closed screen.
		updateListHandler.removeCallbacks(updateThread);
		addCameraContext = null;
		super.onDestroy();
	}

	void stopSearch() {
		LANSearch.stopSearch();
		progressdlg.dismiss();
		// With the listener removed, late results no longer reach the adapter.
		LANSearch.SetLANSearchListener(null);
	}

	private void showSearchList() {
		// Refreshed first so the count reflects every result collected during the search window.
		listAdapter.notifyDataSetChanged();
		if (listAdapter.getCount() > 0) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getResources().getString(R.string.add_search_result));
			dialog.setPositiveButton(getResources().getString(R.string.refresh),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Refresh runs a new search, which clears the previous results.
							startSearch();
						}
					});
			dialog.setNegativeButton(getResources().getString(R.string.str_cancel),
					null);
			// Picking an entry opens the manual form with that ID, an empty name and user admin;
			// the form turns the empty name into its default.
			dialog.setAdapter(listAdapter,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Map<String, Object> mapItem = listAdapter
									.getItemContent(which);
							if (mapItem != null) {
								String strDID = (String) mapItem
										.get("cameraid");
								String strUser = "admin";
								String strPwd = "";
								Intent in = new Intent(
										AddCameraChooseActivity.this,
										AddCameraActivity.class);
								in.putExtra("camera_name", "");
								in.putExtra("cameraid", strDID);
								in.putExtra("camera_user", strUser);
								in.putExtra("camera_pwd", strPwd);
								startActivity(in);
							}
						}
					});
			dialog.show();
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.add_search_no),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Posted through updateListHandler, so it runs on that handler's thread rather than a new one.
	 * stopSearch comes before the message, so the spinner is gone when the list appears.
	 */
	Runnable updateThread = new Runnable() {
		public void run() {
			stopSearch();
			Message msg = updateListHandler.obtainMessage();
			msg.what = 1;
			updateListHandler.sendMessage(msg);
		}
	};

	Handler updateListHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				showSearchList();
			}
		}
	};

	public void startSearch() {
		// The listener is set before the search starts so results are taken from the first one.
		// Old results are cleared, so the dialog shows only this round.
		LANSearch.SetLANSearchListener(this);
		listAdapter.ClearAll();
		progressdlg.setMessage(getString(R.string.searching_tip));
		progressdlg.show();
		LANSearch.startSearch();
		updateListHandler.postDelayed(updateThread, SEARCH_TIME);
	}

	private void findView() {
		back = (Button) findViewById(R.id.back);
		choose_smartlink = (LinearLayout) findViewById(R.id.choose_smartlink);
		choose_scan = (LinearLayout) findViewById(R.id.choose_scan);
		choose_search = (LinearLayout) findViewById(R.id.choose_search);
		choose_input = (LinearLayout) findViewById(R.id.choose_input);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.choose_smartlink:
			Intent in = new Intent(this, SmartConnectCameraActivity.class);
			startActivity(in);
			break;
		case R.id.choose_scan:
			startQRCodeScan();
			break;
		case R.id.choose_search:
			startSearch();
			break;
		case R.id.choose_input:
			in = new Intent(this, AddCameraActivity.class);
			startActivity(in);
			break;
		}
	}

	// 打开摄像头扫描二维码
	private void startQRCodeScan() {
		// On version 6 and up the camera permission must already be granted; otherwise a toast is
		// shown and no scan starts.
		if(SharedData.ANDROID_VERSION >= 6) 
        {
			if(!SystemValue.checkPermission(this, Manifest.permission.CAMERA))
			{
				showToast(R.string.string_no_camera_permission);
				return;
			}
        }
		Intent scanintent = new Intent(this, QRCodeCaptureActivity.class);
		// Request code 1 is what onActivityResult matches to pick up the scan.
		startActivityForResult(scanintent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// add for QRCode
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				// The scanned text, trimmed of surrounding whitespace, becomes the camera ID. No
				// other extras are set, so the form opens in add mode with its defaults.
				String uid = data.getExtras().getString("qr_scan_result").trim();
				Intent in = new Intent(this, AddCameraActivity.class);
				in.putExtra("cameraid", uid);
				startActivity(in);
			}
		}
	}

	@Override
	public void LANSearchResult(String name, String did) {
		// Each result found during a search goes straight into the adapter; nothing is shown until
		// the timer fires.
		listAdapter.AddCamera(name, did);
	}

}
