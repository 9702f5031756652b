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

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import pribenex.camera.nativecaller.NativeCaller;

/**
 * Robolectric gives each test a new application but keeps static state and the main looper: call
 * reset() first so that the database singleton opens the new test's database, no camera is left
 * over, and the stand-in cameras start again as new (user admin, empty password); start the app
 * with startMain() and end with leave(), so that no camera answer meant for a screen that a test
 * left reaches the next test.
 */
public final class AppState {

	private static final List<ActivityController<MainActivity>> started = new ArrayList<ActivityController<MainActivity>>();

	public static void reset() throws Exception {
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

	/**
	 * Leaves every launcher screen that the test started and has not left (MainActivity closes the
	 * cameras), then handles each camera answer still on its way: done once the main looper has had
	 * nothing to do for half a second.
	 */
	public static void leave() throws InterruptedException {
		for (ActivityController<MainActivity> main : started) {
			if (!main.get().isDestroyed()) main.pause().stop().destroy();
		}
		started.clear();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long quietSince = System.currentTimeMillis(), deadline = quietSince + 10000;
		while (System.currentTimeMillis() - quietSince < 500) {
			if (!looper.isIdle()) {
				looper.idle();
				quietSince = System.currentTimeMillis();
			}
			if (System.currentTimeMillis() > deadline) throw new AssertionError("camera answers go on after leaving");
			Thread.sleep(20);
		}
	}
}
