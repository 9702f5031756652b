/*
 * First smart-connect screen: it only shows the set-up instructions and moves on to
 * SmartWiFiConnectActivity.
 */
package com.galtelor.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.galtelor.base.BaseActivity;

import object.secu.client.R;

/**
 * Smart connect's first step: tells the user to reset the camera into set-up mode, then goes on to
 * SmartWiFiConnectActivity for the Wi-Fi name and password.
 */
public class SmartConnectCameraActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smart_connect_camera_activity);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_next) {
			startActivity(new Intent(this, SmartWiFiConnectActivity.class));
		}
		// Both Back and Next finish this screen, so it never stays in the back stack.
		finish();
	}
}
