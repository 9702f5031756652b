/*
 * Checks live view of a saved camera, opened by tapping its row in the main list as a user would.
 * openLiveView saves the camera with user admin and an empty password, waits for status 2, builds
 * PlayActivity from the intent the tap started, and waits for the first decoded frame to show. The
 * tests then go on to the empty-password tip, the thumbnail saved on exit, snapshots and
 * recording. Native graphics mode makes drawing produce real pixels, so the test can read back the
 * colour the monitor painted.
 */
package com.galtelor.client.activity;

import static com.galtelor.AppState.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.galtelor.AppState;
import com.galtelor.base.PreferencesSetting;
import com.galtelor.base.SystemValue;
import com.galtelor.client.main.MainActivity;
import com.galtelor.client.setting.SettingPasswordActivity;
import com.galtelor.utils.DataBaseHelper;

import java.io.File;

import object.secu.client.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pribenex.camera.utils.SPGLMonitor;

/** Live view of a saved SP camera, opened from the camera list as the user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayActivityTest {

	/**
	 * The rule supplies and resets the app state around each test.
	 */
	@Rule
	public final AppState state = new AppState();

	private static final String DID = "VSTC-123456-ABCDE";
	/**
	 * Kept in fields so that the tests and tearDown can drive the lifecycle of both screens.
	 */
	private ActivityController<MainActivity> main;
	private ActivityController<PlayActivity> play;

	@After
	public void tearDown() {
		// Tests that have already closed the live view set play to null, so it is never destroyed
		// twice.
		if (play != null) play.pause().stop().destroy();
	}

	/** Saved camera admin/empty password, online after idling; its row tapped; frames shown. */
	private PlayActivity openLiveView() throws Exception {
		DataBaseHelper.getInstance(RuntimeEnvironment.getApplication())
				.createCamera("Door", DID, "admin", "");
		main = AppState.startMain();
		// Status 2 is what the waitFor label calls online; a row can be tapped into live view only
		// after that.
		waitFor("online", () -> SystemValue.getCameraItem(0).getStatus() == 2);
		ListView list = (ListView) main.get().findViewById(R.id.listviewCamera);
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
		play = Robolectric.buildActivity(PlayActivity.class, intent).setup();
		final PlayActivity activity = play.get();
		final SPGLMonitor monitor = (SPGLMonitor) activity.findViewById(R.id.spmonitor);
		// Both conditions are needed: a decoded frame in the renderer, and the connecting prompt
		// hidden.
		waitFor("frames", () -> monitor.h264Render.getBitmap() != null
				&& activity.findViewById(R.id.layout_connect_prompt).getVisibility() == View.GONE);
		return activity;
	}

	@Test
	public void liveViewShowsFramesAndLeavingKeepsThumbnail() throws Exception {
		PlayActivity activity = openLiveView();
		SPGLMonitor monitor = (SPGLMonitor) activity.findViewById(R.id.spmonitor);
		assertEquals(View.GONE, activity.findViewById(R.id.himonitor).getVisibility());
		// The monitor is drawn into an off-screen bitmap; the centre pixel being other than black
		// shows that a frame was really painted.
		Bitmap shot = Bitmap.createBitmap(monitor.getWidth(), monitor.getHeight(), Bitmap.Config.ARGB_8888);
		monitor.draw(new Canvas(shot));
		assertNotEquals(Color.BLACK, shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2));

		// empty password: the tip, "not show again" kept for this camera
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		// The tip appears because the password is empty; its negative button is the "not show
		// again" choice, which is stored per DID as false.
		tip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(false, PreferencesSetting.getChangePwdTipState(activity, DID));

		play.pause().stop().destroy();
		play = null;
		// Closing the live view writes the last frame as a JPEG thumbnail named after the DID.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "IP_CAMERA/PICID/" + DID + ".jpg").isFile());
		int width = SystemValue.getCameraItemByDID(DID).getBmp().getWidth();

		// the next start decodes the saved thumbnail for the list
		main.pause().stop().destroy();
		// A new start must decode the saved JPEG into the list item, so the width of the bitmap
		// matches the one shown before.
		main = AppState.startMain();
		assertEquals(width, SystemValue.getCameraItemByDID(DID).getBmp().getWidth());
	}

	@Test
	public void changeNowOpensPasswordScreen() throws Exception {
		PlayActivity activity = openLiveView();
		// The positive button of the password tip opens SettingPasswordActivity for this camera,
		// passing its DID and name as extras.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingPasswordActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(DID, intent.getStringExtra("cameraid"));
		assertEquals("Door", intent.getStringExtra("camera_name"));
	}

	@Test
	public void snapshotStoresJpegAndPictureRow() throws Exception {
		PlayActivity activity = openLiveView();
		// The snapshot is written at once: the toast, one picture row for the DID, and a file
		// under IP_CAMERA/PICTURE that decodes as an image.
		activity.findViewById(R.id.btn_takepic).performClick();
		assertEquals(activity.getString(R.string.ptz_takepic_ok), ShadowToast.getTextOfLatestToast());
		Cursor rows = DataBaseHelper.getInstance(activity).queryAllPicture(DID);
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		File file = new File(rows.getString(rows.getColumnIndex("filepath")));
		rows.close();
		assertEquals(new File(Environment.getExternalStorageDirectory(), "IP_CAMERA/PICTURE"), file.getParentFile());
		byte[] jpeg = java.nio.file.Files.readAllBytes(file.toPath());
		assertNotNull(android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
	}

	@Test
	public void recordingIsWrittenAndCountedByTheVideoTab() throws Exception {
		PlayActivity activity = openLiveView();
		View record = activity.findViewById(R.id.btn_takevideo);
		record.performClick();
		// waitFor is used as a real-time wait of about 3 s, so that the recording gets several
		// seconds of frames.
		final long until = System.currentTimeMillis() + 3000;
		waitFor("time", () -> System.currentTimeMillis() > until);
		record.performClick();
		File[] videos = new File(Environment.getExternalStorageDirectory(), "IP_CAMERA/VIDEO").listFiles();
		assertEquals(1, videos.length);
		// The file name is the DID, a '!', then digits, '-' and '_', and ends in .avi; 128 KiB is
		// the least size expected from about 3 s of video.
		assertTrue(videos[0].getName().matches(DID + "![-_0-9]+\\.avi"));
		assertTrue(videos[0].length() >= 128 * 1024);

		// the video tab counts it for the camera
		play.pause().stop().destroy();
		play = null;
		((android.widget.TabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(2);
		waitFor("picture", () -> SystemValue.getCameraItemByDID(DID).getSum() == 1);
	}
}
