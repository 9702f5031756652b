package pribenex.camera.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the HX camera sends reads back through HXCamera's own parsing, as its listeners get it. */
@RunWith(RobolectricTestRunner.class)
public class HXCameraTest {

	private HXCamera camera;

	@After
	public void close() {
		camera.PPPP_Close();
	}

	private static void waitFor(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(cond.getAsBoolean());
	}

	private HXCamera online(String did) throws InterruptedException {
		HXCamera c = new HXCamera(RuntimeEnvironment.getApplication(), did, "admin", "");
		final List<Integer> states = new CopyOnWriteArrayList<Integer>();
		c.PPPP_RegisterStatusListener(new PPPPCamera.IPPPPStatusCallback() {
			public void receivePPPPMode(PPPPCamera camera, int mode) {
			}

			public void receivePPPPConnectStatus(PPPPCamera camera, int status) {
				states.add(status);
			}
		});
		c.PPPP_Connect();
		waitFor(() -> states.contains(2));
		assertEquals(Arrays.asList(0, 2), states);
		return c;
	}

	@Test
	public void wifiScanListAndChosenNetwork() throws Exception {
		System.setProperty("lan.wifi", "Home:4:80,Office:2:55,Cafe:0:20");
		camera = online("BBBB-111111-WIFI");
		final List<String> seen = new CopyOnWriteArrayList<String>();
		camera.PPPP_SetWiFiParamListener(new PPPPCamera.IPPPPWiFiParamCallback() {
			public void PPPPWiFiParam(PPPPCamera c, int enable, String ssid, int channel, int mode, int auth, String key) {
				seen.add(enable + " " + ssid + " " + channel + " " + mode + " " + auth + " " + key);
			}

			public void PPPPWiFiScanResult(PPPPCamera c, String ssid, int auth, int signal, int mode, int over) {
				seen.add(ssid + " " + auth + " " + signal + " " + mode + " " + over);
			}

			public void PPPPWiFiSettingResult(boolean result) {
				seen.add("set " + result);
			}
		});
		camera.PPPP_SendCommand(3);
		waitFor(() -> seen.size() == 3);
		assertEquals(Arrays.asList("Home 4 80 0 0", "Office 2 55 0 0", "Cafe 0 20 0 1"), seen);

		seen.clear();
		camera.PPPP_SetWiFiParam("Office", 0, 2, "k3y");
		camera.PPPP_SendCommand(2);
		waitFor(() -> seen.size() == 2);
		// the camera is on Office now: on Wi-Fi, on that network's channel (the second: 6)
		assertEquals(Arrays.asList("set true", "1 Office 6 0 2 k3y"), seen);
	}

	@Test
	public void sdRecordFilesOfARange() throws Exception {
		camera = online("CCCC-111111-SDREC");
		final List<long[]> files = new CopyOnWriteArrayList<long[]>();
		camera.PPPP_SetSearchSDRecordFileListener((c, name, size, type, start, end, last) -> {
			assertEquals("", name);
			files.add(new long[] { size, type, start, end, last });
		});
		long now = System.currentTimeMillis() / 1000, from = now - 5 * 3600;
		camera.PPPP_SearchSDRecordFile(from, now);
		waitFor(() -> !files.isEmpty() && files.get(files.size() - 1)[4] == 1);

		// one recording begun at each full hour of the camera's clock (set like the phone's), 600 s
		long off = TimeZone.getDefault().getOffset(now * 1000) / 1000;
		List<Long> starts = new ArrayList<Long>();
		for (long t = (from + off + 3599) / 3600 * 3600; t <= now + off; t += 3600)
			starts.add(t - off);
		assertEquals(starts.size(), files.size());
		for (int i = 0; i < files.size(); i++) {
			long[] f = files.get(i);
			assertEquals(600 * 64 * 1024, f[0]);
			assertEquals(0, f[1]);
			assertEquals((long) starts.get(i), f[2]);
			assertEquals(f[2] + 600, f[3]);
			assertEquals(i == files.size() - 1 ? 1 : 0, f[4]);
		}
	}
}
