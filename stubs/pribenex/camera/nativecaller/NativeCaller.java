/*
 * Stand-in for the SP cameras' native P2P library (pribenex.camera.nativecaller.NativeCaller, a
 * JNI library in the real app) and for the SP cameras behind it, written in Java. It has just the
 * calls that SPCamera, CameraSDK and LANSearchSDK make, and answers through BridgeService's
 * CallBack_ entry points from its own threads, as the library does.
 *
 * The cameras: a DID is a camera when it reads letters, six digits, letters (dashes allowed), e.g.
 * VSTC-123456-ABCDE; any other DID is reported as an invalid ID (status 5). Each camera has user
 * admin with an empty password at first; a password set through PPPPUserSetting is kept for later
 * logins in this run, and so is every other setting (per DID). Live video is YUV420 (I420) frames
 * drawn from the camera's state (pan/tilt, zoom, flip, brightness, contrast) with a bar that moves
 * with the frame counter; the "encoded" stream handed over for recording is the same frames,
 * uncompressed. Audio is 8000 Hz mono 16-bit PCM. The SD card holds one recording per record_timer
 * minutes from the card's start (three days before the library first ran, or the last format) up
 * to now. The cameras on the LAN are those -Dlan.cameras lists that are not HX cameras; a Wi-Fi scan
 * lists what -Dlan.wifi=Name:auth:signal,... gives.
 *
 * Device-side hook (the camera's own act, for tests and tries): deviceRaiseAlarm(did).
 */
package pribenex.camera.nativecaller;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import pribenex.camera.service.BridgeService;

/**
 * Simulates the cameras in Java. Each DID gets one Cam in a shared map, which keeps that camera's
 * settings for the whole run. Every connection, live stream, audio loop and playback runs on its
 * own daemon thread, and that thread rechecks a generation counter under the Cam's lock, so
 * raising the counter (in StopPPPP, the stop calls or Free) makes the thread end. Camera answers
 * come back through BridgeService callbacks. Setting results and reports are queued on a single
 * reply thread, so they arrive in call order. StartPPPP reports status 3 unless PPPPInitial, then
 * PPPPNetworkDetect, and Init have all run.
 */
public class NativeCaller {

	/** UID prefixes of the other maker's (HX) cameras, as PPPPCameraManagement tells them apart. */
	private static final String[] HX_PREFIX = { "AAAA", "BBBB", "CCCC", "DDDD", "EEEE", "FFFF", "GGGG",
			"HHHH", "IIII", "JJJJ", "KKKK", "MMMM", "XXXX", "YYYY", "ZZZZ" };

	// camera control codes (PPPPCameraControl)
	private static final int CTRL_RESOLUTION = 0;
	private static final int CTRL_BRIGHTNESS = 1;
	private static final int CTRL_CONTRAST = 2;
	private static final int CTRL_MODE = 3;
	private static final int CTRL_FLIP = 5;
	private static final int CTRL_FRAMERATE = 6;
	private static final int CTRL_IRCUT = 14;

	// result types of SPSetSystemParamsResult
	private static final int SET_USER = 10;
	private static final int SET_WIFI = 11;
	private static final int SET_DATETIME = 12;
	private static final int SET_MAIL = 16;
	private static final int SET_FTP = 17;
	private static final int SET_ALARM = 18;
	private static final int SET_RECORD = 28;

	/** Recording bitrate of the cameras' SD card files, bytes per second. */
	private static final int RECORD_BYTES_PER_SEC = 16000;
	private static final int PCM_RATE = 8000;
	/** Pan/tilt range of the cameras, in picture pixels either way from the centre. */
	private static final int PTZ_LIMIT = 320;

	private static String s_initString = null;
	private static boolean s_networkDetected = false;
	private static boolean s_init = false;
	private static long s_firstStart = 0;
	private static int s_searchGen = 0;
	private static ExecutorService s_replies = null;

	private static final Map<String, Cam> s_cams = new HashMap<String, Cam>();

	/***************************************************************************
	 * Library
	 ***************************************************************************/

	public static synchronized void PPPPInitial(String svr) {
		s_initString = svr;
		if (s_firstStart == 0) {
			s_firstStart = System.currentTimeMillis();
		}
	}

	public static synchronized void PPPPNetworkDetect() {
		s_networkDetected = s_initString != null;
	}

	public static synchronized void Init() {
		s_init = true;
	}

	/** Ends every connection, stream, playback, search and recording file. */
	public static void Free() {
		synchronized (NativeCaller.class) {
			for (Cam c : s_cams.values()) {
				synchronized (c) {
					c.endSession();
				}
			}
			s_searchGen++;
			s_init = false;
			s_networkDetected = false;
			s_initString = null;
			if (s_replies != null) {
				s_replies.shutdownNow();
				s_replies = null;
			}
		}
		CloseAvi();
	}

	private static boolean ready() {
		return s_initString != null && s_networkDetected && s_init;
	}

	private static synchronized void reply(Runnable r) {
		if (s_replies == null) {
			s_replies = Executors.newSingleThreadExecutor(daemon("NativeCaller-reply"));
		}
		s_replies.execute(r);
	}

	private static ThreadFactory daemon(final String name) {
		return new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name);
				t.setDaemon(true);
				return t;
			}
		};
	}

	private static void start(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static synchronized Cam cam(String did) {
		Cam c = s_cams.get(did);
		if (c == null) {
			c = new Cam(did);
			s_cams.put(did, c);
		}
		return c;
	}

	/** The camera of did when it is connected, else null. */
	private static Cam online(String did) {
		Cam c = cam(did);
		synchronized (c) {
			return c.online ? c : null;
		}
	}

	static boolean isCameraDID(String did) {
		return did != null && did.matches("[A-Za-z]+-?[0-9]{6}-?[A-Za-z]+");
	}

	/***************************************************************************
	 * Connection
	 ***************************************************************************/

	public static void StartPPPP(final String did, final String user, final String pwd) {
		final Cam c = cam(did);
		final int gen;
		synchronized (c) {
			c.endSession();
			gen = c.gen;
		}
		start("PPPP-" + did, new Runnable() {
			@Override
			public void run() {
				sleep(100);
				if (!c.current(gen)) return;
				BridgeService.CallBack_SPStatus(did, 0, 0);
				sleep(200);
				int status;
				synchronized (NativeCaller.class) {
					status = !ready() ? 3 : !isCameraDID(did) ? 5 : c.login(user, pwd) ? 2 : 8;
				}
				synchronized (c) {
					if (c.gen != gen) return;
					c.online = status == 2;
				}
				BridgeService.CallBack_SPStatus(did, 0, status);
				if (status == 2) {
					byte[] jpeg = c.snapshotJpeg();
					if (jpeg != null && c.current(gen)) {
						BridgeService.CallBack_SPSnapshot(did, jpeg, jpeg.length);
					}
				}
			}
		});
	}

	public static void StopPPPP(String did) {
		Cam c = cam(did);
		synchronized (c) {
			c.endSession();
		}
	}

	/***************************************************************************
	 * Live stream, audio, talk
	 ***************************************************************************/

	public static void StartPPPPLivestream(final String did, int stream) {
		final Cam c = online(did);
		if (c == null) return;
		final int liveGen;
		synchronized (c) {
			c.stream = stream;
			liveGen = ++c.liveGen;
			c.live = true;
		}
		start("Live-" + did, new Runnable() {
			@Override
			public void run() {
				int counter = 0;
				while (true) {
					int w, h, interval;
					byte[] yuv;
					synchronized (c) {
						if (!c.live || c.liveGen != liveGen) return;
						w = c.width();
						h = c.height();
						interval = 1000 / Math.max(1, Math.min(30, c.ctrl(CTRL_FRAMERATE)));
						yuv = c.frame(w, h, counter);
					}
					BridgeService.CallBack_SPYUVData(did, yuv, 1, yuv.length, w, h);
					// every tenth frame is a key frame (type 0) of the stream given for recording
					BridgeService.CallBack_SPVideoData(did, yuv, counter % 10 == 0 ? 0 : 1, yuv.length);
					counter++;
					sleep(interval);
				}
			}
		});
	}

	public static void StopPPPPLivestream(String did) {
		Cam c = cam(did);
		synchronized (c) {
			c.live = false;
			c.liveGen++;
		}
	}

	public static void PPPPStartAudio(final String did) {
		final Cam c = online(did);
		if (c == null) return;
		final int audioGen;
		synchronized (c) {
			audioGen = ++c.audioGen;
			c.audio = true;
		}
		start("Audio-" + did, new Runnable() {
			@Override
			public void run() {
				long sample = 0;
				while (true) {
					synchronized (c) {
						if (!c.audio || c.audioGen != audioGen) return;
					}
					byte[] pcm = pcm(sample, PCM_RATE / 25);
					sample += PCM_RATE / 25;
					BridgeService.CallBack_SPAudioData(did, pcm, pcm.length);
					sleep(40);
				}
			}
		});
	}

	public static void PPPPStopAudio(String did) {
		Cam c = cam(did);
		synchronized (c) {
			c.audio = false;
			c.audioGen++;
		}
	}

	public static void PPPPStartTalk(String did) {
		Cam c = online(did);
		if (c == null) return;
		synchronized (c) {
			c.talk = true;
		}
	}

	public static void PPPPStopTalk(String did) {
		Cam c = cam(did);
		synchronized (c) {
			c.talk = false;
		}
	}

	public static void PPPPTalkAudioData(String did, byte[] data, int len) {
		Cam c = online(did);
		if (c == null) return;
		synchronized (c) {
			if (c.talk) {
				c.talkBytes += Math.min(len, data.length);
			}
		}
	}

	/** 8000 Hz 16-bit mono, a tone that steps through four pitches, one a second. */
	private static byte[] pcm(long first, int count) {
		byte[] out = new byte[count * 2];
		for (int i = 0; i < count; i++) {
			long n = first + i;
			double f = 440 + 110 * ((n / PCM_RATE) % 4);
			short s = (short) (3000 * Math.sin(2 * Math.PI * f * n / PCM_RATE));
			out[2 * i] = (byte) s;
			out[2 * i + 1] = (byte) (s >> 8);
		}
		return out;
	}

	/***************************************************************************
	 * Camera control, PTZ
	 ***************************************************************************/

	public static void PPPPCameraControl(String did, int param, int value) {
		Cam c = online(did);
		if (c == null) return;
		synchronized (c) {
			c.controls.put(param, value);
		}
	}

	public static void PPPPPTZControl(String did, int command) {
		Cam c = online(did);
		if (c == null) return;
		synchronized (c) {
			c.ptz(command);
		}
	}

	/***************************************************************************
	 * Parameters
	 ***************************************************************************/

	public static void PPPPGetSystemParams(final String did, final int type) {
		final Cam c = online(did);
		if (c == null) return;
		reply(new Runnable() {
			@Override
			public void run() {
				switch (type) {
				case 2:
					c.reportCameraParams();
					break;
				case 4:
					c.reportSettings();
					break;
				case 8:
					// reboot: the connection drops while the camera starts again
					int gen;
					synchronized (c) {
						c.endSession();
						gen = c.gen;
					}
					sleep(200);
					if (c.current(gen)) {
						BridgeService.CallBack_SPStatus(did, 0, 4);
					}
					break;
				case 20:
					c.reportWiFiScan();
					break;
				case 22:
					c.reportRecordParams();
					break;
				default:
					break;
				}
			}
		});
	}

	private static void setResult(final Cam c, final int type, final int result) {
		reply(new Runnable() {
			@Override
			public void run() {
				BridgeService.CallBack_SPSetSystemParamsResult(c.did, type, result);
			}
		});
	}

	public static void PPPPWifiSetting(String did, int enable, String ssid, int channel, int mode,
			int authtype, int encrypt, int keyformat, int defkey, String key1, String key2,
			String key3, String key4, int key1_bits, int key2_bits, int key3_bits, int key4_bits,
			String wpa_psk) {
		Cam c = online(did);
		if (c == null) return;
		String name = unescape(ssid);
		int result = name.length() > 0 ? 1 : 0;
		synchronized (c) {
			if (result == 1) {
				c.wifiEnable = enable;
				c.wifiSsid = name;
				c.wifiChannel = channel;
				c.wifiMode = mode;
				c.wifiAuth = authtype;
				c.wifiKey = unescape(wpa_psk);
			}
		}
		setResult(c, SET_WIFI, result);
	}

	/** SPCamera sends every character but letters and 1-9 as %hex (two digits for ASCII). */
	private static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			int code = -1;
			if (ch == '%' && i + 2 < s.length()) {
				try {
					code = Integer.parseInt(s.substring(i + 1, i + 3), 16);
				} catch (NumberFormatException e) {
					// not an escape: kept as it is
				}
			}
			if (code >= 0) {
				sb.append((char) code);
				i += 2;
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	public static void PPPPMailSetting(String did, String svr, int port, String user, String pwd,
			int ssl, String sender, String receiver1, String receiver2, String receiver3,
			String receiver4) {
		Cam c = online(did);
		if (c == null) return;
		synchronized (c) {
			c.mail = new Object[] { svr, port, user, pwd, ssl, sender, receiver1, receiver2, receiver3, receiver4 };
		}
		setResult(c, SET_MAIL, 1);
	}

	public static void PPPPFtpSetting(String did, String svr_ftp, String user, String pwd,
			String dir, int port, int mode, int upload_interval) {
		Cam c = online(did);
		if (c == null) return;
		synchronized (c) {
			c.ftp = new Object[] { svr_ftp, user, pwd, dir, port, mode, upload_interval };
		}
		setResult(c, SET_FTP, 1);
	}

	/** now 0 keeps the camera clock; otherwise the clock is set to now (seconds). */
	public static void PPPPDatetimeSetting(String did, int now, int tz, int ntp_enable, String ntp_svr) {
		Cam c = online(did);
		if (c == null) return;
		synchronized (c) {
			if (now != 0) {
				c.clockOffset = now - System.currentTimeMillis() / 1000;
			}
			c.tz = tz;
			c.ntpEnable = ntp_enable;
			c.ntpSvr = ntp_svr;
		}
		setResult(c, SET_DATETIME, 1);
	}

	/** Each pair with a user name sets that user's password. */
	public static void PPPPUserSetting(String did, String user1, String pwd1, String user2,
			String pwd2, String user3, String pwd3) {
		Cam c = online(did);
		if (c == null) return;
		String[] pairs = { user1, pwd1, user2, pwd2, user3, pwd3 };
		int result = 0;
		synchronized (c) {
			for (int i = 0; i < pairs.length; i += 2) {
				if (pairs[i] != null && pairs[i].length() > 0) {
					c.users.put(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
					result = 1;
				}
			}
		}
		setResult(c, SET_USER, result);
	}

	public static void PPPPSDRecordSetting(String did, int record_cover_enable, int record_timer,
			int record_size, int record_time_enable, int sun_0, int sun_1, int sun_2, int mon_0,
			int mon_1, int mon_2, int tue_0, int tue_1, int tue_2, int wed_0, int wed_1, int wed_2,
			int thu_0, int thu_1, int thu_2, int fri_0, int fri_1, int fri_2, int sat_0, int sat_1,
			int sat_2) {
		Cam c = online(did);
		if (c == null) return;
		synchronized (c) {
			c.recCover = record_cover_enable;
			c.recTimer = record_timer;
			c.recSize = record_size;
			c.recEnable = record_time_enable;
			c.recSch = new int[] { sun_0, sun_1, sun_2, mon_0, mon_1, mon_2, tue_0, tue_1, tue_2,
					wed_0, wed_1, wed_2, thu_0, thu_1, thu_2, fri_0, fri_1, fri_2, sat_0, sat_1, sat_2 };
		}
		setResult(c, SET_RECORD, 1);
	}

	public static void PPPPAlarmSetting(String did, int motion_armed, int motion_sensitivity,
			int input_armed, int ioin_level, int alarmpresetsit, int iolinkage, int ioout_level,
			int mail, int snapshot, int record, int upload_interval, int schedule_enable,
			int sun_0, int sun_1, int sun_2, int mon_0, int mon_1, int mon_2, int tue_0, int tue_1,
			int tue_2, int wed_0, int wed_1, int wed_2, int thu_0, int thu_1, int thu_2, int fri_0,
			int fri_1, int fri_2, int sat_0, int sat_1, int sat_2, int alarm_audio) {
		Cam c = online(did);
		if (c == null) return;
		synchronized (c) {
			c.alarm = new int[] { motion_armed, motion_sensitivity, alarm_audio, input_armed,
					ioin_level, iolinkage, ioout_level, alarmpresetsit, mail, snapshot, record,
					upload_interval, schedule_enable };
			c.alarmSch = new int[] { sun_0, sun_1, sun_2, mon_0, mon_1, mon_2, tue_0, tue_1, tue_2,
					wed_0, wed_1, wed_2, thu_0, thu_1, thu_2, fri_0, fri_1, fri_2, sat_0, sat_1, sat_2 };
		}
		setResult(c, SET_ALARM, 1);
	}

	public static void PPPPFormatSD(String did) {
		Cam c = online(did);
		if (c == null) return;
		synchronized (c) {
			c.sdSince = System.currentTimeMillis() / 1000;
		}
	}

	public static void PPPPBindPush(String did, String accessId, String accessKey, String token, int bind) {
		Cam c = online(did);
		if (c == null) return;
		synchronized (c) {
			c.pushToken = bind != 0 ? token : null;
		}
	}

	/***************************************************************************
	 * SD card files and playback
	 ***************************************************************************/

	/** Lists the card's files that start within start..end (seconds). */
	public static void PPPPGetSDCardRecordFileList(final String did, final int start, final int end) {
		final Cam c = online(did);
		if (c == null) return;
		reply(new Runnable() {
			@Override
			public void run() {
				List<long[]> files;
				synchronized (c) {
					files = c.files(start, end);
				}
				if (files.isEmpty()) {
					BridgeService.CallBack_SPRecordFileSearchResult(did, null, 0, 0, 0, 1);
					return;
				}
				for (int i = 0; i < files.size(); i++) {
					long[] f = files.get(i);
					BridgeService.CallBack_SPRecordFileSearchResult(did, fileName(f[0], f[1]),
							(int) (f[1] * RECORD_BYTES_PER_SEC), 0, files.size(), i == files.size() - 1 ? 1 : 0);
				}
			}
		});
	}

	/** yyyyMMddHHmmss of the start (local time), then the length in seconds. */
	private static String fileName(long startSec, long seconds) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		return f.format(startSec * 1000) + "_" + seconds + ".h264";
	}

	/** {start, seconds} of a file name, or null. */
	private static long[] parseFileName(String name) {
		try {
			int us = name.indexOf('_');
			int dot = name.indexOf('.', us);
			long start = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(name.substring(0, us)).getTime() / 1000;
			return new long[] { start, Long.parseLong(name.substring(us + 1, dot)) };
		} catch (ParseException | RuntimeException e) {
			return null;
		}
	}

	/** Plays a file from a byte offset: 10 frames a second, each followed by its audio and size. */
	public static void StartPlayBack(final String did, String name, int offset) {
		final Cam c = online(did);
		if (c == null || name == null) return;
		final long[] file = parseFileName(name);
		final int pbGen;
		synchronized (c) {
			pbGen = ++c.playbackGen;
			c.playbackPaused = false;
			if (file == null || !c.hasFile(file[0], file[1])) return;
		}
		final long firstTick = Math.max(0, (long) offset) * 10 / RECORD_BYTES_PER_SEC;
		start("Playback-" + did, new Runnable() {
			@Override
			public void run() {
				final int perTick = RECORD_BYTES_PER_SEC / 10;
				for (long tick = firstTick; tick < file[1] * 10; ) {
					byte[] yuv;
					int w, h;
					synchronized (c) {
						if (c.playbackGen != pbGen) return;
						if (c.playbackPaused) {
							yuv = null;
							w = h = 0;
						} else {
							w = 640;
							h = 480;
							yuv = c.recordedFrame(w, h, file[0] * 10 + tick);
						}
					}
					if (yuv != null) {
						BridgeService.CallBack_SPPlaybackVideoData(did, yuv, 1, yuv.length, w, h, (int) (tick * 100));
						byte[] pcm = pcm(tick * PCM_RATE / 10, PCM_RATE / 10);
						BridgeService.CallBack_SPPlaybackAudioData(did, pcm, pcm.length);
						BridgeService.CallBack_SPPlaybackDataSize(did, perTick);
						tick++;
					}
					sleep(100);
				}
			}
		});
	}

	public static void StopPlayBack(String did) {
		Cam c = cam(did);
		synchronized (c) {
			c.playbackGen++;
			c.playbackPaused = false;
		}
	}

	public static void PlayBackPause(String did, int pause) {
		Cam c = cam(did);
		synchronized (c) {
			c.playbackPaused = pause != 0;
		}
	}

	/** The player ran out of audio while video was still coming; counted. */
	public static void PlayBackVideoLoss(String did) {
		Cam c = cam(did);
		synchronized (c) {
			c.videoLoss++;
		}
	}

	/***************************************************************************
	 * LAN search
	 ***************************************************************************/

	public static void StartSearch() {
		final int gen;
		synchronized (NativeCaller.class) {
			if (!ready()) return;
			gen = ++s_searchGen;
		}
		final String list = System.getProperty("lan.cameras", "");
		start("Search", new Runnable() {
			@Override
			public void run() {
				sleep(300);
				String[] items = list.split(",");
				for (int i = 0; i < items.length; i++) {
					int eq = items[i].indexOf('=');
					String did = (eq < 0 ? items[i] : items[i].substring(0, eq)).trim();
					String name = eq < 0 ? did : items[i].substring(eq + 1).trim();
					if (did.length() < 4 || isHX(did)) continue;
					synchronized (NativeCaller.class) {
						if (s_searchGen != gen) return;
					}
					int h = did.hashCode();
					String mac = String.format(Locale.US, "00:%02X:%02X:%02X:%02X:%02X", i & 0xff,
							(h >> 24) & 0xff, (h >> 16) & 0xff, (h >> 8) & 0xff, h & 0xff);
					BridgeService.CallBack_SPLANSearchResult(0, mac, name, did, "127.0.0.1", 8000 + i);
				}
			}
		});
	}

	public static synchronized void StopSearch() {
		s_searchGen++;
	}

	private static boolean isHX(String did) {
		for (String p : HX_PREFIX) {
			if (did.substring(0, 4).equalsIgnoreCase(p)) return true;
		}
		return false;
	}

	/***************************************************************************
	 * Picture conversion
	 ***************************************************************************/

	/** YUV420 (I420) to RGB32 (bytes R, G, B, 255), rows bottom-up. */
	public static void YUV4202RGB32(byte[] yuv, byte[] rgb, int width, int height) {
		int[] argb = toArgb(yuv, width, height);
		for (int y = 0; y < height; y++) {
			int dst = (height - 1 - y) * width * 4;
			for (int x = 0; x < width; x++) {
				int p = argb[y * width + x];
				rgb[dst++] = (byte) (p >> 16);
				rgb[dst++] = (byte) (p >> 8);
				rgb[dst++] = (byte) p;
				rgb[dst++] = (byte) 0xff;
			}
		}
	}

	private static int[] toArgb(byte[] yuv, int w, int h) {
		int[] out = new int[w * h];
		int uBase = w * h, vBase = uBase + (w / 2) * (h / 2);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int Y = yuv[y * w + x] & 0xff;
				int ci = (y / 2) * (w / 2) + x / 2;
				int U = (yuv[uBase + ci] & 0xff) - 128;
				int V = (yuv[vBase + ci] & 0xff) - 128;
				double c = 1.164 * (Y - 16);
				int r = clamp((int) (c + 1.596 * V), 0, 255);
				int g = clamp((int) (c - 0.392 * U - 0.813 * V), 0, 255);
				int b = clamp((int) (c + 2.017 * U), 0, 255);
				out[y * w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		return out;
	}

	private static int clamp(int v, int lo, int hi) {
		return v < lo ? lo : v > hi ? hi : v;
	}

	/***************************************************************************
	 * AVI file of a recording (one at a time)
	 ***************************************************************************/

	private static RandomAccessFile s_avi = null;
	private static String s_aviCodec;
	private static int s_aviWidth, s_aviHeight, s_aviFps, s_aviFrames, s_aviMaxChunk;
	private static ByteArrayOutputStream s_aviIndex;

	private static final int AVI_MOVI_FOURCC = 220; // file offset of "movi"

	/** Returns 1 when the file is open, 0 when it cannot be written. */
	public static synchronized int OpenAvi(String path, String codec, int height, int width, int fps) {
		CloseAvi();
		try {
			s_avi = new RandomAccessFile(path, "rw");
			s_avi.setLength(0);
		} catch (IOException e) {
			s_avi = null;
			return 0;
		}
		s_aviCodec = codec;
		s_aviWidth = width;
		s_aviHeight = height;
		s_aviFps = fps <= 0 ? 1 : fps;
		s_aviFrames = 0;
		s_aviMaxChunk = 0;
		s_aviIndex = new ByteArrayOutputStream();
		try {
			s_avi.write(aviHeader(4));
			return 1;
		} catch (IOException e) {
			return 0;
		}
	}

	/** One video chunk; len 0 is an empty (repeat) frame. Returns 1 when written, else 0. */
	public static synchronized int WriteData(byte[] data, int len, int keyframe) {
		if (s_avi == null) return 0;
		try {
			long pos = s_avi.getFilePointer();
			ByteBuffer head = le(8);
			head.put(fourcc("00dc")).putInt(len);
			s_avi.write(head.array());
			s_avi.write(data, 0, len);
			if ((len & 1) == 1) s_avi.write(0);
			ByteBuffer idx = le(16);
			idx.put(fourcc("00dc")).putInt(keyframe != 0 ? 0x10 : 0).putInt((int) (pos - AVI_MOVI_FOURCC)).putInt(len);
			s_aviIndex.write(idx.array());
			s_aviFrames++;
			s_aviMaxChunk = Math.max(s_aviMaxChunk, len);
			return 1;
		} catch (IOException e) {
			return 0;
		}
	}

	/** Writes the index and the final counts, and closes the file. */
	public static synchronized void CloseAvi() {
		if (s_avi == null) return;
		try {
			long moviEnd = s_avi.length();
			s_avi.seek(moviEnd);
			ByteBuffer head = le(8);
			head.put(fourcc("idx1")).putInt(s_aviIndex.size());
			s_avi.write(head.array());
			s_avi.write(s_aviIndex.toByteArray());
			s_avi.seek(0);
			s_avi.write(aviHeader((int) (moviEnd - AVI_MOVI_FOURCC)));
			int riffSize = (int) (s_avi.length() - 8);
			s_avi.seek(4);
			s_avi.write(le(4).putInt(riffSize).array());
		} catch (IOException e) {
			// the file stays as written so far
		} finally {
			try {
				s_avi.close();
			} catch (IOException e) {
				// nothing left to do
			}
			s_avi = null;
		}
	}

	/** RIFF/AVI header up to and including "movi"; moviSize counts from "movi" to the last chunk. */
	private static byte[] aviHeader(int moviSize) {
		ByteBuffer b = le(AVI_MOVI_FOURCC + 4);
		b.put(fourcc("RIFF")).putInt(0).put(fourcc("AVI "));
		b.put(fourcc("LIST")).putInt(192).put(fourcc("hdrl"));
		b.put(fourcc("avih")).putInt(56);
		b.putInt(1000000 / s_aviFps).putInt(s_aviMaxChunk * s_aviFps).putInt(0).putInt(0x10)
				.putInt(s_aviFrames).putInt(0).putInt(1).putInt(s_aviMaxChunk)
				.putInt(s_aviWidth).putInt(s_aviHeight).putInt(0).putInt(0).putInt(0).putInt(0);
		b.put(fourcc("LIST")).putInt(116).put(fourcc("strl"));
		b.put(fourcc("strh")).putInt(56);
		b.put(fourcc("vids")).put(fourcc(s_aviCodec)).putInt(0).putShort((short) 0).putShort((short) 0)
				.putInt(0).putInt(1).putInt(s_aviFps).putInt(0).putInt(s_aviFrames).putInt(s_aviMaxChunk)
				.putInt(-1).putInt(0).putShort((short) 0).putShort((short) 0)
				.putShort((short) s_aviWidth).putShort((short) s_aviHeight);
		b.put(fourcc("strf")).putInt(40);
		b.putInt(40).putInt(s_aviWidth).putInt(s_aviHeight).putShort((short) 1).putShort((short) 24)
				.put(fourcc(s_aviCodec)).putInt(s_aviWidth * s_aviHeight * 3)
				.putInt(0).putInt(0).putInt(0).putInt(0);
		b.put(fourcc("LIST")).putInt(moviSize).put(fourcc("movi"));
		return b.array();
	}

	private static ByteBuffer le(int n) {
		return ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static byte[] fourcc(String s) {
		byte[] b = { ' ', ' ', ' ', ' ' };
		for (int i = 0; i < 4 && s != null && i < s.length(); i++) b[i] = (byte) s.charAt(i);
		return b;
	}

	/***************************************************************************
	 * Device side
	 ***************************************************************************/

	/**
	 * The camera's motion detector fires: a connected camera reports a motion alarm (device type
	 * 2). Returns whether it was reported (false when the camera is not connected).
	 */
	public static boolean deviceRaiseAlarm(final String did) {
		if (online(did) == null) return false;
		reply(new Runnable() {
			@Override
			public void run() {
				BridgeService.CallBack_SPAlarmNotify(did, 2);
			}
		});
		return true;
	}

	/***************************************************************************
	 * One camera: its settings (kept for the run) and its connection
	 ***************************************************************************/

	private static class Cam {
		final String did;
		final Map<String, String> users = new LinkedHashMap<String, String>();
		final Map<Integer, Integer> controls = new HashMap<Integer, Integer>();
		int hue = 128, saturation = 128;

		// connection
		int gen = 0;
		boolean online = false;
		int stream = 0;
		boolean live = false, audio = false, talk = false, playbackPaused = false;
		int liveGen = 0, audioGen = 0, playbackGen = 0;
		long talkBytes = 0;
		int videoLoss = 0;

		// pan/tilt: position at moveSince, direction since then (patrol bounces)
		int pan = 0, tilt = 0, panDir = 0, tiltDir = 0;
		boolean patrol = false;
		long moveSince = System.currentTimeMillis();
		int zoom = 0, focus = 0;
		final int[][] presets = new int[16][];

		int wifiEnable = 0, wifiChannel = 0, wifiMode = 0, wifiAuth = 0;
		String wifiSsid = "", wifiKey = "";
		Object[] mail = { "", 25, "", "", 0, "", "", "", "", "" };
		Object[] ftp = { "", "", "", "/", 21, 0, 0 };
		long clockOffset = 0;
		int tz = -TimeZone.getDefault().getRawOffset() / 1000;
		int ntpEnable = 0;
		String ntpSvr = "";
		int[] alarm = { 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }; // motion off, sensitivity middle (5)
		int[] alarmSch = new int[21];
		int recCover = 1, recTimer = 60, recSize = 0, recEnable = 1;
		int[] recSch = new int[21];
		int sdTotalMB = 7580;
		long sdSince;
		String pushToken = null;

		Cam(String did) {
			this.did = did;
			users.put("admin", "");
			controls.put(CTRL_RESOLUTION, 0);
			controls.put(CTRL_BRIGHTNESS, 128);
			controls.put(CTRL_CONTRAST, 128);
			controls.put(CTRL_MODE, 0);
			controls.put(CTRL_FLIP, 2);
			controls.put(CTRL_FRAMERATE, 10);
			controls.put(CTRL_IRCUT, 0);
			// the card holds recordings from local midnight three days before the library first ran
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(s_firstStart != 0 ? s_firstStart : System.currentTimeMillis());
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.add(Calendar.DAY_OF_MONTH, -3);
			sdSince = cal.getTimeInMillis() / 1000;
		}

		int ctrl(int code) {
			Integer v = controls.get(code);
			return v == null ? 0 : v;
		}

		boolean login(String user, String pwd) {
			synchronized (this) {
				String p = users.get(user);
				return p != null && p.equals(pwd == null ? "" : pwd);
			}
		}

		synchronized boolean current(int g) {
			return gen == g;
		}

		/** Ends the connection and all that runs on it (caller holds the lock). */
		void endSession() {
			gen++;
			online = false;
			live = false;
			audio = false;
			talk = false;
			liveGen++;
			audioGen++;
			playbackGen++;
			playbackPaused = false;
		}

		int width() {
			return ctrl(CTRL_RESOLUTION) == 1 ? 640 : 320;
		}

		int height() {
			return ctrl(CTRL_RESOLUTION) == 1 ? 480 : 240;
		}

		// ---- PTZ ----

		private int axis(int base, int dir, long dt) {
			long p = base + dir * dt / 25; // 40 pixels a second
			if (!patrol) return (int) Math.max(-PTZ_LIMIT, Math.min(PTZ_LIMIT, p));
			long span = 4L * PTZ_LIMIT;
			long q = ((p + PTZ_LIMIT) % span + span) % span;
			return (int) (q <= 2 * PTZ_LIMIT ? q - PTZ_LIMIT : 3 * PTZ_LIMIT - q);
		}

		int curPan() {
			return axis(pan, panDir, System.currentTimeMillis() - moveSince);
		}

		int curTilt() {
			return axis(tilt, tiltDir, System.currentTimeMillis() - moveSince);
		}

		private void move(int dx, int dy, boolean patrolling) {
			int p = curPan(), t = curTilt();
			pan = p;
			tilt = t;
			panDir = dx;
			tiltDir = dy;
			patrol = patrolling;
			moveSince = System.currentTimeMillis();
		}

		void ptz(int command) {
			if (command >= 30 && command < 62) {
				// presets: 31 + 2n calls preset n, 30 + 2n sets it (the codes SPCamera sends)
				int n = (command - 30) / 2;
				if ((command & 1) == 0) {
					presets[n] = new int[] { curPan(), curTilt() };
				} else if (presets[n] != null) {
					move(0, 0, false);
					pan = presets[n][0];
					tilt = presets[n][1];
				}
				return;
			}
			switch (command) {
			case 0: move(0, -1, false); break;
			case 2: move(0, 1, false); break;
			case 4: move(-1, 0, false); break;
			case 6: move(1, 0, false); break;
			case 1: case 3: case 5: case 7: case 27: case 29: move(0, 0, false); break;
			case 26: move(0, 1, true); break;
			case 28: move(1, 0, true); break;
			case 99: zoom = Math.min(zoom + 1, 10); break;
			case 100: zoom = Math.max(zoom - 1, 0); break;
			case 101: focus = Math.min(focus + 1, 10); break;
			case 102: focus = Math.max(focus - 1, -10); break;
			default: break;
			}
		}

		// ---- pictures ----

		/** The live scene as I420 (caller holds the lock). */
		byte[] frame(int w, int h, long counter) {
			return draw(w, h, counter, curPan(), curTilt(), zoom);
		}

		/** A recorded frame: the scene as it was, the bar at the recording's time. */
		byte[] recordedFrame(int w, int h, long tenths) {
			return draw(w, h, tenths, 0, 0, 0);
		}

		private byte[] draw(int w, int h, long counter, int px, int py, int zm) {
			int flip = ctrl(CTRL_FLIP);
			boolean mirror = flip == 0 || flip == 1;
			boolean upside = flip == 1 || flip == 3;
			double scale = 1 + zm / 10.0;
			double contrast = ctrl(CTRL_CONTRAST) / 128.0;
			int bright = ctrl(CTRL_BRIGHTNESS) - 128;
			double sat = saturation / 128.0;
			int bar = (int) ((counter * 4) % w);
			byte[] out = new byte[w * h * 3 / 2];
			int uBase = w * h, vBase = uBase + (w / 2) * (h / 2);
			for (int y = 0; y < h; y++) {
				int sy = upside ? h - 1 - y : y;
				int wy = (int) ((sy - h / 2) / scale) + py + h / 2;
				for (int x = 0; x < w; x++) {
					int sx = mirror ? w - 1 - x : x;
					int wx = (int) ((sx - w / 2) / scale) + px + w / 2;
					int v = ((((wx >> 5) + (wy >> 5)) & 1) == 0) ? 170 : 80;
					if (x >= bar && x < bar + 8) v = 235;
					out[y * w + x] = (byte) clamp((int) (128 + (v - 128) * contrast) + bright, 16, 235);
					if ((x & 1) == 0 && (y & 1) == 0) {
						int ci = (y / 2) * (w / 2) + x / 2;
						out[uBase + ci] = (byte) clamp(128 + (int) ((((wx >> 6) & 3) * 24 - 36) * sat), 16, 240);
						out[vBase + ci] = (byte) clamp(128 + (int) ((((wy >> 6) & 3) * 24 - 36) * sat), 16, 240);
					}
				}
			}
			return out;
		}

		/** A JPEG of the current picture. */
		byte[] snapshotJpeg() {
			int w, h;
			byte[] yuv;
			synchronized (this) {
				w = width();
				h = height();
				yuv = frame(w, h, System.currentTimeMillis() / 100);
			}
			Bitmap bmp = Bitmap.createBitmap(toArgb(yuv, w, h), w, h, Bitmap.Config.ARGB_8888);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (!bmp.compress(Bitmap.CompressFormat.JPEG, 85, out)) return null;
			return out.toByteArray();
		}

		// ---- reports ----

		void reportCameraParams() {
			int[] p;
			synchronized (this) {
				p = new int[] { ctrl(CTRL_RESOLUTION), ctrl(CTRL_BRIGHTNESS), ctrl(CTRL_CONTRAST), hue,
						saturation, ctrl(CTRL_FLIP), ctrl(CTRL_FRAMERATE), ctrl(CTRL_MODE), ctrl(CTRL_IRCUT) };
			}
			BridgeService.CallBack_SPCameraParams(did, p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8]);
		}

		void reportSettings() {
			int wEnable, wChannel, wMode, wAuth, now, zone, ntp;
			String wSsid, wKey, ntpServer;
			Object[] m, f;
			int[] a, as;
			synchronized (this) {
				wEnable = wifiEnable;
				wChannel = wifiChannel;
				wMode = wifiMode;
				wAuth = wifiAuth;
				wSsid = wifiSsid;
				wKey = wifiKey;
				m = mail.clone();
				f = ftp.clone();
				now = (int) (System.currentTimeMillis() / 1000 + clockOffset);
				zone = tz;
				ntp = ntpEnable;
				ntpServer = ntpSvr;
				a = alarm.clone();
				as = alarmSch.clone();
			}
			BridgeService.CallBack_SPWiFiParams(did, wEnable, wSsid, wChannel, wMode, wAuth, wKey);
			BridgeService.CallBack_SPMailParams(did, (String) m[0], (Integer) m[1], (String) m[2],
					(String) m[3], (Integer) m[4], (String) m[5], (String) m[6], (String) m[7],
					(String) m[8], (String) m[9]);
			BridgeService.CallBack_SPFtpParams(did, (String) f[0], (String) f[1], (String) f[2],
					(String) f[3], (Integer) f[4], (Integer) f[5], (Integer) f[6]);
			BridgeService.CallBack_SPDatetimeParams(did, now, zone, ntp, ntpServer);
			BridgeService.CallBack_SPAlarmParams(did, a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7],
					a[8], a[9], a[10], a[11], a[12], as);
		}

		/** The networks -Dlan.wifi lists (Name:auth:signal,...), the last with bEnd 1. */
		void reportWiFiScan() {
			List<Object[]> nets = new ArrayList<Object[]>();
			for (String item : System.getProperty("lan.wifi", "").split(",")) {
				int b = item.lastIndexOf(':');
				int a = b > 0 ? item.lastIndexOf(':', b - 1) : -1;
				if (a <= 0) continue;
				try {
					nets.add(new Object[] { item.substring(0, a).trim(),
							Integer.parseInt(item.substring(a + 1, b).trim()),
							Integer.parseInt(item.substring(b + 1).trim()) });
				} catch (NumberFormatException e) {
					// not a network entry
				}
			}
			for (int i = 0; i < nets.size(); i++) {
				Object[] n = nets.get(i);
				BridgeService.CallBack_SPWiFiScanResult(did, (String) n[0], (Integer) n[1],
						(Integer) n[2], 0, i == nets.size() - 1 ? 1 : 0);
			}
		}

		void reportRecordParams() {
			int cover, timer, size, enable, total, free, status;
			int[] sch;
			synchronized (this) {
				cover = recCover;
				timer = recTimer;
				size = recSize;
				enable = recEnable;
				sch = recSch.clone();
				total = sdTotalMB;
				long used = 0;
				for (long[] fl : files(sdSince, System.currentTimeMillis() / 1000)) {
					used += fl[1] * RECORD_BYTES_PER_SEC;
				}
				free = (int) Math.max(0, total - used / (1024 * 1024));
				status = free > 0 && enable != 0 ? 1 : 0;
			}
			BridgeService.CallBack_SPRecordSchParams(did, cover, timer, size, enable, sch, status, total, free);
		}

		// ---- SD card ----

		/**
		 * {start, seconds} of each file that starts within from..to: one per record_timer minutes
		 * (on local clock boundaries) from the card's start to now.
		 */
		List<long[]> files(long from, long to) {
			List<long[]> list = new ArrayList<long[]>();
			long len = Math.max(1, recTimer) * 60L;
			long now = System.currentTimeMillis() / 1000;
			long zone = TimeZone.getDefault().getOffset(now * 1000) / 1000;
			long slot = Math.floorDiv(Math.max(from, sdSince) + zone, len) * len - zone;
			for (; slot < Math.min(to + 1, now); slot += len) {
				long start = Math.max(slot, sdSince);
				long end = Math.min(slot + len, now);
				if (start >= from && start <= to && end > start) {
					list.add(new long[] { start, end - start });
				}
			}
			return list;
		}

		boolean hasFile(long start, long seconds) {
			for (long[] f : files(start, start)) {
				if (f[0] == start && f[1] >= seconds) return true;
			}
			return false;
		}
	}
}
