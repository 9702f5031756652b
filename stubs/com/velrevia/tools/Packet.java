/*
 * Stand-in for the byte helpers of the maker's HX camera SDK (com.velrevia.tools.Packet):
 * little-endian numbers and zero-ended strings, as HXCamera and VelreViaDefines use them.
 */
package com.velrevia.tools;

import java.nio.charset.StandardCharsets;

public class Packet {

	/** The bytes up to the first zero (or the end), as UTF-8. */
	public static String getString(byte[] data) {
		int len = 0;
		while (len < data.length && data[len] != 0)
			len++;
		return new String(data, 0, len, StandardCharsets.UTF_8);
	}

	public static int byteArrayToInt_Little(byte[] data, int pos) {
		return (data[pos] & 0xff) | (data[pos + 1] & 0xff) << 8 | (data[pos + 2] & 0xff) << 16 | (data[pos + 3] & 0xff) << 24;
	}

	public static short byteArrayToShort_Little(byte[] data, int pos) {
		return (short) ((data[pos] & 0xff) | (data[pos + 1] & 0xff) << 8);
	}

	public static long byteArrayToLong_Little(byte[] data, int pos) {
		return (byteArrayToInt_Little(data, pos) & 0xffffffffL) | ((long) byteArrayToInt_Little(data, pos + 4)) << 32;
	}

	public static void intToByteArray_Little(int value, byte[] data, int pos) {
		data[pos] = (byte) value;
		data[pos + 1] = (byte) (value >> 8);
		data[pos + 2] = (byte) (value >> 16);
		data[pos + 3] = (byte) (value >> 24);
	}

	public static void shortToByteArray_Little(short value, byte[] data, int pos) {
		data[pos] = (byte) value;
		data[pos + 1] = (byte) (value >> 8);
	}

	public static void longToByteArray_Little(long value, byte[] data, int pos) {
		intToByteArray_Little((int) value, data, pos);
		intToByteArray_Little((int) (value >> 32), data, pos + 4);
	}
}
