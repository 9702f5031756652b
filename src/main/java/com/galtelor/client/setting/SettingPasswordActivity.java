/*
 * Changes one camera's admin password. Validation is local: the old password is compared with the
 * app's stored CameraParamsBean, not checked by the camera. OK stores the new password in
 * strNewPwd and sends PPPP_SetPassword. On a successful PPPPUserSettingResult, that value is
 * written into the bean, the database row and the camera's m_strPwd. Unlike the other settings
 * screens, nothing is requested at start, and the user name comes from the stored entry.
 */
package com.galtelor.client.setting;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.galtelor.base.BaseActivity;
import com.galtelor.base.PPPPCameraManagement;
import com.galtelor.base.SystemValue;
import com.galtelor.bean.CameraParamsBean;
import com.galtelor.utils.DataBaseHelper;

import object.secu.client.R;

import pribenex.camera.core.PPPPCamera;

/**
 * Password of one camera ("cameraid" extra). The old password must match the app's entry and the
 * new one is typed twice. Once the camera accepts it, the app's entry (list, database) and the
 * connection take the new password, so the next log-in uses it.
 */
public class SettingPasswordActivity extends BaseActivity implements View.OnClickListener,
		PPPPCamera.IPPPPUserParamCallback {

	private String strDID;
	private PPPPCamera mCamera;

	private EditText editOldPwd;
	private EditText editNewPwd;
	private EditText editNewPwd2;

	/**
	 * Set just before the request goes out. While it is null no change has been sent from this
	 * screen, and any result then counts as a failure.
	 */
	private String strNewPwd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_password_activity);

		strDID = getIntent().getStringExtra("cameraid");

		editOldPwd = (EditText) findViewById(R.id.edit_old_pwd);
		editNewPwd = (EditText) findViewById(R.id.edit_new_pwd);
		editNewPwd2 = (EditText) findViewById(R.id.edit_new_pwd2);
		findViewById(R.id.user_ok).setOnClickListener(this);
		findViewById(R.id.user_cancel).setOnClickListener(this);
		((CheckBox) findViewById(R.id.cbox_show_admin_pwd))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Checked shows plain text in all three fields; unchecked masks them
						// again.
						TransformationMethod method = isChecked ? HideReturnsTransformationMethod
								.getInstance() : PasswordTransformationMethod.getInstance();
						editOldPwd.setTransformationMethod(method);
						editNewPwd.setTransformationMethod(method);
						editNewPwd2.setTransformationMethod(method);
					}
				});

		// The admin name is only displayed and is never sent or changed here.
		CameraParamsBean bean = SystemValue.getCameraItemByDID(strDID);
		if (bean != null) {
			((TextView) findViewById(R.id.edit_admin_name)).setText(bean.getUser());
		}

		mCamera = PPPPCameraManagement.getPPPPCameraByDID(strDID);
		if (mCamera != null) {
			// Only the listener is set; the camera is first contacted when OK is pressed.
			mCamera.PPPP_SetUserParamListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_cancel:
			finish();
			break;
		case R.id.user_ok:
			// Checks run in order and stop at the first failure: missing entry or wrong old
			// password, empty new password, mismatched entries, then new equal to old. For
			// example, old "a" with new "b" twice passes, while new "a" twice fails at the last
			// check.
			CameraParamsBean bean = SystemValue.getCameraItemByDID(strDID);
			String oldPwd = editOldPwd.getText().toString();
			String newPwd = editNewPwd.getText().toString();
			String newPwd2 = editNewPwd2.getText().toString();
			if (bean == null || !oldPwd.equals(bean.getPwd())) {
				showToast(R.string.string_old_pwd_wrong);
				break;
			}
			if (newPwd.length() == 0) {
				showToast(R.string.string_new_pwd_empty);
				break;
			}
			if (!newPwd.equals(newPwd2)) {
				showToast(R.string.string_new_pwd_diff);
				break;
			}
			if (newPwd.equals(oldPwd)) {
				showToast(R.string.string_same_pwd);
				break;
			}
			// With no camera nothing is sent and no message appears.
			if (mCamera != null) {
				strNewPwd = newPwd;
				mCamera.PPPP_SetPassword(newPwd);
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
			mCamera.PPPP_SetUserParamListener(null);
		}
	}

	@Override
	public void PPPPUserSettingResult(final boolean success) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A result that arrives before any save from this screen is treated as a failure
				// and changes nothing.
				if (!success || strNewPwd == null) {
					showToast(R.string.user_set_failed);
					return;
				}
				// 相机已接受: 列表, 数据库和连接都用新密码
				CameraParamsBean bean = SystemValue.getCameraItemByDID(strDID);
				if (bean != null) {
					bean.setPwd(strNewPwd);
					// The DID is passed both as the row key and as the stored ID, and the name and
					// user keep their current values.
					DataBaseHelper.getInstance(SettingPasswordActivity.this).updateCamera(strDID,
							bean.getName(), strDID, bean.getUser(), strNewPwd);
				}
				if (mCamera != null) {
					mCamera.m_strPwd = strNewPwd;
				}
				showToast(R.string.user_set_success);
				finish();
			}
		});
	}
}
