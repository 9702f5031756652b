/*
 * Reads and writes one camera's motion-alarm settings. onCreate registers this activity as the
 * listener and asks the camera for its alarm parameters. The replies fill the checkboxes and the
 * sensitivity through the two param callbacks on the UI thread. OK sends every value at once, and
 * PPPPAlarmSettingResult closes the screen on success. If no camera matches the DID, the defaults
 * are shown and OK sends nothing.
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
 * Motion alarm of one camera ("cameraid" extra): on/off, sensitivity, and what an alarm does
 * (mail, record, upload).
 */
public class SettingAlarmActivity extends BaseActivity implements View.OnClickListener,
		PPPPCamera.IPPPPAlarmParamCallback {

	// 灵敏度: 1 高, 5 中, 10 低
	private static final int[] SENSITIVITY = { 1, 5, 10 };
	/**
	 * Parallel to SENSITIVITY: the name at index i labels the value at index i.
	 */
	private static final int[] SENSITIVITY_NAME = { R.string.string_high, R.string.string_middle,
			R.string.string_low };

	private String strDID;
	private PPPPCamera mCamera;

	private CheckBox cbxMotion;
	private TextView tvSensitivity;
	private CheckBox cbxMail;
	private CheckBox cbxRecord;
	private CheckBox cbxUpload;

	/**
	 * Medium until the camera replies. It always holds the raw value sent, not an index into the
	 * table.
	 */
	private int nSensitivity = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_alarm_activity);

		strDID = getIntent().getStringExtra("cameraid");

		cbxMotion = (CheckBox) findViewById(R.id.alerm_cbx_move_layout);
		tvSensitivity = (TextView) findViewById(R.id.alerm_tv_sensitivity);
		cbxMail = (CheckBox) findViewById(R.id.alerm_cbx_mail);
		cbxRecord = (CheckBox) findViewById(R.id.alerm_cbx_isrecord);
		cbxUpload = (CheckBox) findViewById(R.id.alerm_cbx_upload_picture);
		tvSensitivity.setOnClickListener(this);
		findViewById(R.id.alerm_ok).setOnClickListener(this);
		findViewById(R.id.alerm_cancel).setOnClickListener(this);
		showSensitivity();

		mCamera = PPPPCameraManagement.getPPPPCameraByDID(strDID);
		if (mCamera != null) {
			mCamera.PPPP_SetAlarmParamListener(this);
			// The listener is set before this request, so the reply is not missed.
			mCamera.PPPP_SendCommand(CameraCoreDefine.PPPP_CMD_GET_ALARM_PARAM);
		}
	}

	private void showSensitivity() {
		for (int i = 0; i < SENSITIVITY.length; i++) {
			if (SENSITIVITY[i] == nSensitivity) {
				tvSensitivity.setText(SENSITIVITY_NAME[i]);
				return;
			}
		}
		// A value that is not in the table, such as 3, is shown as the plain number "3" rather
		// than a name.
		tvSensitivity.setText(String.valueOf(nSensitivity));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alerm_cancel:
			finish();
			break;
		case R.id.alerm_tv_sensitivity:
			String[] items = new String[SENSITIVITY_NAME.length];
			for (int i = 0; i < items.length; i++) {
				items[i] = getString(SENSITIVITY_NAME[i]);
			}
			new AlertDialog.Builder(this).setTitle(R.string.alerm_detector_sensitivity)
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the index in the dialog items, built in the same order as
							// SENSITIVITY, so it maps straight to the value.
							nSensitivity = SENSITIVITY[which];
							showSensitivity();
						}
					}).show();
			break;
		case R.id.alerm_ok:
			if (mCamera != null) {
				// Each checkbox goes to the camera as 1 or 0. The screen stays open until the
				// camera reports the result.
				mCamera.PPPP_SetAlarmParam(cbxMotion.isChecked() ? 1 : 0, nSensitivity,
						cbxMail.isChecked() ? 1 : 0, cbxRecord.isChecked() ? 1 : 0,
						cbxUpload.isChecked() ? 1 : 0);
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
			mCamera.PPPP_SetAlarmParamListener(null);
		}
	}

	@Override
	public void PPPPAlarmParam(PPPPCamera camera, final int enable, final int sensitivity) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				cbxMotion.setChecked(enable != 0);
				// The raw value is stored, so a later OK sends it back unchanged even if it is not
				// one of 1, 5 or 10.
				nSensitivity = sensitivity;
				showSensitivity();
			}
		});
	}

	/** values come as mail, record, upload */
	@Override
	public void PPPPAlarmEventParam(PPPPCamera camera, final int mail, final int record,
			final int upload) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				cbxMail.setChecked(mail != 0);
				cbxRecord.setChecked(record != 0);
				cbxUpload.setChecked(upload != 0);
			}
		});
	}

	/**
	 * Closes the screen only on success. On failure the user can change the values and press OK
	 * again.
	 */
	@Override
	public void PPPPAlarmSettingResult(final boolean success) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (success) {
					showToast(R.string.setting_aler_sucess);
					finish();
				} else {
					showToast(R.string.alerm_set_failed);
				}
			}
		});
	}
}
