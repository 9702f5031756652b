/*
 * Form for entering a camera's name, ID, user and password, in add mode or edit mode depending on
 * the camera_option extra. onCreate reads the intent extras into fields, findView binds the
 * widgets, and InitParams fills them and attaches listeners, so findView must run before
 * InitParams. On confirm, done checks the input and hands it to CameraFragment.cameraContext,
 * adding a new camera or updating the one known by its old ID.
 */
package com.galtelor.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.galtelor.base.BaseActivity;
import com.galtelor.base.PreferencesSetting;
import com.galtelor.client.main.CameraFragment;
import com.galtelor.client.main.MainActivity;

import object.secu.client.R;

public class AddCameraActivity extends BaseActivity implements View.OnClickListener {
	private EditText devNameEdit = null;
	private EditText userEdit = null;
	private EditText pwdEdit = null;
	private EditText didEdit = null;
	private Button back;
	private Button done;
	private String strName = "admin";
	private String strUser = "";
	private String strPwd = "";
	private String strOldDID = "";
	/**
	 * 65535 marks add mode. Any other value means edit mode, and 2 also switches the title to
	 * edit.
	 */
	private int option = 65535;
	private TextView textViewAddCamera = null;
	private CheckBox cbox_show_pwd = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_camera);
		Intent in = getIntent();

		option = in.getIntExtra("camera_option", 65535);
		strName = in.getStringExtra("camera_name");
		strOldDID = in.getStringExtra("cameraid");
		// A missing or empty name falls back to "WIFICAM", so a search result passed with an empty
		// name arrives prefilled.
		if(strName == null || strName.length() == 0)
		{
			strName = "WIFICAM";
		}
			if(strOldDID == null)
				strOldDID = "";
		strUser = "admin";
		// In add mode the user stays "admin" and the password empty, even when camera_user and
		// camera_pwd extras are present.
		if (option != 65535) {
			strUser = in.getStringExtra("camera_user");
			strPwd = in.getStringExtra("camera_pwd");
		}
		findView();
		InitParams();
		
		// The show-password choice is a stored preference, so the field starts visible or masked
		// as it was left last time.
		boolean bShowPwd = PreferencesSetting.getShowPwdState(this);
		cbox_show_pwd.setChecked(bShowPwd);
		
		if(bShowPwd){
			pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}else{
			pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

	private void InitParams() {
		if (option == 2) {
			textViewAddCamera.setText(R.string.edit_camera);
		} else {
			textViewAddCamera.setText(R.string.add_camera);
		}
		
		if (option != 65535) {
			pwdEdit.setText(strPwd);
		}
		Log.w("TEST", strName + " === " + strOldDID);
		didEdit.setText(strOldDID);
		userEdit.setText(strUser);
		devNameEdit.setText(strName);
		back.setOnClickListener(this);
		done.setOnClickListener(this);
		
		// Each toggle stores the preference before changing the field's masking, keeping both in
		// step.
		cbox_show_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean  bSetPwdState) {
				
				PreferencesSetting.setShowPwdState(AddCameraActivity.this, bSetPwdState);
				
				if(bSetPwdState){
					pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}

				
			}
			
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void findView() {
		back = (Button) findViewById(R.id.back);
		done = (Button) findViewById(R.id.done);
		devNameEdit = (EditText) findViewById(R.id.editDevName);
		userEdit = (EditText) findViewById(R.id.editUser);
		pwdEdit = (EditText) findViewById(R.id.editPwd);
		didEdit = (EditText) findViewById(R.id.editDID);
		cbox_show_pwd = (CheckBox) findViewById(R.id.cbox_show_pwd);
		textViewAddCamera = (TextView)findViewById(R.id.textview_add_camera);
	}
	
	/** hide keyboard after user finished input**/
	void hideSoftKeyboard() 
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			hideSoftKeyboard();
			break;
		case R.id.done:
			done();
			hideSoftKeyboard();
			break;
		}
	}

	private void done() {
		// These locals read what the user typed and hide the same-named fields, which only seeded
		// the form.
		String strDevName = devNameEdit.getText().toString();
		String strUser = userEdit.getText().toString();
		String strPwd = pwdEdit.getText().toString();
		String strDID = didEdit.getText().toString();
		
		// Name, ID and user must be non-empty, but the password may be blank; the first empty
		// field shows its toast and stops.
		if(strDevName.length() == 0)
		{
			showToast(R.string.input_camera_name);
			return;
		}
		if(strDID.length() == 0)
		{
			showToast(R.string.input_camera_id);
			return;
		}
		if(strUser.length() == 0)
		{
			showToast(R.string.input_camera_user);
			return;
		}		
		
		// Adding starts MainActivity, while editing just closes this screen. Editing passes the ID
		// from the intent as the old ID, so the record is found even when the user changed the ID.
		if (option == 65535) {
			CameraFragment.cameraContext.smartAddCamera(strDevName, strDID, strUser, strPwd);
			Intent in = new Intent(this, MainActivity.class);
			startActivity(in);
		} else {
			CameraFragment.cameraContext.updateCamera(strOldDID, strDID,
					strDevName, strUser, strPwd);
			this.finish();
		}
	}
}
