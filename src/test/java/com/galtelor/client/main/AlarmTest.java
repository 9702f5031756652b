/*
 * Checks what the app does when a camera raises an alarm, and how the switches on the about tab
 * change that. startOnline saves one camera and waits until its status is 2. A call into the
 * native layer then raises an alarm; with the default settings it is logged, posts a notification
 * and starts the ring screen. The log can then be opened from the alarm tab. With both switches
 * turned off, an alarm from an HX camera is only logged, and neither a notification nor a ring
 * screen appears.
 */
package com.galtelor.client.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galtelor.AppState;
import com.galtelor.base.PreferencesSetting;
import com.galtelor.client.activity.AlarmCallActivity;
import com.galtelor.client.activity.AlarmLogActivity;
import com.galtelor.utils.DataBaseHelper;
import com.velrevia.control.HiCamera;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import object.secu.client.R;

import pribenex.camera.nativecaller.NativeCaller;

/** An alarm from a camera, with the about tab's switches. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	@Rule
	public final AppState state = new AppState();

	@Before
	public void setUp() throws Exception {
		// Every MediaPlayer data source reports a 1000 ms duration with no preparation delay, so
		// the ring sound can be prepared and played in the test.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MainActivity startOnline(String did) throws Exception {
		DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).createCamera("Door", did, "admin", "");
		MainActivity main = AppState.startMain().get();
		AppState.waitForStatus(did, 2);
		return main;
	}

	private static int logRows(String did) {
		return DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).queryAllAlarmLog(did).getCount();
	}

	private static void waitForLog(String did) throws InterruptedException {
		// Polls for up to 150 × 20 ms, about 3 s, idling the looper each time, because the log row
		// is written off the main thread; exactly one row must result.
		for (int i = 0; i < 150 && logRows(did) == 0; i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(1, logRows(did));
	}

	private static int notifications() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications().size();
	}

	@Test
	public void byDefaultAnAlarmIsLoggedNotifiedAndRings() throws Exception {
		String did = "VSTC-123456-ABCDE";
		MainActivity main = startOnline(did);
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		assertTrue(NativeCaller.deviceRaiseAlarm(did));
		waitForLog(did);
		// peekNextStartedActivity leaves the intent in place, so the loop only waits, for up to
		// about 2 s, until the ring screen has been started.
		for (int i = 0; i < 100 && shadowOf(main).peekNextStartedActivity() == null; i++) {
			Thread.sleep(20);
		}
		idle();
		assertEquals(1, notifications());
		Intent ring = shadowOf(main).getNextStartedActivity();
		assertEquals(AlarmCallActivity.class.getName(), ring.getComponent().getClassName());

		// the ring screen: hang up closes it, and unanswered it closes by itself after 30 s
		Activity call = Robolectric.buildActivity(AlarmCallActivity.class, ring).setup().get();
		assertEquals("Door", ((TextView) call.findViewById(R.id.tvTitle)).getText().toString());
		call.findViewById(R.id.btnHungup).performClick();
		assertTrue(call.isFinishing());
		Activity unanswered = Robolectric.buildActivity(AlarmCallActivity.class, ring).setup().get();
		// 29 s of looper time must not close the ring screen, and 2 s more, 31 s in all, must
		// close it, which places its timeout at 30 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertFalse(unanswered.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(unanswered.isFinishing());

		// the alarm tab lists the camera; its log shows the alarm
		tabHost.setCurrentTab(3);
		idle();
		ListView cameras = (ListView) main.findViewById(R.id.listview);
		cameras.performItemClick(null, 0, 0);
		Intent log = shadowOf(main).getNextStartedActivity();
		assertEquals(AlarmLogActivity.class.getName(), log.getComponent().getClassName());
		Activity logScreen = Robolectric.buildActivity(AlarmLogActivity.class, log).setup().get();
		ListView rows = (ListView) logScreen.findViewById(R.id.listview);
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		// The single row is a motion alarm, and the no_log view stays hidden.
		assertEquals(main.getString(R.string.alerm_motion_alarm),
				((TextView) row.findViewById(R.id.alarm_log_content)).getText().toString());
		assertEquals(View.GONE, logScreen.findViewById(R.id.no_log).getVisibility());
	}

	@Test
	public void switchedOffAnHxAlarmIsOnlyLogged() throws Exception {
		String did = "AAAA-123456-ABCDE";
		MainActivity main = startOnline(did);
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		// Tab 4 is the about tab; the two toggles turn off the push and ring preferences that are
		// read back below.
		tabHost.setCurrentTab(4);
		idle();
		main.findViewById(R.id.togbtn_motion_detection).performClick();
		main.findViewById(R.id.togbtn_alarm_call).performClick();
		assertFalse(PreferencesSetting.getPushState(main));
		assertFalse(PreferencesSetting.getRingAlarmState(main));

		HiCamera.deviceRaiseAlarm(did);
		waitForLog(did);
		// A short wait after the log row appears gives any notification or ring screen time to
		// show before the test checks that there is none.
		Thread.sleep(300);
		idle();
		assertEquals(0, notifications());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
