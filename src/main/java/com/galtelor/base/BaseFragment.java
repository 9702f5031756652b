/*
 * Base fragment that supplies toast and string helpers plus a single loading spinner whose
 * dismissal is reported to an optional MyDismiss callback. Every helper calls getActivity or
 * getResources, so it must be called while the fragment is attached.
 */
package com.galtelor.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.widget.Toast;

public class BaseFragment extends Fragment{

	private ProgressDialog progressDialog;

	public void showToast(String content) {
		Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
	}
	
	public void showToast(int rid) {
		Toast.makeText(getActivity(), getResources().getString(rid), Toast.LENGTH_SHORT).show();
	}
	
	public void showToastLong(int rid) {
		Toast.makeText(getActivity(), getResources().getString(rid), Toast.LENGTH_LONG).show();
	}
	
	public String returnString(int rid) {
		return getResources().getString(rid);
	}
	
	
	/**
	 * The callback is read when the dialog is dismissed, not when it is shown, so it can be set or
	 * replaced after showLoadingProgress.
	 */
	MyDismiss myDismiss;
	public void setOnLoadingProgressDismissListener(MyDismiss dismiss) {
		myDismiss  = dismiss;
	}
	public interface MyDismiss {
		public void OnDismiss();
	}
	
	public void showLoadingProgress(int resid, boolean bCancelable) {
		// Each call builds a new dialog and overwrites the field, so dismissLoadingProgress acts
		// only on the most recent one.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Both branches block outside touches; bCancelable only decides whether the back key can
		// cancel the dialog.
		if (bCancelable) {
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
		} else {
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		
		progressDialog.setMessage(getText(resid));
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (myDismiss != null) {
					myDismiss.OnDismiss();
				}
			}
		});
		progressDialog.show();
	}
	
	public void dismissLoadingProgress() {
		// The null check covers calls made before any dialog was shown; isShowing skips a dialog
		// that is already gone.
		if(progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}

	
	
}
