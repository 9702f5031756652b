/*
 * Before each test, before() clears by reflection the database singleton and the device maps
 * inside NativeCaller and HiCamera. startMain records each launched activity so after() can
 * destroy it, then runs the main looper until it has stayed idle for 500 ms, failing if work keeps
 * arriving past 10 s. waitFor and waitForStatus poll a condition while running the main looper,
 * for results that come from background threads.
 */
package com.galtelor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galtelor.base.PPPPCameraManagement;
import com.galtelor.base.SharedData;
import com.galtelor.base.SystemValue;
import com.galtelor.client.main.MainActivity;
import com.galtelor.utils.DataBaseHelper;
import com.velrevia.control.HiCamera;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import pribenex.camera.nativecaller.NativeCaller;

/**
 * A test's rule. Robolectric keeps static state and the main looper from test to test: before one,
 * the database singleton, the camera lists and the stand-in cameras start again as new; after it,
 * the app that startMain() started is left and its cameras' last answers handled.
 */
public final class AppState extends ExternalResource {

	private static final List<ActivityController<MainActivity>> started = new ArrayList<ActivityController<MainActivity>>();

	@Override
	protected void before() throws Exception {
		// Dropping the singleton makes the next getInstance build a fresh helper for this test's
		// application.
		Field instance = DataBaseHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		PPPPCameraManagement.m_PPPPCameraList.clear();
		SystemValue.clearCameraList();
		SharedData.g_bOpenAlarmCallDlg = false;
		clear(NativeCaller.class, "s_cams");
		clear(HiCamera.class, "devices");
	}

	private static void clear(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		Map<?, ?> map = (Map<?, ?>) field.get(null);
		// Locks on the class object, the monitor its synchronized static methods would use, so
		// such a method cannot be mid-update while the map is cleared.
		synchronized (type) {
			map.clear();
		}
	}

	/** The app started at its launcher screen. */
	public static ActivityController<MainActivity> startMain() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		started.add(main);
		return main;
	}

	/** Waits up to 10 s for cond, the main looper handled meanwhile. */
	public static void waitFor(String what, Callable<Boolean> cond) throws Exception {
		// 500 rounds with a 20 ms sleep give about 10 s, plus the time spent idling the looper.
		for (int i = 0; i < 500; i++) {
			// Idling first runs posted main-thread work, so a condition set by a handler callback
			// can become true in the same round.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out: " + what);
	}

	/** Waits for the camera's status in the app's list. */
	public static void waitForStatus(String did, int status) throws Exception {
		// If the lookup yields null the lambda throws NullPointerException, and the wait ends with
		// that error instead of timing out.
		waitFor(did + " status " + status, () -> SystemValue.getCameraItemByDID(did).getStatus() == status);
	}

	/** Done once the main looper has had nothing to do for half a second. */
	@Override
	protected void after() {
		for (ActivityController<MainActivity> main : started) {
			// Activities the test has already destroyed are skipped.
			if (!main.get().isDestroyed()) main.pause().stop().destroy();
		}
		started.clear();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long quietSince = System.currentTimeMillis(), deadline = quietSince + 10000;
		// quietSince moves forward whenever the looper had work, so the loop ends only after 500
		// ms with nothing pending; a message every 100 ms would keep it going until the 10 s
		// deadline throws.
		while (System.currentTimeMillis() - quietSince < 500) {
			if (!looper.isIdle()) {
				looper.idle();
				quietSince = System.currentTimeMillis();
			}
			if (System.currentTimeMillis() > deadline) throw new AssertionError("camera answers go on after leaving");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
