/*
 * Edits one camera's FTP upload settings through a request-and-reply exchange with its PPPPCamera.
 * onCreate registers this activity as the camera's FTP listener and asks for the current values.
 * PPPPFtpParam then fills the form on the UI thread and keeps the folder and mode in fields. OK
 * sends the edited values back with PPPP_SetFtpParam, and PPPPFtpSettingResult closes the screen
 * on success. onDestroy clears the listener so the camera no longer calls into a finished
 * activity.
 */
package com.galtelor.client.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.galtelor.base.BaseActivity;
import com.galtelor.base.PPPPCameraManagement;

import object.secu.client.R;

import pribenex.camera.core.CameraCoreDefine;
import pribenex.camera.core.PPPPCamera;

/**
 * FTP upload of one camera ("cameraid" extra): server, port, mode and login. The upload folder
 * has no field here and goes back as the camera gave it.
 */
public class SettingFtpActivity extends BaseActivity implements View.OnClickListener,
		PPPPCamera.IPPPPFtpParamCallback {

	// 0 PORT, 1 PASV
	private static final String[] FTP_MODE = { "PORT", "PASV" };

	/**
	 * Device ID from the launching intent, used only to look up the camera.
	 */
	private String strDID;
	/**
	 * Null when no camera with this ID is managed; every request and save is then skipped and the
	 * form keeps its defaults.
	 */
	private PPPPCamera mCamera;

	private EditText editServer;
	private EditText editPort;
	private TextView tvMode;
	private EditText editUser;
	private EditText editPwd;

	/**
	 * Index into FTP_MODE as the camera reports it. It is 0 until the camera answers and is kept
	 * even when out of range.
	 */
	private int nMode = 0;
	/**
	 * Keeps the camera's folder from PPPPFtpParam until the save, since no field edits it. It
	 * stays empty if the camera never answers.
	 */
	private String strDir = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_ftp_activity);

		strDID = getIntent().getStringExtra("cameraid");

		editServer = (EditText) findViewById(R.id.ftp_edit_server);
		editPort = (EditText) findViewById(R.id.ftp_edit_port);
		tvMode = (TextView) findViewById(R.id.tv_ftp_mode);
		editUser = (EditText) findViewById(R.id.ftp_edit_user);
		editPwd = (EditText) findViewById(R.id.ftp_edit_pwd);
		tvMode.setOnClickListener(this);
		findViewById(R.id.ftp_ok).setOnClickListener(this);
		findViewById(R.id.ftp_cancel).setOnClickListener(this);
		// Shows the default mode before the camera has answered.
		showMode();

		mCamera = PPPPCameraManagement.getPPPPCameraByDID(strDID);
		if (mCamera != null) {
			// The listener is registered before the GET is sent, so the reply finds this activity
			// already set to receive it.
			mCamera.PPPP_SetFtpParamListener(this);
			mCamera.PPPP_SendCommand(CameraCoreDefine.PPPP_CMD_GET_FTP_PARAM);
		}
	}

	/**
	 * Shows the name for 0 or 1 and the raw number otherwise. For example, a reported 5 appears as
	 * "5" and is sent back unchanged unless the user picks from the list.
	 */
	private void showMode() {
		if (nMode >= 0 && nMode < FTP_MODE.length) {
			tvMode.setText(FTP_MODE[nMode]);
		} else {
			tvMode.setText(String.valueOf(nMode));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ftp_cancel:
			finish();
			break;
		case R.id.tv_ftp_mode:
			new AlertDialog.Builder(this).setTitle(R.string.string_ftp_mode)
					.setItems(FTP_MODE, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the list position, so it matches the FTP_MODE index.
							nMode = which;
							showMode();
						}
					}).show();
			break;
		case R.id.ftp_ok:
			// Only the port is checked. After trimming, " 21 " parses to 21, while a blank or
			// non-numeric entry shows a toast and sends nothing. Server and login go out as typed,
			// even when empty.
			int port;
			try {
				port = Integer.parseInt(editPort.getText().toString().trim());
			} catch (NumberFormatException e) {
				showToast(R.string.mail_set_show_port);
				break;
			}
			// The screen stays open here; only PPPPFtpSettingResult closes it.
			if (mCamera != null) {
				mCamera.PPPP_SetFtpParam(editServer.getText().toString(),
						editUser.getText().toString(), editPwd.getText().toString(), strDir, port,
						nMode);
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
			mCamera.PPPP_SetFtpParamListener(null);
		}
	}

	@Override
	public void PPPPFtpParam(PPPPCamera camera, final String svr, final String user,
			final String pwd, final String dir, final int port, final int mode) {
		// The update is posted to the UI thread because views may only be touched there. It
		// overwrites anything the user has already typed.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				editServer.setText(svr);
				editUser.setText(user);
				editPwd.setText(pwd);
				// A null folder becomes empty so the save never passes null for it.
				strDir = dir == null ? "" : dir;
				editPort.setText(String.valueOf(port));
				nMode = mode;
				showMode();
			}
		});
	}

	@Override
	public void PPPPFtpSettingResult(final boolean success) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// On failure the screen stays open with the entered values, so the user can try
				// again.
				if (success) {
					showToast(R.string.ftp_setting_success);
					finish();
				} else {
					showToast(R.string.ftp_setting_failed);
				}
			}
		});
	}
}
