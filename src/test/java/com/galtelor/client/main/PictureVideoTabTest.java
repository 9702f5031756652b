/*
 * Checks the picture tab (index 1) and the video tab (index 2) of MainActivity, and the screens
 * they open, for one saved camera. The data comes from files written under external storage and
 * rows added through DataBaseHelper. openTab starts the app and waits, through AppState.waitFor,
 * until the tab's first row shows an expected count, since the count may not be there when the tab
 * first appears. Tapping a row hands its intent to Robolectric to build LocalPictureListActivity
 * or AllVideoCheckActivity. Their lists, dialogs and video view are then checked against the files
 * and the database rows.
 */
package com.galtelor.client.main;

import static com.galtelor.AppState.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.VideoView;

import com.galtelor.AppState;
import com.galtelor.client.activity.AllVideoCheckActivity;
import com.galtelor.client.activity.LocalPictureListActivity;
import com.galtelor.utils.DataBaseHelper;

import java.io.File;
import java.io.FileOutputStream;

import object.secu.client.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

/** The picture tab and the video tab (phone), from MainActivity's tabs. */
@RunWith(RobolectricTestRunner.class)
public class PictureVideoTabTest {

	@Rule
	public final AppState state = new AppState();

	private static final String DID = "VSTC-123456-ABCDE";
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> main;
	private DataBaseHelper db;

	/**
	 * Every test starts with the camera Door saved under DID, so each file and row below belongs
	 * to a known camera.
	 */
	@Before
	public void setUp() throws Exception {
		db = DataBaseHelper.getInstance(app);
		db.createCamera("Door", DID, "admin", "");
	}

	/**
	 * Creates dir under the external storage directory when needed and writes size zero bytes to
	 * name there, replacing any file of that name. Only the name, path and length matter to the
	 * tests.
	 */
	private static File write(String dir, String name, int size) throws Exception {
		File d = new File(Environment.getExternalStorageDirectory(), dir);
		d.mkdirs();
		File f = new File(d, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
		return f;
	}

	/** Starts the app on tab i and waits until the first row's count text reads want. */
	private ListView openTab(int i, int countId, final String want) throws Exception {
		// The tab is switched only after an idle, so MainActivity's start has run first. waitFor
		// then rechecks the first row until it reads want.
		main = AppState.startMain();
		shadowOf(Looper.getMainLooper()).idle();
		MainActivity activity = main.get();
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(i);
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = (ListView) activity.findViewById(R.id.piclistview);
		waitFor(want, () -> firstRow(list, countId).equals(want));
		return list;
	}

	/**
	 * Builds a fresh row from the adapter with no recycled view, so it reflects the adapter's
	 * current data rather than what was last drawn.
	 */
	private static String firstRow(ListView list, int id) {
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Counts the picture rows the database keeps for DID, closing the cursor so that repeated
	 * calls leave none open.
	 */
	private int pictureRows() {
		Cursor c = db.queryAllPicture(DID);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void pictureIsCountedAndRowWithoutFileDropped() throws Exception {
		// Two rows point at pictures, but only the first has a file; gone.jpg is never written.
		File pic = write("IP_CAMERA/PICTURE", DID + "_1.jpg", 100);
		db.createVideoOrPic(DID, pic.getAbsolutePath(), "picture", "2024-01-02 10:00:00");
		db.createVideoOrPic(DID, new File(pic.getParent(), "gone.jpg").getAbsolutePath(), "picture",
				"2024-01-02 10:01:00");

		// The tab must count one picture and list one camera row, and the database must keep one
		// row. So the row whose file is missing is deleted from the database, not just left out of
		// the count.
		ListView list = openTab(1, R.id.tv_pic_num, app.getString(R.string.sum_pic, 1));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(DID, firstRow(list, R.id.tv_did));
		assertEquals(1, pictureRows());
	}

	/** In the graphics mode of the app's start, so that each picture goes through the real decoder. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pictureShownLargeAndDeletedAfterConfirmation() throws Exception {
		// Two pictures with timestamps an hour apart; b.jpg carries the later time.
		File older = write("IP_CAMERA/PICTURE", "a.jpg", 10);
		File newer = write("IP_CAMERA/PICTURE", "b.jpg", 10);
		db.createVideoOrPic(DID, older.getAbsolutePath(), "picture", "2024-01-02 10:00:00");
		db.createVideoOrPic(DID, newer.getAbsolutePath(), "picture", "2024-01-02 11:00:00");
		ListView tab = openTab(1, R.id.tv_pic_num, app.getString(R.string.sum_pic, 2));
		// Tapping the camera's row starts the picture list with cameraid set, and that same intent
		// is used to build the list activity.
		tab.performItemClick(tab.getAdapter().getView(0, null, tab), 0, 0);
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(DID, intent.getStringExtra("cameraid"));
		LocalPictureListActivity pics = Robolectric.buildActivity(LocalPictureListActivity.class, intent)
				.setup().get();

		ListView list = (ListView) pics.findViewById(R.id.localpic_listview);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("b.jpg", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.localpic_name)).getText().toString());   // newest first
		// Tapping the first row, the newest picture b.jpg, opens a dialog that shows it large.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Dialog large = ShadowDialog.getLatestDialog();
		assertTrue(large.findViewById(R.id.img).isShown());

		large.findViewById(R.id.delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling the confirmation must leave the file and both database rows in place.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(newer.exists());
		assertEquals(2, pictureRows());

		large.findViewById(R.id.delete).performClick();
		// Confirming deletes only the shown picture: the dialog closes, b.jpg and its row go, and
		// a.jpg stays. The list shrinks to one entry, so the no-picture text stays hidden.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(large.isShowing());
		assertFalse(newer.exists());
		assertTrue(older.exists());
		assertEquals(1, pictureRows());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(View.GONE, pics.findViewById(R.id.localpic_tv_nopic).getVisibility());

		// back on the tab, the count follows
		main.pause().resume();
		waitFor("count 1", () -> firstRow(tab, R.id.tv_pic_num).equals(app.getString(R.string.sum_pic, 1)));
	}

	@Test
	public void recordingIsCountedListedAndPlayed() throws Exception {
		// Of the three recordings, only the first has this camera's DID before the exclamation
		// mark. A tab count of one therefore shows the other two are left out.
		File avi = write("IP_CAMERA/VIDEO", DID + "!20240102100000.avi", 2048);
		write("IP_CAMERA/VIDEO", "AAAA-222222-ABCDE!20240102100000.avi", 10);   // another camera's
		write("IP_CAMERA/VIDEO", "clip.avi", 10);   // copied there by hand: no camera's

		ListView tab = openTab(2, R.id.tv_sum, app.getString(R.string.local_all_video, 1));
		tab.performItemClick(tab.getAdapter().getView(0, null, tab), 0, 0);
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		// The first row's intent carries zhaogeng 0, and the activity built from it must title
		// itself with the camera's name, Door.
		assertEquals(0, intent.getIntExtra("zhaogeng", -1));
		AllVideoCheckActivity videos = Robolectric.buildActivity(AllVideoCheckActivity.class, intent)
				.setup().get();

		assertEquals("Door", ((TextView) videos.findViewById(R.id.tv_title)).getText().toString());
		ListView list = (ListView) videos.findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(avi.getName(), ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		// The 2048-byte file is shown as 2KB (2048 / 1024), formatted into video_file_size.
		assertEquals(app.getString(R.string.video_file_size, "2KB"),
				((TextView) row.findViewById(R.id.file_size)).getText().toString());
		assertFalse(((TextView) row.findViewById(R.id.file_time)).getText().toString().isEmpty());

		// Tapping the row hands the file's full path to the video view and starts playback.
		list.performItemClick(row, 0, 0);
		ShadowVideoView video = shadowOf((VideoView) videos.findViewById(R.id.playvideo));
		assertEquals(avi.getAbsolutePath(), video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}
}
