/*
 * Starts MainActivity under the AppState rule with zero, one or two saved cameras. It checks the
 * fragment behind each tab, the camera list, and the add block shown for an empty list, and that
 * leaving the screen early empties the camera list of PPPPCameraManagement.
 */
package com.galtelor.client.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import org.robolectric.RuntimeEnvironment;

import com.galtelor.AppState;
import com.galtelor.base.PPPPCameraManagement;
import com.galtelor.base.SystemValue;
import com.galtelor.utils.DataBaseHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import object.secu.client.R;

/** The start screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public final AppState state = new AppState();

	@Test
	public void savedCameraIsListedUnderFiveTabs() {
		DataBaseHelper.getInstance(RuntimeEnvironment.getApplication())
				.createCamera("Door", "VSTC-123456-ABCDE", "admin", "");
		MainActivity activity = AppState.startMain().get();
		shadowOf(Looper.getMainLooper()).idle();

		TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		Class<?>[] tabs = { CameraFragment.class, PictureFragment.class, VideoFragment.class, AlarmFragment.class,
				AboutFragment.class };
		// Visits the tabs from last to first, idling after each switch so the fragment change
		// lands. It ends on tab 0, the CameraFragment, whose list is looked up next.
		for (int i = tabs.length - 1; i >= 0; i--) {
			tabHost.setCurrentTab(i);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(tabs[i], activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getClass());
		}
		ListView list = (ListView) activity.findViewById(R.id.listviewCamera);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("VSTC-123456-ABCDE", SystemValue.getCameraItem(0).getDid());
		assertEquals(View.GONE, activity.findViewById(R.id.linear_add_new).getVisibility());
	}

	@Test
	public void withoutCamerasTheBigAddButtonShows() {
		MainActivity activity = AppState.startMain().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_add_new).getVisibility());
		// isShown also requires every ancestor to be visible, so this checks that the add button
		// is really on screen.
		assertTrue(activity.findViewById(R.id.big_add_camera).isShown());
	}

	/** Left while its cameras connect: the rule then handles their answers, for a screen that is gone. */
	@Test
	public void leftWhileCamerasConnect() throws Exception {
		DataBaseHelper db = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication());
		// The AAAA DID is the prefix the HX test shows becoming an HXCamera; the other is a VSTC
		// DID.
		db.createCamera("Door", "VSTC-123456-ABCDE", "admin", "");
		db.createCamera("Yard", "AAAA-123456-ABCDE", "admin", "");
		ActivityController<MainActivity> main = AppState.startMain();
		Thread.sleep(700);   // answers queued, not yet handled
		// The looper is never idled, so destruction runs before any of those pending answers. The
		// camera list must still be empty afterwards.
		main.pause().stop().destroy();
		assertTrue(PPPPCameraManagement.m_PPPPCameraList.isEmpty());
	}
}
