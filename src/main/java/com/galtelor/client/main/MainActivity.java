/*
 * Launcher screen. It starts the camera SDK, copies saved settings into SharedData, and builds the
 * camera list from the database. Then it adds the five tabs and starts the connections once the
 * tab host has run. Cameras are created only after CameraSDK.init. On destroy, the cameras are
 * removed before the SDK is shut down.
 */
package com.galtelor.client.main;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galtelor.base.PPPPCameraManagement;
import com.galtelor.base.PreferencesSetting;
import com.galtelor.base.SharedData;
import com.galtelor.base.SystemValue;
import com.galtelor.utils.DataBaseHelper;

import object.secu.client.R;

import pribenex.camera.core.CameraCoreDefine;
import pribenex.camera.core.CameraSDK;

/**
 * The launcher screen: starts the camera SDKs, loads the saved cameras and shows the five tabs.
 */
public class MainActivity extends FragmentActivity {

	/**
	 * Static handle to the live activity, set in onCreate and set back to null in onDestroy. It is
	 * null whenever no instance exists.
	 */
	public static MainActivity main_activity = null;

	private FragmentTabHost mTabHost;

	/**
	 * fragmentArray, imageArray and textArray are parallel: index i gives one tab's fragment, icon
	 * and label.
	 */
	private Class<?>[] fragmentArray = { CameraFragment.class, PictureFragment.class, VideoFragment.class,
			AlarmFragment.class, AboutFragment.class };
	private int[] imageArray = { R.drawable.tab_camera, R.drawable.tab_picture, R.drawable.tab_video,
			R.drawable.tab_alarm, R.drawable.tab_about };
	private int[] textArray = { R.string.main_vidicon, R.string.main_pic, R.string.main_vid, R.string.main_alarm,
			R.string.str_about };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		main_activity = this;

		// Must come before initCameraList, which creates the camera objects.
		CameraSDK.init(this);

		SharedData.g_bPushState = PreferencesSetting.getPushState(this);
		SharedData.g_bAlarmRingState = PreferencesSetting.getRingAlarmState(this);
		SharedData.XGToken = PreferencesSetting.getXGToken(this);
		SharedData.ANDROID_VERSION = SystemValue.getAndroidVersion();

		initCameraList();

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		for (int i = 0; i < fragmentArray.length; i++) {
			// The label text also serves as the tab's tag.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(getString(textArray[i])).setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
		// The tab host adds the camera tab once it is attached to the window; connect after that.
		mTabHost.post(new Runnable() {
			public void run() {
				CameraFragment.cameraContext.startPPPP();
			}
		});
	}

	/** 从数据库读取摄像头 */
	private void initCameraList() {
		// The list is emptied first, so a recreated activity does not add the saved cameras twice.
		SystemValue.clearCameraList();
		Cursor cursor = DataBaseHelper.getInstance(this).fetchAllCameras();
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndex(DataBaseHelper.KEY_NAME));
			String did = cursor.getString(cursor.getColumnIndex(DataBaseHelper.KEY_DID));
			String user = cursor.getString(cursor.getColumnIndex(DataBaseHelper.KEY_USER));
			String pwd = cursor.getString(cursor.getColumnIndex(DataBaseHelper.KEY_PWD));
			// A row whose addCamera call returns false gets no bitmap and no camera object.
			if (SystemValue.addCamera(name, did, user, pwd, 0)) {
				SystemValue.initCameraBmp(did);
				// A camera that cannot be created stays in the list, marked with the invalid-ID
				// status, instead of being dropped.
				if (PPPPCameraManagement.createPPPPCamera(this, did, user, pwd) == null) {
					SystemValue.updateCameraStatus(did, CameraCoreDefine.PPPP_STATUS_INVALID_ID);
				}
			}
		}
		// The cursor is closed only after the whole loop; an exception inside the loop would leave
		// it open.
		cursor.close();
	}

	private View getTabItemView(int index) {
		// Inflated without a parent, because the tab widget attaches the view itself.
		View view = LayoutInflater.from(this).inflate(R.layout.tab_item_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.tabimage);
		imageView.setImageResource(imageArray[index]);
		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(textArray[index]);
		return view;
	}

	/** 显示或隐藏底部标签栏 */
	public void showTabbar(boolean bShow) {
		mTabHost.getTabWidget().setVisibility(bShow ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The camera objects are released first, before the SDK is torn down.
		PPPPCameraManagement.removeAll();
		CameraSDK.unInit(this);
		main_activity = null;
	}
}
