/*
 * Routes native device events to Java listeners by DID through a static, thread-safe map. Every
 * CallBack_ entry looks the listener up fresh, so an event for a DID with no listener, or one
 * arriving after unRegisterSPMessageListener, is dropped without error. The service instance holds
 * no state and refuses binding. The static members do all the routing, and the shown code never
 * checks whether the service is running.
 */
package pribenex.camera.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Service started by CameraSDK for the SP cameras. The native side (NativeCaller) reports every
 * device event through the static CallBack_ methods below, which hand it to the listener
 * registered for that DID (SPCamera registers itself in its constructor). LAN search results go
 * to the single search listener.
 */
public class BridgeService extends Service {

	/** Device events of one SP camera, implemented by SPCamera. */
	public interface ISPMessageCallback {
		/**
		 * Each method runs on the thread that called the matching CallBack_ entry; BridgeService
		 * switches no threads, so an implementation that touches views must post to the main
		 * thread itself.
		 */
		void SPStatus(int type, int status);

		void SPSnapshot(byte[] bImage, int len);

		void SPYUVData(byte[] videobuf, int h264Data, int len, int width, int height);

		void SPAudioData(byte[] pcm, int len);

		void SPVideoData(byte[] data, int type, int size);

		void SPCameraParams(int resolution, int brightness, int contrast, int hue, int saturation,
				int flip, int fram, int mode, int ircut);

		void SPWiFiParams(int enable, String ssid, int channel, int mode, int authtype, String key);

		void SPWiFiScanResult(String ssid, int authtype, int signal, int mode, int bEnd);

		void SPMailParams(String svr, int port, String user, String pwd, int ssl, String sender,
				String receiver1, String receiver2, String receiver3, String receiver4);

		void SPFtpParams(String svr_ftp, String user, String pwd, String dir, int port, int mode,
				int upload_interval);

		void SPDatetimeParams(int now, int tz, int ntp_enable, String ntp_svr);

		/**
		 * The 21 schedule ints arrive as separate arguments, so their order must stay in step with
		 * CallBack_SPRecordSchParams: sch[0] becomes record_schedule_sun_0, sch[3]
		 * record_schedule_mon_0 and sch[20] record_schedule_sat_2.
		 */
		void SPRecordSchParams(int record_cover_enable, int record_timer, int record_size,
				int record_time_enable, int record_schedule_sun_0, int record_schedule_sun_1,
				int record_schedule_sun_2, int record_schedule_mon_0, int record_schedule_mon_1,
				int record_schedule_mon_2, int record_schedule_tue_0, int record_schedule_tue_1,
				int record_schedule_tue_2, int record_schedule_wed_0, int record_schedule_wed_1,
				int record_schedule_wed_2, int record_schedule_thu_0, int record_schedule_thu_1,
				int record_schedule_thu_2, int record_schedule_fri_0, int record_schedule_fri_1,
				int record_schedule_fri_2, int record_schedule_sat_0, int record_schedule_sat_1,
				int record_schedule_sat_2, int record_sd_status, int sdtotal, int sdfree);

		/**
		 * Same spreading as SPRecordSchParams: sch[0] becomes schedule_sun_0, sch[3]
		 * schedule_mon_0 and sch[20] schedule_sat_2, after the thirteen single values.
		 */
		void SPAlarmParams(int motion_armed, int motion_sensitivity, int alarm_audio,
				int input_armed, int ioin_level, int iolinkage, int ioout_level, int alarmpresetsit,
				int mail, int snapshot, int record, int upload_interval, int schedule_enable,
				int schedule_sun_0, int schedule_sun_1, int schedule_sun_2, int schedule_mon_0,
				int schedule_mon_1, int schedule_mon_2, int schedule_tue_0, int schedule_tue_1,
				int schedule_tue_2, int schedule_wed_0, int schedule_wed_1, int schedule_wed_2,
				int schedule_thu_0, int schedule_thu_1, int schedule_thu_2, int schedule_fri_0,
				int schedule_fri_1, int schedule_fri_2, int schedule_sat_0, int schedule_sat_1,
				int schedule_sat_2);

		void SPRecordFileSearchResult(String filename, int nFileSize, int nFileTime,
				int nRecordCount, int bEnd);

		void SPPlaybackVideoData(byte[] videobuf, int h264Data, int len, int width, int height,
				int timestamp);

		/**
		 * The only callback with a result; CallBack_SPPlaybackAudioData hands it straight back to
		 * its caller.
		 */
		int SPPlaybackAudioData(byte[] audiobuf, int len);

		void SPPlaybackDataSize(int size);

		void SPAlarmNotify(int alarmtype);

		void SPSetSystemParamsResult(int paramType, int result);

		void SPCameraStatus(int solution_type);
	}

	/** LAN search results of the native side, implemented by LANSearchSDK. */
	public interface ISPLANSearchCallback {
		/**
		 * Runs on the thread of CallBack_SPLANSearchResult, once for every device a search
		 * reports.
		 */
		void SPLANSearchResult(int cameraType, String strMac, String strName, String strDeviceID,
				String strIpAddr, int port);
	}

	/**
	 * ConcurrentHashMap lets native threads look up listeners while other threads register or
	 * remove them. It holds one listener per DID, and it rejects a null DID or listener with a
	 * NullPointerException.
	 */
	private static final Map<String, ISPMessageCallback> m_SPMessageListeners =
			new ConcurrentHashMap<String, ISPMessageCallback>();
	/**
	 * volatile so a listener set on one thread is seen by the next search result on another; only
	 * one search listener exists at a time.
	 */
	private static volatile ISPLANSearchCallback m_SPLANSearchListener = null;

	@Override
	public IBinder onBind(Intent intent) {
		// null makes the service unbindable; callers start it and use the static methods.
		return null;
	}

	public static void registerSPMessageListener(String did, ISPMessageCallback listener) {
		// A second registration for the same DID replaces the first, which then receives nothing
		// more.
		m_SPMessageListeners.put(did, listener);
	}

	public static void unRegisterSPMessageListener(String did) {
		// New events for did are dropped after this returns, but an event whose lookup already
		// happened on another thread can still reach the old listener.
		m_SPMessageListeners.remove(did);
	}

	public static void setSPLANSearchListener(ISPLANSearchCallback listener) {
		// Passing null stops delivery of search results.
		m_SPLANSearchListener = listener;
	}

	/***************************************************************************
	 * Entry points of the native side: each finds the listener of the DID.
	 ***************************************************************************/

	public static void CallBack_SPStatus(String did, int type, int status) {
		// Read once into a local so the null check and the call use the same listener even if
		// another thread unregisters in between; every entry below follows this pattern.
		ISPMessageCallback l = m_SPMessageListeners.get(did);
		if (l != null) l.SPStatus(type, status);
	}

	public static void CallBack_SPSnapshot(String did, byte[] bImage, int len) {
		ISPMessageCallback l = m_SPMessageListeners.get(did);
		if (l != null) l.SPSnapshot(bImage, len);
	}

	public static void CallBack_SPYUVData(String did, byte[] videobuf, int h264Data, int len,
			int width, int height) {
		ISPMessageCallback l = m_SPMessageListeners.get(did);
		if (l != null) l.SPYUVData(videobuf, h264Data, len, width, height);
	}

	public static void CallBack_SPAudioData(String did, byte[] pcm, int len) {
		ISPMessageCallback l = m_SPMessageListeners.get(did);
		if (l != null) l.SPAudioData(pcm, len);
	}

	public static void CallBack_SPVideoData(String did, byte[] data, int type, int size) {
		ISPMessageCallback l = m_SPMessageListeners.get(did);
		if (l != null) l.SPVideoData(data, type, size);
	}

	public static void CallBack_SPCameraParams(String did, int resolution, int brightness,
			int contrast, int hue, int saturation, int flip, int fram, int mode, int ircut) {
		ISPMessageCallback l = m_SPMessageListeners.get(did);
		if (l != null) l.SPCameraParams(resolution, brightness, contrast, hue, saturation, flip, fram, mode, ircut);
	}

	public static void CallBack_SPWiFiParams(String did, int enable, String ssid, int channel,
			int mode, int authtype, String key) {
		ISPMessageCallback l = m_SPMessageListeners.get(did);
		if (l != null) l.SPWiFiParams(enable, ssid, channel, mode, authtype, key);
	}

	public static void CallBack_SPWiFiScanResult(String did, String ssid, int authtype, int signal,
			int mode, int bEnd) {
		ISPMessageCallback l = m_SPMessageListeners.get(did);
		if (l != null) l.SPWiFiScanResult(ssid, authtype, signal, mode, bEnd);
	}

	public static void CallBack_SPMailParams(String did, String svr, int port, String user,
			String pwd, int ssl, String sender, String receiver1, String receiver2,
			String receiver3, String receiver4) {
		ISPMessageCallback l = m_SPMessageListeners.get(did);
		if (l != null) l.SPMailParams(svr, port, user, pwd, ssl, sender, receiver1, receiver2, receiver3, receiver4);
	}

	public static void CallBack_SPFtpParams(String did, String svr_ftp, String user, String pwd,
			String dir, int port, int mode, int upload_interval) {
		ISPMessageCallback l = m_SPMessageListeners.get(did);
		if (l != null) l.SPFtpParams(svr_ftp, user, pwd, dir, port, mode, upload_interval);
	}

	public static void CallBack_SPDatetimeParams(String did, int now, int tz, int ntp_enable,
			String ntp_svr) {
		ISPMessageCallback l = m_SPMessageListeners.get(did);
		if (l != null) l.SPDatetimeParams(now, tz, ntp_enable, ntp_svr);
	}

	/** sch: the 21 schedule values, Sunday 0..2 to Saturday 0..2. */
	public static void CallBack_SPRecordSchParams(String did, int record_cover_enable,
			int record_timer, int record_size, int record_time_enable, int[] sch,
			int record_sd_status, int sdtotal, int sdfree) {
		ISPMessageCallback l = m_SPMessageListeners.get(did);
		// sch needs at least 21 entries; when a listener exists, a shorter array throws
		// ArrayIndexOutOfBoundsException while the arguments are built, before the listener is
		// called.
		if (l != null) l.SPRecordSchParams(record_cover_enable, record_timer, record_size, record_time_enable,
				sch[0], sch[1], sch[2], sch[3], sch[4], sch[5], sch[6], sch[7], sch[8], sch[9], sch[10],
				sch[11], sch[12], sch[13], sch[14], sch[15], sch[16], sch[17], sch[18], sch[19], sch[20],
				record_sd_status, sdtotal, sdfree);
	}

	/** sch: the 21 schedule values, Sunday 0..2 to Saturday 0..2. */
	public static void CallBack_SPAlarmParams(String did, int motion_armed, int motion_sensitivity,
			int alarm_audio, int input_armed, int ioin_level, int iolinkage, int ioout_level,
			int alarmpresetsit, int mail, int snapshot, int record, int upload_interval,
			int schedule_enable, int[] sch) {
		ISPMessageCallback l = m_SPMessageListeners.get(did);
		// Same rule: sch must hold 21 entries whenever a listener is registered for did.
		if (l != null) l.SPAlarmParams(motion_armed, motion_sensitivity, alarm_audio, input_armed, ioin_level,
				iolinkage, ioout_level, alarmpresetsit, mail, snapshot, record, upload_interval, schedule_enable,
				sch[0], sch[1], sch[2], sch[3], sch[4], sch[5], sch[6], sch[7], sch[8], sch[9], sch[10],
				sch[11], sch[12], sch[13], sch[14], sch[15], sch[16], sch[17], sch[18], sch[19], sch[20]);
	}

	public static void CallBack_SPRecordFileSearchResult(String did, String filename, int nFileSize,
			int nFileTime, int nRecordCount, int bEnd) {
		ISPMessageCallback l = m_SPMessageListeners.get(did);
		if (l != null) l.SPRecordFileSearchResult(filename, nFileSize, nFileTime, nRecordCount, bEnd);
	}

	public static void CallBack_SPPlaybackVideoData(String did, byte[] videobuf, int h264Data,
			int len, int width, int height, int timestamp) {
		ISPMessageCallback l = m_SPMessageListeners.get(did);
		if (l != null) l.SPPlaybackVideoData(videobuf, h264Data, len, width, height, timestamp);
	}

	/** Returns what the listener returns (1 queued, 0 dropped), 0 when no listener. */
	public static int CallBack_SPPlaybackAudioData(String did, byte[] audiobuf, int len) {
		ISPMessageCallback l = m_SPMessageListeners.get(did);
		// Unlike the other entries this one must answer even on a miss, so it gives 0, the same
		// value a listener returns for a dropped buffer.
		return l != null ? l.SPPlaybackAudioData(audiobuf, len) : 0;
	}

	public static void CallBack_SPPlaybackDataSize(String did, int size) {
		ISPMessageCallback l = m_SPMessageListeners.get(did);
		if (l != null) l.SPPlaybackDataSize(size);
	}

	public static void CallBack_SPAlarmNotify(String did, int alarmtype) {
		ISPMessageCallback l = m_SPMessageListeners.get(did);
		if (l != null) l.SPAlarmNotify(alarmtype);
	}

	public static void CallBack_SPSetSystemParamsResult(String did, int paramType, int result) {
		ISPMessageCallback l = m_SPMessageListeners.get(did);
		if (l != null) l.SPSetSystemParamsResult(paramType, result);
	}

	public static void CallBack_SPLANSearchResult(int cameraType, String strMac, String strName,
			String strDeviceID, String strIpAddr, int port) {
		// Copied to a local because the volatile field can change to another listener or null
		// between the check and the call.
		ISPLANSearchCallback l = m_SPLANSearchListener;
		if (l != null) l.SPLANSearchResult(cameraType, strMac, strName, strDeviceID, strIpAddr, port);
	}
}
