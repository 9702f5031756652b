/*
 * Settings hub for one camera, identified by the "cameraid" and "camera_name" extras it was
 * started with. Each settings row opens a sub-activity for WiFi, alarm, mail, FTP, SD card, time
 * or user and forwards the same two extras. The reset row asks for confirmation before sending a
 * reboot command. A receiver for the "myback" broadcast finishes this screen; it is registered at
 * most once in onStart and released in onDestroy.
 */
package com.galtelor.client.setting;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtelor.base.BaseActivity;
import com.galtelor.base.PPPPCameraManagement;

import object.secu.client.R;

import pribenex.camera.core.CameraCoreDefine;
import pribenex.camera.core.PPPPCamera;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvCameraName;
	private LinearLayout buttonWifi;
	private LinearLayout buttonAlarm;
	private LinearLayout buttonFtp;
	private LinearLayout buttonUser;
	private LinearLayout buttonTime;
	private LinearLayout buttonMail;
	private LinearLayout buttonSd;
	private LinearLayout buttonReset;
	private Button btnBack;

	/**
	 * DID from the starting intent; it is forwarded to every sub-screen and used to look up the
	 * camera for the reboot.
	 */
	private String strDID;
	private MyBackBrod myBackBrod = null;
	private String cameraName;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are read first because the title set below uses cameraName.
		getDataFromOther();
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_activity);
		findView();
		tvCameraName.setText(cameraName + "  "
				+ getResources().getString(R.string.setting));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the screen returns to the foreground, so the null check keeps the
		// receiver from being registered twice.
		if (myBackBrod == null) {
			myBackBrod = new MyBackBrod();
			IntentFilter filter = new IntentFilter();
			filter.addAction("myback");
			registerReceiver(myBackBrod, filter);
		}

	}

	private void getDataFromOther() {
		Intent intent = this.getIntent();
		strDID = intent.getStringExtra("cameraid");
		cameraName = intent.getStringExtra("camera_name");
	}

	private void findView() {
		tvCameraName = (TextView) this.findViewById(R.id.tv_camera_setting);

		btnBack = (Button) findViewById(R.id.back);

		buttonWifi = (LinearLayout) this.findViewById(R.id.setting_wifi);
		buttonAlarm = (LinearLayout) this.findViewById(R.id.setting_alerm);
		buttonUser = (LinearLayout) this.findViewById(R.id.setting_use);
		buttonMail = (LinearLayout) this.findViewById(R.id.setting_mail);
		buttonFtp = (LinearLayout) this.findViewById(R.id.setting_ftp);
		buttonSd = (LinearLayout) this.findViewById(R.id.setting_sdcard);
		buttonTime = (LinearLayout) this.findViewById(R.id.setting_time);
		buttonReset = (LinearLayout) this.findViewById(R.id.setting_reset);

		// Every row and the back button share this activity's onClick, which dispatches on the
		// view id.
		buttonWifi.setOnClickListener(this);
		buttonUser.setOnClickListener(this);
		buttonTime.setOnClickListener(this);
		buttonAlarm.setOnClickListener(this);
		buttonMail.setOnClickListener(this);
		buttonFtp.setOnClickListener(this);
		buttonSd.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		buttonReset.setOnClickListener(this);

	}

	/***
	 * 弹窗确认对话
	 **/
	public void showSureDialogPlay() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.string_will_reboot));
		builder.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// If no camera is registered under strDID, nothing is sent and the
						// activity stays open. Only a found camera is rebooted, and only then does
						// the screen close.
						PPPPCamera camera = PPPPCameraManagement
								.getPPPPCameraByDID(strDID);
						if (camera != null) {
							// 重启摄像头
							camera
									.PPPP_SendCommand(CameraCoreDefine.PPPP_CMD_REBOOT_CAMERA);
							SettingActivity.this.finish();
						}
					}
				});
		// A null listener makes Cancel simply dismiss the dialog.
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		// WiFi
		case R.id.setting_wifi:
			Intent wifiIntent = new Intent(SettingActivity.this,
					SettingWiFiActivity.class);
			wifiIntent.putExtra("cameraid", strDID);
			wifiIntent.putExtra("camera_name", cameraName);
			startActivity(wifiIntent);
			break;
		// 报警
		case R.id.setting_alerm:
			Intent alarmIntent = new Intent(SettingActivity.this,
					SettingAlarmActivity.class);
			alarmIntent.putExtra("cameraid", strDID);
			alarmIntent.putExtra("camera_name", cameraName);
			startActivity(alarmIntent);
			break;
		// 邮件
		case R.id.setting_mail:
			Intent mailIntent = new Intent(SettingActivity.this,
					SettingMailActivity.class);
			mailIntent.putExtra("cameraid", strDID);
			mailIntent.putExtra("camera_name", cameraName);
			startActivity(mailIntent);
			break;
		// FTP
		case R.id.setting_ftp:
			Intent ftpIntent = new Intent(SettingActivity.this,
					SettingFtpActivity.class);
			ftpIntent.putExtra("cameraid", strDID);
			ftpIntent.putExtra("camera_name", cameraName);
			startActivity(ftpIntent);
			break;
		// 存储
		case R.id.setting_sdcard:
			Intent sdcardIntent = new Intent(SettingActivity.this,
					SettingSDCardActivity.class);
			sdcardIntent.putExtra("cameraid", strDID);
			sdcardIntent.putExtra("camera_name", cameraName);
			startActivity(sdcardIntent);
			break;
		// 时间
		case R.id.setting_time:
			Intent timeIntent = new Intent(SettingActivity.this,
					SettingDateActivity.class);
			timeIntent.putExtra("cameraid", strDID);
			timeIntent.putExtra("camera_name", cameraName);
			startActivity(timeIntent);
			break;
		// 用户
		case R.id.setting_use:
			Intent passwordIntent = new Intent(SettingActivity.this,
					SettingPasswordActivity.class);
			passwordIntent.putExtra("cameraid", strDID);
			passwordIntent
					.putExtra("camera_name", cameraName);
			startActivity(passwordIntent);
			break;
		// 重启
		case R.id.setting_reset:
			// Reset does not reboot directly; the dialog's OK button does.
			showSureDialogPlay();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skips unregistering when onStart never registered the receiver, since unregisterReceiver
		// throws for an unregistered receiver.
		if (myBackBrod != null) {
			unregisterReceiver(myBackBrod);
		}
	}

	class MyBackBrod extends BroadcastReceiver {
		@Override
		public void onReceive(Context con, Intent intent) {
			String action = intent.getAction();
			// Lets other screens close this one by sending "myback".
			if ("myback".equals(action)) {
				SettingActivity.this.finish();
			}
		}
	};

}
