/*
 * Stand-in for the push client of the maker's HX camera SDK (com.velrevia.push.HiPushSDK),
 * which binds a phone's push token to a camera on the maker's push server. This build has no
 * push service: no server is contacted, and bind / unbind report failure (-1) on the SDK's own
 * thread, with the sub ID they were given.
 */
package com.velrevia.push;

import android.util.Log;

public class HiPushSDK {

	public interface OnPushResult {
		/** type 0 bind, 1 unbind; result 0 done, -1 failed. */
		void pushBindResult(int subID, int type, int result);
	}

	private final String token;
	private final String uid;
	private final OnPushResult result;
	private final String server;

	public HiPushSDK(String token, String uid, String company, OnPushResult result, String server) {
		this.token = token;
		this.uid = uid;
		this.result = result;
		this.server = server;
	}

	public String getPushServer() {
		return server;
	}

	public void bind() {
		report(0, 0);
	}

	public void unbind(int subID) {
		report(subID, 1);
	}

	private void report(final int subID, final int type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.w("HiPushSDK", "no push service: " + (type == 0 ? "bind" : "unbind") + " of " + uid + " (token " + token + ") failed");
				result.pushBindResult(subID, type, -1);
			}
		}, "HiPushSDK").start();
	}
}
