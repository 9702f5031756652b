/*
 * Shows one camera's SD card space and recording switch, and lets the user save the switch or
 * format the card. onCreate registers for record-schedule callbacks and requests them. PPPPSDParam
 * and PPPPRecordParam fill the views on the UI thread. OK sends the checkbox as 1 or 0, and a
 * confirmed format sends the format command and then requests the values again, so the sizes
 * refresh when the camera answers. onDestroy removes the listener.
 */
package com.galtelor.client.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galtelor.base.BaseActivity;
import com.galtelor.base.PPPPCameraManagement;

import object.secu.client.R;

import pribenex.camera.core.CameraCoreDefine;
import pribenex.camera.core.PPPPCamera;

/**
 * SD card of one camera ("cameraid" extra): total and free space, recording on/off, format.
 */
public class SettingSDCardActivity extends BaseActivity implements View.OnClickListener,
		PPPPCamera.IPPPPRecordSchParamCallback {

	private String strDID;
	/**
	 * Null when the camera is not managed, which leaves the views empty and makes every button
	 * except back do nothing.
	 */
	private PPPPCamera mCamera;

	private TextView tvState;
	private TextView tvTotal;
	private TextView tvRemain;
	private CheckBox cbxRecord;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_sdcard_activity);

		strDID = getIntent().getStringExtra("cameraid");

		tvState = (TextView) findViewById(R.id.tv_state);
		tvTotal = (TextView) findViewById(R.id.tv_sd_total);
		tvRemain = (TextView) findViewById(R.id.tv_sd_remain);
		cbxRecord = (CheckBox) findViewById(R.id.cbx_record_time);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.btnFormatSDCard).setOnClickListener(this);

		mCamera = PPPPCameraManagement.getPPPPCameraByDID(strDID);
		if (mCamera != null) {
			mCamera.PPPP_SetRecordSchParamListener(this);
			// The listener is set first so the reply to this request is received.
			mCamera.PPPP_SendCommand(CameraCoreDefine.PPPP_CMD_GET_RECORDSCH_PARAM);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ok:
			if (mCamera != null) {
				// Saving writes only 1 or 0; the screen closes only after a successful
				// PPPPRecordSettingResult.
				mCamera.PPPP_SetRecordSchParam(cbxRecord.isChecked() ? 1 : 0);
			}
			break;
		case R.id.btnFormatSDCard:
			// 格式化前确认
			new AlertDialog.Builder(this).setMessage(R.string.stringformat_sd_card_alert)
					.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (mCamera != null) {
								mCamera.PPPP_SendCommand(CameraCoreDefine.PPPP_CMD_FORMAT_SDCARD);
								// The toast appears as soon as the command is sent, not when
								// formatting finishes.
								showToast(R.string.stringformat_sd_card_tip);
								// 重新读取容量
								mCamera.PPPP_SendCommand(CameraCoreDefine.PPPP_CMD_GET_RECORDSCH_PARAM);
							}
						}
					}).setNegativeButton(R.string.str_cancel, null).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCamera != null) {
			mCamera.PPPP_SetRecordSchParamListener(null);
		}
	}

	@Override
	public void PPPPRecordParam(PPPPCamera camera, final int recordMode) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any nonzero mode reads as checked. A reported 2, for example, is saved back as
				// 1.
				cbxRecord.setChecked(recordMode != 0);
			}
		});
	}

	@Override
	public void PPPPSDParam(PPPPCamera camera, final int total, final int free) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A total of 0 or less reads as no card. The sizes are printed as given, for
				// example "0 MB".
				tvState.setText(total > 0 ? R.string.sdcard_inserted : R.string.sdcard_no_inserted);
				tvTotal.setText(total + " MB");
				tvRemain.setText(free + " MB");
			}
		});
	}

	@Override
	public void PPPPRecordSettingResult(final boolean success) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// On failure the screen stays open so the user can try again.
				if (success) {
					showToast(R.string.sdcard_set_success);
					finish();
				} else {
					showToast(R.string.sdcard_set_failed);
				}
			}
		});
	}
}
