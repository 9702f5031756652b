/*
 * Drives MainActivity and AddCameraActivity under Robolectric to add, edit and delete cameras.
 * Each result is checked in three places: the in-memory list read through SystemValue, the rows
 * DataBaseHelper returns, and the views on screen. Every test starts the app through
 * AppState.startMain under the AppState rule, then runs the main looper with idle so that posted
 * work has landed before the asserts. Helpers chain screens by taking the next intent one activity
 * started and building the activity it names, so the order of clicks matches what a user would
 * tap.
 */
package com.galtelor.client.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galtelor.AppState;
import com.galtelor.adapter.CameraEditAdapter;
import com.galtelor.adapter.CameraListAdapterListMode;
import com.galtelor.adapter.CameraListAdapterPicMode;
import com.galtelor.base.SystemValue;
import com.galtelor.client.activity.AddCameraActivity;
import com.galtelor.client.activity.AddCameraChooseActivity;
import com.galtelor.utils.DataBaseHelper;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import object.secu.client.R;

/** Adding, editing and deleting cameras, and the list's modes. */
@RunWith(RobolectricTestRunner.class)
public class CameraListTest {

	@Rule
	public final AppState state = new AppState();

	/**
	 * Returns the DataBaseHelper instance for the Robolectric application, the store the app
	 * reads. Rows written here are seen when the app starts, and rows the app writes can be
	 * checked here.
	 */
	private final DataBaseHelper db() {
		return DataBaseHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Runs every task due on the main looper now, without advancing its clock, so tasks posted
	 * with a delay stay queued.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Takes the next intent the activity started from its shadow, which also removes it from the
	 * shadow's queue. It fails unless that intent targets type, then builds and fully sets up an
	 * activity of that type from the same intent, so extras pass through as on a device.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * All three fields are overwritten on each call, so one form can be reused for several cases
	 * in a row.
	 */
	private static void fill(Activity form, String name, String did, String user) {
		((EditText) form.findViewById(R.id.editDevName)).setText(name);
		((EditText) form.findViewById(R.id.editDID)).setText(did);
		((EditText) form.findViewById(R.id.editUser)).setText(user);
		// Gives the form a current focus, as a tap into the user field would, before done is
		// pressed.
		shadowOf(form).setCurrentFocus(form.findViewById(R.id.editUser));
		form.findViewById(R.id.done).performClick();
	}

	@Test
	public void addByHandSavesListsAndConnects() throws Exception {
		// No camera is saved, so the big add button is the way into the add flow.
		MainActivity main = AppState.startMain().get();
		idle();
		main.findViewById(R.id.big_add_camera).performClick();
		AddCameraChooseActivity choose = next(main, AddCameraChooseActivity.class);
		choose.findViewById(R.id.choose_input).performClick();
		// The hand-entry path goes through the input choice of AddCameraChooseActivity, and the
		// form it opens must come prefilled with admin as user.
		AddCameraActivity form = next(choose, AddCameraActivity.class);
		assertEquals("admin", ((EditText) form.findViewById(R.id.editUser)).getText().toString());

		fill(form, "Door", "VSTC-123456-ABCDE", "admin");
		idle();
		// Done must add exactly one list entry, start MainActivity again, and write one database
		// row whose did column holds the typed id.
		assertEquals(1, SystemValue.getCount());
		assertEquals(MainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		Cursor saved = db().fetchAllCameras();
		assertTrue(saved.moveToFirst());
		assertEquals("VSTC-123456-ABCDE", saved.getString(saved.getColumnIndex("did")));
		saved.close();
		// The new camera must reach status 2, online, and with the list no longer empty the add
		// block must be hidden.
		AppState.waitForStatus("VSTC-123456-ABCDE", 2);
		assertEquals(View.GONE, main.findViewById(R.id.linear_add_new).getVisibility());
	}

	@Test
	public void emptyNameDidOrUserIsRefused() {
		AppState.startMain();
		idle();
		AddCameraActivity form = Robolectric.buildActivity(AddCameraActivity.class).setup().get();
		// Each case leaves exactly one field empty, and toasts holds the message expected for it
		// at the same index. For example, case 1 has no DID and must show input_camera_id.
		String[][] cases = { { "", "VSTC-123456-ABCDE", "admin" }, { "Door", "", "admin" },
				{ "Door", "VSTC-123456-ABCDE", "" } };
		int[] toasts = { R.string.input_camera_name, R.string.input_camera_id, R.string.input_camera_user };
		for (int i = 0; i < cases.length; i++) {
			fill(form, cases[i][0], cases[i][1], cases[i][2]);
			assertEquals(form.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
		}
		// None of the three refused attempts may add a list entry or a database row.
		assertEquals(0, SystemValue.getCount());
		assertFalse(db().fetchAllCameras().moveToFirst());
	}

	@Test
	public void editChangesTheSavedCamera() throws Exception {
		// The camera is saved with user guest so that the form's prefilled user can be told apart
		// from the default admin.
		db().createCamera("Door", "VSTC-123456-ABCDE", "guest", "");
		MainActivity main = AppState.startMain().get();
		idle();
		// Edit mode swaps the list's adapter for CameraEditAdapter. Tapping row 0 then opens the
		// form for that camera under the edit title.
		main.findViewById(R.id.menu_btn_edit).performClick();
		ListView list = (ListView) main.findViewById(R.id.listviewCamera);
		assertTrue(list.getAdapter() instanceof CameraEditAdapter);
		list.performItemClick(null, 0, 0);
		AddCameraActivity form = next(main, AddCameraActivity.class);
		assertEquals(getString(R.string.edit_camera), ((android.widget.TextView) form.findViewById(R.id.textview_add_camera)).getText());
		assertEquals("guest", ((EditText) form.findViewById(R.id.editUser)).getText().toString());

		fill(form, "Garden", "VSTC-654321-ABCDE", "admin");
		idle();
		// The edit replaces the old entry rather than adding one: the old DID is gone from the
		// list. The single database row, read by position with the name in column 0 and the DID in
		// column 1, must hold the new values.
		assertNull(SystemValue.getCameraItemByDID("VSTC-123456-ABCDE"));
		assertEquals("Garden", SystemValue.getCameraItemByDID("VSTC-654321-ABCDE").getName());
		Cursor saved = db().fetchAllCameras();
		assertTrue(saved.moveToFirst());
		assertEquals("Garden", saved.getString(0));
		assertEquals("VSTC-654321-ABCDE", saved.getString(1));
		saved.close();
		// The camera under its new DID must come online too.
		AppState.waitForStatus("VSTC-654321-ABCDE", 2);
	}

	/**
	 * Resolves a string resource through the Robolectric application, since the test has no
	 * activity of its own to call getString on.
	 */
	private static String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void deleteSelectedCamerasAfterConfirming() {
		db().createCamera("Door", "VSTC-111111-ABCDE", "admin", "");
		db().createCamera("Yard", "VSTC-222222-ABCDE", "admin", "");
		db().createCamera("Gate", "VSTC-333333-ABCDE", "admin", "");
		MainActivity main = AppState.startMain().get();
		idle();
		main.findViewById(R.id.menu_btn_del).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.del_bottom_layout).getVisibility());
		ListView list = (ListView) main.findViewById(R.id.listviewCamera);

		// With nothing selected, delete must open no confirmation dialog.
		main.findViewById(R.id.main_delete_camera).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Tapping row 0 selects Door, and reversing the selection then selects the other two, Yard
		// and Gate. Confirming therefore deletes two cameras and leaves only VSTC-111111-ABCDE.
		list.performItemClick(null, 0, 0);
		main.findViewById(R.id.main_selectreverse).performClick();
		assertEquals(2, SystemValue.getSelectedCamera().size());
		main.findViewById(R.id.main_delete_camera).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, SystemValue.getCount());
		assertEquals("VSTC-111111-ABCDE", SystemValue.getCameraItem(0).getDid());

		// Selecting all and deleting empties both the list and the database. With no camera left,
		// the delete bar hides and the big add block shows again.
		main.findViewById(R.id.main_selectall).performClick();
		main.findViewById(R.id.main_delete_camera).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, SystemValue.getCount());
		assertFalse(db().fetchAllCameras().moveToFirst());
		assertEquals(View.GONE, main.findViewById(R.id.del_bottom_layout).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.linear_add_new).getVisibility());
	}

	@Test
	public void listModeIsKeptAcrossStartsAndRefreshSpinsFiveSeconds() throws Exception {
		// The first start shows picture mode, and the mode button swaps the adapter to list mode
		// in place.
		ActivityController<MainActivity> first = AppState.startMain();
		idle();
		ListView list = (ListView) first.get().findViewById(R.id.listviewCamera);
		assertTrue(list.getAdapter() instanceof CameraListAdapterPicMode);
		first.get().findViewById(R.id.menu_btn_list_mode).performClick();
		assertTrue(list.getAdapter() instanceof CameraListAdapterListMode);
		// The first activity is destroyed before the second start, so list mode at the second
		// start is what was kept across starts, not state held by a live activity.
		first.pause().stop().destroy();

		MainActivity second = AppState.startMain().get();
		idle();
		ListView list2 = (ListView) second.findViewById(R.id.listviewCamera);
		assertTrue(list2.getAdapter() instanceof CameraListAdapterListMode);
		assertEquals(View.VISIBLE, second.findViewById(R.id.addvidicon_listitem).getVisibility());

		// Refresh must show the progress bar at once.
		second.findViewById(R.id.refresh).performClick();
		assertEquals(View.VISIBLE, second.findViewById(R.id.progressBar1).getVisibility());
		// A real wait of 5.3 seconds, 300 ms past the five, then 100 ms of looper time to run what
		// is due by then. Afterwards the spinner must be hidden and refresh shown again.
		Thread.sleep(5300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.GONE, second.findViewById(R.id.progressBar1).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.refresh).getVisibility());
	}
}
