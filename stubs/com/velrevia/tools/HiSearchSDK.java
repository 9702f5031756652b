/*
 * Stand-in for the LAN search of the maker's HX camera SDK (com.velrevia.tools.HiSearchSDK).
 * The cameras "on the LAN" are those the system property lan.cameras lists
 * (e.g. -Dlan.cameras=VSTC-123456-ABCDE=Door,AAAA-222222-ABCDE=Yard); search2 reports each once,
 * on the SDK's own thread, after a short wait like a broadcast answer; stop ends the search.
 */
package com.velrevia.tools;

public class HiSearchSDK {

	public interface ISearchResult {
		void onReceiveSearchResult(HiSearchResult result);
	}

	public static class HiSearchResult {
		public String uid;
		public String name;

		public HiSearchResult(String uid, String name) {
			this.uid = uid;
			this.name = name;
		}
	}

	private final ISearchResult listener;
	private volatile boolean running = false;

	public HiSearchSDK(ISearchResult listener) {
		this.listener = listener;
	}

	public void search2() {
		running = true;
		final String list = System.getProperty("lan.cameras", "");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					return;
				}
				for (String item : list.split(",")) {
					int eq = item.indexOf('=');
					String uid = (eq < 0 ? item : item.substring(0, eq)).trim();
					String name = eq < 0 ? uid : item.substring(eq + 1).trim();
					if (!running)
						return;
					if (uid.length() > 0)
						listener.onReceiveSearchResult(new HiSearchResult(uid, name));
				}
			}
		}, "HiSearchSDK").start();
	}

	public void stop() {
		running = false;
	}
}
