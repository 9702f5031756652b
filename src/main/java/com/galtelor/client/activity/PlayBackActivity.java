/*
 * Plays back a recording stored on a camera's SD card in full screen. getDataFromOther runs first
 * and parses the DID, file path, size and start and end times from the intent. onCreate then picks
 * the visible monitor by camera type and passes both monitors to PPPP_StartSDPlayback. The camera
 * reports back through the playback callbacks: start hides the connecting prompt, position reports
 * move the seek bar on the UI thread, and stop closes the screen unless playback is paused. The
 * Back key, the Close button and the stop callback all call stopPlayback, which stops playback and
 * detaches this listener.
 */
package com.galtelor.client.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velrevia.control.HiGLMonitor;
import com.galtelor.base.BaseActivity;
import com.galtelor.base.PPPPCameraManagement;

import object.secu.client.R;

import pribenex.camera.core.CameraCoreDefine;
import pribenex.camera.core.PPPPCamera;
import pribenex.camera.utils.SPGLMonitor;

/**
 * 视频回放页面
 **/
public class PlayBackActivity extends BaseActivity implements View.OnClickListener
		, PPPPCamera.IPPPPSDRecordPlaybackCallback {
	private ImageButton btnClose, btnPause;
	private SPGLMonitor spMonitor;          //播放界面
	private HiGLMonitor hxMonitor;          //播放界面
	private ImageView playImg;
	private LinearLayout layoutConnPrompt;
	private SeekBar playSeekBar;
	private TextView playbackTimestamp;
	private String strDID, strFilePath, strFileSize;  //相机下的DID号，回放文件的路径和大小
	private int m_nFileSize, m_nStartTime, m_nEndTime; //文件大小，文件开始时间，文件结束时间
	/**
	 * True while the play bar and Close button are shown, which they are at start. Each tap flips
	 * it.
	 */
	private boolean isPlaySeekBar = true;
	private int playTick = 0;
	/**
	 * lastPlayTick and playTick are only compared by MyThread to detect a stalled position.
	 */
	private int lastPlayTick = 0;
	/**
	 * Keeps MyThread looping; the thread clears it when it closes the screen.
	 */
	boolean exit = true;
	boolean bVideoLossMode = false;

	/**
	 * The seek bar max and the camera's playback range both use this value, so progress and camera
	 * positions share one 0 to 1000 scale with no conversion.
	 */
	private static final int MAX_PLAY_POS = 1000;  //播放位置最大值
	LinearLayout playbar;

	/**
	 * While the user drags the thumb, incoming position reports leave it alone.
	 */
	private boolean m_bSeekBarTouchDown = false; //touch seekbar 按钮标志位
	private boolean m_bPlayPause = false;  //播放暂停标志位
	private PPPPCamera m_camera = null;  //相机对象
	/**
	 * Last position the user released the thumb at. Reports below it are ignored so the thumb does
	 * not jump back.
	 */
	private int m_nCurPos = 0;  //当前播放位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first because strDID is needed to find the camera below.
		getDataFromOther();  //得到相机，文件等主要信息
		// Requested before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //隐藏标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.playback_activity);   //链接布局
		findView();  //找到该布局下的该组件
		setListener();   //设置进度条的监听

		m_camera = PPPPCameraManagement.getPPPPCameraByDID(strDID); //得到该相机
		// An HX camera plays on hxMonitor and any other camera on spMonitor. Both are still passed to
		// PPPP_StartSDPlayback.
		if (CameraCoreDefine.CAMERA_TYPE_HX == m_camera.PPPP_GetCameraType()) {
			spMonitor.setVisibility(View.GONE);
		} else {
			hxMonitor.setVisibility(View.GONE);
		}
		// The range is set before playback starts, so the first position reports already use the 0
		// to 1000 scale.
		m_camera.PPPP_SetSDPlaybackMaxPos(MAX_PLAY_POS);   //设置播放位置的最大值
		// Registered before playback starts so the start callback can reach this screen.
		m_camera.PPPP_SetSDRecordPlaybackListener(this);
		m_camera.PPPP_StartSDPlayback(strFilePath,
				m_nFileSize, m_nStartTime,
				m_nEndTime, hxMonitor, spMonitor);    //开始视频播放

	}

	private void setListener() {
		playSeekBar.setMax(MAX_PLAY_POS);
		playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
				// On release the chosen progress goes to the camera and becomes m_nCurPos, the
				// floor for later position updates.
				int playpos = seekBar.getProgress();
				m_nCurPos = playpos;
				m_camera.PPPP_SetSDPlaybackPos(playpos);
				m_bSeekBarTouchDown = false;
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				m_bSeekBarTouchDown = true;
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
			}
		});
	}

	//点击屏幕是否显示Seekbar和close
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				// Each tap anywhere toggles the controls, and the first tap hides them.
				if (isPlaySeekBar) {
					isPlaySeekBar = false;
					playbar.setVisibility(View.GONE);
					btnClose.setVisibility(View.GONE);

				} else {
					isPlaySeekBar = true;
					playbar.setVisibility(View.VISIBLE);
					btnClose.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
		}
		return super.onTouchEvent(event);

	}


//从传递的Intent中得到相机下的DID号，回放文件的路径、大小和起止时间
	private void getDataFromOther() {
		Intent it = getIntent();
		strDID = it.getStringExtra("did");
		strFilePath = it.getStringExtra("filename");
		strFileSize = it.getStringExtra("size");
		String strFileStartTime = it.getStringExtra("starttime");
		String strFileEndTime = it.getStringExtra("endtime");

		// A missing or non-numeric extra makes Integer.valueOf throw, so all three values must be
		// numeric strings.
		m_nFileSize = Integer.valueOf(strFileSize);
		m_nStartTime = Integer.valueOf(strFileStartTime);
		m_nEndTime = Integer.valueOf(strFileEndTime);

		if (m_nFileSize == 0) {
			m_nFileSize = 1;
		}
	}

	//找到该布局下的相关组件
	private void findView() {
		btnClose = (ImageButton) findViewById(R.id.btn_close);
		btnPause = (ImageButton) findViewById(R.id.btn_pause);
		playbar = (LinearLayout) findViewById(R.id.playbar);
		playImg = (ImageView) findViewById(R.id.playback_img);
		layoutConnPrompt = (LinearLayout) findViewById(R.id.layout_connect_prompt);
		playSeekBar = (SeekBar) findViewById(R.id.playback_seekbar);
		spMonitor = (SPGLMonitor) findViewById(R.id.spmonitor);
		hxMonitor = (HiGLMonitor) findViewById(R.id.himonitor);
		playbackTimestamp = (TextView) findViewById(R.id.playbackTimestamp);
		btnClose.setOnClickListener(this);
		btnPause.setOnClickListener(this);

	}


	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	protected void onDestroy() {
		// Back, Close and the stop callback have stopped playback already; a screen the system
		// destroys stops it here.
		if (!isFinishing()) {
			stopPlayback();
		}
		super.onDestroy();
	}

	//界面的结束，在该活动结束前要停止播放相机中的文件
	void stopPlayback() {
		m_camera.PPPP_StopSDPlayback();  //停止播放相机中的文件
		// Cleared after stopping, so later callbacks no longer reach this activity.
		m_camera.PPPP_SetSDRecordPlaybackListener(null);
	}

	//按下手机的返回键，停止播放并结束该活动
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is not consumed; super handles the key after playback is stopped.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			stopPlayback();
		}
		return super.onKeyDown(keyCode, event);
	}

	//按钮点击处理
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_pause:
				// Each press flips the state: 1 pauses and 0 resumes. The button shows the play
				// icon while paused.
				m_bPlayPause = !m_bPlayPause;
				m_camera.PPPP_PauseSDPlayback(m_bPlayPause ? 1 : 0);
				if (m_bPlayPause) {
					btnPause.setBackgroundResource(R.drawable.play_selector);
				} else {
					btnPause.setBackgroundResource(R.drawable.pause_selector);
				}
				break;
			case R.id.btn_close:
				stopPlayback();
				finish();
				break;
		}

	}


	//开始播放时隐藏连接提示
	public void PPPPPlaybackStart(PPPPCamera camera) {
		// Posted to the UI thread so the prompt view is only changed there.
		PlayBackActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				if (layoutConnPrompt.getVisibility() != View.GONE) {
					layoutConnPrompt.setVisibility(View.GONE);
				}
			}
		});
	}

//播放结束时，若不是暂停状态则关闭该活动
	public void PPPPPlaybackStop(PPPPCamera camera) {
		// While paused a stop report is ignored and the screen stays open.
		if (!m_bPlayPause) {
			stopPlayback();
			finish();
		}
	}

	public void PPPPPlaybackPos(PPPPCamera camera, final int pos) {
		Log.w("Playback", "Playback pos: " + pos);
		PlayBackActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				// Only forward moves are applied: after a release at 600, a report of 580 is
				// skipped and 610 moves the thumb. Nothing is applied while dragging.
				if (m_bSeekBarTouchDown == false && m_nCurPos < pos) {
					playSeekBar.setProgress(pos);
				}
			}
		});
	}


	//自定义线程：20秒内播放进度没有变化则关闭该活动
	class MyThread extends Thread {
		/**
		 * Each pass saves playTick, sleeps 20 seconds and compares. If the value is unchanged, it
		 * posts finish to the UI thread, and clearing exit there ends the loop.
		 */
		public void run() {
			while (exit) {
				lastPlayTick = playTick;
				try {
					Thread.sleep(20 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (lastPlayTick == playTick) {
					PlayBackActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							exit = false;
							finish();
						}
					});
				}
			}
			super.run();
		}
	}


}
