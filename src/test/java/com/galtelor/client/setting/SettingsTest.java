/*
 * Each test saves a camera, starts the app and waits for the camera to come online. It then opens
 * a settings screen the way the settings menu does and checks that a change saved there reads back
 * when the screen is opened again. Waiting combines real sleeps with advances of the main looper
 * clock, so that work on other threads and work posted to the main thread both get time. Toasts
 * are the signal that a save went through. The lan.wifi system property supplies the wifi scan
 * list for the test that sets it.
 */
package com.galtelor.client.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galtelor.AppState;
import com.galtelor.base.PPPPCameraManagement;
import com.galtelor.base.SystemValue;
import com.galtelor.client.main.MainActivity;
import com.galtelor.utils.DataBaseHelper;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import object.secu.client.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pribenex.camera.core.PPPPCamera;

/** Each settings screen opened from the settings menu of a saved, online camera. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Rule
	public final AppState state = new AppState();

	/**
	 * SP is a VSTC DID and HX an AAAA DID, the prefix the HX status test shows becoming an
	 * HXCamera; each test uses one or the other.
	 */
	private static final String SP = "VSTC-123456-ABCDE";
	private static final String HX = "AAAA-123456-ABCDE";
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> main;

	@After
	public void leave() {
		System.clearProperty("lan.wifi");
	}

	/**
	 * Polls up to 200 times with 50 ms settles, about ten seconds of real and looper time, and
	 * stops once cond holds. It returns one last reading of cond rather than throwing, so callers
	 * assert the outcome themselves.
	 */
	private static boolean waitFor(BooleanSupplier cond) {
		for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
			settle(50);
		}
		return cond.getAsBoolean();
	}

	/**
	 * Sleeps ms of real time, then advances the main looper clock by the same ms, running
	 * everything that has become due. An interrupted sleep is ignored and the idle still runs.
	 */
	private static void settle(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The camera saved, the app started, and the camera online in its list. */
	private void online(String did) {
		// The camera is saved with user admin and an empty password. The password tests rely on
		// this when they leave the old password field empty.
		DataBaseHelper.getInstance(app).createCamera("Cam", did, "admin", "");
		main = AppState.startMain();
		assertTrue(did + " online", waitFor(() -> SystemValue.getCameraItemByDID(did).getStatus() == 2));
	}

	/** The settings menu as the camera list's gear opens it. */
	private Activity menu(String did) {
		// The extras carry the DID and the name as the camera list's gear would pass them.
		Intent in = new Intent(app, SettingActivity.class);
		in.putExtra("cameraid", did);
		in.putExtra("camera_name", "Cam");
		return Robolectric.buildActivity(SettingActivity.class, in).setup().get();
	}

	/** A row of the settings menu tapped, and the screen it starts, its first answers in. */
	private Activity open(String did, int row) {
		// The screen's intent must name the same DID, and its class is read from the intent, so
		// one helper can open every settings screen. Two 300 ms settles give the camera's first
		// answers time to arrive.
		Activity m = menu(did);
		m.findViewById(row).performClick();
		Intent next = shadowOf(m).getNextStartedActivity();
		assertEquals(did, next.getStringExtra("cameraid"));
		Activity a = Robolectric.buildActivity(intentClass(next), next).setup().get();
		settle(300);
		settle(300);
		return a;
	}

	@SuppressWarnings("unchecked")
	private static Class<Activity> intentClass(Intent in) {
		try {
			// A class that cannot be found becomes an AssertionError, so it fails the test instead
			// of surfacing as a checked exception.
			return (Class<Activity>) Class.forName(in.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	/** Taps a view and returns the toast it leads to. */
	private String tap(Activity a, int id) {
		// Toasts are reset first so that a toast from an earlier tap cannot be taken for this
		// tap's.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private void pick(Activity a, int id, int item) {
		// Clicking the field opens a choice dialog, and item is clicked by its index in the latest
		// alert dialog.
		a.findViewById(id).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static void confirm() {
		// Confirms the latest alert dialog, then runs whatever that posts to the main looper.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void wifiScannedNetworkSetAndReadBack() {
		// Two scanned networks, Home and Guest; the 80 later read back for Home comes from this
		// list.
		System.setProperty("lan.wifi", "Home:4:80,Guest:0:60");
		online(SP);
		Activity a = open(SP, R.id.setting_wifi);
		ListView list = (ListView) a.findViewById(R.id.wifi_listview);
		// The scan result arrives after the screen opens, so its two rows are awaited. Home's row
		// is then found by its SSID, since the order of the rows is not assumed.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
		int home = -1;
		for (int i = 0; i < 2; i++) {
			TextView ssid = list.getAdapter().getView(i, null, list).findViewById(R.id.ssid);
			if (ssid.getText().toString().equals("Home")) home = i;
		}
		list.performItemClick(null, home, home);
		assertEquals("Home", text(a, R.id.wifi_tv_name));
		// OK with no password is refused with a prompt; with a password typed it succeeds and the
		// screen finishes.
		assertEquals(app.getString(R.string.string_input_pwd_tip), tap(a, R.id.wifi_ok));
		type(a, R.id.wifi_edit_pwd, "secret7");
		assertEquals(app.getString(R.string.wifi_set_success), tap(a, R.id.wifi_ok));
		assertTrue(a.isFinishing());

		// Reopened, the screen must show the chosen network, its signal and the stored password.
		Activity b = open(SP, R.id.setting_wifi);
		assertTrue(waitFor(() -> text(b, R.id.wifi_tv_name).equals("Home")));
		assertTrue(waitFor(() -> text(b, R.id.wifi_tv_sigal).equals("80")));   // from the scan list
		assertEquals("secret7", text(b, R.id.wifi_edit_pwd));
	}

	@Test
	public void alarmChangedAndReadBack() {
		online(HX);
		Activity a = open(HX, R.id.setting_alerm);
		// The current values are read first and each box is then flipped, so the test works
		// whatever the camera starts with.
		boolean motion = checked(a, R.id.alerm_cbx_move_layout);
		boolean mail = checked(a, R.id.alerm_cbx_mail);
		boolean record = checked(a, R.id.alerm_cbx_isrecord);
		boolean upload = checked(a, R.id.alerm_cbx_upload_picture);
		String sens = text(a, R.id.alerm_tv_sensitivity);
		// Picks item 2 when the shown sensitivity is the high string and item 0 otherwise. The
		// inequality check below confirms that the shown value changed.
		int high = sens.equals(app.getString(R.string.string_high)) ? 2 : 0;
		((CheckBox) a.findViewById(R.id.alerm_cbx_move_layout)).setChecked(!motion);
		((CheckBox) a.findViewById(R.id.alerm_cbx_mail)).setChecked(!mail);
		((CheckBox) a.findViewById(R.id.alerm_cbx_isrecord)).setChecked(!record);
		((CheckBox) a.findViewById(R.id.alerm_cbx_upload_picture)).setChecked(!upload);
		pick(a, R.id.alerm_tv_sensitivity, high);
		String chosen = text(a, R.id.alerm_tv_sensitivity);
		assertNotEquals(sens, chosen);
		assertEquals(app.getString(R.string.setting_aler_sucess), tap(a, R.id.alerm_ok));

		// Reopened, every flipped box and the chosen sensitivity must read back.
		Activity b = open(HX, R.id.setting_alerm);
		assertEquals(!motion, checked(b, R.id.alerm_cbx_move_layout));
		assertEquals(chosen, text(b, R.id.alerm_tv_sensitivity));
		assertEquals(!mail, checked(b, R.id.alerm_cbx_mail));
		assertEquals(!record, checked(b, R.id.alerm_cbx_isrecord));
		assertEquals(!upload, checked(b, R.id.alerm_cbx_upload_picture));
	}

	@Test
	public void mailChangedAndReadBack() {
		online(SP);
		Activity a = open(SP, R.id.setting_mail);
		// Receiver 2 is never typed into and must read back empty, while receivers 1 and 3 keep
		// their values.
		type(a, R.id.mail_edit_smtp_server, "smtp.example.org");
		type(a, R.id.mail_edit_smtp_port, "465");
		// Item 1 of the SSL choice must read back as the mail_ssl_ssl text.
		pick(a, R.id.mail_edit_ssl, 1);
		type(a, R.id.mail_edit_smtp_user, "cam");
		type(a, R.id.mail_edit_smtp_pwd, "mailpw");
		type(a, R.id.mail_edit_sender, "cam@example.org");
		type(a, R.id.mail_edit_receiver1, "me@example.org");
		type(a, R.id.mail_edit_receiver3, "you@example.org");
		assertEquals(app.getString(R.string.mail_setting_success), tap(a, R.id.mail_ok));

		Activity b = open(SP, R.id.setting_mail);
		// The first field is awaited because the values arrive after the screen opens; the rest
		// are then read at once.
		assertTrue(waitFor(() -> text(b, R.id.mail_edit_smtp_server).equals("smtp.example.org")));
		assertEquals("465", text(b, R.id.mail_edit_smtp_port));
		assertEquals(app.getString(R.string.mail_ssl_ssl), text(b, R.id.mail_edit_ssl));
		assertEquals("cam", text(b, R.id.mail_edit_smtp_user));
		assertEquals("mailpw", text(b, R.id.mail_edit_smtp_pwd));
		assertEquals("cam@example.org", text(b, R.id.mail_edit_sender));
		assertEquals("me@example.org", text(b, R.id.mail_edit_receiver1));
		assertEquals("", text(b, R.id.mail_edit_receiver2));
		assertEquals("you@example.org", text(b, R.id.mail_edit_receiver3));
	}

	@Test
	public void ftpChangedAndReadBack() {
		online(HX);
		Activity a = open(HX, R.id.setting_ftp);
		type(a, R.id.ftp_edit_server, "ftp.example.org");
		type(a, R.id.ftp_edit_port, "2121");
		// Item 1 of the mode choice must read back as PASV.
		pick(a, R.id.tv_ftp_mode, 1);
		type(a, R.id.ftp_edit_user, "up");
		type(a, R.id.ftp_edit_pwd, "ftppw");
		assertEquals(app.getString(R.string.ftp_setting_success), tap(a, R.id.ftp_ok));

		Activity b = open(HX, R.id.setting_ftp);
		assertTrue(waitFor(() -> text(b, R.id.ftp_edit_server).equals("ftp.example.org")));
		assertEquals("2121", text(b, R.id.ftp_edit_port));
		assertEquals("PASV", text(b, R.id.tv_ftp_mode));
		assertEquals("up", text(b, R.id.ftp_edit_user));
		assertEquals("ftppw", text(b, R.id.ftp_edit_pwd));
	}

	@Test
	public void sdCardRecordingSetAndFormatted() {
		online(SP);
		Activity a = open(SP, R.id.setting_sdcard);
		// The camera must report an inserted card; the record box is then flipped and saved.
		assertEquals(app.getString(R.string.sdcard_inserted), text(a, R.id.tv_state));
		boolean record = checked(a, R.id.cbx_record_time);
		((CheckBox) a.findViewById(R.id.cbx_record_time)).setChecked(!record);
		assertEquals(app.getString(R.string.sdcard_set_success), tap(a, R.id.ok));

		Activity b = open(SP, R.id.setting_sdcard);
		assertEquals(!record, checked(b, R.id.cbx_record_time));
		b.findViewById(R.id.btnFormatSDCard).performClick();
		// Toasts are reset between the format click and the confirmation, so the tip checked next
		// comes from confirming. The test then waits until the remaining space equals the total.
		ShadowToast.reset();
		confirm();
		assertEquals(app.getString(R.string.stringformat_sd_card_tip), ShadowToast.getTextOfLatestToast());
		assertTrue(waitFor(() -> text(b, R.id.tv_sd_remain).equals(text(b, R.id.tv_sd_total))));
	}

	@Test
	public void timeZoneSetAndPhoneTimeSent() {
		online(HX);
		Activity a = open(HX, R.id.setting_time);
		String beijing = app.getString(R.string.date_beijing);
		// Picks item 24 when the beijing entry is shown and item 23 otherwise. The text shown
		// after the pick is what must read back.
		pick(a, R.id.date_edit_timezone, text(a, R.id.date_edit_timezone).equals(beijing) ? 24 : 23);
		String chosen = text(a, R.id.date_edit_timezone);
		assertEquals(app.getString(R.string.date_setting_success), tap(a, R.id.date_ok));

		Activity b = open(HX, R.id.setting_time);
		assertEquals(chosen, text(b, R.id.date_edit_timezone));
		// The button that sends the phone's time must report the same success toast.
		assertEquals(app.getString(R.string.date_setting_success), tap(b, R.id.date_btn_checkout));
	}

	@Test
	public void rebootConfirmedReachesCamera() {
		online(SP);
		Activity m = menu(SP);
		// Confirming the reset row must also finish the menu activity.
		m.findViewById(R.id.setting_reset).performClick();
		confirm();
		assertTrue(m.isFinishing());
		// the camera restarts: its connection drops
		assertTrue(waitFor(() -> SystemValue.getCameraItemByDID(SP).getStatus() != 2));
	}

	/** The password changed on its screen, after its error paths when asked. */
	private void changePassword(String did, boolean errors) {
		// The user name field must show admin, the user that online saved.
		Activity a = open(did, R.id.setting_use);
		assertEquals("admin", text(a, R.id.edit_admin_name));
		// The error paths run in order, each with its own toast: a wrong old password; then the
		// old field emptied to match the saved empty password, with no new one typed; then two new
		// passwords that differ.
		if (errors) {
			type(a, R.id.edit_old_pwd, "guess");
			assertEquals(app.getString(R.string.string_old_pwd_wrong), tap(a, R.id.user_ok));
			type(a, R.id.edit_old_pwd, "");
			assertEquals(app.getString(R.string.string_new_pwd_empty), tap(a, R.id.user_ok));
			type(a, R.id.edit_new_pwd, "n3w");
			type(a, R.id.edit_new_pwd2, "n3x");
			assertEquals(app.getString(R.string.string_new_pwd_diff), tap(a, R.id.user_ok));
		}
		// With the old field empty and both new fields equal, the change succeeds and the
		// in-memory entry holds n3w.
		type(a, R.id.edit_new_pwd, "n3w");
		type(a, R.id.edit_new_pwd2, "n3w");
		assertEquals(app.getString(R.string.user_set_success), tap(a, R.id.user_ok));
		assertEquals("n3w", SystemValue.getCameraItemByDID(did).getPwd());
	}

	@Test
	public void spPasswordChecksThenSavedForNextStart() {
		String did = "VSTC-222222-ABCDE";
		online(did);
		changePassword(did, true);
		// After a restart the new password is still set and the camera comes online with it, so
		// the change was stored and used to log in.
		main.pause().stop().destroy();
		main = AppState.startMain();
		assertEquals("n3w", SystemValue.getCameraItemByDID(did).getPwd());
		assertTrue(waitFor(() -> SystemValue.getCameraItemByDID(did).getStatus() == 2));
	}

	@Test
	public void hxPasswordLogsInOnReconnect() {
		String did = "AAAA-222222-ABCDE";
		online(did);
		changePassword(did, false);
		PPPPCamera camera = PPPPCameraManagement.getPPPPCameraByDID(did);
		// A copy-on-write list lets the listener add statuses from whatever thread reports them
		// while waitFor reads them on the test thread.
		List<Integer> states = new CopyOnWriteArrayList<Integer>();
		camera.PPPP_RegisterStatusListener(new PPPPCamera.IPPPPStatusCallback() {
			public void receivePPPPMode(PPPPCamera c, int mode) {
			}

			public void receivePPPPConnectStatus(PPPPCamera c, int status) {
				states.add(status);
			}
		});
		// Closing and connecting again makes the camera log in with the changed password. The wait
		// ends early on either 2 or 8, but only 2 passes, and the failure message lists every
		// status seen.
		camera.PPPP_Close();
		camera.PPPP_Connect();
		assertTrue(states.toString(), waitFor(() -> states.contains(2) || states.contains(8)));
		assertTrue(states.toString(), states.contains(2));
	}
}
