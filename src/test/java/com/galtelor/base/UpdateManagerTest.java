/*
 * Drives the app's version check end to end against a local HTTP server that serves files from a
 * temporary folder. Each test writes version.properties and sometimes an APK, points the app at
 * the server through the update.url system property, and taps the about tab's check-version row.
 * It then polls the main looper for the resulting dialog, toast or install intent. stop() shuts
 * the server and clears the property after each test.
 */
package com.galtelor.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TabHost;

import com.galtelor.AppState;
import com.galtelor.client.main.MainActivity;

import java.io.File;
import java.nio.file.Files;

import object.secu.client.R;

import org.junit.After;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import update.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

	@Rule
	public final AppState state = new AppState();

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private UpdateServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	/** The stand-in server offers versionCode; the app's manifest has 1. */
	private void serve(int versionCode) throws Exception {
		// For example serve(2) writes versionCode=2, name=IPCam 2 and url=IPCam.apk.
		Files.write(new File(dir.getRoot(), "version.properties").toPath(),
				("versionCode=" + versionCode + "\nname=IPCam " + versionCode + "\nurl=IPCam.apk\n").getBytes());
		// Port 0 is passed, and getPort gives the port actually used for the URL.
		server = new UpdateServer(0, dir.getRoot());
		// This property is the only thing that points the app at the server, so it must be set
		// before tapCheckVersion.
		System.setProperty("update.url", "http://127.0.0.1:" + server.getPort() + "/version.properties");
	}

	@After
	public void stop() {
		if (server != null) server.stop();
		// Cleared so one test's port cannot reach the next test.
		System.clearProperty("update.url");
	}

	/** The about tab as the app shows it, its "check version" row tapped. */
	private void tapCheckVersion() {
		MainActivity activity = AppState.startMain().get();
		TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(4); // what tapping the about tab does
		// Runs the fragment change at once so the about tab's views exist before findViewById.
		activity.getSupportFragmentManager().executePendingTransactions();
		activity.findViewById(R.id.linear_checkversion).performClick();
	}

	private AlertDialog waitForUpdateDialog(AlertDialog previous) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog is also an AlertDialog and is skipped, and previous is skipped so the
			// offer, still the latest dialog, is not returned again as the download dialog.
			if (d != null && !(d instanceof ProgressDialog) && d != previous) return d;
			Thread.sleep(20);
		}
		throw new AssertionError("no update dialog");
	}

	private String waitForToast() throws InterruptedException {
		// The toast is checked before each sleep, so one shown directly by the tap is caught
		// without waiting.
		for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		byte[] apk = new byte[200000];
		// Varying bytes, so a download that writes zeros or the wrong data fails
		// assertArrayEquals.
		for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 31);
		Files.write(new File(dir.getRoot(), "IPCam.apk").toPath(), apk);
		// Version 2 against the manifest's 1, so an offer is expected.
		serve(2);

		tapCheckVersion();
		AlertDialog offer = waitForUpdateDialog(null);
		assertEquals(app.getString(R.string.string_new_version), shadowOf(offer).getTitle().toString());
		assertTrue(offer.isShowing());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog download = waitForUpdateDialog(offer);
		ProgressBar bar = (ProgressBar) download.findViewById(R.id.update_progress);

		Intent install = null;
		// Up to 1000 rounds, about 20 s, since the download runs off the main thread; the install
		// intent is the sign that it finished.
		for (int i = 0; i < 1000 && install == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			install = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Reading the file the intent points at proves the whole APK was saved there.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertEquals(100, bar.getProgress());
		// A full bar and a closed dialog show that the download finished cleanly, not just that it
		// started.
		assertFalse(download.isShowing());
	}

	@Test
	public void sameVersionGivesLatestVersionToast() throws Exception {
		// Equal versions: no dialog is expected, only the toast.
		serve(1);
		tapCheckVersion();
		assertEquals(app.getString(R.string.string_latest_version), waitForToast());
	}

	@Test
	public void unreachableServerGivesNetworkDownToast() throws Exception {
		serve(2);
		// The URL stays set but nothing answers on that port, so the check fails to connect.
		server.stop();
		server = null;
		tapCheckVersion();
		assertEquals(app.getString(R.string.string_network_down), waitForToast());
	}
}
