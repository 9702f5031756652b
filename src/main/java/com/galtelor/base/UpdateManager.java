/*
 * Runs a two-step update. checkUpdate fetches and parses the version file on whatever thread calls
 * it and only posts a message code; the main-thread handler turns each code into a toast or
 * dialog. Accepting the notice opens a progress dialog and starts DownloadApkThread, which streams
 * the file, posts progress after every chunk and posts DOWNLOAD_FINISH to launch the installer.
 * mName, mApkUrl, mApkFile, progress and cancelUpdate are shared between these threads through
 * plain fields.
 */
package com.galtelor.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import object.secu.client.R;

/**
 * Update check: reads the newest version from the update server's version file (properties
 * versionCode, name, url; url may be relative to the file), offers a newer one and downloads it
 * into the app's (external) files dir for the installer. The version file's address is the system
 * property update.url, by default the stand-in server on this machine (stubs/update).
 */
public class UpdateManager {

	/**
	 * Message codes the worker threads post to mHandler; each case of handleMessage handles one of
	 * them.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int NO_UPDATE = 3;
	private static final int NEW_VERSION = 4;
	private static final int NETWORK_DOWN = 5;

	private Context mContext;
	private String mName;
	private URL mApkUrl;
	private File mApkFile;
	private int progress;
	private boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	// checkUpdate runs on AboutFragment's UpdateThread; dialogs and toasts run on the main thread.
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			case NO_UPDATE:
				Toast.makeText(mContext, R.string.string_latest_version, Toast.LENGTH_LONG).show();
				break;
			case NEW_VERSION:
				showNoticeDialog();
				break;
			case NETWORK_DOWN:
				// A failed check arrives before any download dialog exists, so the dismiss is
				// guarded.
				if (mDownloadDialog != null) {
					mDownloadDialog.dismiss();
				}
				Toast.makeText(mContext, R.string.string_network_down, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/** 检测软件更新 */
	public void checkUpdate() {
		try {
			URL url = new URL(System.getProperty("update.url", "http://127.0.0.1:8090/version.properties"));
			Properties version = new Properties();
			InputStream is = url.openStream();
			version.load(is);
			is.close();
			// Any failure here, whether a missing versionCode, a non-numeric one or a read error,
			// falls to the catch and shows the network toast.
			int serviceCode = Integer.parseInt(version.getProperty("versionCode").trim());
			mName = version.getProperty("name");
			// The url property is resolved against the version file's own URL, so a bare file name
			// points next to the version file and an absolute URL is used as it is.
			mApkUrl = new URL(url, version.getProperty("url"));
			int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			// Only a strictly higher server code offers the update: server 12 against installed 12
			// reports the latest version.
			mHandler.sendEmptyMessage(serviceCode > versionCode ? NEW_VERSION : NO_UPDATE);
		} catch (Exception e) {
			mHandler.sendEmptyMessage(NETWORK_DOWN);
		}
	}

	private void showNoticeDialog() {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.string_new_version)
				.setMessage(mName)
				.setPositiveButton(R.string.string_update, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				})
				.setNegativeButton(R.string.str_cancel, null)
				.show();
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.string_downloading)
				.setView(v)
				.setNegativeButton(R.string.string_cancel_download, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cancelUpdate = true;
					}
				})
				.show();
		new DownloadApkThread().start();
	}

	private class DownloadApkThread extends Thread {
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) mApkUrl.openConnection();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				// The saved file takes the last segment of the download URL's path as its name.
				mApkFile = new File(mContext.getExternalFilesDir(null), new File(mApkUrl.getPath()).getName());
				FileOutputStream fos = new FileOutputStream(mApkFile);
				int count = 0;
				byte[] buf = new byte[4096];
				int numread;
				// cancelUpdate is checked before every 4096-byte read, so a cancel stops the copy
				// after the current chunk and skips DOWNLOAD_FINISH.
				while (!cancelUpdate && (numread = is.read(buf)) > 0) {
					fos.write(buf, 0, numread);
					count += numread;
					// The multiplication is done in long so large counts cannot overflow:
					// 1,000,000 of 4,000,000 bytes gives 100,000,000 / 4,000,000 = 25.
					progress = (int) (count * 100L / length);
					mHandler.sendEmptyMessage(DOWNLOAD);
				}
				fos.close();
				is.close();
				if (!cancelUpdate) {
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(NETWORK_DOWN);
			}
		}
	}

	/** 安装APK文件 */
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
		// Needed to start an activity from a mContext that is not an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
