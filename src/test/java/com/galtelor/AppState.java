package com.galtelor;

import com.galtelor.base.PPPPCameraManagement;
import com.galtelor.base.SystemValue;
import com.galtelor.utils.DataBaseHelper;

import java.lang.reflect.Field;

/**
 * Robolectric gives each test a new application but keeps the app's static state: call reset()
 * first so that the database singleton opens the new test's database and no camera is left over.
 */
public final class AppState {

	public static void reset() throws Exception {
		Field instance = DataBaseHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		PPPPCameraManagement.m_PPPPCameraList.clear();
		SystemValue.clearCameraList();
	}
}
