/*
 * Shows an incoming alarm screen for one camera and closes itself after 30 seconds. onCreate reads
 * the camera DID from the launching intent and binds the views. InitParams then fills them from
 * the camera record for that DID, and startplayaudio starts a looping ring from the app assets.
 * Hanging up, answering or the delayed AlarmStopHandler message finishes the screen, and answering
 * first opens PlayActivity when the camera is online. onDestroy clears the shared
 * g_bOpenAlarmCallDlg flag and releases the player that startplayaudio created during onCreate.
 */
package com.galtelor.client.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtelor.base.BaseActivity;
import com.galtelor.base.SharedData;
import com.galtelor.base.SystemValue;
import com.galtelor.bean.CameraParamsBean;

import java.io.IOException;

import object.secu.client.R;

import pribenex.camera.core.CameraCoreDefine;

/**
 * 告警推送界面
 *
 */
public class AlarmCallActivity extends BaseActivity implements View.OnClickListener {
	Button btnAnswer;
	Button btnHungup;
	ImageView imgALarmPic;
	MediaPlayer mediaPlayer;
	TextView tvTitle, tvAlarmType;

	String strName = "";
	String strDID = "";
	int nIndex = 0;   //摄像头的下标
	int nAlarmType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		if (it != null) {
			// If the extra is missing, getStringExtra returns null, and InitParams then looks up
			// the camera with that value.
			strDID = it.getStringExtra("CAMERA_DID");
			nAlarmType = it.getIntExtra("ALARM_TYPE", 0);  //告警类型
		}
		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //界面不带标题栏
		setContentView(R.layout.activity_alarm_call);
		// Views are bound first because InitParams sets listeners and texts on them.
		findView();
		InitParams();
		startplayaudio();

	}

	/**
	 *开始播放音频文件
	 */
	private void startplayaudio() {
		// A fresh player is made for each screen, and onDestroy releases it.
		mediaPlayer = new MediaPlayer();
		String filename;
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.reset();
		}
		AssetFileDescriptor fileDescriptor = null;
		try {
			filename = "ring.mp3";
			// openFd returns a descriptor into the packaged app file, so the start offset and
			// length are needed to select just the ring's bytes within it.
			fileDescriptor = getAssets().openFd(filename);
			mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
					fileDescriptor.getStartOffset(), fileDescriptor.getLength());
			fileDescriptor.close();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// Without a prepared ring the screen stays silent, and still closes after 30 s.
		try {
			// prepare is synchronous, so start can follow at once with no prepared callback.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// Restarting on completion loops the ring until the screen closes.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mediaPlayer.start();
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() { //播放出错时释放播放器
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mediaPlayer.release();
				// Handled: no completion follows, so the released player is not started again.
				return true;
			}
		});
		// What value 1 is the only one handleMessage acts on, and 30000 ms gives the 30-second
		// limit.
		AlarmStopHandler.sendEmptyMessageDelayed(1, 30000); //发送延迟为30s的信息
	}


	/**
	 *更新UI界面相关的界面
	 */
	private void InitParams() {
		btnAnswer.setOnClickListener(this);
		btnHungup.setOnClickListener(this);
		// The camera record supplies both the title text and the preview bitmap used as the
		// picture.
		CameraParamsBean camera = SystemValue.getCameraItemByDID(strDID); //相机信息
		strName = camera.getName();
		tvTitle.setText(strName);
		tvAlarmType.setText(R.string.string_motion_call_alarm);
		Bitmap bmpPic = camera.getBmp();  //获得的是相机的预览图
		// With no preview bitmap the image view keeps whatever the layout gives it.
		if (bmpPic != null) {
			Drawable background = new BitmapDrawable(bmpPic);
			imgALarmPic.setImageDrawable(background);
		}
	}


	/**
	 * 当界面结束时，改变g_bOpenAlarmCallDlg的状态为false，释放播放器
	 */
	@Override
	protected void onDestroy() {
		SharedData.g_bOpenAlarmCallDlg = false;
		mediaPlayer.release();
		super.onDestroy();
	}


	/**
	 * 30s之后发空信息，关闭该活动
	 */
	Handler AlarmStopHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				finish();
			}
		}
	};


	/**
	 * 获得该组件
	 */
	private void findView() {
		btnAnswer = (Button) findViewById(R.id.btnAnswer);
		btnHungup = (Button) findViewById(R.id.btnHungup);
		imgALarmPic = (ImageView) findViewById(R.id.imgALarmPic);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvAlarmType = (TextView) findViewById(R.id.tvAlarmType);
	}

	/**
	 * 按钮点击处理
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnHungup:
				finish();
				break;
			case R.id.btnAnswer:
				CameraParamsBean camera = SystemValue.getCameraItemByDID(strDID);
				// Live view opens only for a camera that is online; in every case the alarm
				// screen closes.
				if (camera.getStatus() == CameraCoreDefine.PPPP_STATUS_ON_LINE) {
					// PlayActivity receives the name, DID and mode under these three keys.
					Intent intent = new Intent(AlarmCallActivity.this, PlayActivity.class);
					intent.putExtra("camera_name", strName); //相机名字
					intent.putExtra("cameraid", strDID);   //相机DID号
					intent.putExtra("camera_type", camera.getMode());  //相机模式
					startActivity(intent);
				}
				finish();
				break;
			default:
				break;
		}
	}
}
