/*
 * Edits one camera's alarm-mail settings through a request-and-reply exchange with its PPPPCamera.
 * onCreate registers this activity as the mail listener and requests the current values.
 * PPPPMailParam fills every field on the UI thread. OK sends the whole form back in one
 * PPPP_SetMailParam call, and PPPPMailSettingResult closes the screen only when the camera
 * accepts. The security choice is held as an index into SSL_NAME, so the number shown, chosen and
 * sent is the same value. onDestroy removes the listener so no reply reaches a finished activity.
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
 * Alarm mail of one camera ("cameraid" extra): SMTP server, port, security, login, sender and
 * three receivers.
 */
public class SettingMailActivity extends BaseActivity implements View.OnClickListener,
		PPPPCamera.IPPPPMailParamCallback {

	// 0 无, 1 SSL, 2 TLS
	private static final int[] SSL_NAME = { R.string.mail_ssl_none, R.string.mail_ssl_ssl,
			R.string.mail_ssl_tls };

	/**
	 * Device ID from the intent, used only to find the camera.
	 */
	private String strDID;
	/**
	 * Null when the camera is not managed; then nothing is requested or sent and the form stays
	 * blank.
	 */
	private PPPPCamera mCamera;

	private EditText editSender;
	private EditText editServer;
	private EditText editPort;
	private TextView tvSsl;
	private EditText editUser;
	private EditText editPwd;
	private EditText editReceiver1;
	private EditText editReceiver2;
	private EditText editReceiver3;

	/**
	 * Security index as the camera reports it, 0 by default. It is kept even when it falls outside
	 * SSL_NAME.
	 */
	private int nSsl = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_mail_activity);

		strDID = getIntent().getStringExtra("cameraid");

		editSender = (EditText) findViewById(R.id.mail_edit_sender);
		editServer = (EditText) findViewById(R.id.mail_edit_smtp_server);
		editPort = (EditText) findViewById(R.id.mail_edit_smtp_port);
		tvSsl = (TextView) findViewById(R.id.mail_edit_ssl);
		editUser = (EditText) findViewById(R.id.mail_edit_smtp_user);
		editPwd = (EditText) findViewById(R.id.mail_edit_smtp_pwd);
		editReceiver1 = (EditText) findViewById(R.id.mail_edit_receiver1);
		editReceiver2 = (EditText) findViewById(R.id.mail_edit_receiver2);
		editReceiver3 = (EditText) findViewById(R.id.mail_edit_receiver3);
		tvSsl.setOnClickListener(this);
		findViewById(R.id.mail_ok).setOnClickListener(this);
		findViewById(R.id.mail_cancel).setOnClickListener(this);
		// Shows the default security before the camera's values arrive.
		showSsl();

		mCamera = PPPPCameraManagement.getPPPPCameraByDID(strDID);
		if (mCamera != null) {
			// The listener is registered before the GET goes out, so the reply has somewhere to
			// land.
			mCamera.PPPP_SetMailParamListener(this);
			mCamera.PPPP_SendCommand(CameraCoreDefine.PPPP_CMD_GET_MAIL_PARAM);
		}
	}

	private void showSsl() {
		// A known index shows its label; any other value shows as a number, for example 3 appears
		// as "3" and is sent back unchanged unless re-picked.
		if (nSsl >= 0 && nSsl < SSL_NAME.length) {
			tvSsl.setText(SSL_NAME[nSsl]);
		} else {
			tvSsl.setText(String.valueOf(nSsl));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mail_cancel:
			finish();
			break;
		case R.id.mail_edit_ssl:
			// setItems needs text rather than resource IDs, so the labels are resolved here in
			// SSL_NAME order, which keeps the picked position equal to the index.
			String[] items = new String[SSL_NAME.length];
			for (int i = 0; i < items.length; i++) {
				items[i] = getString(SSL_NAME[i]);
			}
			new AlertDialog.Builder(this).setTitle(R.string.mail_ssl)
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The dialog position is stored directly as the value sent on save.
							nSsl = which;
							showSsl();
						}
					}).show();
			break;
		case R.id.mail_ok:
			// Only the port is validated. It is trimmed and parsed, and on failure a toast appears
			// and nothing is sent. Addresses and login go out as typed, including empty receivers.
			int port;
			try {
				port = Integer.parseInt(editPort.getText().toString().trim());
			} catch (NumberFormatException e) {
				showToast(R.string.mail_set_show_port);
				break;
			}
			// With no camera, OK does nothing and shows nothing.
			if (mCamera != null) {
				mCamera.PPPP_SetMailParam(editServer.getText().toString(), port,
						editUser.getText().toString(), editPwd.getText().toString(), nSsl,
						editSender.getText().toString(), editReceiver1.getText().toString(),
						editReceiver2.getText().toString(), editReceiver3.getText().toString());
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
			mCamera.PPPP_SetMailParamListener(null);
		}
	}

	/** values come as server, port, user, password, ssl, sender, receivers 1 to 3 */
	@Override
	public void PPPPMailParam(PPPPCamera camera, final String svr, final int port,
			final String user, final String pwd, final int ssl, final String sender,
			final String receiver1, final String receiver2, final String receiver3) {
		// Posted to the UI thread since views may only be touched there. Any user edits made
		// before the reply are overwritten.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				editServer.setText(svr);
				editPort.setText(String.valueOf(port));
				editUser.setText(user);
				editPwd.setText(pwd);
				// Stored before showSsl so the label and the next save use the camera's value.
				nSsl = ssl;
				showSsl();
				editSender.setText(sender);
				editReceiver1.setText(receiver1);
				editReceiver2.setText(receiver2);
				editReceiver3.setText(receiver3);
			}
		});
	}

	@Override
	public void PPPPMailSettingResult(final boolean success) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A failure leaves the form as entered so the user can retry.
				if (success) {
					showToast(R.string.mail_setting_success);
					finish();
				} else {
					showToast(R.string.mail_setting_failed);
				}
			}
		});
	}
}
