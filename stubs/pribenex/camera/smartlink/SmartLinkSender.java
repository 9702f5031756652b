/*
 * Stand-in for the camera maker's smart-link sender, which broadcasts the Wi-Fi name and password
 * to a camera in set-up mode that is not on any network yet. Here the camera in set-up mode is the
 * one the system property smartlink.camera names (e.g. -Dsmartlink.camera=VSTC-333333-ABCDE=Porch):
 * once it has heard a configuration for a network it can join (an open one, or one given with a
 * password; -Dlan.wifi tells each network's auth), it joins the LAN, that is, it is added to the
 * cameras that -Dlan.cameras lists for a LAN search.
 */
package pribenex.camera.smartlink;

public class SmartLinkSender {

	private Thread sendThread = null;
	private volatile boolean bSending = false;

	public synchronized void start(final String strSSID, final String strPwd, final int nAuth) {
		stop();
		bSending = true;
		sendThread = new Thread(new Runnable() {
			public void run() {
				try {
					// the camera needs a second of packets to assemble the configuration
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
				if (bSending) {
					cameraHeard(strSSID, strPwd, nAuth);
				}
			}
		});
		sendThread.start();
	}

	public synchronized void stop() {
		bSending = false;
		if (sendThread != null) {
			sendThread.interrupt();
			sendThread = null;
		}
	}

	/** What the camera in set-up mode does with the configuration it heard. */
	private static synchronized void cameraHeard(String strSSID, String strPwd, int nAuth) {
		String camera = System.getProperty("smartlink.camera", "");
		if (camera.length() == 0 || strSSID == null || strSSID.length() == 0) {
			return;
		}
		int auth = nAuth;
		for (String wifi : System.getProperty("lan.wifi", "").split(",")) {
			String[] parts = wifi.split(":");
			if (parts.length >= 2 && parts[0].equals(strSSID)) {
				auth = Integer.parseInt(parts[1].trim());
			}
		}
		if (auth != 0 && (strPwd == null || strPwd.length() == 0)) {
			return;
		}
		String lan = System.getProperty("lan.cameras", "");
		String did = camera.split("=")[0];
		for (String item : lan.split(",")) {
			if (item.split("=")[0].equals(did)) {
				return;
			}
		}
		System.setProperty("lan.cameras", lan.length() == 0 ? camera : lan + "," + camera);
	}
}
