/*
 * Checks the three ways of adding a camera from AddCameraChooseActivity: a LAN search, a QR code
 * scan and smart connect. Each of them must end by starting AddCameraActivity with the camera's
 * DID. The app is started fresh for every test, and the choose screen is built on top of it. The
 * search and smart-connect tests are given their results through two system properties, which
 * tearDown clears so that nothing carries over to the next test. Because work runs on background
 * threads, the tests pair real sleeps with advancing the main looper's clock, and they follow each
 * started intent by building the activity it names.
 */
package com.galtelor.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;

import com.galtelor.AppState;
import com.galtelor.client.main.MainActivity;
import com.galtelor.zxing.QRCodeCaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import object.secu.client.R;

/** Adding a camera by LAN search, QR code and smart connect. */
@RunWith(RobolectricTestRunner.class)
public class AddCameraWaysTest {

	/**
	 * The AppState rule prepares the app state around each test; the tests below rely on it for
	 * fresh databases and camera lists.
	 */
	@Rule
	public final AppState state = new AppState();

	private AddCameraChooseActivity choose;

	@Before
	public void setUp() throws Exception {
		// The main activity has to be running first, since the choose screen is reached from it
		// and may read state it sets up.
		AppState.startMain();
		choose = Robolectric.buildActivity(AddCameraChooseActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Both properties are process-wide, so a value left by one test would otherwise feed the
		// search or smart connect of the next.
		System.clearProperty("lan.cameras");
		System.clearProperty("smartlink.camera");
	}

	/**
	 * Advances the main looper's fake clock by ms, running every delayed message that falls due;
	 * it does not wait in real time.
	 */
	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Takes the next intent that from started, asserts that it targets type, and builds that
	 * activity through its whole setup with the same intent; getNextStartedActivity consumes the
	 * intent, so each call sees the next one.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * The DID reaches the form only through the intent, so reading the editDID field checks that
	 * the extras were passed and used.
	 */
	private static void assertFormOpensWith(Activity from, String did) {
		AddCameraActivity form = next(from, AddCameraActivity.class);
		assertEquals(did, ((EditText) form.findViewById(R.id.editDID)).getText().toString());
	}

	@Test
	public void searchListsEachSpAndHxCameraOnceThenOpensTheForm() throws Exception {
		// Three DID=name pairs are set for the search to return; the test then expects exactly
		// three rows, so each camera is listed once.
		System.setProperty("lan.cameras", "VSTC-123456-ABCDE=Door,AAAA-222222-ABCDE=Yard,BCDE-333333-ABCDE=Other");
		choose.findViewById(R.id.choose_search).performClick();
		// The real sleep lets background search threads run, and idleFor then moves the looper's
		// clock forward so the timed steps that end the search fire.
		Thread.sleep(800);
		idleFor(3100);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView results = dialog.getListView();
		assertEquals(3, results.getAdapter().getCount());
		int yard = 0;
		// Row order is not fixed, so the loop walks the adapter to find the row whose cameraid is
		// the Yard camera; it would run past the end if that row were missing.
		while (!"AAAA-222222-ABCDE".equals(((com.galtelor.adapter.SearchListAdapter) results.getAdapter()).getItemContent(yard).get("cameraid"))) {
			yard++;
		}
		shadowOf(dialog).clickOnItem(yard);
		// Picking a row starts the form with both the DID and the default user name "admin" as
		// extras.
		Intent form = shadowOf(choose).getNextStartedActivity();
		assertEquals("AAAA-222222-ABCDE", form.getStringExtra("cameraid"));
		assertEquals("admin", form.getStringExtra("camera_user"));
	}

	@Test
	public void searchWithoutResultSaysSo() throws Exception {
		// Without the lan.cameras property the search finds nothing, so the dialog must be closed
		// and a toast must say so.
		choose.findViewById(R.id.choose_search).performClick();
		Thread.sleep(800);
		idleFor(3100);
		assertEquals(false, ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(choose.getString(R.string.add_search_no), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void qrCodeNeedsTheCameraPermissionAndItsDidOpensTheForm() throws Exception {
		// Robolectric grants no permissions by default, so the first tap must refuse with a toast
		// and start nothing.
		choose.findViewById(R.id.choose_scan).performClick();
		assertEquals(choose.getString(R.string.string_no_camera_permission), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(choose).getNextStartedActivity());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		choose.findViewById(R.id.choose_scan).performClick();
		QRCodeCaptureActivity scan = next(choose, QRCodeCaptureActivity.class);
		SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
		// The fake surface holder only stores callbacks, so each surfaceCreated is called by hand,
		// as a real surface would do, which lets the activity open its camera.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		// The activity's private camera field is read through reflection, so the preview size and
		// the preview callback belong to the camera it really opened.
		Field field = QRCodeCaptureActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(scan);
		Camera.Size size = camera.getParameters().getPreviewSize();

		// Width*height*3/2 is the size of a 12-bit YUV frame, for example 640x480 gives 460800
		// bytes; a frame of all 200 is flat grey with no code in it, so scanning must go on.
		byte[] empty = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(empty, (byte) 200);
		shadowOf(camera).invokePreviewCallback(empty);
		assertEquals(false, scan.isFinishing());

		// The encoded text ends with a space, while the form is expected to show the DID without
		// it, so the trimming of the result is checked as well.
		BitMatrix code = new QRCodeWriter().encode("VSTC-123456-ABCDE ", BarcodeFormat.QR_CODE, size.width, size.height);
		byte[] frame = empty.clone();
		// Only the first width*height bytes, the luminance plane, are overwritten: black (0) for a
		// set module and white (255) otherwise, while the chroma bytes keep their 200.
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		// Passes the scan's result intent back to the choose screen as the answer to a
		// QRCodeCaptureActivity request, which is what makes it open the form.
		shadowOf(choose).receiveResult(shadowOf(choose).peekNextStartedActivity() == null
				? new Intent(choose, QRCodeCaptureActivity.class) : null, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
		assertFormOpensWith(choose, "VSTC-123456-ABCDE");
	}

	@Test
	public void smartConnectSendsTheWiFiThenOffersTheCameraThatJoined() throws Exception {
		// The smart-connect search will return this single DID=name pair.
		System.setProperty("smartlink.camera", "VSTC-333333-ABCDE=Porch");
		choose.findViewById(R.id.choose_smartlink).performClick();
		SmartConnectCameraActivity intro = next(choose, SmartConnectCameraActivity.class);
		intro.findViewById(R.id.btn_next).performClick();

		// not on Wi-Fi: no network to send
		SmartWiFiConnectActivity offline = next(intro, SmartWiFiConnectActivity.class);
		offline.findViewById(R.id.btn_next).performClick();
		assertEquals(offline.getString(R.string.string_choose_wlan), ShadowToast.getTextOfLatestToast());

		// The shadow connectivity and Wi-Fi services are set to a connected Wi-Fi with the SSID
		// "Home" before a new screen is built.
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()).setSSID("Home");
		// A fresh instance is needed because the SSID field is filled when the activity is
		// created, so the offline instance would still be empty.
		SmartWiFiConnectActivity wifi = Robolectric.buildActivity(SmartWiFiConnectActivity.class).setup().get();
		assertEquals("Home", ((EditText) wifi.findViewById(R.id.wifissid)).getText().toString());
		((EditText) wifi.findViewById(R.id.wifipwd)).setText("secret");
		wifi.findViewById(R.id.btn_next).performClick();

		SmartConfigCameraActivity config = next(wifi, SmartConfigCameraActivity.class);
		// The sleep lets the sending threads run in real time, the 20 s idle fires any timed
		// steps, and the loop then polls for up to about 4 s more until the progress bar is
		// hidden.
		Thread.sleep(1300);
		idleFor(20_000);
		for (int i = 0; i < 40 && config.findViewById(R.id.progressBar1).isShown(); i++) {
			Thread.sleep(100);
			idleFor(100);
		}
		ListView found = (ListView) config.findViewById(R.id.listView);
		// Exactly one camera joined, and tapping it opens the form with its DID.
		assertEquals(1, found.getAdapter().getCount());
		shadowOf(found).performItemClick(0);
		assertFormOpensWith(config, "VSTC-333333-ABCDE");
	}
}
