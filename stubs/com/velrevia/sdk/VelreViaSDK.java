/*
 * Stand-in for the entry point of the maker's HX camera SDK (com.velrevia.sdk.VelreViaSDK).
 * init reports success on the SDK's own thread; uninit closes every HiCamera session still open.
 */
package com.velrevia.sdk;

import com.velrevia.control.HiCamera;

public class VelreViaSDK {

	public interface VelreViaInitCallback {
		void onSuccess();

		void onFali(int errorCode, int errorDetail);
	}

	public static void init(final VelreViaInitCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess();
			}
		}, "VelreViaSDK-init").start();
	}

	public static void uninit() {
		HiCamera.closeAll();
	}
}
