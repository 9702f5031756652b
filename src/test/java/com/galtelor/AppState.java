package com.galtelor;

import com.galtelor.base.PPPPCameraManagement;
import com.galtelor.base.SystemValue;
import com.galtelor.utils.DataBaseHelper;
import com.velrevia.control.HiCamera;

import java.lang.reflect.Field;
import java.util.Map;

import pribenex.camera.nativecaller.NativeCaller;

/**
 * Robolectric gives each test a new application but keeps static state: call reset() first so
 * that the database singleton opens the new test's database, no camera is left over, and the
 * stand-in cameras start again as new (user admin, empty password).
 */
public final class AppState {

	public static void reset() throws Exception {
		Field instance = DataBaseHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		PPPPCameraManagement.m_PPPPCameraList.clear();
		SystemValue.clearCameraList();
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
}
