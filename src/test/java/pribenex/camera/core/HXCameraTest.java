/*
 * Connects an HXCamera, then drives its Wi-Fi commands and checks what its listeners receive.
 * Command 3 yields one scan result per network listed in the lan.wifi system property. After
 * PPPP_SetWiFiParam, command 2 yields the set result and then the read-back settings. Each test
 * assigns camera through online, and close releases it and clears the property afterwards.
 */
package pribenex.camera.core;

import static com.galtelor.AppState.waitFor;
import static org.junit.Assert.assertEquals;

import com.galtelor.AppState;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the HX camera sends reads back through HXCamera's own parsing, as its listeners get it. */
@RunWith(RobolectricTestRunner.class)
public class HXCameraTest {

	@Rule
	public final AppState state = new AppState();

	private HXCamera camera;

	@After
	public void close() {
		camera.PPPP_Close();
		// Cleared so that a later test starts with no Wi-Fi list.
		System.clearProperty("lan.wifi");
	}

	/**
	 * Logs in as admin with an empty password and waits for status 2; the assertion that follows
	 * also requires that 0 was the only status before it. The list is a CopyOnWriteArrayList
	 * because waitFor reads it while callbacks add to it.
	 */
	private HXCamera online(String did) throws Exception {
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
		waitFor("online", () -> states.contains(2));
		assertEquals(Arrays.asList(0, 2), states);
		return c;
	}

	@Test
	public void wifiScanListAndChosenNetwork() throws Exception {
		// Each entry is ssid:auth:signal, so Home:4:80 arrives as "Home 4 80 0 0", with mode and
		// over both 0.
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
		waitFor("scan list", () -> seen.size() == 3);
		// over is 1 only for the last network, Cafe, which marks the end of the list.
		assertEquals(Arrays.asList("Home 4 80 0 0", "Office 2 55 0 0", "Cafe 0 20 0 1"), seen);

		seen.clear();
		camera.PPPP_SetWiFiParam("Office", 0, 2, "k3y");
		camera.PPPP_SendCommand(2);
		// Two callbacks are awaited: the set result and the read-back settings, in the order the
		// next assertion requires.
		waitFor("set and read back", () -> seen.size() == 2);
		// the camera is on Office now: on Wi-Fi, on that network's channel (the second: 6)
		assertEquals(Arrays.asList("set true", "1 Office 6 0 2 k3y"), seen);
	}
}
