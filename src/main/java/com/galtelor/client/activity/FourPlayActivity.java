/*
 * Plays live video from up to four cameras at once in four screen containers. strPlayDID holds one
 * DID per slot, with an empty string marking a free slot. Tapping an online camera in the list
 * claims the first free slot, inflates a monitor suited to the camera type into that slot's
 * container, and starts the sub stream. A long press on a monitor, a disconnect routed through
 * mainHandler, or stopAll on exit calls stopPlay. stopPlay stops the stream, unregisters this
 * activity as status listener, frees the slot and drops its monitor. A receiver registered in
 * onCreate and removed in onDestroy redraws the list when an update_status broadcast arrives.
 */
package com.galtelor.client.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galtelor.adapter.CameraListFourAdapter;
import com.galtelor.base.BaseActivity;
import com.galtelor.base.PPPPCameraManagement;
import com.galtelor.base.SystemValue;
import com.galtelor.bean.CameraParamsBean;

import object.secu.client.R;

import pribenex.camera.core.CameraCoreDefine;
import pribenex.camera.core.PPPPCamera;
import pribenex.camera.utils.MyHiGLMonitor;
import pribenex.camera.utils.SPGLMonitor;

/**
 * 单屏只能看一个摄像头
 * **/
public class FourPlayActivity extends BaseActivity implements View.OnClickListener, SPGLMonitor.OnSPGLMonitorTouchListener, MyHiGLMonitor.OnMyHiGLMonitorTouchListener,
		AdapterView.OnItemClickListener, PPPPCamera.IPPPPStatusCallback {
	/**
	 * List adapter, redrawn by MyStatusBroadCast so status changes show in the list.
	 */
	CameraListFourAdapter fourAdapter;

	/**
	 * Per-slot monitors. In each slot onItemClick sets at most one of the hi/sp pair, chosen by
	 * camera type, and stopPlay nulls both.
	 */
	MyHiGLMonitor hiMonitor1 = null, hiMonitor2 = null, hiMonitor3 = null, hiMonitor4 = null;
	SPGLMonitor spMonitor1 = null, spMonitor2 = null, spMonitor3 = null, spMonitor4 = null;
	/**
	 * Index i of strPlayDID maps to screen(i+1) and to the monitor fields with suffix i+1.
	 */
	RelativeLayout screen1, screen2, screen3, screen4;    //对应的界面上的四个容器
	ListView listviewCamera;
	/**
	 * Slot index i also serves as the touch tag given to that slot's monitor.
	 */
	String[] strPlayDID = new String[4];     //记录哪个容器放哪个摄像头
	private MyStatusBroadCast broadcast;
	LayoutInflater Inflater;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_four_camera);
		findView();
		setControlListener();
		// Slots start as empty strings rather than null because stopPlay, onItemClick, stopAll and
		// the status callback call length() or equals() on them.
		for (int i = 0; i < 4; i++) {
			strPlayDID[i] = "";
		}
		fourAdapter = new CameraListFourAdapter(FourPlayActivity.this);
		listviewCamera.setAdapter(fourAdapter);
		broadcast = new MyStatusBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_status");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(broadcast, filter);
		showToast(R.string.string_long_press_to_stop);
		Inflater = LayoutInflater.from(FourPlayActivity.this);
		getWindow().setFormat(android.graphics.PixelFormat.TRANSLUCENT);
	}



	/**
	 * 找到该组件
	 */
	private void findView() {
		listviewCamera = (ListView) findViewById(R.id.listviewCamera);
		screen1 = (RelativeLayout) findViewById(R.id.screen1);
		screen2 = (RelativeLayout) findViewById(R.id.screen2);
		screen3 = (RelativeLayout) findViewById(R.id.screen3);
		screen4 = (RelativeLayout) findViewById(R.id.screen4);

	}

	/**
	 * 设置列表点击监听
	 */
	private void setControlListener() {
		listviewCamera.setOnItemClickListener(this);
	}


	// 点击按钮，暂无处理
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	//点按摄像头的播放容器
	public void SPGLMonitorTouchDown(Object tag) {
	}

	//释放摄像头的播放容器
	public void SPGLMonitorTouchUp(Object tag) {
	}

	//长按摄像头的播放容器
	public void SPGLMonitorLongTouch(Object tag) {
		// The tag is the slot index passed to setSPGLMonitorOnTouchListener in onItemClick, so a
		// long press stops the stream in that slot.
		stopPlay((Integer) tag);
	}

	//点按摄像头的播放容器
	public void MyHiGLMonitorTouchDown(Object tag) {
	}

	//释放摄像头的播放容器
	public void MyHiGLMonitorTouchUp(Object tag) {
	}

	//停止该容器中摄像头的播放
	private synchronized void stopPlay(int nIndex) {
		String did = strPlayDID[nIndex]; //摄像头的did
		// A free slot returns at once, so a repeated long press or a late disconnect message for
		// an already stopped slot does nothing.
		if (did.length() == 0) {
			return;
		}
		PPPPCamera mCamera = PPPPCameraManagement.getPPPPCameraByDID(did);
		if (mCamera == null) {
			return;
		}
		Log.w("Four", "stopPlay did: " + did);
		mCamera.PPPP_StopLiveShow(); //关闭播放
		// After this no further connect-status callbacks from this camera reach this screen.
		mCamera.PPPP_UnRegisterStatusListener(this);
		// Freeing the slot lets onItemClick reuse it for the next camera tapped.
		strPlayDID[nIndex] = "";

		// Removing the container's views takes the monitor off screen. Nulling both fields lets
		// the slot hold either monitor type next time.
		switch (nIndex) {
			case 0:
				screen1.removeAllViews();
				hiMonitor1 = null;
				spMonitor1 = null;
				break;
			case 1:
				screen2.removeAllViews();
				hiMonitor2 = null;
				spMonitor2 = null;
				break;
			case 2:
				screen3.removeAllViews();
				hiMonitor3 = null;
				spMonitor3 = null;
				break;
			case 3:
				screen4.removeAllViews();
				hiMonitor4 = null;
				spMonitor4 = null;
				break;
		}
	}

	//长按摄像头的播放容器并停止播放
	public void MyHiGLMonitorLongTouch(Object tag) {
		stopPlay((Integer) tag);
	}


	/**
	 * receivePPPPConnectStatus posts here with the slot index as msg.what, so stopPlay's view
	 * removal runs on the main thread that created this handler.
	 */
	Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			stopPlay(msg.what);
		}
	};


	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CameraParamsBean camera = SystemValue.getCameraItem(position);  // position是点按的是listview上的哪个摄像头，它的下标
		int nStatus = camera.getStatus();  //摄像头的状态
		String did = camera.getDid();      //摄像头的did
		// An invalid ID ignores the click.
		if (nStatus == CameraCoreDefine.PPPP_STATUS_INVALID_ID) {
			return;
		}
		PPPPCamera mCamera = PPPPCameraManagement.getPPPPCameraByDID(did);   //管理和操作摄像头的对象
		if (mCamera == null) {
			return;
		}
		// Any status other than online only starts a connection. The user taps again once the list
		// shows the new status.
		if (nStatus != CameraCoreDefine.PPPP_STATUS_ON_LINE) {	   //摄像头未连接
			mCamera.PPPP_Connect();   //连接摄像头
			return;
		}
		// A camera already shown in any slot is not opened a second time.
		for (int i = 0; i < 4; i++) {
			if (strPlayDID[i].equals(did)) {   //正在播放该摄像头
				return;
			}
		}
		int nIndex = -1;    //空的视频播放容器下标(4个容器对应4个下标)
		boolean bfind = false;
		// The first free slot is claimed by writing the DID before its view is built. For example,
		// with slots {"A","","B",""} the camera goes to index 1. With all four taken, bfind stays
		// false and the tap does nothing.
		for (int i = 0; i < 4; i++) {    //找到空的播放容器
			if (strPlayDID[i].length() == 0) {
				strPlayDID[i] = did;
				bfind = true;     //找到了空的播放容器
				nIndex = i;       //空的播放容器的下标
				break;
			}
		}
		if (bfind) {
			Log.w("Four", "nIndex: " + nIndex);
			switch (nIndex) {
				case 0: {
					View monitorView;
					// An HX camera gets a MyHiGLMonitor and any other camera an SPGLMonitor. The other
					// field for the slot stays null, so PPPP_SetLiveShowMonitor receives one
					// monitor.
					if (CameraCoreDefine.CAMERA_TYPE_HX == mCamera.PPPP_GetCameraType()) {  //返回的是摄像头的类型
						monitorView = Inflater.inflate(R.layout.monitor_hi, null);   //相机视频播放容器
						hiMonitor1 = (MyHiGLMonitor) monitorView.findViewById(R.id.hiMonitor);
						// The tag nIndex comes back through MyHiGLMonitorLongTouch so a long press
						// stops this slot.
						hiMonitor1.setMyHiGLMonitorOnTouchListener(this, nIndex);
					} else {
						monitorView = Inflater.inflate(R.layout.monitor_sp, null);   //另外一种类型对应的播放容器
						spMonitor1 = (SPGLMonitor) monitorView.findViewById(R.id.spMonitor);
						spMonitor1.setSPGLMonitorOnTouchListener(this, nIndex);
					}
					screen1.addView(monitorView);
					mCamera.PPPP_SetLiveShowMonitor(hiMonitor1, spMonitor1);  //将相机与相机播放容器建立联系
				}
				break;
				case 1: {
					View monitorView;
					if (CameraCoreDefine.CAMERA_TYPE_HX == mCamera.PPPP_GetCameraType()) {
						monitorView = Inflater.inflate(R.layout.monitor_hi, null);
						hiMonitor2 = (MyHiGLMonitor) monitorView.findViewById(R.id.hiMonitor);
						hiMonitor2.setMyHiGLMonitorOnTouchListener(this, nIndex);
					} else {
						monitorView = Inflater.inflate(R.layout.monitor_sp, null);
						spMonitor2 = (SPGLMonitor) monitorView.findViewById(R.id.spMonitor);
						spMonitor2.setSPGLMonitorOnTouchListener(this, nIndex);
					}
					screen2.addView(monitorView);
					mCamera.PPPP_SetLiveShowMonitor(hiMonitor2, spMonitor2);
				}
				break;
				case 2: {
					View monitorView;
					if (CameraCoreDefine.CAMERA_TYPE_HX == mCamera.PPPP_GetCameraType()) {
						monitorView = Inflater.inflate(R.layout.monitor_hi, null);
						hiMonitor3 = (MyHiGLMonitor) monitorView.findViewById(R.id.hiMonitor);
						hiMonitor3.setMyHiGLMonitorOnTouchListener(this, nIndex);
					} else {
						monitorView = Inflater.inflate(R.layout.monitor_sp, null);
						spMonitor3 = (SPGLMonitor) monitorView.findViewById(R.id.spMonitor);
						spMonitor3.setSPGLMonitorOnTouchListener(this, nIndex);
					}
					screen3.addView(monitorView);
					mCamera.PPPP_SetLiveShowMonitor(hiMonitor3, spMonitor3);
				}
				break;
				case 3: {
					View monitorView;
					if (CameraCoreDefine.CAMERA_TYPE_HX == mCamera.PPPP_GetCameraType()) {
						monitorView = Inflater.inflate(R.layout.monitor_hi, null);
						hiMonitor4 = (MyHiGLMonitor) monitorView.findViewById(R.id.hiMonitor);
						hiMonitor4.setMyHiGLMonitorOnTouchListener(this, nIndex);
					} else {
						monitorView = Inflater.inflate(R.layout.monitor_sp, null);
						spMonitor4 = (SPGLMonitor) monitorView.findViewById(R.id.spMonitor);
						spMonitor4.setSPGLMonitorOnTouchListener(this, nIndex);
					}
					screen4.addView(monitorView);
					mCamera.PPPP_SetLiveShowMonitor(hiMonitor4, spMonitor4);
				}
				break;
			}
			// The listener is registered only once a slot is filled, so disconnects reach
			// receivePPPPConnectStatus and stopPlay later unregisters it.
			mCamera.PPPP_RegisterStatusListener(this);  //注册连接状态回调
			// Each slot plays the sub stream rather than the main one.
			mCamera.PPPP_StartLiveShow(CameraCoreDefine.PPPP_STREAM_SUB);  //开始播放实时视频
		}
	}

	//按下返回键时弹出退出确认框
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed, so the screen is left through the confirm dialog, which stops every
		// slot first.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			showSureDialogF();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	public void showSureDialogF() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.play_four_exit2);
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Slots are stopped before finishing. The stopAll in onDestroy then finds them
				// empty and does nothing more.
				stopAll();
				finish();
			}
		});
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}

	private void stopAll() {
		for (int i = 0; i < 4; i++) {

			// Only occupied slots are passed on. stopPlay would also return early for an empty
			// one.
			if (strPlayDID[i].length() > 0) {
				stopPlay(i);
			}
		}
	}

	public void receivePPPPConnectStatus(PPPPCamera pppp, int status) {
		switch (status) {
			// Going online needs no action here. The list is refreshed through the broadcast, and
			// the user taps again.
			case CameraCoreDefine.PPPP_STATUS_ON_LINE:
				break;
			case CameraCoreDefine.PPPP_STATUS_DISCONNECT:
				// On disconnect the matching slot is stopped via mainHandler. The loop breaks at the
				// first match because a DID is in one slot only.
				for (int i = 0; i < 4; i++) {
					if (strPlayDID[i].equals(pppp.m_strDID)) {
						mainHandler.sendEmptyMessage(i);
						break;
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Mode reports are ignored by this screen.
	 */
	public void receivePPPPMode(PPPPCamera pppp, int mode) {

	}

	private class MyStatusBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Other actions are ignored even if the filter is widened later.
			if ("update_status".equals(action)) {
				fourAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate. Slots still playing (left without the dialog)
		// are stopped here.
		unregisterReceiver(broadcast);  //取消接收广播
		stopAll();
		super.onDestroy();
	}

}
