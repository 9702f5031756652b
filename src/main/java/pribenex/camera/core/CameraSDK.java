/*
 * Starts and stops the two camera SDKs together from an Activity. init brings up the HX SDK first,
 * then starts BridgeService and the native SP layer. unInit tears them down in reverse order, SP
 * first and HX last.
 */
package pribenex.camera.core;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.velrevia.sdk.VelreViaSDK;

import pribenex.camera.nativecaller.NativeCaller;
import pribenex.camera.service.BridgeService;

public class CameraSDK {

	/** 初始化SDK */
	public static void init(Activity activity) {
		Log.w("CameraSDK", "init");
		initHXSDK();
		initSPSDK(activity);
	}

	/** 初始化SP相机SDK */
	private static void initSPSDK(Activity activity) {
		Log.w("CameraSDK", "initSPSDK");
		Intent intent = new Intent();
		intent.setClass(activity, BridgeService.class);
		// BridgeService is started before the native calls below, and unInitSPSDK stops it only
		// after NativeCaller.Free, so on both ends the service outlives the native session.
		activity.startService(intent);
		
		NativeCaller.PPPPInitial("EBGDEIBIKEJMGAJMEIGEFGEAHCNIHPNDHDFJBGCGAAJELLLCDOADCOPGGNLPJBLNAJMJKFDMOJNJBJCDIL");
		NativeCaller.PPPPNetworkDetect();
		
		NativeCaller.Init();
	}
	
	/** 初始化HX相机SDK */
	private static void initHXSDK() {
		Log.w("CameraSDK", "initHXSDK");
		VelreViaSDK.init(new VelreViaSDK.VelreViaInitCallback() {
			
			@Override
			public void onSuccess() {

			}
			
			@Override
			public void onFali(int errorCode, int errorDetail) {

			}
		});
	}
	
	/** 反初始化SDK */
	public static void unInit(Activity activity) {
		Log.w("CameraSDK", "unInit");
		unInitSPSDK(activity);
		unInitHXSDK();
	}
	
	private static void unInitSPSDK(Activity activity) {
		Log.w("CameraSDK", "unInitSPSDK");
		NativeCaller.Free();
		Intent intent = new Intent();
		intent.setClass(activity, BridgeService.class);
		activity.stopService(intent);
	}
	
	private static void unInitHXSDK() {
		Log.w("CameraSDK", "unInitHXSDK");
		VelreViaSDK.uninit();
	}
}
