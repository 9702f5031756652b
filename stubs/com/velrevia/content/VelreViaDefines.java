/*
 * Stand-in for the struct definitions of the maker's HX camera SDK
 * (com.velrevia.content.VelreViaDefines): each struct that HXCamera builds or parses, and that the
 * stand-in camera (HiCamera) writes or reads. All numbers are little-endian; strings are
 * zero-padded byte fields. For each struct, what parseContent writes the byte[] constructor reads
 * back unchanged. The layouts are the stand-in's own, fitted to the offsets HXCamera reads:
 * the Wi-Fi scan list (int count, then SWifiAp entries: 32 bytes SSID, mode, enctype, signal,
 * status) and the record-file list (12-byte header with the packet index at 8 and the entry
 * count at 9, then 24-byte HI_P2P_FILE_INFO entries).
 */
package com.velrevia.content;

import com.velrevia.tools.Packet;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

public class VelreViaDefines {

	/** Sequential little-endian writer / reader over one struct's bytes. */
	static class Buf {
		final byte[] b;
		int p;

		Buf(int size) {
			b = new byte[size];
		}

		Buf(byte[] data, int pos) {
			b = data;
			p = pos;
		}

		Buf i(int v) {
			Packet.intToByteArray_Little(v, b, p);
			p += 4;
			return this;
		}

		Buf s(short v) {
			Packet.shortToByteArray_Little(v, b, p);
			p += 2;
			return this;
		}

		Buf l(long v) {
			Packet.longToByteArray_Little(v, b, p);
			p += 8;
			return this;
		}

		Buf y(byte v) {
			b[p++] = v;
			return this;
		}

		/** Copies up to len bytes of v, then zero-pads to len. */
		Buf a(byte[] v, int len) {
			System.arraycopy(v, 0, b, p, Math.min(len, v.length));
			p += len;
			return this;
		}

		int i() {
			p += 4;
			return Packet.byteArrayToInt_Little(b, p - 4);
		}

		short s() {
			p += 2;
			return Packet.byteArrayToShort_Little(b, p - 2);
		}

		long l() {
			p += 8;
			return Packet.byteArrayToLong_Little(b, p - 8);
		}

		byte y() {
			return b[p++];
		}

		byte[] a(int len) {
			p += len;
			return Arrays.copyOfRange(b, p - len, p);
		}
	}

	/** A fixed-size string field set from a Java string (cut to the field, zero-padded). */
	static void setField(byte[] field, String value) {
		Arrays.fill(field, (byte) 0);
		byte[] v = value.getBytes();
		System.arraycopy(v, 0, field, 0, Math.min(field.length, v.length));
	}

	/** Date and time as the camera's clock gives it: 8 bytes. */
	public static class STimeDay {
		public static final int SIZE = 8;
		public int year;
		public int month;
		public int day;
		public int wday;
		public int hour;
		public int minute;
		public int second;

		public STimeDay(byte[] data, int pos) {
			Buf r = new Buf(data, pos);
			year = r.s() & 0xffff;
			month = r.y();
			day = r.y();
			wday = r.y();
			hour = r.y();
			minute = r.y();
			second = r.y();
		}

		public static byte[] parseContent(int year, int month, int day, int wday, int hour, int minute, int second) {
			return new Buf(SIZE).s((short) year).y((byte) month).y((byte) day).y((byte) wday).y((byte) hour)
					.y((byte) minute).y((byte) second).b;
		}

		public byte[] parseContent() {
			return parseContent(year, month, day, wday, hour, minute, second);
		}

		/** Moves the time by the given hours (for a daylight-saving camera). */
		public void resetData(int hours) {
			Calendar cal = toCalendar();
			cal.add(Calendar.HOUR_OF_DAY, hours);
			set(cal);
		}

		/** The fields as a UTC calendar (the camera's wall clock, with no zone of its own). */
		public Calendar toCalendar() {
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			cal.clear();
			cal.set(year, month - 1, day, hour, minute, second);
			return cal;
		}

		/** Wall-clock milliseconds (the fields read as UTC). */
		public long toMillis() {
			return toCalendar().getTimeInMillis();
		}

		public static STimeDay fromMillis(long wallMillis) {
			STimeDay t = new STimeDay(new byte[SIZE], 0);
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			cal.setTimeInMillis(wallMillis);
			t.set(cal);
			return t;
		}

		private void set(Calendar cal) {
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH) + 1;
			day = cal.get(Calendar.DAY_OF_MONTH);
			wday = cal.get(Calendar.DAY_OF_WEEK);
			hour = cal.get(Calendar.HOUR_OF_DAY);
			minute = cal.get(Calendar.MINUTE);
			second = cal.get(Calendar.SECOND);
		}
	}

	/** Image flip / mirror of a channel: 12 bytes. */
	public static class HI_P2P_S_DISPLAY {
		public int u32Channel;
		public int u32Flip;
		public int u32Mirror;

		public HI_P2P_S_DISPLAY(int u32Channel, int u32Flip, int u32Mirror) {
			this.u32Channel = u32Channel;
			this.u32Flip = u32Flip;
			this.u32Mirror = u32Mirror;
		}

		public HI_P2P_S_DISPLAY(byte[] data) {
			Buf r = new Buf(data, 0);
			u32Channel = r.i();
			u32Flip = r.i();
			u32Mirror = r.i();
		}

		public byte[] parseContent() {
			return new Buf(12).i(u32Channel).i(u32Flip).i(u32Mirror).b;
		}
	}

	/**
	 * The camera's Wi-Fi: 108 bytes. u32Channel is the radio channel (0 in a set: any);
	 * u32Enable is reported by the camera (1 while it has a network set) and not taken from a set.
	 */
	public static class HI_P2P_S_WIFI_PARAM {
		public static final int SIZE = 108;
		public int u32Channel;
		public int u32Enable;
		public byte Mode;
		public byte EncType;
		public byte[] strSSID;
		public byte[] strKey;

		public HI_P2P_S_WIFI_PARAM(byte[] data) {
			Buf r = new Buf(data, 0);
			u32Channel = r.i();
			u32Enable = r.i();
			Mode = r.y();
			EncType = r.y();
			r.s();
			strSSID = r.a(32);
			strKey = r.a(64);
		}

		public static byte[] parseContent(int u32Channel, int u32Enable, byte Mode, byte EncType, byte[] strSSID, byte[] strKey) {
			return new Buf(SIZE).i(u32Channel).i(u32Enable).y(Mode).y(EncType).s((short) 0).a(strSSID, 32).a(strKey, 64).b;
		}
	}

	/** One network of a Wi-Fi scan: 36 bytes. A scan answer is an int count, then the entries. */
	public static class SWifiAp {
		public static int getTotalSize() {
			return 36;
		}

		public static byte[] parseContent(byte[] strSSID, byte Mode, byte EncType, byte Signal, byte Status) {
			return new Buf(36).a(strSSID, 32).y(Mode).y(EncType).y(Signal).y(Status).b;
		}
	}

	/** Alarm mail settings: 844 bytes. */
	public static class HI_P2P_S_EMAIL_PARAM {
		public static final int SIZE = 844;
		public byte[] strSvr = new byte[64];
		public int u32Port;
		public int u32Auth;
		public int u32LoginType;
		public byte[] strUsernm = new byte[64];
		public byte[] strPasswd = new byte[64];
		public byte[] strFrom = new byte[64];
		public byte[][] strTo = new byte[3][64];
		public byte[] strSubject = new byte[128];
		public byte[] strText = new byte[256];

		public HI_P2P_S_EMAIL_PARAM(byte[] data) {
			Buf r = new Buf(data, 0);
			strSvr = r.a(64);
			u32Port = r.i();
			u32Auth = r.i();
			u32LoginType = r.i();
			strUsernm = r.a(64);
			strPasswd = r.a(64);
			strFrom = r.a(64);
			for (int i = 0; i < 3; i++)
				strTo[i] = r.a(64);
			strSubject = r.a(128);
			strText = r.a(256);
		}

		public byte[] parseContent() {
			Buf w = new Buf(SIZE).a(strSvr, 64).i(u32Port).i(u32Auth).i(u32LoginType).a(strUsernm, 64).a(strPasswd, 64).a(strFrom, 64);
			for (int i = 0; i < 3; i++)
				w.a(strTo[i], 64);
			return w.a(strSubject, 128).a(strText, 256).b;
		}

		public void setStrSvr(String v) {
			setField(strSvr, v);
		}

		public void setStrUsernm(String v) {
			setField(strUsernm, v);
		}

		public void setStrPasswd(String v) {
			setField(strPasswd, v);
		}

		public void setStrFrom(String v) {
			setField(strFrom, v);
		}

		public void setStrSubject(String v) {
			setField(strSubject, v);
		}

		public void setStrText(String v) {
			setField(strText, v);
		}
	}

	/** A mail settings set: the mail param, then u32Check (1: also send a test mail). */
	public static class HI_P2P_S_EMAIL_PARAM_EXT {
		public HI_P2P_S_EMAIL_PARAM param;
		public int u32Check;

		public HI_P2P_S_EMAIL_PARAM_EXT(byte[] data) {
			param = new HI_P2P_S_EMAIL_PARAM(data);
			u32Check = Packet.byteArrayToInt_Little(data, HI_P2P_S_EMAIL_PARAM.SIZE);
		}

		public static byte[] parseContent(HI_P2P_S_EMAIL_PARAM param, int u32Check) {
			return new Buf(HI_P2P_S_EMAIL_PARAM.SIZE + 4).a(param.parseContent(), HI_P2P_S_EMAIL_PARAM.SIZE).i(u32Check).b;
		}
	}

	/** FTP upload settings: 460 bytes. */
	public static class HI_P2P_S_FTP_PARAM_EXT {
		public static final int SIZE = 460;
		public byte[] strSvr = new byte[64];
		public int u32Port;
		public int u32Mode;
		public byte[] strUsernm = new byte[64];
		public byte[] strPasswd = new byte[64];
		public byte[] strFilePath = new byte[256];
		public int u32Check;

		public HI_P2P_S_FTP_PARAM_EXT(byte[] data) {
			Buf r = new Buf(data, 0);
			strSvr = r.a(64);
			u32Port = r.i();
			u32Mode = r.i();
			strUsernm = r.a(64);
			strPasswd = r.a(64);
			strFilePath = r.a(256);
			u32Check = r.i();
		}

		public byte[] parseContent() {
			return new Buf(SIZE).a(strSvr, 64).i(u32Port).i(u32Mode).a(strUsernm, 64).a(strPasswd, 64).a(strFilePath, 256).i(u32Check).b;
		}

		public void setStrSvr(String v) {
			setField(strSvr, v);
		}

		public void setStrUsernm(String v) {
			setField(strUsernm, v);
		}

		public void setStrPasswd(String v) {
			setField(strPasswd, v);
		}

		public void setStrFilePath(String v) {
			setField(strFilePath, v);
		}
	}

	/** One motion-detection area: 28 bytes. */
	public static class HI_P2P_S_MD_AREA {
		public int u32Area;
		public int u32Enable;
		public int u32X;
		public int u32Y;
		public int u32Width;
		public int u32Height;
		public int u32Sensi;

		public HI_P2P_S_MD_AREA(int u32Area, int u32Enable, int u32X, int u32Y, int u32Width, int u32Height, int u32Sensi) {
			this.u32Area = u32Area;
			this.u32Enable = u32Enable;
			this.u32X = u32X;
			this.u32Y = u32Y;
			this.u32Width = u32Width;
			this.u32Height = u32Height;
			this.u32Sensi = u32Sensi;
		}
	}

	/** Motion detection of one area of a channel: 32 bytes. */
	public static class HI_P2P_S_MD_PARAM {
		public int u32Channel;
		public HI_P2P_S_MD_AREA struArea;

		public HI_P2P_S_MD_PARAM(int u32Channel, HI_P2P_S_MD_AREA struArea) {
			this.u32Channel = u32Channel;
			this.struArea = struArea;
		}

		public HI_P2P_S_MD_PARAM(byte[] data) {
			Buf r = new Buf(data, 0);
			u32Channel = r.i();
			struArea = new HI_P2P_S_MD_AREA(r.i(), r.i(), r.i(), r.i(), r.i(), r.i(), r.i());
		}

		public byte[] parseContent() {
			HI_P2P_S_MD_AREA a = struArea;
			return new Buf(32).i(u32Channel).i(a.u32Area).i(a.u32Enable).i(a.u32X).i(a.u32Y).i(a.u32Width).i(a.u32Height).i(a.u32Sensi).b;
		}
	}

	/** What an alarm does: 16 bytes. */
	public static class HI_P2P_S_ALARM_PARAM {
		public int u32SDRec;
		public int u32EmailSnap;
		public int u32FtpSnap;
		public int u32FtpRec;

		public HI_P2P_S_ALARM_PARAM(byte[] data) {
			Buf r = new Buf(data, 0);
			u32SDRec = r.i();
			u32EmailSnap = r.i();
			u32FtpSnap = r.i();
			u32FtpRec = r.i();
		}

		public byte[] parseContent() {
			return new Buf(16).i(u32SDRec).i(u32EmailSnap).i(u32FtpSnap).i(u32FtpRec).b;
		}
	}

	/** Snapshots taken on an alarm: 16 bytes. */
	public static class HI_P2P_SNAP_ALARM {
		public int u32Enable;
		public int u32Chn;
		public int u32Interval;
		public int u32Number;

		public HI_P2P_SNAP_ALARM(byte[] data) {
			Buf r = new Buf(data, 0);
			u32Enable = r.i();
			u32Chn = r.i();
			u32Interval = r.i();
			u32Number = r.i();
		}

		public byte[] parseContent() {
			return new Buf(16).i(u32Enable).i(u32Chn).i(u32Interval).i(u32Number).b;
		}
	}

	/** Scheduled SD-card recording: 12 bytes (u32FileLen in seconds). */
	public static class HI_P2P_S_REC_AUTO_PARAM {
		public int u32Enable;
		public int u32FileLen;
		public int u32Chn;

		public HI_P2P_S_REC_AUTO_PARAM(byte[] data) {
			Buf r = new Buf(data, 0);
			u32Enable = r.i();
			u32FileLen = r.i();
			u32Chn = r.i();
		}

		public byte[] parseContent() {
			return new Buf(12).i(u32Enable).i(u32FileLen).i(u32Chn).b;
		}
	}

	/** SD card state and sizes in KB: 12 bytes. */
	public static class HI_P2P_S_SD_INFO {
		public int u32Status;
		public int u32Space;
		public int u32LeftSpace;

		public HI_P2P_S_SD_INFO(byte[] data) {
			Buf r = new Buf(data, 0);
			u32Status = r.i();
			u32Space = r.i();
			u32LeftSpace = r.i();
		}

		public static byte[] parseContent(int u32Status, int u32Space, int u32LeftSpace) {
			return new Buf(12).i(u32Status).i(u32Space).i(u32LeftSpace).b;
		}
	}

	/** Weekly schedule, 7 days of 48 half hours: 340 bytes. */
	public static class HI_P2P_QUANTUM_TIME {
		public int u32QtType;
		public byte[][] sDayData = new byte[7][48];

		public HI_P2P_QUANTUM_TIME(byte[] data) {
			Buf r = new Buf(data, 0);
			u32QtType = r.i();
			for (int j = 0; j < 7; j++)
				sDayData[j] = r.a(48);
		}

		public byte[] parseContent() {
			Buf w = new Buf(340).i(u32QtType);
			for (int j = 0; j < 7; j++)
				w.a(sDayData[j], 48);
			return w.b;
		}
	}

	/** Time zone in whole hours east of UTC, and daylight-saving mode: 12 bytes. */
	public static class HI_P2P_S_TIME_ZONE {
		public int u32Channel;
		public int s32TimeZone;
		public int u32DstMode;

		public HI_P2P_S_TIME_ZONE(byte[] data) {
			Buf r = new Buf(data, 0);
			u32Channel = r.i();
			s32TimeZone = r.i();
			u32DstMode = r.i();
		}

		public static byte[] parseContent(int u32Channel, int s32TimeZone, int u32DstMode) {
			return new Buf(12).i(u32Channel).i(s32TimeZone).i(u32DstMode).b;
		}
	}

	/** Setting the camera's clock: 24 bytes. */
	public static class HI_P2P_S_TIME_PARAM {
		public int u32Year;
		public int u32Month;
		public int u32Day;
		public int u32Hour;
		public int u32Minute;
		public int u32Second;

		public HI_P2P_S_TIME_PARAM(byte[] data) {
			Buf r = new Buf(data, 0);
			u32Year = r.i();
			u32Month = r.i();
			u32Day = r.i();
			u32Hour = r.i();
			u32Minute = r.i();
			u32Second = r.i();
		}

		public static byte[] parseContent(int year, int month, int day, int hour, int minute, int second) {
			return new Buf(24).i(year).i(month).i(day).i(hour).i(minute).i(second).b;
		}
	}

	/** Light state of a channel: 8 bytes. */
	public static class HI_P2P_WHITE_LIGHT_INFO {
		public int u32Chn;
		public int u32State;

		public HI_P2P_WHITE_LIGHT_INFO(byte[] data) {
			u32Chn = Packet.byteArrayToInt_Little(data, 0);
			u32State = Packet.byteArrayToInt_Little(data, 4);
		}

		public static byte[] parseContent(int u32Chn, int u32State) {
			return new Buf(8).i(u32Chn).i(u32State).b;
		}
	}

	/** Light state with the third (2) state: 8 bytes. */
	public static class HI_P2P_WHITE_LIGHT_INFO_EXT extends HI_P2P_WHITE_LIGHT_INFO {
		public HI_P2P_WHITE_LIGHT_INFO_EXT(byte[] data) {
			super(data);
		}
	}

	/** Pan/tilt/zoom/focus move: 16 bytes (u32Mode 1: run until stop, 0: one step of u16Turn). */
	public static class HI_P2P_S_PTZ_CTRL {
		public int u32Chn;
		public int u32Ctrl;
		public int u32Mode;
		public short u16Speed;
		public short u16Turn;

		public HI_P2P_S_PTZ_CTRL(byte[] data) {
			Buf r = new Buf(data, 0);
			u32Chn = r.i();
			u32Ctrl = r.i();
			u32Mode = r.i();
			u16Speed = r.s();
			u16Turn = r.s();
		}

		public static byte[] parseContent(int u32Chn, int u32Ctrl, int u32Mode, short u16Speed, short u16Turn) {
			return new Buf(16).i(u32Chn).i(u32Ctrl).i(u32Mode).s(u16Speed).s(u16Turn).b;
		}
	}

	/** Preset call (23) or set (24): 12 bytes. */
	public static class HI_P2P_S_PTZ_PRESET {
		public int u32Chn;
		public int u32Act;
		public int u32Number;

		public HI_P2P_S_PTZ_PRESET(byte[] data) {
			Buf r = new Buf(data, 0);
			u32Chn = r.i();
			u32Act = r.i();
			u32Number = r.i();
		}

		public static byte[] parseContent(int u32Chn, int u32Act, int u32Number) {
			return new Buf(12).i(u32Chn).i(u32Act).i(u32Number).b;
		}
	}

	/** A user and password: 132 bytes. */
	public static class HI_P2P_S_AUTH {
		public static final int SIZE = 132;
		public int u32Right;
		public byte[] szUsername;
		public byte[] szPassword;

		public HI_P2P_S_AUTH(byte[] data, int pos) {
			Buf r = new Buf(data, pos);
			u32Right = r.i();
			szUsername = r.a(64);
			szPassword = r.a(64);
		}

		public static byte[] parseContent(int u32Right, String user, String pwd) {
			return new Buf(SIZE).i(u32Right).a(user.getBytes(), 64).a(pwd.getBytes(), 64).b;
		}
	}

	/** A password change: the new HI_P2P_S_AUTH, then the current one. */
	public static class HI_P2P_SET_AUTH {
		public HI_P2P_S_AUTH sNew;
		public HI_P2P_S_AUTH sOld;

		public HI_P2P_SET_AUTH(byte[] data) {
			sNew = new HI_P2P_S_AUTH(data, 0);
			sOld = new HI_P2P_S_AUTH(data, HI_P2P_S_AUTH.SIZE);
		}

		public static byte[] parseContent(byte[] newAuth, byte[] oldAuth) {
			return new Buf(2 * HI_P2P_S_AUTH.SIZE).a(newAuth, HI_P2P_S_AUTH.SIZE).a(oldAuth, HI_P2P_S_AUTH.SIZE).b;
		}
	}

	/** An event from the camera (u32Event 0: motion alarm) and its camera time: 8 bytes. */
	public static class HI_P2P_EVENT {
		public int u32Event;
		public int u32Time;

		public HI_P2P_EVENT(byte[] data) {
			u32Event = Packet.byteArrayToInt_Little(data, 0);
			u32Time = Packet.byteArrayToInt_Little(data, 4);
		}

		public static byte[] parseContent(int u32Event, int u32Time) {
			return new Buf(8).i(u32Event).i(u32Time).b;
		}
	}

	/** SD-card record search, times in milliseconds: 24 bytes. */
	public static class HI_P2P_S_PB_LIST_REQ {
		public int u32Chn;
		public long u64StartTime;
		public long u64EndTime;
		public byte EventType;

		public HI_P2P_S_PB_LIST_REQ(byte[] data) {
			Buf r = new Buf(data, 0);
			u32Chn = r.i();
			u64StartTime = r.l();
			u64EndTime = r.l();
			EventType = r.y();
		}

		public static byte[] parseContent(int u32Chn, long u64StartTime, long u64EndTime, byte EventType) {
			return new Buf(24).i(u32Chn).l(u64StartTime).l(u64EndTime).y(EventType).b;
		}
	}

	/**
	 * One SD-card recording: 24 bytes (u32size in KB). A search answer is a 12-byte header
	 * (u32Chn, u32Total of all files found, packet index byte, entry count byte, 2 zero bytes),
	 * then the entries.
	 */
	public static class HI_P2P_FILE_INFO {
		public STimeDay sStartTime;
		public STimeDay sEndTime;
		public int EventType;
		public int u32size;

		public static int sizeof() {
			return 24;
		}

		public HI_P2P_FILE_INFO(byte[] data) {
			sStartTime = new STimeDay(data, 0);
			sEndTime = new STimeDay(data, 8);
			EventType = Packet.byteArrayToInt_Little(data, 16);
			u32size = Packet.byteArrayToInt_Little(data, 20);
		}

		public static byte[] parseContent(STimeDay start, STimeDay end, int EventType, int u32size) {
			return new Buf(24).a(start.parseContent(), 8).a(end.parseContent(), 8).i(EventType).i(u32size).b;
		}
	}

	/** Playback control (1 play, 2 stop, 3 pause / go on) of the recording that starts at sStartTime: 16 bytes. */
	public static class HI_P2P_S_PB_PLAY_REQ {
		public int u32Chn;
		public short command;
		public STimeDay sStartTime;

		public HI_P2P_S_PB_PLAY_REQ(byte[] data) {
			u32Chn = Packet.byteArrayToInt_Little(data, 0);
			command = Packet.byteArrayToShort_Little(data, 4);
			sStartTime = new STimeDay(data, 8);
		}

		public static byte[] parseContent(int u32Chn, short command, byte[] startTime) {
			return new Buf(16).i(u32Chn).s(command).s((short) 0).a(startTime, 8).b;
		}
	}

	/** Playback seek to a percentage of the recording that starts at sStartTime: 16 bytes. */
	public static class HI_P2P_PB_SETPOS_REQ {
		public int u32Chn;
		public int s32Pos;
		public STimeDay sStartTime;

		public HI_P2P_PB_SETPOS_REQ(byte[] data) {
			u32Chn = Packet.byteArrayToInt_Little(data, 0);
			s32Pos = Packet.byteArrayToInt_Little(data, 4);
			sStartTime = new STimeDay(data, 8);
		}

		public static byte[] parseContent(int u32Chn, int s32Pos, byte[] startTime) {
			return new Buf(16).i(u32Chn).i(s32Pos).a(startTime, 8).b;
		}
	}
}
