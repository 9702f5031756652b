/*
 * Drives one live camera through the PPPPCamera that PPPPCameraManagement holds for the DID.
 * onCreate picks the monitor view for the camera type, wires the buttons, registers this activity
 * for play, display and light callbacks, starts the stream and asks for the current display and
 * light parameters. Those callbacks are posted to the UI handler, where they update nFlipMode and
 * nLightState and hide the connecting prompt. Button presses turn local state into camera
 * commands, and onDestroy undoes everything in order before handing a last snapshot to
 * SystemValue.
 */
package com.galtelor.client.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galtelor.base.BaseActivity;
import com.galtelor.base.PPPPCameraManagement;
import com.galtelor.base.PreferencesSetting;
import com.galtelor.base.SystemValue;
import com.galtelor.bean.CameraParamsBean;
import com.galtelor.client.setting.SettingPasswordActivity;
import com.galtelor.utils.DataBaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import object.secu.client.R;

import pribenex.camera.core.CameraCoreDefine;
import pribenex.camera.core.PPPPCamera;
import pribenex.camera.utils.MyHiGLMonitor;
import pribenex.camera.utils.SPGLMonitor;

/**
 * Live view of one camera (extras camera_name, cameraid): video, listen, talk while held, pan/tilt
 * while held, zoom/focus, presets, flip/mirror, light, stream, snapshot and record. On leaving,
 * everything is stopped and a snapshot becomes the camera's thumbnail.
 */
public class PlayActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
		PPPPCamera.IPPPPPlayStateCallback, PPPPCamera.IPPPPDisplayParamCallback,
		PPPPCamera.IPPPPLightParamCallback {

	private String strName, strDID;
	private PPPPCamera mCamera;
	private View layoutConnectPrompt;
	private View btnAudio, btnRecord, btnMirror, btnFlip;
	/**
	 * Local toggle states; they follow the buttons, not the camera, and onDestroy stops only what
	 * they mark as running.
	 */
	private boolean bAudio = false, bRecord = false;
	// flip mode as PPPP_SetCameraFlipMode takes it: 0 mirror, 1 flip and mirror, 2 none, 3 flip
	private int nFlipMode = 2;
	/**
	 * Stays unsupported until PPPPLightParam reports the camera's state.
	 */
	private int nLightState = CameraCoreDefine.CAMERA_LIGHT_STATE_UNSUPPORTED;
	/**
	 * Also decides which item the stream dialog ticks.
	 */
	private int nStream = CameraCoreDefine.PPPP_STREAM_MAIN;
	/**
	 * Index into the preset dialog, 0 to 15, remembered between openings.
	 */
	private int nPreset = 0;
	// camera callbacks come from the SDK's threads; views are changed on the UI thread
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_activity);
		strName = getIntent().getStringExtra("camera_name");
		strDID = getIntent().getStringExtra("cameraid");
		// The camera must already be registered for this DID; every later call goes to this
		// object.
		mCamera = PPPPCameraManagement.getPPPPCameraByDID(strDID);
		((TextView) findViewById(R.id.tvTitle)).setText(strName);
		layoutConnectPrompt = findViewById(R.id.layout_connect_prompt);
		SPGLMonitor spMonitor = (SPGLMonitor) findViewById(R.id.spmonitor);
		MyHiGLMonitor hiMonitor = (MyHiGLMonitor) findViewById(R.id.himonitor);
		// Only the monitor that matches the camera type stays visible and is handed to the camera;
		// the other argument is null.
		if (mCamera.PPPP_GetCameraType() == CameraCoreDefine.CAMERA_TYPE_SP) {
			hiMonitor.setVisibility(View.GONE);
			mCamera.PPPP_SetLiveShowMonitor(null, spMonitor);
		} else {
			spMonitor.setVisibility(View.GONE);
			mCamera.PPPP_SetLiveShowMonitor(hiMonitor, null);
		}

		// These buttons act while held, so they take touch events rather than clicks.
		int[] touchIds = { R.id.top, R.id.bottom, R.id.btn_left, R.id.btn_right, R.id.ptz_talkback };
		for (int id : touchIds) {
			findViewById(id).setOnTouchListener(this);
		}
		int[] clickIds = { R.id.ptz_add, R.id.ptz_minus, R.id.ptz_f_add, R.id.ptz_f_minus, R.id.preset,
				R.id.quality, R.id.btn_audio, R.id.btn_takepic, R.id.btn_takevideo, R.id.btn_led_open,
				R.id.ptz_hori_mirror, R.id.ptz_vert_mirror };
		for (int id : clickIds) {
			findViewById(id).setOnClickListener(this);
		}
		btnAudio = findViewById(R.id.btn_audio);
		btnRecord = findViewById(R.id.btn_takevideo);
		btnMirror = findViewById(R.id.ptz_hori_mirror);
		btnFlip = findViewById(R.id.ptz_vert_mirror);

		mCamera.PPPP_SetPlayStateListener(this);
		mCamera.PPPP_SetDisplayParamListener(this);
		mCamera.PPPP_SetLightParamListener(this);
		// The stream starts before the parameter queries; their answers come back through the
		// listeners set just above.
		mCamera.PPPP_StartLiveShow(nStream);
		mCamera.PPPP_SendCommand(CameraCoreDefine.PPPP_CMD_GET_DISPLAY_PARAM);
		mCamera.PPPP_SendCommand(CameraCoreDefine.PPPP_CMD_GET_LIGHT_PARAM);

		showChangePwdTip();
	}

	/** Where the camera has no password, offers the password screen until "not show again". */
	private void showChangePwdTip() {
		CameraParamsBean camera = SystemValue.getCameraItemByDID(strDID);
		// Returns early when a password is set or the tip was turned off for this DID. Only the
		// negative button turns it off, so choosing Change now shows the tip again next time.
		if (camera.getPwd().length() > 0
				|| !PreferencesSetting.getChangePwdTipState(this, strDID)) {
			return;
		}
		new AlertDialog.Builder(this).setTitle(R.string.string_change_pwd)
				.setMessage(R.string.string_no_password_tip)
				.setPositiveButton(R.string.string_change_now, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent in = new Intent(PlayActivity.this, SettingPasswordActivity.class);
						in.putExtra("cameraid", strDID);
						in.putExtra("camera_name", strName);
						startActivity(in);
					}
				})
				.setNegativeButton(R.string.string_not_show_again, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						PreferencesSetting.setChangePwdTipState(PlayActivity.this, strDID, false);
					}
				}).show();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		// Moves and other actions are passed on unhandled. Cancel is treated like up, so sliding
		// off a held button still stops the talk or the movement.
		if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP
				&& action != MotionEvent.ACTION_CANCEL) {
			return false;
		}
		boolean bDown = action == MotionEvent.ACTION_DOWN;
		// The pressed look is set by hand, since this listener consumes the touch before the
		// view's own handling.
		v.setPressed(bDown);
		switch (v.getId()) {
		case R.id.ptz_talkback:
			if (bDown) {
				mCamera.PPPP_StartTalk();
			} else {
				mCamera.PPPP_StopTalk();
			}
			return true;
		case R.id.top:
			ptzMove(bDown, CameraCoreDefine.PPPP_PTZ_UP);
			return true;
		case R.id.bottom:
			ptzMove(bDown, CameraCoreDefine.PPPP_PTZ_DOWN);
			return true;
		case R.id.btn_left:
			ptzMove(bDown, CameraCoreDefine.PPPP_PTZ_LEFT);
			return true;
		case R.id.btn_right:
			ptzMove(bDown, CameraCoreDefine.PPPP_PTZ_RIGHT);
			return true;
		default:
			return false;
		}
	}

	/** Moves while held; the release sends the stop that both camera kinds take. */
	private void ptzMove(boolean bDown, int command) {
		mCamera.PPPP_PTZControl(bDown ? command : CameraCoreDefine.PPPP_PTZ_STOP);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ptz_add:
			mCamera.PPPP_PTZControl(CameraCoreDefine.PPPP_PTZ_ZOOM_ADD);
			break;
		case R.id.ptz_minus:
			mCamera.PPPP_PTZControl(CameraCoreDefine.PPPP_PTZ_ZOOM_MINUS);
			break;
		case R.id.ptz_f_add:
			mCamera.PPPP_PTZControl(CameraCoreDefine.PPPP_PTZ_FOCUS_ADD);
			break;
		case R.id.ptz_f_minus:
			mCamera.PPPP_PTZControl(CameraCoreDefine.PPPP_PTZ_FOCUS_MINUS);
			break;
		case R.id.btn_audio:
			bAudio = !bAudio;
			if (bAudio) {
				mCamera.PPPP_StartAudio();
			} else {
				mCamera.PPPP_StopAudio();
			}
			showState(btnAudio, bAudio);
			break;
		case R.id.ptz_hori_mirror:
			// Each button flips one axis and keeps the other: from mode 2 (none) the mirror button
			// gives 0, and then the flip button gives 1.
			setFlipMode(isFlip(), !isMirror());
			break;
		case R.id.ptz_vert_mirror:
			setFlipMode(!isFlip(), isMirror());
			break;
		case R.id.btn_takepic:
			takePicture();
			break;
		case R.id.btn_takevideo:
			takeVideo();
			break;
		case R.id.preset:
			showPresetDialog();
			break;
		case R.id.btn_led_open:
			showLightDialog();
			break;
		case R.id.quality:
			showStreamDialog();
			break;
		default:
			break;
		}
	}

	private void showState(View v, boolean bOn) {
		v.setBackgroundResource(bOn ? R.drawable.btn_pressed : R.drawable.button_selector);
	}

	private boolean isFlip() {
		return nFlipMode == 1 || nFlipMode == 3;
	}

	private boolean isMirror() {
		return nFlipMode == 0 || nFlipMode == 1;
	}

	private void setFlipMode(boolean bFlip, boolean bMirror) {
		// Builds the mode from the two axes, the reverse of isFlip and isMirror: flip without
		// mirror is 3, neither is 2.
		nFlipMode = bFlip ? (bMirror ? 1 : 3) : (bMirror ? 0 : 2);
		mCamera.PPPP_SetCameraFlipMode(nFlipMode);
		showFlipMode();
	}

	private void showFlipMode() {
		showState(btnMirror, isMirror());
		showState(btnFlip, isFlip());
	}

	private void showPresetDialog() {
		String[] items = new String[16];
		// Shows presets as 1 to 16 while sending the zero-based index, so choosing 5 sends 4.
		for (int i = 0; i < 16; i++) {
			items[i] = String.valueOf(i + 1);
		}
		new AlertDialog.Builder(this).setTitle(R.string.preset_show)
				.setSingleChoiceItems(items, nPreset, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						nPreset = which;
					}
				})
				.setPositiveButton(R.string.preset_call, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mCamera.PPPP_PresetControl(CameraCoreDefine.PPPP_PTZ_PRESET_CALL, nPreset);
					}
				})
				.setNegativeButton(R.string.preset_set, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mCamera.PPPP_PresetControl(CameraCoreDefine.PPPP_PTZ_PRESET_SET, nPreset);
					}
				}).show();
	}

	private void showLightDialog() {
		String[] items = { getString(R.string.string_light_close), getString(R.string.string_light_open),
				getString(R.string.string_light_smart) };
		// The item index doubles as the light state in both directions, so the items must stay in
		// state order. Any state above CAMERA_LIGHT_STATE_SMART opens with nothing ticked.
		int checked = nLightState <= CameraCoreDefine.CAMERA_LIGHT_STATE_SMART ? nLightState : -1;
		new AlertDialog.Builder(this).setTitle(R.string.play_infrared_setting)
				.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Stored before the camera answers, so the next opening ticks this choice
						// unless PPPPLightParam reports otherwise.
						nLightState = which;
						mCamera.PPPP_SetLightState(which);
						dialog.dismiss();
					}
				}).show();
	}

	private void showStreamDialog() {
		String[] items = { getString(R.string.h264_main_stream), getString(R.string.h264_sub_stream) };
		int checked = nStream == CameraCoreDefine.PPPP_STREAM_MAIN ? 0 : 1;
		new AlertDialog.Builder(this).setTitle(R.string.choose_stream)
				.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						int stream = which == 0 ? CameraCoreDefine.PPPP_STREAM_MAIN : CameraCoreDefine.PPPP_STREAM_SUB;
						// Choosing the current stream does nothing; a change shows the connecting
						// prompt again until PPPPPlayStart hides it.
						if (stream != nStream) {
							nStream = stream;
							layoutConnectPrompt.setVisibility(View.VISIBLE);
							mCamera.PPPP_StartLiveShow(nStream);
						}
					}
				}).show();
	}

	/** IP_CAMERA/<folder> under external storage, made when missing. */
	private File getStoreDir(String folder) {
		// Creates the folder and any missing parents under external storage.
		File dir = new File(Environment.getExternalStorageDirectory(), "IP_CAMERA/" + folder);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** A JPEG under IP_CAMERA/PICTURE and its picture row. */
	private void takePicture() {
		// A null snapshot ends with the failure toast and writes nothing.
		Bitmap bmp = mCamera.PPPP_Snapshot();
		if (bmp == null) {
			showToast(R.string.ptz_takepic_fail);
			return;
		}
		// One timestamp serves both the file name and the database time, so the two always agree.
		Date now = new Date();
		File file = new File(getStoreDir("PICTURE"),
				strDID + "_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS").format(now) + ".jpg");
		// Quality 100 keeps the most detail; try-with-resources closes the stream even when
		// compress throws.
		try (FileOutputStream fos = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (Exception e) {
			e.printStackTrace();
			showToast(R.string.ptz_takepic_save_fail);
			return;
		}
		// The row is written only after the file is saved, so the picture list never gets a path
		// for a write that failed.
		DataBaseHelper.getInstance(this).createVideoOrPic(strDID, file.getAbsolutePath(), "picture",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
		showToast(R.string.ptz_takepic_ok);
	}

	/** Records to IP_CAMERA/VIDEO/<did>!<time>.avi, the name the video tab reads. */
	private void takeVideo() {
		if (!bRecord) {
			File file = new File(getStoreDir("VIDEO"),
					strDID + "!" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()) + ".avi");
			// bRecord takes the camera's answer, so a refused start leaves the button off and
			// shows no toast.
			bRecord = mCamera.PPPP_StartRecord(file.getAbsolutePath());
			if (bRecord) {
				showToast(R.string.ptz_takevideo_begin);
			}
		} else {
			mCamera.PPPP_StopRecord();
			bRecord = false;
			showToast(R.string.ptz_takevideo_end);
		}
		showState(btnRecord, bRecord);
	}

	@Override
	public void PPPPPlayStart(PPPPCamera camera) {
		// Hides the connecting prompt whenever the camera reports play start, both at first and
		// after a stream change.
		handler.post(new Runnable() {
			public void run() {
				layoutConnectPrompt.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void PPPPDisplayParam(PPPPCamera camera, final int flipValue) {
		handler.post(new Runnable() {
			public void run() {
				// The camera's value overwrites the local one, using the same 0 to 3 coding as
				// setFlipMode.
				nFlipMode = flipValue;
				showFlipMode();
			}
		});
	}

	@Override
	public void PPPPLightParam(PPPPCamera camera, final int lightState) {
		handler.post(new Runnable() {
			public void run() {
				nLightState = lightState;
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (mCamera != null) {
			// Listeners are cleared first so no callback posts into this activity while it shuts
			// down.
			mCamera.PPPP_SetPlayStateListener(null);
			mCamera.PPPP_SetDisplayParamListener(null);
			mCamera.PPPP_SetLightParamListener(null);
			// the last picture becomes the camera's thumbnail
			Bitmap bmp = mCamera.PPPP_Snapshot();
			// The snapshot is taken before StopLiveShow, while the stream still runs; a null
			// snapshot leaves the old thumbnail in place, and a good one is kept both on storage
			// and in SystemValue's camera entry.
			if (bmp != null) {
				SystemValue.saveBmpToSDcard(strDID, bmp);
				SystemValue.updateCameraImage(strDID, bmp);
			}
			if (bRecord) {
				mCamera.PPPP_StopRecord();
			}
			// Talk is stopped unconditionally because no flag tracks it; audio and recording are
			// stopped only when their flags say so.
			mCamera.PPPP_StopTalk();
			if (bAudio) {
				mCamera.PPPP_StopAudio();
			}
			mCamera.PPPP_StopLiveShow();
		}
		// Drops runnables still queued from the callbacks, so none of them touches views after
		// destroy.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
