/*
 * Reads and sets one camera's time zone, and can sync the phone's time to it. onCreate registers
 * this activity as the listener and asks the camera for its time settings. PPPPDatetimeParam then
 * shows the zone it reports. OK sends the chosen zone; the sync button sends only a command with
 * no value. PPPPDateSettingResult closes the screen on success.
 */
package com.galtelor.client.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galtelor.base.BaseActivity;
import com.galtelor.base.PPPPCameraManagement;

import object.secu.client.R;

import pribenex.camera.core.CameraCoreDefine;
import pribenex.camera.core.PPPPCamera;

/**
 * Date and time of one camera ("cameraid" extra): its time zone, and the phone's time sent to it.
 * Time zones are in seconds, east of Greenwich negative, as the cameras give and take them.
 */
public class SettingDateActivity extends BaseActivity implements View.OnClickListener,
		PPPPCamera.IPPPPDatetimeParamCallback {

	/**
	 * Parallel to TIMEZONE_NAME. For example, -28800 is 8 hours east and is paired with
	 * date_beijing, while 28800 is 8 hours west and paired with date_pacific_time.
	 */
	private static final int[] TIMEZONE = { 39600, 36000, 32400, 28800, 25200, 21600, 18000,
			14400, 12600, 10800, 7200, 3600, 0, -3600, -7200, -10800, -12600, -14400, -16200,
			-18000, -19800, -21600, -25200, -28800, -32400, -34200, -36000, -39600, -43200 };
	private static final int[] TIMEZONE_NAME = { R.string.date_middle_island,
			R.string.date_hawaii, R.string.date_alaska, R.string.date_pacific_time,
			R.string.date_mountain_time, R.string.date_middle_part_time,
			R.string.date_eastern_time, R.string.date_ocean_time, R.string.date_newfoundland,
			R.string.date_brasilia, R.string.date_center_ocean, R.string.date_cape_verde_island,
			R.string.date_greenwich, R.string.date_brussels, R.string.date_athens,
			R.string.date_nairobi, R.string.date_teheran, R.string.date_baku,
			R.string.date_kebuer, R.string.date_islamabad, R.string.date_calcutta,
			R.string.date_alamotu, R.string.date_bangkok, R.string.date_beijing,
			R.string.date_seoul, R.string.date_darwin, R.string.date_guam,
			R.string.date_suolumen, R.string.date_auckland };

	private String strDID;
	private PPPPCamera mCamera;

	private TextView tvTimezone;
	/**
	 * Starts at 0, which matches the Greenwich entry, until the camera replies.
	 */
	private int nTimezone = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_date_activity);

		strDID = getIntent().getStringExtra("cameraid");

		tvTimezone = (TextView) findViewById(R.id.date_edit_timezone);
		tvTimezone.setOnClickListener(this);
		findViewById(R.id.date_ok).setOnClickListener(this);
		findViewById(R.id.date_cancel).setOnClickListener(this);
		findViewById(R.id.date_btn_checkout).setOnClickListener(this);

		mCamera = PPPPCameraManagement.getPPPPCameraByDID(strDID);
		if (mCamera != null) {
			mCamera.PPPP_SetDatetimeParamListener(this);
			// The listener is set before this request, so the reply is not missed.
			mCamera.PPPP_SendCommand(CameraCoreDefine.PPPP_CMD_GET_DATETIME_PARAM);
		}
	}

	private void showTimezone() {
		for (int i = 0; i < TIMEZONE.length; i++) {
			if (TIMEZONE[i] == nTimezone) {
				tvTimezone.setText(TIMEZONE_NAME[i]);
				return;
			}
		}
		// A zone that is not in the table, for example 16200, is shown as the number of seconds.
		tvTimezone.setText(String.valueOf(nTimezone));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.date_cancel:
			finish();
			break;
		case R.id.date_edit_timezone:
			String[] items = new String[TIMEZONE_NAME.length];
			for (int i = 0; i < items.length; i++) {
				items[i] = getString(TIMEZONE_NAME[i]);
			}
			new AlertDialog.Builder(this).setTitle(R.string.date_device_timezone)
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the dialog index, built in the same order as TIMEZONE, so
							// it maps straight to the seconds value.
							nTimezone = TIMEZONE[which];
							showTimezone();
						}
					}).show();
			break;
		case R.id.date_ok:
			if (mCamera != null) {
				// Only the zone is sent here. The clock itself is set through the sync button.
				mCamera.PPPP_SetDatetimeParam(nTimezone);
			}
			break;
		case R.id.date_btn_checkout:
			// 同步手机时间
			if (mCamera != null) {
				// No time is passed with this command, only the command code.
				mCamera.PPPP_SendCommand(CameraCoreDefine.PPPP_CMD_SYC_LOCAL_TIME);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCamera != null) {
			mCamera.PPPP_SetDatetimeParamListener(null);
		}
	}

	@Override
	public void PPPPDatetimeParam(PPPPCamera camera, final int timezone) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The raw seconds are stored, so OK sends back a zone the camera reported even
				// when it is not in the table.
				nTimezone = timezone;
				showTimezone();
			}
		});
	}

	@Override
	public void PPPPDateSettingResult(final boolean success) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Closes the screen only on success. On failure it stays open so the user can try
				// again.
				if (success) {
					showToast(R.string.date_setting_success);
					finish();
				} else {
					showToast(R.string.date_setting_failed);
				}
			}
		});
	}
}
