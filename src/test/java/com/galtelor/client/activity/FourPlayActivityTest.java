/*
 * Checks the four-screen view with two saved cameras that the test names SP and HX. Both are
 * created in the database and the app is started, and the test waits until both report status 2,
 * which its waitFor label calls online. The app-home button then opens FourPlayActivity. Tapping
 * the list puts each camera's monitor view into a screen slot, and a long press on a slot stops
 * that camera. The back key asks before leaving, and destroying the activity also stops any camera
 * still playing.
 */
package com.galtelor.client.activity;

import static com.galtelor.AppState.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.RelativeLayout;

import org.robolectric.RuntimeEnvironment;

import com.galtelor.AppState;
import com.galtelor.base.PPPPCameraManagement;
import com.galtelor.base.SystemValue;
import com.galtelor.client.main.MainActivity;
import com.galtelor.utils.DataBaseHelper;

import java.time.Duration;

import object.secu.client.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import pribenex.camera.utils.MyHiGLMonitor;
import pribenex.camera.utils.SPGLMonitor;

/** The four-screen view from the app-home button, with an SP and an HX camera. */
@RunWith(RobolectricTestRunner.class)
public class FourPlayActivityTest {

	/**
	 * The rule supplies the app state around the test, including the static waitFor used here.
	 */
	@Rule
	public final AppState state = new AppState();

	/**
	 * Two DIDs, one for each kind of camera; the casts below expect an SPGLMonitor for the first
	 * and a MyHiGLMonitor for the second.
	 */
	private static final String SP = "VSTC-123456-ABCDE", HX = "AAAA-222222-ABCDE";

	@Test
	public void camerasFillSlotsLongPressStopsOneBackAsks() throws Exception {
		DataBaseHelper db = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication());
		db.createCamera("Door", SP, "admin", "");
		db.createCamera("Yard", HX, "admin", "");
		ActivityController<MainActivity> main = AppState.startMain();
		// Camera items 0 and 1 follow the order of creation; both must reach status 2 before
		// playing makes sense.
		waitFor("online", () -> SystemValue.getCameraItem(0).getStatus() == 2 && SystemValue.getCameraItem(1).getStatus() == 2);
		main.get().findViewById(R.id.app_home).performClick();
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		ActivityController<FourPlayActivity> four = Robolectric.buildActivity(FourPlayActivity.class, intent).setup();
		FourPlayActivity activity = four.get();

		ListView list = (ListView) activity.findViewById(R.id.listviewCamera);
		assertEquals(2, list.getAdapter().getCount());
		// Tapping rows fills screens in order: row 0 goes to screen1 and row 1 to screen2, and
		// tapping row 0 again adds nothing, which screen3 staying empty proves.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 1);
		list.performItemClick(null, 0, 0); // already playing: no second slot
		RelativeLayout screen1 = (RelativeLayout) activity.findViewById(R.id.screen1);
		RelativeLayout screen2 = (RelativeLayout) activity.findViewById(R.id.screen2);
		RelativeLayout screen3 = (RelativeLayout) activity.findViewById(R.id.screen3);
		final SPGLMonitor spMonitor = (SPGLMonitor) screen1.getChildAt(0);
		final MyHiGLMonitor hiMonitor = (MyHiGLMonitor) screen2.getChildAt(0);
		assertEquals(0, screen3.getChildCount());
		// Waits until both monitors have drawn a decoded frame, so the long press below stops a
		// camera that is really streaming.
		waitFor("frames", () -> spMonitor.h264Render.getBitmap() != null && hiMonitor.getDrawable() != null);

		// long press on the first slot stops its camera and frees the slot
		long t = SystemClock.uptimeMillis();
		// A long press is simulated as a DOWN, then the looper's clock is moved 50 ms past the
		// system long-press timeout so the pending long-press check fires, then an UP.
		spMonitor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
		spMonitor.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(0, screen1.getChildCount());
		// The camera object looked up by its DID must have stopped its video, not just lost its
		// view.
		assertFalse(PPPPCameraManagement.getPPPPCameraByDID(SP).m_bVideoStarted);
		// The other slot is untouched.
		assertEquals(1, screen2.getChildCount());

		// back asks first; OK stops the rest and leaves
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.play_four_exit2), shadowOf(ask).getMessage().toString());
		// Only the positive button of the confirm dialog finishes the activity and clears the
		// remaining slot.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals(0, screen2.getChildCount());
		// The activity is taken through its lifecycle to the end so a second instance can be
		// started from the same intent.
		four.pause().stop().destroy();

		// left without the dialog (the system destroys it): its cameras stop all the same
		four = Robolectric.buildActivity(FourPlayActivity.class, intent).setup();
		((ListView) four.get().findViewById(R.id.listviewCamera)).performItemClick(null, 0, 0);
		// Playing again in a new instance restarts the SP camera's video.
		assertTrue(PPPPCameraManagement.getPPPPCameraByDID(SP).m_bVideoStarted);
		four.pause().stop().destroy();
		// Destroying the activity without the dialog must still stop the camera, as happens when
		// the system ends it.
		assertFalse(PPPPCameraManagement.getPPPPCameraByDID(SP).m_bVideoStarted);
		main.pause().stop().destroy();
	}
}
