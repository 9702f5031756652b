/*
 * Supplies a short toast for a string resource id to every activity that extends it.
 */
package com.galtelor.base;

import android.app.Activity;
import android.widget.Toast;

/**
 * Base of every screen, giving activities the same toast helper that BaseFragment gives fragments.
 */
public class BaseActivity extends Activity {

	public void showToast(int rid) {
		Toast.makeText(this, getResources().getString(rid), Toast.LENGTH_SHORT).show();
	}
}
