/*
 * Stand-in for the camera session of the maker's HX camera SDK (com.velrevia.control.HiCamera),
 * together with the camera at the other end. Nothing is canned: each answer comes from what the
 * app sent or from the camera's state.
 *
 * - A DID is a camera when it reads letters, six digits, letters (dashes allowed), e.g.
 *   AAAA-123456-ABCDE; for any other DID connecting ends in session state 0 (disconnected).
 * - Each camera's state is kept per DID for the whole run (static), as a real device keeps it
 *   across sessions: user admin, password at first empty; a password change holds for later
 *   logins (the session that made it logs in with the new one next); every setting set is what
 *   the next read gives back.
 * - connect: session state 1 (connecting), then 4 (logged in) or 3 (wrong user/password).
 * - Live show, playback, snapshot and recording draw frames computed from the time and the
 *   camera's state (pan/tilt, zoom, flip/mirror, light): a checker pattern moving with the time
 *   and a moving bar. Listening plays a computed tone; talk takes the microphone data.
 * - sendIOCtrl is answered through receiveIOCtrlData (type 0 done, -1 refused) with the layouts
 *   of VelreViaDefines. The camera's clock and time zone start as the phone's. The SD card holds a
 *   recording begun at each full hour of that clock since the card was formatted (at first: three
 *   days before the camera is first seen), each HI_P2P_S_REC_AUTO_PARAM.u32FileLen seconds long,
 *   64 KB a second.
 * - deviceRaiseAlarm(uid) is the camera's own act (for tests and tries): a motion alarm event
 *   (61444, HI_P2P_EVENT u32Event 0) on each logged-in session of that camera.
 * All callbacks come from the session's own thread.
 */
package com.velrevia.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import com.velrevia.callback.ICameraIOSessionCallback;
import com.velrevia.callback.ICameraPlayStateCallback;
import com.velrevia.content.VelreViaDefines;
import com.velrevia.content.VelreViaDefines.STimeDay;
import com.velrevia.tools.Packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Simulates a camera session against a per-DID Device kept in a static map, so settings, password,
 * clock and pan/tilt carry over between HiCamera objects for the same DID. connect, sendIOCtrl and
 * answer run their work on one worker thread and drop it when generation has moved on; disconnect
 * bumps generation, so work queued under an older generation is skipped. sendIOCtrl runs handle
 * while holding the device lock and reports a null result as refused (-1); commands 37121 and
 * 37122 then end the session with state 0. Live view, listening, talk, recording and playback each
 * run on their own thread, which loops while its field still points to that thread, so setting the
 * field to null stops it.
 */
public class HiCamera {

	private static final int OK = 0, REFUSED = -1;
	private static final int[] SUPPORTED = { 12549, 12550, 16643, 16644, 16645, 16653, 16654, 16655, 16656, 16657, 16677,
			16678, 16679, 16682, 16729, 20737, 20738, 20743, 20744, 24837, 24838, 24839, 24840, 28931, 28934, 28935, 28936,
			28946, 28947, 28950, 28951, 33025, 33027, 37121, 37122, 8195 };
	private static final int SD_TOTAL_KB = 8 * 1024 * 1024;
	private static final int KB_PER_SECOND = 64;

	/** The camera at the other end of the line, one per DID. */
	static class Device {
		String password;
		int flip, mirror, light;
		byte[] ssid, key;
		byte mode, encType;
		VelreViaDefines.HI_P2P_S_EMAIL_PARAM mail;
		VelreViaDefines.HI_P2P_S_FTP_PARAM_EXT ftp;
		VelreViaDefines.HI_P2P_S_MD_PARAM[] md = new VelreViaDefines.HI_P2P_S_MD_PARAM[4];
		VelreViaDefines.HI_P2P_S_ALARM_PARAM alarm;
		VelreViaDefines.HI_P2P_SNAP_ALARM snap;
		VelreViaDefines.HI_P2P_S_REC_AUTO_PARAM rec;
		VelreViaDefines.HI_P2P_QUANTUM_TIME schedule;
		int timeZone, dstMode;
		long clockOffset; // camera wall clock minus UTC, ms
		long sdFormatted; // UTC ms
		int pan, tilt, zoom, focus, moveX, moveY, speed;
		long moveStart;
		int[][] presets = new int[16][];

		Device() {
			reset(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
		}

		/** Factory state. */
		void reset(long formatted) {
			password = "";
			flip = mirror = light = 0;
			ssid = new byte[32];
			key = new byte[64];
			mode = encType = 0;
			mail = new VelreViaDefines.HI_P2P_S_EMAIL_PARAM(new byte[VelreViaDefines.HI_P2P_S_EMAIL_PARAM.SIZE]);
			mail.u32Port = 25;
			ftp = new VelreViaDefines.HI_P2P_S_FTP_PARAM_EXT(new byte[VelreViaDefines.HI_P2P_S_FTP_PARAM_EXT.SIZE]);
			ftp.u32Port = 21;
			for (int i = 0; i < 4; i++)
				md[i] = new VelreViaDefines.HI_P2P_S_MD_PARAM(0, new VelreViaDefines.HI_P2P_S_MD_AREA(i + 1, 0, (i % 2) * 50, (i / 2) * 50, 50, 50, 50));
			alarm = new VelreViaDefines.HI_P2P_S_ALARM_PARAM(new byte[16]);
			snap = new VelreViaDefines.HI_P2P_SNAP_ALARM(new byte[16]);
			rec = new VelreViaDefines.HI_P2P_S_REC_AUTO_PARAM(new byte[12]);
			rec.u32Enable = 1;
			rec.u32FileLen = 600;
			schedule = new VelreViaDefines.HI_P2P_QUANTUM_TIME(new byte[340]);
			TimeZone zone = TimeZone.getDefault();
			timeZone = zone.getRawOffset() / 3600000;
			dstMode = 0;
			clockOffset = zone.getOffset(System.currentTimeMillis());
			sdFormatted = formatted;
			pan = tilt = zoom = focus = moveX = moveY = 0;
			presets = new int[16][];
		}

		long wallNow() {
			return System.currentTimeMillis() + clockOffset;
		}

		void foldMove() {
			long now = System.currentTimeMillis();
			pan = clamp(pan + (int) (moveX * speed * (now - moveStart) / 1000), 400);
			tilt = clamp(tilt + (int) (moveY * speed * (now - moveStart) / 1000), 300);
			moveStart = now;
		}
	}

	private static final Map<String, Device> devices = new HashMap<String, Device>();
	private static final List<HiCamera> sessions = new CopyOnWriteArrayList<HiCamera>();

	private final String uid, user;
	private volatile String pwd; // a password change made through this session is its next login
	private final Device device;
	private final ExecutorService worker;
	private ICameraIOSessionCallback ioListener;
	private ICameraPlayStateCallback playListener;
	private volatile int generation = 0;
	private volatile boolean loggedIn = false;
	private volatile int liveQuality = 1;
	private volatile Thread liveThread, listenThread, talkThread, recordThread, playThread;
	private volatile boolean playPaused = false;
	private volatile long playPos = 0; // ms into the recording

	public HiCamera(Context context, String uid, String user, String pwd) {
		this.uid = uid;
		this.user = user;
		this.pwd = pwd;
		synchronized (devices) {
			Device d = devices.get(uid);
			if (d == null) {
				d = new Device();
				devices.put(uid, d);
			}
			device = d;
		}
		// one session thread, ended when idle for a while
		ThreadPoolExecutor w = new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
				new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "HiCamera-" + HiCamera.this.uid);
						t.setDaemon(true);
						return t;
					}
				});
		w.allowCoreThreadTimeOut(true);
		worker = w;
	}

	public void registerIOSessionListener(ICameraIOSessionCallback listener) {
		ioListener = listener;
	}

	public void registerPlayStateListener(ICameraPlayStateCallback listener) {
		playListener = listener;
	}

	public boolean getCommandFunction(int command) {
		for (int c : SUPPORTED)
			if (c == command)
				return true;
		return false;
	}

	public void connect() {
		final int g = ++generation;
		worker.execute(new Runnable() {
			@Override
			public void run() {
				if (g != generation)
					return;
				ioListener.receiveSessionState(HiCamera.this, 1);
				sleep(150);
				if (g != generation)
					return;
				if (!uid.matches("[A-Za-z]+-?[0-9]{6}-?[A-Za-z]+")) {
					ioListener.receiveSessionState(HiCamera.this, 0);
					return;
				}
				boolean ok;
				synchronized (device) {
					ok = "admin".equals(user) && device.password.equals(pwd);
				}
				if (ok) {
					loggedIn = true;
					sessions.add(HiCamera.this);
				}
				ioListener.receiveSessionState(HiCamera.this, ok ? 4 : 3);
			}
		});
	}

	public void disconnect() {
		generation++;
		loggedIn = false;
		sessions.remove(this);
		stopLiveShow();
		stopListening();
		stopTalk();
		stopRecording();
		stopPlayback();
	}

	/** VelreViaSDK.uninit: every session still open is closed. */
	public static void closeAll() {
		for (HiCamera c : sessions)
			c.disconnect();
	}

	/** The camera's act: a motion alarm on each logged-in session of that DID. */
	public static void deviceRaiseAlarm(String uid) {
		for (final HiCamera c : sessions) {
			if (c.uid.equals(uid) && c.loggedIn) {
				int time;
				synchronized (c.device) {
					time = (int) (c.device.wallNow() / 1000);
				}
				c.answer(c.generation, 61444, VelreViaDefines.HI_P2P_EVENT.parseContent(0, time), OK);
			}
		}
	}

	private void answer(final int g, final int command, final byte[] data, final int type) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				if (g == generation && loggedIn)
					ioListener.receiveIOCtrlData(HiCamera.this, command, data, type);
			}
		});
	}

	// ---------------------------------------------------------------- frames

	private static int clamp(int v, int max) {
		return Math.max(-max, Math.min(max, v));
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The picture the camera sees at wall-clock time ms. */
	private Bitmap render(int w, int h, long ms) {
		int pan, tilt, zoom, flip, mirror, light;
		synchronized (device) {
			device.foldMove();
			pan = device.pan;
			tilt = device.tilt;
			zoom = device.zoom;
			flip = device.flip;
			mirror = device.mirror;
			light = device.light;
		}
		int seed = uid.hashCode();
		int boost = light == 1 ? 0x404040 : 0;
		int colorA = 0xff000000 | ((seed & 0x7f7f7f) + 0x303030 + boost);
		int colorB = 0xff000000 | (((seed >> 8) & 0x3f3f3f) + boost);
		int shift = (int) ((ms / 40) % 100000);
		int[] px = new int[w * h];
		for (int y = 0; y < h; y++) {
			int sy = flip == 1 ? h - 1 - y : y;
			int Y = (sy - h / 2) * 10 / (10 + zoom) + tilt;
			for (int x = 0; x < w; x++) {
				int sx = mirror == 1 ? w - 1 - x : x;
				int X = (sx - w / 2) * 10 / (10 + zoom) + pan + shift;
				int c = (((X >> 4) ^ (Y >> 4)) & 1) == 0 ? colorA : colorB;
				if (Math.floorMod(sx - shift, w) < 6)
					c = 0xffffffff;
				px[y * w + x] = c;
			}
		}
		return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
	}

	private int frameWidth() {
		return liveQuality == 0 ? 640 : 320;
	}

	private long wallNow() {
		synchronized (device) {
			return device.wallNow();
		}
	}

	// ---------------------------------------------------------------- live

	public void startLiveShow(int quality, final HiGLMonitor monitor) {
		if (!loggedIn || liveThread != null)
			return;
		liveQuality = quality;
		final int g = generation;
		liveThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Thread self = Thread.currentThread();
				boolean first = true;
				while (liveThread == self && g == generation) {
					int w = frameWidth(), h = w * 9 / 16;
					Bitmap frame = render(w, h, wallNow());
					if (monitor != null)
						monitor.showFrame(frame);
					if (first) {
						playListener.callbackState(HiCamera.this, 0, w, h);
						first = false;
					}
					sleep(100);
				}
			}
		}, "HiCamera-live");
		liveThread.start();
	}

	public void stopLiveShow() {
		liveThread = null;
	}

	public Bitmap getSnapshot() {
		if (!loggedIn)
			return null;
		int w = frameWidth();
		return render(w, w * 9 / 16, wallNow());
	}

	// ---------------------------------------------------------------- audio

	public void startListening() {
		if (!loggedIn || listenThread != null)
			return;
		listenThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Thread self = Thread.currentThread();
				int buf = Math.max(AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), 3200);
				AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, buf, AudioTrack.MODE_STREAM);
				track.play();
				short[] pcm = new short[800]; // 100 ms
				long start = System.currentTimeMillis();
				long n = 0;
				while (listenThread == self) {
					for (int i = 0; i < pcm.length; i++, n++) {
						// a 440 Hz tone that swells and fades once a second
						double env = 0.5 + 0.5 * Math.sin(2 * Math.PI * n / 8000.0);
						pcm[i] = (short) (6000 * env * Math.sin(2 * Math.PI * 440 * n / 8000.0));
					}
					track.write(pcm, 0, pcm.length);
					sleep(Math.max(0, start + n / 8 - 200 - System.currentTimeMillis()));
				}
				track.stop();
				track.release();
			}
		}, "HiCamera-listen");
		listenThread.start();
	}

	public void stopListening() {
		listenThread = null;
	}

	public void startTalk() {
		if (!loggedIn || talkThread != null)
			return;
		talkThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Thread self = Thread.currentThread();
				int buf = Math.max(AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 1600);
				AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, buf);
				if (mic.getState() != AudioRecord.STATE_INITIALIZED) {
					mic.release();
					return;
				}
				mic.startRecording();
				byte[] pcm = new byte[1600];
				long taken = 0;
				while (talkThread == self) {
					int n = mic.read(pcm, 0, pcm.length);
					if (n > 0)
						taken += n; // the camera's speaker plays it
					else
						sleep(100);
				}
				mic.stop();
				mic.release();
				Log.w("HiCamera", uid + " talk: " + taken + " bytes taken");
			}
		}, "HiCamera-talk");
		talkThread.start();
	}

	public void stopTalk() {
		talkThread = null;
	}

	// ---------------------------------------------------------------- recording (MJPEG AVI)

	public void startRecording(final String path) {
		if (!loggedIn || recordThread != null)
			return;
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Thread self = Thread.currentThread();
				int w = frameWidth(), h = w * 9 / 16;
				try {
					AviWriter avi = new AviWriter(path, w, h, 10);
					while (recordThread == self) {
						ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
						render(w, h, wallNow()).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
						avi.addFrame(jpeg.toByteArray());
						sleep(100);
					}
					avi.close();
				} catch (IOException e) {
					Log.e("HiCamera", "record " + path + ": " + e);
				}
			}
		}, "HiCamera-record");
		recordThread.start();
	}

	public void stopRecording() {
		Thread t = recordThread;
		recordThread = null;
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** A RIFF AVI file with one MJPEG video stream and its index. */
	static class AviWriter {
		private static final int MOVI = 220; // offset of the "movi" fourcc
		private final RandomAccessFile f;
		private final int w, h, fps;
		private final ByteArrayOutputStream index = new ByteArrayOutputStream();
		private int frames = 0, maxFrame = 0;
		private long end = MOVI + 4; // end of the movi list so far

		AviWriter(String path, int w, int h, int fps) throws IOException {
			this.w = w;
			this.h = h;
			this.fps = fps;
			f = new RandomAccessFile(path, "rw");
			f.setLength(0);
			writeHeader();
		}

		private void writeHeader() throws IOException {
			f.seek(0);
			f.write(fcc("RIFF"));
			f.write(le((int) Math.max(f.length(), end) - 8));
			f.write(fcc("AVI LIST"));
			f.write(le(192));
			f.write(fcc("hdrlavih"));
			f.write(le(56, 1000000 / fps, maxFrame * fps, 0, 0x10, frames, 0, 1, maxFrame, w, h, 0, 0, 0, 0));
			f.write(fcc("LIST"));
			f.write(le(116));
			f.write(fcc("strlstrh"));
			f.write(le(56));
			f.write(fcc("vidsMJPG"));
			f.write(le(0, 0, 0, 1, fps, 0, frames, maxFrame, -1, 0, 0, (h << 16) | w));
			f.write(fcc("strf"));
			f.write(le(40, 40, w, h, (24 << 16) | 1));
			f.write(fcc("MJPG"));
			f.write(le(w * h * 3, 0, 0, 0, 0));
			f.write(fcc("LIST"));
			f.write(le((int) (end - MOVI)));
			f.write(fcc("movi"));
		}

		void addFrame(byte[] jpeg) throws IOException {
			f.seek(end);
			f.write(fcc("00dc"));
			f.write(le(jpeg.length));
			f.write(jpeg);
			if (jpeg.length % 2 == 1)
				f.write(0);
			index.write(fcc("00dc"));
			index.write(le(0x10, (int) (end - MOVI), jpeg.length));
			end = f.getFilePointer();
			frames++;
			maxFrame = Math.max(maxFrame, jpeg.length);
		}

		void close() throws IOException {
			f.seek(end);
			f.write(fcc("idx1"));
			f.write(le(index.size()));
			f.write(index.toByteArray());
			writeHeader();
			f.close();
		}

		private static byte[] fcc(String s) {
			return s.getBytes();
		}

		private static byte[] le(int... v) {
			byte[] b = new byte[v.length * 4];
			for (int i = 0; i < v.length; i++)
				Packet.intToByteArray_Little(v[i], b, i * 4);
			return b;
		}
	}

	// ---------------------------------------------------------------- SD-card playback

	public void startPlayback(final STimeDay start, final HiGLMonitor monitor) {
		if (!loggedIn)
			return;
		stopPlayback();
		final int g = generation;
		final long startWall = start.toMillis();
		final long length;
		synchronized (device) {
			length = device.rec.u32FileLen * 1000L;
		}
		playPaused = false;
		playPos = 0;
		playThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Thread self = Thread.currentThread();
				int w = 320, h = 180;
				playListener.callbackState(HiCamera.this, 0, w, h);
				while (playThread == self && g == generation) {
					if (playPos >= length) {
						playThread = null;
						playListener.callbackState(HiCamera.this, 1, 0, 0);
						return;
					}
					long at = startWall + playPos;
					if (monitor != null)
						monitor.showFrame(render(w, h, at));
					playListener.callbackPlayUTC(HiCamera.this, (int) Math.floorMod(at, 24 * 3600 * 1000L));
					sleep(100);
					if (!playPaused)
						playPos += 100;
				}
			}
		}, "HiCamera-playback");
		playThread.start();
	}

	public void stopPlayback() {
		playThread = null;
	}

	// ---------------------------------------------------------------- IO control

	public void sendIOCtrl(final int command, final byte[] data) {
		if (!loggedIn)
			return;
		final int g = generation;
		worker.execute(new Runnable() {
			@Override
			public void run() {
				if (g != generation)
					return;
				byte[] reply;
				synchronized (device) {
					reply = handle(command, data);
				}
				if (reply == null)
					answer(g, command, new byte[0], REFUSED);
				else
					answer(g, command, reply, OK);
				if (command == 37121 || command == 37122) {
					worker.execute(new Runnable() {
						@Override
						public void run() {
							if (g != generation)
								return;
							disconnect(); // the camera restarts: the session drops
							ioListener.receiveSessionState(HiCamera.this, 0);
						}
					});
				}
			}
		});
	}

	/** The camera's answer to one command, or null when it refuses it. Holds the device lock. */
	private byte[] handle(int command, byte[] data) {
		Device d = device;
		switch (command) {
		case 12549:
			return new VelreViaDefines.HI_P2P_S_DISPLAY(0, d.flip, d.mirror).parseContent();
		case 12550: {
			VelreViaDefines.HI_P2P_S_DISPLAY p = new VelreViaDefines.HI_P2P_S_DISPLAY(data);
			d.flip = p.u32Flip;
			d.mirror = p.u32Mirror;
			return data;
		}
		case 16643: {
			List<String[]> aps = scanList();
			int channel = 0;
			String ssid = Packet.getString(d.ssid);
			for (int i = 0; i < aps.size(); i++)
				if (aps.get(i)[0].equals(ssid))
					channel = 1 + (i * 5) % 11;
			return VelreViaDefines.HI_P2P_S_WIFI_PARAM.parseContent(channel, ssid.length() > 0 ? 1 : 0, d.mode, d.encType, d.ssid, d.key);
		}
		case 16644: {
			VelreViaDefines.HI_P2P_S_WIFI_PARAM p = new VelreViaDefines.HI_P2P_S_WIFI_PARAM(data);
			d.ssid = p.strSSID;
			d.key = p.strKey;
			d.mode = p.Mode;
			d.encType = p.EncType;
			return data;
		}
		case 16645: {
			// lan.wifi=Name:auth:signal,... where auth is the security kind as the app numbers it
			// (0 none, 1 WEP, 2 and 3 WPA, 4 and 5 WPA2); the camera sends its own codes
			int[] enc = { 1, 2, 4, 3, 6, 5 };
			List<String[]> aps = scanList();
			String current = Packet.getString(d.ssid);
			byte[] out = new byte[4 + aps.size() * VelreViaDefines.SWifiAp.getTotalSize()];
			Packet.intToByteArray_Little(aps.size(), out, 0);
			for (int i = 0; i < aps.size(); i++) {
				String[] ap = aps.get(i);
				int auth = ap.length > 1 ? Integer.parseInt(ap[1].trim()) : 0;
				int signal = ap.length > 2 ? Integer.parseInt(ap[2].trim()) : 0;
				byte[] e = VelreViaDefines.SWifiAp.parseContent(ap[0].getBytes(), (byte) 0, (byte) enc[auth], (byte) signal,
						(byte) (ap[0].equals(current) ? 1 : 0));
				System.arraycopy(e, 0, out, 4 + i * e.length, e.length);
			}
			return out;
		}
		case 28931:
			return d.mail.parseContent();
		case 16653:
			d.mail = new VelreViaDefines.HI_P2P_S_EMAIL_PARAM_EXT(data).param;
			return data;
		case 16654:
			return d.ftp.parseContent();
		case 16655:
			d.ftp = new VelreViaDefines.HI_P2P_S_FTP_PARAM_EXT(data);
			return data;
		case 16656:
			return d.snap.parseContent();
		case 16657:
			d.snap = new VelreViaDefines.HI_P2P_SNAP_ALARM(data);
			return data;
		case 20737: {
			int area = new VelreViaDefines.HI_P2P_S_MD_PARAM(data).struArea.u32Area;
			return area >= 1 && area <= 4 ? d.md[area - 1].parseContent() : null;
		}
		case 20738: {
			VelreViaDefines.HI_P2P_S_MD_PARAM p = new VelreViaDefines.HI_P2P_S_MD_PARAM(data);
			int area = p.struArea.u32Area;
			if (area < 1 || area > 4)
				return null;
			d.md[area - 1] = p;
			return data;
		}
		case 20743:
			return d.alarm.parseContent();
		case 20744:
			d.alarm = new VelreViaDefines.HI_P2P_S_ALARM_PARAM(data);
			return data;
		case 24837:
			return d.rec.parseContent();
		case 24838:
			d.rec = new VelreViaDefines.HI_P2P_S_REC_AUTO_PARAM(data);
			return data;
		case 24839:
			return d.schedule.parseContent();
		case 24840:
			d.schedule = new VelreViaDefines.HI_P2P_QUANTUM_TIME(data);
			return data;
		case 28946: {
			long recorded = (System.currentTimeMillis() - d.sdFormatted) / 3600000 * d.rec.u32FileLen * KB_PER_SECOND;
			return VelreViaDefines.HI_P2P_S_SD_INFO.parseContent(1, SD_TOTAL_KB, (int) Math.max(0, SD_TOTAL_KB - recorded));
		}
		case 28947:
			d.sdFormatted = System.currentTimeMillis();
			return new byte[0];
		case 28935:
			return STimeDay.fromMillis(d.wallNow()).parseContent();
		case 28936: {
			VelreViaDefines.HI_P2P_S_TIME_PARAM t = new VelreViaDefines.HI_P2P_S_TIME_PARAM(data);
			STimeDay wall = STimeDay.fromMillis(0);
			wall.year = t.u32Year;
			wall.month = t.u32Month;
			wall.day = t.u32Day;
			wall.hour = t.u32Hour;
			wall.minute = t.u32Minute;
			wall.second = t.u32Second;
			d.clockOffset = wall.toMillis() - System.currentTimeMillis();
			return data;
		}
		case 28951:
			return VelreViaDefines.HI_P2P_S_TIME_ZONE.parseContent(0, d.timeZone, d.dstMode);
		case 28950: {
			VelreViaDefines.HI_P2P_S_TIME_ZONE z = new VelreViaDefines.HI_P2P_S_TIME_ZONE(data);
			d.timeZone = z.s32TimeZone;
			d.dstMode = z.u32DstMode;
			return data;
		}
		case 16678:
			return VelreViaDefines.HI_P2P_WHITE_LIGHT_INFO.parseContent(0, d.light == 1 ? 1 : 0);
		case 16682:
			return VelreViaDefines.HI_P2P_WHITE_LIGHT_INFO_EXT.parseContent(0, d.light);
		case 16679:
			d.light = new VelreViaDefines.HI_P2P_WHITE_LIGHT_INFO(data).u32State;
			return data;
		case 28934: {
			VelreViaDefines.HI_P2P_SET_AUTH a = new VelreViaDefines.HI_P2P_SET_AUTH(data);
			if (!Packet.getString(a.sOld.szUsername).equals("admin") || !Packet.getString(a.sOld.szPassword).equals(d.password)
					|| !Packet.getString(a.sNew.szUsername).equals("admin"))
				return null;
			d.password = Packet.getString(a.sNew.szPassword);
			pwd = d.password;
			return new byte[0];
		}
		case 33025: {
			VelreViaDefines.HI_P2P_S_PTZ_CTRL p = new VelreViaDefines.HI_P2P_S_PTZ_CTRL(data);
			d.foldMove();
			int dx = 0, dy = 0;
			switch (p.u32Ctrl) {
			case 1: dx = -1; break;
			case 2: dx = 1; break;
			case 3: dy = -1; break;
			case 4: dy = 1; break;
			case 9: d.zoom = Math.min(20, d.zoom + p.u16Turn / 5); break;
			case 10: d.zoom = Math.max(0, d.zoom - p.u16Turn / 5); break;
			case 11: d.focus = Math.min(100, d.focus + p.u16Turn); break;
			case 12: d.focus = Math.max(0, d.focus - p.u16Turn); break;
			default: break;
			}
			if (p.u32Mode == 1) {
				d.moveX = dx;
				d.moveY = dy;
				d.speed = p.u16Speed * 4;
			} else {
				d.pan = clamp(d.pan + dx * p.u16Turn, 400);
				d.tilt = clamp(d.tilt + dy * p.u16Turn, 300);
			}
			return data;
		}
		case 33027: {
			VelreViaDefines.HI_P2P_S_PTZ_PRESET p = new VelreViaDefines.HI_P2P_S_PTZ_PRESET(data);
			d.foldMove();
			if (p.u32Number < 0 || p.u32Number >= 16)
				return null;
			if (p.u32Act == 24) {
				d.presets[p.u32Number] = new int[] { d.pan, d.tilt };
			} else {
				if (d.presets[p.u32Number] == null)
					return null;
				d.moveX = d.moveY = 0;
				d.pan = d.presets[p.u32Number][0];
				d.tilt = d.presets[p.u32Number][1];
			}
			return data;
		}
		case 37121:
			return new byte[0];
		case 37122:
			d.reset(d.sdFormatted);
			return new byte[0];
		case 16729:
			return recordList(new VelreViaDefines.HI_P2P_S_PB_LIST_REQ(data));
		case 8195:
			if (new VelreViaDefines.HI_P2P_S_PB_PLAY_REQ(data).command == 3)
				playPaused = !playPaused;
			return data;
		case 16677: {
			int percent = Math.max(0, Math.min(100, new VelreViaDefines.HI_P2P_PB_SETPOS_REQ(data).s32Pos));
			playPos = d.rec.u32FileLen * 1000L * percent / 100;
			return data;
		}
		default:
			return null;
		}
	}

	/** The networks in reach, from -Dlan.wifi=Name:auth:signal,... */
	private static List<String[]> scanList() {
		List<String[]> aps = new ArrayList<String[]>();
		for (String item : System.getProperty("lan.wifi", "").split(","))
			if (item.trim().length() > 0)
				aps.add(item.trim().split(":"));
		return aps;
	}

	/**
	 * The recordings that start within the asked range: one at each full hour of the camera's
	 * clock, since the card was formatted and up to now (the last one may still be recording). One answer lists at most 127 (its
	 * count is a byte): the earliest ones.
	 */
	private byte[] recordList(VelreViaDefines.HI_P2P_S_PB_LIST_REQ req) {
		Device d = device;
		long hour = 3600000L, len = d.rec.u32FileLen * 1000L;
		long from = Math.max(req.u64StartTime, d.sdFormatted) + d.clockOffset;
		long to = Math.min(req.u64EndTime + d.clockOffset, d.wallNow());
		List<byte[]> files = new ArrayList<byte[]>();
		for (long t = (from + hour - 1) / hour * hour; t <= to; t += hour)
			files.add(VelreViaDefines.HI_P2P_FILE_INFO.parseContent(STimeDay.fromMillis(t), STimeDay.fromMillis(t + len), 0,
					d.rec.u32FileLen * KB_PER_SECOND));
		int count = Math.min(files.size(), 127);
		byte[] out = new byte[12 + count * VelreViaDefines.HI_P2P_FILE_INFO.sizeof()];
		Packet.intToByteArray_Little(files.size(), out, 4);
		out[9] = (byte) count;
		for (int i = 0; i < count; i++)
			System.arraycopy(files.get(i), 0, out, 12 + i * 24, 24);
		return out;
	}
}
