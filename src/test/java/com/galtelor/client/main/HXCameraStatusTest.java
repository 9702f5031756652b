/*
 * Checks the connection status of a camera whose DID begins with AAAA, which the app creates as an
 * HXCamera. It covers a first start, a restart and a wrong password, reading the status from
 * SystemValue and waiting on it with AppState.waitForStatus.
 */
package com.galtelor.client.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galtelor.AppState;
import com.galtelor.base.PPPPCameraManagement;
import com.galtelor.base.SystemValue;
import com.galtelor.utils.DataBaseHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pribenex.camera.core.HXCamera;
import pribenex.camera.core.PPPPCamera;

/** An HX camera (driven by HXCamera through the HX SDK): its status in the list. */
@RunWith(RobolectricTestRunner.class)
public class HXCameraStatusTest {

	@Rule
	public final AppState state = new AppState();

	/**
	 * The AAAA prefix is what the first test expects to produce an HXCamera instance.
	 */
	private static final String DID = "AAAA-123456-ABCDE";
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> main;

	@Test
	public void onlineAndOnlineAgainAfterRestart() throws Exception {
		DataBaseHelper.getInstance(app).createCamera("Hall", DID, "admin", "");
		main = AppState.startMain();
		PPPPCamera first = PPPPCameraManagement.getPPPPCameraByDID(DID);
		assertEquals(HXCamera.class, first.getClass());
		AppState.waitForStatus(DID, 2);

		// After the restart the list must hold a single entry, but backed by a new camera object
		// that has to come online again.
		main.pause().stop().destroy();
		main = AppState.startMain();
		assertEquals(1, SystemValue.getCount());
		assertNotSame(first, PPPPCameraManagement.getPPPPCameraByDID(DID));
		AppState.waitForStatus(DID, 2);
	}

	@Test
	public void wrongPasswordShowsTheLoginError() throws Exception {
		DataBaseHelper.getInstance(app).createCamera("Hall", DID, "admin", "guess");
		main = AppState.startMain();
		// Saved with the password guess, the camera must reach status 8. A further 300 ms plus an
		// idle then checks that the status stays 8 after later queued work has run.
		AppState.waitForStatus(DID, 8);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(8, SystemValue.getCameraItemByDID(DID).getStatus());
	}
}
